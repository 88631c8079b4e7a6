/*
 * Validates an ID number and a phone number typed on the SMS login screen. When both pass, it asks
 * the hosting LoginSmsActivity to send an SMS and switches that activity to the next fragment.
 * Validation errors are collected into one string and shown in a text view that otherwise stays
 * hidden. The back button instead returns to MainActivity and stores a flag in the activity's
 * shared preferences. Both handlers cast getActivity() to LoginSmsActivity, so this fragment must
 * be hosted by it.
 */
package com.syrelio.isr.LoginSMS;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syrelio.isr.FragmentNumber;
import com.syrelio.isr.MainActivity;
import com.syrelio.isr.R;

public class LoginSmsIdPonFragment extends Fragment {

    EditText IDLSMS,ponNumberLSMS;
    TextView errorTextLSMSIP;
    Button loginSMSIPContBtn,loginSMSIPbackBtn;

    public LoginSmsIdPonFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_login_sms_id_pon, container, false);

        // Built once here and reused by the back handler below.
        Intent intentMA = new Intent(getActivity(), MainActivity.class);

        IDLSMS = v.findViewById(R.id.IDLSMS);
        ponNumberLSMS = v.findViewById(R.id.ponNumberLSMS);
        errorTextLSMSIP = v.findViewById(R.id.errorTextLSMSIP);

        loginSMSIPContBtn = v.findViewById(R.id.loginSMSIPContBtn);
        loginSMSIPbackBtn = v.findViewById(R.id.loginSMSIPbackBtn);
        loginSMSIPContBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click starts from a cleared, hidden error line so that earlier messages do
                // not linger.
                errorTextLSMSIP.setText("");
                errorTextLSMSIP.setVisibility(View.GONE);
                // Each failed check appends a comma and its message; any non-empty result blocks
                // submission.
                String errorOut="";

                //------------error check ID------------
                if(IDLSMS.getText().length()==0)
                    errorOut = errorOut+","+"תעודת זהות חסרה";
                else if(IDLSMS.getText().length() > 9)
                    errorOut = errorOut+", מספר תעודת זהות ארוך מידיי";
                else {
                    // ID check digit: digits from the right, weights 1,2,1,2,... with digit sums of products
                    int n = Integer.parseInt(IDLSMS.getText().toString());
                    // Only nine characters or fewer reach here, so the value fits in an int;
                    // shorter IDs are padded with leading zeros, and digits[0] holds the units
                    // digit.
                    Integer[] digits = new Integer[9];
                    for (int i = 0; i < 9; i++) {
                        if (n == 0)
                            digits[i] = 0;
                        else {
                            digits[i] = n % 10;
                            n /= 10;
                        }
                    }
                    Integer[] weighted = {1, 2, 1, 2, 1, 2, 1, 2, 1};

                    // Example: ID 91 gives digits[0]=1 and digits[1]=9; the weighted values are 1
                    // and 18, 18 folds to 1+8=9, the sum is 10, and the ID passes.
                    for (int i = 0; i < 9; i++) {
                        weighted[i] = weighted[i] * digits[i];
                        if (weighted[i] > 9) {
                            weighted[i] = weighted[i] % 10 + weighted[i] / 10;
                        }
                    }
                    int sum = 0;
                    for (int i = 0; i < 9; i++) {
                        sum += weighted[i];
                    }
                    if (sum % 10 != 0)
                        errorOut = errorOut + ",מספר תעודת זהות לא תקין";
                }
                // The phone number must be exactly ten characters long; its content is not
                // checked.
                if(ponNumberLSMS.getText().length()==0)
                    errorOut = errorOut+","+ "מספר פלאפון חסר";
                else if(ponNumberLSMS.getText().length()!=10)
                    errorOut = errorOut+","+ "מספר פלאפון לא תקין";
                // On success, the SMS request is sent before the fragment switch, and both go
                // through the host activity.
                if(!errorOut.equalsIgnoreCase("")){
                    errorTextLSMSIP.setText(errorOut);
                    errorTextLSMSIP.setVisibility(View.VISIBLE);
                }
                //------------error check end------------
                else {
                    ((LoginSmsActivity)getActivity()).sendMeSMS(IDLSMS.getText().toString(),ponNumberLSMS.getText().toString());
                    ((LoginSmsActivity)getActivity()).setFragmentTransaction(FragmentNumber.SignupWhitFragment.toInt());
                }

            }
        });
        loginSMSIPbackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MainActivity, finishes this activity, then saves dontDisplayLogin as true
                // with a synchronous commit.
                startActivity(intentMA);
                getActivity().finish();
                ((LoginSmsActivity)getActivity()).sharedPref.edit().putBoolean("dontDisplayLogin",true).commit();
            }
        });
        return v;
    }
}
