/*
 * Holds the editing parameters of one timeline: video and music volume, playback speed, global
 * shader, watermark, background music, MV, video masks, looping, an inner effect, a start and end
 * time, and subtitle pairs kept only in memory. Setting the playback speed, the watermark or the
 * MV also raises the needReCreateTimeLine flag, while changes to the volumes, shader, background
 * music or looping leave the flag as it is. The object moves between components as a Parcelable,
 * and writeToParcel and the Parcel constructor must handle the same fields in the same order.
 */
package com.renvozo.library.media.model.edit;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.renvozo.library.media.model.BgMusicInfo;
import com.renvozo.library.media.model.GlobalShaderInfo;
import com.renvozo.library.media.model.InnerEffectInfo;
import com.renvozo.library.media.model.SubtitleInfo;
import com.renvozo.library.media.model.VideoMaskInfo;
import com.renvozo.library.media.model.WaterMarkInfo;
import com.renvozo.library.media.model.mv.BaseMVInfo;
import com.renvozo.media.mtmvcore.MTSubtitle;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.EditorLog;

/**
 * 用于保存编辑参数
 */
public class TimeLineEditInfo implements Parcelable {
    /**
     * 音量
     */
    private float videoVolume = 1.0f;
    /**
     * 音量
     */
    private float musicVolume = 1.0f;
    /**
     * Speed multiplier for playback, where 1.0 is normal speed; changing it through
     * setPlaybackSpeed marks the timeline for re-creation.
     */
    private float playbackSpeed = 1.0f;

    /**
     * 全局特效
     */
    private GlobalShaderInfo globalShader;

    /*
     * 字幕信息及其对应的MTSubtitle，不参与序列化
     */
    private transient List<Pair<SubtitleInfo, MTSubtitle>> subtitleList =
        new CopyOnWriteArrayList<>();
    private boolean enabled;

    private WaterMarkInfo waterMark;
    private BgMusicInfo bgMusic;
    private BaseMVInfo mvInfo;

    /**
     * This flag is not parceled, and its field initializer runs in both constructors, so an
     * instance rebuilt from a parcel starts with the flag set to true.
     */
    private transient boolean needReCreateTimeLine = true;

    private boolean looping = false;

    private InnerEffectInfo innerEffectInfo;

    private int startTime;
    private int endTime;
    /**
     * The public constructor makes this a LinkedList, but after reading from a parcel it is
     * whatever createTypedArrayList returns: an ArrayList, or null if a null list was written.
     */
    private List<VideoMaskInfo> videoMasks;

    /**
     * Creates an empty mask list and a default inner effect, so their getters do not return null
     * on a fresh instance; the other object fields start as null.
     */
    public TimeLineEditInfo() {
        innerEffectInfo = new InnerEffectInfo();
        videoMasks = new LinkedList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Moving one read without moving
     * the matching write shifts every later value. The field initializer still runs before this
     * body, so subtitleList starts empty here.
     */
    protected TimeLineEditInfo(Parcel in) {
        videoVolume = in.readFloat();
        musicVolume = in.readFloat();
        playbackSpeed = in.readFloat();
        enabled = in.readByte() != 0;
        globalShader = in.readParcelable(GlobalShaderInfo.class.getClassLoader());
        waterMark = in.readParcelable(WaterMarkInfo.class.getClassLoader());
        bgMusic = in.readParcelable(BgMusicInfo.class.getClassLoader());
        mvInfo = in.readParcelable(BaseMVInfo.class.getClassLoader());
        videoMasks = in.createTypedArrayList(VideoMaskInfo.CREATOR);
        looping = in.readByte() != 0;
        innerEffectInfo = in.readParcelable(InnerEffectInfo.class.getClassLoader());
    }

    /**
     * writeParcelable records the concrete class of each object, so an MVInfo stored in mvInfo
     * comes back as MVInfo and not as BaseMVInfo. An object field that is null is written as null
     * and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(videoVolume);
        dest.writeFloat(musicVolume);
        dest.writeFloat(playbackSpeed);
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeParcelable(globalShader, flags);
        dest.writeParcelable(waterMark, flags);
        dest.writeParcelable(bgMusic, flags);
        dest.writeParcelable(mvInfo, flags);
        dest.writeTypedList(videoMasks);
        dest.writeByte((byte) (looping ? 1 : 0));
        dest.writeParcelable(innerEffectInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public float getVideoVolume() {
        return videoVolume;
    }

    public void setVideoVolume(float volume) {
        videoVolume = volume;
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    public void setMusicVolume(float volume) {
        musicVolume = volume;
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public void setPlaybackSpeed(float playbackSpeed) {
        // Both steps run even when the new speed is the same as the current one, so the flag is
        // raised anyway.
        setNeedReCreateTimeLine(true);
        this.playbackSpeed = playbackSpeed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public GlobalShaderInfo getGlobalShader() {
        return globalShader;
    }

    public void setGlobalShader(GlobalShaderInfo globalShader) {
        this.globalShader = globalShader;
    }

    public WaterMarkInfo getWaterMark() {
        return waterMark;
    }

    public void setWaterMark(WaterMarkInfo waterMark) {
        setNeedReCreateTimeLine(true);
        this.waterMark = waterMark;
    }

    public BgMusicInfo getBgMusic() {
        return bgMusic;
    }

    public void setBgMusic(BgMusicInfo bgMusic) {
        this.bgMusic = bgMusic;
    }

    public BaseMVInfo getMvInfo() {
        return mvInfo;
    }

    public void setMvInfo(BaseMVInfo mvInfo) {
        EditorLog.logInfo("TimeLineEditInfo", "setMVInfo");
        setNeedReCreateTimeLine(true);
        this.mvInfo = mvInfo;
    }

    public void setNeedReCreateTimeLine(boolean needReCreateTimeLine) {
        EditorLog.logInfo("TimeLineEditInfo", "setIsNeedReCreateTimeLine:" + needReCreateTimeLine);
        this.needReCreateTimeLine = needReCreateTimeLine;
    }

    /**
     * Returns the live CopyOnWriteArrayList, so callers add and remove pairs on it directly.
     * Iterating works on a snapshot, which means the loop does not throw
     * ConcurrentModificationException when another thread changes the list.
     */
    public List<Pair<SubtitleInfo, MTSubtitle>> getSubtitleList() {
        return subtitleList;
    }

    /**
     * Returns the stored list itself, so callers change masks through this list.
     */
    public List<VideoMaskInfo> getVideoMasks() {
        return videoMasks;
    }

    public boolean getLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public InnerEffectInfo getInnerEffectInfo() {
        return innerEffectInfo;
    }

    /**
     * The framework and readParcelable call this to rebuild instances, and it only calls the
     * Parcel constructor.
     */
    public static final Creator<TimeLineEditInfo> CREATOR = new Creator<TimeLineEditInfo>() {
        @Override
        public TimeLineEditInfo createFromParcel(Parcel in) {
            return new TimeLineEditInfo(in);
        }

        @Override
        public TimeLineEditInfo[] newArray(int size) {
            return new TimeLineEditInfo[size];
        }
    };

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public int getEndTime() {
        return endTime;
    }

}
