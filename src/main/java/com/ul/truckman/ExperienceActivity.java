/*
 * Shows service centers near the user's current location, or those matching a search, in a
 * pull-to-refresh list above a map fragment, and lets the user pick one. Network calls are tagged
 * with the activity's simple class name and answer through MyHandler, which parses the reply and
 * calls refresh to replace the list or load to append a page. Both of those also redraw the map
 * markers. The launch extra "state" decides what the two bottom buttons do with the picked center,
 * and every button that reads the pick waits for an item click to enable it.
 */
package com.ul.truckman;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ul.truckman.adapter.ExperienceDetailsAdapter;
import com.ul.truckman.frame.BaseActivity;
import com.ul.truckman.frame.Common;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.ServiceCenter;
import com.ul.truckman.model.request.ServiceCenterSearch;
import com.ul.truckman.model.response.Friend;
import com.ul.truckman.model.response.ServiceCenterItrm;
import com.ul.truckman.model.response.ServiceCenterList;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Pick state lives in position, and paging state lives in page, count and pageSize; the handler is
 * the only writer of the paging fields and of the reset of isRefreshing.
 */
public class ExperienceActivity extends BaseActivity {
	/**
	 * Intent extra key under which state 0 returns the chosen center to the caller.
	 */
	public static final String EXPERIENCE = "experience";

