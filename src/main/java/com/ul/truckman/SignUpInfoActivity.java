/*
 * Shows the signed-in account's profile and lets the user save a contact name. onCreate reads the
 * stored account and token, starts a profile lookup, and wires the confirm button to send the
 * entered name with the same account and token. Replies come back as Messages to MyHandler, which
 * fills the text views from the first EntInfo or shows a toast. Both requests are tagged with the
 * class's simple name, and onDestroy cancels by that tag and then drops any queued messages.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.NoticeInfoListPersonal;
import com.ul.truckman.model.request.PersonalInfoSearch;
import com.ul.truckman.model.response.EntInfo;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class SignUpInfoActivity extends AppCompatActivity {
    private String phone = "";
    private String token = "";
    private YDTApplication application;
    /**
     * Built at field initialisation with this activity. The handler keeps only a weak reference,
     * so a queued reply does not hold the activity in memory.
     */
    private MyHandler handler = new MyHandler(this);
    private TextView txt_ref_phoneinfo;
    private TextView txt_ref_car_type;
    private TextView edt_ref_name;
    private TextView txt_ref_car_num;
    private TextView txt_ref_confirm;

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, SignUpInfoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up_info);
        application = (YDTApplication) getApplication();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbartitle)).setText("账户资料");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Both values default to an empty string when nothing is stored, and they are still sent
        // as they are.
        phone = PreferenceUtils.getPrefString(this, "account", "");
        token = PreferenceUtils.getPrefString(this, "token", "");
        txt_ref_car_type = (TextView) findViewById(R.id.txt_ref_car_type);
        txt_ref_phoneinfo = (TextView) findViewById(R.id.txt_ref_phoneinfo);
        edt_ref_name = (TextView) findViewById(R.id.edt_ref_name);
        txt_ref_car_num = (TextView) findViewById(R.id.txt_ref_car_num);
        txt_ref_confirm = (TextView) findViewById(R.id.txt_ref_confirm);

        txt_ref_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name field is checked, with no trimming, so a name made only of spaces
                // passes and is sent.
                if (edt_ref_name.getText().toString().equals("")) {
                    Toast.makeText(SignUpInfoActivity.this, "资料不完善，保存失败", Toast.LENGTH_SHORT).show();
                } else {
                    // The simple class name is the tag that onDestroy later cancels, so both
                    // places must use the same string.
                    application.getNetwork().companyInfo(handler, new PersonalInfoSearch(phone, token, edt_ref_name.getText().toString()), SignUpInfoActivity.this.getClass().getSimpleName());
                }
            }
        });

        // Runs on every onCreate, so a recreated activity sends a fresh lookup.
        application.getNetwork().companyInfoSearch(handler, new NoticeInfoListPersonal(phone, token), this.getClass().getSimpleName());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returns null once the activity has been collected, and the message is then ignored.
            SignUpInfoActivity activity = (SignUpInfoActivity) reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case HandlerWhat.COMPANYINFO_ERROR:
                        // Failure codes carry a String in msg.obj, and reply codes carry a
                        // Backtrack. The casts depend on this pairing.
                        Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case HandlerWhat.COMPANYINFOSEARCH_ERROR:
                        Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case HandlerWhat.COMPANYINFO:
                        Toast.makeText(activity, ((Backtrack) msg.obj).getMsg(), Toast.LENGTH_SHORT).show();
                        break;

                    case HandlerWhat.COMPANYINFOSEARCH:
                        Backtrack backtrack = (Backtrack) msg.obj;
                        // Only the state "1" is parsed. Any other state shows the reply's own
                        // message.
                        if (backtrack.getState().equals("1")) {
                            Gson gson = new Gson();
                            // The data object is turned back into text and parsed as a JSON array
                            // of EntInfo, so its toString must give JSON array text.
                            List<EntInfo> entInfos = gson.fromJson(backtrack.getData().toString(), new TypeToken<List<EntInfo>>() {
                            }.getType());
                            // Only the first EntInfo of the list is shown; an empty list shows
                            // nothing.
                            if (!entInfos.isEmpty()) {
                                activity.setView(entInfos.get(0));
                            }
                        } else {
                            Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        }
    }
    /**
     * Fills the four fields from one record. The contact name goes into edt_ref_name, which is the
     * value the confirm button later sends.
     */
    public void setView(EntInfo entInfo){
        txt_ref_car_type.setText(entInfo.getComName());
        txt_ref_phoneinfo.setText(entInfo.getPhone());
        edt_ref_name.setText(entInfo.getContactName());
        txt_ref_car_num.setText(entInfo.getComBizLicense());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancel first, so no new reply is posted, then remove anything already queued on the
        // handler.
        application.getNetwork().cancel(this.getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
    }
}
