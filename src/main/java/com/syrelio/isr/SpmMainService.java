package com.syrelio.isr;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONArray;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import regions.RegionsControler;
import spm.storage.StorageManager;

/**
 * The background service that talks to the dispatch (SPM) server. MainActivity binds it and starts
 * it through a repeating alarm; whichever comes first creates it, and creating it opens the socket
 * and the threads. Later starts find them open, or switch to another server stored in the
 * settings. What the server sends is handled by packet type and reported to MainActivity
 * as "spm-event" local broadcasts (int "type", String[] "message"); so are MyLocation's GPS
 * events, the notifications' actions and the network's loss and return. While the page is not in
 * front, messages, addresses, bids, GPS off and the lost network post notifications instead.
 */
public class SpmMainService extends Service {
    public static DatagramSocket sendSocket;
    public static Config config = new Config();
    public static int serNum;
    public static byte LastSerNum;
    public static long stopperTimerStartTime;

    /** The SPM server's UDP port, used for destination 0 until the server sends destinations. */
    static final int SPM_PORT = 18774;
    /** Status names as MainActivity.ChangeStats reads them, by status code 0..6. */
    static final String[] STATUS_NAMES = {"DriverAvailable", "DriverBusy", "DriverEnRoute",
            "DriverPassenger", "DriverBreak", "DriverElectric", "DriverEnRouteTicket"};

    /** True from message 13 (the page is in front) until message 14 (the activity stopped). */
    static boolean pageInFront;
    /** True from a lost network until it is back. */
    static boolean networkLost;
    /** GPS off and a lost network that posted a notification while the page was not in front. */
    static boolean gpsOffMissed, networkLostMissed;
    /** The ipServerConfig the service sends to. */
    static String serverInUse;
    static NotificationsManager notificationsManager;
    static MyLocation myLocation;
    static IsrLogger isrLogger;
    private static Thread insister;
    private static ScheduledExecutorService timer;

    SharedPreferences sharedPref;

