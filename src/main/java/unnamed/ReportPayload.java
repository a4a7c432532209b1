/*
 * Gathers device, app and network values once in the constructor, takes event, session, launch,
 * page and wifi records through the add methods, and encodes all of it into one byte array in
 * serialize. Each write goes through a ProtoWriter into an in-memory buffer, in a fixed sequence.
 * An optional value becomes a 0 flag, or a 1 flag followed by the value. A list or map becomes a
 * flag, a begun array or map, its size, and one begun item per element. The sequence and flags are
 * the wire layout, so reordering, adding or dropping a write shifts every later field. The buffer
 * is never reset, so each instance should be serialized once.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import unnamed.DeviceInfo2.BatteryInfo;
import unnamed.DeviceInfo2.CpuInfo;
import unnamed.DeviceInfo2.DisplayInfo;
import unnamed.DeviceInfo2.MemoryInfo;
import unnamed.DeviceInfo2.PhoneIdInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportPayload {

    // nullable
    private String imsi;
    /**
     * Copied from imsi in the constructor when still empty; serialize writes both values at
     * separate positions.
     */
    private String imsiCache;
    /**
     * Filled from primaryImei during construction and written by writeImei.
     */
    private String imei;
    /**
     * Result of getDeviceId2, also written on its own by writeImeiFallback.
     */
    private String primaryImei;

    /**
     * Holds the value returned by DisplayInfo.getScreenResolution and is written with no presence
     * flag.
     */
    private String macAddress;

    private String androidId;
    private String androidIdCache;
    private String deviceModel;
    /**
     * This class leaves latitude and longitude at 0.0, yet both are written with a present flag.
     */
    private double latitude;
    private double longitude;
    private String appKey;

    /**
     * Never assigned in this class, so writeUserKey always writes only the 0 flag.
     */
    @Deprecated
    private String userKey;

    private String channelId;
    /**
     * Never assigned in this class, so writeLegacyId always writes only the 0 flag.
     */
    @Deprecated
    private String legacyDeviceId;

    private String kernelVersion;

    private String osName;

    private String manufacturer;

    private String romName;

    private String osVersion;

    private String platform;

    // nullable
    private String wifiBssid;

    private String wifiSsid;

    // nullable
    private String operatorName;

    // nullable
    private String simSerial;

    // nullable
    private String phoneNumber;

    private String carrierId;

    /**
     * Set to 1 when DeviceUtil.isOnline is true, otherwise 2, and written as a varint.
     */
    private int networkType;

    // 应用版本
    private int appVersionCode;
    private String appVersion;

    private String sdkVersion;

    // application package name
    private String packageName;

    // nullable
    private String bluetoothMac;

    // nullable
    private String uid;

    /**
     * The four record lists are created in the constructor and only appended to by the add
     * methods; they are never cleared.
     */
    private List<EventEntity> events;
    private List<SessionEntity> sessions;
    private List<LaunchEntity> launches;
    private List<WifiEntity> wifiEntities;

    /**
     * The info maps get their fixed keys in the constructor and are written in HashMap iteration
     * order.
     */
    private Map<CharSequence, CharSequence> batteryInfo;
    private Map<CharSequence, CharSequence> cpuInfo;
    private Map<CharSequence, CharSequence> ramInfo;
    private Map<CharSequence, CharSequence> romInfo;
    private Map<CharSequence, CharSequence> sdCardInfo;

    /**
     * Written as varint 1 or 0 with no presence flag.
     */
    private boolean debug;
    private List<SessionPages> pages;
    private long lastUploadTime;

    /**
     * Collects every encoded byte; the encoder is bound to it once in the constructor, and
     * serialize returns its contents.
     */
    private ByteArrayOutputStream buffer;
    private ProtoWriter encoder;

    /**
     * Prints only identifiers, the record lists, the app key and the last upload time, not the
     * device-info maps.
     */
    @Override
    public String toString() {
        return "{uid=" + uid + ", imei=" + imei + ", events=" + events + ", sessions=" + sessions + ", launches=" + launches + ", pages=" + pages + ", appKey=" + appKey + ", last_upload_time=" + lastUploadTime + '}';
    }

    /**
     * Reads every value eagerly on the calling thread, including system services and the
     * device-info helpers, so construction cost and any exception from those helpers land here.
     * All lists and maps are created here, so the later null checks in the writers never find
     * null.
     */
    public ReportPayload(OldDataUploader uploader) {
        Context context = uploader.getContext();
        buffer = new ByteArrayOutputStream();
        encoder = ProtoWriterFactory.getInstance().newWriter(buffer, null);

        events = new ArrayList<>();
        sessions = new ArrayList<>();
        launches = new ArrayList<>();
        pages = new ArrayList<>();
        wifiEntities = new ArrayList<>();
        batteryInfo = new HashMap<>();
        cpuInfo = new HashMap<>();
        ramInfo = new HashMap<>();
        romInfo = new HashMap<>();
        sdCardInfo = new HashMap<>();
        appKey = uploader.getUid();
        channelId = DeviceUtil.getChannelId(context);
        platform = "android";
        // A fixed SDK version string, written after a constant 1 flag.
        sdkVersion = "3.2.3";
        primaryImei = PhoneIdInfo.getDeviceId2(context, null);
        // imei is still null at this point, so any non-empty primaryImei is always copied into it.
        if (TextUtils.isEmpty(imei) && !TextUtils.isEmpty(primaryImei)) {
            imei = primaryImei;
        }
        deviceModel = Build.MODEL;
        manufacturer = StringUtil.normalize("");
        macAddress = DisplayInfo.getScreenResolution(context);
        operatorName = OperatorHelper.getOperatorName(context, null);
        simSerial = DeviceInfo2.NetworkUtil.getNetworkType(context, null);
        osName = "android";

        osVersion = Build.VERSION.RELEASE;
        kernelVersion = DeviceUtil.getKernelVersion();
        carrierId = DeviceInfo2.NetworkUtil.getWifiMacAddress(context, "");
        // Only the online check decides between 1 and 2.
        networkType = DeviceUtil.isOnline(context) ? 1 : 2;
        androidId = PhoneIdInfo.getSimSerialNumber(context, null);
        // androidIdCache is still null here, so a non-empty androidId is always copied.
        if (TextUtils.isEmpty(androidIdCache) && !TextUtils.isEmpty(androidId)) {
            androidIdCache = androidId;
        }
        appVersion = uploader.getServerConfig();
        appVersionCode = uploader.getFlags();
        imsi = PhoneIdInfo.getAndroidId(context, null);
        // imsiCache is still null here, so a non-empty imsi is always copied.
        if (TextUtils.isEmpty(imsiCache) && !TextUtils.isEmpty(imsi)) {
            imsiCache = imsi;
        }
        wifiBssid = PhoneIdInfo.getBuildFingerprintId();
        wifiSsid = PhoneIdInfo.getSerialNumber(context);
        romName = DeviceUtil.getRomName();
        uid = uploader.loadUid();
        bluetoothMac = DeviceUtil.getBluetoothMac(context, null);
        phoneNumber = DeviceInfo2.NetworkUtil.getWifiIpAddress(context, null);
        packageName = uploader.getContext().getPackageName();
        debug = uploader.isDebug();
        lastUploadTime = uploader.getLastUploadTime();
        batteryInfo.put("battery_health", BatteryInfo.getBatteryHealth(context));
        batteryInfo.put("battery_status", BatteryInfo.getBatteryStatus(context));
        batteryInfo.put("battery_level", BatteryInfo.getBatteryLevel(context));
        batteryInfo.put("battery_temperature", BatteryInfo.getBatteryTemperature(context));
        batteryInfo.put("battery_voltage", BatteryInfo.getBatteryVoltage(context));
        cpuInfo.put("cpu_kernels", CpuInfo.getKernelCoreCount(context));
        cpuInfo.put("cpu_max_freq", CpuInfo.getMaxCpuFreq(context));
        cpuInfo.put("cpu_min_freq", CpuInfo.getMinCpuFreq(context));
        cpuInfo.put("cpu_processor", CpuInfo.getCpuModel(context));
        // Each MemoryInfo helper must return at least two entries, index 0 for total and index 1
        // for free; a shorter array throws here and the payload is never built.
        String[] memInfo = MemoryInfo.getMemInfo(context);
        ramInfo.put("ram_total", memInfo[0]);
        ramInfo.put("ram_free", memInfo[1]);
        String[] dataStorageInfo = MemoryInfo.getDataStorageSize(context);
        romInfo.put("rom_total", dataStorageInfo[0]);
        romInfo.put("rom_free", dataStorageInfo[1]);
        String[] externalStorageInfo = MemoryInfo.getExternalStorageSize(context);
        sdCardInfo.put("sd_card_total", externalStorageInfo[0]);
        sdCardInfo.put("sd_card_free", externalStorageInfo[1]);
        if (0 != 0) {
            long[] location = null;
            latitude = 0.0d;
            longitude = 0.0d;
        }
    }


    public void addSession(SessionEntity sessionEntity) {
        sessions.add(sessionEntity);
    }

    public void addEvent(EventEntity eventEntity) {
        events.add(eventEntity);
    }

    public void addLaunch(LaunchEntity launchEntity) {
        launches.add(launchEntity);
    }

    public void addWifiEntities(Collection<WifiEntity> collection) {
        wifiEntities.addAll(collection);
    }

    public void addPage(SessionPages sessionPages) {
        pages.add(sessionPages);
    }

    public List<SessionEntity> getSessions() {
        return sessions;
    }

    /**
     * The call order below is the layout. It writes the top-level identifiers, then launches,
     * sessions and events, then the five device-info maps and the Bluetooth MAC. Next come five
     * constant zeros, then debug, package, pages and upload time, then the later identifiers, and
     * the wifi records last.
     */
    public byte[] serialize() throws IOException {

        writeUserKey();
        writePlatform();
        writeRomName();
        writeMacAddress();
        writeOperatorName();
        writeNetworkType();
        writeManufacturer();
        writeAppKey();
        writeLongitude();
        writeLatitude();
        writeAndroidIdCache();
        writeOsVersion();
        writeDeviceModel();
        writeChannel();
        writeKernelVersion();
        writeLegacyId();
        writeOsName();
        writeSimSerial();
        writeImei();
        writeCarrierId();
        writeSdkVersion();
        writePhoneNumber();
        writeUid();
        writeLaunches();
        writeSessions();
        writeEvents();
        writeReserved4();
        writeBatteryInfo();
        writeCpuInfo();
        writeRamInfo();
        writeRomInfo();
        writeSdCardInfo();
        writeBluetoothMac();
        // Five constant zero ints always occupy this slot between the Bluetooth MAC and the debug
        // flag.
        encoder.writeInt(0);
        encoder.writeInt(0);
        encoder.writeInt(0);
        encoder.writeInt(0);
        encoder.writeInt(0);
        writeDebug();
        writePackageName();
        writePages();
        writeLastUploadTime();
        writeImeiFallback();
        writeAndroidId();
        writeImsiCache();
        writeWifiBssid();
        writeWifiSsid();
        writeAppVersion();
        writeVersionCode();
        writeReserved1();
        writeReserved2();
        writeImsi();
        writeReserved3();
        writeWifiEntities();

        // The encoder is flushed before reading the buffer so bytes it still holds are included.
        encoder.flush();
        buffer.close();

        return buffer.toByteArray();
    }

    /**
     * A null key writes 0, otherwise 1 and then the value encoded through Utf8String with
     * writeUtf8 rather than writeString.
     */
    private void writeUserKey() throws IOException {
        if (userKey == null) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.writeUtf8(new Utf8String(userKey));
        }
    }

    /**
     * Written with no presence flag, unlike the optional fields.
     */
    private void writePlatform() throws IOException {
        encoder.writeString(platform);
    }

    /**
     * This writer tests only for null, so an empty string still gets flag 1 followed by an empty
     * value; the TextUtils.isEmpty writers send 0 for it instead.
     */
    private void writeRomName() throws IOException {
        if (romName == null) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.writeString(romName);
        }
    }

    private void writeMacAddress() throws IOException {
        encoder.writeString(macAddress);
    }

    /**
     * Like writeUserKey, a present name goes through Utf8String and writeUtf8.
     */
    private void writeOperatorName() throws IOException {
        if (operatorName == null) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.writeUtf8(new Utf8String(operatorName));
        }
    }

    /**
     * A varint with no flag.
     */
    private void writeNetworkType() throws IOException {
        encoder.writeVarInt(networkType);
    }

    private void writeManufacturer() throws IOException {
        encoder.writeString(manufacturer);
    }

    private void writeAppKey() throws IOException {
        encoder.writeString(appKey);
    }

    /**
     * Longitude is written before latitude, each behind a constant 1 flag.
     */
    private void writeLongitude() throws IOException {
        encoder.writeInt(1);
        encoder.writeDouble(longitude);
    }

    private void writeLatitude() throws IOException {
        encoder.writeInt(1);
        encoder.writeDouble(latitude);
    }

    /**
     * Both null and empty write 0.
     */
    private void writeAndroidIdCache() throws IOException {
        if (TextUtils.isEmpty(androidIdCache)) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.writeString(androidIdCache);
        }
    }

    /**
     * Uses the same null-or-empty test as the cached copy, at a later position in the layout.
     */
    private void writeAndroidId() throws IOException {
        if (TextUtils.isEmpty(androidId)) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.writeString(androidId);
        }
    }

    /**
     * The OS version, model, channel and kernel writers each send a bare string with no flag.
     */
    private void writeOsVersion() throws IOException {
        encoder.writeString(osVersion);
    }

    private void writeDeviceModel() throws IOException {
        encoder.writeString(deviceModel);
    }

    private void writeChannel() throws IOException {
        encoder.writeString(channelId);
    }

    private void writeKernelVersion() throws IOException {
        encoder.writeString(kernelVersion);
    }

    /**
     * Null check only.
     */
    private void writeLegacyId() throws IOException {
        if (legacyDeviceId == null) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.writeString(legacyDeviceId);
        }
    }

    private void writeOsName() throws IOException {
        encoder.writeString(osName);
    }

    /**
     * Holds the value from NetworkUtil.getNetworkType; the null check means an empty string is
     * still flagged present.
     */
    private void writeSimSerial() throws IOException {
        if (simSerial == null) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.writeString(simSerial);
        }
    }

    /**
     * Null and empty both write 0.
     */
    private void writeImei() throws IOException {
        if (TextUtils.isEmpty(imei)) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.writeString(imei);
        }
    }

    /**
     * Null and empty both write 0.
     */
    private void writeAppVersion() throws IOException {
        if (TextUtils.isEmpty(appVersion)) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.writeString(appVersion);
        }
    }

    /**
     * Always flagged present, and the int is sent as its decimal text, so 42 becomes "42".
     */
    private void writeVersionCode() throws IOException {
        encoder.writeInt(1);
        encoder.writeString(appVersionCode + "");
    }

    /**
     * Always writes a 0 flag at this position.
     */
    private void writeReserved1() throws IOException {
        encoder.writeInt(0);
    }

    /**
     * Always writes a 0 flag at this position.
     */
    private void writeReserved2() throws IOException {
        encoder.writeInt(0);
    }

    /**
     * Null and empty both write 0.
     */
    private void writeImsiCache() throws IOException {
        if (TextUtils.isEmpty(imsiCache)) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.writeString(imsiCache);
        }
    }

    /**
     * Null and empty both write 0.
     */
    private void writeImsi() throws IOException {
        if (TextUtils.isEmpty(imsi)) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.writeString(imsi);
        }
    }

    /**
     * Always writes a 0 flag at this position.
     */
    private void writeReserved3() throws IOException {
        encoder.writeInt(0);
    }

    /**
     * Writes a 0 flag when there are no records. Otherwise each item holds its session id, its
     * time as a varlong and an optional name; the record id is not written.
     */
    private void writeWifiEntities() throws IOException {
        if (wifiEntities != null && !wifiEntities.isEmpty()) {
            encoder.writeInt(1);
            encoder.beginArray();
            encoder.writeLong(wifiEntities.size());
            for (WifiEntity wifiEntity : wifiEntities) {
                encoder.beginItem();
                encoder.writeString(wifiEntity.sessionId);
                encoder.writeVarLong(wifiEntity.time);
                if (TextUtils.isEmpty(wifiEntity.name)) {
                    encoder.writeInt(0);
                } else {
                    encoder.writeInt(1);
                    encoder.writeString(wifiEntity.name);
                }
            }
            encoder.endArray();
            return;
        }
        encoder.writeInt(0);
    }

    /**
     * Null and empty both write 0.
     */
    private void writeWifiSsid() throws IOException {
        if (TextUtils.isEmpty(wifiSsid)) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.writeString(wifiSsid);
        }
    }

    /**
     * Null and empty both write 0.
     */
    private void writeWifiBssid() throws IOException {
        if (TextUtils.isEmpty(wifiBssid)) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.writeString(wifiBssid);
        }
    }

    /**
     * Null and empty both write 0.
     */
    private void writeImeiFallback() throws IOException {
        if (TextUtils.isEmpty(primaryImei)) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.writeString(primaryImei);
        }
    }

    /**
     * Bare string with no flag; it holds the getWifiMacAddress result, which defaults to an empty
     * string.
     */
    private void writeCarrierId() throws IOException {
        encoder.writeString(carrierId);
    }

    /**
     * Always flagged present.
     */
    private void writeSdkVersion() throws IOException {
        encoder.writeInt(1);
        encoder.writeString(sdkVersion);
    }

    /**
     * Holds the NetworkUtil.getWifiIpAddress result; null check only.
     */
    private void writePhoneNumber() throws IOException {
        if (phoneNumber == null) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.writeString(phoneNumber);
        }
    }

    /**
     * Null check only, so an empty uid is sent as present.
     */
    private void writeUid() throws IOException {
        if (uid == null) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.writeString(uid);
        }
    }

    /**
     * Null check only.
     */
    private void writeBluetoothMac() throws IOException {
        if (bluetoothMac == null) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.writeString(bluetoothMac);
        }
    }

    /**
     * Always writes a 0 flag at this position.
     */
    private void writeReserved4() throws IOException {
        encoder.writeInt(0);
    }

    /**
     * The constructor always sets the map, so the 0 branch is not taken. Each item is the key then
     * the value as char sequences, and key order follows HashMap iteration, so it is not fixed.
     */
    private void writeBatteryInfo() throws IOException {
        if (batteryInfo == null) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.beginMap();
            encoder.writeLong(batteryInfo.size());
            for (Map.Entry<CharSequence, CharSequence> entry : batteryInfo.entrySet()) {
                encoder.beginItem();
                encoder.writeCharSequence(entry.getKey());
                encoder.writeCharSequence(entry.getValue());
            }
            encoder.endMap();
        }
    }

    /**
     * Same map encoding as battery info, with four cpu keys.
     */
    private void writeCpuInfo() throws IOException {
        if (cpuInfo == null) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.beginMap();
            encoder.writeLong(cpuInfo.size());
            for (Map.Entry<CharSequence, CharSequence> entry : cpuInfo.entrySet()) {
                encoder.beginItem();
                encoder.writeCharSequence(entry.getKey());
                encoder.writeCharSequence(entry.getValue());
            }
            encoder.endMap();
        }
    }

    /**
     * Same map encoding, with the two ram keys from getMemInfo.
     */
    private void writeRamInfo() throws IOException {
        if (ramInfo == null) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.beginMap();
            encoder.writeLong(ramInfo.size());
            for (Map.Entry<CharSequence, CharSequence> entry : ramInfo.entrySet()) {
                encoder.beginItem();
                encoder.writeCharSequence(entry.getKey());
                encoder.writeCharSequence(entry.getValue());
            }
            encoder.endMap();
        }
    }

    /**
     * Same map encoding, with the two rom keys.
     */
    private void writeRomInfo() throws IOException {
        if (romInfo == null) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.beginMap();
            encoder.writeLong(romInfo.size());
            for (Map.Entry<CharSequence, CharSequence> entry : romInfo.entrySet()) {
                encoder.beginItem();
                encoder.writeCharSequence(entry.getKey());
                encoder.writeCharSequence(entry.getValue());
            }
            encoder.endMap();
        }
    }

    /**
     * Same map encoding, with the two sd card keys.
     */
    private void writeSdCardInfo() throws IOException {
        if (sdCardInfo == null) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.beginMap();
            encoder.writeLong(sdCardInfo.size());
            for (Map.Entry<CharSequence, CharSequence> entry : sdCardInfo.entrySet()) {
                encoder.beginItem();
                encoder.writeCharSequence(entry.getKey());
                encoder.writeCharSequence(entry.getValue());
            }
            encoder.endMap();
        }
    }

    /**
     * Each session item is start time, end time, id, an optional app version, an optional network
     * and an optional int array of AB codes, where the two strings count as absent when empty.
     */
    private void writeSessions() throws IOException {
        if (sessions != null && !sessions.isEmpty()) {
            encoder.writeInt(1);
            Collection toArray = sessions;
            int length = toArray.size();
            encoder.beginArray();
            encoder.writeLong(length);
            for (SessionEntity sessionEntity : sessions) {
                encoder.beginItem();
                encoder.writeVarLong(sessionEntity.startTime);
                encoder.writeVarLong(sessionEntity.endTime);
                encoder.writeString(sessionEntity.sessionId);
                if (TextUtils.isEmpty(sessionEntity.appVersion)) {
                    encoder.writeInt(0);
                } else {
                    encoder.writeInt(1);
                    encoder.writeString(sessionEntity.appVersion);
                }
                if (TextUtils.isEmpty(sessionEntity.network)) {
                    encoder.writeInt(0);
                } else {
                    encoder.writeInt(1);
                    encoder.writeString(sessionEntity.network);
                }
                // Brackets and spaces are stripped and the rest is split on commas, so "[12, 34]"
                // gives 12 and 34. A piece that fails to parse stays 0, so "[12,x]" gives 12 and
                // 0. "[]" gives one element, 0, because splitting an empty string yields one empty
                // piece.
                String abCodes = sessionEntity.abCodes;
                int[] convertedCodes = null;
                if (!TextUtils.isEmpty(abCodes)) {
                    String[] codeStrings = abCodes.replace("[", "")
                            .replace("]", "")
                            .replace(" ", "").split(",");
                    // This matters for input such as ",", whose split drops trailing empties and
                    // returns no pieces; the codes then stay null and only a 0 flag is written.
                    if (codeStrings.length > 0) {
                        convertedCodes = new int[codeStrings.length];
                        for (int i = 0; i < codeStrings.length; i++) {
                            try {
                                convertedCodes[i] = Integer.parseInt(codeStrings[i]);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                if (convertedCodes == null) {
                    encoder.writeInt(0);
                } else {
                    encoder.writeInt(1);
                    encoder.beginArray();
                    encoder.writeLong(convertedCodes.length);
                    for (int code : convertedCodes) {
                        encoder.beginItem();
                        encoder.writeVarInt(code);
                    }
                    encoder.endArray();
                }
            }
            encoder.endArray();
            return;
        }
        encoder.writeInt(0);
    }

    /**
     * Each event item is session id, start time, event id, a constant varint 0, the duration as a
     * double, a constant int 0, a params map and an optional event type. params must not be null,
     * because its size is read with no check.
     */
    private void writeEvents() throws IOException {
        if (events != null && !events.isEmpty()) {
            encoder.writeInt(1);
            Collection toArray = events;
            int k = toArray.size();
            encoder.beginArray();
            encoder.writeLong(k);
            for (EventEntity eventEntity : events) {
                encoder.beginItem();
                encoder.writeString(eventEntity.sessionId);
                encoder.writeVarLong(eventEntity.startTime);
                encoder.writeString(eventEntity.eventId);
                encoder.writeVarInt(0);
                encoder.writeDouble(eventEntity.duration);
                encoder.writeInt(0);
                List<ParamEntity> collection = eventEntity.params;
                encoder.beginMap();
                long j = (long) collection.size();
                encoder.writeLong(j);
                for (ParamEntity paramEntity : collection) {
                    encoder.beginItem();
                    encoder.writeString(paramEntity.name);
                    encoder.writeString(paramEntity.value);
                }
                encoder.endMap();
                // Null check only, so an empty type is sent as present.
                if (eventEntity.eventType == null) {
                    encoder.writeInt(0);
                } else {
                    encoder.writeInt(1);
                    encoder.writeString(eventEntity.eventType);
                }
            }
            encoder.endArray();
            return;
        }
        encoder.writeInt(0);
    }

    /**
     * Each launch item is start time, a constant 1 flag, the duration, the session id and an
     * optional source, which counts as absent when empty.
     */
    private void writeLaunches() throws IOException {
        if (launches != null && !launches.isEmpty()) {
            encoder.writeInt(1);
            Collection toArray = launches;
            int length = toArray.size();
            encoder.beginArray();
            encoder.writeLong(length);
            for (LaunchEntity launchEntity : launches) {
                encoder.beginItem();
                encoder.writeVarLong(launchEntity.startTime);
                encoder.writeInt(1);
                encoder.writeDouble(launchEntity.duration);
                encoder.writeString(launchEntity.sessionId);
                if (TextUtils.isEmpty(launchEntity.source)) {
                    encoder.writeInt(0);
                } else {
                    encoder.writeInt(1);
                    encoder.writeString(launchEntity.source);
                }
            }
            encoder.endArray();
            return;
        }
        encoder.writeInt(0);
    }

    /**
     * Sends 1 when debug is set, otherwise 0, as a varint with no presence flag.
     */
    private void writeDebug() throws IOException {
        int flag = 0;
        if (debug) {
            flag = 1;
        }
        encoder.writeVarInt(flag);
    }

    /**
     * Null check only.
     */
    private void writePackageName() throws IOException {
        if (packageName == null) {
            encoder.writeInt(0);
        } else {
            encoder.writeInt(1);
            encoder.writeString(packageName);
        }
    }

    /**
     * Nested arrays: each session item is its id followed by an array of pages, and each page is
     * its id, start time and end time. The inner list must not be null.
     */
    private void writePages() throws IOException {
        if (pages != null && !pages.isEmpty()) {
            encoder.writeInt(1);
            encoder.beginArray();
            long size = (long) pages.size();
            encoder.writeLong(size);
            for (SessionPages sessionPages : pages) {
                encoder.beginItem();
                encoder.writeString(sessionPages.sessionId);
                List<PageEntity> list = sessionPages.pages;
                encoder.beginArray();
                size = (long) list.size();
                encoder.writeLong(size);
                for (PageEntity pageEntity : list) {
                    encoder.beginItem();
                    encoder.writeString(pageEntity.pageId);
                    encoder.writeVarLong(pageEntity.startTime);
                    encoder.writeVarLong(pageEntity.endTime);
                }
                encoder.endArray();
            }
            encoder.endArray();
        } else {
            encoder.writeInt(0);
        }
    }

    /**
     * A varlong with no presence flag, written even when it is zero.
     */
    private void writeLastUploadTime() throws IOException {
        encoder.writeVarLong(lastUploadTime);
    }

}
