/*
 * Connects a host activity to the Weixin app through the OpenSDK for sharing files, images, emoji
 * and web pages, opening the app, signing in and fetching user info, and turns the app's replies
 * into result notifications. onRequest picks a handler by request subclass and first stores that
 * request's build() code in currentAction. Each share handler creates and registers an IWXAPI,
 * checks that the app is installed and new enough, builds a WXMediaMessage and sends it as a new
 * request, or as a response when the request carries a transaction. Replies come back as a
 * broadcast to WeixinReceiver, which attachActivity registers and release removes; it labels each
 * reply with currentAction, so a newer request relabels replies to an older one. Sign-in codes
 * arriving there can be traded for a token and open id kept in WeixinAuthCache, which
 * shareUserInfo needs.
 */
package com.renvozo.libmtsns.Weixin;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BitmapUtil;
import unnamed.PackageUtil;
import unnamed.PlatformError;
import unnamed.PlatformHandler;
import unnamed.ProgressDialogFactory;
import unnamed.ShareResources.WeixinStringIds;
import unnamed.TransferCallback;
import unnamed.WeixinUserInfo;
import unnamed.WeixinApiRequests;
import unnamed.WeixinAuthCache;

public class PlatformWeixin extends PlatformHandler {
	/**
	 * Tags transaction ids with their target, so the transaction echoed in a reply tells whether
	 * the share went to the timeline: WXLINE yields the prefix "line_" and WXFRIEND yields
	 * "friend_".
	 */
	public enum Scene {
		WXLINE("line"), WXFRIEND("friend");
		String scheme ;
		String uriPrefix ;

		private Scene(String scheme) {
			this.scheme = scheme;
			this.uriPrefix = this.scheme + "_";
		}

		/**
		 * Prepends the scene prefix, e.g. WXLINE.wrap("img12345") gives "line_img12345".
		 */
		protected String wrap(String transation) {
			return uriPrefix + transation;
		}

		/**
		 * Null or empty input gives false; only the "line_" prefix counts, so "friend_img12345"
		 * gives false and "line_img12345" gives true.
		 */
		protected static boolean isTimeLineScene(String transation){
			boolean isTimeLine = false;
			if(!TextUtils.isEmpty(transation)){
				SNSLog.debug("isTimeLineScene:"+transation + " "+transation.startsWith(WXLINE.uriPrefix));
				isTimeLine = transation.startsWith(WXLINE.uriPrefix);
			}
			return isTimeLine;
		}
	}
	
	/**
	 * Code from the latest request's build(), e.g. 3001 for an image share. WeixinReceiver reports
	 * every reply under this code and uses 3005 versus 3008 to choose between a token exchange and
	 * a plain sign-in success.
	 */
	private int currentAction;
	
	public PlatformWeixin(Activity activity) {
		super(activity);
	}
	
	@Override
	protected void onRequest(RequestParams params) {
		if (checkActivity()) {
			// Unmatched request types, and all requests while checkActivity fails, are dropped
			// with no notification. AccessTokenRequest and AuthRequest both reach sendAuthRequest;
			// only their stored codes, 3005 and 3008, make their replies differ.
			if (params instanceof ImageRequest) {
				ImageRequest request = (ImageRequest) params;
				currentAction = request.build();
				shareImage(request);
			} else if (params instanceof EmojiRequest) {
				EmojiRequest request = (EmojiRequest) params;
				currentAction = request.build();
				shareEmoji(request);
			} else if (params instanceof WebpageRequest) {
				WebpageRequest request = (WebpageRequest) params;
				currentAction = request.build();
				shareWebpage(request);
			} else if (params instanceof LaunchRequest) {
				LaunchRequest request = (LaunchRequest) params;
				currentAction = request.build();
				launchWeixin(request);
			}  else if (params instanceof AccessTokenRequest) {
				AccessTokenRequest request = (AccessTokenRequest) params;
				currentAction = request.build();
				sendAuthRequest(request);
			} else if (params instanceof UserInfoRequest) {
				UserInfoRequest request = (UserInfoRequest) params;
				currentAction = request.build();
				shareUserInfo(request);
			} else if (params instanceof FileShareRequest) {
				FileShareRequest request = (FileShareRequest) params;
				currentAction = request.build();
				shareFile(request);
			}  else if (params instanceof AuthRequest) {
				AuthRequest request = (AuthRequest) params;
				currentAction = request.build();
				sendAuthRequest(request);
			}else if (params instanceof ScaledImageRequest) {
				ScaledImageRequest request = (ScaledImageRequest) params;
				currentAction = request.build();
				shareScaledImage(request);
			}
		}
	}
	
