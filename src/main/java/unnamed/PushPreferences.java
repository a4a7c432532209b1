/*
 * Process-wide singleton for the push configuration, almost all of it kept in the "mt_push.config"
 * SharedPreferences file. Its data includes the base URL, the debug flag, the server address list
 * and current index, client id and token, the channel switch, the next IP fetch time, and the
 * token and IP request flags. The address list is also held in memory: it is loaded from
 * preferences on first read and replaced in place by setIpAddressList. serverUrl exists only in
 * memory. Setters return this so calls can be chained.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Random;

public class PushPreferences {

    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static PushPreferences instance = new PushPreferences();

    /**
     * In-memory copy of the stored comma-separated address list; getIpAddressList returns this
     * same object, so callers see later changes to it.
     */
    private ArrayList<String> ipAddressList = new ArrayList<>();

    /**
     * Not persisted; it holds whatever PushTokenState last computed and resets when the process
     * restarts.
     */
    private String serverUrl;

    public static PushPreferences getInstance() {
        return instance;
    }

    /**
     * A stored override wins; otherwise the debug flag picks the test or production address.
     */
    public  String getBaseUrl(Context ctx) {
        String baseUrl = PrefsHelper.getString(ctx, "mt_push.config", "key_base_url", "");
        if (!TextUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }
        boolean debug = isDebugMode(ctx);
        return debug ? "http://test-push-server.example/" : "https://push-server.example/";
    }

    /**
     * 设置 push server 地址（以 / 结尾）, 为空时按调试模式走默认地址
     */
    public PushPreferences setBaseUrl(Context ctx, String baseUrl) {
        PrefsHelper.putString(ctx, "mt_push.config", "key_base_url", baseUrl);
        return this;
    }

    /**
     * 设置调试模式, true 走测试环境, false 走正式环境
     *
     * @param debug true 走测试环境, false 走正式环境
     * @return 当前实例 PushPreferences
     */
    public PushPreferences setDebugMode(Context ctx, boolean debug) {
        PrefsHelper.putBoolean(ctx, "mt_push.config", "key_debug", debug);
        return this;
    }

    /**
     * 是否为调试模式
     *
     * @return true 走测试环境, false 走正式环境
     */
    public boolean isDebugMode(Context ctx) {
        return PrefsHelper.getBoolean(ctx, "mt_push.config", "key_debug", false);
    }


    /**
     * 获取Ip Address 列表
     */
    public ArrayList<String> getIpAddressList(Context ctx) {
        // Loads from preferences only when the in-memory list is empty, so a non-empty list is
        // never re-read from disk.
        if (ipAddressList == null) {
            ipAddressList = new ArrayList<>();
        }
        try {
            if (ipAddressList.size() == 0) {
                String address = PrefsHelper.getString(ctx, "mt_push.config", "key_ip_address_list", "");
                if (!TextUtils.isEmpty(address)) {
                    String[] ipsArr = address.split(",");
                    for (int i = 0; i < ipsArr.length; i++) {
                        ipAddressList.add(ipsArr[i]);
                    }
                }
            }
        } catch (Exception e) {
            PushLogger.getLogger().exception(e);
        }
        return ipAddressList;
    }

    /**
     * 设置 IP Address
     */

    public PushPreferences setIpAddressList(Context ctx, ArrayList<String> ipAddressList) {
        // A null or empty list is ignored, leaving both the memory copy and the stored value
        // unchanged.
        if (ipAddressList == null || ipAddressList.size() == 0) {
            return this;
        }
        // Holds the caller's list object itself, untrimmed, while the stored string below holds
        // trimmed entries.
        this.ipAddressList = ipAddressList;
        StringBuffer ips = new StringBuffer();
        for (int i = 0; i < ipAddressList.size(); i++) {
            ips.append(ipAddressList.get(i).trim() + ",");
        }
        // Drops the trailing comma, so [" a ", "b"] is stored as "a,b"; the list is non-empty
        // here, so a comma always exists.
        ips.deleteCharAt(ips.length() - 1);
        PrefsHelper.putString(ctx, "mt_push.config", "key_ip_address_list", ips.toString());
        return this;
    }


    public PushPreferences setIpAddressIndex(Context ctx, int index) {
        PrefsHelper.putInt(ctx, "mt_push.config", "key_cur_ip_address_index_", index);
        return this;
    }

    /**
     * Defaults to 0; this stored index is not checked against the list size, which getServerUrl
     * clamps.
     */
    public int getIpAddressIndex(Context ctx) {
        return PrefsHelper.getInt(ctx, "mt_push.config", "key_cur_ip_address_index_", 0);
    }

    public String getClientId(Context ctx) {
        return PrefsHelper.getString(ctx, "mt_push.config", "key_client_id_", "");
    }

    public void setClientId(Context ctx, String clientId) {
        PrefsHelper.putString(ctx, "mt_push.config", "key_client_id_", clientId);
    }


    /**
     * 获取 Server 的 Token
     */
    public String getToken(Context ctx) {
        return PrefsHelper.getString(ctx, "mt_push.config", "key_token_", "");

    }

    public void setToken(Context ctx, String token) {
        PrefsHelper.putString(ctx, "mt_push.config", "key_token_", token);
    }

    /**
     * 开启通路
     */
    public PushPreferences setChannelSwitch(Context ctx, boolean channelSwitch) {
        PrefsHelper.putBoolean(ctx, "mt_push.config", "key_channel_switch_", channelSwitch);
        return this;
    }

    /**
     * 是否开启通路
     */
    public  boolean isChannelSwitchOn(Context ctx) {
        return PrefsHelper.getBoolean(ctx, "mt_push.config", "key_channel_switch_", false);
    }

    /**
     * Returns null until setServerUrl has been called in this process.
     */
    public String getServerUrl() {
        return serverUrl;
    }

    public PushPreferences setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }


    /**
     * 获取Ip 重新请求的时间
     */
    public long getIpRequestTime(Context ctx) {
        return PrefsHelper.getLong(ctx, "mt_push.config", "key_request_ip_address_time_", 0);
    }

    /**
     * 设置下次请Ip 的时间
     */
    public PushPreferences scheduleNextIpRequest(Context ctx) {
        // nextInt(24) gives 0 to 23 extra hours, so the next fetch falls 24 to 47 hours from now;
        // 5 extra hours gives 29 h, which is 104,400,000 ms.
        long next_ = new Random().nextInt(24);
        // next_ is a long, so the product is computed in long arithmetic and does not overflow
        // int.
        long nextTime = System.currentTimeMillis() + (24 + next_) * 60 * 60 * 1000;
        PushLogger.getLogger().info("requestIpAddress next time --" + nextTime);
        PrefsHelper.putLong(ctx, "mt_push.config", "key_request_ip_address_time_", nextTime);
        return this;
    }

    /**
     * 设置 token id 请求标志
     */
    public PushPreferences setTokenRequestFlag(Context ctx, boolean request) {
        PrefsHelper.putBoolean(ctx, "mt_push.config", "key_request_token_flag_", request);
        return this;
    }

    /**
     * 是否需要请求 token id
     */
    public boolean isTokenRequestFlag(Context ctx) {
        // Defaults to true, so a fresh install requests a token before anything else.
        return PrefsHelper.getBoolean(ctx, "mt_push.config", "key_request_token_flag_", true);
    }

    /**
     * 设置 ip list 请求标志
     */
    public PushPreferences setIpRequestFlag(Context ctx, boolean request) {
        PrefsHelper.putBoolean(ctx, "mt_push.config", "key_request_ip_address_flag_", request);
        return this;
    }

    /**
     * 是否需要请求 ip
     */
    public boolean isIpRequestFlag(Context ctx) {
        // Defaults to false; the need for a first IP fetch is instead detected from an empty
        // address list.
        return PrefsHelper.getBoolean(ctx, "mt_push.config", "key_request_ip_address_flag_", false);
    }


}
