/*
 * Shows a pull-to-refresh list of orders fetched page by page from the network, using one of two
 * list endpoints chosen by the type argument. Starting the fragment or pulling down asks for page
 * 0. Pulling up asks for page + 1 unless the paging numbers show the last page is already loaded.
 * The PullToRefresh field records which kind of request is pending, so MyHandler can hand a
 * successful reply to refresh, which replaces the rows, or to load, which appends them. Every path
 * ends in cancelComplete, which closes the spinner and clears isRefreshing so the next pull is
 * accepted.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import java.util.ArrayList;
import java.util.List;

public class OrderListEntFragment extends Fragment implements AdapterView.OnItemClickListener {

    private static final String ARG_ORDERSTATE = "orderState";
    private static final String ARG_TYPE = "type";
    private Activity activity;
    private View view;
    private YDTApplication application;
    private LinearLayout layou_inform_bg;
    private PullToRefreshListView prlv_info;
    private ListView lv_info;
    private String token = "";
    private String phone = "";
    private String orderState = "";

    /**
     * Zero-based index of the last page received, taken from the server reply; pulling up asks for
     * page + 1.
     */
    private int page = 0;
    private int pageSize = 20;
    /**
     * Total row count reported by the server, compared with pageSize to find whether another page
     * exists.
     */
    private int count = 0;

    /**
     * Selects the endpoint in request and the detail screen in onItemClick; only 0 and 1 are
     * handled, and other values make both do nothing.
     */
    private int type = 0;

    private OrderAllEntAdapter adapter;
    /**
     * Rows handed to the adapter when it is built; refresh and load change this same list in place
     * and then notify the adapter.
     */
    private List<Order> list = new ArrayList<>();
    /**
     * True from the moment a pull starts a request until the delayed runnable in cancelComplete
     * runs; pulls in between only close their own spinner.
     */
    private boolean isRefreshing = false;
    /**
     * 0 when the pending request is a full refresh, 1 when it is a next-page load; MyHandler reads
     * it to route the reply.
     */
    private int PullToRefresh = 0;
    /**
     * Receives network replies and holds the fragment only weakly, so queued messages do not keep
     * a destroyed fragment alive.
     */
    private MyHandler handler = new MyHandler(this);

    /**
     * The values travel in the arguments bundle rather than in fields, so onCreate can read them
     * back, including after the system recreates the fragment.
     */
    public static OrderListEntFragment newInstance(String orderState, int type) {
        OrderListEntFragment fragment = new OrderListEntFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ORDERSTATE, orderState);
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Uses only the first element of the reply, which carries the paging numbers and the rows; the
     * caller passes a non-empty list. Integer.valueOf throws NumberFormatException if a paging
     * field is not numeric. All rows are replaced, so after a pull-down the list holds just the
     * returned page.
     */
    public void refresh(List<com.ul.truckman.model.response.OrderList> list) {
        page = Integer.valueOf(list.get(0).getPage());
        pageSize = Integer.valueOf(list.get(0).getPageSize());
        count = Integer.valueOf(list.get(0).getCount());
        this.list.clear();
        this.list.addAll(list.get(0).getList());
        adapter.notifyDataSetChanged();
        // The background turns white only once rows exist; an empty result leaves the background
        // as it was.
        if (this.list.size() > 0) {
            layou_inform_bg.setBackgroundColor(Color.WHITE);
        }
        cancelComplete();
    }

    /**
     * Parses the paging numbers the same way as refresh but appends the new page after the
     * existing rows, so page takes the server's value for the page just fetched.
     */
    public void load(List<com.ul.truckman.model.response.OrderList> list) {

        System.out.println(list.get(0).toString());
        page = Integer.valueOf(list.get(0).getPage());
        pageSize = Integer.valueOf(list.get(0).getPageSize());
        count = Integer.valueOf(list.get(0).getCount());
        this.list.addAll(list.get(0).getList());
        adapter.notifyDataSetChanged();
        cancelComplete();
    }

    // 取消刷新状态
    public void cancelComplete() {
        // 标记刷新完成
        prlv_info.postDelayed(new Runnable() {
            public void run() {
                // These run 300 ms after the call, on the view's thread, so the spinner stays
                // visible briefly even for instant replies; repeated calls each post a runnable
                // that repeats the same reset.
                prlv_info.onRefreshComplete();
                isRefreshing = false;
            }
        }, 300);
    }

    @Override
    public void onAttach(Activity activity) {
        // The stored activity is used for toasts, the adapter, preferences and starting other
        // screens in onCreateView, onRefresh and MyHandler.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the fragment is not made by newInstance, orderState and type
        // keep their field defaults.
        if (getArguments() != null) {
            orderState = getArguments().getString(ARG_ORDERSTATE);
            type = getArguments().getInt(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_inform, container, false);
        application = (YDTApplication) activity.getApplication();
        layou_inform_bg = (LinearLayout) view.findViewById(R.id.layou_inform_bg);
        prlv_info = (PullToRefreshListView) view.findViewById(R.id.prlv_info);
        // BOTH allows pulling from the top to refresh and from the bottom to load more; the
        // (false, true) proxy below sets labels only on the bottom loading layout.
        prlv_info.setMode(PullToRefreshBase.Mode.BOTH);
        prlv_info.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多。。。");
        prlv_info.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中。。。");
        prlv_info.getLoadingLayoutProxy(false, true).setReleaseLabel("放开加载更多。。。");

        prlv_info.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull while a request is pending sends nothing new; the else branch only closes
                // its spinner.
                if (isRefreshing == false) { // 如果不是刷新状态
                    isRefreshing = true;
                    // A shown header means the pull came from the top: stamp the last-updated
                    // label and reload from page 0.
                    if (prlv_info.isHeaderShown()) { // 如果是下拉刷新状态
                        String label = DateUtils.formatDateTime(application, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                        PullToRefresh = 0;
                        request(PullToRefresh);
                    } else if (prlv_info.isFooterShown()) { // 如果是上拉加载状态
                        // Decides whether another page exists. With pageSize 20 and count 40, c is
                        // 2, so pages 0 and 1 exist and loading stops at page 1, where c == page +
                        // 1. With count 45, c is also 2, but a partial page 2 exists, so it stops
                        // at page 2, where c == page.
                        if ((count % pageSize == 0)) { // 如果可以被整除
                            int c = count / pageSize;
                            if (c == page + 1) {
                                Toast.makeText(activity, "没有数据了", Toast.LENGTH_SHORT).show();
                                cancelComplete();
                                return;
                            }
                        } else {
                            int c = count / pageSize;
                            if (c == page) {
                                Toast.makeText(activity, "没有数据了", Toast.LENGTH_SHORT).show();
                                cancelComplete();
                                return;
                            }
                        }
                        // Set before request so that MyHandler passes the reply to load rather
                        // than refresh.
                        PullToRefresh = 1;
                        request(PullToRefresh);
                    }

                } else {
                    cancelComplete();
                }
            }
        });

        // The inner ListView gets the adapter and the click listener, while the wrapper handles
        // the pull gestures.
        lv_info = prlv_info.getRefreshableView();
        adapter = new OrderAllEntAdapter(activity, list, type);
        lv_info.setAdapter(adapter);
        lv_info.setOnItemClickListener(this);

        // These are read here, before onStart sends its first request, so each request carries the
        // stored account and token.
        phone = PreferenceUtils.getPrefString(activity, "account", "");
        token = PreferenceUtils.getPrefString(activity, "token", "");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs on every start, so coming back to the fragment reloads page 0 and drops any
        // pages loaded earlier.
        PullToRefresh = 0;
        request(PullToRefresh);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Requests are tagged with the simple class name, so this cancels them by the same tag,
        // and removing queued messages keeps late replies from reaching the destroyed fragment.
        application.getNetwork().cancel(getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * marking 0 requests page 0. Any other value requests page + 1. Both use the current pageSize.
     */
    private void request(int marking) {
        // Types 0 and 1 call different endpoints with identical parameters; marking only chooses
        // between page 0 and page + 1.
        switch (type) {
            case 0:
                if (marking == 0) {
                    application.getNetwork().companyOrderList(handler, new CompanyOrderList(phone, token, orderState, 0, pageSize), getClass().getSimpleName());
                } else {
                    application.getNetwork().companyOrderList(handler, new CompanyOrderList(phone, token, orderState, page + 1, pageSize), getClass().getSimpleName());
                }
                break;
            case 1:
                if (marking == 0) {
                    application.getNetwork().companyAuthOrderList(handler, new CompanyOrderList(phone, token, orderState, 0, pageSize), getClass().getSimpleName());
                } else {
                    application.getNetwork().companyAuthOrderList(handler, new CompanyOrderList(phone, token, orderState, page + 1, pageSize), getClass().getSimpleName());
                }
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        switch (type) {
            case 0:
                // The code treats position as one row ahead of the index into list, so position -
                // 1 picks the clicked order.
                OrderDetailsEntActivity.startActivity(activity, list.get(position - 1).getOrderId());
                break;
            case 1:
                OrderAuthorizeDetailsActivity.startActivity(activity, list.get(position - 1).getOrderId());
                break;
        }
    }

    private static class MyHandler extends Handler {
        private WeakReference<Fragment> reference;

        public MyHandler(Fragment fragment) {
            super();
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference gives null once the fragment has been collected, and the message
            // is then ignored.
            OrderListEntFragment fragment = (OrderListEntFragment) reference.get();
            if (fragment != null) {
                switch (msg.what) {
                    case HandlerWhat.COMPANYORDERLIST_ERROR:
                        // For this error code msg.obj carries the text to show; the spinner still
                        // has to be closed.
                        Toast.makeText(fragment.activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        fragment.cancelComplete();
                        break;
                    case HandlerWhat.COMPANYORDERLIST:
                        Backtrack backtrack = (Backtrack) msg.obj;
                        // State "1" is success with data, "100" forces a new login, and any other
                        // state shows the server message.
                        switch (backtrack.getState()) {
                            case "1":
                                Gson gson = new Gson();
                                // The data is parsed as a JSON array of OrderList; an empty array
                                // changes no rows but the refresh still ends below.
                                List<com.ul.truckman.model.response.OrderList> list = gson.fromJson(backtrack.getData().toString(), new TypeToken<List<com.ul.truckman.model.response.OrderList>>() {
                                }.getType());
                                if (list.size() > 0) {
                                    switch (fragment.PullToRefresh) {
                                        case 0:
                                            fragment.refresh(list);
                                            break;
                                        case 1:
                                            fragment.load(list);
                                            break;
                                    }
                                }
                                fragment.cancelComplete();
                                break;
                            case "100":// 重新登陆，清空账号信息
                                // Clears the stored account and starts InitActivity with CLEAR_TOP
                                // and NEW_TASK, so screens above it in the task are closed.
                                PreferenceUtils.setPrefString(fragment.activity, "account", "");
                                Intent i = new Intent(fragment.activity, InitActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                fragment.startActivity(i);
                                Toast.makeText(fragment.activity, backtrack.getMsg(), Toast.LENGTH_LONG).show();
                                fragment.cancelComplete();
                                break;
                            default:
                                Toast.makeText(fragment.activity, backtrack.getMsg(), Toast.LENGTH_SHORT).show();
                                fragment.cancelComplete();
                                break;
                        }
                        break;
                }
            }

        }

    }

}
