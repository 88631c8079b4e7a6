/*
 * Keeps the phone's current cellular signal level, in dBm, in the static field rssi. The shared
 * instance is built when the class loads, and its constructor checks once whether a mobile data
 * connection is up; if it is, a thread registers a listener for signal-strength changes. On each
 * change the listener scans the registered cells, converts their reading to dBm and stores it as a
 * byte. Lib.context must be set before the class is first used.
 */
package com.syrelio.isr;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

public class GpsRssi {

    /**
     * Holds the latest value from the listener and stays 0 until the first callback. The dBm value
     * is cast to byte, so only readings between -128 and 127 keep their value.
     */
    static byte rssi = 0;
    static int gps  = 254;

    int networkType;
    static byte currentRssi;
    static float[] SNRs = {0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    static long age;
    static long PRNs;
    static boolean gpsUp;
    static long startTime;
    static LocationManager locationManager ;


    /**
     * Created during class initialization, so the first use of GpsRssi starts listening.
     */
    static GpsRssi instance = new GpsRssi();
    static GpsRssi getGpsRssi() {
        return instance;
    }
    GpsRssi() {
        updateGpsRssi();
    }

    void updateGpsRssi() {
        listenForSignalStrength();
    }

    /**
     * Checks the mobile connection only at call time: if it is down, no listener is registered and
     * rssi keeps its old value. Each call made while connected starts another thread and another
     * listener.
     */
    public void listenForSignalStrength() {
        ConnectivityManager connectivityManager = (ConnectivityManager) Lib.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            // Listens for signal strength changes on a looper thread of its own
            Thread signalStrengthThread = new Thread() {
                public void run() {
                    // PhoneStateListener callbacks run on the looper of the thread that creates
                    // the listener, so this thread prepares one, and loop() then keeps the thread
                    // running.
                    Looper.prepare();
                    PhoneStateListener rssiListener = new MyPhoneStateListener();
                    TelephonyManager mTelephonyManager = (TelephonyManager) Lib.context.getSystemService(Context.TELEPHONY_SERVICE);
                    networkType = mTelephonyManager.getNetworkType();
                    mTelephonyManager.listen(rssiListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    Looper.loop();
                }
            };
            signalStrengthThread.start();

        }
    }

    private class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            // -113 is stored when no registered cell matches, and always before JELLY_BEAN_MR1.
            // With several registered cells, the last one in the list wins. GSM and CDMA convert
            // ASU as 2*asu-113, so ASU 15 gives -83 dBm. If an exception stops the loop, the value
            // reached so far is still stored.
            int sigDbm = -113;
            TelephonyManager telephonyManager = (TelephonyManager)Lib.context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                signalStrength.toString();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();
                    for (CellInfo cellInfo : cellInfoList) {
                        if (!cellInfo.isRegistered())
                            continue;
                        if (cellInfo instanceof CellInfoGsm)
                            sigDbm = 2 * ((CellInfoGsm) (cellInfo)).getCellSignalStrength().getAsuLevel() - 113;
                        else if (cellInfo instanceof CellInfoCdma)
                            sigDbm = 2 * ((CellInfoCdma) (cellInfo)).getCellSignalStrength().getAsuLevel() - 113;
                        else if (cellInfo instanceof CellInfoWcdma)
                            sigDbm = ((CellInfoWcdma) cellInfo).getCellSignalStrength().getDbm();
                        else if (cellInfo instanceof CellInfoLte) {
                            CellSignalStrengthLte cellStrength = ((CellInfoLte) cellInfo).getCellSignalStrength();
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                                sigDbm = cellStrength.getRssi();
                            else sigDbm = cellStrength.getDbm();
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("SignalStrength", "+++++++++++++++++++++++++++++++ null array spot 3: " + e);
            }

            GpsRssi.rssi = (byte) sigDbm;
        }
    }
}
