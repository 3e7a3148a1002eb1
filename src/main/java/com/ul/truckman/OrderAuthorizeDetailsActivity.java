/*
 * Shows the details of one authorized order. The screen is opened with an order id and a flag,
 * asks the app's network object for the details in onStart, and fills its views when the reply
 * reaches MyHandler. The handler parses the reply's data with Gson and passes the first entry to
 * setView. setView calls baseSetView for the parts shared by every state, then adds rows for the
 * order's state and binds the two bottom buttons. Those buttons send cancel or delete requests
 * whose replies come back through the same handler, where a success closes the screen. Each
 * detail, cancel and delete request is tagged with the activity's simple class name, so onDestroy
 * can cancel them together.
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
import android.widget.CheckBox;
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
import com.ul.truckman.model.response.OrderAuthorDetail;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Expects an "id" extra. The optional "flag" extra, false when absent, chooses the personal rather
 * than the company detail request and changes how some views are shown.
 */
public class OrderAuthorizeDetailsActivity extends AppCompatActivity {

    private TextView txt_od_left;
    private TextView txt_od_right;
    /**
     * Included header layout; baseSetView and setView look up the order fields inside it by id.
     */
    private LinearLayout in_od_top;
    /**
     * Container for the rows that setView builds for each state; onStart clears it, so a refetch
     * does not stack a second set of rows.
     */
    private LinearLayout layou_od_time;
    private LinearLayout in_od_shop;
    private ImageView img_otherInfo;
    private TextView  shouquanshijian;
    private TextView txt_name;
    private TextView txt_phone;
    private TextView txt_carnum;
    private CheckBox childBox;
    private WebView wv_od;
    private ScrollView od_scrollView;

