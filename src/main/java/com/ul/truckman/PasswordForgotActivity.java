/*
 * Resets a forgotten password with a code sent to the phone. A TextWatcher on the phone field
 * keeps the code button enabled only for an accepted 11-character number while no countdown runs.
 * Tapping the button requests a code, and a state "1" reply starts countZero, a background thread
 * that relabels the button once a second through the handler. The next button checks phone,
 * password, confirmation and code in that order, then sends a FindResetPassword request, and a
 * state "1" reply closes the screen. counting links the watcher to the countdown, tflag lets
 * onDestroy stop the thread, and MyHandler holds the activity only weakly.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.ul.truckman.model.request.FindResetPassword;
import com.ul.truckman.model.request.VerificationCode;
import com.ul.truckman.util.LieUtil;
import com.ul.truckman.util.Match;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;

public class PasswordForgotActivity extends BaseActivity {

    private LinearLayout layou_forgot;
    private EditText edt_forgot_phone, edt_forgot_password, edt_forgot_password_verify, edt_forgot_code;
    private Button btn_f_verification_code, btn_forgot_next;
    /**
     * Used only to read the device id sent with each code request.
     */
    private TelephonyManager tm;

    /**
     * Created while the activity is constructed, so it is bound to that thread's looper, and both
     * network replies and the countdown's label updates run there.
     */
    private MyHandler handler = new MyHandler(this);

    private String uuid = "";
    private String token = "";
    private String phone = "";
    private String password = "";
    private boolean counting = false;    //倒计时进行中
    /**
     * Read by the countdown thread at each loop check and cleared by onDestroy, so a running
     * countdown ends within about one second of the screen closing.
     */
    private boolean tflag = true;        //控制子线程的标志位

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, PasswordForgotActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // tflag is cleared first so the thread stops on its next check, then queued replies and
        // label updates are dropped so none touch the destroyed views.
        tflag = false;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbartitle);
        toolbar_title.setText("忘记密码");
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Unlike the change-password screen, no account is read here, because the phone number
        // comes from the form.
        token = PreferenceUtils.getPrefString(PasswordForgotActivity.this, "token", "");
        uuid = PreferenceUtils.getPrefString(PasswordForgotActivity.this, "uuid", "");

        layou_forgot = (LinearLayout) findViewById(R.id.layou_forgot);
        edt_forgot_phone = (EditText) findViewById(R.id.edt_forgot_phone);
        // The code button is enabled only when the phone field holds exactly 11 characters that
        // Match.isMobileNO accepts, and no countdown runs. btn_f_verification_code is assigned further down, and this
        // listener reads it only when the text changes.
        edt_forgot_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Disables the button as soon as the text has any length other than 11, for
                // example while the eleventh digit is deleted.
                if (s.length() != 11) {
                    btn_f_verification_code.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With 11 characters, an accepted number enables the button only when counting is
                // false, so retyping the number during a countdown cannot unlock it. A rejected
                // one shows an indefinite Snackbar whose action moves focus back to the field.
                if (s.length() == 11) {
                    if (Match.isMobileNO(s.toString())) {
                        btn_f_verification_code.setEnabled(!counting);
                    } else {
                        Snackbar.make(layou_forgot, "请输入正确的手机号码", Snackbar.LENGTH_INDEFINITE)
                            .setAction("好", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    edt_forgot_phone.requestFocus();
                                    edt_forgot_phone.setFocusable(true);
                                    edt_forgot_phone.setFocusableInTouchMode(true);
                                }
                            }).show();
                    }
                } else {
                    btn_f_verification_code.setEnabled(false);
                }
            }
        });

        edt_forgot_password = (EditText) findViewById(R.id.edt_forgot_password);
        edt_forgot_password_verify = (EditText) findViewById(R.id.edt_forgot_password_verify);
        edt_forgot_code = (EditText) findViewById(R.id.edt_forgot_code);
        btn_f_verification_code = (Button) findViewById(R.id.btn_f_verification_code);
        btn_f_verification_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No fields are checked here, because the watcher enables the button only for an
                // accepted number. The request carries the phone text, the literal "android", the
                // device id and the stored uuid, and its reply is handled under VERIFICATION_CODE.
                application.getNetwork().getVerificationCodeByForGetPsssword(handler,
                    new VerificationCode(edt_forgot_phone.getText().toString(), "android", tm.getDeviceId(), uuid), PasswordForgotActivity.this.getClass().getSimpleName());
            }
        });
        btn_forgot_next = (Button) findViewById(R.id.btn_forgot_next);
        btn_forgot_next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, each with an indefinite
                // Snackbar whose action refocuses the bad field. Here the phone is checked by
                // length alone, not with Match.isMobileNO. A 5- or 21-character password fails the
                // next check, and a 20-character one passes.
                if (edt_forgot_phone.length() != 11) {
                    Snackbar.make(edt_forgot_phone, "请输入正确的手机号码", Snackbar.LENGTH_INDEFINITE)
                        .setAction("好", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                edt_forgot_phone.requestFocus();
                                edt_forgot_phone.setFocusable(true);
                                edt_forgot_phone.setFocusableInTouchMode(true);
                            }
                        }).show();
                } else {
                    if (edt_forgot_password.length() < 6 || edt_forgot_password.length() > 20) {
                        Snackbar.make(layou_forgot, "请输入6位以上的密码", Snackbar.LENGTH_INDEFINITE)
                            .setAction("好", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    edt_forgot_password.requestFocus();
                                    edt_forgot_password.setFocusable(true);
                                    edt_forgot_password.setFocusableInTouchMode(true);
                                }
                            }).show();
                    } else {
                        // Fails if the two fields differ in length or in content, so "abcdef"
                        // against "abcdeg" is rejected.
                        if (edt_forgot_password_verify.length() != edt_forgot_password.length() || !edt_forgot_password.getText().toString().equals(edt_forgot_password_verify.getText().toString())) {
                            Snackbar.make(layou_forgot, "两次输入的密码不一致", Snackbar.LENGTH_INDEFINITE)
                                .setAction("好", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        edt_forgot_password_verify.requestFocus();
                                        edt_forgot_password_verify.setFocusable(true);
                                        edt_forgot_password_verify.setFocusableInTouchMode(true);
                                    }
                                }).show();
                        } else {
                            // The code must be exactly four characters, so both "123" and "12345"
                            // are refused.
                            if (edt_forgot_code.length() != 4) {
                                Snackbar.make(layou_forgot, "请输入正确的验证码", Snackbar.LENGTH_INDEFINITE)
                                    .setAction("好", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            edt_forgot_code.requestFocus();
                                            edt_forgot_code.setFocusable(true);
                                            edt_forgot_code.setFocusableInTouchMode(true);
                                        }
                                    }).show();
                            } else {
                                // The dialog is shown before the request, and each
                                // FINDRESETPASSWORD and FINDRESETPASSWORD_ERROR branch dismisses
                                // it.
                                Common.GMProgressDialog(PasswordForgotActivity.this, "正在找回密码");
                                // Both the password and its confirmation are sent, along with the
                                // token and uuid from preferences and the typed code.
                                application.getNetwork().findResetPassword(handler,new FindResetPassword(edt_forgot_phone.getText().toString(), edt_forgot_password.getText().toString(),
                                    edt_forgot_password_verify.getText().toString(), token, uuid, edt_forgot_code.getText().toString()), PasswordForgotActivity.this.getClass().getSimpleName());
                            }
                        }
                    }
                }
            }
        });

        LieUtil.enterViews(new EditText[]{edt_forgot_phone, edt_forgot_code, edt_forgot_password, edt_forgot_password_verify
        }, btn_forgot_next);
    }

    // Counts down 60 seconds on the verification code button, then enables it again.
    private void countZero() {
        // Setting counting and disabling the button before the thread starts means the watcher
        // will not enable it until the final tick clears counting on the handler's thread.
        btn_f_verification_code.setEnabled(false);
        counting = true;
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {

                // The counter decrements before each post, so the label shows 59 down to 0. The
                // tick at 0 also posts the reset, so the button comes back after about 60 seconds
                // of ticks, and the loop ends after a last one-second sleep.
                int i = 60;
                while (tflag && i > 0) {
                    i--;
                    final int finalI = i;
                    // Views are only changed inside runnables posted to the handler, never
                    // directly from this worker thread.
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            btn_f_verification_code.setText("倒计时:" + finalI + "秒");
                        }
                    });
                    if (i == 0) {
                        // Posted right after the "0" label update on the same handler, so the
                        // queue runs it second and "获取验证码" replaces the countdown text.
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                btn_f_verification_code.setText("获取验证码");
                                btn_f_verification_code.setEnabled(true);
                                counting = false;
                            }
                        });
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        thread.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate closes the screen, and a countdown thread still running
        // is not stopped until onDestroy clears tflag.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, and it reaches the activity only through a weak reference, so a pending reply or
     * countdown update does not keep a closed screen in memory. If the activity is gone,
     * handleMessage returns and drops the message.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            final PasswordForgotActivity activity = (PasswordForgotActivity) reference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // The verification code reply. Only state "1" starts the countdown; anything
                // else shows the server message and leaves the button enabled.
                case HandlerWhat.VERIFICATION_CODE:
                    Backtrack mBacktrack1 = (Backtrack) msg.obj;
                    // This screen treats "1" as success for both requests, while the
                    // change-password screen expects "200".
                    if (mBacktrack1.getState().equals("1")) {
                        activity.countZero();
                        Common.GMProgressDialogcancel();
                    } else {
                        Toast.makeText(activity, mBacktrack1.getMsg(),
                            Toast.LENGTH_SHORT).show();
                        Common.GMProgressDialogcancel();
                    }
                    break;
                // Failures carry an error string rather than a Backtrack.
                case HandlerWhat.VERIFICATION_CODE_ERROR:
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    Common.GMProgressDialogcancel();
                    break;
                // The reset reply. Here success is state "1", while "100" clears the stored
                // account and sends the user back to InitActivity on a cleared stack.
                case HandlerWhat.FINDRESETPASSWORD:
                    Backtrack mBacktrack20 = (Backtrack) msg.obj;
                    if (mBacktrack20.getState().equals("1")) {
                        Toast.makeText(activity, mBacktrack20.getMsg(),
                            Toast.LENGTH_SHORT).show();
                        // The screen closes on success without storing the new password, unlike
                        // the change-password screen.
                        activity.finish();
                        Common.GMProgressDialogcancel();
                    }
                    else   if (mBacktrack20.getState().equals("100")) {
                        PreferenceUtils.setPrefString(activity, "account", "");
                        Intent i = new Intent(activity, InitActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(i);
                        Toast.makeText(activity, mBacktrack20.getMsg(), Toast.LENGTH_LONG).show();
                        Common.GMProgressDialogcancel();
                    }  else {
                        Toast.makeText(activity, mBacktrack20.getMsg(), Toast.LENGTH_SHORT).show();
                        Common.GMProgressDialogcancel();
                    }
                    break;
                // Shows the error text carried by the message and closes the dialog opened before
                // the reset request.
                case HandlerWhat.FINDRESETPASSWORD_ERROR:
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    Common.GMProgressDialogcancel();
                    break;
            }
        }
    }

}
