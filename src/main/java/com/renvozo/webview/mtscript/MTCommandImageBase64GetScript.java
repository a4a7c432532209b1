/*
 * Handles the getImageBase64 page command. After requestParams delivers a Model with a pic path, a
 * worker thread looks for that file, trying it first as given and then under the H5 module
 * directory. It posts either the image as Base64 or error code 110 back under the handler code.
 * The white-list check runs on the calling thread before the worker starts, and the worker uses
 * only the captured result.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.MTCommandWebH5Utils;
import com.renvozo.webview.utils.UnProguard;

import unnamed.FileUtils3;

public class MTCommandImageBase64GetScript extends MTScript {
    /**
     * This code is posted if the host is not white-listed, pic is empty, no file is found on
     * either path, or an exception is thrown.
     */
    private static final int ERROR_CODE = 110;

    public static final String MT_SCRIPT = "getImageBase64";

    public static class Model implements UnProguard {
        public String pic;
    }

    public MTCommandImageBase64GetScript(Activity activity, CommonWebView webView, Uri protocolUri) {
        super(activity, webView, protocolUri);
    }

    @Override
    public boolean execute() {
        requestParams(new MTScriptParamsCallback<Model>(Model.class) {

            @Override
            public void onReceiveValue(Model model) {
                // Forwards the decoded Model to the private execute overload of the enclosing
                // script.
                MTCommandImageBase64GetScript.this.execute(model);
            }

        });
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    private void execute(final Model model) {
        // Only a page on the white list may read local files.
        final boolean isWhiteList = isWhiteListHost();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The reply starts as the error code, and only a file found on storage replaces
                // it.
                String codeStr = MTJavaScriptFactory.createJsPostString(getHandlerCode(), ERROR_CODE);
                try {
                    String imagePath = model.pic;
                    // 文件不存在时按H5模块内的相对路径处理
                    if (isWhiteList && !TextUtils.isEmpty(imagePath)) {
                        if (!FileUtils3.fileExistsOnStorage(imagePath)) {
                            // For example, a pic of "img/a.png" that is not found as given becomes
                            // getH5ModularPath("") + "/img/a.png".
                            imagePath = MTCommandWebH5Utils.getH5ModularPath("") + "/" + imagePath;
                        }

                        // 文件存在
                        if (FileUtils3.fileExistsOnStorage(imagePath)) {
                            codeStr = MTJavaScriptFactory.createImageBase64JsString(getHandlerCode(), imagePath);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posting after the try/catch means each run sends one reply, even when reading
                // the file throws.
                doJsPostMessage(codeStr);
            }
        }, "CommonWebView-MTCommandImageBase64GetScript").start();
    }
}
