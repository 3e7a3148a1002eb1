/*
 * Lets a signed-in user change their password. onCreate reads the stored account, token and uuid
 * from preferences and wires the button, and a click checks the three fields in order. When all
 * checks pass, it shows a progress dialog and sends a ChangePassword request through the
 * application's network object, tagged with this class's simple name. Replies arrive as messages
 * on the static MyHandler, which reaches the activity through a WeakReference and on success
 * stores Common.passwordHash of the phone and new password. onDestroy cancels requests under the
 * same tag and empties the handler's queue.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ul.truckman.frame.Common;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.ChangePassword;
import com.ul.truckman.util.LieUtil;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;

public class PasswordChangeActivity extends AppCompatActivity {

    private YDTApplication application;
    private EditText edit_oldpassword, edit_newpassword, edit_againpassword;
    private Button btn_change_password;

    /**
     * Built by a field initializer, so it exists before onCreate runs, and it is the handler
     * passed with every request this screen sends.
     */
    private MyHandler handler = new MyHandler(this);

    private String uuid = "";
    private String token = "";
    private String phone = "";
    /**
     * Holds the new password from the moment a valid form is submitted, so the success branch can
     * hash it later without reading the field again.
     */
    private String password = "";

    /**
     * Uses a plain intent with no extras, since everything the screen needs comes from
     * preferences.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, PasswordChangeActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_change);
        application = (YDTApplication) getApplication();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbartitle);
        toolbar_title.setText("修改密码");
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        // The phone number is the stored "account" value, the same key the "100" reply branch
        // clears.
        phone = PreferenceUtils.getPrefString(PasswordChangeActivity.this, "account", "");
        token = PreferenceUtils.getPrefString(PasswordChangeActivity.this, "token", "");
        uuid = PreferenceUtils.getPrefString(PasswordChangeActivity.this, "uuid", "");

        edit_oldpassword = (EditText) findViewById(R.id.edit_oldpassword);
        edit_newpassword = (EditText) findViewById(R.id.edit_newpassword);
        edit_againpassword = (EditText) findViewById(R.id.edit_againpassword);
        btn_change_password = (Button) findViewById(R.id.btn_change_password);

        btn_change_password.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The checks run in order, and only the first failing one shows a toast; nothing
                // is sent until all pass. An old password of "abc" passes this check but fails the
                // next one.
                if (edit_oldpassword.getText().toString().equals("")) {
                    Toast.makeText(PasswordChangeActivity.this, "旧密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (edit_oldpassword.length() < 6) {
                    Toast.makeText(PasswordChangeActivity.this, "请输入正确的旧密码", Toast.LENGTH_SHORT).show();
                } else if (edit_newpassword.length() < 6) {
                    Toast.makeText(PasswordChangeActivity.this, "请输入6位以上的密码", Toast.LENGTH_SHORT).show();
                } else if (!edit_againpassword.getText().toString().equals(edit_newpassword.getText().toString())) {
                    Toast.makeText(PasswordChangeActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    password = edit_newpassword.getText().toString();
                    Common.GMProgressDialog(PasswordChangeActivity.this, "密码修改中请稍候");
                    // The tag is the simple class name, "PasswordChangeActivity", the same string
                    // onDestroy passes to cancel.
                    application.getNetwork().changePassword(handler,
                        new ChangePassword(phone, password, edit_oldpassword.getText().toString(), token, uuid), PasswordChangeActivity.this.getClass().getSimpleName());
                }
            }
        });

        LieUtil.enterViews(new EditText[]{edit_oldpassword, edit_newpassword, edit_againpassword},
            btn_change_password);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate just closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling by tag stops further replies, and removing queued messages drops ones already
        // posted, so handleMessage does not act for a destroyed screen.
        this.application.getNetwork().cancel(getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static, so it holds no implicit reference to the activity, and the weak reference lets the
     * activity be collected while messages are still pending.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // The cast holds because the only MyHandler is built with this activity.
            final PasswordChangeActivity activity = (PasswordChangeActivity) reference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // The reply carries a Backtrack. State "200" is success, and "100" makes the user
                // sign in again.
                case HandlerWhat.CHANGEPASSWORD:
                    Backtrack mBacktrack21 = (Backtrack) msg.obj;
                    if (mBacktrack21.getState().equals("200")) {
                        // Both inputs come from the activity's fields: phone from preferences and
                        // password from the last valid submission.
                        PreferenceUtils.setPrefString(activity, "password", Common.passwordHash(activity.phone, activity.password));
                        Toast.makeText(activity, mBacktrack21.getMsg(), Toast.LENGTH_SHORT).show();
                        activity.finish();
                        Common.GMProgressDialogcancel();
                    } else if (mBacktrack21.getState().equals("100")) {
                        PreferenceUtils.setPrefString(activity, "account", "");
                        Intent i = new Intent(activity, InitActivity.class);
                        // CLEAR_TOP with NEW_TASK removes the activities above InitActivity, so
                        // the user cannot go back to this screen after being signed out.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(i);
                        Toast.makeText(activity, mBacktrack21.getMsg(), Toast.LENGTH_LONG).show();
                        Common.GMProgressDialogcancel();
                    } else {
                        Toast.makeText(activity, mBacktrack21.getMsg(), Toast.LENGTH_SHORT).show();
                        Common.GMProgressDialogcancel();
                    }
                    break;
                // A failure carries an error text instead of a Backtrack; the progress dialog is
                // closed on every path.
                case HandlerWhat.CHANGEPASSWORD_ERROR:
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    Common.GMProgressDialogcancel();
                    break;
            }
        }
    }
}
