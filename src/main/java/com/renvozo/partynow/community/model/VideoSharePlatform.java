package com.renvozo.partynow.community.model;

import com.renvozo.partynow.framework.model.bean.base.BaseBean;

/**
 * One channel of the share panel: its platform code, name and icon resource.
 */
public class VideoSharePlatform extends BaseBean {
    private int id;
    private String name;
    /**
     * An Android resource id, so it only means something inside this app's build.
     */
    private int ico;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIco() {
        return ico;
    }

    public void setIco(int ico) {
        this.ico = ico;
    }
}