    /**
     * Gives access to the shared network object used for every request and for the image load.
     */
    private YDTApplication application;
    /**
     * Created with this activity and passed to each network call as the target for its reply.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * Holds the activity only through a WeakReference, so a reply that arrives after the activity
     * is gone is dropped by the null check instead of keeping the activity alive.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Backtrack backtrack;
            Intent i;
            // The reference is always created from this activity, so the cast holds.
            OrderAuthorizeDetailsActivity activity = (OrderAuthorizeDetailsActivity) reference.get();
            if (activity != null) {
                switch (msg.what) {
                    // Error messages carry a displayable object in obj, which is shown as-is
                    // through toString.
                    case HandlerWhat.PERSONALORDERDETAIL_ERROR:
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case HandlerWhat.PERSONALORDERCANCEL_ERROR:
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case HandlerWhat.PERSONALORDERDETAIL://订单授权详情
                        backtrack = (Backtrack) msg.obj;
                        // State "1" means success. The data is turned back into a string and
                        // parsed as a list of OrderAuthorDetail. Only the first entry is shown, so
                        // the list must not be empty.
                        if (backtrack.getState().equals("1")) {
                            Gson gson = new Gson();
                            List<OrderAuthorDetail> l = gson.fromJson(backtrack.getData().toString(), new TypeToken<List<OrderAuthorDetail>>() {
                            }.getType());
                            activity.setView(l.get(0));
                        } else if (backtrack.getState().equals("100")) {
                            PreferenceUtils.setPrefString(activity, "account", "");
                            i = new Intent(activity, InitActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                            Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Cancel reply: on success the message is shown and finish closes the screen;
                    // any other state only shows the message.
                    case HandlerWhat.PERSONALORDERCANCEL:
                        backtrack = (Backtrack) msg.obj;
                        if (backtrack.getState().equals("1")) {
                            Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_SHORT).show();
                            activity.finish();
                        } else if (backtrack.getState().equals("100")) {
                            PreferenceUtils.setPrefString(activity, "account", "");
                            i = new Intent(activity, InitActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                            Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Messages with what 23 are handled exactly like the cancel and delete
                    // replies.
                    case 23:
                        backtrack = (Backtrack) msg.obj;
                        if (backtrack.getState().equals("1")) {
                            Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_SHORT).show();
                            activity.finish();
                        } else if (backtrack.getState().equals("100")) {
                            PreferenceUtils.setPrefString(activity, "account", "");
                            i = new Intent(activity, InitActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                            Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Delete reply, with the same three-way handling as cancel.
                    case HandlerWhat.PERSONALORDERDELETE:
                        backtrack = (Backtrack) msg.obj;
                        if (backtrack.getState().equals("1")) {
                            Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_SHORT).show();
                            activity.finish();
                        } else if (backtrack.getState().equals("100")) {
                            PreferenceUtils.setPrefString(activity, "account", "");
                            i = new Intent(activity, InitActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                            Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Opens the details with only an id, so flag falls back to false in onCreate and the company
     * detail request is used.
     */
    public static void startActivity(Activity activity, String id) {
        Intent intent = new Intent(activity, OrderAuthorizeDetailsActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    /**
     * Same as the overload above, but also passes flag; true selects the personal detail request
     * in onStart.
     */
    public static void startActivity(Activity activity, String id, boolean flag) {
        Intent intent = new Intent(activity, OrderAuthorizeDetailsActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("flag", flag);
        activity.startActivity(intent);
    }

    /**
     * Filled in onCreate from preferences and the intent; phone, id and token are copied into
     * every PersonalOrderDetail request this screen sends.
     */
    private String phone = "";
    private String token = "";
    private String id = "";
    private boolean flag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_authorize_details);
        phone = PreferenceUtils.getPrefString(this, "account", "");
        token = PreferenceUtils.getPrefString(this, "token", "");
        // getStringExtra returns null when the caller passed no id, and that null replaces the
        // initial value.
        id = getIntent().getStringExtra("id");
        flag = getIntent().getBooleanExtra("flag", false);
        application = (YDTApplication) getApplication();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbartitle)).setText("订单详情");
        setSupportActionBar(toolbar);
        // Enables the up arrow, whose android.R.id.home click onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        od_scrollView= (ScrollView) findViewById(R.id.od_scrollView);
        in_od_top = (LinearLayout) findViewById(R.id.in_od_top);
        layou_od_time = (LinearLayout) findViewById(R.id.layou_od_time);
        in_od_shop = (LinearLayout) findViewById(R.id.in_od_shop);
        wv_od = (WebView) findViewById(R.id.wv_od);
        wv_od.setFocusable(false);
        // keep the scroll view from stealing touch gestures while the map is being dragged
        wv_od.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While a gesture is in progress the scroll view is told not to intercept, and on
                // ACTION_UP interception is allowed again. Returning false leaves the event to the
                // WebView's own handling.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    od_scrollView. requestDisallowInterceptTouchEvent(false);
                } else {
                    od_scrollView. requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
        txt_od_left = (TextView) findViewById(R.id.txt_od_left);
        txt_od_right = (TextView) findViewById(R.id.txt_od_right);
    }


    /**
     * Runs on each start, so coming back to this screen fetches the details again and rebuilds the
     * rows.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (flag) {
            application.getNetwork().personalAuthOrderDetail(handler, new PersonalOrderDetail(phone, id,token), getClass().getSimpleName());
        } else {
            application.getNetwork().companyAuthOrderDetail(handler, new PersonalOrderDetail(phone, id,token), getClass().getSimpleName());

        }
        // The rows are added only when the detail reply is handled, so clearing them here stops a
        // refetch from adding a duplicate set.
        layou_od_time.removeAllViews();
    }

    /**
     * Switches on the order state as an integer. States 0, 5, 10 and 200 each call baseSetView and
     * then add rows in this order: password, company order id, order id, then the state's times.
     * Any other state matches no case and leaves the screen unfilled.
     */
    private void setView(final OrderAuthorDetail od) {
        switch (Integer.valueOf(od.getOrderState())) {
            // State 0: the left button cancels the authorization after a confirm dialog, and the
            // right button starts navigation to the service center.
            case 0://待取货
                baseSetView(od);
                ((TextView) in_od_top.findViewById(R.id.txt_order_state)).setText("待取货");
                TextView mm = new TextView(this);
                mm.setText("取货密码：" + od.getPassWord());
                mm.setTextColor(Color.RED);
                mm.setTextSize(16);
                layou_od_time.addView(mm);

                TextView tv0 = new TextView(this);
                tv0.setText("企业订单编号：" + od.getCompanyOrderId());
                layou_od_time.addView(tv0);
                TextView tv = new TextView(this);
                tv.setText("订单编号：" + od.getOrderId());
                layou_od_time.addView(tv);
                // With flag set the left button is hidden, but its text and listener are still set
                // below.
                if (flag) {
                    txt_od_left.setVisibility(View.GONE);
                }
                txt_od_left.setText("取消授权");
                txt_od_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(OrderAuthorizeDetailsActivity.this)
                                .setMessage("确认取消订单授权？")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The cancel request reuses the order id from the intent,
                                        // not an id from the reply.
                                        application.getNetwork().companyAuthOrderCannel(handler, new PersonalOrderDetail(phone, id, token), OrderAuthorizeDetailsActivity.this.getClass().getSimpleName());
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });
                txt_od_right.setText("导航到线下服务中心");
                txt_od_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Latitude and longitude from the details go through Double.valueOf, with
                        // the center name passed along, to Common.startNavi.
                        Common.startNavi(Double.valueOf(od.getCenterLatitude()), Double.valueOf(od.getCenterLongitude()), OrderAuthorizeDetailsActivity.this, od.getCenterName());
                    }
                });
                break;
            // State 5: the same rows as state 0 plus the pickup time, and the left button now
            // deletes the order after a confirm dialog.
            case 5://已取货
                baseSetView(od);
                ((TextView) in_od_top.findViewById(R.id.txt_order_state)).setText("已取货");
                TextView tvmima5 = new TextView(this);
                tvmima5.setText("取货密码：" + od.getPassWord());
                tvmima5.setTextColor(Color.RED);
                tvmima5.setTextSize(16);
                layou_od_time.addView(tvmima5);


                TextView tv5 = new TextView(this);
                tv5.setText("企业订单编号：" + od.getCompanyOrderId());

                layou_od_time.addView(tv5);
                TextView t5 = new TextView(this);
                t5.setText("订单编号：" + od.getOrderId());

                layou_od_time.addView(t5);
                TextView ta5 = new TextView(this);
                ta5.setText(od.getFinishTime());
                ta5.setText("取货时间：" + od.getFinishTime());
                layou_od_time.addView(ta5);
                // setText and setOnClickListener replace whatever an earlier state bound to this
                // button, so each case rebinds both.
                txt_od_left.setText("删除订单");
                txt_od_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(OrderAuthorizeDetailsActivity.this)
                                .setMessage("确认删除订单？")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        application.getNetwork().companyAuthOrderDelete(handler, new PersonalOrderDetail(phone, id, token), OrderAuthorizeDetailsActivity.this.getClass().getSimpleName());
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });
                txt_od_right.setText("导航到线下服务中心");
                txt_od_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Common.startNavi(Double.valueOf(od.getCenterLatitude()), Double.valueOf(od.getCenterLongitude()), OrderAuthorizeDetailsActivity.this, od.getCenterName());
                    }
                });
                break;
            // State 10: the rows add the cancel time, and the left button again offers delete.
            case 10://已取消授权(已取消)
                baseSetView(od);
                ((TextView) in_od_top.findViewById(R.id.txt_order_state)).setText("已取消授权");
                TextView tvmima10 = new TextView(this);
                tvmima10.setText("取货密码：" + od.getPassWord());
                tvmima10.setTextColor(Color.RED);
                tvmima10.setTextSize(16);
                layou_od_time.addView(tvmima10);

                TextView tv10 = new TextView(this);
                tv10.setText("企业订单编号：" + od.getCompanyOrderId());
                layou_od_time.addView(tv10);
                TextView t10 = new TextView(this);
                t10.setText("订单编号：" + od.getOrderId());
                layou_od_time.addView(t10);
                TextView ta10 = new TextView(this);
                ta10.setText("取消授权时间：" + od.getCancelTime());
                layou_od_time.addView(ta10);
                txt_od_left.setText("删除订单");
                txt_od_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(OrderAuthorizeDetailsActivity.this)
                                .setMessage("确认删除订单？")
                                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        application.getNetwork().companyAuthOrderDelete(handler, new PersonalOrderDetail(phone, id, token), OrderAuthorizeDetailsActivity.this.getClass().getSimpleName());
                                        dialog.dismiss();
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });

                txt_od_right.setText("导航到线下服务中心");
                txt_od_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Common.startNavi(Double.valueOf(od.getCenterLatitude()), Double.valueOf(od.getCenterLongitude()), OrderAuthorizeDetailsActivity.this, od.getCenterName());
                    }
                });
                break;
            // State 200: the password row keeps the default style instead of red 16sp, both the
            // cancel and delete times are listed, and the left button is hidden so only navigation
            // remains.
            case 200://已删除
                baseSetView(od);
                ((TextView) in_od_top.findViewById(R.id.txt_order_state)).setText("已删除");

                TextView tvmima20 = new TextView(this);
                tvmima20.setText("取货密码：" + od.getPassWord());
                layou_od_time.addView(tvmima20);
                TextView tvzhifu20 = new TextView(this);
                tvzhifu20.setText("企业订单编号：" + od.getCompanyOrderId());
                layou_od_time.addView(tvzhifu20);
                TextView tv20 = new TextView(this);
                tv20.setText("订单编号：" + od.getOrderId());
                layou_od_time.addView(tv20);
                TextView tvshengqingtudan20 = new TextView(this);
                tvshengqingtudan20.setText("取消授权时间：" + od.getCancelTime());
                layou_od_time.addView(tvshengqingtudan20);
                TextView tvshouquantudan20 = new TextView(this);
                tvshouquantudan20.setText("删除时间：" + od.getDeleteTime());
                layou_od_time.addView(tvshouquantudan20);
                // No case sets this button VISIBLE again, so it stays hidden for the life of this
                // screen.
                txt_od_left.setVisibility(View.GONE);
                txt_od_right.setText("导航到线下服务中心");
                txt_od_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Common.startNavi(Double.valueOf(od.getCenterLatitude()), Double.valueOf(od.getCenterLongitude()), OrderAuthorizeDetailsActivity.this, od.getCenterName());
                    }
                });
                break;
        }
    }

    /**
     * Fills the parts shared by every state: the order data in the header, the contact block, and
     * the service center block inside in_od_shop; it then loads the center's map page into the
     * WebView. The view lookups run again on each call, and fields such as txt_name are assigned
     * here rather than in onCreate.
     */
    private void baseSetView(final OrderAuthorDetail od) {
        shouquanshijian= (TextView) in_od_top.findViewById(R.id.shouquanshijian);
        shouquanshijian.setText("授权时间：");
        ((TextView) in_od_top.findViewById(R.id.txt_order_id)).setText(od.getCreateTime());
        final ImageView goodsImage = (ImageView) in_od_top.findViewById(R.id.img_ordet_img);
        // The goods image is loaded through the network object at the ImageView's current width
        // and height, using the ARGB_8888 config.
        application.getNetwork().imageLoader(od.getImg(), goodsImage, goodsImage.getWidth(), goodsImage.getHeight(), Bitmap.Config.ARGB_8888);
        ((TextView) in_od_top.findViewById(R.id.txt_order_goods_name)).setText(od.getGoodsName());//商品title
        ((TextView) in_od_top.findViewById(R.id.txt_order_discount_price)).setText("￥" + Common.yuan(od.getDiscountPrice()));
        TextView txt_order_unit_price = (TextView) in_od_top.findViewById(R.id.txt_order_unit_price);
        // Unit price and total are formatted through Common.yuan like the discount price; the
        // strike-through set next marks the unit price against the discounted one.
        txt_order_unit_price.setText("￥" + Common.yuan((od.getUnitPrice())));
        txt_order_unit_price.getPaint().setStrikeThruText(true);//中划线
        ((TextView) in_od_top.findViewById(R.id.txt_order_total)).setText("￥" + Common.yuan(od.getTotal()));
        ((TextView) in_od_top.findViewById(R.id.txt_order_number)).setText("共" + od.getNumber() + "件");


        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_phone = (TextView) findViewById(R.id.txt_phone);
        txt_carnum = (TextView) findViewById(R.id.txt_carnum);
        childBox = (CheckBox) findViewById(R.id.checkBox);
        img_otherInfo = (ImageView) findViewById(R.id.img_otherInfo);
        // With flag set a different other-info icon is shown; otherwise the layout's own image
        // stays.
        if(flag) {
            img_otherInfo.setImageResource(R.drawable.img_otherinfo);

        }
        txt_name.setText(od.getName());
        txt_phone.setText(od.getPhone());
        // txt_carnum shows the otherInfo value from the details.
        txt_carnum.setText(od.getOtherInfo());
        childBox.setVisibility(View.GONE);//隐藏单选框
        in_od_shop.findViewById(R.id.layou_ep_phone).setVisibility(View.VISIBLE);//显示拨打电话
        ((TextView) in_od_shop.findViewById(R.id.txt_ep_district)).setText(od.getCenterName());//显示名称
        ((TextView) in_od_shop.findViewById(R.id.txt_ep_address)).setText(od.getCenterAddress());
        ((TextView) in_od_shop.findViewById(R.id.txt_ep_contact)).setText(od.getCenterContact());
        ((TextView) in_od_shop.findViewById(R.id.txt_ep_phone)).setText(od.getCenterPhoneNumber());//显示电话
        ((TextView) in_od_shop.findViewById(R.id.txt_ep_phone)).getPaint().setUnderlineText(true); // 下划线
        ((TextView) in_od_shop.findViewById(R.id.txt_ep_phone)).setTextColor(Color.BLUE);//蓝色
        ((TextView) in_od_shop.findViewById(R.id.txt_ep_phone)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the underlined number opens CallActivity with the center's name and
                // number rather than dialing directly.
                CallActivity.startActivity(OrderAuthorizeDetailsActivity.this, od.getCenterName(), od.getCenterPhoneNumber());
            }
        });
        // JavaScript is turned on before the service center map page is loaded; the page is chosen
        // by the centerId from the details.
        wv_od.getSettings().setJavaScriptEnabled(true);
        wv_od.loadUrl("http://app.shop.example:8810/site/baiduMap.do?centerId=" + od.getCenterId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int itemId = item.getItemId();
        // The up arrow finishes this activity; every other item falls through to the default
        // handling.
        if (itemId == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests still tagged with this class's simple name, and removes any
        // messages already queued on the handler.
        super.onDestroy();
        application.getNetwork().cancel(getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
    }
}
