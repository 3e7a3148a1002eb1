/*
 * Stand-in for the Baidu map SDK's Marker (not the real SDK): a marker added through MarkerOptions,
 * keeping its position, title, z-index and icon.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

    private final LatLng position;
    private final String title;
    private final int zIndex;
    final BitmapDescriptor icon;

    Marker(LatLng position, String title, int zIndex, BitmapDescriptor icon) {
        this.position = position;
        this.title = title;
        this.zIndex = zIndex;
        this.icon = icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public int getZIndex() {
        return zIndex;
    }
}
