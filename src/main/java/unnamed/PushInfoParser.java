package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.sdk.info.TokenInfo;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses push payloads and talks to the push server at PushConfig's host: every request POSTs a
 * JSON object describing the device plus its own fields to host + path, and any 2xx reply is a
 * success (its body, if any, a JSON object). Calls are synchronous: they run on the "pushkit.work"
 * thread.
 */
public class PushInfoParser {

    /**
     * Every request body is sent with this JSON content type.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One shared client, so connections and threads are reused across all requests.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * A payload is a JSON object with at least an "id"; anything else returns null.
     */
    public static PushInfo parse(String payload) {
        // A null or empty payload returns null without calling Gson.
        if (TextUtils.isEmpty(payload)) {
            return null;
        }
        PushInfo pushInfo = null;
        try {
            pushInfo = new Gson().fromJson(payload, PushInfo.class);
        } catch (Exception e) {
            PushLogger.getLogger().debug("parse payload failed", e);
        }
        // A parsed object without an id is treated like no payload at all.
        if (pushInfo == null || pushInfo.id == null) {
            return null;
        }
        // Keeps the raw text alongside the parsed fields.
        pushInfo.payload = payload;
        return pushInfo;
    }

    public static String getLang(Context context) {
        // A BCP 47 tag such as "en-US".
        return context.getResources().getConfiguration().locale.toLanguageTag();
    }

    /**
     * Sends the channels the app offers; the reply names the ones to use (one for single mode, or
     * MT_PUSH and a manufacturer's channel for combine mode), and may list packages to wake and
     * packages whose install state to watch.
     */
    public static void requestRegister() {
        try {
            JSONObject body = device().put("channels", new JSONArray(PushConfig.getInstance().getChannelArray()));
            JSONObject reply = post("push/register", body);

            // "wake" and "monitor" are optional, because optJSONArray gives null when they are
            // absent. Both are applied before "channels" is read, so they take effect even if the
            // registration then fails.
            JSONArray wake = reply.optJSONArray("wake");
            if (wake != null) {
                PushConfig.getInstance().setToWake(wake.toString());
                PushManager.getInstance().getChannelStateMachine().checkWake();
            }
            JSONArray monitor = reply.optJSONArray("monitor");
            if (monitor != null) {
                Map<String, Boolean> targets = new HashMap<>();
                for (int i = 0; i < monitor.length(); i++) {
                    // Maps each package to whether it is installed at this moment.
                    targets.put(monitor.getString(i), isInstalled(monitor.getString(i)));
                }
                PushManager.getInstance().getMessageReporter().updateTargetPkgs(targets);
            }

            // getJSONArray throws when "channels" is missing, which ends the registration in the
            // catch below.
            JSONArray ids = reply.getJSONArray("channels");
            PushChannel[] channels = new PushChannel[ids.length()];
            for (int i = 0; i < channels.length; i++) {
                channels[i] = PushChannel.getPushChannel(ids.getInt(i));
            }
            // One channel means single mode and two mean combine mode. Any other count stores no
            // id but still switches channels.
            if (channels.length == 1) {
                PushConfig.getInstance().setSingleChannelId(channels[0].getPushChannelId());
            } else if (channels.length == 2) {
                // The channel that is not MT_PUSH is the manufacturer's, whatever its position in
                // the reply.
                PushChannel manu = channels[0] == PushChannel.MT_PUSH ? channels[1] : channels[0];
                PushConfig.getInstance().setCombineChannelId(manu.getPushChannelId());
            }
            PushManager.getInstance().switchChannel(channels);
        } catch (Exception e) {
            PushLogger.getLogger().info("requestRegister failed", e);
        }
    }

    public static void uploadToken(TokenInfo info) {
        upload(info, null);
    }

    public static void uploadCombineToken(TokenInfo info, TokenInfo manuInfo) {
        upload(info, manuInfo);
    }

    /**
     * On success the tokens are stored, the re-upload flag and launch binding end, and pending ids
     * are bound. Either way the token cache is cleared so a later change or re-upload is sent, and
     * the result is broadcast to the app's receiver.
     */
    private static void upload(TokenInfo info, TokenInfo manuInfo) {
        PushConfig config = PushConfig.getInstance();
        String error = null;
        try {
            // info must not be null, since it is read again after the try.
            JSONObject body = device()
                    .put("channel", info.pushChannel.getPushChannelId())
                    .put("token", info.deviceToken)
                    .put("show_new_notification", config.getShowNewNotification());
            if (manuInfo != null) {
                body.put("manu_channel", manuInfo.pushChannel.getPushChannelId())
                        .put("manu_token", manuInfo.deviceToken);
            }
            // post throws on a non-2xx reply, so the saves below run only after a successful
            // upload.
            post("push/token", body);
            config.saveTokenInfo(info);
            config.saveTokenInfo(manuInfo);
            config.setReuploadFlag(false);
            config.setBindTokenLastTime(System.currentTimeMillis());
            PushManager.getInstance().disableLaunchBind();
        } catch (Exception e) {
            // valueOf turns a null message into "null", so a failure always leaves error non-null.
            error = String.valueOf(e.getMessage());
            PushLogger.getLogger().info("uploadToken failed", e);
        }
        // Runs on failure too.
        PushManager.getInstance().clearTokenCache();

        Context context = MeituPush.getContext();
        boolean success = error == null;
        if (manuInfo == null) {
            PushLogger.sendRegisterResult(context, success, info.deviceToken, info.pushChannel.getPushChannelId(),
                    config.getAppLang(), config.getCountry(), error);
        } else {
            PushLogger.sendManuRegisterResult(context, success, info.deviceToken, info.pushChannel.getPushChannelId(),
                    manuInfo.deviceToken, manuInfo.pushChannel.getPushChannelId(), config.getAppLang(), config.getCountry(), error);
        }
        // Pending aliases are bound only once the server has accepted the token.
        if (success) {
            clearMessageCache();
        }
    }

