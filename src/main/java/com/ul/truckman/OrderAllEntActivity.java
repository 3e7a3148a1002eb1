/*
 * Shows company orders in two tabs, "企业订单" and "授权订单", each an OrderListEntFragment, paged with a
 * ViewPager. The fragments and titles are kept in two lists in matching order and handed together
 * to SimpleFragmentPagerAdapter. setupWithViewPager then ties tab selection to the pager pages.
 * The toolbar's up button finishes the activity.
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

public class OrderAllEntActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The two tabs use the same fragment class and differ only in the index given to newInstance.
     */
    private OrderListEntFragment orderListEntFragment;
    private OrderListEntFragment orderListEntFragmentAuth;
    private List<Fragment> listFragments;
    private List<String> listTitle;
    private SimpleFragmentPagerAdapter pagerAdapter;

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, OrderAllEntActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_all_ent);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView title = (TextView) findViewById(R.id.toolbartitle);
        title.setText("全部订单");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initControls();
    }

    private void initControls() {
        tabLayout = (TabLayout) findViewById(R.id.tab_FindFragment_title);
        viewPager = (ViewPager) findViewById(R.id.vp_FindFragment_pager);

        // Both are created with a null first argument; the index is 0 for the first tab and 1 for
        // the second.
        orderListEntFragment = OrderListEntFragment.newInstance(null, 0);
        orderListEntFragmentAuth = OrderListEntFragment.newInstance(null, 1);

        listFragments = new ArrayList<Fragment>();
        listFragments.add(orderListEntFragment);
        listFragments.add(orderListEntFragmentAuth);

        listTitle = new ArrayList<String>();
        listTitle.add("企业订单");
        listTitle.add("授权订单");


        // MODE_FIXED splits the width evenly, so both tabs stay visible without scrolling.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // setupWithViewPager below fills the tabs again from the adapter's titles, so these labels
        // must match listTitle.
        tabLayout.addTab(tabLayout.newTab().setText(listTitle.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(listTitle.get(1)));

        // Index i of listFragments goes with index i of listTitle, so the two lists must be built
        // in the same order.
        pagerAdapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager(),
                listFragments, listTitle);
        viewPager.setAdapter(pagerAdapter);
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
