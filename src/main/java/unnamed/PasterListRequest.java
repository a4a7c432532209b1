package unnamed;

import com.google.gson.reflect.TypeToken;
import com.renvozo.partynow.framework.model.bean.StickerBean;

import java.util.List;

/**
 * Fetches the stickers (pasters) the server offers.
 */
public class PasterListRequest extends BaseRequest2 {
    /**
     * The server's stickers, or null on any failure.
     */
    public List<StickerBean> getPasterList() {
        HttpRequest request = new HttpRequest();
        request.setUrl(ApiHost.getApiHost() + "/resource/get_paster_list.json");
        // Null from parseResponse is passed straight through, so callers must check it before
        // iterating.
        return parseResponse(executeGet(request), new TypeToken<List<StickerBean>>() {
        }.getType());
    }
}
