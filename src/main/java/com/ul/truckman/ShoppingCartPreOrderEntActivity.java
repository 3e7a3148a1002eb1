/*
 * Shows the order-confirmation screen for a PerOrder passed in the launching Intent, lists its
 * cart entries and displays the amount to pay. It lets the user spend kami against that amount and
 * then places the order. onStart asks the network layer for the user's account, and MyHandler
 * passes the first KiMi record to setKiMi, which fills the kami checkbox. The checkbox listener
 * and the order button both read kamiMoneyRatio, so the discount shown and the discount sent
 * depend on that response having arrived. An order response opens PaymentActivity, and a state of
 * "100" resets the login and returns to InitActivity.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.ul.truckman.model.request.PlacePersonalCartOrder;
import com.ul.truckman.model.request.ScoreRecord;
import com.ul.truckman.model.response.CartOrder;
import com.ul.truckman.model.response.Good;
import com.ul.truckman.model.response.KiMi;
import com.ul.truckman.model.response.PerOrder;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ShoppingCartPreOrderEntActivity extends BaseActivity implements View.OnClickListener{

    private ShoppingPerOrderAdapter adapter;
    private ListView listView;
    private PerOrder perOrder;
    private String phone = "";
    private String token = "";
    /**
     * Created with the activity, so account and order responses can be posted to it from the first
     * onStart on.
     */
    private MyHandler handler = new MyHandler(this);
    private TextView txt_sb_left,txt_sb_right;
    /**
     * One entry per cart line, built in onCreate; this list, not the adapter's list, is what the
     * order request sends.
     */
    private List<Good> good = new ArrayList<>();
    private List<CartOrder> list;
    private CheckBox cbox_kami;
    /**
     * Both start as "0" until the account response arrives, so the checkbox first reads zero kami
     * and a zero amount.
     */
    private String kami ="0";
    private String kamiMoneyRatio = "0";
    /**
     * Callers must go through this method so that the "perOrder" extra read in onCreate is
     * present; PerOrder travels as a Serializable extra.
     */
    public static void startActivity(Activity activity, PerOrder perOrder) {
        Intent intent = new Intent(activity, ShoppingCartPreOrderEntActivity.class);
        intent.putExtra("perOrder", perOrder);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart_pre_order_ent);
        phone = PreferenceUtils.getPrefString(this, "account", "");
        token = PreferenceUtils.getPrefString(this, "token", "");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbartitle)).setText("订单确认");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The cast and the loop below assume the extra exists; there is no fallback when it is
        // missing.
        perOrder = (PerOrder) getIntent().getSerializableExtra("perOrder");

        for (CartOrder c : perOrder.getList()
                ) {
            // Each CartOrder contributes only its goodId, paired with the value 1.
            good.add(new Good(c.getGoodId(),1));
        }
        list = perOrder.getList();

        txt_sb_left = (TextView) findViewById(R.id.txt_sb_left);
        txt_sb_left.setText("需要支付" + Common.yuan(perOrder.getTotal()) + "元");
        txt_sb_right = (TextView) findViewById(R.id.txt_sb_right);
        txt_sb_right.setOnClickListener(this);

        adapter = new ShoppingPerOrderAdapter(this,list);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);

        cbox_kami = (CheckBox) findViewById(R.id.cbox_kami);
        cbox_kami.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                System.out.println(isChecked);
                if(isChecked){
                    // The total and the ratio are parsed as whole numbers, so both strings must
                    // hold plain integers.
                    int price = Integer.valueOf(perOrder.getTotal());
                    int k = Integer.valueOf(kamiMoneyRatio);
                    // Kami may cover at most half of the order total
                    if((price - k - k)>0) {
                        txt_sb_left.setText("需要支付" + Common.yuan(String.valueOf(price - k)) + "元");
                    }else {
                        txt_sb_left.setText("需要支付" + Common.yuan(String.valueOf(price - (price / 2))) + "元");
                        Toast.makeText(ShoppingCartPreOrderEntActivity.this, "卡米至多可以抵扣订单金额的50%", Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // Unchecking always restores the full total, whatever discount was shown
                    // before.
                    txt_sb_left.setText("需要支付" + Common.yuan(perOrder.getTotal()) + "元");
                }
            }
        });

        cbox_kami.setText("可用"+kami+"卡米抵￥"+Common.yuan(kamiMoneyRatio));
    }
    /**
     * Called from MyHandler on a successful account response. It stores the kami balance and the
     * money ratio that the listener and onClick use later.
     */
    public void setKiMi(KiMi kiMi){
        kami = kiMi.getKami();
        kamiMoneyRatio = kiMi.getKamiMoneyxEchange();
        // Reveals the checkbox only when the balance is not "0"; nothing here hides it again.
        if(!"0".equals(kami)){
            cbox_kami.setVisibility(View.VISIBLE);
        }
        cbox_kami.setText("可用"+kami+"卡米抵￥"+Common.yuan(kamiMoneyRatio));
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only on creation, so the kami figures are fetched again each
        // time the screen returns. The request is tagged with the class's simple name, which
        // onDestroy uses to cancel it.
        application.getNetwork().userAccount(handler, new ScoreRecord(phone, token), this.getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.getNetwork().cancel(this.getClass().getSimpleName());
        // Drops any queued responses so none reaches the handler after the screen is gone.
        handler.removeCallbacksAndMessages(null);

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_sb_right:
                // The discount sent is the full kamiMoneyRatio even when the displayed amount was
                // capped at half the total. When unchecked, "0" is sent in its place.
                if(cbox_kami.isChecked()){
                    application.getNetwork().placeCompanyCartOrder(handler,new PlacePersonalCartOrder(phone,token,good,kamiMoneyRatio,"07"),this.getClass().getSimpleName());
                }else{
                    application.getNetwork().placeCompanyCartOrder(handler,new PlacePersonalCartOrder(phone,token,good,"0","07"),this.getClass().getSimpleName());
                }
                break;
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive; messages that arrive after it has been collected are ignored.
     */
    private static class MyHandler extends Handler {

        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            ShoppingCartPreOrderEntActivity activity = (ShoppingCartPreOrderEntActivity) reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case HandlerWhat.CARTLIST_ERROR:
                        Toast.makeText(activity,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                        break;
                    case HandlerWhat.USERACCOUNT_ERROR:
                        Toast.makeText(activity,msg.obj.toString(),Toast.LENGTH_SHORT).show();
                        break;
                    case HandlerWhat.PLACEPERSONALCARTORDER:
                        Backtrack backtrack = (Backtrack) msg.obj;
                        if (backtrack.getState().equals("1")) {
                            // On success the new order id is read from the first element of the
                            // response data, stored on the application and handed to
                            // PaymentActivity.
                            String orderId = backtrack.getData().get(0).getAsJsonObject().get("orderId").getAsString();
                            activity.application.setOrderId(orderId);
                            PaymentActivity.startActivity(activity,orderId,1);
                        } else if (backtrack.getState().equals("100")) {
                            // State "100" clears the saved account and restarts from InitActivity;
                            // the CLEAR_TOP and NEW_TASK flags clear the activities above it.
                            PreferenceUtils.setPrefString(activity, "account", "");
                            Intent i = new Intent(activity,InitActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                            Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case HandlerWhat.USERACCOUNT: // 用户账户信息查询
                        Backtrack backtrack2 = (Backtrack) msg.obj;
                        if (backtrack2.getState().equals("1")) {
                            Gson gson = new Gson();
                            // The response data is re-serialised to a string and parsed as a list
                            // of KiMi, and only the first element is used. An empty list would
                            // fail at get(0).
                            List<KiMi> list = gson.fromJson(backtrack2.getData().toString(), new TypeToken<List<KiMi>>(){}.getType());
                            activity.setKiMi(list.get(0));
                        }
                        break;
                }
            }
        }
    }

}
