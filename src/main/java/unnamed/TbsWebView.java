/*
 * WebView subclass that hides its scroll bars on every construction and passes video settings to
 * the X5 extension when one exists. setHttpProxy and revertHttpProxy pick a route using the same
 * checks in the same order. A system-core view that is an android.webkit.WebView goes through
 * ProxyConfigurator's WebView methods, and other views above KITKAT use its app-wide methods.
 * Views at KITKAT or below use the X5 extension's "setHttpSystemProxy" misc call. A view counts as
 * system core only because it has no X5 extension.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.tencent.smtt.export.external.extension.interfaces.IX5WebViewExtension;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import java.util.Map;

public class TbsWebView extends WebView {

    public TbsWebView(Context context) {
        this(context, null);
    }

    public TbsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every constructor runs initWebView after super, so all creation paths get the same
        // setup.
        initWebView(context, attrs);
    }

    public TbsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView(context, attrs);
    }

    public TbsWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initWebView(context, attrs);
    }

    public TbsWebView(Context context, AttributeSet attrs, int defStyleAttr,
                      Map<String, Object> javaScriptInterfaces, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, javaScriptInterfaces, privateBrowsing);
        initWebView(context, attrs);
    }

    //页面支持透明度
    public static void onActivityCreate(Activity activity) {
        // Changes the pixel format of the whole activity window, not just this view.
        activity.getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    private void initWebView(Context context, AttributeSet attrs) {
        getView().setVerticalScrollBarEnabled(false);//设置滚动条不显示
        getView().setHorizontalScrollBarEnabled(false);
        settingX5Extension();
    }

    private void settingX5Extension() {
        IX5WebViewExtension webViewExtension = this.getX5WebViewExtension();
        // When isSystemCore is true the extension is null and no video parameters are sent.
        if (webViewExtension != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("DefaultVideoScreen", 1);
            bundle.putBoolean("standardFullScreen", false);
            webViewExtension.invokeMiscMethod("setVideoParams", bundle);
        }
    }

    public boolean setHttpProxy(String host, int port) {
        Logger.debug("set http proxy : " + host + ":" + port);
        // A null or empty host or a negative port is refused before any route is tried; port 0
        // passes.
        if (TextUtils.isEmpty(host) || port < 0) {
            Logger.error("http proxy is invalid: " + host + ":" + port);
            return false;
        }

        try {
            // A system-core view that is not an android.webkit.WebView falls through: above KITKAT
            // it takes the app-wide route, and at KITKAT or below it has no extension, so the
            // result is false.
            if (this.isSystemCore() && this.getView() instanceof android.webkit.WebView) {
                //系统WebView
                final android.webkit.WebView webView = (android.webkit.WebView) this.getView();
                // ApplicationInfo.className is the manifest's Application subclass name and is
                // null when none is declared.
                final String applicationName = webView.getContext().getApplicationContext().getApplicationInfo().className;
                return ProxyConfigurator.setWebViewProxy(webView, host, port, applicationName);
            }

            // X5 views above KITKAT take this route too, so the misc call below runs only at
            // KITKAT or earlier.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                final String applicationName = getContext().getApplicationInfo().className;
                return ProxyConfigurator.setAppProxy(getContext().getApplicationContext(), host, port, applicationName);
            }


            //TBS WebView
            IX5WebViewExtension webViewExtension = this.getX5WebViewExtension();
            if (webViewExtension == null) {
                return false;
            }

            Bundle bundle = new Bundle();
            bundle.putString("address", host + ":" + port);
            webViewExtension.invokeMiscMethod("setHttpSystemProxy", bundle);
            return true;
        } catch (Throwable throwable) {
            // A failure on any route is logged and reported as false.
            Logger.warnWithException(throwable, "set tbs http proxy error!");
            return false;
        }

    }

    public boolean revertHttpProxy() {
        try {
            if (this.isSystemCore() && this.getView() instanceof android.webkit.WebView) {
                //系统WebView
                final android.webkit.WebView webView = (android.webkit.WebView) this.getView();
                final String applicationName = webView.getContext().getApplicationContext().getApplicationInfo().className;
                return ProxyConfigurator.revertWebViewProxy(webView, applicationName);
            }

            // Uses > KITKAT, as setHttpProxy does, so setting and reverting take the same path.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                final Context appContext = getContext().getApplicationContext();
                final String applicationName = appContext.getApplicationInfo().className;
                return ProxyConfigurator.revertAppProxy(appContext, applicationName);
            }

            //TBS WebView
            IX5WebViewExtension webViewExtension = this.getX5WebViewExtension();
            // At KITKAT or below with no extension there is nothing to revert, reported as false.
            if (webViewExtension == null) {
                return false;
            }

            Bundle bundle = new Bundle();
            bundle.putString("address", ":-1");//:-1 is revert proxy

            webViewExtension.invokeMiscMethod("setHttpSystemProxy", bundle);
            return true;
        } catch (Throwable throwable) {
            Logger.warnWithException(throwable, "revert http proxy error.");
            return false;
        }
    }


    public String getWebCoreDes() {
        // The label depends only on isSystemCore, so a view with no extension always reports the
        // system label.
        return this.isSystemCore() ? "TBS-SYSTEM" :
                "TBS-X5_36840_" + QbSdk.getTbsVersion(getContext());
    }


    public boolean isSystemCore() {
        // The proxy methods and settingX5Extension branch on this same test.
        return this.getX5WebViewExtension() == null;
    }


}
