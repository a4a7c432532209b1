/*
 * Stand-in for the Baidu location SDK's LocationClient (the SDK is not served by a registry). It
 * takes the device's last known fix from Android's location service (network first, GPS too when
 * asked), with its address from Android's Geocoder when asked, and hands it to the listeners on
 * the main thread; without a fix (or the permission) the listeners get error 62.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOption(LocationClientOption option) {
        this.option = option;
    }

    public void addListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        requestLocation();
    }

    /**
     * Asks for a fix; 0 when asked, 1 when the client is not started.
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(() -> {
            BDLocation location = locate();
            for (BDAbstractLocationListener listener : listeners) {
                listener.onReceiveLocation(location);
            }
        });
        return 0;
    }

    /**
     * Only Android's cached last known fix is read here, with the address taken from Geocoder,
     * whereas the Baidu SDK works out a fresh fix through its own location service; a device with
     * no cached fix, or without the permission, gets error 62 here.
     */
    private BDLocation locate() {
        BDLocation result = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String[] providers = option.openGps ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            Location fix;
            try {
                fix = manager == null ? null : manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                fix = null;
            }
            if (fix != null) {
                result.d(LocationManager.GPS_PROVIDER.equals(provider) ? BDLocation.GPS_FIX
                        : BDLocation.NETWORK_FIX);
                AddressInfo address = option.needAddress || option.needDescribe ? lookUp(fix) : null;
                result.set(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(),
                        option.needDescribe && address != null ? address.addr : null, provider,
                        option.needAddress ? address : null);
                break;
            }
        }
        return result;
    }

    private AddressInfo lookUp(Location fix) {
        try {
            List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found == null || found.isEmpty()) {
                return null;
            }
            Address address = found.get(0);
            AddressInfo info = new AddressInfo();
            info.addr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
            info.country = address.getCountryName();
            info.province = address.getAdminArea();
            info.city = address.getLocality();
            info.district = address.getSubLocality();
            info.street = address.getThoroughfare();
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
