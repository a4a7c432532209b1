package com.renvozo.library.analytics.sdk.content;

/**
 * Data collection switches; each name is its key in the switcher config.
 */
public enum Switcher {
    /**
     * getName() is the config key; name() is the Java constant name. Renaming a key breaks the
     * lookup.
     */
    APP_LIST("app_list"),
    LOCATION("location"),
    NETWORK("network"),
    WIFI("wifi");

    private final String name;

    Switcher(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
