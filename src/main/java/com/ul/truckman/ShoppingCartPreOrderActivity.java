/*
 * Shows a cart pre-order for confirmation, lets the user pick where the order is served, and
 * submits it. The pickup point is either a service center chosen in ExperienceActivity or an agent
 * found by scanning a QR code that the server verifies. Network replies come back through
 * MyHandler, which routes them to setKiMi, setIncludeView or the payment screen. The fields next,
 * sw, uid, centerId and agentId hold the current choice, and the submit button reads them to build
 * the PlacePersonalCartOrder request. The kami checkbox changes the shown total and also decides
 * whether the kami balance is sent with the order.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ul.truckman.adapter.ShoppingPerOrderAdapter;
import com.ul.truckman.frame.BaseActivity;
import com.ul.truckman.frame.Common;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.CodeVerify;
import com.ul.truckman.model.request.PlacePersonalCartOrder;
import com.ul.truckman.model.request.ScoreRecord;
import com.ul.truckman.model.response.Agent;
import com.ul.truckman.model.response.CartOrder;
import com.ul.truckman.model.response.Good;
import com.ul.truckman.model.response.KiMi;
import com.ul.truckman.model.response.PerOrder;
import com.ul.truckman.model.response.ServiceCenterItrm;
import com.ul.truckman.util.PreferenceUtils;
import com.ul.truckman.view.component.zxing.activity.CaptureActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCartPreOrderActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Request code for the service-center picker; its result sets next to 1 in onActivityResult.
	 */
	public static final int EXPERIENCE_OPTION_REQUEST_CODE = 100;
	/**
	 * Request code for the QR scanner; its JSON result is sent for server verification.
	 */
	public static final int QRCORE_REQUEST_CODE = 101;
	private PerOrder perOrder;
	private List<CartOrder> list;
	// 标签 实体店
	private LinearLayout layou_hint;
	/**
	 * These views are looked up once in onCreate and then updated by the result and response
	 * callbacks.
	 */
	private LinearLayout layou_experience_option;
	private ImageView img_commodity_hint;
	private TextView txt_commodity_hint;
	private TextView txt_sb_left;
	private TextView txt_sb_right;
	private ShoppingPerOrderAdapter adapter;
	private LinearLayout in_shop;
	private LinearLayout layou_shop;
	private ListView listView;

	/**
	 * Set only by a scan whose agent type is 3; otherwise it keeps its earlier value, starting as
	 * "", and that value is what next 2 orders send.
	 */
	private String centerId = "";
	private String phone = "";
	private String token = "";
	private String agentId = "";
	/**
	 * Center id from the picker result, sent only with "07" orders.
	 */
	private String uid;

	/**
	 * Selects the submit path: 0 means nothing chosen yet, so the button opens the picker; 1 is a
	 * picked service center; 2 is a scanned agent of type 1 or 2; 3 is a scanned agent of type 3.
	 */
	private int next = 0;
	/**
	 * True once a center was picked in the picker. While true the scan menu item does nothing and
	 * tapping the shop row reopens the picker; a verified scan sets it back to false.
	 */
	private boolean sw = false;

	/**
	 * The handler holds only a weak reference, so queued replies do not keep a finished activity
	 * alive.
	 */
	private MyHandler handler = new MyHandler(this);

	private CodeVerify codeVerify = new CodeVerify();

	/**
	 * Built from the cart in onCreate and sent unchanged with every order request.
	 */
	private List<Good> good = new ArrayList<Good>();

	// ki米
	private CheckBox cbox_kami;

	/**
	 * Kami balance as a string; it is sent with the order only when the checkbox is ticked,
	 * otherwise "0" is sent.
	 */
	private String kami = "0";

	/**
	 * Money value the kami can offset, parsed as an int when the checkbox is ticked, so it must
	 * hold an integer string.
	 */
	private String kamiMoneyRatio = "0";

	/**
	 * Passes the order as a Serializable extra under "perOrder", the key onCreate reads back.
	 */
	public static void startActivity(Activity activity, PerOrder order) {
		Intent intent = new Intent(activity, ShoppingCartPreOrderActivity.class);
		intent.putExtra("perOrder", order);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart_pre_order);

		// Stored credentials go with every request; an empty default means no account is saved.
		phone = PreferenceUtils.getPrefString(this, "account", "");
		token = PreferenceUtils.getPrefString(this, "token", "");

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		TextView tv = (TextView) findViewById(R.id.toolbartitle);
		tv.setText("订单确认");
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		perOrder = (PerOrder) getIntent().getSerializableExtra("perOrder");

		// Each cart line becomes a Good with 1 as its second argument, whatever else the cart line
		// holds.
		for(CartOrder cartOrder:perOrder.getList()){
			good.add(new Good(cartOrder.getGoodId(),1));
		}
		list = perOrder.getList();

		txt_sb_left = (TextView) findViewById(R.id.txt_sb_left);
		txt_sb_left.setText("需要支付" + Common.yuan(perOrder.getTotal()) + "元");

		txt_sb_right = (TextView) findViewById(R.id.txt_sb_right);
		txt_sb_right.setOnClickListener(this);

		// 标签
		layou_hint = (LinearLayout) findViewById(R.id.layou_hint);
		img_commodity_hint = (ImageView) findViewById(R.id.img_commodity_hint);
		txt_commodity_hint = (TextView) findViewById(R.id.txt_commodity_hint);

		adapter = new ShoppingPerOrderAdapter(this, list);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);

		// 附近商家
		in_shop = (LinearLayout) findViewById(R.id.in_shop);
		layou_shop = (LinearLayout) findViewById(R.id.layou_shop);
		layou_shop.setOnClickListener(this);

		// ki米
		cbox_kami = (CheckBox) findViewById(R.id.cbox_kami);
		cbox_kami
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						System.out.println(isChecked);

						if (isChecked) {

							// Both strings must parse as integers or Integer.valueOf throws. The
							// display rule: if the total is more than twice the kami value,
							// subtract that value; otherwise show half the total. Example: total
							// 1000, value 300 gives 1000-600=400>0, so 700 is shown; value 600
							// gives a negative result, so 1000-500=500 is shown.
							int price = Integer.valueOf(perOrder.getTotal());

							int k = Integer.valueOf(kamiMoneyRatio);

							if (price - k - k > 0) {

								String str = "需要支付"
										+ Common.yuan(String
												.valueOf((price - k))) + "元";

								txt_sb_left.setText(str);

							} else {

								// Integer division rounds the discount down, so an odd total such
								// as 999 shows 999-499=500.
								String str = "需要支付"
										+ Common.yuan(String
												.valueOf((price - price / 2)))
										+ "元";

								txt_sb_left.setText(str);

								Toast.makeText(ShoppingCartPreOrderActivity.this, "卡米至多可以抵扣订单金额的50%", Toast.LENGTH_SHORT).show();

							}

						} else {

							String str = "需要支付"
									+ Common.yuan(perOrder.getTotal()) + "元";

							txt_sb_left.setText(str);

						}
					}
				});

		// Shows the default "0" values until the account reply arrives through setKiMi.
		cbox_kami.setText("可用" + kami + "卡米抵￥" + Common.yuan(kamiMoneyRatio));
	}

	/**
	 * Called from the USERACCOUNT reply. It stores the balance and exchange value that the
	 * checkbox listener and the submit paths read later.
	 */
	public void setKiMi(KiMi kiMi) {

		kami = kiMi.getKami();

		kamiMoneyRatio = kiMi.getKamiMoneyxEchange();

		// The checkbox is made visible only for a non-zero balance; this method never hides it
		// again.
		if (!"0".equals(kami)) {

			cbox_kami.setVisibility(View.VISIBLE);

		}
		cbox_kami.setText("可用" + kami + "卡米抵￥" + Common.yuan(kamiMoneyRatio));
	}

	/**
	 * Called after a successful code verification with the first returned agent. It shows the
	 * agent's name and address and sets next from agentType, and agentType must parse as an
	 * integer. A type other than 1, 2 or 3 leaves next and the hint unchanged but still resets sw.
	 */
	public void setIncludeView(Agent agent) {

		layou_hint.setVisibility(View.VISIBLE);
		layou_shop.setVisibility(View.VISIBLE);

		// 区域 地址

		TextView district = (TextView) in_shop
				.findViewById(R.id.txt_ep_district);
		district.setText(agent.getAgentName());

		TextView address = (TextView) in_shop.findViewById(R.id.txt_ep_address);
		address.setText(agent.getAddress());

		agentId = agent.getAgentId();

		int agentType = Integer.valueOf(agent.getAgentType());

		switch (agentType) {

		case 1:

			img_commodity_hint.setImageResource(R.drawable.service_center_blue);
			txt_commodity_hint.setText("卡车联盟合作服务商");
			next = 2;

			break;

		case 2:

			img_commodity_hint.setImageResource(R.drawable.service_center_blue);
			txt_commodity_hint.setText("卡车联盟合作服务商");
			next = 2;

			break;

		case 3:

			img_commodity_hint.setImageResource(R.drawable.service_center_red);
			txt_commodity_hint.setText("卡车联盟线下服务中心");
			next = 3;
			centerId = agent.getCenterId();

			break;
		}

		txt_sb_right.setText("确定订单");

		// Clears the picker choice, so scanning is allowed again and tapping the shop row no
		// longer opens the picker.
		sw = false;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_confirm_an_order, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Requests are tagged with the simple class name, so this cancels only requests sent from
		// here, and removing messages stops late replies from touching the views.
		application.getNetwork().cancel(getClass().getSimpleName());
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the kami balance is fetched again each time the screen comes
		// back into view.
		application.getNetwork().userAccount(handler,
				new ScoreRecord(phone, token), getClass().getSimpleName());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		int id = item.getItemId();
		if (id == R.id.action_agency_qrcore) {

			// Scanning is blocked while a picker-chosen center is active.
			if (!sw) {

				Intent intent = new Intent(ShoppingCartPreOrderActivity.this,
						CaptureActivity.class);
				startActivityForResult(intent, QRCORE_REQUEST_CODE);

			}

		} else if (id == android.R.id.home) {

			finish();

		} else {

			result = super.onOptionsItemSelected(item);

		}
		return result;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled child activity or empty data is ignored, so all choices stay as they were.
		if (data != null && resultCode == RESULT_OK)
			switch (requestCode) {

			case QRCORE_REQUEST_CODE:

				// The scanner must return JSON holding codeId and codeType; bad JSON or a missing
				// key throws JSONException and shows the invalid-code toast.
				String result = data.getExtras().getString("result");

				try {

					JSONObject jsonObject = new JSONObject(result);
					String codeId = jsonObject.getString("codeId");
					String codeType = jsonObject.getString("codeType");
					codeVerify = new CodeVerify(codeId, codeType, phone, token);
					application
							.getNetwork()
							.codeVerify(handler, codeVerify,
									getClass().getSimpleName());

				} catch (JSONException e) {
					Toast.makeText(ShoppingCartPreOrderActivity.this, "二维码不正确",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}

				break;

			case EXPERIENCE_OPTION_REQUEST_CODE:

				layou_shop.setVisibility(View.VISIBLE);
				final ServiceCenterItrm serviceCenterItrm = (ServiceCenterItrm) data
						.getSerializableExtra("experience");
				TextView district = (TextView) in_shop
						.findViewById(R.id.txt_ep_district);
				district.setText(serviceCenterItrm.getCenterName());

				TextView address = (TextView) in_shop
						.findViewById(R.id.txt_ep_address);
				address.setText(serviceCenterItrm.getCenterAddress());

				// The picker's center id becomes uid and next becomes 1, which switches submission
				// to the "07" order type.
				uid = String.valueOf(serviceCenterItrm.getCenterId());

				next = 1;
				txt_sb_right.setText("确定订单");
				sw = true;

				layou_hint.setVisibility(View.VISIBLE);
				img_commodity_hint
						.setImageResource(R.drawable.service_center_red);
				txt_commodity_hint.setText("卡车联盟线下服务中心");

				break;

			}

	}

	private static class MyHandler extends Handler {
		private WeakReference<Context> reference;

		public MyHandler(Context context) {
			reference = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			ShoppingCartPreOrderActivity activity = (ShoppingCartPreOrderActivity) reference

			.get();
			final Gson gson;
			if (activity != null) {
				switch (msg.what) {
				// State "1" means success; "100" clears the saved account and restarts
				// InitActivity on top of a cleared task; any other state just shows the server
				// message.
				case HandlerWhat.PLACEPERSONALCARTORDER:// 下单
					Backtrack backtrack = (Backtrack) msg.obj;
					// On success only the first element of data is read for orderId.
					if (backtrack.getState().equals("1")) {
						final String orderId = backtrack.getData().get(0)
								.getAsJsonObject().get("orderId").getAsString();
						// The order id is kept in the application before PaymentActivity starts
						// with mode 1.
						activity.application.setOrderId(orderId);

						PaymentActivity.startActivity(activity, orderId, 1);

					} else if (backtrack.getState().equals("100")) {

						PreferenceUtils.setPrefString(activity, "account", "");

						Intent i = new Intent(activity, InitActivity.class);

						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(i);

						Toast.makeText(activity, backtrack.getMsg(),
								Toast.LENGTH_LONG).show();

					} else {

						Toast.makeText(activity, backtrack.getMsg(),
								Toast.LENGTH_LONG).show();

					}
					break;

				case HandlerWhat.USERACCOUNT_ERROR:
					Toast.makeText(activity, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;

				case HandlerWhat.CARTLIST_ERROR:
					Toast.makeText(activity, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;

				case HandlerWhat.CODEVERIFY_ERROR:
					Toast.makeText(activity, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;

				case HandlerWhat.CODEVERIFY:// 扫码返回

					backtrack = (Backtrack) msg.obj;

					// Only a success state is handled; a failed verification shows nothing. The
					// first agent is used, so an empty data list would throw.
					if (backtrack.getState().equals("1")) {
						gson = new Gson();
						List<Agent> list = gson.fromJson(backtrack.getData()
								.toString(), new TypeToken<List<Agent>>() {
						}.getType());

						activity.setIncludeView(list.get(0));

					}
					break;

				case HandlerWhat.USERACCOUNT:// 卡米

					backtrack = (Backtrack) msg.obj;

					// On success the first account entry supplies the kami figures; other states
					// are ignored.
					if (backtrack.getState().equals("1")) {
						gson = new Gson();
						List<KiMi> list = gson.fromJson(backtrack.getData()
								.toString(), new TypeToken<List<KiMi>>() {
						}.getType());

						activity.setKiMi(list.get(0));

					}
					break;

				}

			}

		}
	}
	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.layou_shop:

			Intent experienceIntent = new Intent(ShoppingCartPreOrderActivity.this, ExperienceActivity.class);

			experienceIntent.putExtra("state", 0);

			// The intent is always built, but the picker reopens only after a center was already
			// picked.
			if (sw) {
				startActivityForResult(experienceIntent,
						EXPERIENCE_OPTION_REQUEST_CODE);

			}

			break;

		case R.id.txt_sb_right:

			switch (next) {

			case 0:

				Intent intent = new Intent(ShoppingCartPreOrderActivity.this, ExperienceActivity.class);

				intent.putExtra("state", 0);

				startActivityForResult(intent, EXPERIENCE_OPTION_REQUEST_CODE);

				break;

			case 1:

				// Path 1 refuses to submit while the shop row is hidden.
				if (layou_shop.getVisibility() == View.GONE) {

					Toast.makeText(ShoppingCartPreOrderActivity.this, "请选择线下服务中心", Toast.LENGTH_SHORT).show();

				} else {

					
					if (cbox_kami.isChecked()) {
						
						// In the "07" request the third id argument is uid and the last is null;
						// only the kami argument changes with the checkbox.
						application.getNetwork().placePersonalCartOrder(handler, new PlacePersonalCartOrder(phone, token,good, uid, kami,"07",null),getClass().getSimpleName());
						
						
					} else {
						
						application.getNetwork().placePersonalCartOrder(handler, new PlacePersonalCartOrder(phone, token,good, uid, "0","07",null),getClass().getSimpleName());
						
					}
					
				}

				break;

			case 2:

				if (cbox_kami.isChecked()) {
					
					// The "08" and "09" requests send centerId together with the scanned agentId.
					application.getNetwork().placePersonalCartOrder(handler, new PlacePersonalCartOrder(phone, token,good, centerId, kami,"08",agentId),getClass().getSimpleName());
					
				} else {
					
					application.getNetwork().placePersonalCartOrder(handler, new PlacePersonalCartOrder(phone, token,good, centerId, "0","08",agentId),getClass().getSimpleName());
					
				}

				break;

			case 3:
				
				if (cbox_kami.isChecked()) {
					
					application.getNetwork().placePersonalCartOrder(handler, new PlacePersonalCartOrder(phone, token,good, centerId, kami,"09",agentId),getClass().getSimpleName());
					
				} else {
					
					application.getNetwork().placePersonalCartOrder(handler, new PlacePersonalCartOrder(phone, token,good, centerId, "0","09",agentId),getClass().getSimpleName());
					
				}

				break;

			}

			break;

		}

	}

}
