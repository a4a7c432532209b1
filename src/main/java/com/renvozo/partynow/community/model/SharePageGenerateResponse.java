/*
 * Response bean holding a server-generated share page: its link, title, descriptions and image,
 * plus one ShareBean per share target. The fields keep the server's snake_case keys, and the
 * getters give them Java names. Alongside the server data it carries one local flag.
 */
package com.renvozo.partynow.community.model;

import com.renvozo.partynow.framework.model.bean.ShareBean;
import com.renvozo.partynow.framework.model.bean.base.BaseBean;

import java.io.Serializable;

/**
 * The share page the server made for an uploaded video (feed/create.json, share/content.json):
 * its URL, texts and image, with each platform's own texts.
 */
public class SharePageGenerateResponse extends BaseBean implements Serializable {
    private String page_url;
    private String title;
    private String desc;
    private String weibo_desc;
    private String img_url;
    private ShareBean txtmsg;
    private ShareBean whatsapp;
    private ShareBean facebook;
    private ShareBean twitter;
    private ShareBean youtube;
    private ShareBean email;
    /**
     * transient keeps this flag out of Java serialization, so it exists only in this object; a
     * copy restored from a Serializable extra starts with false.
     */
    private transient boolean hasGenerteLinkUrl;

    public String getPageUrl() {
        return page_url;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getWeiboDesc() {
        return weibo_desc;
    }

    public String getImgUrl() {
        return img_url;
    }

    public ShareBean getTxtMsgShareBean() {
        return txtmsg;
    }

    public ShareBean getWhatsShareBean() {
        return whatsapp;
    }

    public ShareBean getFacebookShareBean() {
        return facebook;
    }

    public ShareBean getTwitterShareBean() {
        return twitter;
    }

    public ShareBean getYoutubeShareBean() {
        return youtube;
    }

    public ShareBean getEmailShareBean() {
        return email;
    }

    /**
     * Returns whatever setHasGenerteLinkUrl last stored, false by default.
     */
    public boolean hasGenerteLinkUrl() {
        return hasGenerteLinkUrl;
    }

    public void setHasGenerteLinkUrl(boolean hasGenerteLinkUrl) {
        this.hasGenerteLinkUrl = hasGenerteLinkUrl;
    }
}
