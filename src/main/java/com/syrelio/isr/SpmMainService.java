package com.syrelio.isr;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.net.DatagramSocket;

/**
 * The background service that talks to the dispatch (SPM) server.
 */
public class SpmMainService extends Service {
    public static DatagramSocket sendSocket;
    public static Config config = new Config();
    public static int serNum;
    public static byte LastSerNum;
    public static long stopperTimerStartTime;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
