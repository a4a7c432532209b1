/*
 * Holds one resolved URL with its host, prefix, bitrate map and a lifetime in seconds counted from
 * updateTime, a millisecond timestamp kept as text. fromJson reads these fields from a JSON object
 * and stamps updateTime with the current time, so a parsed bean lives ttl seconds from the moment
 * of parsing. isExpired compares that deadline with the clock.
 */
package unnamed;

import java.util.HashMap;

import org.json.JSONObject;

public class UrlBean {
   private String url;
   private int ttl;//地址有效时间

   private String host;

   private String updateTime;

   private StreamInfo stream;

   private String urlPrefix;//url前缀

   private HashMap<String, String> bitrate;//码率列表

   public UrlBean() {
   }

   public UrlBean(String url, int ttl, String host, String updateTime,String urlPrefix,HashMap<String, String> bitrate) {
      this.url = url;
      this.ttl = ttl;
      this.host = host;
      this.updateTime = updateTime;
      this.bitrate = bitrate;
      this.urlPrefix = urlPrefix;
   }

   public int getTtl() {
      return ttl;
   }

   public void setTtl(int ttl) {
      this.ttl = ttl;
   }

   public String getUpdateTime() {
      return updateTime;
   }

   public void setUpdateTime(String updateTime) {
      this.updateTime = updateTime;
   }

   public String getHost() {
      return host;
   }

   public void setHost(String host) {
      this.host = host;
   }

   public String getUrl() {
      return url;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public String getUrlPrefix() {
      return urlPrefix;
   }

   public void setUrlPrefix(String urlPrefix) {
      this.urlPrefix = urlPrefix;
   }

   public HashMap<String, String> getBitrate() {
      return bitrate;
   }

   public void setBitrate(HashMap<String, String> bitrate) {
      this.bitrate = bitrate;
   }

   public StreamInfo getStream(){
      return stream;
   }

   public void setStream(StreamInfo stream){
      this.stream = stream;
   }


   /**
    * Returns null for a null object; missing keys give empty strings, ttl 0 and whatever the
    * bitrate parser returns for a null object.
    */
   public static UrlBean fromJson(JSONObject object) {
      UrlBean urlBean = new UrlBean();
      if (object == null){
         return null;
      }else {
         urlBean.setUrl(object.optString("url"));
         urlBean.setTtl(object.optInt("ttl"));
         urlBean.setHost(object.optString("host"));
         urlBean.setUrlPrefix(object.optString("url_prefix"));
         urlBean.setBitrate(BitrateJsonParser.fromJsonObject(object.optJSONObject("bitrate")));
         urlBean.setUpdateTime(System.currentTimeMillis() + "");
      }
      return urlBean;
   }

   /**
    * Expired once updateTime plus ttl*1000 ms is strictly before now; example: updateTime 1000000
    * and ttl 60 give the deadline 1060000. updateTime must hold a decimal number, or parseLong
    * throws.
    */
   public boolean isExpired(){
      return (Long.parseLong(updateTime) + ttl * 1000) < System.currentTimeMillis();
   }

   @Override
   public String toString(){
      // Calls isExpired, so printing also needs a numeric updateTime.
      return "url = " + url + " , ttl = " + ttl + "  , updateTime = " + updateTime + " , host = " + host + " , outOfDate " + (isExpired()+" , prefix " + urlPrefix + " , bitrate " + bitrate);
   }
}
