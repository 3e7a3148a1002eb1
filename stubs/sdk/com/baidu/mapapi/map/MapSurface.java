/*
 * Part of the Baidu map stand-in (not the real SDK): the layer inside MapView on which overlay views
 * (marker icons, my-location dot, info window) are laid out at the screen point of their LatLng,
 * using the map's Projection. While the MapView is paused, views keep their last place.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

class MapSurface extends FrameLayout {

    /** Where an overlay view sits: bottom centre (or centre) of the view on the anchor point, moved by yOffset. */
    static class AnchorParams extends FrameLayout.LayoutParams {
        final LatLng anchor;
        final int yOffset;
        final boolean centred;

        AnchorParams(LatLng anchor, int yOffset, boolean centred) {
            super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.anchor = anchor;
            this.yOffset = yOffset;
            this.centred = centred;
        }
    }

    private BaiduMap map;
    private boolean paused;

    MapSurface(Context context) {
        super(context);
    }

    void setMap(BaiduMap map) {
        this.map = map;
    }

    void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            requestLayout();
        }
    }

    /** Called when the map status changed: overlay views move to their new screen points. */
    void relayout() {
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (paused) {
            return;
        }
        super.onLayout(changed, left, top, right, bottom);
        Projection projection = map.getProjection();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child.getLayoutParams() instanceof AnchorParams)) {
                continue;
            }
            AnchorParams params = (AnchorParams) child.getLayoutParams();
            Point p = projection.toScreenLocation(params.anchor);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int l = p.x - w / 2;
            int t = params.centred ? p.y - h / 2 : p.y - h + params.yOffset;
            child.layout(l, t, l + w, t + h);
        }
    }
}
