/*
 * Stand-in for the JPush SDK's JPushInterface (not the real SDK; no push service is contacted).
 * init(Context) "registers" the install: the first time, it makes a random registration id, keeps
 * it in the stand-in's own SharedPreferences ("jpush_stand_in") and sends the broadcast JPush sends
 * after registering (ACTION_REGISTRATION_ID with EXTRA_REGISTRATION_ID, explicit to the app's
 * package). getRegistrationID returns that id ("" before init has run once on this install).
 * setDebugMode(true) makes the stand-in log what it does (tag "JPush").
 * A push arrives as the broadcast JPush would send (actions and extras named below); tests and the
 * start send it themselves.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPush";
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getString(KEY_REGISTRATION_ID, "").length() > 0) {
            log("init: already registered as " + prefs.getString(KEY_REGISTRATION_ID, ""));
            return;
        }
        String id = newRegistrationId();
        prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        log("init: registered as " + id);
        Intent intent = new Intent(ACTION_REGISTRATION_ID);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, id);
        context.sendBroadcast(intent);
    }

    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
    }

    /** 19 hex digits, the length of a JPush registration id. */
    private static String newRegistrationId() {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 19; i++) {
            sb.append(Character.forDigit(random.nextInt(16), 16));
        }
        return sb.toString();
    }

    private static void log(String text) {
        if (debugMode) {
            Log.d(TAG, text);
        }
    }
}
