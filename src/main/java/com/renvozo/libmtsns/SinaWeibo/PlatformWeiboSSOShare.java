/*
 * Dispatches share requests by parameter type to one of four builders. Each builder checks its
 * input, in most cases checks that the Weibo app is installed, reports code -1001 to the listener,
 * then sends a WeiboMultiMessage through a lazily created WbShareHandler. The final outcome
 * arrives either through the WbShareCallback methods, which run when onNewIntent hands an intent
 * to the handler, or through ShareResultReceiver, which listens for the broadcast that
 * WeiboBaseActivity sends. Both paths report under the shared requestType field. attachActivity
 * registers the receiver and drops any old handler, and release unregisters the receiver.
 */
package com.renvozo.libmtsns.SinaWeibo;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WbAppInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import unnamed.PackageUtil;
import unnamed.PlatformError;
import unnamed.PlatformHandler;
import unnamed.SinaResources;
import unnamed.SinaShareObjects;
import unnamed.WeiboSessionStore;

/**
 * Sends Weibo shares through a WbShareHandler and reports the outcome to the request listener,
 * either from the SDK callbacks or from the result broadcast of WeiboBaseActivity.
 */
public class PlatformWeiboSSOShare extends PlatformHandler implements WbShareCallback {
	/**
	 * getRequestCodes hands out this same static array, so any change to its element affects every
	 * instance.
	 */
	public static final int[] ssoRequestCodes = new int[] { 0x80cd };
	private AuthInfo authInfo;

	/**
	 * Holds the build() code of the most recent request (2010 to 2013). A second request made
	 * before the first result arrives makes that first result report under the second request's
	 * type.
	 */
	private int requestType;

	private ShareResultReceiver resultReceiver;

	private SsoHandler ssoHandler;

	/**
	 * Set by getShareHandler on first send and cleared by attachActivity. onNewIntent reads it
	 * only when it has been set.
	 */
	private WbShareHandler shareHandler;

	public PlatformWeiboSSOShare(Activity activity) {
		super(activity);

		// AuthInfo must be registered with WbSdk before any share, so it is built once
		// here from the platform config.
		AuthInfo info = buildAuthInfo();
		WbSdk.install(getActivity(), info);
	}

	private void sendMessage(WeiboMultiMessage message) {
		// Going through getShareHandler means the handler is created and registered on the first
		// send.
		getShareHandler().sendMessage(message, false);
	}

	public static boolean isWeiboInstalled(Context ctx) {
        WbAppInfo info = WeiboAppManager.getInstance(ctx).getInstallInfo();
		// Returns false both when the SDK reports no install info and when the info says the app
		// is not installed.
		return info != null && info.isInstalled();
	}

	static class BaseShareParams extends RequestParams {
		public boolean showToast = true;
		/** 不显示Toast时，处理错误的回调 */
		public String toastText;

		public BaseShareParams() {
			this.requireLogin = false;
		}

		@Override
		protected int build() {
			// Subclasses return their request type code, which onRequest stores in requestType and
			// the share methods pass to notifyResultTo.
			return 0;
		}
	}
	public static class ImageParams extends BaseShareParams {
		public String imagePath;
		public Bitmap imageBitmap;
		@Override
		protected int build() {
			return 2010;
		}
	}
	public static class WebPageParams extends BaseShareParams {
		public String webpageUrl;
		public Bitmap thumbBitmap;
		public String webpageTitle;
		public String webpageDescription;

		@Override
		protected int build() {
			return 2011;
		}
	}

	public static class MultiMediaParams extends BaseShareParams {
		public String targetUrl;
		public Bitmap thumbBitmap;
		public String mediaTitle;
		public String mediaDescription;
		public String dataUrl;
		public int duration;
		@Override
		protected int build() {
			return 2012;
		}
	}

	
	public static class VideoParams extends BaseShareParams {
		public String videoPath;

		@Override
		protected int build() {
			return 2013;
		}
	}

	@Override
	protected PlatformError createError(int errCode) {
		return null;
	}

