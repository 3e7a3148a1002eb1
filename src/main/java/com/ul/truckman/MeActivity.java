/*
 * Runs the personal-center screen. It reads the account, token and identity from preferences, sets
 * up the toolbar and the menu entries, and sends each tap to another screen. Personal users
 * (identity "0") and enterprise users ("1") see different labels and are sent to different
 * destinations. onStart returns a logged-out user to the home activity's first tab. onResume asks
 * the network layer for business info, tagged with the class's simple name, and MyHandler shows
 * the unread-notice count. onStop cancels requests by that same tag and clears pending messages.
 * The activity registers itself with the application and reaches the home activity's radio group
 * through it, so the home activity must already exist.
 */
package com.ul.truckman;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.AboutBusiness;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;

/**
 * Me 首页
 */
public class MeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Shared application object, used here to reach the home activity and the network layer.
     */
    private YDTApplication application;
    private TextView txt_user_name;//用户名称
    private ImageView img_user_head;//用户头像
    private TextView txt_message_pint;//消息跟待发数量提醒
    private TextView txt_message_updata;
    private LinearLayout layou_all_orders;//全部订单
    private LinearLayout layou_message;//消息
    private LinearLayout layou_setting;//设置
    private LinearLayout layou_about;//关于
    private LinearLayout layou_advisory;//咨询
    private LinearLayout layou_accredit;//授权中心
    private LinearLayout layou_myuser;

    private ImageView img_kami, img_shopping_cart;

    private TextView txt_order_obligations;//待付款
    private TextView txt_order_authorization;//待授权
    private TextView txt_order_accredit;//已授权
    private TextView txt_order_deal;//完成订单

    /**
     * Read again from preferences in onStart and onResume, so a login or logout made elsewhere
     * appears when the user returns.
     */
    private String phone = "", token = "";
    /**
     * "0" means personal and "1" means enterprise, and the value is parsed with Integer.valueOf in
     * onStart and onClick. A value that is not numeric would throw, so onStart reloads it with a
     * default of "0".
     */
    private String identity = "0";
    /**
     * A static handler with a weak reference, so queued network replies do not keep the activity
     * alive.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * Taken from the "upData" preference; any non-zero value turns on the update badge.
     */
    private int updata = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);
        application = (YDTApplication) getApplication();
        application.setMeActivity(this);
        phone = PreferenceUtils.getPrefString(this, "account", "");
        token = PreferenceUtils.getPrefString(this, "token", "");
        identity = PreferenceUtils.getPrefString(this, "identity", "");
        // Shows the home activity's bottom radio group again if another screen hid it.
        if (application.getHomeMainActivity().main_radiogroup.getVisibility() == View.GONE) {
            application.getHomeMainActivity().main_radiogroup.setVisibility(View.VISIBLE);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbartitle = (TextView) findViewById(R.id.toolbartitle);
        toolbartitle.setText("个人中心");
        setSupportActionBar(toolbar);
        txt_user_name = (TextView) findViewById(R.id.txt_user_name);
        txt_message_pint = (TextView) findViewById(R.id.txt_message_pint);
        layou_all_orders = (LinearLayout) findViewById(R.id.layou_all_orders);
        layou_all_orders.setOnClickListener(this);
        layou_message = (LinearLayout) findViewById(R.id.layou_message);
        layou_message.setOnClickListener(this);
        layou_setting = (LinearLayout) findViewById(R.id.layou_setting);
        layou_setting.setOnClickListener(this);
        layou_about = (LinearLayout) findViewById(R.id.layou_about);
        layou_about.setOnClickListener(this);
        layou_advisory = (LinearLayout) findViewById(R.id.layou_advisory);
        layou_advisory.setOnClickListener(this);
        txt_message_updata = (TextView) findViewById(R.id.txt_message_updata);
        updata = PreferenceUtils.getPrefInt(this, "upData", 0);
        // The badge shows a fixed "1", not the stored value, so an upData of 3 still shows "1".
        if (updata != 0) {
            txt_message_updata.setText("1");
            txt_message_updata.setVisibility(View.VISIBLE);
        } else {
            txt_message_updata.setVisibility(View.GONE);
        }
        // Only its visibility is switched in onStart; no click listener is attached.
        layou_accredit = (LinearLayout) findViewById(R.id.layou_accredit);
        txt_order_authorization = (TextView) findViewById(R.id.txt_order_authorization);
        txt_order_authorization.setOnClickListener(this);
        txt_order_accredit = (TextView) findViewById(R.id.txt_order_accredit);
        txt_order_accredit.setOnClickListener(this);
        layou_myuser = (LinearLayout) findViewById(R.id.layou_myuser);
        layou_myuser.setOnClickListener(this);
        txt_order_obligations = (TextView) findViewById(R.id.txt_order_obligations);
        txt_order_obligations.setOnClickListener(this);
        txt_order_deal = (TextView) findViewById(R.id.txt_order_deal);
        txt_order_deal.setOnClickListener(this);
        img_user_head = (ImageView) findViewById(R.id.img_user_head);
        img_user_head.setOnClickListener(this);
        img_kami = (ImageView) findViewById(R.id.img_kami);
        img_kami.setOnClickListener(this);
        img_shopping_cart = (ImageView) findViewById(R.id.img_shopping_cart);
        img_shopping_cart.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        phone = PreferenceUtils.getPrefString(this, "account", "");
        // An empty account means no one is logged in. The home TabHost switches to tab 0, and the
        // matching radio button is checked so that the tab bar and the content agree.
        if (phone.equals("")) {
            application.getHomeMainActivity().getTabHost().setCurrentTab(0);
            RadioButton tab_btn_truckman = (RadioButton) application.getHomeMainActivity().findViewById(R.id.tab_btn_truckman);
            tab_btn_truckman.setChecked(true);
        } else {
            txt_user_name.setText(phone);
            identity = PreferenceUtils.getPrefString(this, "identity", "0");
            // An identity other than 0 or 1 leaves the layout as inflated. The two order shortcuts
            // change their labels and their meaning with the identity.
            switch (Integer.valueOf(identity)) {
                case 0://个人用户
                    layou_accredit.setVisibility(View.GONE);
                    layou_myuser.setVisibility(View.GONE);
                    txt_order_obligations.setText("待付款");
                    txt_order_deal.setText("待取货");
                    break;
                case 1://企业用户
                    layou_accredit.setVisibility(View.VISIBLE);
                    layou_myuser.setVisibility(View.VISIBLE);
                    txt_order_obligations.setText("待取货");
                    txt_order_deal.setText("已取货");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        phone = PreferenceUtils.getPrefString(this, "account", "");
        token = PreferenceUtils.getPrefString(this, "token", "");
        // Runs on every resume so that the unread count stays current. The reply comes back to the
        // handler as ABOUTBUSINESS or ABOUTBUSINESS_ERROR, and the tag lets onStop cancel it.
        application.getNetwork().aboutBusiness(handler, new AboutBusiness(phone, token, "0"), getClass().getSimpleName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling by tag and then dropping queued messages stops a late reply from updating
        // views after the activity has stopped.
        application.getNetwork().cancel(getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_user_head:
                // Opens the personal or the enterprise profile editor depending on identity; any
                // other value does nothing.
                switch (Integer.valueOf(identity)) {
                    case 0://个人用户
                        SignUpInfoPsnActivity.startActivity(this, 1);//打开个人编辑页面
                        break;
                    case 1://企业用户
                        SignUpInfoActivity.startActivity(this);//打开编辑页面
                        break;
                    default:
                        break;
                }
                break;
            case R.id.txt_order_authorization:
                OrderListEntActivity.startActivity(this, "0", 0);
                break;
            case R.id.txt_order_accredit:
                OrderListEntActivity.startActivity(this, "5", 0);
                break;

            case R.id.img_shopping_cart:
                ShoppingCartActivity.startActivity(this);
                break;

            case R.id.img_kami:
                KaMiActivity.startActivity(this);
                break;
            case R.id.layou_all_orders:
                // Uses a string comparison instead of parsing, so every identity other than "1"
                // opens the personal order list.
                if (identity.equals("1")) {
                    OrderAllEntActivity.startActivity(this);
                } else {
                    OrderAllPsnActivity.startActivity(this, null, null);
                }
                break;
            case R.id.txt_order_obligations:
                // The same shortcut leads to a different order screen for personal and for
                // enterprise users, matching the labels set in onStart.
                switch (Integer.valueOf(identity)) {
                    case 0:
                        OrderAllActivity.startActivity(this, 1);
                        break;
                    case 1:
                        OrderListEntActivity.startActivity(this, "0", 1);
                        break;
                    default:
                        break;
                }

                break;
            case R.id.txt_order_deal:
                // Personal users get the personal list with fixed filter arguments, while
                // enterprise users get the enterprise list.
                switch (Integer.valueOf(identity)) {
                    case 0:
                        OrderAllPsnActivity.startActivity(this, "5", "0");
                        break;
                    case 1:
                        OrderListEntActivity.startActivity(this, "5", 1);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.layou_myuser:
                FriendActivity.startActivity(this);
                break;
            case R.id.layou_message:
                MessageActivity.startActivity(this);
                break;
            case R.id.layou_setting:
                SettingActivity.startActivity(this);
                break;
            case R.id.layou_advisory:
                Intent intent = new Intent(this, AdvisoryActivity.class);
                startActivity(intent);
                break;
            case R.id.layou_about:
                WebActivity.startActivity(this, "http://app.shop.example:8810/site/about.do");
                break;

            default:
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
            // The activity may already have been collected; in that case the message is dropped.
            MeActivity activity = (MeActivity) reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case HandlerWhat.ABOUTBUSINESS://未读消息数
                        Backtrack backtrack = (Backtrack) msg.obj;
                        // A state of "1" is success. The first element of the data array holds
                        // noReadNotice, which becomes the badge text, and the badge is hidden when
                        // it is "0". Any other state only prints the server message to standard
                        // output.
                        if (backtrack.getState().equals("1")) {
                            JsonObject data = backtrack.getData().get(0).getAsJsonObject();
                            String noReadNotice = data.get("noReadNotice").getAsString();
                            activity.txt_message_pint.setText(noReadNotice);
                            activity.txt_message_pint.setVisibility(View.VISIBLE);
                            if ("0".equals(noReadNotice)) {
                                activity.txt_message_pint.setVisibility(View.GONE);
                            }
                        } else {
                            System.out.println(backtrack.getMsg());
                        }
                        break;

                    // On failure, the object's string form is shown to the user as a toast.
                    case HandlerWhat.ABOUTBUSINESS_ERROR:
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
