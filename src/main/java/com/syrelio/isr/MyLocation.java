/*
 * Turns device location and satellite data into tracking events. Positions arrive from the fused
 * provider through MyLocationManager into onLocationReceived, are filtered by accuracy in
 * processNewLocation and stored in InfoForUser, and are then checked by processNewLocations for
 * speeding and for moving or standing still, with each change sent through Lib.sendEvent.
 * Satellite status callbacks, chosen by Android version, fill the static GpsRssi fields and
 * broadcast the used-satellite count. Provider enable and disable calls raise antenna events and
 * persist the GPS state in shared preferences. enableMyLocation must run before any availability
 * change is handled, and disableMyLocation undoes its registrations. Movement and speeding state
 * lives in static fields, so every instance shares it.
 */
package com.syrelio.isr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.GnssMeasurementsEvent;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Iterator;

import regions.RegionsControler;

public class MyLocation implements LocationListener, MyLocationManager.MyOnLocationListener {

    /**
     * Only one of myGPSCallback and gpsListener is registered: the GnssStatus callback on Android
     * N and later, the older GpsStatus listener below that.
     */
    private MyGpsCallBack myGPSCallback;
    private MyGpsListener gpsListener;
    /**
     * Null until enableMyLocation runs and again after disableMyLocation; enableMyLocation uses a
     * non-null value as its already-registered flag, and onLocationAvailabilityChanged reads the
     * provider state through it.
     */
    LocationManager locationManager;

    private String[] PROVIDERS_NAME = new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private Logger insightLog = Logger.getInstance();

    private final Object gpsStateLocker = new Object();
    private boolean gpsStateSet = false;

    /**
     * Preference key under which gpsOn is persisted and from which the constructor restores it.
     */
    private final String GPS_STATE_KEY = "gpsState";

    MyLocationManager myLocationManager;

    SharedPreferences sharedPref;

    private Context mContext;

    Lib lib;

    public MyLocation(Context context) {
        mContext = context;
        lib = new Lib();
        myLocationManager = new MyLocationManager(mContext, this);
        myLocationManager.setOnLocationReceivedListener(this);
        sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
        // gpsOn is static, so a stored value restores it; without a stored key it keeps its
        // current value, false in a fresh process, and the first availability check then reports
        // an enabled GPS as a change and sends HaveAntennaEvent.
        if (sharedPref.contains(GPS_STATE_KEY)) {
            gpsOn = sharedPref.getBoolean(GPS_STATE_KEY, false);
        }
    }

    /**
     * Peak speed seen during the current speeding episode; set to the current speed on the first
     * over-limit fix of each episode.
     */
    public static double maxSpeed;

    static RegionsControler regionController = new RegionsControler();


    /**
     * Last GPS provider state that was reported; onLocationAvailabilityChanged compares against it
     * so antenna events go out only when the state changes.
     */
    public static boolean gpsOn;

    public static MovementControl movementControl = new MovementControl();

    /**
     * Region byte passed with speeding and still events; this file only reads it.
     */
    static byte region = 0;
    /**
     * Until the first accepted fix, processNewLocations only sets the pivot and start time and
     * makes no movement checks.
     */
    static boolean hasFirstPosition = false;

    /**
     * Both start false, so the first departure from the pivot reports MOVING and the first long
     * stop reports STILL; after any still event they are never both true.
     */
    static boolean moving = false;
    static boolean stopped = false;

    /**
     * Centre of the still circle: the first fix, or the last fix that was found outside the
     * circle.
     */
    static double pivotLat;
    static double pivotLon;

    /**
     * Timer in milliseconds for still detection; restarted when leaving the circle, on a still
     * event and on each repeat.
     */
    static long startTime;


    static double lastXmitLat = 0;
    static double lastXmitLon = 0;

    static long lastXmitTime = 0;

    /**
     * Reason values passed as the third sendEvent argument of a StillEvent: MOVING when the device
     * leaves the still circle, STILL when it has stayed inside too long.
     */
    static final int MOVING = 1;
    static final int STILL = 0;

    long lastPositionSendTime = 0;

    /**
     * Satellite count last broadcast; the status callbacks rebroadcast only when the count changes
     * while gpsOn is true, and the GPS-off path resets it to zero.
     */
    int numSatellites = 0;

    // reason for position transmission codes
    static final int REPEATSTILL = 2;

