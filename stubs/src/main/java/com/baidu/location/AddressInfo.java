/*
 * Stand-in for the address of a Baidu location fix (the SDK is not served by a registry).
 */
package com.baidu.location;

public class AddressInfo {
    public String addr;
    public String country;
    public String province;
    public String city;
    public String district;
    public String street;
}
