/*
 * Each share first goes through getSharePlatform and isPlatformAvailable, so an unknown code or a
 * missing app fails at once with ERROR_APP_NOT_INSTALLED before any request is built. share then
 * builds a request object for the platform and hands it to request. request attaches a one-shot
 * PlatformListener to the handler that the registry keeps for the activity. Meipai, text message
 * and e-mail skip that path and report straight after sending. The activity should later pass
 * through release, which frees the handlers that hold a receiver on it and clears the registry's
 * entries for it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.libmtsns.Facebook.PlatformFacebookSSOShare;
import com.renvozo.libmtsns.Instagram.PlatformInstagram;
import com.renvozo.libmtsns.SinaWeibo.PlatformWeiboSSOShare;
import com.renvozo.libmtsns.Twitter.PlatformTwitterSSOShare;
import com.renvozo.libmtsns.Weixin.PlatformWeixin;
import com.renvozo.libmtsns.Whatsapp.PlatformWhatsapp;
import com.renvozo.libmtsns.youtube.PlatformYouTube;
import com.renvozo.meipaimv.sdk.modelmsg.MeipaiMessage;
import com.renvozo.meipaimv.sdk.modelmsg.MeipaiSendMessageRequest;
import com.renvozo.meipaimv.sdk.modelmsg.MeipaiVideoObject;
import com.renvozo.meipaimv.sdk.openapi.MeipaiApiImpl;
import com.renvozo.partynow.community.component.share.SharePlatform;
import com.renvozo.partynow.framework.model.bean.ShareBean;

/**
 * Shares a ShareBean to the platform its code names (SharePlatform): a link page through the
 * WeChat, Weibo and Facebook SDKs, a video file to Meipai through its SDK or to an installed app, a
 * text to an installed app, a text message or an e-mail through the apps that take them. The
 * outcome reaches the ShareListener once.
 */
public class ShareLauncher {

    /**
     * Sent to onShareFailed for an unknown code, a missing app, a Meipai request that was not
     * sent, or a platform the switch has no case for.
     */
    public static final String ERROR_APP_NOT_INSTALLED = "app_not_installed";
    /**
     * Sent when share gets a null or finishing activity; nothing is started then.
     */
    public static final String ERROR_APP_NOT_FOREGROUND = "app is not Foreground";

    /**
     * The app's own registration with Meipai: not set.
     */
    private static final String MEIPAI_APP_KEY = "";

    /**
     * Handlers that keep a receiver on the activity; release lets them go.
     */
    private static final Class<?>[] RECEIVER_HANDLERS = {
            PlatformWeixin.class, PlatformWeiboSSOShare.class, PlatformFacebookSSOShare.class};

    /**
     * Hears at most one outcome per share call; a failure carries one of the constants above, a
     * platform's message, an exception message, "cancel" or null.
     */
    public interface ShareListener {
        void onShareSuccess();

        void onShareFailed(String error);
    }

    /**
     * The platform of a code, or null for a code no platform has.
     */
    public static SharePlatform getSharePlatform(int platformCode) {
        // Linear scan over the enum; if two constants shared a code, the first one declared would
        // win.
        for (SharePlatform platform : SharePlatform.values()) {
            if (platform.platformCode == platformCode) {
                return platform;
            }
        }
        return null;
    }

    /**
     * Whether the app a platform shares to is on the device; a text message or an e-mail needs an
     * app that takes one; Meipai must be the genuine app (its SDK checks the signature).
     * Platforms without a share path here (QQ, QZone) are never available.
     */
    public static boolean isPlatformAvailable(int platformCode) {
        SharePlatform platform = getSharePlatform(platformCode);
        if (platform == null) {
            return false;
        }
        Context context = MainApplication.getAppContext();
        switch (platform) {
            // Counts as available when some activity resolves the empty SENDTO intent for its
            // scheme (smsto: or mailto:).
            case TextMessage:
            case Email:
                return createSendToIntent(platform, "").resolveActivity(context.getPackageManager()) != null;
            case Meipai:
                return new MeipaiApiImpl(context, MEIPAI_APP_KEY, true).isMeipaiAppInstalled();
            default:
                // Every other platform needs its package installed; getPackageName gives null for
                // platforms it has no app for, which makes them unavailable.
                String packageName = getPackageName(platform);
                return packageName != null && PackageUtil.isPackageInstalled(context, packageName);
        }
    }

