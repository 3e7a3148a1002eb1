/*
 * Shows the details of one service center, chosen by an id passed in the launching intent.
 * onCreate sends the detail request first and then looks up and prepares the views while the
 * request is in flight. The static handler later receives the result on the main thread, parses
 * the first item and passes it to setView, which fills the image carousel, text fields, call and
 * navigation buttons and the embedded map page. onDestroy cancels requests that carry the same
 * class-name tag and clears the handler's queue, so no late result reaches a finished screen.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView;
import cn.lightsky.infiniteindicator.slideview.DefaultSliderView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ul.truckman.frame.Common;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.ServiceCenterDetail;
import com.ul.truckman.model.response.ServiceCenterDetailItem;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 线下体验中心界面
 */
public class ExperienceDetailsActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener {

    /**
     * Intent extra key used by both startActivity and onCreate; a caller that skips startActivity
     * must put the center id under this key, or getStringExtra returns null and the request is
     * built with a null id.
     */
    public static final String ID = "id";
    /**
     * Created during field initialisation, so it already exists when onCreate sends the request;
     * it holds the activity only through a weak reference.
     */
    private MyHandler handler = new MyHandler(this);

    // 动画实现
    private InfiniteIndicatorLayout experience_anim_circle;        // 图片容器
    private YDTApplication application;
    private TextView title;                                             // 标题
    private TextView txt_centerName;                                    // 体验中心名字
    private TextView txt_centerIntroduction;                            // 体验中心描述
    private TextView txt_centerAddress;                                 // 体验中心地址
    private TextView txt_centerContact;                                 // 联系人
    private TextView btn_centerPhoneNumber;                             // 联系电话
    private Button btn_experience_nav;                                // 导航
    private WebView webv_map;                                           // 网页地图
    private ScrollView exp_scrollView;                                  // 滚动容器

    /**
     * Static launch helper so every caller sets the extra the same way.
     */
    public static void startActivity(Activity activity, String id) {
        Intent intent = new Intent(activity, ExperienceDetailsActivity.class);
        intent.putExtra(ID, id);
        activity.startActivity(intent);

    }

