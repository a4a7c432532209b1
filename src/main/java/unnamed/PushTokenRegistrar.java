package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.pushkit.mtpush.WakeupService;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this install with the push backend over HTTP and caches the returned client id and
 * token; retryCount is shared by every caller because it is static.
 */
public class PushTokenRegistrar {
    private static int retryCount = 0;

    public static void registerPushWithDefaults(Context context) {
        registerPushOptionally(context, false);
    }

    /**
     * force is passed through unchanged to PushTokenState, which decides whether registration
     * actually runs again.
     */
    public static void registerPushOptionally(Context context, boolean force) {
        PushTokenState.getInstance().updateRegisterState(context, force);
    }

    public static void requestRegisterToken(final Context context) {
        requestRegisterToken(context, false);
    }

    /**
     * Returns early when push is off, the network is down, or PushTokenState reports no request is
     * needed; with force false and both values cached, the cached token is re-announced instead of
     * fetching a new one.
     */
    public static void requestRegisterToken(final Context context, boolean force) {
        if (!PushPreferences.getInstance().isPushEnabled(context)) {
            PushLogger.getInstance().warn("reqRegisterToken isPushOn=false. return.");
            return;
        }

        if (!PushLogger.isNetworkAvailable(context)) {
            PushLogger.getInstance().warn("reqRegisterToken network doesn't works");
            return;
        }

        if (!PushTokenState.getInstance().needsTokenRequest(context)) {
            PushLogger.getInstance().warn("isNeedReqToken == false, return.");
            return;
        }

        String url = PushPreferences.getInstance().getBaseUrl(context) + "push/1/registration/tokens";
        String clientId = getClientId(context);
        String token = getToken(context);
        // The token is printed only when empty, so a real token never reaches the log.
        PushLogger.getInstance().info("mt clientId=" + clientId + " token=" + (TextUtils.isEmpty(token) ? token : "***") + " reqRegisterTokenUrl ... ");

        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(clientId) && !force) {
            PushLogger.getInstance().info("Token registered  and send To receiver");
            PushTokenRegistrar.registerPushWithDefaults(context.getApplicationContext());
            PushLogger.sendMessage(context, token, 5);
            return;
        }

        {
            // Cleared again in both onFailure and onResponse, so any path that skips those
            // callbacks leaves the flag set.
            PushTokenState.getInstance().setRequestingToken(true);

            String appKey = PushLogger.getMetaData(context, "MTPUSH_APP_KEY");
            PushLogger.getInstance().info("mt appKey=" + appKey);

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", "appkey " + appKey)
                    .build();
            OkHttpClient okHttpClient = new OkHttpClient();

            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException exception) {
                    PushLogger.getInstance().info("reqRegisterToken fail.", exception);
                    PushTokenState.getInstance().setRequestingToken(false);
                    PushPreferences.getInstance().setTokenInvalid(context, true);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The client id comes from a response header while the token comes from the
                    // JSON body, so both must be present for success.
                    String clientId = response.header("X-Client-Id");

                    String token = null;
                    String responseInfo = null;
                    try {
                        // A non-JSON body is caught and leaves token null, which falls into the
                        // retry branch below.
                        responseInfo = response.body().string();
                        PushLogger.getInstance().info("reqRegisterTokenUrl responseInfo length=" + responseInfo.length());
                        JSONObject result = new JSONObject(responseInfo);
                        token = result.optString("token");
                    } catch (JSONException je) {
                        PushLogger.getInstance().info("reqRegisterToken failed.", je);
                    }

                    PushTokenState.getInstance().setRequestingToken(false);

                    boolean hasClientId = !TextUtils.isEmpty(clientId);
                    boolean hasToken = !TextUtils.isEmpty(token);
                    // Each failed attempt adds one to retryCount; wakeups are scheduled after the
                    // first and second failures only, so the third failure stops retrying until a
                    // success resets the count to 0.
                    if (!hasClientId || !hasToken) {
                        // 未拿到 clientId 或 token 时，10 秒后重试，最多 3 次
                        retryCount++;
                        PushLogger.getInstance().warn((hasClientId ? "token" : "cid")
                                + " from server is null. return"
                                + (retryCount < 3 ? " and retry after 10s. " : ".")
                                + retryCount);

                        if (retryCount < 3) {
                            WakeupService.scheduleWakeup(context, 10 * 1000);
                        }
                        return;
                    }
                    retryCount = 0;

                    // The client id is saved before the token and setTokenInvalid(false) comes
                    // last, so the invalid flag is cleared only after both writes.
                    saveClientId(context, clientId);
                    PushLogger.getInstance().info("mt resp clientId=" + clientId);
                    PushPreferences.getInstance().writeToken(context, token);
                    PushLogger.sendMessage(context, token, 5);
                    PushPreferences.getInstance().setTokenInvalid(context, false);

                    // Forces registration with the newly stored token even if PushTokenState
                    // already considers it registered.
                    PushTokenRegistrar.registerPushOptionally(context, true);
                }
            });
        }
    }

    public static String getClientId(Context context) {
        return PushPreferences.getInstance().readClientId(context);
    }

    public static void saveClientId(Context context, String clientId) {
        PushPreferences.getInstance().writeClientId(context, clientId);
    }

    /**
     * Any exception while reading is logged and an empty string is returned, so callers never get
     * a thrown error from here.
     */
    public static String getToken(Context context) {
        String token = "";
        try {
            token = PushPreferences.getInstance().readToken(context);
        } catch (Exception e) {
            PushLogger.getInstance().logException(e);
        }

        return token;
    }
}
