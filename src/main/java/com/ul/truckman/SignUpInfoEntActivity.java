/*
 * Collects a phone number, SMS verification code, password and agreement consent for sign-up, then
 * submits them as one Register request together with the company name, license and contact name
 * handed in through startActivity. Network calls take the shared MyHandler, which gets the replies
 * on the main thread. A successful code request starts a 60-second countdown on a background
 * thread that re-enables the code button when it ends. A successful registration saves the
 * returned token and identity, the account and a password hash to preferences, then clears the
 * activity stack down to HomeMainActivity.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ul.truckman.frame.BaseActivity;
import com.ul.truckman.frame.Common;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.Register;
import com.ul.truckman.model.request.VerificationCode;
import com.ul.truckman.util.LieUtil;
import com.ul.truckman.util.Match;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;

public class SignUpInfoEntActivity extends BaseActivity implements View.OnClickListener {
    private Button                 btn_ref_next, btn_verification_code;
    private EditText               edt_ref_phone, edt_ref_code, edt_ref_password, edt_ref_password_verify,
            edt_ref_comname;
    private TextView               txt_protocol;
    private CheckBox               checkBox;
    private TelephonyManager tm;  //获取设备码
    /**
     * Read from preferences in onCreate, with an empty default; sent with both the code request
     * and the registration.
     */
    private String           uuid        = "";
    /**
     * phone and password are copied from the inputs only when registration is sent, so the
     * REGISTER reply saves what was submitted even if the fields were edited later.
     */
    private String           token       = "", identity = "", phone = "", password = "";
    private String           RegistrationId = "";
    /**
     * Stays null if the package lookup fails; its versionName is read when building the Register
     * request.
     */
    private PackageInfo      info;         //获取版本信息
    /**
     * Filled from the intent extras in onCreate; getStringExtra returns null for a missing extra,
     * so these can be null rather than empty.
     */
    private String           comName="",comBizLicense="",contactName="";

    /**
     * Created at field initialisation and bound to this activity; the countdown thread also uses
     * it to post UI updates.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * Static, holding the activity only weakly, so replies still queued after the activity is gone
     * do not keep it alive; once the reference is cleared, messages are ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            final SignUpInfoEntActivity activity = (SignUpInfoEntActivity) reference.get();
            if (activity != null) {
                Backtrack getback;
                String    error;
                switch (msg.what) {
                    case HandlerWhat.VERIFICATION_CODE:
                        //获取验证码的回调函数
                        getback = (Backtrack) msg.obj;
                        // The code request treats state "1" as success; any other state only shows
                        // the server's message and leaves the button as it is.
                        if (getback.getState().equals("1")) {
                            activity.countZero();
                        } else {
                            Toast.makeText(activity, getback.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case HandlerWhat.VERIFICATION_CODE_ERROR:
                        //获取验证码网络失败
                        error = (String) msg.obj;
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT)
                                .show();
                        Common.GMProgressDialogcancel();
                        break;
                    case HandlerWhat.REGISTER:
                        //注册的回调函数
                        getback = (Backtrack) msg.obj;
                        // Registration uses "200" for success and "100" for a forced re-login,
                        // unlike the "1" used by the code request.
                        if (getback.getState().equals("200")) {
                            // Only the first element of the data array is read, for both token and
                            // identity; they are kept on the activity and then written to
                            // preferences.
                            activity.token = getback.getData().get(0).getAsJsonObject().get("token")
                                    .getAsString();
                            activity.identity = getback.getData().get(0).getAsJsonObject().get("identity")
                                    .getAsString();
                            PreferenceUtils.setPrefString(activity, "token", activity.token);
                            PreferenceUtils.setPrefString(activity, "identity", activity.identity);
                            PreferenceUtils.setPrefString(activity, "account", activity.phone); //保存用户名和密码
                            // The stored password is whatever Common.passwordHash returns for
                            // phone and password, not the raw text.
                            PreferenceUtils.setPrefString(activity, "password", Common.passwordHash(activity.phone, activity.password));
                            Common.GMProgressDialogcancel();
                            // Closes every activity on the stack except HomeMainActivity, which
                            // ends this screen as well.
                            activity.baseActivityManager.popAllActivityExceptOne(HomeMainActivity.class);
                            break;

                        } else if(getback.getState().equals("100")){       //重新登录
                            // Clears the saved account, then starts InitActivity with NEW_TASK and
                            // CLEAR_TASK so the whole back stack is dropped.
                            PreferenceUtils.setPrefString(activity, "account", "");
                            Intent i = new Intent(activity, InitActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            activity.startActivity(i);
                            Toast.makeText(activity, getback.getMsg(), Toast.LENGTH_LONG).show();
                            Common.GMProgressDialogcancel();
                            break;
                        } else {
                            Toast.makeText(activity, getback.getMsg(), Toast.LENGTH_SHORT).show();
                            Common.GMProgressDialogcancel();
                            break;
                        }
                    case HandlerWhat.REGISTER_ERROR:
                        //上传注册信息网络失败
                        error = (String) msg.obj;
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT)
                                .show();
                        Common.GMProgressDialogcancel();
                        break;
                }
            }
        }
    }

    /**
     * The only path that supplies the company fields; onCreate reads them back under the same
     * three extra keys.
     */
    public static void startActivity(Activity activity,String comName,String comBizLicense,String contactName) {
        Intent intent = new Intent(activity, SignUpInfoEntActivity.class);
        intent.putExtra("comName", comName);
        intent.putExtra("comBizLicense", comBizLicense);
        intent.putExtra("contactName", contactName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_ent);
        try {
            // Package info is needed for the version name sent at registration; on failure only
            // the stack trace is printed.
            info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Intent intent=getIntent();
        comName=intent.getStringExtra("comName");
        comBizLicense=intent.getStringExtra("comBizLicense");
        contactName=intent.getStringExtra("contactName");
        //获取设备码
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Both values come from preferences with "" as the default, so they are empty strings when
        // never saved.
        uuid = PreferenceUtils.getPrefString(this, "uuid", "");
        RegistrationId = PreferenceUtils.getPrefString(this, "regId", "");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbartitle = (TextView) findViewById(R.id.toolbartitle);
        toolbartitle.setText("注册");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow is handled in onOptionsItemSelected, which just finishes the screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        //控件初始化
        checkBox=(CheckBox)findViewById(R.id.checkBox);
        btn_ref_next = (Button) findViewById(R.id.btn_ref_next);
        btn_ref_next.setOnClickListener(this);
        btn_verification_code = (Button) findViewById(R.id.btn_verification_code);
        btn_verification_code.setOnClickListener(this);

        edt_ref_phone = (EditText) findViewById(R.id.edt_ref_phone);
        // The code button is enabled only when the text is exactly 11 characters, passes
        // Match.isMobileNO, and no countdown is running. For example, typing the 11th digit of a
        // valid number enables it, and deleting one digit disables it again.
        edt_ref_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //控制按钮状态
                if (s.length() != 11) {
                    btn_verification_code.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 11) {
                    // An invalid 11-character number shows a toast and never enables the button.
                    if (!Match.isMobileNO(s.toString())) {
                        Toast.makeText(SignUpInfoEntActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    } else {
                        // Using !counting keeps edits made during the countdown from re-enabling
                        // the button early.
                        btn_verification_code.setEnabled(!counting);
                    }
                } else {
                    btn_verification_code.setEnabled(false);
                }
            }
        });
        edt_ref_password = (EditText) findViewById(R.id.edt_ref_password);
        edt_ref_password_verify = (EditText) findViewById(R.id.edt_ref_password_verify);
        edt_ref_code = (EditText) findViewById(R.id.edt_ref_code);
        txt_protocol = (TextView) findViewById(R.id.txt_protocol);
        txt_protocol.setOnClickListener(this);
        LieUtil.enterViews(new EditText[]{edt_ref_phone, edt_ref_code, edt_ref_password, edt_ref_password_verify}, btn_ref_next);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Cleared in onDestroy so the countdown loop stops within about one second after the screen is
     * destroyed.
     */
    private boolean tflag = true;        //控制子线程的标志位
    /**
     * Set by countZero and cleared only by the final runnable posted when the countdown reaches
     * zero.
     */
    private boolean counting = false;    //倒计时进行中

    @Override
    protected void onDestroy() {
        super.onDestroy();
        tflag = false;
        // Cancels by the class's simple name, the same tag every request from this screen is sent
        // with.
        application.getNetwork().cancel(this.getClass().getSimpleName());
        // Also removes the countdown runnables already posted, so none of them touches the views
        // after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verification_code:
                // Sends the phone text as it is now; the watcher above is what limits when this
                // button can be pressed.
                application.getNetwork().getVerificationCode(handler, new VerificationCode(edt_ref_phone.getText().toString(), "android",
                        tm.getDeviceId(), uuid), getClass().getSimpleName());
                break;
            case R.id.txt_protocol:
                WebActivity.startActivity(this, "http://app.truckapp.example:8810/site/agreement.do");
                break;
            case R.id.btn_ref_next:
                // Checks run in order and only the first failure is shown; the request is sent
                // only when every check passes. The password must be 6 to 20 characters inclusive
                // (5 or 21 fails), and the code must be exactly 4 characters.
                if (edt_ref_phone.length() != 11
                        ) {
                    Toast.makeText(SignUpInfoEntActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                } else if (edt_ref_password.length() < 6 || edt_ref_password.length() > 20) {
                    Toast.makeText(SignUpInfoEntActivity.this, "请输入6位以上的密码", Toast.LENGTH_SHORT).show();
                } else if (!(edt_ref_password_verify.length() == edt_ref_password.length()&&(edt_ref_password.getText().toString()).equals(edt_ref_password_verify.getText().toString()))) {
                    Toast.makeText(SignUpInfoEntActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                } else if (edt_ref_code.length() != 4) {
                    Toast.makeText(SignUpInfoEntActivity.this, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                } else if (!checkBox.isChecked()){
                    Toast.makeText(SignUpInfoEntActivity.this, "尚未同意软件服务", Toast.LENGTH_SHORT).show();
                }else {
                    // Saved before the request so the REGISTER handler can store the account and
                    // password hash.
                    phone = edt_ref_phone.getText().toString();
                    password = edt_ref_password.getText().toString();
                    // The progress dialog opened here is closed by every REGISTER and
                    // REGISTER_ERROR branch in the handler.
                    Common.GMProgressDialog(this, "注册中请稍候");
                    // Besides the form fields, the request carries the device id, uuid, OS
                    // release, push registration id, the three company fields, device model and
                    // app version name.
                    application.getNetwork().register(handler, new Register( edt_ref_phone.getText().toString(),"android",
                            edt_ref_code.getText().toString(), tm.getDeviceId(), edt_ref_password.getText().toString(),"1",
                            uuid, Build.VERSION.RELEASE,RegistrationId,comName,comBizLicense,contactName, Build.MODEL, info.versionName),getClass().getSimpleName());
                    break;
                }
        }
    }


    /**
     * Disables the code button and marks a countdown as running before starting a thread that
     * ticks once per second.
     */
    private void countZero() {
        btn_verification_code.setEnabled(false);
        counting = true;
        new Thread(new Runnable() {

            @Override
            public void run() {
                //核心大循环，标志位控制终止
                int i = 60;
                // The loop also ends early when tflag is cleared by onDestroy; in that case the
                // reset runnable is never posted.
                while (tflag & i > 0) {
                    // Copied into a final local because the posted runnable captures it while i
                    // keeps changing.
                    final int finalI = --i;
                    // Views may only be changed on the main thread, so every label update is
                    // posted through the handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            btn_verification_code.setText("倒计时:" + finalI + "秒");
                        }
                    });
                    // The reset is posted right after the "0" label, so the button returns to its
                    // normal text and becomes enabled almost immediately.
                    if (i == 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                btn_verification_code.setText("获取验证码");
                                btn_verification_code.setEnabled(true);
                                counting = false;
                            }
                        });
                    }
                    try {
                        // Sets the one-second tick; an interrupt is only logged and the loop goes
                        // on.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

}
