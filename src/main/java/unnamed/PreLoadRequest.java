/*
 * Holds one preload's settings: url, headers, byte cap, timeout, priority and a cancelled flag.
 * PreLoadQueue and PreLoadLimiter read them.
 */
package unnamed;

import java.util.HashMap;

public class PreLoadRequest {
    private String url;//路径
    private HashMap<String,String> headers;//总的header
    private int maxBytes = 0;//最大的字节数限制
    /**
     * -1 is kept by PreLoadQueue, which fills only 0, so PreLoadLimiter then applies no time
     * limit.
     */
    private int timeoutMillis = -1;  //超时限制
    private int priority = 0; //优先级
    private boolean cancelled;

    public PreLoadRequest(String url){
        setUrl(url);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public int getMaxBytes() {
        return maxBytes;
    }

    public void setMaxBytes(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }

    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isCancelled() {
        return cancelled;
    }

}
