/*
 * Tests how the app's log reaches the server and the disk, driving a running app through SpmRig
 * and reading what its SpmServer receives. Entries go into the device log buffer through log().
 * The tests then wait for pin relay texts, filtered with texts(), or poll log.txt with
 * awaitContaining(). Each wait has a ten-second deadline, so a missing result fails the test
 * instead of hanging it. log() appends and never truncates the buffer, so entries from earlier
 * tests stay in it and each check looks for its own text.
 */
package com.syrelio.isr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.syrelio.isr.host.FtpStandIn;
import com.syrelio.isr.host.SpmServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/** The device log: logcat sent by FTP, the AndroidLog lines the server turns on, and log.txt. */
@RunWith(RobolectricTestRunner.class)
public class LogsTest {
    /**
     * Password of the FTP server in the first test; the retry test starts a server with a
     * different one so that the login fails.
     */
    private static final String FTP_PASSWORD = "FTP_PASSWORD_PLACEHOLDER";
    // the device's log buffer that the logcat stand-in (stubs/bin) reads
    private static final File BUFFER = new File(System.getenv("LOGCAT_BUFFER"));

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void log(String... entries) throws Exception {
        // Each entry becomes a whole line: entries are joined with newlines and one newline ends
        // them. CREATE with APPEND makes the file on first use and keeps everything written
        // before.
        Files.write(BUFFER.toPath(), (String.join("\n", entries) + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    @Test
    public void pageSendsLogcatByFtpAndTellsTheServer() throws Exception {
        log("I/Meter( 7): meter started");
        // The FTP server is rooted at the temporary folder, so the uploaded file can be read
        // straight from disk afterwards.
        try (SpmRig rig = new SpmRig(); FtpStandIn ftp = new FtpStandIn(folder.getRoot(), "", FTP_PASSWORD)) {
            // Per the asserts below, the server first hears "Extracting logcat" and then "Logcat
            // sent. " followed by the file's path.
            rig.main.jsInterface.handleJsLogAction("44", false);

            assertNotNull(rig.server.awaitText("Extracting logcat"));
            String sent = rig.server.awaitText("Logcat sent. ");
            assertNotNull(sent);
            // The upload sits under the Uploads folder, in a folder named after the app version,
            // with the file name from the text: "Logcat sent. /a/b/log1.txt" gives
            // Uploads/<Version>/log1.txt.
            File uploaded = new File(folder.getRoot(), "AutoUpdate/Android/Taxi/Uploads/" + MainActivity.Version + "/"
                    + new File(sent.substring("Logcat sent. ".length())).getName());
            // The space before the tag means the entry follows some prefix on its uploaded line
            // rather than starting it.
            assertTrue(new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8).contains(" I/Meter( 7): meter started"));
        }
    }

    @Test
    public void failedUploadIsRetriedThenItsReasonReported() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            rig.main.jsInterface.handleJsLogAction("44", false); // no FTP server on this machine
            // With nothing listening, the connection is refused and the reported reason says so.
            assertTrue(rig.server.awaitText("Upload failed, ").contains("refused"));
            // Six "Extracting logcat" texts mean one attempt plus five retries. They have all
            // arrived by now because the failure report, awaited above, comes after them.
            assertEquals(6, texts(rig.server, "Extracting logcat").size());

            // Here the connection succeeds and only the login fails, which is reported with
            // exactly that reason.
            try (FtpStandIn ftp = new FtpStandIn(folder.getRoot(), "", "another password")) {
                rig.main.jsInterface.handleJsLogAction("44", false);
                assertEquals("Upload failed, login failed.", rig.server.awaitText("Upload failed, "));
            }
        }
    }

    @Test
    public void serverTurnsTheLogOnAtItsLevelAndOff() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(rig.app);
            // Per the asserts, 3 becomes messageLevel and 0 turns includeLowLevel off. The app
            // confirms with an AndroidLog text at Error level.
            rig.server.sendRelay("StartLog,3,0");
            assertTrue(rig.server.awaitText("AndroidLog,").endsWith(",Error,Start sending log"));
            assertTrue(prefs.getBoolean("sendLog", false));
            assertEquals(3, prefs.getInt("messageLevel", 0));
            assertFalse(prefs.getBoolean("includeLowLevel", true));

