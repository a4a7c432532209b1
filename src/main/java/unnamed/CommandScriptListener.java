/*
 * Answers web view script commands for the app. Share calls are only logged, and page-open
 * requests go to WebViewLauncher. Synchronous GET and POST requests run through ProxyHttpClient
 * and return the response body as JSON. Loading-state changes show or hide a single reused loading
 * dialog on the UI thread. Camera, album, download, log-event, error and bounce callbacks do
 * nothing, with the camera and album ones returning false.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.renvozo.partynow.framework.model.bean.H5ProxyResponseBean;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.mtscript.NetworkConfig;
import com.renvozo.webview.mtscript.OpenWebViewConfig;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

public class CommandScriptListener implements MTCommandScriptListener {

    /**
     * One client serves every GET and POST from this listener.
     */
    private ProxyHttpClient httpClient = new ProxyHttpClient();
    /**
     * Built on first show and reused afterwards, so it stays tied to the activity that first
     * showed it.
     */
    private Don loadingDialog;

    @Override
    public void onWebViewShare(Context context, String shareImageUrl, String shareTitle, String shareContent, String shareLink, ShareCallback callback) {
        PartyLog.debug("YouyanMtCommandScriptListener", "onWebViewShare() called with: context = [" + context + "], shareImageUrl = [" + shareImageUrl + "], shareTitle = [" + shareTitle + "], shareContent = [" + shareContent + "], shareLink = [" + shareLink + "], callback = [" + callback + "]");
    }

    @Override
    public void onWebViewSharePhoto(Context context, String shareTitle, String imageUrl, int imageType, ShareCallback callback) {
        PartyLog.debug("YouyanMtCommandScriptListener", "onWebViewSharePhoto() called with: context = [" + context + "], shareTitle = [" + shareTitle + "], imageUrl = [" + imageUrl + "], imageType = [" + imageType + "], callback = [" + callback + "]");
    }

    @Override
    public void onWebViewLogEvent(Context context, String eventID, HashMap<String, String> map) {
    }

    @Override
    public void onOpenWebViewActivity(Context context, boolean isLocalUrl, String webUrl, String title, OpenWebViewConfig openWebViewConfig) {
        // The local-url flag, title and config are not used; only the URL is passed on.
        WebViewLauncher.open(context, webUrl, null);

    }

    @Override
    public String onDoHttpGetSyncRequest(Context context, String urlString, HashMap<String, String> header, NetworkConfig bundle) {
        H5ProxyResponseBean beanResponse = null;
        try {
            beanResponse = httpClient.request(true, urlString, header, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (beanResponse == null) {
            beanResponse = new H5ProxyResponseBean();
        }
        String jsonBody = GsonProvider.getGson().toJson(beanResponse.getBody());
        PartyLog.debug("YouyanMtCommandScriptListener", jsonBody);

        return jsonBody;
    }

    @Override
    public String onDoHttpPostSyncRequest(Context context, String url, HashMap<String, String> form, HashMap<String, String> header, NetworkConfig bundle) {
        H5ProxyResponseBean beanResponse = null;
        try {
            // Same flow as the GET handler, with false as the first request argument instead of
            // true.
            beanResponse = httpClient.request(false, url, header, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (beanResponse == null) {
            beanResponse = new H5ProxyResponseBean();
        }
        String jsonBody = GsonProvider.getGson().toJson(beanResponse.getBody());
        PartyLog.debug("YouyanMtCommandScriptListener", jsonBody);
        return jsonBody;
    }

    @Override
    public void onRequestProxyShowError(Context context, WebView webView, String s) {
    }

    @Override
    public void onDownloadFile(Context context, String url, String s1, DownloadCallback downloadCallback) {
    }

    @Override
    public void onWebViewLoadingStateChanged(Context context, boolean isLoading) {
        // Only BaseActivity contexts get the dialog; anything else, including null, is logged as a
        // warning.
        if (context != null && context instanceof BaseActivity) {
            if (isLoading) {
                showLoading((Activity) context);
            } else {
                hideLoading((Activity) context);
            }
        } else {
            PartyLog.warn("YouyanMtCommandScriptListener", "onWebViewLoadingStateChanged: context = " + context);
        }
    }

    @Override
    public boolean onOpenCamera(Context context, String s) {
        return false;
    }

    @Override
    public boolean onOpenAlbum(Context context, String s) {
        return false;
    }

    @Override
    public void onWebViewBouncesEnableChanged(Context context, boolean b) {
    }

    /**
     * Runs on the activity's UI thread, where the dialog is created and shown. Repeated loading
     * events show the same dialog again.
     */
    private void showLoading(final Activity context) {
        context.runOnUiThread(() -> {
            if (loadingDialog == null) {
                loadingDialog =
                        new Don.Builder(context)
                                .setMessageRes(R.string.common_loading)
                                .setLayoutType(2)
                                .setThemeRes(R.style.DonStyle)
                                .build();
            }
            loadingDialog.show();
        });

    }

    /**
     * Does nothing if no dialog has been shown yet.
     */
    private void hideLoading(final Activity context) {
        context.runOnUiThread(() -> {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        });

    }
}
