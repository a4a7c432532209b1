/*
 * Persists a Tencent login and related profile data in one shared-preferences store named
 * com_tencent_sdk_android, which each method opens afresh through SharedPrefsUtil.create. Save
 * methods write the token, open id and expiry, VIP flags, QQ and weibo user JSON and album JSON,
 * and the user and album saves also stamp the current time. The matching expiry checks compare
 * that stamp with an age the caller gives. restoreSession copies the saved token back into a
 * Tencent instance, and the parse methods turn stored JSON into QQUserInfo, TencentWeiboUserInfo
 * or a list of QQAlbumInfo.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.renvozo.libmtsns.framwork.util.SNSLog;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * QQ分享信息存储结构
 */
public class TencentSessionStore {

	/**
	 * The stored token, expiry text and open id are loaded only when the instance holds no valid
	 * session. The result is whatever isSessionValid reports after loading; an empty store
	 * supplies empty strings and an expiry of "0".
	 */
	public static boolean restoreSession(Context ctx, Tencent mTencent) {
		if (!mTencent.isSessionValid()) {
			mTencent.setAccessToken(
					TencentSessionStore.readAccessToken(ctx),
					TencentSessionStore.readExpiresTime(ctx));
			mTencent.setOpenId(TencentSessionStore.readOpenId(ctx));
			SNSLog.info("tencent.isSessionValid():" + mTencent.isSessionValid());
			return mTencent.isSessionValid();
		} else {
			return true;
		}
	}
	
	/**
	 * With clear set, the whole store is wiped first, which also drops saved user, VIP and album
	 * entries, not only the old token. The log lines record whether a token is present rather than
	 * the token itself. Returns the commit result, which is false when the write fails.
	 */
	public static boolean saveAccessToken(Context context,String access_token, long expires_in, String openid, boolean clear){		
		SNSLog.info("TOKEN" + !TextUtils.isEmpty(access_token));
		SNSLog.info("EXPIRESTIME" + expires_in);
		SNSLog.info("OPENID" + openid);
		if (clear)
			clearAccessToken(context);
		final SharedPreferences prefs = SharedPrefsUtil.create(context,"com_tencent_sdk_android", Context.MODE_APPEND);
		final Editor editor = prefs.edit();
		editor.putString("TOKEN", access_token);
		editor.putString("OPENID", openid);
		editor.putLong("EXPIRESTIME", expires_in);
		SNSLog.debug("keepAccessToken: pref:"+!TextUtils.isEmpty(access_token));
		return editor.commit();
	}
	/**
	 * Clears every key in the store, not just the token keys; the commit result is ignored.
	 */
	public static void clearAccessToken(Context context){
		final SharedPreferences prefs = SharedPrefsUtil.create(context,"com_tencent_sdk_android", Context.MODE_APPEND);
		final Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}

	public static String readAccessToken(Context context) {
		SharedPreferences pref = SharedPrefsUtil.create(context,"com_tencent_sdk_android", Context.MODE_APPEND);
		SNSLog.debug("readToken: pref:"+!TextUtils.isEmpty(pref.getString("TOKEN", "")));
		return pref.getString("TOKEN", "");
	}

	public static String readOpenId(Context context) {
		SharedPreferences pref = SharedPrefsUtil.create(context,"com_tencent_sdk_android", Context.MODE_APPEND);
		return pref.getString("OPENID", "");
	}

	/**
	 * Returns the stored long as decimal text so restoreSession can pass it to setAccessToken. A
	 * missing entry reads as 0 and gives "0", and 7776000 gives "7776000".
	 */
	public static String readExpiresTime(Context context) {
		SharedPreferences pref = SharedPrefsUtil.create(context,"com_tencent_sdk_android", Context.MODE_APPEND);
		long expiresTime = pref.getLong("EXPIRESTIME", 0);
		return "" + expiresTime;
	}

	/**
	 * Writes the three VIP values in one commit; unlike the user-info saves it stores no update
	 * time, so no expiry check covers them.
	 */
	public static boolean saveVipInfo(Context ctx, boolean isQQVip,int qqVipLevel, boolean isQQYearVip) {
		final SharedPreferences prefs = SharedPrefsUtil.create(ctx,"com_tencent_sdk_android",Context.MODE_APPEND);
		final Editor editor = prefs.edit();
		editor.putBoolean("IS_QQ_VIP", isQQVip);
		editor.putInt("QQ_VIP_LEVEL", qqVipLevel);
		editor.putBoolean("ITEM_IS_QQ_YEAR_VIP", isQQYearVip);
		return editor.commit();
	}

