/*
 * Carries one video clip between screens: file path, duration, a cut range from startTime to
 * endTime, current progress, rotation, a framing rectangle, rawStart and the RecordEntity from
 * shooting. writeToParcel writes these ten fields in a fixed order, and the Parcel constructor
 * reads them back in that same order. A field added, removed or moved in one must change the same
 * way in the other, or every later value is misread.
 */
package com.renvozo.partynow.videotool.model;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.renvozo.partynow.framework.model.bean.base.BaseBean;

public class VideoEntity extends BaseBean implements Parcelable {

   /**
    * 视频id，区别于视频的唯一标识。
    */
   private long id;

   /**
    * 视频文件的路径
    */
   private String path;

   /**
    * 时长
    */
   private long duration;

   /**
    * 视频剪切起始点
    */
   private long startTime;

   /**
    * 视频剪切结束点
    */
   private long endTime;

   /**
    * 当前进度时间点
    */
   private long progress;

   /**
    * 视频旋转角度
    */
   private int rotation;

   /**
    * Written with writeParcelable, so it may be null and still round-trip; reading uses Rect's
    * class loader.
    */
   private Rect clipRegion;//框选区域

   /**
    * Kept beside startTime and carried through the parcel as a long; nothing here derives it from
    * other fields.
    */
   private long rawStart;

   /**
    * 拍摄时的数据记录
    */
   private RecordEntity recordEntity;

   public long getId() {
      return id;
   }

   public void setId(long id) {
      this.id = id;
   }

   public RecordEntity getRecordEntity() {
      return recordEntity;
   }

   public void setRecordEntity(RecordEntity recordEntity) {
      this.recordEntity = recordEntity;
   }

   public String getPath() {
      return path;
   }

   public void setPath(String path) {
      this.path = path;
   }

   public long getDuration() {
      return duration;
   }

   public void setDuration(long duration) {
      this.duration = duration;
   }

   public long getStartTime() {
      return startTime;
   }

   public void setStartTime(long startTime) {
      this.startTime = startTime;
   }

   public long getEndTime() {
      return endTime;
   }

   public void setEndTime(long endTime) {
      this.endTime = endTime;
   }

   public long getProgress() {
      return progress;
   }

   public void setProgress(long progress) {
      this.progress = progress;
   }

   public int getRotation() {
      return rotation;
   }

   public void setRotation(int rotation) {
      this.rotation = rotation;
   }

   public Rect getClipRegion() {
      return clipRegion;
   }

   public void setClipRegion(Rect clipRegion) {
      this.clipRegion = clipRegion;
   }

   public long getRawStart() {
      return rawStart;
   }

   public void setRawStart(long rawStart) {
      this.rawStart = rawStart;
   }

   /**
    * Android looks up this static CREATOR field to rebuild instances from a Parcel; each call
    * delegates to the protected Parcel constructor.
    */
   public static final Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
      @Override
      public VideoEntity createFromParcel(Parcel source) {
         return new VideoEntity(source);
      }

      @Override
      public VideoEntity[] newArray(int size) {
         return new VideoEntity[size];
      }
   };

   @Override
   public int describeContents() {
      // 0 declares that the flattened form holds no special objects such as file descriptors.
      return 0;
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      dest.writeLong(this.id);
      dest.writeString(this.path);
      dest.writeLong(this.duration);
      dest.writeLong(this.startTime);
      dest.writeLong(this.endTime);
      dest.writeLong(this.progress);
      dest.writeInt(this.rotation);
      // The same flags are passed on, so the nested Rect and RecordEntity are written the way this
      // object is.
      dest.writeParcelable(this.clipRegion, flags);
      dest.writeLong(this.rawStart);
      dest.writeParcelable(this.recordEntity, flags);
   }

   /**
    * Leaves every number at zero and every reference null until the setters run.
    */
   public VideoEntity() {
   }

   protected VideoEntity(Parcel in) {
      this.id = in.readLong();
      this.path = in.readString();
      this.duration = in.readLong();
      this.startTime = in.readLong();
      this.endTime = in.readLong();
      this.progress = in.readLong();
      this.rotation = in.readInt();
      // readParcelable needs a class loader that can find the nested type: Rect's for the region
      // here, RecordEntity's for the record below.
      this.clipRegion = in.readParcelable(Rect.class.getClassLoader());
      this.rawStart = in.readLong();
      this.recordEntity = in.readParcelable(RecordEntity.class.getClassLoader());
   }
}