    /**
     * Entity codes; GPSEntity goes with antenna events, and ModemEntity is also used as the
     * broadcast message type for the satellite count.
     */
    static final int CircleEntity = 1;
    static final int RectangleEntity = 2;
    static final int PolygonEntity = 3;
    static final int RouteEntity = 4;
    static final int InputsEntity = 5;

    static final int GPSEntity = 7;
    static final int LineEntity = 6;

    public static final int ModemEntity = 10;
    static final int TemperatureEntity = 9;

    static final int DriverAvailable = 0;
    static final int DriverBusy = 1;
    static final int DriverEnRoute = 2;
    static final int DriverPassenger = 3;
    static final int DriverBreak = 4;
    static final int DriverElectric = 5;
    static final int DriverEnRouteTicket = 6;

    /**
     * Event type codes passed as the fourth sendEvent argument; this file sends SpeedingEvent,
     * EndSpeedingEvent, StillEvent, HaveAntennaEvent and LostAntennaEvent.
     */
    static final int EntryEvent = 2;
    static final int EntryWarning = 1;
    static final int ExitEvent = 4;
    static final int LeaveEvent = 5;
    static final int ExitWarning = 3;
    static final int ReturnEvent = 6;
    static final int EarlyArrival = 7;
    static final int OnTimeArrival = 8;
    static final int ArrivalTime = 9;
    static final int LateArrival = 10;
    static final int EarlyDeparture = 11;
    static final int OnTimeDeparture = 12;
    static final int DepartureTime = 13;
    static final int LateDeparture = 14;
    static final int SpeedingEvent = 15;
    static final int StillEvent = 16;
    static final int HaveAntennaEvent = 17;
    static final int LostAntennaEvent = 18;
    static final int HavePositionEvent = 19;
    static final int LostPositionEvent = 20;
    public static final int EndSpeedingEvent = 21;
    static final int CrazyEvent = 22;
    static final int HotEvent = 23;
    static final int EndHotEvent = 25;
    static final int StillHotEvent = 24;
    static final int ColdEvent = 26;
    static final int StillColdEvent = 27;
    static final int EndColdEvent = 28;
    static final int TimeLapseEvent = 29;
    static final int OnLineEvent = 30;
    static final int OffLineEvent = 31;
    static final int EndOfRoute = 32;
    static final int IdleEvent = 33;
    static final int StartOfRoute = 34;
    static final int HumidEvent = 35;
    static final int StillHumidEvent = 36;
    static final int EndHumidEvent = 37;
    static final int DryEvent = 38;
    static final int StillDryEvent = 39;
    static final int EndDryEvent = 40;
    static final int StillIdlingEvent = 41;

    private volatile boolean mIsMyLocationEnabled;
    private GnssMeasurementsEvent.Callback gnssMeasurementsEventListener;


    /**
     * The last known location is requested on every call. Registration happens only once until
     * disableMyLocation, because a non-null locationManager returns early.
     */
    public synchronized void enableMyLocation() {
        System.out.println("enableMyLocation");
        myLocationManager.getLastKnownLocation();
        if (locationManager != null) {
            return;
        }
        locationManager =
                (LocationManager)
                        mContext.getSystemService(Context.LOCATION_SERVICE);
        gpsListener = new MyGpsListener();
        myLocationManager.startLocationUpdates();
        // Must come before the registration below, which passes the gnssMeasurementsEventListener
        // created there.
        initializeGpsCallBack();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            myGPSCallback = new MyGpsCallBack();
            locationManager.registerGnssMeasurementsCallback(gnssMeasurementsEventListener);
            locationManager.registerGnssStatusCallback(myGPSCallback);
        } else {
            locationManager.addGpsStatusListener(gpsListener);
        }
        // Fixes from this GPS request arrive in onLocationChanged, which is empty, so positions
        // are processed only when they come from the fused client through onLocationReceived.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                1000, 0, this);