	private YDTApplication application;
	private PullToRefreshListView prlv_experience_centre;
	private ListView lv_experience_centre;
	private ExperienceDetailsAdapter adapter;
	/**
	 * Backing list shared with the adapter and with the map markers; it is mutated in place, so
	 * the adapter reference stays valid.
	 */
	private List<ServiceCenterItrm> list = new ArrayList<ServiceCenterItrm>();
	/**
	 * Next page number to request, set to the server's page plus one after each reply.
	 */
	private int page = 0;
	private int count = 0;
	private int pageSize = 0;
	/**
	 * True while a pull is waiting for its reply; a pull made meanwhile is only closed again.
	 */
	private boolean isRefreshing = false;
	private TextView txt_experience_clear;
	private TextView txt_experience_submit;
	/**
	 * Raw click position from the list view, so the picked center is list.get(position - 1).
	 */
	private int position = 0;// 选择的位置
	private int state = 0;// 启动模式
	private MyHandler handler = new MyHandler(this);
	private EditText edit_exp_search;//  搜索框
	/**
	 * Last submitted search text; pulls reuse it, and "" means list by location.
	 */
	private String query = "";//搜索
	private TextView txt_exp_clear;// 清除
	private TextView txt_exp_search;// 搜索
	protected DisplayMetrics dm;
	private Friend friend;// Open
	private String num = "";
	private String id = "";
	protected int widthOfScreen = 0;// 屏幕宽度
	protected int heightOfScreen = 0;// 屏幕长度
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_experience);
		// The first request goes out before the views exist, and its reply arrives later through
		// the handler.
		application = (YDTApplication) getApplication();
		// 首次刷新数据
		application.getNetwork().serviceCenterListRefresh(
				handler,
				new ServiceCenter(application.getCurrlocation().getLongitude()
						+ "," + application.getCurrlocation().getLatitude()),
				getClass().getSimpleName());
		// id, num and friend are only passed on in state 2.
		id = getIntent().getStringExtra("id");
		num = getIntent().getStringExtra("num");
		state = getIntent().getIntExtra("state", 0);
		friend = (Friend) getIntent().getSerializableExtra("friend");
		//初始化头部
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		((TextView) findViewById(R.id.toolbartitle)).setText("线下服务中心");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// 搜索
		edit_exp_search = (EditText) findViewById(R.id.edit_exp_search);
		// The cursor stays hidden until the box is tapped.
		edit_exp_search.setCursorVisible(false);
		edit_exp_search.setOnClickListener(new OnClickListener() {							
			@Override
			public void onClick(View v) {
				edit_exp_search.setCursorVisible(true);
			}
		});
		// Clearing drops the query and reloads the list by location, so later pulls page that
		// list.
		txt_exp_clear = (TextView) findViewById(R.id.txt_exp_clear);
		txt_exp_clear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_exp_search.setText("");
				query = "";
				application.getNetwork().serviceCenterListRefresh(handler,
						new ServiceCenter(application.getCurrlocation().getLongitude()
								+ "," + application.getCurrlocation().getLatitude()), ExperienceActivity.this.getClass().getSimpleName());
			}
		});
		// The typed text becomes the query, and an empty box falls back to the location list.
		txt_exp_search = (TextView) findViewById(R.id.txt_exp_search);
		txt_exp_search.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				 query = edit_exp_search.getText().toString();
				if (query.equals("")) {// 不存在搜索
					application.getNetwork().serviceCenterListRefresh(handler,
							new ServiceCenter(application.getCurrlocation().getLongitude()
									+ "," + application.getCurrlocation().getLatitude()), ExperienceActivity.this.getClass().getSimpleName());
						
					
				} else {// 存在搜索
					application.getNetwork().serviceCenterSearchRefresh(handler,new ServiceCenterSearch(query), ExperienceActivity.this.getClass().getSimpleName());
				}
			}
		});
        // 测量屏幕尺寸
        dm = new DisplayMetrics();
        try {
            getWindowManager().getDefaultDisplay().getMetrics(dm);
        } catch (Exception e) {
            // If the metrics call fails, dm keeps zero sizes and the map area below gets height 0.
            Log.e("TruckMan", "get the Metrics Error!");
        }
		heightOfScreen = dm.heightPixels;
		widthOfScreen = dm.widthPixels;
		  // 设置Fragment占据画布16：9
        View fragmentView = findViewById(R.id.ListOrMap);
        // Sets the map area to a 16:9 shape from the screen width, e.g. width 1080 gives 1080 * 9
        // / 16 = 607 px after integer division.
        fragmentView.getLayoutParams().height = widthOfScreen * 9 / 16;
        getSupportFragmentManager().beginTransaction().replace(R.id.ListOrMap, new MapFragment(),"map").commit();
		// 下拉刷新上拉加载
		prlv_experience_centre = (PullToRefreshListView) findViewById(R.id.prlv_experience_centre);
		// BOTH lets a pull from the top refresh and a pull from the bottom load the next page; the
		// handler decides between them through isHeaderShown and isFooterShown.
		prlv_experience_centre.setMode(Mode.BOTH);// 双向加载
		// 添加上拉标签
		prlv_experience_centre.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉加载更多。。。");
		prlv_experience_centre.getLoadingLayoutProxy(false, true)
				.setRefreshingLabel("加载中。。。");
		prlv_experience_centre.getLoadingLayoutProxy(false, true)
				.setReleaseLabel("放开加载更多。。。");
		prlv_experience_centre
				.setOnRefreshListener(new OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// Each branch either sends a request, whose reply resets the flag, or
						// closes the pull itself.
						if (!isRefreshing) {
							isRefreshing = true;
							// 下拉刷新
							if (prlv_experience_centre.isHeaderShown()) {
								// 更新最后一次刷新的时间
								String label = DateUtils.formatDateTime(
										getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
								refreshView.getLoadingLayoutProxy()
										.setLastUpdatedLabel(label);
								// 刷新数据
								if (query.equals("")) {// 不存在搜索
									application
											.getNetwork()
											.serviceCenterListRefresh(
													handler,
													new ServiceCenter(
															application
																	.getCurrlocation()
																	.getLongitude()
																	+ ","
																	+ application
																			.getCurrlocation()
																			.getLatitude()),
													ExperienceActivity.this.getClass().getSimpleName());
								} else {
									// Puts the active query back into the box, so it shows what is
									// being refreshed even if the text was edited.
									edit_exp_search.setText(query);
									application.getNetwork().serviceCenterSearchRefresh(handler,new ServiceCenterSearch(query),ExperienceActivity.this.getClass().getSimpleName());
								}

							} else if (prlv_experience_centre.isFooterShown()) {// 上拉加载
								// 刷新数据
								if (pageSize > count) {
									Toast.makeText(ExperienceActivity.this,
											"没有了", Toast.LENGTH_LONG).show();
									prlv_experience_centre.postDelayed(
											new Runnable() {
												@Override
												public void run() {
													prlv_experience_centre
															.onRefreshComplete();
												}
											}, 300);
								} else {
									if (query.equals("")) {// 不存在搜索                                                                                   
										// Asks for the stored next page with a fixed size of "20",
										// sending the location as "longitude,latitude".
										application
												.getNetwork()
												.serviceCenterListLoad(
														handler,
														new ServiceCenter(
																application
																		.getCurrlocation()
																		.getLongitude()
																		+ ","
																		+ application
																				.getCurrlocation()
																				.getLatitude(),
																String.valueOf(page),
																"20"),
														ExperienceActivity.this.getClass()
																.getSimpleName());
									} else {
										edit_exp_search.setText(query);
										application.getNetwork().serviceCenterSearchLoad(handler,new ServiceCenterSearch(query,String.valueOf(page),"20"), ExperienceActivity.this.getClass().getSimpleName());
									}

								}

							}
						} else {
							// A pull made while a request is pending is closed after 300 ms
							// without another request.
							prlv_experience_centre.postDelayed(new Runnable() {
								@Override
								public void run() {
									prlv_experience_centre.onRefreshComplete();
								}
							}, 300);
						}
					}
				});
		// The pull-to-refresh view wraps a plain ListView, which carries the adapter and the item
		// clicks.
		lv_experience_centre = prlv_experience_centre.getRefreshableView();
		adapter = new ExperienceDetailsAdapter(this, list);
		lv_experience_centre.setAdapter(adapter);
		// The list view counts its header row, so tapping the first center gives position 1 and
		// index 0.
		lv_experience_centre.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ExperienceActivity.this.position = position;
				//  地图显示中心
				application.getFragment().moveMapShowInfoWindow(new LatLng(Double.valueOf(list.get(position-1).getLatitude()), Double.valueOf(list.get(position-1).getLongitude())), list.get(position-1).getCenterName(), position-1);
				txt_experience_submit.setEnabled(true);
				txt_experience_clear.setEnabled(true);
				//  显示选择
				adapter.setSelectItem(position-1);
				// notifyDataSetInvalidated makes the adapter redraw every row, so the old
				// highlight goes and the new one shows.
				adapter.notifyDataSetInvalidated();
			}
		});
		// 根据启动模式设置按钮
		switch (state) {
		// Booking use: the left button closes the screen and the right button hands the pick back.
		case 0:// 订车调用
			txt_experience_clear = (TextView) findViewById(R.id.txt_experience_clear);
			txt_experience_clear.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 关闭页面
					ExperienceActivity.this.finish();
				}
			});
			txt_experience_submit = (TextView) findViewById(R.id.txt_experience_submit);
			txt_experience_submit.setEnabled(false);
			txt_experience_submit.setTextColor(Color.WHITE);
			txt_experience_submit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bottom buttons start disabled, are only enabled by an item click and are
					// disabled again when a refresh replaces the list, so position - 1 is a valid
					// index whenever this runs.
					Intent intent = new Intent();
					// The extra under EXPERIENCE holds the picked ServiceCenterItrm.
					intent.putExtra(EXPERIENCE, list.get(position-1));
					setResult(RESULT_OK, intent);
					finish();
				}
			});
			break;
		// Query use: both buttons need a pick, so both start disabled.
		case 1:// 查询
			txt_experience_clear = (TextView) findViewById(R.id.txt_experience_clear);
			txt_experience_clear.setText("导航到线下服务中心");
			txt_experience_clear.setEnabled(false);
			txt_experience_clear.setTextColor(Color.WHITE);
			txt_experience_clear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 启动导航
					Common.startNavi(Double.valueOf(list.get(position-1).getLatitude()),
							Double.valueOf(list.get(position-1).getLongitude()), ExperienceActivity.this,
							list.get(position-1).getCenterName());
				}
			});
			txt_experience_submit = (TextView) findViewById(R.id.txt_experience_submit);
			txt_experience_submit.setEnabled(false);
			txt_experience_submit.setTextColor(Color.WHITE);
			txt_experience_submit.setText("查看详细");
			txt_experience_submit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the detail screen for the picked center's id.
					ExperienceDetailsActivity.startActivity(ExperienceActivity.this, list.get(position-1).getCenterId());
				}
			});

			break;
		// Open use: the right button moves on to authorization with the pick plus the friend, num
		// and id extras.
		case 2:// open 调用
			txt_experience_clear = (TextView) findViewById(R.id.txt_experience_clear);
			txt_experience_clear.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ExperienceActivity.this.finish();
				}
			});
			txt_experience_submit = (TextView) findViewById(R.id.txt_experience_submit);
			txt_experience_submit.setText("下一步");
			txt_experience_submit.setEnabled(false);
			txt_experience_submit.setTextColor(Color.WHITE);
			txt_experience_submit.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					OrderAuthorizeActivity.startActivity(ExperienceActivity.this, list.get(position - 1), friend, num, id);
				}
			});
			break;
		}

	}
