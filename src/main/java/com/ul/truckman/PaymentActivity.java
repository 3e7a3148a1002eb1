/*
 * Lets the user pick a payment method for an order whose id comes in the intent, then starts a
 * WeChat or Alipay payment. onCreate stores the order id and pay type on the application, where
 * PayOverActivity later reads them, and records the checked radio id. The pay button sends a
 * network request tagged with this class's simple name, passing MyHandler, and the handler
 * receives the reply. A WeChat reply is turned into a PayReq and handed to the WeChat API. An
 * Alipay reply yields a payInfo string that zhifubao pays on a worker thread; that thread posts
 * SDK_PAY_FLAG back, which opens PayOverActivity. onDestroy cancels tagged requests and clears
 * queued messages.
 */
package com.ul.truckman;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ul.truckman.alipy.PayResult;
import com.ul.truckman.frame.BaseActivity;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.AppWxPayController;
import com.ul.truckman.model.response.WXPay;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class PaymentActivity extends BaseActivity implements View.OnClickListener {

	private RadioGroup rg_pay;
	private RadioButton rbtn_weixing;
	private RadioButton rbtn_yinglian;
	private RadioButton rbtn_zhifubao;

	private Button btn_payment;

	private ImageView img_weixing;
	private ImageView img_zhifubao;
	private ImageView img_yinglian;

	/**
	 * Created in onCreate and used by MyHandler to send the WeChat PayReq.
	 */
	private IWXAPI api;

	private String id = "";
	private String phone = "";
	private String token = "";
	private String identity = "";
	/**
	 * 0 or 1 from the intent; together with identity it selects the code string sent with each
	 * payment request.
	 */
	private int type = 0;
	/**
	 * Created anew on each pay press, so it stays null until the first press.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Starts as the WeChat radio id, so pressing pay before any selection change takes the WeChat
	 * branch.
	 */
	private int checkedId = R.id.rbtn_weixing;

	public static void startActivity(Activity activity, String id, int type) {
		Intent intent = new Intent(activity, PaymentActivity.class);
		intent.putExtra("id", id);
		intent.putExtra("type", type);
		activity.startActivity(intent);
	}

	/**
	 * Sends no "type" extra, so onCreate reads type as 0.
	 */
	public static void startActivity(Activity activity, String id) {
		Intent intent = new Intent(activity, PaymentActivity.class);
		intent.putExtra("id", id);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
		}
		
		
		identity = PreferenceUtils.getPrefString(this, "identity", "");
		phone = PreferenceUtils.getPrefString(this, "account", "");
		token = PreferenceUtils.getPrefString(this, "token", "");

		id = getIntent().getStringExtra("id");
		// Kept on the application so PayOverActivity can route to the order and choose its screen
		// after payment.
		application.setOrderId(id);
		type = getIntent().getIntExtra("type", 0);
		application.setPayType(type);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		((TextView) findViewById(R.id.toolbartitle)).setText("选择支付方式");
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		rg_pay = (RadioGroup) findViewById(R.id.rg_pay);
		rg_pay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Copies the new selection into the field, because onClick switches on the field,
				// not on the group.
				PaymentActivity.this.checkedId = checkedId;
			}
		});
		rbtn_weixing = (RadioButton) findViewById(R.id.rbtn_weixing);
		rbtn_zhifubao = (RadioButton) findViewById(R.id.rbtn_zhifubao);
		rbtn_yinglian = (RadioButton) findViewById(R.id.rbtn_yinglian);
		img_weixing = (ImageView) findViewById(R.id.img_weixing);
		img_zhifubao = (ImageView) findViewById(R.id.img_zhifubao);

		img_yinglian = (ImageView) findViewById(R.id.img_yinglian);

		// These clicks reach onClick, but only the btn_payment id has a case there, so image taps
		// do nothing.
		img_weixing.setOnClickListener(this);
		img_zhifubao.setOnClickListener(this);
		img_yinglian.setOnClickListener(this);

		btn_payment = (Button) findViewById(R.id.btn_payment);
		btn_payment.setOnClickListener(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// Home and back both unwind the stack to HomeMainActivity and consume the event.
			baseActivityManager.popAllActivityExceptOne(HomeMainActivity.class);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			baseActivityManager.popAllActivityExceptOne(HomeMainActivity.class);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Static, and holding the activity only weakly, so queued messages do not keep a destroyed
	 * activity alive; if the reference is cleared, the message is dropped.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<Context> reference;

		public MyHandler(Context context) {
			reference = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			PaymentActivity activity = (PaymentActivity) reference.get();
			if (activity != null) {
				switch (msg.what) {
				// APPWXPAYCONTROLLER is the WeChat order reply, GETPAYINFO the Alipay one, the _ERROR
				// codes their failures, and SDK_PAY_FLAG the Alipay result.
				case HandlerWhat.APPWXPAYCONTROLLER:
					Backtrack backtrack = (Backtrack) msg.obj;
					// State "1" is success: data is parsed as a list of WXPay and only the first
					// entry's fields are copied into the PayReq. State "100" clears the stored
					// account and restarts InitActivity with NEW_TASK|CLEAR_TOP.
					if (backtrack.getState().equals("1")) {
						Gson gson = new Gson();

						List<WXPay> list = gson.fromJson(backtrack.getData()
								.toString(), new TypeToken<List<WXPay>>() {
						}.getType());

						WXPay obj = list.get(0);

						com.tencent.mm.sdk.modelpay.PayReq request = new com.tencent.mm.sdk.modelpay.PayReq();
						request.appId = obj.getAppId();
						request.partnerId = obj.getPartnerId();
						request.prepayId = obj.getPrepayId();
						request.nonceStr = obj.getNonceStr();
						request.timeStamp = obj.getTimeStamp();
						request.packageValue = obj.getPackageValue();
						request.sign = obj.getSign();

						activity.api.sendReq(request);
						// This branch leaves the dialog up; onPause cancels it if it is still
						// showing when the activity pauses.
						activity.btn_payment.setEnabled(true);
					} else if(backtrack.getState().equals("100")){
						PreferenceUtils.setPrefString(activity,"account", "");
						Intent i = new Intent(activity,
								InitActivity.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(i);
						Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_LONG)
						.show();
						activity.btn_payment.setEnabled(true);
						activity.progressDialog.cancel();
					}else {
						Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_SHORT)
								.show();
						activity.btn_payment.setEnabled(true);
						activity.progressDialog.cancel();
					}
					break;
					
				case HandlerWhat.GETPAYINFO_ERROR:
				case HandlerWhat.APPWXPAYCONTROLLER_ERROR:
					// For these error codes, msg.obj is shown through toString().
					Toast.makeText(activity, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					activity.btn_payment.setEnabled(true);
					activity.progressDialog.cancel();
					break;
					
				case HandlerWhat.GETPAYINFO:
					Backtrack backtrack1 = (Backtrack) msg.obj;
					if (backtrack1.getState().equals("1")) {

						// The signed order string for Alipay is the "payInfo" field of the first
						// data element.
						String result = backtrack1.getData().get(0)
								.getAsJsonObject().get("payInfo")
								.getAsString();
						activity.zhifubao(result);
					} else {
						Toast.makeText(activity,
								backtrack1.getMsg(), Toast.LENGTH_SHORT).show();
					}
					// Runs for both outcomes, re-enabling the button and closing the dialog.
					activity.btn_payment.setEnabled(true);
					activity.progressDialog.cancel();
					break;
				// Posted by the zhifubao worker thread. Status 9000 opens PayOverActivity with 0,
				// and 8000 only shows a toast and stays here. Any other status, for example
				// "6001", opens it with -1.
				case SDK_PAY_FLAG:
					PayResult payResult = new PayResult((String) msg.obj);
					String resultInfo = payResult.getResult();
					String resultStatus = payResult.getResultStatus();
					// resultStatus 为9000则代表支付成功
					if (TextUtils.equals(resultStatus, "9000")) {
						Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT)
								.show();
						PayOverActivity.startActivity(activity, 0);
					} else if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(activity, "支付结果确认中，请稍后再试",
								Toast.LENGTH_SHORT).show();
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT)
								.show();
						PayOverActivity.startActivity(activity, -1);
					}
					break;
				}
			}
		}
	}

	/**
	 * Built when the activity instance is constructed, so it holds a reference to this activity
	 * from the start.
	 */
	private MyHandler handler = new MyHandler(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_payment:
			// Only the WeChat and Alipay ids have cases, so with the third radio checked the press
			// does nothing.
			switch (checkedId) {
			case R.id.rbtn_weixing:
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("正在发起微信支付请耐心等待");
				progressDialog.show();
				btn_payment.setTextColor(Color.WHITE);
				// Code choice: type 0 sends "5" when identity is "1", otherwise "0"; type 1 sends
				// "6" or "1". For example, identity "1" with type 1 sends "6". Other type values
				// send no request.
				switch (type) {
				case 0:
					if (identity.equals("1")) {
						application.getNetwork().appWxPayController(handler,
								new AppWxPayController(id, phone, token, "5"),
								this.getClass().getSimpleName());
					} else {
						application.getNetwork().appWxPayController(handler,
								new AppWxPayController(id, phone, token, "0"),
								this.getClass().getSimpleName());
					}

					break;
				case 1:
					if (identity.equals("1")) {
						application.getNetwork().appWxPayController(handler,
								new AppWxPayController(id, phone, token, "6"),
								this.getClass().getSimpleName());
					} else {
						application.getNetwork().appWxPayController(handler,
								new AppWxPayController(id, phone, token, "1"),
								this.getClass().getSimpleName());
					}
					break;
				}
				break;
			case R.id.rbtn_zhifubao:
				progressDialog = new ProgressDialog(this);
				progressDialog.setMessage("正在发起支付宝支付请耐心等待");
				progressDialog.show();
				btn_payment.setTextColor(Color.WHITE);
				switch (type) {
				case 0:
					if (identity.equals("1")) {
						application.getNetwork().getPayInFo(handler,
								new AppWxPayController(id, phone, token, "5", 0),
								this.getClass().getSimpleName());
					} else {
						application.getNetwork().getPayInFo(handler,
								new AppWxPayController(id, phone, token, "0", 0),
								this.getClass().getSimpleName());
					}

					break;
				case 1:
					if (identity.equals("1")) {
						application.getNetwork().getPayInFo(handler,
								new AppWxPayController(id, phone, token, "6", 0),
								this.getClass().getSimpleName());
					} else {
						application.getNetwork().getPayInFo(handler,
								new AppWxPayController(id, phone, token, "1", 0),
								this.getClass().getSimpleName());
					}
					break;
				}
				break;
			}
			break;
		}
	}

	/**
	 * PayTask.pay blocks until Alipay returns, so it runs on a new thread, and the raw result
	 * string is posted to the handler for main-thread handling.
	 */
	public void zhifubao(final String payInfo) {
		final Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(PaymentActivity.this);
				String result = alipay.pay(payInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		// 在子线程中发起支付宝支付
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * The what code for Alipay results, which handleMessage matches alongside the HandlerWhat
	 * codes.
	 */
	private static final int SDK_PAY_FLAG = 1;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels in-flight requests with this tag, then clears every queued message (a null token
		// matches all), so late replies never reach the handler.
		application.getNetwork().cancel(this.getClass().getSimpleName());
		handler.removeCallbacksAndMessages(null);
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Null check needed because the dialog only exists after a pay press.
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.cancel();
		}
	}
}
