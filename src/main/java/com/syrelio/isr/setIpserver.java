/*
 * Fills a selectable list of server addresses for the SIM's carrier from Firebase Realtime
 * Database and saves the chosen one. Two one-time reads run in a chain. First cell_providers/<SIM
 * operator name> gives a provider id. Then the ipserver children whose CellProviderId matches and
 * whose IpServer is not "0" are added to the list. The finish button stores the selection and two
 * flags, then restarts MainActivity as a new task.
 */
package com.syrelio.isr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;

public class setIpserver extends Activity{

    private ArrayList<String> ip_list;
    private GridListAdapter arrayAdapter;

    static SharedPreferences sharedPref;

    private DatabaseReference myRef;
    private String CellProvider;

    private String CellProviderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipserverlist);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        final Intent intentMA = new Intent(this, MainActivity.class);
        ListView mListView = findViewById(R.id.ipserver_list);
        // Starts empty; ipserverListener appends to this same list and calls notifyDataSetChanged.
        ip_list = new ArrayList<>(Arrays.asList(new String[0]));
        arrayAdapter = new GridListAdapter(this, ip_list,true);
        mListView.setAdapter(arrayAdapter);


        // The SIM operator name becomes the final path segment of the first database lookup.
        CellProvider = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName();
        myRef = FirebaseDatabase.getInstance().getReference();
        // Single-value listeners fire once and detach, so later database changes do not refresh
        // the list.
        myRef.child("cell_providers/"+CellProvider).addListenerForSingleValueEvent(cell_providersListener);

        Button finsh = findViewById(R.id.finshIp);
        finsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whatever the adapter reports as selected is saved unchanged as ipServerConfig.
                String ipServerConfig = arrayAdapter.getSelectedText();

                setIpserver.sharedPref.edit().putString("ipServerConfig", ipServerConfig).commit();
                // Marks registration as done and turns dynamic IP off alongside the chosen server.
                setIpserver.sharedPref.edit().putBoolean("activity_registration", true).commit();
                setIpserver.sharedPref.edit().putBoolean("dynamic_ip", false).commit();

                // Clears the task so back from MainActivity does not return to setup.
                intentMA.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentMA);
                finish();
            }
        });
    }

    /**
     * A null value means the operator has no entry, so the second read is not issued and the list
     * stays empty.
     */
    ValueEventListener cell_providersListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot.getValue() != null) {
                // Kept as a string because the second listener compares it with each child's
                // CellProviderId using toString and equals.
                CellProviderId = snapshot.getValue().toString();
                myRef.child("ipserver").addListenerForSingleValueEvent(ipserverListener);
            }
        }
        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    ValueEventListener ipserverListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // With provider id "3", a child is kept only when its CellProviderId prints as "3" and
            // its IpServer is not "0".
            for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                if ((dataSnapshot.child("CellProviderId").getValue().toString().equals(CellProviderId))
                    && (!dataSnapshot.child("IpServer").getValue().toString().equals("0"))) {
                    ip_list.add(dataSnapshot.child("IpServer").getValue().toString());
                    // Refreshes the list after each added address.
                    arrayAdapter.notifyDataSetChanged();
                }
            }
        }
        @Override
        public void onCancelled(DatabaseError error) {
        }
    };
}
