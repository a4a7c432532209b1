package com.renvozo.webview.core;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

/**
 * Wraps the X5 CookieManager so that every call swallows and prints exceptions instead of
 * propagating them to callers.
 */
public class CommonCookieManager {
    private CookieManager mTbsCookieManager;
    private static CommonCookieManager sCommonCookieManager;

    /**
     * Lazily creates one shared wrapper; synchronized so two threads racing on first use cannot
     * build two instances.
     */
    public static synchronized CommonCookieManager getInstance() {
        if (sCommonCookieManager == null) {
            sCommonCookieManager = new CommonCookieManager();
        }
        return sCommonCookieManager;
    }

    private CommonCookieManager() {
        mTbsCookieManager = CookieManager.getInstance();
    }

    /**
     * Removes the session cookies, which are cookies which have no expiration
     * date
     */
    public void removeSessionCookie() {
        try {
            mTbsCookieManager.removeSessionCookie();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronously removes the session cookies, which are cookies which have
     * no expiration date.
     *
     * @param callback a ValueCallback<Boolean> to call on completion.
     */
    public void removeSessionCookies(ValueCallback<Boolean> callback) {
        try {
            mTbsCookieManager.removeSessionCookies(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes all cookies.
     */
    public void removeAllCookie() {
        try {
            mTbsCookieManager.removeAllCookie();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asynchronously removes all cookies.
     *
     * @param callback a ValueCallback<Boolean> to call on completion.
     */
    public void removeAllCookies(ValueCallback<Boolean> callback) {
        try {
            mTbsCookieManager.removeAllCookies(callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the CookieManager to persist its store.
     */
    public void flush() {
        try {
            mTbsCookieManager.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeExpiredCookie() {
        try {
            mTbsCookieManager.removeExpiredCookie();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets whether cookies should be accepted.
     *
     * @param accept Is true if cookies should be accepted
     */
    public synchronized void setAcceptCookie(boolean accept) {
        try {
            mTbsCookieManager.setAcceptCookie(accept);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets whether the WebView should allow third party cookies to be set.
     *
     * @param webview Is the WebView for which the third party setting should be changed
     * @param accept     Is true if WebView should allow third party cookies to be set
     */
    public synchronized void setAcceptThirdPartyCookies(WebView webview, boolean accept) {
        try {
            mTbsCookieManager.setAcceptThirdPartyCookies(webview, accept);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Indicates whether the WebView allows third party cookies to be set.
     *
     * @param webview Is the WebView on which the third party setting should be checked
     * @return Returns {@code true} if WebView allows third party cookies to be set else return {@code false}
     */
    public synchronized boolean acceptThirdPartyCookies(WebView webview) {
        // Returns false both when the setting is off and when the call throws, so callers cannot
        // tell the two apart.
        try {
            return mTbsCookieManager.acceptThirdPartyCookies(webview);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets a cookie for the given URL.
     *
     * @param url   the URL for which the cookie is to be set
     * @param value the cookie as a string, using the format of the 'Set-Cookie'
     *              HTTP response header
     */
    public void setCookie(String url, String value) {
        try {
            mTbsCookieManager.setCookie(url, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets a cookie for the given URL.
     *
     * @param url      the URL for which the cookie is to be set
     * @param value    the cookie as a string, using the format of the 'Set-Cookie'
     *                 HTTP response header
     * @param callback a callback to be executed when the cookie has been
     *                 set.
     */
    public void setCookie(String url, String value, ValueCallback<Boolean> callback) {
        try {
            mTbsCookieManager.setCookie(url, value, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets whether there are stored cookies.
     *
     * @return true if there are stored cookies.
     */
    public boolean hasCookies() {
        // False is also the result when the underlying call throws, not only when no cookies are
        // stored.
        try {
            return mTbsCookieManager.hasCookies();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gets whether the application's {@link CookieManager} currently allows
     * cookies.
     */
    public boolean acceptCookie() {
        // A thrown exception reads as "cookies not accepted".
        try {
            return mTbsCookieManager.acceptCookie();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Gets the cookies for the given URL.
     *
     * @param url the URL for which the cookies are requested
     * @return value the cookies as a string, using the format of the
     * 'Cookie' HTTP request header
     */
    public String getCookie(String url) {
        // Null is returned both when the call throws and when the underlying manager itself
        // returns null.
        try {
            return mTbsCookieManager.getCookie(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passed straight through to the X5 manager; any failure is only printed, so callers get no
     * signal that cookies were not stored.
     */
    public void setCookies(Map<String, String[]> map) {
        try {
            mTbsCookieManager.setCookies(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
