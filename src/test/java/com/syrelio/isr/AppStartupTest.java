/*
 * Robolectric tests drive the app's first screens: each seeds default shared preferences
 * ("ipServerConfig", "TubPon"), builds an activity, clicks dialog buttons and checks the started
 * intents, the requested permissions and whether the activity is finishing. The stored values
 * choose MainActivity's path. With no server it goes to Registration. With a server but no layout
 * it goes to activityTab_Pon. With both it moves on to the permission dialogs or the Play services
 * prompt. Each test writes the preferences its path needs and expects none left over from another
 * test.
 */
package com.syrelio.isr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.syrelio.isr.databinding.CustomDialogBinding;
import com.syrelio.isr.host.PlayServicesDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class AppStartupTest {

    @Test
    public void tubChoiceIsStoredAndOpensMainActivity() {
        // setup() runs create, start and resume, so the button is laid out and the click reaches
        // its listener.
        activityTab_Pon choice = Robolectric.buildActivity(activityTab_Pon.class).setup().get();
        choice.findViewById(R.id.buttonTub).performClick();

        assertEquals("Tub", PreferenceManager.getDefaultSharedPreferences(choice).getString("TubPon", ""));
        Intent main = shadowOf(choice).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags()); // Back leaves the app, not the choice
    }

    @Test
    public void freshInstallGoesToRegistration() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();

        // With no "ipServerConfig" stored, create() alone is enough: MainActivity starts
        // Registration and finishes from onCreate.
        assertEquals(Registration.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void registeredDeviceWithNoLayoutGoesToTheLayoutChoiceAlone() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ipServerConfig", "127.0.0.1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();

        assertEquals(activityTab_Pon.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A second read returning null proves that only the layout choice was started, not
        // Registration or any other screen.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }

    @Test
    public void missingPermissionIsExplainedBeforeItIsRequested() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ipServerConfig", "127.0.0.1").putString("TubPon", "Tub").commit();

        // With both preferences stored the routing checks pass; READ_PHONE_STATE is not granted,
        // so the first dialog explains that permission.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.requestEnablePhoneMessage),
                ((TextView) dialog.findViewById(R.id.dialogContent)).getText().toString());
        dialog.findViewById(R.id.customDialogOk).performClick();
        // The request goes out only after the OK click; the assert reads the first permission of
        // the most recent request.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void backgroundLocationIsExplainedAndRequestedAndARefusedCallOpensTheAppsSettings() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ipServerConfig", "127.0.0.1").putString("TubPon", "Tub").commit();
        // Granting these four lets MainActivity skip their dialogs, so the latest dialog is the
        // background-location one.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.FOREGROUND_SERVICE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.requestEnableLocationMessage),
                ((TextView) dialog.findViewById(R.id.dialogContent)).getText().toString());
        dialog.findViewById(R.id.customDialogOk).performClick();
        assertEquals(Manifest.permission.ACCESS_BACKGROUND_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // Pausing and resuming after the grant makes MainActivity check again and show the next
        // explanation, which leads to the CALL_PHONE request.
        controller.pause().resume();
        ShadowDialog.getLatestDialog().findViewById(R.id.customDialogOk).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // Clearing the queue first means the intent read below is the one caused by the refusal.
        shadowOf(app).clearNextStartedActivities();
        // The refusal is delivered by hand, with the same request code as the last request and
        // PERMISSION_DENIED.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void deviceWithoutPlayServicesIsSentToInstallThem() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ipServerConfig", "127.0.0.1").putString("TubPon", "Tub").commit();
        // Removing this package makes setup show an alert dialog instead of continuing to the
        // permission flow.
        shadowOf(app.getPackageManager()).removePackage(PlayServicesDevice.PLAY_SERVICES);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearNextStartedActivities();

        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the click posted to the main looper, so the store intent and
        // finishing state exist before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.google.android.gms", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void pinnedResourceIdsHold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CustomDialogBinding binding = CustomDialogBinding.inflate(LayoutInflater.from(app));
        // The binding's root must be a CardView and the cardview attribute must resolve by name; a
        // layout or resource change that breaks either fails here.
        assertTrue(binding.getRoot() instanceof CardView);
        assertEquals("cardBackgroundColor", app.getResources().getResourceEntryName(androidx.cardview.R.attr.cardBackgroundColor));

        // Opening the android.resource URI by its raw id and reading one byte proves that the
        // resource exists and is not empty. The later assert ties that same id to the entry named
        // "auction".
        try (InputStream sound = app.getContentResolver().openInputStream(Uri.parse("android.resource://com.syrelio.isr/2131755008"))) {
            assertNotNull(sound);
            assertTrue(sound.read() >= 0);
        }
        assertEquals("auction", app.getResources().getResourceEntryName(2131755008));
    }
}
