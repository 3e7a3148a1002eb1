/*
 * Shows one user's orders in a pull-to-refresh list, one page at a time, either all orders or
 * authorized orders depending on the type argument. Every onStart and every pull-down asks for
 * page 0, and each pull-up asks for page + 1 unless the server's count says the last page is
 * already shown. Replies come back through MyHandler, which parses the JSON and calls refresh to
 * replace the list or load to append to it; the PullToRefresh field, set just before each request,
 * picks which one. isRefreshing blocks overlapping pulls until cancelComplete clears it. Every
 * request is tagged with the class's simple name, and onDestroy uses that tag to cancel them.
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
 * Implements the item click listener itself, so onItemClick opens the detail screen that matches
 * the type argument.
 */
public class OrderAllPsnFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_ORDERSTATE = "orderState";
    private static final String ARG_TYPE = "type";
    private Activity activity;
    private OrderAllAdapter adapter;

    private String token = "";
    private String phone = "";
    private String orderState = "";
    /**
     * Zero-based index of the last page the server returned; a pull-up load asks for page + 1.
     */
    private int page = 0;
    /**
     * Starts at 20, then is overwritten by the pageSize the server reports in each response.
     */
    private int pageSize = 20;// 每页数据数量限制
    /**
     * Total number of orders reported by the server; with pageSize it decides whether another page
     * exists.
     */
    private int count = 0;// 所有数据数量
    private int type = 0;// 查询种类：0 全部货源；1 授权货源

    /**
     * The same list instance is handed to the adapter, so refresh and load change it in place and
     * never reassign it.
     */
    private List<Order> list = new ArrayList<Order>();

    private MyHandler handler;
    private View view;
    private ListView lv_info;
    private LinearLayout layou_inform_bg;
    private PullToRefreshListView prlv_info;
    private YDTApplication application;

    /**
     * 防止重复刷新
     */
    private boolean isRefreshing = false;
    /**
     * 记录本次调用属于刷新还是加载
     */
    private int PullToRefresh = 0;

    /**
     * 新建fragment对象
     *
     * @param orderState
     * @param type
     */
    public static OrderAllPsnFragment newInstance(String orderState, int type) {
        OrderAllPsnFragment fragment = new OrderAllPsnFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ORDERSTATE, orderState);
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public OrderAllPsnFragment() {
        // The handler is built in the constructor and holds the fragment only weakly, so queued
        // replies do not keep a destroyed fragment in memory.
        handler = new MyHandler(this);
    }

    /**
     * 刷新操作后的实际操作
     *
     * @param infoList 数据
     */
    public void refresh(List<OrderList> infoList) {
        // Only the first OrderList element is read; page, pageSize and count arrive as strings and
        // are parsed with Integer.valueOf.
        page = Integer.valueOf(infoList.get(0).getPage());
        pageSize = Integer.valueOf(infoList.get(0).getPageSize());
        count = Integer.valueOf(infoList.get(0).getCount());
        // Clears the shared list before filling it, so a refresh replaces all rows rather than
        // adding to them.
        list.clear();
        list.addAll(infoList.get(0).getList());
        adapter.notifyDataSetChanged();
        if (list.size() > 0) {
            // The background turns white only when rows exist; an empty result leaves it
            // unchanged.
            layou_inform_bg.setBackgroundColor(Color.WHITE);
        }
        cancelComplete();
    }

    /**
     * 加载操作后的实际操作
     *
     * @param infoList 数据
     */
    public void load(List<OrderList> infoList) {
        System.out.println(infoList.get(0).toString());
        page = Integer.valueOf(infoList.get(0).getPage());
        pageSize = Integer.valueOf(infoList.get(0).getPageSize());
        count = Integer.valueOf(infoList.get(0).getCount());
        // Appends the new page to the rows already shown, without clearing them.
        list.addAll(infoList.get(0).getList());
        adapter.notifyDataSetChanged();
        cancelComplete();
    }

    /**
     * 延迟停止刷新/加载操作，并重置isRefreshing为false
     */
    public void cancelComplete() {
        // The 300 ms delay keeps isRefreshing true a little longer, so a pull during that window
        // only closes the indicator and sends nothing.
        prlv_info.postDelayed(new Runnable() {
            @Override
            public void run() {
                prlv_info.onRefreshComplete();
                isRefreshing = false;
            }
        }, 300);
    }

    @Override
    public void onAttach(Activity activity) {
        // Kept for the later steps that need a Context: reading preferences, building the adapter,
        // showing toasts and starting activities.
        this.activity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels in-flight requests that carry this class's simple name, the same tag request
        // passes, then drops any replies already queued on the handler.
        application.getNetwork().cancel(getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderState = getArguments().getString(ARG_ORDERSTATE);
            type = getArguments().getInt(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_inform, container, false);
        // application is set only here, and both request and onDestroy go through it to reach the
        // network layer.
        application = (YDTApplication) activity.getApplication();

        layou_inform_bg = (LinearLayout) view.findViewById(R.id.layou_inform_bg);
        prlv_info = (PullToRefreshListView) view.findViewById(R.id.prlv_info);
        // BOTH enables the header for refreshing and the footer for loading; onRefresh tells them
        // apart with isHeaderShown and isFooterShown.
        prlv_info.setMode(PullToRefreshBase.Mode.BOTH);
        prlv_info.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多。。。");
        prlv_info.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中。。。");
        prlv_info.getLoadingLayoutProxy(false, true).setReleaseLabel("放开加载更多。。。");
        prlv_info.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // While a request is still open, a new pull only closes the indicator, so the same
                // page is not fetched twice.
                if (isRefreshing) {
                    cancelComplete();
                    return;
                } else {
                    isRefreshing = true;
                    if (prlv_info.isHeaderShown()) {
                        // 执行刷新操作
                        String label = DateUtils.formatDateTime(application, System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                        // Marks this call as a refresh, so the handler will replace the list with
                        // page 0.
                        PullToRefresh = 0;
                        request(PullToRefresh);
                    } else if (prlv_info.isFooterShown()) {
                        // 执行加载操作，已到最后一页时不再请求
                        if (count % pageSize == 0) {
                            // With count 40 and pageSize 20, c is 2, so pages 0 and 1 exist and
                            // loading stops once page is 1; with count 0, c is 0 and page + 1
                            // never equals it, so a request is still sent.
                            int c = count / pageSize;
                            if (c == page + 1) {
                                Toast.makeText(activity, "没有数据了", Toast.LENGTH_SHORT).show();
                                cancelComplete();
                                return;
                            }
                        } else {
                            // With count 45 and pageSize 20, count / pageSize is 2, so pages 0 to
                            // 2 exist and loading stops once page is 2.
                            if ((count / pageSize) == page) {
                                Toast.makeText(activity, "没有数据了", Toast.LENGTH_SHORT).show();
                                cancelComplete();
                                return;
                            }
                        }
                        // Marks this call as a load, so the handler will append the reply.
                        PullToRefresh = 1;
                        request(PullToRefresh);
                    }
                }
            }
        });

        lv_info = prlv_info.getRefreshableView();
        // The adapter receives type too, so it can show the row layout for all or authorized
        // orders.
        adapter = new OrderAllAdapter(activity, list, type);
        lv_info.setAdapter(adapter);
        lv_info.setOnItemClickListener(this);

        //获取用户身份信息
        phone = PreferenceUtils.getPrefString(activity, "account", "");
        // Phone and token are read once per view creation and reused by every request until the
        // view is created again.
        token = PreferenceUtils.getPrefString(activity, "token", "");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        //进入fragment时刷新
        PullToRefresh = 0;
        // Every return to the foreground reloads the first page.
        request(PullToRefresh);
    }


    /**
     * 发送网络请求
     *
     * @param marking 0 刷新，获取第一页数据；1 加载，获取下一页数据
     */
    private void request(int marking) {
        // Only types 0 and 1 send a request; any other type sends nothing.
        switch (type) {
            //全部货源
            case 0:
                if (marking == 0) {
                    // A refresh always asks for page 0 with the current pageSize.
                    application.getNetwork().personalOrderList(handler, new PersonalOrderList(phone, token, orderState, String.valueOf(0), String.valueOf(pageSize)), getClass().getSimpleName());
                } else {
                    // A load asks for the page after the last one received.
                    application.getNetwork().personalOrderList(handler, new PersonalOrderList(phone, token, orderState, String.valueOf(page + 1), String.valueOf(pageSize)), getClass().getSimpleName());
                }
                break;
            //授权货源
            case 1:
                if (marking == 0) {
                    // Same paging as the all-orders branch, but through the authorized-orders
                    // call.
                    application.getNetwork().personalAuthOrderList(handler, new PersonalOrderList(phone, token, orderState, String.valueOf(0), String.valueOf(pageSize)), getClass().getSimpleName());

                } else {
                    application.getNetwork().personalAuthOrderList(handler, new PersonalOrderList(phone, token, orderState, String.valueOf(page + 1), String.valueOf(pageSize)), getClass().getSimpleName());
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (type) {
            //全部货源
            case 0:
                // position is reduced by one because the list's header row occupies position 0.
                OrderDetailsActivity.startActivity(activity, list.get(position - 1).getOrderId());
                break;
            //授权货源
            case 1:
                OrderAuthorizeDetailsActivity.startActivity(activity, list.get(position - 1).getOrderId(), true);
                break;
        }
    }


    /**
     * 消息处理Handler
     */
    private static class MyHandler extends Handler {

        /**
         * Weak reference so the handler itself does not keep the fragment reachable.
         */
        private WeakReference<Fragment> reference;

        public MyHandler(Fragment fragment) {
            reference = new WeakReference<Fragment>(fragment);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // A null reference means the fragment has been collected, so the message is ignored.
            OrderAllPsnFragment fragment = (OrderAllPsnFragment) reference.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {

                case HandlerWhat.PERSONALORDERLIST: {
                    Backtrack backtrack = (Backtrack) msg.obj;
                    switch (backtrack.getState()) {
                        // State "1" holds the order list as JSON in getData().
                        case "1": {
                            Gson gson = new Gson();
                            // getData is turned back into a JSON string and parsed as a list of
                            // OrderList; an empty list updates nothing but still closes the
                            // indicator.
                            List<OrderList> infoList = gson.fromJson(backtrack.getData().toString(), new TypeToken<List<OrderList>>() {
                            }.getType());
                            if (infoList.size() > 0) {
                                // Uses the mode recorded when the request was sent: 0 replaces, 1
                                // appends.
                                switch (fragment.PullToRefresh) {
                                    case 0:
                                        fragment.refresh(infoList);
                                        break;
                                    case 1:
                                        fragment.load(infoList);
                                        break;
                                }
                            }
                            fragment.cancelComplete();
                            break;
                        }
                        case "100": {
                            //清除用户信息
                            PreferenceUtils.setPrefString(fragment.activity, "account", "");
                            Intent i = new Intent(fragment.activity, InitActivity.class);
                            // NEW_TASK with CLEAR_TOP starts InitActivity in a new task and clears
                            // the activities above an existing instance of it.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            fragment.startActivity(i);
                            Toast.makeText(fragment.activity, backtrack.getMsg(), Toast.LENGTH_LONG).show();
                            fragment.cancelComplete();
                            break;
                        }
                        default: {
                            // For any other state, the server's message is shown and the indicator
                            // is closed.
                            Toast.makeText(fragment.activity, backtrack.getMsg(), Toast.LENGTH_SHORT).show();
                            fragment.cancelComplete();
                            break;
                        }
                    }
                    break;
                }
                case HandlerWhat.PERSONALORDERLIST_ERROR: {
                    // Network failures carry their text in msg.obj; it is shown and the pull
                    // indicator is reset.
                    Toast.makeText(fragment.activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    fragment.cancelComplete();
                    break;
                }
            }
        }
    }


}
