/*
 * Shares a local image or video file to the Instagram app with an ACTION_SEND intent aimed at its
 * package. onRequest dispatches photo and video params once checkActivity passes. Each share
 * method checks the path, whether Instagram is installed, and whether the file exists, then
 * attaches the file and starts the app. The listener gets -1004 for a missing path or file and
 * -1001 once the intent starts. When Instagram is missing or starting fails, it gets -1006 with a
 * message, unless showToast is set; then only a toast appears. Authorization is always reported as
 * granted.
 */
package com.renvozo.libmtsns.Instagram;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import unnamed.PackageUtil;
import unnamed.PlatformError;
import unnamed.PlatformHandler;
import unnamed.SnsResources;

public class PlatformInstagram extends PlatformHandler {

    public PlatformInstagram(Activity activity) {
        super(activity);
    }

    @Override
    protected PlatformError createError(int requestTargetAction) {
        // No per-action error is supplied; the result is null for every action.
        return null;
    }

    @Override
    public void release() {
    }

    @Override
    public boolean isAuthorized() {
        return true;
    }

    @Override
    protected void onAction(PendingAction pendingAction) {

    }

    @Override
    protected void onRequest(RequestParams requestParams) {
        // When checkActivity fails or the params are of another type, nothing happens and no
        // result is sent.
        if (checkActivity()) {
            if (requestParams instanceof InstagramPhotoParams) {
                sharePhoto((InstagramPhotoParams) requestParams);
            } else if (requestParams instanceof InstagramVideoParams) {
                shareVideo((InstagramVideoParams) requestParams);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void sharePhoto(InstagramPhotoParams params) {
        Log.d("MLogd", "shareInstagramProcess: 11");
        // The photo's file path is carried in title. An empty one reports -1004 and stops.
        if (TextUtils.isEmpty(params.title)) {
            notifyResultTo(params.build(), PlatformError.fromCode(getActivity(), -1004), params.listener);
            return;
        }

        // Only an install status of 0 counts as not installed here, whereas shareVideo requires a
        // status of exactly 1 to proceed.
        if (PackageUtil.isPackageInstalledCode(getActivity(), "com.instagram.android") == 0) {
            // A caller-supplied errorMessage is kept; only an empty one is replaced with the
            // not-installed string.
            if (TextUtils.isEmpty(params.errorMessage)) {
                params.errorMessage = getActivity().getString(SnsResources.ShareStrings.share_uninstalled_instagram);
            }

            // With showToast (the default), the user sees the message and the listener gets no
            // result. Otherwise -1006 carries the message.
            if (params.showToast) {
                Toast.makeText(getActivity(), params.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                notifyResultTo(params.build(), new PlatformError(-1006, params.errorMessage), params.listener);
            }
        } else {
            File file = new File(params.title);
            if (file.exists()) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("image/*");
                    intent.setPackage("com.instagram.android");
                    Log.d("MLogd", "shareInstagramProcess: 22");
                    PackageUtil.attachFileToIntent(getActivity(), intent, file);
                    // The optional caption in description goes in as EXTRA_TEXT.
                    if (!TextUtils.isEmpty(params.description)) {
                        intent.putExtra(android.content.Intent.EXTRA_TEXT,
                                params.description);
                    }
                    getActivity().startActivity(intent);
                    // -1001 is sent as soon as startActivity returns, not when Instagram finishes.
                    notifyResultTo(params.build(), new PlatformError(-1001, ""), params.listener);
                } catch (Exception e) {
                    // Any failure while attaching the file or starting the activity falls back to
                    // the same not-installed handling as above.
                    Log.d("MLogd", "shareInstagramProcess: 33  " + e.getMessage());
                    e.printStackTrace();
                    if (TextUtils.isEmpty(params.errorMessage)) {
                        params.errorMessage = getActivity().getString(SnsResources.ShareStrings.share_uninstalled_instagram);
                    }

                    if (params.showToast) {
                        Toast.makeText(getActivity(), params.errorMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        notifyResultTo(params.build(), new PlatformError(-1006, params.errorMessage), params.listener);
                    }
                }
            } else {
                // The path is set but no file exists there, so -1004 is reported.
                notifyResultTo(params.build(), PlatformError.fromCode(getActivity(), -1004), params.listener);
            }
        }
    }

    private void shareVideo(InstagramVideoParams params) {

        // An empty videoPath reports -1004 before any install check.
        if (TextUtils.isEmpty(params.videoPath)) {
            notifyResultTo(params.build(), PlatformError.fromCode(getActivity(), -1004), params.listener);
            return;
        }

        // Any install status other than 1 is treated as not installed.
        if (PackageUtil.isPackageInstalledCode(getActivity(), "com.instagram.android") != 1) {
            if (TextUtils.isEmpty(params.errorMessage)) {
                params.errorMessage = getActivity().getString(SnsResources.ShareStrings.share_uninstalled_instagram);
            }

            if (params.showToast) {
                Toast.makeText(getActivity(), params.errorMessage, Toast.LENGTH_SHORT).show();
            } else {
                notifyResultTo(params.build(), new PlatformError(-1006, params.errorMessage), params.listener);
            }
        } else {
            File file = new File(params.videoPath);
            if (file.exists()) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("video/*");
                    intent.setPackage("com.instagram.android");
                    PackageUtil.attachFileToIntent(getActivity(), intent, file);
                    if (!TextUtils.isEmpty(params.description)) {
                        intent.putExtra(android.content.Intent.EXTRA_TEXT,
                                params.description);
                    }
                    getActivity().startActivity(intent);

                    // Reported right after the intent starts, as in sharePhoto.
                    notifyResultTo(params.build(), new PlatformError(-1001, ""), params.listener);
                } catch (Exception e) {
                    // Same fallback as the photo case: errorMessage defaults to the not-installed
                    // string, then a toast or -1006.
                    e.printStackTrace();

                    if (TextUtils.isEmpty(params.errorMessage)) {
                        params.errorMessage = getActivity().getString(SnsResources.ShareStrings.share_uninstalled_instagram);
                    }

                    if (params.showToast) {
                        Toast.makeText(getActivity(), params.errorMessage, Toast.LENGTH_SHORT).show();
                    } else {
                        notifyResultTo(params.build(), new PlatformError(-1006, params.errorMessage), params.listener);
                    }
                }
            } else {
                // A missing video file reports -1004.
                notifyResultTo(params.build(), PlatformError.fromCode(getActivity(), -1004), params.listener);
            }
        }
    }


    /**
     * Photo request with action 5001. The file path is taken from title and the optional caption
     * from description. showToast defaults to true, so failures are toasted unless it is cleared.
     */
    public static class InstagramPhotoParams extends PlatformHandler.RequestParams {
        public String errorMessage;
        public boolean showToast = true;

        @Override
        protected int build() {
            return 5001;
        }
    }

    /**
     * Video request with action 5002. The file path is in videoPath and the caption in
     * description.
     */
    public static class InstagramVideoParams extends PlatformHandler.RequestParams {
        public String errorMessage;
        public String videoPath;
        public boolean showToast = true;

        @Override
        protected int build() {
            return 5002;
        }
    }
}
