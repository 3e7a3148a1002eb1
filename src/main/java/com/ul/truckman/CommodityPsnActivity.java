/*
 * Product detail screen that loads one product by id, shows it and lets the user add it to the
 * cart or go on to order confirmation. onCreate reads the saved identity, account and token and
 * requests the detail, tagging the request with this class's simple name. MyHandler receives the
 * results and calls setView, which wires the checkout, cart and fab buttons and places
 * CommodityDetailOneFragment in the container. The fragment reports quantity changes back through
 * onFragmentInteraction, and the cart request and startOrderAnConfirmActivity both use that
 * quantity. onDestroy cancels the tagged requests and drops pending messages.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ul.truckman.frame.Common;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.dto.PersonCommodity;
import com.ul.truckman.model.request.CartAddGoods;
import com.ul.truckman.model.request.GoodsDetail;
import com.ul.truckman.model.request.NoticeInfoListPersonal;
import com.ul.truckman.model.response.CommodityDetail;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 商品详情(个人)
 */
public class CommodityPsnActivity extends AppCompatActivity implements CommodityDetailOneFragment.OnFragmentInteractionListener {
    /**
     * Null until the detail response reaches setView; startOrderAnConfirmActivity reads it, so
     * checkout is only wired once it is set.
     */
    private CommodityDetail commodityDetail;
    /**
     * The value "1" skips the verification request and leads to OrderAnConfirmEntActivity; any
     * other value goes through verification first.
     */
    private String identity="";
    private String phone = "";
    private String token = "";
    private TextView txt_orders_total;//总金额
    private TextView txt_orders_com;//去结算
    private TextView txt_shoppingcart_com;//加入购物车
    private FloatingActionButton fab;
    /**
     * Overwritten in onCreate with the intent extra, which becomes null if the caller gave none,
     * and copied into the PersonCommodity at checkout.
     */
    private String channelType="01";
    /**
     * Tracks which fragment the fab last placed in the container, so each tap swaps to the other
     * one.
     */
    private int viewtype=0;//0商品，1详情

    /**
     * Launcher that passes the product id, used for the detail request, and the channel type, used
     * at checkout.
     */
    public static void startActivity(Activity activity,String id,String channelType){
        Intent intent=new Intent(activity,CommodityPsnActivity.class);
        intent.putExtra("id",id);
        intent.putExtra("channelType",channelType);
        activity.startActivity(intent);
    }

    @Override
    public void onFragmentInteraction(String total,String quantity) {
        this.quantity=quantity;
        txt_orders_total.setText(total);
    }

