/*
 * Stand-in for the Baidu location SDK's BDLocation (not the real SDK): one position fix. LocationClient
 * fills it from an Android Location (latitude/longitude in degrees, radius = accuracy in metres);
 * the setters let the app's wrapper and tests build one.
 */
package com.baidu.location;

public class BDLocation {

    private double latitude;
    private double longitude;
    private float radius;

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
}
