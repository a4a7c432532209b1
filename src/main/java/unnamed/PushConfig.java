package unnamed;

import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.webkit.URLUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.renvozo.pushkit.sdk.info.TokenInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * store all the configuration of the push SDK, all data stored in the "InnerConfig" preferences
 */
public class PushConfig {
    private static final int randomOffset = new Random().nextInt(3600) + 3600 * 7;

    /**
     * Held only in memory and volatile so other threads see the latest value; it is not persisted
     * and resets on process restart, unlike the stored reupload flag.
     */
    private volatile boolean reuploadPending = false;

    /**
     * Keyed by push channel id; holds at most one pending token per channel, and a newer one for
     * the same channel replaces the older.
     */
    private SparseArray<TokenInfo> pendingTokenInfos = new SparseArray<>();

    private static PushConfig instance = new PushConfig();

    /**
     * Singleton instance
     *
     * @return singleton
     */
    public static PushConfig getInstance() {
        return instance;
    }

    public boolean isReuploadPending() {
        return reuploadPending;
    }

    public PushConfig setReuploadPending(boolean isPending) {
        reuploadPending = isPending;
        return this;
    }

    public PushConfig setDebug(boolean debug) {
        PrefsHelper.putBoolean(MeituPush.getContext(), "InnerConfig",
                "key_debug", debug);
        return this;
    }

    public boolean isDebug() {
        return PrefsHelper.getBoolean(MeituPush.getContext(), "InnerConfig",
                "key_debug", false);
    }

    /**
     * This read is not synchronized, unlike the writers.
     */
    public TokenInfo getPendingTokenInfo(int channelId) {
        return pendingTokenInfos.get(channelId);
    }

    public synchronized void clearPendingTokenInfo() {
        PushLogger.getLogger().debug("clearPendingTokenInfo");
        pendingTokenInfos.clear();
    }

    /**
     * Rejects null infos, null channels, empty tokens and invalid channel ids; returns true only
     * when the token was stored.
     */
    public synchronized boolean setPendingTokenInfo(TokenInfo pendingTokenInfo) {
        boolean success = false;
        if (pendingTokenInfo != null
                && pendingTokenInfo.pushChannel != null
                && !TextUtils.isEmpty(pendingTokenInfo.deviceToken)) {
            int channelId = pendingTokenInfo.pushChannel.getPushChannelId();
            if (PushChannel.isValid(channelId)) {
                PushLogger.getLogger().debug("setPendingTokenInfo " + pendingTokenInfo.pushChannel.name());
                pendingTokenInfos.put(channelId, pendingTokenInfo);
                success = true;
            }
        }
        return success;
    }

    /**
     * save selected channel array to sdk
     *
     * @param channelArray the frontend selected channel array
     * @return this
     */
    public PushConfig setChannelArray(String channelArray) {
        PrefsHelper.putString(MeituPush.getContext(), "InnerConfig",
                "key_channel_array", channelArray);
        return this;
    }