    /**
     * MyHandler holds the activity only weakly, so a response that arrives late does not keep a
     * finished screen in memory.
     */
    private MyHandler handler = new MyHandler(this);
    private YDTApplication application;
    /**
     * Starts at "1" to match the quantity a fresh CommodityDetailOneFragment begins with.
     */
    private String quantity="1";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (YDTApplication) getApplication();
        identity=PreferenceUtils.getPrefString(CommodityPsnActivity.this,"identity","");
        phone=PreferenceUtils.getPrefString(CommodityPsnActivity.this, "account", "");
        token=PreferenceUtils.getPrefString(CommodityPsnActivity.this, "token", "");
        setContentView(R.layout.activity_commodity_personal);
        String id=getIntent().getStringExtra("id");
        channelType=getIntent().getStringExtra("channelType");
        // The class's simple name tags the request, so onDestroy can cancel it; the response
        // reaches setView through handler.
        application.getNetwork().goodsDetail(handler, new GoodsDetail(id), this.getClass().getSimpleName());
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);//得到toolbar的引用
        toolbar.setTitle("");// 初始主标题
        TextView titleText = (TextView) findViewById(R.id.toolbartitle);
        titleText.setText("商品");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        txt_orders_total = (TextView) findViewById(R.id.txt_orders_total);
        txt_orders_com= (TextView) findViewById(R.id.txt_orders_com);
        txt_shoppingcart_com= (TextView) findViewById(R.id.txt_shoppingcart_com);
        fab = (FloatingActionButton) findViewById(R.id.fab);
    }

    @Override
    protected void onStart() {
        super.onStart();
       // Re-read on every start, so a sign-in finished in another screen takes effect when the
       // user returns here.
       phone=PreferenceUtils.getPrefString(CommodityPsnActivity.this, "account", "");
        identity=PreferenceUtils.getPrefString(CommodityPsnActivity.this,"identity","");
        token=PreferenceUtils.getPrefString(CommodityPsnActivity.this, "token", "");
    }

    private void setView(final CommodityDetail commodityDetail){
        this.commodityDetail=commodityDetail;
        txt_orders_total.setText("合计："+Common.yuan(commodityDetail.getDiscountPrice()));
        txt_orders_com.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checkout order: an empty account opens sign-in, a stock of 0 shows a toast,
                // identity "1" goes straight to confirmation, and any other identity shows a
                // progress dialog and asks the server to verify personal info first.
                if (phone.equals("")){
                    SignInActivity.startActivity(CommodityPsnActivity.this,1);
                }else {
                    if(Integer.valueOf(commodityDetail.getStockNum())==0){
                        Toast.makeText(CommodityPsnActivity.this,"库存不足",Toast.LENGTH_SHORT).show();
                    }else {
                        if (identity.equals("1")){
                            startOrderAnConfirmActivity();
                        }else {
                            Common.GMProgressDialog(CommodityPsnActivity.this,"订单提交中请稍候");
                            application.getNetwork().personalInfoVerification(handler,new NoticeInfoListPersonal(phone,token),CommodityPsnActivity.this.getClass().getSimpleName());
                        }

                    }
                }
            }
        });
        txt_shoppingcart_com.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the quantity last reported by the fragment, or "1" if none was reported.
                application.getNetwork().cartAddGoods(handler,new CartAddGoods(phone,token,commodityDetail.getGoodId(),quantity),CommodityPsnActivity.this.getClass().getSimpleName());
            }
        });
        // The first detail view is always the quantity fragment, matching viewtype 0.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, CommodityDetailOneFragment.newInstance(commodityDetail))
                .commit();

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Case 0 swaps in the description fragment and shows the close icon; case 1 swaps
                // back to a new quantity fragment.
                switch (viewtype){
                    case 0:
                        viewtype=1;
                        fab.setImageResource(R.drawable.ic_close);
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, CommodityDetailTwoFragment.newInstance(commodityDetail))
                                .commit();
                        break;
                    case 1:
                        viewtype=0;
                        // The new fragment starts at quantity 1, so the quantity and total do too.
                        quantity="1";
                        txt_orders_total.setText("合计："+Common.yuan(commodityDetail.getDiscountPrice()));
                        fab.setImageResource(R.drawable.ic_details);
                        getSupportFragmentManager()
                                .beginTransaction()
                                .replace(R.id.container, CommodityDetailOneFragment.newInstance(commodityDetail))
                                .commit();
                        break;
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every network request tagged with this class's name.
        application.getNetwork().cancel(this.getClass().getSimpleName());
        // A null token removes every pending callback and message, so no response is handled after
        // destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }


    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been collected the message is dropped.
            CommodityPsnActivity activity = (CommodityPsnActivity) reference.get();
            if (activity != null) {
                switch (msg.what) {
                    // Shows the server message from the returned Backtrack.
                    case HandlerWhat.CARTLIST:
                        Backtrack backtrack = (Backtrack) msg.obj;
                        Toast.makeText(activity,backtrack.getMsg(),Toast.LENGTH_SHORT).show();
                        break;
                    case HandlerWhat.GOODSDETAIL_ERROR:
                        // 失败
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        Common.GMProgressDialogcancel();
                        break;
                    case HandlerWhat.GOODSDETAIL:
                        Backtrack backtrack2 = (Backtrack) msg.obj;
                        // State "1" means success: the data is parsed as a JSON list of
                        // CommodityDetail and its first element is shown. Any other state shows
                        // the server message. Both paths close the progress dialog.
                        if (backtrack2.getState().equals("1")) {
                            Gson gson = new Gson();
                            List<CommodityDetail> list = gson.fromJson(backtrack2.getData().toString(), new TypeToken<List<CommodityDetail>>() {
                            }.getType());
                            activity.setView(list.get(0));
                            Common.GMProgressDialogcancel();
                        }else{
                            Toast.makeText(activity,backtrack2.getMsg(),Toast.LENGTH_SHORT).show();
                            Common.GMProgressDialogcancel();
                        }

                        break;
                    case HandlerWhat.PERSONALINFOVERIFICATION:
                        // State "1" opens confirmation, and state "100" clears the saved account
                        // and restarts InitActivity with the top of the task cleared. Separately,
                        // state "2" opens SignUpInfoPsnActivity, and every other state, including
                        // "1" and "100", reaches the else branch, which prints the message and
                        // closes the dialog again.
                        Backtrack backtrack3 = (Backtrack) msg.obj;
                        if (backtrack3.getState().equals("1")) {
                            activity.startOrderAnConfirmActivity();
                            Common.GMProgressDialogcancel();
                        }else if (backtrack3.getState().equals("100")) {//未登录
                            Intent i = new Intent(activity, InitActivity.class);
                            PreferenceUtils.setPrefString(activity, "account", "");
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                            Toast.makeText(activity, backtrack3.getMsg(), Toast.LENGTH_LONG).show();
                            Common.GMProgressDialogcancel();
                        }
                        if (backtrack3.getState().equals("2")) {
                            SignUpInfoPsnActivity.startActivity(activity, 1);
                            Common.GMProgressDialogcancel();
                        }else {
                            System.out.println(backtrack3.getMsg());
                            Common.GMProgressDialogcancel();
                        }


                        break;
                }
            }
        }
    }
    /**
     * Stores a PersonCommodity built from the detail, the current quantity and channelType in the
     * application object, then opens the confirmation screen chosen by identity. It needs
     * commodityDetail to be non-null, so it is only reached after setView.
     */
    public void startOrderAnConfirmActivity(){
        application.setPersonCommodity(new PersonCommodity(commodityDetail.getGoodId(),commodityDetail.getGoodName(),commodityDetail.getSmallImg(),quantity,commodityDetail.getGoodPrice(),commodityDetail.getDiscountPrice(),commodityDetail.getStockNum(),channelType));
        if (identity.equals("1")){
            Intent intent=new Intent(this,OrderAnConfirmEntActivity.class);
            startActivity(intent);
        }else {
            Intent intent=new Intent(this,OrderAnConfirmActivity.class);
            startActivity(intent);
        }
    }
}
