/*
 * Shows a paged list of company orders filtered by one order state; pulling down reloads page 0
 * and pulling up appends the next page. The type extra chooses the title, the network call that
 * request makes (companyOrderList for 0, companyAuthOrderList for 1) and the detail screen an item
 * opens. onStart always reloads page 0. The handler decodes each reply's data into OrderList
 * entries and passes them to refresh or load, according to PullToRefresh. The page, pageSize and
 * count values come from each reply and drive the end-of-list checks, while isRefreshing blocks a
 * second pull until cancelComplete clears it.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ul.truckman.adapter.OrderAllEntAdapter;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.CompanyOrderList;
import com.ul.truckman.model.response.Order;
import com.ul.truckman.model.response.OrderList;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class OrderListEntActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    private static final String ARG_ORDERSTATE = "orderState";
    private static final String ARG_TYPE = "type";
    private YDTApplication application;

    private PullToRefreshListView prlv_info;
    private ListView lv_info;
    private LinearLayout layou_inform_bg;


    private OrderAllEntAdapter adapter;

    private String token = "";
    private String phone = "";
    private String orderState = "";
    /**
     * Zero-based index of the last page received; request(1) asks for page + 1.
     */
    private int page = 0;
    /**
     * Sent as 20 on the first request and then replaced by the value in each reply.
     */
    private int pageSize = 20;
    /**
     * Total number of orders from the last reply; the pull-up handler uses it with pageSize to
     * find the last page.
     */
    private int count = 0;
    /**
     * Only 0 and 1 are handled; any other value makes request and onItemClick do nothing.
     */
    private int type = 0;

    /**
     * The adapter is given this same instance, so it is cleared and filled in place rather than
     * replaced.
     */
    private List<Order> list = new ArrayList<Order>();

    /**
     * Set when a pull starts and cleared 300 ms after cancelComplete runs; while it is set, a new
     * pull is ended at once without a request.
     */
    private boolean isRefreshing = false;

    private int PullToRefresh = 0; //0 是刷新；1是加载更多

    public static void startActivity(Activity activity, String orderState, int type) {
        Intent intent = new Intent(activity, OrderListEntActivity.class);
        intent.putExtra(ARG_ORDERSTATE, orderState);
        intent.putExtra(ARG_TYPE, type);
        activity.startActivity(intent);
    }


    private MyHandler handler = new MyHandler(OrderListEntActivity.this);

    public void refresh(List<OrderList> infoList) {
        // Only the first OrderList in the reply is used, and its paging values replace the current
        // ones.
        this.page = Integer.valueOf(infoList.get(0).getPage());
        this.pageSize = Integer.valueOf(infoList.get(0).getPageSize());
        this.count = Integer.valueOf(infoList.get(0).getCount());
        // A refresh replaces the whole contents, while load below appends to them.
        this.list.clear();
        this.list.addAll(infoList.get(0).getList());
        adapter.notifyDataSetChanged();
        // The background turns white only when there are orders; an empty result leaves the
        // background as it was.
        if (list.size() > 0) {
            layou_inform_bg.setBackgroundColor(Color.WHITE);
        }
        cancelComplete();
    }

    public void load(List<OrderList> infoList) {
        this.page = Integer.valueOf(infoList.get(0).getPage());
        this.pageSize = Integer.valueOf(infoList.get(0).getPageSize());
        this.count = Integer.valueOf(infoList.get(0).getCount());
        // Appends without clearing, so each loaded page adds rows after those already shown.
        this.list.addAll(infoList.get(0).getList());
        adapter.notifyDataSetChanged();

        cancelComplete();
    }

    public void cancelComplete() {
        // Ends the pull animation and clears isRefreshing after 300 ms; calling it more than once
        // only repeats these two steps.
        prlv_info.postDelayed(new Runnable() {
            @Override
            public void run() {
                prlv_info.onRefreshComplete();
                isRefreshing = false;
            }
        }, 300);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this class's name, then drops queued messages so no
        // reply reaches a destroyed screen.
        application.getNetwork().cancel(getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list_ent);

        Intent intent = getIntent();
        // orderState is compared with equals below, so this extra must be present or onCreate
        // fails.
        orderState = intent.getStringExtra(ARG_ORDERSTATE);
        type = intent.getIntExtra(ARG_TYPE, 0);
        application = (YDTApplication) getApplication();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView title = (TextView) findViewById(R.id.toolbartitle);

        // Type 1 uses the pickup titles and any other type the authorisation titles; orderState
        // "0" picks the first title of each pair.
        if (type == 1) {
            if (orderState.equals("0")) {
                title.setText("待取货");
            } else {
                title.setText("已取货");
            }
        } else {
            if (orderState.equals("0")) {
                title.setText("待授权");
            } else {
                title.setText("已授权");
            }
        }

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        layou_inform_bg = (LinearLayout) findViewById(R.id.layou_inform_bg);

        prlv_info = (PullToRefreshListView) findViewById(R.id.prlv_info);
        // BOTH enables pull-down and pull-up; the three labels below are set only on the pull-up
        // (end) loading layout.
        prlv_info.setMode(PullToRefreshBase.Mode.BOTH);
        prlv_info.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多。。。");//上拉刷新时提示
        prlv_info.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中。。。");//正在加载中提示
        prlv_info.getLoadingLayoutProxy(false, true).setReleaseLabel("放开加载更多。。。");//释放刷新时提示
        //当刷新时的回调
        prlv_info.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull made while a request is still pending is ended at once, and no new
                // request is sent.
                if (!isRefreshing) {
                    isRefreshing = true;
                    // The header showing means a pull-down, so the time is stamped and page 0 is
                    // reloaded.
                    if (prlv_info.isHeaderShown()) {
                        String label = DateUtils.formatDateTime(application, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                        PullToRefresh = 0;
                        request(0);
                    } else if (prlv_info.isFooterShown()) {

                        //请求下一页 大于0,但是当前的页数相同
                        if (count % pageSize == 0) {  //배수임
                            // count is a multiple of pageSize, so the last zero-based page is
                            // count / pageSize - 1. For example, count 40 and pageSize 20 give
                            // fullPages 2, so loading stops once page is 1. With count 0, fullPages
                            // is 0 and never matches, so the request is still sent. pageSize must
                            // be non-zero or the modulo above throws.
                            int fullPages = count / pageSize;
                            if (fullPages == page + 1) {
                                Toast.makeText(OrderListEntActivity.this, "没有数据了", Toast.LENGTH_SHORT).show();
                                cancelComplete();
                                return;
                            }
                        } else {
                            // Partial last page: the last index is count / pageSize. For example,
                            // count 45 and pageSize 20 give fullPages 2, so pages 0 to 2 load and
                            // the next pull stops.
                            int fullPages = count / pageSize;
                            if (fullPages == page) {
                                Toast.makeText(OrderListEntActivity.this, "没有数据了", Toast.LENGTH_SHORT).show();
                                cancelComplete();
                                return;
                            }
                        }
                        // PullToRefresh is set right after the request; the reply is handled later
                        // on this thread, so it sees the value 1.
                        request(1);
                        PullToRefresh = 1;
                    }
                } else {
                    cancelComplete();
                }

            }

        });

        lv_info = prlv_info.getRefreshableView();

        // The adapter shares list and receives type, so changes to list appear after
        // notifyDataSetChanged.
        adapter = new OrderAllEntAdapter(OrderListEntActivity.this, list, type);
        lv_info.setAdapter(adapter);
        lv_info.setOnItemClickListener(this);


        // These are read before onStart, which is where the first request is sent.
        this.phone = PreferenceUtils.getPrefString(OrderListEntActivity.this, "account", "");
        this.token = PreferenceUtils.getPrefString(OrderListEntActivity.this, "token", "");

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();

                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning from a detail screen reloads page 0. A next page still
        // on its way is cancelled, so that its reply is not taken for this one.
        application.getNetwork().cancel(getClass().getSimpleName());
        // Resetting to 0 makes the reply replace the list instead of appending to it.
        PullToRefresh = 0;
        request(0);
    }

    /**
     * A marking of 0 asks for page 0 and any other value asks for page + 1; both use the current
     * pageSize and the class-name tag that onDestroy and onStart cancel.
     */
    private void request(int marking) {
        switch (type) {
            case 0:
                if (marking == 0) {
                    application.getNetwork().companyOrderList(handler, new CompanyOrderList(phone, token, orderState, 0, pageSize), getClass().getSimpleName());
                } else {
                    application.getNetwork().companyOrderList(handler, new CompanyOrderList(phone, token, orderState, (page + 1), pageSize), getClass().getSimpleName());
                }
                break;
            case 1:
                if (marking == 0) {
                    application.getNetwork().companyAuthOrderList(handler, new CompanyOrderList(phone, token, orderState, 0, pageSize), getClass().getSimpleName());
                } else {
                    application.getNetwork().companyAuthOrderList(handler, new CompanyOrderList(phone, token, orderState, (page + 1), pageSize), getClass().getSimpleName());
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        switch (type) {
            case 0:
                // List positions are offset by one from the data, so position i maps to list index
                // i - 1.
                OrderDetailsEntActivity.startActivity(OrderListEntActivity.this, list.get(i - 1).getOrderId());
                break;
            case 1:
                OrderAuthorizeDetailsActivity.startActivity(OrderListEntActivity.this, list.get(i - 1).getOrderId());
                break;
        }
    }


    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // The cast relies on the handler having been built from this activity in the field
            // initialiser.
            final OrderListEntActivity activity = (OrderListEntActivity) reference.get();
            if (activity != null) {
                switch (msg.what) {
                    // Shows the message and ends the pull; the shown list stays as it was.
                    case HandlerWhat.COMPANYORDERLIST_ERROR:
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        activity.cancelComplete();
                        break;
                    case HandlerWhat.COMPANYORDERLIST: {
                        Backtrack model = (Backtrack) msg.obj;
                        // Replies from both companyOrderList and companyAuthOrderList are handled
                        // here. State "1" updates the list, state "100" clears the stored account
                        // and restarts at InitActivity, and any other state only shows the
                        // message.
                        switch (model.getState()) {
                            case "1":
                                Gson gson = new Gson();
                                Type listType = new TypeToken<List<OrderList>>() {
                                }.getType();
                                // getData() holds JSON for a list of OrderList. An empty list
                                // leaves the shown orders unchanged.
                                List<OrderList> dlist = gson.fromJson(model.getData().toString(), listType);
                                if (dlist.size() > 0) {
                                    // PullToRefresh is what the last pull or onStart set.
                                    switch (activity.PullToRefresh) {
                                        case 0:
                                            activity.refresh(dlist);
                                            break;
                                        case 1:
                                            activity.load(dlist);
                                            break;
                                    }
                                }
                                // Runs even when the list was empty, so the pull still ends and
                                // isRefreshing is cleared.
                                activity.cancelComplete();
                                break;
                            case "100":
                                // Only the account preference is cleared; the stored token is left
                                // as it is.
                                PreferenceUtils.setPrefString(activity, "account", "");
                                Intent intent1 = new Intent(activity, InitActivity.class);
                                // With these flags, InitActivity starts in a new task if needed,
                                // and any activities above an existing instance of it are closed.
                                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                activity.startActivity(intent1);
                                Toast.makeText(activity, model.getMsg(), Toast.LENGTH_LONG).show();
                                activity.cancelComplete();
                                break;
                            default:
                                Toast.makeText(activity, model.getMsg(), Toast.LENGTH_SHORT).show();
                                activity.cancelComplete();
                                break;
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
    }
}
