/*
 * Mutable description of one route to a stream: its URL and host, a position index, read and
 * connect timeouts, and the StreamInfo it serves.
 */
package unnamed;

public class StreamRoute {

   private String url;

   private String host;

   private int index;

   private int readTimeout;

   private int connectTimeout;

   private StreamInfo stream;

   public StreamRoute(String url,String host){
      this.url = url;
      this.host = host;
      // A new route starts with index -1 and both timeouts at 0 until the setters fill them;
      // stream stays null until setStream is called.
      index = -1;
      readTimeout = 0;
      connectTimeout = 0;
   }


   public int getIndex() {
      return index;
   }

   public void setIndex(int index) {
      this.index = index;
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

   public int getReadTimeout() {
      return readTimeout;
   }

   public void setReadTimeout(int readTimeout) {
      this.readTimeout = readTimeout;
   }

   public int getConnectTimeout() {
      return connectTimeout;
   }

   public void setConnectTimeout(int connectTimeout) {
      this.connectTimeout = connectTimeout;
   }

   public StreamInfo getStream() {
      return stream;
   }

   public void setStream(StreamInfo stream) {
      this.stream = stream;
   }

   @Override
   public String toString() {
      // The stream field is left out of this text, so two routes that differ only by stream print
      // the same.
      return "index = " + index + " , url = " + url + ", " +
             "host = " + host + " , readTimeOut = " + readTimeout + " , connectTimeOut = " + connectTimeout;
   }
}
