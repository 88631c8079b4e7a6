package com.syrelio.isr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.syrelio.isr.databinding.CustomDialogBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class AppStartupTest {

    @Test
    public void tubChoiceIsStoredAndOpensMainActivity() {
        activityTab_Pon choice = Robolectric.buildActivity(activityTab_Pon.class).setup().get();
        choice.findViewById(R.id.buttonTub).performClick();

        assertEquals("Tub", PreferenceManager.getDefaultSharedPreferences(choice).getString("TubPon", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(choice).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freshInstallGoesToRegistration() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();

        assertEquals(Registration.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void registeredDeviceWithNoLayoutGoesToTheLayoutChoiceAlone() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("ipServerConfig", "127.0.0.1").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();

        assertEquals(activityTab_Pon.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }

    @Test
    public void missingPermissionIsExplainedBeforeItIsRequested() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ipServerConfig", "127.0.0.1").putString("TubPon", "Tub").commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.requestEnablePhoneMessage),
                ((TextView) dialog.findViewById(R.id.dialogContent)).getText().toString());
        dialog.findViewById(R.id.customDialogOk).performClick();
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void pinnedResourceIdsHold() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CustomDialogBinding binding = CustomDialogBinding.inflate(LayoutInflater.from(app));
        assertTrue(binding.getRoot() instanceof CardView);
        assertEquals("cardBackgroundColor", app.getResources().getResourceEntryName(androidx.cardview.R.attr.cardBackgroundColor));

        try (InputStream sound = app.getContentResolver().openInputStream(Uri.parse("android.resource://com.syrelio.isr/2131755008"))) {
            assertNotNull(sound);
            assertTrue(sound.read() >= 0);
        }
        assertEquals("auction", app.getResources().getResourceEntryName(2131755008));
    }
}
