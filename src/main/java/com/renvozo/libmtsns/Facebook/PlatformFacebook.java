/*
 * Adapts the Facebook Android SDK to the PlatformHandler framework: it logs a user in, fetches and
 * stores the user's profile, and carries out share, invite, page and permission requests. Requests
 * arrive in onRequest as RequestParams subclasses. Each subclass's build() value is used both as
 * the id passed to notifyResultTo and as the key in pendingCallbacks. Asynchronous SDK calls are
 * wrapped in a ResultCallback and stored through registerCallback, which cancels an earlier
 * callback under the same id; release cancels whatever is still stored. Login and invite results
 * come back through onActivityResult into one lazily created CallbackManager, and failures are
 * turned into PlatformError codes by handleRequestError and handleException.
 */
package com.renvozo.libmtsns.Facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookGraphResponseException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.WebDialog;
import com.facebook.internal.Utility;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.renvozo.libmtsns.framwork.util.SNSLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FacebookPage;
import unnamed.FacebookPermissions;
import unnamed.FacebookSessionStore;
import unnamed.FacebookUser;
import unnamed.PackageUtil;
import unnamed.PlatformError;
import unnamed.PlatformHandler;
import unnamed.PlatformListener;
import unnamed.R;
import unnamed.ShareImage;
import unnamed.ToastUtil2;

/**
 * Login progress and results are reported under id 65537 and logout under 65538. A
 * publish-permission request started by requestPublishPermission reports under 6009. Every other
 * request reports under its own build() value. Code -1008 goes with cancel messages. Code -1005
 * goes with the network-error string. Code -1002 is sent when a permission or session is missing,
 * and is usually followed by a new login.
 */
public class PlatformFacebook extends PlatformHandler {
    /** SDK 处理回调的管理器 **/
    private CallbackManager callbackManager;

    /** 正在执行异步请求的回调集合，在 release 时取消回调 **/
    SparseArray<ResultCallback> pendingCallbacks = new SparseArray<ResultCallback>();

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 登录 / 权限状态
     */
    public enum PermissionsState {
        /**
         * 未登录
         */
        NO,

        /**
         * 只有只读权限
         */
        READ,

        /**
         * 只有发布权限
         */
        PUBLISH,

        /**
         * 全部权限
         */
        ALL
    }

    /**
     * getPlatformConfig() is cast to PlatformFacebookConfig, so this handler must be configured
     * with that config type or construction throws ClassCastException.
     */
    public PlatformFacebook(Activity activity) {
        super(activity);
        // The app key and application context are handed to FacebookSdk before anything else uses the SDK.
        String appKey = ((PlatformFacebookConfig) getPlatformConfig()).getAppKey();
        Log.d("facebooklog", "PlatformFacebook: appKey "+appKey);
        FacebookSdk.setApplicationId(appKey);
        FacebookSdk.sdkInitialize(activity.getApplicationContext());

        // 覆盖默认的 loading 对话框
        WebDialog.setWebDialogTheme(R.style.sns_progressdialog);
    }

    /**
     * The request codes are shared with PlatformFacebookSSOShare, so both handlers answer to the
     * same set of activity-result codes.
     */
    @Override
    public int[] getRequestCodes() {
        return PlatformFacebookSSOShare.requestCodes;
    }

    /**
     * Returns null for every code. This class never calls createError and instead builds its
     * errors directly with the PlatformError constructor or PlatformError.fromCode.
     */
    @Override
    protected PlatformError createError(int errorCode) {
        return null;
    }

    /**
     * Only runs when the activity is still alive. It cancels every pending callback, clears the
     * stored session, calls LoginManager.logOut(), and reports 65538 with code 0.
     */
    @Override
    public void release() {
        Activity activity = getActivityIfAlive();
        if (activity != null) {
            // The callbacks are copied into a list before cancelling. cancel() on a
            // FacebookCallback-based wrapper runs an onFinish override that removes its own entry
            // from pendingCallbacks, and removing entries while indexing the SparseArray by
            // position would skip or misread entries.
            int count = pendingCallbacks.size();
            List<ResultCallback> callbacks = new ArrayList<ResultCallback>(count);
            for (int i = 0; i < count; ++i) {
                callbacks.add(pendingCallbacks.valueAt(i));
            }
            for (ResultCallback callback : callbacks) {
                callback.cancel();
            }

            FacebookSessionStore.clearSession(activity);
            LoginManager.getInstance().logOut();
            notifyResult(65538, new PlatformError(0, getActivity().getString(R.string.logout_success)));
        }
    }

    /**
     * Both the SDK token and the stored user name must be present. A user name left over from an
     * expired token therefore does not count as authorized.
     */
    @Override
    public boolean isAuthorized() {
        // 确保 token 和登录名同时有内容
        if (AccessToken.getCurrentAccessToken() == null || TextUtils.isEmpty(FacebookSessionStore.getUserName(getActivity()))) {

            // A false answer also logs the SDK out, so this check changes state and is not a pure
            // query.
            LoginManager.getInstance().logOut();
            return false;
        }
        return true;
    }

