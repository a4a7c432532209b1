/*
 * One-shot listener: after the usual delivery it unregisters itself by clearing the manager's
 * auto-clear callback, so later fixes are not delivered.
 */
package unnamed;

import com.baidu.location.BDLocation;

public class ClearingLocationListener extends BdLocationListenerWrapper {
    public ClearingLocationListener(LocationManager client, LocationCallback callback) {
        super(client, callback);
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        super.onReceiveLocation(bdLocation);
        if (this.client != null) {
            this.client.setAutoClearCallback(null);
        }
    }
}
