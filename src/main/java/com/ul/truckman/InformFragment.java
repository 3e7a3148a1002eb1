/*
 * Shows the user's notices in a list that can be pulled down to reload the first page or pulled up
 * to append the next one, and opens the order a tapped notice refers to. Each request goes through
 * the application's network object with this handler and the class's simple name as tag. Replies
 * come back as messages to MyHandler, which calls refresh, load or cancelComplete on the fragment.
 * PullToRefresh tells the handler whether a list reply replaces or extends the list, and
 * isRefreshing blocks overlapping pulls until cancelComplete clears it.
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
import com.ul.truckman.adapter.InformAdapter;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.NoticeInfoDetail;
import com.ul.truckman.model.request.NoticeInfoListPersonal;
import com.ul.truckman.model.request.PushInformationVerify;
import com.ul.truckman.model.response.Info;
import com.ul.truckman.model.response.InfoList;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class InformFragment extends Fragment implements AdapterView.OnItemClickListener{
	private View view;
	private YDTApplication application;
	private FragmentActivity activity;
	private PullToRefreshListView prlv_info;
	private ListView lv_info;
	private LinearLayout layou_inform_bg;
	private InformAdapter adapter;

	/**
	 * Account, token and identity are read from preferences in onCreateView; the empty defaults
	 * only hold before that runs.
	 */
	private String token = "";
	private String phone = "";
	private String identity = "";

	/**
	 * Paging numbers copied from each list reply: page is the zero-based index of the last page
	 * received and count the total number of notices, which the footer pull compares to decide
	 * whether another page exists.
	 */
	private int page = 0;
	private int pageSize = 20;
	private int count = 0;

    /**
     * Set from the detail response and reused when the push verification result arrives.
     */
    private String orderId = "";
	/**
	 * Notice type of the last tapped row, read when its detail reply arrives to choose the screen
	 * to open.
	 */
	private int type = 0;

    private List<Info> list = new ArrayList<>();
	private boolean isRefreshing = false;
	/**
	 * 0 when the pending list request reloads the first page, 1 when it asks for the next page;
	 * the handler uses it to choose refresh or load.
	 */
	private int PullToRefresh = 0;

	/**
	 * Built with the fragment and holding it only weakly, so pending replies do not keep the
	 * fragment in memory.
	 */
	private MyHandler handler = new MyHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_inform, container, false);
		activity = getActivity();
		application = (YDTApplication) activity.getApplication();
		layou_inform_bg = (LinearLayout) view.findViewById(R.id.layou_inform_bg);
		prlv_info = (PullToRefreshListView) view.findViewById(R.id.prlv_info);
		// BOTH enables header and footer pulls; the three labels below change only the footer's
		// loading layout.
		prlv_info.setMode(PullToRefreshBase.Mode.BOTH);
		prlv_info.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多。。。");
		prlv_info.getLoadingLayoutProxy(false, true).setRefreshingLabel("加载中。。。");
		prlv_info.getLoadingLayoutProxy(false, true).setReleaseLabel("放开加载更多。。。");
		prlv_info.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull made while an earlier one is still running sends nothing and only closes
				// the indicator.
				if (!isRefreshing) {
					isRefreshing = true;
					if (prlv_info.isHeaderShown()) {
						String label = DateUtils.formatDateTime(application, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

						// A header pull reloads the first page, using the request form without
						// page arguments.
						PullToRefresh = 0;
						application.getNetwork().getNoticeInfoListPersonal(handler, new NoticeInfoListPersonal(phone, token), InformFragment.this.getClass().getSimpleName());
					} else if (prlv_info.isFooterShown()){
						// Stops when the last page is already shown: count 40 with pageSize 20
						// gives c 2 and no remainder, so page 1 is the last; count 45 gives c 2
						// with a remainder, so a third page exists and only page 2 stops.
						if (count % pageSize == 0) {
							int c = count / pageSize;
							if (c == (page + 1)) {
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
						// Asks for the page after the last one received, at the page size the
						// server last reported.
						application.getNetwork().getNoticeInfoListPersonal(handler, new NoticeInfoListPersonal(phone, String.valueOf(page + 1), String.valueOf(pageSize), token), InformFragment.this.getClass().getSimpleName());
						PullToRefresh = 1;
					}
				} else {
					cancelComplete();
				}
			}
		});
		lv_info = prlv_info.getRefreshableView();
		adapter = new InformAdapter(activity, list);
		lv_info.setAdapter(adapter);
		lv_info.setOnItemClickListener(this);

		// onStart runs after this, so the first request it sends already has these values.
		phone = PreferenceUtils.getPrefString(activity, "account", "");
		token = PreferenceUtils.getPrefString(activity, "token", "");
		identity = PreferenceUtils.getPrefString(activity, "identity", "");
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each time the fragment starts, the first page is fetched again and its reply replaces
		// the list.
		PullToRefresh = 0;
		application.getNetwork().getNoticeInfoListPersonal(handler, new NoticeInfoListPersonal(phone, token), getClass().getSimpleName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels outstanding requests tagged with this class name and drops queued messages, so
		// no reply reaches the handler after the fragment is destroyed.
		application.getNetwork().cancel(getClass().getSimpleName());
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Replaces the list with the first element of a reply and takes the paging numbers from it;
	 * the background turns white once a page holds notices, and an empty page leaves it unchanged.
	 */
	public void refresh(List<InfoList> infoList){
		page = Integer.valueOf(infoList.get(0).getPage());
		pageSize = Integer.valueOf(infoList.get(0).getPageSize());
		count = Integer.valueOf(infoList.get(0).getCount());

		list.clear();
		list.addAll(infoList.get(0).getList());
		adapter.notifyDataSetChanged();

		if(list.size() > 0){
			layou_inform_bg.setBackgroundColor(Color.WHITE);
		}
		cancelComplete();
	}

	/**
	 * Appends the next page's notices and updates the paging numbers, so the next footer pull
	 * measures from this page.
	 */
	public void load(List<InfoList> infoList){
		page = Integer.valueOf(infoList.get(0).getPage());
		pageSize = Integer.valueOf(infoList.get(0).getPageSize());
		count = Integer.valueOf(infoList.get(0).getCount());

		list.addAll(infoList.get(0).getList());
		adapter.notifyDataSetChanged();
		cancelComplete();
	}

	/**
	 * Closes the indicator and allows new pulls after 300 ms, posted on the list view so it runs
	 * on the UI thread; until then a new pull only schedules another close.
	 */
	public void cancelComplete() {
		prlv_info.postDelayed(new Runnable() {
			@Override
			public void run() {
				prlv_info.onRefreshComplete();
				isRefreshing = false;
			}
		}, 300);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Takes position - 1 as the index into list, treating the first row of the refreshable
		// list as a non-data row; the identity preference sets the last request argument to "1"
		// for identity "1" and "0" otherwise.
		type = Integer.valueOf(list.get(position - 1).getType());
		if(identity.equals("1")){
			application.getNetwork().getNoticeInfoDetail(handler, new NoticeInfoDetail(list.get(position - 1).getInformationId(), phone, token, "1"), getClass().getSimpleName());
		}else{
			application.getNetwork().getNoticeInfoDetail(handler, new NoticeInfoDetail(list.get(position - 1).getInformationId(), phone, token, "0"), getClass().getSimpleName());
		}
	}

	/********************************
	 * Handler
	 *********************************************/
	private static class MyHandler extends Handler {
		private WeakReference<InformFragment> reference;
		public MyHandler(InformFragment object) {
			reference = new WeakReference<>(object);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the fragment has been collected, the message is ignored.
			InformFragment instance = reference.get();
			if (instance != null) {
				switch (msg.what) {
					// Failures carry an error text in obj.
					case HandlerWhat.NOTICEINFODETAIL_ERROR:
						Toast.makeText(instance.activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
					case HandlerWhat.NOTICEINFOLISTPERSONAL_ERROR:
						Toast.makeText(instance.activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						// A failed list request still has to close the pull indicator and reopen
						// pulls.
						instance.cancelComplete();
						break;
					case HandlerWhat.PUSHINFORMATIONVERIFY_ERROR:
						Toast.makeText(instance.activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						break;
					case HandlerWhat.PUSHINFORMATIONVERIFY:
						// result of the push information verification
						Backtrack backtrack3 = (Backtrack) msg.obj;
						if(backtrack3.getState().equals("1")){
							OrderSubmitActivity.startActivity(instance.activity, instance.orderId);
						} else if (backtrack3.getState().equals("100")) {
							// State "100" clears the stored account, shows the message and starts
							// InitActivity with clear-top and new-task flags, the same handling as
							// the list and detail replies.
							PreferenceUtils.setPrefString(instance.activity, "account", "");
							Intent i = new Intent(instance.activity, InitActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							instance.activity.startActivity(i);
							Toast.makeText(instance.activity, backtrack3.getMsg(), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(instance.activity, backtrack3.getMsg(), Toast.LENGTH_LONG).show();
							instance.cancelComplete();
						}
						break;
					case HandlerWhat.NOTICEINFOLISTPERSONAL:
						// notice list page
						Backtrack backtrack = (Backtrack) msg.obj;
						if (backtrack.getState().equals("1")) {
							Gson gson = new Gson();
							// The data array is parsed into InfoList entries; refresh and load
							// only read the first one.
							List<InfoList> infoList = gson.fromJson(backtrack.getData().toString(), new TypeToken<List<InfoList>>() { }.getType());
							if (infoList.size() > 0) {
								// Replies are told apart only by PullToRefresh, so it decides
								// whether this page replaces or extends the list.
								switch (instance.PullToRefresh) {
									case 0:
										instance.refresh(infoList);
										break;
									case 1:
										instance.load(infoList);
										break;
								}
							} else {
								// An empty array changes nothing but the indicator.
								instance.cancelComplete();
							}
						} else if (backtrack.getState().equals("100")) {
							PreferenceUtils.setPrefString(instance.activity, "account", "");
							Intent i = new Intent(instance.activity, InitActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							instance.activity.startActivity(i);
							Toast.makeText(instance.activity, backtrack.getMsg(), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(instance.activity, backtrack.getMsg(), Toast.LENGTH_LONG).show();
							instance.cancelComplete();
						}
						break;
					case HandlerWhat.NOTICEINFODETAIL:
						// notice detail
						Backtrack backtrack2 = (Backtrack) msg.obj;
						if (backtrack2.getState().equals("1")) {
							// The orderId of the first data element is stored before dispatching
							// on the tapped type; a type outside 1 to 5 opens nothing.
							instance.orderId =  backtrack2.getData().get(0).getAsJsonObject().get("orderId").getAsString();
							switch (instance.type){
								case 1:
									// 系统订单
									OrderDetailsActivity.startActivity(instance.activity, instance.orderId);
									break;
								// Type 2 opens no screen here; it sends a verification request,
								// and a state "1" reply in the PUSHINFORMATIONVERIFY branch opens
								// OrderSubmitActivity with the stored orderId.
								case 2:
									// 统仓订单
									instance.application.getNetwork().pushInformationVerify(instance.handler, new PushInformationVerify(instance.phone, instance.orderId, instance.token), instance.getClass().getSimpleName());
									break;
								case 3:
									// 集团订单
									OrderDetailsEntActivity.startActivity(instance.activity, instance.orderId);
									break;
								case 4:
									// Both branches open OrderAuthorizeDetailsActivity; identity
									// "1" uses the two-argument form and any other identity also
									// passes true.
									if(instance.identity.equals("1")){
										// 委托订单
										OrderAuthorizeDetailsActivity.startActivity(instance.activity, instance.orderId);
									}else{
										// 授权通知
										OrderAuthorizeDetailsActivity.startActivity(instance.activity, instance.orderId, true);
									}
									break;
								case 5:
									// 授权集团订单
									JPushOrderAuthorEntActivity.startActivity(instance.activity, instance.orderId);
									break;
							}
						} else if (backtrack2.getState().equals("100")) {
							PreferenceUtils.setPrefString(instance.activity, "account", "");
							Intent i = new Intent(instance.activity, InitActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							instance.activity.startActivity(i);
							Toast.makeText(instance.activity, backtrack2.getMsg(), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(instance.activity, backtrack2.getMsg(), Toast.LENGTH_LONG).show();
							instance.cancelComplete();
						}
						break;
				}
			}
		}
	}
}
