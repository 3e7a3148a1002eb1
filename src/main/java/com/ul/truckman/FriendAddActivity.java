/*
 * Lets the user search for an account by the text in the search box and add a found account to one
 * of the groups passed in by the caller. A search click empties the list, hides the SMS invite
 * panel and sends a request through the application's network object. Replies arrive on MyHandler,
 * which either refills the shared friend list through setView or reveals the SMS panel when
 * nothing matched. Tapping add on a result row calls OnAdd, which opens a single-choice dialog
 * over the group names; confirming sends the add request with the matching group id. Every request
 * is tagged with this class's simple name, so onDestroy can cancel whatever is still pending.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ul.truckman.adapter.FriendSearchAdapter;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.CompanyGroupAddUser;
import com.ul.truckman.model.request.CompanySearchUser;
import com.ul.truckman.model.response.FriendAdd;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the click listener for the search and clear buttons and as the adapter's add
 * callback.
 */
public class FriendAddActivity extends AppCompatActivity implements
		View.OnClickListener, FriendSearchAdapter.OnAddListener {
	private TextView txt_exp_search, txt_exp_clear, txt_sms;
	private EditText edit_exp_search;
	private ListView listView;
	private RelativeLayout layout_sms;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place, never reassigned,
	 * so the adapter keeps reading the same object.
	 */
	private List<FriendAdd> friend = new ArrayList<FriendAdd>();
	private YDTApplication application;
	private String phone = "", token = "";
	private FriendSearchAdapter adapter;
	/**
	 * Built with this activity at field initialisation; the activity is held only weakly, so
	 * queued replies don't keep a finished screen alive.
	 */
	private MyHandler handler = new MyHandler(this);
	/**
	 * Index into both arrayName and arrayId; it is reset to 0 each time the dialog opens, to match
	 * the item that is preselected.
	 */
	private int selectedGroupIndex = 0;// 记录下选中项的index
	/**
	 * Parallel arrays from the launching intent: arrayName[i] is shown in the dialog and
	 * arrayId[i] is sent to the server. Both are empty until onCreate replaces them.
	 */
	private String[] arrayName = new String[] {};
	private String[] arrayId = new String[] {};

	/**
	 * 启动Activity
	 *
	 * @param activity
	 *            來源Activity
	 */
	public static void startActivity(Activity activity, String[] name,
			String[] id) {
		// Packs the two parallel arrays under the keys "name" and "id", which onCreate reads back.
		Intent intent = new Intent(activity, FriendAddActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArray("name", name);
		bundle.putStringArray("id", id);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	/**
	 * Copies into the existing list rather than assigning a new one, because the adapter was built
	 * around this list in onCreate.
	 */
	public void setView(List<FriendAdd> fri) {
		friend.clear();
		friend.addAll(fri);
		adapter.notifyDataSetChanged();
	}

	public void showViewSMS() {
		layout_sms.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any request still tagged with this class's simple name, the same tag that every
		// request here uses.
		application.getNetwork().cancel(getClass().getSimpleName());
		// Drops replies already queued, so none reach the handler after teardown.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void OnAdd(final String id) {
		// 对话框默认选中第一项
		selectedGroupIndex = 0;
		// Item 0 starts checked, so confirming without touching the list sends arrayId[0]. With
		// groups A and B, picking B sets selectedGroupIndex to 1 and arrayId[1] is sent.
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("添加到指定分组")
				.setSingleChoiceItems(arrayName, 0,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 保存选中索引
								selectedGroupIndex = which;
							}
						})
				.setPositiveButton("确认",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// With no groups there is no id to send, so confirming does
								// nothing.
								if (arrayId.length > 0)
								application.getNetwork().companyGroupAddUser(
										handler,
										new CompanyGroupAddUser(phone, token,
												id,
												arrayId[selectedGroupIndex]),
										FriendAddActivity.this.getClass().getSimpleName());
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// 啥都不做
							}
						}).create();
		dialog.show();
	}

	/**
	 * Created on the thread that builds the activity, and dispatches network replies by msg.what.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<Context> reference;

		public MyHandler(Context context) {
			reference = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			// Null once the activity has been collected; the reply is then dropped.
			final FriendAddActivity activity = (FriendAddActivity) reference
					.get();
			if (activity != null) {
				switch (msg.what) {
				case HandlerWhat.COMPANYSEARCHUSER:// 查询用户
					Backtrack backtrack = (Backtrack) msg.obj;
					// State "1" marks success; the first element of getData() holds a "list" array
					// parsed into FriendAdd. An empty result shows the SMS invite panel together
					// with the server message.
					if (backtrack.getState().equals("1")) {
						Gson gson = new Gson();
						List<FriendAdd> fri = gson.fromJson(backtrack.getData()
								.get(0).getAsJsonObject().get("list")
								.getAsJsonArray(),
								new TypeToken<List<FriendAdd>>() {
								}.getType());
						if (fri.size() <= 0) {
							activity.showViewSMS();
							Toast.makeText(activity, backtrack.getMsg(),
									Toast.LENGTH_SHORT).show();
						} else {
							activity.setView(fri);
						}
					} else {
						// A failed search only prints the server message to standard output;
						// nothing is shown on screen.
						System.out.println(backtrack.getMsg());
					}

					break;
				case HandlerWhat.COMPANYGROUPADDUSER:// 添加用户
					Backtrack backtrack2 = (Backtrack) msg.obj;
					if (backtrack2.getState().equals("1")) {
						Toast.makeText(activity, backtrack2.getMsg(),
								Toast.LENGTH_SHORT).show();
						// After a successful add, the results and the search text are cleared, so
						// the next search starts fresh.
						activity.refresh();
					} else {
						Toast.makeText(activity, backtrack2.getMsg(),
								Toast.LENGTH_SHORT).show();
					}
					break;
				// Error replies are shown through msg.obj's toString instead of being read as a
				// Backtrack.
				case HandlerWhat.COMPANYSEARCHUSER_ERROR:
					Toast.makeText(activity, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isFinish;
		// The toolbar's up arrow, enabled in onCreate, closes this screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			isFinish = true;
		} else {
			isFinish = super.onOptionsItemSelected(item);
		}
		return isFinish;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_add);
		// Reads the two arrays that startActivity packed.
		Bundle bundle = getIntent().getExtras();
		arrayName = bundle.getStringArray("name");
		arrayId = bundle.getStringArray("id");
		// The stored account and token go with every request; each is an empty string when absent.
		phone = PreferenceUtils.getPrefString(this, "account", "");
		token = PreferenceUtils.getPrefString(this, "token", "");
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		// The built-in title is blanked so that only the custom title view shows the heading.
		toolbar.setTitle("");
		((TextView) findViewById(R.id.toolbartitle)).setText("用户添加");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		application = (YDTApplication) getApplication();
		edit_exp_search = (EditText) findViewById(R.id.edit_exp_search);
		txt_exp_search = (TextView) findViewById(R.id.txt_exp_search);
		txt_exp_search.setOnClickListener(this);
		txt_exp_clear = (TextView) findViewById(R.id.txt_exp_clear);
		txt_exp_clear.setOnClickListener(this);
		adapter = new FriendSearchAdapter(this, friend);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(adapter);
		layout_sms = (RelativeLayout) findViewById(R.id.layout_sms);
		txt_sms = (TextView) findViewById(R.id.txt_sms);
		txt_sms.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An smsto: URI with no number opens the SMS composer without a recipient,
				// prefilled with the invite text.
				Uri uri = Uri.parse("smsto:");
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
				sendIntent
						.putExtra(
								"sms_body",
								"【卡车联盟】卡车联盟期待您的加入请点击下载地址http://app.download.example:8810/app/down.do?id=1");
				startActivity(sendIntent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_exp_clear:
			edit_exp_search.setText("");
			break;
		case R.id.txt_exp_search:
			// Hides an invite panel left over from an earlier empty search and clears the old rows
			// before the new query goes out, so stale results aren't shown while waiting.
			if (layout_sms.getVisibility() == View.VISIBLE) {
				layout_sms.setVisibility(View.GONE);
			}
			friend.clear();
			adapter.notifyDataSetChanged();
			// The raw search text is sent as the query, even when it is empty.
			application.getNetwork().companySearchUser(
					handler,
					new CompanySearchUser(phone, token, edit_exp_search
							.getText().toString()), getClass().getSimpleName());
			break;
		default:
			break;
		}
	}

	/**
	 * Used after a successful add: empties both the results and the search box.
	 */
	private void refresh() {
		friend.clear();
		edit_exp_search.setText("");
		adapter.notifyDataSetChanged();
	}
}
