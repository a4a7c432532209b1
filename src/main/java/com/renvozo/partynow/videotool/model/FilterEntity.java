/*
 * Public-field model that combines a filter id with effect data from an ArBean. It is built either
 * empty or from a bean, and two helpers yield statistics identifiers that use the literal string
 * "null" as a placeholder.
 */
package com.renvozo.partynow.videotool.model;

import com.renvozo.partynow.framework.model.bean.ArBean;
import com.renvozo.partynow.framework.model.bean.base.BaseBean;

import unnamed.NumberFormatUtil;

public class FilterEntity extends BaseBean {



    public static final int DEFAULT_FILTER_ID = 0;
    public static final int DEFAULT_EFFECT_ID = DEFAULT_FILTER_ID; //默认滤镜ID设成原图
    public int filterId = DEFAULT_FILTER_ID; //滤镜ID

    public int effectId = DEFAULT_EFFECT_ID; //特效ID

    public int effectCategory = 0;      // 所属特效分类到分类ID

    public String thumb;  //缩略图
    public String name; //名称
    public String nameEN;

    public String nameTW;



    public String configPath; //配置文件路径
    public String materialDir;
    public String bgColor;

    public int noiseId;
    public String noiseConfigPath;
    public String noiseResDir;

    public String arNumber; // 统计ID

    public boolean isMulFace;
    public String effectConfigPath;
    public String effectResDir;



    public FilterEntity() {
    }

    public FilterEntity(ArBean bean) {
        // A null or invalid bean yields the default effect id 0 and filterId -1, keeps only the
        // category (0 without a bean), and clears every name and effect path.
        if (bean == null || !bean.isValid()) {
            this.effectId = DEFAULT_EFFECT_ID;
            this.effectCategory = (bean != null) ? NumberFormatUtil.parseIntOrZero(bean.getCategory_id()) : 0;

            this.filterId = -1;
            this.name = null;
            this.nameEN = null;
            this.nameTW = null;
            this.arNumber = null;

            this.isMulFace = false;
            this.effectConfigPath = null;
            this.effectResDir = null;
        } else {
            // The id and category strings go through NumberFormatUtil.parseIntOrZero, while the
            // filter id comes from the bean already as an int.
            this.effectId = NumberFormatUtil.parseIntOrZero(bean.getAr_id());
            this.effectCategory = NumberFormatUtil.parseIntOrZero(bean.getCategory_id());

            this.filterId = bean.getFilterId();
            this.name = bean.getName();
            this.nameEN = bean.getNameEN();
            this.nameTW = bean.getNameTW();
            this.arNumber = bean.getStatisticsId();

            this.isMulFace = bean.isMulFace();
            this.effectConfigPath = bean.getPlistPath();
            this.effectResDir = bean.getResPath();
        }
    }

    public String getStatisticsId() {
        // Filter id 0 gives the string "null"; any other id returns name, which is a real null
        // reference after the invalid-bean constructor.
        return (filterId == 0) ? "null" : name;
    }

    public String getArStatisticsId() {
        return (arNumber == null) ? "null" : arNumber;
    }

}
