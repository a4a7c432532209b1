/*
 * Receives either a converted location or the numeric code of a failed attempt.
 */
package unnamed;

import com.renvozo.partynow.framework.utils.locate.LocationBean;

public interface LocationCallback {
    void onLocationError(int i);

    void onLocationReceived(LocationBean locationBean);
}
