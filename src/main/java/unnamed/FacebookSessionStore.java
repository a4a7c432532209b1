/*
 * Keeps Facebook login data in the SharedPreferences file "com_facebook_sdk_android": the access
 * token, a user name, the raw user-info JSON and the time that JSON was saved. saveUserInfo writes
 * the JSON and its timestamp in one commit, shouldRefreshUserInfo measures from that timestamp,
 * and getUserInfo reads the JSON back through parseUserInfo into a FacebookUser.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renvozo.libmtsns.framwork.util.SNSLog;

import org.json.JSONObject;

/**
 * Session信息保存类
 *
 */
public class FacebookSessionStore
{
    /**
     * 清除会话信息
     */
    public static void clearSession(Context context)
    {
        if (context == null)
        {
            return;
        }

        // clear removes every key in this file, so shouldRefreshUserInfo then reads a last time of
        // 0 and asks for a refresh.
        SharedPreferences sharedPreferences = SharedPrefsUtil.create(context, "com_facebook_sdk_android", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * 保存access token
     */
    public static void saveAccessToken(Context context, String accessToken)
    {
        // A null token is ignored, so any token already stored stays in place.
        if (context == null || accessToken == null)
        {
            return;
        }

        SharedPreferences sharedPreferences = SharedPrefsUtil.create(context, "com_facebook_sdk_android", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("access_token", accessToken);
        editor.commit();
    }

    public static void saveUserName(Context context, String userName)
    {
        SharedPreferences sharedPreferences = SharedPrefsUtil.create(context, "com_facebook_sdk_android", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userName", userName);
        editor.commit();
    }

    public static String getUserName(Context context)
    {
        SharedPreferences sharedPreferences = SharedPrefsUtil.create(context, "com_facebook_sdk_android", Context.MODE_APPEND);
        // Gives an empty string, not null, when no name is stored.
        return sharedPreferences.getString("userName", "");
    }

    /**
     * refreshTimes is in seconds, scaled by 1000 against the millisecond clock: with 3600, JSON
     * saved two hours ago (7,200,000 ms) gives true and JSON saved thirty minutes ago gives false.
     */
    public static boolean shouldRefreshUserInfo(Context context, long refreshTimes)
    {
        boolean shouldRefresh;
        SharedPreferences sharedPreferences = SharedPrefsUtil.create(context, "com_facebook_sdk_android", Context.MODE_APPEND);

        long lastTime = sharedPreferences.getLong("USERINFO_UPDATE_TIME", 0L);
        long now = System.currentTimeMillis();

        // A saved time ahead of now means the clock went back; the stored time is reset to now and
        // a refresh is requested.
        if (now - lastTime < 0L)
        {
            sharedPreferences.edit().putLong("USERINFO_UPDATE_TIME", System.currentTimeMillis()).commit();
            shouldRefresh = true;
        }
        else if (now - lastTime > refreshTimes * 1000L)
        {
            shouldRefresh = true;
        }
        else
        {
            shouldRefresh = false;
        }
        return shouldRefresh;
    }

    public static FacebookUser getUserInfo(Context context)
    {
        SharedPreferences sharedPreferences = SharedPrefsUtil.create(context, "com_facebook_sdk_android", Context.MODE_APPEND);
        String json = sharedPreferences.getString("USERINFO", null);
        return parseUserInfo(json);
    }

    /**
     * Returns null for null or empty input and on any parse error; id and name are required, so
     * JSON lacking either gives null.
     */
    public static FacebookUser parseUserInfo(String json)
    {
        FacebookUser user = null;
        if (!TextUtils.isEmpty(json))
        {
            user = new FacebookUser();
            try
            {
                JSONObject rootObj = new JSONObject(json);
                user.id = rootObj.getString("id");
                user.name = rootObj.getString("name");

                // "male" maps to "1", any other non-empty value to "2", and a missing or empty
                // gender to "1".
                String gender = rootObj.optString("gender", null);
                if (!TextUtils.isEmpty(gender))
                {
                    user.gender = gender.equals("male") ? "1" : "2";
                }
                else
                {
                    user.gender = "1";
                }

                user.link = rootObj.optString("link");
                // location is read as text and parsed again as an object; when present it needs
                // both id and name or the whole parse fails.
                String location = rootObj.optString("location", null);
                if (!TextUtils.isEmpty(location))
                {
                    JSONObject locationObj = new JSONObject(location);
                    user.locationId = locationObj.getString("id");
                    String loc = locationObj.getString("name");
                    if (!TextUtils.isEmpty(loc))
                    {
                        // Splitting on comma-space: "Paris, France" gives city Paris and country
                        // France; with no comma the whole name becomes the city and country stays
                        // unset.
                        String[] ss = loc.split(", ");
                        if (ss != null && ss.length > 0)
                        {
                            user.city = ss[0];
                            if (ss.length > 1)
                            {
                                user.country = ss[1];
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                // 解析失败时不返回不完整的用户信息
                user = null;
                SNSLog.debug(e.toString());
            }
        }
        return user;
    }

    public static boolean saveUserInfo(Context context, String userInfo)
    {
        SharedPreferences sharedPreferences = SharedPrefsUtil.create(context, "com_facebook_sdk_android", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("USERINFO", userInfo);
        // This timestamp, committed together with the JSON, is what shouldRefreshUserInfo measures
        // from; the commit result is returned.
        editor.putLong("USERINFO_UPDATE_TIME", System.currentTimeMillis());
        return editor.commit();
    }
}