	/**
	 * Requires both a cached token and an open id, otherwise reports -1002. With refreshCache,
	 * cached info is reported first with code 0; continueOnCache false stops there, and otherwise
	 * shouldRefreshUserInfo with the configured interval decides whether the network call runs.
	 * With refreshCache false the cache and interval are skipped and the network call always runs.
	 */
	private void shareUserInfo(UserInfoRequest request){
		if ((!TextUtils.isEmpty(WeixinAuthCache.getToken(getActivity())))
				&& (!TextUtils.isEmpty(WeixinAuthCache.getOpenId(getActivity())))) {
			if (request.refreshCache) {
				WeixinUserInfo userInfo = WeixinAuthCache.getUserInfo(getActivity());
				if (userInfo != null) {
					notifyResultTo(request.build(), PlatformError.fromCode(getActivity(), 0), request.listener,	userInfo);
					if (!request.continueOnCache) {
						SNSLog.info("You choose no check data lately");
						return;
					}
				}
				if (!WeixinAuthCache.shouldRefreshUserInfo(getActivity(), ((PlatformWeixinConfig) getPlatformConfig()).getUserInterval())) {
					SNSLog.info("No need to update UserInfo");
					return;
				} 
			}
			final Dialog shownDialog;
			
			// A dialog appears only when checkCache is false and showProgress is true; it is final
			// so both callbacks can reach it, and null means there is nothing to dismiss.
			if(!request.checkCache && request.showProgress){
			   shownDialog = ProgressDialogFactory.createProgressDialog(getActivity(), getActivity().getString(WeixinStringIds.share_processing), true);
			   shownDialog.show();
			 
			}else{
			  shownDialog = null;
			}
			
		    // Listeners get a -1001 notice with an empty message before the network call, then a
		    // second notice when it ends.
		    notifyResultTo(request.build(), new PlatformError(-1001, ""), request.listener);
			WeixinApiRequests.requestUserInfo(WeixinAuthCache.getToken(getActivity()), WeixinAuthCache.getOpenId(getActivity()), request,
					new TransferCallback() {
						
						@Override
						public boolean onResult(String result1, long lCount, String result) {
							if (checkActivity()) {
								// The dismissal is posted to the UI thread here, while onError
								// below dismisses on whatever thread calls it.
								if(shownDialog != null && shownDialog.isShowing()){
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											try {
												shownDialog.dismiss();
											}  catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
								}
								// A body without errcode is parsed and saved, and code 0 with the
								// info goes out only when both steps succeed. A body with errcode
								// is mapped through createError. An empty body, bad JSON, or a
								// failed parse or save all fall through to -1006 below.
								if (!TextUtils.isEmpty(result)) {
									try {
										JSONObject data = new JSONObject(result);
										if (!data.has("errcode")) {
											// 请求成功
											final WeixinUserInfo info = WeixinAuthCache.parseUserInfo(result);
											if (info != null && WeixinAuthCache.saveUserInfo(getActivity(), result)) {
												notifyResultTo(request.build(), PlatformError.fromCode(getActivity(), 0), request.listener, info);
												return true;
											}
										} else {
											int code = data.getInt("errcode");
											notifyResultTo(request.build(), createError(code), request.listener);
											return false;
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
	
								notifyResultTo(request.build(), PlatformError.fromCode(getActivity(), -1006), request.listener);
							}
							return false;
						}
	
						@Override
						public void onError(String Url, long lCount, int responseCode, Exception excep) {
							if(shownDialog != null){
							  shownDialog.dismiss();
							}
							notifyResultTo(request.build(), PlatformError.fromCode(getActivity(), -1005), request.listener);
						}
					});
		} else {
			notifyResultTo(request.build(), PlatformError.fromCode(getActivity(), -1002), request.listener);
		}
	}

	private void shareFile(FileShareRequest request) {
		// The inherited title is used as the path of the file to attach and must name an existing
		// file; title5 and description5 are also required. Any missing value gives -1004 before
		// the SDK is touched.
		if (TextUtils.isEmpty(request.title) || (!new File(request.title).exists())
				|| TextUtils.isEmpty(request.title5)
				|| TextUtils.isEmpty(request.description5)) {
			notifyResultTo(request.build(), PlatformError.fromCode(getActivity(), -1004), request.listener);
			return;
		}
		IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getPlatformConfig().getAppKey(), false);
		api.registerApp(getPlatformConfig().getAppKey());
		// If the app is absent or too old, tip defaults to a stock string. With showToast only the
		// toast appears and the listener hears nothing; otherwise the listener gets -1006 carrying
		// tip. Every handler below repeats this pattern.
		if (!isWeixinSupported(getActivity(), api)){
			if(TextUtils.isEmpty(request.tip)){
				request.tip = getActivity().getString(WeixinStringIds.share_uninstalled_weixin);
			}
			if(request.showToast){
				Toast.makeText(getActivity(), request.tip, Toast.LENGTH_SHORT).show();
			}else{
				notifyResultTo(request.build(), new PlatformError(-1006, request.tip), request.listener);
			}
			return;
		} 
		WXAppExtendObject appdata = new WXAppExtendObject();
		appdata.filePath = request.title;
		if(!TextUtils.isEmpty(request.extInfo)){
			appdata.extInfo = request.extInfo;
		}
		// Thumbnail sides are capped at 96 pixels: a configured 200 becomes 96x96, while 64 stays
		// 64x64.
		int thumbSize = ((PlatformWeixinConfig)getPlatformConfig()).getThumbnailSize();
        if(thumbSize > 96){
           thumbSize = 96;
        }
       	Bitmap bitmap = BitmapUtil.loadFromFile(request.title, thumbSize, thumbSize);
        
		WXMediaMessage msg = new WXMediaMessage();
		msg.setThumbImage(bitmap);
        msg.title = request.title5;
        msg.description = request.description5;
        msg.mediaObject = appdata;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Gives e.g. "line_appdata12345" for timeline or "friend_appdata12345" otherwise, and the
		// scene below follows the same flag, so the receiver's prefix test agrees with where the
		// share went.
		req.transaction = buildTransaction("appdata", request.timeline);
        req.message = msg;
        req.scene = request.timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
	}

	private void shareImage(ImageRequest request) {
		// The inherited title is the image file path. Emptiness is checked before the SDK support
		// check, and existence after it.
		if (TextUtils.isEmpty(request.title)) {
			notifyResultTo(request.build(), PlatformError.fromCode(getActivity(), -1004), request.listener);
			return;
		}
		SNSLog.info("getPlatformConfig().getAppKey():" + getPlatformConfig().getAppKey());
		IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getPlatformConfig().getAppKey(), false);
		api.registerApp(getPlatformConfig().getAppKey());

		if (!isWeixinSupported(getActivity(), api)){
			if(TextUtils.isEmpty(request.tip)){
				request.tip = getActivity().getString(WeixinStringIds.share_uninstalled_weixin);
			}
			if(request.showToast){
				Toast.makeText(getActivity(), request.tip, Toast.LENGTH_SHORT).show();
			}else{
				notifyResultTo(request.build(), new PlatformError(-1006, request.tip), request.listener);
			}
			return;
		} 
		File file = new File(request.title);
		if (!file.exists()) {
			notifyResultTo(request.build(), PlatformError.fromCode(getActivity(), -1004), request.listener);
			return;
		}
	   
		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(request.title);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		// Without a title the app_name string plus the current millis is used, and it is written
		// back into the request.
		if(TextUtils.isEmpty(request.title7)){
			request.title7 = PackageUtil.getStringResourceByName(getActivity(), "app_name")+System.currentTimeMillis();
		}
		msg.title = request.title7;
        int thumbSize = ((PlatformWeixinConfig)getPlatformConfig()).getThumbnailSize();
        if(thumbSize > 96){
           thumbSize = 96;
        }
    	Bitmap bitmap = BitmapUtil.loadFromFile(request.title, thumbSize, thumbSize);
		
		msg.thumbData = BitmapUtil.toThumbBytes(bitmap,true);
		
		// The -1001 notice carries the timeline flag and goes out before the message is sent; the
		// final result comes later through the receiver.
		notifyResultTo(request.build(), new PlatformError(-1001, ""), request.listener, request.timeline);
	
		
		// A null transaction starts a fresh share. Otherwise the message is sent as a
		// GetMessageFromWX response reusing that transaction id, answering a message request that
		// Weixin started.
		if(request.transaction == null){
			
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img", request.timeline);
			req.message = msg;
			req.scene = request.timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}else{
			GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
	    	resp.transaction = request.transaction;
	    	resp.message = msg;
	    	api.sendResp(resp);
		}
	}
	
	private void shareEmoji(EmojiRequest request) {
		// The inherited title is the emoji file path; the same emptiness, support and existence
		// checks as shareImage apply.
		if (TextUtils.isEmpty(request.title)) {
			notifyResultTo(request.build(), PlatformError.fromCode(getActivity(), -1004), request.listener);
			return;
		}
		IWXAPI api = WXAPIFactory.createWXAPI(getActivity(),
				getPlatformConfig().getAppKey(), false);
		api.registerApp(getPlatformConfig().getAppKey());

		if (!isWeixinSupported(getActivity(), api)){
			if(TextUtils.isEmpty(request.tip)){
				request.tip = getActivity().getString(WeixinStringIds.share_uninstalled_weixin);
			}
			if(request.showToast){
				Toast.makeText(getActivity(), request.tip, Toast.LENGTH_SHORT)
						.show();
			}else{
				notifyResultTo(request.build(), new PlatformError(-1006, request.tip), request.listener);
			}
			return;
		} 
		File file = new File(request.title);
		if (!file.exists()) {
			notifyResultTo(request.build(), PlatformError.fromCode(getActivity(), -1004), request.listener);
			return;
		}
        // 初始化一个WXEmojiObject对象
        WXEmojiObject emoji = new WXEmojiObject();
        emoji.emojiPath = request.title;

        WXMediaMessage msg = new WXMediaMessage(emoji);
        if(TextUtils.isEmpty(request.title6)){
        	request.title6 = PackageUtil.getStringResourceByName(getActivity(), "app_name") + System.currentTimeMillis();
		 }
		msg.title = request.title6;

        int thumbSize = ((PlatformWeixinConfig)getPlatformConfig()).getThumbnailSize();
        if (thumbSize > 96) {
            thumbSize = 96;
        }
    	Bitmap bitmap = BitmapUtil.loadFromFile(request.title, thumbSize, thumbSize);
		
		msg.thumbData = BitmapUtil.toThumbBytes(bitmap, true);
		
		// Emoji are always reported and tagged as non-timeline: the flag here and in
		// buildTransaction is fixed false, and the scene is 0.
		notifyResultTo(request.build(), new PlatformError(-1001, ""), request.listener, false);
		
		if(request.transaction == null){
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("emoji", false);
			req.scene = 0;
			req.message = msg;
			api.sendReq(req);
		}else{
			GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
	    	resp.transaction = request.transaction;
	    	resp.message = msg;
	    	api.sendResp(resp);
		}
	}
	
	
	private void shareWebpage(WebpageRequest request) {
		// url and description are always required. With needThumb, either a thumbnail bitmap or a
		// title path must be present; without needThumb neither is needed.
		if ((request.needThumb && (TextUtils.isEmpty(request.title) && request.thumbnail==null)) || TextUtils.isEmpty(request.url) || TextUtils.isEmpty(request.description)) {
			notifyResultTo(request.build(), PlatformError.fromCode(getActivity(), -1004), request.listener);
			return;
		}
		IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getPlatformConfig().getAppKey(), false);
		api.registerApp(getPlatformConfig().getAppKey());

		if (!isWeixinSupported(getActivity(), api)){
			if(TextUtils.isEmpty(request.tip)){
				request.tip = getActivity().getString(WeixinStringIds.share_uninstalled_weixin);
			}
			if(request.showToast){
				Toast.makeText(getActivity(), request.tip, Toast.LENGTH_SHORT)
						.show();
			}else{
				notifyResultTo(request.build(), new PlatformError(-1006, request.tip), request.listener);

			}
			return;
		}  

        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();

        webpage.webpageUrl = request.url;

        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The message title comes from description, and description6 becomes the body only when
        // non-empty.
        msg.title = request.description;
		if(!TextUtils.isEmpty(request.description6)){
        msg.description = request.description6;
		}

		// This notice is sent before the thumbnail loads, so an unreadable thumbnail can still
		// produce a -1004 after it.
		notifyResultTo(request.build(), new PlatformError(-1001, ""), request.listener, request.timeline);
		
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage", request.timeline);
        req.message = msg;
        req.scene = request.timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // A supplied thumbnail wins over the title path, and a loaded bitmap is stored back into
        // the request. Setting thumbData after req.message works because req holds the same msg
        // object.
        if(request.needThumb){
			if(request.thumbnail == null){
            int thumbSize = ((PlatformWeixinConfig)getPlatformConfig()).getThumbnailSize();
            if (thumbSize > 96) {
                thumbSize = 96;
            }
        	Bitmap bitmap = BitmapUtil.loadFromFile(request.title, thumbSize, thumbSize);
			if(bitmap == null){
			   	notifyResultTo(request.build(), PlatformError.fromCode(getActivity(), -1004), request.listener);
			    return;
			}
			request.thumbnail = bitmap;
			}
			msg.thumbData = BitmapUtil.toThumbBytes(request.thumbnail, true);
		}
        api.sendReq(req);
	}

