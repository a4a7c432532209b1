/*
 * Holds the Weibo-specific settings on top of PlatformConfig: a redirect URL, an authorization
 * scope, and a user interval that has a lower bound.
 */
package com.renvozo.libmtsns.SinaWeibo;

import com.renvozo.libmtsns.framwork.i.PlatformConfig;

public  class PlatformSinaWeiboConfig extends PlatformConfig {

    private  String RediretUrl;

    private  long UserInterval;

    private static final long DEFAULT_USER_INTERVAL = 10;

	private String Scope;
	/**
	 * buildAuthInfo falls back to this list whenever the configured scope is null or empty.
	 */
	public final static String DEFAULT_SCOPE = "email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,invitation_write";

    public String getRediretUrl() {
        return RediretUrl;
    }

    public void setRediretUrl(String rediretUrl) {
        RediretUrl = rediretUrl;
    }

    public long getUserInterval() {
        return UserInterval;
    }

    /**
     * Values below DEFAULT_USER_INTERVAL are raised to it: 3 becomes 10, while 25 stays 25.
     */
    public void setUserInterval(long userInterval) {
        //限制获取时间间隔
        UserInterval = Math.max(userInterval, DEFAULT_USER_INTERVAL);
    }

	public String getScope() {
		return Scope;
	}

	public void setScope(String scope) {
		Scope = scope;
	}
}
