/*
 * Tests the device-facing service in two ways. Most tests open an SpmRig in try-with-resources and
 * drive it from outside: moving the device, changing GPS or network state, sending packets through
 * rig.server, waiting for reply packets by first byte or by predicate, and reading page values
 * with awaitPage or notifications. The rest set static state directly (FileTools.context,
 * InfoForUser.currentPosition, the RegionsControler maps, MyLocation fields, Insister.insists) and
 * call checkOnAlerts or processNewLocations, then inspect the packets queued in Insister.insists.
 * The builders circle, entity and coordinates make region packets, storing each latitude or
 * longitude as degrees × 360000 in a 4-byte word. Because Insister.insists is static, it is reset
 * after every test.
 */
package com.syrelio.isr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellInfoGsmBuilder;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import regions.RegionsControler;
import regions.definitions.Circle;
import regions.definitions.Line;
import regions.definitions.Rectangle;
import spm.storage.StorageManager;

/** The service around the device: location, alert regions, network and notifications. */
@RunWith(RobolectricTestRunner.class)
public class SpmDeviceTest {

    @After
    public void dropQueue() {
        // Tests that read the queue assign a fresh LinkedList first, so clearing it here keeps one
        // test's packets out of the next.
        Insister.insists = null;
    }

    @Test
    public void positionsSatellitesAndGpsStateFollowTheDeviceUntilTheServiceStops() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            Thread.sleep(300); // fixes under a second apart
            rig.moveTo(32.08002, 34.78);
            // 32.08002 × 360000 = 11548807.2, cast to 11548807. The predicate picks the 'n' packet
            // whose word at offset 18 carries exactly this latitude.
            byte[] position = rig.server.await(p -> p[0] == 'n' && Lib.B2L(p, 18) == (long) (360000 * 32.08002));
            // 2.2 m in 0.3 s is about 7.3 m/s, or about 26 km/h; a longer gap gives less, so any
            // gap of 0.3 s or more stays inside 1 to 40.
            assertTrue("km/h " + position[26], position[26] > 0 && position[26] <= 40); // 2.2 m in 0.3 s or more

