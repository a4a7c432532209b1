/*
 * Describes one AR category as a database row, with its covers, preview videos, effect counts,
 * update counters and first effect. The first effect is stored in a single text column through
 * ArBeanConverter and decides isValid. Display URLs take one path: the locale picks the Chinese or
 * English field, then a built-in category turns the file name into a file URL under the material
 * folder named by the category id. type, count, lastUpperTime and newEffectCount have getSafe
 * readers that turn null into 0, and getOriginCount does the same itself.
 */
package com.renvozo.partynow.framework.model.bean;

import com.renvozo.partynow.framework.model.bean.base.BaseBean;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

import java.io.File;
import java.util.Locale;

import unnamed.ArBeanConverter;
import unnamed.PathUtils;

/**
 * An AR category as the server lists it (get_ar_category.json) and as the table keeps it. Built-in
 * categories (is_buildin 1) carry their covers in the bundled material, under the category id.
 * Type 2 (draw) and 3 (put) are ARCore categories.
 */
@Entity
public class ArCategory extends BaseBean {
    /**
     * Local row key, separate from id, the server's category id, which also names the material
     * folder.
     */
    @Id(autoincrement = true)
    private Long _id;
    private String id;
    private String name;
    private Integer type;
    private Integer is_buildin;
    private String cover_url;
    private String video_url;
    private String cover_url_en;
    private String video_url_en;
    private Integer count;
    private Integer originCount;
    private Integer upperCounter;
    private Long lastUpperTime;
    private Integer newEffectCount;
    private int sort;
    /**
     * Stored as text through ArBeanConverter, so the whole effect is kept inside this row.
     */
    @Convert(converter = ArBeanConverter.class, columnType = String.class)
    private ArBean first_resource;

    /**
     * Not stored; a fake category's cover_url is read as a drawable name.
     */
    @Transient
    private boolean fake;

    public ArCategory(Long _id, String id, String name, Integer type, Integer is_buildin, String cover_url,
            String video_url, String cover_url_en, String video_url_en, Integer count, Integer originCount,
            Integer upperCounter, Long lastUpperTime, Integer newEffectCount, int sort, ArBean first_resource) {
        this._id = _id;
        this.id = id;
        this.name = name;
        this.type = type;
        this.is_buildin = is_buildin;
        this.cover_url = cover_url;
        this.video_url = video_url;
        this.cover_url_en = cover_url_en;
        this.video_url_en = video_url_en;
        this.count = count;
        this.originCount = originCount;
        this.upperCounter = upperCounter;
        this.lastUpperTime = lastUpperTime;
        this.newEffectCount = newEffectCount;
        this.sort = sort;
        this.first_resource = first_resource;
    }

    /**
     * A built-in category; count is also kept as the origin count of its bundled effects.
     */
    public ArCategory(String id, int is_buildin, int type, String cover_url, String video_url, String cover_url_en,
            String video_url_en, int count, ArBean first_resource, int sort) {
        // count fills both count and originCount; _id, name, upperCounter, lastUpperTime and
        // newEffectCount start null.
        this(null, id, null, type, is_buildin, cover_url, video_url, cover_url_en, video_url_en, count, count,
                null, null, null, sort, first_resource);
    }

    public ArCategory() {
    }

    public static boolean isARCore(int type) {
        // Callers holding a nullable type go through getSafeType, so a missing type counts as 0
        // and is not ARCore.
        return type == 2 || type == 3;
    }

    public boolean isARCore() {
        return isARCore(getSafeType());
    }

    public Long get_id() {
        return this._id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public int getSafeType() {
        return type == null ? 0 : type;
    }

    public Integer getIs_buildin() {
        return this.is_buildin;
    }

    public void setIs_buildin(Integer is_buildin) {
        this.is_buildin = is_buildin;
    }

    /**
     * Built in, its effects bundled with the app.
     */
    public boolean isOffline() {
        // Null-safe: a missing is_buildin reads as an online category.
        return is_buildin != null && is_buildin == 1;
    }

    public String getCover_url() {
        return this.cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getVideo_url() {
        return this.video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public String getCover_url_en() {
        return this.cover_url_en;
    }

    public void setCover_url_en(String cover_url_en) {
        this.cover_url_en = cover_url_en;
    }

    public String getVideo_url_en() {
        return this.video_url_en;
    }

    public void setVideo_url_en(String video_url_en) {
        this.video_url_en = video_url_en;
    }

    public String getDisplayCover() {
        if (fake) {
            return "drawable://" + cover_url;
        }
        return toDisplayUrl(isChinese() || cover_url_en == null || cover_url_en.isEmpty() ? cover_url : cover_url_en);
    }

    /**
     * Same locale rule as the cover, but with no fake branch.
     */
    public String getDisplayVideo() {
        return toDisplayUrl(isChinese() || video_url_en == null || video_url_en.isEmpty() ? video_url : video_url_en);
    }

    private String toDisplayUrl(String url) {
        // Online categories and null URLs pass through unchanged, so server URLs are used as they
        // are.
        if (url == null || !isOffline()) {
            return url;
        }
        return "file://" + PathUtils.getArMaterialDir() + File.separator + id + File.separator + url;
    }

    private static boolean isChinese() {
        // Compares only the language, so both zh_CN and zh_TW count as Chinese.
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public Integer getCount() {
        return this.count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public int getSafeCount() {
        return count == null ? 0 : count;
    }

    public Integer getOriginCount() {
        // Unlike getCount, this getter itself turns null into 0, even though its declared type is
        // Integer.
        return this.originCount == null ? 0 : this.originCount;
    }

    public void setOriginCount(Integer originCount) {
        this.originCount = originCount;
    }

    public Integer getUpperCounter() {
        return this.upperCounter;
    }

    public void setUpperCounter(Integer upperCounter) {
        this.upperCounter = upperCounter;
    }

    public Long getLastUpperTime() {
        return this.lastUpperTime;
    }

    public void setLastUpperTime(Long lastUpperTime) {
        this.lastUpperTime = lastUpperTime;
    }

    public long getSafeLastUpperTime() {
        return lastUpperTime == null ? 0 : lastUpperTime;
    }

    public Integer getNewEffectCount() {
        return this.newEffectCount;
    }

    public void setNewEffectCount(Integer newEffectCount) {
        this.newEffectCount = newEffectCount;
    }

    public int getSafeNewEffectCount() {
        return newEffectCount == null ? 0 : newEffectCount;
    }

    public int getSort() {
        return this.sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public ArBean getFirst_resource() {
        return this.first_resource;
    }

    public void setFirst_resource(ArBean first_resource) {
        this.first_resource = first_resource;
    }

    public boolean isFake() {
        return fake;
    }

    public void setFake(boolean fake) {
        this.fake = fake;
    }

    /**
     * Ready to open: its first effect is on disk.
     */
    public boolean isValid() {
        // Without a first effect the category is not valid; otherwise the result is that effect's
        // plist check on disk.
        return first_resource != null && first_resource.isValid();
    }
}
