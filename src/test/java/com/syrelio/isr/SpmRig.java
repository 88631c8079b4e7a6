package com.syrelio.isr;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syrelio.isr.host.SpmServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import regions.RegionsControler;

/**
 * The app as its host runs it: the stand-in SPM server on this machine named by ipServerConfig,
 * a device position, SpmMainService created when MainActivity binds it (the alarm's start comes
 * later, see alarm()), and the page calls MainActivity makes recorded in order.
 */
final class SpmRig implements AutoCloseable {
    final Application app = RuntimeEnvironment.getApplication();
    final SpmServer server;
    SpmMainService service;
    ActivityController<MainActivity> controller;
    MainActivity main;
    final LocationManager locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
    private final List<String> page = new ArrayList<>();
    private String lastUrl;
    private boolean stopped;

    SpmRig() throws Exception {
        // receivers that activities of earlier tests left registered
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Lib.isHelloeReceived = false;
        Lib.isDynamic = false;
        InfoForUser.destinations = new IpPort[4];
        InfoForUser.currentPosition = InfoForUser.lastPosition = null;
        InfoForUser.lastIpAck = 0;
        SpmMainService.config = new Config();
        MyLocation.movementControl = new MovementControl();
        MyLocation.gpsOn = MyLocation.hasFirstPosition = MyLocation.moving = MyLocation.speeding = false;
        RegionsControler.circleAreasList = new ConcurrentHashMap<>();
        RegionsControler.rectangleAreasList = new ConcurrentHashMap<>();
        RegionsControler.polygonAreasList = new ConcurrentHashMap<>();
        RegionsControler.lineAreasList = new ConcurrentHashMap<>();
        SpmMainService.networkLost = SpmMainService.gpsOffMissed = SpmMainService.networkLostMissed = false;
        Lib.context = null; // a new process: the service sets it as it starts
        NotificationsManager.unreadMessages.clear();
        MainActivity.keybord = false;
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ipServerConfig", "127.0.0.1")
                .putString("TubPon", "Tub").putInt("currentStatus", 1).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
                Manifest.permission.POST_NOTIFICATIONS);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).simulateLocation(location(32.08, 34.78));

        server = new SpmServer(SpmServer.PORT);
        try {
            // MainActivity binds the service: the host creates it for the bind, with no start yet
            service = Robolectric.buildService(SpmMainService.class).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpmMainService.class), service.onBind(null));
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            main = controller.get();
            if (InfoForUser.myIp == null) // a device on a network
                InfoForUser.myIp = InetAddress.getLoopbackAddress();
            pump();
            assertNotNull("the app did not reach the server", server.awaitText("APPDETAILS,"));
            awaitAcked();
        } catch (Throwable failure) { // leave nothing open for the next test
            if (service != null)
                service.onClientMessage(17, null);
            server.close();
            Insister.insists = null;
            throw failure;
        }
    }

    /** MainActivity's repeating alarm fires: the host starts the service. */
    void alarm() {
        Intent alarm = shadowOf(shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().operation).getSavedIntent();
        service.onStartCommand(alarm, 0, 2);
        pump();
    }

    /** Waits (up to 10 s) until every packet queued for resending is acknowledged. */
    static void awaitAcked() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            synchronized (Insister.insists) {
                if (Insister.insists.stream().allMatch(insist -> insist.acked))
                    return;
            }
            assertTrue("not acknowledged", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static Location location(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** The device moves to this position. */
    void moveTo(double lat, double lon) {
        shadowOf(locationManager).simulateLocation(location(lat, lon));
        pump();
    }

    /** The activity goes to the background (its page is no longer in front). */
    void background() {
        controller.pause().stop();
        stopped = true;
        pump();
    }

    /** The activity comes back to the front, as when a notification opens the app. */
    void foreground() {
        controller.restart().resume();
        stopped = false;
        pump();
    }

    /** Runs what is due on the main looper, one task at a time, recording each page call. */
    void pump() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        ShadowWebView web = shadowOf(MainActivity.myWebView);
        while (!looper.isIdle()) {
            looper.runOneTask();
            String url = web.getLastLoadedUrl();
            if (url != lastUrl && url != null)
                page.add(url);
            lastUrl = url;
        }
    }

    /** The message of the next page call to name (androidCallBack(name, message)), waiting up to 10 s. */
    String awaitPage(String name) throws InterruptedException {
        String prefix = "javascript:androidCallBack(`" + name + "`,`";
        long end = System.currentTimeMillis() + 10000;
        do {
            pump();
            for (int i = 0; i < page.size(); i++)
                if (page.get(i).startsWith(prefix)) {
                    String url = page.remove(i);
                    return url.substring(prefix.length(), url.length() - 2);
                }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("the page got no " + name + "; it got " + page);
    }

    /** Sends the service a message the way MainActivity does. */
    void tell(int what, String text) throws RemoteException {
        Message msg = new Message();
        msg.arg1 = what;
        Bundle bundle = new Bundle();
        bundle.putString("message", text);
        msg.setData(bundle);
        new Messenger(service.onBind(null)).send(msg);
        pump();
    }

    @Override
    public void close() throws Exception {
        if (!stopped)
            controller.pause().stop();
        tell(17, null);
        server.close();
        Insister.insists = null;
    }
}
