package com.renvozo.mtuploader.bean;

/**
 * One upload service of a token: the file key, the upload token and the service URL.
 */
public class MtTokenItem {
    /**
     * The name the uploaded file is stored under on that service.
     */
    private String key;
    private String token;
    private String url;

    public String getKey() {
        return key;
    }

    public String getToken() {
        return token;
    }

    public String getUrl() {
        return url;
    }
}
