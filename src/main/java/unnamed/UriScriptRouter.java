/*
 * Turns URIs from a web view into MTScript commands and runs them. The app scheme is matched
 * ignoring case and, besides the title and share hosts, falls back to ViewUriScript for any other
 * host. The command scheme must match exactly and yields only title and share scripts.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.partynow.community.widget.webview.mtscrpt.SetTitleScript;
import com.renvozo.partynow.community.widget.webview.mtscrpt.ShareScript;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.MTScript;

public class UriScriptRouter {

    public static String appScheme = "partynow";
    public static String commandScheme = "mtcommand";

    /**
     * Returns false when no script is created.
     */
    public static boolean handleUri(BaseActivity activity, CommonWebView webView, Uri uri) {
        MTScript script = createScript(activity, webView, uri);
        if (script != null) {
            // Scripts that need interval processing count as handled without being executed here
            return script.isNeedProcessInterval() || script.execute();
        }
        return false;
    }

    public static MTScript createScript(BaseActivity activity, CommonWebView webView, Uri uri) {
        MTScript script = null;

        // A null URI or a URI without a scheme yields no script.
        String scheme = (uri == null) ? null : uri.getScheme();
        if (scheme != null) {
            if (appScheme.equalsIgnoreCase(scheme)) {
                script = createScriptForHost(activity, webView, uri, true);
            } else if (commandScheme.equals(scheme)) {
                script = createScriptForHost(activity, webView, uri, false);
            }
        }

        return script;
    }

    private static MTScript createScriptForHost(BaseActivity activity, CommonWebView webView, Uri uri, boolean isAppScheme) {
        MTScript script = null;

        String host = uri.getHost();
        if (!TextUtils.isEmpty(host)) {
            // Host names are lowercased, so "Share" and "share" pick the same script.
            switch (host.toLowerCase()) {
                case "setwebviewtitle":
                    script = new SetTitleScript(webView, uri);
                    break;
                case "share":
                    script = new ShareScript(activity, webView, uri);
                    break;
                default:
                    if (isAppScheme) {
                        script = new ViewUriScript(activity, uri);
                    }
                    break;
            }
        }

        return script;
    }

    public static boolean isSchemeUri(Uri uri) {
        String scheme = uri.getScheme();
        return appScheme.equals(scheme) || commandScheme.equals(scheme) && "share".equals(uri.getHost());
    }
}
