/*
 * Builds the home screen: an auto-scrolling advertisement banner above a grid of nine tiles.
 * onCreate sends an advertisement-list request through the application's shared Network object and
 * hands it the static inner handler. When the reply arrives, the handler parses it from JSON into
 * Advertisement objects and turns each one into a slide whose bundle carries the ad. Tapping a
 * slide or a tile opens another activity, shows a toast, or switches tabs on the HomeMainActivity
 * held by the application. Auto-scroll follows onResume and onPause, and onDestroy cancels the
 * tagged request and clears the handler queue.
 */
package com.ul.truckman;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView;
import cn.lightsky.infiniteindicator.slideview.DefaultSliderView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.response.Advertisement;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * One instance listens for every slide and every tile, so both callbacks dispatch on what was
 * tapped: the slide's stored ad or the view id.
 */
public class TruckMainActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener, View.OnClickListener {

    /**
     * Re-read from preferences on each tap of view3 or view9; an empty value means no account is
     * stored.
     */
    private String phone = "";
    private YDTApplication application;

    private RelativeLayout view1;
    private RelativeLayout view2;
    private RelativeLayout view3;
    private RelativeLayout view4;
    private RelativeLayout view5;
    private RelativeLayout view6;
    private RelativeLayout view7;
    private RelativeLayout view8;
    private RelativeLayout view9;