        // Checks the provider once at start, so an already enabled GPS is reported even if no
        // enable callback follows; the passed value is not used by that method.
        onLocationAvailabilityChanged(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    /**
     * Pre-N path; fills GpsRssi and broadcasts the count the same way
     * MyGpsCallBack.onSatelliteStatusChanged does, using the older GpsStatus API.
     */
    private class MyGpsListener implements GpsStatus.Listener {
        @Override
        public void onGpsStatusChanged(int event) {
            // After a stop no status is read, so the last SNRs, mask and count stay in GpsRssi.
            if (event == GpsStatus.GPS_EVENT_STOPPED) return;
            GpsStatus status = MyLocation.this.locationManager.getGpsStatus(null);
            switch (event) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    // A first fix stamps the age in seconds since the epoch.
                    GpsRssi.age = System.currentTimeMillis() / 1000;
                    break;
            }

            if (status != null) {
                Iterator<GpsSatellite> satellites = status.getSatellites().iterator();


                ArrayList<Float> SNRs = new ArrayList<Float>();

                int i = 0;
                long used = 0;
                while (satellites.hasNext()) {
                    GpsSatellite satellite = satellites.next();
                    // Only satellites used in the fix with a positive SNR count; each takes the
                    // next bit down from the top of a 32-bit mask, so the first one sets bit 31.
                    if (satellite.usedInFix() && satellite.getSnr() > 0) {
                        SNRs.add(satellite.getSnr());
                        // Shift binds more loosely than minus, so this is 1L << (31 - i).
                        used |= 1L << 31 - i;
                        i += 1;
                    }
                }
                GpsRssi.SNRs = new float[SNRs.size()];
                for (i = 0; i < GpsRssi.SNRs.length; i++) {
                    GpsRssi.SNRs[i] = SNRs.get(i);
                }
                // Reverses the byte order of the low 32 bits: with three used satellites, used is
                // 0xE0000000 and PRNs becomes 0x000000E0, so the first satellite ends up in bit 7.
                GpsRssi.PRNs = 0;
                GpsRssi.PRNs |= (used >>> 24) & 0xFF;
                GpsRssi.PRNs |= (used >>> 8) & 0xFF00;
                GpsRssi.PRNs |= (used << 8) & 0xFF0000;
                GpsRssi.PRNs |= (used << 24) & 0xFF000000L;

                int satellitesUsed = GpsRssi.SNRs.length;
                // The count is updated and broadcast only when it differs and GPS is reported on;
                // while gpsOn is false numSatellites keeps its value.
                if (satellitesUsed != numSatellites && gpsOn) {
                    numSatellites = satellitesUsed;
                    sendMessage(mContext, ModemEntity, String.valueOf(numSatellites));
                }
            }
        }
    }

    /**
     * Android N and later path, registered in enableMyLocation.
     */
    private class MyGpsCallBack extends GnssStatus.Callback {
        public MyGpsCallBack() {
            super();
        }

        @Override
        public void onStarted() {
            super.onStarted();
        }


        @Override
        public void onStopped() {
            super.onStopped();
        }

        @Override
        public void onFirstFix(int ttffMillis) {
            super.onFirstFix(ttffMillis);

            GpsRssi.age = System.currentTimeMillis() / 1000;
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            int svCount = status.getSatelliteCount();
            ArrayList<Float> SNRs = new ArrayList<Float>();
            int i = 0;

            long used = 0;
            for (int svi = 0; svi < svCount; svi++) {
                if (status.usedInFix(svi)) {
                    // getCn0DbHz gives carrier-to-noise density in dB-Hz, stored in the same SNRs
                    // array that the older path fills with getSnr values.
                    if (status.getCn0DbHz(svi) > 0) {
                        SNRs.add(status.getCn0DbHz(svi));
                        used |= 1L << 31 - i;
                        i += 1;
                    }
                }
            }
            GpsRssi.SNRs = new float[SNRs.size()];
            for (i = 0; i < GpsRssi.SNRs.length; i++) {
                GpsRssi.SNRs[i] = SNRs.get(i);
            }
            GpsRssi.PRNs = 0;
            GpsRssi.PRNs |= (used >>> 24) & 0xFF;
            GpsRssi.PRNs |= (used >>> 8) & 0xFF00;
            GpsRssi.PRNs |= (used << 8) & 0xFF0000;
            GpsRssi.PRNs |= (used << 24) & 0xFF000000L;

            int satellitesUsed = GpsRssi.SNRs.length;
            if (satellitesUsed != numSatellites && gpsOn) {
                numSatellites = satellitesUsed;
                sendMessage(mContext, ModemEntity, String.valueOf(numSatellites));
            }
        }
    }

