/*
 * Sets up activity tests against the web hosts. prefs() grants the permissions, starts WebHosts
 * with the DATA fixture, binds in SpmMainService's place a Messenger whose main-looper handler
 * only records each message's arg1 in toService, and sets the app statics and server preferences.
 * Tests then start activities with start or main and wait with until, started and page, each of
 * which runs the main looper or reads what Robolectric recorded.
 */
package com.syrelio.isr;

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
import android.preference.PreferenceManager;

import com.syrelio.isr.host.WebHosts;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared setup for the tests against the web stand-ins. */
final class Web {

    static final String CIVIL_ID = "123456782", PHONE = "0501234567";
    /**
     * One driver matches CIVIL_ID and PHONE; orders 77 and 79 lie far in the future and 78 in the
     * past, and 77 and 78 belong to taxi T1, the name given to InfoForUser.myName.
     */
    static final String DATA = "{drivers: [{civilId: '" + CIVIL_ID + "', phone: '" + PHONE + "', birthDate: '1980-03-05',"
            + " firstName: 'Dana', lastName: 'Levi', enabled: true, paid: true}],"
            + " orders: [{id: '77', taxiName: 'T1', station: 'Rom', time: '2099-01-01T08:00', passengers: [{name: 'Avi'}]},"
            + " {id: '78', taxiName: 'T1', station: 'Rom', time: '2020-05-01T10:00'},"
            + " {id: '79', taxiName: 'T2', station: 'Rom', time: '2099-01-01T09:00'}],"
            + " additionals: {Rom: [{id: 'a-1', name: 'מושב בטיחות'}]}}";

    /**
     * The arg1 of each message MainActivity sends the service, in order; each prefs call empties
     * it.
     */
    static final List<Integer> toService = new ArrayList<>();

    static SharedPreferences prefs() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        try {
            WebHosts.start();
            WebHosts.load(DATA);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // the service's part: its binder takes MainActivity's messages, Lib gets the context
        toService.clear();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SpmMainService.class),
                new Messenger(new Handler(Looper.getMainLooper(), m -> toService.add(m.arg1))).getBinder());
        // Lib.context is set here because no service starts to set it.
        Lib.context = app;
        Lib.organization = "Rom";
        InfoForUser.myName = "T1";
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putString("ipServerConfig", "127.0.0.1").putString("TubPon", "Tub").commit();
        return prefs;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static MainActivity main() {
        return start(MainActivity.class, null);
    }

    /** The next started activity, checked to be of this type. */
    static Intent started(Class<?> type) {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // started activity in turn.
        assertTrue("expected " + type.getSimpleName() + ", got " + next, next != null && type.getName().equals(next.getComponent().getClassName()));
        return next;
    }

    /** Runs the main looper until the condition holds (Volley delivers there), for at most 10 s. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // idle runs every task now due on the main looper, which is where the condition's
            // answers arrive.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the page to be called back with this name, and gives the message (taken once). */
    static String page(String name) {
        String prefix = "javascript:androidCallBack(`" + name + "`,`";
        // String.valueOf turns a null URL into the text null, so the wait works before anything
        // has been loaded.
        until(() -> String.valueOf(shadowOf(MainActivity.myWebView).getLastLoadedUrl()).startsWith(prefix));
        String url = shadowOf(MainActivity.myWebView).getLastLoadedUrl();
        // Loading about:blank replaces the last URL, so the same callback cannot be taken twice.
        MainActivity.myWebView.loadUrl("about:blank");
        // Drops the prefix and the last two characters, the closing backtick and parenthesis.
        return url.substring(prefix.length(), url.length() - 2);
    }
}
