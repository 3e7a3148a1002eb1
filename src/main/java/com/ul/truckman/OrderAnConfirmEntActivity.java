/*
 * Shows a confirmation screen for buying a commodity, which comes from the application object, and
 * lets the user change the quantity, offset part of the price with kami, and place the order.
 * onStart asks the network layer for the user's account, and the reply reaches setKiMi through
 * MyHandler, which fills in the kami amount and the checkbox label. Each change to the quantity
 * recomputes the total text, and if the kami box is ticked it re-ticks it so the kami rule runs
 * again. Confirming sends the order, and a successful reply opens PaymentActivity with the
 * returned order id.
 */
package com.ul.truckman;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ul.truckman.frame.BaseActivity;
import com.ul.truckman.frame.Common;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.dto.PersonCommodity;
import com.ul.truckman.model.request.PlaceCompanyOrder;
import com.ul.truckman.model.request.ScoreRecord;
import com.ul.truckman.model.response.Agent;
import com.ul.truckman.model.response.KiMi;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class OrderAnConfirmEntActivity extends BaseActivity implements View.OnClickListener {
    private String phone = "";
    private String token = "";
    private ImageView oiv_minus, oiv_plus;
    private TextView oet_goid;
    private TextView txt_order_name, txt_order_price, txt_order_dprice, txt_order_info, txt_order_stock, txt_commodity_hint;
    private ImageView img_ordet_url;

    private PersonCommodity personCommodity;
    private Button btn_comfirm_an_order;
    /**
     * Replies from the network layer arrive here, tagged with this class's simple name so that
     * onDestroy can cancel them.
     */
    private MyHandler handler = new MyHandler(this);
    private CheckBox cbox_kami;
    /**
     * Both stay "0" until the account reply reaches setKiMi; kamiMoneyRatio is parsed as an int by
     * the checkbox listener and sent with the order when the box is ticked.
     */
    private String kami = "0";
    private String kamiMoneyRatio = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ent_confirm_an_order);
        phone = PreferenceUtils.getPrefString(this, "account", "");
        token = PreferenceUtils.getPrefString(this, "token", "");
        // The commodity is read from the application object rather than from the intent, so a
        // screen opened earlier must have stored it there; every text below reads it without a
        // null check.
        personCommodity = application.getPersonCommodity();
        //设置toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView titlename = (TextView) findViewById(R.id.toolbartitle);
        titlename.setText("确认订单");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        oiv_minus = (ImageView) findViewById(R.id.oiv_minus);
        oiv_minus.setOnClickListener(this);
        oiv_plus = (ImageView) findViewById(R.id.oiv_plus);
        oiv_plus.setOnClickListener(this);
        oet_goid = (TextView) findViewById(R.id.oet_goid);
        // The quantity text is the single source of truth for the count; the plus and minus
        // handlers, the total and the order request all parse it back with Integer.valueOf.
        oet_goid.setText(personCommodity.getNum());
        txt_order_name = (TextView) findViewById(R.id.txt_order_name);
        //设置名字
        txt_order_name.setText(personCommodity.getName());
        txt_order_price = (TextView) findViewById(R.id.txt_order_price);
        //设置删除线
        txt_order_price.getPaint().setStrikeThruText(true);
        // Prices are integer strings divided by 100 for display, so "1999" shows as ￥19.99; an
        // empty string leaves the text as laid out, but any other non-numeric value throws.
        if (!personCommodity.getPrice().equals("")) {
            Double p = Integer.valueOf(personCommodity.getPrice()) / 100.00;
            txt_order_price.setText("￥" + p);
        }
        txt_order_dprice = (TextView) findViewById(R.id.txt_order_dprice);
        if (!personCommodity.getDiscountPrice().equals("")) {
            Double dp = Integer.valueOf(personCommodity.getDiscountPrice()) / 100.00;
            txt_order_dprice.setText("￥" + dp);
        }
        txt_order_stock = (TextView) findViewById(R.id.txt_order_stock);
        txt_order_stock.setText("库存数量：" + personCommodity.getStock());
        //商品信息
        txt_order_info = (TextView) findViewById(R.id.txt_order_info);
        if (!personCommodity.getDiscountPrice().equals("")) {
            // The total is the discount price times the quantity, divided by 100 only after
            // multiplying, e.g. "250" times 3 gives 7.5 yuan.
            Double s = Integer.valueOf(personCommodity.getDiscountPrice()) * Integer.valueOf(oet_goid.getText().toString()) / 100.00;
            String str = "共" + oet_goid.getText().toString() + "件商品，需要支付" + s + "元";
            txt_order_info.setText(str);
        }
        btn_comfirm_an_order = (Button) findViewById(R.id.btn_comfirm_an_order);
        btn_comfirm_an_order.setOnClickListener(this);
        img_ordet_url = (ImageView) findViewById(R.id.img_ordet_url);
        application.getNetwork().imageLoader(personCommodity.getUrl(), img_ordet_url, img_ordet_url.getWidth(), img_ordet_url.getHeight(), Bitmap.Config.ARGB_8888);
        cbox_kami = (CheckBox) findViewById(R.id.cbox_kami);
        cbox_kami.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                System.out.println(isChecked);
                // With the box ticked, the values are used as raw integers, unlike the unticked
                // branch, and the amounts shown pass through Common.yuan.
                if (isChecked) {
                    int price = Integer.valueOf(personCommodity.getDiscountPrice());
                    int no = Integer.valueOf(oet_goid.getText().toString());
                    int k = Integer.valueOf(kamiMoneyRatio);
                    System.out.println("" + price + no + k);
                    //开始校验
                    if ((no * price - k - k) > 0) {
                        String str = "共" + oet_goid.getText().toString() + "件商品，需要支付" + Common.yuan(String.valueOf((no * price - k))) + "元";
                        txt_order_info.setText(str);
                    } else {
                        String str = "共" + oet_goid.getText().toString() + "件商品，需要支付" + Common.yuan(String.valueOf((price * no - (price * no) / 2))) + "元";
                        txt_order_info.setText(str);
                        Toast.makeText(OrderAnConfirmEntActivity.this, "卡米至多可以抵扣订单金额的50%", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Unticking restores the plain total, computed the same way as in onCreate.
                    Double s = Integer.valueOf(personCommodity.getDiscountPrice()) * Integer.valueOf(oet_goid.getText().toString()) / 100.00;
                    String str = "共" + oet_goid.getText().toString() + "件商品，需要支付" + s + "元";
                    txt_order_info.setText(str);
                }
            }
        });
        // At this point kami is still "0", so the label shows the defaults until setKiMi rewrites
        // it.
        cbox_kami.setText("可用" + kami + "卡米抵￥" + Common.yuan(kamiMoneyRatio));
    }

    /**
     * Called from MyHandler with the first entry of the account reply; the checkbox is made
     * visible only for a non-zero kami, and the label is always refreshed.
     */
    public void setKiMi(KiMi kiMi) {
        this.kami = kiMi.getKami();
        this.kamiMoneyRatio = kiMi.getKamiMoneyxEchange();
        if (!"0".equals(kami))
            cbox_kami.setVisibility(View.VISIBLE);
        cbox_kami.setText("可用" + kami + "卡米抵￥" + Common.yuan(kamiMoneyRatio));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The account is requested on every start, so returning to this screen refreshes the kami
        // figures.
        application.getNetwork().userAccount(handler, new ScoreRecord(phone, token), getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled by the same tag used when sending them, and queued
        // messages are dropped so that none reach a destroyed activity.
        application.getNetwork().cancel(getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.oiv_minus:
                try {
                    // The count never drops below 1, and a non-numeric quantity text is caught and
                    // ignored here.
                    if (Integer.valueOf(oet_goid.getText().toString()) > 1) {
                        int number = Integer.valueOf(oet_goid.getText().toString()) - 1;
                        oet_goid.setText(String.valueOf(number));
                        //更新订单信息
                        Double s = Integer.valueOf(personCommodity.getDiscountPrice()) * Integer.valueOf(oet_goid.getText().toString()) / 100.00;
                        String str = "共" + oet_goid.getText().toString() + "件商品，需要支付" + s + "元";
                        txt_order_info.setText(str);
                        if (cbox_kami.isChecked()) {
                            // A ticked box is ticked anew, so that its listener takes the kami off the new total.
                            cbox_kami.setChecked(false);
                            cbox_kami.setChecked(true);
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.oiv_plus:
                // The count can only grow while the stock is greater than it, so it never exceeds
                // the stock; this branch has no NumberFormatException catch.
                if (Integer.valueOf(personCommodity.getStock())
                        > Integer.valueOf(oet_goid.getText().toString())) {
                    int number = Integer.valueOf(oet_goid.getText().toString()) + 1;
                    oet_goid.setText(String.valueOf(number));
                    //更新订单信息
                    Double s = Integer.valueOf(personCommodity.getDiscountPrice()) * Integer.valueOf(oet_goid.getText().toString()) / 100.00;
                    String str = "共" + oet_goid.getText().toString() + "件商品，需要支付" + s + "元";
                    txt_order_info.setText(str);
                    if (cbox_kami.isChecked()) {
                        // A ticked box is ticked anew, so that its listener takes the kami off the new total.
                        cbox_kami.setChecked(false);
                        cbox_kami.setChecked(true);
                    }
                }

                break;
            case R.id.btn_comfirm_an_order:
                // The only difference between the two requests is the extra kamiMoneyRatio
                // argument, sent only when the box is ticked at the moment of confirming.
                if (cbox_kami.isChecked())
                    application.getNetwork().placeCompanyOrder(handler, new PlaceCompanyOrder(phone, token, personCommodity.getId(), oet_goid.getText().toString(), personCommodity.getChannelType(), kamiMoneyRatio), getClass().getSimpleName());
                else
                    application.getNetwork().placeCompanyOrder(handler, new PlaceCompanyOrder(phone, token, personCommodity.getId(), oet_goid.getText().toString(), personCommodity.getChannelType()), getClass().getSimpleName());
                break;
        }
    }


    /**
     * The handler is static and holds the activity only weakly, so a queued reply does not keep a
     * finished activity alive.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the message is dropped.
            OrderAnConfirmEntActivity activity = (OrderAnConfirmEntActivity) reference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case HandlerWhat.USERACCOUNT:
                    Backtrack backtrack = (Backtrack) msg.obj;
                    if (backtrack.getState().equals("1")) {
                        Gson gson = new Gson();
                        // The account data is parsed as a list and only its first element is used,
                        // so an empty list on state "1" would throw.
                        List<KiMi> list = gson.fromJson(backtrack.getData().toString(), new TypeToken<List<KiMi>>() {
                        }.getType());
                        activity.setKiMi(list.get(0));
                    }

                    break;
                case 35:
                    Backtrack backtrack1 = (Backtrack) msg.obj;
                    if (backtrack1.getState().equals("1")) {
                        Gson gson = new Gson();
                        List<Agent> agentList = gson.fromJson(backtrack1.getData().toString(), new TypeToken<List<Agent>>() {
                        }.getType());
                    }

                    break;
                case -35:
                    Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case HandlerWhat.PLACEPERSONALORDER:
                    Backtrack backtrack2 = (Backtrack) msg.obj;
                    if (backtrack2.getState().equals("1")) {
                        // The order id is read from the first element of the data array, stored on
                        // the application, and passed to the payment screen.
                        String orderId = backtrack2.getData().get(0).getAsJsonObject().get("orderId").getAsString();
                        activity.application.setOrderId(orderId);
                        PaymentActivity.startActivity(activity, orderId);
                    } else if (backtrack2.getState().equals("100")) {
                        PreferenceUtils.setPrefString(activity, "account", "");
                        Intent intent = new Intent(activity, InitActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                        Toast.makeText(activity, backtrack2.getMsg(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity, backtrack2.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    break;
                case HandlerWhat.PLACEPERSONALORDER_ERROR:
                    // 错误信息
                    Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case HandlerWhat.USERACCOUNT_ERROR:
                    Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

}
