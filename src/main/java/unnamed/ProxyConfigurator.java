/*
 * Writes one host and port under both the http and https property names, and removes them again,
 * as system properties that hold for the whole process.
 */
package unnamed;

import android.content.Context;

/**
 * Sets and clears the HTTP proxy of the process, which web views and the app's own connections
 * read from the standard proxy properties. The application name is logged with each change.
 */
public class ProxyConfigurator {

    /**
     * Set and revert both walk these arrays, so a key added here is both written and cleared.
     */
    private static final String[] HOST_KEYS = {"http.proxyHost", "https.proxyHost"};
    private static final String[] PORT_KEYS = {"http.proxyPort", "https.proxyPort"};

    public static boolean setWebViewProxy(android.webkit.WebView webView, String host, int port, String applicationName) {
        return setProxy(host, port, applicationName);
    }

    public static boolean setAppProxy(Context context, String host, int port, String applicationName) {
        return setProxy(host, port, applicationName);
    }

    public static boolean revertWebViewProxy(android.webkit.WebView webView, String applicationName) {
        return revertProxy(applicationName);
    }

    public static boolean revertAppProxy(Context context, String applicationName) {
        return revertProxy(applicationName);
    }

    /**
     * System properties hold only strings, so the port is stored in decimal; for example 8080
     * becomes "8080". It returns true in every case.
     */
    private static boolean setProxy(String host, int port, String applicationName) {
        Logger.debug("proxy of %s: %s:%d", applicationName, host, port);
        for (String key : HOST_KEYS) {
            System.setProperty(key, host);
        }
        for (String key : PORT_KEYS) {
            System.setProperty(key, String.valueOf(port));
        }
        return true;
    }

    /**
     * The keys are removed outright rather than restored, so a proxy set before the first setProxy
     * call is gone afterwards too.
     */
    private static boolean revertProxy(String applicationName) {
        Logger.debug("proxy of %s cleared", applicationName);
        for (String key : HOST_KEYS) {
            System.clearProperty(key);
        }
        for (String key : PORT_KEYS) {
            System.clearProperty(key);
        }
        return true;
    }
}
