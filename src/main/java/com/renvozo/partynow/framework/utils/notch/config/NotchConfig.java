/*
 * Notch size for one device, which is identified by the manufacturer and model fields inherited
 * from MachineCompatConfig.
 */
package com.renvozo.partynow.framework.utils.notch.config;

import com.renvozo.partynow.framework.model.bean.base.MachineCompatConfig;

public class NotchConfig extends MachineCompatConfig {
    private int notchWidth;
    private int notchHeight;

    public NotchConfig(String model, String manufacturer, int notchWidth, int notchHeight) {
        this.model = model;
        this.manufacturer = manufacturer;
        this.notchWidth = notchWidth;
        this.notchHeight = notchHeight;
    }

    public int getNotchWidth() {
        return notchWidth;
    }

    public void setNotchWidth(int notchWidth) {
        this.notchWidth = notchWidth;
    }

    public int getNotchHeight() {
        return notchHeight;
    }

    public void setNotchHeight(int notchHeight) {
        this.notchHeight = notchHeight;
    }

    /**
     * Key made of manufacturer, a hyphen and model; manufacturer X and model Y give X-Y, and a
     * null part appears as the text null.
     */
    public String getIdentity() {
        return manufacturer + "-" + model;
    }

    @Override
    public String toString() {
        return "NotchConfig{" +
                "model='" + model + '\'' +
                ", manufacturer='" + manufacturer + '\'' +
                ", notchWidth=" + notchWidth +
                ", notchHeight=" + notchHeight +
                '}';
    }
}
