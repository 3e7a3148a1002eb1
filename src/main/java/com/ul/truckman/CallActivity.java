/*
 * Runs a calling screen for one contact. It reads the number and name from the launching intent,
 * shows the name (or the number when there is none), and starts a five-dot loading animation. It
 * then asks the backend, through the application's network object, to set up a call. The reply
 * comes back as a message to MyHandler. On success it shows a waiting state, passes the returned
 * center number to BaseTool and listens for that number to ring. On failure it toasts the message
 * and closes. Both handlers hold the activity weakly and drop messages once it is gone.
 */
package com.ul.truckman;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ul.truckman.frame.PhoneListener;
import com.ul.truckman.global.LocalConstants;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.CallBean;
import com.ul.truckman.util.BaseTool;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CallActivity extends Activity implements View.OnClickListener {
	/**
	 * Number of dots initLoading creates, and the length of the cycle LoadingHandler steps
	 * through.
	 */
	private static final int DEFAULT_POINT_LIST_SIZE = 5;
	/**
	 * Message code LoadingHandler treats as "advance the highlight one dot"; any other code is
	 * ignored.
	 */
	private static final int FLAG_CHANGE_POINT = 4;
	private TextView tv_name;
	private TextView tv_state;
	private Button btn_cancel;
	private String name = null;
	private String number = null;
	/**
	 * Both handlers are built during field initialization with the no-argument Handler
	 * constructor, so they are bound to the looper of the thread creating the activity.
	 */
	private LoadingHandler handler = new LoadingHandler(this);
	private MyHandler callHandler = new MyHandler(this);
	private LinearLayout pointContainer;
	private List<ImageView> pointList;
	private Runnable loadingRunnable;
	/**
	 * Assigned only in initCallPhoneListener after a successful reply, so it stays null when the
	 * request fails or never answers; onDestroy checks for that.
	 */
	private PhoneListener listener;
	/**
	 * Milliseconds between two steps of the dot animation.
	 */
	private static final long DEFAULT_DELAY_TIME = 500;

	/**
	 * initView must run before initData and initLoading, which use its views and pointList. A
	 * "callType" of SHOW_CALL (the default) dials with dialShowCall; any other value uses
	 * dialHideCall.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		number = getIntent().getStringExtra("NUMBER");
		name = getIntent().getStringExtra("NAME");
		// On KitKat and later, both translucent flags are cleared and only the status one is added
		// back, leaving the status bar translucent and the navigation bar opaque.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		//获取当前呼叫类型
		int currentCallType = PreferenceUtils.getPrefInt(CallActivity.this, "callType", LocalConstants.CallType.SHOW_CALL);
		// 初始化View
		initView();
		// 初始化数据
		initData();
		// 初始化加载Loading
		initLoading();
		// 发起呼叫
		initCall(number, currentCallType);
	}

	/**
	 * The extra keys written here must match the ones onCreate reads.
	 */
	public static void startActivity(Activity activity, String name, String number) {
		Intent it = new Intent(activity, CallActivity.class);
		it.putExtra("NAME", name);
		it.putExtra("NUMBER", number);
		activity.startActivity(it);
	}

	private void initView() {
		// pointList is created here, so initLoading, which fills it, must run after initView.
		pointList = new ArrayList<ImageView>();
		pointContainer = (LinearLayout) this.findViewById(R.id.point_container);
		tv_name = (TextView) this.findViewById(R.id.tv_name);
		tv_state = (TextView) this.findViewById(R.id.tv_state);
		btn_cancel = (Button) this.findViewById(R.id.btn_cancel);

		btn_cancel.setOnClickListener(this);
	}

	private void initData() {
		if (name != null) {
			tv_name.setText(name);
		} else {
			tv_name.setText(number);
		}
	}

	@SuppressLint("InflateParams")
	private void initLoading() {
		// Converts 8 dp to pixels; with a density of 2.0 each dot is 16 px square with a 16 px
		// left margin.
		float size = this.getResources().getDisplayMetrics().density;
		for (int i = 0; i < DEFAULT_POINT_LIST_SIZE; i++) {
			ImageView iv = new ImageView(this);
			iv.setImageResource(R.drawable.round_white);
			iv.setAlpha(0.5f);
			pointList.add(iv);
			int pointSize = (int) (8 * size);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pointSize, pointSize);
			lp.leftMargin = pointSize;
			pointContainer.addView(iv, lp);
		}
		// Reposts itself every 500 ms until onDestroy, and each tick advances the highlight by one
		// dot.
		loadingRunnable = new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(FLAG_CHANGE_POINT);
				handler.postDelayed(this, DEFAULT_DELAY_TIME);
			}
		};
		handler.post(loadingRunnable);
	}

	private static class LoadingHandler extends Handler {
		private WeakReference<Context> reference;
		/**
		 * -1 means no dot is lit yet, so the first tick only brightens dot 0 and dims nothing.
		 */
		private int currentIndex = -1;

		public LoadingHandler(Context context) {
			reference = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			CallActivity activity = (CallActivity) reference.get();
			if (activity != null) {
				switch (msg.what) {
				case FLAG_CHANGE_POINT:
					// Dims the current dot, then advances with wrap-around: with five dots the lit
					// index runs 0, 1, 2, 3, 4, 0, since index 4 fails the check and resets to 0.
					if (currentIndex != -1) {
						activity.pointList.get(currentIndex).setAlpha(0.5f);
					}
					if (currentIndex < DEFAULT_POINT_LIST_SIZE - 1) {
						currentIndex++;
					} else {
						currentIndex = 0;
					}
					activity.pointList.get(currentIndex).setAlpha(1f);
					break;
				}
			}
		}
	}

	/**
	 * Stops the dots and the phone listener, which would otherwise keep running and hold the
	 * screen after it is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A null token removes every pending callback and message, including the self-reposting
		// loadingRunnable, which ends the animation.
		handler.removeCallbacksAndMessages(null);
		if (listener != null) {
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(listener, PhoneStateListener.LISTEN_NONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the cancel button registers this activity as its click listener.
		if (v.getId() == R.id.btn_cancel) {
			finish();
		}
	}

	// 发起呼叫
	private void initCall(String uRegisterPhone, int currentCallType) {
		// Account, token and uuid default to empty strings when absent from preferences, and are
		// sent as they are.
		Context context = getApplicationContext();

		CallBean entity = new CallBean();
		entity.setReciver(uRegisterPhone);

		String username = PreferenceUtils.getPrefString(context, "account", "");
		entity.setLoginName(username);

		String token = PreferenceUtils.getPrefString(context, "token", "");
		entity.setToken(token);

		String ulid = PreferenceUtils.getPrefString(context, "uuid", "");
		entity.setUlid(ulid);

		// A thrown exception is only printed; the screen stays open with the dots still running.
		try {
			if(currentCallType == LocalConstants.CallType.SHOW_CALL) {
				dialShowCall(entity);
			} else {
				dialHideCall(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a status of "200". Any exception from saving the center number is swallowed, so the
	 * phone listener is still registered afterwards.
	 */
	private void callSuccess(String centerNumber, String msg) {
		tv_state.setText("等待回拨");
		Toast.makeText(CallActivity.this, msg, Toast.LENGTH_SHORT).show();

		// 把从接口获取到的中心号码存入系统通信录
		try {
			BaseTool.updateOrSaveCenterTel(getApplicationContext(), "畅通专线", centerNumber);
		} catch (Exception e) {
		}

		// 电话监听
		initCallPhoneListener(centerNumber);
	}

	/**
	 * Shows the server or connection message, then closes the screen.
	 */
	private void callFailure(String msg) {
		Toast.makeText(CallActivity.this, msg, Toast.LENGTH_SHORT).show();
		finish();
	}

	/**
	 * OK carries a Backtrack. State "1" is ignored, "200" succeeds, and anything else fails and
	 * finishes the screen. CONNECT_ERROR carries an error message.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<Context> reference;

		public MyHandler(Context context) {
			reference = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			CallActivity activity = (CallActivity) reference.get();
			if (activity != null) {

				switch (msg.what) {
				case LocalConstants.HandlerWhat.OK:
					Backtrack backtrack = (Backtrack) msg.obj;
					if (backtrack.getState().equals("1")) {
						// state "1": nothing to do
					} else if (backtrack.getState().equals("200")) {
						// Takes the center number from the "displayNum" field of the first object
						// in the reply's data array.
						JsonArray obj = backtrack.getData();
						JsonElement el = obj.get(0);
						JsonObject json = el.getAsJsonObject();
						String centerNumber = json.get("displayNum").getAsString();
						activity.callSuccess(centerNumber, backtrack.getMsg());
					} else {
						activity.callFailure(backtrack.getMsg());
					}
					break;
				case LocalConstants.HandlerWhat.CONNECT_ERROR:
					// The toast text is msg.obj's toString.
					activity.callFailure(msg.obj.toString());
					break;
				default:
					break;
				}

			}
		}
	}

	/**
	 * Differs from dialHideCall only in the endpoint path. Both route the reply to callHandler,
	 * tagged OK or CONNECT_ERROR.
	 */
	private void dialShowCall(CallBean entity) {
		String uri_call = "/app/createLinkCedCall.do";// 呼叫
																// 后台地址
		YDTApplication application = ((YDTApplication) getApplication());

		application.getNetwork().connectByBeanAndUrl(callHandler, entity, uri_call, LocalConstants.HandlerWhat.OK,
				LocalConstants.HandlerWhat.CONNECT_ERROR);
	}
	
	private void dialHideCall(CallBean entity) {
		String uri_call = "/app/createCall.do";// 呼叫
																// 后台地址
		YDTApplication application = ((YDTApplication) getApplication());

		application.getNetwork().connectByBeanAndUrl(callHandler, entity, uri_call, LocalConstants.HandlerWhat.OK,
				LocalConstants.HandlerWhat.CONNECT_ERROR);
	}

	/**
	 * Closes the screen one second after a ringing call arrives from the center number. The match
	 * is exact string equality, so a number formatted differently does not trigger it.
	 */
	private void initCallPhoneListener(final String number) {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		listener = new PhoneListener() {
			@Override
			public void callRinging(String phoneNumber) {
				if (phoneNumber.equals(number)) {
					// Created while MyHandler handles a message, so this handler is bound to the
					// same looper.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 1000);

				}
			}

			@Override
			public void callOffHook(String phoneNumber) {
			}

			@Override
			public void callIdle(String phone) {

			}
		};

		telephonyManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
	}
}
