/*
 * Lets the user pick one user from server-fetched groups and forwards that user, with the product
 * id and count, to ExperienceActivity. Each onResume calls load, which asks the network layer for
 * the group/user list using the stored account and token. The reply arrives in MyHandler, which
 * refills the list that the adapter shares. Child clicks write check states into statusHashMap,
 * which is also shared with the adapter and keyed by user name, and they set friend. Submit needs
 * a non-null friend, and onDestroy cancels requests under the same tag used by load.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.ul.truckman.adapter.FriendSwitchExpandableListAdapter;
import com.ul.truckman.frame.BaseActivity;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.CompanyGroupUserList;
import com.ul.truckman.model.response.Friend;
import com.ul.truckman.model.response.FriendGroup;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FriendSwitchActivity extends BaseActivity {

    /**
     * Intent extra key for the product count; the id travels under the literal key "id" instead.
     */
    private static final String NO = "no";
    /**列表适配器*/
    private FriendSwitchExpandableListAdapter adapter;
    /**组列表*/
    private List<FriendGroup> list = new ArrayList<>();
    /**
     * Account and token are read from preferences in onCreate, defaulting to empty strings, and
     * sent with every list request.
     */
    private String phone = "";
    private String token = "";
    /**Hanlder通知器对象  */
    private MyHandler handler = new MyHandler(this);
    /**ExpandableListView对象  */
    private ExpandableListView elistview = null;

    private TextView txt_commodity_num;
    private TextView txt_experience_clear;
    private TextView txt_experience_submit;
    /**
     * Product count from the intent; it is shown in the header and forwarded to ExperienceActivity
     * as "num".
     */
    private String num;
    private String id;
    private YDTApplication application;
    /**
     * Set only by onChildClick, and null until a click leaves a user checked.
     */
    private Friend friend;
    /**
     * Scratch value for the child-click loop, pointing at the child being visited.
     */
    private Friend currentFriend;
    /**
     * Check state per user name, shared with the adapter, so users with the same name share one
     * entry.
     */
    private HashMap<String, Boolean> statusHashMap;

    /**
     * The count goes under NO and the id under "id", and onCreate reads both keys back.
     */
    public static void startActivity(Activity activity,String no,String id) {
        Intent intent = new Intent(activity, FriendSwitchActivity.class);
        intent.putExtra(NO, no);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_switch);
        application = (YDTApplication) getApplication();
        phone = PreferenceUtils.getPrefString(FriendSwitchActivity.this, "account", "");
        token = PreferenceUtils.getPrefString(FriendSwitchActivity.this, "token", "");
        num=getIntent().getStringExtra(NO);
        id=getIntent().getStringExtra("id");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbartitle = findViewById(R.id.toolbartitle);
        toolbartitle.setText("选择用户");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        statusHashMap=new HashMap<>();

        // The adapter gets the same list and map instances, so later in-place changes
        // (clear/addAll, put) reach it; list must therefore never be reassigned.
        adapter = new FriendSwitchExpandableListAdapter(list, this,statusHashMap);
        txt_commodity_num = findViewById(R.id.txt_commodity_num);
        txt_commodity_num.setText("商品数量："+num);
        elistview = (ExpandableListView) super.findViewById(R.id.elistview);
        elistview.setAdapter(adapter);

        elistview.setOnChildClickListener(new OnChildClickListenerImpl());
        elistview.setOnGroupClickListener(new OnGroupClickListenerImpl());
        elistview.setOnGroupCollapseListener(new OnGroupCollapseListenerImpl());
        elistview.setOnGroupExpandListener(new OnGroupExpandListenerImpl());

        txt_experience_clear = findViewById(R.id.txt_experience_clear);
        txt_experience_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        txt_experience_submit = findViewById(R.id.txt_experience_submit);
        txt_experience_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // friend is set only by a child click that checks a user, so submit is refused
                // while none is checked.
                if (friend==null){
                    Toast.makeText(FriendSwitchActivity.this,"请选择用户",Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(FriendSwitchActivity.this, ExperienceActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("num", num);
                intent.putExtra("state", 2);
                intent.putExtra("friend",friend);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here refreshes the groups on every return to this screen, not only on first
        // creation.
        load();
    }

    private void load() {
        // The request is tagged with the class's simple name, the same tag onDestroy passes to
        // cancel.
        application.getNetwork().companyGroupUserList(handler,new CompanyGroupUserList(phone,token),getClass().getSimpleName());
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue;
        if (item.getItemId() == android.R.id.home) {
            finish();
            retValue = true;
        } else
            retValue = super.onOptionsItemSelected(item);
        return retValue;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the tagged requests and dropping queued messages keeps replies from reaching
        // a destroyed screen.
        application.getNetwork().cancel(getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 组菜单展开的监听器实现类
     */
    private class OnGroupExpandListenerImpl implements ExpandableListView.OnGroupExpandListener {

        /**
         * Left empty; expanding a group needs no extra work.
         */
        @Override
        public void onGroupExpand(int groupPosition) {
        }
    }

    /**
     * 组菜单折叠的监听类实现类
     */
    private class OnGroupCollapseListenerImpl implements ExpandableListView.OnGroupCollapseListener {

        @Override
        public void onGroupCollapse(int groupPosition) {
        }
    }

    /**
     * 组菜单被点击时的监听职责
     */
    private class OnGroupClickListenerImpl implements ExpandableListView.OnGroupClickListener {

        @Override
        public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long clickID) {
            // Returning false lets the list handle the click itself, so the group expands or
            // collapses.
            return false;
        }

    }

    /**
     * 子菜单被点击时的监听职责
     */
    private class OnChildClickListenerImpl implements ExpandableListView.OnChildClickListener {

        /**
         * Walks every child of every group. The clicked child's new state comes from toggling the
         * checkbox in a view the adapter builds for it, and every other child is set to false, so
         * at most one entry stays true. Example: with groups of 2 and 3 users, clicking group 1
         * child 0 writes five entries, and only that user can be true.
         */
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

            int gourpsSum = adapter.getGroupCount();
            for (int i = 0 ; i < gourpsSum ; i++) {

                int childSum = adapter.getChildrenCount(i);//第i组的子类总数
                for (int k = 0 ; k < childSum ; k++) {
                    boolean isLast = false;
                    // isLast is true only for the final child of group i, as getChildView expects.
                    if (k == childSum - 1) {
                        isLast = true;
                    }
                    View childrenView = adapter.getChildView(i, k, isLast, null, null);
                    CheckBox cBox = (CheckBox) childrenView.findViewById(R.id.checkBox);
                    cBox.toggle();
                    boolean itemIsCheck = cBox.isChecked();
                    currentFriend = list.get(i).getUserList().get(k);
                    if (i == groupPosition && k == childPosition) {
                        //将当前点击项的选中状态存入map集合中
                        statusHashMap.put(currentFriend.getUserName(), itemIsCheck);
                    } else {
                        //其余项均置为未选中
                        statusHashMap.put(currentFriend.getUserName(), false);
                    }
                    //刷新适配器，否则页面不刷新
                    adapter.notifyDataSetChanged();
                }
            }
            // friend follows the last clicked child while it is checked, and this is the user
            // submit forwards; a click that unchecks it leaves no user chosen.
            friend = list.get(groupPosition).getUserList().get(childPosition);
            // The entry was written in the loop above for this same user, so get does not return
            // null here.
            if (!statusHashMap.get(friend.getUserName())) {
                friend = null;
            }

            // Returning true marks the click as handled.
            return true;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

    }

    /**
     * 处理消息通知器
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            FriendSwitchActivity activity = (FriendSwitchActivity) reference.get();
            if (activity!=null){

                switch (msg.what) {
                /**处理异常错误   */
                    case HandlerWhat.COMPANYGROUPUSERLIST_ERROR:
                        // On a network error the message object's text is shown as a toast.
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                /**处理业务逻辑数据   */
                    case HandlerWhat.COMPANYGROUPUSERLIST:
                        Backtrack backtrack = (Backtrack) msg.obj;
                        // Only state "1" is treated as success; otherwise the server message is
                        // just printed to standard output.
                        if (backtrack.getState().equals("1")) {
                            Gson gson = new Gson();
                            // The groups come from the first element of data, under "groupList",
                            // and Gson maps them into FriendGroup objects.
                            JsonArray groupList = backtrack.getData().get(0).getAsJsonObject().get("groupList").getAsJsonArray();
                            List<FriendGroup> friendGroups = gson.fromJson(groupList.toString(), new TypeToken<List<FriendGroup>>() {
                            }.getType());
                            // Clears and refills in place because the adapter holds this same list
                            // instance.
                            activity.list.clear();
                            activity.list.addAll(friendGroups);
                            //刷新列表
                            activity.adapter.notifyDataSetChanged();
                            activity.adapter.init();
                        } else {
                            System.out.println(backtrack.getMsg());
                        }
                        break;
                }

            }
        }

    }


}
