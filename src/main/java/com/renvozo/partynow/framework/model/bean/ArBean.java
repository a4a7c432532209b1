/*
 * Describes one AR effect both as a database row and as the screen's working state. The stored
 * fields hold the server data plus the download and unzip state; the @Transient fields track the
 * current download's progress and task state and are not stored. Its file layout is derived from
 * ar_id and category_id: getDownloadPath names the zip, getExtractPath names the folder, and
 * isValid looks for configuration.plist inside that folder, so both ids must be set before any
 * path is asked for.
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
 * One AR effect of a category, as the server lists it (get_ar_list.json) and as the table keeps
 * it. Built-in effects are offline and come from the bundled material zip; online ones are
 * downloaded as a zip to getDownloadPath() and extracted to getExtractPath().
 */
@Entity
public class ArBean extends BaseBean {
    /**
     * Database key, left null on a new row so the table assigns it; ar_id is the effect's id from
     * the server.
     */
    @Id(autoincrement = true)
    private Long id;
    private String ar_id;
    private String category_id;
    private String name;
    private String name_en;
    private String name_tw;
    /**
     * Also returned by getStatisticsId, so one value serves as both.
     */
    private String number;
    private String cover_url;
    private String ar_url;
    private int filter_id;
    private int type;
    private boolean is_mul_face;
    private int min_version;
    /**
     * May be null; getSafeUpperTime reads null as 0.
     */
    private Long upper_time;
    private int sort;
    private boolean offline;
    private boolean is_unzipped;
    private int taskId;
    private boolean isShowNewTag;

    /**
     * Transient fields are not columns, so each loaded row starts them at false or 0.
     */
    @Transient
    private boolean fakeAr;
    @Transient
    private int progress;
    @Transient
    private int taskState;

    /**
     * Full constructor over every stored column; the three transient fields keep their defaults.
     */
    public ArBean(Long id, String ar_id, String category_id, String name, String name_en, String name_tw,
            String number, String cover_url, String ar_url, int filter_id, int type, boolean is_mul_face,
            int min_version, Long upper_time, int sort, boolean offline, boolean is_unzipped, int taskId,
            boolean isShowNewTag) {
        this.id = id;
        this.ar_id = ar_id;
        this.category_id = category_id;
        this.name = name;
        this.name_en = name_en;
        this.name_tw = name_tw;
        this.number = number;
        this.cover_url = cover_url;
        this.ar_url = ar_url;
        this.filter_id = filter_id;
        this.type = type;
        this.is_mul_face = is_mul_face;
        this.min_version = min_version;
        this.upper_time = upper_time;
        this.sort = sort;
        this.offline = offline;
        this.is_unzipped = is_unzipped;
        this.taskId = taskId;
        this.isShowNewTag = isShowNewTag;
    }

    /**
     * A built-in effect: its files are in the bundled material zip, so it counts as unzipped.
     */
    public ArBean(String ar_id, String name, String cover_url, int filter_id, String number, int type,
            String category_id, boolean offline, int sort) {
        this.ar_id = ar_id;
        this.name = name;
        this.cover_url = cover_url;
        this.filter_id = filter_id;
        this.number = number;
        this.type = type;
        this.category_id = category_id;
        this.offline = offline;
        this.sort = sort;
        // is_unzipped mirrors offline: an offline effect counts as unzipped with no download, and
        // an online one starts not unzipped. id, the localized names, ar_url and taskId stay null
        // or 0.
        this.is_unzipped = offline;
    }

    /**
     * No-argument constructor for the database or a parser to fill in afterwards.
     */
    public ArBean() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAr_id() {
        return this.ar_id;
    }

    public void setAr_id(String ar_id) {
        this.ar_id = ar_id;
    }