    /**
     * @return frontend selected channel array
     */
    public String getChannelArray() {
        return PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                "key_channel_array", "");
    }

    public int getCombine() {
        return PrefsHelper.getInt(MeituPush.getContext(), "InnerConfig",
                "key_combine", -1);
    }

    /**
     * save the combine flag (0 or 1)
     *
     * @param type combine flag
     * @return this
     */
    private PushConfig setCombine(int type) {
        PushLogger.getLogger().debug("setCombine type=" + type);
        PrefsHelper.putInt(MeituPush.getContext(), "InnerConfig",
                "key_combine", type);
        return this;
    }

    /**
     * Sets application language. It's the language of app config not the system language.
     */
    public PushConfig setAppLang(String newAppLang) {
        // Unlike setLang, an empty or null value is stored here when it differs; a null newAppLang
        // always differs from the stored string and is written.
        if (!getAppLang().equals(newAppLang)) {
            setReuploadFlag(true);
            PrefsHelper.putString(MeituPush.getContext(), "InnerConfig",
                    "key_app_lang", newAppLang);
        }
        return this;
    }

    /**
     * Gets application language. It's the language of app config not the system language.
     */
    public String getAppLang() {
        return PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                "key_app_lang", "");
    }

    public String getDefaultHost() {
        return isDebug() ? "http://prepush.example/" : "https://push.example/";
    }

    /**
     * get the host where data is uploaded to
     * <p>note : need have "http://" prefix
     *
     * @return specified host
     */
    public String getHost() {
        String host = PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                "key_host", "");
        // A custom host must be an http or https URL, otherwise the default host for the current
        // debug mode is used; a trailing slash is added so paths can be appended directly.
        if (URLUtil.isNetworkUrl(host)) {
            if (!host.endsWith("/")) {
                host += "/";
            }
        } else {
            host = getDefaultHost();
        }
        return host;
    }

    /**
     * save the host to sdk preferences
     *
     * @param host the host you want to customise
     * @return this
     */
    public PushConfig setHost(String host) {
        // The slash is only appended to non-empty hosts; an empty or null host is stored as is and
        // getHost then falls back to the default.
        if (!TextUtils.isEmpty(host) && !host.endsWith("/")) {
            host += "/";
        }
        PrefsHelper.putString(MeituPush.getContext(), "InnerConfig",
                "key_host", host);
        return this;
    }

    /**
     * save the device id to sdk preferences
     *
     * @param deviceId the specified device id
     * @return this
     */
    public PushConfig setDeviceId(String deviceId) {
        PrefsHelper.putString(MeituPush.getContext(), "InnerConfig",
                "key_device_id", deviceId);
        return this;
    }

    /**
     * @return device id in SDK
     */
    public String getDeviceId() {
        return PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                "key_device_id", "");
    }

    /**
     * get active channel array consisting of registered channels (may be none).
     */
    public static PushChannel[] getActiveChannels() {
        PushChannel[] channels = null;
        // combine is -1 until a mode has been chosen, and then neither branch runs and null is
        // returned; callers must handle null as well as an empty set of channels.
        int combine = PushConfig.getInstance().getCombine();
        if (combine == 1) {
            int channelId = PushConfig.getInstance().getCombineChannelId();
            if (PushChannel.isValid(channelId)) {
                PushChannel channel = PushChannel.getPushChannel(channelId);
                // Combine mode always includes MT_PUSH first, followed by the vendor channel when
                // its id is valid.
                channels = new PushChannel[] {PushChannel.MT_PUSH, channel};
            } else {
                channels = new PushChannel[] {PushChannel.MT_PUSH};
            }
        } else if (combine == 0) {
            int channelId = PushConfig.getInstance().getSingleChannelId();
            if (PushChannel.isValid(channelId)) {
                // In single mode with an invalid stored id the result stays null.
                channels = new PushChannel[] {PushChannel.getPushChannel(channelId)};
            }
        }
        return channels;
    }

    /**
     * Gets TokenInfo of specified channel.
     *
     * @param pushChannel specified channel.
     * @return TokenInfo of specified channel.
     */
    public TokenInfo getTokenInfo(PushChannel pushChannel) {
        return (pushChannel == null) ? null : getTokenInfoById(pushChannel.getPushChannelId());
    }

    /**
     * Gets TokenInfo of specified channel.
     *
     * @param channelId channel id.
     * @return TokenInfo of specified channel.
     */
    public TokenInfo getTokenInfoById(int channelId) {
        return (!PushChannel.isValid(channelId))
                ? null
                : getTokenInfoByKey("key_token_info_" + Integer.toString(channelId));
    }

    /**
     * get Token info by key param (prefer prefix + index)
     *
     * @param keyToken key param to get pair from SharedPreferences
     * @return token Info which has channel id as {@link TokenInfo#pushChannel}
     * and token as {@link TokenInfo#deviceToken}
     */
    public TokenInfo getTokenInfoByKey(String keyToken) {
        TokenInfo token = null;
        String tokenAndChannel = PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                keyToken, "");
        if (!TextUtils.isEmpty(tokenAndChannel)) {
            int index = tokenAndChannel.indexOf('_');
            // Stored values have the form "<channelId>_<deviceToken>", so the first underscore
            // splits them; the token itself may contain further underscores, which stay in the
            // token part.
            String channelIdStr = tokenAndChannel.substring(0, index);
            String deviceToken = tokenAndChannel.substring(index + 1);
            try {
                // A non-numeric channel part throws here, is logged and leaves the result null
                // instead of failing the caller.
                int channelId = Integer.parseInt(channelIdStr);
                token = new TokenInfo(PushChannel.getPushChannel(channelId), deviceToken);
            } catch (Exception e) {
                PushLogger.getLogger().debug("getTokenInfo parse failed ", e);
            }
        }
        return token;
    }

    /**
     * Save TokenInfo into the "InnerConfig" preferences
     *
     * @param tokenInfo tokenInfo to be saved
     */
    public void saveTokenInfo(TokenInfo tokenInfo) {
        // An empty device token is still saved; only a null one is rejected.
        if (tokenInfo == null || tokenInfo.pushChannel == null || tokenInfo.deviceToken == null) {
            return;
        }
        int channelId = tokenInfo.pushChannel.getPushChannelId();
        if (PushChannel.isValid(channelId)) {
            String token_channel = Integer.toString(channelId);
            String key = "key_token_info_" + token_channel;
            // Writes the same "<channelId>_<deviceToken>" format that getTokenInfoByKey parses,
            // e.g. channel 3 with token "abc" is stored as "3_abc" under "key_token_info_3".
            String value = token_channel + "_" + tokenInfo.deviceToken;
            PrefsHelper.putString(MeituPush.getContext(), "InnerConfig", key, value);
        }
    }

    /**
     * save single channel id in to sdk
     *
     * @param type the specified channel id
     * @return this
     */
    public PushConfig setSingleChannelId(int type) {
        PushLogger.getLogger().debug("set single channel id=" + type);
        PrefsHelper.putInt(MeituPush.getContext(), "InnerConfig",
                "key_single_channel", type);
        // Choosing a single channel always switches the mode to single (combine = 0), without
        // setting the reupload flag.
        PushConfig.getInstance()
                .setCombine(0);
        return this;
    }

    /**
     * @return single channel id saved in SDK 
     */
    private int getSingleChannelId() {
        return PrefsHelper.getInt(MeituPush.getContext(), "InnerConfig",
                "key_single_channel", PushChannel.NONE.getPushChannelId());
    }

    /**
     * @return token saved in SDK with single channel
     */
    public TokenInfo getSingleChannelToken() {
        int channelId = getSingleChannelId();
        return PushChannel.isValid(channelId) ? getTokenInfoById(channelId) : null;
    }

    /**
     * save combine channel id in to sdk
     *
     * @param type the specified channel id
     * @return this
     */
    public PushConfig setCombineChannelId(int type) {
        PushLogger.getLogger().debug("set combine channel id=" + type);
        PrefsHelper.putInt(MeituPush.getContext(), "InnerConfig",
                "key_combine_channel", type);
        // Switching from single or unset mode into combine mode marks the configuration for
        // reupload; re-setting the channel while already combined does not.
        if (getCombine() != 1) {
            PushConfig.getInstance()
                    .setCombine(1);
            PushConfig.getInstance()
                    .setReuploadFlag(true);
        }
        return this;
    }

    public int getCombineChannelId() {
        return PrefsHelper.getInt(MeituPush.getContext(), "InnerConfig",
                "key_combine_channel", PushChannel.NONE.getPushChannelId());
    }

    /**
     * @return combine channel token saved in SDK
     */
    public TokenInfo getCombineChannelToken() {
        int channelId = getCombineChannelId();
        return PushChannel.isValid(channelId) ? getTokenInfoById(channelId) : null;
    }

    /**
     * saved reupload flag
     *
     * @param needReupload flag
     * @return this
     */
    public PushConfig setReuploadFlag(boolean needReupload) {
        PrefsHelper.putBoolean(MeituPush.getContext(), "InnerConfig",
                "key_reupload_flag", needReupload);
        return this;
    }

    public boolean isReuploadFlag() {
        return PrefsHelper.getBoolean(MeituPush.getContext(), "InnerConfig",
                "key_reupload_flag", false);
    }

    /**
     * saved re-bind alias flag
     *
     * @param needReBind flag
     * @return this
     */
    public PushConfig setReBindAliasFlag(boolean needReBind) {
        PrefsHelper.putBoolean(MeituPush.getContext(), "InnerConfig",
                "key_re_bind_alias_flag", needReBind);
        return this;
    }

    public boolean isReBindAliasFlag() {
        return PrefsHelper.getBoolean(MeituPush.getContext(), "InnerConfig",
                "key_re_bind_alias_flag", false);
    }

    /**
     * save the gid to sdk preferences
     *
     * @param gid the specified gid
     * @return this
     */
    public PushConfig setGid(String gid) {
        String oldGid = PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                "key_gid", "");
        // An empty gid means logout: the old gid is kept under "key_gid_un" before being
        // overwritten, and no rebind is requested.
        if (TextUtils.isEmpty(gid)) {
            if (!TextUtils.isEmpty(oldGid)) {
                PrefsHelper.putString(MeituPush.getContext(), "InnerConfig",
                        "key_gid_un", oldGid);
            }
        } else {
            // oldGid is never null because the read defaults to "", so equals is always callable
            // here.
            if (!oldGid.equals(gid)) {
                setReBindAliasFlag(true);
            }
        }
        PrefsHelper.putString(MeituPush.getContext(), "InnerConfig",
                "key_gid", gid);
        return this;
    }

    /**
     * @return gid saved in SDK 
     */
    public String getGid() {
        return PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                "key_gid", "");
    }

    /**
     * @return last gid saved in SDK
     */
    public String getPreviousGid() {
        return PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                "key_gid_un", "");
    }

    /**
     * save the imei to sdk preferences
     *
     * @param imei the specified imei
     * @return this
     */
    public PushConfig setImei(String imei) {
        String oldImei = PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                "key_imei", "");
        // Same pattern as setGid: clearing keeps the old imei under "key_imei_un", and a changed
        // non-empty imei sets the rebind flag.
        if (TextUtils.isEmpty(imei)) {
            if (!TextUtils.isEmpty(oldImei)) {
                PrefsHelper.putString(MeituPush.getContext(), "InnerConfig",
                        "key_imei_un", oldImei);
            }
        } else {
            if (!oldImei.equals(imei)) {
                setReBindAliasFlag(true);
            }
        }
        PrefsHelper.putString(MeituPush.getContext(), "InnerConfig",
                "key_imei", imei);
        return this;
    }

    /**
     * @return imei saved in SDK
     */
    public String getImei() {
        return PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                "key_imei", "");
    }

    /**
     * @return last imei saved in SDK
     */
    public String getPreviousImei() {
        return PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                "key_imei_un", "");
    }

    /**
     * get the uid, moving a uid stored as string to the long key
     *
     * @return uid
     */
    public long getUid() {
        // A stored long of 0 means no uid, which is why 0 falls through to the string key.
        long uidLong = PrefsHelper.getLong(MeituPush.getContext(), "InnerConfig",
                "key_uid_long", 0L);
        // Migration path: a uid kept as a string under "key_uid" is parsed once, copied to
        // "key_uid_long" and the string key removed, so later reads take the fast branch.
        if (uidLong == 0L) {
            String uidStr = PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                    "key_uid", "");
            if (!TextUtils.isEmpty(uidStr)) {
                try {
                    long uid = Long.parseLong(uidStr);
                    // A parsed 0 is not written, so 0 keeps meaning "no uid" in the long key.
                    if (uid != 0L) {
                        PrefsHelper.putLong(MeituPush.getContext(), "InnerConfig",
                                "key_uid_long", uid);
                        uidLong = uid;
                    }
                } catch (Exception ignore) {
                } finally {
                    // The string key is removed even when parsing fails, so an unparseable value
                    // is dropped rather than retried on every call.
                    PrefsHelper.removeKey(MeituPush.getContext(), "InnerConfig",
                            "key_uid");
                }
            }
        } else {
            // A long uid already exists, so any leftover string key is stale and is discarded.
            PrefsHelper.removeKey(MeituPush.getContext(), "InnerConfig",
                    "key_uid");
        }
        return uidLong;
    }

    public PushConfig setUid(long uid) {
        // getUid also performs the string-to-long migration, so the old value compared here
        // already reflects any legacy string uid.
        long oldUid = getUid();
        // Clearing the uid (0) keeps the old one under "key_uid_long_un" so it can be read back
        // through getPreviousUid; clearPreviousValues removes it.
        if (uid == 0L) {
            if (oldUid != 0L) {
                PrefsHelper.putLong(MeituPush.getContext(), "InnerConfig",
                        "key_uid_long_un", oldUid);
            }
        } else {
            // Only a change to a different non-zero uid asks for aliases to be bound again;
            // setting the same uid is a no-op for the flag.
            if (oldUid != uid) {
                setReBindAliasFlag(true);
            }
        }
        PrefsHelper.putLong(MeituPush.getContext(), "InnerConfig",
                "key_uid_long", uid);
        PrefsHelper.removeKey(MeituPush.getContext(), "InnerConfig",
                "key_uid");
        return this;
    }

    public long getPreviousUid() {
        return PrefsHelper.getLong(MeituPush.getContext(), "InnerConfig",
                "key_uid_long_un", 0L);
    }

    /**
     * @return language saved in SDK
     */
    public String getLang() {
        return PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                "key_lang", "");
    }

    /**
     * save the language to sdk preferences
     *
     * @param lang the specified language
     * @return this
     */
    public PushConfig setLang(String lang) {
        String oldLang = getLang();
        // Empty or null languages are ignored entirely, so the stored value can never be cleared
        // through this setter, and an unchanged value does not set the reupload flag.
        boolean hasPreviousLangToCompare = !TextUtils.isEmpty(lang) && !oldLang.equals(lang);
        if (hasPreviousLangToCompare) {
            setReuploadFlag(true);
            PrefsHelper.putString(MeituPush.getContext(), "InnerConfig",
                    "key_lang", lang);
        }
        return this;
    }

    /**
     * @return flavor saved in SDK
     */
    public String getFlavor() {
        return PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                "key_flavor", "");
    }

    /**
     * save the flavor to sdk preferences
     *
     * @param flavor the specified flavor
     * @return this
     */
    public PushConfig setFlavor(String flavor) {
        String oldFlavor = getFlavor();
        // Same rule as setLang: only a non-empty, different flavor is stored and triggers a
        // reupload.
        boolean hasPreviousFlavorToCompare = !TextUtils.isEmpty(flavor) && !oldFlavor
                .equals(flavor);
        if (hasPreviousFlavorToCompare) {
            setReuploadFlag(true);
            PrefsHelper.putString(MeituPush.getContext(), "InnerConfig",
                    "key_flavor", flavor);
        }
        return this;
    }

    /**
     * save the version to sdk preferences
     *
     * @param version the specified version
     * @return this
     */
    public PushConfig setVersion(String version) {
        String oldVersion = getVersion();
        // Only a non-empty, different version is stored and triggers a reupload.
        boolean hasPreviousVersionToCompare = !TextUtils.isEmpty(version) && !oldVersion
                .equals(version);
        if (hasPreviousVersionToCompare) {
            setReuploadFlag(true);
            PrefsHelper.putString(MeituPush.getContext(), "InnerConfig",
                    "key_version", version);
        }
        return this;
    }

    /**
     * @return version saved in SDK
     */
    private String getVersion() {
        return PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                "key_version", "");
    }

    /**
     * save the Os version to sdk preferences
     *
     * @param osVersion the specified OS version
     * @return this
     */
    public PushConfig setOsVersion(String osVersion) {
        String oldOsVersion = getOsVersion();
        // Only a non-empty, different OS version is stored and triggers a reupload.
        boolean hasPreviousVersionToCompare = !TextUtils.isEmpty(osVersion)
                && !oldOsVersion.equals(osVersion);
        if (hasPreviousVersionToCompare) {
            setReuploadFlag(true);
            PrefsHelper.putString(MeituPush.getContext(), "InnerConfig",
                    "key_os_version", osVersion);
        }
        return this;
    }

    /**
     * @return osVersion saved in SDK
     */
    private String getOsVersion() {
        return PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                "key_os_version", "");
    }

    /**
     * save the country to sdk preferences
     *
     * @param country the specified country
     * @return this
     */
    public PushConfig setCountry(String country) {
        String oldCountry = getCountry();
        // Only a non-empty, different country is stored and triggers a reupload.
        boolean hasPreviousCountryToCompare = !TextUtils.isEmpty(country)
                && !oldCountry.equals(country);
        if (hasPreviousCountryToCompare) {
            setReuploadFlag(true);
            PrefsHelper.putString(MeituPush.getContext(), "InnerConfig",
                    "key_country", country);
        }
        return this;
    }

    /**
     * @return country saved in the SDK
     */
    public String getCountry() {
        return PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                "key_country", "");
    }

    public PushConfig setBindTokenLastTime(long time) {
        PrefsHelper.putLong(MeituPush.getContext(), "InnerConfig",
                "key_bind_token_last_time", time);
        return this;
    }

    public long getBindTokenLastTime() {
        return PrefsHelper.getLong(MeituPush.getContext(), "InnerConfig",
                "key_bind_token_last_time", 0L);
    }

    /**
     * clear previous values
     */
    public void clearPreviousValues() {
        PrefsHelper
                .removeKey(MeituPush.getContext(), "InnerConfig", "key_gid_un");
        PrefsHelper.removeKey(MeituPush.getContext(), "InnerConfig",
                "key_uid_long_un");
        PrefsHelper
                .removeKey(MeituPush.getContext(), "InnerConfig", "key_imei_un");
    }

    /**
     * @return has valid token now
     */
    public boolean hasValidToken() {
        boolean valid = false;
        int combine = getCombine();
        // Combine mode needs non-empty tokens on both MT_PUSH and the combine channel; with
        // combine still -1 no token counts as valid.
        if (combine == 1) {
            TokenInfo commonChannelToken = getTokenInfo(PushChannel.MT_PUSH);
            TokenInfo combineChannelToken = getCombineChannelToken();
            valid = commonChannelToken != null
                    && !TextUtils.isEmpty(commonChannelToken.deviceToken)
                    && combineChannelToken != null
                    && !TextUtils.isEmpty(combineChannelToken.deviceToken);
        } else if (combine == 0) {
            TokenInfo singleToken = getSingleChannelToken();
            valid = singleToken != null && !TextUtils.isEmpty(singleToken.deviceToken);
        }
        return valid;
    }

    /**
     * @return SDK show notification flag.
     */
    public int getShowNewNotification() {
        return PrefsHelper.getInt(MeituPush.getContext(), "InnerConfig",
                "key_show_new_notification", 1);
    }

    /**
     * @param show_new_notification show notification flag
     * @return have reupload flag now.
     */
    public boolean setShowNewNotification(int show_new_notification) {
        boolean hasReuploadFlag = false;
        // The flag defaults to 1 when never set; writing a different value also sets the reupload
        // flag, and the return value tells the caller whether that happened.
        int oldFlag = getShowNewNotification();
        if (oldFlag != show_new_notification) {
            PrefsHelper.putInt(MeituPush.getContext(), "InnerConfig",
                    "key_show_new_notification", show_new_notification);
            PushConfig.getInstance()
                    .setReuploadFlag(true);
            PushLogger.getLogger().debug("set show new notification : " + show_new_notification
                            + " and reupload true.");
            hasReuploadFlag = true;
        }
        return hasReuploadFlag;
    }

    /**
     * @return list of package name need to wake.
     */
    public List<String> getToWake() {
        String stringListStr = PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                "key_to_wake", "");
        // Returns null when nothing is stored, unlike getBeenWake, which returns an empty list.
        return (!TextUtils.isEmpty(stringListStr))
                ? new Gson().fromJson(stringListStr, new TypeToken<List<String>>() {
        }
                .getType())
                : null;
    }

    /**
     * @return list of to wake success.
     */
    public List<String> getToWakeSuccess() {
        String stringListStr = PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                "key_to_wake_success", "");
        return (!TextUtils.isEmpty(stringListStr))
                ? new Gson().fromJson(stringListStr, new TypeToken<List<String>>() {
        }
                .getType())
                : null;
    }

    /**
     * @param to_wake set need to wake package name list json.
     */
    public void setToWake(String to_wake) {
        PrefsHelper
                .putString(MeituPush.getContext(), "InnerConfig", "key_to_wake",
                        to_wake);
    }

    /**
     * @param to_wake_success set to wake success package name list json.
     */
    public void setToWakeSuccess(String to_wake_success) {
        PrefsHelper.putString(MeituPush.getContext(), "InnerConfig",
                "key_to_wake_success", to_wake_success);
    }

    /**
     * @return list of been wake package name.
     */
    public List<String> getBeenWake() {
        List<String> beenWakeList = null;
        String beenWake = PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                "key_been_wake", "");
        if (!TextUtils.isEmpty(beenWake)) {
            beenWakeList = new Gson().fromJson(beenWake, new TypeToken<List<String>>() {
            }
                    .getType());
        }
        // Never returns null: absent or JSON-null content yields an empty mutable list.
        return (beenWakeList == null) ? new LinkedList<String>() : beenWakeList;
    }

    /**
     * @param been_wake set been wake package name list json.
     */
    public void setBeenWake(String been_wake) {
        PrefsHelper
                .putString(MeituPush.getContext(), "InnerConfig", "key_been_wake",
                        been_wake);
    }

    /**
     * @return list of INVALID been wake package name.
     */
    public List<String> getBeenWakeInvalid() {
        List<String> beenWakeINVALIDList = null;
        String beenWakeINVALID = PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                "key_been_wake_INVALID", "");
        if (!TextUtils.isEmpty(beenWakeINVALID)) {
            beenWakeINVALIDList = new Gson().fromJson(beenWakeINVALID, new TypeToken<List<String>>() {
            }
                    .getType());
        }
        // Never returns null, same as getBeenWake.
        return (beenWakeINVALIDList == null) ? new LinkedList<String>() : beenWakeINVALIDList;
    }

    /**
     * @param been_wake_invalid set been wake INVALID package name list json.
     */
    public void setBeenWakeInvalid(String been_wake_invalid) {
        PrefsHelper.putString(MeituPush.getContext(), "InnerConfig",
                "key_been_wake_INVALID", been_wake_invalid);
    }

    /**
     * @param packageName package name.
     * @return last latest wake time.
     */
    public long getLatestWake(String packageName) {
        // Each package gets its own key; 0 means it was never woken.
        return PrefsHelper.getLong(MeituPush.getContext(), "InnerConfig",
                "key_latest_wake_" + packageName, 0L);
    }

    /**
     * @param package_name set latest wake package name .
     * @param time         set latest wake time.
     */
    public void setLatestWake(String package_name, long time) {
        PrefsHelper.putLong(MeituPush.getContext(), "InnerConfig",
                "key_latest_wake_" + package_name, time);
    }

    /**
     * set flag that whether to show sdk log
     *
     * @param isShowLog is show sdk log flag
     */
    public void setShowLog(boolean isShowLog) {
        PrefsHelper.putBoolean(MeituPush.getContext(), "InnerConfig",
                "key_show_log", isShowLog);
    }

    /**
     * set monitor
     */
    public void setMonitor(Map<String, String> monitor) {
        String monitorJson = "";
        // A null or empty map is stored as "", the same as clearing the value.
        if (monitor != null && !monitor.isEmpty()) {
            monitorJson = new Gson().toJson(monitor);
        }
        PrefsHelper
                .putString(MeituPush.getContext(), "InnerConfig", "key_monitor",
                        monitorJson);
    }

    /**
     * get monitor
     *
     * @return monitor
     */
    public Map<String, String> getMonitor() {
        String monitorJson = PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                "key_monitor", "");
        // With nothing stored Gson parses "" and returns null, so callers must handle a null map.
        return new Gson().fromJson(monitorJson, new TypeToken<Map<String, String>>() {
        }
                .getType());
    }

    /**
     * set install
     */
    public void setInstall(List<String> installs) {
        String monitorJson = "";
        // A null or empty list is stored as "", the same as clearing the value.
        if (installs != null && installs.size() != 0) {
            monitorJson = new Gson().toJson(installs);
        }
        PrefsHelper
                .putString(MeituPush.getContext(), "InnerConfig", "key_install",
                        monitorJson);
    }

    /**
     * set no wake
     *
     * @param channelId channel id
     */
    public void setNoWake(int channelId) {
        PrefsHelper.putInt(MeituPush.getContext(), "InnerConfig",
                "key_NO_wake" + Integer.toString(channelId), 1);
    }

    /**
     * get no wake
     */
    public boolean isNoWake(int channelId) {
        // Any stored value other than 1 counts as wake allowed; setNoWake only ever writes 1 and
        // there is no way shown to reset it.
        int value = PrefsHelper.getInt(MeituPush.getContext(), "InnerConfig",
                "key_NO_wake" + Integer.toString(channelId), 0);
        return value == 1;
    }

    /**
     * get install
     *
     * @return install
     */
    public List<String> getInstall() {
        String monitorJson = PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                "key_install", "");
        // Returns null when nothing is stored, because Gson yields null for empty input.
        return new Gson().fromJson(monitorJson, new TypeToken<List<String>>() {
                }
                        .getType());
    }

    public void clearLightPush() {
        PrefsHelper.removeKey(MeituPush.getContext(), "InnerConfig",
                "key_light_push");
    }

    /**
     * Sets the light message payloads.
     *
     * @param payloads light message payloads.
     */
    public void setLightPush(List<Pair<PushInfo, PushChannel>> payloads) {
        // An empty or null list removes the cache instead of storing "[]", so getLightPush then
        // returns null rather than an empty list.
        if (payloads == null || payloads.size() == 0) {
            clearLightPush();
            return;
        }

        try {
            JSONArray jsonArray = new JSONArray();
            for (Pair<PushInfo, PushChannel> payload : payloads) {
                JSONObject jsonObject = new JSONObject();
                // Only the raw payload and the channel id are kept; the rest of each PushInfo is
                // rebuilt by parsing the payload on read.
                jsonObject.put("payload", payload.first.payload);
                jsonObject.put("channelId", payload.second.getPushChannelId());

                jsonArray.put(jsonObject);
            }
            String payloadsJson = jsonArray.toString();
            PrefsHelper.putString(MeituPush.getContext(), "InnerConfig",
                    "key_light_push", payloadsJson);
        } catch (JSONException e) {
            PushLogger.getLogger().debug("set light push cache", e);
        }
    }

    /**
     * get light messages pairs data from local cache(SharePrefs)
     *
     * @return pair of light message payload and what channel it belong to.
     */
    public List<Pair<PushInfo, PushChannel>> getLightPush() {
        // Returns null when nothing is cached, and an empty or partial list when the stored JSON
        // is damaged, because entries parsed before the failure are kept.
        List<Pair<PushInfo, PushChannel>> payloads = null;
        String payloadsJson = PrefsHelper.getString(MeituPush.getContext(), "InnerConfig",
                "key_light_push", "");
        if (!TextUtils.isEmpty(payloadsJson)) {
            payloads = new LinkedList<>();
            try {
                JSONArray jsonArray = new JSONArray(payloadsJson);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String payloadJson = jsonObject.optString("payload");
                    // A missing channelId reads as 0 through optInt.
                    int channelId = jsonObject.optInt("channelId");

                    PushInfo pushInfo = PushInfoParser.parse(payloadJson);
                    // skip payloads that could not be parsed
                    if (pushInfo != null) {
                        PushChannel channel = PushChannel.getPushChannel(channelId);
                        payloads.add(new Pair<>(pushInfo, channel));
                    }
                }
            } catch (Exception e) {
                PushLogger.getLogger().debug("get light push cache", e);
            }
        }
        return payloads;
    }

    public boolean isUseHttpSig() {
        return PrefsHelper.getBoolean(MeituPush.getContext(), "InnerConfig",
                "key_use_httpSig", false);
    }

    public void setUseHttpSig(boolean bool) {
        PrefsHelper.putBoolean(MeituPush.getContext(), "InnerConfig",
                "key_use_httpSig", bool);
    }

}
