/*
 * Answers the isappinstalled command with one installed flag per requested package, in the order
 * the packages were sent. isPackagesInstalled builds the flags and getJSStringOfInstall writes
 * them into a postMessage script for the caller's handler; a null or empty package list produces
 * no reply.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.net.Uri;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppUtils;

/**
 * 检查应用是否已安装
 */
public class MTCommandCheckAppInstalledScript extends MTScript {

    public static final String MT_SCRIPT = "isappinstalled";

    public static class Model implements UnProguard {
        public List<String> packages;
        public List<String> schemes;
    }

    public MTCommandCheckAppInstalledScript(Activity activity, CommonWebView webView, Uri protocolUri) {
        super(activity, webView, protocolUri);
    }

    @Override
    public boolean execute() {
        requestParams(new MTScriptParamsCallback<Model>(Model.class) {
            @Override
            public void onReceiveValue(Model model) {
                if (model.packages != null && model.packages.size() > 0) {
                    ArrayList<Integer> apps = isPackagesInstalled(model.packages);
                    String url = getJSStringOfInstall(getHandlerCode(), apps);
                    doJsPostMessage(url);
                }
            }
        });
        return true;
    }

    @Override
    public boolean isNeedProcessInterval() {
        return false;
    }

    /**
     * Maps each package name to 1 when it is installed and 0 otherwise, so duplicate names yield
     * duplicate flags and the list size always matches the input.
     */
    private ArrayList<Integer> isPackagesInstalled(List<String> packArrays) {
        ArrayList<Integer> apps_ret = new ArrayList<>();
        for (String item : packArrays) {
            int is_install = 0;
            if (AppUtils.isPackageInstalled(item)) {
                is_install = 1;
            }
            apps_ret.add(is_install);
        }
        return apps_ret;
    }

    private String getJSStringOfInstall(String handle, ArrayList<Integer> apps) {
        // Arrays.toString yields a JavaScript array literal: for example, flags 0 and 1 become [0,
        // 1], giving apps:[0, 1] in the result object.
        String installString = Arrays.toString(apps.toArray());
        String script = "javascript:MTJs.postMessage({handler:" + handle + ",result:{platform:'android',apps:" + installString + "}});";
        return script;
    }

}
