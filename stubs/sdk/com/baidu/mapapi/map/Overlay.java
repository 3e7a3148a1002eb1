/*
 * Stand-in for the Baidu map SDK's Overlay (not the real SDK): base of what BaiduMap.addOverlay
 * returns; holds the view that shows it on the map surface.
 */
package com.baidu.mapapi.map;

import android.view.View;

public abstract class Overlay {

    View view;

    Overlay() {
    }
}
