/*
 * Shows the authentication layout through view binding and offers one close button; nothing is
 * stored, sent or returned.
 */
package com.syrelio.isr;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.syrelio.isr.databinding.ActivityAuthenticationBinding;

/**
 * Shown once UserSettingActivity's registration request was sent: the request awaits approval.
 */
public class AuthenticationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityAuthenticationBinding binding = ActivityAuthenticationBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        binding.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult call is made, so a caller that started this screen for a result
                // gets RESULT_CANCELED.
                finish();
            }
        });
    }
}