    /**
     * Every pending action is handled by a full fresh login. The action is run only after the
     * profile fetch succeeds.
     */
    @Override
    protected void onAction(PendingAction pending) {
        startLogin(pending,true);
    }

    /**
     * Nothing happens when checkActivity() fails or when the params are of a type not listed here.
     * In both cases no result is sent to the listener.
     */
    @Override
    protected void onRequest(RequestParams params) {
        if (checkActivity()) {
            if (params instanceof SharePhotos) {
                sharePhotos((SharePhotos) params);
            } else if (params instanceof CheckSession) {
                checkSession((CheckSession) params);
            } else if (params instanceof AppInvite) {
                sendAppInvite((AppInvite) params);
            } else if (params instanceof AppInviteUrl) {
                // An AppInviteUrl is rewritten as an AppInvite. Its url becomes the app link, and
                // the inherited title field becomes the preview image URL.
                AppInvite requestParams = new AppInvite();
                requestParams.appLinkUrl = ((AppInviteUrl) params).url;
                requestParams.previewImageUrl = params.title;
                sendAppInvite(requestParams);
            } else if (params instanceof ShareLink) {
                shareLink((ShareLink) params);
            } else if (params instanceof FetchAccounts) {
                fetchAccounts((FetchAccounts) params);
            } else if (params instanceof ShareFeed) {
                shareFeed((ShareFeed) params);
            } else if (params instanceof RevokePermissions) {
                revokePermissions((RevokePermissions) params);
            }
        }
    }

    /**
     * Results are forwarded only once getCallbackManager() has created the manager. An activity
     * result that arrives before any login or invite dialog was started is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (checkActivity() && callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The stored session and LoginManager state are cleared first, so the publish-then-read sequence always
     * starts from scratch. allowCache is not used.
     */
    private void startLogin(final PendingAction pending,boolean allowCache) {
        if (checkActivity()) {
            // 清除本地 AccessToken
            FacebookSessionStore.clearSession(getActivity());
            LoginManager.getInstance().logOut();
            // checkSession is false, so this first attempt allows native login with web fallback,
            // and ensuringSession is true, so the publish pass runs first.
            requestPermissions(pending, requestedScopes(), false, true);
        }
    }

