/*
 * Shows personal orders in the same two-tab layout as the company screen, with tabs "个人订单" and
 * "授权订单" that each hold an OrderAllPsnFragment. The starter Intent carries two order state
 * strings. The first goes to the first tab's fragment with index 0, and the second to the second
 * tab's fragment with index 1. The title reads "待取货" unless the first string is null or empty,
 * when it reads "全部订单". Fragments and titles go in matching order to SimpleFragmentPagerAdapter,
 * and the tabs are tied to the ViewPager.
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

public class OrderAllPsnActivity extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private OrderAllPsnFragment orderAllPsnFragment;
    private OrderAllPsnFragment orderAllPsnFragmentAuth;
    private List<Fragment> listFragments;
    private List<String> listTitle;
    private SimpleFragmentPagerAdapter pagerAdapter;
    /**
     * Read from the "orderStateOne" and "orderStateTwo" extras; either may be null if the starter
     * passed null.
     */
    private String orderStateone;
    private String orderStateTwo;

    /**
     * Either string may be empty; an empty or null first string also switches the title to all
     * orders.
     */
    public static void startActivity(Activity activity, String orderStateone, String orderStatetwo) {
        Intent intent = new Intent(activity, OrderAllPsnActivity.class);
        intent.putExtra("orderStateOne", orderStateone);
        intent.putExtra("orderStateTwo", orderStatetwo);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the company orders layout, so the tab and pager view ids are the same as in
        // OrderAllEntActivity.
        setContentView(R.layout.activity_order_all_ent);
        orderStateone = getIntent().getStringExtra("orderStateOne");
        orderStateTwo = getIntent().getStringExtra("orderStateTwo");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView title = (TextView) findViewById(R.id.toolbartitle);
        title.setText("待取货");
        // Covers both null and "" for the first state.
        if (orderStateone == null || "".equals(orderStateone)) {
            title.setText("全部订单");
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initControls();
    }

    private void initControls() {
        tabLayout = (TabLayout) findViewById(R.id.tab_FindFragment_title);
        viewPager = (ViewPager) findViewById(R.id.vp_FindFragment_pager);

        // Each tab gets its own state string together with its tab index.
        orderAllPsnFragment = OrderAllPsnFragment.newInstance(orderStateone, 0);
        orderAllPsnFragmentAuth = OrderAllPsnFragment.newInstance(orderStateTwo, 1);

        listFragments = new ArrayList<Fragment>();
        listFragments.add(orderAllPsnFragment);
        listFragments.add(orderAllPsnFragmentAuth);

        listTitle = new ArrayList<String>();
        // The order matches listFragments: personal orders first, authorised orders second.
        listTitle.add("个人订单");
        listTitle.add("授权订单");


        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(listTitle.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(listTitle.get(1)));

        // Fragment i is paired with title i, so both lists must stay in the same order.
        pagerAdapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager(),
                listFragments, listTitle);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and returns to the one that started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
