package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.FileNameGenerator;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.Utils;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.HashMap;

import unnamed.StorageUtils;

/**
 * 打开相机
 */
public class MTCommandOpenCameraScript extends MTScript {

    public static final String MT_SCRIPT = "openCamera";
    public static final int REQUEST_CODE = 680;
    /**
     * Camera output path chosen in execute; it is read and cleared by postImageInfoToH5 when that
     * method is called with an empty path.
     */
    private static String sImagePath = null;
    private static int sMaxWidth = 0;
    private static int sMaxHeight = 0;
    private static String sHandlerCode = "0";

    public MTCommandOpenCameraScript(Activity activity, CommonWebView webView, Uri uri) {
        super(activity, webView, uri);
    }

    public static void postImageInfoToH5(final WebView webView, final String path) {
        new AsyncTask<Void, Void, String[]>() {
            @Override
            protected String[] doInBackground(Void... params) {
                String imagePath = path;
                // A null or empty path means the file the camera was told to write is used
                // instead.
                if (TextUtils.isEmpty(imagePath)) {
                    imagePath = sImagePath;
                    // Cleared only on this fallback; a call with a non-empty path leaves the
                    // stored path for a later call.
                    sImagePath = null;
                }
                return MTJavaScriptFactory.createImageInfoJsString(sHandlerCode, imagePath, sMaxWidth, sMaxHeight);
            }

            @Override
            protected void onPostExecute(String[] result) {
                // Reset on the main thread after the scripts are built, so the next capture starts
                // from sizes 0 and handler code "0".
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
        // Set before the activity check, so a request with no activity still overwrites the
        // pending values.
        sHandlerCode = getHandlerCode();

        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // A true return from the listener means the app opens its own camera, and sImagePath is
        // left as it was.
        if (mCommandScriptListener != null && mCommandScriptListener.onOpenCamera(activity, toJson(model.data))) {
            // do nothing...应用自己处理
        } else {
            if (StorageUtils.isExternalStorageMounted() && StorageUtils.hasEnoughStorage()) {
                try {
                    // The path is stored before launch so it is still there when the result
                    // arrives; if starting the camera throws, the path stays set and the error is
                    // only logged.
                    sImagePath = FileNameGenerator.generateImageSavePath();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    Uri imageUri = Uri.fromFile(new File(sImagePath));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    activity.startActivityForResult(intent, REQUEST_CODE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // No camera is started and this method sends no reply to the page.
                Utils.w("MTScript", "无法读写存储卡, 不能启动相机");
            }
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
