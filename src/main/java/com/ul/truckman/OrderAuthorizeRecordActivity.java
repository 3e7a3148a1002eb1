/*
 * Shows the authorization records of one order, fetched from the network each time the screen
 * starts. The launchers put orderId, orderState and an optional type flag into the intent.
 * onCreate reads them together with the saved credentials, and type picks the title, shows an
 * extra layout and turns off row taps. onStart sends the request through the application's network
 * object, tagged with the simple class name. The reply comes back as a Message to MyHandler, which
 * parses it and calls setView to refill the list behind the adapter. onDestroy cancels requests
 * with that tag and drops any pending messages.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ul.truckman.adapter.OrderAuthorRecordAdapter;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.CompanyOrderAuthRecordList;
import com.ul.truckman.model.response.OrderAuthorize;
import com.ul.truckman.model.response.OrderAuthorizeEnt;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OrderAuthorizeRecordActivity extends AppCompatActivity {
    /**
     * Read from the preferences "account" and "token" in onCreate; when they are absent, the
     * request carries empty strings.
     */
    private String phone = "";
    private String token = "";

    private YDTApplication application;
    /**
     * The handler holds only a weak reference to this activity, so a reply that arrives after the
     * activity is gone is ignored.
     */
    private MyHandler handler = new MyHandler(this);

    private ListView listView;

    private OrderAuthorRecordAdapter adapter;
    /**
     * setView changes this same instance, which was passed to the adapter, instead of assigning a
     * new list.
     */
    private List<OrderAuthorize> list = new ArrayList<>();

    private String orderId = "";
    private String orderState;
    /**
     * When true, the title changes, layou_beach is shown and row taps do nothing; the two-argument
     * launcher leaves it out, so it reads false.
     */
    private boolean type = false;

    public static void startActivity(Activity activity, String orderId, String orderState) {
        Intent intent = new Intent(activity, OrderAuthorizeRecordActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderState", orderState);
        activity.startActivity(intent);
    }

    public static void startActivity(Activity activity, String orderId, String orderState, boolean type) {
        Intent intent = new Intent(activity, OrderAuthorizeRecordActivity.class);
        intent.putExtra("orderId", orderId);
        intent.putExtra("orderState", orderState);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_authorize_record);

        phone = PreferenceUtils.getPrefString(this, "account", "");
        token = PreferenceUtils.getPrefString(this, "token", "");
        application = (YDTApplication) getApplication();
        // getStringExtra returns null when the extra is missing, which replaces the "" default.
        orderId = getIntent().getStringExtra("orderId");
        orderState = getIntent().getStringExtra("orderState");
        type = getIntent().getBooleanExtra("type", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView title = (TextView) findViewById(R.id.toolbartitle);
        if (type) {
            title.setText("申请退单");
            findViewById(R.id.layou_beach).setVisibility(View.VISIBLE);
        } else {
            title.setText("授权记录");
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adapter = new OrderAuthorRecordAdapter(this, list);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only in record mode (type false) does a tap open the details for that row;
                // position is used directly as an index into list.
                if (!type)
                    OrderAuthorizeDetailsActivity.startActivity(OrderAuthorizeRecordActivity.this, list.get(position).getOrderId());
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so coming back from the details screen fetches again. The fixed
        // strings "0" and "200" are sent on every call, and the simple class name is the tag that
        // onDestroy cancels by.
        application.getNetwork().companyOrderAuthRecordList(handler, new CompanyOrderAuthRecordList(phone, token,orderId, orderState, "0", "200"), getClass().getSimpleName());
    }

    public void setView(OrderAuthorizeEnt authorizeEnt) {
        // Clears and refills rather than appending, so a repeated fetch never duplicates rows.
        list.clear();
        list.addAll(authorizeEnt.getData());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        application.getNetwork().cancel(getClass().getSimpleName());
        // A null token removes every pending callback and message, so no reply is handled after
        // destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // Null once the activity has been collected; the cast relies on the handler being
            // built with this activity.
            OrderAuthorizeRecordActivity activity = (OrderAuthorizeRecordActivity) reference.get();
            if (activity != null) {
                switch (msg.what) {
                    case HandlerWhat.COMPANYORDERAUTHRECORDLIST:
                        Backtrack backtrack = (Backtrack) msg.obj;
                        if (backtrack.getState().equals("1")) {
                            Gson gson = new Gson();
                            // data is turned back into JSON text and parsed as a list, and only
                            // its first entry is shown; an empty array makes get(0) throw.
                            List<OrderAuthorizeEnt> authorizeEnts = gson.fromJson(backtrack.getData().toString(), new TypeToken<List<OrderAuthorizeEnt>>() {
                            }.getType());
                            activity.setView(authorizeEnts.get(0));
                        } else
                            Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_SHORT).show();
                        break;

                    case HandlerWhat.COMPANYORDERAUTHRECORDLIST_ERROR:
                        // On failure obj holds text, which is shown as is.
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
