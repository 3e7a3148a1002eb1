/*
 * Stand-in for the InfiniteIndicator library's BaseSliderView (not the real library): one slide of
 * an InfiniteIndicatorLayout. image(url), setScaleType and setOnSliderClickListener form a fluent
 * chain; getBundle() is a Bundle the app keeps its own data in. The slide's ImageView loads the URL
 * with Volley (one RequestQueue for all slides, made on first use), shows it with the scale type
 * (Fit = stretch to the slide, CenterInside = whole image, centred) and calls the click listener on
 * a tap. A light grey background shows while the image loads or when it fails.
 */
package cn.lightsky.infiniteindicator.slideview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

public abstract class BaseSliderView {

    public enum ScaleType {
        CenterInside, Fit
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    private static final String TAG = "InfiniteIndicator";
    private static RequestQueue requestQueue;

    private final Context context;
    private final Bundle bundle = new Bundle();
    private String url;
    private ScaleType scaleType = ScaleType.Fit;
    private OnSliderClickListener onSliderClickListener;

    protected BaseSliderView(Context context) {
        this.context = context;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        this.onSliderClickListener = listener;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public Context getContext() {
        return context;
    }

    /** The slide's view, shown as one page of the pager. */
    public abstract View getView();

    /** Makes target show this slide: scale type, click listener, and the image loaded from the URL. */
    protected void bindEventAndShow(final ImageView target) {
        final ImageView.ScaleType type = scaleType == ScaleType.CenterInside
                ? ImageView.ScaleType.CENTER_INSIDE : ImageView.ScaleType.FIT_XY;
        target.setScaleType(type);
        target.setBackgroundColor(Color.rgb(0xEE, 0xEE, 0xEE));
        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSliderClickListener != null) {
                    onSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        if (url == null || url.length() == 0) {
            return;
        }
        ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                target.setImageBitmap(bitmap);
            }
        }, 0, 0, type, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w(TAG, "image " + url + " not loaded: " + error);
            }
        });
        queue(context).add(request);
    }

    private static synchronized RequestQueue queue(Context context) {
        if (requestQueue == null) {
            Context app = context.getApplicationContext();
            requestQueue = Volley.newRequestQueue(app != null ? app : context);
        }
        return requestQueue;
    }
}
