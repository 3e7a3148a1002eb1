/*
 * Shows the kami record list. It is requested on every onStart with the stored account and token
 * plus the fixed values "0" and "2000", so coming back to the screen refreshes it. The handler
 * parses the "list" array inside the reply's first data element into KaMiScorerecord items. It
 * then refills the activity's list in place and notifies the adapter. Replies are tagged with the
 * class's simple name, which onDestroy cancels.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ul.truckman.adapter.KaMiAdapter;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.ScoreRecord;
import com.ul.truckman.model.response.KaMiScorerecord;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class KaMiJiLuActivity extends AppCompatActivity {
    private ListView listView;

    /**
     * Launcher that passes no extras; account and token come from preferences.
     */
    public static void startActivity(Activity activity){
        Intent intent = new Intent(activity, KaMiJiLuActivity.class);
        activity.startActivity(intent);
    }

    private KaMiAdapter adapter;
    /**
     * The adapter holds this exact list, so the handler clears and refills it in place instead of
     * assigning a new one.
     */
    private List<KaMiScorerecord> list = new ArrayList<>();
    private YDTApplication application;
    private MyHandler handler = new MyHandler(this);
    private String phone="", token="";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ka_mi_ji_lu);
        application = (YDTApplication) getApplication();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView)findViewById(R.id.toolbartitle)).setText("卡米记录");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Read after the views are set up but before onStart, so the request in onStart always has
        // them.
        phone= PreferenceUtils.getPrefString(this, "account", "");
        token= PreferenceUtils.getPrefString(this, "token", "");
        adapter = new KaMiAdapter(this, list);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
    }

    @Override protected void onStart() {
        super.onStart();
        // Runs on every onStart, so each return to this screen fetches the record again and
        // replaces the list.
        application.getNetwork().scoreRecord(handler, new ScoreRecord(phone, token, "0","2000"), getClass().getSimpleName());
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
         if (item.getItemId()==android.R.id.home){
             finish();
             return true;
         }
         return super.onOptionsItemSelected(item);
     }

     @Override protected void onDestroy() {
         super.onDestroy();
         // Same tag as the request in onStart; queued replies are then removed so the handler
         // stops touching this screen.
         application.getNetwork().cancel(getClass().getSimpleName());
         handler.removeCallbacksAndMessages(null);
     }


    /**
     * Weak reference means a reply for a collected activity is ignored, not applied.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override public void handleMessage(Message msg) {
            KaMiJiLuActivity activity = (KaMiJiLuActivity) reference.get();
            if (activity !=null){
                switch (msg.what){
                    case HandlerWhat.SCORERECORD_ERROR:
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;

                    case HandlerWhat.SCORERECORD:
                        Backtrack backtrack = (Backtrack) msg.obj;
                        if (backtrack.getState().equals("1")) {
                            Gson gson = new Gson();
                            JsonObject jsonObject = backtrack.getData().get(0).getAsJsonObject();
                            JsonArray groupList = jsonObject.get("list").getAsJsonArray();
                            // Parsed from the array's JSON text. The local list shadows the
                            // activity's field, so the copy into activity.list below is what
                            // reaches the adapter.
                            List<KaMiScorerecord> list = gson.fromJson(groupList.toString(), new TypeToken<List<KaMiScorerecord>>(){}.getType());
                            // Clear then add keeps the adapter's list object the same; notifying
                            // afterwards redraws from the new contents.
                            activity.list.clear();
                            activity.list.addAll(list);
                            activity.adapter.notifyDataSetChanged();
                        } else {
                            // Failure states are only printed; the record on screen is kept.
                            System.out.println(backtrack.getMsg());
                        }
                        break;
                }
            }
        }
    }
}