	private void shareScaledImage(ScaledImageRequest request) {
		// quality must lie in 0..100 inclusive, so 101 or -1 gives -1004; both title and imagePath
		// must be non-empty.
		if (TextUtils.isEmpty(request.title)||TextUtils.isEmpty(request.imagePath) || request.quality < 0 ||request.quality > 100 ) {
			notifyResultTo(request.build(), PlatformError.fromCode(getActivity(), -1004), request.listener);
			return;
		}
		IWXAPI api = WXAPIFactory.createWXAPI(getActivity(),
				getPlatformConfig().getAppKey(), false);
		api.registerApp(getPlatformConfig().getAppKey());

		if (!isWeixinSupported(getActivity(), api)){
			if(TextUtils.isEmpty(request.tip)){
				request.tip = getActivity().getString(WeixinStringIds.share_uninstalled_weixin);
			}
			if(request.showToast){
				Toast.makeText(getActivity(), request.tip, Toast.LENGTH_SHORT)
						.show();
			}else{
				notifyResultTo(request.build(), new PlatformError(-1006, request.tip), request.listener);
			}
			return;
		} 
		// The existence check and the thumbnail both use title, while the image object sent uses
		// imagePath.
		File file = new File(request.title);
		if (!file.exists()) {
			notifyResultTo(request.build(), PlatformError.fromCode(getActivity(), -1004), request.listener);
			return;
		}
	   
		WXImageObject imgObj = new WXImageObject();
		imgObj.imagePath = request.imagePath;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		if(TextUtils.isEmpty(request.title8)){
			request.title8 = PackageUtil.getStringResourceByName(getActivity(), "app_name")+System.currentTimeMillis();
		}
		msg.title = request.title8;
        int thumbSize = ((PlatformWeixinConfig)getPlatformConfig()).getThumbnailSize();
        if(thumbSize > 96){
           thumbSize = 96;
        }
    	final Bitmap bitmap = BitmapUtil.loadFromFile(request.title, thumbSize, thumbSize);
		
		// The thumbnail is compressed with the request's format and quality, PNG at 100 unless
		// changed, rather than the fixed encoding the other handlers use.
		msg.thumbData = BitmapUtil.compressToBytes(bitmap, true, request.format, request.quality);
		
		notifyResultTo(request.build(), new PlatformError(-1001, ""), request.listener, request.timeline);
		
		if(request.transaction == null){
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img", request.timeline);
			req.message = msg;
			// timeline is the request's own field, false unless set inside this class, so it
			// decides both the scene and the "line_"/"friend_" prefix.
			req.scene = request.timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}else{
			GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
	    	resp.transaction = request.transaction;
	    	resp.message = msg;
	    	api.sendResp(resp);
		}
	}
	
	
	private void launchWeixin(LaunchRequest request) {
		// action is required; it becomes the intent action handed to the app's launcher screen.
		if (TextUtils.isEmpty(request.action)) {
			notifyResultTo(request.build(), PlatformError.fromCode(getActivity(), -1004), request.listener);
			return;
		}
		IWXAPI api = WXAPIFactory.createWXAPI(getActivity(),
				getPlatformConfig().getAppKey(), false);
		api.registerApp(getPlatformConfig().getAppKey());

		if (!isWeixinSupported(getActivity(), api)){
			if(TextUtils.isEmpty(request.tip)){
				request.tip = getActivity().getString(WeixinStringIds.share_uninstalled_weixin);
			}
			if(request.showToast){
				Toast.makeText(getActivity(), request.tip, Toast.LENGTH_SHORT)
						.show();
			}else{
				notifyResultTo(request.build(), new PlatformError(-1006, request.tip), request.listener);
			}
			return;
		} 
		// The intent names Weixin's launcher component explicitly and starts in a new task with
		// CLEAR_TOP. A failed start is only logged, and neither success nor failure is reported to
		// a listener.
		try {
			Intent intent = new Intent(request.action);
			intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("LauncherUI_From_Biz_Shortcut", true);
			getActivity().startActivity(intent);
		} catch (Exception e) {
			SNSLog.error("关注微信失败");
		}
	}
	
