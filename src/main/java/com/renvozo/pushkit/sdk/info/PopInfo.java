package com.renvozo.pushkit.sdk.info;

import java.io.Serializable;

/**
 * 弹框信息: the dialog a push may carry ("popInfo" in the payload)
 */
public class PopInfo implements Serializable {

    /**
     * Fixed, so a serialized PopInfo still reads back after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    public String title;

    public String desc;

    public String url;
}
