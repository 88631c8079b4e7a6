/*
 * Tests sign-in under Robolectric in two ways: the two-step SMS flow in LoginSmsActivity, and the
 * birth-date form driverLogin that MainActivity opens. In the SMS flow the current step is
 * whichever fragment sits in the loginSMSF container. Each test takes preferences from Web.prefs,
 * fills views by id, presses buttons, and hands Web.until a condition before checking results. The
 * checks cover stored preferences (driver details, jwtToken, dontDisplayLogin), error and dialog
 * texts, and which activity starts next. SignInServer.sms(PHONE) is typed as the accepted code;
 * prefixing it with "x" produces the wrong-code dialog.
 */
package com.syrelio.isr;

import static com.syrelio.isr.Web.CIVIL_ID;
import static com.syrelio.isr.Web.PHONE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.syrelio.isr.LoginSMS.LoginSmsActivity;
import com.syrelio.isr.LoginSMS.LoginSmsIdPonFragment;
import com.syrelio.isr.LoginSMS.LoginSmsNotApproveFragment;
import com.syrelio.isr.LoginSMS.LoginSmsSetCodeFragment;
import com.syrelio.isr.host.SignInServer;
import com.syrelio.isr.host.WebHosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void smsSignInStoresTheDriverChecksApprovalAndOpensMainActivity() {
        SharedPreferences prefs = Web.prefs();
        // dontDisplayLogin is already true when the page calls handleJsLogIn(true), so this path
        // covers an explicit login request that reaches LoginSmsActivity while the flag is set.
        prefs.edit().putBoolean("dontDisplayLogin", true).commit();
        Web.main().jsInterface.handleJsLogIn(true);
        LoginSmsActivity login = Web.start(LoginSmsActivity.class, Web.started(LoginSmsActivity.class));

        type(login, R.id.IDLSMS, CIVIL_ID);
        type(login, R.id.ponNumberLSMS, PHONE);
        login.findViewById(R.id.loginSMSIPContBtn).performClick();
        // step(login) reads the fragment in loginSMSF, so this condition holds once the code-entry
        // step has replaced the ID-and-phone step.
        Web.until(() -> step(login) instanceof LoginSmsSetCodeFragment);
        type(login, R.id.codeSMS, SignInServer.sms(PHONE));
        login.findViewById(R.id.loginSMSIPContBtn).performClick();

        // Once the code is accepted, the activity finishes and MainActivity is started.
        // Preferences then hold the full name "Dana Levi", the typed ID and paid = true.
        Web.until(login::isFinishing);
        Web.started(MainActivity.class);
        assertEquals("Dana Levi", prefs.getString("driverDetail", ""));
        assertEquals(CIVIL_ID, prefs.getString("driverID", ""));
        assertTrue(prefs.getBoolean("paid", false));
    }

    @Test
    public void smsSignInOfADriverNotYetApprovedShowsTheNotApprovedStep() throws Exception {
        Web.prefs();
        // Turning "enabled: true" into "enabled: false" in the host data disables this driver on
        // the test server. The code is still accepted, but the flow stops at
        // LoginSmsNotApproveFragment and the activity stays open.
        WebHosts.load(Web.DATA.replace("enabled: true", "enabled: false"));
        LoginSmsActivity login = Web.start(LoginSmsActivity.class, null);
        sendCode(login, CIVIL_ID, PHONE);
        Web.until(() -> step(login) instanceof LoginSmsSetCodeFragment);
        type(login, R.id.codeSMS, SignInServer.sms(PHONE));
        login.findViewById(R.id.loginSMSIPContBtn).performClick();

        Web.until(() -> step(login) instanceof LoginSmsNotApproveFragment);
        assertFalse(login.isFinishing());
    }

    @Test
    public void idAndPhoneErrorsAreShownTogetherAndNothingIsSent() {
        Web.prefs();
        LoginSmsActivity login = Web.start(LoginSmsActivity.class, null);
        // Both values fail the form's own checks. The expected text joins the two messages, each
        // with a leading comma, the first step stays in place and no dialog is awaited.
        sendCode(login, "123456789", "050123");

        TextView error = login.findViewById(R.id.errorTextLSMSIP);
        assertEquals(",מספר תעודת זהות לא תקין,מספר פלאפון לא תקין", error.getText().toString());
        assertTrue(error.isShown());
        assertTrue(step(login) instanceof LoginSmsIdPonFragment);
    }

    @Test
    public void failuresShowTheServersMessageAndReturnToTheFirstStep() {
        SharedPreferences prefs = Web.prefs();
        LoginSmsActivity login = Web.start(LoginSmsActivity.class, null);

        // This ID passes the form check, since a server dialog follows rather than the inline
        // error, but the server finds no matching driver and its message becomes the dialog
        // content.
        sendCode(login, "000000018", PHONE);
        dismiss(login, "שליחת הSMS נכשלה", "לא נמצא נהג עם תעודת זהות ומספר טלפון אלה");

        // The dashed phone is also let through locally, and the server's Bad Request text is shown
        // unchanged.
        sendCode(login, CIVIL_ID, "050-123456");
        dismiss(login, "שליחת הSMS נכשלה", "Bad Request: phone must be 10 digits");

        sendCode(login, CIVIL_ID, PHONE);
        Web.until(() -> step(login) instanceof LoginSmsSetCodeFragment);
        // The "x" prefix makes the code wrong; after the dialog the flow is back on the first step
        // and jwtToken is still empty.
        type(login, R.id.codeSMS, "x" + SignInServer.sms(PHONE));
        login.findViewById(R.id.loginSMSIPContBtn).performClick();
        dismiss(login, "התחברות נכשלה", "קוד האימות שגוי");
        assertEquals("", prefs.getString("jwtToken", ""));
    }

    @Test
    public void backReturnsToMainActivityWhichStopsAsking() {
        SharedPreferences prefs = Web.prefs();
        LoginSmsActivity login = Web.start(LoginSmsActivity.class, null);
        // Back finishes the activity and sets dontDisplayLogin. Restarting MainActivity from its
        // last intent then starts nothing further, so it no longer asks for login.
        login.findViewById(R.id.loginSMSIPbackBtn).performClick();

        assertTrue(login.isFinishing());
        assertTrue(prefs.getBoolean("dontDisplayLogin", false));
        Web.start(MainActivity.class, Web.started(MainActivity.class));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void birthDateLoginWithDontShowAgainTickedReachesThePageWithTheDriversName() {
        SharedPreferences prefs = Web.prefs();
        Web.main();
        driverLogin form = Web.start(driverLogin.class, Web.started(driverLogin.class));
        // With both fields empty, the button leaves the form open.
        form.findViewById(R.id.loginDriverBtn).performClick();
        assertFalse(form.isFinishing());

        type(form, R.id.driverId, CIVIL_ID);
        // The birth date goes into the field whose id is phonNumL; the ticked displayMessage box
        // goes with dontDisplayLogin being true at the end.
        type(form, R.id.phonNumL, "5/3/1980");
        ((CheckBox) form.findViewById(R.id.displayMessage)).setChecked(true);
        form.findViewById(R.id.loginDriverBtn).performClick();
        Web.start(MainActivity.class, Web.started(MainActivity.class));

        assertEquals("Dana", Web.page("driverDetail"));
        assertTrue(prefs.getBoolean("dontDisplayLogin", false));
    }

    @Test
    public void aWrongBirthDateBringsTheFormBackWithTheErrorAndTheCorrectedDateLogsIn() {
        SharedPreferences prefs = Web.prefs();
        // The stored birth date differs from the 5/3/1980 accepted later. Web.main therefore ends
        // with the form shown with its error text, and the test waits until some activity has been
        // started before taking it.
        prefs.edit().putString("driverID", CIVIL_ID).putString("driverBirthDate", "6/3/1980").commit();
        Web.main();
        Web.until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        driverLogin form = Web.start(driverLogin.class, Web.started(driverLogin.class));
        assertEquals("תעודת זהות או תאריך לידה שגויים", ((TextView) form.findViewById(R.id.errorText)).getText().toString());
        assertEquals("", prefs.getString("jwtToken", ""));

        type(form, R.id.driverId, CIVIL_ID);
        type(form, R.id.phonNumL, "5/3/1980");
        form.findViewById(R.id.loginDriverBtn).performClick();
        Web.start(MainActivity.class, Web.started(MainActivity.class));
        assertEquals("Dana", Web.page("driverDetail"));
    }

    /**
     * Fills ID and phone and presses continue. Callers then expect either the code step or a
     * failure dialog.
     */
    private static void sendCode(LoginSmsActivity login, String id, String phone) {
        type(login, R.id.IDLSMS, id);
        type(login, R.id.ponNumberLSMS, phone);
        login.findViewById(R.id.loginSMSIPContBtn).performClick();
    }

    /** Waits for the failure dialog, checks its texts and presses OK. */
    private static void dismiss(LoginSmsActivity login, String title, String message) {
        Web.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.dialogTitel)).getText().toString());
        assertEquals(message, ((TextView) dialog.findViewById(R.id.dialogContent)).getText().toString());
        dialog.findViewById(R.id.customDialogOk).performClick();
        // Waiting for the ID-and-phone step after OK means every failure handled here must return
        // the flow to its first step.
        Web.until(() -> step(login) instanceof LoginSmsIdPonFragment);
    }

    /**
     * The cast fails if the id names a view that is not an EditText; setText sends no key events.
     */
    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Returns null while loginSMSF holds no fragment, so instanceof checks on it are simply false.
     */
    private static Fragment step(LoginSmsActivity login) {
        return login.getFragmentManager().findFragmentById(R.id.loginSMSF);
    }
}