    /**
     * Filled from the display metrics in onCreate; only the width is used, to size the carousel.
     */
    protected int widthOfScreen = 0;                                    // 屏幕的宽
    protected int heightOfScreen = 0;                                   // 屏幕的高
    protected DisplayMetrics dm;                                        // 测量尺寸

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_details);
        application = (YDTApplication) getApplication();
        Intent intent = getIntent();
        // The request is sent before the views below are looked up. The handler belongs to the
        // main thread, so its reply cannot run until onCreate has returned and every field setView
        // touches is assigned.
        String id = intent.getStringExtra(ID);
        // 加载体验中心的详细信息
        application.getNetwork().serviceCenterDetail(handler, new ServiceCenterDetail(id), getClass().getSimpleName());
        // 设置toolbar，状态栏，左上角箭头
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        title = (TextView) findViewById(R.id.toolbartitle);
        title.setText("线下服务中心");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 设置滚动界面
        exp_scrollView = (ScrollView) findViewById(R.id.exp_scrollView);

        // 设置轮播广告图片
        experience_anim_circle = (InfiniteIndicatorLayout) findViewById(R.id.experience_anim_circle);
        dm = new DisplayMetrics();
        // If getMetrics throws, dm keeps its zero fields, the width stays 0 and the carousel gets
        // a height of 0.
        try {
            getWindowManager().getDefaultDisplay().getMetrics(dm);
        } catch (Exception ex) {
            Log.e("TruckMan", "get the Metrics Error!");
        }
        heightOfScreen = dm.heightPixels;
        widthOfScreen = dm.widthPixels;
        // Sets the carousel to a 16:9 shape from the screen width, multiplying before dividing so
        // the integer division loses little; for example 1080 px wide gives 1080 * 9 / 16 = 607
        // (607.5 truncated).
        experience_anim_circle.getLayoutParams().height = widthOfScreen * 9 / 16;

        // 设置体验中心的详细信息
        txt_centerName = (TextView) findViewById(R.id.txt_centerName);
        txt_centerIntroduction = (TextView) findViewById(R.id.txt_centerIntroduction);
        txt_centerAddress = (TextView) findViewById(R.id.txt_centerAddress);
        txt_centerContact = (TextView) findViewById(R.id.txt_centerContact);
        btn_centerPhoneNumber = (TextView) findViewById(R.id.btn_centerPhoneNumber);
        // Underline and blue text make the phone number look like a tappable link; its click
        // handler is attached only once data arrives in setView.
        btn_centerPhoneNumber.getPaint().setUnderlineText(true);
        btn_centerPhoneNumber.setTextColor(Color.BLUE);

        // 设置导航按钮
        btn_experience_nav = (Button) findViewById(R.id.btn_experience_nav);

        // 加载网页定位
        webv_map = (WebView) findViewById(R.id.webv_map);
        webv_map.setFocusable(false);
        // While a finger is down or moving on the map, the scroll view is told not to intercept,
        // so the map can pan instead of the page scrolling; ACTION_UP hands scrolling back.
        // Returning false lets the WebView still handle every event.
        webv_map.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    exp_scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    exp_scrollView.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.getNetwork().cancel(getClass().getSimpleName());
        // A null token removes every pending message and callback of this handler.
        handler.removeCallbacksAndMessages(null);
    }

    // 设置界面数据
    public void setView(final ServiceCenterDetailItem item) {
        // Runs on the main thread from the handler. One slide is appended per image URL; nothing
        // here removes earlier slides, and an empty list leaves the carousel without slides.
        for (String url : item.getBigImg()) {
            // initialize a SliderLayout
            DefaultSliderView textSliderView = new DefaultSliderView(ExperienceDetailsActivity.this);
            textSliderView
                    .image(url)
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);
            experience_anim_circle.addSlider(textSliderView);
        }
        experience_anim_circle.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
        // Auto-scroll is switched off, so the user changes slides by swiping.
        experience_anim_circle.stopAutoScroll();

        // 设置体验中心的详细信息
        txt_centerName.setText(item.getCenterName());
        txt_centerIntroduction.setText(item.getCenterIntroduction());
        txt_centerAddress.setText(item.getCenterAddress());
        txt_centerContact.setText(item.getCenterContact());
        btn_centerPhoneNumber.setText(item.getCenterTelephone());
        // Tapping the number opens the call screen with this center's name and phone number.
        btn_centerPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallActivity.startActivity(ExperienceDetailsActivity.this, item.getCenterName(), item.getCenterTelephone());
            }
        });


        // 设置导航按钮
        btn_experience_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Latitude and longitude are stored as strings and parsed only when the button is
                // tapped, so a non-numeric value throws NumberFormatException at that moment
                // rather than while the page loads.
                Common.startNavi(Double.valueOf(item.getCenterLatitude()), Double.valueOf(item.getCenterLongitude()), ExperienceDetailsActivity.this, item.getCenterName());

            }
        });

        // 加载网页定位
        WebSettings webSettings = webv_map.getSettings();
        // JavaScript is switched on before the load so the map page can run its scripts; the
        // center id sent as a query parameter selects which location the page shows.
        webSettings.setJavaScriptEnabled(true);
        webv_map.loadUrl("http://app.example:8810/site/baiduMap.do?centerId=" + item.getCenterId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        final int id = item.getItemId();
        // The toolbar's up arrow closes this screen instead of navigating to a parent activity.
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    // 轮播动画点击事件的回调
    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    /**
     * Static and holding only a weak reference, so a queued reply does not keep a destroyed
     * activity in memory.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected; the message is then dropped.
            final ExperienceDetailsActivity activity = (ExperienceDetailsActivity) reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case HandlerWhat.SERVICECENTERDETAIL:
                        Backtrack backtrack = (Backtrack) msg.obj;
                        // The state string "1" is the success case; any other state only prints
                        // the server message, and the screen keeps its empty fields.
                        if (backtrack.getState().equals("1")) {
                            Gson gson = new Gson();
                            // The data is parsed as a JSON array of detail items; the TypeToken
                            // keeps the generic list type for Gson. Only the first item is shown.
                            List<ServiceCenterDetailItem> items = gson.fromJson(backtrack.getData().toString(), new TypeToken<List<ServiceCenterDetailItem>>() {
                            }.getType());
                            if (items != null && items.size() > 0) {
                                activity.setView(items.get(0));
                            }
                        } else {
                            System.out.println(backtrack.getMsg());
                        }
                        break;
                    case HandlerWhat.SERVICECENTERDETAIL_ERROR:
                        // On the error code the message object is a String, shown as a short
                        // toast.
                        String error = (String) msg.obj;
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
