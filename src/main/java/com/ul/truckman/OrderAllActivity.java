/*
 * Shows the signed-in user's orders in a pull-to-refresh list, with the title and the status
 * filter chosen by the "flag" extra: 0 sends "", 1 sends "0" and 2 sends "5". launchload asks for
 * the first page on every onStart and on each pull-down. A pull-up asks for page + 1 unless the
 * page and count from the last reply show nothing is left. Replies reach MyHandler, which reads
 * the shared type field (0 replace, 1 append) to pass them to refresh or load, then calls
 * cancelComplete to close the indicator and clear isRefreshing. Tapping a row opens that order's
 * details.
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
import com.ul.truckman.adapter.OrderAllAdapter;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.PersonalOrderList;
import com.ul.truckman.model.response.Order;
import com.ul.truckman.model.response.OrderList;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 全部订单
 */
public class OrderAllActivity extends AppCompatActivity {

    /**
     * Container whose background refresh turns white once a reply brings at least one order.
     */
    private LinearLayout layou_order_bg;

    private YDTApplication application;
    private PullToRefreshListView prlv_order_all;
    private ListView lv_order_all;
    /**
     * Read from preferences in onCreate and sent with every order request; both default to "" when
     * nothing is stored.
     */
    private String phone = "", token = "";
    /**
     * The adapter is built with this same List object, so refresh and load change it in place and
     * then only call notifyDataSetChanged.
     */
    private List<Order> list = new ArrayList<>();
    private OrderAllAdapter adapter;
    private MyHandler handler = new MyHandler(this);
    /**
     * page, pageSize and count are overwritten by each reply and drive the pull-up end check;
     * pageSize stays 20 until the first reply arrives.
     */
    private int page = 0, pageSize = 20, count = 0, flag = 0;
    /**
     * Set when a pull starts and cleared only by cancelComplete's delayed runnable, so a second
     * pull that arrives meanwhile is closed without a request.
     */
    private boolean isRefreshing = false;
    /**
     * Read by MyHandler when a reply arrives: 0 means the reply replaces the list, 1 means it is
     * appended as the next page.
     */
    private int type = 0;
    private TextView title;

    /**
     * flag picks the tab shown: 0 all orders, 1 awaiting payment, 2 awaiting pickup.
     */
    public static void startActivity(Activity activity, int flag) {
        Intent intent = new Intent(activity, OrderAllActivity.class);
        intent.putExtra("flag", flag);
        activity.startActivity(intent);
    }

    /**
     * Posted to the list view, so it runs on the UI thread 300 ms later. Every reply path and
     * every refused pull ends here, and isRefreshing stays true until the runnable runs.
     */
    public void cancelComplete() {
        prlv_order_all.postDelayed(new Runnable() {

            @Override
            public void run() {
                prlv_order_all.onRefreshComplete();
                isRefreshing = false;
            }
        }, 300);
    }

    /**
     * 上拉刷新加载
     */
    private void load(List<OrderList> orderLists) {
        // Paging data is taken from the first OrderList only, so the caller must pass a non-empty
        // list; a non-numeric page, pageSize or count throws NumberFormatException.
        page = Integer.valueOf(orderLists.get(0).getPage());
        pageSize = Integer.valueOf(orderLists.get(0).getPageSize());
        count = Integer.valueOf(orderLists.get(0).getCount());
        // The new page goes after the rows already shown; nothing is checked for duplicates.
        list.addAll(orderLists.get(0).getList());

        adapter.notifyDataSetChanged();
    }

