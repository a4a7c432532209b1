/*
 * Stand-in for the Weibo SDK's Oauth2AccessToken (the SDK is not served by a registry): a Weibo
 * sign-in, valid while its token is set and its expiry time has not passed.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {
    private String token = "";
    private String refreshToken = "";
    private String uid = "";
    /** Expiry in milliseconds since the epoch; 0 when unknown. */
    private long expiresTime;
    private Bundle bundle = new Bundle();

    public Oauth2AccessToken() {
    }

    /**
     * @param expiresIn the token's lifetime in seconds, from now
     */
    public Oauth2AccessToken(String token, String expiresIn) {
        this.token = token;
        try {
            expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        } catch (NumberFormatException e) {
            expiresTime = 0;
        }
    }

    /**
     * The token of a sign-in answer: access_token, expires_in (seconds), refresh_token, uid; the
     * whole answer stays readable through getBundle.
     */
    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken token = new Oauth2AccessToken(values.getString("access_token", ""),
                values.getString("expires_in"));
        token.refreshToken = values.getString("refresh_token", "");
        token.uid = values.getString("uid", "");
        token.bundle = values;
        return token;
    }

    public boolean isSessionValid() {
        return !TextUtils.isEmpty(token) && expiresTime != 0 && System.currentTimeMillis() < expiresTime;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getUid() {
        return uid;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
