/*
 * Manages the company's user groups and their members in an expandable list. Each onResume reloads
 * groups and members. On success the handler replaces the shared list in place and rebuilds the
 * parallel arrayName and arrayId arrays, which the move dialog, the add-user screen and the manage
 * menu read. Adding a group and moving or deleting a member each send a request, and each success
 * calls load again so the list shows the change. Every request carries the stored account and
 * token and the class-name tag that onDestroy cancels.
 */
package com.ul.truckman;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ul.truckman.adapter.FriendExpandableListAdapter;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.CompanyAddGroup;
import com.ul.truckman.model.request.CompanyGroupDeleteUser;
import com.ul.truckman.model.request.CompanyGroupMoveUser;
import com.ul.truckman.model.request.CompanyGroupUserList;
import com.ul.truckman.model.response.FriendGroup;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的用户界面
 */
public class FriendActivity extends AppCompatActivity implements FriendExpandableListAdapter.OnClickMoveListener {

    private YDTApplication application;
    private ExpandableListView expandableListView;
    private FriendExpandableListAdapter adapter;

    /**
     * Handed to the adapter in onCreate and only ever cleared and refilled, never replaced, so the
     * adapter keeps seeing current data.
     */
    private List<FriendGroup> list = new ArrayList<FriendGroup>();                     // 好友的分组列表集合

    /**
     * Read from preferences in onCreate; stays an empty string if nothing is stored.
     */
    private String phone = "";                                          // 当前手机号
    private String token = "";                                          // 当前Token
    private MyHandler handler = new MyHandler(this);

