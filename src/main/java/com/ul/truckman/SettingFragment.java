/*
 * Loads and shows the user's remaining call minutes and the first offer from the favourable list,
 * and lets the user claim that offer; the other buttons open the call settings screen or show a
 * notice. onAttach caches the activity, the application, the phone and the token. onStart reads
 * phone and token again, requests the offer list and, if the page is visible, the minutes. Every
 * reply arrives on MyHandler keyed by message code, and it updates the views directly or through
 * setView. onStop drops queued replies and cancels requests tagged with the class name, so each
 * start fetches again.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.TokenBean;
import com.ul.truckman.model.request.FavourableGet;
import com.ul.truckman.model.request.FavourableList;
import com.ul.truckman.model.response.Favorable;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Account page showing remaining call minutes and one favourable offer that can be claimed.
 */
public class SettingFragment extends Fragment implements View.OnClickListener {
    private Activity activity;
    private YDTApplication application;
    private View callSet;
    /**
     * Codes for the minutes reply and its failure; they share one switch with the HandlerWhat
     * codes, so they must differ from them or the switch will not compile.
     */
    private static final int SUCCESS_CALL = 2;
    private static final int FAILURE_CALL = -2;

    private View buyPackage;
    private ImageView but_flow;
    private View convertView;

    private TextView showPackage;
    private ImageView img_lingqu;
    private TextView txt_ll_title;
    private TextView txt_content;
    private RelativeLayout layou_liuli;
    private String token = "";
    private String phone = "";

    private MyHandler handler = new MyHandler(this);


    @Override
    public void onAttach(Activity activity) {
        // The handler uses this cached activity for most of its toasts and intents.
        this.activity = activity;
        application = (YDTApplication) activity.getApplication();
        phone = PreferenceUtils.getPrefString(activity, "account", "");
        token = PreferenceUtils.getPrefString(activity, "token", "");
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.fragment_setting, container,
                false);
        buyPackage = convertView.findViewById(R.id.but_package);
        but_flow = (ImageView) convertView.findViewById(R.id.but_flow);
        callSet = convertView.findViewById(R.id.call_set);
        showPackage = (TextView) convertView.findViewById(R.id.show_package);
        img_lingqu = (ImageView) convertView.findViewById(R.id.img_lingqu);
        txt_ll_title = (TextView) convertView.findViewById(R.id.txt_ll_title);
        txt_content = (TextView) convertView.findViewById(R.id.txt_content);
        layou_liuli = (RelativeLayout) convertView.findViewById(R.id.layou_liuli);
        buyPackage.setOnClickListener(this);
        callSet.setOnClickListener(this);
        but_flow.setOnClickListener(this);
        return convertView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Read again on every start, so a login or logout made elsewhere is picked up before the
        // requests go out.
        phone = PreferenceUtils.getPrefString(activity, "account", "");
        token = PreferenceUtils.getPrefString(activity, "token", "");
        // Its reply fills the offer panel through setView.
        application.getNetwork().favourableList(handler, new FavourableList(phone, token, "1"), getClass().getSimpleName());
        // The minutes are fetched here only when the page is visible; otherwise setUserVisibleHint
        // fetches them when the page becomes visible.
        if (getUserVisibleHint()) {
            showRemain();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isAdded skips calls that arrive before attachment, when application is still null.
        if (isVisibleToUser && isAdded()) {
            showRemain();
        }
    }

