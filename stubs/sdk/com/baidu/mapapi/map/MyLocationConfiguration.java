/*
 * Stand-in for the Baidu map SDK's MyLocationConfiguration (not the real SDK). The app only declares
 * a field of type MyLocationConfiguration.LocationMode (MapFragment) and never assigns or reads
 * it, so the enum has no constants here.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    /**
     * Empty here, unlike the SDK, which defines NORMAL, FOLLOWING and COMPASS.
     */
    public enum LocationMode {
    }
}