    /**
     * This retries the same pass on the UI thread with checkSession forced to true, which makes
     * the retry a WEB_ONLY login. The caller's ensuringSession arrives here as the third argument
     * and is passed on unchanged as requestPermissions' last argument.
     */
    private void postLogin(final PendingAction pendingAction, final Collection<String> readPermissions, final boolean checkSession) {
        Activity activity = getActivityIfAlive();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    requestPermissions(pendingAction, readPermissions, true, checkSession);
                }
            });
        }
    }

    /**
     * Two passes when ensuringSession is true. The first asks for the publish subset of
     * readPermissions through logInWithPublishPermissions. On success it calls itself again with ensuringSession
     * false to ask for the read subset through logInWithReadPermissions. If that read subset is empty, it goes
     * straight to the profile fetch.
     */
    private void requestPermissions(final PendingAction pendingAction, final Collection<String> readPermissions, boolean checkSession,
                                    boolean ensuringSession) {
        final Set<String> requestedPermissions;
        if (ensuringSession) {
            requestedPermissions = FacebookPermissions.getPublishPermissions(readPermissions);
        } else {
            requestedPermissions = FacebookPermissions.getReadPermissions(readPermissions);
            if (requestedPermissions.isEmpty()) {
                fetchUserProfile(pendingAction);
                return;
            }
        }

        // This copy is what onSuccess checks against the current token. Example: if the publish
        // subset is {publish_actions} and the user grants only public_profile, hasPermissions
        // fails and the login is reported as -1011.
        final Set<String> captured = requestedPermissions;
        ResultCallback<LoginResult> loginCallback = new ResultCallback<LoginResult>(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (checkActivity()) {
                    if (!hasPermissions(captured)) { // 如果用户选择的权限不满足需求，必然是失败
                        Activity activity = getActivityIfAlive();
                        if (activity != null) {
                            notifyResult(65537, new PlatformError(-1011, activity.getString(R.string.login_fail)));
                        }
                    } else {
                        // The first pass has succeeded, so the read pass starts. Its callback is
                        // stored under 65537, which the wrapper's onFinish has already cleared.
                        if (ensuringSession) {
                            requestPermissions(pendingAction, readPermissions, checkSession, false);
                        } else {
                            fetchUserProfile(pendingAction);
                        }
                    }
                }
            }

            @Override
            public void onCancel() {
                Activity activity = getActivityIfAlive();
                if (activity != null) {
                    notifyResult(65537, new PlatformError(-1008, activity.getString(R.string.login_cancel)));
                }
            }

            @Override
            public void onError(FacebookException e) {
                SNSLog.debug(" exception? " + (e != null ? e.getMessage() + " class:(" + e.getClass() + ")" : " null "));
                Activity activity = getActivityIfAlive();
                if (activity != null) {
                    // A cancellation whose message mentions "publish permissions" is not treated
                    // as a user cancel. The user is shown a toast and the same pass is retried
                    // through postLogin.
                    if (e instanceof FacebookOperationCanceledException) {
                        String errMessage = e.getMessage();
                        if (errMessage != null && errMessage.contains("publish permissions")) {
                            ToastUtil2.prepareToast(activity);
                            ToastUtil2.showToast(R.string.sns_authorize_need);
                            //继续请求读取和发布的权限
                            postLogin(pendingAction, readPermissions, ensuringSession);
                        } else {
                            notifyResult(65537, new PlatformError(-1008, activity.getString(R.string.login_cancel)));
                        }
                    } else if (isNetworkError(e)) {
                        notifyResult(65537, new PlatformError(-1005, activity.getString(R.string.com_facebook_network_error)));
                    } else {
                        notifyResult(65537, new PlatformError(-1006, e.getMessage()));
                    }
                }
            }
        }) {
            @Override
            public void onFinish() {
                // The 65537 entry is removed before the delegate runs, so a second pass that
                // registers a new callback under 65537 is not removed afterwards.
                pendingCallbacks.remove(65537);
            }
        };

        // Any login or profile-fetch wrapper still stored under 65537 is cancelled here. A
        // cancelled FacebookCallback wrapper reports one -1008 cancel result before this new
        // attempt starts.
        registerCallback(65537, loginCallback);

        // The callback is attached to the shared CallbackManager that onActivityResult feeds, so
        // the login dialog's result reaches loginCallback.
        LoginManager.getInstance().registerCallback(getCallbackManager(), loginCallback);
        // checkSession only picks the login behaviour: true forces WEB_ONLY, false allows
        // NATIVE_WITH_FALLBACK. ensuringSession picks which permission set and which login call are
        // used.
        if (ensuringSession) {
            if (checkSession) {
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
            } else {
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            }

            LoginManager.getInstance().logInWithPublishPermissions(getActivity(), requestedPermissions);
        } else {
            if (checkSession) {
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_ONLY);
            } else {
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
            }

            LoginManager.getInstance().logInWithReadPermissions(getActivity(), requestedPermissions);
        }
    }

    /**
     * The success path runs in this order: a -1009 notice, saving the token, a /me request, a
     * -1010 notice when the response arrives, then storing the name and the user info. Only after
     * all of that are a 0 result and pendingAction.run() delivered under 65537.
     */
    private void fetchUserProfile(final PendingAction pendingAction) {
        // 通知正在获取用户信息
        notifyResult(65537, new PlatformError(-1009, ""));
        // 执行 /me 请求
        final AccessToken token = AccessToken.getCurrentAccessToken();
        // This assumes AccessToken.getCurrentAccessToken() is non-null here. Every path into this method follows a
        // login or permission step. The value of token.getToken() is stored before the /me request so it
        // persists even if the request fails.
        FacebookSessionStore.saveAccessToken(getActivity(), token.getToken());

        // This is a plain object and is never handed to the SDK. The GraphRequest wrapper below
        // calls it directly with the response's JSON or with the response's exception.
        final Utility.GraphMeRequestWithCacheCallback meCallback = new Utility.GraphMeRequestWithCacheCallback() {
            @Override
            public void onSuccess(JSONObject user) {
                SNSLog.debug("executeMeRequestAsync ---- onCompleted:" + user);
                Activity activity = getActivityIfAlive();
                if (activity != null) {
                    if (user != null) {
                        if (!TextUtils.isEmpty(user.optString("name"))) {
                            // The name is stored before parseUserInfo and saveUserInfo are
                            // checked. A response that fails those checks can still leave a user
                            // name saved while reporting -1006.
                            FacebookSessionStore.saveUserName(activity, user.optString("name"));
                            String userInfo = user.toString();
                            if (FacebookSessionStore.parseUserInfo(userInfo) != null &&
                                    FacebookSessionStore.saveUserInfo(activity, userInfo)) {
                                notifyResult(65537, new PlatformError(0, activity.getString(R.string.login_success)));
                                if (pendingAction != null) {
                                    pendingAction.run();
                                }
                            } else {
                                notifyResult(65537, new PlatformError(-1006, activity.getString(R.string.login_fail)));
                            }
                        } else {
                            notifyResult(65537, new PlatformError(-1006, activity.getString(R.string.login_fail)));
                        }
                    } else {
                        notifyResult(65537, new PlatformError(-1006, activity.getString(R.string.login_fail)));
                    }
                }
            }

            @Override
            public void onFailure(FacebookException e) {
                // check is false, so an OAuth failure during the profile fetch is reported as
                // -1006 rather than starting yet another login.
                handleException(65537, e, null, false);
            }
        };

        Bundle parameters = new Bundle(1);
        // Only these five fields are asked for, so the JSON that is saved and parsed as user info
        // holds at most these fields.
        parameters.putString("fields", "name,location,id,gender,link");
        ResultCallback<GraphResponse> meCallbackWrapper = new ResultCallback<>(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // The -1010 notice is sent for every response, before success or failure is known.
                notifyResult(65537, new PlatformError(-1010, ""));

                // The Graph-based wrapper has an empty onFinish, so the 65537 entry has to be
                // removed here by hand.
                pendingCallbacks.remove(65537);
                if (response.getError() != null) {
                    meCallback.onFailure(response.getError().getException());
                } else {
                    meCallback.onSuccess(response.getJSONObject());
                }
            }
        });

        // This shares id 65537 with the login callbacks, so a new login or a release cancels a
        // profile fetch that is still in flight.
        registerCallback(65537, meCallbackWrapper);
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me", parameters, HttpMethod.GET, meCallbackWrapper).executeAsync();
    }

    /**
     * 6008 is the id under which the DELETE on me/permissions is stored and reported.
     */
    public static class RevokePermissions extends RequestParams {
        @Override
        protected int build() {
            return 6008;
        }
    }

    /**
     * account supplies the page access token the post is made with. The request is rejected with
     * -1004 when the account or its token is missing.
     */
    public static class ShareFeed extends RequestParams {
        public String message;
        public String link;
        public String picture;
        public String name;
        public String feedDescription;
        public String caption;
        public FacebookPage account;

        @Override
        protected int build() {
            return 6007;
        }
    }

    /**
     * The pages are returned to the listener as a List of FacebookPage, passed as the extra
     * argument of notifyResultTo.
     */
    public static class FetchAccounts extends RequestParams {
        @Override
        protected int build() {
            return 6006;
        }
    }

    /**
     * contentUrl is required. The title, description and imageUrl fields are optional.
     */
    public static class ShareLink extends RequestParams {
        public String contentUrl;//分享链接
        public String contentTitle;
        public String contentDescription;
        public String imageUrl;//分享的缩略图
        @Override
        protected int build() {
            return 6004;
        }
    }

    public static class CheckSession extends RequestParams {
        @Override
        protected int build() {
            return 6002;
        }
    }

    /**
     * AppInvite and AppInviteUrl both return 6003, so they share one pendingCallbacks slot, and
     * each new invite cancels an invite still waiting.
     */
    public static class AppInvite extends RequestParams {

        public String appLinkUrl;
        public String previewImageUrl;

        @Override
        protected int build() {
            return 6003;
        }
    }

    public static class AppInviteUrl extends RequestParams {
        public String url;

        @Override
        protected int build() {
            return 6003;
        }
    }

    /**
     * The deprecated photo bitmap is still read by sharePhotos. It is added after the entries of
     * photos, and a request with either one alone is accepted.
     */
    public static class SharePhotos extends RequestParams {
        @Deprecated
        public Bitmap photo;

        public final List<ShareImage> photos = new ArrayList<ShareImage>();

        @Override
        protected int build() {
            return 6001;
        }
    }

    /**
     * No permission is checked first. The request uses the current token, and with check false an
     * OAuth error comes back as -1006 instead of starting a login.
     */
    private void revokePermissions(final RevokePermissions params) {
        ResultCallback<GraphResponse> callback = new ResultCallback<GraphResponse>(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                // build() is called again here. It returns the constant 6008, so this removes the
                // same entry that registerCallback stored.
                pendingCallbacks.remove(params.build());
                Activity activity = getActivityIfAlive();
                if (activity != null) {
                    if (response.getError() != null) {
                        handleRequestError(params.build(), response.getError(), params.listener, false);
                    } else {
                        notifyResultTo(params.build(), PlatformError.fromCode(activity, 0), params.listener);
                    }
                }
            }
        });

        registerCallback(params.build(), callback);
        new GraphRequest(AccessToken.getCurrentAccessToken(), "me/permissions", null, HttpMethod.DELETE, callback).executeAsync();
    }

    /**
     * 以主页身份发布 Feed
     */
    private void shareFeed(final ShareFeed params) {
        // The checks run in order: a missing page token gives -1004, a missing publish_pages
        // permission gives -1002, and otherwise -1001 is sent and the post is made.
        Activity activity = getActivityIfAlive();
        if (activity != null) {
            if (params.account == null || TextUtils.isEmpty(params.account.accessToken)) {
                notifyResultTo(params.build(), PlatformError.fromCode(activity, -1004), params.listener);
            } else if (!hasPermissions(Arrays.asList("publish_pages"))) {
                notifyResultTo(params.build(), PlatformError.fromCode(activity, -1002), params.listener);
                // A permission login is started with no callback. The feed is not re-sent after
                // the user grants access, so the caller has to submit it again.
                ensurePermissions(Arrays.asList("publish_pages"), null);
            } else {
                // 等待回调
                notifyResultTo(params.build(), new PlatformError(-1001, ""), params.listener);

                Bundle parameters = new Bundle();
                // Only non-empty fields are sent. Example: with just message and link set, the
                // POST carries message, link and access_token.
                if (!TextUtils.isEmpty(params.message)) {
                    parameters.putString("message", params.message);
                }
                if (!TextUtils.isEmpty(params.link)) {
                    parameters.putString("link", params.link);
                }
                if (!TextUtils.isEmpty(params.picture)) {
                    parameters.putString("picture", params.picture);
                }
                if (!TextUtils.isEmpty(params.name)) {
                    parameters.putString("name", params.name);
                }
                if (!TextUtils.isEmpty(params.caption)) {
                    parameters.putString("caption", params.caption);
                }
                if (!TextUtils.isEmpty(params.feedDescription)) {
                    parameters.putString("description", params.feedDescription);
                }
                parameters.putString("access_token", params.account.accessToken);

                ResultCallback<GraphResponse> callback = new ResultCallback<GraphResponse>(new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        pendingCallbacks.remove(params.build());
                        Activity activity = getActivityIfAlive();
                        if (activity != null) {
                            if (response.getError() != null) {
                                handleRequestError(params.build(), response.getError(), params.listener, true);
                            } else {
                                notifyResultTo(params.build(), PlatformError.fromCode(activity, 0), params.listener);
                            }
                        }
                    }
                });
                registerCallback(params.build(), callback);
                // The GraphRequest has no AccessToken, so the post is authorised only by the
                // page's access_token parameter.
                new GraphRequest(null, "me/feed", parameters, HttpMethod.POST, callback).executeAsync();
            }
        }
    }

    private void fetchAccounts(final FetchAccounts params) {
        Activity activity = getActivityIfAlive();
        if (activity != null) {
            // Without manage_pages the caller gets -1002 and a permission login starts. The page
            // list is not fetched automatically once access is granted.
            if (!hasPermissions(Arrays.asList("manage_pages"))) {
                notifyResultTo(params.build(), PlatformError.fromCode(activity, -1002), params.listener);
                ensurePermissions(Arrays.asList("manage_pages"), null);
            } else {
                // 等待回调
                notifyResultTo(params.build(), new PlatformError(-1001, ""), params.listener);

                Bundle requestParameter = new Bundle(1);
                requestParameter.putString("fields", "access_token,category,name,id");
                ResultCallback<GraphResponse> callback = new ResultCallback<GraphResponse>(new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        pendingCallbacks.remove(params.build());
                        if (response.getError() != null) {
                            handleRequestError(params.build(), response.getError(), params.listener, true);
                        } else {
                            Activity activity = getActivityIfAlive();
                            if (activity != null) {
                                try {
                                    JSONObject responseJson = response.getJSONObject();
                                    // A response without a data array, or with an entry that is
                                    // not an object, throws inside the try and is reported as
                                    // -1006. Example: a data array with two page objects yields a
                                    // list of two FacebookPage entries.
                                    JSONArray data = responseJson.optJSONArray("data");
                                    List<FacebookPage> result = new ArrayList<FacebookPage>(data.length());
                                    for (int i = 0, size = data.length(); i < size; ++i) {
                                        JSONObject raw = data.optJSONObject(i);
                                        FacebookPage page = new FacebookPage();
                                        // optString returns an empty string for a missing key, so
                                        // each page field is empty rather than null when the
                                        // server leaves it out.
                                        page.accessToken = raw.optString("access_token");
                                        page.category = raw.optString("category");
                                        page.id = raw.optString("id");
                                        page.name = raw.optString("name");
                                        result.add(page);
                                    }
                                    notifyResultTo(params.build(), PlatformError.fromCode(activity, 0), params.listener, result);
                                } catch (Exception e) {
                                    SNSLog.error(e.getMessage());
                                    notifyResultTo(params.build(), PlatformError.fromCode(activity, -1006), params.listener);
                                }
                            }
                        }
                    }
                });
                registerCallback(params.build(), callback);
                new GraphRequest(AccessToken.getCurrentAccessToken(), "me/accounts", requestParameter, HttpMethod.GET, callback).executeAsync();
            }
        }
    }

    private void shareLink(final ShareLink params) {
        Activity activity = getActivityIfAlive();
        if (activity != null) {
            if (TextUtils.isEmpty(params.contentUrl)) {
                notifyResultTo(params.build(), PlatformError.fromCode(activity, -1004), params.listener);
            } else if (!hasPublishPermission()) {
                notifyResultTo(params.build(), PlatformError.fromCode(activity, -1002), params.listener);
                // The permission outcome is reported under 6009 through requestPublishPermission,
                // not to this request's listener, and the link is not shared afterwards.
                requestPublishPermission();
            } else {
                // 等待回调
                notifyResultTo(params.build(), new PlatformError(-1001, ""), params.listener);

                // A null title or description is passed to the builder as it is. Only the two URLs
                // are guarded against empty values.
                ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
                builder.setContentTitle(params.contentTitle);
                builder.setContentDescription(params.contentDescription);

                if (!TextUtils.isEmpty(params.imageUrl)) {
                    Uri uri = Uri.parse(params.imageUrl);
                    builder.setImageUrl(uri);
                }

                if (!TextUtils.isEmpty(params.contentUrl)) {
                    Uri uri = Uri.parse(params.contentUrl);
                    builder.setContentUrl(uri);
                }

                ShareLinkContent linkContent = builder.build();

                ResultCallback<Sharer.Result> callback = new ResultCallback<Sharer.Result>(new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        Activity activity = getActivityIfAlive();
                        if (activity != null) {
                            notifyResultTo(params.build(), new PlatformError(0, activity.getString(R.string.share_success)),
                                    params.listener);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Activity activity = getActivityIfAlive();
                        if (activity != null) {
                            notifyResultTo(params.build(), new PlatformError(-1008, activity.getString(R.string.share_cancel)),
                                    params.listener);
                        }
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // check is true, so an OAuth failure while sharing gives -1002 and starts
                        // a new login through onAction(null).
                        handleException(params.build(), e, params.listener, true);
                    }
                }) {
                    @Override
                    public void onFinish() {
                        pendingCallbacks.remove(params.build());
                    }
                };

                registerCallback(params.build(), callback);
                // ShareApi.share posts the content without showing a dialog, which is why
                // publish_actions is checked beforehand.
                ShareApi.share(linkContent, callback);
            }
        }
    }

    private void sendAppInvite(AppInvite params) {
        Activity activity = getActivityIfAlive();
        if (activity != null) {
            if (TextUtils.isEmpty(params.appLinkUrl)) {
                notifyResultTo(params.build(), PlatformError.fromCode(activity, -1004), params.listener);
            } else {
                // An invite needs no login or permission check; only a non-empty app link is
                // required.
                final AppInviteDialog dialog = new AppInviteDialog(activity);
                AppInviteContent inviteContent = new AppInviteContent.Builder()
                        .setApplinkUrl(params.appLinkUrl)
                        .setPreviewImageUrl(params.previewImageUrl)
                        .build();

                ResultCallback<AppInviteDialog.Result> callback = new ResultCallback<AppInviteDialog.Result>(new FacebookCallback<AppInviteDialog.Result>() {
                    @Override
                    public void onSuccess(AppInviteDialog.Result result) {
                        Activity activity = getActivityIfAlive();
                        if (activity != null) {
                            notifyResultTo(params.build(), PlatformError.fromCode(activity, 0), params.listener);
                        }
                    }

                    @Override
                    public void onCancel() {
                        Activity activity = getActivityIfAlive();
                        if (activity != null) {
                            notifyResultTo(params.build(), new PlatformError(-1008, activity.getString(R.string.com_facebook_request_canceled)),
                                    params.listener);
                        }
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // check is false, so an OAuth failure from the invite dialog is reported
                        // as -1006 without starting a login.
                        handleException(params.build(), e, params.listener, false);
                    }
                }) {
                    @Override
                    public void onFinish() {
                        pendingCallbacks.remove(params.build());
                    }
                };

                registerCallback(params.build(), callback);

                // The dialog reports through the shared CallbackManager, so its result reaches the
                // wrapper only through onActivityResult.
                dialog.registerCallback(getCallbackManager(), callback);
                dialog.show(inviteContent);
            }
        }
    }

    private void checkSession(CheckSession params) {
        Activity activity = getActivityIfAlive();
        if (activity != null) {
            // When the stored info is older than the configured interval, the session is cleared
            // and the caller gets -1002. A login is then started with no pending action.
            if (FacebookSessionStore.shouldRefreshUserInfo(activity, ((PlatformFacebookConfig) getPlatformConfig()).getUserInterval())) {
                FacebookSessionStore.clearSession(activity);
                notifyResultTo(params.build(), PlatformError.fromCode(activity, -1002), params.listener);
                onAction(null);
            } else {
                FacebookUser userInfo = FacebookSessionStore.getUserInfo(activity);
                if (userInfo == null) {
                    notifyResultTo(params.build(), PlatformError.fromCode(activity, -1002), params.listener);
                    onAction(null);
                } else {
                    // A fresh, readable stored user is returned as the extra result without any
                    // network call.
                    notifyResultTo(params.build(), PlatformError.fromCode(activity, 0), params.listener, userInfo);
                }
            }
        }
    }

    /**
     * Unlike the other share paths, this one uses getActivity() with no liveness check before
     * building its errors.
     */
    private void sharePhotos(final SharePhotos params) {
        if (!PackageUtil.hasAnyImage(params.photos) && !PackageUtil.isBitmapValid(params.photo)) {
            // The request is rejected with -1004 only when the list has no usable image and the
            // legacy bitmap is not valid either.
            notifyResultTo(params.build(), PlatformError.fromCode(getActivity(), -1004), params.listener);
        } else if (!hasPublishPermission()) {
            notifyResultTo(params.build(), PlatformError.fromCode(getActivity(), -1002), params.listener);
            requestPublishPermission();
        } else {
            // 等待回调
            notifyResultTo(params.build(), new PlatformError(-1001, ""), params.listener);

            SharePhotoContent.Builder sharePhoto = new SharePhotoContent.Builder();
            for (ShareImage image : params.photos) {
                // Entries without an image are skipped silently. Each kept entry gets the
                // request's description as its caption, so every photo carries the same caption.
                if (PackageUtil.hasImage(image)) {
                    SharePhoto filePhoto = new SharePhoto.Builder().
                            setBitmap(image.bitmap).
                            setImageUrl(image.uri).
                            setCaption(params.description).
                            build();
                    sharePhoto.addPhoto(filePhoto);
                }
            }

            // 兼容单张图片分享
            if(PackageUtil.isBitmapValid(params.photo)){
                SharePhoto filePhoto = new SharePhoto.Builder().
                        setBitmap(params.photo).
                        setCaption(params.description).
                        build();
                sharePhoto.addPhoto(filePhoto);
            }

            SharePhotoContent photoContent = sharePhoto.build();
            ResultCallback<Sharer.Result> callback = new ResultCallback<Sharer.Result>(new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    Activity activity = getActivityIfAlive();
                    if (activity != null) {
                        notifyResultTo(params.build(), new PlatformError(0, activity.getString(R.string.share_success)),
                                params.listener);
                    }
                }

                @Override
                public void onCancel() {
                    Activity activity = getActivityIfAlive();
                    if (activity != null) {
                        notifyResultTo(params.build(), new PlatformError(-1008, activity.getString(R.string.share_cancel)),
                                params.listener);
                    }
                }

                @Override
                public void onError(FacebookException e) {
                    // check is true here as in shareLink, so an OAuth error leads to -1002 and a
                    // new login.
                    handleException(params.build(), e, params.listener, true);
                }
            }) {
                @Override
                public void onFinish() {
                    pendingCallbacks.remove(params.build());
                }
            };

            registerCallback(params.build(), callback);
            ShareApi.share(photoContent, callback);
        }
    }

    /**
     * 给一个异步请求注册回调，同一请求之前注册的回调会被取消
     */
    private void registerCallback(int requestId, ResultCallback callback) {
        ResultCallback savedCallback = pendingCallbacks.get(requestId);
        if (savedCallback != null) {
            savedCallback.cancel();
        }

        pendingCallbacks.put(requestId, callback);
    }

    /**
     * 获取结果回调
     *
     * @param <RESULT>
     */
    class ResultCallback<RESULT> implements GraphRequest.Callback, FacebookCallback<RESULT> {
        private GraphRequest.Callback graphCallback;
        private FacebookCallback<RESULT> callback;
        /**
         * Once set, this flag stops every later success, cancel, error or Graph completion from
         * reaching the delegate, so a cancelled request reports nothing further.
         */
        private boolean cancelled = false;

        public ResultCallback(GraphRequest.Callback callback) {
            graphCallback = callback;
        }

        public ResultCallback(FacebookCallback<RESULT> callback) {
            this.callback = callback;
        }

        /**
         * onCancel() runs before cancelled is set, so cancelling a FacebookCallback-based callback still delivers its
         * cancel result once. For a Graph-based callback only onFinish runs, because callback is
         * null.
         */
        public void cancel() {
            onCancel();
            cancelled = true;
        }

        @Override
        public void onSuccess(RESULT result) {
            onFinish();
            if (!cancelled && callback != null) {
                callback.onSuccess(result);
            }
        }

        @Override
        public void onCancel() {
            onFinish();
            if (!cancelled && callback != null) {
                callback.onCancel();
            }
        }

        @Override
        public void onError(FacebookException exception) {
            onFinish();
            if (!cancelled && callback != null) {
                callback.onError(exception);
            }
        }

        @Override
        public void onCompleted(GraphResponse response) {
            // The base onFinish is empty, so Graph-based wrappers depend on their delegate to
            // remove their pendingCallbacks entry. A cancelled Graph wrapper skips the delegate
            // and leaves its entry stored.
            onFinish();
            if (!cancelled && graphCallback != null) {
                graphCallback.onCompleted(response);
            }
        }

        /**
         * This is an empty hook. Only the anonymous subclasses give it a body, and there it
         * removes their id from pendingCallbacks.
         */
        public void onFinish() {

        }
    }

    /**
     * The outcome is always reported under 6009 with a null message. The result is 0 only when
     * publish_actions is present after the login, and -1008 otherwise, including when the user
     * cancels.
     */
    public void requestPublishPermission() {
        ResultCallback<LoginResult> callback = new ResultCallback<LoginResult>(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                if (checkActivity()) {
                    if (hasPublishPermission()) {
                        notifyResult(6009, new PlatformError(0, null));
                    } else {
                        notifyResult(6009, new PlatformError(-1008, null));
                    }
                }
            }

            @Override
            public void onCancel() {
                notifyResult(6009, new PlatformError(-1008, null));
            }

            @Override
            public void onError(FacebookException e) {
                handleException(6009, e, null, false);
            }
        }) {
            @Override
            public void onFinish() {
                pendingCallbacks.remove(6009);
            }
        };

        registerCallback(6009, callback);
        // If publish_actions is already granted, ensurePermissions calls onSuccess(null) at once.
        // The 6009 result is then delivered synchronously, before this method returns.
        ensurePermissions(Arrays.asList("publish_actions"), callback);
    }


    /**
     * 请求完整的授权权限，如果权限不完整或者未登录，进行用户授权
     *
     * @param permissions 权限列表
     */
    public void ensurePermissions(Collection<String> permissions, FacebookCallback<LoginResult> callback) {
        // When every permission is already held, no login runs and a non-null callback is told of
        // success with a null LoginResult.
        if (hasPermissions(permissions)) {
            if (callback != null) {
                callback.onSuccess((LoginResult) null);
            }
        } else {
            // The callback is registered even when it is null. If the activity is gone, no login
            // starts and the callback is never called.
            LoginManager.getInstance().registerCallback(getCallbackManager(), callback);

            Activity activity = getActivityIfAlive();
            if (activity != null) {
                LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
            }
        }
    }

    /**
     * 是否具有 publish_actions 权限
     */
    public boolean hasPublishPermission() {
        return hasPermissions(Arrays.asList("publish_actions"));
    }

    /**
     * 判断权限是否完整
     *
     * @param permissions 权限列表
     * @return 是否具有完整的列表中的权限
     */
    public boolean hasPermissions(Collection<String> permissions) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            Set<String> grantedPermissions = token.getPermissions();
            if (permissions != null && grantedPermissions.containsAll(permissions)) {
                return true;
            }
        }
        return false;
    }


    /**
     * One manager is created on first use and then shared by every login and invite callback, so
     * onActivityResult can reach all of them.
     */
    private CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    /**
     * This is true only for a FacebookGraphResponseException whose response error has type
     * OAuthException. Any other exception, or a response with no error object, gives false.
     */
    private boolean isRetryableGraphError(FacebookException e) {
        boolean relogin = false;
        if (e instanceof FacebookGraphResponseException) {
            try {
                relogin = isOAuthError(((FacebookGraphResponseException) e).getGraphResponse().getError());
            } catch (NullPointerException ex) {
                // if server response formatted abnormally, fbError object would be null, just ignore
            }
        }

        return relogin;
    }

    private boolean isOAuthError(FacebookRequestError error) {
        // The type is compared without regard to case, and a null error is never treated as OAuth.
        return error == null ? false : "OAuthException".equalsIgnoreCase(error.getErrorType());
    }

    private boolean isNetworkError(FacebookException e) {
        return e != null && isNetworkErrorMessage(e.getMessage());
    }

    /**
     * The check matches substrings in the message. Example: "java.net.UnknownHostException: Unable
     * to resolve host" matches, while a null or empty message never does.
     */
    private boolean isNetworkErrorMessage(String message) {
        return !TextUtils.isEmpty(message) && (
                message.contains("CONNECTION_FAILURE")
                        || message.contains("Connection timed out")
                        || message.contains("could not construct request body")
                        || message.contains("java.net.ConnectException")
                        || message.contains("java.net.UnknownHostException")
        );
    }

    /**
     * OAuth errors give -1002 plus a new login when check is true, and -1006 with the server
     * message when it is false. Other errors give -1005 when the message looks like a network
     * failure and -1006 otherwise.
     */
    private void handleRequestError(int requestId, FacebookRequestError fbError, PlatformListener listener, boolean check) {
        SNSLog.error("facebook error,message:" + fbError.getErrorMessage());
        final Activity activity = getActivityIfAlive();
        if (activity != null) {
            if (isOAuthError(fbError)) {
                if (check) {
                    //oauth错误,通知提示重新授权登录
                    notifyResultTo(requestId, PlatformError.fromCode(activity, -1002), listener);
                    onAction(null);
                } else {
                    //oauth错误,通知错误
                    notifyResultTo(requestId, new PlatformError(-1006, fbError.getErrorMessage()), listener);
                }
            } else {
                if (isNetworkErrorMessage(fbError.getErrorMessage())) {
                    notifyResultTo(requestId, new PlatformError(-1005, activity.getString(R.string.com_facebook_network_error)), listener);
                } else {
                    notifyResultTo(requestId, new PlatformError(-1006, fbError.getErrorMessage()), listener);
                }
            }
        }
    }

    /**
     * The order of checks matters: OAuth errors are tested first, then SDK cancellation (-1008),
     * then network messages (-1005), and anything else falls through to -1006. A cancel that also
     * looks like a network failure is therefore reported as -1008.
     */
    private void handleException(int requestId, FacebookException exception, PlatformListener listener, boolean check) {
        SNSLog.error("facebook error,message:" + exception.getMessage());
        final Activity activity = getActivityIfAlive();
        if (activity != null) {
            if (isRetryableGraphError(exception)) {
                if (check) {
                    //oauth错误,通知提示重新授权登录
                    notifyResultTo(requestId, PlatformError.fromCode(activity, -1002), listener);
                    onAction(null);
                } else {
                    notifyResultTo(requestId, new PlatformError(-1006, exception.getMessage()), listener);
                }
            } else if (exception instanceof FacebookOperationCanceledException) {
                notifyResultTo(requestId, new PlatformError(-1008, activity.getString(R.string.com_facebook_request_canceled)), listener);
            } else if (isNetworkError(exception)) {
                notifyResultTo(requestId,
                        new PlatformError(-1005, activity.getString(R.string.com_facebook_network_error)), listener);
            } else {
                notifyResultTo(requestId, new PlatformError(-1006, exception.getMessage()), listener);
            }
        }
    }

    /**
     * The configured scope is split on commas without trimming. Example: "email,user_friends"
     * gives two permissions, while "email, user_friends" gives " user_friends" with a leading
     * space. An empty scope gives null.
     */
    private List<String> requestedScopes() {
        String scope = ((PlatformFacebookConfig) getPlatformConfig()).getScope();
        if (!TextUtils.isEmpty(scope)) {
            return Arrays.asList(scope.split(","));
        }
        return null;
    }
}
