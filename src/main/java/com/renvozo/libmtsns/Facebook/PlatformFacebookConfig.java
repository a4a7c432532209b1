/*
 * Holds Facebook settings: a scope string passed through unchanged, and a user interval that reads
 * as 3600 when unset and is clamped to at least 3600 when set.
 */
package com.renvozo.libmtsns.Facebook;

import com.renvozo.libmtsns.framwork.i.PlatformConfig;

public class PlatformFacebookConfig extends PlatformConfig {
    private static final long DEFAULT_USER_INTERVAL = 60 * 60;

    private long UserInterval;
    private String Scope;

    public long getUserInterval() {
        // The field is either 0 (never set) or at least 3600, so this never returns less than
        // 3600.
        return UserInterval==0? DEFAULT_USER_INTERVAL: UserInterval;
    }

    public void setUserInterval(long userInterval) {
        UserInterval = Math.max(userInterval, DEFAULT_USER_INTERVAL);
    }

    public String getScope() {
        return Scope;
    }

    public void setScope(String scope) {
        Scope = scope;
    }

}
