/*
 * Opened with an "orderId" extra, this screen sends a push-information check for that order using
 * the stored account and token, then acts on the reply's state string. State "1" closes it and
 * opens order submission. States "-1" and "2" show the panel with one of two messages. State "100"
 * clears the stored account and returns to the start screen. Requests are tagged with the class's
 * simple name so onDestroy can cancel them, and queued messages are dropped there so no reply
 * reaches a destroyed screen.
 */
package com.ul.truckman;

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
import android.widget.TextView;
import android.widget.Toast;

import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.PushInformationVerify;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;

public class JPushOrderVerifyActivity extends AppCompatActivity {

    private YDTApplication application;
    /**
     * All three start empty; orderId is replaced in onCreate by the intent extra, which is null
     * when the extra is absent.
     */
    private String phone = "", token = "", orderId ="";
    /**
     * Built with the activity itself, so the handler only ever casts back to this class.
     */
    private MyHandler handler = new MyHandler(this);
    private TextView txt_jpush_verify;
    private LinearLayout layou_jpush_verify;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jpush_order_verify);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        ((TextView)findViewById(R.id.toolbartitle)).setText("确认取货");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        application = (YDTApplication)getApplication();
        orderId = getIntent().getStringExtra("orderId");
        phone= PreferenceUtils.getPrefString(this, "account", "");
        token= PreferenceUtils.getPrefString(this, "token", "");
        // The request goes out before the two views below are looked up, and the handler writes to
        // those views. A reply must therefore not be handled until onCreate returns.
        application.getNetwork().pushInformationVerify(handler, new PushInformationVerify(phone, orderId, token), getClass().getSimpleName());
        txt_jpush_verify = (TextView) findViewById(R.id.txt_jpush_verify);
        layou_jpush_verify = (LinearLayout) findViewById(R.id.layou_jpush_verify);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Uses the same simple-name tag as the request in onCreate, so only this screen's calls
        // are cancelled.
        application.getNetwork().cancel(getClass().getSimpleName());
        // A null token removes every pending callback and message on this handler, not just one
        // kind.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Up closes this screen and explicitly opens the home screen, rather than returning to
     * whatever launched it.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==android.R.id.home){
            finish();
            Intent intent = new Intent(this, HomeMainActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static and holding only a weak reference, so queued replies do not keep a closed activity in
     * memory; once it is collected, messages are ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<Context> reference;

        public MyHandler(Context context) {
            reference = new WeakReference<>(context);
        }

        @SuppressWarnings("unchecked") @Override public void handleMessage(Message msg) {
            JPushOrderVerifyActivity activity = (JPushOrderVerifyActivity) reference.get();
            if (activity!=null){
                switch (msg.what){
                    case HandlerWhat.PUSHINFORMATIONVERIFY:
                        Backtrack backtrack = (Backtrack) msg.obj;
                        // Each state is checked on its own; a state other than "-1", "1", "2" or
                        // "100" leaves the screen unchanged.
                        if (backtrack.getState().equals("-1")) {
                            activity.layou_jpush_verify.setVisibility(View.VISIBLE);
                            activity.txt_jpush_verify.setText(activity.getResources().getText(R.string.jpush_verify2));
                        }
                        if (backtrack.getState().equals("1")) {
                            // finish() only schedules closing, so the activity is still usable as
                            // the Context for the start call that follows.
                            activity.finish();
                            OrderSubmitActivity.startActivity(activity, activity.orderId);
                        }
                        if (backtrack.getState().equals("2")) {
                            activity.layou_jpush_verify.setVisibility(View.VISIBLE);
                            activity.txt_jpush_verify.setText(activity.getResources().getText(R.string.jpush_verify1));
                        }
                        //登录失效，清除账号并回到初始页
                        if (backtrack.getState().equals("100")) {
                            // Only the stored account is blanked here; the token preference is
                            // left as it was.
                            PreferenceUtils.setPrefString(activity, "account", "");
                            Intent intent=new Intent(activity, InitActivity.class);
                            // CLEAR_TOP removes any screens above an existing start screen in the
                            // task, so Back does not lead back here.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                            Toast.makeText(activity, backtrack.getMsg(), Toast.LENGTH_LONG).show();
                        }

                        break;
                    case HandlerWhat.PUSHINFORMATIONVERIFY_ERROR:
                        // On failure the message object is shown through its toString().
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
