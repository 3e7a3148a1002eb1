/*
 * A product search screen that fetches results page by page. The search button, a header pull or a
 * footer pull each set type and call goodsSearch on the application's network object, tagging the
 * request with this activity's simple class name, which onDestroy later passes to cancel.
 * MyHandler receives the reply, copies page, count and pageSize from the first GoodList element,
 * and then either replaces the shown list (type 0) or appends to it (type 1). The isRefreshing
 * flag stops a second pull from sending a request until cancelComplete clears it after a reply or
 * when no pages remain. Tapping a row opens CommodityPsnActivity with that item's good id.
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
import android.text.format.DateUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ul.truckman.adapter.CommodityAdapter;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.CommodityList;
import com.ul.truckman.model.response.Commodity;
import com.ul.truckman.model.response.GoodList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CommoditySearchActivity extends AppCompatActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Set when a pull starts. It is cleared only inside cancelComplete's delayed runnable, so
     * while it is set any further pull is just closed without a request.
     */
    private boolean isRefreshing = false;
    /**
     * Page number of the latest reply, compared with the zero-based last page; a footer pull asks
     * for page + 1.
     */
    private int page = 0;
    /**
     * Total item count from the latest reply; together with pageSize it fixes the last page index.
     */
    private int count = 0;
    private int pageSize = 0;
    private EditText edit_com_search;
    private TextView txt_com_clear, txt_com_search;
    /**
     * 0 makes the next reply replace the list, 1 makes it append; it is written just before each
     * request and read only when a reply arrives.
     */
    private int type = 0;
    private YDTApplication application;
    private CommodityAdapter adapter;
    private PullToRefreshListView prlv_search_commodity;
    private ListView lv_search_commodity;
    /**
     * Shared with the adapter and changed only in place, each time followed by
     * notifyDataSetChanged, so the adapter keeps seeing the same list object.
     */
    private List<Commodity> list = new ArrayList<Commodity>();
    /**
     * Last searched text, reused by both header and footer pulls; the clear button resets it to
     * empty.
     */
    private String query = "";
    /**
     * Created with this activity, but the handler only keeps a weak reference back to it.
     */
    private MyHandler handler = new MyHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_searchcommodity);
        application = (YDTApplication)getApplication();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView) findViewById(R.id.toolbartitle)).setText("商品搜索");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        //给左上角图标的左边加上一个返回的图标
        actionBar.setDisplayHomeAsUpEnabled(true);

        edit_com_search = (EditText) findViewById(R.id.edit_com_search);
        //点击清空按钮时
        txt_com_clear = (TextView) findViewById(R.id.txt_com_clear);
        txt_com_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing only resets the text, the query and the shown rows; page, count and
                // pageSize keep their last values.
                edit_com_search.setText("");
                query = "";
                list.clear();
                adapter.notifyDataSetChanged();
            }
        });
        txt_com_search = (TextView) findViewById(R.id.txt_com_search);
        txt_com_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button search takes the typed text and uses type 0 so the reply replaces the
                // list; isRefreshing and the page fields are not touched here.
                query = edit_com_search.getText().toString();
                type = 0;
                application.getNetwork().goodsSearch(handler, new CommodityList(query),CommoditySearchActivity.this.getClass().getSimpleName());
            }
        });
        prlv_search_commodity = (PullToRefreshListView) findViewById(R.id.prlv_search_commodity);
        // BOTH enables both pulls: the header reloads the first page and the footer loads the next
        // one.
        prlv_search_commodity.setMode(PullToRefreshBase.Mode.BOTH);
        // The arguments (false, true) select only the footer loading layout, so these three labels
        // apply to the pull-up and leave the header labels unchanged.
        prlv_search_commodity.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多。。。");
        prlv_search_commodity.getLoadingLayoutProxy(false, true)
                .setRefreshingLabel("加载中。。。");
        prlv_search_commodity.getLoadingLayoutProxy(false, true)
                .setReleaseLabel("放开加载更多。。。");
        prlv_search_commodity.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isRefreshing) {
                    isRefreshing = true;

                    if (prlv_search_commodity.isHeaderShown()) {
                        String label = DateUtils.formatDateTime(getApplicationContext(),
                                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME |
                                        DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        // 显示最后更新的时间
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                        type = 0;
                        // A CommodityList built with only the query carries no page number, which
                        // is used to start a search afresh.
                        application.getNetwork().goodsSearch(handler, new CommodityList(query),CommoditySearchActivity.this.getClass().getSimpleName());
                    } else if (prlv_search_commodity.isFooterShown()) {

                        // Zero-based index of the last page. For example, count 25 with pageSize
                        // 10 gives 2, and count 30 gives 2 as well. Before the first reply
                        // (pageSize 0) the page already loaded is the last.
                        int lastPage = 0;

                        if (pageSize == 0) {
                            lastPage = page;
                        } else if (count % pageSize == 0) {
                            lastPage = count / pageSize - 1;
                        } else {
                            lastPage = count / pageSize;
                        }
                        // With count 25 and pageSize 10, lastPage is 2: if page is 2 the toast
                        // shows and the pull closes, if page is 1 the footer asks for page 2 with
                        // type 1.
                        if (lastPage == page) {
                            Toast.makeText(CommoditySearchActivity.this,"没有数据了",Toast.LENGTH_SHORT).show();
                            // No request goes out here, so cancelComplete is the only thing that
                            // clears isRefreshing for this pull.
                            cancelComplete();
                        } else {
                            type = 1;
                            application.getNetwork().goodsSearch(handler, new CommodityList(String.valueOf(page + 1), query),CommoditySearchActivity.this.getClass().getSimpleName());
                        }
                    }

                } else {
                    // A pull made while another is in flight is closed after 300 ms; isRefreshing
                    // stays set for the request still pending.
                    prlv_search_commodity.postDelayed(new Runnable() {
                        public void run() {
                            prlv_search_commodity.onRefreshComplete();
                        }
                    }, 300);
                }
            }
        });

        lv_search_commodity = prlv_search_commodity.getRefreshableView();
        adapter = new CommodityAdapter(CommoditySearchActivity.this, list,application.getNetwork());
        lv_search_commodity.setOnItemClickListener(this);
        lv_search_commodity.setAdapter(adapter);


    }

    /**
     * Posts to the list view so that, 300 ms later, the refresh indicator closes and isRefreshing
     * is cleared together on the UI thread.
     */
    public void cancelComplete() {
        prlv_search_commodity.postDelayed(new Runnable() {
            public void run() {
                prlv_search_commodity.onRefreshComplete();
                isRefreshing = false;
            }
        }, 300);
    }

    /**
     * Starts this screen from any activity with an intent that carries no extras.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, CommoditySearchActivity.class);
        activity.startActivity(intent);
    }

    //获取toolbar的返回键
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();//实现返回功能
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this class name and then drops queued messages, so no reply
        // reaches the finished screen.
        application.getNetwork().cancel(this.getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {


        // Subtracting the header view count turns the ListView position into an index in list; the
        // code "01" is passed through unchanged.
        CommodityPsnActivity.startActivity(CommoditySearchActivity.this, list.get(position - lv_search_commodity.getHeaderViewsCount()).getGoodId(), "01");


    }

    /**
     * Static, so it keeps no implicit reference to the activity; a message that arrives after the
     * activity has been collected finds a null referent and is dropped.
     */
    private static class MyHandler extends Handler {

        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            this.reference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            CommoditySearchActivity activity = (CommoditySearchActivity) reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case HandlerWhat.GOODSSEARCH:
                        Backtrack commodity = (Backtrack) msg.obj;
                        // Only state "1" is parsed. The JSON is read as an array of GoodList and
                        // only the first element is used. The pull is closed whatever the state.
                        if (commodity.getState().equals("1")) {
                            Gson gson = new Gson();
                            List<GoodList> goodList = gson.fromJson(commodity.getData().toString(), new TypeToken<List<GoodList>>() {
                            }.getType());
                            // An empty array leaves the page counters untouched; for a new search
                            // or a header pull it empties the list.
                            if (goodList.size() > 0 ) {
                                activity.page = Integer.valueOf(goodList.get(0).getPage());
                                activity.count = Integer.valueOf(goodList.get(0).getCount());
                                activity.pageSize = Integer.valueOf(goodList.get(0).getPageSize());

                                switch (activity.type) {
                                    case 0:
                                        activity.list.clear();
                                        activity.list.addAll(goodList.get(0).getList());
                                        activity.adapter.notifyDataSetChanged();
                                        break;
                                    case 1:
                                        activity.list.addAll(goodList.get(0).getList());
                                        activity.adapter.notifyDataSetChanged();
                                        break;
                                }
                            } else if (activity.type == 0) {
                                activity.list.clear();
                                activity.adapter.notifyDataSetChanged();
                            }
                        }
                        // Runs for every GOODSSEARCH reply, including states other than "1", so
                        // the pull indicator and isRefreshing are always reset.
                        activity.cancelComplete();
                        break;
                    case HandlerWhat.GOODSSEARCH_ERROR:
                        // The error object's text is shown as is, and the pull is then closed the
                        // same way as for a reply.
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        activity.cancelComplete();
                        break;
                }
            }
        }
    }
}
