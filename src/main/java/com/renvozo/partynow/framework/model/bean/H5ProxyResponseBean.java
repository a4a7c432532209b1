package com.renvozo.partynow.framework.model.bean;

import com.renvozo.partynow.framework.model.bean.base.BaseBean;

/**
 * The reply of a request a web page made through the app (the proxy script): the response body.
 */
public class H5ProxyResponseBean extends BaseBean {
    /**
     * This holds the raw response body text. It stays null until set, and nothing here parses it.
     */
    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
