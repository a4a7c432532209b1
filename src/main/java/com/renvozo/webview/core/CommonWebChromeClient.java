/*
 * Connects the web view's page-level requests to Android: file uploads, full-screen custom views,
 * and script messages sent as JS prompts. A file request stores the page's callback and launches
 * an image chooser from the host Activity under one of two request codes, adding camera capture
 * choices when allowed. onActivityResult later answers that stored callback and clears it, so the
 * Activity must forward its results here. The camera output path is shared between
 * startFileChooser and onActivityResult, so a photo written by a capture app can be returned when
 * the result intent has no data. setCommonWebView must be called before a chooser or custom view
 * is requested, because both dereference the web view without a null check.
 */
package com.renvozo.webview.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.webview.R;
import com.renvozo.webview.mtscript.MTCommandImageBase64SaveScript;
import com.renvozo.webview.mtscript.MTCommandOpenAlbumScript;
import com.renvozo.webview.mtscript.MTCommandOpenCameraScript;
import com.renvozo.webview.mtscript.MTCommandSharePhotoScript;
import com.renvozo.webview.utils.FileNameGenerator;
import com.renvozo.webview.utils.Utils;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommonWebChromeClient extends WebChromeClient {
    private static final String TAG = "CommonWebChromeClient";
    /**
     * Request code for the single-Uri path started by openFileChooser; onActivityResult uses it to
     * route the result to mUploadMessage.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 693;
    /**
     * Request code for the Uri-array path started by onShowFileChooser; onActivityResult routes it
     * to mUploadMessageL.
     */
    private static final int FILE_CHOOSER_RESULT_CODE_L = 694;

    private CommonWebView mCommonWebView;

    /**
     * 图片选择
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending array callback from onShowFileChooser; null when no such request is waiting.
     */
    private ValueCallback<Uri[]> mUploadMessageL;
    /**
     * Output file handed to camera apps, shared by both upload paths; set in startFileChooser,
     * read as a fallback and cleared in onActivityResult.
     */
    private String mCameraFilePath;

    /**
     * The view shown in place of the web view; non-null means one is already showing, and
     * onShowCustomView then refuses a second one.
     */
    private View mCustomView;
    private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;

    public void setCommonWebView(CommonWebView webView) {
        mCommonWebView = webView;
    }

    public CommonWebView getCommonWebView() {
        return mCommonWebView;
    }

    /**
     * Dispatches by request code; codes other than the four handled here are ignored. For the two
     * upload codes, nothing happens unless a matching callback is still pending.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (mUploadMessage != null) {
                if (resultCode == Activity.RESULT_OK) {
                    // A gallery pick returns its Uri as the intent data; when there is none, the
                    // stored camera path is tried instead.
                    Uri result = intent == null ? null : intent.getData();
                    if (result == null && mCameraFilePath != null) {
                        File cameraFile = new File(mCameraFilePath);
                        // The file exists only if a camera app actually wrote it; otherwise result
                        // stays null and the page receives null.
                        if (cameraFile.exists()) {
                            result = Uri.fromFile(cameraFile);

                            // 刷新资源库
                            Utils.scanFile(mCameraFilePath);
                        }
                    }
                    // An exception from the page callback is logged and swallowed, so the fields
                    // below are still cleared.
                    try {
                        mUploadMessage.onReceiveValue(result);
                    } catch (Exception e) {
                        Utils.e(TAG, "mUploadMessage.onReceiveValue failure");
                        e.printStackTrace();
                    }
                } else {
                    // On cancel or failure the page still gets an answer, null here, so its
                    // pending upload ends.
                    try {
                        mUploadMessage.onReceiveValue(null);
                    } catch (Exception e) {
                        Utils.e(TAG, "mUploadMessage.onReceiveValue failure");
                        e.printStackTrace();
                    }
                }
                // Clearing both fields turns a repeated result with this code into a no-op and
                // stops an old camera path from being reused.
                mUploadMessage = null;
                mCameraFilePath = null;
            }
        } else if (requestCode == FILE_CHOOSER_RESULT_CODE_L) {
            if (mUploadMessageL != null) {
                if (resultCode == Activity.RESULT_OK) {
                    Uri result = intent == null ? null : intent.getData();
                    if (result == null && mCameraFilePath != null) {
                        File cameraFile = new File(mCameraFilePath);
                        if (cameraFile.exists()) {
                            result = Uri.fromFile(cameraFile);

                            // 刷新资源库
                            Utils.scanFile(mCameraFilePath);
                        }
                    }
                    try {
                        // This callback takes an array: one Uri on success, an empty array when
                        // nothing was picked, and never null.
                        if (result != null) {
                            mUploadMessageL.onReceiveValue(new Uri[]{result});
                        } else {
                            mUploadMessageL.onReceiveValue(new Uri[]{});
                        }
                    } catch (Exception e) {
                        Utils.e(TAG, "mUploadMessage.onReceiveValue failure");
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // On cancel the array path answers with an empty array rather than null.
                        mUploadMessageL.onReceiveValue(new Uri[]{});
                    } catch (Exception e) {
                        Utils.e(TAG, "mUploadMessage.onReceiveValue failure");
                        e.printStackTrace();
                    }
                }
                mUploadMessageL = null;
                mCameraFilePath = null;
            }
        } else if (requestCode == 680) {
            if (resultCode == Activity.RESULT_OK) {
                final String result = null;
                MTCommandOpenCameraScript.postImageInfoToH5(getCommonWebView(), result);
            }
        } else if (requestCode == 681) {
            // For an album result, a cancel or a missing intent sends nothing to the page.
            if (resultCode == Activity.RESULT_OK && intent != null) {
                MTCommandOpenAlbumScript.postImageInfoToH5(getCommonWebView(), intent.getData());
            }
        }
    }

    /**
     * Every openFileChooser overload ends here. Their accept type and capture arguments are not
     * used, and the chooser always asks for images.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        mUploadMessage = uploadMsg;
        startFileChooser(FILE_CHOOSER_RESULT_CODE);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {
        openFileChooser(uploadMsg);
    }

    /**
     * 文件选择
     *
     * @param uploadMsgs
     */
    @Override
    public boolean onShowFileChooser(com.tencent.smtt.sdk.WebView webView, ValueCallback<Uri[]> uploadMsgs, WebChromeClient.FileChooserParams fileChooserParams) {
        // Returning true tells the web view that this callback will be answered later, from
        // onActivityResult.
        mUploadMessageL = uploadMsgs;
        startFileChooser(FILE_CHOOSER_RESULT_CODE_L);
        return true;
    }

    /**
     * Does nothing when the web view's context is not an Activity, because startActivityForResult
     * needs one; the stored callback then stays pending.
     */
    protected void startFileChooser(int requestCode) {
        Context context = mCommonWebView.getContext();
        if (context instanceof Activity) {
            List<Intent> cameraIntents = null;
            boolean hasCameraPermissions = hasCameraPermissions(context);
            if (hasCameraPermissions) {
                cameraIntents = new ArrayList<Intent>();
                final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                final PackageManager packageManager = context.getPackageManager();
                // One capture intent is built for each camera activity found, and all of them
                // share one output path, so whichever app the user picks writes to
                // mCameraFilePath.
                final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
                if (listCam != null && listCam.size() > 0) {
                    mCameraFilePath = FileNameGenerator.generateImageSavePath();
                    for (ResolveInfo res : listCam) {
                        final String packageName = res.activityInfo.packageName;
                        final Intent intent = new Intent(captureIntent);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));
                        // Pinning each intent to one component makes the chooser list each camera
                        // app as its own entry.
                        intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                        intent.setPackage(packageName);

                        cameraIntents.add(intent);
                    }
                }
            }
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");
            // The image picker is the main intent; camera intents are attached as
            // EXTRA_INITIAL_INTENTS so they show up as extra choices in the same chooser.
            Intent chooserIntent = Intent.createChooser(contentSelectionIntent, context.getString(R.string.meitu_webview_choose_file));
            if (cameraIntents != null && cameraIntents.size() > 0) {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
            }
            ((Activity) context).startActivityForResult(chooserIntent, requestCode);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean hasCameraPermissions(Context context) {
        boolean hasCameraPermissions = false;
        if (android.os.Build.VERSION.SDK_INT < 23) {// Android M Version 6.0
            hasCameraPermissions = true;
        } else {
            try {
                final PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

                // The runtime grant only matters when the manifest declares the camera permission
                boolean hasCameraPermissionInManifest = false;
                String[] requestedPermissions = info.requestedPermissions;
                if (requestedPermissions != null) {
                    for (String p : requestedPermissions) {
                        if (Manifest.permission.CAMERA.equals(p)) {
                            hasCameraPermissionInManifest = true;
                            break;
                        }
                    }
                }

                // Example: a manifest without CAMERA gives true whatever the grant; a manifest
                // with CAMERA and the grant denied gives false, so no camera choices are offered.
                if (!hasCameraPermissionInManifest || context.checkPermission(Manifest.permission.CAMERA, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
                    hasCameraPermissions = true;
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return hasCameraPermissions;
    }

    /**
     * 视频播放相关的方法
     */
    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {

        // Only one custom view at a time: a second request is dismissed at once through its own
        // callback, and the current view stays shown.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
        } else {
            // The web view is hidden and the custom view is added to the web view's parent, which
            // must be a ViewGroup for the cast below to work.
            mCommonWebView.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }

            // Hook called before the view is attached; the base version only logs.
            onWebViewRequestFullScreen(true);

            ViewGroup parent = (ViewGroup) mCommonWebView.getParent();
            parent.addView(view);
            mCustomView = view;
            mCustomViewCallback = callback;
            parent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHideCustomView() {
        // Undoes onShowCustomView: removes the view, notifies and clears the stored callback once,
        // then shows the web view again. With no custom view showing it does nothing.
        if (mCustomView != null) {
            mCustomView.setVisibility(View.GONE);

            onWebViewRequestFullScreen(false);

            ViewGroup parent = (ViewGroup) mCommonWebView.getParent();
            parent.removeView(mCustomView);
            mCustomView = null;

            if (mCustomViewCallback != null) {
                mCustomViewCallback.onCustomViewHidden();
                mCustomViewCallback = null;
            }
            mCommonWebView.setVisibility(View.VISIBLE);
        }
    }

    protected void onWebViewRequestFullScreen(boolean currentNeedFullScreen) {
        Utils.d(TAG, "onWebViewRequestFullScreen " + currentNeedFullScreen);
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        boolean handled;
        // Prompts carry page-to-native messages: a recognized message is consumed and cancelled so
        // no prompt dialog appears, and anything else gets the default handling.
        if (JavascriptExecutor.isMTJs(message)) {
            if (mCommonWebView != null && mCommonWebView.mJavascriptExecutor != null) {
                // The prompt's defaultValue carries the payload for the script executor.
                mCommonWebView.mJavascriptExecutor.onResultForScript(message, defaultValue);
            }

            // 取消Web中的Js交互
            result.cancel();
            handled = true;
        } else if ("MTJs:saveToClient".equals(message)) {
            MTCommandImageBase64SaveScript.saveToClient(defaultValue);
            result.cancel();
            handled = true;
        } else if ("MTJs:saveShareImage".equals(message)) {
            MTCommandSharePhotoScript.saveShareImage(defaultValue);
            result.cancel();
            handled = true;
        } else {
            handled = super.onJsPrompt(view, url, message, defaultValue, result);
        }
        return handled;
    }
}