    public static void share(Activity activity, ShareBean bean, final ShareListener listener) {
        // Checked first so nothing is launched from an activity that is going away; the listener
        // must not be null, since it is called here without a check.
        if (activity == null || activity.isFinishing()) {
            listener.onShareFailed(ERROR_APP_NOT_FOREGROUND);
            return;
        }
        SharePlatform platform = getSharePlatform(bean.getPlatform());
        // A null platform and a missing app both end here with the same error.
        if (platform == null || !isPlatformAvailable(platform.platformCode)) {
            listener.onShareFailed(ERROR_APP_NOT_INSTALLED);
            return;
        }
        // Built once for every platform, though some cases below prefer the title or the Weibo
        // text over it.
        String text = getShareText(bean);
        switch (platform) {
            case Wechat:
            case MomentsLink: {
                PlatformWeixin.WebpageRequest request = new PlatformWeixin.WebpageRequest();
                request.url = bean.getUrl();
                // An empty title falls back to the share text.
                request.description = TextUtils.isEmpty(bean.getTitle()) ? text : bean.getTitle();
                request.description6 = bean.getContent();
                request.title = bean.getCoverPath();
                // A thumbnail is asked for only when a cover path exists.
                request.needThumb = !TextUtils.isEmpty(bean.getCoverPath());
                // The chat (Wechat) and the timeline (MomentsLink) get the same request; only this
                // flag differs.
                request.timeline = platform == SharePlatform.MomentsLink;
                request.showToast = false;
                // false: for a link share, code -1001 alone is not taken as success, so only code
                // 0 counts.
                request(activity, PlatformWeixin.class, request, false, listener);
                break;
            }
            case MomentsFile: {
                // WeChat takes no video file from other apps: the video is in the album, and
                // WeChat is opened for the user to post it.
                PlatformWeixin.LaunchRequest request = new PlatformWeixin.LaunchRequest();
                request.action = Intent.ACTION_MAIN;
                request.showToast = false;
                request(activity, PlatformWeixin.class, request, false, listener);
                break;
            }
            case Weibo: {
                PlatformWeiboSSOShare.ImageParams request = new PlatformWeiboSSOShare.ImageParams();
                // Weibo's own text wins over the shared text when it is set.
                request.description = TextUtils.isEmpty(bean.getWeiboContent()) ? text : bean.getWeiboContent();
                request.imagePath = bean.getCoverPath();
                request.showToast = false;
                request(activity, PlatformWeiboSSOShare.class, request, false, listener);
                break;
            }
            case Meipai: {
                MeipaiVideoObject video = new MeipaiVideoObject();
                video.videoPath = bean.getVideoPath();
                MeipaiMessage message = new MeipaiMessage();
                message.setMediaObject(video);
                MeipaiSendMessageRequest request = new MeipaiSendMessageRequest();
                // The current time in milliseconds, as text, serves as the transaction id.
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.setMessage(message);
                // The outcome comes straight from sendRequest's return value, with no
                // PlatformListener, so success is reported as soon as the request goes out.
                if (new MeipaiApiImpl(activity, MEIPAI_APP_KEY, true).sendRequest(activity, request)) {
                    listener.onShareSuccess();
                } else {
                    listener.onShareFailed(ERROR_APP_NOT_INSTALLED);
                }
                break;
            }
            case Instagram: {
                PlatformInstagram.InstagramVideoParams request = new PlatformInstagram.InstagramVideoParams();
                request.videoPath = bean.getVideoPath();
                request.showToast = false;
                // true: for a file share, code -1001 (the other app took the file) already counts
                // as done.
                request(activity, PlatformInstagram.class, request, true, listener);
                break;
            }
            case Facebook:
                // Facebook gets the link, with the share text as its description.
                request(activity, PlatformFacebookSSOShare.class,
                        new PlatformFacebookSSOShare.LinkShareBuilderParams.Builder(bean.getUrl())
                                .setDescription(text).setShowToast(false).build(), false, listener);
                break;
            case Youtube:
                // YouTube gets the video file, with the bean's title as title and the share text
                // as subject.
                request(activity, PlatformYouTube.class,
                        new PlatformYouTube.YouTubeShareRequest.YouTubeShareBuilder(bean.getVideoPath())
                                .setTitle(bean.getTitle()).setSubject(text).build(), true, listener);
                break;
            case Twitter:
                // Twitter gets the video path and the share text.
                request(activity, PlatformTwitterSSOShare.class,
                        new PlatformTwitterSSOShare.ImageShareParams.ImageShareParamsBuilder(bean.getVideoPath())
                                .setText(text).setShowToast(false).build(), true, listener);
                break;
            // Both WhatsApp cases go to the same handler; the file case sends the video and the
            // link case below sends only the text.
            case WhatsAppFile: {
                PlatformWhatsapp.VideoShareContent request = new PlatformWhatsapp.VideoShareContent();
                request.filePath = bean.getVideoPath();
                request.showErrorToast = false;
                request(activity, PlatformWhatsapp.class, request, true, listener);
                break;
            }
            case WhatsAppLink: {
                PlatformWhatsapp.TextShareContent request = new PlatformWhatsapp.TextShareContent();
                request.description = text;
                request.showErrorToast = false;
                request(activity, PlatformWhatsapp.class, request, true, listener);
                break;
            }
            case TextMessage:
            case Email:
                // The same SENDTO intent that isPlatformAvailable resolved, now with the real
                // text.
                Intent intent = createSendToIntent(platform, text);
                if (platform == SharePlatform.Email) {
                    // The subject comes from the inner bean when there is one, the same choice
                    // getShareText makes for its content.
                    ShareBean texts = bean.getInnerShareBean() != null ? bean.getInnerShareBean() : bean;
                    intent.putExtra(Intent.EXTRA_SUBJECT, texts.getTitle());
                }
                // Starting the activity counts as success; any exception it throws is reported
                // with its message.
                try {
                    activity.startActivity(intent);
                    listener.onShareSuccess();
                } catch (Exception e) {
                    listener.onShareFailed(e.getMessage());
                }
                break;
            // Any platform without a case here fails the same way as a missing app.
            default:
                listener.onShareFailed(ERROR_APP_NOT_INSTALLED);
                break;
        }
    }

