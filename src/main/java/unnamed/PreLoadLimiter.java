/*
 * Stops a preload by throwing PreLoadEndException from onData in three cases: the request is
 * cancelled, the running byte total reaches maxBytes, or the time since construction reaches the
 * timeout. A limit of zero or below turns its check off. getMaxBytes and getLimit both report the
 * request's maxBytes.
 */
package unnamed;

import com.danikula.videocache.PreLoadEndException;

public class PreLoadLimiter implements PreLoadController {
    private PreLoadRequest request;
    private int bytesRead = 0;

    private long startTime = -1;

    public PreLoadLimiter(PreLoadRequest request){
        this.request = request;
        bytesRead = 0;
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onData(byte[] data, int socketOutStart, int count) throws PreLoadEndException {
        // The count is added before the checks, so the chunk that crosses the cap counts. With
        // maxBytes 1000 and chunks of 600, the second call totals 1200 and ends the preload.
        bytesRead += count;
        if(request.isCancelled()){
            throw new PreLoadEndException("pre load is cancelled");
        }
        if(request.getMaxBytes()>0&&bytesRead>=request.getMaxBytes()){
            throw new PreLoadEndException("pre load complete");
        }
        if(request.getTimeoutMillis() > 0&&(System.currentTimeMillis()-startTime)>=request.getTimeoutMillis()){
            throw new PreLoadEndException("pre load timeOut");
        }
    }

    @Override
    public void flush2() {

    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getMaxBytes() {
        return request.getMaxBytes();
    }

    @Override
    public int getLimit() {
        return request.getMaxBytes();
    }

}
