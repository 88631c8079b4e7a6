package com.syrelio.isr;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The "please wait" step of the SMS sign-in, shown while a request is on its way.
 */
public class SignupWhitFragment extends Fragment {

    public SignupWhitFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_signup_whit, container, false);
    }
}
