/*
 * Hosts three tab pages (settings, calls, contacts) in a ViewPager linked to a TabLayout. It also
 * loads the phone's contact numbers through the framework LoaderManager for the pages to read via
 * getContacts. On each resume, a load of loader 0 is scheduled 1.5 seconds later and cancelled on
 * pause if it has not run. Each load destroys and restarts that loader, and onLoadFinished
 * replaces the contacts list with the rows converted from the cursor. Until the first load
 * finishes, contacts is null.
 */
package com.ul.truckman;

import android.annotation.SuppressLint;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ul.truckman.adapter.SimpleFragmentPagerAdapter;
import com.ul.truckman.model.ContactBean;
import com.ul.truckman.util.LieUtil;

import java.util.ArrayList;
import java.util.List;

public class LeXinActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private List<Fragment> listFragments;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    private List<ContactBean> contacts;
    private YDTApplication application;


    @SuppressLint("NewApi") @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lexin);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView)findViewById(R.id.toolbartitle)).setText("乐信");
        setSupportActionBar(toolbar);
        application= (YDTApplication) getApplication();
        // Reaches into the home screen held by the application and shows its radio group if it was
        // hidden.
        if (application.getHomeMainActivity().main_radiogroup.getVisibility()== View.GONE) {
            application.getHomeMainActivity().main_radiogroup.setVisibility(View.VISIBLE);
        }


        init();

    }

    private void init() {
        // Titles and fragments are added in the same order, so index 0, 1 and 2 of each belong to
        // the same tab.
        List<String> listTitle = new ArrayList<>();
        listTitle.add(getString(R.string.main_setting));
        listTitle.add(getString(R.string.main_call));
        listTitle.add(getString(R.string.main_txl));
        //获取TabLayout控件
        tabLayout = (TabLayout) findViewById(R.id.tab_FindFragment_title);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.main_setting));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.main_call));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.main_txl));
        //获取ViewPager控件
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        //创建ViewPager中需要显示的内容
        listFragments = new ArrayList<>();
        listFragments.add(new SettingFragment());
        listFragments.add(new CallFragment());
        listFragments.add(new ContactsFragment());
        // Receives both lists so each page and its title share one index.
        pagerAdapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager(), listFragments, listTitle);
        viewPager.setAdapter(pagerAdapter);
        //关联 viewPager 和 tabLayout
        tabLayout.setupWithViewPager(viewPager);
    }

    private Handler handler = new Handler();
    /**
     * An exception while starting the loader ends this run without retry; the next resume posts it
     * again.
     */
    private Runnable run = new Runnable() {
        @Override public void run() {
            try {
                initLoader();
            } catch (Exception e) {
            }
        }
    };
    @Override protected void onResume() {
        super.onResume();
        // Each resume schedules one load 1500 ms later, not immediately.
        handler.postDelayed(run, 1500);
    }

    @Override protected void onPause() {
        super.onPause();
        // A load still waiting is dropped; the next resume posts it again.
        handler.removeCallbacks(run);
    }

    private void initLoader() {
        LoaderManager manager = getLoaderManager();
        // Destroying first discards any earlier loader with id 0, so restartLoader builds a new
        // one through onCreateLoader and queries afresh.
        manager.destroyLoader(0);
        manager.restartLoader(0, null, this);
    }

    /**
     * 获取联系人信息
     */
    private CursorLoader geContactsLoader() {
        // Only these four columns are read; the cursor's column order follows this array.
        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Phone._ID, // ID
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID, // 联系人 ID
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, // 联系人名字
                ContactsContract.CommonDataKinds.Phone.NUMBER // 号码
        };

        // 降序
        String sortOrder = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " desc";

        // Null selection and arguments return every phone row, one per number, so a contact with
        // two numbers yields two rows.
        CursorLoader loader = new CursorLoader(
                LeXinActivity.this,
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                projection,
                null,
                null,
                sortOrder
        );
        return loader;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return geContactsLoader();
    }

    /**
     * Each finished load replaces contacts with a new list built from the cursor.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // 设置列表数据
        contacts = LieUtil.cursorToList(data);
    }

    /**
     * Nothing is cleared here, so contacts keeps the last list built.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Returns null until the first load has finished.
     */
    public List<ContactBean> getContacts() {
        return contacts;

    }
}
