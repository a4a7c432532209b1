package unnamed;

import com.renvozo.partynow.framework.network.api.StickerAddrBean;

/**
 * Asks the server which country, province and city a point is in, for GPS stickers.
 */
public class LocationRequest extends BaseRequest2 {
    /**
     * The place of the point, or null on any failure.
     */
    public StickerAddrBean getLocation(double latitude, double longitude) {
        HttpRequest request = new HttpRequest();
        request.setUrl(ApiHost.getApiHost() + "/location/get_address.json");
        // Coordinates are sent in Double.toString form, such as "39.9" and "116.4"; the reply is
        // mapped to StickerAddrBean.
        request.addQueryParam("latitude", String.valueOf(latitude));
        request.addQueryParam("longitude", String.valueOf(longitude));
        return parseResponse(executeGet(request), StickerAddrBean.class);
    }
}
