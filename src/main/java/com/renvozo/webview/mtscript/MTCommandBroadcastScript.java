/*
 * Lets the page send a local broadcast. The raw parameter string is parsed into an action and
 * data, and execute(Model) sends an Intent for that action only when it starts with com.renvozo.
 * The reply is posted only after the broadcast has been sent, so rejected or failed requests get
 * no answer.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.Utils;

import org.json.JSONObject;

/**
 * 用于发送action广播到本地客户端。
 */
public class MTCommandBroadcastScript extends MTScript {

    public static final String MT_SCRIPT = "broadcast";

    public static class Model implements UnProguard {
        public String action;
        public String data;
    }

    public MTCommandBroadcastScript(Activity activity, CommonWebView webView, Uri protocolUri) {
        super(activity, webView, protocolUri);
    }

    @Override
    public boolean execute() {
        requestParams(new MTScriptParamsCallback<Model>(Model.class) {

            @Override
            protected void notify(String protocol) {
                if (protocol != null) {
                    Model model = new Model();
                    // optString turns a missing key into an empty string. If the JSON is
                    // malformed, both fields stay null and the model is still passed on.
                    try {
                        JSONObject json = new JSONObject(protocol);
                        model.action = json.optString("action");
                        model.data = json.optString("data");
                    } catch (Exception e) {
                    }
                    onReceiveValue(model);
                }
            }

            @Override
            public void onReceiveValue(Model model) {
                MTCommandBroadcastScript.this.execute(model);
            }

        });
        return true;
    }


    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    protected boolean execute(Model model) {
        // An empty action, or one without the com.renvozo prefix, is dropped with neither a
        // broadcast nor a reply; for example com.renvozo.refresh is sent but
        // android.intent.action.VIEW is not.
        if (!TextUtils.isEmpty(model.action) && model.action.startsWith("com.renvozo")) {
            try {
                Activity activity = getActivity();
                if (activity != null) {
                    Intent intent = new Intent(model.action);
                    if (model.data != null) {
                        intent.putExtra("data", model.data);
                    }
                    activity.sendBroadcast(intent);
                    Utils.d("MTScript", "send broadcast - action:" + model.action + " data:" + model.data);

                    doJsPostMessage(getDefaultCmdJsPost());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }
}
