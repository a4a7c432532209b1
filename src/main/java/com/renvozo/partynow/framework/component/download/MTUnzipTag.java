package com.renvozo.partynow.framework.component.download;

import com.renvozo.partynow.framework.model.bean.base.BaseBean;

/**
 * Rides on a download task to have its zip extracted when the download completes (see
 * DownloadListener2): where the zip is, where it goes, the share of the progress bar the
 * extraction takes, the bean it is for, and the extraction state (0 started, 1 running, 2 done,
 * 3 failed).
 */
public class MTUnzipTag {
    private String zipPath;
    private String extraPath;
    /**
     * The part of the progress bar the extraction takes, as opposed to the download.
     */
    private float ratio;
    /**
     * There is no setter, so every tag keeps the default true.
     */
    private boolean delete = true;
    private BaseBean extra;
    /**
     * -1 means extraction has not started yet; the class comment lists states 0 to 3.
     */
    private int state = -1;

    public String getZipPath() {
        return zipPath;
    }

    public MTUnzipTag setZipPath(String zipPath) {
        this.zipPath = zipPath;
        return this;
    }

    public String getExtraPath() {
        return extraPath;
    }

    public MTUnzipTag setExtraPath(String extraPath) {
        this.extraPath = extraPath;
        return this;
    }

    public float getRatio() {
        return ratio;
    }

    public MTUnzipTag setRatio(float ratio) {
        this.ratio = ratio;
        return this;
    }

    public boolean isDelete() {
        return delete;
    }

    public BaseBean getExtra() {
        return extra;
    }

    public MTUnzipTag setExtra(BaseBean extra) {
        this.extra = extra;
        return this;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Only state 2 counts. Failure (3), a running extraction and not started all read false.
     */
    public boolean unzipSuccess() {
        return state == 2;
    }
}