	/**
	 * Both overloads cast up to AuthBaseRequest so one body serves them; their difference lives
	 * only in currentAction.
	 */
	private void sendAuthRequest(AccessTokenRequest request){
		sendAuthRequest((AuthBaseRequest)request);
	}
	
	private void sendAuthRequest(AuthRequest request){
		sendAuthRequest((AuthBaseRequest)request);
	}
	
	/**
	 * Sends a SendAuth request with scope "snsapi_userinfo" and state "none". The answer arrives
	 * later as a broadcast carrying authCode, handled by WeixinReceiver.
	 */
	private void sendAuthRequest(AuthBaseRequest request){
		IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getPlatformConfig().getAppKey(), false);
		api.registerApp(getPlatformConfig().getAppKey());

		if (!isWeixinSupported(getActivity(), api)){
			if(TextUtils.isEmpty(request.tip)){
				request.tip = getActivity().getString(WeixinStringIds.share_uninstalled_weixin);
			}
			if(request.showToast){
			    Toast.makeText(getActivity(), request.tip, Toast.LENGTH_SHORT).show();
				}else{
				notifyResultTo(request.build(), new PlatformError(-1006, request.tip), request.listener);

				}
				return;
			} 
		final PlatformWeixinConfig config = (PlatformWeixinConfig) getPlatformConfig();
	    final SendAuth.Req req = new SendAuth.Req();
	    
