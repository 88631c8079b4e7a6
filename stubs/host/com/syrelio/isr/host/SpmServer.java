// Stand-in for the SPM dispatch server (a plain UDP server on this machine, not a rebuild of one).
// It decodes the app's frames with the app's own Lib.unformat, acknowledges what the app sends in
// the form the app's Insist responses expect (hello, status with new and old status, text message,
// pin relay text, bid, event, quick message, emergency, power), records every packet, and sends
// the app whatever packet a test or run asks for, framed with Lib.format, to the address the app
// last sent from. The app reaches it through its setting ipServerConfig (127.0.0.1 or localhost)
// and the port its destination uses (PORT).
package com.syrelio.isr.host;

import com.syrelio.isr.Lib;
import com.syrelio.isr.MainActivity;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

public class SpmServer implements Closeable {
    /** The UDP port the app sends to (destination 0 and Lib.sendIP). */
    public static final int PORT = 18774;

    /** When false, nothing the app sends is acknowledged (to watch it resend). */
    public volatile boolean ack = true;

    private final DatagramSocket socket;
    private final List<byte[]> received = new ArrayList<>();
    private int taken;
    private volatile SocketAddress app;
    private volatile byte[] appHeader;
    private byte[] appId = new byte[9];
    private byte lastStatus;

    public SpmServer(int port) throws IOException {
        this(InetAddress.getLoopbackAddress(), port);
    }

