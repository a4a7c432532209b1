package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import java.util.HashMap;

import unnamed.FileUtils3;

/**
 * 打开内置WebViewActivity
 */
public class MTCommandOpenWebViewScript extends MTScript {

    public static final String MT_SCRIPT = "link";

    private static final int PARAM_TYPE_INTERNAL = 1;  // 内部跳转
    private static final int PARAM_TYPE_EXTERNAL = 2;  // 外部跳转

    public MTCommandOpenWebViewScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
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

    protected void execute(Model model) {
        String url = model.url;
        int paramType = model.type;    // 影响跳转逻辑

        // Any other type, including the default 0 when the field is unset, is treated as internal;
        // for example, type 5 becomes 1.
        if (paramType != PARAM_TYPE_INTERNAL && paramType != PARAM_TYPE_EXTERNAL) {
            // 默认为内部跳转
            paramType = PARAM_TYPE_INTERNAL;
        }

        switch (paramType) {
            case PARAM_TYPE_INTERNAL: {
                OpenWebViewConfig config = new OpenWebViewConfig();
                config.isNeedShareButton = model.show_shareButton;
                config.isHideActionBar = model.hideHeader;
                goToWebViewActivity(model.islocal, url, toJson(model.data), config);
                break;
            }
            case PARAM_TYPE_EXTERNAL: {
                Activity context = getActivity();
                // An empty URL or a missing activity opens nothing, but the reply below is still
                // sent.
                if (context != null && !TextUtils.isEmpty(url)) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // 没有可处理该链接的应用
                    }
                }
                break;
            }
        }
        // The file check runs for any local URL on either path, so a missing local file gives code
        // 110 even after an external open.
        if (model.islocal && !FileUtils3.fileExistsOnStorage(model.url)) {
            doJsPostMessage(MTJavaScriptFactory.createJsPostString(getHandlerCode(), 110));
        } else {
            doJsPostMessage(getDefaultCmdJsPost());
        }
    }

    @Override
    public boolean isNeedProcessInterval() {
        return true;
    }

    public void goToWebViewActivity(boolean isLocal, String url, String data, OpenWebViewConfig config) {
        Activity activity = getActivity();
        // Without a listener or an activity the internal open is dropped silently, yet execute
        // still posts the default reply.
        if (mCommandScriptListener != null && activity != null) {
            mCommandScriptListener.onOpenWebViewActivity(activity, isLocal, url, data, config);
        }
    }

    public static class Model implements UnProguard {

        public HashMap data;
        public String url;
        public boolean show_shareButton;
        public boolean hideHeader;
        public boolean islocal;
        public int type;

    }

}