	@Override
	protected void onRequest(RequestParams request) {
		// A request of any other type, including a plain BaseShareParams, is ignored: the listener
		// is not notified and requestType keeps its previous value.
		if (request instanceof ImageParams) {
			requestType = ((ImageParams) request).build();
			shareImage((ImageParams) request);
		} else if (request instanceof WebPageParams) {
			requestType = ((WebPageParams) request).build();
			shareWebPage((WebPageParams) request);
		} else if (request instanceof MultiMediaParams) {
			requestType = ((MultiMediaParams) request).build();
			shareMultiMedia((MultiMediaParams) request);
		} else if (request instanceof VideoParams) {
			requestType = ((VideoParams) request).build();
			shareVideo((VideoParams) request);
		}
	}

	/** 图文分享 */
	private void shareImage(ImageParams request) {
		// The request is rejected with -1004 only when text, bitmap and path are all missing. For
		// example, text with no image is accepted and sent as a text-only message.
		if (TextUtils.isEmpty(request.description) && !PackageUtil.isBitmapValid(request.imageBitmap)
				&& TextUtils.isEmpty(request.imagePath)) {
			SNSLog.error("params error empty: text and bitmap and image path.");
			notifyResultTo(request.build(), PlatformError.fromCode(getActivity(), -1004),
					request.listener);
			return;
		}

		if (!isWeiboInstalled(getActivity())) {
			if (TextUtils.isEmpty(request.toastText)) {
				request.toastText = getActivity().getString(SinaResources.SinaStrings.share_uninstalled_sina);
			}

			// With showToast on, which is the default, the listener gets no result for this
			// request. With it off, no toast appears and the listener gets -1006 instead.
			if (request.showToast) {
				Toast.makeText(getActivity(), request.toastText, Toast.LENGTH_SHORT).show();
			} else {
				notifyResultTo(request.build(), new PlatformError(-1006, request.toastText),
						request.listener);
			}
			return;
		}

		// Reported before sending. The final result comes later through the share callbacks or the
		// broadcast receiver.
		notifyResultTo(request.build(), new PlatformError(-1001, ""), request.listener);

		WeiboMultiMessage message = new WeiboMultiMessage();
		if (!TextUtils.isEmpty(request.description)) {
			message.textObject = SinaShareObjects.createTextObject(request.description);
		}
		// When both a path and a valid bitmap are given, the path wins and the bitmap is ignored.
		if (!TextUtils.isEmpty(request.imagePath)) {
			message.imageObject = SinaShareObjects.createImageObjectFromPath(request.imagePath);
		} else if (PackageUtil.isBitmapValid(request.imageBitmap)) {
			message.imageObject = SinaShareObjects.createImageObject(request.imageBitmap);
		}
		sendMessage(message);
	}

	/** 网页分享 */
	private void shareWebPage(WebPageParams request) {
		// Both a URL and a valid thumbnail are required, so a description alone is rejected with
		// -1004.
		if (TextUtils.isEmpty(request.webpageUrl) || !PackageUtil.isBitmapValid(request.thumbBitmap)) {
			SNSLog.error("params error" + request.webpageUrl + " thumbImg:" + PackageUtil.isBitmapValid(request.thumbBitmap));
			notifyResultTo(request.build(), PlatformError.fromCode(getActivity(), -1004),
					request.listener);
			return;
		}

		if (!isWeiboInstalled(getActivity())) {
			if (TextUtils.isEmpty(request.toastText)) {
				request.toastText = getActivity().getString(SinaResources.SinaStrings.share_uninstalled_sina);
			}

			if (request.showToast) {
				Toast.makeText(getActivity(), request.toastText, Toast.LENGTH_SHORT).show();
			} else {
				notifyResultTo(request.build(), new PlatformError(-1006, request.toastText),
						request.listener);
			}
			return;
		}

		notifyResultTo(request.build(), new PlatformError(-1001, ""), request.listener);

		WeiboMultiMessage message = new WeiboMultiMessage();
		if (!TextUtils.isEmpty(request.description)) {
			message.textObject = SinaShareObjects.createTextObject(request.description);
		}
		// The page title and page description go inside the media object, while
		// request.description travels separately as the text object.
		message.mediaObject = SinaShareObjects.createWebpageObject(request.webpageTitle, request.webpageDescription,
				request.webpageUrl, request.thumbBitmap);
		sendMessage(message);
	}

