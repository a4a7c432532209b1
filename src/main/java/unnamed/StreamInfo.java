/*
 * Describes one stream variant by URL, bitrate and codec, and copies those three fields to and
 * from JSON; referer is not serialized.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamInfo {
    public String codec = "H264";
    public int bitrate = 0;
    public String referer = "";
    public String url = "";

    /**
     * Example: bitrate 800 and codec H264 give "800-H264".
     */
    public String getLabel() {
        return bitrate + "-" + codec;
    }


    /**
     * Merges into an existing object: an empty or absent url or codec, or a missing bitrate, keeps
     * the current value, so an empty object changes nothing.
     */
    public static void fromJson(StreamInfo stream, JSONObject jsonObject) {
        String url = jsonObject.optString("url");
        int bitrate = jsonObject.optInt("bitrate", -1);
        String codec = jsonObject.optString("codec");
        if (!TextUtils.isEmpty(url)){
            stream.url = url;
        }
        if (bitrate != - 1){
            stream.bitrate = bitrate;
        }
        if (!TextUtils.isEmpty(codec)){
            stream.codec = codec;
        }
    }

    public static JSONObject toJson(StreamInfo stream) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("url",stream.url);
            jsonObject.put("bitrate",stream.bitrate);
            jsonObject.put("codec",stream.codec);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
