/*
 * Adapts Baidu location events to a LocationCallback. onReceiveLocation sorts each result by the
 * value of j() into a success or an error, converts successes to a LocationBean via
 * toLocationBean, and then marks the owning LocationManager as no longer started. LocationManager
 * creates one of these per registered callback. It also calls onReceiveLocation itself to report a
 * failed request.
 */
package unnamed;

import com.baidu.location.AddressInfo;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.renvozo.partynow.framework.utils.locate.AddressBean;
import com.renvozo.partynow.framework.utils.locate.LocationBean;

public class BdLocationListenerWrapper extends BDAbstractLocationListener {
    private static String TAG = "BDLocationListenerWrapper";
    /**
     * Receives the outcome. When null, incoming locations are only logged and the manager's
     * started flag is left as it is.
     */
    protected LocationCallback callback;
    protected LocationManager client;

    public BdLocationListenerWrapper(LocationManager client, LocationCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        PartyLog.info(TAG, "onReceiveLocation->bdLocation" + bdLocation.j() + " Latitude: " + bdLocation.d() + " Longitude: " + bdLocation.e() + " Addr: " + bdLocation.l());
        if (this.callback != null) {
            int type = bdLocation.j();
            // Only 61, 161 and 66 count as a fix; any other value is handed to onLocationError
            // unchanged.
            if (type == 61 || type == 161 || type == 66) {
                LocationBean locationBean = toLocationBean(bdLocation);
                PartyLog.info(TAG, "onReceiveLocation->suc! LocationBean" + locationBean);
                this.callback.onLocationReceived(locationBean);
            } else {
                PartyLog.warn(TAG, "onReceiveLocation->error! bdLocType" + type);
                this.callback.onLocationError(type);
            }
            // Reset after success and error alike, so LocationManager.isStarted reports false once
            // any result has arrived.
            if (this.client != null) {
                this.client.setStarted(false);
            }
        }
    }

    @Override
    public void onLocDiagnosticMessage(int locType, int diagnosticType, String diagnosticMessage) {
        PartyLog.warn(TAG, "onLocDiagnosticMessage->locType:" + locType + "/n diagnosticType:" + diagnosticType + "/n diagnosticMessage:" + diagnosticMessage);
    }

    /**
     * Returns null for null input. Otherwise it copies the position fields and maps the source
     * code to the bean's type: 161 becomes 0, 61 becomes 1, 66 becomes 2, and any other value
     * becomes -1.
     */
    private static LocationBean toLocationBean(BDLocation bdLocation) {
        LocationBean locationBean = null;
        if (bdLocation != null) {
            locationBean = new LocationBean();
            locationBean.setLatitude(bdLocation.d());
            locationBean.setLongitude(bdLocation.e());
            locationBean.setLocationDescribe(bdLocation.n());
            locationBean.setLocationWhere(bdLocation.o());
            locationBean.setRadius(bdLocation.g());
            int type = bdLocation.j();
            int locType = 1;
            if (type == 61) {
                locType = 1;
            } else if (type == 161) {
                locType = 0;
            } else if (type == 66) {
                locType = 2;
            } else {
                locType = -1;
            }
            locationBean.setLocType(locType);
            // An address is attached only when l() returns one; otherwise the bean's address stays
            // unset.
            AddressInfo addressInfo = bdLocation.l();
            if (addressInfo != null) {
                AddressBean addressBean = new AddressBean();
                addressBean.setAddr(addressInfo.addr);
                addressBean.setCity(addressInfo.city);
                addressBean.setCountry(addressInfo.country);
                addressBean.setStreet(addressInfo.street);
                addressBean.setDistrict(addressInfo.district);
                addressBean.setProvince(addressInfo.province);
                locationBean.setAddress(addressBean);
            }
        }
        return locationBean;
    }
}
