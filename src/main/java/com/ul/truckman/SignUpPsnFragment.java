/*
 * Collects a phone number, password, confirmation and four-digit SMS code for sign-up, requests
 * the code and submits the registration through the application's network object, and receives
 * both replies on MyHandler. onAttach must run first: it stores the host activity, package info
 * and listener that onCreateView and onClick later use. onCreateView also fetches the
 * TelephonyManager whose device id both requests send. A successful code request starts a
 * sixty-second background countdown that posts button text back through the same handler, and a
 * successful registration saves the session in preferences and notifies the host through
 * OnFragmentInteractionListener. onDestroy stops the countdown, cancels requests tagged with the
 * class simple name and drops queued messages.
 */
package com.ul.truckman;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ul.truckman.frame.Common;
import com.ul.truckman.frame.HandlerWhat;
import com.ul.truckman.model.Backtrack;
import com.ul.truckman.model.request.Register;
import com.ul.truckman.model.request.VerificationCode;
import com.ul.truckman.util.LieUtil;
import com.ul.truckman.util.Match;
import com.ul.truckman.util.PreferenceUtils;

import java.lang.ref.WeakReference;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SignUpPsnFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link SignUpPsnFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SignUpPsnFragment extends Fragment implements View.OnClickListener {
    /**
     * Holds the fragment only through a weak reference, so network replies and countdown ticks
     * that arrive after the fragment is collected are dropped instead of keeping it alive.
     */
    private MyHandler handler;
    private static final String ARG_UUID = "uuid";
    private static final String ARG_REGISTRATIONID = "RegistrationId";

    private SignUpActivity activity;
    private YDTApplication application;

    private Button btn_ref_next, btn_verification_code;
    private EditText edt_ref_phone, edt_ref_password, edt_ref_password_verify, edt_ref_code;
    private TextView txt_protocol;
    private CheckBox checkBox;

    /**
     * All start as empty strings. uuid and RegistrationId come from the arguments, phone and
     * password are copied from the inputs just before registering so the handler can store them,
     * and token and identity are filled from a successful registration reply.
     */
    private String uuid = "", token = "", identity = "", phone = "", password = "",RegistrationId="";

    private OnFragmentInteractionListener mListener;
    private boolean counting = false;    //倒计时进行中
    private boolean tflag = true;        //控制子线程的标志位

    /**
     * The handler is made here, before any lifecycle callback, so it exists for every request
     * onClick can send and for the countdown thread.
     */
    public SignUpPsnFragment() {
        handler = new MyHandler(this);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param uuid Parameter 1.
     * @return A new instance of fragment SignUpPsnFragment.
     */
    public static SignUpPsnFragment newInstance(String uuid,String RegistrationId) {
        // Passes both values through the arguments Bundle, which onCreate reads back; a fragment
        // built with the no-argument constructor keeps empty strings instead.
        SignUpPsnFragment fragment = new SignUpPsnFragment();

        Bundle args = new Bundle();
        args.putString(ARG_UUID, uuid);
        args.putString(ARG_REGISTRATIONID, RegistrationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uuid = getArguments().getString(ARG_UUID);
            RegistrationId = getArguments().getString(ARG_REGISTRATIONID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sign_up_psn, container, false);

        // activity is assigned in onAttach, which the framework calls before onCreateView, so the
        // application and tm lookups here depend on that order.
        application = (YDTApplication) activity.getApplication();
        tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        btn_ref_next = (Button) view.findViewById(R.id.btn_ref_next);
        btn_ref_next.setOnClickListener(this);

        btn_verification_code = (Button) view.findViewById(R.id.btn_verification_code);
        btn_verification_code.setOnClickListener(this);

        edt_ref_phone = (EditText) view.findViewById(R.id.edt_ref_phone);
        // The two callbacks split the button state: onTextChanged disables the code button as soon
        // as the length is not 11, and afterTextChanged re-enables it only for an 11-character
        // number accepted by Match.isMobileNO while no countdown is running.
        edt_ref_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 11) {
                    btn_verification_code.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 11) {
                    if (!Match.isMobileNO(s.toString())) {
                        // An 11-character entry rejected by isMobileNO only shows a toast and
                        // leaves the button's enabled state unchanged.
                        Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    } else {
                        btn_verification_code.setEnabled(!counting);
                    }
                } else {
                    btn_verification_code.setEnabled(false);
                }
            }
        });

        edt_ref_password = (EditText) view.findViewById(R.id.edt_ref_password);
        edt_ref_password_verify = (EditText) view.findViewById(R.id.edt_ref_password_verify);
        edt_ref_code = (EditText) view.findViewById(R.id.edt_ref_code);

        txt_protocol = (TextView) view.findViewById(R.id.txt_protocol);
        txt_protocol.setOnClickListener(this);

        checkBox = (CheckBox) view.findViewById(R.id.checkBox);

        LieUtil.enterViews(new EditText[]{edt_ref_phone, edt_ref_code, edt_ref_password, edt_ref_password_verify}, btn_ref_next);

        return view;
    }

    /**
     * Filled in onAttach from the package manager; its versionName is sent with the registration
     * request.
     */
    private PackageInfo info;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_verification_code:
                // Sends the phone text, the platform tag, the device id and uuid, tagged with the
                // class name so onDestroy can cancel it. The countdown starts only when the reply
                // has state "1", so a rejected request leaves the button usable.
                application.getNetwork().getVerificationCode(handler, new VerificationCode(edt_ref_phone.getText().toString(), "android", tm.getDeviceId(), uuid), getClass().getSimpleName());
                break;
            case R.id.txt_protocol:
                WebActivity.startActivity(activity, "http://portal.example:8810/site/agreement.do");
                break;
            case R.id.btn_ref_next:

                // The checks run in a fixed order, and the first failure shows its toast and
                // breaks out, so one tap shows one message; a 10-digit phone with mismatched
                // passwords reports only the phone.
                if (edt_ref_phone.length() != 11) {
                    Toast.makeText(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Accepts 6 to 20 characters inclusive, so 5 or 21 characters are rejected.
                if (edt_ref_password.length() < 6 || edt_ref_password.length() > 20) {
                    Toast.makeText(activity, "请输入6位以上的密码", Toast.LENGTH_SHORT).show();
                    break;
                }

                // The length comparison only catches the obvious mismatch early; the equals call
                // decides whether the two texts match.
                if (edt_ref_password_verify.length() != edt_ref_password.length() || !edt_ref_password.getText().toString().equals(edt_ref_password_verify.getText().toString())) {
                    Toast.makeText(activity, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (edt_ref_code.length() != 4) {
                    Toast.makeText(activity, "请输入正确的验证码", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (!checkBox.isChecked()) {
                    Toast.makeText(activity, "尚未同意软件服务", Toast.LENGTH_SHORT).show();
                    break;
                }

                // Copied into fields before the request because the REGISTER branch of the handler
                // reads fragment.phone and fragment.password to save the account after the reply
                // arrives.
                phone = edt_ref_phone.getText().toString();
                password = edt_ref_password.getText().toString();
                // Sends the validated inputs with the device id, uuid, OS release, RegistrationId,
                // device model and app versionName, tagged with the class simple name.
                application.getNetwork().register(handler, new Register(phone, "android", edt_ref_code.getText().toString(), tm.getDeviceId(), password, "0", uuid, Build.VERSION.RELEASE,RegistrationId,Build.MODEL,info.versionName), getClass().getSimpleName());
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing tflag ends the countdown loop at its next check, which comes at most about one
        // second later because the thread sleeps between checks. Removing all callbacks and
        // messages then discards ticks and replies already queued.
        tflag = false;
        application.getNetwork().cancel(getClass().getSimpleName());
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Disables the code button and sets counting at once, so the phone watcher cannot re-enable it
     * mid-countdown. The worker thread only sleeps and decrements; every text or enabled change is
     * posted to the handler, so it runs on the thread that constructed the fragment.
     */
    private void countZero() {
        btn_verification_code.setEnabled(false);
        counting = true;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // i is decremented before each post, so the button shows 59 first and 0 last. On
                // the tick that reaches 0 a second post restores the label, re-enables the button
                // and clears counting, after roughly sixty seconds.
                int i = 60;
                while (tflag && i > 0) {
                    i--;
                    // Copied into a final local because the posted Runnable captures it while i
                    // keeps changing.
                    final int finalI = i;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            btn_verification_code.setText("倒计时:" + finalI + "秒");
                        }
                    });

                    if (i == 0) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                btn_verification_code.setText("获取验证码");
                                btn_verification_code.setEnabled(true);
                                counting = false;
                            }
                        });
                    }

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Called from the REGISTER success branch; it does nothing once onDetach has cleared the
     * listener.
     */
    public void onButtonPressed()
    {
        if (mListener != null) {
            mListener.onFragmentInteraction();
        }
    }

    private TelephonyManager tm;

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException unless the host is a SignUpActivity, and this happens
        // before the listener check below is reached.
        this.activity = (SignUpActivity) activity;
        super.onAttach(activity);
        try {
            // Looked up at attach time so the version name is ready before any registration tap.
            info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        try {
            // Rethrows with a message naming the host when it does not implement the interface, so
            // a wrong host fails at attach time rather than at the first successful registration.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that onButtonPressed no longer reaches an activity this fragment has left.
        mListener = null;
    }

    private static class MyHandler extends Handler {

        private WeakReference<Fragment> reference;

        public MyHandler(Fragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            Backtrack backtrack;
            // Returns early when the fragment has been collected, so late replies do nothing.
            SignUpPsnFragment fragment = (SignUpPsnFragment) reference.get();

            if (fragment == null)
                return;

            switch (msg.what) {
                // For the code request, state "1" means success and starts the countdown; any
                // other state shows the server message and leaves the button as it was.
                case HandlerWhat.VERIFICATION_CODE:
                    backtrack = (Backtrack) msg.obj;
                    if (backtrack.getState().equals("1"))
                        fragment.countZero();
                    else
                        Toast.makeText(fragment.getContext(), backtrack.getMsg(), Toast.LENGTH_SHORT).show();
                    break;
                case HandlerWhat.REGISTER:
                    backtrack = (Backtrack) msg.obj;
                    // Registration success is state "200", not "1" as for the code request. The
                    // token and identity are read from the first element of the data array and
                    // saved together with the phone and Common.passwordHash of phone and password;
                    // then the progress dialog is closed and the host is notified.
                    if (backtrack.getState().equals("200")) {
                        fragment.token = backtrack.getData().get(0).getAsJsonObject().get("token").getAsString();
                        fragment.identity = backtrack.getData().get(0).getAsJsonObject().get("identity").getAsString();

                        PreferenceUtils.setPrefString(fragment.activity, "identity", fragment.identity);
                        PreferenceUtils.setPrefString(fragment.activity, "token", fragment.token);
                        PreferenceUtils.setPrefString(fragment.activity, "account", fragment.phone);
                        PreferenceUtils.setPrefString(fragment.activity, "password", Common.passwordHash(fragment.phone, fragment.password));
                        Common.GMProgressDialogcancel();
                        fragment.onButtonPressed();
                    } else {
                        // State "100" blanks the saved account and starts InitActivity with
                        // CLEAR_TOP and NEW_TASK, clearing any activities above it if it is
                        // already in the task, then shows the server message as a long toast.
                        if (backtrack.getState().equals("100")) {
                            PreferenceUtils.setPrefString(fragment.activity, "account", "");
                            Intent i = new Intent(fragment.activity, InitActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            fragment.startActivity(i);
                            Toast.makeText(fragment.activity, backtrack.getMsg(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(fragment.activity, backtrack.getMsg(), Toast.LENGTH_SHORT).show();
                            Common.GMProgressDialogcancel();
                        }
                    }
                    break;
                // Error replies carry a String in obj, which is shown as-is before the progress
                // dialog is closed.
                case HandlerWhat.VERIFICATION_CODE_ERROR:
                    Toast.makeText(fragment.activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    Common.GMProgressDialogcancel();
                    break;
                case HandlerWhat.REGISTER_ERROR:
                    Toast.makeText(fragment.activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    Common.GMProgressDialogcancel();
                    break;
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction();
    }

}
