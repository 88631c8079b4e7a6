/*
 * Tests the first-run path: the registration form, the code gate, the server list, the settings
 * screen and the approval screen. Each screen is its own Robolectric activity, and next() builds
 * whichever activity the previous one started, with that intent. The server list reads a JSON tree
 * from a file named by a system property. Pon settings send their HTTP calls to a
 * RegistrationServer; reset() posts the async tasks to the main looper, so idle() runs them in
 * order. Static fields on UserSettingActivity and Lib, the system property and the server are
 * reset around each test.
 */
package com.syrelio.isr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.os.PowerManager;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syrelio.isr.host.RegistrationServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // the settings screen's buttons are the last row of its list
public class RegistrationFlowTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Created on first use by ponSettings and stopped in cleanUp.
     */
    private RegistrationServer server;

    @Before
    public void reset() {
        // Static settings state from an earlier test would otherwise be reused.
        UserSettingActivity.orgList.clear();
        UserSettingActivity.OrgId = null;
        UserSettingActivity.CellProviderId = null;
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        shadowOf(tm).setDeviceId("356938035643809");
        // The SIM operator name is looked up among the providers; unknownCellProviderIsReported
        // replaces it to make the lookup fail.
        shadowOf(tm).setSimOperatorName("Cellnet");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // the settings screen's HTTP calls run on the main looper, in order, when it is idled
        ShadowPausedAsyncTask.overrideExecutor(command -> new Handler(Looper.getMainLooper()).post(command));
    }

    @After
    public void cleanUp() {
        if (server != null)
            server.stop();
        // The property and Lib.context are set by some tests and would leak into the next.
        System.clearProperty("firebase.database.file");
        Lib.context = null;
    }

    @Test
    public void registrationStoresDetailsAndOpensCodeGate() {
        // With nothing stored, MainActivity starts registration first, and next() builds it.
        Activity registration = next(Robolectric.buildActivity(MainActivity.class).create().get());
        fill(registration, "Dana", "Levi", "0501234567", "42");
        registration.findViewById(R.id.registrationBtn).performClick();

        assertEquals("Dana", prefs.getString("driverFirstName", ""));
        assertEquals("Levi", prefs.getString("driverLastName", ""));
        assertEquals("0501234567", prefs.getString("driverPonNum", ""));
        assertEquals("42", prefs.getString("driverCod", ""));
        // The button stores all four fields and then starts the code gate.
        assertTrue(next(registration) instanceof entrecod);
    }

    @Test
    public void emptyFieldShowsWarning() {
        Activity registration = Robolectric.buildActivity(Registration.class).setup().get();
        fill(registration, "Dana", "Levi", "", "42");
        registration.findViewById(R.id.registrationBtn).performClick();

        assertEquals(View.VISIBLE, registration.findViewById(R.id.warning).getVisibility());
        assertNull(shadowOf(registration).getNextStartedActivity());
        // An empty field stops the button before anything is stored.
        assertFalse(prefs.contains("driverFirstName"));
    }

    @Test
    public void rightCodeOpensServerListAndBackReturnsToRegistration() {
        Activity gate = Robolectric.buildActivity(entrecod.class).setup().get();
        ((EditText) gate.findViewById(R.id.passwordReg)).setText("a43q1");
        // The right code opens the server list and finishes the gate.
        gate.findViewById(R.id.codOk).performClick();
        assertEquals(setIpserver.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());

        gate = Robolectric.buildActivity(entrecod.class).setup().get();
        // Back opens the registration form again.
        gate.findViewById(R.id.backToReg).performClick();
        assertEquals(Registration.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongCodeShowsError() {
        Activity gate = Robolectric.buildActivity(entrecod.class).setup().get();
        ((EditText) gate.findViewById(R.id.passwordReg)).setText("a43Q1");
        // This code differs from the accepted one only in the case of one letter, so the check is
        // case-sensitive.
        gate.findViewById(R.id.codOk).performClick();

        assertEquals(View.VISIBLE, gate.findViewById(R.id.errorcod).getVisibility());
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertFalse(gate.isFinishing());
    }

    @Test
    public void chosenServerIsStoredAndMainActivityStartsService() throws Exception {
        // The SIM's operator maps to provider 3. Entry "b" has provider 3 but is left out of the
        // list, and "c" has another provider, so only "a" is listed.
        firebase("{\"cell_providers\": {\"Cellnet\": 3}, \"ipserver\": {"
                + "\"a\": {\"CellProviderId\": 3, \"IpServer\": \"127.0.0.1\"},"
                + "\"b\": {\"CellProviderId\": 3, \"IpServer\": \"0\"},"
                + "\"c\": {\"CellProviderId\": 4, \"IpServer\": \"localhost\"}}}");
        Activity list = Robolectric.buildActivity(setIpserver.class).setup().get();
        // Idling runs the list's load.
        shadowOf(Looper.getMainLooper()).idle();
        ListView servers = list.findViewById(R.id.ipserver_list);
        assertEquals(1, servers.getAdapter().getCount());
        servers.getAdapter().getView(0, null, servers).findViewById(R.id.radioButtonIp).performClick();
        // Choosing the entry and finishing stores its address, sets activity_registration and
        // turns dynamic_ip off.
        list.findViewById(R.id.finshIp).performClick();

        assertEquals("127.0.0.1", prefs.getString("ipServerConfig", ""));
        assertTrue(prefs.getBoolean("activity_registration", false));
        assertFalse(prefs.getBoolean("dynamic_ip", true));
        // Ready the device first, so MainActivity's onResume reaches the point of starting the
        // service.
        readyDevice();
        assertTrue(next(list) instanceof MainActivity);
        assertEquals(SpmMainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void noProviderEntryLeavesServerListEmpty() throws Exception {
        // The SIM's operator has no entry in cell_providers, so no server matches.
        firebase("{\"cell_providers\": {\"Othernet\": 3}, \"ipserver\": {\"a\": {\"CellProviderId\": 3, \"IpServer\": \"127.0.0.1\"}}}");
        Activity list = Robolectric.buildActivity(setIpserver.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, ((ListView) list.findViewById(R.id.ipserver_list)).getAdapter().getCount());
    }

    @Test
    public void tubSettingsFromMenuContinueOrExitToMainActivity() {
        prefs.edit().putString("ipServerConfig", "127.0.0.1").putString("TubPon", "Tub").putBoolean("dontDisplayLogin", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
        UserSettingActivity settings = settingsFromMenu(main);

        // In Tub mode, registering only sets authorized and starts MainActivity; no HTTP call is
        // made.
        settings.findViewById(R.id.registrationButton).performClick();
        assertTrue(prefs.getBoolean("authorized", false));
        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        settings.findViewById(R.id.exitButton).performClick();
        // Exit finishes with result IP_SERVER_ADDRESS; handing that result back to MainActivity
        // makes it start the service.
        assertEquals(MainActivity.IP_SERVER_ADDRESS, shadowOf(settings).getResultCode());
        assertTrue(settings.isFinishing());
        shadowOf(main).receiveResult(new Intent(main, UserSettingActivity.class), shadowOf(settings).getResultCode(), null);
        assertEquals(SpmMainService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void ponSettingsSendRegistrationAndStoreAssignedServer() throws Exception {
        UserSettingActivity settings = ponSettings("0501234567");
        settings.findViewById(R.id.registrationButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The address of the chosen organization replaces the configured one, and the approval
        // screen opens.
        assertEquals("127.0.0.2", prefs.getString("ipServerConfig", ""));
        assertEquals(AuthenticationActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyPhoneIsNotSent() throws Exception {
        UserSettingActivity settings = ponSettings("");
        settings.findViewById(R.id.registrationButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // With an empty phone the error shows, nothing is sent, and the configured address stays.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.failerReg).getVisibility());
        assertEquals("127.0.0.1", prefs.getString("ipServerConfig", ""));
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void stationChosenOnAnEarlierRunIsSent() throws Exception {
        // A station stored on an earlier run is still sent when the settings open again.
        prefs.edit().putString("station", "0.North").commit();
        UserSettingActivity settings = ponSettings("0501234567");
        settings.findViewById(R.id.registrationButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("127.0.0.2", prefs.getString("ipServerConfig", ""));
    }

    @Test
    public void settingsOpenedAgainListEachStationOnce() throws Exception {
        ponSettings("0501234567");
        // The settings open twice, so a list that kept growing across openings would show
        // duplicate stations.
        ListPreference station = (ListPreference) ponSettings("0501234567").settingsFragment.findPreference("station");
        assertEquals(1, station.getEntryValues().length);
    }

    @Test
    public void placeholderStationWithoutListIsNotSent() {
        // No RegistrationServer is started here, and choosing the list's first entry is rejected
        // before sending, with the error shown.
        prefs.edit().putString("ipServerConfig", "127.0.0.1").putString("TubPon", "Pon").putBoolean("dontDisplayLogin", true).commit();
        UserSettingActivity settings = settingsFromMenu(Robolectric.buildActivity(MainActivity.class).create().get());
        ListPreference station = (ListPreference) settings.settingsFragment.findPreference("station");
        station.setValue(station.getEntryValues()[0].toString());
        settings.findViewById(R.id.registrationButton).performClick();

        assertEquals(View.VISIBLE, settings.findViewById(R.id.failerReg).getVisibility());
    }

    @Test
    public void unknownCellProviderIsReported() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperatorName("Othernet");
        UserSettingActivity settings = ponSettings("0501234567");
        settings.findViewById(R.id.registrationButton).performClick();

        TextView message = settings.findViewById(R.id.failerReg);
        assertEquals(View.VISIBLE, message.getVisibility());
        // The message names the unmatched operator.
        assertEquals("Cell Provider Othernet is not available", message.getText().toString());
    }

    @Test
    public void authenticationSaysAwaitingApprovalAndCloses() {
        Activity authentication = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        TextView text = authentication.findViewById(R.id.textView);
        // The approval text must be shown, not just set.
        assertTrue(text.isShown() && text.getText().toString().contains("ממתינה לאישור"));
        authentication.findViewById(R.id.closeButton).performClick();
        assertTrue(authentication.isFinishing());
    }

    private UserSettingActivity ponSettings(String phone) throws Exception {
        // One server per test, reused when ponSettings is called again. Its provider name differs
        // from the SIM operator name only in case, so registration succeeds only if the lookup
        // ignores case.
        if (server == null)
            server = new RegistrationServer("{\"organizations\": [{\"OrgId\": \"7\", \"OrgName\": \"North\", \"IpServer\": \"127.0.0.2\"}],"
                    + " \"providers\": [{\"Id\": \"3\", \"Name\": \"cellnet\"}]}");
        // Everything Pon settings need is stored; only the phone varies between tests.
        prefs.edit().putString("ipServerConfig", "127.0.0.1").putString("TubPon", "Pon").putBoolean("dontDisplayLogin", true).putString("driverFirstName", "Dana").putString("driverLastName", "Levi")
                .putString("driverPonNum", phone).putString("driverCod", "42").commit();
        UserSettingActivity settings = settingsFromMenu(Robolectric.buildActivity(MainActivity.class).create().get());
        ListPreference station = (ListPreference) settings.settingsFragment.findPreference("station");
        // The first station value joins 0 and the organization name with a dot.
        assertEquals("0.North", station.getEntryValues()[0].toString());
        station.setValue("0.North");
        return settings;
    }

    private UserSettingActivity settingsFromMenu(MainActivity main) {
        // The menu item opens the settings for a result with IP_SERVER_ADDRESS; idling then lets
        // their loading run.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        assertEquals(MainActivity.IP_SERVER_ADDRESS, shadowOf(main).getNextStartedActivityForResult().requestCode);
        UserSettingActivity settings = (UserSettingActivity) next(main);
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /** Builds the activity that {@code from} started last, as the system would. */
    private static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // Building with the started intent passes its extras on; an unknown class fails the
            // test.
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void fill(Activity registration, String first, String last, String phone, String code) {
        ((EditText) registration.findViewById(R.id.firstName)).setText(first);
        ((EditText) registration.findViewById(R.id.lastName)).setText(last);
        ((EditText) registration.findViewById(R.id.phoneNumber)).setText(phone);
        ((EditText) registration.findViewById(R.id.code)).setText(code);
    }

    private void firebase(String tree) throws Exception {
        // newFile fails if the name already exists, so this is called at most once per test.
        File file = folder.newFile("tree.json");
        Files.write(file.toPath(), tree.getBytes(StandardCharsets.UTF_8));
        System.setProperty("firebase.database.file", file.getPath());
    }

    /** What MainActivity.onResume asks of the device before it starts the service (the service itself is not run here). */
    private void readyDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.FOREGROUND_SERVICE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // Binding to the service returns a Messenger binder, so bindService succeeds without
        // running the service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpmMainService.class),
                new Messenger(new Handler(Looper.getMainLooper())).getBinder());
        Lib.context = app; // set by the service as it starts, read once MainActivity is bound to it
    }
}
