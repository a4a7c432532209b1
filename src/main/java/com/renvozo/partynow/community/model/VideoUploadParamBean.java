/*
 * Plain getter and setter pairs with no checks, so callers decide which of the path and URL pairs
 * is filled at each step and must read the one they set.
 */
package com.renvozo.partynow.community.model;

import com.renvozo.partynow.framework.model.bean.base.BaseBean;

/**
 * A video and its cover on the way to a share page: local paths before upload, URLs after.
 */
public class VideoUploadParamBean extends BaseBean {
    private String video_path;
    private String cover_path;
    private String video_url;
    private String cover_url;
    /**
     * Width and height of the video; both stay 0 until set.
     */
    private int width;
    private int height;
    /**
     * Length of the video; stays 0 until set, in whatever unit the caller stores.
     */
    private long duration;

    public String getVideo_path() {
        return video_path;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }

    public String getCover_path() {
        return cover_path;
    }

    public void setCover_path(String cover_path) {
        this.cover_path = cover_path;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
