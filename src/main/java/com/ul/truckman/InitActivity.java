/*
 * Runs once at launch with no UI of its own. It reads the device identifiers, writes them to
 * preferences, sends them to the server through the application's network object, then starts the
 * home screen and finishes. The reply reaches only a static handler that logs it.
 */
package com.ul.truckman;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.ul.truckman.frame.Common;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.DevicesData;
import com.ul.truckman.util.PreferenceUtils;

import cn.jpush.android.api.JPushInterface;

/**
 * 启动页. Stores the device identifiers that sign-in, sign-up and calls read from the preferences
 * ("uuid", "deviceId", "regId"), reports the device to the server and hands over to
 * HomeMainActivity.
 * <p>
 * Screens also start it with CLEAR_TOP|NEW_TASK when the server answers "100" (login expired).
 * HomeMainActivity is singleTask, so the existing home screen is brought back instead of a second
 * one; it is never destroyed from here, since its onDestroy ends the process. This screen has no
 * layout and finishes in onCreate, so it never stays below the home screen.
 */
public class InitActivity extends AppCompatActivity {

    /**
     * Cast from getApplication(); its network object sends the device report.
     */
    private YDTApplication application;

    /**
     * The device report needs no answer on screen, and this screen is gone before it arrives, so
     * the handler holds no reference to it.
     */
    private MyHandler handler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manifest must name YDTApplication as the application class, or this cast fails at
        // launch.
        application = (YDTApplication) getApplication();

        String uuid = Common.getUUID(this);
        // getIMEI falls back to the OpenUDID when the phone gives no device id.
        String deviceId = Common.getIMEI(this);
        // JPushReceiver overwrites "regId" when the registration broadcast arrives, so a value
        // missing here can be filled in later.
        String regId = JPushInterface.getRegistrationID(this);
        // The preferences are written before the report and before the home screen starts, so
        // later screens read the new values.
        PreferenceUtils.setPrefString(this, "uuid", uuid);
        PreferenceUtils.setPrefString(this, "deviceId", deviceId);
        PreferenceUtils.setPrefString(this, "regId", regId);

        // 上报设备信息. Same values and order as the sign-up request: brand "android", OS version,
        // phone model and app version. The request is not cancelled when this screen finishes.
        application.getNetwork().devicesData(handler, new DevicesData("android", deviceId, uuid,
                Build.VERSION.RELEASE, regId, Build.MODEL, Common.getVersionName(this)),
                getClass().getSimpleName());

        // The report runs in the background; the home screen starts without waiting for it.
        HomeMainActivity.startActivity(this);
        finish();
    }

    /**
     * A static nested class holds no reference to the finished activity. It is created on the main
     * thread, so its messages are handled there.
     */
    private static class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Any other what value is ignored.
            switch (msg.what) {
                case HandlerWhat.DEVICESDATA:
                    // Relies on the network layer putting a Backtrack in obj for DEVICESDATA.
                    Backtrack backtrack = (Backtrack) msg.obj;
                    Log.i("InitActivity", "devicesData: " + backtrack.getState() + " " + backtrack.getMsg());
                    break;
                case HandlerWhat.DEVICESDATA_ERROR:
                    Log.w("InitActivity", "devicesData: " + msg.obj);
                    break;
            }
        }
    }
}