    @Override
    public void onLocationReceived(Location newLocation) {
        // Seeds currentPosition and lastPosition.txt only when neither a current position nor a
        // saved one exists, and does so before the accuracy filter, so the very first fix is kept
        // even if processNewLocation then rejects it.
        if (InfoForUser.currentPosition == null && FileTools.readLastPositionFile("lastPosition.txt") == null) {
            InfoForUser.currentPosition = newLocation;
            FileTools.saveLastPositionToFile("lastPosition.txt", new LastPosition(InfoForUser.currentPosition));
        }

        processNewLocation(newLocation);
    }

    /**
     * Called with the fused availability flag, from enableMyLocation and from the provider
     * callbacks, but ignores that flag and reads the GPS provider state itself, so it needs
     * locationManager set by enableMyLocation.
     */
    @Override
    public void onLocationAvailabilityChanged(boolean locationAvailable) {

        // The lock keeps callers from the different callback sources from interleaving, so gpsOn,
        // the events and the stored state change together.
        synchronized(gpsStateLocker) {
            boolean isGPSOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean needNotify = (gpsOn != isGPSOn);

            // Repeated reports of an unchanged state send nothing and store nothing.
            if (!needNotify) return;

            if (isGPSOn) {
                gpsOn = true;
                GpsRssi.age = System.currentTimeMillis() / 1000;
                lib.sendEvent(false, (byte) 0, MyLocation.GPSEntity, MyLocation.HaveAntennaEvent, new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0}, true, true, true, 65535, System.currentTimeMillis());

                // Broadcast type 3 tells listeners GPS came on; type 1 below tells them it went
                // off.
                sendMessage(mContext, 3,
                        null);
            } else {
                gpsOn = false;
                lib.sendEvent(false, (byte) 0, MyLocation.GPSEntity, MyLocation.LostAntennaEvent, new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0}, true, true, true, 65535, System.currentTimeMillis());
                // Clears satellite data and sets age to -1 so readers of GpsRssi see no fix, then
                // broadcasts a count of zero.
                GpsRssi.PRNs = 0;
                GpsRssi.SNRs = new float[0];
                GpsRssi.age = -1;
                numSatellites = 0;
                sendMessage(mContext, ModemEntity, String.valueOf(numSatellites));

                sendMessage(mContext, 1,
                        null);
            }

            gpsStateSet = true;

