/*
 * Shows the user's groups and lets them rename or delete one. load asks the network object for the
 * group list; MyHandler parses the reply, and setView copies the names and ids into two parallel
 * lists that back the adapter. Tapping a row opens a rename dialog keyed by the row's position,
 * while the adapter's delete callback opens a confirm dialog keyed by the group id. A successful
 * rename or delete calls load again, so the list shows what the server now holds. Requests carry
 * this class's simple name as a tag, and onDestroy cancels them.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ul.truckman.adapter.FriendGroupAdapter;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.CompanyAddGroup;
import com.ul.truckman.model.request.CompanyGroupDelete;
import com.ul.truckman.model.request.CompanyGroupReName;
import com.ul.truckman.model.response.FriendGroup;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's delete callback; renaming is started from row clicks instead.
 */
public class FriendGroupActivity extends AppCompatActivity implements
		FriendGroupAdapter.OnDeleteListener {

	/**
	 * 启动Activity
	 *
	 * @param activity
	 *            來源Activity
	 */
	public static void startActivity(Activity activity) {
		Intent intent = new Intent(activity, FriendGroupActivity.class);
		activity.startActivity(intent);
	}

	private ListView lv_group;
	private YDTApplication application;
	/**
	 * Parallel lists: index i in both refers to the same group. They are shared with the adapter
	 * and changed only in place through setView.
	 */
	private List<String> name = new ArrayList<String>(), id = new ArrayList<String>();
	private String phone = "", token = "";
	private FriendGroupAdapter adapter;
	/**
	 * Holds this activity weakly, so a late reply after finish is simply ignored.
	 */
	private MyHandler handler = new MyHandler(this);

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isFinish;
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
		setContentView(R.layout.activity_friend_group);
		application = (YDTApplication) getApplication();
		phone = PreferenceUtils.getPrefString(this, "account", "");
		token = PreferenceUtils.getPrefString(this, "token", "");
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		((TextView) findViewById(R.id.toolbartitle)).setText("分组管理");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		lv_group = (ListView) findViewById(R.id.lv_group);
		adapter = new FriendGroupAdapter(this, name, id);
		lv_group.setAdapter(adapter);
		// The row position indexes straight into id, which works because name and id are always
		// rebuilt together.
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				editDialog(position);
			}
		});
		// The first fetch; until the reply arrives, the list is empty.
		load();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending requests by the tag they were sent with, then drops queued replies.
		application.getNetwork().cancel(getClass().getSimpleName());
		handler.removeCallbacksAndMessages(null);
	}

	public void editDialog(final int position) {
		final EditText editText = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle("分组重命名")
				.setView(editText)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Empty input is rejected locally with a toast. Any other text,
								// including spaces, is sent as the new name.
								if (editText.getText().toString().equals("")) {
									Toast.makeText(FriendGroupActivity.this,
											"分组名不能为空", Toast.LENGTH_SHORT)
											.show();
								} else {
									application.getNetwork()
											.companyGroupReName(
													handler,
													new CompanyGroupReName(
															phone,
															token,
															id.get(position),
															editText.getText()
																	.toString()),
													FriendGroupActivity.this.getClass().getSimpleName());
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
		// Not cancelable, so only the two buttons close the dialog.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Each reply replaces the whole list. Called from onCreate and after every successful rename
	 * or delete.
	 */
	private void load() {
		application.getNetwork().companyGroupList(handler,
				new CompanyAddGroup(phone, token), getClass().getSimpleName());
	}

	@Override
	public void OnDelete(final String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				FriendGroupActivity.this)
				.setTitle("提醒")
				.setMessage("删除分组，该分组用户移至我的分组")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The group id comes from the adapter's callback, not from a list
								// position.
								application.getNetwork().companyGroupDelete(
										handler,
										new CompanyGroupDelete(phone, token, id),
										FriendGroupActivity.this.getClass().getSimpleName());
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.cancel();
							}
						});
		// Like the rename dialog, only the buttons can dismiss it.
		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Builds new lists first, then replaces the shared contents and notifies once. For example,
	 * groups (G1,"A") and (G2,"B") give name=[A,B] and id=[G1,G2].
	 */
	public void setView(List<FriendGroup> group) {
		List<String> lname = new ArrayList<String>();
		List<String> lid = new ArrayList<String>();
		for (FriendGroup fg : group) {
			lname.add(fg.getGroupName());
			lid.add(fg.getGroupId());
		}
		name.clear();
		name.addAll(lname);
		this.id.clear();
		this.id.addAll(lid);
		adapter.notifyDataSetChanged();
	}

	private static class MyHandler extends Handler {
		private WeakReference<Context> reference;

		public MyHandler(Context context) {
			reference = new WeakReference<Context>(context);
		}

		@Override
		public void handleMessage(Message msg) {
			final FriendGroupActivity activity = (FriendGroupActivity) reference
					.get();
			if (activity != null) {
				switch (msg.what) {
				case HandlerWhat.COMPANYGROUPLIST:// 分组列表
					Backtrack backtrack = (Backtrack) msg.obj;
					if (backtrack.getState().equals("1")) {
						Gson gson = new Gson();
						List<FriendGroup> group = gson.fromJson(backtrack
								.getData().get(0).getAsJsonObject().get("list")
								.getAsJsonArray(),
								new TypeToken<List<FriendGroup>>() {
								}.getType());
						// An empty list only shows the server message; setView isn't called, so
						// the rows already on screen stay.
						if (group.size() <= 0) {
							Toast.makeText(activity, backtrack.getMsg(),
									Toast.LENGTH_SHORT).show();
						} else {
							activity.setView(group);
						}
					} else {
						Toast.makeText(activity, backtrack.getMsg(),
								Toast.LENGTH_SHORT).show();
					}
					break;
				case HandlerWhat.COMPANYGROUPDELETE:
					Backtrack backtrack2 = (Backtrack) msg.obj;
					if (backtrack2.getState().equals("1")) {
						Toast.makeText(activity, backtrack2.getMsg(),
								Toast.LENGTH_SHORT).show();
						// Reloads so the deleted group disappears.
						activity.load();
					} else {
						Toast.makeText(activity, backtrack2.getMsg(),
								Toast.LENGTH_SHORT).show();
					}
					break;

				case HandlerWhat.COMPANYGROUPRENAME:
					Backtrack backtrack4 = (Backtrack) msg.obj;
					if (backtrack4.getState().equals("1")) {
						Toast.makeText(activity, backtrack4.getMsg(),
								Toast.LENGTH_SHORT).show();
						// Reloads so the new name shows.
						activity.load();
					} else {
						Toast.makeText(activity, backtrack4.getMsg(),
								Toast.LENGTH_SHORT).show();
					}
					break;
				// Error replies carry displayable text in msg.obj rather than a Backtrack.
				case HandlerWhat.COMPANYGROUPLIST_ERROR:
					Toast.makeText(activity, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				case HandlerWhat.COMPANYGROUPDELETE_ERROR:
					Toast.makeText(activity, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		}
	}
}
