/*
 * Web script that turns share parameters from the page into a ShareBean and starts a share from
 * the hosting activity. It then posts the outcome back to the page as a JavaScript message. When
 * the network is down, it only shows a toast and posts nothing back.
 */
package com.renvozo.partynow.community.widget.webview.mtscrpt;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.partynow.framework.model.bean.ShareBean;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.MTScript;
import com.renvozo.webview.utils.UnProguard;

import unnamed.BaseActivity;
import unnamed.BaseApplication;
import unnamed.R;
import unnamed.NetworkUtils;
import unnamed.PartyLog;
import unnamed.ShareLauncher;
import unnamed.ToastUtil2;

/**
 * 网页模块分享
 */

public class ShareScript extends MTScript {
    public ShareScript(Activity activity,
                       CommonWebView commonWebView,
                       Uri uri) {
        super(activity, commonWebView, uri);
    }

    @Override
    public boolean execute() {
        requestParams(new MTScriptParamsCallback(Model.class) {
            @Override
            protected void onReceiveValue(UnProguard value) {
                shareContent((Model) value);
            }

            protected void shareContent(Model share) {
                PartyLog.debug("MTScript", "onReceiveValue() called with: type = [" + share.type + "] image:" + share.image + " link:" + share.link);
                if (!NetworkUtils
                        .isNetworkAvailable(BaseApplication.getInstance2())) {
                    ToastUtil2.showToast(R.string.common_network_error);
                } else {
                    ShareBean shareBean = new ShareBean();
                    shareBean.setTitle(share.title);
                    shareBean.setCover(share.image);
                    shareBean.setUrl(share.link);
                    // The type is passed on unchanged as the platform number.
                    shareBean.setPlatform(share.type);

                    // Joins title, description and link with spaces. A null field becomes the text
                    // "null", so title "Hi", no description and link "u" give "Hi null u".
                    shareBean.setContent_h5(share.title +" "+share.description+" "+share.link);

                    // The cast requires the script's activity to be a BaseActivity.
                    ShareLauncher.share((BaseActivity) getActivity(),
                            shareBean, new ShareLauncher.ShareListener() {
                                @Override
                                public void onShareSuccess() {
                                    // Success and failure each post one message carrying this
                                    // call's handler code, so the page can match the reply to its
                                    // request.
                                    doJsPostMessage(buildResultScript(true));
                                }

                                @Override
                                public void onShareFailed(String message) {
                                    PartyLog.warn("MTScript", "onShareFailed() called with: message = [" + message + "]");
                                    doJsPostMessage(buildResultScript(false));
                                }
                            });
                }
            }
        });
        return false;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    /**
     * Builds a call to MTJs.postMessage with code 0 for success and 110 for failure. For example,
     * handler 7 with a failure gives javascript:MTJs.postMessage({handler: 7, data: { code:
     * 110}});
     */
    final String buildResultScript(boolean result) {
        return new StringBuilder().append("javascript:MTJs.postMessage({handler: ").append(getHandlerCode())
                .append(", data: { code: ").append(result ? 0 : 110).append("}});").toString();
    }

    public static class Model implements UnProguard {
        public int type; //分享平台；
        public String title;  //分享标题；
        public String description;  //分享描述
        public String image;  //分享缩略图url；
        public String link; //分享url
    }
}
