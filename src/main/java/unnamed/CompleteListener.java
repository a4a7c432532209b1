/*
 * Callback that receives the cache file when FileCache.close finishes.
 */
package unnamed;

import java.io.File;

public interface CompleteListener {
    void onComplete(File file);
}
