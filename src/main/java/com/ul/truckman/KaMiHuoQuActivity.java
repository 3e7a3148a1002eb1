/*
 * Lists the ways of earning kami, fetched once in onCreate through a FavourableList request with
 * type "2". The reply's first data element holds a "list" array, which Gson parses into Favorable
 * items. setView copies them into the list the adapter was given and notifies it. Because the
 * adapter keeps that same list object, the field is only ever cleared and refilled, never
 * replaced. Non-"1" replies are printed to standard output and leave the list as it was.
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
import com.ul.truckman.adapter.Share2BAdapter;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.FavourableList;
import com.ul.truckman.model.response.Favorable;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class KaMiHuoQuActivity extends AppCompatActivity{
    private ListView listView;
    private String phone="", token="";

    /**
     * Launcher that passes no extras; account and token come from preferences.
     */
    public static void startActivity(Activity activity){
        Intent intent = new Intent(activity, KaMiHuoQuActivity.class);
        activity.startActivity(intent);
    }


    private YDTApplication application;
    private MyHandler handler = new MyHandler(this);
    private Share2BAdapter adapter;
    /**
     * Shared with the adapter; it must be changed in place, because a new list object would leave
     * the adapter showing the old one.
     */
    private List<Favorable> list = new ArrayList<>();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ka_mi_huo_qu);
        phone= PreferenceUtils.getPrefString(this, "account", "");
        token= PreferenceUtils.getPrefString(this, "token", "");
        application = (YDTApplication) getApplication();
        // Sent before the adapter is created below, and setView uses that adapter, so a reply must
        // not be handled until onCreate returns.
        application.getNetwork().favourableList(handler, new FavourableList(phone, token, "2"),  getClass().getSimpleName());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView)findViewById(R.id.toolbartitle)).setText("卡米");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        adapter = new Share2BAdapter(this, list);
        listView = (ListView) findViewById(R.id.listViewsb);
        listView.setAdapter(adapter);

    }

     @Override public boolean onOptionsItemSelected(MenuItem item) {
         if (item.getItemId()==android.R.id.home){
             // Up closes the screen and returns to the one below it.
             finish();
             return true;
         }
         return super.onOptionsItemSelected(item);
     }
     /**
      * Clear, add, then notify: the adapter redraws from the shared list, so notifying before the
      * add would show it empty.
      */
     private void setView(List<Favorable> favorable) {
         list.clear();
         list.addAll(favorable);
         adapter.notifyDataSetChanged();
     }

     @Override protected void onDestroy() {
         super.onDestroy();
         // Cancels by the same tag as the request, then drops queued replies so setView never runs
         // on a destroyed screen.
         application.getNetwork().cancel(getClass().getSimpleName());
         handler.removeCallbacksAndMessages(null);
     }

    /**
     * Weak reference keeps queued replies from holding a closed activity; once collected, messages
     * are ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override public void handleMessage(Message msg) {
            KaMiHuoQuActivity activity = (KaMiHuoQuActivity) reference.get();
            if (activity !=null){
                switch (msg.what){
                    case HandlerWhat.FAVOURABLELIST_ERROR:
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;

                    case HandlerWhat.FAVOURABLELIST:
                        Backtrack backtrack = (Backtrack) msg.obj;
                        if (backtrack.getState().equals("1")) {
                            Gson gson = new Gson();
                            // Expects the data array's first element to be an object with a "list"
                            // array; Gson maps that array straight into Favorable items.
                            JsonObject jsonObject = backtrack.getData().get(0).getAsJsonObject();
                            JsonArray groupList = jsonObject.get("list").getAsJsonArray();
                            List<Favorable> favorable = gson.fromJson(groupList, new TypeToken<List<Favorable>>(){}.getType());
                            activity.setView(favorable);
                        } else {
                            // Failure states are only printed; the user sees no message and the
                            // list stays as it was.
                            System.out.println(backtrack.getMsg());
                        }
                        break;
                }
            }
        }
    }


}
