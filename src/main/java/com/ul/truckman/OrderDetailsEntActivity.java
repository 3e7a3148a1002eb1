/*
 * Shows one enterprise order fetched from the server and offers only the actions that order's
 * state allows. onCreate reads the saved account and token and the order id extra, then binds the
 * views. onStart requests the detail, tagged with the class's simple name, and the reply reaches
 * MyHandler on the main thread, which parses it and calls setView. setView fills the shared header
 * through baseSetView, then sets per state the status text, the time line, extra rows in
 * layou_od_time and the labels and clicks of the two bottom buttons. Cancel and delete requests
 * report back through the same handler, which closes the screen on success, and onDestroy cancels
 * requests by tag and drops queued messages.
 */
package com.ul.truckman;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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
import com.ul.truckman.model.response.OrderEntDetail;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class OrderDetailsEntActivity extends AppCompatActivity {

    /**
     * Request values: each starts empty and onCreate replaces it, phone from the "account"
     * preference, token from "token" and id from the "id" extra.
     */
    private String phone ="";
    private String token ="";
    private String id = "";
    /**
     * Created along with the activity on the main thread, so network replies posted to it run on
     * the UI thread; it keeps the activity only through a weak reference.
     */
    private MyHandler handler = new MyHandler(this);
    private TextView txt_order_num,txt_order_time;
    /**
     * in_od_top is the header container searched for the shared goods views; layou_od_time
     * receives rows that setView builds at runtime, and onStart empties it.
     */
    private LinearLayout in_od_top,layou_od_time;
    /**
     * Bottom action buttons whose label, visibility and click action setView rewrites for each
     * order state.
     */
    private TextView txt_od_left,txt_od_right;
    private TextView txt_order_register,txt_order_chargeback,txt_order_kamiPricei,txt_order_actuallyPrice;
    private YDTApplication application;

    /**
     * The extra key "id" must match what onCreate reads; if the extra is missing, getStringExtra
     * returns null and id holds null.
     */
    public static void startActivity(Activity activity, String id){
        Intent intent = new Intent(activity,OrderDetailsEntActivity.class);
        intent.putExtra("id",id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details_ent);

        // The "account" value is sent as the phone in every request; the state "100" replies in
        // MyHandler clear this same key.
        phone = PreferenceUtils.getPrefString(OrderDetailsEntActivity.this, "account", "");
        token = PreferenceUtils.getPrefString(OrderDetailsEntActivity.this, "token", "");
        id = getIntent().getStringExtra("id");
        application = (YDTApplication) getApplication();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The title is left empty so that only the custom toolbartitle view ("订单详情") shows as the
        // heading.
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbartitle)).setText("订单详情");
        setSupportActionBar(toolbar);
        // The up arrow is answered in onOptionsItemSelected through android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        in_od_top = (LinearLayout) findViewById(R.id.in_od_top);
        layou_od_time = (LinearLayout) findViewById(R.id.layou_od_time);

        txt_order_num = (TextView) findViewById(R.id.txt_order_num);
        txt_order_time = (TextView) findViewById(R.id.txt_order_time);
        txt_order_register = (TextView) findViewById(R.id.txt_order_register);
        // Underlined, so the text reads as a link.
        txt_order_register.getPaint().setUnderlineText(true);
        txt_order_chargeback = (TextView) findViewById(R.id.txt_order_chargeback);
        txt_order_chargeback.getPaint().setUnderlineText(true);

        txt_od_left = (TextView) findViewById(R.id.txt_od_left);
        txt_od_right = (TextView) findViewById(R.id.txt_od_right);
        // baseSetView later writes the Kami deduction line into this view.
        txt_order_kamiPricei = (TextView)findViewById(R.id.txt_order_kamiPricei);

    }

    /**
     * Fills the header fields that every state shares and wires the two underlined links; setView
     * calls it before branching, so a state with no branch still shows the header. Prices pass
     * through Common.yuan and get a "￥" prefix, and the count reads "共N件", so a number of 3 gives
     * "共3件".
     */
    private void baseSetView(final OrderEntDetail od){
        ((TextView)in_od_top.findViewById(R.id.txt_order_id)).setText(od.getCreateTime());

        ImageView goodsImage = (ImageView) in_od_top.findViewById(R.id.img_ordet_img);
        // The image is requested at the view's current width and height, read when the reply
        // arrives.
        application.getNetwork().imageLoader(od.getImg(), goodsImage, goodsImage.getWidth(),goodsImage.getHeight(),Bitmap.Config.ARGB_8888);
        ((TextView)in_od_top.findViewById(R.id.txt_order_goods_name)).setText(od.getGoodsName());
        ((TextView)in_od_top.findViewById(R.id.txt_order_discount_price)).setText("￥" + Common.yuan(od.getDiscountPrice()));
        TextView txt_order_unit_price = (TextView)in_od_top.findViewById(R.id.txt_order_unit_price);
        txt_order_unit_price.setText("￥" + Common.yuan(od.getUnitPrice()));
        // Struck through, marking the unit price as the pre-discount price.
        txt_order_unit_price.getPaint().setStrikeThruText(true);
        ((TextView)in_od_top.findViewById(R.id.txt_order_total)).setText("￥" + Common.yuan(od.getTotal()));
        ((TextView)in_od_top.findViewById(R.id.txt_order_number)).setText("共"+od.getNumber()+"件");

        // Opens the authorization records for od's order id with null as the third argument;
        // setView makes this link visible in states 10 and 15.
        txt_order_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderAuthorizeRecordActivity.startActivity(OrderDetailsEntActivity.this,od.getOrderId(),null);
            }
        });

        // Passes the intent's id, not od.getOrderId(), to the chargeback screen; setView shows
        // this link in state 15.
        txt_order_chargeback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderChargebackEntActivity.startActivity(OrderDetailsEntActivity.this,id);
            }
        });

        txt_order_kamiPricei = (TextView) findViewById(R.id.txt_order_kamiPricei);
        // Deduction shown with a leading minus; the paid amount below is shown as given and is not
        // computed from it here.
        txt_order_kamiPricei.setText("卡米抵扣：-￥"+Common.yuan(od.getKamiPrice()));

        txt_order_actuallyPrice =(TextView) findViewById(R.id.txt_order_actuallyPrice);
        txt_order_actuallyPrice.setText("实付金额：￥"+Common.yuan(od.getActuallyPrice()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, so coming back from the payment, chargeback
        // or authorization screens reloads the order's current state.
        application.getNetwork().companyOrderDetail(handler,new PersonalOrderDetail(phone,id,token),getClass().getSimpleName());
        // Drops rows from an earlier render. The reply comes later as a handler message, so this
        // clearing still runs before setView adds new rows.
        layou_od_time.removeAllViews();
    }

    /**
     * The state string is parsed as an int, so "20" picks the refund application branch. A value
     * with no case leaves the buttons as the layout or an earlier render left them. Each branch
     * rewrites the status, the order number and the time line before setting up the buttons.
     */
    public void setView(final OrderEntDetail od){
        baseSetView(od);
        switch (Integer.valueOf(od.getOrderState())){
            case 0:  //待付款
                baseSetView(od);
                ((TextView)in_od_top.findViewById(R.id.txt_order_state)).setText("待付款");
                txt_order_num.setText("订单编号："+od.getOrderId());
                // Awaiting payment has no time to show; the left button keeps its layout label and
                // asks to confirm a cancellation.
                txt_order_time.setVisibility(View.GONE);
                txt_od_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(OrderDetailsEntActivity.this).setMessage("确认取消订单？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Inside the anonymous listener a bare getClass() would give the
                                // listener's class, so the activity is named here to keep the tag
                                // equal to the one onDestroy cancels.
                                application.getNetwork().companyOrderCancel(handler,new PersonalOrderDetail(phone,id,token),OrderDetailsEntActivity.this.getClass().getSimpleName());
                                dialogInterface.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                    }
                });
                txt_od_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // After payment, returning here triggers onStart, which fetches the new
                        // state.
                        PaymentActivity.startActivity(OrderDetailsEntActivity.this,od.getOrderId());
                    }
                });
                break;
            case 5:  //已取消
                baseSetView(od);
                ((TextView)in_od_top.findViewById(R.id.txt_order_state)).setText("已取消");
                txt_order_num.setText("订单编号："+od.getOrderId());
                txt_order_time.setText("取消时间："+od.getCancelTime());
                // A cancelled order offers only deletion, on the right button.
                txt_od_left.setVisibility(View.GONE);
                txt_od_right.setText("删除订单");
                txt_od_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(OrderDetailsEntActivity.this).setTitle("删除订单").setMessage("确认删除该订单？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                application.getNetwork().companyOrderDelete(handler,new PersonalOrderDetail(phone,id,token),OrderDetailsEntActivity.this.getClass().getSimpleName());
                                dialogInterface.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                    }
                });
                break;
            case 10: //待授权
                baseSetView(od);
                ((TextView)in_od_top.findViewById(R.id.txt_order_state)).setText("待授权");
                txt_order_num.setText("订单编号："+od.getOrderId());
                txt_order_time.setText("支付时间："+od.getPayTime());
                // Runtime row showing how many items can still be authorized; layou_od_time was
                // emptied in onStart, so rows do not pile up across reloads.
                TextView tv0 = new TextView(this);
                tv0.setText("可授权商品数量："+od.getUnAuthNumber());
                layou_od_time.addView(tv0);
                txt_order_register.setVisibility(View.VISIBLE);
                txt_od_left.setText("申请退单");
                txt_od_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OrderChargebackEntActivity.startActivity(OrderDetailsEntActivity.this,id);
                    }
                });
                txt_od_right.setText("授权给我的用户");
                txt_od_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Asks for a quantity before going on to pick a user.
                        showauthorder(od);

                    }
                });
                break;
            case 15:  //已授权
                baseSetView(od);
                ((TextView)in_od_top.findViewById(R.id.txt_order_state)).setText("已授权");
                txt_order_num.setText("订单编号："+od.getOrderId());
                txt_order_time.setText("支付时间："+od.getPayTime());
                txt_order_register.setVisibility(View.VISIBLE);
                // Authorized orders show both links plus pickup counts for the authorized orders.
                txt_order_chargeback.setVisibility(View.VISIBLE);
                TextView tv15 = new TextView(this);
                tv15.setText("可授权商品数量："+od.getUnAuthNumber());
                layou_od_time.addView(tv15);
                TextView tvnoGetOrderNum15 = new TextView(this);
                tvnoGetOrderNum15.setText("待取货订单数量："+od.getNoGetOrderNum());
                layou_od_time.addView(tvnoGetOrderNum15);
                TextView tvnoGetGoodsNum15 = new TextView(this);
                tvnoGetGoodsNum15.setText("待取货商品数量："+od.getNoGetGoodsNum());
                layou_od_time.addView(tvnoGetGoodsNum15);
                TextView tvgetOrderNum15 = new TextView(this);
                tvgetOrderNum15.setText("已取货订单数量："+od.getGetOrderNum());
                layou_od_time.addView(tvgetOrderNum15);
                TextView tvgetGoodsNum15 = new TextView(this);
                tvgetGoodsNum15.setText("已取货商品数量："+od.getGetGoodsNum());
                layou_od_time.addView(tvgetGoodsNum15);

                txt_od_left.setVisibility(View.GONE);
                txt_od_right.setText("删除订单");
                txt_od_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Deletion is blocked while pickups are pending: a count of "2" shows a
                        // toast and sends nothing, while "0" opens the confirmation.
                        if (Integer.valueOf(od.getNoGetOrderNum()) > 0){
                            Toast.makeText(OrderDetailsEntActivity.this,"不可以删除该订单，存在待取货的授权订单",Toast.LENGTH_SHORT).show();
                        }else {
                            // The message warns that deleting also removes the authorized orders
                            // made under this enterprise order.
                            new AlertDialog.Builder(OrderDetailsEntActivity.this).setTitle("删除订单").setMessage("删除订单将一并删除所以该企业订单的授权订单？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    application.getNetwork().companyOrderDelete(handler,new PersonalOrderDetail(phone,id,token),OrderDetailsEntActivity.this.getClass().getSimpleName());
                                    dialogInterface.dismiss();
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).show();
                        }
                    }
                });
                break;
            case 20:  //申请退单
                baseSetView(od);
                ((TextView)in_od_top.findViewById(R.id.txt_order_state)).setText("申请退单");
                txt_order_num.setText("订单编号："+od.getOrderId());
                txt_order_time.setText("支付时间："+od.getPayTime());
                // Refund states add rows in steps: 20 shows the application time, 25 adds the
                // confirmation time and 30 adds the refund time, each followed by the refunded
                // count, amount and returned Kami.
                TextView tv20 = new TextView(this);
                tv20.setText("申请退单时间："+od.getBackApplyTime());
                layou_od_time.addView(tv20);
                TextView tvRefundGoodsNum20 = new TextView(this);
                tvRefundGoodsNum20.setText("退单商品数量："+od.getRefundGoodsNum());
                layou_od_time.addView(tvRefundGoodsNum20);
                TextView tvrefundPrice20 = new TextView(this);
                tvrefundPrice20.setText("退款金额：￥"+Common.yuan(od.getActuallyRefundPrice()));
                layou_od_time.addView(tvrefundPrice20);
                TextView kami20 = new TextView(this);
                kami20.setText("退还卡米："+od.getKami());
                layou_od_time.addView(kami20);
                txt_od_left.setVisibility(View.GONE);
                txt_od_right.setText("授权记录");
                txt_od_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This branch passes "0" as the third argument where the other record
                        // links pass null.
                        OrderAuthorizeRecordActivity.startActivity(OrderDetailsEntActivity.this,od.getOrderId(),"0");
                    }
                });
                break;
            case 25:    //退款中
                baseSetView(od);
                ((TextView)in_od_top.findViewById(R.id.txt_order_state)).setText("退款中");
                txt_order_num.setText("订单编号："+od.getOrderId());
                txt_order_time.setText("支付时间："+od.getPayTime());
                TextView tv25 = new TextView(this);
                tv25.setText("申请退单时间："+od.getBackApplyTime());
                layou_od_time.addView(tv25);
                TextView tvbackConfirmTime25 = new TextView(this);
                tvbackConfirmTime25.setText("确认退单时间："+od.getBackConfirmTime());
                layou_od_time.addView(tvbackConfirmTime25);
                TextView tvRefundGoodsNum25 = new TextView(this);
                tvRefundGoodsNum25.setText("退单商品数量："+od.getRefundGoodsNum());
                layou_od_time.addView(tvRefundGoodsNum25);
                TextView tvrefundPrice25 = new TextView(this);
                tvrefundPrice25.setText("退款金额：￥"+Common.yuan(od.getActuallyRefundPrice()));
                layou_od_time.addView(tvrefundPrice25);
                TextView kami25 = new TextView(this);
                kami25.setText("退还卡米："+od.getKami());
                layou_od_time.addView(kami25);
                txt_od_left.setVisibility(View.GONE);
                txt_od_right.setText("授权记录");
                txt_od_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OrderAuthorizeRecordActivity.startActivity(OrderDetailsEntActivity.this,od.getOrderId(),null);
                    }
                });
                break;
            case 30:  //已退款
                baseSetView(od);
                ((TextView)in_od_top.findViewById(R.id.txt_order_state)).setText("已退款");
                txt_order_num.setText("订单编号："+od.getOrderId());
                txt_order_time.setText("支付时间："+od.getPayTime());
                TextView tv30 = new TextView(this);
                tv30.setText("申请退单时间："+od.getBackApplyTime());
                layou_od_time.addView(tv30);
                TextView tvbackConfirmTime30 = new TextView(this);
                tvbackConfirmTime30.setText("确认退单时间："+od.getBackConfirmTime());
                layou_od_time.addView(tvbackConfirmTime30);
                TextView tvrefundTime30 = new TextView(this);
                tvrefundTime30.setText("退款时间："+od.getRefundTime());
                layou_od_time.addView(tvrefundTime30);
                TextView tvRefundGoodsNum30 = new TextView(this);
                tvRefundGoodsNum30.setText("退单商品数量："+od.getRefundGoodsNum());
                layou_od_time.addView(tvRefundGoodsNum30);
                TextView tvrefundPrice30 = new TextView(this);
                tvrefundPrice30.setText("退款金额：￥"+Common.yuan(od.getActuallyRefundPrice()));
                layou_od_time.addView(tvrefundPrice30);
                TextView kami30 = new TextView(this);
                kami30.setText("退还卡米："+od.getKami());
                layou_od_time.addView(kami30);
                // A refunded order gets both buttons: delete on the left and the authorization
                // records on the right.
                txt_od_left.setText("删除订单");
                txt_od_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new AlertDialog.Builder(OrderDetailsEntActivity.this).setTitle("删除订单").setMessage("删除订单将一并删除所以该企业订单的授权订单？").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                application.getNetwork().companyOrderDelete(handler,new PersonalOrderDetail(phone,id,token),OrderDetailsEntActivity.this.getClass().getSimpleName());
                                dialogInterface.dismiss();
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                    }
                });
                txt_od_right.setText("授权记录");
                txt_od_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OrderAuthorizeRecordActivity.startActivity(OrderDetailsEntActivity.this,od.getOrderId(),null);
                    }
                });
                break;
        }
    }

    /**
     * Dialog asking how many items to authorize, with the remaining count as the hint. An empty
     * entry shows a toast; otherwise the entry and the remaining count are compared as integers.
     * With a remaining count of "5", entering "7" is refused, and entering "5" opens
     * FriendSwitchActivity with "5" and the order id.
     */
    private void  showauthorder(final OrderEntDetail od){
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout =inflater.inflate(R.layout.dialog_auth_order, null);
        final EditText edit_auth_dialog = (EditText)layout.findViewById(R.id.edit_auth_dialog);
        edit_auth_dialog.setHint("剩余"+od.getUnAuthNumber()+"件商品");
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("授权商品数量").setView(layout)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (edit_auth_dialog.getText().toString().equals("")) {
                            Toast.makeText(OrderDetailsEntActivity.this,"数量不能为空",Toast.LENGTH_SHORT).show();
                        }else if(Integer.valueOf(edit_auth_dialog.getText().toString()) > Integer.valueOf(od.getUnAuthNumber())){
                            Toast.makeText(OrderDetailsEntActivity.this,"可授权数量不足",Toast.LENGTH_SHORT).show();
                        }else {
                            FriendSwitchActivity.startActivity(OrderDetailsEntActivity.this,edit_auth_dialog.getText().toString(),od.getOrderId());
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        // Not cancelable, so Back and touches outside do nothing and only the two buttons close
        // it; AlertDialog dismisses it after either button, even when a check fails.
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the up arrow after finishing; other items go to the superclass and
        // return its answer.
        boolean retValue = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                break;
            }
            default :
                retValue = super.onOptionsItemSelected(item);
                break;
        }

        return retValue;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels in-flight requests under this screen's tag and removes queued messages, so no
        // reply reaches the handler after destruction.
        application.getNetwork().cancel(getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static so that a queued message does not keep the activity alive; a reply arriving after the
     * activity is collected is ignored.
     */
    private static class MyHandler extends Handler {

        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            final OrderDetailsEntActivity activity = (OrderDetailsEntActivity) reference.get();
            if (activity != null) {
                switch (msg.what) {

                    // On state "1", data is parsed as a JSON list of OrderEntDetail and only the
                    // first element is shown, so the list must hold at least one item.
                    case HandlerWhat.PERSONALORDERDETAIL: //企业查看订单详情返回值
                        Backtrack backtrack17 = (Backtrack)msg.obj;
                        if (backtrack17.getState().equals("1")){
                            Gson gson = new Gson();
                            List<OrderEntDetail> l = gson.fromJson(backtrack17.getData().toString(),
                                    new TypeToken<List<OrderEntDetail>>() {}.getType());
                            activity.setView(l.get(0));
                        }else if (backtrack17.getState().equals("100")) {
                            PreferenceUtils.setPrefString(activity, "account", "");
                            Intent i = new Intent(activity,InitActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                            Toast.makeText(activity, backtrack17.getMsg(), Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(activity, backtrack17.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // Cancel reply: on success, shows the message and closes the screen.
                    case HandlerWhat.PERSONALORDERCANCEL:
                        Backtrack backtrack18 = (Backtrack)msg.obj;
                        if (backtrack18.getState().equals("1")){
                            Toast.makeText(activity, backtrack18.getMsg(), Toast.LENGTH_SHORT).show();
                            activity.finish();
                        }else if (backtrack18.getState().equals("100")) {
                            PreferenceUtils.setPrefString(activity, "account", "");
                            Intent i = new Intent(activity,InitActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                            Toast.makeText(activity, backtrack18.getMsg(), Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(activity, backtrack18.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // Error replies carry text in obj, which is shown as it is.
                    case HandlerWhat.PERSONALORDERDETAIL_ERROR:
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case HandlerWhat.PERSONALORDERCANCEL_ERROR:
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;

                    // Handled the same way as the cancel and delete replies: on state "1" it shows
                    // the message and finishes.
                    case 23:
                        Backtrack backtrack23 = (Backtrack)msg.obj;
                        if (backtrack23.getState().equals("1")){
                            Toast.makeText(activity, backtrack23.getMsg(), Toast.LENGTH_SHORT).show();
                            activity.finish();
                        }else if (backtrack23.getState().equals("100")) {
                            PreferenceUtils.setPrefString(activity, "account", "");
                            Intent i = new Intent(activity,InitActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                            Toast.makeText(activity, backtrack23.getMsg(), Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(activity, backtrack23.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // Delete reply: on success, the screen closes, since the order is gone.
                    case HandlerWhat.PERSONALORDERDELETE:
                        Backtrack backtrack24 = (Backtrack)msg.obj;
                        if (backtrack24.getState().equals("1")){
                            Toast.makeText(activity, backtrack24.getMsg(), Toast.LENGTH_SHORT).show();
                            activity.finish();
                        }else if (backtrack24.getState().equals("100")) {
                            PreferenceUtils.setPrefString(activity, "account", "");
                            Intent i = new Intent(activity,InitActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                            Toast.makeText(activity, backtrack24.getMsg(), Toast.LENGTH_LONG).show();
                        }else {
                            Toast.makeText(activity, backtrack24.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        break;

                }
            }
        }
    }

}
