package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.download.DownloadHelper;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.Utils;

import unnamed.AppUtils;

public class MTCommandOpenAppScript extends MTScript {

    public static final String MT_SCRIPT = "openapp";
    /**
     * Stays true when no web view is given to the constructor.
     */
    private boolean mCanDownloadApk = true;

    public MTCommandOpenAppScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
        if (webView != null) {
            mCanDownloadApk = webView.isCanDownloadApk();
        }
    }

    @Override
    public boolean execute() {
        requestParams(new MTScriptParamsCallback<Model>(Model.class) {
            @Override
            public void onReceiveValue(Model model) {
                execute(model);
            }
        });
        return true;
    }

    protected boolean execute(Model model) {
        String pkgName = model.packageName;
        String scheme = model.scheme;
        String url = model.url;
        Activity context = getActivity();

        // For example, an installed package with version code 5 and model.version 7 takes the
        // download branch; with model.version 0 only the installed check decides.
        if (isNeedDownloadApk(model)) {
            if (!TextUtils.isEmpty(url)) {
                if (Utils.isApkFile(url)) {
                    if (mCanDownloadApk) {
                        CommonWebView webView = getWebView();
                        // The listener passed on is null when the web view is gone.
                        DownloadHelper.downloadApk(url, webView != null ? webView.getDownloadApkListener() : null);
                    } else {
                        // Downloads are barred by the web view, so the user is sent to the market
                        // for pkgName instead.
                        Utils.startAppMarket(context, pkgName);
                    }
                } else {
                    loadUrl(getWebView(), url);
                }
            } else {
                Utils.startAppMarket(context, pkgName);
            }
        } else {
            // A scheme wins over the package name; a scheme that fails to start is only logged,
            // with no fallback to launching the package.
            if (context != null && !TextUtils.isEmpty(scheme)) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(scheme));
                    context.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!TextUtils.isEmpty(pkgName) && AppUtils.isPackageInstalled(pkgName)) {
                AppUtils.launchApp(context, pkgName);
            }
        }

        // Returns true whichever branch ran, including when nothing was opened.
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return true;
    }

    protected void loadUrl(CommonWebView webView, String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * 是否需要下载安装APK
     */
    private boolean isNeedDownloadApk(Model model) {
        // An empty package name never asks for a download, even when a URL is set.
        boolean isNeed = false;
        if (!TextUtils.isEmpty(model.packageName)) {
            boolean isPackageInstalled = AppUtils.isPackageInstalled(model.packageName);
            if (!isPackageInstalled) {
                isNeed = true;
            } else {
                // 检测版本号，如果需要更新也走下载途径
                if (model.version > 0) {
                    int localVersionCode = Utils.getAppVersionCode(model.packageName);
                    if (localVersionCode < model.version) {
                        isNeed = true;
                    }
                }
            }
        }
        return isNeed;
    }

    public static class Model implements UnProguard {

        @SerializedName("package")
        public String packageName;
        public String scheme;
        public String url;
        public int version;
        public String push_title;
        public String push_installed;
        public String push_not_installed;

    }
}
