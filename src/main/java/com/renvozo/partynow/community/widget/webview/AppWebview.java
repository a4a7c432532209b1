/*
 * WebView subclass that applies fixed settings when it is constructed. File URLs may not read
 * other files or other origins, both scrollbars are hidden, and saving an image on long press is
 * turned off. A static helper prepares the shared web environment and turns on log writing when
 * debug logging is enabled.
 */
package com.renvozo.partynow.community.widget.webview;

import android.app.Application;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.renvozo.webview.core.CommonWebView;
import com.tencent.smtt.sdk.WebSettings;

import unnamed.AppConfigure;

public class AppWebview extends CommonWebView {

    public AppWebview(Context context) {
        this(context,null);

        initSettings();
    }

    public AppWebview(Context context, AttributeSet attrs) {
        super(context, attrs);

        initSettings();
    }


    public void initSettings(){
        WebSettings webSettings = this.getSettings();
        // The settings object may be null, so the two file-access flags are set only when it
        // exists.
        if(webSettings != null) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);

        this.setIsCanSaveImageOnLongPress(false);
    }

    @Override
    public void destroy() {
        // Child views are removed and the view detaches itself from its parent before the base
        // destroy runs, so it needs a ViewGroup parent at this point.
        removeAllViews();
        ((ViewGroup) getParent()).removeView(this);
        super.destroy();
    }

    public static void initWebEnvironment(Application application) {
        initEnvironment(application);
        setWriteLog(AppConfigure.isDebugLogEnabled());
    }

}
