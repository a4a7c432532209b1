/*
 * Keeps a Twitter session and cached profile in the shared-preferences store
 * com_twitter_sdk_android. It stores the token, secret and user id from a twitter4j AccessToken, a
 * user name, and raw user JSON with the time it was saved. Reads rebuild an AccessToken or a
 * TwitterUserInfo from those entries, and an expiry check compares the save time with an age the
 * caller gives.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import org.json.JSONException;

import twitter4j.auth.AccessToken;

public class TwitterSessionStore {

    /**
     * Removes every entry in the store, the cached user info and user name included; a null
     * context is ignored.
     */
    public static void clearSession(Context context) {
        if (context == null) {
            return;
        }
        final SharedPreferences prefs = SharedPrefsUtil.create(context,
                "com_twitter_sdk_android", Context.MODE_APPEND);
        final Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    public static void saveSession(Context context, AccessToken accessToken) {
        if (context == null || accessToken == null) {
            return;
        }
        final SharedPreferences prefs = SharedPrefsUtil.create(context,
                "com_twitter_sdk_android", Context.MODE_APPEND);
        final Editor editor = prefs.edit();
        editor.putString("token", accessToken.getToken());
        editor.putString("tokenSecret", accessToken.getTokenSecret());
        editor.putLong("uid", accessToken.getUserId());
        editor.commit();
    }

    /**
     * Never returns null for a non-null context. With nothing saved it builds a token with empty
     * token and secret and user id 0, which hasValidSession then treats as no session.
     */
    public static AccessToken loadSession(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences preferences = SharedPrefsUtil.create(context,
                "com_twitter_sdk_android", Context.MODE_APPEND);
        return new AccessToken(preferences.getString("token", ""),
                preferences.getString("tokenSecret", ""),
                preferences.getLong("uid", 0));
    }

    /**
     * A session counts as valid when both token and secret are non-empty; the user id is not
     * checked.
     */
    public static boolean hasValidSession(Context context) {
        if (context == null) {
            return false;
        }
        AccessToken accessToken = loadSession(context);
        return (!TextUtils.isEmpty(accessToken.getToken()) && !TextUtils.isEmpty(accessToken.getTokenSecret()));
    }


    /**
     * Needs a non-null context, because there is no early return here as in the session methods.
     */
    public static void saveUserName(Context context, String userName) {
        final SharedPreferences prefs = SharedPrefsUtil.create(context,
                "com_twitter_sdk_android", Context.MODE_APPEND);
        final Editor editor = prefs.edit();
        editor.putString("userName", userName);
        editor.commit();
    }
    
    public static TwitterUserInfo loadUserInfo(Context context){
    	SharedPreferences preferences = SharedPrefsUtil.create(context, "com_twitter_sdk_android", Context.MODE_APPEND);
    	return parseUserInfo(preferences.getString("USERINFO", null));
    }

    /**
     * Null or empty text gives null; a JSONException from TwitterUserInfo.fromJson is printed and
     * also gives null.
     */
    public static TwitterUserInfo parseUserInfo(String jsonUser) {
        TwitterUserInfo info = null;
        if (!TextUtils.isEmpty(jsonUser)) {
            try {
                info = TwitterUserInfo.fromJson(jsonUser);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    public static boolean saveUserInfo(Context context, String userInfo) {
        SharedPreferences preferences = SharedPrefsUtil.create(context, "com_twitter_sdk_android", Context.MODE_APPEND);
        Editor editor = preferences.edit();
        editor.putString("USERINFO", userInfo);
        editor.putLong("USERINFO_UPDATE_TIME", System.currentTimeMillis());
        return editor.commit();
    }

    /**
     * A future stamp is reset to now and reported as expired. Otherwise the info is fresh while
     * now minus the stamp is at most seconds times 1000, so seconds 60 with a stamp 30000 ms old
     * gives false.
     */
    public static boolean isUserInfoExpired(Context context, long seconds) {
        boolean expired = true;
        SharedPreferences preferences = SharedPrefsUtil.create(context, "com_twitter_sdk_android", Context.MODE_APPEND);
        long time_readed = preferences.getLong("USERINFO_UPDATE_TIME", 0);
        long time_current = System.currentTimeMillis();
        if(time_current - time_readed < 0){
            preferences.edit().putLong("USERINFO_UPDATE_TIME", System.currentTimeMillis()).commit();
        }else {
            if (time_current - time_readed <= 1000 * seconds) {
                expired = false;
            }
        }
        return expired;
    }
}
