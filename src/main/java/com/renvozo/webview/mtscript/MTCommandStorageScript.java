/*
 * Reads or writes one key-value pair in file-backed storage for the localstorageget and
 * localstorageset commands. A page whose host is not on the white list gets only a warning log and
 * no reply. The params callback parses the key and value itself and passes a Model to
 * execute(Model), which does the file access on a new thread and posts the result to the page.
 * isNeedProcessInterval returns false, so these calls are never throttled.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.Utils;

import org.json.JSONObject;

public class MTCommandStorageScript extends MTScript {

    public static final String MT_SCRIPT_GET = "localstorageget";
    public static final String MT_SCRIPT_SET = "localstorageset";

    public MTCommandStorageScript(Activity activity, CommonWebView commonWebView, Uri uri) {
        super(activity, commonWebView, uri);
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    @Override
    public boolean execute() {
        if (!isWhiteListHost()) {
            Utils.w("MTScript", "current url is not in WHITE LIST.");
        } else {
            requestParams(new MTScriptParamsCallback<Model>(Model.class) {

                @Override
                protected void notify(String params) {
                    if (params != null) {
                        Model model = new Model();
                        try {
                            JSONObject paramsJson = new JSONObject(params);
                            model.key = paramsJson.optString("key");
                            model.value = paramsJson.optString("value");
                        } catch (Exception e) {
                        }
                        onReceiveValue(model);
                    }
                }

                @Override
                public void onReceiveValue(Model model) {
                    execute(model);
                }
            });
        }
        // Returns true even when the white list blocks the command.
        return true;
    }

    protected boolean execute(Model model) {
        boolean isExecuted = false;
        Uri uri = getProtocolUri();

        if (uri != null) {
            String host = uri.getHost();
            // The match is exact and case-sensitive: only localstorageget reads, and every other
            // host that gets here writes.
            if (host != null && MT_SCRIPT_GET.equals(host)) {
                isExecuted = true;
            }

            if (isExecuted) {
                final String key = model.key;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String value = MTCommandWebH5Utils.getKeyValueFromFile(key);
                        // A missing or empty stored value is reported as an object holding code
                        // 110.
                        if (TextUtils.isEmpty(value)) {
                            value = " {\'code\':110} ";
                        }
                        // 将结果返回到JS的方法中
                        doJsPostMessage(MTJavaScriptFactory.createJsPostString(getHandlerCode(), value));
                    }
                }, "CommonWebView-MTCommandStorageScript-get").start();

            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MTCommandWebH5Utils.saveKeyValue2File(model.key, model.value);
                        doJsPostMessage(getDefaultCmdJsPost());
                    }
                }, "CommonWebView-MTCommandStorageScript-set").start();
            }

            // Any non-null uri makes the result true; the result is false, with nothing posted,
            // only when getProtocolUri gives null.
            isExecuted = true;
        }

        return isExecuted;
    }

    public static class Model implements UnProguard {

        public String key;
        public String value;

    }
}
