package unnamed;

import com.renvozo.partynow.framework.network.api.StickerAddrBean;

/**
 * Asks the server which country, province and city a point is in, for GPS stickers.
 */
public class LocationRequest extends BaseRequest2 {
    private static final String locationUrl = ApiHost.getApiHost() + "/location/get_address.json";

    /**
     * The place of the point, or null on any failure.
     */
    public StickerAddrBean getLocation(double latitude, double longitude) {
        HttpRequest request = new HttpRequest();
        request.setUrl(locationUrl);
        request.addQueryParam("latitude", String.valueOf(latitude));
        request.addQueryParam("longitude", String.valueOf(longitude));
        return parseResponse(executeGet(request), StickerAddrBean.class);
    }
}
