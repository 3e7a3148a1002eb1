/*
 * Shows and saves the user's name, truck type and truck number, either right after registration
 * (state 0) or as a later edit (any other state). Truck type and number come from separate picker
 * activities and return through onActivityResult. In edit mode onCreate first fetches the stored
 * profile, and MyHandler fills the fields from the reply. Confirm uploads a PersonalInfo tagged
 * with the class name, which onDestroy cancels. Whenever state is 0, destroying the screen shows
 * the welcome toast.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ul.truckman.frame.BaseActivity;
import com.ul.truckman.frame.Common;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.PersonalInfoSearch;
import com.ul.truckman.model.response.PersonalInfo;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class SignUpInfoPsnActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult uses to tell which picker returned.
     */
    private static final int SignUpInfoCarTypeRequestCode = 100;
    private static final int SignUpInfoCarNumRequestCode  = 101;

    private TextView txt_ref_phoneinfo, txt_ref_car_type, txt_ref_car_num, txt_ref_clear, txt_ref_confirm, txt_ref_info;
    private EditText edt_ref_name;

    private MyHandler handler = new MyHandler(this);

    /**
     * Static with a weak reference, so late replies neither keep the activity alive nor run after
     * it has been collected.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            final SignUpInfoPsnActivity activity = (SignUpInfoPsnActivity) reference.get();
            if (activity != null) {
                Backtrack getback;
                String    error;
                switch (msg.what) {
                    case HandlerWhat.PERSONALINFOSEARCH:
                        //获取个人资料的回调函数
                        getback = (Backtrack) msg.obj;
                        // Search success is state "1"; the data is re-serialised and parsed with
                        // Gson into a list, and only its first element fills the form. An empty
                        // list leaves the fields blank.
                        if (getback.getState().equals("1")) {
                            List<PersonalInfo> personalInfos;
                            Gson               gson = new Gson();
                            personalInfos = gson.fromJson(getback.getData().toString(), new TypeToken<List<PersonalInfo>>() {
                            }.getType());
                            if (!personalInfos.isEmpty()) {
                                activity.setView(personalInfos.get(0));
                            }
                            Common.GMProgressDialogcancel();
                        } else if (getback.getState().equals("100")) {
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
                        }
                        break;
                    case HandlerWhat.PERSONALINFOSEARCH_ERROR: // 获取个人资料网络失败：同样提示并关闭进度框
                    case HandlerWhat.PERSONALINFO_ERROR:
                        //网络请求失败
                        error = (String) msg.obj;
                        Toast.makeText(activity, error, Toast.LENGTH_SHORT)
                                .show();
                        Common.GMProgressDialogcancel();
                        break;
                    case HandlerWhat.PERSONALINFO:
                        //上传个人资料的回调函数
                        getback = (Backtrack) msg.obj;
                        // In registration mode a successful upload closes the screen; in edit mode
                        // it stays open. Either way the server's message is shown.
                        if (getback.getState().equals("1")) {
                            if (activity.state == 0) {
                                activity.finish();
                            }
                            Toast.makeText(activity, getback.getMsg(), Toast.LENGTH_SHORT).show();
                            Common.GMProgressDialogcancel();
                        } else {
                            Toast.makeText(activity, getback.getMsg(), Toast.LENGTH_SHORT).show();
                            Common.GMProgressDialogcancel();
                        }
                        break;
                }
            }
        }
    }

    /**
     * 0 means the registration flow; it is set from the intent extra in onCreate.
     */
    private int   state = 0;
    /**
     * Both are read from preferences; phone is shown read-only and sent back in the upload, and
     * token authenticates both requests.
     */
    private String phone = "", token = "";

    public static void startActivity(Activity activity, int state) {
        Intent intent = new Intent(activity, SignUpInfoPsnActivity.class);
        intent.putExtra("state", state);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_personal);
        // A missing extra gives 0, so the screen defaults to registration mode.
        state = getIntent().getIntExtra("state", 0);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbartitle = (TextView) findViewById(R.id.toolbartitle);
        toolbartitle.setText("账户资料");

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        phone = PreferenceUtils.getPrefString(this, "account", "");
        token = PreferenceUtils.getPrefString(this, "token", "");
        txt_ref_phoneinfo = (TextView) findViewById(R.id.txt_ref_phoneinfo);
        txt_ref_phoneinfo.setText(phone);
        edt_ref_name = (EditText) findViewById(R.id.edt_ref_name);
        txt_ref_car_type = (TextView) findViewById(R.id.txt_ref_car_type);
        txt_ref_car_type.setOnClickListener(this);
        txt_ref_car_num = (TextView) findViewById(R.id.txt_ref_car_num);
        txt_ref_car_num.setOnClickListener(this);

        txt_ref_clear = (TextView) findViewById(R.id.txt_ref_clear);
        txt_ref_clear.setOnClickListener(this);
        txt_ref_confirm = (TextView) findViewById(R.id.txt_ref_confirm);
        txt_ref_confirm.setOnClickListener(this);
        //非注册流程时加载已有资料
        if (state != 0) {
            // Edit mode hides the skip button, relabels confirm as save, and loads the existing
            // profile behind a progress dialog.
            txt_ref_clear.setVisibility(View.GONE);
            txt_ref_confirm.setText("保存");
            Common.GMProgressDialog(this, "资料加载中请稍候");
            application.getNetwork().personalInfoSearch(handler, new PersonalInfoSearch(phone, token), getClass().getSimpleName());      //获取个人资料
        }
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
    protected void onDestroy() {
        super.onDestroy();
        // This runs on any exit in registration mode (successful upload, clear or back), not only
        // after a successful save.
        if (state == 0) {
            Toast.makeText(SignUpInfoPsnActivity.this, "注册成功，卡车联盟欢迎您的加入！", Toast.LENGTH_SHORT).show();
        }
        //退出该页面后中断请求
        application.getNetwork().cancel(this.getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When a picker returns no data intent, the previous text is kept.
        if (data != null) {
            switch (requestCode) {
                case SignUpInfoCarTypeRequestCode:
                    txt_ref_car_type.setText(data.getStringExtra("brand"));
                    break;
                case SignUpInfoCarNumRequestCode:
                    txt_ref_car_num.setText(data.getStringExtra("num"));
                    break;
            }
        }
    }

    /**
     * Called only from the search reply, with the first profile returned.
     */
    public void setView(PersonalInfo personalInfo) {
        edt_ref_name.setText(personalInfo.getName());
        txt_ref_car_type.setText(personalInfo.getTruckType());
        txt_ref_car_num.setText(personalInfo.getTruckNumber());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_ref_car_type:

                Intent SignUpInfoCarTypeIntent = new Intent(this, SignUpInfoCarTypeActivity.class);
                startActivityForResult(SignUpInfoCarTypeIntent, SignUpInfoCarTypeRequestCode);
                break;


            case R.id.txt_ref_car_num:
                Intent SignUpInfoCarNumIntent = new Intent(this, SignUpInfoCarNumActivity.class);
                startActivityForResult(SignUpInfoCarNumIntent, SignUpInfoCarNumRequestCode);
                break;
            case R.id.txt_ref_confirm:
                // Each required field must be non-empty; all three failures show the same message.
                if (edt_ref_name.getText().toString().equals("")) {
                    Toast.makeText(SignUpInfoPsnActivity.this, "请填写完资料", Toast.LENGTH_SHORT).show();
                } else if (txt_ref_car_type.getText().toString().equals("")) {
                    Toast.makeText(SignUpInfoPsnActivity.this, "请填写完资料", Toast.LENGTH_SHORT).show();
                } else if (txt_ref_car_num.getText().toString().equals("")) {
                    Toast.makeText(SignUpInfoPsnActivity.this, "请填写完资料", Toast.LENGTH_SHORT).show();
                } else {
                    Common.GMProgressDialog(this, "修改中请稍候");
                    // Arguments go as phone, name, truck number, truck type, token, so the number
                    // comes before the type here.
                    application.getNetwork().personalInfo(handler, new PersonalInfo(txt_ref_phoneinfo.getText().toString(),
                                                                                    edt_ref_name.getText()
                                                                                            .toString(), txt_ref_car_num.getText()
                            .toString(), txt_ref_car_type.getText().toString(), token), getClass().getSimpleName()); //上传个人资料
                }
                break;
            // Just finishes; in registration mode that still triggers the welcome toast in
            // onDestroy.
            case R.id.txt_ref_clear:
                finish();
                break;
        }
    }
}
