/*
 * Saves a Base64-encoded image from the page as a JPEG under the device image save path,
 * optionally showing a toast with the saved path. Both public entry points delegate to save, which
 * does the work on a background thread.
 */
package com.renvozo.webview.mtscript;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.renvozo.webview.R;
import com.renvozo.webview.utils.FileNameGenerator;
import com.renvozo.webview.utils.Utils;

import unnamed.BitmapUtils;
import unnamed.MainApplication;

/**
 * 将base64保存在客户端
 */

public class MTCommandImageBase64SaveScript {
    public static final String NAME = "MTJs:saveToClient";

    public static void saveToClient(final String base64Image) {
        save(base64Image, false);
    }

    public static void saveToClientWithToast(final String base64Image) {
        save(base64Image, true);
    }

    /**
     * @param needShowToast false不需要显示 保存在相册 toast
     */
    private static void save(final String base64Image, final boolean needShowToast) {
        // A null or empty string is ignored and no thread is started.
        if (!TextUtils.isEmpty(base64Image)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Locking on the class makes concurrent saves run one after another.
                    synchronized (MTCommandImageBase64SaveScript.class) {
                        try {
                            // Invalid Base64 throws and is caught below. decodeByteArray returns
                            // null for bytes that are not an image, and the file is written only
                            // when isBitmapValid accepts the result.
                            byte[] bytes = Base64.decode(base64Image, Base64.NO_WRAP);
                            Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            if (BitmapUtils.isBitmapValid(image)) {
                                String imageInCache = FileNameGenerator.generateImageSavePath();
                                BitmapUtils.saveBitmap(image, imageInCache, Bitmap.CompressFormat.JPEG);
                                Utils.scanFile(imageInCache);

                                // The toast combines the localized save message with the full file
                                // path.
                                if (needShowToast) {
                                    Utils.showToast(MainApplication.getInstance().getString(R.string.meitu_webview_pic_save_at) + " " + imageInCache);
                                }
                            }
                            Utils.i("MTCommandImageBase64SaveScript", "save image success");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, "CommonWebView-MTCommandImageBase64SaveScript").start();
        }
    }
}