    /**
     * Index of the group picked in the move dialog. It is reset to 0 each time the dialog opens,
     * to match the item the dialog shows as selected.
     */
    private int selectedGroupIndex = 0;
    /**
     * Parallel arrays: index i of arrayName and arrayId describe the same group. Both are empty
     * until the first successful load and are replaced whole on each later load.
     */
    private String[] arrayName = new String[0];                         // 分组名称集合
    private String[] arrayId = new String[0];                           // 分组ID集合

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, FriendActivity.class);
        activity.startActivity(intent);
    }

    // 点击移动按钮
    @Override
    public void OnClickMoveListener(final int groupPosition, final int childPosition) {

        // 对话框默认选中第一项
        selectedGroupIndex = 0;
        // The choice list shows arrayName; the confirm button sends the member at the given
        // positions together with the chosen group's id.
        Dialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("移动到指定分组")
                .setSingleChoiceItems(arrayName, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes arrayName and, through the shared order, arrayId; with
                        // groups [A, B], choosing B sets 1, so arrayId[1] is sent.
                        selectedGroupIndex = which;// 将选择项存入全局变量
                    }
                }).setPositiveButton("确认",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // With no groups loaded, confirming sends nothing.
                                if (arrayId.length > 0)
                                application.getNetwork().companyGroupMoveUser(handler,
                                        new CompanyGroupMoveUser(phone, token, list.get(groupPosition).getUserList().get(childPosition).getUserId(), arrayId[selectedGroupIndex]),
                                        FriendActivity.this.getClass().getSimpleName());
                            }

                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
        alertDialog.show();
    }

    // 点击删除按钮
    @Override
    public void OnClickDeleteListener(final int groupPosition, final int childPosition) {

        // Asks for confirmation before deleting; the user id comes from the member at the tapped
        // group and child positions.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle("确认删除用户")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        application.getNetwork().companyGroupDeleteUser(handler,
                                new CompanyGroupDeleteUser(phone, token, list.get(groupPosition).getUserList().get(childPosition).getUserId()),
                                FriendActivity.this.getClass().getSimpleName());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    // onCreate
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend);
        application = (YDTApplication) getApplication();
        // The account and token saved under these preference keys are sent with every request from
        // this screen.
        phone = PreferenceUtils.getPrefString(this, "account", "");
        token = PreferenceUtils.getPrefString(this, "token", "");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView title = (TextView) findViewById(R.id.toolbartitle);
        title.setText("我的用户");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 好友分组列表的Adapter
        adapter = new FriendExpandableListAdapter(list, this);
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        expandableListView.setAdapter(adapter);
    }

    /**
     * Reloading in onResume refreshes the list whenever this screen comes back, including after
     * the add-user and manage screens opened from the menu.
     */
    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    // 加载用户分组列表数据
    private void load() {
        application.getNetwork().companyGroupUserList(handler,
                new CompanyGroupUserList(phone, token), getClass().getSimpleName());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_friend, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.action_group:// 新建分组
                editDialog();
                break;
            case R.id.action_user:// 新增用户
                // The add-user screen receives the current group names and ids; both are empty
                // arrays if no load has succeeded yet.
                FriendAddActivity.startActivity(this, arrayName, arrayId);
                break;
            case R.id.action_manage:// 管理
                // The manage screen opens only once at least one group has been loaded.
                if (arrayName.length > 0)
                    FriendGroupActivity.startActivity(this);
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    // 销毁
    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.getNetwork().cancel(getClass().getSimpleName());
        // Drops replies still queued after the cancel, so none of them touch this activity.
        handler.removeCallbacksAndMessages(null);
    }

    // 添加分组的对话框
    public void editDialog() {

        // The dialog's only content, created in code rather than from a layout.
        final EditText editText = new EditText(this);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle("添加分组")
                .setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // An empty name is rejected with a toast; a name made only of spaces
                        // passes this check and is sent.
                        if (editText.getText().toString().equals("")) {
                            Toast.makeText(FriendActivity.this, "分组名不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            application.getNetwork().companyAddGroup(handler,
                                    new CompanyAddGroup(phone, token, editText.getText().toString()),
                                    FriendActivity.this.getClass().getSimpleName());
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
        // Not cancelable, so the dialog closes only through its buttons.
        dialog.setCancelable(false);
        dialog.show();

    }

    // Handler
    private static class MyHandler extends Handler {
        /**
         * A weak reference, so a pending reply does not keep a finished activity in memory.
         */
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected; the message is then ignored.
            final FriendActivity activity = (FriendActivity) reference.get();
            if (activity != null) {
                switch (msg.what) {

                    // 通知 - 加载公司分组成员列表
                    case HandlerWhat.COMPANYGROUPUSERLIST:
                        Backtrack backtrack38 = (Backtrack) msg.obj;
                        if (backtrack38.getState().equals("1")) {
                            Gson gson = new Gson();
                            // Groups sit under the "groupList" key of the first data element, and
                            // each group carries its own member list.
                            JsonArray jsonArray = backtrack38.getData().get(0).getAsJsonObject().get("groupList").getAsJsonArray();
                            List<FriendGroup> friendGroups = gson.fromJson(jsonArray.toString(), new TypeToken<List<FriendGroup>>() {
                            }.getType());
                            // Refills the shared list in place and then notifies the adapter to
                            // redraw.
                            activity.list.clear();
                            activity.list.addAll(friendGroups);
                            activity.adapter.notifyDataSetChanged();
                            // 获取分组名
                            List<String> listName = new ArrayList<String>();
                            List<String> listId = new ArrayList<String>();
                            for (FriendGroup friendGroup : friendGroups) {
                                listName.add(friendGroup.getGroupName());
                                listId.add(friendGroup.getGroupId());
                            }
                            // Arrays are sized exactly to the group count, so toArray fills these
                            // same arrays and keeps names and ids at matching indexes.
                            activity.arrayName = new String[friendGroups.size()];
                            activity.arrayId = new String[friendGroups.size()];
                            listName.toArray(activity.arrayName);
                            listId.toArray(activity.arrayId);

                        } else {
                            // On failure the message only goes to standard output, and the list
                            // and arrays keep their earlier values.
                            System.out.println(backtrack38.getMsg());
                        }
                        break;

                    // 通知 - 添加公司分组，添加公司分组成员，更改分组成员
                    case HandlerWhat.COMPANYADDGROUP:
                        // On success the server message is toasted and load runs again so the new
                        // group appears.
                        Backtrack backtrack37 = (Backtrack) msg.obj;
                        if (backtrack37.getState().equals("1")) {
                            Toast.makeText(activity, backtrack37.getMsg(), Toast.LENGTH_SHORT).show();
                            activity.load();
                        } else {
                            System.out.println(backtrack37.getMsg());
                        }
                        break;
                    // Move and delete share handling; unlike adding a group, a failure here also
                    // shows the server message as a toast.
                    case HandlerWhat.COMPANYGROUPMOVEUSER:
                    case HandlerWhat.COMPANYGROUPDELETEUSER:
                        Backtrack backtrack39 = (Backtrack) msg.obj;
                        if (backtrack39.getState().equals("1")) {
                            Toast.makeText(activity, backtrack39.getMsg(), Toast.LENGTH_SHORT).show();
                            activity.load();
                        } else {
                            Toast.makeText(activity, backtrack39.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    // Both codes are handled alike: the message object's string is shown as a
                    // toast.
                    case -21:
                    case HandlerWhat.COMPANYGROUPUSERLIST_ERROR:
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        }
    }
}
