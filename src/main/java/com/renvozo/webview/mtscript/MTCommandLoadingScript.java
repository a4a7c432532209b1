/*
 * Handles the "loading" command: once the script's parameters arrive as a Model, it passes the
 * show flag to the listener as a loading-state change and then posts the default command reply
 * back to the page.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

public class MTCommandLoadingScript extends MTScript {

    public static final String MT_SCRIPT = "loading";

    public MTCommandLoadingScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    @Override
    public boolean execute() {
        requestParams(new MTScriptParamsCallback<Model>(Model.class) {
            @Override
            public void onReceiveValue(Model model) {
                Activity ac = getActivity();
                // Without a live activity neither the listener nor the reply runs, so the page
                // gets no answer at all.
                if (ac != null) {
                    if (mCommandScriptListener != null) {
                        mCommandScriptListener.onWebViewLoadingStateChanged(ac, model.show);
                    }
                    doJsPostMessage(getDefaultCmdJsPost());
                }
            }
        });
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        // Returns false, unlike the album, app, camera and link commands, which all return true.
        return false;
    }

    public static class Model implements UnProguard {

        public boolean show;

    }
}
