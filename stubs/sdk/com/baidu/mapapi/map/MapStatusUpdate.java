/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate (not the real SDK): a change of the map's centre
 * and/or zoom, made by MapStatusUpdateFactory. zoomTo sets the zoom (kept within 3..21);
 * newLatLngBounds centres on the bounds and, when the view has a size and the bounds an extent,
 * picks the largest zoom at which they fit in 80% of the view, so edge markers stay visible (a
 * single point keeps the zoom).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {

    private static final double FIT_SHARE = 0.8;

    private final Float zoom;
    private final LatLngBounds bounds;

    MapStatusUpdate(Float zoom, LatLngBounds bounds) {
        this.zoom = zoom;
        this.bounds = bounds;
    }

    void apply(BaiduMap map) {
        if (bounds == null) {
            map.setStatus(map.getCenter(), zoom);
            return;
        }
        LatLng ne = bounds.northeast;
        LatLng sw = bounds.southwest;
        LatLng center = new LatLng((ne.latitude + sw.latitude) / 2, (ne.longitude + sw.longitude) / 2);
        float newZoom = map.getZoom();
        // 范围在缩放级别 0 时的像素大小
        double dx = Projection.worldX(ne.longitude, 256) - Projection.worldX(sw.longitude, 256);
        double dy = Projection.worldY(sw.latitude, 256) - Projection.worldY(ne.latitude, 256);
        if (map.getWidth() > 0 && map.getHeight() > 0 && (dx > 0 || dy > 0)) {
            double scale = Math.min(dx > 0 ? map.getWidth() * FIT_SHARE / dx : Double.MAX_VALUE,
                    dy > 0 ? map.getHeight() * FIT_SHARE / dy : Double.MAX_VALUE);
            newZoom = (float) (Math.log(scale) / Math.log(2));
        }
        map.setStatus(center, newZoom);
    }
}
