/*
 * Wraps one native lyrics object: the constructor creates it, and each setter forwards font size,
 * text, plist path, timing, typeface, colour, and saved scale, rotation and centre to it through
 * the stored handle. getInstanceLyricsInfo exposes that handle so a caller can pass lyrics, as an
 * array of handles, to the video-timeline constructor of MTTextEffectJNI.
 */
package com.renvozo.core.mvtexttemplate;

import android.graphics.Color;

public class LyricsInfo extends NativeBaseClass {

    private long instanceLyricsInfo;

    /**
     * These public fields are plain Java values; the setters below write only to the native object
     * and leave these fields unchanged.
     */
    public int ID;  //id为0，1, 2..
    public float beginTime;//开始时间
    public float duration;  //持续时间
    public int fontSize; //字体大小
    public String typeface; //字体类型
    public String lyricsString; //歌词数据
    public Color textColor; //字的颜色
    public String plist;//plist文件数据

    public LyricsInfo() {
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                instanceLyricsInfo = nCreateLyrics();
            }
        });
    }

    public long getInstanceLyricsInfo() {
        return instanceLyricsInfo;
    }

    public void setFontSize(int size) {
        nFontSize(instanceLyricsInfo, size);
    }

    public void setLyricsString(String string) {
        nLyricsString(instanceLyricsInfo, string);
    }

    public void setPlist(String plist) {
        nPlistFilePath(instanceLyricsInfo, plist);
    }

    public void setLyricsTime(int beginTime, int duration) {
        nLyricsTime(instanceLyricsInfo, beginTime, duration);
    }

    public void setTypeface(String string) {
        nTypefaceFontType(instanceLyricsInfo, string);
    }

    /**
     * Colour is passed as three separate float channels rather than through the textColor field.
     */
    public void setTextColor(float red, float green, float blue) {
        nTextColor(instanceLyricsInfo, red, green, blue);
    }

    /**
     * setSaveScale, setSaveRotate and setSaveCenter each send one part of the transform on its
     * own; calling one does not reset the others on the Java side, since nothing is stored here.
     */
    public void setSaveScale(float scale) {
        nSaveScale(instanceLyricsInfo, scale);
    }

    public void setSaveRotate(float rotate) {
        nSaveRotate(instanceLyricsInfo, rotate);
    }

    public void setSaveCenter(float centerX, float centerY) {
        nSaveCenter(instanceLyricsInfo, centerX, centerY);
    }

    private native long nCreateLyrics();

    private native void nFontSize(long naLyricsInfo, int size);

    private native void nLyricsString(long naLyricsInfo, String lyricsString);

    private native void nPlistFilePath(long naLyricsInfo, String plist);

    private native void nLyricsTime(long naLyricsInfo, int beginTime, int duration);

    private native void nTypefaceFontType(long naLyricsInfo, String typeface);

    private native void nTextColor(long naLyricsInfo, float red, float green, float blue);

    private native void nSaveScale(long naLyricsInfo, float scale);

    private native void nSaveRotate(long naLyricsInfo, float rotate);

    private native void nSaveCenter(long naLyricsInfo, float centerX, float centerY);
}
