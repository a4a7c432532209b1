/*
 * Shares an image supplied by the page as an http URL (type 1), a local file path (type 3) or
 * base64 data (type 2), and may also save it to the album. For other types, execute passes the
 * image straight to notifyListener. For base64, it shows a loading state, stores itself in the
 * static sTempInstance and asks the page to call window.postImageData(). The page's data then
 * reaches the static saveShareImage, which decodes it, caches it as a JPEG and notifies the stored
 * instance with the file path. notifyListener runs on the main thread, passes the image to
 * onWebViewSharePhoto and then saves it to the album when asked.
 */
package com.renvozo.webview.mtscript;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.download.DownloadHelper;
import com.renvozo.webview.listener.MTCommandScriptListener;
import com.renvozo.webview.utils.FileNameGenerator;
import com.renvozo.webview.utils.UnProguard;
import com.renvozo.webview.utils.Utils;

import unnamed.BitmapUtils;
import unnamed.FileUtils3;

public class MTCommandSharePhotoScript extends MTScript {

    /**
     * JS回调的方法
     */
    public static final String NAME = "MTJs:saveShareImage";

    public static final String MT_SCRIPT = "sharePhoto";

    private static final int ERROR_CODE = 110;

    /**
     * Serializes saveShareImage decodes so two replies are never processed at once.
     */
    private static final Object mLock = new Object();
    /**
     * The one instance waiting for base64 data; a newer base64 request replaces it, and it is
     * cleared by release, by an empty reply or at the end of every decode.
     */
    private static MTCommandSharePhotoScript sTempInstance = null;

    private static final int TYPE_BASE64 = 2;

    /**
     * 取本地磁盘文件路径
     */
    public static final int TYPE_FILE = 3;

    /**
     * 取网络图片HTTP的方式
     */
    public static final int TYPE_HTTP = 1;

    /**
     * Set only for base64 requests that have a listener, so notifyListener hides the loading state
     * only in that case; execute resets it on each run.
     */
    private boolean mIsShowDialog = false;
    private boolean mSaveAlbum;
    private String mShareTitle;

    public MTCommandSharePhotoScript() {
        super(null, null, null);
    }

    @Override
    public boolean isNeedProcessInterval() {
        return true;
    }

    public MTCommandSharePhotoScript(Activity activity, CommonWebView commonWebView, Uri uri) {
        super(activity, commonWebView, uri);
    }

    @Override
    public boolean execute() {
        requestParams(new MTScriptParamsCallback<Model>(Model.class) {
            // 分享图片内容
            @Override
            public void onReceiveValue(Model params) {
                execute(params);
            }
        });

        return true;
    }

    protected void execute(Model params) {
        mShareTitle = params.title;
        // The page must ask for album saving, and for file paths its host must also be on the
        // white list. Example: saveAlbum true with type 3 on an unlisted host gives false, while
        // the same request with type 1 gives true.
        mSaveAlbum = params.saveAlbum && (params.type != TYPE_FILE || isWhiteListHost());
        mIsShowDialog = false;
        String imgUrl = params.image; // 分享的图片
        int type = params.type;
        if (type == TYPE_BASE64) {// base64 图片数据由页面回传
            if (mCommandScriptListener != null) {
                mIsShowDialog = true;
                mCommandScriptListener.onWebViewLoadingStateChanged(getActivity(), true);
            }

            // Stored before asking the page, because the reply arrives through the static
            // saveShareImage rather than through this object.
            sTempInstance = this;
            doJsPostMessage("javascript:window.postImageData()");
        } else {
            // Every type other than 2 goes to the listener as given, including values outside 1 to
            // 3.
            notifyListener(imgUrl, type);
        }
    }

    private void notifyListener(final String img, final int type) {
        // Listener calls are made on the main thread, since saveShareImage calls this from a
        // worker thread.
        runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (mCommandScriptListener != null) {
                    if (mIsShowDialog) {
                        mCommandScriptListener.onWebViewLoadingStateChanged(getActivity(), false);
                    }
                    Utils.d("MTScript", "onWebViewSharePhoto [title]" + mShareTitle + " [img]" + img
                        + " [type]" + type);
                    Activity activity = getActivity();
                    if (activity != null) {
                        mCommandScriptListener.onWebViewSharePhoto(activity, mShareTitle, img, type, new MTCommandScriptListener.ShareCallback() {
                            @Override
                            public void onShareSuccess() {
                                doJsPostMessage(getDefaultCmdJsPost());
                            }

                            @Override
                            public void onShareSuccess(String platformName) {
                                doJsPostMessage(MTJavaScriptFactory.createJsPostString(getHandlerCode(),
                                    "{type:\'" + platformName + "\'}"));
                            }

                            @Override
                            public void onShareFailure() {
                                doJsPostMessage(MTJavaScriptFactory.createJsPostString(getHandlerCode(), ERROR_CODE));
                            }
                        });
                    }
                }

                // The album copy follows the listener call and happens even when there is no
                // listener or activity.
                if (mSaveAlbum) {
                    saveImageAlbum(img, type);
                }
            }
        });
    }

    protected void saveImageAlbum(final String imgUrl, int type) {
        Utils.d("MTScript", "saveImageAlbum type:" + type);
        // HTTP images go to DownloadHelper; anything else is treated as a local path and copied on
        // a new thread to a generated save path, then scanned. Copy errors are only printed.
        if (type == TYPE_HTTP) {
            DownloadHelper.downloadImage(imgUrl);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String savePath = FileNameGenerator.generateImageSavePath();
                        FileUtils3.copyFile(imgUrl, savePath);
                        Utils.scanFile(savePath);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "CommonWebView-MTCommandSharePhotoScript-saveImageAlbum").start();
        }
    }

    public static class Model implements UnProguard {
        public String title;
        public String image;
        public int type;
        public boolean saveAlbum;
    }

    /**
     * Drops the instance still waiting for base64 data, so a later reply notifies nobody.
     */
    public static void release() {
        sTempInstance = null;
    }

    /**
     * JS的调用
     *
     * @param base64Image 图片base64编码后的字符串
     */
    public static void saveShareImage(final String base64Image) {
        // Decoding runs on a new thread under mLock. Only a valid bitmap is saved and reported as
        // a type 3 file path. The waiting instance is cleared in every outcome, so each request
        // uses up exactly one reply.
        if (!TextUtils.isEmpty(base64Image)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (mLock) {
                        try {
                            byte[] bytes = Base64.decode(base64Image, Base64.NO_WRAP);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            if (BitmapUtils.isBitmapValid(bitmap)) {
                                String savePath = FileNameGenerator.generateImageCachePath();
                                BitmapUtils.saveBitmap(bitmap, savePath, Bitmap.CompressFormat.JPEG);
                                Utils.scanFile(savePath);

                                if (sTempInstance != null) {
                                    sTempInstance.notifyListener(savePath, TYPE_FILE);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            sTempInstance = null;
                        }
                    }
                }
            }, "CommonWebView-MTCommandSharePhotoScript-saveShareImage").start();
        } else {
            sTempInstance = null;
        }
    }
}
