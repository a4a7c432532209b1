/*
 * Base for location callbacks that holds the listener LocationManager creates and registers for
 * it, set through setListener.
 */
package unnamed;

import com.baidu.location.BDAbstractLocationListener;

public abstract class AbstractLocationCallback implements LocationCallback {
    public BDAbstractLocationListener listener;

    public void setListener(BDAbstractLocationListener listener) {
        this.listener = listener;
    }
}
