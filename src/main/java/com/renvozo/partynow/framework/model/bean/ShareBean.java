/*
 * Carries share data as plain fields with getters and setters and no logic. It is Serializable, so
 * a whole ShareBean, including a nested innerShareBean, can be written with Java serialization.
 */
package com.renvozo.partynow.framework.model.bean;

import com.renvozo.partynow.framework.model.bean.base.BaseBean;

import java.io.Serializable;

/**
 * What is handed to a share platform: a link page (title, content, url, cover) or a video file
 * (videoPath, coverPath); innerShareBean holds the platform's own texts from the share page.
 */
public class ShareBean extends BaseBean implements Serializable {
    /**
     * BaseBean is not Serializable, so deserializing runs its no-argument constructor; BaseBean
     * holds no fields, so nothing is lost. platform is a plain int code and is not checked here.
     */
    private int platform;
    private String title;
    private String content;
    private String content_h5;
    private String weiboContent;
    private String url;
    private String cover;
    private String coverPath;
    private String videoPath;
    /**
     * Serialized together with its outer bean; it is itself a ShareBean, so the same rules apply
     * to it, and a null one is written as null.
     */
    private ShareBean innerShareBean;

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent_h5() {
        return content_h5;
    }

    public void setContent_h5(String content_h5) {
        this.content_h5 = content_h5;
    }

    public String getWeiboContent() {
        return weiboContent;
    }

    public void setWeiboContent(String weiboContent) {
        this.weiboContent = weiboContent;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public ShareBean getInnerShareBean() {
        return innerShareBean;
    }

    public void setInnerShareBean(ShareBean innerShareBean) {
        this.innerShareBean = innerShareBean;
    }
}
