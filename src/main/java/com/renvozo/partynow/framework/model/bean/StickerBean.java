/*
 * Holds one text sticker as a greenDAO row, plus in-memory download progress and state. Its zip
 * always downloads into the online folder. The extracted folder, the plist and a bundled cover are
 * found under the folder chosen by getIsOffline(). The static isHorizontalMode picks which plist
 * every sticker reads, and isValid counts a sticker usable only when that plist exists, so the
 * mode must be set before stickers are checked.
 */
package com.renvozo.partynow.framework.model.bean;

import com.renvozo.partynow.framework.model.bean.base.BaseBean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

import java.io.File;

import unnamed.AppUtils;
import unnamed.PathUtils;

/**
 * A text sticker (paster) of the record-finish screen, as the server lists it and as the table
 * keeps it. Its zip is extracted to a folder named by its number, under the offline (bundled) or
 * online sticker folder. GPS stickers (is_gps 1) show the place they were taken.
 */
@Entity
public class StickerBean extends BaseBean {
    /**
     * The preview is landscape: stickers use their horizontal layout.
     */
    @Transient
    public static boolean isHorizontalMode;

    /**
     * The local row key, filled by greenDAO on insert; the server's sticker id lives in id below.
     */
    @Id(autoincrement = true)
    private Long _id;
    private Integer id;
    /**
     * Stored as a nullable Boolean, but getIsOffline never returns null: a null reads as false.
     */
    private Boolean isOffline;
    private Boolean isUnziped;
    private String number;
    private String cover_url;
    private String paster_url;
    private int sort;
    private int is_gps;
    private int min_version;
    private int taskId;

    @Transient
    private int progress;
    @Transient
    private int taskState;

    public StickerBean(Long _id, Integer id, Boolean isOffline, Boolean isUnziped, String number, String cover_url,
            String paster_url, int sort, int is_gps, int min_version, int taskId) {
        this._id = _id;
        this.id = id;
        this.isOffline = isOffline;
        this.isUnziped = isUnziped;
        this.number = number;
        this.cover_url = cover_url;
        this.paster_url = paster_url;
        this.sort = sort;
        this.is_gps = is_gps;
        this.min_version = min_version;
        this.taskId = taskId;
    }

    /**
     * Leaves _id, paster_url, min_version and taskId at null or 0, so such a bean carries no
     * download url.
     */
    public StickerBean(Integer id, Boolean isOffline, Boolean isUnziped, String number, String cover_url, int sort,
            int is_gps) {
        this.id = id;
        this.isOffline = isOffline;
        this.isUnziped = isUnziped;
        this.number = number;
        this.cover_url = cover_url;
        this.sort = sort;
        this.is_gps = is_gps;
    }

    public StickerBean() {
    }

    public Long get_id() {
        return this._id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Boolean getIsOffline() {
        return this.isOffline != null && this.isOffline;
    }

    public void setIsOffline(Boolean isOffline) {
        this.isOffline = isOffline;
    }

    public Boolean getIsUnziped() {
        return this.isUnziped;
    }

    public void setIsUnziped(Boolean isUnziped) {
        this.isUnziped = isUnziped;
    }

    /**
     * Sets the same field as setIsUnziped, taking a primitive that is boxed.
     */
    public void setUnziped(boolean unziped) {
        this.isUnziped = unziped;
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isNullSticker() {
        // Calling equals on the constant keeps a null number from throwing; a null number gives
        // false.
        return "NULL_STICKER".equals(number);
    }

    public String getCover_url() {
        return this.cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getPaster_url() {
        return this.paster_url;
    }

    public void setPaster_url(String paster_url) {
        this.paster_url = paster_url;
    }

    public int getSort() {
        return this.sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getIs_gps() {
        return this.is_gps;
    }

    public void setIs_gps(int is_gps) {
        this.is_gps = is_gps;
    }

    public int getMin_version() {
        return this.min_version;
    }

    public void setMin_version(int min_version) {
        this.min_version = min_version;
    }

    public boolean versionLimit() {
        // True when min_version is above the running app's version code, for example 120 against
        // 110.
        return min_version > AppUtils.getVersionCode();
    }

    public int getTaskId() {
        return this.taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTaskState() {
        return taskState;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    /**
     * Downloading (DownloadListener2's status 1 to 5).
     */
    public boolean isDownLoading() {
        return taskState >= 1 && taskState <= 5;
    }

    public String getExtractPath() {
        // Online stickers extract under the online folder: number "a1" gives that folder plus
        // "/a1".
        return PathUtils.getStickerMaterialPathByNet(!getIsOffline()) + File.separator + number;
    }

    public String getDownloadPath() {
        // Always the online folder, even for a bundled sticker, with the number plus ".zip": "a1"
        // becomes "a1.zip".
        return PathUtils.getStickerMaterialPathByNet(true) + File.separator + number + ".zip";
    }

    public String getPlistPath() {
        // Reads the shared static flag, so flipping it changes the path, and the result of
        // isValid, for every sticker at once.
        return getExtractPath() + File.separator + (isHorizontalMode ? "horizontal.plist" : "vertical.plist");
    }

    public String getDisplayCoverUrl() {
        // A bundled cover_url is a file name inside the extracted folder; an online one is used as
        // given.
        return getIsOffline() ? "file://" + getExtractPath() + File.separator + cover_url : cover_url;
    }

    public boolean isValid() {
        // A null number is rejected before the path is built, since the path would otherwise name
        // a folder "null".
        return !isNullSticker() && number != null && new File(getPlistPath()).exists();
    }
}
