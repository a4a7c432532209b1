package unnamed;

import com.google.gson.reflect.TypeToken;
import com.renvozo.partynow.framework.model.bean.MusicBean;

import java.util.List;

/**
 * Fetches the background music the server offers.
 */
public class MusicListRequest extends BaseRequest2 {
    /**
     * The server's music, or null on any failure.
     */
    public List<MusicBean> getMusicList() {
        HttpRequest request = new HttpRequest();
        request.setUrl(ApiHost.getApiHost() + "/resource/get_music_list.json");
        // The anonymous TypeToken subclass keeps the List<MusicBean> element type, which erasure
        // would otherwise hide from Gson.
        return parseResponse(executeGet(request), new TypeToken<List<MusicBean>>() {
        }.getType());
    }
}