    /** The "non-UI-event" local broadcasts of MyLocation and NotificationsRoutingReceiver. */
    private final BroadcastReceiver localEvents = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLocalEvent(intent.getIntExtra("messageType", -1), intent.getStringExtra("message"));
        }
    };

    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onLost(Network network) {
            networkLost = true;
            broadcast(16, null);
            if (!pageInFront) {
                networkLostMissed = true;
                notificationsManager.handleNotification(9, null);
            }
        }

        @Override
        public void onAvailable(Network network) {
            if (!networkLost)
                return;
            networkLost = networkLostMissed = false;
            broadcast(17, null);
            notificationsManager.handleNotification(10, null);
        }
    };

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onClientMessage(msg.arg1, msg.getData().getString("message"));
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String ipServer = sharedPref.getString("ipServerConfig", "");
        if (sendSocket == null)
            start();
        else if (!ipServer.equals(serverInUse))
            useServer(ipServer);
        return START_STICKY;
    }

    /** Another server was stored in the settings: the next packets, a hello first, go to it. */
    private void useServer(String ipServer) {
        Lib.setIpServerIp(ipServer);
        serverInUse = ipServer;
        InfoForUser.destinations[0] = new IpPort(InfoForUser.spmIpServerIp, SPM_PORT);
        FileTools.saveToFile(MainActivity.DESTINATIONS, InfoForUser.destinations);
        Lib.isHelloeReceived = false;
        InfoForUser.lastIpAck = 0;
    }

    private void start() {
        Context app = getApplicationContext();
        Lib.context = app;
        if (FileTools.context == null)
            FileTools.context = app;
        Logger.getInstance().setSharedPref(sharedPref);
        Logger.getInstance().initPrevConfig();
        if (isrLogger == null) {
            isrLogger = new IsrLogger(app, null, 15000);
            isrLogger.start();
        }
        Lib.setIdAndSerial();
        Lib.isDynamic = sharedPref.getBoolean("dynamic_ip", false);
        String ipServer = sharedPref.getString("ipServerConfig", "");
        if ("".equals(ipServer)) {
            broadcast(1, null);
            return;
        }
        Lib.setIpServerIp(ipServer);
        serverInUse = ipServer;
        loadStoredState();
        InfoForUser.myIp = MainActivity.getipAddress();
        final DatagramSocket socket;
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
            return;
        }
        sendSocket = socket;
        new Thread(() -> receive(socket), "spm-receive").start();
        insister = new Thread(new Insister(), "insister");
        insister.start();
        notificationsManager = new NotificationsManager(this);
        notificationsManager.initOfflineNotification();
        notificationsManager.initGpsOffNotification();
        notificationsManager.initMessageNotification();
        notificationsManager.initAddressNotification();
        notificationsManager.initBidNotification();
        startForeground(NotificationsManager.FOREGROUND_NOTIFICATION_ID, notificationsManager.getForegroundNotification());
        LocalBroadcastManager.getInstance(this).registerReceiver(localEvents, new IntentFilter("non-UI-event"));
        ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(networkCallback);
        myLocation = new MyLocation(this);
        myLocation.enableMyLocation();
        timer = Executors.newSingleThreadScheduledExecutor();
        timer.scheduleWithFixedDelay(this::tick, 0, 3, TimeUnit.SECONDS);
    }

    /** Loads what earlier runs stored; destination 0 is the SPM server until the server sends its list. */
    @SuppressWarnings("unchecked")
    private void loadStoredState() {
        byte[] stored = new byte[Config.size - 10];
        if (FileTools.readFile(MainActivity.CONFIGFILE, stored) == stored.length)
            config = new Config(stored, false);
        stored = new byte[MovementControl.size - 17];
        if (FileTools.readFile(MainActivity.MOVEMENTCONTROLFILE, stored) == stored.length)
            MyLocation.movementControl = new MovementControl(stored, false);
        IpPort[] destinations = FileTools.readDestinationsFile(MainActivity.DESTINATIONS);
        if (destinations != null)
            InfoForUser.destinations = destinations;
        else
            InfoForUser.destinations[0] = new IpPort(InfoForUser.spmIpServerIp, SPM_PORT);
        ConcurrentHashMap<String, ConcurrentHashMap> areas = FileTools.readAlertregionsFile(MainActivity.ALERTREGIONS);
        if (areas != null) {
            if (areas.containsKey("circles")) RegionsControler.circleAreasList = areas.get("circles");
            if (areas.containsKey("rectangles")) RegionsControler.rectangleAreasList = areas.get("rectangles");
            if (areas.containsKey("polygons")) RegionsControler.polygonAreasList = areas.get("polygons");
            if (areas.containsKey("lines")) RegionsControler.lineAreasList = areas.get("lines");
        }
        List<byte[]> events = FileTools.readEventsFromFile(MainActivity.SYSTEMEVENTS);
        if (events != null)
            StorageManager.systemEvents = Collections.synchronizedList(events);
        events = FileTools.readEventsFromFile(MainActivity.REGIONSEVENTS);
        if (events != null)
            StorageManager.alertRegionsEvents = Collections.synchronizedList(events);
    }

    /** Every few seconds: the position, a keep-alive, and the IP report until the server has answered. */
    private void tick() {
        try {
            if (InfoForUser.currentPosition != null)
                Lib.sendPositionToDestinations();
            Lib.sendKeepAlive();
            if (InfoForUser.lastIpAck == 0)
                Lib.sendIP();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void onClientMessage(int what, String text) {
        switch (what) {
            case 12:
                if (myLocation != null)
                    myLocation.enableMyLocation();
                break;
            case 13:
                pageInFront = true;
                if (notificationsManager == null)
                    break;
                notificationsManager.clearAllNotifications();
                if (gpsOffMissed)
                    broadcast(13, null);
                if (networkLostMissed)
                    broadcast(16, null);
                gpsOffMissed = networkLostMissed = false;
                break;
            case 14:
                pageInFront = false;
                break;
            case 15:
                if (text != null && text.length() <= 9) {
                    InfoForUser.appName = Arrays.copyOf(text.getBytes(MainActivity.charset), 9);
                    Logger.getInstance().setAppName(text);
                }
                break;
            case 16:
                if (text != null) {
                    MainActivity.Version = text;
                    Logger.getInstance().setAppVersion(text);
                }
                break;
            case 17:
                close();
                break;
            case 18:
                if (notificationsManager != null)
                    notificationsManager.cancelAddressNotification();
                break;
        }
    }

    /** Local events: 1 GPS off, 3 GPS on, 10 satellites, 2 GPS settings, 4..12 notification actions. */
    void onLocalEvent(int type, String message) {
        switch (type) {
            case 1:
                if (pageInFront)
                    broadcast(13, null);
                else {
                    gpsOffMissed = true;
                    notificationsManager.handleNotification(1, null);
                }
                break;
            case 3:
                gpsOffMissed = false;
                broadcast(19, null);
                notificationsManager.handleNotification(2, null);
                break;
            case 10:
                broadcast(14, new String[]{message});
                break;
            case 2:
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case 4:
                notificationsManager.cancelAddressNotification();
                Lib.SendTaxiState((byte) 1, false, (byte) 0);
                broadcast(15, null);
                break;
            case 5:
                notificationsManager.cancelAddressNotification();
                Lib.SendTaxiState((byte) 2, false, (byte) 0);
                notificationsManager.openApplication();
                break;
            case 6:
                notificationsManager.cancelMessageNotification();
                break;
            case 7:
                notificationsManager.openApplicationMessage();
                break;
            case 8:
                notificationsManager.openApplication();
                break;
            case 9:
                broadcast(99, null);
                break;
            case 11:
                notificationsManager.openApplicationBid();
                break;
            case 12:
                notificationsManager.cancelBidNotification();
                broadcast(18, null);
                break;
        }
    }

    private void close() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(localEvents);
        try {
            ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        } catch (IllegalArgumentException e) {
            // not registered: the service had no server address
        }
        Insister.abort = true;
        LinkedList<Insist> insists = Insister.insists;
        if (insists != null)
            synchronized (insists) {
                insists.notify();
            }
        try {
            // a new start must not find the old Insister still taking packets off the queue
            if (insister != null)
                insister.join(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (timer != null)
            timer.shutdownNow();
        timer = null;
        if (sendSocket != null)
            sendSocket.close();
        sendSocket = null;
        if (myLocation != null && myLocation.locationManager != null)
            myLocation.disableMyLocation();
        myLocation = null;
        stopForeground(true);
        stopSelf();
    }

    private void receive(DatagramSocket socket) {
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                onDatagram(socket, packet);
            } catch (Exception e) {
                if (!socket.isClosed())
                    e.printStackTrace();
            }
        }
    }

    /** One datagram is one frame as Lib.SPMSend writes it, after a 2-byte header when dynamic. */
    void onDatagram(DatagramSocket socket, DatagramPacket packet) throws JSONException, IOException {
        int start = packet.getOffset() + (Lib.isDynamic ? 2 : 0);
        int end = packet.getOffset() + packet.getLength();
        byte[] header = Lib.isDynamic ? Arrays.copyOfRange(packet.getData(), packet.getOffset(), start) : Lib.defaultHeader;
        byte[] frame = Arrays.copyOfRange(packet.getData(), start, Math.max(start, end));
        if (frame.length < 3 || frame[0] != (byte) Lib.SOM || frame[frame.length - 1] != (byte) Lib.EOM)
            return;
        boolean repeats = false;
        for (byte b : frame)
            repeats |= b == (byte) Lib.REPEAT;
        byte[] data = repeats ? Lib.unformat(frame, frame.length) : Lib.oldUnformat(frame, frame.length);
        if (data.length == 0)
            return;
        InfoForUser.lastIpAck = System.currentTimeMillis();
        Insist acked = ackInsist(data);
        onPacket(socket, packet.getAddress(), packet.getPort(), data, header, acked);
    }

    /** Marks acked the oldest queued Insist whose response has the packet's type and id. */
    static Insist ackInsist(byte[] data) {
        LinkedList<Insist> insists = Insister.insists;
        if (insists == null)
            return null;
        synchronized (insists) {
            for (Insist insist : insists)
                if (!insist.acked && Lib.arrayCompare(data, 0, insist.response, 0, 10)) {
                    insist.acked = true;
                    // wakes the Insister so the next queued packet goes out without waiting
                    if (insist == insists.peek())
                        insists.notify();
                    return insist;
                }
        }
        return null;
    }

    void onPacket(DatagramSocket socket, InetAddress ip, int port, byte[] data, byte[] header, Insist acked)
            throws JSONException, IOException {
        switch (data[0] & 0xFF) {
            case 0x6C:
                Lib.isHelloeReceived = true;
                break;
            case 0xD8:
                onRelay(Lib.processPacketRelay(socket, ip, port, data, header), data);
                break;
            case 0xD9:
                onStatusAck(data, acked);
                break;
            case 0xDC:
                onBid(data);
                break;
            case 0x84:
                onUserMessage(socket, ip, port, data, header);
                break;
            case 0xE3:
                broadcast(227, new String[]{String.valueOf(data[10]), text(data, 11)});
                break;
            case 0xE4:
                broadcast(228, new String[]{text(data, 10)});
                break;
            case 0x82:
                broadcast(130, new String[]{text(data, 10)});
                break;
            case 0xC0: {
                String numQ = Lib.B2W(data, 10) + "," + Lib.B2W(data, 12);
                sharedPref.edit().putString("numQ", numQ).apply();
                broadcast(192, new String[]{numQ});
                break;
            }
            case 0x8B: {
                String region = text(data, 10);
                sharedPref.edit().putString("currentRegion", region).apply();
                broadcast(138, new String[]{region});
                break;
            }
            case 0xBE:
                broadcast(190, new String[]{STATUS_NAMES[data[10]], (data[11] & 0xFF) + ":"});
                break;
            case 0xC5: {
                MovementControl movementControl = new MovementControl(data, true);
                MyLocation.movementControl = movementControl;
                FileTools.saveToFile(MainActivity.MOVEMENTCONTROLFILE, MovementControl.packetToStoreBytes(data));
                Lib.SPMSend(socket, ip, port, movementControl.toBytes(true), header);
                break;
            }
            case 0xC6:
                Lib.storeConfig(data);
                Lib.sendConfig(socket, ip, port, header);
                break;
            case 0xC7:
                InfoForUser.destinationsFromBytes(Arrays.copyOfRange(data, 10, 34));
                FileTools.saveToFile(MainActivity.DESTINATIONS, InfoForUser.destinations);
                Lib.SendDestinationListAck(socket, ip, port, data, header);
                break;
            case 0x95:
                Lib.ProcessReqEventList(socket, ip, port, data, data.length, header);
                break;
            case 0x01:
                Lib.sendSPMModel(socket, ip, port, header);
                break;
            case 0x7E:
                MyLocation.regionController.ProcessAddCircle(socket, ip, port, data, data.length, header);
                break;
            case 0x7C:
                MyLocation.regionController.ProcessAddRectangle(socket, ip, port, data, data.length, header);
                break;
            case 0x7B:
                MyLocation.regionController.ProcessAddPolygon(socket, ip, port, data, data.length, header);
                break;
            case 0x7A:
                MyLocation.regionController.ProcessAddPolygonCoords(socket, ip, port, data, data.length, header);
                break;
            case 0x79:
                MyLocation.regionController.ProcessAddLine(socket, ip, port, data, data.length, header);
                break;
            case 0x78:
                MyLocation.regionController.ProcessAddLineCoords(socket, ip, port, data, data.length, header);
                break;
            case 0x76:
                RegionsControler.deleteEntity(socket, ip, port, data, data.length, header);
                break;
            case 0x74:
                RegionsControler.sendAllEntityList(socket, ip, port, data, data.length, header);
                break;
        }
    }

    /** A dispatch or a cancel that Lib.processPacketRelay returned; other relays it handles itself. */
    private void onRelay(JSONObject relay, byte[] data) throws JSONException {
        if (relay.has("isFuture")) {
            broadcast(219, new String[]{"\u0003"});
        } else if (relay.has("dispatchId")) {
            boolean future = new String(data, MainActivity.charset).contains("TaxiFutureApp");
            String address = relay.toString();
            relay.put("id", relay.getString("dispatchId"));
            sharedPref.edit().putString("newAddress", address).putString("sourceAddress", "fromApp")
                    .putString("nextAddress", relay.toString()).apply();
            if (!pageInFront)
                notificationsManager.handleNotification(3, address);
            broadcast(218, new String[]{address, future ? "futureAddres" : "newAddres", "fromApp"});
        }
    }

    /** The server took a status: bytes 10 and 11 are the new and the old status. */
    private void onStatusAck(byte[] data, Insist acked) {
        int status = data[10];
        int previous = sharedPref.getInt("currentStatus", -1);
        SharedPreferences.Editor editor = sharedPref.edit().putInt("currentStatus", status);
        if ((status == 2 || status == 4) && status != previous) {
            stopperTimerStartTime = System.currentTimeMillis();
            editor.putLong("StoperTimerStartTime", stopperTimerStartTime);
        }
        if (status == 3 && acked != null)
            editor.putString("driverDestination", String.valueOf(acked.packet[11]));
        editor.apply();
        broadcast(217, new String[]{new String(data, 10, 2, StandardCharsets.ISO_8859_1)});
    }

    /** 10 bytes: our bid was taken; 54 or 92 bytes: an auction, decoded as MainActivity.processAuctionMsg does. */
    private void onBid(byte[] data) {
        if (data.length == 10) {
            broadcast(220, new String[]{"10"});
        } else if (data.length == 54 || data.length == 92) {
            byte[][] auction = new byte[data.length == 54 ? 4 : 8][];
            for (int k = 0; k < auction.length; k++)
                auction[k] = Arrays.copyOfRange(data, 2 + k * 10, 12 + k * 10);
            String bid = (auction.length == 4 ? "Auction:" : "DoubleAuction:") + Lib.storeMessage(auction);
            sharedPref.edit().putString("newBid", bid).apply();
            if (!pageInFront)
                notificationsManager.handleNotification(7, null);
            broadcast(220, new String[]{String.valueOf(data.length), bid});
        }
    }

    /** A dispatcher's text message: byte 10 serial, 11 kind, text from 12. */
    @SuppressWarnings("unchecked")
    private void onUserMessage(DatagramSocket socket, InetAddress ip, int port, byte[] data, byte[] header) throws IOException {
        byte[] ack = new byte[12];
        ack[0] = (byte) 0x85;
        System.arraycopy(InfoForUser.myId, 0, ack, 1, 9);
        ack[10] = data[10];
        Lib.SendMsgAck(socket, ip, port, ack, header);
        String message = text(data, 12);
        JSONArray history = FileTools.readHistotyMsgFile("HistoryMsgList");
        if (history == null)
            history = new JSONArray();
        else if (history.size() == 1 && "לא קיימות הודעות".equals(((org.json.simple.JSONObject) history.get(0)).get("stringMsg")))
            history.clear();
        org.json.simple.JSONObject entry = new org.json.simple.JSONObject();
        entry.put("sender", "סדרן");
        entry.put("stringMsg", message.replace("\"", "~~"));
        entry.put("typMsg", "incoming");
        history.add(entry);
        FileTools.saveHistoryMsgToFile("HistoryMsgList", history);
        sharedPref.edit().putString("newMessage", message).apply();
        if (!pageInFront)
            notificationsManager.handleNotification(5, message);
        broadcast(132, new String[]{message, "newMsg"});
    }

    /** Server text from offset on: windows-1255 in visual order, ended by a 0 byte or the packet's end. */
    static String text(byte[] data, int offset) {
        return Lib.storeMessage(new byte[][]{Arrays.copyOfRange(data, Math.min(offset, data.length), data.length)});
    }

    void broadcast(int type, String[] message) {
        Intent intent = new Intent("spm-event");
        intent.putExtra("type", type);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
