/*
 * Lets the user type a query, sends a service-center search when it is submitted, lists the
 * matches and opens the detail screen for a tapped row. The lists field is the single list shared
 * by the adapter, the click listener and the handler: the handler empties and refills that same
 * object and then notifies the adapter, and the click listener indexes it by row position.
 * Requests carry the class-name tag that onDestroy cancels.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ul.truckman.adapter.ExperienceDetailsAdapter;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.ServiceCenterSearch;
import com.ul.truckman.model.response.ServiceCenterItrm;
import com.ul.truckman.model.response.ServiceCenterList;

import java.util.ArrayList;
import java.util.List;

/**
 * 线下体验中心搜索界面
 */
public class ExperienceSearchActivity extends AppCompatActivity {

    private SearchView sv_experience;                                   // 搜索按钮
    private ListView lv_experience_search;                              // 搜索界面列表
    private ExperienceDetailsAdapter adapter;                           // 适配器
    /**
     * Must stay the same object that was handed to the adapter; assigning a new list here would
     * leave the adapter and the click listener reading the old one.
     */
    private List<ServiceCenterItrm> lists = new ArrayList<>();          // 存放对象集合
    private YDTApplication application;

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, ExperienceSearchActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_experience_search);
        application = (YDTApplication) getApplication();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 搜索框
        sv_experience = (SearchView) findViewById(R.id.sv_experience);
        // Starts expanded so the user can type at once without tapping the search icon.
        sv_experience.setIconified(false);  // 展开搜索框
        sv_experience.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Null or empty queries send nothing. Returning false leaves the SearchView's own
                // submit handling in place.
                if (s != null && !s.equals("")) {
                    application.getNetwork().serviceCenterSearchRefresh(handler, new ServiceCenterSearch(s), ExperienceSearchActivity.this.getClass().getSimpleName());

                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        // 搜索的列表数据的适配器
        adapter = new ExperienceDetailsAdapter(this, lists);
        lv_experience_search = (ListView) findViewById(R.id.lv_experience_search);
        lv_experience_search.setAdapter(adapter);
        lv_experience_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes the shared lists, and the tapped center's id becomes
                // the extra of the detail screen.
                ExperienceDetailsActivity.startActivity(ExperienceSearchActivity.this, lists.get(position).getCenterId());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.getNetwork().cancel(getClass().getSimpleName());
        // Clears replies that were queued before the cancel took effect.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * An anonymous inner Handler, so it reads and updates the activity's fields directly. It is
     * created when the activity is constructed, before onCreate wires the search listener that
     * uses it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HandlerWhat.SERVICECENTERSEARCH:
                    Backtrack backtrack = (Backtrack) msg.obj;

                    if (backtrack.getState().equals("1")) {
                        Gson gson = new Gson();
                        // The data is an array whose first element wraps the real center list; for
                        // example data [{list:[a,b]}] leaves lists holding a and b.
                        List<ServiceCenterList> list = gson.fromJson(backtrack.getData().toString(), new TypeToken<List<ServiceCenterList>>() {
                        }.getType());
                        // A null or empty response keeps the previous results on screen.
                        if (list != null && list.size() > 0) {
                            List<ServiceCenterItrm> centers = list.get(0).getList();
                            // Clear and then add replaces the old results; notifyDataSetChanged
                            // then redraws the rows.
                            lists.clear();
                            lists.addAll(centers);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // On failure the message only goes to standard output and the list stays
                        // as it was.
                        System.out.println(backtrack.getMsg());
                    }
                    break;
                case HandlerWhat.SERVICECENTERSEARCH_ERROR:
                    // The error code carries a String message, shown as a toast.
                    String error = (String) msg.obj;
                    Toast.makeText(ExperienceSearchActivity.this, error, Toast.LENGTH_SHORT).show();
                    break;
            }

        }
    };

    // 允许返回上一层
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        final int id = item.getItemId();
        // The up arrow closes this screen; other items go to the default handling.
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
