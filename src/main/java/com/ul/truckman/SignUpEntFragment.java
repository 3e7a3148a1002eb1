/*
 * Collects a company name, business licence and contact name for enterprise registration. When all
 * three are non-empty, it passes them to the hosting activity. The host must implement
 * OnFragmentInteractionListener: onAttach casts it and fails at once if it does not. onDetach
 * clears it, so presses after detaching do nothing.
 */
package com.ul.truckman;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

@SuppressWarnings("all")
public class SignUpEntFragment extends Fragment implements View.OnClickListener{
    private OnFragmentInteractionListener mListener;
    private EditText edt_ref_contactName,edt_ref_comBizLicense,edt_ref_comName;
    private Button btn_ref_next;
    /**
     * Kept from onAttach and used as the Toast context for validation messages.
     */
    private Activity activity;

    public SignUpEntFragment() {
    }
    public static SignUpEntFragment newInstance() {
        SignUpEntFragment fragment = new SignUpEntFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_sign_up_ent, container, false);
        edt_ref_contactName = (EditText) view.findViewById(R.id.edt_ref_contactName);
        edt_ref_comBizLicense = (EditText) view.findViewById(R.id.edt_ref_comBizLicense);
        edt_ref_comName = (EditText) view.findViewById(R.id.edt_ref_comName);
        btn_ref_next = (Button) view.findViewById(R.id.btn_ref_next);
        btn_ref_next.setOnClickListener(this);
        return view;
    }

    /**
     * Silently does nothing when no listener is attached.
     */
    public void onButtonPressed(String comName,String comBizLicense,String contactName) {
        if (mListener != null) {
            mListener.onFragmentInteraction(comName,comBizLicense,contactName);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        // Stored before the cast, so the field is set even when the cast fails.
        this.activity = activity;
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Rethrows with a message naming the activity, so a host without the interface fails
            // on attach instead of on the first button press.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }


    @Override
    public void onClick(View v) {
        // Fields are checked in the order contact, licence, company, and only the first empty one
        // is reported. Only exactly empty text is rejected, so whitespace passes.
        if("".equals(edt_ref_contactName.getText().toString())){
            Toast.makeText(activity,"联系人不能为空", Toast.LENGTH_SHORT).show();
        }else if("".equals(edt_ref_comBizLicense.getText().toString())){
            Toast.makeText(activity,"营业执照不能为空", Toast.LENGTH_SHORT).show();
        }else if("".equals(edt_ref_comName.getText().toString())){
            Toast.makeText(activity,"公司名称不能为空", Toast.LENGTH_SHORT).show();
        }else{
            // Arguments go in the listener's order (company, licence, contact), not in the order
            // they were checked.
            onButtonPressed(edt_ref_comName.getText().toString(),edt_ref_comBizLicense.getText().toString(),edt_ref_contactName.getText().toString());
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String comName,String comBizLicense,String contactName);
    }

}
