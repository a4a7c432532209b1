/*
 * Starts a module download requested by the page. The work is delegated to
 * MTCommandWebH5Utils.downloadModule together with the activity, web view, command listener and
 * the disableRefresh flag.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.renvozo.webview.utils.UnProguard;

/**
 * 通过网络下载新的模块
 * 参数：module(模块名)、url、disableRefresh(可选参数)
 */
public class MTCommandDownloadModularScript extends MTScript {
    public static final String MT_SCRIPT = "downloadmodule";

    public static class Model implements UnProguard {
        public String module;
        public String url;
        public boolean disableRefresh;
    }

    public MTCommandDownloadModularScript(Activity activity, CommonWebView webView, Uri protocolUri) {
        super(activity, webView, protocolUri);
    }


    @Override
    public boolean execute() {
        requestParams(new MTScriptParamsCallback<Model>(Model.class) {
            @Override
            public void onReceiveValue(Model model) {
                downloadModule(model);
            }
        });
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    protected void downloadModule(Model model) {
        String url = model.url;
        String module = model.module;
        // Both module and url must be non-empty; otherwise the download is skipped without any
        // error.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(module)) {
            MTCommandWebH5Utils.downloadModule(getActivity(), module, url, getWebView(), mCommandScriptListener, model.disableRefresh);
        }
        // The same default reply is posted once the delegate returns and also when the download
        // was skipped, so the reply carries no download result.
        doJsPostMessage(getDefaultCmdJsPost());
    }
}
