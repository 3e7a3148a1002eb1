/*
 * Stand-in for the Baidu location SDK's LocationClientOption (not the real SDK): settings read by
 * LocationClient. LocationMode.Hight_Accuracy (spelled as in the SDK) uses the GPS provider first,
 * then the network provider. scanSpan (ms): 0 (or below 1000) reports once per start()/
 * requestLocation(); 1000 or more also reports again every scanSpan ms while started.
 */
package com.baidu.location;

public class LocationClientOption {

    public enum LocationMode {
        /**
         * The only constant in this stub; the SDK also defines Battery_Saving and Device_Sensors.
         */
        Hight_Accuracy
    }

    LocationMode locationMode = LocationMode.Hight_Accuracy;
    int scanSpan = 0;

    public void setLocationMode(LocationMode mode) {
        this.locationMode = mode;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
