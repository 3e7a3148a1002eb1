/*
 * Shows a confirmation screen for placing a service-center order on behalf of a friend, and asks
 * for the account password before sending it. startActivity packs the service center, the friend,
 * a quantity and an id into the intent, and onCreate reads them back under the same keys to fill
 * the name, phone, truck number and center fields. The right button opens a password dialog; a
 * password that is non-empty and at least six characters long is sent with placeCompanyAuthOrder
 * while a progress dialog is shown. MyHandler shows the reply, and on success it closes every
 * activity except OrderDetailsEntActivity.
 */
package com.ul.truckman;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ul.truckman.frame.BaseActivity;
import com.ul.truckman.frame.Common;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.PlaceCompanyAuthOrder;
import com.ul.truckman.model.response.Friend;
import com.ul.truckman.model.response.ServiceCenterItrm;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;

public class OrderAuthorizeActivity extends BaseActivity {
    /**
     * Assigned from getApplication() in onCreate, and used for sending the request and for
     * cancelling it in onDestroy.
     */
    private YDTApplication application;
    private TextView txt_sb_left, txt_sb_right;
    private TextView txt_commodity_num;
    private TextView txt_name, txt_phone, txt_carnum;
    private CheckBox childBox;
    private LinearLayout in_sb_shop;
    private String num = "";
    private String id = "";
    private Friend friend;
    private ServiceCenterItrm serviceCenterItrm;


    private MyHandler handler = new MyHandler(this);
    private String phone = "";
    private String token = "";

    /**
     * The extra keys here must match those read in onCreate; the two model objects are read back
     * with getSerializableExtra.
     */
    public static void startActivity(Activity activity, ServiceCenterItrm ServiceCenterItrm, Friend friend,
                                     String num, String id) {
        Intent intent = new Intent(activity, OrderAuthorizeActivity.class);
        intent.putExtra("ServiceCenterItrm", ServiceCenterItrm);
        intent.putExtra("friend", friend);
        intent.putExtra("num", num);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_authorize);

        phone = PreferenceUtils.getPrefString(this, "account", "");
        token = PreferenceUtils.getPrefString(this, "token", "");

        application = (YDTApplication) getApplication();
        Intent intent = getIntent();

        // Every field below is filled from these extras without null checks, so this screen needs
        // to be opened through startActivity with all four values.
        friend = (Friend) intent.getSerializableExtra("friend");
        serviceCenterItrm = (ServiceCenterItrm) intent.getSerializableExtra("ServiceCenterItrm");
        num = intent.getStringExtra("num");
        id = intent.getStringExtra("id");

        //设置toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView titlename = (TextView) findViewById(R.id.toolbartitle);
        titlename.setText("确认授权");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        txt_commodity_num = (TextView) findViewById(R.id.txt_commodity_num);
        //更新商品数量
        txt_commodity_num.setText("商品数量:" + num);
        txt_name = (TextView) findViewById(R.id.txt_name);
        txt_phone = (TextView) findViewById(R.id.txt_phone);
        txt_carnum = (TextView) findViewById(R.id.txt_carnum);
        childBox = (CheckBox) findViewById(R.id.checkBox);

        txt_name.setText(friend.getUserName());
        txt_phone.setText(friend.getPhone());
        txt_carnum.setText(friend.getTruckNumber());
        // The checkbox in the shared friend row is hidden, because on this screen the friend is
        // fixed.
        childBox.setVisibility(View.GONE);

        in_sb_shop = (LinearLayout) findViewById(R.id.in_sb_shop);

        /**
         * 更新in_sb_shop数据
         */
        ((TextView) in_sb_shop.findViewById(R.id.txt_ep_district)).setText(serviceCenterItrm.getCenterName());
        ((TextView) in_sb_shop.findViewById(R.id.txt_ep_address)).setText(serviceCenterItrm.getCenterAddress());

        txt_sb_left = (TextView) findViewById(R.id.txt_sb_left);
        txt_sb_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        txt_sb_right = (TextView) findViewById(R.id.txt_sb_right);

        txt_sb_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showauthorder();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog is built anew on each tap, so every attempt starts with an empty, masked password
     * field.
     */
    private void showauthorder() {
        final EditText edit_auth_dialog = new EditText(this);
        edit_auth_dialog.setHint("请输入账户密码");
        edit_auth_dialog.setTransformationMethod(PasswordTransformationMethod.getInstance());
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("输入密码")
                .setView(edit_auth_dialog)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // AlertDialog buttons dismiss the dialog, so after either rejection toast
                        // the user must tap the right button again to retry.
                        if (edit_auth_dialog.getText().toString().equals("")) {
                            Toast.makeText(OrderAuthorizeActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            // 密码至少6位
                            if (edit_auth_dialog.getText().toString().length() < 6) {
                                Toast.makeText(OrderAuthorizeActivity.this, "请输入正确的密码", Toast.LENGTH_SHORT).show();
                            } else {
                                // The request carries the id, the friend's user id, the quantity
                                // and the center id from the intent together with the typed
                                // password; the progress dialog shown next is closed by MyHandler.
                                application.getNetwork().placeCompanyAuthOrder(handler, new PlaceCompanyAuthOrder(phone, token, id, friend.getUserId(), num, serviceCenterItrm.getCenterId(), edit_auth_dialog.getText().toString()), OrderAuthorizeActivity.this.getClass().getSimpleName());
                                Common.GMProgressDialog(OrderAuthorizeActivity.this);
                            }
                        }


                    }

                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }

                });
        // Back and outside touches cannot dismiss the dialog, so it closes only through one of its
        // two buttons.
        builder.setCancelable(false);
        builder.show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests are cancelled by the class-name tag they were sent with, and queued messages
        // are cleared so that nothing reaches this destroyed activity.
        application.getNetwork().cancel(getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * The activity is held weakly, so a late reply does not keep it alive, and the reply is
     * ignored once it is gone.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            OrderAuthorizeActivity activity = (OrderAuthorizeActivity) reference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                //46	代用户下单中心下单
                case HandlerWhat.PLACECOMPANYAUTHORDER:
                    Backtrack backtrack = (Backtrack) msg.obj;
                    if (backtrack.getState().equals("1")) {
                        Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_SHORT).show();
                        // On success every activity except OrderDetailsEntActivity is popped,
                        // which also closes this screen.
                        activity.baseActivityManager.popAllActivityExceptOne(OrderDetailsEntActivity.class);
                    } else {
                        Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case HandlerWhat.PLACECOMPANYAUTHORDER_ERROR:
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
            // The progress dialog is cancelled after every message that reaches a live activity,
            // whatever its what code.
            Common.GMProgressDialogcancel();
        }
    }
}
