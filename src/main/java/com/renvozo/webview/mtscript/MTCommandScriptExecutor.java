/*
 * Turns command strings or URIs whose scheme is mtcommand into MTScript objects and runs them. A
 * string is parsed into a Uri, createMTScript checks the scheme, and parseMTCommandScript picks
 * the script class from the host, matched without regard to case. Before running, execute attaches
 * the listener and, for scripts that ask for a process interval, consults isProcessing.
 * isProcessing is a per-class throttle whose timestamps live in one static map shared by all
 * callers. A uri with another scheme or an unknown host yields no script, and execute returns
 * false.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.MTCommandScriptListener;

import java.util.HashMap;
import java.util.Map;

public class MTCommandScriptExecutor {

    public static final String MT_COMMAND_SCRIPT = "mtcommand";
    /**
     * Maps each name passed to isProcessing to the time in milliseconds of its latest call;
     * entries are only added or overwritten, never removed.
     */
    private static Map<String, Long> lastProcessingTimeMap = new HashMap<>();

    /**
     * 判断动作是否正在处理中<br>
     * 返回 <b>true</b> 表示当前正在处理中
     */
    public static synchronized boolean isProcessing(String cls) {
        // Returns true when the previous call with this name came less than 500 ms earlier.
        // Example: calls at 1000, 1300 and 1900 ms return false, true (span 300) and false (span
        // 600). A negative span, as after a clock change, counts as not processing.
        boolean isProcessing = false;
        Long lastProcessingTime = lastProcessingTimeMap.get(cls);
        if (lastProcessingTime != null) {
            long currentTime = System.currentTimeMillis();
            long span = currentTime - lastProcessingTime;
            if (span >= 0 && span < 500) {
                isProcessing = true;
            }
        }

        // The stamp is refreshed even when the call is blocked, so calls that keep arriving under
        // 500 ms apart stay blocked; the first call for a name always returns false.
        lastProcessingTimeMap.put(cls, System.currentTimeMillis());
        return isProcessing;
    }

    /**
     * 执行字符串脚本命令
     */
    public static boolean execute(Activity activity, final String script,
        MTCommandScriptListener commandScriptListener) {
        // Delegates with a null web view, which the chosen script receives as is.
        return execute(activity, null, script, commandScriptListener);
    }

    /**
     * 执行字符串脚本命令
     */
    public static boolean execute(Activity activity, CommonWebView commonWebView, final String script,
        MTCommandScriptListener commandScriptListener) {
        // Null or empty strings return false without parsing; whether any other string is a
        // command is decided later by its parsed scheme.
        if (!TextUtils.isEmpty(script)) {
            return execute(activity, commonWebView, Uri.parse(script), commandScriptListener);
        }
        return false;
    }

    /**
     * 执行URI脚本命令
     */
    public static boolean execute(Activity activity, CommonWebView commonWebView, final Uri uri,
        MTCommandScriptListener commandScriptListener) {
        boolean isExecuted = false;
        // Null when the uri is null, has another scheme or names an unknown host, and then false
        // is returned.
        MTScript commandScript = createMTScript(activity, commonWebView, uri);
        if (commandScript != null) {
            isExecuted = true;
            // The listener is attached before the throttle check, so it is set even when the run
            // is skipped.
            commandScript.setCommandScriptListener(commandScriptListener);
            // A throttled call still returns true: the command counts as handled though execute()
            // is not called. Scripts whose isNeedProcessInterval returns false are never
            // throttled.
            if (commandScript.isNeedProcessInterval() && isProcessing(commandScript.getClass().getName())) {
                isExecuted = true;
            } else {
                isExecuted = commandScript.execute();
            }
        }

        return isExecuted;
    }

    /**
     * 是否是脚本
     */
    public static boolean isMTCommandScript(String url) {
        // Only checks, case-sensitively, that the raw string begins with mtcommand; createMTScript
        // instead requires the parsed scheme to equal it exactly.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith(MT_COMMAND_SCRIPT);
    }

    public static MTScript createMTScript(Activity activity, CommonWebView commonWebView, Uri uri) {
        MTScript mtScript = null;
        String scheme = null;
        if (uri != null) {
            scheme = uri.getScheme();
        }
        if (scheme != null) {
            if (MT_COMMAND_SCRIPT.equals(scheme)) {
                // mtcommand
                mtScript = parseMTCommandScript(activity, commonWebView, uri);
            }
        }
        return mtScript;
    }

    private static MTScript parseMTCommandScript(Activity activity, CommonWebView commonWebView, Uri uri) {
        MTScript script = null;
        // The host names the command, and each branch passes the whole uri to its script; a null
        // or empty host, or one matching no branch, gives null.
        String host = uri.getHost();
        if (!TextUtils.isEmpty(host)) {
            // 关闭页面.
            if (host.equalsIgnoreCase("closeWebview")) {
                script = new MTCommandCloseScript(activity, commonWebView, uri);
            } else if (host.equalsIgnoreCase("getNetwork")) {
                script = new MTCommandGetNetworkTypeScript(activity, commonWebView, uri);
            } else if (host.equalsIgnoreCase("getproxy") ||
                host.equalsIgnoreCase("postproxy") ||
                host.equalsIgnoreCase("mtgetproxy") ||
                host.equalsIgnoreCase("mtpostproxy")) {
                script = new MTCommandRequestProxyScript(activity, commonWebView, uri);
            } else if (host.equalsIgnoreCase(MTCommandStorageScript.MT_SCRIPT_GET) ||
                host.equalsIgnoreCase(MTCommandStorageScript.MT_SCRIPT_SET)) {
                script = new MTCommandStorageScript(activity, commonWebView, uri);
            } else if (host.equalsIgnoreCase("openapp")) {
                script = new MTCommandOpenAppScript(activity, commonWebView, uri);
            } else if (host.equalsIgnoreCase("isappinstalled")) {
                script = new MTCommandCheckAppInstalledScript(activity, commonWebView, uri);
            } else if (host.equalsIgnoreCase("link")) {
                script = new MTCommandOpenWebViewScript(activity, commonWebView, uri);
            } else if (host.equalsIgnoreCase("count")) {
                script = new MTCommandCountScript(activity, commonWebView, uri);
            } else if (host.equalsIgnoreCase(MTCommandSharePageInfoScript.MT_SCRIPT)) {
                script = new MTCommandSharePageInfoScript(activity, commonWebView, uri);
            } else if (host.equalsIgnoreCase("saveImage")) {
                script = new MTCommandDownloadImageScript(activity, commonWebView, uri);
            } else if (host.equalsIgnoreCase("downloadmodule")) {
                script = new MTCommandDownloadModularScript(activity, commonWebView, uri);
            } else if (host.equalsIgnoreCase("loading")) {
                script = new MTCommandLoadingScript(activity, commonWebView, uri);
            } else if (host.equalsIgnoreCase("goBack")) {
                script = new MTCommandGoBackScript(activity, commonWebView, uri);
            } else if (host.equalsIgnoreCase("getImageBase64")) {
                script = new MTCommandImageBase64GetScript(activity, commonWebView, uri);
            } else if (host.equalsIgnoreCase("openPhotoLibrary")) {
                script = new MTCommandOpenAlbumScript(activity, commonWebView, uri);
            } else if (host.equalsIgnoreCase("openCamera")) {
                script = new MTCommandOpenCameraScript(activity, commonWebView, uri);
            } else if (host.equalsIgnoreCase(MTCommandSharePhotoScript.MT_SCRIPT)) {
                script = new MTCommandSharePhotoScript(activity, commonWebView, uri);
            } else if (host.equalsIgnoreCase("setWebViewBouncesEnabled")) {
                script = new MTCommandBouncesEnabledScript(activity, commonWebView, uri);
            } else if (host.equalsIgnoreCase("drawImage")) {
                script = new MTCommandDrawImageScript(activity, commonWebView, uri);
            } else if (host.equalsIgnoreCase("countPage")) {
                script = new MTCommandCountPageScript(activity, commonWebView, uri);
            } else if (host.equalsIgnoreCase("broadcast")) {
                script = new MTCommandBroadcastScript(activity, commonWebView, uri);
            }
        }
        return script;
    }
}
