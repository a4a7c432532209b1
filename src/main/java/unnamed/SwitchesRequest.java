package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Fetches the feature switches the server holds (cropping through ffmpeg, the notch screen
 * config) and keeps them in SwitchManager; a switch missing from the reply keeps its value.
 */
public class SwitchesRequest extends BaseRequest2 {

    public void syncSwitches() {
        HttpRequest request = new HttpRequest();
        request.setUrl(ApiHost.getApiHost() + "/common/switches.json");
        JsonObject switches = parseResponse(executeGet(request), JsonObject.class);
        if (switches == null) {
            return;
        }
        JsonElement cropWithFfmpeg = switches.get("crop_with_ffmpeg");
        if (cropWithFfmpeg != null && cropWithFfmpeg.isJsonPrimitive()) {
            SwitchManager.getInstance().setCropWithFfmpeg(cropWithFfmpeg.getAsBoolean());
        }
        JsonElement notchConfig = switches.get("notch_screen_config");
        if (notchConfig != null && !notchConfig.isJsonNull()) {
            SwitchManager.getInstance().setNotchScreenConfig(
                    notchConfig.isJsonPrimitive() ? notchConfig.getAsString() : notchConfig.toString());
        }
    }
}
