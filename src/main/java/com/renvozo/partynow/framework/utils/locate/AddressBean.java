/*
 * Holds the address parts of a location fix, set one by one through the setters.
 */
package com.renvozo.partynow.framework.utils.locate;

import com.renvozo.partynow.framework.model.bean.base.BaseBean;

/**
 * The address of a location fix.
 */
public class AddressBean extends BaseBean {
    /**
     * Only country, province and city have getters; addr, district and street can be set but not
     * read back here.
     */
    private String addr;
    private String country;
    private String province;
    private String city;
    private String district;
    private String street;

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setStreet(String street) {
        this.street = street;
    }
}