	/** MultiMedia分享 */
	private void shareMultiMedia(MultiMediaParams request) {
		// Like a web page share, this needs both a target URL and a valid thumbnail.
		if (TextUtils.isEmpty(request.targetUrl) || !PackageUtil.isBitmapValid(request.thumbBitmap)) {
			SNSLog.error("params error" + request.targetUrl + " thumbImg:" + PackageUtil.isBitmapValid(request.thumbBitmap));
			notifyResultTo(request.build(), PlatformError.fromCode(getActivity(), -1004),
					request.listener);
			return;
		}

		if (!isWeiboInstalled(getActivity())) {
			if (TextUtils.isEmpty(request.toastText)) {
				request.toastText = getActivity().getString(SinaResources.SinaStrings.share_uninstalled_sina);
			}

			if (request.showToast) {
				Toast.makeText(getActivity(), request.toastText, Toast.LENGTH_SHORT).show();
			} else {
				notifyResultTo(request.build(), new PlatformError(-1006, request.toastText),
						request.listener);
			}
			return;
		}

		notifyResultTo(request.build(), new PlatformError(-1001, ""), request.listener);

		WeiboMultiMessage message = new WeiboMultiMessage();
		if (!TextUtils.isEmpty(request.description)) {
			message.textObject = SinaShareObjects.createTextObject(request.description);
		}
		// The media is built as a music object, carrying the data URL and the duration as given.
		message.mediaObject = SinaShareObjects.createMusicObject(request.targetUrl, request.dataUrl, request.duration,
				request.thumbBitmap, request.mediaTitle, request.mediaDescription);
		sendMessage(message);
	}
	
	/** VideoParams分享 */
	private void shareVideo(VideoParams request) {
		// Only one of text, title or video path is needed. Unlike the other share types, this one
		// does not check whether Weibo is installed.
		if (TextUtils.isEmpty(request.description) && TextUtils.isEmpty(request.title) && TextUtils.isEmpty(request.videoPath)) {
			SNSLog.error("params error text = " + request.description + " imagePath = "+ request.title + " videoPath = " + request.videoPath);
			notifyResultTo(request.build(), PlatformError.fromCode(getActivity(), -1004),
					request.listener);
			return;
		}

		notifyResultTo(request.build(), new PlatformError(-1001, ""), request.listener);

		WeiboMultiMessage message = new WeiboMultiMessage();
		if (!TextUtils.isEmpty(request.description)) {
			message.textObject = SinaShareObjects.createTextObject(request.description);
		}
		// A video path takes precedence. Otherwise the title is read as an image file path and
		// sent as an image.
		if (!TextUtils.isEmpty(request.videoPath)) {
			message.videoSourceObject = SinaShareObjects.createVideoObject(request.videoPath);
		} else if (!TextUtils.isEmpty(request.title)) {
			message.imageObject = SinaShareObjects.createImageObjectFromPath(request.title);
		}
		sendMessage(message);
	}
	
	@Override
	protected void onAction(PendingAction action) {
	}

	@Override
	public int[] getRequestCodes() {
		return ssoRequestCodes;
	}

