/*
 * Stand-in for the Baidu map SDK's BaiduMap (not the real SDK; no tiles are drawn). Keeps the map
 * state the app sets and reads: centre and zoom (changed by setMapStatus/animateMapStatus, which
 * apply at once), the overlays (addOverlay returns a Marker for MarkerOptions; each marker is an
 * icon view on the map surface, and tapping it calls the OnMarkerClickListener), the my-location
 * data (shown as a dot while the location layer is enabled) and one info window (its view is placed
 * on the surface above its position). getProjection() converts with the current centre and zoom.
 */
package com.baidu.mapapi.map;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    private final MapSurface surface;
    private final List<Overlay> overlays = new ArrayList<Overlay>();
    // 默认中心：北京，缩放级别 12
    private LatLng center = new LatLng(39.915, 116.404);
    private float zoom = 12f;
    private OnMarkerClickListener markerClickListener;
    private MyLocationData myLocationData;
    private boolean myLocationEnabled;
    private View myLocationView;
    private InfoWindow infoWindow;

    BaiduMap(MapSurface surface) {
        this.surface = surface;
    }

    public void clear() {
        for (Overlay overlay : overlays) {
            surface.removeView(overlay.view);
        }
        overlays.clear();
        hideInfoWindow();
    }

    public Overlay addOverlay(OverlayOptions options) {
        final Overlay overlay = options.createOverlay();
        if (overlay instanceof Marker) {
            final Marker marker = (Marker) overlay;
            ImageView icon = new ImageView(surface.getContext());
            if (marker.icon != null) {
                icon.setImageDrawable(marker.icon.newDrawable());
            }
            icon.setContentDescription(marker.getTitle());
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (markerClickListener != null) {
                        markerClickListener.onMarkerClick(marker);
                    }
                }
            });
            marker.view = icon;
            surface.addView(icon, new MapSurface.AnchorParams(marker.getPosition(), 0, false));
        }
        overlays.add(overlay);
        return overlay;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        showMyLocation();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        showMyLocation();
    }

    public void setMapStatus(MapStatusUpdate update) {
        update.apply(this);
        surface.relayout();
    }

    /** Applies the change at once, like setMapStatus (the stand-in does not animate). */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        surface.addView(window.view, new MapSurface.AnchorParams(window.position, window.yOffset, false));
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            surface.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    public Projection getProjection() {
        return new Projection(center, zoom, surface.getWidth(), surface.getHeight());
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    // --- used by MapStatusUpdate ---

    LatLng getCenter() {
        return center;
    }

    float getZoom() {
        return zoom;
    }

    int getWidth() {
        return surface.getWidth();
    }

    int getHeight() {
        return surface.getHeight();
    }

    void setStatus(LatLng center, float zoom) {
        this.center = center;
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private void showMyLocation() {
        if (myLocationView != null) {
            surface.removeView(myLocationView);
            myLocationView = null;
        }
        if (myLocationEnabled && myLocationData != null) {
            int size = (int) (14 * surface.getResources().getDisplayMetrics().density);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.rgb(0x1E, 0x88, 0xE5));
            dot.setStroke(size / 5, Color.WHITE);
            dot.setSize(size, size);
            ImageView view = new ImageView(surface.getContext());
            view.setImageDrawable(dot);
            myLocationView = view;
            surface.addView(view, new MapSurface.AnchorParams(
                    new LatLng(myLocationData.latitude, myLocationData.longitude), 0, true));
        }
    }
}
