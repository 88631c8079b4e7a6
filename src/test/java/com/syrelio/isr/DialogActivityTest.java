package com.syrelio.isr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seldatra.nfccardreader.api.NFCServiceListener;
import com.seldatra.nfccardreader.api.reader.NFCCreditCardReaderProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EmvCardStandIn.class)
public class DialogActivityTest {
    private Application app;
    private final List<Integer> serviceMessages = new ArrayList<>();
    private MainActivity main;

    @Before
    @After
    public void resetStatics() {
        app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(NFCCreditCardReaderProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        MainActivity.hasLocation = true; // so the wait for a fix that a GPS result starts ends at once
        MainActivity.keybord = false;
    }

    /** MainActivity past its permission chain, bound to a service that records the messages it gets. */
    private void startMain(String tubPon) {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ipServerConfig", "127.0.0.1").putString("TubPon", tubPon).putBoolean("dontDisplayLogin", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        Messenger service = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                serviceMessages.add(msg.arg1);
            }
        });
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpmMainService.class), service.getBinder());
        Lib.context = app; // as the service sets it when it starts
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        serviceMessages.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void serviceEvent(int type) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("spm-event").putExtra("type", type));
        idle();
    }

    private IntentForResult dialogStarted(int dialogType, int requestCode) {
        IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DialogActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(dialogType, started.intent.getIntExtra("dialogType", 0));
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    private static DialogActivity open(IntentForResult started) {
        return Robolectric.buildActivity(DialogActivity.class, started.intent).setup().get();
    }

    private void click(DialogActivity dialog, int button, IntentForResult started) {
        dialog.findViewById(button).performClick();
        returnResult(started, dialog);
    }

    private void returnResult(IntentForResult started, DialogActivity dialog) {
        assertTrue(dialog.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        idle();
    }

    private String lastPageCall() {
        idle();
        return shadowOf(MainActivity.myWebView).getLastLoadedUrl();
    }

    private void tagDiscovered(Intent intent) throws Exception {
        tagSent(intent);
        cardRead();
    }

    /** The system's side of foreground dispatch: the tag goes to the pending intent's service. */
    private void tagSent(Intent intent) throws Exception {
        shadowOf(app).clearStartedServices();
        shadowOf(NfcAdapter.getDefaultAdapter(app)).getIntent().send(app, 0, intent);
        Intent delivered = shadowOf(app).getNextStartedService();
        // Not to be restarted with no intent and no reader once its process has gone.
        assertEquals(Service.START_NOT_STICKY,
                Robolectric.buildService(NFCServiceListener.class, delivered).create().get().onStartCommand(delivered, 0, 1));
    }

    private static void cardRead() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals("nfc-card-read"))
                thread.join();
        idle();
    }

    private static Intent withTag(Tag tag) {
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag);
    }

    @Test
    public void gpsOffDialogOpensLocationSettingsAndTheServiceIsAskedForLocation() {
        startMain("Tub");
        serviceEvent(13);
        IntentForResult started = dialogStarted(1, 0);
        serviceEvent(13);
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        DialogActivity dialog = open(started);

        click(dialog, R.id.openGpsSettingsButton, started);

        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
        assertEquals(Arrays.asList(13, 12), serviceMessages);
    }

    @Test
    public void cancelledGpsDialogOpensAgainOnTheNextGpsOff() {
        startMain("Tub");
        serviceEvent(13);
        IntentForResult started = dialogStarted(1, 0);

        click(open(started), R.id.cancelGpsSettingsButton, started);

        assertTrue(serviceMessages.isEmpty());
        serviceEvent(13);
        dialogStarted(1, 0);
    }

    @Test
    public void networkLostDialogOpensDeviceSettings() {
        startMain("Tub");
        serviceEvent(16);
        IntentForResult started = dialogStarted(3, 5);

        click(open(started), R.id.openSettingsButton, started);

        assertEquals(new ComponentName("com.android.settings", "com.android.settings.Settings"),
                shadowOf(main).getNextStartedActivity().getComponent());
    }

    @Test
    public void networkRecoveredClosesTheDialogAndALaterLossOpensItAgain() {
        startMain("Tub");
        serviceEvent(16);
        IntentForResult started = dialogStarted(3, 5);
        DialogActivity dialog = open(started);

        serviceEvent(17);

        returnResult(started, dialog);
        serviceEvent(16);
        dialogStarted(3, 5);
    }

    @Test
    public void confirmedCloseFromThePageClosesTheAppAndResetsTheTripInPonMode() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("currentStatus", 2).putString("newBid", "7").commit();
        startMain("Pon");
        main.jsInterface.handleJs("35", new String[0]);
        IntentForResult started = dialogStarted(2, 20);

        click(open(started), R.id.confirmCloseAppButton, started);

        assertTrue(main.isFinishing());
        assertEquals(-1, PreferenceManager.getDefaultSharedPreferences(app).getInt("currentStatus", 0));
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("newBid", null));
        assertTrue(serviceMessages.contains(17));
    }

    @Test
    public void tabletBlocksThePageCloseButTheServerCanAskAndCancelKeepsTheAppRunning() {
        startMain("Tub");
        main.jsInterface.handleJs("35", new String[0]);
        assertNull(shadowOf(main).peekNextStartedActivityForResult());

        serviceEvent(99);
        IntentForResult started = dialogStarted(2, 20);
        click(open(started), R.id.cancelCloseAppButton, started);

        assertFalse(main.isFinishing());
    }

    @Test
    public void cardHeldToTheNfcDialogReachesThePage() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        startMain("Tub");
        main.jsInterface.handleJsPermanentClient("53", new String[0]);
        assertEquals("javascript:androidCallBack(`deviceHaveNFC`,`true`)", lastPageCall());
        main.jsInterface.handleJs("20", new String[]{"45.00"});
        IntentForResult started = dialogStarted(4, 0);
        DialogActivity dialog = open(started);
        assertSame(dialog, shadowOf(NfcAdapter.getDefaultAdapter(app)).getEnabledActivity());

        tagDiscovered(withTag(EmvCardStandIn.hold("4580123456789012", "2812", 2)));
        assertEquals("הכרטיס הורחק מהר מדי, הצמד שוב", ((TextView) dialog.findViewById(R.id.textView8)).getText().toString());
        assertFalse(dialog.isFinishing());
        tagSent(withTag(EmvCardStandIn.hold("4580123456789012", "2812", 99)));
        // The screen is not held while the card is read.
        assertEquals("קורא כרטיס...", ((TextView) dialog.findViewById(R.id.textView8)).getText().toString());
        cardRead();

        assertEquals("javascript:androidCallBack(`nfcCreditCard`,`4580123456789012;12/28`)", lastPageCall());
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        returnResult(started, dialog);
        assertTrue(serviceMessages.isEmpty()); // not taken for "GPS settings opened"
    }

    @Test
    public void pageLearnsADeviceWithoutNfcHasNone() {
        startMain("Tub");
        main.jsInterface.handleJsPermanentClient("53", new String[0]);
        assertEquals("javascript:androidCallBack(`deviceHaveNFC`,`false`)", lastPageCall());
    }

    @Test
    public void readerReportsIntentsAndCardsItCannotRead() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        startMain("Tub");
        main.jsInterface.handleJs("20", new String[]{"45.00"});
        open(dialogStarted(4, 0));
        List<String> events = new ArrayList<>();
        NFCCreditCardReaderProvider.getInstance().listenToCreditCardPlaced(e ->
                events.add(e.getStatus() + (e.getException() == null ? "" : " " + e.getException().getMessage())));

        tagDiscovered(new Intent());
        tagDiscovered(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED));
        tagDiscovered(withTag(ShadowNfcAdapter.createMockTag()));
        tagDiscovered(withTag(EmvCardStandIn.hold("4580123456789012", "2812", 2)));
        tagDiscovered(withTag(EmvCardStandIn.hold("4580123456789012", "", 99))); // track 2 without an expiry

        assertEquals(Arrays.asList("READING", "INVALID NO_ACTION_IN_NFC_INTENT", "READING", "INVALID FAILED_TO_FETCH_NFC_TAG",
                "READING", "UNSUPPORTED_CARD", "READING", "MOVED_TOO_FAST", "READING", "UNSUPPORTED_CARD"), events);
    }
}
