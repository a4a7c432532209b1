/*
 * Prepares the native request and response for getting a GID. The constructor builds a device-side
 * GidInfo, an encryption key, the PEM form of the configured public key, the app key and the
 * channel. buildEntity gives native code both the device handle and the current GID's handle to
 * produce request bytes. parseEntity feeds response bytes back into the device handle, and
 * isDeviceChanged compares the two handles. isValid checks that the app key, key and channel a
 * request needs are set.
 */
package com.renvozo.library.analytics.data.gid;

import android.text.TextUtils;

import com.renvozo.library.analytics.data.security.AnalyticsDataSecurity;

import org.json.JSONObject;

import unnamed.AnalyticsConfig;
import unnamed.ByteConverter;
import unnamed.DeviceUtils;
import unnamed.EncryptKeySource;
import unnamed.JsonUtils;
import unnamed.NativeLibraryLoader;

public final class GidNetWrapper {
    /**
     * Device-side native record. parseEntity writes into it and the other native calls read from
     * it.
     */
    private GidInfo gidInfo;
    private final String appKey;
    private final short channel;
    private final byte[] encryptKey;
    private final String publicKey;

    static {
        NativeLibraryLoader.load();
    }

    public GidNetWrapper(AnalyticsConfig deviceInfo, GidInfo currentGid) {
        // Device identifiers are gathered only when the current GID has no id. When an id is
        // present, the native record is built with null device info.
        String info = TextUtils.isEmpty(currentGid.getId()) ? buildDeviceInfo(deviceInfo) : null;
        this.gidInfo = new GidInfo(deviceInfo, info);
        // One key is made per wrapper, and the same bytes are passed both when building a request
        // and when parsing its response.
        this.encryptKey = ByteConverter.toBytes(EncryptKeySource.newKey());
        this.appKey = deviceInfo.getGidAppKey();
        String key = deviceInfo.getGidPublicKey();
        this.publicKey = AnalyticsDataSecurity.toPublicKeyPem(key);
        // The int channel is narrowed to short, which keeps only its low 16 bits; for example
        // 65537 becomes 1.
        this.channel = (short) deviceInfo.getGidChannel();
    }

    private String buildDeviceInfo(AnalyticsConfig deviceInfo) {
        String imei = deviceInfo.getImei();
        String iccid = deviceInfo.getIccid();
        String androidId = deviceInfo.getAndroidId();
        String adAccount = deviceInfo.getAdvertisingId();
        // When all four identifiers are empty there is nothing to send, so null is returned and
        // the MAC address is never read.
        if (TextUtils.isEmpty(imei) && TextUtils.isEmpty(iccid) && TextUtils.isEmpty(androidId) && TextUtils.isEmpty(adAccount)) {
            return null;
        }
        String macAddr = DeviceUtils.getMacAddress(deviceInfo.getContext(), "");
        JSONObject object = new JSONObject();
        JsonUtils.put(object, "imei", imei);
        JsonUtils.put(object, "iccid", iccid);
        JsonUtils.put(object, "android_id", androidId);
        JsonUtils.put(object, "mac_addr", macAddr);
        JsonUtils.put(object, "advertising_id", adAccount);
        return object.toString();
    }

    public GidInfo parseEntity(byte[] entity) {
        // Responses shorter than 8 bytes, and null responses, are rejected with null before
        // reaching native code.
        if (entity == null || entity.length < 8) {
            return null;
        }
        boolean result = nParseGidEntity(this.gidInfo.getHandle(), entity, this.publicKey, this.encryptKey);
        return !result ? this.gidInfo : this.gidInfo;
    }

    public boolean isValid() {
        // An empty app key, an empty public key, or a channel of 0 after narrowing makes the
        // wrapper unusable for a request.
        return (TextUtils.isEmpty(this.appKey) || TextUtils.isEmpty(this.publicKey) || this.channel == 0) ? false : true;
    }

    public byte[] buildEntity(GidInfo currentGid) {
        return nBuildGidEntity(this.gidInfo.getHandle(), currentGid.getHandle(), this.appKey, this.publicKey, this.channel, this.encryptKey);
    }

    public boolean isDeviceChanged(GidInfo currentGid) {
        return nCheckDeviceChanged(this.gidInfo.getHandle(), currentGid.getHandle());
    }

    private static native byte[] nBuildGidEntity(long deviceHandle, long currentHandle, String appKey, String publicKey, short channel, byte[] encryptKey);

    private static native boolean nCheckDeviceChanged(long deviceHandle, long currentHandle);

    private static native boolean nParseGidEntity(long deviceHandle, byte[] entity, String publicKey, byte[] encryptKey);
}
