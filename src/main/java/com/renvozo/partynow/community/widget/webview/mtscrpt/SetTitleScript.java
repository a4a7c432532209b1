/*
 * Web script that reads a title parameter from the page and writes it into the TopActionBar stored
 * as a tag on the web view. The parameters come through the callback passed to requestParams,
 * which parses them into Model.
 */
package com.renvozo.partynow.community.widget.webview.mtscrpt;

import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.partynow.framework.app.context.TopActionBar;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.mtscript.MTScript;
import com.renvozo.webview.utils.UnProguard;

import unnamed.R;

public class SetTitleScript extends MTScript{
    CommonWebView webView;

    public SetTitleScript(CommonWebView webView, Uri uri) {
        // Passes null as the activity; the script works only through the web view and its tag.
        super(null, webView, uri);
        this.webView = webView;
    }

    @Override
    public boolean execute() {
        requestParams(new MTScriptParamsCallback(Model.class) {
            @Override
            protected void onReceiveValue(UnProguard value) {
                applyTitle((Model) value);
            }

            protected void applyTitle(Model model) {
                // A missing or empty title, or no bar stored under the tag, leaves the current
                // title as it is.
                if (model != null && !TextUtils.isEmpty(model.title)) {
                    if (webView.getTag(R.id.webview_tag_top_action) != null) {
                        TopActionBar topActionBar = (TopActionBar) webView.getTag(R.id.webview_tag_top_action);
                        topActionBar.setTittle(model.title);
                    }
                }
            }
        });

        return false;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    public static class Model implements UnProguard {
        public String title;
    }
}
