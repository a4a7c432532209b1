package unnamed;

/**
 * The Wi-Fi network the device was on, and since when.
 */
class WifiRecord {
    long timestamp;
    String bssid;
    String ssid;
}
