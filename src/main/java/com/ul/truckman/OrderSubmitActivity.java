/*
 * Shows one order, loaded by the id passed in the intent, and lets the user confirm or cancel its
 * pick-up. onCreate sends the detail request at once, and MyHandler parses the first OrderDetail
 * of the reply and calls setView. setView fills the header, contact block and price rows through
 * baseSetView, then wires the two bottom buttons. Confirm sends its request directly, while cancel
 * first asks in a dialog; a successful reply closes this screen and opens OverActivity or
 * HomeMainActivity. Every request carries the account and token read from preferences and is
 * tagged with the class name, so onDestroy can cancel it.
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
import com.ul.truckman.model.response.OrderDetail;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class OrderSubmitActivity extends AppCompatActivity {
    private YDTApplication application;
    private String phone = "";
    private String token = "";
    /**
     * Comes from the "id" extra set by startActivity and is null if that extra is missing.
     */
    private String id = "";
    private LinearLayout in_sb_top;
    private LinearLayout layou_sb_time;
    private LinearLayout in_sb_shop;
    private LinearLayout layou_hint;
    private TextView txt_commodity_hint;
    private ImageView img_commodity_hint;
    private TextView txt_sb_left;
    private TextView txt_sb_right;
    /**
     * Holds the activity weakly, so queued replies do not keep a finished activity alive.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_submit);
        application = (YDTApplication) getApplication();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbartitle)).setText("订单确认");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        phone = PreferenceUtils.getPrefString(this, "account", "");
        token = PreferenceUtils.getPrefString(this, "token", "");
        // The id is used only for the detail request; the confirm and cancel requests use the
        // order id returned in the reply.
        id = getIntent().getStringExtra("id");
        application.getNetwork().personalOrderDetail(handler, new PersonalOrderDetail(phone, id, token), getClass().getSimpleName());
        in_sb_top = (LinearLayout) findViewById(R.id.in_sb_top);
        layou_sb_time = (LinearLayout) findViewById(R.id.layou_sb_time);
        in_sb_shop = (LinearLayout) findViewById(R.id.in_sb_shop);
        layou_hint = (LinearLayout) findViewById(R.id.layou_hint);
        txt_commodity_hint = (TextView) findViewById(R.id.txt_commodity_hint);
        img_commodity_hint = (ImageView) findViewById(R.id.img_commodity_hint);
        txt_sb_left = (TextView) findViewById(R.id.txt_sb_left);
        txt_sb_right = (TextView) findViewById(R.id.txt_sb_right);
    }


    /**
     * Runs for each successful detail reply. baseSetView clears layou_sb_time and adds the two
     * price rows, and three more rows follow here: pick-up password, order number and payment
     * time. od is final because the click listeners below capture it.
     */
    private void setView(final OrderDetail od) {

        baseSetView(od);
        ((TextView) in_sb_top.findViewById(R.id.txt_order_state)).setText("待取货");
        TextView tvmima5 = new TextView(this);
        tvmima5.setText("取货密码：" + od.getPassWord());
        layou_sb_time.addView(tvmima5);
        TextView tv5 = new TextView(this);
        tv5.setText("订单编号：" + od.getOrderId());
        layou_sb_time.addView(tv5);
        TextView tvzhifu5 = new TextView(this);
        tvzhifu5.setText("支付时间：" + od.getPayTime());
        layou_sb_time.addView(tvzhifu5);

        // Cancelling asks for confirmation first; only the positive button sends the cancel
        // request, and both buttons dismiss the dialog.
        txt_sb_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(OrderSubmitActivity.this).setMessage("是否撤销取货？").setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OrderSubmitActivity.this is needed here because plain this is the dialog
                        // listener; the tag matches the one onDestroy cancels.
                        application.getNetwork().personalOrderTradingCancel(handler, new PushInformationVerify(phone, od.getOrderId(), token), OrderSubmitActivity.this.getClass().getSimpleName());
                        dialog.dismiss();
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                        .show();
            }
        });
        txt_sb_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm sends at once with no dialog; the reply comes back as
                // PERSONALORDERTRADINGCONFIRM.
                application.getNetwork().personalOrderTradingConfirm(handler, new PushInformationVerify(phone, od.getOrderId(), token), OrderSubmitActivity.this.getClass().getSimpleName());
            }
        });
    }

    /**
     * Fills the parts that do not depend on the action buttons: order header, goods image, prices,
     * the service contact block and two price rows. The create time is written into the view named
     * for the order id.
     */
    private void baseSetView(final OrderDetail od) {
        ((TextView) in_sb_top.findViewById(R.id.txt_order_id)).setText(od.getCreateTime());
        ImageView goodsImage = (ImageView) in_sb_top.findViewById(R.id.img_ordet_img);
        application.getNetwork().imageLoader(od.getImg(), goodsImage, goodsImage.getWidth(), goodsImage.getHeight(), Bitmap.Config.ARGB_8888);
        ((TextView) in_sb_top.findViewById(R.id.txt_order_goods_name)).setText(od.getGoodsName());
        ((TextView) in_sb_top.findViewById(R.id.txt_order_discount_price)).setText("￥" + Common.yuan(od.getDiscountPrice()));
        ((TextView) in_sb_top.findViewById(R.id.txt_order_unit_price)).getPaint().setStrikeThruText(true);
        ((TextView) in_sb_top.findViewById(R.id.txt_order_unit_price)).setText("￥" + Common.yuan(od.getUnitPrice()));
        ((TextView) in_sb_top.findViewById(R.id.txt_order_total)).setText("￥" + Common.yuan(od.getTotal()));
        ((TextView) in_sb_top.findViewById(R.id.txt_order_number)).setText("共" + od.getNumber() + "件");
        // The hint starts in its blue variant and is switched to the red one below when the order
        // has a center id.
        layou_hint.setVisibility(View.VISIBLE);
        img_commodity_hint.setImageResource(R.drawable.service_center_blue);
        txt_commodity_hint.setText("卡车联盟合作服务商");
        // The phone row is made visible, and the number is underlined and blue; tapping it opens
        // CallActivity with the center name and number.
        in_sb_shop.findViewById(R.id.layou_ep_phone).setVisibility(View.VISIBLE);
        ((TextView) in_sb_shop.findViewById(R.id.txt_ep_district)).setText(od.getCenterDistrict());
        ((TextView) in_sb_shop.findViewById(R.id.txt_ep_contact)).setText(od.getCenterContact());
        ((TextView) in_sb_shop.findViewById(R.id.txt_ep_phone)).setText(od.getTelephone());
        ((TextView) in_sb_shop.findViewById(R.id.txt_ep_phone)).getPaint().setUnderlineText(true);
        ((TextView) in_sb_shop.findViewById(R.id.txt_ep_phone)).setTextColor(Color.BLUE);
        ((TextView) in_sb_shop.findViewById(R.id.txt_ep_phone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallActivity.startActivity(OrderSubmitActivity.this, od.getCenterName(), od.getTelephone());
            }
        });
        ((TextView) in_sb_shop.findViewById(R.id.txt_ep_address)).setText(od.getCenterAddress());
        // A non-empty center id switches the hint icon and text to the red variant; an empty one
        // keeps the blue variant set above.
        if (!od.getCenterId().equals("")) {// 线下服务中心显示
            img_commodity_hint.setImageResource(R.drawable.service_center_red);
            txt_commodity_hint.setText("卡车联盟线下服务中心");
        }
        // Cleared first so that the price rows, and the rows setView appends after them, are not
        // duplicated if another detail reply arrives.
        layou_sb_time.removeAllViews();
        TextView k = new TextView(this);
        // Common.yuan formats each amount; the deduction row puts a minus sign before the currency
        // sign.
        k.setText("卡米抵扣：-￥" + Common.yuan(od.getKamiPrice()));
        layou_sb_time.addView(k);
        TextView kp = new TextView(this);
        kp.setText("实付金额：￥" + Common.yuan(od.getActuallyPrice()));
        layou_sb_time.addView(kp);
    }

    /**
     * Callers pass the order id, which onCreate reads back under the same "id" key.
     */
    public static void startActivity(Activity activity, String id) {
        Intent intent = new Intent(activity, OrderSubmitActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged with this class name and drops queued replies so none
        // reach the destroyed activity.
        application.getNetwork().cancel(getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen and opens HomeMainActivity instead of going back to whatever
        // launched it; returning true marks the item handled.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            Intent i = new Intent(this, HomeMainActivity.class);
            startActivity(i);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            super();
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // The reference is null once the activity has been collected, and the message is then
            // ignored.
            OrderSubmitActivity activity = (OrderSubmitActivity) reference.get();
            if (activity != null)
                switch (msg.what) {
                    case HandlerWhat.PERSONALORDERDETAIL:
                        Backtrack backtrack = (Backtrack) msg.obj;
                        // On success the data is a JSON array of OrderDetail and only its first
                        // element is shown; any other state shows the server message.
                        if (backtrack.getState().equals("1")) {
                            Gson gson = new Gson();
                            java.util.List<OrderDetail> l = gson.fromJson(backtrack.getData().toString(), new TypeToken<java.util.List<OrderDetail>>() {
                            }.getType());
                            activity.setView(l.get(0));
                        } else {
                            Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case HandlerWhat.PERSONALORDERTRADINGCONFIRM:
                        Backtrack overBacktrack = (Backtrack) msg.obj;
                        if (overBacktrack.getState().equals("1")) {
                            Gson gson = new Gson();
                            java.util.List<OrderDetail> l = gson.fromJson(overBacktrack.getData().toString(), new TypeToken<java.util.List<OrderDetail>>() {
                            }.getType());
                            // Finishing removes this screen from the back stack, so Back from
                            // OverActivity does not return to the order.
                            activity.finish();
                            OverActivity.startActivity(activity);
                        } else {
                            Toast.makeText(activity, overBacktrack.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case HandlerWhat.PERSONALORDERTRADINGCANCEL:
                        Backtrack homeBacktrack = (Backtrack) msg.obj;
                        if (homeBacktrack.getState().equals("1")) {
                            Gson gson = new Gson();
                            java.util.List<OrderDetail> l = gson.fromJson(homeBacktrack.getData().toString(), new TypeToken<java.util.List<OrderDetail>>() {
                            }.getType());
                            // A successful cancel likewise closes this screen and goes to
                            // HomeMainActivity.
                            activity.finish();
                            Intent i = new Intent(activity, HomeMainActivity.class);
                            activity.startActivity(i);
                        } else {
                            Toast.makeText(activity, homeBacktrack.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case HandlerWhat.PERSONALORDERCANCEL_ERROR:
                        // For this error code msg.obj carries the text to show; message codes not
                        // listed in this switch are ignored.
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                }
        }
    }

}
