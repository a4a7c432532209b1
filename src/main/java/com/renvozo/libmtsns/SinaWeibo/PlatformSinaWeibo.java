/*
 * Connects an Android activity to Sina Weibo for OAuth login, logout, status posting with
 * pictures, follow checks, following users, @-user search and fetching profile info. Login runs
 * through the Weibo SDK's SsoHandler, stores the session in WeiboSessionStore, and then runs any
 * pending action. Later requests read the token from that store. Each request type is dispatched
 * to a method that sends its HTTP call through SinaWeiboApi or TaskExecutorHolder. Every callback
 * checks checkActivity() before it reports anything, and API error codes are turned into localized
 * messages by createError.
 */
package com.renvozo.libmtsns.SinaWeibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.HttpParam;
import unnamed.PlatformError;
import unnamed.PlatformHandler;
import unnamed.SinaResources;
import unnamed.SinaWeiboApi;
import unnamed.TaskExecutorHolder;
import unnamed.TransferCallback;
import unnamed.WeiboSessionStore;
import unnamed.WeiboUserInfo;

/**
 * 新浪微博分享
 */
public class PlatformSinaWeibo extends PlatformHandler {

	/** 微博授权信息 */
	private AuthInfo authInfo;

    /**
     * Created anew on each onAction call and kept so that onActivityResult can pass the SSO result
     * back to it; while it is null, activity results are only logged.
     */
    private SsoHandler ssoHandler;

