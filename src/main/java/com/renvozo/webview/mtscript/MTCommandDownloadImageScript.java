/*
 * Handles the saveImage page command. requestParams decodes the page's arguments into a Model
 * holding a url and passes it to downloadImage. If DownloadHelper reports success, the page
 * receives an object with code 0 and the save path built from that same url. Otherwise it receives
 * code 110.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.download.DownloadHelper;
import com.renvozo.webview.utils.FileNameGenerator;
import com.renvozo.webview.utils.UnProguard;

/**
 * 保存图片到相册 下载图片
 */
public class MTCommandDownloadImageScript extends MTScript {

    /**
     * Command name that this script answers to.
     */
    public static final String MT_SCRIPT = "saveImage";

    public static class Model implements UnProguard {
        public String url;
    }

    public MTCommandDownloadImageScript(Activity activity, CommonWebView webView, Uri protocolUri) {
        super(activity, webView, protocolUri);
    }

    @Override
    public boolean execute() {
        requestParams(new MTScriptParamsCallback<Model>(Model.class) {
            @Override
            public void onReceiveValue(Model model) {
                downloadImage(model);
            }
        });
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return true;
    }

    /**
     * 下载图片
     */
    protected void downloadImage(Model model) {
        String jsPostString;
        if (DownloadHelper.downloadImage(model.url)) {
            // The reported path is derived again from the url by FileNameGenerator, not returned
            // by the download call.
            String path = FileNameGenerator.generateImageSavePath(model.url);
            jsPostString = MTJavaScriptFactory.createJsPostString(getHandlerCode(), "{code:0, path:'" + path + "'}");
        } else {
            // A failed download posts the bare code 110, which is the same value the Base64
            // command uses as its error code.
            jsPostString = MTJavaScriptFactory.createJsPostString(getHandlerCode(), 110);
        }
        doJsPostMessage(jsPostString);
    }
}
