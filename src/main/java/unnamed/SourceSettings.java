/*
 * Per-url settings shared by the source and the proxy: the cacheable flag, request headers, an
 * optional Dispatcher, and a requested range. The range start sets the chunk size and the range
 * end marks where output ends. A value of -1 in either range field is sticky, and later setters
 * are then ignored.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Map;

public class SourceSettings {
    private boolean cacheable;
    private Dispatcher dispatcher;

    private boolean renewed = false;

    private volatile int rangeStart = 0;
    private volatile int rangeEnd = 0;

    private Map<String, String> headers = null;

    public SourceSettings(boolean cacheable){
        this.cacheable = cacheable;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public Dispatcher getDispatcher(){
        return dispatcher;
    }

    public void initDispatcher(String url){
        dispatcher = new Dispatcher(CacheLogger.getInstance().getContext(), url);
    }

    /**
     * Works at most once. renewed is set as soon as dispatch info is found, even if the resolved
     * url is empty, and every later call returns null.
     */
    public synchronized Dispatcher renewDispatcher(String url){
        if(!renewed) {
            UrlGroup dispatchInfo = Dispatcher.getDispatchInfo(url);
            if(dispatchInfo != null){
                renewed = true;
                String newUrl = Dispatcher.resolveUrl(url, dispatchInfo);
                PartyLog.info("renewDispather "+url+" "+newUrl);
                if (!TextUtils.isEmpty(newUrl)) {
                    initDispatcher(newUrl);
                    return dispatcher;
                }
            }
        }
        return null;
    }

    public int getChunkSize(){
        // Falls back to the default for a start of zero or less, or one above the default. With
        // the 2 MiB default, 524288 returns 524288 but 3 MiB returns 2097152.
        if(rangeStart == 0 || rangeStart == -1 || rangeStart <= 0 || rangeStart > getDefaultSize()){
            return getDefaultSize();
        }
        return rangeStart;
    }

    public void setRangeStart(int rangeStart) {
        if(this.rangeStart != -1) {
            this.rangeStart = rangeStart;
        }
    }

    public boolean isAtEnd(int socketOutStart) {
        // A zero or negative end means no end, so output never counts as finished.
        if(rangeEnd == 0 || rangeEnd == -1 || rangeEnd <= 0){
            return false;
        }
        return socketOutStart >= rangeEnd;
    }

    public void setRangeEnd(int rangeEnd) {
        if(this.rangeEnd != -1) {
            this.rangeEnd = rangeEnd;
        }
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    private int defaultSize = 0;
    private int getDefaultSize(){
        // The controller value is read once and cached when nonzero; a zero result is read again
        // on each call. A non-positive value falls back to 2 MiB.
        if(defaultSize == 0) {
            defaultSize = (int)ServiceLocator.getController().getWaitTime();
        }
        return defaultSize>0?defaultSize:2048*1024;
    }
}
