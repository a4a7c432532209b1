/*
 * Hosts a web page in a full-screen activity. It reads the URL, the title and optional extra data
 * from the launching intent and loads the page into an AppWebviewLayout. It keeps the top bar's
 * title and the progress bar in step with the page. Back moves through the web history before it
 * closes the activity. Lifecycle calls go to the web view, and activity results and cleanup go to
 * the platform handler registry.
 */
package com.renvozo.partynow.community.widget.webview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvozo.partynow.framework.app.context.TopActionBar;
import com.renvozo.webview.core.CommonWebChromeClient;
import com.tencent.smtt.sdk.WebView;

import unnamed.BaseActivity;
import unnamed.BaseApplication;
import unnamed.R;
import unnamed.NetworkUtils;
import unnamed.PlatformHandlerRegistry;
import unnamed.ResourceUtils;
import unnamed.StatusBarUtils;

public class WebViewActivity extends BaseActivity {

    private AppWebviewLayout webViewLayout ;

    private TopActionBar topActionBar;
    private String url;
    private String title;
    private String extraData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.framework_webview_activity);
        StatusBarUtils.setStatusBarColor(getWindow(), ResourceUtils.getColor2(R.color.framework_color_232323));
        topActionBar =findViewById(R.id.framework_webview_topbar);
        webViewLayout = findViewById(R.id.framework_webview_layout);

        // Only shows a toast when the network is down; the result is not used, so the page load
        // below still runs.
        checkNetwork(true);

        url=getIntent().getStringExtra("ARG_URL");
        title=getIntent().getStringExtra("ARG_TITLE");
        extraData=getIntent().getStringExtra("ARG_EXT_DATA");

        // With extra data, the page is loaded through request(url, null, null, extraData). With no
        // extra data or an empty string, it uses a plain loadUrl.
        if(!TextUtils.isEmpty(extraData)){
            webViewLayout.getWebView().request(url,null, null, extraData);
        }else{
            webViewLayout.getWebView().loadUrl(url);
        }

        //UI设置
        webViewLayout.getWebView().setTag (R.id.webview_tag_top_action, topActionBar);
        // Gives the layout the activity it needs to route script URIs.
        webViewLayout.setActivity(this);
        webViewLayout.getWebView().setWebChromeClient(new CommonWebChromeClient(){
            @Override
            public void onReceivedTitle(WebView webView, java.lang.String s) {
                super.onReceivedTitle(webView,s);
                // The page's title replaces the bar text only when the intent gave no title, so a
                // title from the caller takes priority.
                if(TextUtils.isEmpty(title)){
                    topActionBar.setTittle(s);
                }
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                webViewLayout.setBarProgress(i);
            }
        });


        topActionBar.setTittle(title);
        //设置左右按钮响应
        topActionBar.setButtonClickListeners(v -> onBackPressed(), v -> {

        });

    }

    @Override
    public void onBackPressed() {
        // If the web view has history, back steps one page back. Otherwise the activity closes
        // with a slide-out-to-bottom exit animation.
        if(webViewLayout != null && webViewLayout.getWebView() != null
                && webViewLayout.getWebView().canGoBack()){
            webViewLayout.getWebView().goBack();
        }else {
            super.onBackPressed();
            overridePendingTransition(0, R.anim.framework_push_bottom_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes each result to the registry so the handlers registered there receive it.
        PlatformHandlerRegistry.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(webViewLayout != null){
            webViewLayout.pauseWebView();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(webViewLayout != null){
            webViewLayout.resumeWebView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(webViewLayout != null){
            webViewLayout.destroyWebView();
        }

        // Removes this activity's handlers from the registry once the activity is destroyed.
        PlatformHandlerRegistry.clearHandlers(this);
    }

    /**
     * Returns whether the network is available, and shows an error toast when it is not and toast
     * is true.
     */
    public boolean checkNetwork(boolean toast) {
        final boolean visible = NetworkUtils.isNetworkAvailable(BaseApplication.getInstance2());
        if (!visible && toast) {
            showToastRes(R.string.common_network_error);
        }
        return visible;
    }
}
