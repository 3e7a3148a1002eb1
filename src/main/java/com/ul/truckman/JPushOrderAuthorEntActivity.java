/*
 * Shows one authorized enterprise order, fetched by the orderId passed in the intent, and lets the
 * user confirm or cancel it. onCreate sends the detail request; MyHandler receives the reply,
 * parses its first element and passes it to setView, which fills the layout and wires the cancel
 * and confirm actions. Those actions send further requests whose replies, handled in the same
 * handler, close the screen and open OverActivity or HomeMainActivity. Every request carries the
 * class's simple name as tag, so onDestroy can cancel whatever is still pending.
 */
package com.ul.truckman;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ul.truckman.frame.Common;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.PersonalOrderDetail;
import com.ul.truckman.model.request.PushInformationVerify;
import com.ul.truckman.model.response.OrderAuthorDetail;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class JPushOrderAuthorEntActivity  extends AppCompatActivity {
	private YDTApplication application;
	private String phone = "";
	private String token = "";
	private String orderId="";

	private LinearLayout in_sb_shop;
	private LinearLayout layou_sb_time;
	private TextView txt_sb_left;
	private TextView txt_sb_right;

	private MyHandler handler = new MyHandler(this);

	/**
	 * Launches the screen for one order; the id is the only extra onCreate reads.
	 */
	public static void startActivity(Activity activity, String orderId) {
		Intent intent = new Intent(activity, JPushOrderAuthorEntActivity.class);
		intent.putExtra("orderId", orderId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jpush_order_author_ent);
		application = (YDTApplication) getApplication();

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		TextView toolbartitle = (TextView) findViewById(R.id.toolbartitle);
		toolbartitle.setText("订单确认");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		phone = PreferenceUtils.getPrefString(this, "account", "");
		token = PreferenceUtils.getPrefString(this, "token", "");
		// getStringExtra gives null if the extra is absent, and that value is still sent in the
		// request.
		orderId = getIntent().getStringExtra("orderId");
		// The handler was created on the main thread, so its reply cannot be handled before
		// onCreate returns; the views looked up below are therefore set before setView uses them.
		application.getNetwork().personalAuthOrderDetail(handler, new PersonalOrderDetail(phone, orderId, token), getClass().getSimpleName());


		in_sb_shop = (LinearLayout) findViewById(R.id.in_sb_shop);
		layou_sb_time = (LinearLayout) findViewById(R.id.layou_sb_time);
		txt_sb_left = (TextView) findViewById(R.id.txt_sb_left);
		txt_sb_right = (TextView) findViewById(R.id.txt_sb_right);
	}

	/**
	 * Fills the screen from one order detail; the click handlers capture od, so cancel and confirm
	 * send this order's own id.
	 */
	public void setView(final OrderAuthorDetail od){
		((TextView)findViewById(R.id.txt_order_id)).setText(od.getCreateTime());
		ImageView goodsImage = (ImageView) findViewById(R.id.img_ordet_img);
		// The image view's current width and height are passed as the target size for the image
		// load.
		application.getNetwork().imageLoader(od.getImg(), goodsImage, goodsImage.getWidth(), goodsImage.getHeight(), Bitmap.Config.ARGB_8888);
		((TextView)findViewById(R.id.txt_order_goods_name)).setText(od.getGoodsName());
		((TextView)findViewById(R.id.txt_order_discount_price)).setText("￥"+Common.yuan(od.getDiscountPrice()));
		((TextView)findViewById(R.id.txt_order_unit_price)).setText("￥"+Common.yuan(od.getUnitPrice()));
		((TextView)findViewById(R.id.txt_order_unit_price)).getPaint().setStrikeThruText(true);
		((TextView)findViewById(R.id.txt_order_total)).setText("￥"+Common.yuan(od.getTotal()));
		((TextView)findViewById(R.id.txt_order_number)).setText("共"+od.getNumber()+"件");

		// Pickup password, enterprise order number and order number are appended as new TextViews,
		// so each call to setView adds another set of three rows.
		TextView Pass = new TextView(this);
		Pass.setText("取货密码：" + od.getPassWord());
		layou_sb_time.addView(Pass);

		TextView Company = new TextView(this);
		Company.setText("企业订单编号：" + od.getCompanyOrderId());
		layou_sb_time.addView(Company);

		TextView psn = new TextView(this);
		psn.setText("订单编号：" + od.getOrderId());
		layou_sb_time.addView(psn);

		((TextView)findViewById(R.id.txt_name)).setText(od.getName());
		((TextView)findViewById(R.id.txt_phone)).setText(od.getPhone());
		((TextView)findViewById(R.id.txt_phone)).getPaint().setUnderlineText(true);
		// Tapping the customer phone opens CallActivity with that name and number; the
		// service-center phone below does the same with the center's name and number.
		findViewById(R.id.txt_phone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallActivity.startActivity(JPushOrderAuthorEntActivity.this, od.getName(), od.getPhone());
			}
		});
		((TextView)findViewById(R.id.txt_carnum)).setText(od.getOtherInfo());

		((ImageView)findViewById(R.id.img_otherInfo)).setImageResource(R.drawable.img_otherinfo);
		// The checkbox is hidden and the phone row inside in_sb_shop is made visible for this
		// screen.
		findViewById(R.id.checkBox).setVisibility(View.GONE);


		in_sb_shop.findViewById(R.id.layou_ep_phone).setVisibility(View.VISIBLE);
		((TextView)in_sb_shop.findViewById(R.id.txt_ep_district)).setText(od.getCenterName());
		((TextView)in_sb_shop.findViewById(R.id.txt_ep_address)).setText(od.getCenterAddress());
		((TextView)in_sb_shop.findViewById(R.id.txt_ep_contact)).setText(od.getCenterContact());
		((TextView)in_sb_shop.findViewById(R.id.txt_ep_phone)).setText(od.getCenterPhoneNumber());
		((TextView)in_sb_shop.findViewById(R.id.txt_ep_phone)).getPaint().setUnderlineText(true);
		((TextView)in_sb_shop.findViewById(R.id.txt_ep_phone)).setTextColor(Color.BLUE);
		in_sb_shop.findViewById(R.id.txt_ep_phone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CallActivity.startActivity(JPushOrderAuthorEntActivity.this, od.getCenterName(), od.getCenterPhoneNumber());
			}
		});

		txt_sb_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling asks for confirmation first; the result arrives as PERSONALORDERTRADINGCANCEL.
				new AlertDialog.Builder(JPushOrderAuthorEntActivity.this).setMessage("是否撤销取货？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The dialog is dismissed right after the request is queued; the
								// PERSONALORDERTRADINGCANCEL reply decides what happens next.
								application.getNetwork().personalAuthOrderTradingCancel(handler, new PushInformationVerify(phone, od.getOrderId(), token), JPushOrderAuthorEntActivity.this.getClass().getSimpleName());
								dialog.dismiss();
							}
						})
						.setNegativeButton("否", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});

		txt_sb_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming is sent without a prompt; the result arrives as PERSONALORDERTRADINGCONFIRM.
				application.getNetwork().personalAuthOrderTradingConfirm(handler, new PushInformationVerify(phone, od.getOrderId(), token), JPushOrderAuthorEntActivity.this.getClass().getSimpleName());
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.getNetwork().cancel(getClass().getSimpleName());
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up navigation finishes this screen and also starts HomeMainActivity, so the user
			// lands on the home screen.
			finish();
			Intent i = new Intent(JPushOrderAuthorEntActivity.this,HomeMainActivity.class);
			startActivity(i);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/********************************
	 * Handler
	 *********************************************/
	private static class MyHandler extends Handler {
		/**
		 * Holds the activity weakly so queued replies do not keep a finished activity alive; each
		 * message casts the reference back to the activity.
		 */
		private WeakReference<Context> reference;
		public MyHandler(Context context) {
			reference = new WeakReference<>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			JPushOrderAuthorEntActivity instance = (JPushOrderAuthorEntActivity) reference.get();
			if (instance != null) {
				switch (msg.what) {
					// Error messages only show the text carried in obj.
					case HandlerWhat.PERSONALORDERCANCEL_ERROR:
						Toast.makeText(instance, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
					case HandlerWhat.PERSONALORDERDETAIL_ERROR:
						Toast.makeText(instance, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
					case HandlerWhat.PERSONALORDERDETAIL:
						// order detail
						Backtrack backtrack1 = (Backtrack) msg.obj;
						Gson gson = new Gson();
						// Only a state "1" reply holds the order; any other shows its message.
						if (!backtrack1.getState().equals("1")) {
							Toast.makeText(instance, backtrack1.getMsg(), Toast.LENGTH_SHORT).show();
							break;
						}
						List<OrderAuthorDetail> l = gson.fromJson(backtrack1.getData().toString(), new TypeToken<List<OrderAuthorDetail>>() { }.getType());
						// Only the first detail in the parsed array is shown.
						instance.setView(l.get(0));
						break;
					case HandlerWhat.PERSONALORDERTRADINGCONFIRM:
						// trading confirmed
						Backtrack backtrack2 = (Backtrack) msg.obj;
						if(backtrack2.getState().equals("1")){
							// On success the screen closes and OverActivity opens; any other state
							// keeps the screen and shows the message, so confirm can be tried
							// again.
							instance.finish();
							OverActivity.startActivity(instance);
						}else{
							Toast.makeText(instance,backtrack2.getMsg(),Toast.LENGTH_SHORT).show();
						}
						break;
					case HandlerWhat.PERSONALORDERTRADINGCANCEL:
						// trading cancelled
						Backtrack backtrack3 = (Backtrack) msg.obj;
						// A successful cancel finishes the screen and opens HomeMainActivity, as
						// the up button does.
						if(backtrack3.getState().equals("1")){
							instance.finish();
							Intent i = new Intent(instance,HomeMainActivity.class);
							instance.startActivity(i);
						}else{
							Toast.makeText(instance,backtrack3.getMsg(),Toast.LENGTH_SHORT).show();
						}
						break;
				}
			}
		}
	}
}
