/*
 * Fetches AR effect lists and AR categories from the resource endpoint. Each method sends a GET,
 * parses the body into a ResponseBean envelope, then parses its inner element into a typed list.
 * Any failure along the way, from no response to unparsable JSON, ends in a null result instead of
 * an exception.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.renvozo.partynow.framework.model.bean.ArBean;
import com.renvozo.partynow.framework.model.bean.ArCategory;
import com.renvozo.partynow.framework.network.bean.ResponseBean;

import java.lang.reflect.Type;
import java.util.List;

public class ResourceApi extends BaseRequest2 {

    /**
     * Built once when the class loads, so ApiHost must hold its final host before this class is
     * first used.
     */
    private static final String resourceUrl = ApiHost.getApiHost() + "/resource";

    public List<ArBean> toApiPath(String id) {
        HttpRequest request = new HttpRequest();
        request.setUrl(resourceUrl + "/get_ar_list.json");
        // Without a category id the request carries no category filter.
        if (!TextUtils.isEmpty(id)) {
            request.addQueryParam("category_id", id);
        }

        List<ArBean> list = null;
        HttpResponse httpResponse = executeGet(request);
        if (httpResponse == null) {
            return list;
        }

        String result = httpResponse.getBodyString();
        if (TextUtils.isEmpty(result)) {
            return list;
        }

        // Parse errors are swallowed and leave responseBean null, which the next check turns into
        // a null return.
        ResponseBean responseBean = null;
        try {
            responseBean = GsonProvider.getGson().fromJson(result, ResponseBean.class);
        } catch (Exception ex) {
        }
        if (responseBean == null) {
            return list;
        }

        JsonElement responseJson = responseBean.getResponse();
        if (responseJson == null) {
            return list;
        }

        try {
            // The anonymous TypeToken subclass keeps the List<ArBean> element type, which Gson
            // needs to build ArBean items rather than generic maps.
            Type t = new TypeToken<List<ArBean>>() {
            }.getType();
            list = GsonProvider.getGson().fromJson(responseJson, t);
        } catch (Exception ex) {
        }

        return list;
    }


    public List<ArCategory> getArCategories() {
        HttpRequest request = new HttpRequest();
        request.setUrl(resourceUrl + "/get_ar_category.json");

        // Follows the same request, envelope and null-on-failure steps as toApiPath, without query
        // parameters.
        List<ArCategory> list = null;
        HttpResponse httpResponse = executeGet(request);
        if (httpResponse == null) {
            return list;
        }

        String result = httpResponse.getBodyString();
        if (TextUtils.isEmpty(result)) {
            return list;
        }

        ResponseBean responseBean = null;
        try {
            responseBean = GsonProvider.getGson().fromJson(result, ResponseBean.class);
        } catch (Exception ex) {
        }
        if (responseBean == null) {
            return list;
        }

        JsonElement responseJson = responseBean.getResponse();
        if (responseJson == null) {
            return list;
        }

        try {
            Type t = new TypeToken<List<ArCategory>>() {
            }.getType();
            list = GsonProvider.getGson().fromJson(responseJson, t);
        } catch (Exception ex) {
        }

        return list;
    }
}
