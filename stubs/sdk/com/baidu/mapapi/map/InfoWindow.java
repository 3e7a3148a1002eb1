/*
 * Stand-in for the Baidu map SDK's InfoWindow (not the real SDK): a view shown by
 * BaiduMap.showInfoWindow with its bottom centre at a map position, moved by yOffset pixels.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

    final View view;
    final LatLng position;
    final int yOffset;

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.position = position;
        this.yOffset = yOffset;
    }
}
