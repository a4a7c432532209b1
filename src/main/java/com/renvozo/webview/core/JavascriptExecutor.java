/*
 * Runs JavaScript expressions in a CommonWebView and sends each result back to a Java callback.
 * Each call is given a numeric key and passes its value through a JavaScript prompt whose message
 * is NAME#key. onResultForScript reads the key from that message, removes the matching callback
 * and runs it on the UI thread.
 */
package com.renvozo.webview.core;

import android.text.TextUtils;

import com.renvozo.webview.utils.UIHelper;
import com.renvozo.webview.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class JavascriptExecutor {

    public static final String NAME = "MTJs:commonJsExecute";
    private static final String TAG = "CommonWebView[JavascriptExecutor]";
    /**
     * Pending callbacks keyed by the decimal string of their call id; each one is removed as its
     * result arrives.
     */
    private Map<String, JavascriptCallback> mCallbackMap = new HashMap<String, JavascriptCallback>();
    /**
     * Counts up from zero, so the first key is "1"; clear resets it.
     */
    private long mJsResultUniqueId = 0;

    public static boolean isMTJs(String msg) {
        return !TextUtils.isEmpty(msg) && msg.startsWith(NAME);
    }

    /**
     * Example: the third call since creation or clear stores its callback under "3" and prompts
     * with the message "MTJs:commonJsExecute#3" and the expression's value.
     */
    public void execute(CommonWebView webview, String js, JavascriptCallback callback) {
        mJsResultUniqueId++;
        String key = String.valueOf(mJsResultUniqueId);
        mCallbackMap.put(key, callback);
        Utils.d(TAG, "put key:" + key + " [" + hashCode() + "]");
        webview.loadUrl("javascript:" + "prompt('" + NAME + "#" + key + "'," + js + ")");
    }

    public void clear() {
        Utils.d(TAG, "clear");
        mCallbackMap.clear();
        // Callbacks that were still waiting are dropped; a result that arrives for one of them
        // later only logs "callback is null".
        mJsResultUniqueId = 0;
    }

    /**
     * @param msg promp input value
     * @return is this type execute results
     */
    public boolean onResultForScript(String msg, String value) {
        boolean flag = false;
        if (!TextUtils.isEmpty(msg) && msg.startsWith(NAME)) {
            String[] msgs = msg.split("#");
            // NAME contains no '#', so a message built by execute splits into exactly two parts;
            // any other shape is not treated as a result.
            if (msgs.length == 2) {
                flag = true;
                String key = msgs[1];
                // The value is unicode-decoded before it is logged and delivered.
                final String finalValue = Utils.unicodeDecode(value);
                Utils.i(TAG, "[" + key + "]onReceiveValue:" + finalValue);
                Utils.d(TAG, "remove key:" + key + " [" + hashCode() + "]");

                // remove rather than get, so each key is delivered at most once.
                final JavascriptCallback callback = mCallbackMap.remove(key);
                if (callback != null) {
                    UIHelper.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            callback.onReceiveValue(finalValue);
                        }
                    });
                } else {
                    Utils.w(TAG, "callback is null");
                }
            }
        }

        // True for any well-formed result message, even when no callback was waiting for it.
        return flag;
    }

}
