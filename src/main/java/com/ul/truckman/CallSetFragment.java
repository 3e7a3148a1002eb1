/*
 * Lets the user choose between the HIDE_CALL and SHOW_CALL call types, and saves the choice under
 * the "callType" preference only when OK is pressed. onCreateView reads the saved type, then
 * initView binds the rows and collects the two indicator images into listImageView, and initData
 * reads the per-type permission flags, wires the listeners and highlights the saved type. initView
 * must run before initData, because initData and changePay use the views and the list it fills.
 * Tapping a row either shows a prompt or moves the highlight and updates currentCallType in
 * memory; OK persists that value and finishes the host activity.
 */
package com.ul.truckman;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ul.truckman.global.LocalConstants;
import com.ul.truckman.util.PreferenceUtils;
import com.ul.truckman.view.component.mcall.MyStyleDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class CallSetFragment extends Fragment implements View.OnClickListener {

    private Activity activity;
    private RelativeLayout hideLayout;// 隐号
    private RelativeLayout showLayout;// 显号
    private ImageView btnHide;
    private ImageView btnView;
    private List<ImageView> listImageView;
    private Button btn_ok;


    private MyStyleDialogBuilder dialogBuilder;// 提示dialog

    /**
     * Permission flags read from the "hideCall" and "viewCall" preferences, defaulting to 1 when
     * unset; a value of 0 blocks selecting that row and shows a prompt instead.
     */
    private int hideCall;
    private int viewCall;

    private View convertView;

    /**
     * Pending selection: it starts as the saved preference, changes on row taps and is written
     * back only by the OK button.
     */
    private int currentCallType;//1：隐号 2显号

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        convertView = inflater.inflate(R.layout.fragment_call_set, container,
                false);
        activity = getActivity();
        dialogBuilder = new MyStyleDialogBuilder(activity);
        // With no saved value the screen starts on SHOW_CALL.
        currentCallType = PreferenceUtils.getPrefInt(activity, "callType", LocalConstants.CallType.SHOW_CALL);
        Log.d("popo","currentCallType="+currentCallType);
        initView();
        initData();
        return convertView;
    }

    private void initView() {
        listImageView = new ArrayList<>();
        hideLayout = (RelativeLayout) convertView
                .findViewById(R.id.rlayout_hide);
        showLayout = (RelativeLayout) convertView
                .findViewById(R.id.rlayout_show);
        btnView = (ImageView) convertView.findViewById(R.id.s1);
        btnHide = (ImageView) convertView.findViewById(R.id.s0);
        // The order in the list does not matter, because changePay picks the highlighted image by
        // object identity, not by position.
        listImageView.add(btnView);
        listImageView.add(btnHide);
        btn_ok = (Button) convertView.findViewById(R.id.btn_ok);
    }

    private void initData() {
        hideCall = PreferenceUtils.getPrefInt(activity, "hideCall", 1);
        viewCall = PreferenceUtils.getPrefInt(activity, "viewCall", 1);
        hideLayout.setOnClickListener(this);
        showLayout.setOnClickListener(this);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persists whatever the last allowed tap left in currentCallType, so backing out
                // without OK keeps the old preference.
                PreferenceUtils.setPrefInt(activity, "callType", currentCallType);
                getActivity().finish();
            }
        });
        // A saved value matching neither constant falls through, so neither image is changed from
        // its layout drawable.
        switch (currentCallType) {
            case LocalConstants.CallType.HIDE_CALL://隐号
                changePay(btnHide);
                break;
            case LocalConstants.CallType.SHOW_CALL://显号
                changePay(btnView);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlayout_hide:
                // With the flag at 0, the no_right_sel format string is filled with this row's
                // label and shown in a prompt dialog, and the return leaves both the highlight and
                // currentCallType unchanged.
                if (hideCall == 0) {
                    String str = activity.getResources().getString(
                            R.string.no_right_sel);
                    dialogBuilder.showPromptDialog(activity.getResources()
                            .getString(R.string.prompt), String.format(str,
                            "隐号"));
                    return;
                }
                // The image is looked up inside the tapped row, so changePay receives a view that
                // must be the same object as btnHide for the highlight to land on it.
                View viewHide = v.findViewById(R.id.s0);
                changePay(viewHide);
                currentCallType = LocalConstants.CallType.HIDE_CALL;
                break;
            case R.id.rlayout_show:
                if (viewCall == 0) {
                    String str = activity.getResources().getString(
                            R.string.no_right_sel);
                    dialogBuilder.showPromptDialog(activity.getResources()
                            .getString(R.string.prompt), String.format(str,
                            "显号"));
                    return;
                }
                View viewShow = v.findViewById(R.id.s1);
                changePay(viewShow);
                currentCallType = LocalConstants.CallType.SHOW_CALL;
                break;
            default:
                break;
        }
    }


    /**
     * Sets pay_sel_click on the list image that is the very object passed in and pay_sel on every
     * other one. Passing null, or a view not in listImageView, leaves every image unselected.
     * Example: changePay(btnView) highlights btnView and clears btnHide.
     */
    private void changePay(View view) {
        if (view != null) {
            ImageView iv = (ImageView) view;
            for (ImageView imageView : listImageView) {
                if (imageView == iv) {
                    imageView.setImageResource(R.drawable.pay_sel_click);
                } else {
                    imageView.setImageResource(R.drawable.pay_sel);
                }
            }
        } else {
            for (ImageView imageView : listImageView) {
                imageView.setImageResource(R.drawable.pay_sel);
            }
        }
    }
}
