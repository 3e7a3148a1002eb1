/*
 * Shows one personal order and the actions its state allows. The order id arrives as an intent
 * extra, and onStart asks the application's network object for the order detail. The reply comes
 * back through MyHandler, which parses it and calls setView. setView calls baseSetView for the
 * goods, price and service-center block, then adds state-specific rows to layou_od_time and
 * rewires the two bottom buttons. Cancel and delete requests use the same network object and
 * handler: state "1" closes the screen, and "100" clears the saved account and opens InitActivity.
 * Requests are tagged with the class's simple name so onDestroy can cancel them.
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
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ul.truckman.frame.Common;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.PersonalOrderDetail;
import com.ul.truckman.model.response.OrderDetail;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 订单详情页面
 *
 */
public class OrderDetailsActivity extends AppCompatActivity {
    /**
     * in_od_top holds the state label, goods and price widgets, and in_od_shop holds the
     * service-center fields. layou_od_time is emptied and refilled with plain TextView rows each
     * time an order is shown.
     */
    private LinearLayout in_od_top, layou_od_time, in_od_shop, layou_hint;
    private TextView txt_od_left, txt_od_right,txt_commodity_hint;
    private ImageView img_commodity_hint;
    /**
     * Map page for the order's service center. It sits inside od_scrollView, so the touch listener
     * set in onCreate decides which of the two handles a drag.
     */
    private WebView wv_od;
    /**
     * Source of getNetwork(), which every request, cancellation and image load in this class goes
     * through.
     */
    private YDTApplication application;
    private ScrollView od_scrollView;
    // 电话、令牌、订单编号
    private String phone = "", token = "", id = "";
    /**
     * Passed with every request so that replies arrive in MyHandler.handleMessage. It is built
     * when the activity object is constructed, so it uses that thread's Looper.
     */
    private MyHandler handler = new MyHandler(OrderDetailsActivity.this);

