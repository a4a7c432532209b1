/*
 * Describes one text effect: its start time, duration, plist file and lyrics, mirrored into a
 * native object created in the constructor. Each setter stores the value in a public field and
 * then pushes it to native by handle. The handle is later consumed by
 * MTTextTemplateEffect.addTextEffect, so all setters should run before the effect is added.
 */
package com.renvozo.core.mvtexttemplate;

import android.util.Log;

public class TextTypeEffectInfo extends NativeBaseClass {
    private long instanceTextTypeEffectInfo = 0;

    public float startTime;
    public float durationTime;
    public String plist;
    public LyricsInfo[] m_LyricsInfoArray = null;

    public TextTypeEffectInfo() {
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                instanceTextTypeEffectInfo = nCreateTextTypeEffectInfo();

                // Logs the new handle at error level on every construction.
                Log.e("TextTypeEffectInfo", "LyricsInfo:instanceTextTypeEffectInfo=" + instanceTextTypeEffectInfo);
            }
        });
    }

    public long getInstanceTextTypeEffectInfo() {
        return instanceTextTypeEffectInfo;
    }

    /**设置文字出现的开始时间
     * @param startTime                开始时间
     */
    public void setStartTime(long startTime) {
        // The long argument widens to the float field. For example, 1500 becomes 1500.0f, but
        // values above 16,777,216 may round.
        this.startTime = startTime;
        // The two-argument call resolves to the private native overload, not back to this method.
        setStartTime(instanceTextTypeEffectInfo, startTime);
    }

    /**设置文字显示的时间
     * @param DrationTime               显示时间
     */
    public void setDurationTime(long DrationTime) {
        // The same widening to float applies here, while native receives the exact long value.
        this.durationTime = DrationTime;
        setDurationTime(instanceTextTypeEffectInfo, DrationTime);
    }

    /**设置文字路径
     * @param plistFilePath               plist文件路径
     */
    public void setPlistFilePath(String plistFilePath) {
        this.plist = plistFilePath;
        setPlistPath(instanceTextTypeEffectInfo, plistFilePath);
    }

    /**设置文字内容
     * @param lyricsInfoArray               文字
     */
    public void setLyricsInfoArray(LyricsInfo[] lyricsInfoArray) {
        // The caller's array reference is stored, not copied. Later edits to it reach native only
        // when this method is called again.
        this.m_LyricsInfoArray = lyricsInfoArray;
        long[] mInLyricsInfoInsArray = null;
        // A null or empty array sends null to native. Otherwise handles are sent in array order,
        // so three lyrics give a long[3].
        if (lyricsInfoArray != null && lyricsInfoArray.length > 0) {
            mInLyricsInfoInsArray = new long[lyricsInfoArray.length];
            for (int i = 0; i < lyricsInfoArray.length; i++) {
                mInLyricsInfoInsArray[i] = lyricsInfoArray[i].getInstanceLyricsInfo();
            }
        }
        setLyricsInfoArray(instanceTextTypeEffectInfo, mInLyricsInfoInsArray);
    }

    private native long nCreateTextTypeEffectInfo();

    private native void setStartTime(long pointer, long startTime);

    private native void setDurationTime(long pointer, long durationTime);

    private native void setPlistPath(long pointer, String plistFilePath);

    private native void setLyricsInfoArray(long pointer, long[] lyricsInfoArray);
}
