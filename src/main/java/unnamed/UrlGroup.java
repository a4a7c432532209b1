/*
 * Groups the URL beans resolved for one source string, the key UrlCache uses, and builds such a
 * group from JSON. parse looks up the object stored under the source key and hands it to fromJson,
 * which reads its "urls" array into beans.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlGroup {
   private String source;//封装源地址作为key
   private UrlBean[] urls;//url列表


   public UrlGroup() {
   }

   public UrlGroup(String source,UrlBean[] urls) {
      this.source = source;
      this.urls = urls;
   }

   public String getSource() {
      return source;
   }

   public void setSource(String source) {
      this.source = source;
   }


   public UrlBean[] getUrls() {
      return urls;
   }

   public void setUrls(UrlBean[] urls) {
      this.urls = urls;
   }


   public static UrlGroup fromJson(JSONObject object,String source) {
      UrlGroup frames = new UrlGroup();
      frames.setSource(source);
      // A null object, or a missing or empty urls array, gives null rather than an empty group.
      if (object == null){
         return null;
      }else {
         JSONArray array = object.optJSONArray("urls");
         if (array == null || array.length() == 0){
            return null;
         }
         UrlBean[] urls = new UrlBean[array.length()];
         for (int i=0;i<array.length();i++){
            // An element that is not an object becomes a null entry, since UrlBean.fromJson
            // returns null for null.
            urls[i] = UrlBean.fromJson(array.optJSONObject(i));
         }
         frames.setUrls(urls);
      }
      return frames;
   }

   public static UrlGroup parse(String json,String source) {
      try {
         JSONObject jsonObject = new JSONObject(json);
         JSONObject urlObject = jsonObject.optJSONObject(source);
         return fromJson(urlObject,source);
      } catch (JSONException e) {
         e.printStackTrace();
         return null;
      }

   }

   @Override
   public String toString(){
      String content = "[";
      for (int i=0;i<urls.length;i++){
         content += "{" + urls[i].toString() + "}";
         if (i<(urls.length - 1)){
            content += ",";
         }
      }
      return content;
   }


}