	/**
	 * Saves the raw user JSON and the current time in one commit; isQqUserInfoExpired measures
	 * against that time.
	 */
	public static boolean saveQqUserInfo(Context ctx, String userInfo) {
		final SharedPreferences prefs = SharedPrefsUtil.create(ctx,"com_tencent_sdk_android", Context.MODE_APPEND);
		final Editor editor = prefs.edit();
		editor.putString("USERINFO", userInfo);
		editor.putLong("USERINFO_UPDATE_TIME", System.currentTimeMillis());
		return editor.commit();
	}

	public static boolean saveWbUserInfo(Context ctx, String userInfo) {
		final SharedPreferences prefs = SharedPrefsUtil.create(ctx,"com_tencent_sdk_android", Context.MODE_APPEND);
		final Editor editor = prefs.edit();
		editor.putString("WB_USERINFO", userInfo);
		editor.putLong("WB_USERINFO_UPDATE_TIME", System.currentTimeMillis());
		return editor.commit();
	}

	/**
	 * Elapsed time is now minus the saved stamp, in milliseconds. A future stamp (negative
	 * elapsed, as after the clock is set back) is reset to now, and this call still reports
	 * expired. Otherwise the info is fresh while elapsed is at most seconds times 1000. With
	 * seconds 3600 and a stamp ten minutes old, 600000 is at most 3600000, so the result is false.
	 * With no stamp the default 0 makes elapsed the full current time, so the result is true.
	 */
	public static boolean isQqUserInfoExpired(Context context, long seconds) {
		boolean expired = true;
		SharedPreferences preferences = SharedPrefsUtil.create(context,
				"com_tencent_sdk_android", Context.MODE_APPEND);
		long time_readed = preferences.getLong("USERINFO_UPDATE_TIME",
				0);
		long time_current = System.currentTimeMillis();
		if (time_current - time_readed < 0) {
			preferences.edit()
					.putLong("USERINFO_UPDATE_TIME",
							System.currentTimeMillis())
					.commit();
		} else if (time_current - time_readed <= 1000 * seconds) {
			expired = false;
		}
		return expired;
	}

	/**
	 * Same rule as isQqUserInfoExpired, applied to the stamp written by saveWbUserInfo.
	 */
	public static boolean isWbUserInfoExpired(Context context, long seconds) {
		boolean expired = true;
		SharedPreferences preferences = SharedPrefsUtil.create(context,
				"com_tencent_sdk_android", Context.MODE_APPEND);
		long time_readed = preferences.getLong("WB_USERINFO_UPDATE_TIME",
				0);
		long time_current = System.currentTimeMillis();
		if (time_current - time_readed < 0) {
			preferences.edit()
					.putLong("WB_USERINFO_UPDATE_TIME",
							System.currentTimeMillis())
					.commit();
		} else if (time_current - time_readed <= 1000 * seconds) {
			expired = false;
		}
		return expired;
	}

	public static QQUserInfo readQqUserInfo(Context ctx) {
		final SharedPreferences prefs = SharedPrefsUtil.create(ctx,
				"com_tencent_sdk_android", Context.MODE_APPEND);
		String userInfo = prefs.getString("USERINFO", null);
		return parseQqUserInfo(userInfo);
	}

	/**
	 * Every key is read with getString or getInt, so one missing or mistyped field throws, is
	 * logged, and makes the whole result null rather than a partly filled object. Null or empty
	 * text also gives null.
	 */
	public static QQUserInfo parseQqUserInfo(String jsonString) {
		QQUserInfo info = null;
		if (!TextUtils.isEmpty(jsonString)) {
			info = new QQUserInfo();
			try {
				JSONObject user = new JSONObject(jsonString);
				 info.nickname = user.getString("nickname");// 用户昵称
				 info.gender = user.getString("gender"); // 性别
				 info.figureUrl = user.getString("figureurl");// 头像URL
				 info.figureUrl1 = user.getString("figureurl_1"); // 头像URL
				 info.figureUrl2 = user.getString("figureurl_2"); // 头像URL
				 info.figureUrlQq1 = user.getString("figureurl_qq_1"); // QQ头像URL
				 info.figureUrlQq2 = user.getString("figureurl_qq_2"); // QQ头像URL
				 // Only the value 1 counts as true; 0, 2 or any other integer gives false.
				 info.isYellowVip = user.getInt("is_yellow_vip") == 1;// 黄钻贵族
				 info.yellowVipLevel = user.getInt("yellow_vip_level"); // 黄钻等级
				 info.isYellowYearVip = user.getInt("is_yellow_year_vip") == 1;// 黄钻年费贵族用户
				 info.rawJson = jsonString;
			} catch (Exception e) {
				SNSLog.error(e.toString());
				info = null;
			}
		}
		return info;
	}