    private void showRemain() {
        // Unlike the offer requests, this one reads account and token straight from preferences,
        // and its reply is tagged with SUCCESS_CALL or FAILURE_CALL rather than a HandlerWhat
        // code.
        String actionUrl = "/site/userAccountCall.do";
        TokenBean entity = new TokenBean();
        entity.setLoginName(PreferenceUtils.getPrefString(getContext(),
                "account", ""));
        entity.setToken(PreferenceUtils.getPrefString(getContext(), "token", ""));
        application.getNetwork().connectByBeanAndUrl(handler, entity,
                actionUrl, SUCCESS_CALL, FAILURE_CALL);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showPackage() {

    }

    /**
     * Both purchase buttons only show a notice that the feature is being built.
     */
    private void buyPackage() {
        Toast.makeText(getActivity(), "功能建设中，敬请期待！", Toast.LENGTH_SHORT).show();

    }

    /**
     * Opens the call settings screen with no extras.
     */
    public void callSettinbg() {
        Intent intent = new Intent(getActivity(), CallSetActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.show_package:
                showPackage();
                break;
            case R.id.but_package:
                buyPackage();
                break;
            case R.id.but_flow:
                buyPackage();
                break;
            case R.id.call_set:
                callSettinbg();
                break;
            default:
                break;
        }
    }

    /**
     * Only the first offer is shown and can be claimed; with an empty list the panel is left as it
     * was.
     */
    public void setView(final List<Favorable> favorables) {
        if (favorables.size() > 0) {
            layou_liuli.setVisibility(View.VISIBLE);
            txt_ll_title.setText(favorables.get(0).getResultDescription());
            txt_content.setText(favorables.get(0).getConditionDescription());
            img_lingqu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // phone and token are read when the button is tapped, so they match the values
                    // from the latest onStart.
                    application.getNetwork().favourableGet(handler, new FavourableGet(phone, token, favorables.get(0).getFavourableId()), SettingFragment.this.getClass().getSimpleName());
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dropping queued replies and cancelling tagged requests means a stopped page gets no
        // updates until onStart fetches again.
        handler.removeCallbacksAndMessages(null);
        application.getNetwork().cancel(getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private static class MyHandler extends Handler {
        private WeakReference<Fragment> reference;

        public MyHandler(Fragment fragment) {
            reference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SettingFragment fragment = (SettingFragment) reference.get();
            if (fragment != null) {
                switch (msg.what) {
                    case SUCCESS_CALL:
                        // Any other failure, such as empty data or an unexpected type, is
                        // swallowed, and the shown text stays unchanged.
                        try {
                            Backtrack<List<JsonObject>> list = (Backtrack<List<JsonObject>>) msg.obj;
                            if (list.getState().equals("1")) {
                                // The minutes are the sum of hideCallMinute and viewCallMinute in
                                // the first data object, so 30 and 15 show as 45; if either is
                                // absent or not numeric, 0 is shown.
                                JsonObject jo = list.getData().get(0).getAsJsonObject();
                                long call;
                                try {
                                    call = jo.get("hideCallMinute").getAsLong() + jo.get("viewCallMinute").getAsLong();
                                } catch (Exception e) {
                                    call = 0;
                                }
                                fragment.showPackage.setText(call + "");
                            } else if (list.getState().equals("100")) {
                                // State "100" clears only the account and returns to InitActivity;
                                // states other than "1" and "100" change nothing.
                                PreferenceUtils.setPrefString(fragment.activity, "account", "");
                                Intent i = new Intent(fragment.activity, InitActivity.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                fragment.activity.startActivity(i);
                                Toast.makeText(fragment.activity, list.getMsg(), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {

                        }
                        break;
                    case FAILURE_CALL:
                        // Here msg.obj holds the error text.
                        Toast.makeText(fragment.getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    // The list reply carries the offers, and the claim reply its result, whose
                    // message is always shown. A list reply whose state is not "1" is only printed,
                    // not shown.
                    case HandlerWhat.FAVOURABLELIST:
                        Backtrack<ArrayList<Favorable>> backtrack = (Backtrack<ArrayList<Favorable>>) msg.obj;
                        if (backtrack.getState().equals("1")) {
                            Gson gson = new Gson();
                            // The offers sit in the "list" array of the first data object.
                            List<Favorable> favorable = gson.fromJson(backtrack.getData().get(0).getAsJsonObject().get("list").getAsJsonArray(), new TypeToken<List<Favorable>>() {
                            }.getType());
                            fragment.setView(favorable);
                        } else {
                            System.out.println(backtrack.getMsg());
                        }
                        break;
                    case HandlerWhat.FAVOURABLELIST_ERROR:
                        Toast.makeText(fragment.activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;
                    case HandlerWhat.FAVOURABLEGET:
                        Backtrack<ArrayList<Object>> backtrackPer = (Backtrack<ArrayList<Object>>) msg.obj;
                        Toast.makeText(fragment.activity, backtrackPer.getMsg(), Toast.LENGTH_SHORT).show();
                        break;
                    case HandlerWhat.FAVOURABLEGET_ERROR:
                        Toast.makeText(fragment.activity, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        break;

                }
            }
        }
    }
}
