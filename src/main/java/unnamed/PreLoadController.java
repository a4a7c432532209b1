/*
 * Hooks that a preload pass calls with streamed data, plus the byte limits and enabled flag it
 * follows.
 */
package unnamed;

import com.danikula.videocache.PreLoadEndException;

import java.io.IOException;

public interface PreLoadController {
    void onData(byte[] data, int socketOutStart, int count)  throws PreLoadEndException, IOException;
    void flush2() throws IOException;
    boolean isEnabled();
    int getMaxBytes();
    int getLimit();

}
