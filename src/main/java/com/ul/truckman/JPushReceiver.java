/*
 * Receives JPush broadcasts. A registration broadcast stores the id in preferences. An
 * opened-notification broadcast parses the JSON extras and starts the order screen that matches
 * the type. Nothing is shown for other actions, other types, or extras that are missing or
 * malformed.
 */
package com.ul.truckman;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ul.truckman.util.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送自定义接收器. Stores the registration id under "regId" (sent at sign-in and sign-up), and
 * opens the order screen for a tapped pickup notification.
 * <p>
 * A notification's extras (EXTRA_EXTRA) are JSON with the same keys as the notice list:
 * {"type": "2", "orderId": "..."}. Type 2 (统仓订单) opens JPushOrderVerifyActivity, type 5
 * (授权集团订单) opens JPushOrderAuthorEntActivity, both with the "orderId" extra.
 */
public class JPushReceiver extends BroadcastReceiver {

    private static final String TAG = "JPushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        // Reached when JPush has a registration id, which may happen after InitActivity has
        // already stored an empty or older one.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            PreferenceUtils.setPrefString(context, "regId", regId);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // A notification sent without custom extras opens nothing.
            if (extra != null) {
                openOrder(context, extra);
            }
        }
    }

    private void openOrder(Context context, String extra) {
        try {
            JSONObject jsonObject = new JSONObject(extra);
            // org.json's getInt also accepts a numeric string, so "type": "2" gives 2. A missing
            // or non-numeric type throws JSONException and goes to the catch.
            int type = jsonObject.getInt("type");
            String orderId = jsonObject.getString("orderId");
            // Stays null for any type other than 2 or 5, so those notifications open no screen.
            Intent i = null;
            switch (type) {
                case 2:
                    // 统仓订单
                    i = new Intent(context, JPushOrderVerifyActivity.class);
                    break;
                case 5:
                    // 授权集团订单
                    i = new Intent(context, JPushOrderAuthorEntActivity.class);
                    break;
            }
            if (i != null) {
                i.putExtra("orderId", orderId);
                // Started from outside an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } catch (JSONException e) {
            // Malformed JSON, or a missing "type" or "orderId", ends here; only a log line is
            // written.
            Log.e(TAG, "bad notification extras: " + extra, e);
        }
    }
}