            // Only the first two satellites have the used-in-fix argument (the eighth) set to
            // true, which is why the page shows "2" and two PRN bits are set.
            GnssStatus satellites = new GnssStatus.Builder()
                    .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 30, 40, 90, true, true, true, false, 0, false, 0)
                    .addSatellite(GnssStatus.CONSTELLATION_GPS, 7, 25, 30, 80, true, true, true, false, 0, false, 0)
                    .addSatellite(GnssStatus.CONSTELLATION_GPS, 9, 20, 20, 70, true, true, false, false, 0, false, 0).build();
            shadowOf(rig.locationManager).simulateGnssStatus(satellites);
            assertEquals("2", rig.awaitPage("loadNumSatellites"));
            assertEquals(0xC0, GpsRssi.PRNs); // the first two bits, for the two satellites used

            // In the foreground, disabling GPS starts DialogActivity with dialogType 1, and
            // enabling it again clears gpsMissingNotified.
            shadowOf(rig.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            rig.pump();
            Intent dialog = shadowOf(rig.main).getNextStartedActivity();
            assertEquals(DialogActivity.class.getName(), dialog.getComponent().getClassName());
            assertEquals(1, dialog.getIntExtra("dialogType", 0));
            shadowOf(rig.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            rig.pump();
            assertFalse(rig.main.gpsMissingNotified);

            // In the background the same change posts notification 3 instead, and re-enabling GPS
            // removes it.
            rig.background();
            shadowOf(rig.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            rig.pump();
            assertNotNull(notifications(rig).getNotification(3));
            shadowOf(rig.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            rig.pump();
            assertNull(notifications(rig).getNotification(3));

            // After tell(17, null) no location listener remains, and a later GNSS status leaves
            // SNRs empty.
            rig.tell(17, null);
            assertTrue(shadowOf(rig.locationManager).getLocationUpdateListeners().isEmpty());
            shadowOf(rig.locationManager).simulateGnssStatus(satellites);
            rig.pump();
            assertEquals(0, GpsRssi.SNRs.length); // as GPS off left them
        }
    }

    @Test
    public void movementSettingsDriveEventsAndTheSavedPositionServesWithoutFix() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            MovementControl movement = new MovementControl();
            movement.speedLimit = 20;
            movement.speedPosXmit = movement.stillPosXmit = true;
            movement.stillRadius = 50;
            // The settings packet is sent and its 0xC5 reply awaited before the move, so the
            // limit, both transmit flags and the 50 m still radius apply to it.
            rig.server.sendPacket(movement.toBytes(true));
            rig.server.await(0xC5);

            rig.moveTo(32.1, 34.8);
            assertNotNull("speeding", rig.server.await(p -> p[0] == (byte) 0x89 && p[11] == 15));
            assertNotNull("moving", rig.server.await(p -> p[0] == (byte) 0x89 && p[10] == MyLocation.MOVING && p[11] == 16));

            // With no current position, the 0x86 answer to handleJs("25") carries latitude 32.08
            // rather than the 32.1 just reported.
            InfoForUser.currentPosition = null; // no fix yet, as after a restart
            rig.main.jsInterface.handleJs("25", null);
            assertEquals((long) (360000 * 32.08), Lib.B2L(rig.server.await(0x86), 18));
        }
    }

    @Test
    public void alertRegionsAreKeptAnsweredListedDeletedAndReported() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            rig.server.sendPacket(circle("GATE", 0x44, 0, 32.1, 34.8, 300));
            assertEquals(1, rig.server.await(0x7F)[10]);
            byte[] rectangle = entity(0x7C, "PARK", 50, 24, (long) (360000 * 32.2), (long) (360000 * 32.19),
                    (long) (360000 * 34.9), (long) (360000 * 34.89));
            rig.server.sendPacket(rectangle);
            assertEquals(2, rig.server.await(0x7F)[10]);
            // For the polygon the word 3 is its coordinate count in the low bits, with margin 0
            // above them.
            byte[] polygon = entity(0x7B, "AREA", 36, 24, 3); // 3 coordinates, margin 0
            rig.server.sendPacket(polygon);
            assertEquals(3, rig.server.await(0x7F)[10]);
            // The coordinates packet carries the polygon's timestamp bytes, three pairs (byte 11 =
            // 3) and 18 + 24 = 42 bytes.
            rig.server.sendPacket(coordinates(0x7A, polygon, 32.3, 34.7, 32.3, 34.8, 32.4, 34.75));
            assertNotNull(rig.server.await(p -> p[0] == (byte) 0x9A));
            // Here the count sits above bit 16 (2L << 16 = 131072), the reverse of the polygon's
            // word.
            byte[] line = entity(0x79, "ROAD", 33, 24, 2L << 16); // margin 0, 2 coordinates
            rig.server.sendPacket(line);
            assertEquals(6, rig.server.await(0x7F)[10]);
            rig.server.sendPacket(coordinates(0x78, line, 32.0, 34.0, 32.1, 34.1));
            assertEquals(1, rig.server.await(0xDF)[16]);
            // Saved keys name region kinds (see the "rectangles" check below), so four matches the
            // circle, rectangle, polygon and line sent.
            Map<String, ?> saved = FileTools.readAlertregionsFile("AlertRegions");
            assertEquals(4, saved.size());
            assertFalse(RegionsControler.polygonAreasList.values().iterator().next().partial);

            rig.server.send(0x74);
            // countPackets stops at four 0x88 packets or at the first await that returns null, so
            // a shortfall shows as a smaller count.
            assertEquals(4, countPackets(rig, 0x88, 4));
            // The delete request is byte 2 followed by "PARK" zero-padded to 9 bytes. PARK was the
            // only rectangle, so its key disappears from the saved file.
            rig.server.send(0x76, concat(new byte[]{2}, Arrays.copyOf("PARK".getBytes(), 9)));
            assertNotNull(rig.server.await(0x77));
            assertFalse(FileTools.readAlertregionsFile("AlertRegions").containsKey("rectangles"));

            // 32.0, 34.7 is about 15 km from the 300 m GATE circle, so moving to the centre is an
            // outside-to-inside transition: byte 10 = 1, byte 11 = 2. Moving back gives 4.
            rig.moveTo(32.0, 34.7);
            rig.moveTo(32.1, 34.8);
            assertNotNull("entry", rig.server.await(p -> p[0] == (byte) 0x89 && p[10] == 1 && p[11] == 2));
            rig.moveTo(32.0, 34.7);
            assertNotNull("exit", rig.server.await(p -> p[0] == (byte) 0x89 && p[10] == 1 && p[11] == 4));
        }
    }

    @Test
    public void linesArriveInPartsAndPolygonsWarnWithinTheirMargin() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            // The five coordinates arrive in three packets: indices 0–1, index 2, then indices
            // 3–4.
            byte[] line = entity(0x79, "ROAD", 33, 24, 5L << 16); // margin 0, 5 coordinates
            rig.server.sendPacket(line);
            rig.server.await(0x7F);
            rig.server.sendPacket(coordinates(0x78, line, 32.0, 34.0, 32.25, 34.25));
            rig.server.await(0xDF);
            byte[] third = coordinates(0x78, line, 32.5, 34.5);
            third[16] = 2; // from index 2
            rig.server.sendPacket(third);
            rig.server.await(0xDF);
            // The 26-byte one-pair packet is extended to 30 bytes. Each 16-bit word at 26 and 28
            // is a 9000-unit step, 0.025°, so index 4 lands at 32.525, 34.525; bytes 10 and 11
            // become 1 and 2 for this layout.
            byte[] steps = Arrays.copyOf(coordinates(0x78, line, 32.5, 34.5), 30);
            steps[10] = 1; // from index 3: a coordinate, then a 16-bit step north-east
            steps[11] = 2;
            steps[16] = 3;
            Lib.W2B(9000, steps, 26);
            Lib.W2B(9000, steps, 28);
            rig.server.sendPacket(steps);
            rig.server.await(0xDF);

            // << binds tighter than |, so the word is 4 | 6553600 = 6553604: count 4 in the low 16
            // bits and margin 100 above.
            byte[] polygon = entity(0x7B, "AREA", 36, 24, 4 | 100 << 16); // 4 coordinates, margin 100 m
            polygon[19] = 0x44;
            rig.server.sendPacket(polygon);
            rig.server.await(0x7F); // after the line's last part
            Line road = RegionsControler.lineAreasList.values().iterator().next();
            // 32.0 × 360000 = 11520000; 32.5 × 360000 = 11700000, plus the 9000 step gives
            // 11709000; the midpoint is 11614500.
            assertEquals((11520000 + 11709000) / 2, road.centerLat); // from 32.0 to 32.5 and the step
            rig.server.sendPacket(coordinates(0x7A, polygon, 32.0, 34.75, 32.0, 35.0, 32.25, 35.0, 32.25, 34.75));
            rig.server.await(p -> p[0] == (byte) 0x9A);
            rig.server.send(0x74);
            rig.server.await(0x88); // after the polygon's coordinates

            rig.moveTo(31.9, 34.8);
            // 31.9996 and 31.9995 are about 44 m and 56 m south of the 32.0 edge, both within the
            // 100 m margin. The warning is 0x89 with byte 10 = 3 and byte 11 = 1.
            rig.moveTo(31.9996, 34.875); // 44 m south of the polygon
            rig.moveTo(31.9995, 34.875);
            assertNotNull("warning", rig.server.await(p -> p[0] == (byte) 0x89 && p[10] == 3 && p[11] == 1));
        }
    }

    @Test
    public void registrationRegionShowsRegistersAndHides() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            // flags 0 and flags2 0x10 give a circle with only bit 4 of flags2 set: a registration
            // region with no alert flags.
            rig.server.sendPacket(circle("TAXIQ", 0, 0x10, 32.1, 34.8, 300));
            rig.server.await(0x7F);
            rig.moveTo(32.0, 34.7);
            rig.moveTo(32.1, 34.8);
            assertEquals("show", rig.awaitPage("loadRegistrationRegion"));

            // handleJs("29") registers in the region: it sends 0x89 with byte 11 = 2 and stores
            // "register" under registratedRegion.
            rig.main.jsInterface.handleJs("29", null);
            assertNotNull(rig.server.await(p -> p[0] == (byte) 0x89 && p[11] == 2));
            assertEquals("register", MainActivity.sharedPref.getString("registratedRegion", ""));

            rig.moveTo(32.0, 34.7);
            assertEquals("hide", rig.awaitPage("loadRegistrationRegion"));
        }
    }

    @Test
    public void lostNetworkOpensTheDialogOrPostsTheOfflineNotification() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            // Collects the action of each local "close-dialog" broadcast; exactly one must arrive
            // once the network is back.
            List<String> closed = new ArrayList<>();
            androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(rig.app).registerReceiver(
                    new android.content.BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            closed.add(intent.getAction());
                        }
                    }, new android.content.IntentFilter("close-dialog"));
            ConnectivityManager.NetworkCallback network = shadowOf((ConnectivityManager) rig.app
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkCallbacks().iterator().next();

            network.onLost(ShadowNetwork.newInstance(1));
            // On loss the page gets "-131" for the signal and MainActivity starts DialogActivity
            // with dialogType 3.
            assertEquals("-131", rig.awaitPage("loadNumRssi"));
            assertEquals(3, shadowOf(rig.main).getNextStartedActivity().getIntExtra("dialogType", 0));
            network.onAvailable(ShadowNetwork.newInstance(1));
            rig.pump();
            assertEquals(1, closed.size());

            rig.background();
            network.onLost(ShadowNetwork.newInstance(1));
            rig.pump();
            // Clearing first makes the next started activity the one started by the notification's
            // action.
            shadowOf(rig.app).clearNextStartedActivities();
            notifications(rig).getNotification(5).actions[0].actionIntent.send();
            rig.pump();
            Intent settings = shadowOf(rig.app).getNextStartedActivity();
            assertEquals("com.android.settings.Settings", settings.getComponent().getClassName());
            // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that
            // is not an activity.
            assertTrue((settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            network.onAvailable(ShadowNetwork.newInstance(1));
            rig.pump();
            assertNull(notifications(rig).getNotification(5));
        }
    }

    @Test
    public void gpsDialogsSettingsButtonLeavesTheSettingsScreenOpen() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            shadowOf(rig.app).clearNextStartedActivities();
            shadowOf(rig.locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            rig.pump();
            // The GPS dialog is started for a result. Building DialogActivity from that intent and
            // passing its result back to MainActivity reproduces the round trip.
            IntentForResult started = shadowOf(rig.main).getNextStartedActivityForResult();
            DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, started.intent).setup().get();
            dialog.findViewById(R.id.openGpsSettingsButton).performClick();
            shadowOf(rig.main).receiveResult(started.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
            rig.pump();

            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(rig.main).getNextStartedActivityForResult().intent.getAction());
            // Only the location settings screen was started, with no second GPS dialog over it.
            assertNull(shadowOf(rig.main).getNextStartedActivityForResult()); // no GPS dialog over it
        }
    }

    @Test
    public void drivingOnTheAddressNotificationTakesTheDispatchEnRoute() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            rig.main.jsInterface.handleJs("8", new String[]{"DriverAvailable", "0:"});
            // handleJs("8") with "0:" gives byte 10 = 0 in the 0xD9 packet, the baseline before
            // the dispatch.
            assertEquals(0, rig.server.await(0xD9)[10]);
            rig.background();
            rig.server.sendRelay("TaxiApp,Dispatch,91,1,30,c,c,c,s,s,s,s,s,s,Haifa,Herzl,5");
            // Action 1 of notification 2 produces 0xD9 with byte 10 = 2 and starts MainActivity.
            awaitNotification(rig, 2).actions[1].actionIntent.send();
            rig.pump();

            assertEquals(2, rig.server.await(0xD9)[10]);
            assertEquals(MainActivity.class.getName(), shadowOf(rig.app).getNextStartedActivity().getComponent().getClassName());
            // Polls currentStatus for up to 10 s. The loop ends on timeout too, and the page check
            // below then decides the result.
            long end = System.currentTimeMillis() + 10000;
            while (MainActivity.sharedPref.getInt("currentStatus", -1) != 2 && System.currentTimeMillis() < end)
                Thread.sleep(20);
            rig.foreground();
            String state;
            // Earlier page states are skipped until one starts with "2"; that state must contain
            // the street "Herzl" from the relay.
            do state = rig.awaitPage("lodeUpdateADstate"); while (!state.startsWith("2"));
            assertTrue(state, state.contains("Herzl"));
        }
    }

    @Test
    public void notificationsStandInForThePageAndTheirActionsWork() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            rig.app.sendBroadcast(new Intent(rig.app, NotificationsRoutingReceiver.class)
                    .setAction(NotificationsRoutingReceiver.ACTION_CLOSE_APPLICATION));
            rig.pump();
            // The close-application broadcast makes MainActivity start a dialog with dialogType 2.
            assertEquals(2, shadowOf(rig.main).getNextStartedActivity().getIntExtra("dialogType", 0));

            rig.background();
            rig.server.sendMessage(1, "hello");
            Notification message = awaitNotification(rig, 1);
            assertEquals("hello", MainActivity.sharedPref.getString("newMessage", ""));
            // Action 1 of the message notification opens the app with notificationResponse
            // "newMessage".
            message.actions[1].actionIntent.send();
            rig.pump();
            assertEquals("newMessage", shadowOf(rig.app).getNextStartedActivity().getStringExtra("notificationResponse"));

            rig.server.sendAuction("a", "b", "c", "d");
            awaitNotification(rig, 4).actions[1].actionIntent.send();
            rig.pump();
            assertEquals("newBid", shadowOf(rig.app).getNextStartedActivity().getStringExtra("notificationResponse"));
            assertTrue(MainActivity.sharedPref.getString("newBid", "").startsWith("Auction:"));

            rig.server.sendRelay("TaxiApp,Dispatch,90,1,30,c,c,c,s,s,s,s,s,s,Haifa,Herzl,5");
            // Action 0 of the dispatch notification produces 0xD9 with byte 10 = 1 and removes the
            // notification.
            awaitNotification(rig, 2).actions[0].actionIntent.send();
            rig.pump();
            assertEquals(1, rig.server.await(0xD9)[10]);
            assertNull(notifications(rig).getNotification(2));

            Notification foreground = shadowOf(rig.service).getLastForegroundNotification();
            // The last action of the foreground-service notification brings MainActivity back.
            foreground.actions[foreground.actions.length - 1].actionIntent.send();
            rig.pump();
            assertEquals(MainActivity.class.getName(), shadowOf(rig.app).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void pageInFrontClearsTheAddressNotification() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            rig.background();
            rig.server.sendRelay("TaxiApp,Dispatch,92,1,30,c,c,c,s,s,s,s,s,s,Haifa,Herzl,5");
            awaitNotification(rig, 2);
            // Bringing the page to the front removes notification 2 without any action being
            // pressed.
            rig.foreground();
            assertNull(notifications(rig).getNotification(2));
        }
    }

    @Test
    public void coldEventIsStoredAsASystemEvent() {
        // Without a rig, the unit tests set FileTools.context and the current position themselves.
        FileTools.context = RuntimeEnvironment.getApplication();
        InfoForUser.currentPosition = SpmRig.location(32.08, 34.78);
        int stored = StorageManager.systemEvents.size();
        new StorageManager().storeEvent(MyLocation.TemperatureEntity, null, MyLocation.ColdEvent, 0, 0);
        assertEquals(stored + 1, StorageManager.systemEvents.size());
    }

    @Test
    public void circleReportsEntryAndExitOnTransitionsOnly() {
        FileTools.context = RuntimeEnvironment.getApplication();
        Insister.insists = new LinkedList<>();
        // Only this circle is in circleAreasList and the other maps are cleared, so every event
        // comes from it.
        Circle circle = new Circle(circle("GATE", 0x44, 0, 32.1, 34.8, 300), 46);
        RegionsControler.circleAreasList = new ConcurrentHashMap<>();
        RegionsControler.circleAreasList.put(new ByteArray(circle.name), circle);
        RegionsControler.rectangleAreasList.clear();
        RegionsControler.polygonAreasList.clear();
        RegionsControler regions = new RegionsControler();
        // Points 1–2 are outside, points 3–4 are inside (32.1001 is about 11 m from the centre),
        // and points 5–6 are outside again. Only the two transitions queue 0x89 events, 2 and then
        // 4.
        double[][] path = {{32.0, 34.7}, {32.0, 34.71}, {32.1, 34.8}, {32.1001, 34.8}, {32.0, 34.7}, {32.0, 34.71}};
        for (double[] at : path) {
            InfoForUser.currentPosition = SpmRig.location(at[0], at[1]);
            regions.checkOnAlerts();
        }
        assertEquals("[2, 4]", queuedEvents().toString());
    }

    @Test
    public void rectangleWarnsWithinItsMarginAndExitSendsTheExitEmergency() {
        FileTools.context = RuntimeEnvironment.getApplication();
        Insister.insists = new LinkedList<>();
        // 32.0-32.25 N, 34.75-35.0 E, margin 100 m
        byte[] packet = entity(0x7C, "PARK", 50, 24, 11610000, 11520000, 12600000, 12510000, 100);
        packet[19] = 0x44;
        Rectangle rectangle = new Rectangle(packet, 50);
        Circle circle = new Circle(circle("EXIT", 0x80, 0, 32.125, 34.875, 300), 46); // exit emergency only
        RegionsControler.circleAreasList = new ConcurrentHashMap<>();
        RegionsControler.circleAreasList.put(new ByteArray(circle.name), circle);
        RegionsControler.rectangleAreasList = new ConcurrentHashMap<>();
        RegionsControler.rectangleAreasList.put(new ByteArray(rectangle.name), rectangle);
        RegionsControler.polygonAreasList.clear();
        RegionsControler regions = new RegionsControler();
        double[][] path = {{31.9, 34.8}, {31.9996, 34.875}, {31.9995, 34.875}, {32.125, 34.875}, {31.9, 34.8}};
        for (double[] at : path) {
            InfoForUser.currentPosition = SpmRig.location(at[0], at[1]);
            regions.checkOnAlerts();
        }
        // There is a single 1 across the two margin points, 2 on entering and 4 on leaving.
        // queuedEvents keeps only 0x89 packets, so the 0xC3 packet with 1 and 4 is checked
        // separately.
        assertEquals("[1, 2, 4]", queuedEvents().toString());
        assertTrue(Insister.insists.stream().anyMatch(i -> i.packet[0] == (byte) 0xC3 && i.packet[10] == 1 && i.packet[11] == 4));
    }

    @Test
    public void speedingStartsOnceAndEndsWithThePeakSpeed() {
        Insister.insists = new LinkedList<>();
        MovementControl movement = new MovementControl();
        movement.speedLimit = 20;
        movement.speedPosXmit = true;
        // movementControl and speeding are static, so both are set before MyLocation reads them.
        MyLocation.movementControl = movement;
        MyLocation.speeding = false;
        RegionsControler.circleAreasList.clear();
        RegionsControler.rectangleAreasList.clear();
        RegionsControler.polygonAreasList.clear();
        MyLocation myLocation = new MyLocation(RuntimeEnvironment.getApplication());
        // Location.setSpeed takes m/s. The five fixes queue 15 once when speeding starts and 21
        // when it ends.
        for (float speed : new float[]{10, 30, 35, 15, 5}) {
            Location at = SpmRig.location(32.08, 34.78);
            at.setSpeed(speed);
            InfoForUser.currentPosition = at;
            myLocation.processNewLocations();
        }
        assertEquals("[15, 21]", queuedEvents().toString());
        // 35 m/s × 3.6 = 126 km/h, which fits in a signed byte.
        assertEquals((byte) (35 * 3.6), Insister.insists.getLast().packet[46]);
    }

    @Test
    public void signalIsTheServingCellsOnAnEdgeNetwork() throws Exception {
        Lib.context = RuntimeEnvironment.getApplication();
        TelephonyManager phone = Lib.context.getSystemService(TelephonyManager.class);
        shadowOf(phone).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        // The neighbour's -63 is stronger, yet rssi must be -73, the registered cell's value.
        shadowOf(phone).setAllCellInfo(Arrays.asList(gsm(true, -73), gsm(false, -63))); // serving, then a neighbour
        new GpsRssi(); // on mobile data it listens for signal changes
        // Polls for up to 10 s until GpsRssi has registered a telephony listener.
        for (long end = System.currentTimeMillis() + 10000; shadowOf(phone).getListener() == null && System.currentTimeMillis() < end; )
            Thread.sleep(20);
        // The signal strength passed in is empty, so the -73 comes from the serving cell's info.
        shadowOf(phone).getListener().onSignalStrengthsChanged(SignalStrengthBuilder.newBuilder().build());
        assertEquals(-73, GpsRssi.rssi);
    }

    private static CellInfo gsm(boolean serving, int dbm) {
        return CellInfoGsmBuilder.newBuilder().setRegistered(serving)
                .setCellSignalStrength(CellSignalStrengthGsmBuilder.newBuilder().setRssi(dbm).build()).build();
    }

    /**
     * Returns byte 11 of each queued 0x89 packet in queue order; bytes above 127 would come out
     * negative.
     */
    private static List<Integer> queuedEvents() {
        List<Integer> events = new ArrayList<>();
        for (Insist insist : Insister.insists)
            if (insist.packet[0] == (byte) 0x89)
                events.add((int) insist.packet[11]);
        return events;
    }

    private static ShadowNotificationManager notifications(SpmRig rig) {
        return shadowOf((NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Pumps the rig and checks for notification id every 20 ms for up to 10 s, then fails with
     * AssertionError.
     */
    private static Notification awaitNotification(SpmRig rig, int id) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            rig.pump();
            Notification notification = notifications(rig).getNotification(id);
            if (notification != null)
                return notification;
        }
        throw new AssertionError("no notification " + id);
    }

    private static int countPackets(SpmRig rig, int type, int expected) {
        int count = 0;
        while (count < expected && rig.server.await(type) != null)
            count++;
        return count;
    }

    /** A circle packet (0x7E): flags at 19, center, radius in metres, flags2 (bit 4: registration region). */
    static byte[] circle(String name, int flags, int flags2, double lat, double lon, int radius) {
        // Latitude and longitude go to 24 and 28 and the radius to 32. For example, 32.1 × 360000
        // = 11556000.
        byte[] packet = entity(0x7E, name, 46, 24, (long) (360000 * lat), (long) (360000 * lon), radius);
        packet[19] = (byte) flags;
        packet[45] = (byte) flags2;
        return packet;
    }

    /** [type, id, name at 10, flags at 19, timestamp at 20, then 4-byte words from offset]. */
    static byte[] entity(int type, String name, int length, int offset, long... words) {
        byte[] packet = new byte[length];
        packet[0] = (byte) type;
        System.arraycopy(InfoForUser.myId, 0, packet, 1, 9);
        System.arraycopy(name.getBytes(), 0, packet, 10, name.length());
        // The mask clears the sign bit, leaving a non-negative 31-bit timestamp.
        Lib.L2B(System.nanoTime() & 0x7FFFFFFF, packet, 20);
        for (int i = 0; i < words.length; i++)
            Lib.L2B(words[i], packet, offset + 4 * i);
        return packet;
    }

    /** The coordinates packet (0x7A polygon, 0x78 line) for entity: all from index 0, absolute. */
    static byte[] coordinates(int type, byte[] entity, double... latLon) {
        byte[] packet = new byte[18 + 4 * latLon.length];
        packet[0] = (byte) type;
        System.arraycopy(InfoForUser.myId, 0, packet, 1, 9);
        // Byte 11 counts pairs, so six values give 3, in a packet of 18 + 24 = 42 bytes.
        packet[11] = (byte) (latLon.length / 2);
        // The entity's timestamp bytes 20–23 are copied to 12–15, tying the coordinates to that
        // entity.
        System.arraycopy(entity, 20, packet, 12, 4);
        for (int i = 0; i < latLon.length; i++)
            Lib.L2B((long) (360000 * latLon[i]), packet, 18 + 4 * i);
        return packet;
    }

    /**
     * Returns a new array with the bytes of a followed by those of b.
     */
    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
