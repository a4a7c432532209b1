/*
 * Stand-in for the Baidu location SDK's LocationClientOption (the SDK is not served by a
 * registry): how a fix is sought. The letter names are the ones the app's code calls.
 */
package com.baidu.location;

public class LocationClientOption {
    public enum LocationMode {
        Battery_Saving
    }

    boolean needAddress;
    boolean openGps;
    boolean needDescribe;

    public void a(LocationMode mode) {
    }

    /** Coordinate system of the fix. */
    public void a(String coorType) {
    }

    /** Look up the address of the fix. */
    public void a(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** Also ask GPS. */
    public void d(boolean openGps) {
        this.openGps = openGps;
    }

    /** Milliseconds between fixes; 0 for one fix per request. */
    public void b(int scanSpan) {
    }

    /** A recent fix may be reused. */
    public void b(boolean useCache) {
    }

    /** Describe the place. */
    public void f(boolean needDescribe) {
        this.needDescribe = needDescribe;
    }

    /** Milliseconds a request may take. */
    public void a(int timeOut) {
    }

    public void c(boolean enabled) {
    }

    public void e(boolean enabled) {
    }

    public void g(boolean enabled) {
    }
}
