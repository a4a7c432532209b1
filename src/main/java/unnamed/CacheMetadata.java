/*
 * Converts cache metadata to and from JSON: a file size, stream info under "bitrateBean", and
 * slices stored as a flat array of start and end numbers. parseJson fills an existing object in
 * place, and toJson builds a string from one.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CacheMetadata {
    public StreamInfo videoInfo;
    public int fileSize;
    public ArrayList<Slice> slices;

    /**
     * Appends parsed slices to any list info already holds, creating the list if it is null; an
     * empty or odd-length array adds none. For [0,100,200,300] it adds new Slice(0,100) and new
     * Slice(200,300). A bad element stops the loop but keeps the pairs added before it.
     */
    public static void parseJson(CacheMetadata info, JSONObject obj) {
        info.fileSize = obj.optInt("fileSize", 0);
        StreamInfo.fromJson(info.videoInfo, obj.optJSONObject("bitrateBean"));
        JSONArray jsonArray = obj.optJSONArray("slices");
        if (info.slices == null)
            info.slices = new ArrayList<Slice>();

        if (jsonArray == null || jsonArray.length() == 0 || jsonArray.length() % 2 != 0)
            return;
        try {
            for (int i = 0; i < jsonArray.length(); ) {
                int a = jsonArray.getInt(i++);
                int b = jsonArray.getInt(i++);
                Slice slice = new Slice(a,b);
                info.slices.add(slice);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes only slices whose end exceeds their start, so empty slices are dropped from the saved
     * array; returns null if a JSONException is thrown.
     */
    public static String toJson(CacheMetadata slices) {
        String result = null;
        JSONObject obj = new JSONObject();
        try {
            obj.put("fileSize", slices.fileSize);
            obj.put("bitrateBean", StreamInfo.toJson(slices.videoInfo));
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < slices.slices.size(); i++) {
                Slice slice = slices.slices.get(i);
                if (slice.end > slice.start) {
                    jsonArray.put(slice.start);
                    jsonArray.put(slice.end);
                }
            }
            obj.put("slices", jsonArray);
            result = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
