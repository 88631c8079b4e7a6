/*
 * Login form that saves the driverId text and the phonNumL text, stored under driverBirthDate,
 * into default preferences, then opens MainActivity. A stored errorString is shown when the screen
 * opens and cleared by either button. Both buttons save the checkbox as dontDisplayLogin. Only the
 * login button requires both fields to be non-empty and saves the driver fields.
 */
package com.syrelio.isr;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class driverLogin extends Activity {

    static SharedPreferences sharedPref;
    DatePickerDialog picker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_driver);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final TextView errorText;

        errorText = findViewById(R.id.errorText);

        // The empty default means no pending message, so the label keeps its layout visibility.
        String errorString = sharedPref.getString("errorString","");
        if (!errorString.equalsIgnoreCase("")) {
            errorText.setText(errorString);
            errorText.setVisibility(View.VISIBLE);
        }

        final EditText driverId = findViewById(R.id.driverId);
        final EditText phonNumL = findViewById(R.id.phonNumL);

        final CheckBox displayMessage = findViewById(R.id.displayMessage);

        final Intent intentMA = new Intent(this, MainActivity.class);

        Button loginDriverBtn = findViewById(R.id.loginDriverBtn);
        loginDriverBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorText.setText("");
                errorText.setVisibility(View.GONE);

                // Cleared so the same message is not shown again on the next visit.
                sharedPref.edit().putString("errorString","").commit();

                // With either field empty, the press only clears the error and keeps this screen
                // open; nothing else is saved.
                if ((driverId.getText().length() == 0) || (phonNumL.getText().length() == 0))
                    return;
                sharedPref.edit().putString("driverID",driverId.getText().toString()).commit();
                // The phonNumL field's text is stored under the driverBirthDate key.
                sharedPref.edit().putString("driverBirthDate",phonNumL.getText().toString()).commit();
                // The checkbox state is stored as its boolean on every login press.
                if (displayMessage.isChecked())
                    sharedPref.edit().putBoolean("dontDisplayLogin", true).commit();
                else
                    sharedPref.edit().putBoolean("dontDisplayLogin", false).commit();

                startActivity(intentMA);
                // finish takes this form off the back stack once MainActivity is started.
                finish();
            }
        });

        Button cancelLoginBtn = findViewById(R.id.cancelLoginBtn);
        cancelLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorText.setText("");
                errorText.setVisibility(View.GONE);

                sharedPref.edit().putString("errorString","").commit();
                // Cancel saves only the checkbox and leaves any stored driver fields as they were.
                if (displayMessage.isChecked())
                    sharedPref.edit().putBoolean("dontDisplayLogin", true).commit();
                else
                    sharedPref.edit().putBoolean("dontDisplayLogin", false).commit();

                startActivity(intentMA);
                finish();
            }
        });
    }
}
