/*
 * Hosts the app's four screens (truck main, LeXin, store and me) as TabHost tabs switched by a
 * radio group. On creation it registers itself with the application, starts a version check and
 * registers with the WeChat API. checkListener switches tabs and records the current tab index in
 * flag. The LeXin and Me tabs need a stored account; without one the radio selection falls back to
 * the button for flag and sign-in opens. Back asks for confirmation before killing the process,
 * and onDestroy stops location monitoring and exits the VM.
 */
package com.ul.truckman;

import android.app.Activity;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ul.truckman.frame.LBSLocation;
import com.ul.truckman.util.PreferenceUtils;
import com.ul.truckman.util.UpdateManager;

public class HomeMainActivity extends TabActivity {

    private YDTApplication app;

    public RadioGroup main_radiogroup;
    public RadioButton tab_icon_lexin, tab_icon_truckman, tab_icon_store, tab_icon_me;
    private TabHost tabhost;
    private IWXAPI api;

    /**
     * Values 0 to 3 match the tab indices: truck 0, LeXin 1, store 2, me 3.
     */
    private int flag = 0;//判断在哪个页面
    private String phone = "";

    private UpdateManager update;//版本升级

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, HomeMainActivity.class);
        activity.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        app = (YDTApplication) getApplication();
        app.setHomeMainActivity(HomeMainActivity.this);

        // 版本更新
        update = new UpdateManager(HomeMainActivity.this, 0);
        update.checkVersion();

        api = WXAPIFactory.createWXAPI(HomeMainActivity.this, "YOUR_WECHAT_APP_ID", false);// 初始化
        api.registerApp("YOUR_WECHAT_APP_ID");// 注册

        main_radiogroup = (RadioGroup) findViewById(R.id.main_radiogroup);
        tab_icon_lexin = (RadioButton) findViewById(R.id.tab_btn_lexin);
        tab_icon_truckman = (RadioButton) findViewById(R.id.tab_btn_truckman);
        tab_icon_store = (RadioButton) findViewById(R.id.tab_btn_store);
        tab_icon_me = (RadioButton) findViewById(R.id.tab_btn_me);


        tabhost = getTabHost();

        // The order of addTab fixes the indices used by setCurrentTab in checkListener and
        // sethome.
        TabHost.TabSpec specFirstPage = tabhost.newTabSpec("tag1").setIndicator("0").setContent(new Intent(this, TruckMainActivity.class));
        TabHost.TabSpec specSecondPage = tabhost.newTabSpec("tag2").setIndicator("1").setContent(new Intent(this, LeXinActivity.class));
        TabHost.TabSpec specThirdPage = tabhost.newTabSpec("tag3").setIndicator("2").setContent(new Intent(this, StoreActivity.class));
        TabHost.TabSpec specFourthPage = tabhost.newTabSpec("tag4").setIndicator("3").setContent(new Intent(this, MeActivity.class));

        tabhost.addTab(specFirstPage);
        tabhost.addTab(specSecondPage);
        tabhost.addTab(specThirdPage);
        tabhost.addTab(specFourthPage);

        // The listener is attached before the first setCurrentTab, and it only reacts to radio
        // changes.
        main_radiogroup.setOnCheckedChangeListener(new checkListener());
        tabhost.setCurrentTab(0);
    }


    /**
     * 返回标签到首页
     */
    public void sethome() {
        // Checking the truckman button also fires checkListener, which resets flag to 0.
        tabhost.setCurrentTab(0);
        tab_icon_truckman.setChecked(true);
    }

    protected void setTabhostDrawables(RadioButton rb) {
        Drawable[] drawables = rb.getCompoundDrawables();
        // getCompoundDrawables returns left, top, right, bottom, so index 1 is the top icon. It is
        // resized to 120 by 120 pixels and reapplied as the only drawable.
        Drawable top = drawables[1];
        top.setBounds(0, 0, 120, 120);
        rb.setCompoundDrawables(null, top, null, null);
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result;
        // Every back event except ACTION_UP opens the exit dialog; the UP event goes on to the
        // default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() != KeyEvent.ACTION_UP) {
            exit();
            result = true;
        } else
            result = super.dispatchKeyEvent(event);
        return result;
    }

    /**
     * 退出程序
     */
    private void exit() {
        new AlertDialog.Builder(this).setMessage("确定退出").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                // After finish the process is killed, so the tab activities end with it.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }).setNegativeButton("取消", null).show();
    }

    protected void onDestroy() {
        // Location monitoring is stopped before the activity is torn down.
        LBSLocation.getInstance(getApplication()).stopMonitor();//停止定位
        super.onDestroy();
        System.exit(0);
    }

    /**
     * 标签切换监听类
     */
    public class checkListener implements RadioGroup.OnCheckedChangeListener {

        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.tab_btn_truckman://首页
                    tabhost.setCurrentTab(0);
                    flag = 0;
                    break;
                case R.id.tab_btn_lexin://乐信
                    phone = PreferenceUtils.getPrefString(HomeMainActivity.this, "account", "");
                    // Not signed in: the button matching flag is re-checked. Example: on the store
                    // tab (flag 2), tapping LeXin re-checks store, which runs this listener again
                    // to show tab 2, and then sign-in opens.
                    if (phone.equals("")) {
                        if (flag == 0)
                            tab_icon_truckman.setChecked(true);
                        if (flag == 2)
                            tab_icon_store.setChecked(true);
                        if (flag == 3)
                            tab_icon_me.setChecked(true);

                        SignInActivity.startActivity(HomeMainActivity.this, 0);
                    } else {
                        tabhost.setCurrentTab(1);
                        flag = 1;
                    }

                    break;
                case R.id.tab_btn_store://商城
                    tabhost.setCurrentTab(2);
                    flag = 2;
                    break;
                case R.id.tab_btn_me://我的
                    phone = PreferenceUtils.getPrefString(HomeMainActivity.this, "account", "");
                    // Same fallback as the LeXin branch, with LeXin itself as a possible previous
                    // tab.
                    if (phone.equals("")) {
                        if (flag == 0)
                            tab_icon_truckman.setChecked(true);
                        if (flag == 1)
                            tab_icon_lexin.setChecked(true);
                        if (flag == 2)
                            tab_icon_store.setChecked(true);

                        SignInActivity.startActivity(HomeMainActivity.this, 0);
                    } else {
                        flag = 3;
                        tabhost.setCurrentTab(3);
                    }

                    break;

            }
        }
    }


}
