/*
 * Shows a fixed layout for the not-approved state; it only inflates the view and wires no
 * listeners.
 */
package com.syrelio.isr.LoginSMS;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syrelio.isr.R;

public class LoginSmsNotApproveFragment extends Fragment {

    Button updateDtlESUBtn,realisedSUBtn;

    public LoginSmsNotApproveFragment() {
        // Required empty public constructor
    }

    /**
     * Inflates without attaching, because the fragment framework adds the returned view to the
     * container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_sms_not_approve, container, false);
    }
}
