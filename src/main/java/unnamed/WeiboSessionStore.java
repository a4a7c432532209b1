/*
 * Stores a Sina Weibo session and cached profile in the private shared-preferences store
 * com_weibo_sdk_android. saveSession writes the uid, access and refresh tokens and expiry time
 * from an Oauth2AccessToken. loadSession and hasValidSession read the token fields back, while
 * readToken and readUid return single entries. User JSON is saved with a time stamp that
 * isUserInfoExpired checks, and parseUserInfo maps that JSON to WeiboUserInfo.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import org.json.JSONObject;

/**
 * 微博session信息存储
 */
public class WeiboSessionStore {

    /**
     * A null context or token makes this a no-op and leaves any earlier session in place.
     */
    public static void saveSession(Context context, Oauth2AccessToken accessToken, String uid) {
        if (context == null || accessToken == null) {
            return;
        }

        final SharedPreferences prefs = SharedPrefsUtil.create(context,
                "com_weibo_sdk_android", Context.MODE_PRIVATE);
        final Editor editor = prefs.edit();
        editor.putString("uid", uid);
        editor.putString("access_token", accessToken.getToken());
        editor.putString("refresh_token", accessToken.getRefreshToken());
        editor.putLong("expires_in", accessToken.getExpiresTime());
        editor.commit();
    }

    public static String readToken(Context context) {
        SharedPreferences pref = SharedPrefsUtil.create(context,
                "com_weibo_sdk_android", Context.MODE_PRIVATE);
        SNSLog.debug("readToken: pref:" + !TextUtils.isEmpty(pref.getString("access_token", "")));
        return pref.getString("access_token", "");
    }

    /**
     * Rebuilds the token from the stored token, refresh token and expiry, using empty strings and
     * 0 when they are absent. The uid is not restored here and must be read with readUid. This
     * method opens the store with getSharedPreferences directly rather than through
     * SharedPrefsUtil.create.
     */
    public static Oauth2AccessToken loadSession(Context context) {
        if (context == null) {
            return null;
        }
        Oauth2AccessToken accessToken = new Oauth2AccessToken();
        SharedPreferences prefs = context.getSharedPreferences(
                "com_weibo_sdk_android", Context.MODE_PRIVATE);
        accessToken.setToken(prefs.getString("access_token", ""));
        accessToken.setRefreshToken(prefs.getString("refresh_token", ""));
        accessToken.setExpiresTime(prefs.getLong("expires_in", 0));
        return accessToken;
    }

    public static void clearSession(Context context) {
        if (context == null) {
            return;
        }
        final SharedPreferences prefs = SharedPrefsUtil.create(context,
                "com_weibo_sdk_android", Context.MODE_PRIVATE);
        final Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Validity is decided by Oauth2AccessToken.isSessionValid on the reloaded token, so it
     * reflects only the fields loadSession restores.
     */
    public static boolean hasValidSession(Context context) {
        if (context == null) {
            return false;
        }

        Oauth2AccessToken token = loadSession(context);
        return token.isSessionValid();
    }

    public static void saveUserName(Context context, String userName) {
        final SharedPreferences prefs = SharedPrefsUtil.create(context,
                "com_weibo_sdk_android", Context.MODE_PRIVATE);
        final Editor editor = prefs.edit();
        editor.putString("userName", userName);
        editor.commit();
    }

    public static WeiboUserInfo loadUserInfo(Context context) {
        SharedPreferences preferences = SharedPrefsUtil.create(context,
                "com_weibo_sdk_android", Context.MODE_PRIVATE);
        String userInfo = preferences.getString("user_info", null);
        return parseUserInfo(userInfo);
    }

    /**
     * The JSON goes under user_info while its stamp goes under USERINFO_UPDATE_TIME; both are
     * written in one commit.
     */
    public static boolean saveUserInfo(Context context, String userInfo) {
        SharedPreferences preferences = SharedPrefsUtil.create(context,
                "com_weibo_sdk_android", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("user_info", userInfo);
        editor.putLong("USERINFO_UPDATE_TIME", System.currentTimeMillis());
        return editor.commit();
    }

    public static String readUid(Context context) {
        SharedPreferences pref = SharedPrefsUtil.create(context,
                "com_weibo_sdk_android", Context.MODE_PRIVATE);
        return pref.getString("uid", "");
    }

    /**
     * A stamp later than now is reset to now and counted as expired. Otherwise the info is fresh
     * while its age in milliseconds is at most seconds times 1000, so seconds 600 and an age of
     * 700000 ms give true.
     */
    public static boolean isUserInfoExpired(Context context, long seconds) {
        boolean expired = true;
        SharedPreferences preferences = SharedPrefsUtil.create(context,
                "com_weibo_sdk_android", Context.MODE_PRIVATE);
        long time_readed = preferences.getLong("USERINFO_UPDATE_TIME", 0);
        long time_current = System.currentTimeMillis();
        if (time_current - time_readed < 0) {
            preferences.edit().putLong("USERINFO_UPDATE_TIME", System.currentTimeMillis()).commit();
        } else if (time_current - time_readed <= 1000 * seconds) {
            expired = false;
        }
        return expired;
    }

    /**
     * Fields are read with optString and optInt, so missing keys do not throw. Text that does not
     * parse as a JSON object is logged and gives null.
     */
    public static WeiboUserInfo parseUserInfo(String jsonString) {
        WeiboUserInfo info = null;
        if (!TextUtils.isEmpty(jsonString)) {
            info = new WeiboUserInfo();
            try {
                JSONObject user = new JSONObject(jsonString);
                info.screenName = user.optString("screen_name");
                // Exactly "m" maps to "1"; "f", an absent gender (read as empty text) or any other
                // value maps to "2".
                info.gender = user.optString("gender").equals("m") ? "1" : "2";
                info.profileImageUrl = user.optString("profile_image_url");
                info.profileUrl = user.optString("profile_url");
                info.rawJson = jsonString;

                /*
                 * 省份
                 */
                int province = user.optInt("province", -1);
                // -1 marks an absent or non-numeric province and becomes empty text; any other
                // number is kept as decimal text, so 44 becomes "44".
                info.province = (province == -1) ? "" : "" + province;

                /**
                 * 城市
                 */
                int city = user.optInt("city", -1);
                // Same rule for city: -1 gives empty text.
                info.city = (city == -1) ? "" : "" + city;

                SNSLog.debug("weibo province:"+info.province+" city:"+info.city);
            } catch (Exception e) {
                SNSLog.error(e.toString());
                info = null;
            }
        }
        return info;
    }


}
