/*
 * Logs each broadcast it receives and checks whether there is an active network, logging the error
 * when none can be read.
 */
package com.syrelio.isr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WiFiReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        System.out.println("on receiver");
        NetworkInfo networkInfo =  connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so getType throws, and the
        // catch logs "no netInfo".
        try{
            networkInfo.getType();
        }
        catch(Exception e){
            System.out.println("no netInfo" + e.getMessage());
        }
    }

}