            rig.server.sendRelay("StopLog");
            assertTrue(rig.server.awaitText("AndroidLog,").endsWith(",Error,Stop sending log"));
            // The sendLog flag may be written after the stop text is sent, so this waits up to ten
            // seconds for it to turn false before logging again.
            for (long end = System.currentTimeMillis() + 10000; prefs.getBoolean("sendLog", true) && System.currentTimeMillis() < end; )
                Thread.sleep(20);
            Lib.insightLog.logMessage(Logger.MessagesLevel.Error, "after stop");
            // Awaiting "end" gives the error logged just before it time to arrive, so the count
            // below would include it if it were sent.
            Lib.sendText("end");
            assertNotNull(rig.server.awaitText("end"));
            assertEquals(2, texts(rig.server, "AndroidLog,").size()); // start and stop alone
        }
    }

    @Test
    public void levelPassesAloneOrWithTheLowerOnes() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            // Level 2 alone passes only Warning; with the lower levels included, Info passes too.
            // Error passes in neither case, per the expected list.
            Lib.insightLog.setLoggerConfig(true, 2, false);
            logAllLevels();
            Lib.insightLog.setLoggerConfig(true, 2, true);
            logAllLevels();
            Lib.sendText("end");
            assertNotNull(rig.server.awaitText("end"));
            List<String> lines = new ArrayList<>();
            for (String line : texts(rig.server, "AndroidLog,"))
                lines.add(line.substring(line.lastIndexOf(',', line.lastIndexOf(',') - 1) + 1));
            assertEquals(List.of("Warning,w", "Info,i", "Warning,w"), lines);
        }
    }

    @Test
    public void errorsWithoutStackFramesAreSent() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            Exception cause = new IllegalStateException("no frames");
            // A cause with no frames checks that the error sender still writes its class and
            // message.
            cause.setStackTrace(new StackTraceElement[0]);
            Exception error = new RuntimeException("wrapped", cause);
            Lib.insightLog.sendErrorLogToInsight("plain ", cause);
            Lib.insightLog.sendErrorLogToInsight("with cause ", error);
            // Even without frames, the text carries "Caused" and the exception's class and message
            // after the caller's prefix.
            assertTrue(rig.server.awaitText("AndroidLog,").contains(",Error,plain Caused java.lang.IllegalStateException: no frames"));
            String withCause = rig.server.awaitText("AndroidLog,");
            assertTrue(withCause, withCause.contains(",Error,with cause Caused ") && withCause.contains("IllegalStateException: no frames"));
        }
    }

    /**
     * Logs one message each at Info, Warning and Error, in the order that the expected list in
     * levelPassesAloneOrWithTheLowerOnes relies on.
     */
    private static void logAllLevels() {
        Lib.insightLog.logMessage(Logger.MessagesLevel.Info, "i");
        Lib.insightLog.logMessage(Logger.MessagesLevel.Warning, "w");
        Lib.insightLog.logMessage(Logger.MessagesLevel.Error, "e");
    }

    @Test
    public void serviceKeepsTheLastOfTheLogInLogTxt() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            List<String> entries = new ArrayList<>();
            // Each of the 400 lines is about forty characters long, far more than the 15000 kept;
            // %03d keeps the numbers three digits wide, 000 to 399.
            for (int i = 0; i < 400; i++)
                entries.add(String.format("I/Trip( 9): entry %03d of the trip log", i));
            log(entries.toArray(new String[0]));
            File logTxt = new File(rig.app.getExternalFilesDir(null), "log.txt");
            String kept = awaitContaining(logTxt, "entry 399 of the trip log");
            // log.txt can grow past 15000 before it is trimmed, so it is reread until it has been
            // cut to size or ten seconds pass.
            for (long end = System.currentTimeMillis() + 10000; kept.length() > 15000 && System.currentTimeMillis() < end; Thread.sleep(50))
                kept = new String(Files.readAllBytes(logTxt.toPath()), StandardCharsets.UTF_8);
            // Exactly 15000 characters are kept, the newest lines, each ending in "\r\n".
            assertEquals(15000, kept.length());
            assertTrue(kept.endsWith("entry 399 of the trip log\r\n"));
            // The oldest entry was dropped to make room.
            assertFalse(kept.contains("entry 000 of"));
        }
    }

    @Test
    public void ignoredLinesStayOutOfLogTxt() throws Exception {
        // its own folder, apart from the log.txt that the service's logger keeps
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getExternalFilesDir(String type) {
                return folder.getRoot();
            }
        };
        // An IsrLogger that skips lines containing "chatty" and keeps 15000 characters, run
        // directly with no service.
        new IsrLogger(context, new String[]{"chatty"}, 15000).start();
        log("I/chatty( 3): uid=1 identical 4 lines", "W/Gps( 3): fix lost");
        // The ignored line was written to the buffer before "fix lost", so by the time "fix lost"
        // is in the file the ignored line would be there too had it been kept.
        assertFalse(awaitContaining(new File(folder.getRoot(), "log.txt"), "fix lost").contains("chatty"));
    }

    /** Texts of all the app's pin relay packets so far that start with prefix. */
    private static List<String> texts(SpmServer server, String prefix) {
        List<String> texts = new ArrayList<>();
        // A first byte of 0xD8 and a length of at least 41 mark a pin relay packet with text;
        // other packets are skipped before relayText reads them.
        for (byte[] packet : server.received())
            if ((packet[0] & 0xff) == 0xD8 && packet.length >= 41 && SpmServer.relayText(packet).startsWith(prefix))
                texts.add(SpmServer.relayText(packet));
        return texts;
    }

    private static String awaitContaining(File file, String text) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // A file that does not exist yet reads as empty, so the loop keeps waiting instead of
            // throwing.
            String content = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
            if (content.contains(text))
                return content;
            Thread.sleep(50);
        }
        // Reached only after ten seconds without the text.
        throw new AssertionError(file + " never got " + text);
    }
}