    public String getCategory_id() {
        return this.category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_en() {
        return this.name_en;
    }

    public void setName_en(String name_en) {
        this.name_en = name_en;
    }

    public String getName_tw() {
        return this.name_tw;
    }

    public void setName_tw(String name_tw) {
        this.name_tw = name_tw;
    }

    /**
     * Same field as getName_en; the two names read one value.
     */
    public String getNameEN() {
        return this.name_en;
    }

    public String getNameTW() {
        return this.name_tw;
    }

    public String getNumber() {
        return this.number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getStatisticsId() {
        return this.number;
    }

    public String getCover_url() {
        return this.cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getAr_url() {
        return this.ar_url;
    }

    public void setAr_url(String ar_url) {
        this.ar_url = ar_url;
    }

    public int getFilter_id() {
        return this.filter_id;
    }

    public void setFilter_id(int filter_id) {
        this.filter_id = filter_id;
    }

    public int getFilterId() {
        return this.filter_id;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Uses the category's rule: any type but 2 or 3 is normal AR, so type 0 gives true and type 3
     * gives false.
     */
    public boolean isNormalARType() {
        return !ArCategory.isARCore(type);
    }

    public boolean getIs_mul_face() {
        return this.is_mul_face;
    }

    public void setIs_mul_face(boolean is_mul_face) {
        this.is_mul_face = is_mul_face;
    }

    public boolean isMulFace() {
        return this.is_mul_face;
    }

    public int getMin_version() {
        return this.min_version;
    }

    public void setMin_version(int min_version) {
        this.min_version = min_version;
    }

    /**
     * True when the effect needs a newer app than this one.
     */
    public boolean versionLimit() {
        // Compared against the installed version code: min_version 120 on an app at 118 gives
        // true; an unset 0 does not limit any app with a positive version code.
        return min_version > AppUtils.getVersionCode();
    }

    public Long getUpper_time() {
        return this.upper_time;
    }

    public void setUpper_time(Long upper_time) {
        this.upper_time = upper_time;
    }

    public long getSafeUpperTime() {
        // Unboxing a null upper_time would throw, so null reads as 0.
        return upper_time == null ? 0 : upper_time;
    }

    public int getSort() {
        return this.sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean getOffline() {
        return this.offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public boolean isOfflineAr() {
        return this.offline;
    }

    public boolean getIs_unzipped() {
        return this.is_unzipped;
    }

    public void setIs_unzipped(boolean is_unzipped) {
        this.is_unzipped = is_unzipped;
    }

    public boolean hasUnzipped() {
        return this.is_unzipped;
    }

    public int getTaskId() {
        return this.taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public boolean getIsShowNewTag() {
        return this.isShowNewTag;
    }

    public void setIsShowNewTag(boolean isShowNewTag) {
        this.isShowNewTag = isShowNewTag;
    }

    public boolean isShowNewTag() {
        return this.isShowNewTag;
    }

    public void setFakeAr(boolean fakeAr) {
        this.fakeAr = fakeAr;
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
     * Downloading: pending, started, connected, progress or block completed (DownloadListener2's
     * status 1 to 5).
     */
    public boolean showProgress() {
        return taskState >= 1 && taskState <= 5;
    }

    public String getExtractPath() {
        // One folder per category and effect, material dir / category_id / ar_id; a null id is
        // printed as "null" in the path.
        return PathUtils.getArMaterialDir() + File.separator + category_id + File.separator + ar_id;
    }

    public String getDownloadPath() {
        // The zip is named by ar_id alone, so ar_id 17 gives 17.zip in the material path;
        // category_id plays no part.
        return PathUtils.getArMaterialPath(ar_id + ".zip");
    }

    public String getResPath() {
        // Resources are read straight from the extract folder.
        return getExtractPath();
    }

    public String getPlistPath() {
        return getResPath() + File.separator + "configuration.plist";
    }

    /**
     * A built-in cover sits beside the extracted material; an online one is a URL.
     */
    public String getDisplayCover() {
        return offline ? "file://" + getExtractPath() + File.separator + cover_url : cover_url;
    }

    /**
     * Usable once its configuration is on disk.
     */
    public boolean isValid() {
        // Checks the disk on every call, so it turns false again if the folder is deleted,
        // whatever is_unzipped says.
        return new File(getPlistPath()).exists();
    }
}
