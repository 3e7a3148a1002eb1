/*
 * Lets the user pick or type a refund reason for one order and, after a confirmation dialog, sends
 * it through the network layer together with the stored account phone and token. The order id
 * comes from the intent extra that startActivity sets. The account and token are read from
 * preferences in onCreate. The radio group listener writes the chosen preset label into
 * refundReason, which the submit handler reads; the free-text option instead has its typed text
 * copied in at submit time. Replies come back through MyHandler, which holds the activity only
 * weakly, and onDestroy cancels requests tagged with the class simple name and drops any queued
 * messages.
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
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.PersonalOrderDetail;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;

public class OrderChargebackPsnActivity extends AppCompatActivity {
    private YDTApplication application;

    private String phone = "";
    private String token = "";
    private String id = "";
    /**
     * Holds the label of the checked preset option or the typed reason; it starts empty, and the
     * submit handler treats empty as nothing chosen.
     */
    private String refundReason = "";


    private RadioGroup rg_refundReason;
    private RadioButton rbtn_1, rbtn_2, rbtn_3, rbtn_4, rbtn_5, rbtn_6, rbtn_7;
    private EditText edit_refundReason;
    private TextView txt_refundReason_clear, txt_refundReason_submit;


    /**
     * Starts this screen for one order; onCreate reads the id extra back, and the refund request
     * later sends it.
     */
    public static void startActivity(Activity activity, String id) {
        Intent intent = new Intent(activity, OrderChargebackPsnActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    /**
     * Built during field initialisation with this activity; because the reference is weak, a reply
     * that arrives after the activity has been collected is dropped.
     */
    private MyHandler handler = new MyHandler(OrderChargebackPsnActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chargeback);

        application = (YDTApplication) getApplication();

        Intent intent = getIntent();
        // May be null if the caller set no id extra; it is passed on unchanged to
        // PersonalOrderDetail.
        this.id = intent.getStringExtra("id");

        // Both fall back to the empty string when nothing has been stored under these keys.
        this.phone = PreferenceUtils.getPrefString(OrderChargebackPsnActivity.this, "account", "");
        this.token = PreferenceUtils.getPrefString(OrderChargebackPsnActivity.this, "token", "");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView title = (TextView) findViewById(R.id.toolbartitle);
        title.setText("申请退单");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        rg_refundReason = (RadioGroup) findViewById(R.id.rg_refundReason);
        rg_refundReason.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each preset option stores its own label and disables the text box; the last
                // option only enables the box and leaves refundReason as it was until submit
                // copies the typed text in.
                switch (checkedId) {
                    case R.id.rbtn_1:
                        refundReason = rbtn_1.getText().toString();
                        edit_refundReason.setEnabled(false);
                        break;
                    case R.id.rbtn_2:
                        refundReason = rbtn_2.getText().toString();
                        edit_refundReason.setEnabled(false);
                        break;
                    case R.id.rbtn_3:
                        refundReason = rbtn_3.getText().toString();
                        edit_refundReason.setEnabled(false);
                        break;
                    case R.id.rbtn_4:
                        refundReason = rbtn_4.getText().toString();
                        edit_refundReason.setEnabled(false);
                        break;
                    case R.id.rbtn_5:
                        refundReason = rbtn_5.getText().toString();
                        edit_refundReason.setEnabled(false);
                        break;
                    case R.id.rbtn_6:
                        refundReason = rbtn_6.getText().toString();
                        edit_refundReason.setEnabled(false);
                        break;
                    case R.id.rbtn_7:
                        edit_refundReason.setEnabled(true);
                        break;
                }
            }
        });

        rbtn_1 = (RadioButton) findViewById(R.id.rbtn_1);
        rbtn_2 = (RadioButton) findViewById(R.id.rbtn_2);
        rbtn_3 = (RadioButton) findViewById(R.id.rbtn_3);
        rbtn_4 = (RadioButton) findViewById(R.id.rbtn_4);
        rbtn_5 = (RadioButton) findViewById(R.id.rbtn_5);
        rbtn_6 = (RadioButton) findViewById(R.id.rbtn_6);
        rbtn_7 = (RadioButton) findViewById(R.id.rbtn_7);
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
                // For a preset option, refundReason already holds its label from the change
                // listener. With no option checked, it is still the empty string and nothing is sent.
                if (rbtn_7.isChecked()) {
                    // Only an exactly empty text is rejected; text made only of spaces passes this
                    // check.
                    if ("".equals(edit_refundReason.getText().toString())) {
                        Toast.makeText(OrderChargebackPsnActivity.this, "请填写原因", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    refundReason = edit_refundReason.getText().toString();
                } else if ("".equals(refundReason)) {
                    Toast.makeText(OrderChargebackPsnActivity.this, "请选择退单原因", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The request is sent only from the dialog's positive button, so cancelling or
                // dismissing the dialog sends nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(OrderChargebackPsnActivity.this);
                builder.setMessage("确认申请退单？");
                builder.setTitle("提示");
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is tagged with the class simple name, the same tag onDestroy
                        // cancels, and its reply is delivered to handler.
                        application.getNetwork().personalOrderRefund(handler, new PersonalOrderDetail(phone, id, token, refundReason), OrderChargebackPsnActivity.this.getClass().getSimpleName());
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
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; every other item goes to the default handling and its
        // result is returned.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this class's name, then removes queued messages so that
        // no reply is handled after destruction.
        application.getNetwork().cancel(getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static, so it keeps no implicit reference to the activity; it reaches the activity only
     * through the weak reference.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // The cast relies on the reference having been built from this activity, as the field
            // initialiser does.
            final OrderChargebackPsnActivity activity = (OrderChargebackPsnActivity) reference.get();
            if (activity != null) {
                switch (msg.what) {
                    // This case and -17 both show msg.obj as a short toast and leave the screen
                    // open.
                    case HandlerWhat.PERSONALORDERCANCEL_ERROR:
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case -17:
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    // msg.obj is a Backtrack. State "1" shows a dialog that closes the screen on
                    // confirm. State "100" clears the stored account and restarts at InitActivity.
                    // Any other state only shows the message.
                    case HandlerWhat.PERSONALORDERREFUND: {
                        Backtrack model = (Backtrack) msg.obj;
                        if (model.getState().equals("1")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage("系统已受理您的退单申请，并于3-15个工作日内退回付款账户，请耐心等候，如有疑问，请致电示例货运客户服务热线400-000-0000");
                            builder.setTitle("提示");
                            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    activity.finish();
                                }
                            });
                            builder.create().show();
                        } else if (model.getState().equals("100")) {
                            // Only the account preference is cleared here; the stored token is
                            // left as it is.
                            PreferenceUtils.setPrefString(activity, "account", "");
                            Intent intent = new Intent(activity, InitActivity.class);
                            // With these flags, InitActivity starts in a new task if needed, and
                            // any activities above an existing instance of it in its task are
                            // closed.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                            Toast.makeText(activity, model.getMsg(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(activity, model.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }
}
