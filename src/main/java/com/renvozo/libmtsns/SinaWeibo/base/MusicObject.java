package com.renvozo.libmtsns.SinaWeibo.base;

import com.sina.weibo.sdk.api.BaseMediaObject;

/**
 * A music card of a Weibo post: the page to play it, its data URLs and its length.
 */
public class MusicObject extends BaseMediaObject {
    /**
     * Plain public fields set by the caller; nothing here checks them.
     */
    public String dataUrl;
    public String dataHdUrl;
    public int duration;
}