	/**
	 * getAuthInfo() reads the platform config, so super(activity) must run first. WbSdk.install
	 * then registers the app with the SDK before any authorize call.
	 */
	public PlatformSinaWeibo(Activity activity){
		super(activity);
		AuthInfo mAuthInfo = getAuthInfo();
		WbSdk.install(getActivity(), mAuthInfo);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SNSLog.debug("requestCode:"+requestCode+" resultCode:"+resultCode+" data:"+data+" mSsoHandler:"+ ssoHandler);
		// Only the handler from the latest onAction receives the result; if no login has started
		// in this instance, the result is dropped.
		if (ssoHandler != null) {
			ssoHandler.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onAction(final PendingAction action) {
		if(checkActivity()){
            // All WebView cookies are cleared before authorizing, so a web login page starts
            // without cookies left from an earlier session. The same clearing is done in
            // release().
            CookieSyncManager.createInstance(getActivity());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();

            ssoHandler = new SsoHandler(getActivity());
            ssoHandler.authorize(new WbAuthListener() {

				@Override
				public void onComplete(Oauth2AccessToken token) {
					SNSLog.debug("onComplete");
					if(checkActivity()){
						// The raw token is persisted through AccessTokenKeeper before validation, so
						// it is written even when isSessionValid fails below.
						AccessTokenKeeper.writeAccessToken(getActivity(), token);
						// A second token is built from the token string, the expiry time as a
						// string and the refresh token. The uid and the optional "userName" bundle
						// entry are saved separately, since that copy does not carry them.
						String accessToken = token.getToken();
						String expiresIn = String.valueOf(token.getExpiresTime());
						String uid = token.getUid();
						String refreshToken = token.getRefreshToken();
						Bundle bundle = token.getBundle();
						String userName = bundle.getString("userName");
						Oauth2AccessToken mAccessToken = new Oauth2AccessToken(accessToken, expiresIn);
						mAccessToken.setRefreshToken(refreshToken);
						// Only a valid session is saved and reported, and only then does the
						// deferred action run. When validation fails the user sees a Toast, and
						// the listener gets no notifyResult call.
						if (mAccessToken.isSessionValid()) {
							// 保存 Token
							WeiboSessionStore.saveSession(getActivity(), mAccessToken, uid);
							if(userName != null){
								WeiboSessionStore.saveUserName(getActivity(), userName);
							}
							notifyResult(0x10001, new PlatformError(0, getActivity().getString(SinaResources.SinaStrings.login_success)));
							if(action != null){
								action.run();
							}
						} else {
							String code = bundle.getString("code");
							String message = getActivity().getString(SinaResources.SinaStrings.weibosdk_demo_toast_auth_failed);
							// For example, an empty "code" leaves the plain failure text, while a
							// code of "abc" appends "\nObtained the code: abc".
							if (!TextUtils.isEmpty(code)) {
								message = message + "\nObtained the code: " + code;
							}
							Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
						}
					}
				}

				@Override
				public void onCancel() {
					SNSLog.debug("onCancel");
					if(checkActivity()){
						// A cancel reports only a status for 0x10001 and carries no PlatformError,
						// unlike the success and exception paths.
						notifyStatus(0x10001);
					}
				}

				@Override
				public void onWeiboException(WeiboException e) {
					SNSLog.debug("onWeiboException");
					if(checkActivity()){
						// SDK exceptions are reported with code -1006 and the SDK's own message
						// text.
						notifyResult(0x10001, new PlatformError(-1006, e.getErrorMessage()));
					}
				}
			});
		}
	}

	@Override
	public void release() {
		// Logout on the client side removes cookies and the stored session without calling the
		// server. Revoking the grant on the server is done by executeLogout.
		if(checkActivity()){
			CookieSyncManager.createInstance(getActivity());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
			WeiboSessionStore.clearSession(getActivity());
			notifyResult(0x10002, new PlatformError(0, getActivity().getString(SinaResources.SinaStrings.logout_success)));
		}
	}

	@Override
	public boolean isAuthorized() {
		return WeiboSessionStore.hasValidSession(getActivity());
	}

	@Override
	protected void onRequest(RequestParams params) {
		// Dispatch is by runtime type. A RequestParams subclass not listed here is ignored and
		// gets no callback.
		if(params instanceof ShareStatusRequest){
			shareStatus((ShareStatusRequest)params);
		}else if(params instanceof FriendshipRequest){
			queryFriendship((FriendshipRequest)params);
		}else if(params instanceof FollowRequest){
			followUser((FollowRequest)params);
		}else if(params instanceof FriendsRequest){
			searchAtUsers((FriendsRequest)params);
		}else if(params instanceof UserInfoRequest){
			fetchUserInfo((UserInfoRequest)params);
		}else if(params instanceof LogoutRequest){
			executeLogout((LogoutRequest)params);
		}
	}

	private void shareStatus(final ShareStatusRequest params){
		// Rejected with -1004 when the description is empty, or when both title and picturePaths
		// are empty. For example, description "hi" with title empty and two picture paths passes,
		// while description "" always fails.
		if((TextUtils.isEmpty(params.title) && (params.picturePaths == null || params.picturePaths.size()<=0)) || TextUtils.isEmpty(params.description)){
			notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), -1004), params.listener);
		}else{
			// -1001 with an empty message is sent before any upload starts.
			notifyResultTo(params.build(),new PlatformError(-1001, ""), params.listener);
			// A non-empty title is treated as a file path. If that file is missing, a second
			// result (-1004) follows the -1001 already sent; if it exists, only the single-picture
			// upload runs, and picturePaths is not used.
			if(!TextUtils.isEmpty(params.title)){
				if(!new File(params.title).exists()){
					notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), -1004), params.listener);
				}else{
					uploadPicture(params);
				}
			}else{
				uploadPictures(params);
			}
		}
	}

	private void uploadPicture(final ShareStatusRequest params){
		SinaWeiboApi.uploadStatus(WeiboSessionStore.readToken(getActivity()), params, new TransferCallback() {

			@Override
			public void onProgress(String tag, long taskId, int progress) {
				// Progress below 100 is not forwarded, so the listener only hears when the upload
				// is complete.
				if(checkActivity() && progress>=100){
					notifyProgressTo(params.build(),progress, params.listener);
				}
			}

			@Override
			public void onError(String tag, long taskId, int errorCode, Exception e) {
				if(checkActivity()){
					notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), -1005), params.listener);
				}
			}

			@Override
			public boolean onResult(String tag, long taskId, String result) {
				if(checkActivity() && result!=null){
					try {
						JSONObject json = new JSONObject(result);
						// A response with "id" counts as success. Otherwise "error_code" is read;
						// if it is missing, getInt throws, the exception is only printed, and
						// false is returned with no result reported.
						if(json.has("id")){
							notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), 0), params.listener);
							return true;
						}else{
							int errorCode = json.getInt("error_code");
							notifyResultTo(params.build(),createError(errorCode), params.listener);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		});
	}

	private void uploadPictures(final ShareStatusRequest params){
		List<String> urls = new ArrayList<String>();
		if(params.picturePaths!=null && params.picturePaths.size()>0){
			urls.addAll(params.picturePaths);
		}
		// The paths are copied so that a null picturePaths becomes an empty list.
		final int mCount = urls.size();

		ArrayList<HttpParam> httpParams = new ArrayList<HttpParam>();
		final ArrayList<String> valueList = new ArrayList<String>();
        final String token = WeiboSessionStore.readToken(getActivity());
		for(int i=0; i<mCount; i++){
			File mFile = new File(urls.get(i));
			// Paths whose file does not exist are skipped without any report, so mCount2 counts
			// only the existing files. All uploads and the final text post share the single token
			// read above.
			if (mFile.exists()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("access_token", token);
                map.put("pic", mFile);
				HttpParam mParam = new HttpParam("https://api.weibo.com/2/statuses/upload_pic.json",map);
				httpParams.add(mParam);
			}
        }

		// mCount3 adds one step for the text post, so picture progress is scaled to leave room for
		// it.
		final int mCount2=httpParams.size();
		// 图片上传之后还有一步发送文字
		final int mCount3=mCount2+1;
		HttpParam[] mHttpParams = new HttpParam[httpParams.size()];
		httpParams.toArray(mHttpParams);
		TransferCallback mCallback = new TransferCallback() {

			@Override
			public void onProgress(String tag, long taskId, int progress) {
				if(checkActivity()){
					// For example, with 3 pictures (mCount2 = 3, mCount3 = 4), upload progress 100
					// becomes 100 × 0.75 = 75. With 0 pictures the factor is 0, so every progress
					// value reported here is 0.
					int mProgress = (int) (progress * ((float) mCount2 / mCount3));
					notifyProgressTo(params.build(),mProgress, params.listener);
				}
			}

			@Override
			public void onError(String tag, long taskId, int errorCode, Exception e) {
				if(checkActivity()){
					notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), -1005), params.listener);
				}
			}

			@Override
			public boolean onResult(String tag, long taskId, String result) {
				// Stays -1006 when the result is null or not valid JSON, so any reply that cannot
				// be parsed is reported with -1006.
				int errorCode = -1006;
				if(checkActivity()){
					JSONObject json = null;
					if(result != null){
						try {
							json = new JSONObject(result);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					if(json != null){
						if(json.has("pic_id")){
							// Each successful upload adds its "pic_id" to valueList, which
							// onAllComplete reads once all uploads have run.
							valueList.add(json.optString("pic_id"));
							errorCode = 0;
						}else{
							// A JSON reply with neither "pic_id" nor "error_code" falls back to
							// -1006.
							errorCode = json.optInt("error_code", -1006);
						}
					}

					if(errorCode == 0){
						return true;
					}else{
						notifyResultTo(params.build(),createError(errorCode), params.listener);
					}
				}
				return false;
			}

			@Override
			public void onAllComplete() {
				// valueList may hold fewer ids than there were uploads, because failed uploads add
				// nothing. Any ids collected are still joined and posted.
				int count = valueList.size();
				if(checkActivity()){
					String picID = null;
					if(count>0){
						// Ids are joined with commas and null entries skipped; for example ["a",
						// null, "b"] gives "a,b" once the trailing comma is removed. With no ids,
						// picID stays null and the status is posted without pictures.
						StringBuilder b = new StringBuilder();
						for(String id:valueList){
							if(id==null) continue;
							b.append(id).append(",");
						}
						if(b.length()>0){
							b.deleteCharAt(b.length()-1);
						}
						picID = b.toString();
					}
					postStatusText(picID, token, params);
				}
			}
		};
		// With async set, executeAsync is used; otherwise execute is called with the same callback
		// and parameters.
		if(params.async){
			TaskExecutorHolder.getInstance().executeAsync(mCallback, mHttpParams);
		}else{
			TaskExecutorHolder.getInstance().execute(mCallback, mHttpParams);
		}
	}

	private void postStatusText(String picID, String token, final ShareStatusRequest params){

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("access_token", token);
		map.put("status", params.description);
		// pic_id is sent only when at least one picture id was collected.
		if(!TextUtils.isEmpty(picID)) map.put("pic_id", picID);
		// Location is added only when both latitude and longitude are set; if only one is set,
		// neither is sent.
		if(params.latitude!=null && params.longitude!=null){
			map.put("lat", params.latitude);
			map.put("long", params.longitude);
		}
		// The text post goes to a different endpoint from the picture uploads and carries the
		// description as "status".
		HttpParam param = new HttpParam("https://api.weibo.com/2/statuses/upload_url_text.json",map);
		TransferCallback mCallback2 = new TransferCallback() {

			@Override
			public void onProgress(String tag, long taskId, int progress) {
				// As with the single-picture upload, only completion progress (100 or more)
				// reaches the listener.
				if(checkActivity() && progress>=100){
					notifyProgressTo(params.build(),progress, params.listener);
				}
			}

			@Override
			public void onError(String tag, long taskId, int errorCode, Exception e) {
				if(checkActivity()){
					notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), -1005), params.listener);
				}
			}

			@Override
			public boolean onResult(String tag, long taskId, String result) {
				if(checkActivity() && result!=null){
					try {
						JSONObject json = new JSONObject(result);
						// The same handling as uploadPicture: "id" means success, and a missing
						// "error_code" ends in a printed exception with no result reported.
						if(json.has("id")){
							notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), 0), params.listener);
							return true;
						}else{
							int errorCode = json.getInt("error_code");
							notifyResultTo(params.build(),createError(errorCode), params.listener);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		};
		if(params.async){
			TaskExecutorHolder.getInstance().executeAsync(mCallback2, param);
		}else{
			TaskExecutorHolder.getInstance().execute(mCallback2, param);
		}
	}

	private void queryFriendship(final FriendshipRequest params){
		// A null request or an empty targetUserId is answered with -1004, and no -1001 is sent in
		// that case.
		if(params != null && !TextUtils.isEmpty(params.targetUserId)){
			notifyResultTo(params.build(),new PlatformError(-1001, ""), params.listener);
			SinaWeiboApi.queryFriendship(getActivity(), params, new TransferCallback() {

				@Override
				public void onError(String tag, long taskId, int errorCode, Exception e) {
					if(checkActivity()){
						notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), -1005), params.listener);
					}
				}

				@Override
				public boolean onResult(String tag, long taskId, String result) {
					if(checkActivity()){
						if(!TextUtils.isEmpty(result)){
							try {
								JSONObject json = new JSONObject(result);
								// When "source" is present, its "followed_by" flag is sent as the
								// extra result with code 0, and that flag is also returned, so a
								// return of false here means "not followed" rather than a failure.
								if(json.has("source")){
									Boolean value = json.getJSONObject("source").optBoolean("followed_by");
									if(value!=null){
										notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), 0), params.listener, value);
										return value;
									}
								}
								// This branch does not return, so after the mapped error the
								// listener also receives the -1006 report below.
								if(json.has("error_code")){
									int errorCode = json.getInt("error_code");
									notifyResultTo(params.build(),createError(errorCode), params.listener);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						// Reached for an empty result, a parse failure, or a reply with neither
						// "source" nor a returning branch. The extra value is false.
						notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), -1006), params.listener, false);
					}
					return false;
				}
			});
		}else{
			notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), -1004), params.listener);
		}
	}

	private void followUser(final FollowRequest params){
		// The target user comes from params.userId; a null request or empty id gets -1004 without
		// a -1001.
		if(params != null && !TextUtils.isEmpty(params.userId)){
			notifyResultTo(params.build(),new PlatformError(-1001, ""), params.listener);
			SinaWeiboApi.createFriendship(getActivity(), params, new TransferCallback() {

				@Override
				public void onError(String tag, long taskId, int errorCode, Exception e) {
					if(checkActivity()){
						SNSLog.debug("onError:" + errorCode + " e:" + e);
						notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), -1005), params.listener);
					}
				}

				@Override
				public boolean onResult(String tag, long taskId, String result) {
					SNSLog.debug(" taskCallback: "+result);
					if(checkActivity()){
						if(!TextUtils.isEmpty(result)){
							try {
								JSONObject json = new JSONObject(result);
								// "id" in the reply means the follow succeeded, and true is passed
								// as the extra value.
								if(json.has("id")){
									notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), 0), params.listener, true);
									return true;
								}else if(json.has("error_code") && json.has("error")){
									notifyResultTo(params.build(), createError(json.optInt("error_code")), params.listener, false);
									return false;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), -1006), params.listener, false);
					}
					return false;
				}
			});
		}else{
			notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), -1004), params.listener);
		}
	}

	private void searchAtUsers(final FriendsRequest params){
		// The request needs a non-empty screenName; the token is read from the stored session.
		if(params != null && !TextUtils.isEmpty(params.screenName)){
			notifyResultTo(params.build(), new PlatformError(-1001, ""), params.listener);
			SinaWeiboApi.searchAtUsers(WeiboSessionStore.readToken(getActivity()), params, new TransferCallback() {

				@Override
				public void onError(String tag, long taskId, int errorCode, Exception e) {
					if(checkActivity()){
						notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), -1005), params.listener);
					}
				}

				@Override
				public boolean onResult(String tag, long taskId, String result) {
					ArrayList<String> userNames = new ArrayList<String>();
					if(checkActivity()){
						if(result!=null){
							try {
								// The reply must be a JSON array whose objects each have
								// "nickname". If a later entry lacks it, the names gathered so far
								// are still sent with the -1006 report below.
								JSONArray jsonArray = new JSONArray(result);
								int length_ = jsonArray.length();
								for (int i=0; i<length_; i++) {
									userNames.add(jsonArray.getJSONObject(i).getString("nickname"));
								}
								notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), 0), params.listener, userNames);
								return true;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), -1006), params.listener,userNames);
					}
					return false;
				}
			});
		}else{
			notifyResultTo(params.build(), PlatformError.fromCode(getActivity(), -1004), params.listener);
		}
	}

	@Override
	public int[] getRequestCodes() {
		// The SSO request codes are taken from PlatformWeiboSSOShare, so both classes use the same
		// codes for activity results.
		return PlatformWeiboSSOShare.ssoRequestCodes;
	}

	/**
	 * Each request class returns a fixed id from build(). That id is the first argument of every
	 * notifyResultTo for the request, so listeners can tell the request types apart: 2001 for
	 * sharing, up to 2006 for following.
	 */
	public static class ShareStatusRequest extends RequestParams{
		public ArrayList<String> picturePaths;
		public String latitude;
		public String longitude;
		public boolean async = false;

		@Override
		protected int build() {
			return 2001;
		}

	}

	public static class LogoutRequest extends RequestParams{
		public boolean forceLogout = false;

		@Override
		protected int build() {
			return 2002;
		}

	}

	public static class FriendsRequest extends RequestParams{
		public String screenName;
		public boolean hasMore = false;

		@Override
		protected int build() {
			return 2003;
		}

	}

	public static class UserInfoRequest extends RequestParams{
		public boolean forceUpdate = false;
		public boolean useCachedData = true;
        public boolean skipCacheCheck = false;

        @Override
		protected int build() {
			return 2004;
		}
	}

	public static class FriendshipRequest extends RequestParams{
		public String targetUserId;
		public boolean isFollowing = false;

		@Override
		protected int build() {
			return 2005;
		}
	}

	public static class FollowRequest extends RequestParams{
		public String userId;
		public boolean isFollowed = false;

		@Override
		protected int build() {
			return 2006;
		}
	}

    public void executeLogout(final LogoutRequest params) {
        Oauth2AccessToken session = WeiboSessionStore.loadSession(getActivity());
        // The server call is made only with a stored session that is still valid. Otherwise the
        // result goes out under 0x10002 rather than params.build(), with -1003.
        if (session != null && session.isSessionValid()) {
            SinaWeiboApi.revokeAuthorization(session.getToken(), params, new TransferCallback() {

                @Override
                public boolean onResult(String tag, long taskId, String result) {
                    SNSLog.debug("taskCallback:" + result);
                    if(checkActivity()){
                        if(!TextUtils.isEmpty(result)){
                            try {
                                JSONObject json = new JSONObject(result);
                                String value = json.optString("result");
                                SNSLog.debug("value "+value);
                                // The stored session is cleared only when "result" equals "true",
                                // ignoring case; any other reply leaves it in place.
                                if ("true".equalsIgnoreCase(value)) {
                                    WeiboSessionStore.clearSession(getActivity());
                                    notifyResultTo(params.build(),new PlatformError(0, getActivity().getString(SinaResources.SinaStrings.weibosdk_demo_logout_success)), params.listener);
                                    return true;
                                }else{
                                    // Falls through after this report, so the listener also
                                    // receives -1006 below. A missing "error_code" gives 0 through
                                    // optInt.
                                    int errorCode = json.optInt("error_code");
                                    notifyResultTo(params.build(),createError(errorCode), params.listener);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
                        notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), -1006), params.listener);
					}
					return false;
				}

				@Override
                public void onError(String tag, long taskId, int errorCode, Exception e) {
                    if(checkActivity()){
                        // A network error is reported with -1003 and the logout-failed text,
                        // unlike other requests, which use -1005.
                        notifyResultTo(params.build(),new PlatformError(-1003, getActivity().getString(SinaResources.SinaStrings.weibosdk_demo_logout_failed)), params.listener);
                    }
                }
            });
        } else {
			notifyResultTo(0x10002, new PlatformError(-1003, getActivity().getString(SinaResources.SinaStrings.login_first)), params.listener);
		}
	}

	private void fetchUserInfo(final UserInfoRequest params){
		// Unless skipCacheCheck is set, cached info is sent first, and the network is used only
		// when the cache has expired.
		if(!params.skipCacheCheck){
			WeiboUserInfo userInfo = WeiboSessionStore.loadUserInfo(getActivity());
			if(userInfo != null){
				// The cached profile reaches the listener with code 0 before any refresh, so a
				// listener may get two results for one request.
				notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), 0), params.listener, userInfo);

				// With useCachedData false, the method stops after sending the cache, even if the
				// cache has expired. With no cache, this check does not run.
				if(!params.useCachedData){
					SNSLog.info("You choose no check data lately");
					return;
				}
			}

			// Expiry is judged against the user interval from PlatformSinaWeiboConfig. If the
			// cache is still fresh, no request is made, and with no cache stored the listener gets
			// no result.
			if(!WeiboSessionStore.isUserInfoExpired(getActivity(), ((PlatformSinaWeiboConfig)getPlatformConfig()).getUserInterval())){
				SNSLog.info("No need to update UserInfo");
				return;
			}
		}

		// Reached when skipCacheCheck is set or the cache has expired. The stored token and uid
		// are used, and forceUpdate is passed to the API.
		notifyResultTo(params.build(),new PlatformError(-1001, ""), params.listener);
		SinaWeiboApi.queryUserInfo(WeiboSessionStore.readToken(getActivity()),
		        WeiboSessionStore.readUid(getActivity()), params.forceUpdate, new TransferCallback() {
			
			@Override
			public boolean onResult(String tag, long taskId, String result) {
				if(checkActivity()){
					if(!TextUtils.isEmpty(result)){
						try {
							JSONObject json = new JSONObject(result);
							// "screen_name" marks a profile reply. The info is reported only after
							// it is parsed and saved; if either step fails, the -1006 report below
							// follows.
							if(json.has("screen_name")){
								WeiboUserInfo userInfo = WeiboSessionStore.parseUserInfo(result);
								if(userInfo != null){
									if (WeiboSessionStore.saveUserInfo(getActivity(), result)) {
										notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), 0), params.listener, userInfo);
										return true;
									}
								}
							}else{
								int errorCode = json.optInt("error_code");
								notifyResultTo(params.build(),createError(errorCode), params.listener);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Also reached after a mapped error_code, since that branch does not return.
					notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), -1006), params.listener);
				}
				return false;
			}
			
			@Override
			public void onError(String tag, long taskId, int errorCode, Exception e) {
				if(checkActivity()){
					notifyResultTo(params.build(),PlatformError.fromCode(getActivity(), -1005), params.listener);
				}
			}
		});
	}

	@Override
	protected PlatformError createError(int errorCode) {
		// share_error_unknow is the default resource for codes that are not listed.
		int code = SinaResources.SinaStrings.share_error_unknow;
		switch (errorCode) {
		case 10001:
			code = SinaResources.SinaStrings.sina_error_1;
			break;
		case 10002:
			code = SinaResources.SinaStrings.sina_error_2;
			break;
		case 10003:
			code = SinaResources.SinaStrings.sina_error_3;
			break;
		case 10004:
			code = SinaResources.SinaStrings.sina_error_4;
			break;
		case 10005:
			code = SinaResources.SinaStrings.sina_error_5;
			break;
		case 10006:
			code = SinaResources.SinaStrings.sina_error_6;
			break;
		case 10007:
			code = SinaResources.SinaStrings.sina_error_7;
			break;
		case 10008:
			code = SinaResources.SinaStrings.sina_error_8;
			break;
		case 10009:
			code = SinaResources.SinaStrings.sina_error_9;
			break;
		case 10010:
			code = SinaResources.SinaStrings.sina_error_10;
			break;
		case 10011:
			code = SinaResources.SinaStrings.sina_error_11;
			break;
		case 10012:
			code = SinaResources.SinaStrings.sina_error_12;
			break;
		case 10013:
			code = SinaResources.SinaStrings.sina_error_13;
			break;
		case 10014:
			code = SinaResources.SinaStrings.sina_error_14;
			break;
		case 10016:
			code = SinaResources.SinaStrings.sina_error_15;
			break;
		case 10017:
			code = SinaResources.SinaStrings.sina_error_16;
			break;
		case 10018:
			code = SinaResources.SinaStrings.sina_error_17;
			break;
		case 10020:
			code = SinaResources.SinaStrings.sina_error_18;
			break;
		case 10021:
			code = SinaResources.SinaStrings.sina_error_19;
			break;
		case 10022:
			code = SinaResources.SinaStrings.sina_error_20;
			break;
		case 10023:
			code = SinaResources.SinaStrings.sina_error_21;
			break;
		case 10024:
			code = SinaResources.SinaStrings.sina_error_22;
			break;
		case 20001:
			code = SinaResources.SinaStrings.sina_error_23;
			break;
		case 20002:
			code = SinaResources.SinaStrings.sina_error_24;
			break;
		case 20003:
			code = SinaResources.SinaStrings.sina_error_25;
			break;
		case 20005:
			code = SinaResources.SinaStrings.sina_error_26;
			break;
		case 20006:
			code = SinaResources.SinaStrings.sina_error_27;
			break;
		case 20007:
			code = SinaResources.SinaStrings.sina_error_28;
			break;
		case 20008:
			code = SinaResources.SinaStrings.sina_error_29;
			break;
		case 20009:
			code = SinaResources.SinaStrings.sina_error_30;
			break;
		case 20012:
			code = SinaResources.SinaStrings.sina_error_31;
			break;
		case 20013:
			code = SinaResources.SinaStrings.sina_error_32;
			break;
		case 20014:
			code = SinaResources.SinaStrings.sina_error_33;
			break;
		case 20015:
			code = SinaResources.SinaStrings.sina_error_34;
			break;
		case 20016:
			code = SinaResources.SinaStrings.sina_error_35;
			break;
		case 20017:
			code = SinaResources.SinaStrings.sina_error_36;
			break;
		case 20018:
			code = SinaResources.SinaStrings.sina_error_37;
			break;
		case 20019:
			code = SinaResources.SinaStrings.sina_error_38;
			break;
		case 20020:
			code = SinaResources.SinaStrings.sina_error_39;
			break;
		case 20021:
			code = SinaResources.SinaStrings.sina_error_40;
			break;
		case 20022:
			code = SinaResources.SinaStrings.sina_error_41;
			break;
		case 20031:
			code = SinaResources.SinaStrings.sina_error_42;
			break;
		case 20032:
			code = SinaResources.SinaStrings.sina_error_43;
			break;
		case 20046:
			code = SinaResources.SinaStrings.sina_error_53;
			break;
		case 20101:
			code = SinaResources.SinaStrings.sina_error_44;
			break;
		case 20102:
			code = SinaResources.SinaStrings.sina_error_45;
			break;
		case 20103:
			code = SinaResources.SinaStrings.sina_error_46;
			break;
		case 20104:
			code = SinaResources.SinaStrings.sina_error_47;
			break;
		case 20109:
			code = SinaResources.SinaStrings.sina_error_48;
			break;
		case 20111:
			code = SinaResources.SinaStrings.sina_error_49;
			break;
		case 20201:
			code = SinaResources.SinaStrings.sina_error_50;
			break;
		case 20203:
			code = SinaResources.SinaStrings.sina_error_51;
			break;
		case 20204:
			code = SinaResources.SinaStrings.sina_error_52;
			break;
		case 20506:
			code = SinaResources.SinaStrings.sina_error_62;
			break;
		case 21311:
			code = SinaResources.SinaStrings.sina_error_54;
			break;
		case 21312:
			code = SinaResources.SinaStrings.sina_error_56;
			break;
		case 21313:
			code = SinaResources.SinaStrings.sina_error_55;
			break;
		case 21314:
			// These codes do not get a Weibo-specific message and return
			// PlatformError.fromCode(-1002) directly, skipping the message built below.
			return PlatformError.fromCode(getActivity(), -1002);
		case 21315:
			return PlatformError.fromCode(getActivity(), -1002);
		case 21316:
			return PlatformError.fromCode(getActivity(), -1002);
		case 21317:
			return PlatformError.fromCode(getActivity(), -1002);
		case 21327:
			return PlatformError.fromCode(getActivity(), -1002);
		case 21332:
			return PlatformError.fromCode(getActivity(), -1002);
		case 21501:
			return PlatformError.fromCode(getActivity(), -1002);
		case 21318:
			code = SinaResources.SinaStrings.sina_error_58;
			break;
		case 21319:
			code = SinaResources.SinaStrings.sina_error_59;
			break;
		case 21320:
			code = SinaResources.SinaStrings.sina_error_60;
			break;
		case 21321:
			code = SinaResources.SinaStrings.sina_error_61;
			break;
		default:
			break;
		}

		// Only the fallback message adds the raw code. For example, code 12345 gives the
		// unknown-error text followed by "(12345)", while 10001 gives the sina_error_1 text alone.
		String message = getActivity().getString(code);
		if(code == SinaResources.SinaStrings.share_error_unknow){
			message = message + "("+errorCode+")";
		}
		// The returned error keeps the original API code, not the resource id.
		return new PlatformError(errorCode, message);
	}

	private AuthInfo getAuthInfo(){
		// Built once from the config and cached in authInfo, so changes to the config after the
		// constructor do not affect it.
		if(authInfo == null){
			PlatformSinaWeiboConfig config = (PlatformSinaWeiboConfig) getPlatformConfig();
			String scope = config.getScope();
			// An empty configured scope is replaced by a fixed default list of permissions.
			if(TextUtils.isEmpty(scope)){
				scope = "email,direct_messages_read,direct_messages_write," +
						"friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
						"invitation_write";
			}
			authInfo = new AuthInfo(getActivity(), config.getAppKey(), config.getRediretUrl(), scope);
		}
		return authInfo;
	}

}
