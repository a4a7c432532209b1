/*
 * Shares links, photos and videos through Facebook's native share dialog. onAction picks a share
 * method by the params' class; each builds SDK share content and calls shareContent. shareContent
 * stores the action code in a shared field, creates the CallbackManager on first use, and shows
 * the dialog. Results come back by two routes: onActivityResult forwards to the CallbackManager
 * and so to dialogCallback, and a broadcast receiver registered in attachActivity and unregistered
 * in release. Both routes report against the action field set by the latest shareContent call. The
 * handler counts as available only with a recent enough Facebook app and a registered
 * PlatformFacebook handler.
 */
package com.renvozo.libmtsns.Facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookBroadcastReceiver;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.Utility;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.renvozo.libmtsns.framwork.util.SNSLog;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseShareHandler;
import unnamed.PackageUtil;
import unnamed.PlatformError;
import unnamed.PlatformHandlerRegistry;
import unnamed.PlatformListener;
import unnamed.R;
import unnamed.ShareImage;

public class PlatformFacebookSSOShare extends BaseShareHandler {

    /**
     * Request codes this handler declares through getRequestCodes.
     */
    public static final int[] requestCodes = new int[]{
            64206,
            64208,
            64207,
            64209,
            64210,
            64211,
            64212,
            64213,
    };

    /**
     * Action code of the share in progress (6010 photo, 6011 link, 6012 video), written by
     * shareContent and read by dialogCallback and PhotoUploadListener.
     */
    private int action;
    /**
     * Created once in attachActivity; release sets it to null only after unregistering succeeds.
     */
    private PhotoUploadListener receiver;
    /**
     * Stays null until the first share, so results arriving before then are not forwarded
     * anywhere.
     */
    private CallbackManager uiHelper;

    /**
     * Turns SDK share outcomes into platform errors for the current action code.
     */
    private FacebookCallback<Sharer.Result> dialogCallback = new FacebookCallback<Sharer.Result>() {

        @Override
        public void onSuccess(Sharer.Result postResult) {
            SNSLog.debug("Facebook dialogCallback onComplete Success! action --- " + action);
            // Nothing is reported if checkActivity fails. A link share reports code 0 and a photo
            // share -1012. A video share (6012) gets no result from this callback.
            if (checkActivity()) {
                if (action == 6011) {
                    notifyResult(action, PlatformError.fromCode(getActivity(), 0));
                } else if (action == 6010) {
                    notifyResult(action, PlatformError.fromCode(getActivity(), -1012));
                }
            }
        }

        @Override
        public void onCancel() {
            // Unlike onSuccess and onError, this reports -1008 without checking the activity
            // first.
            notifyResult(action, PlatformError.fromCode(getActivity(), -1008));
        }

        @Override
        public void onError(FacebookException e) {
            SNSLog.debug(String.format("Facebook dialogCallback Error: %s", e.toString()));
            if (checkActivity()) {
                // A cancellation delivered as an exception goes through notifyStatus rather than
                // an error result. Any other failure becomes -1011 carrying the exception text.
                if (e instanceof FacebookOperationCanceledException) {
                    notifyStatus(action);
                } else {
                    notifyResult(action, new PlatformError(-1011, e.toString()));
                }
            }
        }
    };

    /**
     * Link params built fluently: the Builder constructor sets the link, and setDescription fills
     * linkDescription, which shareLink sends as the quote.
     */
    public static final class LinkShareBuilderParams
            extends LinkShareParams<LinkShareBuilderParams, LinkShareBuilderParams.Builder> {

        public static class Builder extends BaseShareHandler.ShareRequestParams.Builder<LinkShareBuilderParams, Builder> {
            public Builder(String link) {
                super(new LinkShareBuilderParams());
                params.link = link;
            }

            public Builder setDescription(String description) {
                params.linkDescription = description;
                return this;
            }
        }
    }

    public PlatformFacebookSSOShare(Activity activity) {
        super(activity, R.string.share_uninstalled_facebook);
    }

    @Override
    protected boolean isAvailable(Context context) {
        // Both the base check and the installed Facebook app version must pass, and the SDK must
        // be set up: PlatformFacebook hands it the config's app key (an empty key fails it).
        return super.isAvailable(context) && isFacebookSsoSupported(getActivity())
                && PlatformHandlerRegistry.getHandler(getActivity(), PlatformFacebook.class) != null;
    }

