/*
 * Lets the user enter the SMS code and either submit it or ask for a new SMS. Both paths delegate
 * to the hosting LoginSmsActivity and then switch to the same next fragment.
 */
package com.syrelio.isr.LoginSMS;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.syrelio.isr.FragmentNumber;
import com.syrelio.isr.R;

public class LoginSmsSetCodeFragment extends Fragment {

    EditText codeSMS;
    Button loginSMSIPContBtn,sendAgenSms;

    public LoginSmsSetCodeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_login_sms_set_code, container, false);

        codeSMS = v.findViewById(R.id.codeSMS);
        // Clears the code each time the view is created, so a recreated screen starts empty.
        codeSMS.setText("");

        loginSMSIPContBtn = v.findViewById(R.id.loginSMSIPContBtn);
        // Passes the typed code, possibly empty, to logeInDriver before switching fragments; no
        // checks run here.
        loginSMSIPContBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginSmsActivity)getActivity()).logeInDriver(codeSMS.getText().toString());
                ((LoginSmsActivity)getActivity()).setFragmentTransaction(FragmentNumber.SignupWhitFragment.toInt());
            }
        });

        sendAgenSms = v.findViewById(R.id.sendAgenSms);
        // Resend takes the ID and phone from the activity through getUid and getPon, so this
        // screen needs no fields for them.
        sendAgenSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginSmsActivity)getActivity()).sendMeSMS(((LoginSmsActivity)getActivity()).getUid(),((LoginSmsActivity)getActivity()).getPon());
                ((LoginSmsActivity)getActivity()).setFragmentTransaction(FragmentNumber.SignupWhitFragment.toInt());
            }
        });

        return v;
    }
}
