/*
 * Logs a user in with phone number and password and saves the resulting session in preferences.
 * onCreate loads the device identifiers and the "state" extra. onClick checks the input and sends
 * a User request through the network layer, and MyHandler applies the server's reply. States "1"
 * and "2" store the token, account, password hash and identity, then close the screen. State "2"
 * may also open the personal-info form. State "100" clears the account and restarts at
 * InitActivity.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ul.truckman.frame.BaseActivity;
import com.ul.truckman.frame.Common;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.User;
import com.ul.truckman.util.LieUtil;
import com.ul.truckman.util.Match;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;

public class SignInActivity extends BaseActivity implements View.OnClickListener {

    private TextView txt_register;
    private TextView txt_forgot_password;
    private EditText edit_phone;
    private EditText edit_password;
    private Button btn_login;
    private LinearLayout layou_login;
    private String phone = "";
    private String password = "";
    private String token = "";
    private String identity = "";
    /**
     * Loaded from the "regId" preference and sent with every login request.
     */
    private String RegistrationId = "";
    private String uuid;
    private String deviceid;
    /**
     * Taken from the launching Intent; a value of 1 makes an incomplete personal account continue
     * to SignUpInfoPsnActivity after login.
     */
    private int state = 0;
    private MyHandler handler = new MyHandler(this);

    /**
     * Puts the "state" extra that onCreate reads; launches without it default to 0.
     */
    public static void startActivity(Activity activity, int state) {
        Intent intent = new Intent(activity, SignInActivity.class);
        intent.putExtra("state", state);
        activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.getNetwork().cancel(this.getClass().getSimpleName());
        // The network cancel uses the same simple-name tag as the login call, so a pending login
        // reply is dropped along with queued messages.
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        uuid = PreferenceUtils.getPrefString(this, "uuid", "");
        deviceid = PreferenceUtils.getPrefString(this, "deviceId", "");
        RegistrationId = PreferenceUtils.getPrefString(this, "regId", "");
        // Read once here; only the state "2" branch of the handler uses it.
        state = getIntent().getIntExtra("state", 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbartitle)).setText("登录");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        layou_login = (LinearLayout) findViewById(R.id.layou_login);

        txt_register = (TextView) findViewById(R.id.txt_register);
        txt_register.setOnClickListener(this);
        txt_forgot_password = (TextView) findViewById(R.id.txt_forgot_password);
        txt_forgot_password.setOnClickListener(this);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        edit_password = (EditText) findViewById(R.id.edit_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);

        LieUtil.enterViews(new EditText[]{edit_phone, edit_password}, btn_login);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_register:
                SignUpActivity.startActivity(this);
                break;
            case R.id.txt_forgot_password:
                PasswordForgotActivity.startActivity(this);
                break;
            case R.id.btn_login:
                // The checks stop at the first failure: an invalid phone number, then a password
                // shorter than 6 characters. Only when both pass are the values captured and the
                // request sent.
                if (!Match.isMobileNO(edit_phone.getText().toString())) {
                    Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                } else if (edit_password.getText().length() < 6) {
                    Toast.makeText(this, "请输入正确的密码", Toast.LENGTH_SHORT).show();
                } else {
                    // Copied into fields because the handler saves these exact values later, even
                    // if the text boxes change while the request is in flight.
                    phone = edit_phone.getText().toString();
                    password = edit_password.getText().toString();
                    // The progress dialog is closed by the handler: on an error with a message, or
                    // after any login reply.
                    Common.GMProgressDialog(this, "登录中请稍候");
                    application.getNetwork().login(handler, new User(deviceid,phone, password, uuid, RegistrationId), this.getClass().getSimpleName());
                }
                break;

        }
    }

    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            SignInActivity activity = (SignInActivity) reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case HandlerWhat.LOGIN_ERROR:
                        // An error without a message object leaves the dialog open.
                        if (msg.obj != null) {
                            String error = (String) msg.obj;
                            Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
                            Common.GMProgressDialogcancel();
                        }
                        break;
                    case HandlerWhat.LOGIN: // 登陆
                        Backtrack backtrack = (Backtrack) msg.obj;
                        if (backtrack.getState().equals("1")) {
                            // The token and the account type come from the first element of the
                            // response data. The type is saved as "identity", and the password is
                            // saved only as Common.passwordHash of phone and password.
                            activity.token = backtrack.getData().get(0).getAsJsonObject().get("token").getAsString();
                            activity.identity = backtrack.getData().get(0).getAsJsonObject().get("type").getAsString();
                            PreferenceUtils.setPrefString(activity, "identity", activity.identity);
                            PreferenceUtils.setPrefString(activity, "account", activity.phone);
                            PreferenceUtils.setPrefString(activity, "password", Common.passwordHash(activity.phone, activity.password));
                            PreferenceUtils.setPrefString(activity, "token", activity.token);
                            Common.GMProgressDialogcancel();
                            activity.finish();
                        } else if (backtrack.getState().equals("100")) {
                            // As in the other screens, state "100" clears the saved account and
                            // restarts at InitActivity with CLEAR_TOP and NEW_TASK.
                            PreferenceUtils.setPrefString(activity, "account", "");
                            Intent i = new Intent(activity,InitActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                            Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_LONG).show();
                            Common.GMProgressDialogcancel();
                        } else if (backtrack.getState().equals("2")) {
                            // State "2" saves a session like state "1" but does not read "type"
                            // from the response.
                            activity.token = backtrack.getData().get(0).getAsJsonObject().get("token").getAsString();
                            PreferenceUtils.setPrefString(activity, "identity", "0"); // 状态2只给资料未完善的个人账号；不存身份时后面的页面 Integer.valueOf("") 崩溃
                            PreferenceUtils.setPrefString(activity, "account", activity.phone);
                            PreferenceUtils.setPrefString(activity, "password", Common.passwordHash(activity.phone, activity.password));
                            PreferenceUtils.setPrefString(activity, "token", activity.token);
                            // Only a launch with state 1 goes on to the personal-info form; either
                            // way this screen closes.
                            if(activity.state==1) {
                                SignUpInfoPsnActivity.startActivity(activity,1);
                            }
                            activity.finish();
                        } else {
                            Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        // Runs for every LOGIN reply, including the branches that already closed
                        // the dialog.
                        Common.GMProgressDialogcancel();
                        break;
                }
            }
        }
    }
}
