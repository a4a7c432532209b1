/*
 * Converts the signed-in user's five fields to and from a JSON string, and fromJson reads back
 * exactly the keys that toJson writes.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in Twitter user as kept by TwitterSessionStore.
 */
public class TwitterUserInfo {
	public long userId;
	public String screenName;
	public String name;
	public String location;
	public String profileImageUrl;

	public static TwitterUserInfo fromJson(String jsonString) throws JSONException {
		JSONObject json = new JSONObject(jsonString);
		TwitterUserInfo userInfo = new TwitterUserInfo();
		// A missing key falls back to 0 or the empty string, so even "{}" yields a user; only text
		// that is not a JSON object throws.
		userInfo.userId = json.optLong("id", 0);
		userInfo.screenName = json.optString("screenName", "");
		userInfo.name = json.optString("name", "");
		userInfo.location = json.optString("location", "");
		userInfo.profileImageUrl = json.optString("profileImageUrl", "");
		return userInfo;
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", userId);
			json.put("screenName", screenName);
			json.put("name", name);
			json.put("location", location);
			// org.json drops a key whose value is null, so a null field is left out here and
			// fromJson reads it back as the empty string.
			json.put("profileImageUrl", profileImageUrl);
		} catch (JSONException e) {
			// A failed put is only printed, and the string still holds the keys put before it.
			e.printStackTrace();
		}
		return json.toString();
	}
}
