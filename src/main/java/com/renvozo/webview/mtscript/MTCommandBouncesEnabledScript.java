/*
 * Handles the setWebViewBouncesEnabled command. It requests the command's parameters, passes the
 * decoded boolean and the current activity to the command script listener, and then answers the
 * page with the default command reply.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

/**
 * 设置WebView的滑动回弹效果是否打开
 */
public class MTCommandBouncesEnabledScript extends MTScript {

    public static final String MT_SCRIPT = "setWebViewBouncesEnabled";

    public static class Model implements UnProguard {
        boolean value;

    }

    public MTCommandBouncesEnabledScript(Activity activity, CommonWebView webView, Uri protocolUri) {
        super(activity, webView, protocolUri);
    }

    @Override
    public boolean execute() {
        requestParams(new MTScriptParamsCallback<Model>(Model.class) {
            @Override
            public void onReceiveValue(final Model model) {
                final Activity activity = getActivity();
                // The listener call is skipped when either the listener or the activity is
                // missing, but the reply below is still posted, so the page always gets an answer
                // once parameters arrive.
                if(mCommandScriptListener != null && activity != null) {
                    mCommandScriptListener.onWebViewBouncesEnableChanged(activity,model.value);
                }

                doJsPostMessage(getDefaultCmdJsPost());
            }
        });
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

}