    /**
     * Lets go of the share handlers bound to this activity.
     */
    public static void release(Activity activity) {
        // Only handlers whose activity is this one are released, so a handler bound to another
        // activity is left alone.
        for (Class<?> handlerClass : RECEIVER_HANDLERS) {
            PlatformHandler handler = PlatformHandlerRegistry.getOrCreateHandler(null, handlerClass, false);
            if (handler != null && handler.getActivity() == activity) {
                handler.release();
            }
        }
        // The registry then forgets every handler it holds for this activity.
        PlatformHandlerRegistry.clearHandlers(activity);
    }

    /**
     * Sends the request to the platform's handler and turns its results into one listener call:
     * code 0 is success, and so is -1001 (the other app took the share) when the app gives no
     * later answer; a cancel or an error is a failure.
     */
    private static void request(Activity activity, Class<?> handlerClass, PlatformHandler.RequestParams params,
                                final boolean startedIsDone, final ShareListener listener) {
        // A new listener for each request; its done flag keeps the ShareListener to one call even
        // if the handler reports several times.
        PlatformListener platformListener = new PlatformListener() {
            private boolean done;

            @Override
            public void onStatus(PlatformHandler handler, int code) {
                // Every status callback, whatever its code, ends the share as a cancel.
                finish(false, "cancel");
            }

            @Override
            public void onResult(PlatformHandler handler, int code, PlatformError error, Object... datas) {
                // A null error is read as -1006, which is neither 0 nor -1001 and so ends as a
                // failure with a null message.
                int errorCode = error == null ? -1006 : error.getCode();
                // Cases: 0 gives success; -1001 with startedIsDone gives success; -1001 without it
                // is ignored while a later result is awaited; any other code is a failure.
                if (errorCode == 0 || (errorCode == -1001 && startedIsDone)) {
                    finish(true, null);
                } else if (errorCode != -1001) {
                    finish(false, error == null ? null : error.getMessage());
                }
            }

            private void finish(boolean success, String message) {
                if (done) {
                    return;
                }
                done = true;
                if (success) {
                    listener.onShareSuccess();
                } else {
                    listener.onShareFailed(message);
                }
            }
        };
        // The listener is set both on the handler and on the params before handleRequest, so
        // callbacks fired during the request already reach it.
        PlatformHandler handler = PlatformHandlerRegistry.getHandler(activity, handlerClass);
        handler.setListener(platformListener);
        params.listener = platformListener;
        handler.handleRequest(params);
    }

    /**
     * The text of a share: the page's own text when set, else the platform's (or the bean's)
     * content followed by the link.
     */
    private static String getShareText(ShareBean bean) {
        // A preset page text is used as it is, with no link added.
        if (!TextUtils.isEmpty(bean.getContent_h5())) {
            return bean.getContent_h5();
        }
        ShareBean texts = bean.getInnerShareBean() != null ? bean.getInnerShareBean() : bean;
        // A null content becomes empty, so that contains and the joining below work.
        String content = texts.getContent() == null ? "" : texts.getContent();
        String url = TextUtils.isEmpty(texts.getUrl()) ? bean.getUrl() : texts.getUrl();
        // The link is added only when the text does not already hold it: content "Party" with link
        // L gives "Party L", and empty content gives just "L" after trim.
        return TextUtils.isEmpty(url) || content.contains(url) ? content : (content + " " + url).trim();
    }

    private static Intent createSendToIntent(SharePlatform platform, String text) {
        if (platform == SharePlatform.TextMessage) {
            // smsto: with no number lets the user pick the recipient; the body goes in the
            // sms_body extra.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", text);
            return intent;
        }
        // Any platform other than TextMessage gets a mailto: intent with the text as EXTRA_TEXT.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * The package whose install decides availability; null means no app is known for the platform.
     */
    private static String getPackageName(SharePlatform platform) {
        switch (platform) {
            case Wechat:
            case MomentsLink:
            case MomentsFile:
                return "com.tencent.mm";
            case Weibo:
                return "com.sina.weibo";
            case Instagram:
                return "com.instagram.android";
            case Facebook:
                return "com.facebook.katana";
            case Youtube:
                return "com.google.android.youtube";
            case Twitter:
                return "com.twitter.android";
            case WhatsAppFile:
            case WhatsAppLink:
                return "com.whatsapp";
            default:
                return null;
        }
    }
}
