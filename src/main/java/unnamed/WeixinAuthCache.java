/*
 * Persists Weixin sign-in data in one preferences file: the auth code, token, open id, and the raw
 * user-info JSON with the time it was saved. Each call opens the file afresh through
 * SharedPrefsUtil and writes with commit, which blocks until the data is written. getUserInfo
 * parses the stored JSON back into a WeixinUserInfo. shouldRefreshUserInfo compares the saved time
 * with a caller-given age to decide whether to fetch again.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvozo.libmtsns.framwork.util.SNSLog;

import org.json.JSONObject;

public class WeixinAuthCache
{

    public static void saveAuthCode(Context context, String code)
    {
        SharedPreferences sp = SharedPrefsUtil.create(context,
                "com_weixin_sdk_android", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("auth_code", code);
        editor.commit();
    }

    public static void saveToken(Context context, String token)
    {
        SharedPreferences sp = SharedPrefsUtil.create(context,
                "com_weixin_sdk_android", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("token", token);
        editor.commit();
    }

    public static String getToken(Context context)
    {
        SharedPreferences sp = SharedPrefsUtil.create(context,
                "com_weixin_sdk_android", Context.MODE_APPEND);
        // Returns an empty string, not null, when no token is saved; getOpenId behaves the same.
        return sp.getString("token", "");
    }

    public static void saveOpenId(Context context, String openId)
    {
        SharedPreferences sp = SharedPrefsUtil.create(context,
                "com_weixin_sdk_android", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("open_id", openId);
        editor.commit();
    }

    public static String getOpenId(Context context)
    {
        SharedPreferences sp = SharedPrefsUtil.create(context,
                "com_weixin_sdk_android", Context.MODE_APPEND);
        return sp.getString("open_id", "");
    }

    /**
     * The save time goes into the same edit as the JSON, so shouldRefreshUserInfo measures from
     * this call; returns commit's success flag.
     */
    public static boolean saveUserInfo(Context context, String userInfo)
    {
        SharedPreferences sp = SharedPrefsUtil.create(context,
                "com_weixin_sdk_android", Context.MODE_APPEND);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("user_info", userInfo);
        edit.putLong("USERINFO_UPDATE_TIME", System.currentTimeMillis());
        return edit.commit();
    }

    public static WeixinUserInfo getUserInfo(Context context)
    {
        SharedPreferences sp = SharedPrefsUtil.create(context,
                "com_weixin_sdk_android", Context.MODE_APPEND);
        // A missing entry reads as null, which parseUserInfo turns into a null result.
        return parseUserInfo(sp.getString("user_info", null));
    }

    public static WeixinUserInfo parseUserInfo(String weixinUserInfo)
    {
        WeixinUserInfo userInfo = null;
        // Null or empty input and text that fails to parse all yield null.
        if (!TextUtils.isEmpty(weixinUserInfo))
        {
            WeixinUserInfo parsed = new WeixinUserInfo();
            try
            {
                JSONObject object = new JSONObject(weixinUserInfo);
                parsed.nickName = object.optString("nickname");
                // Only a sex of 1, a missing value or a non-numeric one becomes "1"; any other
                // number, 0 included, becomes "2".
                parsed.sex = object.optInt("sex", 1) == 1 ? "1" : "2";
                parsed.province = object.optString("province");
                parsed.city = object.optString("city");
                parsed.country = object.optString("country");
                parsed.headImgUrl = object.optString("headimgurl");
                // userId, name and location keep their defaults here, unlike in
                // WeixinUserInfo.fromJson.
                parsed.json = weixinUserInfo;
                userInfo = parsed;

            } catch (Exception e)
            {
                SNSLog.debug(e.toString());
            }
        }
        return userInfo;
    }

    /**
     * durationSeconds is in seconds and is scaled by 1000 against millisecond times; for example,
     * saved at 1,000,000 ms, now 1,500,000 ms, duration 600: 500,000 ≤ 600,000, so no refresh.
     */
    public static boolean shouldRefreshUserInfo(Context context, long durationSeconds)
    {
        boolean shouldRefresh = true;
        SharedPreferences sp = SharedPrefsUtil.create(context,
                "com_weixin_sdk_android", Context.MODE_APPEND);
        // A missing timestamp reads as 0, making the elapsed time huge, so a refresh is due.
        long users_update_time = sp.getLong("USERINFO_UPDATE_TIME", 0);
        long now = System.currentTimeMillis();
        // A saved time later than now is reset to now, and the method still returns true.
        if ((now - users_update_time) < 0)
        {
            sp.edit().putLong("USERINFO_UPDATE_TIME", System.currentTimeMillis()).commit();
        } else if ((now - users_update_time) <= durationSeconds * 1000)
        {
            shouldRefresh = false;
        }
        return shouldRefresh;
    }
}
