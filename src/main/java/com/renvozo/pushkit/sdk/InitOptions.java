/*
 * Chainable holder for the options passed to MeituPush.initAsync: each setter returns this, and
 * the getters hand the stored values back. setOpenTest is the exception: it writes directly to the
 * static MeituPush.isOpenTest instead of a field. That change applies to the whole process at
 * once, whether or not the options object is ever used.
 */
package com.renvozo.pushkit.sdk;

import android.util.Log;

public class InitOptions {
    private String flavor;
    private String country;
    private boolean showLog;
    /**
     * Defaults to 0, the same value unbindUid stores to mean no uid.
     */
    private long uid;
    private String imei;
    private String gid;
    private String appLang;
    /**
     * Off unless set; the other booleans default to false and strings to null.
     */
    private boolean useHttpSig = false;

    public String getFlavor() {
        return flavor;
    }

    public InitOptions setFlavor(String flavor) {
        this.flavor = flavor;
        return this;
    }

    public String getCountry() {
        return country;
    }

    public InitOptions setCountry(String country) {
        this.country = country;
        return this;
    }

    public boolean getShowLog() {
        // Logging is also on when the "pushkit.mlog" tag is loggable at VERBOSE, which can be
        // switched on through the log.tag system property without changing the app.
        return showLog || Log.isLoggable("pushkit.mlog", Log.VERBOSE);
    }

    public InitOptions setShowLog(boolean showLog) {
        this.showLog = showLog;
        return this;
    }

    public long getUid() {
        return uid;
    }

    public InitOptions setUid(long uid) {
        this.uid = uid;
        return this;
    }

    public String getImei() {
        return imei;
    }

    public InitOptions setImei(String imei) {
        this.imei = imei;
        return this;
    }

    public String getGID() {
        return gid;
    }

    public InitOptions setGID(String gid) {
        this.gid = gid;
        return this;
    }

    public String getAppLang() {
        return appLang;
    }

    public InitOptions setAppLang(String appLang) {
        this.appLang = appLang;
        return this;
    }

    public InitOptions setOpenTest(boolean isOpenTest) {
        // Writes the process-wide static flag rather than this object, so it takes effect as soon
        // as it is called.
        com.renvozo.pushkit.sdk.MeituPush.isOpenTest = isOpenTest;
        return this;
    }

    public InitOptions setUseHttpSig(boolean useHttpSig) {
        this.useHttpSig = useHttpSig;
        return this;
    }

    public boolean isUseHttpSig() {
        return useHttpSig;
    }
}
