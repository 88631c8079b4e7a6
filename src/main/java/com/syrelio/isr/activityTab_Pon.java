/*
 * Chooser screen that saves the user's mode under the "TubPon" preference and launches
 * MainActivity in a fresh task. The Pon and Tub buttons store only the mode. The A2270 button also
 * sets FileTools.isMultimedia before launching.
 */
package com.syrelio.isr;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class activityTab_Pon extends Activity {


    static SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab__pon);

        final Intent intentMA = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK clears the existing task, so back from MainActivity does not
        // return to this chooser.
        intentMA.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        if (sharedPref.getString("TubPon","") !="")
            startActivity(intentMA);

        Button buttonPon = findViewById(R.id.buttonPon);
        buttonPon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, while the other buttons use apply; both update the
                // in-memory value before MainActivity starts.
                sharedPref.edit().putString("TubPon", "Pon").commit();
                startActivity(intentMA);
            }
        });

        Button buttonTub = findViewById(R.id.buttonTub);
        buttonTub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               sharedPref.edit().putString("TubPon", "Tub").apply();
                startActivity(intentMA);
            }
        });

        Button buttonA2270 = findViewById(R.id.buttonA2270);
        buttonA2270.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharedPref.edit().putString("TubPon", "A2270").apply();
                // Static in-memory flag only; it is not saved with the preference and resets when
                // the process restarts.
                FileTools.isMultimedia = true;
                startActivity(intentMA);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_tab__pon, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
