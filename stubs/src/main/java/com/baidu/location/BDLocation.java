/*
 * Stand-in for the Baidu location SDK's BDLocation (the SDK is not served by a registry). Holds one
 * fix as the app reads it; the letter names are the ones the app's code calls.
 */
package com.baidu.location;

public class BDLocation {
    /** Fix from GPS. */
    static final int GPS_FIX = 61;
    /** Fix from the network. */
    static final int NETWORK_FIX = 161;
    /** No fix could be had. */
    static final int NO_FIX = 62;

    private int locType = NO_FIX;
    private double latitude;
    private double longitude;
    private float radius;
    private String locationDescribe;
    private String locationWhere;
    private AddressInfo address;

    /** The kind of fix (61, 161) or an error code. */
    public int j() {
        return locType;
    }

    /** Sets the kind of fix or the error code. */
    public void d(int locType) {
        this.locType = locType;
    }

    /** Latitude. */
    public double d() {
        return latitude;
    }

    /** Longitude. */
    public double e() {
        return longitude;
    }

    /** Accuracy radius in metres. */
    public float g() {
        return radius;
    }

    /** The address, when it was asked for and found. */
    public AddressInfo l() {
        return address;
    }

    /** A description of the place. */
    public String n() {
        return locationDescribe;
    }

    /** Where the place is (the provider). */
    public String o() {
        return locationWhere;
    }

    void set(double latitude, double longitude, float radius, String describe, String where, AddressInfo address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.locationDescribe = describe;
        this.locationWhere = where;
        this.address = address;
    }
}
