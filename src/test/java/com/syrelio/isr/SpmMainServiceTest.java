/*
 * Drives the dispatch service end to end through SpmRig: each test calls MainActivity's JavaScript
 * interface or has the local server send a packet, then waits for the packet type the service
 * sends back (server.await) or for the named page callback (awaitPage), and checks the stored
 * preferences and files. Every rig is opened in try-with-resources, so closing it stops the
 * activity, tells the service message 17 and clears Insister.insists before the next test. Three
 * tests build packets or files by hand and call SpmMainService.ackInsist, FileTools or Lib
 * directly, with no rig.
 */
package com.syrelio.isr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syrelio.isr.host.SpmServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;

/** The jobs of the dispatch service, from the page's calls and the stand-in SPM server's packets. */
@RunWith(RobolectricTestRunner.class)
public class SpmMainServiceTest {

    @Test
    public void bindAloneReachesTheServerAndLaterStartsFindItRunning() throws Exception {
        // The rig's constructor has already waited for APPDETAILS, so here the service was created
        // only by MainActivity's bind and onStartCommand has not run yet.
        try (SpmRig rig = new SpmRig()) { // APPDETAILS arrived before any start
            assertNotNull(rig.server.await(100)); // hello
            // The socket and the thread count are kept so the later starts can be shown to reuse
            // the same socket and to add no spm-receive or insister thread.
            DatagramSocket socket = SpmMainService.sendSocket;
            long threads = serviceThreads();
            rig.alarm();
            // A second start with no intent and start id 3, after the alarm's start id 2, must
            // also find the service already running.
            rig.service.onStartCommand(null, 0, 3);
            assertSame(socket, SpmMainService.sendSocket);
            assertEquals(threads, serviceThreads());
            assertTrue(SpmMainService.pageInFront);
            // The resource app name is encoded with MainActivity.charset and padded with zero
            // bytes or cut to 9 bytes before it is compared with InfoForUser.appName.
            assertArrayEquals(Arrays.copyOf(rig.app.getString(R.string.app_name).getBytes(MainActivity.charset), 9), InfoForUser.appName);
        }
        // Closing the rig tells the service message 17, after which the send socket must be null.
        assertNull(SpmMainService.sendSocket);
    }

    @Test
    public void serverChosenInTheSettingsIsUsedByTheRunningService() throws Exception {
        try (SpmRig rig = new SpmRig(); SpmServer chosen = new SpmServer(InetAddress.getByName("127.0.0.2"), SpmServer.PORT)) {
            assertTrue(shadowOf(rig.main).clickMenuItem(R.id.action_settings));
            // The settings activity is started for a result, and its intent is needed to hand that
            // result back.
            Intent settings = shadowOf(rig.main).getNextStartedActivityForResult().intent;
            // as the Pon registration's answer or the settings list stores it
            MainActivity.sharedPref.edit().putString("ipServerConfig", "127.0.0.2").commit();
            // Returning result code IP_SERVER_ADDRESS with no data, after ipServerConfig is
            // changed, must make the running service send its hello to the chosen server once the
            // alarm fires.
            shadowOf(rig.main).receiveResult(settings, MainActivity.IP_SERVER_ADDRESS, null);
            rig.alarm();

            assertNotNull(chosen.await(100)); // hello
            // Page call 16 takes the text followed by two numbers; the text is read back from byte
            // 12 of the 0x84 packet with SpmMainService.text.
            rig.main.jsInterface.handleJsMessage("16", new String[]{"חדש", "0", "5"});
            assertEquals("חדש", SpmMainService.text(chosen.await(0x84), 12));
        }
    }

    @Test
    public void statusChangeIsAcknowledgedAndRestored() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            // DriverEnRoute with "3:" must go out as 0xD9 with 2 at byte 10 and 3 at byte 11, show
            // the status name on the page and store currentStatus 2.
            rig.main.jsInterface.handleJs("8", new String[]{"DriverEnRoute", "3:"});

            byte[] status = rig.server.await(0xD9);
            assertEquals(2, status[10]);
            assertEquals(3, status[11]);
            assertEquals("בדרך", rig.awaitPage("lodeNewStatus"));
            assertEquals(2, MainActivity.sharedPref.getInt("currentStatus", -1));

