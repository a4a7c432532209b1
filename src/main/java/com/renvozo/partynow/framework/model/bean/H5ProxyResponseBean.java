package com.renvozo.partynow.framework.model.bean;

import com.google.gson.JsonElement;
import com.renvozo.partynow.framework.model.bean.base.BaseBean;

/**
 * The reply of a request a web page made through the app (the proxy script): the response body as
 * JSON, which the listener hands the page as it is.
 */
public class H5ProxyResponseBean extends BaseBean {
    private JsonElement body;

    public JsonElement getBody() {
        return body;
    }

    public void setBody(JsonElement body) {
        this.body = body;
    }
}
