/*
 * Robolectric tests that drive MainActivity's JavaScript bridge by calling handleJsPermanentClient
 * with an action code and a string array of arguments. Each test then checks the outcome in one or
 * more of these places: the value Web.page gives for a named page field, the shared preferences,
 * or the state held by DispatchServer (orders and payments taken) or MonitorServer. Every test
 * first builds its activity through signedIn, main or SpmRig. The two helpers write the
 * preferences before Web.main is called and leave them in the prefs field for the test to read.
 * Conditions on preferences or server state that are not read through Web.page are handed to
 * Web.until rather than asserted directly.
 */
package com.syrelio.isr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.android.volley.NetworkDispatcher;
import com.syrelio.isr.host.DispatchServer;
import com.syrelio.isr.host.MonitorServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class WebCallsTest {

    /**
     * Assigned only by signedIn and main, so a test must call one of them before reading or
     * editing it.
     */
    private SharedPreferences prefs;

    /** MainActivity started with a stored driver, which it logs in by birth date. */
    private MainActivity signedIn() {
        prefs = Web.prefs();
        // The login succeeds only if this date matches the birth date the server holds for the
        // driver, so a change here must be mirrored in the driver data.
        prefs.edit().putString("driverID", Web.CIVIL_ID).putString("driverBirthDate", "5/3/1980").commit();
        MainActivity main = Web.main();
        // Blocks on a stored non-empty jwtToken, so every test built on signedIn starts with a
        // token.
        Web.until(() -> !prefs.getString("jwtToken", "").isEmpty());
        return main;
    }

    /** MainActivity with no driver signed in (the calls below need none). */
    private MainActivity main() {
        prefs = Web.prefs();
        // Only this flag is written; no driver or token is stored, so tests built on this helper
        // reach only calls that need no bearer token (DispatchServer checks one only for
        // payments).
        prefs.edit().putBoolean("dontDisplayLogin", true).commit();
        return Web.main();
    }

    @Test
    public void cardAndWalletPaymentsAreSentInAgorotAndReachThePage() {
        MainActivity main = signedIn();
        // The empty last element makes the card payment go out without an order: the server
        // records orderId as an empty string and marks no order as paid.
        main.jsInterface.handleJsPermanentClient("37", new String[]{"1", "19.99", "4580000000000000", "123", Web.CIVIL_ID, "Dana Levi", "07/29", ""});
        assertEquals("Done", Web.page("savedClientPaymentStatus"));
        main.jsInterface.handleJsPermanentClient("37", new String[]{"2", "12.5", "77"});
        assertEquals("Done", Web.page("savedClientPaymentStatus"));

        // Amounts arrive in agorot (19.99 gives 1999, 12.5 gives 1250), and the list's toString
        // joins the two objects with a comma and a space. taxiName appears only on the card
        // payment because the server adds it with putOpt, which skips a missing value.
        assertEquals("[{\"method\":\"card\",\"orderId\":\"\",\"paymentAmount\":1999,\"civilId\":\"123456782\",\"taxiName\":\"T1\"},"
                + " {\"method\":\"wallet\",\"orderId\":\"77\",\"paymentAmount\":1250,\"civilId\":\"123456782\"}]",
                DispatchServer.payments().toString());
    }

    @Test
    public void aStaleTokenIsRefreshedAndTheCardPaymentSentAgainAsACardPayment() {
        MainActivity main = signedIn();
        // The stored token is swapped for a stale one, so the payment can only go through after a
        // token refresh; the asserts check that the resend stays a card payment and that order 77
        // received 1250 agorot.
        prefs.edit().putString("jwtToken", "stale").commit();
        main.jsInterface.handleJsPermanentClient("37", new String[]{"1", "12.5", "4580000000000000", "123", Web.CIVIL_ID, "Dana Levi", "07/29", "77"});

        assertEquals("Done", Web.page("savedClientPaymentStatus"));
        assertNotEquals("stale", prefs.getString("jwtToken", ""));
        assertEquals(1250, DispatchServer.order("77").optInt("paid"));
        assertEquals("card", DispatchServer.payments().get(0).optString("method"));
    }

    @Test
    public void paymentFailuresReachThePage() {
        MainActivity main = signedIn();
        // The expected text is the message DispatchServer sends with its 404 for an unknown order.
        main.jsInterface.handleJsPermanentClient("37", new String[]{"2", "10", "99"});
        assertEquals("ההזמנה לא נמצאה", Web.page("savedClientPaymentStatus"));
        // The first wallet payment marks order 77 as paid, and its status is read but not checked;
        // the second payment of the same order is refused with the already-paid message.
        main.jsInterface.handleJsPermanentClient("37", new String[]{"2", "10", "77"});
        Web.page("savedClientPaymentStatus");
        main.jsInterface.handleJsPermanentClient("37", new String[]{"2", "10", "77"});
        assertEquals("ההזמנה 77 כבר שולמה", Web.page("savedClientPaymentStatus"));

        // With both tokens replaced, the refresh is answered 401 with this message, which must end
        // up in errorString, and order 78 must stay unpaid.
        prefs.edit().putString("jwtToken", "stale").putString("refreshToken", "forged").commit();
        main.jsInterface.handleJsPermanentClient("37", new String[]{"2", "10", "78"});
        Web.until(() -> "יש להתחבר שנית".equals(prefs.getString("errorString", "")));
        assertFalse(DispatchServer.order("78").has("paid"));
    }

    @Test
    public void futureAndHistoryDrivesOfThisTaxiReachThePage() throws Exception {
        MainActivity main = main();
        // The server keeps this taxi's orders whose time string sorts after now, so only order 77
        // may be dated in the future in the loaded data.
        main.jsInterface.handleJsPermanentClient("48", new String[0]);
        assertEquals("77", ids(Web.page("loadSetFutureDrive")));
        // The server keeps orders whose parsed time lies between after and before, with both ends
        // included, so only order 78 may fall in this range.
        main.jsInterface.handleJsPermanentClient("51", new String[]{"2020-05-01T00:00", "2020-05-02T00:00"});
        assertEquals("78", ids(Web.page("loadSetHistoryDrive")));
    }

    @Test
    public void additionalsAreStoredSentToThePageAndSetPerOrder() {
        MainActivity main = main();
        main.jsInterface.handleJsPermanentClient("49", new String[0]);
        assertEquals("[{\"id\":\"a1\",\"name\":\"מושב בטיחות\"}]", Web.page("setAdditionalsList"));
        assertTrue(prefs.getString("additionalsList", "").contains("a-1"));

        // The server replaces the order's additionals with the request body as a JSON array, so
        // its string form must equal the array sent here.
        main.jsInterface.handleJsPermanentClient("50", new String[]{"77", "[\"a-1\"]"});
        Web.until(() -> "[\"a-1\"]".equals(String.valueOf(DispatchServer.order("77").opt("additionals"))));
    }

    @Test
    public void webCallsStartNoNewDispatcherThreads() {
        MainActivity main = main();
        main.jsInterface.handleJsPermanentClient("49", new String[0]);
        Web.page("setAdditionalsList");
        // The baseline is taken after one call has finished, so the first request's dispatcher
        // threads are already counted; the second identical call must add none.
        long dispatchers = dispatchers();
        main.jsInterface.handleJsPermanentClient("49", new String[0]);
        Web.page("setAdditionalsList");
        assertEquals(dispatchers, dispatchers());
    }

    /**
     * getAllStackTraces lists live threads only, so dispatchers that have ended are not counted.
     */
    private static long dispatchers() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    @Test
    public void passengerStatusReachesTheOrder() {
        MainActivity main = main();
        // The server sets the status on the passenger at index 0 of order 77, and answers 400 if
        // no passenger has that index.
        main.jsInterface.handleJsPermanentClient("46", new String[]{"77", "0", "pickedUp"});
        Web.until(() -> "pickedUp".equals(DispatchServer.order("77").optJSONArray("passengers").optJSONObject(0).optString("status")));
    }

    @Test
    public void decliningAnInstitutionOrderClearsItsNextAddress() {
        MainActivity main = main();
        // Declining order 77 must clear both keys. nextAddress is checked at once, while the test
        // waits for futureAddressNotAccept to become empty.
        prefs.edit().putString("nextAddress", "{\"id\":\"77\"}").putString("futureAddressNotAccept", "77").commit();
        main.jsInterface.handleJsPermanentClient("47", new String[]{"77", "false"});

        assertEquals("", prefs.getString("nextAddress", ""));
        Web.until(() -> prefs.getString("futureAddressNotAccept", "").isEmpty());
        // optBoolean defaults to true here, so only an explicit false stored by the server passes.
        assertFalse(DispatchServer.order("77").optBoolean("accepted", true));
        assertTrue(Web.toService.contains(18));
    }

    @Test
    public void institutionTripStartGoesToTheDispatchServer() throws Exception {
        Web.prefs();
        // Try-with-resources closes the rig even when the assertion throws.
        try (SpmRig rig = new SpmRig()) {
            rig.main.jsInterface.handleJsPermanentClient("52", new String[]{"New", "555"});
            assertNotNull(rig.server.awaitText("Rom,NewInstitutionTrip,555"));
        }
    }

    @Test
    public void logLinesReachTheMonitorWhileSendLogIsOn() throws Exception {
        Web.prefs();
        try (SpmRig rig = new SpmRig()) {
            // Logging is switched on before the trip event, so the monitor has to receive a line
            // tagged with this device's myId.
            rig.main.jsInterface.handleJsLogAction("43", true);
            rig.main.jsInterface.handleJsPermanentClient("52", new String[]{"End", "555"});
            assertNotNull(rig.server.awaitText("Rom,EndInstitutionTrip,555"));
            Web.until(() -> MonitorServer.lines().stream().anyMatch(line -> line.startsWith("send any data from: " + new String(InfoForUser.myId))));
        }
    }

    /**
     * Ids are joined without a separator: [77] gives "77", [77, 78] would give "7778", and an
     * empty array gives "".
     */
    private static String ids(String drives) throws Exception {
        StringBuilder ids = new StringBuilder();
        JSONArray list = new JSONArray(drives);
        for (int i = 0; i < list.length(); i++)
            ids.append(list.getJSONObject(i).getString("id"));
        return ids.toString();
    }
}
