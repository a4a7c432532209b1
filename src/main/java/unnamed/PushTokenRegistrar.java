/*
 * Obtains the push client id and token, then starts the push connection with them.
 * requestRegisterToken first passes several gates and reuses stored credentials when both exist;
 * otherwise it asks the server over HTTP. A complete reply is stored and broadcast, then a forced
 * connect follows through PushTokenState. A reply lacking either value schedules a wakeup retry,
 * up to a limit. PushTokenState stays paused while the request is in flight.
 */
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

public class PushTokenRegistrar {
    /**
     * Counts consecutive replies missing the client id or token. It is shared by all calls and
     * reset only by a complete reply.
     */
    private static int retryCount = 0;

    public static void registerPushWithDefaults(Context context) {
        registerPushOptionally(context, false);
    }

    /**
     * force goes straight to PushTokenState.tryConnect; the default entry point passes false.
     */
    public static void registerPushOptionally(Context context, boolean force) {
        PushTokenState.getInstance().tryConnect(context, force);
    }

    public static void requestRegisterToken(final Context context) {
        requestRegisterToken(context, false);
    }

    public static void requestRegisterToken(final Context context, boolean force) {
        if (!PushPreferences.getInstance().isChannelSwitchOn(context)) {
            PushLogger.getLogger().warn("reqRegisterToken isPushOn=false. return.");
            return;
        }

        if (!PushLogger.isNetworkConnected(context)) {
            PushLogger.getLogger().warn("reqRegisterToken network doesn't works");
            return;
        }

        // All three gates must pass: the push switch is on, the network is up, and PushTokenState
        // agrees a request is needed.
        if (!PushTokenState.getInstance().shouldRequestToken(context)) {
            PushLogger.getLogger().warn("isNeedReqToken == false, return.");
            return;
        }

        String url = PushPreferences.getInstance().getBaseUrl(context) + "push/1/registration/tokens";
        String clientId = getClientId(context);
        String token = getToken(context);
        // The token is logged as "***" unless it is empty, so only an absent token appears as-is.
        PushLogger.getLogger().info("mt clientId=" + clientId + " token=" + (TextUtils.isEmpty(token) ? token : "***") + " reqRegisterTokenUrl ... ");

        // With both values stored and no force, no request is made: the connection is started and
        // the stored token is broadcast again.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(clientId) && !force) {
            PushLogger.getLogger().info("Token registered  and send To receiver");
            PushTokenRegistrar.registerPushWithDefaults(context.getApplicationContext());
            PushLogger.sendTokenBroadcast(context, token, 5);
            return;
        }

        {
            // Pauses PushTokenState for the request; both callbacks unpause it.
            PushTokenState.getInstance().setPause(true);

            String appKey = PushLogger.getMetaString(context, "MTPUSH_APP_KEY");
            PushLogger.getLogger().info("mt appKey=" + appKey);

            // OkHttp builds a GET by default. The app key goes in the Authorization header as
            // "appkey <key>".
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Authorization", "appkey " + appKey)
                    .build();
            OkHttpClient okHttpClient = new OkHttpClient();

            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException exception) {
                    // A transport failure only unpauses and sets the token request flag; it
                    // neither counts toward nor resets retryCount.
                    PushLogger.getLogger().info("reqRegisterToken fail.", exception);
                    PushTokenState.getInstance().setPause(false);
                    PushPreferences.getInstance().setTokenRequestFlag(context, true);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The client id comes from the X-Client-Id header and the token from the JSON
                    // body. The HTTP status is not read, so any reply lacking either value takes
                    // the retry path.
                    String clientId = response.header("X-Client-Id");

                    String token = null;
                    String responseInfo = null;
                    try {
                        responseInfo = response.body().string();
                        PushLogger.getLogger().info("reqRegisterTokenUrl responseInfo length=" + responseInfo.length());
                        JSONObject result = new JSONObject(responseInfo);
                        // optString gives an empty string when "token" is absent, which counts as
                        // missing below.
                        token = result.optString("token");
                    } catch (JSONException | IOException je) {
                        PushLogger.getLogger().info("reqRegisterToken failed.", je);
                    }

                    PushTokenState.getInstance().setPause(false);

                    boolean hasClientId = !TextUtils.isEmpty(clientId);
                    boolean hasToken = !TextUtils.isEmpty(token);
                    if (!hasClientId || !hasToken) {
                        // 未拿到 clientId 或 token 时，10 秒后重试，最多 3 次
                        retryCount++;
                        PushLogger.getLogger().warn((hasClientId ? "token" : "cid")
                                + " from server is null. return"
                                + (retryCount < 3 ? " and retry after 10s. " : ".")
                                + retryCount);

                        // retryCount starts at 0, so the first and second incomplete replies
                        // schedule a wakeup in 10 s. The third reaches 3 and schedules none, and
                        // later ones keep counting without a retry until a complete reply resets
                        // it.
                        if (retryCount < 3) {
                            WakeupService.scheduleWakeup(context, 10 * 1000);
                        }
                        return;
                    }
                    retryCount = 0;

                    // Order matters: store the id and token, broadcast, clear the request flag,
                    // then force a connect. The connect reads the token from preferences, so it
                    // sees the new credentials.
                    saveClientId(context, clientId);
                    PushLogger.getLogger().info("mt resp clientId=" + clientId);
                    PushPreferences.getInstance().setToken(context, token);
                    PushLogger.sendTokenBroadcast(context, token, 5);
                    PushPreferences.getInstance().setTokenRequestFlag(context, false);

                    PushTokenRegistrar.registerPushOptionally(context, true);
                }
            });
        }
    }

    public static String getClientId(Context context) {
        return PushPreferences.getInstance().getClientId(context);
    }

    public static void saveClientId(Context context, String clientId) {
        PushPreferences.getInstance().setClientId(context, clientId);
    }

    public static String getToken(Context context) {
        // Falls back to an empty string if reading preferences throws.
        String token = "";
        try {
            token = PushPreferences.getInstance().getToken(context);
        } catch (Exception e) {
            PushLogger.getLogger().exception(e);
        }

        return token;
    }
}
