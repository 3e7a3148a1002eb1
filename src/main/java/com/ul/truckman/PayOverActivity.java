/*
 * Shows the outcome of a payment attempt, chosen by the integer "type" extra: 0 after a successful
 * payment, -1 for failure and -2 for a cancelled payment. onCreate reads that code and the stored
 * "identity" preference and binds the views, then setView rewrites the texts and button handlers
 * for that case. On success, the top button unwinds the activity stack to CommodityPsnActivity and
 * opens an order screen picked from the application's pay type and the identity. Back and the
 * toolbar home arrow unwind to the same activity instead of returning to the payment screen.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ul.truckman.frame.BaseActivity;
import com.ul.truckman.util.PreferenceUtils;

public class PayOverActivity extends BaseActivity {

	private TextView title;

	private TextView txt_pay_content;
	private TextView txt_pay_title;
	private ImageView img_pay_logo;
	private Button btn_top;
	private Button btn_buttom;

	/**
	 * Replaced in onCreate by the "identity" preference; the success button parses it as an int,
	 * and only 0 and 1 lead to a screen.
	 */
	private String identity = "0";

	/**
	 * Result code from the intent. setView handles 0, -1 and -2; any other value leaves the layout
	 * as inflated, with no button handlers.
	 */
	private int type = 0;

	public static void startActivity(Activity context, int type) {
		Intent i = new Intent(context, PayOverActivity.class);
		i.putExtra("type", type);
		context.startActivity(i);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		// A missing extra reads as 0, so the screen then takes the success path.
		type = getIntent().getIntExtra("type", 0);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		title = (TextView) findViewById(R.id.toolbartitle);
		title.setText("支付情况");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			identity = PreferenceUtils.getPrefString(this, "identity", "");
	
		
		txt_pay_content = (TextView) this.findViewById(R.id.txt_pay_content);
		txt_pay_title = (TextView) this.findViewById(R.id.txt_pay_title);
		img_pay_logo = (ImageView) this.findViewById(R.id.img_pay_logo);

		btn_top = (Button) this.findViewById(R.id.btn_top);
		btn_buttom = (Button) this.findViewById(R.id.btn_buttom);

		// Must run after every findViewById above, because setView dereferences those view fields.
		setView(type);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// Returning true consumes the home press, so the default up navigation never runs.
			application.getBaseActivityManager().popAllActivityExceptOne(
					CommodityPsnActivity.class);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is intercepted; repeat events from a held key fall through to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			application.getBaseActivityManager().popAllActivityExceptOne(
					CommodityPsnActivity.class);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	

	public void setView(int type) {
		switch (type) {
		case 0:
			btn_top.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				
					
					// Clears the stack down to CommodityPsnActivity before the order screen is
					// started, so that screen opens on top of it.
					application
							.getBaseActivityManager()
							.popAllActivityExceptOne(
									CommodityPsnActivity.class);
					
					// The pay type is stored on the application by PaymentActivity from its own
					// "type" extra. 0 opens the details of the stored order id, 1 opens an order
					// list, and other values start no screen.
					switch (application.getPayType()){
					case 0:
						// Identity 0 picks the first activity of each pair and 1 the Ent one; any
						// other number opens nothing.
						switch (Integer.valueOf(identity)) {
						case 0:
							OrderDetailsActivity.startActivity(PayOverActivity.this,application.getOrderId());
							break;
						case 1:
							OrderDetailsEntActivity.startActivity(PayOverActivity.this,
									application.getOrderId());
							break;
						}
						break;
					case 1:
						switch (Integer.valueOf(identity)) {
						case 0:
							OrderAllPsnActivity.startActivity(PayOverActivity.this,null,null);
							break;
						case 1:
							OrderAllEntActivity.startActivity(PayOverActivity.this);
							break;
						}
						break;
					}
				
					application
							.getBaseActivityManager()
							.popAllActivityExceptOne(
									CommodityPsnActivity.class);
				}
			});
			break;
		case -1:// 支付失败

			// The failure case rewrites the title, image and texts that case 0 leaves at their
			// layout values.
			title.setText("支付情况");
			img_pay_logo.setImageResource(R.drawable.img_booking_failure);
			txt_pay_title.setText("支付失败");
			txt_pay_content.setText(getResources().getText(
					R.string.tips_failure));
			btn_top.setText("继续支付");
			btn_top.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// finish() closes only this screen, going back to the activity beneath it,
					// which is the payment screen when PaymentActivity started this one.
					finish();
				}
			});
			// Hidden, so only the top button is offered in this state.
			btn_buttom.setVisibility(View.GONE);
			btn_buttom.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					application.getBaseActivityManager()
							.popAllActivityExceptOne(
									CommodityPsnActivity.class);
					
					OrderDetailsActivity.startActivity(PayOverActivity.this,application.getOrderId());
				}
			});
			break;
		// Same layout changes as the failure case; only the heading and tip string differ.
		case -2:// 已取消支付

			title.setText("支付情况");
			img_pay_logo.setImageResource(R.drawable.img_booking_failure);
			txt_pay_title.setText("已取消支付");
			txt_pay_content.setText(getResources().getText(
					R.string.tips_nosuccess));
			btn_top.setText("继续支付");
			btn_top.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
			btn_buttom.setVisibility(View.GONE);
			btn_buttom.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					application.getBaseActivityManager()
							.popAllActivityExceptOne(
									CommodityPsnActivity.class);
					OrderDetailsActivity.startActivity(PayOverActivity.this,application.getOrderId());
				}
			});
			break;
		}
	}

	
}
