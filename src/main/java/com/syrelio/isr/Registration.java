/*
 * Reads four form fields and, if any is empty, shows a warning and stays. Otherwise it stores them
 * in the default shared preferences under the driver keys and replaces itself with entrecod.
 */
package com.syrelio.isr;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.syrelio.isr.databinding.ActivityRegistrationBinding;

/**
 * First screen of a fresh install and of "change server": the driver's details, all four
 * required, are stored before the installer's code gate (entrecod) opens.
 */
public class Registration extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActivityRegistrationBinding binding = ActivityRegistrationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        final Intent intentCod = new Intent(this, entrecod.class);

        binding.registrationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String firstName = binding.firstName.getText().toString();
                String lastName = binding.lastName.getText().toString();
                String phoneNumber = binding.phoneNumber.getText().toString();
                String code = binding.code.getText().toString();
                // Hidden first so a warning left by an earlier failed tap disappears once all four
                // fields are filled.
                binding.warning.setVisibility(View.GONE);
                // Only emptiness is checked, so whitespace-only input passes and the phone number
                // and code get no format check.
                if (firstName.isEmpty() || lastName.isEmpty() || phoneNumber.isEmpty() || code.isEmpty()) {
                    binding.warning.setVisibility(View.VISIBLE);
                    return;
                }
                // commit writes to disk before returning, so the details are persisted before the
                // next screen opens.
                sharedPref.edit()
                        .putString("driverFirstName", firstName)
                        .putString("driverLastName", lastName)
                        .putString("driverPonNum", phoneNumber)
                        .putString("driverCod", code)
                        .commit();
                // entrecod's back button opens this screen again.
                startActivity(intentCod);
                // Finishing removes this screen from the back stack after entrecod is started.
                finish();
            }
        });
    }
}
