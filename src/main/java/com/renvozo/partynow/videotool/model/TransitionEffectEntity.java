/*
 * Describes one transition effect: a material path, an int type, integer resource ids for its
 * name, thumbnail and background, a sub-effect count and a list of material file paths. The only
 * logic is in two methods. isMaterialReady checks those paths on disk, and getStatisticsId turns
 * the type into a string for statistics.
 */
package com.renvozo.partynow.videotool.model;

import com.renvozo.partynow.framework.model.bean.base.BaseBean;

import java.util.List;

import unnamed.SystemUtils2;

public class TransitionEffectEntity extends BaseBean {

   private int subEffectCount;
   private String materialPath;//特效素材存储路径
   private int type = 0;//特效类型
   /**
    * Holds an int resource id, not text, yet toString prints it in quotes as though it were a
    * string.
    */
   private int name;//特效名称字符串资源id
   private int thumbnail;//特效缩略图资源id
   private int background;//特效背景图资源id
   /**
    * Stays null until setResource is called, because the constructor does not set it; a null or
    * empty list makes isMaterialReady report true.
    */
   private List<String> resource;//特效素材资源

   public TransitionEffectEntity(String materialPath, int type, int name, int thumbnail,int background, int subEffectCount) {
      this.materialPath = materialPath;
      this.type = type;
      this.name = name;
      this.thumbnail = thumbnail;
      this.background = background;
      this.subEffectCount = subEffectCount;
   }

   public List<String> getResource() {
      return resource;
   }

   public void setResource(List<String> resource) {
      this.resource = resource;
   }

   public String getMaterialPath() {
      return materialPath;
   }

   public void setMaterialPath(String materialPath) {
      this.materialPath = materialPath;
   }

   public int getType() {
      return type;
   }

   public void setType(int type) {
      this.type = type;
   }

   public int getThumbnail() {
      return thumbnail;
   }

   public void setThumbnail(int thumbnail) {
      this.thumbnail = thumbnail;
   }

   public int getBackground() {
      return background;
   }

   public void setBackground(int background) {
      this.background = background;
   }

   public int getName() {
      return name;
   }

   public void setName(int name) {
      this.name = name;
   }

   public int getSubEffectCount() {
      return subEffectCount;
   }

   public void setSubEffectCount(int subEffectCount) {
      this.subEffectCount = subEffectCount;
   }

   /**
    * Returns true when there is nothing to check. Otherwise it returns false at the first path
    * SystemUtils2.fileExists rejects, so one missing file is enough; with three paths and the
    * second missing, it stops after two checks.
    */
   public boolean isMaterialReady(){
      if(resource == null || resource.isEmpty()){
         return true;
      }else{
         for (String path : resource) {
            if(!SystemUtils2.fileExists(path)){
               return false;
            }
         }
      }
      return true;
   }

   public String getStatisticsId() {
      // Type 0, the field's default, maps to the literal text "null" rather than "0"; type 5 gives
      // "5".
      return type == 0 ? "null" : String.valueOf(type);
   }

   @Override
   public String toString() {
      // subEffectCount and resource are left out of this text.
      return "TransitionEffectEntity{"
            + "materialPath='" + materialPath + '\''
            + ", type=" + type
            + ", name='" + name + '\''
            + ", thumbnail='" + thumbnail + '\''
            + ", background='" + background + '\''
            + '}';
   }
}
