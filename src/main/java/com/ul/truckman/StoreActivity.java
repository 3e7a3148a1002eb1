/*
 * Shows a store screen with an auto-scrolling advertisement banner sized to 16:9 of the screen
 * width above a grid of commodities. Both are loaded by two requests sent from onCreate and
 * answered through MyHandler. Advertisement replies become slider views whose clicks open either a
 * web page or a commodity screen, and goods replies refill the list behind StoreGridViewAdapter
 * and resize the grid to the summed height of its items. onResume and onPause start and stop
 * banner scrolling, and onDestroy cancels the tagged requests and drops queued replies.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lightsky.infiniteindicator.InfiniteIndicatorLayout;
import cn.lightsky.infiniteindicator.slideview.BaseSliderView;
import cn.lightsky.infiniteindicator.slideview.DefaultSliderView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ul.truckman.adapter.StoreGridViewAdapter;
import com.ul.truckman.frame.Common;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.CommodityList;
import com.ul.truckman.model.response.Advertisement;
import com.ul.truckman.model.response.Commodity;
import com.ul.truckman.model.response.GoodList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class StoreActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener{

	/**
	 * Created first in onCreate, before either request, because both requests are given this
	 * handler to reply on.
	 */
	private MyHandler handler;
	private YDTApplication application;
	protected DisplayMetrics dm;
	private InfiniteIndicatorLayout mDefaultIndicator;
	protected int widthOfScreen = 0;
	protected int heightOfScreen = 0;
	private StoreGridViewAdapter adapter;
	private GridView sgv_store;
	/**
	 * Shared with the adapter built in onCreate; setCommodity replaces its contents in place and
	 * then notifies that adapter.
	 */
	private List<Commodity> list;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new MyHandler(this);
		list = new ArrayList<Commodity>();
		setContentView(R.layout.activity_store);
		
		application = (YDTApplication) getApplication();
		application.getNetwork().goodsAdvertisementList(handler, getClass().getSimpleName());
        // Makes sure the home activity's bottom radio group is visible while this screen is shown.
        if (application.getHomeMainActivity().main_radiogroup.getVisibility() == View.GONE)
            application.getHomeMainActivity().main_radiogroup.setVisibility(View.VISIBLE);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		((TextView)findViewById(R.id.toolbartitle)).setText("尊龙汇");
		setSupportActionBar(toolbar);

        mDefaultIndicator = (InfiniteIndicatorLayout) findViewById(R.id.store_anim_circle);
		dm = new DisplayMetrics();
		// If reading the metrics throws, only a log line is written and dm keeps the zero fields
		// of a fresh DisplayMetrics, which makes the banner height 0.
		try {
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		} catch (Exception ex) {
			Log.e("TruckMan", "get the Metrics Error!");
		}
		heightOfScreen = dm.heightPixels;
		// For a 1080-pixel-wide screen the banner height below becomes 1080*9/16 = 607 after
		// integer division.
		widthOfScreen = dm.widthPixels;
		// 16:9 banner
		mDefaultIndicator.getLayoutParams().height= widthOfScreen*9/16;

		adapter = new StoreGridViewAdapter(this, list);
		sgv_store = (GridView) findViewById(R.id.sgv_store);
		sgv_store.setAdapter(adapter);
		sgv_store.setFocusable(false);

		scrollView = (ScrollView)findViewById(R.id.scrollView);

		// Goods request tagged with the same class name as the banner request, so the single
		// cancel in onDestroy covers both.
		CommodityList commodityList = new CommodityList("Android");
		application.getNetwork().goodsList(handler, commodityList, getClass().getSimpleName());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	public void onPause() {
		super.onPause();
		mDefaultIndicator.stopAutoScroll();
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.gc();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The banner and goods load only in onCreate, so their requests are cancelled only here.
        application.getNetwork().cancel(getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
	}
	
	public void onResume() {
		super.onResume();
		mDefaultIndicator.startAutoScroll();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_store, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_search) {
			CommoditySearchActivity.startActivity(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public static Bitmap getBitmapFromResources(Activity act, int resId) {
		Resources res = act.getResources();
		return BitmapFactory.decodeResource(res, resId);
	}

	/**
	 * Measures every item with unspecified size specs and sums their heights, then halves the sum
	 * by treating items as two per row, adding dip2px(20) per item, and sets the result as the
	 * grid's fixed height. With four 200-pixel items the height is 800/2 + 4*dip2px(20) = 400 plus
	 * spacing.
	 */
	public void setCommodity(List<Commodity> l){
		list.clear();
		list.addAll(l);
		adapter.notifyDataSetChanged();
		int totalHeight = 0;

		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null,sgv_store);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		if(adapter.getCount()%2 == 0){
			ViewGroup.LayoutParams params = sgv_store.getLayoutParams();
			params.height = totalHeight/2 + Common.dip2px(this,20)*adapter.getCount();
			((ViewGroup.MarginLayoutParams) params).setMargins(15, 15, 15, 15);
			sgv_store.setLayoutParams(params);
		}else{
			// With an odd count, the first item's height is removed before halving and added back
			// whole to account for the unpaired row: three 200-pixel items give (600-200)/2 + 200
			// = 400 plus 3*dip2px(20).
			View listItem = adapter.getView(0, null,sgv_store);
			listItem.measure(0, 0);
			int height = listItem.getMeasuredHeight();
			ViewGroup.LayoutParams params = sgv_store.getLayoutParams();
			params.height = (totalHeight-height)/2 + Common.dip2px(this,20)*adapter.getCount()+height;
			((ViewGroup.MarginLayoutParams) params).setMargins(15, 15, 15, 15);
			sgv_store.setLayoutParams(params);
		}
	}

    private ScrollView scrollView;
    /**
     * Adds one slider per advertisement and stores the Advertisement in the slider's bundle under
     * "extra" so onSliderClick can read it back. Sliders are only added, so each call appends to
     * those already present.
     */
    private void setCircleIndicator(List<Advertisement> list){
        for(Advertisement advertisement: list){
            DefaultSliderView textSliderView = new DefaultSliderView(this);

            textSliderView
                    .image(advertisement.getAdvertImg())
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(this);
            textSliderView.getBundle().putSerializable("extra", advertisement);

            mDefaultIndicator.addSlider(textSliderView);
        }
        mDefaultIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Center_Bottom);
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        Advertisement advertisement = (Advertisement) slider.getBundle().getSerializable("extra");
        if(advertisement != null){
            // pushType "1" opens advertUrl in WebActivity; any other value opens the commodity by
            // goodId with the fixed "02".
            if(advertisement.getPushType().equals("1")){
                WebActivity.startActivity(this,advertisement.getAdvertUrl());
            }
            else {
                CommodityPsnActivity.startActivity(this, advertisement.getGoodId(),"02");
            }
        }
    }

	private static class MyHandler extends Handler {
		private WeakReference<Context> reference;

		public MyHandler(Context context) {
			reference = new WeakReference<>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			Backtrack backtrack;
			StoreActivity activity = (StoreActivity) reference.get();

			// Returns when the activity has been collected, so late replies do nothing.
			if (activity == null)
				return;

			switch (msg.what) {
			case HandlerWhat.GOODSADVERTISEMENT:
				backtrack = (Backtrack) msg.obj;
				if (backtrack.getState().equals("1")) {
                    Gson gson = new Gson();
                    // The data array is turned back into JSON text and parsed into Advertisements;
                    // a null or empty result leaves the banner untouched.
                    List<Advertisement> list = gson.fromJson(backtrack.getData().toString(), new TypeToken<List<Advertisement>>() {}.getType());
                    if(list != null && list.size() > 0)
                        activity.setCircleIndicator(list);
				} else {
					Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_SHORT).show();
				}

				break;
			case HandlerWhat.GOODSLIST:
				backtrack = (Backtrack) msg.obj;
				if (backtrack.getState().equals("1")) {
					Gson gson = new Gson();
					// Only the first GoodList's commodities are shown, and an empty array leaves
					// the grid unchanged.
					List<GoodList> goodList = gson.fromJson(backtrack.getData().toString(), new TypeToken<List<GoodList>>() {
					}.getType());
					if (goodList.size() > 0)
						activity.setCommodity(goodList.get(0).getList());
				} else {
					Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_SHORT).show();
				}
				break;
			case HandlerWhat.GOODSADVERTISEMENT_ERROR:
				// Error replies are shown through toString on obj.
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			case HandlerWhat.GOODSLIST_ERROR:
				Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
}
