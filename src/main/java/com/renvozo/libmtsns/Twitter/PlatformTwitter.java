/*
 * Drives Twitter login, image posting and cached user-info lookup through twitter4j for a host
 * activity. Login starts in onAction, which fetches an OAuth authentication URL on a worker thread
 * and opens TwitterLoginActivity with it; handleOAuthCallback later exchanges the verifier for an
 * access token, stores session and profile, then runs the action saved at login start. Requests
 * reach onRequest and are dispatched by parameter type, and pendingStatus lets only the latest
 * share report its result.
 */
package com.renvozo.libmtsns.Twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.libmtsns.Twitter.base.TwitterLoginActivity;
import com.renvozo.libmtsns.framwork.util.SNSLog;

import java.io.File;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

import unnamed.PlatformError;
import unnamed.PlatformHandler;
import unnamed.SnsResources2;
import unnamed.TwitterSessionStore;
import unnamed.TwitterUserInfo;

public class PlatformTwitter
		extends
		PlatformHandler {

	/**
	 * Cached client; requestAuthUrl sets it to null so the next getTwitter builds a fresh one, and
	 * handleOAuthCallback must reuse the same instance that requested the token.
	 */
	private Twitter twitter;
	private Thread shareThread = null;
	/**
	 * Action deferred until login finishes; it runs on a successful callback and is cleared on any
	 * failure so it cannot run later.
	 */
	private PendingAction listener2 = null;

	/**
	 * Most recent update passed to updateStatus; an update that finds a different value here after
	 * its network call returns without notifying.
	 */
	private StatusUpdate pendingStatus;

	public PlatformTwitter(Activity activity) {
		super(activity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// nop
	}

	@Override
	protected PlatformError createError(int errorType) {
		return null;
	}

	@Override
	public void release() {
		if (checkActivity()) {
			TwitterSessionStore.clearSession(getActivity());

			// 65538: 注销结果
			notifyResult(65538,
					new PlatformError(0, getActivity().getString(SnsResources2.StringIds.logout_success)));
		}
	}

	@Override
	protected void onAction(PendingAction nextAction) {
		if (checkActivity()) {
			// 65537: 登录结果
			notifyResult(65537, PlatformError.fromCode(getActivity(), -1009), (Object[]) null);
			listener2 = nextAction;

			// Fetching the URL is a network call, so it runs off the UI thread; result handling
			// and starting the login activity then hop back with runOnUiThread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String authUrl = requestAuthUrl();

					if (! checkActivity())
						return;
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							notifyResult(65537, PlatformError.fromCode(getActivity(), -1010), (Object[]) null);
							// A null or empty URL, as returned when requestAuthUrl catches a
							// TwitterException, drops the pending action and reports a login
							// failure.
							if (!TextUtils.isEmpty(authUrl)) {
								Intent intent = new Intent(getActivity(), TwitterLoginActivity.class);
								intent.putExtra("oauth_url", authUrl);
								getActivity().startActivity(intent);
							} else {
								listener2 = null;
								notifyResult(65537, new PlatformError(-1006, getActivity().getString(SnsResources2.StringIds.login_fail)));
							}
						}
					});
				}
			}).start();
		}
	}

	public static class StatusShareParams
			extends
			RequestParams {

		public boolean sync = false;

		@Override
		protected int build() {
			return 7001;
		}

	}

	public static class UserInfoParams
			extends
			RequestParams {

		@Override
		protected int build() {
			return 7002;
		}
	}

	@Override
	protected void onRequest(RequestParams request) {
		if (! checkActivity())
			return;

		if (request instanceof StatusShareParams) {
			handleStatus((StatusShareParams) request);
		} else if (request instanceof UserInfoParams) {
			handleUserInfo((UserInfoParams) request);
		}
	}

	private void handleUserInfo(UserInfoParams request) {
		if (request == null) {
			notifyResultTo(request.build(), PlatformError.fromCode(getActivity(), -1004), request.listener, new Object[0]);
		} else if (TwitterSessionStore.isUserInfoExpired(getActivity(), ((PlatformTwitterConfig) getPlatformConfig()).getUserInterval())) {
			TwitterSessionStore.clearSession(getActivity());
			notifyResultTo(request.build(), PlatformError.fromCode(getActivity(), -1002), request.listener, new Object[0]);
		} else {
			TwitterUserInfo info = TwitterSessionStore.loadUserInfo(getActivity());
			notifyResultTo(request.build(), PlatformError.fromCode(getActivity(), 0), request.listener, new Object[]{info});
		}
	}

	private void handleStatus(final StatusShareParams params) {
		// title carries the path of the image file and description the tweet text; the file must
		// exist before anything is posted.
		if (params == null || TextUtils.isEmpty(params.title)
				|| !new File(params.title).exists()) {
			notifyResultTo(params.build(),
					PlatformError.fromCode(getActivity(), -1004),
					params.listener, new Object[0]);
		} else {
			notifyResultTo(params.build(), new PlatformError(-1001, ""), params.listener, new Object[0]);
			final StatusUpdate update = new StatusUpdate(params.description);
			update.setMedia(new File(params.title));
			if (params.sync) {
				updateStatus(update, params);
			} else {
				shareThread = new Thread(new Runnable() {
					@Override
					public void run() {
						updateStatus(update, params);
					}
				});
				shareThread.start();
			}
		}

	}

	@Override
	public boolean isAuthorized() {
		return TwitterSessionStore.hasValidSession(getActivity());
	}

	public Twitter getTwitter() {
		// Built once from the configured key and secret; the stored access token is attached only
		// when a valid session exists, so a client made during login carries none.
		if (twitter == null) {
			PlatformTwitterConfig config = (PlatformTwitterConfig) getPlatformConfig();

			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setOAuthConsumerKey(config.getAppKey());
			cb.setOAuthConsumerSecret(config.getAppSecret());
			Configuration conf = cb.build();
			twitter = new TwitterFactory(conf).getInstance();

			if (TwitterSessionStore.hasValidSession(getActivity())) {
				AccessToken mAccessToken = TwitterSessionStore.loadSession(getActivity());
				twitter.setOAuthAccessToken(mAccessToken);
			}
		}
		return twitter;
	}

	public String requestAuthUrl() {

		// Dropping the client and any stored session first means the request token is fetched by a
		// client with no access token attached.
		twitter = null;
		if (TwitterSessionStore.hasValidSession(getActivity())) {
			TwitterSessionStore.clearSession(getActivity());
		}

		String oauthUrl = null;
		try {
			PlatformTwitterConfig config = (PlatformTwitterConfig) getPlatformConfig();
			oauthUrl = getTwitter().getOAuthRequestToken(config.getRediretUrl())
					.getAuthenticationURL();
		} catch (TwitterException e) {
			e.printStackTrace();
		}

		return oauthUrl;
	}

	/**
	 * OAuth
	 * 认证信息的回调
	 * 
	 * @param uri
	 * @return True 认证成功
	 */
	public boolean handleOAuthCallback(Uri uri) {
		boolean mIsLoginSucceed = false;

		// getTwitter here must return the client that fetched the request token in requestAuthUrl;
		// twitter4j keeps that token on the instance and pairs it with this verifier.
		String oauthVerifier = uri.getQueryParameter(PlatformTwitterConfig.URL_TWITTER_OAUTH_VERIFIER);
		try {
			AccessToken accessToken = getTwitter().getOAuthAccessToken(oauthVerifier);
			if (accessToken != null) {
				TwitterSessionStore.saveSession(getActivity(), accessToken);
				User user = getTwitter().showUser(accessToken.getUserId());
				mIsLoginSucceed = saveUserInfo(user);
			}
		} catch (TwitterException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block reports the outcome on every path, including caught exceptions,
			// and runs the deferred action only after the success notice.
			if (mIsLoginSucceed) {
				notifyResult(65537, new PlatformError(0, getActivity().getString(SnsResources2.StringIds.login_success)));
				if (listener2 != null) {
					listener2.run();
				}
			} else {
				listener2 = null;
				notifyResult(65537, new PlatformError(-1006, getActivity().getString(SnsResources2.StringIds.login_fail)));
			}
		}

		return mIsLoginSucceed;
	}

	/**
	 * 保存用户的信息
	 * 
	 * @param user
	 * @return 保存成功, 返回 true, 否则返回 false
	 */
	private boolean saveUserInfo(User user) {
		boolean succeed = false;
		if (user == null || !checkActivity())
			return succeed;

		TwitterUserInfo userInfo = new TwitterUserInfo();
		userInfo.userId = user.getId();// long id
		userInfo.screenName = user.getScreenName();// String screenName
		userInfo.name = user.getName();// String name
		userInfo.location = user.getLocation(); // String location
		userInfo.profileImageUrl = user.getProfileImageURL(); // String profileImageUrl

		// The screen name is saved even when the JSON step fails, and success depends only on the
		// JSON write.
		TwitterSessionStore.saveUserName(getActivity(), user.getScreenName());
		String userJsonStr = userInfo.toJson();
		if (!TextUtils.isEmpty(userJsonStr)) {
			SNSLog.debug("userJsonStr:" + userJsonStr);
			succeed = TwitterSessionStore.saveUserInfo(getActivity(), userJsonStr);
		}

		return succeed;
	}

	/**
	 * 分享图片到 twitter
	 * 
	 * @param update
	 */
	public void updateStatus(StatusUpdate update, StatusShareParams params) {
		boolean succeed = false;
		boolean shouldReauthWhenFailed = false;
		int errorCode = -1;
		try {
			// Set before the network call so a later call overwrites it: if share A is still
			// posting when share B starts, A finds B here and stays silent while B reports.
			pendingStatus = update;
			getTwitter().updateStatus(update);
			succeed = true;
		} catch (TwitterException e) {
			errorCode = e.getErrorCode();
			SNSLog.error("code" + e.getErrorCode() + " msg  " + "e.getMessage()" + e.getMessage()
					+ "  error message = " + e.getErrorMessage());

			// Expired or missing credentials are recognised only by these exact message texts; any
			// match turns the failure into a reauthorization.
			shouldReauthWhenFailed = "No authentication challenges found".equals(e.getMessage());
			shouldReauthWhenFailed |= "Received authentication challenge is null".equals(e.getMessage());
			shouldReauthWhenFailed |= "Invalid or expired token".equals(e.getErrorMessage());
		} catch (IllegalStateException e) {
			succeed = false;
			shouldReauthWhenFailed = true;
			SNSLog.error("share twitter: succeed false e " + e.getMessage());
		}

		// 已有更新的分享请求时不回调
		if (pendingStatus != update) {
			SNSLog.debug("Last update status != update so not callback:" + succeed);
			return;
		}
		pendingStatus = null;
		SNSLog.debug("UpdateStatus callback succeed" + succeed);

		

		if (checkActivity()) {
			// Order matters: success first, then reauthorization, which clears the session and
			// reports -1002, then error 187 reported with the repeated-message tip, and -1006 for
			// anything else.
			if (succeed) {
				notifyResultTo(params.build(), new PlatformError(0, getActivity().getString(SnsResources2.StringIds.share_success)), params.listener, new Object[0]);
			} else if (shouldReauthWhenFailed) {
				TwitterSessionStore.clearSession(getActivity());
				notifyResultTo(params.build(), PlatformError.fromCode(getActivity(), -1002), params.listener, new Object[0]);
			} else if (errorCode == 187) {
				notifyResultTo(params.build(), new PlatformError(187, getActivity().getString(SnsResources2.StringIds.sns_repeat_same_msg_tips)), params.listener, new Object[0]);
			} else {
				notifyResultTo(params.build(), PlatformError.fromCode(getActivity(), -1006), params.listener, new Object[0]);
			}
		}
	}

}