    /**
     * 下拉刷新加载
     */
    public void refresh(List<OrderList> orderLists) {
        // Same paging update as load, but the old rows are dropped first, so a pull-down always
        // shows just the returned page.
        page = Integer.valueOf(orderLists.get(0).getPage());
        pageSize = Integer.valueOf(orderLists.get(0).getPageSize());
        count = Integer.valueOf(orderLists.get(0).getCount());
        list.clear();
        list.addAll(orderLists.get(0).getList());

        adapter.notifyDataSetChanged();

        // An empty reply leaves the background as it was.
        if (list.size() > 0) {
            layou_order_bg.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_all);

        // A missing extra gives 0, the unfiltered all-orders view.
        flag = getIntent().getIntExtra("flag", 0);

        phone = PreferenceUtils.getPrefString(this, "account", "");
        token = PreferenceUtils.getPrefString(this, "token", "");
        application = (YDTApplication) getApplication();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        // The title text is set later, by launchload or by a pull-up, to match flag.
        title = (TextView) findViewById(R.id.toolbartitle);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        layou_order_bg = (LinearLayout) findViewById(R.id.layou_order_bg);

        prlv_order_all = (PullToRefreshListView) findViewById(R.id.prlv_order_all);
        // 设置刷新模式为header,footer都可以刷新
        prlv_order_all.setMode(PullToRefreshBase.Mode.BOTH);
        // (false, true) targets only the footer loading layout, so these labels apply to pull-up
        // only.
        prlv_order_all.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多。。。");
        prlv_order_all.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中。。。");
        prlv_order_all.getLoadingLayoutProxy(false, true).setReleaseLabel("放开加载更多。。。");
        prlv_order_all.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only one pull is handled at a time; see the else branch for the overlap case.
                if (isRefreshing == false) {
                    isRefreshing = true;
                    if (prlv_order_all.isHeaderShown()) {// 下拉刷新
                        String label = DateUtils.formatDateTime(getApplicationContext(),
                                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                        // launchload sets type to 0 again; a pull-down always replaces the list.
                        type = 0;
                        launchload();
                    } else if (prlv_order_all.isFooterShown()) {// 上拉加载
                        // Example: count 40 and pageSize 20 give c = 2, so after page 1 has loaded
                        // (page + 1 == 2) the toast shows and no request goes out; with page 0,
                        // page 1 is requested.
                        if (count % pageSize == 0) {
                            int c = count / pageSize;
                            if (c == page + 1) {
                                Toast.makeText(OrderAllActivity.this, "没有数据了", Toast.LENGTH_SHORT).show();
                                cancelComplete();
                                return;
                            }
                        } else {
                            // Example: count 45 and pageSize 20 give c = 2, and the partial third
                            // page is page 2, so once page == 2 nothing is left to load.
                            int c = count / pageSize;
                            if (c == page) {
                                Toast.makeText(OrderAllActivity.this, "没有数据了", Toast.LENGTH_SHORT).show();
                                cancelComplete();
                                return;
                            }
                        }
                        // Same filters as launchload, but with explicit page and size so the
                        // server returns the next page.
                        switch (flag) {
                            case 0:
                                title.setText("全部订单");
                                application.getNetwork().personalOrderList(handler,
                                        new PersonalOrderList(phone, token, "", String.valueOf(page + 1), String.valueOf(pageSize)),
                                        getClass().getSimpleName());
                                break;
                            case 1:
                                title.setText("待付款");
                                application.getNetwork().personalOrderList(handler,
                                        new PersonalOrderList(phone, token, "0", String.valueOf(page + 1), String.valueOf(pageSize)),
                                        getClass().getSimpleName());
                                break;
                            case 2:
                                title.setText("待取货");
                                application.getNetwork().personalOrderList(handler,
                                        new PersonalOrderList(phone, token, "5", String.valueOf(page + 1), String.valueOf(pageSize)),
                                        getClass().getSimpleName());
                                break;
                            default:
                                break;
                        }
                        // Set after the request is sent, but read only when the reply is handled,
                        // so that reply is appended through load.
                        type = 1;
                    }
                } else {
                    // A pull during an active refresh just has its indicator closed after the
                    // usual delay.
                    cancelComplete();
                }

            }

        });

        // The plain ListView inside the pull-to-refresh wrapper; the adapter and click listener
        // attach to it.
        lv_order_all = prlv_order_all.getRefreshableView();
        adapter = new OrderAllAdapter(this, list);
        lv_order_all.setAdapter(adapter);

        lv_order_all.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click position is one ahead of the data, so row i maps to list entry i - 1.
                OrderDetailsActivity.startActivity(OrderAllActivity.this, list.get(i - 1).getOrderId());
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, for example on return from order details, so
        // the list is replaced by a fresh first page.
        launchload();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    public void launchload() {
        // Marks the reply as a full replace, for both the initial load and a pull-down. A next
        // page still on its way is cancelled, so that its reply is not taken for this one.
        application.getNetwork().cancel(getClass().getSimpleName());
        type = 0;
        // Any flag other than 0, 1 or 2 sends no request.
        switch (flag) {
            case 0:
                title.setText("全部订单");
                // The three-argument request carries no page or page size, unlike the pull-up
                // request.
                application.getNetwork().personalOrderList(handler, new PersonalOrderList(phone, token, ""), getClass().getSimpleName());
                break;
            case 1:
                title.setText("待付款");
                application.getNetwork().personalOrderList(handler, new PersonalOrderList(phone, token, "0"), getClass().getSimpleName());
                break;
            case 2:
                title.setText("待取货");
                application.getNetwork().personalOrderList(handler, new PersonalOrderList(phone, token, "5"), getClass().getSimpleName());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests with this tag are cancelled and queued messages removed, so no reply is
        // handled after the screen is gone.
        application.getNetwork().cancel(getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, and holds the activity only through a WeakReference, so queued messages do not keep
     * a finished activity alive; replies after collection are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // The cast holds because the only instance is built with this activity.
            final OrderAllActivity activity = (OrderAllActivity) reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case HandlerWhat.PERSONALORDERLIST:
                        // For this message the network layer puts a Backtrack in obj.
                        Backtrack backtrack = (Backtrack) msg.obj;
                        switch (backtrack.getState()) {
                            // State "1" is the success path; other states only show the server
                            // message.
                            case "1":
                                Gson gson = new Gson();
                                // getData() is serialized back to text and parsed as a list of
                                // OrderList.
                                List<OrderList> orderLists = gson.fromJson(backtrack.getData().toString(), new TypeToken<List<OrderList>>() {
                                }.getType());
                                // An empty reply changes nothing on screen, but the indicator
                                // below is still closed.
                                if (orderLists.size() > 0) {
                                    switch (activity.type) {
                                        case 0:
                                            activity.refresh(orderLists);
                                            break;
                                        case 1:
                                            activity.load(orderLists);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                activity.cancelComplete();
                                break;
                            case "100":
                                // On state "100" the saved account is cleared and InitActivity is
                                // started with NEW_TASK and CLEAR_TOP, and the server message is
                                // shown.
                                PreferenceUtils.setPrefString(activity, "account", "");

                                Intent i = new Intent(activity, InitActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                activity.startActivity(i);
                                Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_LONG).show();
                                activity.cancelComplete();
                                break;
                            // Any other state shows the server message and closes the indicator.
                            default:
                                Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_SHORT)
                                        .show();
                                activity.cancelComplete();
                                break;
                        }
                        break;
                    // Here obj carries the error, shown by its toString text.
                    case HandlerWhat.PERSONALORDERLIST_ERROR:
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        activity.cancelComplete();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
