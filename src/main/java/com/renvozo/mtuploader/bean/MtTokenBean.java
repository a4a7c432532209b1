package com.renvozo.mtuploader.bean;

import java.util.List;

/**
 * The upload policy the token server grants (upload/policy): the upload services to try, in
 * order ("qiniu", "mtyun"), each with its key, token and upload URL.
 */
public class MtTokenBean {
    /**
     * Service names in the order to try them; each name matches one of the item fields below.
     */
    private List<String> order;
    private MtTokenItem qiniu;
    private MtTokenItem mtyun;

    public List<String> getOrder() {
        return order;
    }

    public MtTokenItem getQiniu() {
        return qiniu;
    }

    public MtTokenItem getMtyun() {
        return mtyun;
    }
}