	    req.scope = "snsapi_userinfo";
	    req.state = "none";
	    api.sendReq(req);
	  
	}
	
	/**
	 * Reports code 0 under the fixed action 3008, regardless of currentAction.
	 */
	private void notifyAuthSuccess(){
		notifyResult(3008, PlatformError.fromCode(getActivity(), 0));
	}
	
	/**
	 * Trades the sign-in code for a token using the app key and secret. Every outcome is reported
	 * under 3005: success saves the token and open id and reports 0, a body without access_token
	 * reports its errcode and errmsg, other failures -1006, and transport errors -1005.
	 */
	private void requestAccessToken(String code){
		if (checkActivity()) {
			final Dialog dialog = ProgressDialogFactory.createProgressDialog(getActivity(), getActivity().getString(WeixinStringIds.share_processing), false);
			dialog.show();
			final PlatformWeixinConfig config = (PlatformWeixinConfig) getPlatformConfig();
			WeixinApiRequests.requestAccessToken(config.getAppKey(), config.getAppSecret(), code, new TransferCallback() {
				
				@Override
				public boolean onResult(String url, long lCount, String result) {
					SNSLog.debug("doRealAccesstokenByCode: response received");
					if (checkActivity()) {
						if(dialog != null){
						  dialog.dismiss();
						}
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject data = new JSONObject(result);
								// A body with neither access_token nor errcode makes getInt throw,
								// which is caught and ends at -1006 below.
								if (!data.has("access_token")) {
									int errcode = data.getInt("errcode");
									String msg = data.getString("errmsg");
									SNSLog.debug("doRealAccesstokenByCode:" + errcode + " -expiresIn" + msg);
									notifyResult(3005, new PlatformError(errcode, msg));
									return false;
								}
								String access_token = data.getString("access_token");
								// expires_in is read and logged but not stored.
								int expiresIn = data.getInt("expires_in");
								String openid = data.getString("openid");
								WeixinAuthCache.saveToken(getActivity(), access_token);
								WeixinAuthCache.saveOpenId(getActivity(), openid);
								SNSLog.debug("doRealAccesstokenByCode: -expiresIn" + expiresIn + " saveOpenId:" + openid);
								notifyResult(3005, PlatformError.fromCode(getActivity(), 0));
								return true;
								
							}catch (Exception e) {
								e.printStackTrace();
								SNSLog.error(e.getMessage());
							}
						}
						notifyResult(3005, PlatformError.fromCode(getActivity(), -1006));
					}
					return false;
				}

				@Override
				public void onError(String url, long lCount, int responseCode, Exception excep) {
					if (checkActivity()) {
						if(dialog != null){
						  dialog.dismiss();
						}
						notifyResult(3005, PlatformError.fromCode(getActivity(), -1005));
						
					}
				}
			});
		}
	}
	
	

	@Override
	protected PlatformError createError(int errCode) {
		// Maps service error codes to string resources while keeping the original code in the
		// result. Code 0 returns success, and 42001 and 42005 return -1002, the same error
		// shareUserInfo gives for missing credentials.
		int strId;
		switch(errCode){
		case -1:
			strId = WeixinStringIds.weixin_error_1;
			break;
		case 0:
			return PlatformError.fromCode(getActivity(), 0);
		case 40001:
			strId = WeixinStringIds.weixin_error_3;
			break;
		case 40002:
			strId = WeixinStringIds.weixin_error_4;
			break;
		case 40003:
			strId = WeixinStringIds.weixin_error_5;
			break;
		case 40013:
			strId = WeixinStringIds.weixin_error_6;
		    break;
		case 40029:
			strId = WeixinStringIds.weixin_error_21;
		    break;
		case 41001:
			strId = WeixinStringIds.weixin_error_7;
			break;
		case 41002:
			strId = WeixinStringIds.weixin_error_8;
			break;
		case 41003:
			strId = WeixinStringIds.weixin_error_9;
			break;
		case 41004:
			strId = WeixinStringIds.weixin_error_10;
			break;
		case 41005:
			strId = WeixinStringIds.weixin_error_11;
			break;
		case 41006:
		    strId = WeixinStringIds.weixin_error_12;
		    break;
		case 42001:
		case 42005:
			return PlatformError.fromCode(getActivity(), -1002);
		case 43001:
			strId = WeixinStringIds.weixin_error_15;
			break;
		case 43002:
			strId = WeixinStringIds.weixin_error_16;
			break;
		case 43003:
			strId = WeixinStringIds.weixin_error_17;
			break;
		case 48001:
			strId = WeixinStringIds.weixin_error_18;
			break;
		case 50001:
            strId = WeixinStringIds.weixin_error_19;
            break;
		case 50002:
            strId = WeixinStringIds.weixin_error_20;
            break;
        default:
        	strId = WeixinStringIds.share_error_unknow;
        	break;
		}
		String s = getActivity().getString(strId);
		// Only unmapped codes get the number appended, e.g. 45009 yields the generic text followed
		// by "(45009)".
		if(strId == WeixinStringIds.share_error_unknow){
			s+="("+errCode+")";
		}
		return new PlatformError(errCode, s);
	}
	

	@Override
	public boolean isAuthorized() {
		// Always true, whatever the cache holds; shareUserInfo checks the token and open id
		// itself.
		return true;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
	
	@Override
	public void release() {
		// Clearing receiver after unregistering makes the next attachActivity build a new one. An
		// exception from unregistering, for example when it was never registered, is printed and
		// swallowed.
		Context context = getActivity();
		if (context != null && receiver != null) {
			try {
				
				context.unregisterReceiver(receiver);
				receiver = null;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	protected void onAction(PendingAction action) {
		// Only creates an API object and registers the app key; the pending action itself is not
		// read.
		if (checkActivity()) {
			IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), getPlatformConfig().getAppKey(), false);
			api.registerApp(getPlatformConfig().getAppKey());
		}
	}
	
	
	private static boolean isWeixinSupported(Context context, IWXAPI api) {
		boolean installed = api.isWXAppInstalled();
		int supportedApi = api.getWXAppSupportAPI();
		
		// True only when the app is installed and reports an API level of at least 0x21020001; a
		// lower level gives false even when installed.
		return supportedApi >= 0x21020001 ? installed : false;
	}
	
	
    /**
     * Appends the current millis to the type, e.g. ("img", true) at millis 12345 gives
     * "line_img12345"; a null type gives just the prefixed millis.
     */
    private static String buildTransaction(final String type,boolean timeLine) {
        String trans =  null;
        if(type == null){
        	trans = String.valueOf(System.currentTimeMillis());
        }else{
        	trans = type +System.currentTimeMillis();
        }
        return timeLine ? Scene.WXLINE.wrap(trans) : Scene.WXFRIEND.wrap(trans);
    }
	/**
	 * The receiver is unregistered from the old activity before super replaces it, so it is never
	 * left on a departed context. On API 33 and later, it is registered as not exported; before
	 * that, it takes only broadcasts from holders of a signature permission. Either way only this
	 * app's own broadcasts reach it.
	 */
	@Override
	public void attachActivity(Activity activity) {
		// Unregistering must happen before super.attachActivity, because afterwards getActivity
		// returns the new activity rather than the one the receiver was registered on.
		try{
			Context context = getActivity();
			if (context != null && receiver != null) {
				context.unregisterReceiver(receiver);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		super.attachActivity(activity);
		
		IntentFilter filter = new IntentFilter("com.renvozo.libmtsns.Weixin.MessageFilter");
		// One receiver instance is kept and re-registered across attaches.
		if(receiver == null){
			receiver = new WeixinReceiver();
		}
		if (Build.VERSION.SDK_INT >= 33) {
			activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter, "com.renvozo.partynow.permission.SNS_MESSAGE", null);
		}
	}
	/**
	 * Null until the first attachActivity and again after release.
	 */
	private WeixinReceiver receiver;

	/**
	 * Ignores broadcasts whose "package" extra is empty or differs from this app's package. A
	 * reply with authCode is a sign-in reply and returns early; any other reply is a share result
	 * reported under currentAction.
	 */
	class WeixinReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (checkActivity()) {
				String weixinFrom = intent.getStringExtra("package");
				String curPack = PackageUtil.getAppPackageName(context);
				SNSLog.debug("weixin receiver:" + weixinFrom + " curPack:" + curPack);
				if (!TextUtils.isEmpty(weixinFrom) && weixinFrom.equals(curPack)) {
					int code = intent.getIntExtra("errCode", -1);
					String authCode = intent.getStringExtra("authCode");
					String transation = intent.getStringExtra("transation");
					SNSLog.info("Chat Receiver running errCode:" + code + " transation:" + transation);
					if (authCode != null) {
						SNSLog.info("from command_sendauth errorCode:" + code + " currentAction " + currentAction);

						// A non-zero code on a sign-in reply, or an action other than 3005 or
						// 3008, saves nothing and notifies nobody.
						if (code == 0) {
							WeixinAuthCache.saveAuthCode(getActivity(), authCode);
							if (currentAction == 3005) {
								requestAccessToken(authCode);
							}else if(currentAction == 3008){
								notifyAuthSuccess();
							}
						}
						return;
					}
					// 0 reports success with the timeline flag taken from the transaction prefix,
					// -2 reports only a status, -4 reports -1008 with the deny text, and anything
					// else, including the default -1 when errCode is missing, reports -1006.
					switch (code) {
					case 0:
						boolean isTimeline = Scene.isTimeLineScene(transation);
						SNSLog.debug("isTimeLine:" + isTimeline);
						notifyResult(currentAction, PlatformError.fromCode(context, 0), isTimeline);
						break;
					case -2:
						notifyStatus(currentAction);
						break;
					case -4:
						notifyResult(currentAction, new PlatformError(-1008, context.getString(WeixinStringIds.weixin_errcode_deny)));
						break;
					default:
						notifyResult(currentAction, PlatformError.fromCode(context, -1006));
						break;
					}
				}
			}
		}

	}
	
	/**
	 * format and quality default to PNG and 100; only shareScaledImage reads them and rejects
	 * quality outside 0..100.
	 */
	public static abstract class CompressibleRequest extends RequestParams{
		public Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
		public int quality = 100;
		protected CompressibleRequest() {
		}
		
	}
	/**
	 * Image share; the inherited title holds the image file path, and build code 3001 labels its
	 * replies.
	 */
	public static class ImageRequest extends RequestParams {
		/**
		 * 分享标题
		 */
		public String title7;
		/**
		 * 分享到Timeline活动
		 */
		public boolean timeline = false;
		/**
		 * 提示错误显示的信息
		 */
		public String tip;
		/**
		 * 是否显示result:code为WEIXIN_UNINSTALLED的错误，如果为false，则注意用tip获取错误信息，
		 *
		 */
		public boolean showToast = true;
		/**
		 * When set, the image is sent as a response to this transaction instead of as a new share.
		 */
		public String transaction;
		
		@Override
		protected int build() {
			return 3001;
		}
	}
	
	/**
	 * 分享图片，缩略图按指定格式和质量压缩
	 */
	public static class ScaledImageRequest extends CompressibleRequest{
		
		/**
		 * 分享文件地址路径
		 * 必须
		 */
		public String imagePath;
		/**
		 * 分享标题
		 */
		public String title8;
		
		/**
		 * 提示错误显示的信息
		 */
		public String tip;
		
		/**
		 * 是否显示result:code为WEIXIN_UNINSTALLED的错误，如果为false，则注意用tip获取错误信息，
		 *
		 */
		public boolean showToast = true;
		/**
		 * When set, the image is sent as a response to this transaction instead of as a new share.
		 */
		public String transaction;
		/**
		 * Private and false by default; shareScaledImage reads it for the scene and transaction
		 * prefix.
		 */
		private boolean timeline = false;
		
		@Override
		protected int build() {
			return 3009;
		}

		
	}

	/**
	 * File share; the inherited title holds the path of the file to attach, and build code 3007
	 * labels its replies.
	 */
	public static class FileShareRequest extends RequestParams {

		/**
		 * 文件标题
		 * 必须
		 */
		public String title5;

		/**
		 * 文件内容
		 * 必须
		 */
		public String description5;
		
		/**
		 * 提示错误显示的信息
		 */
		public String tip;

		/**
		 * 是否显示result:code为WEIXIN_UNINSTALLED的错误，如果为false，则注意用tip获取错误信息，
		 *
		 */
		public boolean showToast = true;
		
		
		/**
		 * 附加信息
		 */
		public String extInfo;
		
		/**
		 * Chooses the timeline scene and the "line_" transaction prefix.
		 */
		public boolean timeline = false;
		
		@Override
		protected int build() {
			return 3007;
		}
	}

	/**
	 * Emoji share; the inherited title holds the emoji file path, and build code 3002 labels its
	 * replies.
	 */
	public static class EmojiRequest extends RequestParams {

		/**
		 * 表情标题
		 */
		public String title6;

		/**
		 * 提示错误显示的信息
		 */
		public String tip;

		/**
		 * 是否显示result:code为WEIXIN_UNINSTALLED的错误，如果为false，则注意用tip获取错误信息，
		 *
		 */
		public boolean showToast = true;
		
		/**
		 * When set, the emoji is sent as a response to this transaction instead of as a new share.
		 */
		public String transaction;
		@Override
		protected int build() {
			return 3002;
		}
	}

	/**
	 * Web page share with build code 3003; url and description are required, and the inherited
	 * title is used as the thumbnail path when no bitmap is given.
	 */
	public static class WebpageRequest extends RequestParams {
		public String url;
		public String description6;
		
		/**
		 * Takes priority over loading from the title path, and is filled with the loaded bitmap
		 * when that path is used.
		 */
		public Bitmap thumbnail;
		
		/**
		 * When false, no thumbnail is attached and title may be empty.
		 */
		public boolean needThumb = true;
		/**
		 * 分享到Timeline活动
		 */
		public boolean timeline = false;
		/**
		 * 提示错误显示的信息
		 */
		public String tip;

		/**
		 * 是否显示result:code为WEIXIN_UNINSTALLED的错误，如果为false，则注意用tip获取错误信息，
		 *
		 */
		public boolean showToast = true;
		
		@Override
		protected int build() {
			return 3003;
		}
	}

	/**
	 * Opens the Weixin app with a caller-chosen intent action; build code 3004.
	 */
	public static class LaunchRequest extends RequestParams {

		/**
		 * Required intent action for the launcher intent; empty gives -1004.
		 */
		public String action;
		
		/**
		 * 提示错误显示的信息
		 */
		public String tip;
		
		/**
		 * 是否显示result:code为WEIXIN_UNINSTALLED的错误，如果为false，则注意用tip获取错误信息，
		 *
		 */
		public boolean showToast = true;
		@Override
		protected int build() {
			return 3004;
		}
	}

	/**
	 * Code 3005 makes a successful sign-in reply continue into requestAccessToken.
	 */
	public static class AccessTokenRequest extends AuthBaseRequest {

		@Override
		protected int build() {
			return 3005;
		}

	}
	
	/**
	 * Fetches user info with the cached token and open id; build code 3006.
	 */
	public static class UserInfoRequest extends RequestParams {

		/**
		 * 为true时不显示Progress
		 *
		 */
		public boolean checkCache = false;

		/**
		 * 是否显示Progress
		 *
		 */
		public boolean showProgress = true;

		/**
		 * 是否如果本地存在userInfo时继续使用Weixin网络
		 *
		 */
		public boolean continueOnCache = true;
		
		/**
		 * 是否继续根据设置的间隔时间更新userInfo
		 *
		 */
		public boolean refreshCache = true;
		
		@Override
		protected int build() {
			return 3006;
		}
	
	}
	/**
	 * Holds tip and showToast shared by the sign-in requests. Its own build returns 0, and the
	 * private constructor limits subclasses to those nested in this file.
	 */
	static class AuthBaseRequest extends RequestParams {
		/**
		 * 跳转错误显示的信息
		 */
		public String tip;
		/**
		 * 是否显示result:code为WEIXIN_UNINSTALLED的错误，如果为false，则注意用tip获取错误信息，
		 *
		 */
		public boolean showToast = true;
		
		private AuthBaseRequest() {

		}

		@Override
		protected int build() {
			return 0;
		}

	}
	/**
	 * Code 3008 makes a successful sign-in reply save the code and report success without trading
	 * it for a token.
	 */
	public static class AuthRequest extends AuthBaseRequest {

		@Override
		protected int build() {
			return 3008;
		}

	}
}
