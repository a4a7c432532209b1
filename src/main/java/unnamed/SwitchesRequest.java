/*
 * Fetches the switches JSON with one GET and copies its two values into SwitchManager, or leaves
 * SwitchManager untouched when parsing gives null.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * Fetches the server's feature switches into SwitchManager.
 */
public class SwitchesRequest extends BaseRequest2 {
    /**
     * Built once, when the class loads, from the API host at that time.
     */
    private static final String switchesUrl = ApiHost.getApiHost() + "/common/switches.json";

    /**
     * Blocks; on any failure the stored switches stay as they are.
     */
    public void syncSwitches() {
        HttpRequest request = new HttpRequest();
        request.setUrl(switchesUrl);
        Switches switches = parseResponse(executeGet(request), Switches.class);
        if (switches == null) {
            return;
        }
        SwitchManager.getInstance().setCropWithFfmpeg(switches.cropWithFfmpeg);
        SwitchManager.getInstance().setNotchScreenConfig(switches.notchScreenConfig);
    }

    /**
     * Gson fills these by their JSON names; a missing key leaves false or null, which is then
     * stored.
     */
    private static class Switches {
        @SerializedName("crop_with_ffmpeg")
        boolean cropWithFfmpeg;
        @SerializedName("notch_screen_config")
        String notchScreenConfig;
    }
}