	@Override
	public void release() {

		Context ctx = getActivity();
		// The field is set to null only after a successful unregister, so a repeat call does
		// nothing. If unregistering throws, the exception is printed and the field is kept.
		if (ctx != null && resultReceiver != null) {
			try {
				ctx.unregisterReceiver(resultReceiver);
				resultReceiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void attachActivity(Activity act) {
		super.attachActivity(act);
		// This action must match the one WeiboBaseActivity.sendResultBroadcast uses, or results
		// never reach the receiver.
		IntentFilter filter = new IntentFilter("com.renvozo.libmtsns.Weibo.MessageFilter");
		// The same receiver object is reused and registered again with each newly attached
		// activity.
		if (resultReceiver == null) {
			resultReceiver = new ShareResultReceiver();
		}
		// From API 33, registration takes an export flag, and RECEIVER_NOT_EXPORTED keeps out
		// broadcasts from other apps.
		if (Build.VERSION.SDK_INT >= 33) {
			act.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			act.registerReceiver(resultReceiver, filter);
		}

		// Dropping the handler makes the next getShareHandler call build one bound to the newly
		// attached activity.
		if (shareHandler != null) {
			synchronized (this) {
				shareHandler = null;
			}
		}
	}

	@Override
	public boolean isAuthorized() {
		return WeiboSessionStore.hasValidSession(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ssoHandler != null) {
			ssoHandler.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Passing the intent to the handler is what lets the SDK call onShareSuccess,
		// onShareCancel or onShareFail on this object. If no share has created a handler yet, the
		// intent is ignored.
		WbShareHandler handler = shareHandler;
		if (handler != null) {
			handler.handleIntent(intent, this);
		}
	}

	class ShareResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!checkActivity()) {
				return;
			}
			// 判断包名
			String context_pkg_name = intent
					.getStringExtra("package");
			String app_pkg_name = PackageUtil.getAppPackageName(context);
			SNSLog.debug("Weibo receiver:" + context_pkg_name + " curPack:"
					+ app_pkg_name);
			// Only broadcasts whose package extra equals this app's package name are handled. A
			// missing or different name is dropped.
			if (TextUtils.isEmpty(context_pkg_name)
					|| !context_pkg_name.equals(app_pkg_name)) {
				return;
			}

			// A missing errCode defaults to -1, which falls through to the default branch and
			// reports -1006.
			int errCode = intent.getIntExtra("errCode",
					-1);
			String errMsg = intent.getStringExtra("errMsg");
			SNSLog.info("Weibo Receiver running errCode:" + errCode + " errMsg:" + errMsg);
			// The codes follow WeiboBaseActivity: 0 is success, 1 is a cancel reported as a status
			// rather than an error, and 2 is a failure reported as -1011 with the share_fail text.
			switch (errCode) {
			case 0:
				notifyResult(requestType,
						PlatformError.fromCode(context, 0));
				break;
			case 1:
				notifyStatus(requestType);
				break;
			case 2:
				notifyResult(requestType,
						new PlatformError(-1011, context
								.getString(SinaResources.SinaStrings.share_fail)));
				break;
			default:
				notifyResult(requestType,
						PlatformError.fromCode(context, -1006));
			}
		}
	}

	//-------------- WbShareCallback -------------

	@Override
	public void onShareSuccess() {
		notifyResult(requestType, PlatformError.fromCode(getActivity(), 0));
	}

	@Override
	public void onShareCancel() {
		// Like receiver case 1, a cancel is reported through notifyStatus rather than as an error
		// result.
		notifyStatus(requestType);
	}

	@Override
	public void onShareFail() {
		notifyResult(requestType, new PlatformError(-1011, getActivity().getString(SinaResources.SinaStrings.share_fail)));
	}

	// 分享操作实际进行处理的类
	private WbShareHandler getShareHandler() {
		// The handler is checked again inside the lock, so two callers racing here create and
		// register it only once.
		if (shareHandler == null) {
			synchronized (this) {
				if (shareHandler == null) {
					WbShareHandler handler = new WbShareHandler(getActivity());
					handler.register();
					shareHandler = handler;
				}
			}
		}
		return shareHandler;
	}

	private AuthInfo buildAuthInfo() {
		// The result is cached, so the config is read only on the first call. The config must be a
		// PlatformSinaWeiboConfig, or the cast throws ClassCastException.
		if (authInfo == null) {
			PlatformSinaWeiboConfig config = (PlatformSinaWeiboConfig) getPlatformConfig();
			String scope = config.getScope();
			if (TextUtils.isEmpty(scope))
				scope = PlatformSinaWeiboConfig.DEFAULT_SCOPE;
			authInfo = new AuthInfo(getActivity(), config.getAppKey(), config.getRediretUrl(),
					scope);
		}
		return authInfo;
	}
}
