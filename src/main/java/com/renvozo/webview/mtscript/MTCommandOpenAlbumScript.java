package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.renvozo.webview.R;
import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;

import unnamed.FilePathUtils;

/**
 * 打开相册
 */
public class MTCommandOpenAlbumScript extends MTScript {

    public static final String MT_SCRIPT = "openPhotoLibrary";
    public static final int REQUEST_CODE = 681;
    /**
     * Pending request state shared between execute and postImageInfoToH5; a second request made
     * before the first is posted overwrites it.
     */
    private static int sMaxWidth = 0;
    private static int sMaxHeight = 0;
    private static String sHandlerCode = "0";

    public MTCommandOpenAlbumScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    public static void postImageInfoToH5(final WebView webView, final Uri data) {
        // Resolves the content Uri to a file path first and lets the String overload do the rest.
        postImageInfoToH5(webView, FilePathUtils.getPathFromUri(webView.getContext(), data));
    }

    public static void postImageInfoToH5(final WebView webView, final String path) {
        new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... params) {
                // Reads the static size and handler code on the worker thread, so execute must
                // have set them before this runs.
                return MTJavaScriptFactory.createImageInfoJsString(sHandlerCode, path, sMaxWidth, sMaxHeight);
            }

            @Override
            protected void onPostExecute(String[] result) {
                // Reset before loading, so the next request starts from sizes 0 and handler code
                // "0"; the code expects result to hold at least two scripts, loaded in order.
                sMaxWidth = sMaxHeight = 0;
                sHandlerCode = "0";
                if (webView != null) {
                    webView.loadUrl(result[0]);
                    webView.loadUrl(result[1]);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static String getCurrentHandlerCode() {
        return sHandlerCode;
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

    private void execute(Model model) {
        sMaxWidth = model.width;
        sMaxHeight = model.height;
        // Stored before the activity check, so even a request that stops for a missing activity
        // replaces the pending values.
        sHandlerCode = getHandlerCode();

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // If the listener returns true, the app handles the album itself and no chooser is shown.
        if (mCommandScriptListener != null
                && mCommandScriptListener.onOpenAlbum(activity, toJson(model.data))) {
            // do nothing...应用自己处理
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            // The picked image comes back through the activity's result under REQUEST_CODE 681.
            activity.startActivityForResult(
                    Intent.createChooser(intent, activity.getString(R.string.meitu_webview_choose_file)),
                    REQUEST_CODE);
        }
    }

    @Override
    public boolean isNeedProcessInterval() {
        return true;
    }

    public static class Model implements UnProguard {

        public HashMap data;
        public int width;
        public int height;

    }

}