            // Stored so the constructor can restore gpsOn in a later process; apply writes
            // asynchronously.
            sharedPref.edit().putBoolean(GPS_STATE_KEY, gpsOn).apply();
        }
    }

    public void processNewLocation(Location location) {

        Log.v("MESSAGE", "loc changed" + location.getLatitude() + " " + location.getLongitude() + " " + location.getProvider() + " " + location.getAccuracy());
        insightLog.logMessage(Logger.MessagesLevel.Info, "got new location set. Location: " + location.getProvider() + " " + location.getAccuracy());

        // Fixes with accuracy worse than 20 metres are dropped before any state changes: a fix
        // reporting 25 m returns here, one reporting 20 m goes on.
        if ((location.getAccuracy() > 20)) return;

        // The previous current position becomes lastPosition before the new one replaces it, so
        // speed and odometer see two consecutive fixes.
        InfoForUser.lastPosition = InfoForUser.currentPosition;

        // The fix time is replaced with the device clock, so later time math uses receipt time
        // rather than the provider's time.
        location.setTime(System.currentTimeMillis());
        InfoForUser.currentPosition = location;

        System.out.println("current position set");


        // With no previous fix there is nothing to measure from, so speed and odometer are skipped
        // on the first accepted fix.
        if (InfoForUser.lastPosition != null){
            InfoForUser.setSpeed();
            InfoForUser.setOdometer();
        }

        insightLog.logMessage(Logger.MessagesLevel.Info, "New location set. Location: " + InfoForUser.currentPosition.getLatitude() + ";" +
                InfoForUser.currentPosition.getLongitude() + ". Time: " + Lib.formatTime(InfoForUser.currentPosition.getTime()));

        processNewLocations();
    }

    /**
     * speedStartTime is when the last speeding event went out and is the reference for the repeat
     * interval; speeding marks an open episode.
     */
    static long speedStartTime;
    static boolean speeding;

    @Override
    public void onProviderEnabled(String provider) {
        System.out.println("onProviderEnabled " + provider);
        // Whichever provider changed, only the GPS provider state is checked.
        onLocationAvailabilityChanged(true);
    }

    @Override
    public void onProviderDisabled(String provider) {
        System.out.println("onProviderDisabled " + provider);
        onLocationAvailabilityChanged(false);
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if (locationManager == null) return;
        if (locationManager.getGpsStatus(null) == null) return;
        int fixTimeMillis = locationManager.getGpsStatus(null).getTimeToFirstFix();

        for (GpsSatellite sat : locationManager.getGpsStatus(null).getSatellites()) {
            boolean isUsed = sat.usedInFix();
            float snr = sat.getSnr();
        }
    }

    void processNewLocations()
    {

        System.out.println("check position");

        // Region alerts are checked before the try block, so an exception thrown there is not
        // caught here.
        MyLocation.regionController.checkOnAlerts();

        try
        {
            // A negative speed skips both speeding checks but still runs the still detection
            // below.
            if (InfoForUser.currentPosition.getSpeed() >= 0)
            {

                // A speedLimit of zero or less turns speed checks off; the limit is compared
                // directly with Location.getSpeed, which is in metres per second.
                if (MyLocation.movementControl.speedLimit > 0 && InfoForUser.currentPosition.getSpeed() > MyLocation.movementControl.speedLimit)
                {

                    if (!MyLocation.speeding || (InfoForUser.currentPosition.getSpeed() > MyLocation.maxSpeed))
                        MyLocation.maxSpeed = InfoForUser.currentPosition.getSpeed();

                    // An event goes out at the start of an episode, then again each time
                    // speedRepeatInterval whole minutes have passed since the last one: with an
                    // interval of 5 and the last event 5 min 30 s ago, the elapsed value is 5, so
                    // the event repeats and the timer restarts. An interval of zero or less means
                    // no repeats.
                    if (!MyLocation.speeding || (MyLocation.movementControl.speedRepeatInterval <= (System.currentTimeMillis() - MyLocation.speedStartTime) / 60000 && MyLocation.movementControl.speedRepeatInterval > 0))
                    {
                        MyLocation.speeding = true;
                        MyLocation.speedStartTime = System.currentTimeMillis();

                        // Sent only when position or emergency transmission is configured; the
                        // speeding state above updates either way.
                        if (MyLocation.movementControl.speedPosXmit || MyLocation.movementControl.speedEmergencyXmit)
                            lib.sendEvent(MyLocation.movementControl.speedEmergencyXmit, MyLocation.region, 255, MyLocation.SpeedingEvent, null, MyLocation.movementControl.speedEventStore, MyLocation.movementControl.speedHistoryStore, MyLocation.movementControl.speedPosXmit, 65535, MyLocation.speedStartTime);

                    }
                }
                else if (MyLocation.speeding && InfoForUser.currentPosition.getSpeed() <= MyLocation.movementControl.speedLimit)
                {
                    // The end event carries the time of the last speeding event and goes out once,
                    // because speeding is now false.
                    MyLocation.speeding = false;
                    if (MyLocation.movementControl.speedPosXmit || MyLocation.movementControl.speedEmergencyXmit)
                        lib.sendEvent(MyLocation.movementControl.speedEmergencyXmit, MyLocation.region, 255, MyLocation.EndSpeedingEvent, null, MyLocation.movementControl.speedEventStore, MyLocation.movementControl.speedHistoryStore, MyLocation.movementControl.speedPosXmit, 65535, MyLocation.speedStartTime);
                }
            }


            if (!MyLocation.hasFirstPosition)
            {
                MyLocation.hasFirstPosition = true;

                MyLocation.pivotLat = InfoForUser.currentPosition.getLatitude();
                MyLocation.pivotLon = InfoForUser.currentPosition.getLongitude();

                MyLocation.startTime = System.currentTimeMillis();
            }
            else
            {
                // Leaving the stillRadius circle, measured in whatever units
                // Lib.latLonDistanceCalculator returns, moves the pivot to the current fix and
                // restarts the timer on every such fix, not only the first.
                if (Lib.latLonDistanceCalculator(InfoForUser.currentPosition.getLatitude(), InfoForUser.currentPosition.getLongitude(),
                                    MyLocation.pivotLat, MyLocation.pivotLon) > MyLocation.movementControl.stillRadius)
                {
                    MyLocation.pivotLat = InfoForUser.currentPosition.getLatitude();
                    MyLocation.pivotLon = InfoForUser.currentPosition.getLongitude();
                    MyLocation.startTime = System.currentTimeMillis();
                    // Only the change from not moving to moving is reported, with reason MOVING;
                    // later fixes outside the circle only move the pivot.
                    if (!MyLocation.moving)
                    {
                        if (MyLocation.movementControl.stillPosXmit || MyLocation.movementControl.stillEmergencyXmit)
                            lib.sendEvent(MyLocation.movementControl.stillEmergencyXmit, MyLocation.region, MyLocation.MOVING, MyLocation.StillEvent, null, MyLocation.movementControl.stillEventStore, MyLocation.movementControl.stillHistoryStore, MyLocation.movementControl.stillPosXmit, 65535, MyLocation.startTime);

                        MyLocation.stopped = false;
                        MyLocation.moving = true;

                    }
                }
                else
                {
                    // Inside the circle, a stop is reported once, when the whole seconds since
                    // startTime exceed maxStillTime; with maxStillTime 300 that takes at least 301
                    // s.
                    if (!MyLocation.stopped && (System.currentTimeMillis() - MyLocation.startTime) / 1000 > MyLocation.movementControl.maxStillTime)
                    {

                        if (MyLocation.movementControl.stillPosXmit || MyLocation.movementControl.stillEmergencyXmit)
                            lib.sendEvent(MyLocation.movementControl.stillEmergencyXmit, MyLocation.region, MyLocation.STILL, MyLocation.StillEvent, null, MyLocation.movementControl.stillEventStore, MyLocation.movementControl.stillHistoryStore, MyLocation.movementControl.stillPosXmit, 65535, MyLocation.startTime);
                        MyLocation.stopped = true;
                        MyLocation.moving = false;
                        MyLocation.startTime = System.currentTimeMillis();
                    }
                    else
                    {
                        // Repeat still reports need a positive stillRepeatInterval; each one
                        // restarts the timer, so with an interval of 600 they follow every 601 s
                        // or more while the device stays inside the circle.
                        if (MyLocation.movementControl.stillRepeatInterval > 0)
                        {
                            if ((MyLocation.stopped) && (System.currentTimeMillis() - MyLocation.startTime) / 1000 > MyLocation.movementControl.stillRepeatInterval)
                            {
                                if (MyLocation.movementControl.repeatStillPosXmit || MyLocation.movementControl.repeatStillEmergencyXmit)
                                    lib.sendEvent(MyLocation.movementControl.repeatStillEmergencyXmit, MyLocation.region, REPEATSTILL, MyLocation.StillEvent, null, MyLocation.movementControl.repeatStillEventStore, MyLocation.movementControl.repeatStillHistoryStore, MyLocation.movementControl.repeatStillPosXmit, 65535, MyLocation.startTime);
                                MyLocation.startTime = System.currentTimeMillis();
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception ends the checks for this fix; state already changed before it stays
            // changed.
            System.out.println("Exception in processNewLocations()");
            e.printStackTrace();
        }
    }

    /**
     * Expects enableMyLocation to have run, since it uses locationManager; setting it to null lets
     * a later enableMyLocation register again.
     */
    public void disableMyLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locationManager.unregisterGnssMeasurementsCallback(gnssMeasurementsEventListener);
            locationManager.unregisterGnssStatusCallback(myGPSCallback);
        } else {
            locationManager.removeGpsStatusListener(gpsListener);
        }
        locationManager.removeUpdates(this);
        myLocationManager.stopUpdates();
        locationManager = null;
    }

    /**
     * Creates the measurements callback, whose handlers do nothing, only on Android N and later;
     * enableMyLocation calls this before registering it.
     */
    public void initializeGpsCallBack() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            gnssMeasurementsEventListener = new GnssMeasurementsEvent.Callback() {
                @Override
                public void onGnssMeasurementsReceived(GnssMeasurementsEvent eventArgs) {

                }

                @Override
                public void onStatusChanged(int status) {

                }

            };

        }
    }

    /**
     * Local broadcast with action non-UI-event: messageType carries the code (3 for GPS on, 1 for
     * GPS off, ModemEntity for the satellite count) and message the optional text, which is null
     * for on and off.
     */
    private void sendMessage(Context context, int messageId, String message) {
        Intent intent = new Intent("non-UI-event");
        intent.putExtra("messageType", messageId);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

}
