/*
 * Settings screen that shows the installed version name and a badge when a stored update flag is
 * set, with entries for changing the password, checking for an update and logging out. onCreate
 * wires the views and reads preferences once, and onClick routes each tap by view id. Logging out
 * clears the stored login and returns the home activity to its first tab.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ul.truckman.frame.BaseActivity;
import com.ul.truckman.util.PreferenceUtils;
import com.ul.truckman.util.UpdateManager;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private PackageInfo info;
    private UpdateManager update;
    private TextView txt_versionName;
    private LinearLayout layou_update;
    private TextView txt_online_update;
    private LinearLayout layou_change_password;
    private Button btn_logout;
    private String phone = "";
    private int updata = 0;

    /**
     * A plain launcher with no extras; the screen reads what it needs from preferences and the
     * package manager.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, SettingActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        try {
            // The package info supplies the version name shown below.
            info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbartitle)).setText("设置");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        phone = PreferenceUtils.getPrefString(this, "account", "");
        btn_logout = (Button) findViewById(R.id.btn_logout);
        // The logout button is hidden when no account is stored, and shown again if the layout
        // left it gone while an account exists.
        if (phone.equals("")) {
            btn_logout.setVisibility(View.GONE);
        } else if (btn_logout.getVisibility() == View.GONE) {
            btn_logout.setVisibility(View.VISIBLE);
        }
        btn_logout.setOnClickListener(this);
        txt_versionName = (TextView) findViewById(R.id.txt_versionName);
        txt_versionName.setText("当前版本号：" + info.versionName);
        layou_update = (LinearLayout) findViewById(R.id.layou_update);
        layou_update.setOnClickListener(this);
        txt_online_update = (TextView) findViewById(R.id.txt_online_update);
        // Any nonzero upData value shows the badge with the fixed text "1"; zero, or no stored
        // value, hides it.
        updata = PreferenceUtils.getPrefInt(this, "upData", 0);
        if (updata != 0) {
            txt_online_update.setText("1");
            txt_online_update.setVisibility(View.VISIBLE);
        } else {
            txt_online_update.setVisibility(View.GONE);
        }
        layou_change_password = (LinearLayout) findViewById(R.id.layou_change_password);
        layou_change_password.setOnClickListener(this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layou_change_password:
                PasswordChangeActivity.startActivity(this);
                break;
            case R.id.layou_update:
                // A new UpdateManager is made on each tap and checks the version at once.
                update = new UpdateManager(this, 1);
                update.checkVersion();
                break;
            case R.id.btn_logout:
                // Account, password and token are all emptied; the empty account also makes this
                // screen hide the logout button the next time it opens.
                PreferenceUtils.setPrefString(this, "account", "");
                PreferenceUtils.setPrefString(this, "password", "");
                PreferenceUtils.setPrefString(this, "token", "");
                // The activity finishes first; then the home activity held by the application, a
                // field inherited from BaseActivity, is switched to tab 0 and its truckman tab
                // icon is checked.
                finish();
                application.getHomeMainActivity().getTabHost().setCurrentTab(0);
                application.getHomeMainActivity().tab_icon_truckman.setChecked(true);
                break;
        }
    }
}
