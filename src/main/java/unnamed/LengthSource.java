/*
 * Reports a source's full length; FileCache uses it as contentLength.
 */
package unnamed;

import com.danikula.videocache.ProxyCacheException;

public interface LengthSource {
    int length() throws ProxyCacheException;
}