            // Page call 1 asks for the current state, and the page gets the stored status 2
            // followed by two colons.
            rig.main.jsInterface.handleJs("1", null);
            assertEquals("2::", rig.awaitPage("lodeUpdateADstate"));
        }
    }

    @Test
    public void textMessagesGoBothWaysAndAreKept() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            rig.main.jsInterface.handleJsMessage("16", new String[]{"שלום", "0", "5"});
            assertEquals("שלום", SpmMainService.text(rig.server.await(0x84), 12));
            // The sent message is kept in the history: call 17 lists it, call 42 with index 0
            // removes it, so the next list no longer has it.
            rig.main.jsInterface.handleJsMessage("17", null);
            assertTrue(rig.awaitPage("loadHistoryMsgList").contains("שלום"));
            rig.main.jsInterface.handleJsMessage("42", new String[]{"0"});
            assertFalse(rig.awaitPage("loadHistoryMsgList").contains("שלום"));

            // An incoming message with id 7 is answered with 0x85 carrying 7 at byte 10, shown to
            // the page, saved as newMessage and written to HistoryMsgList marked incoming.
            rig.server.sendMessage(7, "בוא לתחנה");
            assertEquals(7, rig.server.await(0x85)[10]);
            assertEquals("בוא לתחנה", rig.awaitPage("loadNewMsg"));
            assertEquals("בוא לתחנה", MainActivity.sharedPref.getString("newMessage", ""));
            assertTrue(FileTools.readHistotyMsgFile("HistoryMsgList").toString().contains("\"typMsg\":\"incoming\""));

            InfoForUser.currentPosition = null; // no fix and no saved position
            new File(rig.app.getExternalFilesDir(null), "lastPosition.txt").delete();
            // With neither a current nor a saved position, a text message must still be sent.
            rig.main.jsInterface.handleJsMessage("16", new String[]{"בדרך", "0", "6"});
            assertEquals("בדרך", SpmMainService.text(rig.server.await(0x84), 12));
        }
    }

    @Test
    public void dispatchCancelAndFutureDispatchReachThePage() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            // A TaxiApp dispatch with id 77 reaches the page as a new address, is answered with
            // the organization's TaxiDispatchAck for 77, and is stored as nextAddress with
            // sourceAddress fromApp.
            rig.server.sendRelay("TaxiApp,Dispatch,77,1,30,c,c,c,s,s,s,s,s,s,Haifa,Herzl,5");
            assertTrue(rig.awaitPage("loadNewAddres").contains("Herzl"));
            assertNotNull(rig.server.awaitText(Lib.organization + ",TaxiDispatchAck,77,"));
            assertEquals("77", new JSONObject(MainActivity.sharedPref.getString("nextAddress", "")).getString("id"));
            assertEquals("fromApp", MainActivity.sharedPref.getString("sourceAddress", ""));

            // Cancelling trip 77 puts the page's state back to "1::".
            rig.server.sendRelay("TaxiCancelTrip,x,77");
            assertEquals("1::", rig.awaitPage("lodeUpdateADstate"));

            // The same fields under TaxiFutureApp go to loadFutureAddres instead of loadNewAddres.
            rig.server.sendRelay("TaxiFutureApp,Dispatch,78,1,30,c,c,c,s,s,s,s,s,s,Haifa,Herzl,5");
            assertTrue(rig.awaitPage("loadFutureAddres").contains("78"));
        }
    }

    @Test
    public void dispatchOfMoreThan127BytesKeepsItsLastField() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            // A hundred x characters push the relay well past 127 bytes, so the last field must
            // survive the length handling.
            String freeText = String.join("", Collections.nCopies(100, "x"));
            rig.server.sendRelay("TaxiApp,Dispatch,78,1,30,c,c,c,s,s,s,s,s,s,Haifa,Herzl,5," + freeText + ",32.1,34.98765");
            String address = rig.awaitPage("loadNewAddres");
            assertTrue(address, address.contains("34.98765")); // DestLon, the last field
        }
    }

    @Test
    public void auctionArrivesAndTheBidIsAcknowledged() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            // The four auction fields reach the page as one string beginning Auction:Haifa, and
            // the same string is stored under newBid.
            rig.server.sendAuction("Haifa", "Herzl 5", "10 min", "50");
            String bid = rig.awaitPage("loadNewBid");
            assertTrue(bid, bid.startsWith("Auction:Haifa"));
            assertEquals(bid, MainActivity.sharedPref.getString("newBid", ""));

            // A plain BidMsg gives a 0xDC packet of 20 bytes.
            rig.main.jsInterface.handleJs("10", new String[]{"BidMsg"});
            assertEquals(20, rig.server.await(0xDC).length);
            // a region name longer than its 10 bytes is cut to them
            rig.main.jsInterface.handleJs("10", new String[]{"DoubleBidMsg", "Tel Aviv North", "Ramat Gan East"});
            // Each region takes 10 bytes from byte 10: "Tel Aviv North" becomes "Tel Aviv N" and
            // "Ramat Gan East" becomes "Ramat Gan ".
            assertEquals("Tel Aviv NRamat Gan ", new String(rig.server.await(0xDC), 10, 20));
            rig.main.jsInterface.handleJs("10", new String[]{"TimedBidMsg", "Tel Aviv North", "5", "2"});
            // TimedBidMsg puts the cut region at bytes 10 to 19 and the two numbers as the
            // characters 5 and 2 at bytes 20 and 21.
            assertEquals("Tel Aviv N52", new String(rig.server.await(0xDC), 10, 12));
            // Page call 11 sends the bid as the text "Rom+,Bid,5,2", which must then be
            // acknowledged like every queued packet.
            rig.main.jsInterface.handleJs("11", new String[]{"Bid", "5", "2"});
            assertNotNull(rig.server.awaitText("Rom+,Bid,5,2"));
            SpmRig.awaitAcked();
        }
    }

    @Test
    public void queriesListsQueueRegionAndDispatcherStatusReachThePage() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            // GeneralQueueQuery goes out as 0xE3 with code 3 at byte 10, and the server's answer
            // for code 3 reaches lodeansswerGenrlQ.
            rig.main.jsInterface.handleJs("7", new String[]{"GeneralQueueQuery"});
            assertEquals(3, rig.server.await(0xE3)[10]);
            rig.server.sendQueryAnswer(3, "4 מוניות");
            assertEquals("4 מוניות", rig.awaitPage("lodeansswerGenrlQ"));

            // Each server packet type has its own page callback: queue values as "3,12", 0x82 to
            // the saved list, 0xE4 to destinations, and 0x8B to the region, which is also stored
            // as currentRegion.
            rig.server.sendQueue(3, 12);
            assertEquals("3,12", rig.awaitPage("loadupdeteNumQ"));
            rig.server.sendText(0x82, "saved");
            assertEquals("saved", rig.awaitPage("loadSevdMsgList"));
            rig.server.sendText(0xE4, "dest list");
            assertEquals("dest list", rig.awaitPage("loadDestination"));
            rig.server.sendText(0x8B, "צפון");
            assertEquals("צפון", rig.awaitPage("loadCurrntRegion"));
            assertEquals("צפון", MainActivity.sharedPref.getString("currentRegion", ""));

            // A status set by the server is shown on the page and sent back as 0xD9 with 4 at byte
            // 10.
            rig.server.sendStatus(4, 0);
            assertEquals("יורד", rig.awaitPage("lodeNewStatus"));
            assertEquals(4, rig.server.await(0xD9)[10]);
        }
    }

    @Test
    public void quickMessageAndEmergencyReachTheServerWithThePosition() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            // The quick message Hand goes out as 0xDB with 2 at byte 10.
            rig.main.jsInterface.handleJs("9", new String[]{"Hand"});
            assertEquals(2, rig.server.await(0xDB)[10]);
            rig.main.jsInterface.handleJs("25", null);
            byte[] emergency = rig.server.await(0x86);
            // Page call 25 sends 0x86 with the rig's simulated position, latitude and longitude
            // each multiplied by 360000 and read from bytes 18 and 22.
            assertEquals((long) (360000 * 32.08), Lib.B2L(emergency, 18));
            assertEquals((long) (360000 * 34.78), Lib.B2L(emergency, 22));
        }
    }

    @Test
    public void textRelaysReachThePage() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            // Text relays are routed by their first field: YouAre gives the page the part after
            // the slash, LoginSuccess the driver's name, SmallQuery and TaxiInRegions their own
            // callbacks.
            rig.server.sendRelay("YouAre,Org/Moshe");
            assertEquals("Moshe", rig.awaitPage("myName"));
            rig.server.sendRelay("Taxi,LoginSuccess,1234,Dana Levi");
            assertTrue(rig.awaitPage("setLoginDriver").contains("Dana"));
            rig.server.sendRelay("SmallQuery,On");
            assertEquals("On", rig.awaitPage("smallQuery"));
            rig.server.sendRelay("TaxiInRegions,North:12*14");
            assertTrue(rig.awaitPage("extendedQuery").contains("North"));
        }
    }

    @Test
    public void serverSettingsAreStoredAndAnswered() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            // The config with 5 and 2 is answered with 0xC6 carrying 5 at byte 10, and the 2
            // becomes config.retryInterval.
            rig.server.sendConfig(5, 2);
            assertEquals(5, rig.server.await(0xC6)[10]);
            assertEquals(2, SpmMainService.config.retryInterval);

            // A MovementControl serialized with toBytes(true) comes in as a server packet; the
            // 0xC5 answer carries the speed limit and MyLocation keeps it.
            MovementControl movement = new MovementControl();
            movement.speedLimit = 25;
            rig.server.sendPacket(movement.toBytes(true));
            assertEquals(25, rig.server.await(0xC5)[10]);
            assertEquals(25, MyLocation.movementControl.speedLimit);

            // The destination list is answered with 0xC7 and saved to the destinations file with
            // its port.
            rig.server.sendDestinations(new InetAddress[]{InetAddress.getLoopbackAddress()}, new int[]{SpmServer.PORT});
            assertNotNull(rig.server.await(0xC7));
            assertEquals(SpmServer.PORT, FileTools.readDestinationsFile("destinations")[0].port);

            // 0x95 with bytes 0 and 2 is answered with 2 at byte 11, and 0x01 with a packet
            // holding MainActivity.Version as 3 characters at byte 106.
            rig.server.send(0x95, (byte) 0, (byte) 2);
            assertEquals(2, rig.server.await(0x95)[11]);
            rig.server.send(0x01);
            assertEquals(MainActivity.Version, new String(rig.server.await(0x01), 106, 3));
        }
    }

    @Test
    public void unacknowledgedPacketIsResentUntilItsAckArrives() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            // The second value becomes retryInterval, so 1 makes the resend come soon.
            rig.server.sendConfig(3, 1);
            rig.server.await(0xC6);
            // With acks switched off, the 0xDB must arrive at least twice; once acks are back, a
            // later copy is acknowledged and the queue empties.
            rig.server.ack = false;
            rig.main.jsInterface.handleJs("9", new String[]{"NoShow"});
            assertNotNull(rig.server.await(0xDB));
            assertNotNull("not resent", rig.server.await(0xDB));
            rig.server.ack = true;
            assertNotNull(rig.server.await(0xDB));
            SpmRig.awaitAcked();
        }
    }

    @Test
    public void ackMarksTheOldestInsistWithTheSameTypeAndId() throws Exception {
        // Two 0xD8 entries with the device id and one 0xD9 entry are queued directly, with no rig.
        byte[] id = InfoForUser.myId;
        Insist first = new Insist(new byte[41], packet(0xD8, id), false);
        Insist second = new Insist(new byte[41], packet(0xD8, id), false);
        Insist status = new Insist(new byte[40], packet(0xD9, id, 2, 0), false);
        Insister.insists = new LinkedList<>(Arrays.asList(first, second, status));
        try {
            // An ack with another id matches nothing; equal acks take the oldest unacked entry
            // first, so the third 0xD8 ack finds none, and the 0xD9 ack matches although its bytes
            // after the id differ.
            assertNull(SpmMainService.ackInsist(packet(0xD8, "T11111111".getBytes())));
            assertSame(first, SpmMainService.ackInsist(packet(0xD8, id)));
            assertSame(second, SpmMainService.ackInsist(packet(0xD8, id)));
            assertNull(SpmMainService.ackInsist(packet(0xD8, id)));
            assertSame(status, SpmMainService.ackInsist(packet(0xD9, id, 4, 2)));
            assertTrue(first.acked && second.acked && status.acked);
        } finally {
            // Reset so that awaitAcked and the next rig do not see these entries.
            Insister.insists = null;
        }
    }

    @Test
    public void statusAcksKeepTheStopperStartAndTheDestination() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            // DriverBreak shows the same status name the server's status 4 did and starts the
            // stopper timer; repeating that status keeps the stored start of 1234.
            rig.main.jsInterface.handleJs("8", new String[]{"DriverBreak", "0:"});
            assertEquals("יורד", rig.awaitPage("lodeNewStatus"));
            assertTrue(MainActivity.sharedPref.getLong("StoperTimerStartTime", 0) > 0);
            MainActivity.sharedPref.edit().putLong("StoperTimerStartTime", 1234).commit();
            rig.main.jsInterface.handleJs("8", new String[]{"DriverBreak", "0:"});
            assertEquals("יורד", rig.awaitPage("lodeNewStatus"));
            assertEquals(1234, MainActivity.sharedPref.getLong("StoperTimerStartTime", 0));

            // DriverPassenger with "7:" gives the page destination 7 and stores currentStatus 3.
            rig.main.jsInterface.handleJs("8", new String[]{"DriverPassenger", "7:"});
            assertEquals("7", rig.awaitPage("lodeUpdateDest"));
            assertEquals(3, MainActivity.sharedPref.getInt("currentStatus", -1));
        }
    }

    @Test
    public void pinRelayFlagsReachTheServerAndASendOnAClosedSocketFails() throws Exception {
        try (SpmRig rig = new SpmRig()) {
            // A 41-byte header followed by the text ping, 45 bytes in all.
            byte[] pkt = Arrays.copyOf(new byte[41], 45);
            System.arraycopy("ping".getBytes(), 0, pkt, 41, 4);
            // With both flags true, byte 39 of the 0xD8 packet the server receives must be 3.
            Lib.sendPinRelay(SpmMainService.sendSocket, InetAddress.getLoopbackAddress(), SpmServer.PORT, pkt, true, true, null);
            assertEquals(3, rig.server.await(p -> (p[0] & 0xFF) == 0xD8 && p.length == 45 && SpmServer.relayText(p).equals("ping"))[39]);
        }
        // A send on a closed socket must give the string "failed" instead of throwing.
        DatagramSocket closed = new DatagramSocket();
        closed.close();
        assertEquals("failed", Lib.Send(closed, InetAddress.getLoopbackAddress(), SpmServer.PORT, new byte[]{1}));
    }

    @Test
    public void storedAddressAndEmptyDestinationsAreReadBack() throws Exception {
        // FileTools gets a context here because no rig has started the app.
        FileTools.context = RuntimeEnvironment.getApplication();
        InetAddress address = InetAddress.getByName("127.0.0.2");
        // isMultimedia is on only while the address is saved and read back, and the finally resets
        // it for the other tests.
        FileTools.isMultimedia = true;
        try {
            FileTools.saveLastIpToFile("lastIp", address);
            assertEquals(address, FileTools.readIpFile("lastIp"));
        } finally {
            FileTools.isMultimedia = false;
        }
        // An empty destinations array must read back as an empty array.
        FileTools.saveToFile(MainActivity.DESTINATIONS, new IpPort[0]);
        assertEquals(0, FileTools.readDestinationsFile(MainActivity.DESTINATIONS).length);
    }

    @Test
    public void framesRoundTripWithRepeatsAndEscapes() {
        // In the expected frame, FF opens and FE closes it, the three zeros become FC 3 0, and the
        // data bytes FF and FC appear as FD 30 and FD 33.
        byte[] data = {1, 0, 0, 0, (byte) 0xFF, (byte) 0xFC, 7, 7};
        byte[] frame = Lib.format(data, data.length);
        assertArrayEquals(new byte[]{-1, 1, (byte) 0xFC, 3, 0, (byte) 0xFD, 0x30, (byte) 0xFD, 0x33, 7, 7, (byte) 0xFE}, frame);
        assertArrayEquals(data, Lib.unformat(frame, frame.length));
        // A run of 300 bytes that each need escaping shrinks to 11 bytes and still unpacks to the
        // same 300.
        byte[] run = new byte[300];
        Arrays.fill(run, (byte) 0xFE);
        frame = Lib.format(run, run.length);
        assertEquals(11, frame.length);
        assertArrayEquals(run, Lib.unformat(frame, frame.length));
        // unformat must also read frames made by oldFormat, not only oldUnformat.
        frame = Lib.oldFormat(data);
        assertArrayEquals(data, Lib.oldUnformat(frame, frame.length));
        assertArrayEquals(data, Lib.unformat(frame, frame.length));
    }

    /**
     * Counts the service's threads by name, so repeated starts can be shown to add none.
     */
    private static long serviceThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("spm-receive") || t.getName().equals("insister")).count();
    }

    /**
     * Puts the type at byte 0, the first 9 bytes of id at bytes 1 to 9, and each tail value from
     * byte 10; packet(0xD9, id, 2, 0) is 12 bytes long.
     */
    private static byte[] packet(int type, byte[] id, int... tail) {
        byte[] packet = new byte[10 + tail.length];
        packet[0] = (byte) type;
        System.arraycopy(id, 0, packet, 1, 9);
        for (int i = 0; i < tail.length; i++)
            packet[10 + i] = (byte) tail[i];
        return packet;
    }
}
