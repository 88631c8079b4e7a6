/*
 * Gate screen in front of server selection: the entered code is checked against a fixed string. A
 * match opens setIpserver and closes this screen; anything else shows the error label. The back
 * button returns to Registration.
 */
package com.syrelio.isr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class entrecod extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cod_entre);

        Button button_cod = findViewById(R.id.codOk);
        final EditText password = findViewById(R.id.passwordReg);
        final TextView errorcod = findViewById(R.id.errorcod);

        final Intent intentIpser = new Intent(this, setIpserver.class);
        final Intent intentReg = new Intent(this, Registration.class);

        button_cod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden first so the label reflects only the latest attempt.
                errorcod.setVisibility(View.GONE);
                // equals is an exact, case-sensitive match against the literal, with no trimming
                // of spaces.
                if (password.getText().toString().equals("a43q1")) {
                    startActivity(intentIpser);
                    finish();
                }
                else
                    errorcod.setVisibility(View.VISIBLE);
            }
        });


        Button buttonBack = findViewById(R.id.backToReg);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(intentReg);
                // finish keeps this gate off the back stack when returning to Registration.
                finish();
            }
        });

    }




}
