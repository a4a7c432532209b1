package com.renvozo.partynow.framework.network.api;

import com.renvozo.partynow.framework.model.bean.base.BaseBean;

/**
 * The place a GPS sticker shows, as the location API names it in Chinese and in English.
 */
public class StickerAddrBean extends BaseBean {
    /**
     * There are no setters, so the values come only from the API reply. Each plain field holds the
     * Chinese name and its _en twin the English one.
     */
    private String country;
    private String country_en;
    private String province;
    private String province_en;
    private String city;
    private String city_en;

    public String getCountry() {
        return country;
    }

    public String getCountry_en() {
        return country_en;
    }

    public String getProvince() {
        return province;
    }

    public String getProvince_en() {
        return province_en;
    }

    public String getCity() {
        return city;
    }

    public String getCity_en() {
        return city_en;
    }
}
