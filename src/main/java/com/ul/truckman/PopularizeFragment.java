/*
 * Shows a paged list of promotion items, reloads it on pull-down, appends the next page on
 * pull-up, and opens an item when it is tapped. Requests go through the application's network
 * object, and replies come back to MyHandler. MyHandler reads the PullToRefresh flag to choose
 * refresh, which replaces the rows, or load, which appends them. Both copy page, pageSize and
 * count from the reply and update the shared list that the adapter displays. Both then end with
 * cancelComplete, which closes the spinner and clears isRefreshing. The first page is fetched in
 * onStart, which relies on the views already built in onCreateView.
 */
package com.ul.truckman;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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
import com.ul.truckman.adapter.PopularAdapter;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.ExtensionInfoStatistics;
import com.ul.truckman.model.request.NoticeInfoListPersonal;
import com.ul.truckman.model.response.Popular;
import com.ul.truckman.model.response.PopularList;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PopularizeFragment extends Fragment implements AdapterView.OnItemClickListener {
    private YDTApplication application;
    private FragmentActivity activity;
    private View view;
    private PullToRefreshListView prlv_popularize;
    private PopularAdapter adapter;
    private ListView lv_info;
    private LinearLayout layou_popularize_bg;
    /**
     * Account phone and login token are read from preferences in onCreateView and sent with every
     * list and statistics request.
     */
    private String token = "";
    private String phone = "";
    /**
     * page, pageSize and count are overwritten from each server reply; pageSize starts at 20, and
     * the next-page request asks for page + 1 with it.
     */
    private int page = 0;
    private int pageSize = 20;
    private int count = 0;
    private List<Popular> list = new ArrayList<>();
    /**
     * Receives network replies on the main thread and holds this fragment only weakly.
     */
    private MyHandler handler = new MyHandler(this);
    /**
     * Set when a pull starts a request and cleared 300 ms after the reply by cancelComplete, so a
     * second pull in between only closes its own spinner.
     */
    private boolean isRefreshing = false;
    /**
     * 0 tells the reply handler to replace the rows, and 1 tells it to append them.
     */
    private int PullToRefresh = 0;

    /**
     * Replaces all rows with the list of the first reply entry and takes the paging values from
     * that entry; Integer.valueOf throws NumberFormatException if the server sends non-numeric
     * text.
     */
    public void refresh(List<PopularList> popularLists) {
        page = Integer.valueOf(popularLists.get(0).getPage());
        pageSize = Integer.valueOf(popularLists.get(0).getPageSize());
        count = Integer.valueOf(popularLists.get(0).getCount());
        list.clear();
        list.addAll(popularLists.get(0).getList());
        adapter.notifyDataSetChanged();
        System.out.println(list.size());
        // The background is switched to white only when rows exist; nothing here sets it back.
        if (list.size() > 0) {
            layou_popularize_bg.setBackgroundColor(Color.WHITE);
        }
        cancelComplete();
    }

    /**
     * Works like refresh but appends, so rows from earlier pages stay in the list.
     */
    public void load(List<PopularList> popularLists) {
        page = Integer.valueOf(popularLists.get(0).getPage());
        pageSize = Integer.valueOf(popularLists.get(0).getPageSize());
        count = Integer.valueOf(popularLists.get(0).getCount());
        list.addAll(popularLists.get(0).getList());
        adapter.notifyDataSetChanged();
        cancelComplete();
    }

    /**
     * Closes the pull spinner after 300 ms through the list view's message queue, and only then
     * allows the next pull.
     */
    public void cancelComplete() {
        prlv_popularize.postDelayed(new Runnable() {
            @Override
            public void run() {
                prlv_popularize.onRefreshComplete();
                isRefreshing = false;
            }
        }, 300);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences are read here, so an account change is seen only when the view is created
        // again.
        view = inflater.inflate(R.layout.fragment_popularize, container, false);
        activity = getActivity();
        application = (YDTApplication) activity.getApplication();
        phone = PreferenceUtils.getPrefString(activity, "account", "");
        token = PreferenceUtils.getPrefString(activity, "token", "");
        layou_popularize_bg = (LinearLayout) view.findViewById(R.id.layou_popularize_bg);
        prlv_popularize = (PullToRefreshListView) view.findViewById(R.id.prlv_popularize);
        // BOTH enables pull-down on the header and pull-up on the footer; the three label calls
        // below change only the end (footer) layout.
        prlv_popularize.setMode(PullToRefreshBase.Mode.BOTH);
        prlv_popularize.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多。。。");
        prlv_popularize.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中。。。");
        prlv_popularize.getLoadingLayoutProxy(false, true).setReleaseLabel("放开加载更多。。。");
        prlv_popularize.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (!isRefreshing) {
                    isRefreshing = true;
                    if (prlv_popularize.isHeaderShown()) {//下拉刷新
                        // The header shows the current date and time, abbreviated, as its
                        // last-update label.
                        String label = DateUtils.formatDateTime(application, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                        //请求刷新数据
                        //0刷新
                        PullToRefresh = 0;
                        // The two-argument request carries no page number, so it fetches the first
                        // page again.
                        application.getNetwork().getExtensionInfoList(handler, new NoticeInfoListPersonal(phone, token), PopularizeFragment.this.getClass().getSimpleName());
                    } else if (prlv_popularize.isFooterShown()) {//上拉加载
                        // Stops when page is already the last page counted from zero: with count
                        // 40 and pageSize 20, c is 2 and the stop comes at page 1; with count 45,
                        // 45 % 20 is 5, c is 2, and the stop comes at page 2, whose page holds the
                        // last 5 rows.
                        if (count % pageSize == 0) {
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
                        // Asks for page + 1 at the current page size; the handler appends the
                        // reply because PullToRefresh is 1.
                        application.getNetwork().getExtensionInfoList(handler, new NoticeInfoListPersonal(phone, String.valueOf(page + 1), String.valueOf(pageSize), token), PopularizeFragment.this.getClass().getSimpleName());
                        //加载数据
                        //1加载
                        PullToRefresh = 1;
                    }
                } else {
                    // A pull made while a request is pending only closes its own spinner.
                    cancelComplete();
                }
            }
        });
        // The adapter shares list, so refresh and load only have to change it and notify.
        adapter = new PopularAdapter(activity, list);
        lv_info = prlv_popularize.getRefreshableView();
        lv_info.setAdapter(adapter);
        lv_info.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start reloads the first page in replace mode, and this request does not set
        // isRefreshing.
        PullToRefresh = 0;
        application.getNetwork().getExtensionInfoList(handler, new NoticeInfoListPersonal(phone, token), getClass().getSimpleName());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the list view's header shifts positions by one
        switch (Integer.valueOf(list.get(position - 1).getPushType())) {
            // Type 1 opens the advert URL in a web page, and type 2 opens the goods page with code
            // "06"; each also reports the click for statistics, and any other type does nothing.
            case 1:
                WebActivity.startActivity(activity, list.get(position - 1).getAdvertUrl());
                // The handler acts only on the list codes, so any reply to this request under
                // another code is ignored.
                application.getNetwork().extensionInfoStatistics(handler, new ExtensionInfoStatistics(list.get(position - 1).getInformationId(), phone, token), getClass().getSimpleName());
                break;
            case 2:
                CommodityPsnActivity.startActivity(activity, list.get(position - 1).getGoodsId(), "06");
                application.getNetwork().extensionInfoStatistics(handler, new ExtensionInfoStatistics(list.get(position - 1).getInformationId(), phone, token), getClass().getSimpleName());
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued replies so that none is handled after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep the fragment alive;
     * messages that arrive after it is collected are ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Fragment> reference;

        public MyHandler(Fragment fragment) {
            reference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            PopularizeFragment fragment = (PopularizeFragment) reference.get();
            if (fragment != null) {
                switch (msg.what) {
                    // The list reply and its failure. State "1" means data, "100" sends
                    // the user back to InitActivity, and anything else shows the server message.
                    case HandlerWhat.EXTENSIONINFOLIST:
                        Backtrack<ArrayList<PopularList>> backtrack = (Backtrack<ArrayList<PopularList>>) msg.obj;
                        if (backtrack.getState().equals("1")) {
                            Gson gson = new Gson();
                            // The data is turned back into JSON text and parsed as a list of
                            // pages; refresh and load use only its first entry.
                            List<PopularList> popularLists = gson.fromJson(backtrack.getData().toString(), new TypeToken<List<PopularList>>() {
                            }.getType());
                            // An empty reply keeps the current rows and only closes the spinner.
                            if (popularLists.size() > 0) {
                                switch (fragment.PullToRefresh) {
                                    //0刷新
                                    case 0:
                                        fragment.refresh(popularLists);
                                        break;
                                    //1加载
                                    case 1:
                                        fragment.load(popularLists);
                                        break;
                                }
                            } else {
                                fragment.cancelComplete();
                            }
                        } else if (backtrack.getState().equals("100")) {
                            // Only the account preference is cleared; InitActivity is then started
                            // with CLEAR_TOP and NEW_TASK.
                            PreferenceUtils.setPrefString(fragment.activity, "account", "");
                            Intent i = new Intent(fragment.activity, InitActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            fragment.activity.startActivity(i);
                            Toast.makeText(fragment.activity, backtrack.getMsg(), Toast.LENGTH_LONG).show();
                            fragment.cancelComplete();
                        } else {
                            Toast.makeText(fragment.activity, backtrack.getMsg(), Toast.LENGTH_LONG).show();
                            fragment.cancelComplete();
                        }
                        break;
                    case HandlerWhat.EXTENSIONINFOLIST_ERROR:
                        // Here msg.obj carries the error text rather than a Backtrack.
                        Toast.makeText(fragment.activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        fragment.cancelComplete();
                        break;
                }
            }
        }
    }
}
