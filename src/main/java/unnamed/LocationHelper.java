/*
 * Resolves the device position as a GeoPoint, preferring a cached string over a live lookup.
 * getLocation walks a chain of guards: context present, location switch on, app context,
 * LocationManager, and both location permissions. It returns null at the first one that fails.
 * Only after all pass does pickNewestLocation compare the last fixes of the GPS and network
 * providers.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.renvozo.library.analytics.sdk.content.Switcher;

/**
 * 定位帮助类
 */
public class LocationHelper {

    /**
     * 获取当前位置，如果发生错误返回空
     *
     * @param gpsCached 缓存的GPS位置信息
     * @return 当前的位置信息，可能为空
     */
    public static GeoPoint getLocation(String gpsCached) {
        TeemoContext context = TeemoContext.getInstance();
        if (context == null) {
            return null;
        }
        // The remote switch is checked before the cache, so even a valid cached point is withheld
        // while the switch is off.
        if (!context.isSwitchOn(Switcher.LOCATION)) {
            return null;
        }
        GeoPoint geoPoint = null;
        if (!TextUtils.isEmpty(gpsCached)) {
            // If parsing yields null, the code falls through to a live lookup.
            geoPoint = GeoPoint.parse(gpsCached);
        }
        if (geoPoint != null) {
            return geoPoint;
        }
        Context appContext = context.getAppContext();
        if (appContext == null) {
            return null;
        }
        LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        // Both coarse and fine permission are required; lacking either one gives null.
        if (!PermissionHelper.hasPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION)
                || !PermissionHelper.hasPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return null;
        }
        Location location = pickNewestLocation(locationManager);
        if (location == null) {
            return null;
        }
        // GeoPoint takes longitude first, then latitude.
        geoPoint = new GeoPoint(location.getLongitude(), location.getLatitude());
        return geoPoint;
    }

    /**
     * 在GPS与网络定位中找到最新的位置数据，时间相同时取网络定位
     *
     * @param manager 地理系统接口
     * @return 最新的位置数据
     */
    @SuppressLint("MissingPermission")
    private static Location pickNewestLocation(LocationManager manager) {
        Location best;
        try {
            Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location network = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // A missing fix counts as time 0. With gps at 1000 and network null, delta is 1000 and
            // GPS wins. Equal times give 0 and pick network. Both null picks network, which is
            // null.
            long deltaMills = (gps == null ? 0 : gps.getTime()) - (network == null ? 0 : network.getTime());
            if (deltaMills > 0) {
                best = gps;
            } else {
                best = network;
            }
        } catch (Exception ignored) {
            // Provider errors such as SecurityException or IllegalArgumentException from
            // getLastKnownLocation end as null.
            best = null;
        }
        return best;
    }
}