//	 刷新中心
	public void refresh(List<ServiceCenterList> sclist) {
		// Only the first element of the reply carries data; e.g. page "0" makes the next load ask
		// for page 1.
		page = Integer.valueOf(sclist.get(0).getPage()) + 1;
		count = Integer.valueOf(sclist.get(0).getCount());
		pageSize = Integer.valueOf(sclist.get(0).getPageSize());
		list.clear();
		list.addAll(sclist.get(0).getList());
		// The selected position belonged to the old list: it is dropped, and the buttons that read
		// it wait for a tap on the new list (in state 1 both buttons read it).
		adapter.setSelectItem(-1);
		txt_experience_submit.setEnabled(false);
		// In states 0 and 2 the left button only closes the screen, so it stays usable without a
		// pick.
		txt_experience_clear.setEnabled(state != 1);
		adapter.notifyDataSetChanged();
		// Markers are rebuilt from the whole list, not only the new page.
		application.getFragment().addAllMarker(list);
	}
	
	// 加载更多中心
	public void load(List<ServiceCenterList> sclist) {
		page = Integer.valueOf(sclist.get(0).getPage()) + 1;
		count = Integer.valueOf(sclist.get(0).getCount());
		pageSize = Integer.valueOf(sclist.get(0).getPageSize());
		list.addAll(sclist.get(0).getList());
		adapter.notifyDataSetChanged();
		application.getFragment().addAllMarker(list);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the user's own marker each time the screen comes back to the front.
		application.getFragment().addMyMarker(application.getCurrlocation());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_store, menu);
		return true;
	}

	// 监听事件
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// respond to menu item selection
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else if (item.getItemId() == R.id.action_search) {
			// The toolbar search action opens a separate search screen.
			ExperienceSearchActivity.startActivity(this);
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request still pending under this tag, then drops queued messages, so no
		// reply reaches a destroyed activity.
		application.getNetwork().cancel(getClass().getSimpleName());
		handler.removeCallbacksAndMessages(null);
	};

	/**
	 * Static, and holds the activity weakly, so a pending reply does not keep a closed screen
	 * alive.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<Context> reference;

		public MyHandler(Context context) {
			reference = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			final ExperienceActivity activity = (ExperienceActivity) reference
					.get();
			// If the activity is gone, the message is ignored.
			if (activity != null) {
				switch (msg.what) {
				// Refresh and search replies replace the list, while load replies append to it. A
				// state other than "1" shows the server's message instead.
				case HandlerWhat.SERVICE_CENTERLIST_REFRESH:// 获取服务中心
				{
					Backtrack bt = (Backtrack) msg.obj;
					// A state of "1" means success, and the data is a JSON array of
					// ServiceCenterList; an empty or null array changes nothing.
					if (bt.getState().equals("1")) {
						Gson gson = new Gson();
						List<ServiceCenterList> sclist = gson.fromJson(
								bt.getData().toString(),
								new TypeToken<List<ServiceCenterList>>() {
								}.getType());
						// 刷新适配器
						if (sclist != null && sclist.size() > 0) {
							activity.refresh(sclist);
						}
					} else {
						Toast.makeText(activity, bt.getMsg(), Toast.LENGTH_SHORT).show();
					}
					
				}
					break;
				// Search page loads append, like list page loads.
				case HandlerWhat.SERVICECENTERSEARCHLOAD:// 加载更多服务中心
				{
					Backtrack bt = (Backtrack) msg.obj;
					if (bt.getState().equals("1")) {
						Gson gson = new Gson();
						List<ServiceCenterList> sclist = gson.fromJson(
								bt.getData().toString(),
								new TypeToken<List<ServiceCenterList>>() {
								}.getType());
						// 刷新适配器
						if (sclist != null && sclist.size() > 0) {
							activity.load(sclist);
						}
					} else {
						Toast.makeText(activity, bt.getMsg(), Toast.LENGTH_SHORT).show();
					}
					
				}
					break;
				case HandlerWhat.SERVICECENTERSEARCH:// 获取服务中心
				{
					Backtrack bt = (Backtrack) msg.obj;
					if (bt.getState().equals("1")) {
						Gson gson = new Gson();
						List<ServiceCenterList> sclist = gson.fromJson(
								bt.getData().toString(),
								new TypeToken<List<ServiceCenterList>>() {
								}.getType());
						// 刷新适配器
						if (sclist != null && sclist.size() > 0) {
							activity.refresh(sclist);
						}
					} else {
						Toast.makeText(activity, bt.getMsg(), Toast.LENGTH_SHORT).show();
					}
					
				}
					break;
				case HandlerWhat.SERVICE_CENTERLIST_LOAD:// 加载更多服务中心
				{
					Backtrack bt = (Backtrack) msg.obj;
					if (bt.getState().equals("1")) {
						Gson gson = new Gson();
						List<ServiceCenterList> sclist = gson.fromJson(
								bt.getData().toString(),
								new TypeToken<List<ServiceCenterList>>() {
								}.getType());
						// 刷新适配器
						if (sclist != null && sclist.size() > 0) {
							activity.load(sclist);
						}
					} else {
						Toast.makeText(activity, bt.getMsg(), Toast.LENGTH_SHORT).show();
					}
					
				}
					break;
				// Error messages carry a plain text to show.
				case HandlerWhat.SERVICECENTERLIST_REFRESH_ERROR:// 失败
				{
					String ret = (String) msg.obj;
					Toast.makeText(activity, ret, Toast.LENGTH_SHORT).show();
				}
					break;
				case HandlerWhat.SERVICECENTERSEARCH_ERROR:// 异常
				{
					String exception = (String) msg.obj;
					Toast.makeText(activity, exception, Toast.LENGTH_SHORT).show();
				}
					break;
				}
					// Runs after every message that reaches a live activity, known or not, so the
					// next pull is accepted.
					activity.isRefreshing = false;
					// The pull is closed after a 300 ms delay, the same delay the activity uses
					// elsewhere.
					activity.prlv_experience_centre.postDelayed(new Runnable() {
						@Override
						public void run() {
							activity.prlv_experience_centre.onRefreshComplete();
						}
					}, 300);
			}

		}

	}

}
