/*
 * Shows the user's kami balance and links to three screens: earning kami, a rules web page and the
 * kami record. The balance is requested in onStart, so it is fetched again each time the screen
 * becomes visible, including on return from the earning or record screens. The reply arrives on a
 * weak-reference handler. On state "1" the data is parsed into a list of KiMi, and the first
 * entry's value is stored and shown in a text view. Requests carry the class's simple name as a
 * tag so onDestroy can cancel them.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.ScoreRecord;
import com.ul.truckman.model.response.KiMi;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class KaMiActivity extends AppCompatActivity {

    private ListView listView;
    private TextView txt_guizhes;
    private TextView txt_jilu;
    private TextView img_user_head;
    private LinearLayout layou_huoqu;
    /**
     * Shown value stays "0" until the first successful reply replaces it in setKiMi.
     */
    private String kami = "0";
    //兑换折现系数
    private String kamiMoneyRatio = "0";
    private String phone="", token="";

    /**
     * Launcher that passes no extras; the screen reads account and token from preferences itself.
     */
    public static void startActivity(Activity activity){
        Intent intent = new Intent(activity, KaMiActivity.class);
        activity.startActivity(intent);
    }

    private MyHandler handler = new MyHandler(this);
    private YDTApplication application;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ka_mi);
        // Empty strings are used when no account or token has been stored.
        phone= PreferenceUtils.getPrefString(this, "account", "");
        token= PreferenceUtils.getPrefString(this, "token", "");
        application = (YDTApplication) getApplication();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView)findViewById(R.id.toolbartitle)).setText("卡米");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        img_user_head = (TextView) findViewById(R.id.img_user_head);
        layou_huoqu = (LinearLayout) findViewById(R.id.layou_huoqu);
        layou_huoqu.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                KaMiHuoQuActivity.startActivity(KaMiActivity.this);
            }
        });
        txt_guizhes = (TextView) findViewById(R.id.txt_guizhes);
        txt_guizhes.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The rules page is shown inside the app's own web screen, not an external
                // browser.
                WebActivity.startActivity(KaMiActivity.this, "http://app.example:8810/site/aboutKami.do");
            }
        });
        txt_jilu = (TextView) findViewById(R.id.txt_jilu);
        txt_jilu.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                KaMiJiLuActivity.startActivity(KaMiActivity.this);
            }
        });
        listView = (ListView) findViewById(R.id.listView);

    }

    @Override protected void onStart() {
        super.onStart();
        // Runs on every onStart rather than once in onCreate, so the balance refreshes whenever
        // the user comes back to this screen.
        application.getNetwork().userAccount(handler, new ScoreRecord(phone, token), getClass().getSimpleName());
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home){
            // Up simply closes the screen, returning to whatever is below it in the task.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Cancels by the same tag as the request in onStart, then drops any reply already queued.
        application.getNetwork().cancel(getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Weak reference lets a closed activity be collected; a message arriving after that is
     * ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @Override public void handleMessage(Message msg) {
            KaMiActivity activity = (KaMiActivity) reference.get();
            if (activity !=null){
                switch (msg.what){
                    case HandlerWhat.USERACCOUNT_ERROR:
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;

                    case HandlerWhat.USERACCOUNT:
                        // Any state other than "1" leaves the balance unchanged and shows nothing.
                        Backtrack backtrack = (Backtrack) msg.obj;
                        if (backtrack.getState().equals("1")) {
                            Gson gson = new Gson();
                            // The data is turned back into JSON text and parsed as a list of KiMi.
                            // Only index 0 is used, and an empty array makes get(0) throw.
                            List<KiMi> list = gson.fromJson(backtrack.getData().toString(), new TypeToken<List<KiMi>>(){}.getType());
                            activity.setKiMi(list.get(0));
                        }
                        break;
                }
            }
        }
    }

    /**
     * Both the balance and the exchange ratio are stored, but only the balance is written to the
     * screen.
     */
    public void setKiMi(KiMi kiMi){
        kami = kiMi.getKami();
        kamiMoneyRatio = kiMi.getKamiMoneyxEchange();
        img_user_head.setText(kami);
    }


}