    @Override
    public int[] getRequestCodes() {
        return requestCodes;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Once a share has created the CallbackManager, results are routed through it to the
        // dialogCallback registered in shareContent.
        if (uiHelper != null) {
            uiHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onAction(ShareRequestParams params) {
        // Params of any other type are ignored, and no result is sent.
        if (params instanceof PhotoShareParams) {
            sharePhotos((PhotoShareParams) params);
        } else if (params instanceof LinkShareParams) {
            shareLink((LinkShareParams) params);
        } else if (params instanceof VideoShareParams) {
            shareVideo((VideoShareParams) params);
        }
    }

    @Override
    public void release() {
        Context context = getActivity();
        // If unregistering throws, the exception is printed and receiver stays set, so a later
        // release tries again.
        if (context != null && receiver != null) {
            try {
                context.unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void attachActivity(Activity activity) {
        super.attachActivity(activity);

        // One receiver instance is reused across attaches. It is registered against the given
        // activity and later unregistered in release from whatever getActivity returns.
        IntentFilter filter = new IntentFilter("com.facebook.platform.AppCallResultBroadcast");
        if (receiver == null) {
            receiver = new PhotoUploadListener();
        }
        activity.registerReceiver(receiver, filter);
    }

    /**
     * The canShow check here only feeds the debug log.
     */
    private void initUiHelper() {
        uiHelper = CallbackManager.Factory.create();
        SNSLog.debug("initUIHelper:" + ShareDialog.canShow(SharePhotoContent.class));
    }

    private void shareLink(LinkShareParams params) {
        // The URL is parsed from link, which isValid requires to be non-empty. The description
        // becomes the quote.
        shareContent(new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(params.link))
                .setQuote(params.linkDescription)
                .build(), params.build(), params.listener);
    }

    private void sharePhotos(PhotoShareParams params) {
        List<ShareImage> photos = params.photos;
        List<SharePhoto> list = new ArrayList<>();
        // Each ShareImage passes both its bitmap and its uri to the SDK photo. For
        // PhotoShareParams, prepare adds the deprecated bitmap fields into photos.
        for (ShareImage photo : photos) {
            list.add(new SharePhoto.Builder()
                    .setBitmap(photo.bitmap).setImageUrl(photo.uri)
                    .build());
        }
        shareContent(new SharePhotoContent.Builder()
                .addPhotos(list).build(), params.build(), params.listener);
    }

    private void shareVideo(VideoShareParams params) {
        // The cover photo is optional: with no photo, the preview is set to null.
        SharePhoto coverPhoto = params.photo == null ? null : new SharePhoto.Builder()
                .setBitmap(params.photo.bitmap)
                .setImageUrl(params.photo.uri)
                .build();
        // The video is referenced by its local uri, which isValid limits to content or file uris.
        ShareVideo video = new ShareVideo.Builder().setLocalUrl(params.videoUri).build();

        shareContent(new ShareVideoContent.Builder()
                .setVideo(video)
                .setContentTitle(params.videoTitle)
                .setContentDescription(params.description)
                .setPreviewPhoto(coverPhoto)
                .build(), params.build(), params.listener);
    }

    /**
     * Order matters. The action is stored before the dialog opens so that callbacks report against
     * it, and the CallbackManager must exist before registerCallback. -1001 goes to the given
     * listener before showing. If the native dialog can't show this content, -1006 follows, so the
     * listener gets two results. Later outcomes go through notifyResult instead.
     */
    private void shareContent(ShareContent params, int action, PlatformListener listener) {
        this.action = action;
        if (uiHelper == null) {
            initUiHelper();
        }
        ShareDialog dialog = new ShareDialog(getActivity());
        dialog.registerCallback(uiHelper, dialogCallback);
        notifyResultTo(action, new PlatformError(-1001, ""), listener);

        if (dialog.canShow(params)) {
            dialog.show(params, ShareDialog.Mode.NATIVE);
        } else {
            notifyResultTo(action, new PlatformError(-1006, ""), listener);
        }
    }

    /**
     * 确认当前facebook客户端是否支持 sso 授权分享.
     *
     * @param context 上下文参数
     * @return boolean true 支持, false 不支持
     */
    private boolean isFacebookSsoSupported(Context context) {
        boolean isSupported = false;
        PackageInfo info = null;
        try {
            // A lookup that throws, for example when the app is not installed, leaves info null
            // and the result false.
            info = context.getPackageManager().getPackageInfo(
                    "com.facebook.katana", 0);
        } catch (Throwable ignore) {
        }
        if (null != info) {
            String versionName = info.versionName;
            int version = info.versionCode;
            try {
                SNSLog.debug("facebook sso :" + versionName);
                // Only versionCode decides; versionName is just logged. E.g. versionCode 2802758
                // gives false and 2802759 gives true.
                if (version >= 2802759) {
                    isSupported = true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSupported;
    }

    /**
     * Video request with action 6012. It extends ShareRequestParams directly, so the message and
     * allowFallback handling in BaseShareParams.prepare does not apply to it.
     */
    public static final class VideoShareParams
            extends BaseShareHandler.ShareRequestParams<VideoShareParams, BaseShareHandler.ShareRequestParams.Builder> {
        private Uri videoUri;
        private String videoTitle;
        private ShareImage photo;

        private VideoShareParams() {
            requireLogin = false;
        }

        @Override
        protected int build() {
            return 6012;
        }

        @Override
        protected boolean isValid() {
            // The video uri must be a content or a file uri.
            return Utility.isContentUri(videoUri)
                    || Utility.isFileUri(videoUri);
        }
    }

    /**
     * Link request with action 6011, valid only with a non-empty link.
     */
    @Deprecated
    public static class LinkShareParams<TParams extends LinkShareParams, TBuilder extends ShareRequestParams.Builder>
            extends BaseShareParams<TParams, TBuilder> {

        @Deprecated
        public String link;
        /**
         * Set by LinkShareBuilderParams.Builder.setDescription and sent as the share quote.
         */
        protected String linkDescription;


        @Deprecated
        public LinkShareParams() {
        }

        @Override
        protected int build() {
            return 6011;
        }

        @Override
        protected boolean isValid() {
            return !TextUtils.isEmpty(link);
        }
    }

    /**
     * Photo request with action 6010. It is valid only when PackageUtil.hasAnyImage accepts photos
     * after prepare.
     */
    @Deprecated
    public static class PhotoShareParams<TParams extends PhotoShareParams, TBuilder extends ShareRequestParams.Builder>
            extends BaseShareParams<TParams, TBuilder> {

        @Deprecated
        public ArrayList<Bitmap> bitmapList;
        @Deprecated
        public Bitmap bitmap;

        /**
         * The images sharePhotos turns into SDK photos. prepare adds the deprecated bitmap fields
         * to it.
         */
        final List<ShareImage> photos = new ArrayList<>();

        @Deprecated
        public PhotoShareParams() {
        }

        @Override
        protected int build() {
            return 6010;
        }

        @Override
        protected boolean isValid() {
            return PackageUtil.hasAnyImage(photos);
        }

        @Override
        protected void prepare() {
            // The base handling of message and allowFallback runs first.
            super.prepare();
            // Adds bitmap first, then bitmapList in order, skipping null or recycled bitmaps. E.g.
            // bitmap set plus a list of two with one recycled yields two photos.
            if (bitmap != null && !bitmap.isRecycled()) {
                photos.add(new ShareImage(bitmap));
            }
            if (bitmapList != null && !bitmapList.isEmpty()) {
                for (Bitmap bitmap : bitmapList) {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        photos.add(new ShareImage(bitmap));
                    }
                }
            }
            // Clearing the deprecated fields keeps a repeated prepare from adding the same bitmaps
            // twice.
            bitmap = null;
            bitmapList = null;
        }
    }

    /**
     * Base for link and photo params. Sharing needs no login, and prepare maps the deprecated
     * message and allowFallback fields onto errorMessage and showToast.
     */
    abstract static class BaseShareParams<TParams extends BaseShareParams, TBuilder extends ShareRequestParams.Builder>
            extends BaseShareHandler.ShareRequestParams<TParams, TBuilder> {
        @Deprecated
        public String message;
        @Deprecated
        public boolean allowFallback = true;

        public BaseShareParams() {
            requireLogin = false;
        }

        @Override
        protected void prepare() {
            // message fills errorMessage only when errorMessage is empty, so an explicit
            // errorMessage wins.
            if (!TextUtils.isEmpty(message) && TextUtils.isEmpty(errorMessage)) {
                errorMessage = message;
            }

            // Disabling fallback turns the toast off. Leaving it true keeps showToast as it was.
            if (!allowFallback) {
                showToast = false;
            }
        }
    }

    /**
     * The action parameter here is the broadcast's own action, so the handler's share code is read
     * explicitly through PlatformFacebookSSOShare.this.
     */
    class PhotoUploadListener extends FacebookBroadcastReceiver {

        @Override
        protected void onSuccessfulAppCall(String callId, String action, Bundle data) {
            SNSLog.debug("Facebook: Photo uploaded by call " + callId + " succeeded.");
            if (checkActivity()) {
                // A successful app call reports code 0 for the current action.
                notifyResult(PlatformFacebookSSOShare.this.action, PlatformError.fromCode(getActivity(), 0));
            }
        }

        @Override
        protected void onFailedAppCall(String callId, String action, Bundle data) {
            SNSLog.debug("Facebook: Photo uploaded by call " + callId + " failed. errorType:" + data.getString("com.facebook.platform.status.ERROR_TYPE"));
            if (checkActivity()) {
                // A failed app call reports -1011 with the share_fail string.
                notifyResult(PlatformFacebookSSOShare.this.action, new PlatformError(-1011, getActivity().getString(R.string.share_fail)));
            }
        }

    }
}
