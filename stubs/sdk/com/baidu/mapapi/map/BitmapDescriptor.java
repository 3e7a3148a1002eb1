/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor (not the real SDK): the image of a marker icon,
 * loaded from the app's resources by BitmapDescriptorFactory.
 */
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

public class BitmapDescriptor {

    private final Drawable drawable;

    BitmapDescriptor(Drawable drawable) {
        this.drawable = drawable;
    }

    /** A separate drawable for each marker view that shows this icon. */
    Drawable newDrawable() {
        Drawable.ConstantState state = drawable.getConstantState();
        return state != null ? state.newDrawable() : drawable;
    }
}