    /**
     * Launch helper that stores the order id under the "id" key, which onCreate reads back, so
     * callers need not know the key.
     */
    public static void startActivity(Activity activity, String id) {
        Intent intent = new Intent(activity, OrderDetailsActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // phone and token come from saved preferences and fall back to "" when nothing was saved.
        // Together with id they form every PersonalOrderDetail sent from this screen.
        phone = PreferenceUtils.getPrefString(OrderDetailsActivity.this, "account", "");
        token = PreferenceUtils.getPrefString(OrderDetailsActivity.this, "token", "");
        // This is null if the activity was started without the "id" extra, for example not through
        // startActivity above.
        id = getIntent().getStringExtra("id");
        application = (YDTApplication) getApplication();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbartitle)).setText("订单详情");
        // setSupportActionBar must run before getSupportActionBar, which returns null otherwise.
        // The up arrow it enables arrives as android.R.id.home in onOptionsItemSelected.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        od_scrollView = (ScrollView) findViewById(R.id.od_scrollView);
        in_od_top = (LinearLayout) findViewById(R.id.in_od_top);
        layou_od_time = (LinearLayout) findViewById(R.id.layou_od_time);
        in_od_shop = (LinearLayout) findViewById(R.id.in_od_shop);
        layou_hint = (LinearLayout) findViewById(R.id.layou_hint);
        txt_commodity_hint = (TextView) findViewById(R.id.txt_commodity_hint);
        img_commodity_hint = (ImageView) findViewById(R.id.img_commodity_hint);
        wv_od = (WebView) findViewById(R.id.wv_od);
        wv_od.setFocusable(false);
        wv_od.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {//抬起时恢复ScrollView拦截，其余时候禁止
                    od_scrollView.requestDisallowInterceptTouchEvent(false);
                } else {
                    od_scrollView.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the event unconsumed, so the WebView still gets every
                // touch and can pan the map. The listener only switches the parent's interception
                // on and off.
                return false;
            }
        });

        txt_od_left = (TextView) findViewById(R.id.txt_od_left);
        txt_od_right = (TextView) findViewById(R.id.txt_od_right);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The request is made in onStart rather than onCreate, so the order is fetched again
        // whenever the screen comes back into view. For example, after the payment or chargeback
        // screen opened from here finishes, the state label and buttons reflect the new order
        // state.
        application.getNetwork().personalOrderDetail(handler, new PersonalOrderDetail(phone, id, token), getClass().getSimpleName());
        // Clears the rows at once, before the reply arrives. baseSetView clears them again when it
        // runs, so rows from two loads never pile up.
        layou_od_time.removeAllViews();
    }

    /**
     * 设置订单详情界面布局
     *
     * @param od 订单详情Bean
     */
    private void setView(final OrderDetail od) {
        // orderState is a numeric string. A non-numeric value makes Integer.valueOf throw. A
        // number with no matching case runs nothing, not even baseSetView, so the views keep what
        // they showed before.
        switch (Integer.valueOf(od.getOrderState())) {
            // State 0, awaiting payment, adds only the order-number row. The left button asks
            // before sending a cancel request, and the right one opens payment. This case sets no
            // button text.
            case 0:
                baseSetView(od);
                ((TextView) in_od_top.findViewById(R.id.txt_order_state)).setText("待付款");
                TextView tv = new TextView(OrderDetailsActivity.this);
                tv.setText("订单编号：" + od.getOrderId());
                layou_od_time.addView(tv);

                txt_od_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(OrderDetailsActivity.this)
                                .setMessage("确认取消订单？")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The tag is taken from OrderDetailsActivity.this because
                                        // a plain getClass() here would be the anonymous
                                        // listener's class. Its simple name is empty, so onDestroy
                                        // could not cancel this request by tag.
                                        application.getNetwork().personalOrderCancel(handler, new PersonalOrderDetail(phone, id, token), OrderDetailsActivity.this.getClass().getSimpleName());
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                });

                txt_od_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the order id from the reply rather than the id field from the
                        // intent.
                        PaymentActivity.startActivity(OrderDetailsActivity.this,od.getOrderId());
                    }
                });
                break;
            // State 5, awaiting pickup, shows the pickup password in red at size 16 above the
            // order number and payment time. The left button opens the chargeback screen for the
            // intent's id, and the right one starts navigation to the service center.
            case 5:
                baseSetView(od);
                ((TextView) in_od_top.findViewById(R.id.txt_order_state)).setText("待取货");
                TextView tvmima5 = new TextView(OrderDetailsActivity.this);
                tvmima5.setText("取货密码：" + od.getPassWord());
                tvmima5.setTextColor(Color.RED);
                tvmima5.setTextSize(16);
                layou_od_time.addView(tvmima5);
                TextView tv5 = new TextView(OrderDetailsActivity.this);
                tv5.setText("订单编号：" + od.getOrderId());
                layou_od_time.addView(tv5);
                TextView tvzhifu5 = new TextView(OrderDetailsActivity.this);
                tvzhifu5.setText("支付时间：" + od.getPayTime());
                layou_od_time.addView(tvzhifu5);

                txt_od_left.setText("申请退单");
                txt_od_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderChargebackPsnActivity.startActivity(OrderDetailsActivity.this,id);
                    }
                });
                txt_od_right.setText("导航到线下服务中心");
                txt_od_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Latitude and longitude arrive as strings and are parsed with
                        // Double.valueOf each time the button is tapped. The center's district
                        // string is passed along with them.
                        Common.startNavi(Double.valueOf(od.getCenterLatitude()), Double.valueOf(od.getCenterLongitude()), OrderDetailsActivity.this, od.getCenterDistrict());
                    }
                });
                break;
            // State 10, picked up, lists the password, order number, payment time and finish time.
            // The left button confirms and then deletes, and the right one navigates.
            case 10:
                baseSetView(od);
                ((TextView) in_od_top.findViewById(R.id.txt_order_state)).setText("已取货");
                TextView tvmima10 = new TextView(OrderDetailsActivity.this);
                tvmima10.setText("取货密码：" + od.getPassWord());
                layou_od_time.addView(tvmima10);
                TextView tvxiadan10 = new TextView(OrderDetailsActivity.this);
                tvxiadan10.setText("订单编号：" + od.getOrderId());
                layou_od_time.addView(tvxiadan10);
                TextView tvzhifu10 = new TextView(OrderDetailsActivity.this);
                tvzhifu10.setText("支付时间：" + od.getPayTime());
                layou_od_time.addView(tvzhifu10);

                TextView tvjiaoyi15 = new TextView(OrderDetailsActivity.this);
                tvjiaoyi15.setText("完成时间：" + od.getFinishTime());
                layou_od_time.addView(tvjiaoyi15);

                txt_od_left.setText("删除订单");
                txt_od_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(OrderDetailsActivity.this)
                                .setMessage("确认删除订单？")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        application.getNetwork().personalOrderDelete(handler, new PersonalOrderDetail(phone, id, token), OrderDetailsActivity.this.getClass().getSimpleName());
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                });
                txt_od_right.setText("导航到线下服务中心");
                txt_od_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Common.startNavi(Double.valueOf(od.getCenterLatitude()), Double.valueOf(od.getCenterLongitude()), OrderDetailsActivity.this, od.getCenterDistrict());
                    }
                });
                break;
            // State 15, cancelled, shows the order number and cancel time, hides the left button,
            // and puts delete on the right button.
            case 15:
                baseSetView(od);
                ((TextView) in_od_top.findViewById(R.id.txt_order_state)).setText("已取消");
                TextView tv15 = new TextView(OrderDetailsActivity.this);
                tv15.setText("订单编号：" + od.getOrderId());
                layou_od_time.addView(tv15);
                TextView tvquxiao15 = new TextView(OrderDetailsActivity.this);
                tvquxiao15.setText("取消时间：" + od.getCancelTime());
                layou_od_time.addView(tvquxiao15);

                txt_od_left.setVisibility(View.GONE);

                txt_od_right.setText("删除订单");
                txt_od_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(OrderDetailsActivity.this)
                                .setMessage("确认删除订单")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        application.getNetwork().personalOrderDelete(handler, new PersonalOrderDetail(phone, id, token), OrderDetailsActivity.this.getClass().getSimpleName());
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                });
                break;
            // State 20 adds the chargeback application time after the payment time, hides the left
            // button, and leaves only navigation on the right.
            case 20:
                baseSetView(od);
                ((TextView) in_od_top.findViewById(R.id.txt_order_state)).setText("申请退单");
                TextView tvmima20 = new TextView(OrderDetailsActivity.this);
                tvmima20.setText("取货密码：" + od.getPassWord());
                layou_od_time.addView(tvmima20);
                TextView tv20 = new TextView(OrderDetailsActivity.this);
                tv20.setText("订单编号：" + od.getOrderId());
                layou_od_time.addView(tv20);
                TextView tvzhifu20 = new TextView(OrderDetailsActivity.this);
                tvzhifu20.setText("支付时间：" + od.getPayTime());
                layou_od_time.addView(tvzhifu20);

                TextView tvshengqingtudan20 = new TextView(OrderDetailsActivity.this);
                tvshengqingtudan20.setText("申请退单时间：" + od.getBackApplyTime());
                layou_od_time.addView(tvshengqingtudan20);

                txt_od_left.setVisibility(View.GONE);

                txt_od_right.setText("导航到线下服务中心");
                txt_od_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Common.startNavi(Double.valueOf(od.getCenterLatitude()), Double.valueOf(od.getCenterLongitude()), OrderDetailsActivity.this, od.getCenterDistrict());
                    }
                });
                break;
            // State 25 lists the same rows as state 20 plus the chargeback confirmation time,
            // again with only navigation offered.
            case 25:
                baseSetView(od);
                ((TextView) in_od_top.findViewById(R.id.txt_order_state)).setText("退款中");
                TextView tvmima25 = new TextView(OrderDetailsActivity.this);
                tvmima25.setText("取货密码：" + od.getPassWord());
                layou_od_time.addView(tvmima25);
                TextView tv25 = new TextView(OrderDetailsActivity.this);
                tv25.setText("订单编号：" + od.getOrderId());
                layou_od_time.addView(tv25);
                TextView tvzhifu25 = new TextView(OrderDetailsActivity.this);
                tvzhifu25.setText("支付时间：" + od.getPayTime());
                layou_od_time.addView(tvzhifu25);
                TextView tvshengqingtudan25 = new TextView(OrderDetailsActivity.this);
                tvshengqingtudan25.setText("申请退单时间：" + od.getBackApplyTime());
                layou_od_time.addView(tvshengqingtudan25);

                TextView tvquerentudan25 = new TextView(OrderDetailsActivity.this);
                tvquerentudan25.setText("确认退单时间：" + od.getBackConfirmTime());
                layou_od_time.addView(tvquerentudan25);
                txt_od_left.setVisibility(View.GONE);

                txt_od_right.setText("导航到线下服务中心");
                txt_od_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Common.startNavi(Double.valueOf(od.getCenterLatitude()), Double.valueOf(od.getCenterLongitude()), OrderDetailsActivity.this, od.getCenterDistrict());
                    }
                });
                break;
            // State 30 shows every timestamp through the refund time. Counting the two rows from
            // baseSetView, layou_od_time ends with eight rows: deduction, paid, password, number,
            // payment, application, confirmation and refund time. The left button deletes and the
            // right one navigates.
            case 30:
                baseSetView(od);
                ((TextView) in_od_top.findViewById(R.id.txt_order_state)).setText("已退款");
                TextView tvmima30 = new TextView(OrderDetailsActivity.this);
                tvmima30.setText("取货密码：" + od.getPassWord());
                layou_od_time.addView(tvmima30);
                TextView tv30 = new TextView(OrderDetailsActivity.this);
                tv30.setText("订单编号：" + od.getOrderId());
                layou_od_time.addView(tv30);
                TextView tvzhifu30 = new TextView(OrderDetailsActivity.this);
                tvzhifu30.setText("支付时间：" + od.getPayTime());
                layou_od_time.addView(tvzhifu30);
                TextView tvshengqingtudan30 = new TextView(OrderDetailsActivity.this);
                tvshengqingtudan30.setText("申请退单时间：" + od.getBackApplyTime());
                layou_od_time.addView(tvshengqingtudan30);

                TextView tvquerentudan30 = new TextView(OrderDetailsActivity.this);
                tvquerentudan30.setText("确认退单时间：" + od.getBackConfirmTime());
                layou_od_time.addView(tvquerentudan30);
                TextView tvtukuang30 = new TextView(OrderDetailsActivity.this);
                tvtukuang30.setText("退款时间：" + od.getRefundTime());
                layou_od_time.addView(tvtukuang30);

                txt_od_left.setText("删除订单");
                txt_od_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(OrderDetailsActivity.this)
                                .setMessage("确认删除订单？")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        application.getNetwork().personalOrderDelete(handler, new PersonalOrderDetail(phone, id, token), OrderDetailsActivity.this.getClass().getSimpleName());
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                });
                txt_od_right.setText("导航到线下服务中心");
                txt_od_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Common.startNavi(Double.valueOf(od.getCenterLatitude()), Double.valueOf(od.getCenterLongitude()), OrderDetailsActivity.this, od.getCenterDistrict());
                    }
                });
                break;
            // State 35 shows the order number and payment time. The left button deletes and the
            // right one navigates, but only when a latitude is present.
            case 35:
                baseSetView(od);
                ((TextView) in_od_top.findViewById(R.id.txt_order_state)).setText("已当面取货");
                TextView tv35 = new TextView(OrderDetailsActivity.this);
                tv35.setText("订单编号：" + od.getOrderId());
                layou_od_time.addView(tv35);

                TextView tvzhifu35 = new TextView(OrderDetailsActivity.this);
                tvzhifu35.setText("支付时间：" + od.getPayTime());
                layou_od_time.addView(tvzhifu35);
                txt_od_left.setText("删除订单");
                txt_od_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(OrderDetailsActivity.this)
                                .setMessage("确认删除订单？")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        application.getNetwork().personalOrderDelete(handler, new PersonalOrderDetail(phone, id, token), OrderDetailsActivity.this.getClass().getSimpleName());
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                });
                txt_od_right.setText("导航到线下服务中心");
                txt_od_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty latitude makes the tap do nothing, so Double.valueOf is never
                        // given "" here.
                        if (!od.getCenterLatitude().equals("")) {
                            Common.startNavi(Double.valueOf(od.getCenterLatitude()), Double.valueOf(od.getCenterLongitude()), OrderDetailsActivity.this, od.getCenterDistrict());
                        }
                    }
                });
                break;
            // State 40 uses the same label as state 35 but offers no navigation: delete moves to
            // the right button and the left one is hidden.
            case 40:
                baseSetView(od);
                ((TextView) in_od_top.findViewById(R.id.txt_order_state)).setText("已当面取货");
                TextView tv40 = new TextView(OrderDetailsActivity.this);
                tv40.setText("订单编号：" + od.getOrderId());
                layou_od_time.addView(tv40);

                TextView tvzhifu40 = new TextView(OrderDetailsActivity.this);
                tvzhifu40.setText("支付时间：" + od.getPayTime());
                layou_od_time.addView(tvzhifu40);

                txt_od_right.setText("删除订单");
                txt_od_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(OrderDetailsActivity.this)
                                .setMessage("确认删除订单？")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        application.getNetwork().personalOrderDelete(handler, new PersonalOrderDetail(phone, id, token), OrderDetailsActivity.this.getClass().getSimpleName());
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                });

                // Hiding must come after baseSetView, which makes the left button visible again on
                // every call. Each case therefore calls baseSetView first and then adjusts.
                txt_od_left.setVisibility(View.GONE);
                break;
        }

    }

    /**
     * 公共样式显示
     *
     * @param od 订单详情Bean
     */
    private void baseSetView(final OrderDetail od) {
        ((TextView) in_od_top.findViewById(R.id.txt_order_id)).setText(od.getCreateTime());
        // The loader is given the view's current width and height and asks for an ARGB_8888 bitmap
        // of the goods image.
        ImageView goodsImage = (ImageView) in_od_top.findViewById(R.id.img_ordet_img);
        application.getNetwork().imageLoader(od.getImg(), goodsImage, goodsImage.getWidth(), goodsImage.getHeight(), Bitmap.Config.ARGB_8888);
        ((TextView) in_od_top.findViewById(R.id.txt_order_goods_name)).setText(od.getGoodsName());
        ((TextView) in_od_top.findViewById(R.id.txt_order_discount_price)).setText("￥" + Common.yuan(od.getDiscountPrice()));
        TextView txt_order_unit_price = (TextView) in_od_top.findViewById(R.id.txt_order_unit_price);
        // The unit price, like the discount price and the total, is formatted by Common.yuan and
        // prefixed with the currency sign.
        txt_order_unit_price.setText("￥" + Common.yuan(od.getUnitPrice()));
        // The crossed-out unit price sits next to the discount price.
        txt_order_unit_price.getPaint().setStrikeThruText(true);
        ((TextView) in_od_top.findViewById(R.id.txt_order_total)).setText("￥" + Common.yuan(od.getTotal()));
        ((TextView) in_od_top.findViewById(R.id.txt_order_number)).setText("共" + od.getNumber() + "件");

        // The hint row is first reset to the partner look, with the blue icon and its text. It is
        // switched below only if the order names a service center, so a previous order's red look
        // never carries over.
        layou_hint.setVisibility(View.VISIBLE);
        img_commodity_hint.setImageResource(R.drawable.service_center_blue);
        txt_commodity_hint.setText("卡车联盟合作服务商");
        // The phone row is shown, and the number is drawn underlined in blue and made tappable. A
        // tap opens CallActivity with the center name and number.
        in_od_shop.findViewById(R.id.layou_ep_phone).setVisibility(View.VISIBLE);
        ((TextView) in_od_shop.findViewById(R.id.txt_ep_district)).setText(od.getCenterName());
        ((TextView) in_od_shop.findViewById(R.id.txt_ep_contact)).setText(od.getCenterContact());
        ((TextView) in_od_shop.findViewById(R.id.txt_ep_phone)).setText(od.getTelephone());
        ((TextView) in_od_shop.findViewById(R.id.txt_ep_phone)).getPaint().setUnderlineText(true);
        ((TextView) in_od_shop.findViewById(R.id.txt_ep_phone)).setTextColor(Color.BLUE);
        ((TextView) in_od_shop.findViewById(R.id.txt_ep_phone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallActivity.startActivity(OrderDetailsActivity.this, od.getCenterName(), od.getTelephone());
            }
        });
        ((TextView) in_od_shop.findViewById(R.id.txt_ep_address)).setText(od.getCenterAddress());
        // An empty center id keeps the partner look and loads no map page. Otherwise JavaScript is
        // enabled for the map page, the page is loaded with the center id as its query value, and
        // the hint switches to the red icon and offline-center text.
        if (!od.getCenterId().equals("")) {
            wv_od.getSettings().setJavaScriptEnabled(true);
            wv_od.loadUrl("http://app.service.example:8810/site/baiduMap.do?centerId=" + od.getCenterId());
            img_commodity_hint.setImageResource(R.drawable.service_center_red);
            txt_commodity_hint.setText("卡车联盟线下服务中心");
        }
        // Clearing here makes repeated calls start from the same two rows, deduction then amount
        // paid, whatever the order state is. The left button, hidden by some states, shows again
        // for a state that uses it.
        layou_od_time.removeAllViews();
        txt_od_left.setVisibility(View.VISIBLE);
        // Because the rows were just cleared, the deduction row is always first. It puts a minus
        // sign before the formatted kami price, and the paid amount follows. For state 0 the
        // finished list is deduction, paid, then order number: three rows.
        TextView k = new TextView(OrderDetailsActivity.this);
        k.setText("卡米抵扣：-￥" + Common.yuan(od.getKamiPrice()));
        layou_od_time.addView(k);
        TextView kp = new TextView(OrderDetailsActivity.this);
        kp.setText("实付金额：￥" + Common.yuan(od.getActuallyPrice()));
        layou_od_time.addView(kp);
    }

    /**
     * 菜单、返回键响应
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled here by finishing and reports true. Any other item's result
        // comes from the superclass.
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels in-flight requests by the same tag they were sent with. Removing every callback
        // and message with a null token then drops replies already queued, so none reach
        // handleMessage after the activity is destroyed.
        application.getNetwork().cancel(getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 为了防止内存泄露，使用Handler提取外部类，并设计成静态类
     *
     */
    private static class MyHandler extends Handler {
        // 添加弱引用
        private WeakReference<Context> reference;

        /**
         * Only a weak reference to the activity is held, so a reply still queued does not keep a
         * finished activity in memory.
         */
        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, get() returns null and the message is dropped
            // without effect.
            OrderDetailsActivity activity = (OrderDetailsActivity) reference.get();
            if (activity != null) {
                switch (msg.what) {
                    // Both failures carry a displayable object in msg.obj; only its toString
                    // text is shown.
                    case HandlerWhat.PERSONALORDERCANCEL_ERROR:
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case HandlerWhat.PERSONALORDERDETAIL_ERROR:
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case HandlerWhat.PERSONALORDERDETAIL: {
                        // Success replies carry a Backtrack. Its state string picks the branch:
                        // "1" for success, "100" for a sign-out, anything else for a message-only
                        // failure.
                        Backtrack info = (Backtrack) msg.obj;
                        if (info.getState().equals("1")) {
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass captures the generic type
                            // List<OrderDetail>, which a plain Class object cannot express, so
                            // Gson builds OrderDetail elements.
                            Type type = new TypeToken<List<OrderDetail>>() {
                            }.getType();
                            // The data's toString text is parsed as a JSON array. Only the first
                            // element is shown, so the array must hold at least one order.
                            List<OrderDetail> l = gson.fromJson(info.getData().toString(), type);
                            activity.setView(l.get(0));
                        } else if (info.getState().equals("100")) {
                            // State "100" clears only the saved account, not the token. It then
                            // starts InitActivity with NEW_TASK and CLEAR_TOP, so any activities
                            // above an existing InitActivity in the task are closed, and shows the
                            // server's message as a long toast.
                            PreferenceUtils.setPrefString(activity, "account", "");
                            Intent i = new Intent(activity, InitActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(i);
                            Toast.makeText(activity, info.getMsg(), Toast.LENGTH_LONG).show();
                        } else {
                            // Any other state keeps the page as it is and shows the server's
                            // message as a short toast.
                            Toast.makeText(activity, info.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    // A successful cancel shows the server's message and finishes, returning to
                    // the previous screen, rather than reloading this one.
                    case HandlerWhat.PERSONALORDERCANCEL: {
                        Backtrack info = (Backtrack) msg.obj;
                        if (info.getState().equals("1")) {//1代表成功
                            Toast.makeText(activity, info.getMsg(), Toast.LENGTH_SHORT).show();
                            activity.finish();
                        } else if (info.getState().equals("100")) {
                            PreferenceUtils.setPrefString(activity, "account", "");
                            Intent i = new Intent(activity, InitActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(i);
                            Toast.makeText(activity, info.getMsg(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, info.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    // A message whose what is the literal 23 is handled exactly like the cancel
                    // and delete replies.
                    case 23: {
                        Backtrack info = (Backtrack) msg.obj;
                        if (info.getState().equals("1")) {//1代表成功
                            Toast.makeText(activity, info.getMsg(), Toast.LENGTH_SHORT).show();
                            activity.finish();
                        } else if (info.getState().equals("100")) {
                            PreferenceUtils.setPrefString(activity, "account", "");
                            Intent i = new Intent(activity, InitActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(i);
                            Toast.makeText(activity, info.getMsg(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, info.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    // A successful delete also closes the screen, because the order it showed no
                    // longer applies.
                    case HandlerWhat.PERSONALORDERDELETE: {
                        Backtrack info = (Backtrack) msg.obj;
                        if (info.getState().equals("1")) {//1代表成功
                            Toast.makeText(activity, info.getMsg(), Toast.LENGTH_SHORT).show();
                            activity.finish();
                        } else if (info.getState().equals("100")) {
                            PreferenceUtils.setPrefString(activity, "account", "");
                            Intent i = new Intent(activity, InitActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(i);
                            Toast.makeText(activity, info.getMsg(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, info.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                    // Other message codes are ignored.
                    default:
                        break;
                }
            }
        }
    }
}
