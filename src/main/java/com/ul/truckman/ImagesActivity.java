/*
 * Shows a list of image strings as slides in an InfiniteIndicatorLayout, one DefaultSliderView
 * each, with the indicator at the bottom centre and auto-scroll stopped. startActivity puts the
 * list into the intent, onCreate reads it back to build the slides, and tapping any slide closes
 * the screen.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView;
import cn.lightsky.infiniteindicator.slideview.DefaultSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播
 */
public class ImagesActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener {

    private InfiniteIndicatorLayout infinite_images;
    /**
     * Image list handed over in the intent (extra "images"), so it is there again when the system
     * recreates this screen in a new process.
     */
    private List<String> list;

    public static void startActivity(Activity activity,List<String> images) {
        Intent intent = new Intent(activity, ImagesActivity.class);
        // The list is copied into an ArrayList because putStringArrayListExtra takes one, while
        // callers may pass any List.
        intent.putStringArrayListExtra("images", new ArrayList<String>(images));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);
        list = getIntent().getStringArrayListExtra("images");
        infinite_images =  findViewById(R.id.infinite_images);
        for (String s : list) {
            DefaultSliderView sliderView = new DefaultSliderView(ImagesActivity.this);
            sliderView.image(s).setScaleType(BaseSliderView.ScaleType.CenterInside).setOnSliderClickListener(this);
            infinite_images.addSlider(sliderView);
        }
        infinite_images.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        // Auto-scroll is stopped after the slides are added, so the user moves between images by
        // swiping.
        infinite_images.stopAutoScroll();
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // A tap on any slide closes the viewer.
        finish();
    }
}