    /**
     * Created at field initialisation, before onCreate runs, and it holds the activity only
     * through a weak reference.
     */
    private MyHandler handler = new MyHandler(this);
    protected DisplayMetrics dm;
    protected int widthOfScreen = 0;
    protected int heightOfScreen = 0;
    private InfiniteIndicatorLayout mDefaultIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_truckman);

        application = (YDTApplication) getApplication();
        // The simple class name is the request tag. onDestroy cancels by the same tag, so the two
        // must stay in step.
        application.getNetwork().advertisementList(handler, getClass().getSimpleName());

        dm = new DisplayMetrics();
        try {
            getWindowManager().getDefaultDisplay().getMetrics(dm);
        } catch (Exception ex) {
            Log.e("TruckMan", "get the Metrics Error!");
        }
        // If getMetrics throws, dm keeps its default zero fields, so both sizes, and with them the
        // banner height, come out as 0.
        heightOfScreen = dm.heightPixels;
        widthOfScreen = dm.widthPixels;
        // findView assigns mDefaultIndicator, so it must run before the next line reads its layout
        // params.
        findView();
        // Integer arithmetic gives a 4:3 banner; for example, a width of 1080 px gives 1080 * 3 /
        // 4 = 810 px tall.
        mDefaultIndicator.getLayoutParams().height = widthOfScreen * 3 / 4;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with startAutoScroll in onResume, so the banner only scrolls while the screen is
        // in the foreground.
        mDefaultIndicator.stopAutoScroll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The request is sent only from onCreate, so it is cancelled only here: a pause would drop
        // the ad reply for good. Clearing the queue drops any reply already posted but not yet
        // handled.
        application.getNetwork().cancel(getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        mDefaultIndicator.startAutoScroll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code is ignored; on RESULT_OK the "result" extra is shown as a long
        // toast.
        if (RESULT_OK == resultCode) {
            String result = data.getExtras().getString("result");
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Adds one slide per ad, in list order. Each slide uses Fit scaling and sends its clicks to
     * this activity. Nothing here removes earlier slides, so each call adds to what the banner
     * already holds.
     */
    private void setCircleIndicator(List<Advertisement> list) {
        for (Advertisement ad : list) {
            DefaultSliderView textSliderView = new DefaultSliderView(this);
            textSliderView
                    .image(ad.getAdvertImg())
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);
            // onSliderClick reads the ad back under this same "extra" key, so the two keys must
            // match.
            textSliderView.getBundle().putSerializable("extra", ad); //向滑动图加入数据
            mDefaultIndicator.addSlider(textSliderView);
        }
        // Runs after the loop, so the indicator is positioned once all of this batch's slides are
        // in place.
        mDefaultIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
    }

    /**
     * Only binds mDefaultIndicator to its layout view; every later use of the banner depends on
     * this having run.
     */
    private void testCircleIndicator() {
        mDefaultIndicator = (InfiniteIndicatorLayout) findViewById(R.id.infinite_anim_circle);
    }

    /**
     * All nine tiles reuse the child ids tmgv_item_txt and tmgv_item_img, so each lookup is scoped
     * to its own tile rather than to the activity. Each tile registers this activity as its click
     * listener, and onClick tells them apart by tile id.
     */
    private void truckman_navbar() {
        view1 = (RelativeLayout) findViewById(R.id.view1);
        view1.setOnClickListener(this);
        ((TextView) view1.findViewById(R.id.tmgv_item_txt)).setText("商城");
        ((ImageView) view1.findViewById(R.id.tmgv_item_img)).setImageResource(R.drawable.btn_store_1);
        view2 = (RelativeLayout) findViewById(R.id.view2);
        view2.setOnClickListener(this);
        ((TextView) view2.findViewById(R.id.tmgv_item_txt)).setText("线下服务中心");
        ((ImageView) view2.findViewById(R.id.tmgv_item_img)).setImageResource(R.drawable.btn_experienceshops_2);
        view3 = (RelativeLayout) findViewById(R.id.view3);
        view3.setOnClickListener(this);
        ((TextView) view3.findViewById(R.id.tmgv_item_txt)).setText("乐信");
        ((ImageView) view3.findViewById(R.id.tmgv_item_img)).setImageResource(R.drawable.btn_lexin_3);
        view4 = (RelativeLayout) findViewById(R.id.view4);
        view4.setOnClickListener(this);
        ((TextView) view4.findViewById(R.id.tmgv_item_txt)).setText("导航");
        ((ImageView) view4.findViewById(R.id.tmgv_item_img)).setImageResource(R.drawable.btn_trafficviolation_4);
        view5 = (RelativeLayout) findViewById(R.id.view5);
        view5.setOnClickListener(this);
        ((TextView) view5.findViewById(R.id.tmgv_item_txt)).setText("尊龙汇");
        ((ImageView) view5.findViewById(R.id.tmgv_item_img)).setImageResource(R.drawable.btn_traffic_5);
        view6 = (RelativeLayout) findViewById(R.id.view6);
        view6.setOnClickListener(this);
        ((TextView) view6.findViewById(R.id.tmgv_item_txt)).setText("钱包");
        ((ImageView) view6.findViewById(R.id.tmgv_item_img)).setImageResource(R.drawable.btn_integral_6);
        view7 = (RelativeLayout) findViewById(R.id.view7);
        view7.setOnClickListener(this);
        ((TextView) view7.findViewById(R.id.tmgv_item_txt)).setText("信息");
        ((ImageView) view7.findViewById(R.id.tmgv_item_img)).setImageResource(R.drawable.btn_specialoffer_7);
        view8 = (RelativeLayout) findViewById(R.id.view8);
        view8.setOnClickListener(this);
        ((TextView) view8.findViewById(R.id.tmgv_item_txt)).setText("扫一扫");
        ((ImageView) view8.findViewById(R.id.tmgv_item_img)).setImageResource(R.drawable.btn_qrcode_8);
        view9 = (RelativeLayout) findViewById(R.id.view9);
        view9.setOnClickListener(this);
        ((TextView) view9.findViewById(R.id.tmgv_item_txt)).setText("我");
        ((ImageView) view9.findViewById(R.id.tmgv_item_img)).setImageResource(R.drawable.btn_my_9);
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // Yields null for a slide with no ad stored under "extra", and then the tap does nothing.
        Advertisement ad = (Advertisement) slider.getBundle().getSerializable("extra");
        if (ad != null) {
            // pushType is a string parsed to an int. A value of 1 opens advertUrl in WebActivity,
            // 2 opens the goods page for goodId with the code "03", and 3, 4 and 5 switch the home
            // tab. Any other number matches no case and the tap is ignored.
            final int type = Integer.valueOf(ad.getPushType());
            switch (type) {
                case 1:
                    WebActivity.startActivity(this, ad.getAdvertUrl());
                    break;
                case 2:
                    CommodityPsnActivity.startActivity(this, ad.getGoodId(), "03");
                    break;
                case 3:
                    // Each tab switch takes three steps: select tab 1, 2 or 3, check the matching
                    // radio button (lexin, store or me), then show the radio group. onClick
                    // repeats the same triples, so the two must stay in step.
                    application.getHomeMainActivity().getTabHost().setCurrentTab(1);
                    ((RadioButton) application.getHomeMainActivity().findViewById(R.id.tab_btn_lexin)).setChecked(true);
                    application.getHomeMainActivity().findViewById(R.id.main_radiogroup).setVisibility(View.VISIBLE);
                    break;
                case 4:
                    application.getHomeMainActivity().getTabHost().setCurrentTab(2);
                    ((RadioButton) application.getHomeMainActivity().findViewById(R.id.tab_btn_store)).setChecked(true);
                    application.getHomeMainActivity().findViewById(R.id.main_radiogroup).setVisibility(View.VISIBLE);
                    break;
                case 5:
                    application.getHomeMainActivity().getTabHost().setCurrentTab(3);
                    ((RadioButton) application.getHomeMainActivity().findViewById(R.id.tab_btn_me)).setChecked(true);
                    application.getHomeMainActivity().findViewById(R.id.main_radiogroup).setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    /**
     * Binds the banner first and then the tiles; onCreate relies on both being bound before it
     * sizes the banner.
     */
    protected void findView() {
        testCircleIndicator();
        truckman_navbar();
    }

    @Override
    public void onClick(View v) {
        // Four tiles (view1, view6, view7 and view8) only show the same placeholder toast.
        switch (v.getId()) {
            case R.id.view1: //商城
                Toast.makeText(this, "功能建设中，敬请期待！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.view2: //线下服务中心
                Intent experienceIntent = new Intent(this, ExperienceActivity.class);
                // Opens ExperienceActivity with the integer extra "state" set to 1; its meaning is
                // decided by that activity.
                experienceIntent.putExtra("state", 1);
                startActivity(experienceIntent);
                break;
            case R.id.view3: //乐信
                // The preference read falls back to "" when no account is stored. An empty value
                // sends the user to SignInActivity with 0; otherwise the lexin tab opens.
                phone = PreferenceUtils.getPrefString(this, "account", "");
                if (phone.equals("")) {
                    SignInActivity.startActivity(this, 0);
                } else {
                    application.getHomeMainActivity().getTabHost().setCurrentTab(1);
                    ((RadioButton) application.getHomeMainActivity().findViewById(R.id.tab_btn_lexin)).setChecked(true);
                    application.getHomeMainActivity().findViewById(R.id.main_radiogroup).setVisibility(View.VISIBLE);
                }
                break;
            case R.id.view4: //导航：打开百度地图网页
                // Hands a fixed web address to whichever app handles ACTION_VIEW, instead of
                // opening an activity inside this app.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri content_url = Uri.parse("http://map.baidu.com/mobile/");
                intent.setData(content_url);
                startActivity(intent);
                break;
            case R.id.view5: //尊龙汇
                // Unlike view3 and view9, this tile switches to the store tab without checking for
                // a stored account.
                application.getHomeMainActivity().getTabHost().setCurrentTab(2);
                ((RadioButton) application.getHomeMainActivity().findViewById(R.id.tab_btn_store)).setChecked(true);
                application.getHomeMainActivity().findViewById(R.id.main_radiogroup).setVisibility(View.VISIBLE);
                break;
            case R.id.view6: //钱包
                Toast.makeText(this, "功能建设中，敬请期待！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.view7: //信息
                Toast.makeText(this, "功能建设中，敬请期待！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.view8: //扫一扫
                Toast.makeText(this, "功能建设中，敬请期待！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.view9: //我
                // Same account gate as view3, but a signed-in user lands on tab 3 with the "me"
                // button checked.
                phone = PreferenceUtils.getPrefString(this, "account", "");
                if (phone.equals("")) {
                    SignInActivity.startActivity(this, 0);
                } else {
                    application.getHomeMainActivity().getTabHost().setCurrentTab(3);
                    ((RadioButton) application.getHomeMainActivity().findViewById(R.id.tab_btn_me)).setChecked(true);
                    application.getHomeMainActivity().findViewById(R.id.main_radiogroup).setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Being static, the handler holds no hidden reference to the activity. The weak reference is
     * resolved on every message, and once the activity has been collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // The cast assumes the context passed in was this activity, as the field initialiser
            // does.
            TruckMainActivity activity = (TruckMainActivity) reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case HandlerWhat.ADVERTISEMENTLIST_ERROR:
                        // On failure, the message object's text is shown as a toast.
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case HandlerWhat.ADVERTISEMENTLIST:
                        Backtrack backtrack = (Backtrack) msg.obj;
                        // A state of "1" means success, and getData holds a JSON array of
                        // advertisements.
                        if (backtrack.getState().equals("1")) {
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass captures the generic type
                            // List<Advertisement>, so Gson builds typed Advertisement objects from
                            // the string form of getData.
                            List<Advertisement> list = gson.fromJson(
                                    backtrack.getData().toString(), new TypeToken<List<Advertisement>>() {
                                    }.getType());
                            // A null or empty list leaves the banner unchanged. Otherwise,
                            // notifyDataChange runs after the slides are added so the banner picks
                            // them up.
                            if (list != null && list.size() > 0) {
                                activity.setCircleIndicator(list);
                                activity.mDefaultIndicator.notifyDataChange();
                            }
                        } else {
                            // For any state other than "1", the server message goes only to
                            // standard output and the user sees nothing.
                            System.out.println(backtrack.getMsg());
                        }
                        break;
                }
            }
        }
    }

}
