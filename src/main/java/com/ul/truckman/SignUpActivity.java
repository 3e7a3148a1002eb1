/*
 * Hosts registration as two swipeable tabs, a personal form and an enterprise form, each held in
 * its own fragment. The activity implements both fragments' listener interfaces, so each fragment
 * calls back here once its form is done. The callbacks decide which follow-up info screen opens
 * next.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.ul.truckman.adapter.SimpleFragmentPagerAdapter;
import com.ul.truckman.frame.BaseActivity;
import com.ul.truckman.util.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class SignUpActivity extends BaseActivity implements SignUpPsnFragment.OnFragmentInteractionListener,
        SignUpEntFragment.OnFragmentInteractionListener {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private SimpleFragmentPagerAdapter pagerAdapter;
    private SignUpPsnFragment signUpPsnFragment;
    private SignUpEntFragment signUpEntFragmentt;
    private List<Fragment> listFragments;
    private List<String> listTitle;
    private String uuid = "";
    private String RegistrationId ="";

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, SignUpActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refister);
        // Both identifiers are read before initControls, because the personal fragment receives
        // them at construction.
        uuid = PreferenceUtils.getPrefString(this, "uuid", "");
        RegistrationId = PreferenceUtils.getPrefString(this, "regId","");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbartitle)).setText("注册");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initControls();
    }

    private void initControls() {
        tabLayout = (TabLayout) findViewById(R.id.tab_FindFragment_title);
        viewPager = (ViewPager) findViewById(R.id.vp_FindFragment_pager);
        signUpPsnFragment = SignUpPsnFragment.newInstance(uuid,RegistrationId);// 个人
        signUpEntFragmentt = SignUpEntFragment.newInstance();// 企业
        listFragments = new ArrayList<>();
        // The fragment list and title list are matched by index, so personal is page 0 and
        // enterprise is page 1 in both.
        listFragments.add(signUpPsnFragment);
        listFragments.add(signUpEntFragmentt);
        listTitle = new ArrayList<>();
        listTitle.add("个人");
        listTitle.add("企业");
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(listTitle.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(listTitle.get(1)));
        pagerAdapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager(), listFragments, listTitle);
        viewPager.setAdapter(pagerAdapter);
        // Links the tabs to the pager so that selecting a tab and swiping a page stay in step.
        tabLayout.setupWithViewPager(viewPager);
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
    public void onFragmentInteraction() {
        SignUpInfoPsnActivity.startActivity(this,0);
        baseActivityManager.popAllActivityExceptOne(HomeMainActivity.class);
    }

    @Override
    public void onFragmentInteraction(String comName,String comBizLicense,String contactName) {
        SignUpInfoEntActivity.startActivity(this,comName,comBizLicense,contactName);
    }
}
