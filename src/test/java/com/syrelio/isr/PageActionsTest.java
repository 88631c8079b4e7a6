/*
 * Tests the actions that MainActivity's page calls through jsInterface, in Robolectric and with
 * the service left unbound. start() builds the activity in a chosen mode with its whole permission
 * chain granted. Each test then calls an action as the page would and reads the result from
 * started intents, preferences, dialogs, the sounds recorded in played, or the javascript: URLs
 * that pushes() collects from the web view. resetStatics clears static fields that the actions
 * set, so that they don't carry into later tests. The last test runs the app against a server
 * through SpmRig, because those actions become pin relay packets.
 */
package com.syrelio.isr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.syrelio.isr.LoginSMS.LoginSmsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class PageActionsTest {

    /**
     * Argument array for actions that take none.
     */
    private static final String[] NONE = {};
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Every media source the app asks the MediaPlayer shadow about, in order, recorded by the
     * provider that start() installs.
     */
    private final List<DataSource> played = new ArrayList<>();

    /** MainActivity in the given mode, past onResume's permission chain, its page loaded. */
    private MainActivity start(String tubPon) throws Exception {
        // LocalBroadcastManager's instance outlives a test, with the receivers of earlier activities.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // Setting the static singleton field to null makes the next getInstance build a new
        // manager with no receivers left from earlier activities.
        instance.setAccessible(true);
        instance.set(null, null);
        // Every permission onResume asks for is granted, and battery optimization is ignored, so
        // its chain goes on to load the page instead of stopping at a request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // The mode is stored before the activity is built, which makes it open that mode's page,
        // as eachModeLoadsItsPage shows.
        prefs.edit().putString("ipServerConfig", "127.0.0.1").putString("TubPon", tubPon).putBoolean("dontDisplayLogin", true).commit();
        // The page's own actions need no service: it stays unbound.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, SpmMainService.class));
        // Records each source and answers it with default media info.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo();
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted during setup, so the page has loaded when start returns.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** What reached the page since the last look, one javascript: url per push. */
    private List<String> pushes() {
        List<String> urls = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The URL loaded before the first task runs is the baseline, so only URLs loaded from here
        // on are returned.
        String last = shadowOf(MainActivity.myWebView).getLastLoadedUrl();
        // One task at a time, so each push is seen. Two loads within one task would show only the
        // second.
        while (!looper.isIdle()) {
            looper.runOneTask();
            String url = shadowOf(MainActivity.myWebView).getLastLoadedUrl();
            // Compares by identity, not equals, so a second load of an equal but newly built URL
            // still counts.
            if (url != last)
                urls.add(url);
            last = url;
        }
        return urls;
    }

    private static String push(String name, String message) {
        // For example, push("loadBack", "") gives javascript:androidCallBack(`loadBack`,``).
        return "javascript:androidCallBack(`" + name + "`,`" + message + "`)";
    }

    private DataSource sound(int raw) {
        // The android.resource URI of a raw resource, in the same form as the sources recorded in
        // played.
        return DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + raw);
    }

    private void event(int type, String... message) {
        // A local "spm-event" broadcast carrying an int type and a string array message, which the
        // activity's receiver gets when the looper runs.
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("spm-event").putExtra("type", type).putExtra("message", message));
    }

    private static boolean back(MainActivity main) {
        // Returns whether the activity consumed the back key.
        return main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the latest dialog has been dismissed, rather than reading stale text.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.dialogContent)).getText().toString();
    }

    private void installLaunchable(String packageName) {
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        // The MAIN/LAUNCHER filter makes the package resolve as a launchable app, so the
        // navigation action finds it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    @After
    public void resetStatics() {
        // Static fields that the page's actions set; left as they are, they would leak into later
        // tests.
        Insister.insists = null;
        InfoForUser.currentPosition = null;
        InfoForUser.myName = "";
        FileTools.isMultimedia = false;
    }

    @Test
    public void eachModeLoadsItsPage() throws Exception {
        // Each row pairs a TubPon value with the asset page that mode loads.
        String[][] modes = {{"Tub", "newTab.html"}, {"Pon", "newPon.html"}, {"A2270", "A2270.html"}};
        for (String[] mode : modes) {
            start(mode[0]);
            assertEquals("file:///android_asset/" + mode[1], shadowOf(MainActivity.myWebView).getLastLoadedUrl());
            // The "\\A" delimiter reads the whole asset as one token.
            assertTrue(new Scanner(app.getAssets().open(mode[1])).useDelimiter("\\A").next().contains("<script src=\"page.js\">"));
        }
        String script = new Scanner(app.getAssets().open("page.js")).useDelimiter("\\A").next();
        assertTrue(script.contains("function androidCallBack(name, message)") && script.contains("function androidLog(name, message)"));
    }

    @Test
    public void navigatingToItsOwnPageKeepsTheLayout() throws Exception {
        String[][] modes = {{"Tub", MainActivity.INDEX_TAB}, {"Pon", MainActivity.INDEX_PON}};
        for (String[] mode : modes) {
            start(mode[0]);
            // False means the web view loads its own page's URL itself, and the stored mode stays
            // as it was.
            assertFalse(shadowOf(MainActivity.myWebView).getWebViewClient().shouldOverrideUrlLoading(MainActivity.myWebView, mode[1]));
            assertEquals(mode[0], prefs.getString("TubPon", ""));
        }
    }

    @Test
    public void backKeyReachesThePageAndTheActivityStays() throws Exception {
        MainActivity main = start("Tub");

        assertTrue(back(main));
        // Back goes to the page as a single loadBack push with an empty message.
        assertEquals(Arrays.asList(push("loadBack", "")), pushes());
        assertFalse(main.isFinishing());
    }

    @Test
    public void pageAndEventsPlayTheirSounds() throws Exception {
        MainActivity main = start("Pon");

        // "3" plays the named sound. Event 218 with "fromApp" plays the future sound, and pushes()
        // runs the looper so the broadcast is delivered.
        main.jsInterface.handleJs("3", new String[]{"voisbidSend"});
        event(218, "Herzl 1", "futureAddres", "fromApp");
        pushes();

        assertEquals(Arrays.asList(sound(R.raw.bidsent), sound(R.raw.future)), played);
        assertTrue(main.mediaPlayer.isPlaying());
    }

    @Test
    public void unknownSoundPlaysNothing() throws Exception {
        MainActivity main = start("Tub");

        main.jsInterface.handleJs("3", new String[]{"voisNone"});

        assertTrue(played.isEmpty());
        // No player is even created for an unknown name.
        assertNull(main.mediaPlayer);
    }

    @Test
    public void callNavigationAndAppsOpenFromThePage() throws Exception {
        MainActivity main = start("Tub");
        installLaunchable("com.waze");

        // "38" places a call. The tel: URI has a space after the colon.
        main.jsInterface.handleJs("38", new String[]{"0501234567"});
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel: 0501234567", call.getDataString());
        // "5" opens the installed navigation app with the coordinates and navigate=yes.
        main.jsInterface.handleJs("5", new String[]{"ll=32.08,34.78"});
        assertEquals("waze://?ll=32.08,34.78&navigate=yes", shadowOf(main).getNextStartedActivity().getDataString());
        // "28", "20" and "34" each open the store page of a fixed package.
        main.jsInterface.handleJs("28", NONE);
        assertEquals("market://details?id=com.teamviewer.quicksupport.market", shadowOf(main).getNextStartedActivity().getDataString());
        main.jsInterface.handleJs("20", NONE);
        assertEquals("market://details?id=com.isrtech.isrpay", shadowOf(main).getNextStartedActivity().getDataString());
        main.jsInterface.handleJs("34", NONE);
        assertEquals("market://details?id=com.MobileTornado.Main", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void callWithoutPermissionAsksForIt() throws Exception {
        MainActivity main = start("Tub");
        // Denied after start, so only the call action lacks the permission.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);

        main.jsInterface.handleJs("38", new String[]{"0501234567"});

        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(app.getString(R.string.requestEnableCallPon), dialogText());
        // Pressing OK on the dialog requests CALL_PHONE.
        ShadowDialog.getLatestDialog().findViewById(R.id.customDialogOk).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void brightnessAndVolumePanelFromThePage() throws Exception {
        MainActivity main = start("Tub");

        AudioManager audio = app.getSystemService(AudioManager.class);
        // Volume is set to 7 first, so the check below shows that "31" opens the panel without
        // changing it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);

        // "32" writes the given brightness to the system settings.
        main.jsInterface.handleJs("32", new String[]{"120"});
        main.jsInterface.handleJs("31", NONE);

        assertEquals(120, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void brightnessOutOfRangeIsIgnoredAndWithoutWriteSettingsAsked() throws Exception {
        MainActivity main = start("Tub");
        // 255 is accepted as the top value; 256 and -1 are then ignored and it stays 255.
        main.jsInterface.handleJs("32", new String[]{"255"});

        main.jsInterface.handleJs("32", new String[]{"256"});
        main.jsInterface.handleJs("32", new String[]{"-1"});
        assertEquals(255, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));

        // With the WRITE_SETTINGS op errored, "32" leaves brightness at 255 and shows a dialog
        // asking for the permission.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
        main.jsInterface.handleJs("32", new String[]{"10"});
        assertEquals(255, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(app.getString(R.string.requestEnableWriteSettiong), dialogText());
    }

    @Test
    public void keyboardFocusHoldsBackPushesUntilCleared() throws Exception {
        MainActivity main = start("Tub");

        // "19" with "TRUE" holds back the pushes to the page, so back pushes nothing; "yes" does
        // not count as true, and back reaches the page again.
        main.jsInterface.handleJs("19", new String[]{"TRUE"});
        back(main);
        assertTrue(pushes().isEmpty());

        main.jsInterface.handleJs("19", new String[]{"yes"});
        back(main);
        assertEquals(Arrays.asList(push("loadBack", "")), pushes());
    }

    @Test
    public void driverOptionsAndOrderInfoComeBackOnStatusRequest() throws Exception {
        MainActivity main = start("Tub");

        // "30" takes a key:value pair, stores it as a boolean preference and returns it as JSON.
        // "45" sets the order info button. "1" asks for the status, which brings both back.
        main.jsInterface.handleJs("30", new String[]{"addDing:true"});
        main.jsInterface.handleJs("45", new String[]{"show"});
        main.jsInterface.handleJs("1", NONE);

        List<String> pushes = pushes();
        assertTrue(pushes.contains(push("setDriverOp", "{\"addDing\":\"true\"}")));
        // The button value comes back with a trailing newline.
        assertTrue(pushes.contains(push("setOrderInfoBtn", "show\n")));
        assertTrue(prefs.getBoolean("addDing", false));

        // Event 132 with "newMsg" pushes loadNewMsg with the text and plays beep, then msgacked.
        event(132, "hello", "newMsg");
        List<String> messages = pushes();
        messages.removeIf(url -> !url.contains("`loadNewMsg`")); // the additionals' web answer may arrive now
        assertEquals(Arrays.asList(push("loadNewMsg", "hello")), messages);
        assertEquals(Arrays.asList(sound(R.raw.beep), sound(R.raw.msgacked)), played);
    }

    @Test
    public void orderIdMyIpLoginAndLogFlagFromThePage() throws Exception {
        MainActivity main = start("Tub");
        // Tokens are stored first, so the logout below can be seen to clear both.
        prefs.edit().putString("jwtToken", "t1").putString("refreshToken", "r1").commit();

        // "39" takes JSON and stores its dispatchId as OrderId.
        main.jsInterface.handleJsPermanentClient("39", new String[]{"{\"dispatchId\":\"D77\"}"});
        // "6" pushes myIp, starting with the device id and holding the version and the server
        // address between commas.
        main.jsInterface.handleJs("6", NONE);
        main.jsInterface.handleJsLogAction("43", true);
        // With false, only the tokens are cleared. The concatenation is empty only if both keys
        // are gone, not merely defaulted to "x".
        main.jsInterface.handleJsLogIn(false);

        assertEquals("D77", prefs.getString("OrderId", ""));
        String myIp = pushes().get(0);
        assertTrue(myIp, myIp.startsWith("javascript:androidCallBack(`myIp`,`" + new String(InfoForUser.myId) + ","));
        assertTrue(myIp, myIp.contains("," + MainActivity.Version + ",") && myIp.contains(",127.0.0.1,"));
        assertTrue(prefs.getBoolean("sendLog", false));
        assertEquals("", prefs.getString("jwtToken", "x") + prefs.getString("refreshToken", "x"));

        // With true, the SMS login screen opens and this activity finishes.
        main.jsInterface.handleJsLogIn(true);
        assertEquals(LoginSmsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void nameRequestAndTextCommandsReachTheServerAsPinRelays() throws Exception {
        // SpmRig runs the app against a server, so these actions can be seen as pin relay texts.
        try (SpmRig rig = new SpmRig()) {
            InfoForUser.myName = "Dan";
            rig.main.jsInterface.handleJs("18", NONE);
            rig.main.jsInterface.handleJs("12", new String[]{"Taxi,Ping"});
            rig.main.jsInterface.handleJs("54", new String[]{"North"});
            // "40" and "41" join their two arguments with semicolons, each followed by one:
            // "BidTMC;7;120;".
            rig.main.jsInterface.handleJs("40", new String[]{"7", "120"});
            rig.main.jsInterface.handleJs("41", new String[]{"7", "3"});
            // "36" sends the order id with the name set above: "TripACKDr,D77,Dan".
            rig.main.jsInterface.handleJs("36", new String[]{"D77"});
            rig.main.jsInterface.handleJs("4", new String[]{"1234"});
            rig.main.jsInterface.handleJs("55", NONE);

            // the name request's text is one of Lib's hidden strings
            assertNotNull(rig.server.await(packet -> (packet[0] & 0xFF) == 0xD8 && packet.length == 41));
            for (String text : Arrays.asList("Taxi,Ping", "DIRECTION,North", "BidTMC;7;120;", "TrkTMC;7;3;",
                    "TripACKDr,D77,Dan", "Taxi,LogInAttempt,1234", "Taxi,smallQuery,Off"))
                assertEquals(text, rig.server.awaitText(text));
            // "55" also pushes smallQuery with the same value to the page.
            assertEquals("Off", rig.awaitPage("smallQuery"));
        }
    }
}
