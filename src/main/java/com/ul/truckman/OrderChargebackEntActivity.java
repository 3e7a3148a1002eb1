/*
 * Lets the user ask for a refund of one order, identified by the "id" extra. onStart fetches the
 * refund detail, and MyHandler fills the price, count and kami views from it. A radio group picks
 * the reason: the first two options copy their label into refundReason, and the third turns on a
 * free-text field. Submit checks the reason, asks for confirmation, then sends companyOrderRefund
 * under the same tag as the detail request. MyHandler handles the result: on success a dialog
 * closes the screen, state "100" clears the saved account and goes to InitActivity, and any other
 * state shows a toast. Tapping the not-yet-received row opens OrderAuthorizeRecordActivity in its
 * type mode.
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.ul.truckman.frame.Common;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.PersonalOrderDetail;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;

public class OrderChargebackEntActivity extends AppCompatActivity {
    private String phone = "";
    private String token = "";
    /**
     * The order key for both the detail and the refund request, and also passed on to the record
     * screen.
     */
    private String id = "";

    private YDTApplication application;
    private MyHandler handler = new MyHandler(this);
    /**
     * Starts empty, which submit treats as "no reason chosen". The radio listener sets it for the
     * preset options, and submit sets it from the text field for the third.
     */
    private String refundReason = "";

    private TextView txt_unitPrice;
    private TextView txt_unAuthNumber;
    private LinearLayout layout_noGetGoodsNum;
    private TextView txt_noGetGoodsNum;
    private TextView txt_refundGoodsNum;
    private TextView txt_refundPrice;
    private TextView txt_kami;
    private RadioGroup rg_refundReason;
    private RadioButton rbtn_1;
    private RadioButton rbtn_2;
    private RadioButton rbtn_3;
    private EditText edit_refundReason;
    private TextView txt_refundReason_clear;
    private TextView txt_refundReason_submit;

    public static void startActivity(Activity activity, String id) {
        Intent intent = new Intent(activity, OrderChargebackEntActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_chargeback_ent);

        application = (YDTApplication) getApplication();
        id = getIntent().getStringExtra("id");
        phone = PreferenceUtils.getPrefString(this, "account", "");
        token = PreferenceUtils.getPrefString(this, "token", "");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbartitle)).setText("申请退单");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        layout_noGetGoodsNum = (LinearLayout) findViewById(R.id.layout_noGetGoodsNum);
        layout_noGetGoodsNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes "0" as orderState and true as type, so the record screen shows its refund
                // title and extra layout and ignores row taps.
                OrderAuthorizeRecordActivity.startActivity(OrderChargebackEntActivity.this,id,"0",true);
            }
        });
        txt_unitPrice = (TextView) findViewById(R.id.txt_unitPrice);
        txt_unAuthNumber = (TextView) findViewById(R.id.txt_unAuthNumber);
        txt_noGetGoodsNum = (TextView) findViewById(R.id.txt_noGetGoodsNum);
        txt_refundGoodsNum = (TextView) findViewById(R.id.txt_refundGoodsNum);
        txt_refundPrice = (TextView) findViewById(R.id.txt_refundPrice);
        txt_kami = (TextView) findViewById(R.id.txt_kami);

        rg_refundReason = (RadioGroup) findViewById(R.id.rg_refundReason);
        rg_refundReason.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbtn_1:
                        // For example, checking rbtn_1 stores its label and disables the text
                        // field; any text already typed stays in the field but is not sent.
                        refundReason = rbtn_1.getText().toString();
                        edit_refundReason.setEnabled(false);
                        break;

                    case R.id.rbtn_2:
                        refundReason = rbtn_2.getText().toString();
                        edit_refundReason.setEnabled(false);
                        break;

                    // Leaves refundReason unchanged. Submit replaces it with the field text, so a
                    // label left over from an earlier choice is never sent.
                    case R.id.rbtn_3:
                        edit_refundReason.setEnabled(true);
                        break;
                }
            }
        });
        rbtn_1 = (RadioButton) findViewById(R.id.rbtn_1);
        rbtn_2 = (RadioButton) findViewById(R.id.rbtn_2);
        rbtn_3 = (RadioButton) findViewById(R.id.rbtn_3);
        edit_refundReason = (EditText) findViewById(R.id.edit_refundReason);

        txt_refundReason_clear = (TextView) findViewById(R.id.txt_refundReason_clear);
        txt_refundReason_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without sending anything.
                finish();
            }
        });

        txt_refundReason_submit = (TextView) findViewById(R.id.txt_refundReason_submit);
        txt_refundReason_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no option is checked, refundReason is still empty and nothing is sent.
                if (rbtn_3.isChecked()) {
                    // Only an empty string is rejected; text made only of spaces passes and is
                    // sent.
                    if ("".equals(edit_refundReason.getText().toString())) {
                        Toast.makeText(OrderChargebackEntActivity.this, "请填写原因", Toast.LENGTH_SHORT).show();
                        return;
                    } else
                        refundReason = edit_refundReason.getText().toString();
                } else if ("".equals(refundReason)) {
                    Toast.makeText(OrderChargebackEntActivity.this, "请选择退单原因", Toast.LENGTH_SHORT).show();
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderChargebackEntActivity.this);
                builder.setMessage("确认申请退单？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Sent only from the positive button, with refundReason read at click
                        // time. It uses the same tag as the detail request, so onDestroy cancels
                        // both.
                        application.getNetwork().companyOrderRefund(handler, new PersonalOrderDetail(phone, id, token, refundReason), OrderChargebackEntActivity.this.getClass().getSimpleName());
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetched on every onStart, so the summary refreshes after returning from the record
        // screen.
        application.getNetwork().companyOrderRefundDetail(handler, new PersonalOrderDetail(phone, id, token), getClass().getSimpleName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.getNetwork().cancel(getClass().getSimpleName());
        // Drops any queued reply so the handler does not touch views after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // final so that the success dialog's button listener can call finish on it.
            final OrderChargebackEntActivity activity = (OrderChargebackEntActivity) reference.get();
            if (activity != null) {
                Backtrack backtrack;
                switch (msg.what) {
                    // The refund detail fills the summary from the first element of data. Every listed
                    // key must be present, or get(...).getAsString() throws. Only unitPrice and
                    // actuallyPrice go through Common.yuan and get the ￥ prefix; the counts and
                    // kami are shown raw. A state other than "1" changes nothing.
                    case HandlerWhat.COMPANYORDERREFUNDDETAIL:
                        backtrack = (Backtrack) msg.obj;
                        if (backtrack.getState().equals("1")) {
                            JsonElement element = backtrack.getData().get(0);
                            activity.txt_unitPrice.setText("￥" + Common.yuan(element.getAsJsonObject().get("unitPrice").getAsString()));
                            activity.txt_unAuthNumber.setText(element.getAsJsonObject().get("unAuthNumber").getAsString());
                            activity.txt_noGetGoodsNum.setText(element.getAsJsonObject().get("noGetGoodsNum").getAsString());
                            activity.txt_refundGoodsNum.setText(element.getAsJsonObject().get("refundGoodsNum").getAsString());
                            activity.txt_refundPrice.setText("￥" + Common.yuan(element.getAsJsonObject().get("actuallyPrice").getAsString()));
                            activity.txt_kami.setText(element.getAsJsonObject().get("kami").getAsString());
                        }
                        break;

                    case HandlerWhat.COMPANYORDERREFUNDDETAIL_ERROR:
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;

                    // The submit result. With "1", the activity finishes only when the
                    // user confirms the dialog.
                    case HandlerWhat.PERSONALORDERREFUND:
                        // obj is cast to Backtrack here, while the error cases treat obj as plain
                        // text.
                        backtrack = (Backtrack) msg.obj;
                        if (backtrack.getState().equals("1")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("系统已受理您的退单申请，并于3-15个工作日内退回付款账户，请耐心等候，如有疑问，请致电示例平台客户服务热线400-000-0000");
                            builder.setTitle("提示");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    activity.finish();
                                }
                            });
                            builder.create().show();
                        } else if (backtrack.getState().equals("100")) {
                            PreferenceUtils.setPrefString(activity, "account", "");
                            Intent intent = new Intent(activity, InitActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_LONG).show();
                        } else
                            Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_SHORT).show();
                        break;

                    // Like the refund detail failure, these carry plain text in obj, shown as is.
                    case -17:
                    case HandlerWhat.PERSONALORDERCANCEL_ERROR:
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        }
    }
}
