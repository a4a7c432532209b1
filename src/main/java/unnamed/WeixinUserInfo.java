/*
 * Profile data for a Weixin user with a JSON round trip: toJson writes six fields under this
 * class's own keys and fromJson reads the same six back. province, city, country and json are
 * outside that round trip; WeixinAuthCache.parseUserInfo fills them from a reply keyed
 * differently, with nickname in place of nickName, so the two readers are not interchangeable.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinUserInfo {

	private static String ID_KEY = "id";
	private static String NICK_NAME_KEY = "nickName";
	private static String NAME_KEY = "name";
	private static String SEX_KEY = "sex";
	private static String LOCATION_KEY = "location";
	private static String HEADIMG_URL_KEY = "headimgurl";

	/**
	 * Absent keys take 0 or an empty string instead of throwing.
	 */
	public static WeixinUserInfo fromJson(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		WeixinUserInfo userInfo = new WeixinUserInfo();
		userInfo.userId = json.optLong(ID_KEY, 0);
		userInfo.nickName = json.optString(NICK_NAME_KEY, "");
		userInfo.name = json.optString(NAME_KEY, "");
		userInfo.sex = json.optString(SEX_KEY, "");
		userInfo.location = json.optString(LOCATION_KEY, "");
		userInfo.headImgUrl = json.optString(HEADIMG_URL_KEY, "");
		return userInfo;
	}
	
	private static <T> void putJsonValue(JSONObject json, String key, T value) {
		try {
			// With a null value, org.json's put removes the key, so null fields are left out of
			// the output rather than written as null.
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		putJsonValue(json, ID_KEY, userId);
		putJsonValue(json, NICK_NAME_KEY, nickName);
		putJsonValue(json, NAME_KEY, name);
		putJsonValue(json, SEX_KEY, sex);
		putJsonValue(json, LOCATION_KEY, location);
		putJsonValue(json, HEADIMG_URL_KEY, headImgUrl);
		return json.toString();
	}

	public long userId;
	public String nickName;
	public String name;
	public String sex;
	public String location;
	public String headImgUrl;
	public String province;
	public String city;
	public String country;
	/**
	 * The reply the fields were read from.
	 */
	public String json;
}
