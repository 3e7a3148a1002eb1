/*
 * Stand-in for the Baidu map SDK's Projection (not the real SDK): converts between LatLng and screen
 * pixels of the MapView with a Web-Mercator projection (256 px world at zoom 0) around the map's
 * current centre and zoom, the centre being the middle of the view. Each call returns a new object.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

    private final LatLng center;
    private final float zoom;
    private final int width;
    private final int height;

    Projection(LatLng center, float zoom, int width, int height) {
        this.center = center;
        this.zoom = zoom;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng position) {
        double size = worldSize(zoom);
        double x = worldX(position.longitude, size) - worldX(center.longitude, size) + width / 2.0;
        double y = worldY(position.latitude, size) - worldY(center.latitude, size) + height / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double size = worldSize(zoom);
        double wx = worldX(center.longitude, size) + point.x - width / 2.0;
        double wy = worldY(center.latitude, size) + point.y - height / 2.0;
        double longitude = wx / size * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
        return new LatLng(latitude, longitude);
    }

    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    static double worldX(double longitude, double size) {
        return (longitude + 180.0) / 360.0 * size;
    }

    static double worldY(double latitude, double size) {
        double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * size;
    }
}
