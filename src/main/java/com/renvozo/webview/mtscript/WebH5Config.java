/*
 * Mutable holder for web page settings: a local page directory, an image save folder and extra
 * parameters for page start-up. Unset fields stay null. FileNameGenerator reads the image folder
 * through CommonWebView.getWebH5Config and treats an empty path as unset.
 */
package com.renvozo.webview.mtscript;

import java.util.HashMap;

public class WebH5Config {

    private String mWebH5DirPath;
    private String mImageSavePath;
    private HashMap<String, String> mJsInitExtraParams;

    public String getWebH5DirPath() {
        return mWebH5DirPath;
    }

    public void setWebH5DirPath(String webH5DirPath) {
        this.mWebH5DirPath = webH5DirPath;
    }

    public String getImageSavePath() {
        return mImageSavePath;
    }

    public void setImageSavePath(String imageSavePath) {
        this.mImageSavePath = imageSavePath;
    }

    public HashMap<String, String> getJsInitExtraParams() {
        return mJsInitExtraParams;
    }

    public void setJsInitExtraParams(HashMap<String, String> jsInitExtraParams) {
        this.mJsInitExtraParams = jsInitExtraParams;
    }
}
