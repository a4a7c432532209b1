/*
 * Holds a native text-info object whose handle is created in the constructor and kept in
 * instanceTextInfo. Each setter writes one location string into that native object by handle. The
 * handle is what MTTextTemplateEffect.setTextInfo and removeTextInfo pass to native. Construction
 * must therefore finish before any setter or timeline call uses this object.
 */
package com.renvozo.core.mvtexttemplate;

public class TextInfo extends NativeBaseClass {
    private long instanceTextInfo = 0;

    public String city;
    public String city_en;
    public String province;
    public String province_en;

    public TextInfo() {
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                // The anonymous Runnable writes the outer field directly, so the handle is set
                // once run completes, including on the retry path.
                instanceTextInfo = nCreateTextInfo();
            }
        });
    }

    /**
     * Returns 0 if the native create call never assigned a handle.
     */
    public long getInstanceTextInfo() {
        return instanceTextInfo;
    }

    /**设置城市的字符串
     *
     * @param cityString 要设置的城市字符串
     */
    public void setCityString(String cityString) {
        // Setters call native directly rather than through trySyncRunNativeMethod, relying on the
        // library already loaded by the constructor.
        nCity(instanceTextInfo, cityString);
    }

    /**设置城市的完整中文名。比如北京市
     *
     * @param city_enString 要要设置的城市完整中文名
     */
    public void setCity_enString(String city_enString) {
        nCityEn(instanceTextInfo, city_enString);
    }

    /**设置省份的字符串
     *
     * @param provinceString 要设置的省份字符串
     */
    public void setprovinceString(String provinceString) {
        nProvince(instanceTextInfo, provinceString);
    }

    /**设置省份的完整中文名称。比如河北省
     *
     * @param province_enString 要设置的省份完整中文名称
     */
    public void setprovince_enString(String province_enString) {
        nProvinceEn(instanceTextInfo, province_enString);
    }

    /**设置国家的字符串
     *
     * @param countryString 要设置的国家字符串
     */
    public void setcountryString(String countryString) {
        nCountry(instanceTextInfo, countryString);
    }

    /**设置国家的完整字符串
     *
     * @param country_enString 要设置的国家字符串
     */
    public void setcountry_enString(String country_enString) {
        nCountryEn(instanceTextInfo, country_enString);
    }

    private native long nCreateTextInfo();

    private native void nCity(long pointer, String city);

    private native void nCityEn(long pointer, String city_en);

    private native void nProvince(long pointer, String province);

    private native void nProvinceEn(long pointer, String province_en);

    private native void nCountry(long pointer, String country);

    private native void nCountryEn(long pointer, String country_en);
}
