/*
 * Shows two tabs, notices and promotions, over a ViewPager. Fragments and titles are built in two
 * parallel lists. SimpleFragmentPagerAdapter serves them by position, and setupWithViewPager links
 * the tabs to the pages, so a swipe and a tab tap stay in step.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.ul.truckman.adapter.SimpleFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息: notices (InformFragment) and promotions (PopularizeFragment) in two tabs.
 */
public class MessageActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> listFragments;
    private List<String> listTitle;
    private SimpleFragmentPagerAdapter pagerAdapter;

    /**
     * Launch helper; the screen takes no extras.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, MessageActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbartitle)).setText("我的消息");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initControls();
    }

    private void initControls() {
        // The TabLayout and ViewPager ids come from activity_message.
        tabLayout = (TabLayout) findViewById(R.id.tab_FindFragment_title);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // The order must match listTitle, because the adapter pairs fragments and titles by
        // position.
        listFragments = new ArrayList<Fragment>();
        listFragments.add(new InformFragment());
        listFragments.add(new PopularizeFragment());

        listTitle = new ArrayList<String>();
        listTitle.add("通知");
        listTitle.add("推广");

        // Fixed mode spreads the two tabs across the full width instead of letting them scroll.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(listTitle.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(listTitle.get(1)));

        // The child FragmentManager keeps the pages it has created, so switching tabs does not
        // rebuild InformFragment or PopularizeFragment each time.
        pagerAdapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager(),
                listFragments, listTitle);
        viewPager.setAdapter(pagerAdapter);
        // Must come after setAdapter. The tab labels then come from the adapter's getPageTitle,
        // i.e. from listTitle.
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
}
