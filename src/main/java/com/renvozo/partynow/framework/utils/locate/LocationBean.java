/*
 * Plain holder of one location fix, filled field by field through setters and read back for its
 * coordinates, radius and address.
 */
package com.renvozo.partynow.framework.utils.locate;

import com.renvozo.partynow.framework.model.bean.base.BaseBean;

/**
 * A location fix: coordinates, accuracy radius in metres, how it was found (1 GPS, 0 network,
 * 2 offline) and, when asked for, its address and description.
 */
public class LocationBean extends BaseBean {
    /**
     * Coordinates default to 0.0 until set, which cannot be told apart from a real fix at 0,0.
     */
    private double latitude;
    private double longitude;
    private float radius;
    /**
     * locType, locationDescribe and locationWhere have setters only; nothing in this class reads
     * them back.
     */
    private int locType;
    private String locationDescribe;
    private String locationWhere;
    /**
     * Stays null until setAddress is called, so callers of getAddress must handle null.
     */
    private AddressBean address;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public void setLocationDescribe(String locationDescribe) {
        this.locationDescribe = locationDescribe;
    }

    public void setLocationWhere(String locationWhere) {
        this.locationWhere = locationWhere;
    }

    public AddressBean getAddress() {
        return address;
    }

    public void setAddress(AddressBean address) {
        this.address = address;
    }
}
