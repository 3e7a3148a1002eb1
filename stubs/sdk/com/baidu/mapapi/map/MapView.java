/*
 * Stand-in for the Baidu map SDK's MapView (not the real SDK; it draws no map tiles). A FrameLayout
 * that already holds two children, as the real view does: child 0 is the map surface (a plain
 * coloured layer on which marker icons, the my-location dot and the info window are placed at their
 * projected screen points), child 1 is the "百度地图" logo (MapFragment removes child 1).
 * getMap() always returns the same BaiduMap. onPause freezes the placement of overlay views until
 * onResume; onDestroy clears the map.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MapView extends FrameLayout {

    private final MapSurface surface;
    private final BaiduMap baiduMap;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surface = new MapSurface(context);
        surface.setBackgroundColor(Color.rgb(0xEE, 0xEA, 0xDF));
        addView(surface, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView logo = new TextView(context);
        logo.setText("百度地图");
        logo.setTextColor(Color.DKGRAY);
        logo.setTextSize(10);
        logo.setPadding(8, 4, 8, 4);
        addView(logo, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.LEFT));

        baiduMap = new BaiduMap(surface);
        surface.setMap(baiduMap);
    }

    public BaiduMap getMap() {
        return baiduMap;
    }

    public void onResume() {
        surface.setPaused(false);
    }

    public void onPause() {
        surface.setPaused(true);
    }

    public void onDestroy() {
        baiduMap.clear();
        baiduMap.setMyLocationEnabled(false);
    }
}
