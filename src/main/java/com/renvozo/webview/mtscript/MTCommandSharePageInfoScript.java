/*
 * Handles the sharePageInfo command by reading a title, description, image and link from the
 * page's parameters and handing them to the listener's onWebViewShare. The outcome of the share is
 * then reported back to the page as a JavaScript message. Because isNeedProcessInterval returns
 * true, the executor drops repeated calls that come within 500 ms of each other.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.Utils;

public class MTCommandSharePageInfoScript extends MTScript {

    public static final String MT_SCRIPT = "sharePageInfo";

    public MTCommandSharePageInfoScript(Activity activity, CommonWebView commonWebView, Uri uri) {
        super(activity, commonWebView, uri);
    }

    @Override
    public boolean isNeedProcessInterval() {
        return true;
    }

    @Override
    public boolean execute() {
        // Returns true at once; the share itself happens in the callback, and nothing is shared or
        // posted when there is no listener or getActivity() gives null.
        requestParams(new MTScriptParamsCallback<Model>(Model.class) {
            @Override
            public void onReceiveValue(Model model) {
                String content = model.description;// 分享内容
                String imgUrl = model.image; // 分享的图片
                String linkUrl = model.link;// 分享的链接地址
                String titleContent = model.title;

                Utils.d("MTScript", "title==" + titleContent + "==localUri=" + getUriString() + " shareContent="
                    + content + " shareImageUrl=" + imgUrl + " link:" + linkUrl);

                Activity activity = getActivity();
                if (mCommandScriptListener != null && activity != null) {
                    // Success without a platform posts the default reply, success with one posts
                    // an object such as {type:'name'}, and failure posts code 110.
                    mCommandScriptListener
                        .onWebViewShare(activity, imgUrl, titleContent, content, linkUrl, new MTCommandScriptListener.ShareCallback() {
                            @Override
                            public void onShareSuccess() {
                                doJsPostMessage(getDefaultCmdJsPost());
                            }

                            @Override
                            public void onShareSuccess(String platformName) {
                                doJsPostMessage(MTJavaScriptFactory.createJsPostString(getHandlerCode(),
                                    "{type:\'" + platformName + "\'}"));
                            }

                            @Override
                            public void onShareFailure() {
                                doJsPostMessage(MTJavaScriptFactory.createJsPostString(getHandlerCode(), 110));
                            }
                        });
                }
            }
        });

        return true;
    }

    /**
     * Holder for the share parameters delivered to onReceiveValue; they are passed to the listener
     * unchanged.
     */
    public static class Model implements UnProguard {
        public String description;
        public String image;
        public String link;
        public String title;
    }
}
