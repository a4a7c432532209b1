package com.renvozo.partynow.framework.network.bean;

import com.google.gson.JsonElement;
import com.renvozo.partynow.framework.model.bean.base.BaseBean;

/**
 * The envelope of every API reply: the payload under "response", or an error code and message.
 * A request that got no reply at all is a network error.
 */
public class ResponseBean extends BaseBean {
    private JsonElement response;
    /**
     * A primitive, so a reply without a code leaves it 0.
     */
    private int error_code;
    private String error;
    /**
     * Transient, so no reply sets it and it is not serialized; only setNetworkError changes it.
     */
    private transient boolean networkError;

    public JsonElement getResponse() {
        return response;
    }

    public int getError_code() {
        return error_code;
    }

    public String getError() {
        return error;
    }

    public boolean isNetworkError() {
        return networkError;
    }

    public void setNetworkError(boolean networkError) {
        this.networkError = networkError;
    }
}