    public static void reportClicked(PushInfo info, PushChannel channel) {
        report("push/click", info, channel);
    }

    public static void reportReceived(PushInfo info) {
        report("push/receive", info, null);
    }

    public static void postMessages(boolean clicked, List<PushInfo> list) {
        for (PushInfo info : list) {
            // Each report catches its own failure, so one failed post does not stop the rest of
            // the list.
            report(clicked ? "push/click" : "push/receive", info, null);
        }
    }

    private static void report(String path, PushInfo info, PushChannel channel) {
        // Nothing is reported until a token is stored.
        TokenInfo tokenInfo = MeituPush.getTokenInfo();
        if (info == null || tokenInfo == null) {
            return;
        }
        try {
            post(path, device()
                    .put("id", info.id)
                    .put("channel", (channel == null ? tokenInfo.pushChannel : channel).getPushChannelId())
                    .put("token", tokenInfo.deviceToken));
        } catch (Exception e) {
            PushLogger.getLogger().info(path + " failed", e);
        }
    }

    /**
     * Binds the uid, imei and gid to the token when they changed since the last bind.
     */
    public static void clearMessageCache() {
        PushConfig config = PushConfig.getInstance();
        TokenInfo tokenInfo = MeituPush.getTokenInfo();
        // The flag is cleared only after a successful bind, so a failed bind is tried again on the
        // next call.
        if (tokenInfo == null || !config.isReBindAliasFlag()) {
            return;
        }
        long uid = config.getUid();
        String imei = config.getImei();
        String gid = config.getGid();
        String error = alias("push/alias/bind", tokenInfo, uid, imei, gid);
        if (error == null) {
            config.setReBindAliasFlag(false);
        }
        PushLogger.sendAliasResult(MeituPush.getContext(), error == null, tokenInfo.deviceToken,
                tokenInfo.pushChannel.getPushChannelId(), uid, imei, gid, error);
    }

    /**
     * Unbinds the uid, imei and gid that were cleared since the last unbind.
     */
    public static void clearPushCache() {
        PushConfig config = PushConfig.getInstance();
        TokenInfo tokenInfo = MeituPush.getTokenInfo();
        long uid = config.getPreviousUid();
        String imei = config.getPreviousImei();
        String gid = config.getPreviousGid();
        // A uid of 0 with an empty imei and gid means there is nothing to unbind.
        if (tokenInfo == null || (uid == 0L && TextUtils.isEmpty(imei) && TextUtils.isEmpty(gid))) {
            return;
        }
        String error = alias("push/alias/unbind", tokenInfo, uid, imei, gid);
        if (error == null) {
            // The previous values stay on failure, so a later call retries the unbind.
            config.clearPreviousValues();
        }
        PushLogger.sendUnaliasResult(MeituPush.getContext(), error == null, tokenInfo.deviceToken,
                tokenInfo.pushChannel.getPushChannelId(), uid, imei, gid, error);
    }

    /**
     * @return null on success, else the error
     */
    private static String alias(String path, TokenInfo tokenInfo, long uid, String imei, String gid) {
        try {
            post(path, device()
                    .put("channel", tokenInfo.pushChannel.getPushChannelId())
                    .put("token", tokenInfo.deviceToken)
                    .put("alias", new JSONObject(PushLogger.buildAliasJson(uid, imei, gid))));
            return null;
        } catch (Exception e) {
            PushLogger.getLogger().info(path + " failed", e);
            // Never null, so callers can test the result against null to detect success.
            return String.valueOf(e.getMessage());
        }
    }

    static boolean isInstalled(String pkg) {
        try {
            MeituPush.getContext().getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Fields shared by every request; the caller adds its own to the returned object.
     */
    private static JSONObject device() throws JSONException {
        Context context = MeituPush.getContext();
        PushConfig config = PushConfig.getInstance();
        return new JSONObject()
                .put("app_id", PushLogger.getPushKitAppId(context))
                .put("package", context.getPackageName())
                .put("version", PushLogger.getVersionName(context))
                .put("os_version", PushLogger.getSdkVersion())
                .put("flavor", config.getFlavor())
                .put("country", config.getCountry())
                .put("lang", getLang(context))
                .put("app_lang", config.getAppLang());
    }

    /**
     * @return the reply's JSON object (empty when the body is empty)
     * @throws IOException on a network error or a reply other than 2xx
     */
    static JSONObject post(String path, JSONObject body) throws IOException, JSONException {
        Request request = new Request.Builder()
                .url(PushConfig.getInstance().getHost() + path)
                .post(RequestBody.create(JSON, body.toString()))
                .build();
        // try-with-resources closes the response on every path, including the throw.
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(path + " HTTP " + response.code());
            }
            String content = response.body().string();
            // An empty body becomes an empty object, so callers' opt* lookups give null. A
            // non-JSON body throws JSONException.
            return TextUtils.isEmpty(content) ? new JSONObject() : new JSONObject(content);
        }
    }
}
