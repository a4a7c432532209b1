/*
 * Decides what the push connection should do next, in a fixed order. If the channel switch is off
 * or there is no network it does nothing. Otherwise it requests a token if one is needed, and
 * fetches the server address list if it is stale or missing. If neither is needed, it connects
 * MqttPushClient to the current address. Persistent state lives in PushPreferences, and the only
 * state kept here is the in-flight IP request flag and a pause flag. A successful address fetch
 * resets the index to 0 and calls tryConnect again, so the fetch runs in a loop with the
 * connection attempt.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushTokenState {
    private static PushTokenState instance = new PushTokenState();
    /**
     * While true, shouldRequestIp returns false, preventing a second fetch; both HTTP callbacks
     * clear it.
     */
    private boolean isReqIP = false;
    // 是否暂停请求 token
    private boolean isPause = false;

    private PushTokenState() {
    }

    public static PushTokenState getInstance() {
        return instance;
    }

    public void setPause(boolean pause) {
        isPause = pause;
    }

    /**
     * Moves to the next stored address. Wrapping past the end returns 0 and sets the IP request
     * flag, so the next tryConnect fetches a fresh list first. With 3 addresses, index 1 becomes
     * 2, and index 2 becomes 3, which wraps to 0.
     */
    public int getNextIndex(Context context) {
        int index_ = PushPreferences.getInstance().getIpAddressIndex(context) + 1;
        if (index_ + 1 > PushPreferences.getInstance().getIpAddressList(context).size()) {
            index_ = 0;
            PushPreferences.getInstance().setIpRequestFlag(context, true);
        }
        PushPreferences.getInstance().setIpAddressIndex(context, index_);
        return index_;
    }


    /**
     * 是否要请求 token id
     */
    public boolean shouldRequestToken(Context context) {
        // While paused, no token request is made even if the stored flag asks for one.
        if (isPause) {
            return false;
        }
        return PushPreferences.getInstance().isTokenRequestFlag(context);
    }

    /**
     * 是否需要请求 ip Server
     *
     * @return true 请求Ip 更新
     */
    public boolean shouldRequestIp(Context context) {
        // Checks run in this order: a fetch already in flight, an explicit request flag, an empty
        // list, then the expiry time.
        if (isReqIP) {
            return false;
        }


        if (PushPreferences.getInstance().isIpRequestFlag(context)) {
            return true;
        }

        ArrayList<String> ipAddressList = PushPreferences.getInstance().getIpAddressList(context);
        if (ipAddressList.size() == 0) {
            return true;
        }

        // The stored time defaults to 0, so a missing value counts as due.
        long ipRequestTime = PushPreferences.getInstance().getIpRequestTime(context);
        if (System.currentTimeMillis() >= ipRequestTime) {
            // Rescheduling here, before the fetch has even run, means that later checks return
            // false until the new time passes.
            PushPreferences.getInstance().scheduleNextIpRequest(context);
            return true;
        }
        return false;
    }


    /**
     * 尝试连接 server
     *
     * @param closeCurrent 尝试关闭当前 server
     */
    public void tryConnect(final Context context, boolean closeCurrent) {
        if (context == null) {
            return;
        }

        // Every step below is skipped while the channel switch is off.
        boolean isChannelSwitchOn = PushPreferences.getInstance().isChannelSwitchOn(context);
        if (!isChannelSwitchOn) {
            PushLogger.getLogger().debug("IPConnector tryConnect channelSwitch = " + isChannelSwitchOn + " connection stopped");
            return;
        }

        if (!PushLogger.isNetworkConnected(context)) {
            PushLogger.getLogger().debug("network doesn't works");
            return;
        }

        try {
            // 是否需要请求 token id
            if (shouldRequestToken(context)) {
                // A token request takes priority over everything else and ends this attempt
                // without connecting.
                PushTokenRegistrar.requestRegisterToken(context, true);
                PushLogger.getLogger().debug("isReqToken=true, return.");
                return;
            }

            // 是否需要请求 ip
            if (shouldRequestIp(context)) {
                // The fetch runs asynchronously, and a successful response calls tryConnect again.
                requestIpAddress(context);
                return;
            }

            // 连接服务
            String serverUrl = getServerUrl(context);
            // Stored so that other code can read the address last chosen.
            PushPreferences.getInstance().setServerUrl(serverUrl);

            String cid = PushTokenRegistrar.getClientId(context);
            if (TextUtils.isEmpty(cid) || context == null) {
                PushLogger.getLogger().info("cid = " + cid + " serverUrl=" + serverUrl + " tryConnect params erros");
                // With no client id, the token flag is set so that the next tryConnect requests a
                // token instead of connecting.
                PushPreferences.getInstance().setTokenRequestFlag(context, true);
                return;
            }
            // With closeCurrent set, the existing client is closed before connect2 runs.
            if (closeCurrent) {
                MqttPushClient.getInstance().close();
            }
            MqttPushClient.getInstance().connect2(context);
        } catch (Exception e) {
            PushLogger.getLogger().info("ip.tryConnect errors", e);
        }

    }


    /**
     * 获取当前使用的 server Url
     */
    public String getServerUrl(Context context) {
        String scheme = PushPreferences.getInstance().isDebugMode(context) ? "tcp://" : "ssl://";

        StringBuilder b = new StringBuilder();
        b.append(scheme);

        ArrayList<String> ipAddressList = PushPreferences.getInstance().getIpAddressList(context);
        int index = PushPreferences.getInstance().getIpAddressIndex(context);
        // An out-of-range stored index is reset to 0 and saved, for example index 4 with 2
        // addresses selects the first address.
        if (index >= ipAddressList.size()) {
            index = 0;
            PushPreferences.getInstance().setIpAddressIndex(context, index);
        }
        // The list must hold at least one address here; tryConnect reaches this only after
        // shouldRequestIp has let a non-empty list through.
        b.append(ipAddressList.get(index));
        return b.toString();
    }

    public void requestIpAddress(final Context context) {
        // The base URL ends with "/", so this appends the "push" path directly.
        String baseUrl = PushPreferences.getInstance().getBaseUrl(context) + "push";
        PushLogger.getLogger().info("requestIpAddress ... ");
        Request request = new Request.Builder()
                .url(baseUrl)
                .build();
        OkHttpClient okhttpClient = new OkHttpClient();
        // enqueue runs the request on OkHttp's background threads, so both callbacks run off the
        // caller's thread.
        okhttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                PushLogger.getLogger().info("requestIpAddress errors ", e);
                getInstance().setReqIP(false);
            }

            @Override
            public void onResponse(Call call, Response response) {
                PushPreferences.getInstance().setIpRequestFlag(context, false); // 只要获得回调，那么清理掉 ip 请求标志。
                boolean parseResult = false;
                try {
                    String content = response.body().string();
                    PushLogger.getLogger().info(" requestIpAddress ok parseContent " + content);
                    parseResult = parseIpList(context, content);
                } catch (Exception e) {
                    PushLogger.getLogger().info("reqIPAdd", e);
                }
                getInstance().setReqIP(false);
                // Only a list with at least one usable address restarts the connection, from index
                // 0 and without closing the current client.
                if (parseResult) {
                    PushPreferences.getInstance().setIpAddressIndex(context, 0);
                    PushTokenState.this.tryConnect(context, false);
                }
            }
        });

    }

    public void setReqIP(boolean isReq) {
        isReqIP = isReq;
    }


    /**
     * Expects {"data":{"push":[...]}}. For example, ["a:1","","b:2"] stores [a:1, b:2]. A missing
     * data object, missing array or only blank entries returns false and leaves the stored list as
     * it was.
     */
    private boolean parseIpList(Context context, String content) throws JSONException {
        JSONObject respJsonObject = new JSONObject(content);
        JSONObject data = respJsonObject.optJSONObject("data");
        if (data == null) {
            return false;
        }

        JSONArray ipList = data.optJSONArray("push");
        if (ipList == null || ipList.length() <= 0) {
            return false;
        }
        ArrayList<String> ipAddressList = new ArrayList<>();
        for (int i = 0; i < ipList.length(); i++) {
            String ip = ipList.optString(i);
            if (!TextUtils.isEmpty(ip)) {
                ipAddressList.add(ip);
            }
        }

        // Saving only when at least one address survives keeps a bad response from emptying the
        // list.
        if (ipAddressList.size() <= 0) {
            return false;
        }
        PushPreferences.getInstance().setIpAddressList(context, ipAddressList);
        boolean success = true;
        return success;
    }
}
