package com.renvozo.partynow.framework.model.bean;

import com.renvozo.partynow.framework.model.bean.base.BaseBean;

import java.io.Serializable;

/**
 * An album video picked for cropping: its source path, the cropped copy if one was made, and what
 * the parser read from it. errorRes is a string resource set when it cannot be used.
 */
public class VideoInfo extends BaseBean implements Serializable {
    public String path;
    /**
     * This stays null until a cropped copy is made.
     */
    public String cropedPath;
    public long duration;
    public int width;
    public int height;
    public int showWidth;
    public int showHeight;
    public long bitrate;
    public float fps;
    /**
     * This stays 0 unless a string resource is set to say the video cannot be used.
     */
    public int errorRes;
}
