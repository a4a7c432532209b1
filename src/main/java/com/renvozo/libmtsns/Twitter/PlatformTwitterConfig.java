/*
 * Holds Twitter app credentials, the OAuth redirect URL and the user-info refresh interval read by
 * PlatformTwitter.
 */
package com.renvozo.libmtsns.Twitter;

import com.renvozo.libmtsns.framwork.i.PlatformConfig;

import unnamed.SecretEncoder;

public class PlatformTwitterConfig extends PlatformConfig {

	/**
	 * 默认获取用户信息的时间间隔
	 */
	private static final long DEFAULT_USER_INTERVAL = 60 * 60;

	private String RediretUrl;
	private String AppSecret;
	private long UserInterval;

	public static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";

	public String getRediretUrl() {
		return RediretUrl;
	}

	public void setRediretUrl(String rediretUrl) {
		RediretUrl = rediretUrl;
	}

	public String getAppSecret() {
		// Returns the stored secret passed through SecretEncoder.encode with false, not the raw
		// stored value.
		return SecretEncoder.encode(AppSecret, false);
	}

	public void setAppSecret(String appSecret) {
		AppSecret = appSecret;
	}

	public long getUserInterval() {
		// An unset value of 0 reads as the default 3600; the setter floors at 3600, so
		// setUserInterval(600) stores 3600.
		return UserInterval == 0 ? DEFAULT_USER_INTERVAL : UserInterval;
	}

	public void setUserInterval(long userInterval) {
		this.UserInterval = Math.max(userInterval, DEFAULT_USER_INTERVAL);
	}
}