	public static TencentWeiboUserInfo readWbUserInfo(Context ctx) {
		final SharedPreferences prefs = SharedPrefsUtil.create(ctx,
				"com_tencent_sdk_android", Context.MODE_APPEND);
		String userInfo = prefs.getString("WB_USERINFO", null);
		return parseWbUserInfo(userInfo);
	}

	/**
	 * Expects the profile nested under a top-level data object, as in {"data":{...}}. A missing
	 * data key or any missing field throws, and the result is null.
	 */
	public static TencentWeiboUserInfo parseWbUserInfo(String jsonString) {
		TencentWeiboUserInfo info = null;
		if (!TextUtils.isEmpty(jsonString)) {
			info = new TencentWeiboUserInfo();
			try {
				JSONObject data = new JSONObject(jsonString).getJSONObject("data");
				info.birthDay = data.getInt("birth_day");
				info.birthMonth = data.getInt("birth_month");
				info.birthYear = data.getInt("birth_year");
				info.head = data.getString("head");
				info.introduction = data.getString("introduction");
				info.isVip = data.getInt("isvip");
				info.location = data.getString("location");
				info.name = data.getString("name");
				info.nick = data.getString("nick");
				info.sex = data.getInt("sex");
				info.rawJson = jsonString;
			} catch (Exception e) {
				SNSLog.error(e.toString());
				info = null;
			}
		}
		return info;
	}

	public static boolean saveAlbumInfo(Context ctx, String albumInfo) {
		final SharedPreferences prefs = SharedPrefsUtil.create(ctx,
				"com_tencent_sdk_android", Context.MODE_APPEND);
		final Editor editor = prefs.edit();
		editor.putString("ALBUMINFO", albumInfo);
		editor.putLong("ALBUMINFO_UPDATE_TIME", System.currentTimeMillis());
		return editor.commit();
	}

	/**
	 * Same expiry rule as isQqUserInfoExpired, using the stamp written by saveAlbumInfo.
	 */
	public static boolean isAlbumInfoExpired(Context context, long seconds) {
		boolean expired = true;
		SharedPreferences preferences = SharedPrefsUtil.create(context,
				"com_tencent_sdk_android", Context.MODE_APPEND);
		long time_readed = preferences.getLong("ALBUMINFO_UPDATE_TIME",
				0);
		long time_current = System.currentTimeMillis();
		if (time_current - time_readed < 0) {
			preferences.edit()
					.putLong("ALBUMINFO_UPDATE_TIME",
							System.currentTimeMillis())
					.commit();
		} else if (time_current - time_readed <= 1000 * seconds) {
			expired = false;
		}
		return expired;
	}

	public static List<QQAlbumInfo> readAlbumInfo(Context ctx) {
		final SharedPreferences prefs = SharedPrefsUtil.create(ctx,
				"com_tencent_sdk_android", Context.MODE_APPEND);
		String albumInfo = prefs.getString("ALBUMINFO", null);
		return parseAlbumInfo(albumInfo);
	}

	/**
	 * Null or empty text returns null, but parseable text whose albumnum is missing, zero or
	 * negative returns an empty list, so callers must handle both. A failure inside the loop
	 * discards the albums already collected and returns null.
	 */
	public static List<QQAlbumInfo> parseAlbumInfo(String jsonString) {
		List<QQAlbumInfo> albums = null;
		QQAlbumInfo info = null;
		if (TextUtils.isEmpty(jsonString)) {
			return albums;
		}
		try {
			albums = new ArrayList<QQAlbumInfo>();
			// albumnum
			if ((new JSONObject(jsonString).optInt("albumnum")) > 0) {
				JSONArray array = new JSONObject(jsonString)
						.getJSONArray("album");
				for (int i = 0; i < array.length(); i++) {
					JSONObject object = array.getJSONObject(i);
					info = new QQAlbumInfo();
					info.albumId = object.getString("albumid");
					info.classId = object.getInt("classid");
					info.coverUrl = object.getString("coverurl");
					info.createTime = object.getString("createtime");
					info.desc = object.getString("desc");
					info.name = object.getString("name");
					info.picNum = object.getInt("picnum");
					info.priv = object.getInt("priv");
					// Each album keeps the full response text, not just its own entry.
					info.rawJson = jsonString;
					albums.add(info);
				}
			}
		} catch (Exception e) {
			SNSLog.error(e.toString());
			albums = null;
		}
		return albums;
	}

    /**
     * Stores the name under userName in the same store, so clearAccessToken also removes it; the
     * commit result is ignored.
     */
    public static void saveUserName(Context context, String userName) {
		final SharedPreferences prefs = SharedPrefsUtil.create(context,
				"com_tencent_sdk_android", Context.MODE_APPEND);
		final Editor editor = prefs.edit();
		editor.putString("userName", userName);
		editor.commit();
	}
	
}