    /** A server on another address of this machine (127.0.0.2, ...), as a second dispatch server. */
    public SpmServer(InetAddress address, int port) throws IOException {
        socket = new DatagramSocket(port, address);
        Thread thread = new Thread(this::serve, "spm-server");
        thread.setDaemon(true);
        thread.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    @Override
    public void close() {
        socket.close();
    }

    private void serve() {
        byte[] buffer = new byte[4096];
        while (!socket.isClosed()) {
            try {
                DatagramPacket datagram = new DatagramPacket(buffer, buffer.length);
                socket.receive(datagram);
                byte[] bytes = Arrays.copyOf(datagram.getData(), datagram.getLength());
                int start = bytes.length > 2 && bytes[0] != (byte) 0xFF && bytes[2] == (byte) 0xFF ? 2 : 0;
                if (bytes.length - start < 2 || bytes[start] != (byte) 0xFF || bytes[bytes.length - 1] != (byte) 0xFE)
                    continue; // not a frame: the IP report of Lib.sendIP
                app = datagram.getSocketAddress();
                appHeader = Arrays.copyOf(bytes, start);
                byte[] frame = Arrays.copyOfRange(bytes, start, bytes.length);
                byte[] packet = Lib.unformat(frame, frame.length);
                if (packet.length < 10)
                    continue; // keep-alive
                synchronized (this) {
                    appId = Arrays.copyOfRange(packet, 1, 10);
                }
                // acknowledged at once, before a waiting test wakes: what the test sends next
                // follows the ack, as it would from a server that answers on receipt
                if (ack)
                    acknowledge(packet);
                synchronized (this) {
                    received.add(packet);
                    notifyAll();
                }
            } catch (IOException e) {
                if (!socket.isClosed())
                    e.printStackTrace();
            }
        }
    }

    /** The acknowledgement each of the app's resent packets waits for; acks of ours get none. */
    private void acknowledge(byte[] packet) {
        int type = packet[0] & 0xFF;
        switch (type) {
            case 100: // hello
                send(0x6C);
                break;
            case 0xD9: // status: new and old status
                byte old = lastStatus;
                lastStatus = packet[10];
                send(0xD9, packet[10], old);
                break;
            case 0x84: // text message: its serial
                send(0x85, packet[10], (byte) 0);
                break;
            case 0x86: // emergency
                send(0x87);
                break;
            case 0x89: // event
            case 0xC3: // emergency event
                send(type + 1);
                break;
            case 0xD8: // pin relay text (not the app's 10-byte ack of ours)
                if (packet.length >= 41)
                    send(type);
                break;
            case 0xDC: // bid
            case 0xDB: // quick message
            case 0xD6: // power
                if (packet.length > 10)
                    send(type);
                break;
        }
    }

    /** Every packet received so far, decoded. */
    public synchronized List<byte[]> received() {
        return new ArrayList<>(received);
    }

    /** The next packet of this type not yet returned by an await, waiting up to 10 s; null if none came. */
    public byte[] await(int type) {
        return await(packet -> (packet[0] & 0xFF) == type);
    }

    /** The next pin relay text (0xD8) that starts with prefix, waiting up to 10 s; null if none came. */
    public String awaitText(String prefix) {
        byte[] packet = await(p -> (p[0] & 0xFF) == 0xD8 && p.length >= 41 && relayText(p).startsWith(prefix));
        return packet == null ? null : relayText(packet);
    }

    public synchronized byte[] await(Predicate<byte[]> match) {
        long end = System.currentTimeMillis() + 10000;
        for (; ; ) {
            for (int i = taken; i < received.size(); i++)
                if (match.test(received.get(i))) {
                    byte[] packet = received.remove(i);
                    received.add(taken++, packet);
                    return packet;
                }
            long left = end - System.currentTimeMillis();
            if (left <= 0)
                return null;
            try {
                wait(left);
            } catch (InterruptedException e) {
                return null;
            }
        }
    }

    /** The text of one of the app's pin relay packets (41-byte header). */
    public static String relayText(byte[] packet) {
        return new String(packet, 41, packet.length - 41, MainActivity.charset);
    }

    /** Visual-order windows-1255 bytes, as the app writes Hebrew for the server. */
    public static byte[] encode(String text) {
        return Lib.reverseStringOrder(text).getBytes(MainActivity.charset);
    }

    /** Sends [type, the app's id, body...]. */
    public void send(int type, byte... body) {
        byte[] packet = new byte[10 + body.length];
        packet[0] = (byte) type;
        synchronized (this) {
            System.arraycopy(appId, 0, packet, 1, 9);
        }
        System.arraycopy(body, 0, packet, 10, body.length);
        sendPacket(packet);
    }

    /** Sends a whole packet (type and id included), framed as Lib.SPMSend frames. */
    public void sendPacket(byte[] packet) {
        byte[] frame = Lib.format(packet, packet.length);
        byte[] header = appHeader;
        byte[] bytes = new byte[header.length + frame.length];
        System.arraycopy(header, 0, bytes, 0, header.length);
        System.arraycopy(frame, 0, bytes, header.length, frame.length);
        try {
            socket.send(new DatagramPacket(bytes, bytes.length, app));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A packet whose text starts at byte 10: destination list 0xE4, saved messages 0x82, region 0x8B. */
    public void sendText(int type, String text) {
        send(type, encode(text));
    }

    /** A dispatcher's text message (0x84): serial, kind 0, text. */
    public void sendMessage(int serial, String text) {
        send(0x84, concat(new byte[]{(byte) serial, 0}, encode(text)));
    }

    /** A pin relay text (0xD8), e.g. "TaxiApp,Dispatch,...", "TaxiCancelTrip,x,id", "YouAre,org/name"; up to 255 bytes. */
    public void sendRelay(String text) {
        byte[] bytes = text.getBytes(MainActivity.charset);
        send(0xD8, concat(new byte[]{(byte) bytes.length}, bytes));
    }

    /** An auction (0xDC): 4 lines make the 54-byte form, 8 lines the 92-byte one; 10 bytes a line. */
    public void sendAuction(String... lines) {
        byte[] packet = new byte[lines.length == 4 ? 54 : 92];
        packet[0] = (byte) 0xDC;
        for (int i = 0; i < lines.length; i++) {
            byte[] line = encode(lines[i]);
            System.arraycopy(line, 0, packet, 2 + i * 10, Math.min(10, line.length));
        }
        sendPacket(packet);
    }

    /** The answer to a query (0xE3): its type, then the text. */
    public void sendQueryAnswer(int queryType, String text) {
        send(0xE3, concat(new byte[]{(byte) queryType}, encode(text)));
    }

    /** Queue numbers (0xC0): current and next, 2 bytes each, low byte first. */
    public void sendQueue(int current, int next) {
        send(0xC0, (byte) current, (byte) (current >> 8), (byte) next, (byte) (next >> 8));
    }

    /** A status set by the dispatcher (0xBE): status 0..6 and destination. */
    public void sendStatus(int status, int destination) {
        send(0xBE, (byte) status, (byte) destination);
    }

    /** Service settings (0xC6): retries and the seconds between them. */
    public void sendConfig(int retries, int retryInterval) {
        send(0xC6, (byte) retries, (byte) retryInterval, (byte) (retryInterval >> 8));
    }

    /** Destinations (0xC7): up to 4 address:port pairs, 6 bytes each. */
    public void sendDestinations(InetAddress[] addresses, int[] ports) {
        byte[] body = new byte[24];
        for (int i = 0; i < addresses.length; i++) {
            System.arraycopy(addresses[i].getAddress(), 0, body, 6 * i, 4);
            body[6 * i + 4] = (byte) ports[i];
            body[6 * i + 5] = (byte) (ports[i] >> 8);
        }
        send(0xC7, body);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
