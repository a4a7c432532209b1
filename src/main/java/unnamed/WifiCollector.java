/*
 * Reports the connected Wi-Fi network each time it changes. Each onEvent checks the WIFI switch
 * and, if it is on, registers a receiver for network state broadcasts once. Each broadcast reads
 * the current connection after checks on permission, Wi-Fi state, association state, BSSID and
 * SSID. When the BSSID differs from the last one seen, it stores the record and queues a wifi_info
 * event carrying the SSID on TaskExecutor2.
 */
package unnamed;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.renvozo.library.analytics.sdk.content.Switcher;

/**
 * wifi信息采集器
 */
public class WifiCollector implements SwitcherConfig.SwitcherListener, StringEventListener {
    /**
     * 上次记录的wifi信息
     */
    private WifiRecord lastWifi;
    /**
     * 上下文
     */
    private Context context;

    /**
     * BroadcastReceiver是否已经注册
     */
    private boolean receiverRegistered = false;

    /**
     * wifi信息接收器
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateWifiInfo(context.getApplicationContext());
        }
    };

    /**
     * 构造wifi信息采集器
     *
     * @param context 上下文
     */
    public WifiCollector(Context context) {
        // Only the application context is kept, and the receiver is registered on it.
        this.context = context.getApplicationContext();
    }

    /**
     * 如果wifi数据采集开关已开启则立即启动
     */
    private void startIfEnabled() {
        // The switch is checked on every event, so a switch turned on later takes effect at the
        // next event.
        if (isWifiSwitchOn()) {
            registerReceiver();
        }
    }

    /**
     * 检测wifi采集开关是否开启
     *
     * @return 如果开启返回true，否则false
     */
    private boolean isWifiSwitchOn() {
        // Requires TeemoContext to be built; getInstance is null before build.
        return TeemoContext.getInstance().isSwitchOn(Switcher.WIFI);
    }

    /**
     * 注册收信器
     */
    private synchronized void registerReceiver() {
        // The synchronized method and this flag together make repeated events register the
        // receiver at most once.
        if (!receiverRegistered) {
            IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            context.registerReceiver(wifiReceiver, filter);
            receiverRegistered = true;
            Logger3.debug("WifiCollector", "Start get wifi info.");
        }
    }

    /**
     * 获取当前wifi并更新wifi信息
     *
     * @param context 上下文对象
     */
    private void updateWifiInfo(Context context) {
        if (!PermissionHelper.hasPermission(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            return;
        }
        WifiInfo info = getWifiInfo(context);
        // Only a fully associated connection counts; scanning or authenticating states return
        // early.
        if (info == null || info.getSupplicantState() == null
                || info.getSupplicantState() != SupplicantState.COMPLETED) {
            return;
        }
        String bssid = info.getBSSID();
        // An empty BSSID or the all-zero one is skipped.
        if (TextUtils.isEmpty(bssid) || bssid.equalsIgnoreCase("00:00:00:00:00:00")) {
            return;
        }
        String name = info.getSSID();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Only the BSSID is compared. Moving between two access points of one network gives a new
        // record, while the same BSSID with a new SSID does not.
        boolean changed = lastWifi == null || !TextUtils.equals(lastWifi.bssid, bssid);
        if (!changed) {
            return;
        }
        WifiRecord wifi = new WifiRecord();
        wifi.timestamp = System.currentTimeMillis();
        wifi.bssid = bssid;
        wifi.ssid = name;
        // lastWifi is updated before the insert is queued, and the insert result is not checked,
        // so this BSSID is not reported again.
        lastWifi = wifi;
        reportWifiInfo(context, wifi);
    }

    /**
     * 上传wifi数据
     *
     * @param context 上下文对象
     * @param wifi    wifi数据
     */
    private void reportWifiInfo(final Context context, final WifiRecord wifi) {
        TaskExecutor2.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Uses track id 3, while page events use 4.
                CrashReport crashReport = new CrashReport.CrashReportBuilder()
                        .setTime(wifi.timestamp)
                        .setTrackId(3)
                        .setEventType(1)
                        .setEventName("wifi_info")
                        .addParam("wifi_name", wifi.ssid)
                        .build();
                EventReporter.insertEvent(context, crashReport);
            }
        });
    }

    @SuppressLint("MissingPermission")
    private static WifiInfo getWifiInfo(Context context) {
        WifiInfo info = null;
        if (context != null && context.getApplicationContext() != null) {
            Object o = context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (o != null && o instanceof WifiManager) {
                WifiManager wifiManager = (WifiManager) o;
                // Returns null when Wi-Fi is off or changing state, and the caller then stops.
                if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                    info = wifiManager.getConnectionInfo();
                }
            }
        }
        return info;
    }

    @Override
    public void onEvent(Timestamped<String> value) {
        // The event value is ignored; the event only triggers the switch check.
        startIfEnabled();
    }
}
