package com.renvozo.libmtsns.framwork.i;

/**
 * Base of the platform configs read from assets/ShareSDK.xml by SnsXmlParser. Each attribute of a
 * platform tag is set through the field of the same name and its "set" + name setter; the two
 * here are common to every platform.
 */
public abstract class PlatformConfig {

    /**
     * Capitalised to match the XML attribute names, since the parser sets the field of the same
     * name. Renaming one breaks parsing.
     */
    private String Name;
    private String AppKey;

    public void setName(String name) {
        Name = name;
    }

    public String getAppKey() {
        return AppKey;
    }

    public void setAppKey(String appKey) {
        AppKey = appKey;
    }
}
