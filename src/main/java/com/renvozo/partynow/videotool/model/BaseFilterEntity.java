/*
 * Plain data bean that describes one filter. It holds an id, a thumbnail, three name fields (name,
 * nameEN, nameTW), a config path, a material directory, a background color, and a noise layer with
 * its own id and two config paths. Each field has a plain getter and setter with no validation or
 * defaults, so every field starts as null or 0 until it is set.
 */
package com.renvozo.partynow.videotool.model;

import com.renvozo.partynow.framework.model.bean.base.BaseBean;

public class BaseFilterEntity extends BaseBean {

    private int id; //滤镜ID
    private String thumb;
    private String name;
    private String nameEN;
    private String nameTW;
    private String configPath;
    private String materialDir;
    private String bgColor;
    private int noiseId;
    private String noiseConfigCameraPath;
    private String noiseConfigEditorPath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameTW() {
        return nameTW;
    }

    public void setNameTW(String nameTW) {
        this.nameTW = nameTW;
    }

    public String getNameEN() {
        return nameEN;
    }

    public void setNameEN(String nameEN) {
        this.nameEN = nameEN;
    }

    public String getConfigPath() {
        return configPath;
    }

    public void setConfigPath(String configPath) {
        this.configPath = configPath;
    }

    public String getMaterialDir() {
        return materialDir;
    }

    public void setMaterialDir(String materialDir) {
        this.materialDir = materialDir;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public int getNoiseId() {
        return noiseId;
    }

    public void setNoiseId(int noiseId) {
        this.noiseId = noiseId;
    }

    public String getNoiseConfigCameraPath() {
        return noiseConfigCameraPath;
    }

    public void setNoiseConfigCameraPath(String noiseConfigCameraPath) {
        this.noiseConfigCameraPath = noiseConfigCameraPath;
    }

    public String getNoiseConfigEditorPath() {
        return noiseConfigEditorPath;
    }

    public void setNoiseConfigEditorPath(String noiseConfigEditorPath) {
        this.noiseConfigEditorPath = noiseConfigEditorPath;
    }

    @Override
    public String toString() {
        return "BaseFilterEntity{" +
                "id=" + id +
                ", thumb='" + thumb + '\'' +
                ", name='" + name + '\'' +
                ", configPath='" + configPath + '\'' +
                ", materialDir='" + materialDir + '\'' +
                '}';
    }
}
