/*
 * Static toolkit for a device client that exchanges binary packets with a server over UDP and
 * handles text commands relayed back from it. Outgoing packets such as position, events, acks,
 * hello, taxi state and user messages are built as little-endian byte layouts stamped with
 * InfoForUser.myId. They are then either sent at once through SPMSend, which frames them with
 * SOM/EOM escaping and optional run-length coding, or handed to Insister.insist together with a
 * reply template. Incoming relay packets are parsed by processPacketRelay into MainActivity calls,
 * preference changes or JSON results. Set context and call setIdAndSerial before sending, since
 * most builders read the preferences and myId.
 */
package com.syrelio.isr;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.JSONArray;

import regions.definitions.SuperAlertZone;

import spm.storage.StorageManager;


public class Lib {
	/**
	 * Every command handler in processPacketRelay and processLongPacketRelay calls its UI actions
	 * on this one instance, which is constructed here directly.
	 */
	static MainActivity myMainActivity = new MainActivity();
	/**
	 * Must be assigned before any method that reads default SharedPreferences, system services,
	 * the files directory or the local broadcast manager; those calls dereference it without a
	 * null check.
	 */
	public static Context context;
	/**
	 * Filled from a YouAre command or a who-am-I answer. Taxi dispatch acks prefix it to the text
	 * they send back.
	 */
	public static String organization = "";
	public static String name = "";
    /**
     * Counts consecutive failed logcat uploads across recursive sendLogcat calls. It is reset only
     * when a failure is finally reported.
     */
    private static int logcatUploadTries = 0;

	public static final String UPLOAD_FAILED = "Upload failed";
	public static final String UPLOAD_SUCCESS = "Upload success";

	/**
	 * Chooses the framing in SPMSend: while false (and not dynamic), packets use oldFormat and a
	 * hello is sent first. It is set to true after that hello.
	 */
	static boolean isHelloeReceived = false;
	/**
	 * When true, SPMSend prefixes a 2-byte header to every frame, and sendIP and
	 * sendToDestinations skip announcing the device IP.
	 */
	static boolean isDynamic = false;
	static String error;

	/**
	 * Frame markers: SOM opens a frame and EOM closes it. Any data byte from 0xFC to 0xFF is
	 * escaped with SPECIAL, so these four values only appear as control bytes inside a frame.
	 */
	static final int SOM = 255;
	static final int EOM = 254;
	static final int REPEAT = 252;
	static final int SPECIAL = 253;

	/**
	 * Payload sent by getSpmName, and the prefix processLongPacketRelay looks for at payload
	 * offset 14 to recognize a name answer.
	 */
	static byte[] whoAmI = {};
	static byte[] whoAmIAnswer = {};

	public static boolean crazyPosition =false;
	public static Logger insightLog = Logger.getInstance();

	/**
	 * Two-byte header used by SPMSend only in dynamic mode. Callers without a received header pass
	 * this one.
	 */
	static byte[] defaultHeader = { 0, 0 };
	static byte[] appCmd = {};
	static byte[] toServerCmdName = {};
	static byte[] serverCmd = {};

	/**
	 * Great-circle distance in metres by the spherical law of cosines, with an Earth radius of
	 * 6371009 m. Inputs are degrees.
	 */
	public static double latLonDistanceCalculator(double lat1, double lon1, double lat2, double lon2){
		// For identical points the acos argument can round to slightly above 1, and acos would
		// then return NaN, so this case returns 0 directly.
		if( (lat1==lat2) && (lon1==lon2) ){
			return 0;
		}
		else{
			double rlat1 = Math.toRadians(lat1);
			double rlat2 = Math.toRadians(lat2);
			double lon_diff_radians = Math.toRadians(lon2-lon1);
			return Math.acos (Math.sin(rlat1)*Math.sin(rlat2)+Math.cos(rlat1)*Math.cos(rlat2)*Math.cos (lon_diff_radians))*6371009;
		}
	}
	/**
	 * The coordinates go into sin and cos unconverted, so they are taken as radians. atan2 gives
	 * the result in (-180, 180] degrees, where 0 is north and positive is clockwise.
	 */
	public static double bearingCalculator(double lat1, double lon1, double lat2, double lon2){
		double y = Math.sin(lon2-lon1)* Math.cos(lat2);
		double x = Math.cos(lat1)*Math.sin(lat2) -
				Math.sin(lat1)*Math.cos(lat2)*Math.cos(lon2-lon1);
		return Math.toDegrees(Math.atan2(y, x));
	}

	/**
	 * A blank argument leaves the server address untouched. getByName may perform a DNS lookup,
	 * and on failure the previous address is kept and the stack trace printed.
	 */
	public static void setIpServerIp(String IP){
		if(!"".equals(IP)){
			try {
				InfoForUser.spmIpServerIp = InetAddress.getByName(IP);
				System.out.println("" + InfoForUser.spmIpServerIp);
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The result is cached in the preference DEVICE_UNIQUE_ID, so the ANDROID_ID or IMEI lookup
	 * runs only while that value is empty. Whatever the branches produce, including a partial
	 * result left by a caught exception, is written back.
	 */
	@SuppressLint("MissingPermission")
	public static String getDeviceUniqueId() {
		TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String deviceId = pref.getString("DEVICE_UNIQUE_ID", "");
		if (deviceId == null || deviceId.isEmpty()) {
			try {
				// From Android Q on, the IMEI is not read. Instead the last 14 hex characters of
				// ANDROID_ID are parsed as a number, giving up to 17 decimal digits, and the last
				// 15 digits are kept. If the decimal has fewer than 15 digits, the final substring
				// throws, and the shorter decimal already assigned is what gets stored.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					@SuppressLint("HardwareIds") String id = Settings.Secure.getString(context.getContentResolver(),
							Settings.Secure.ANDROID_ID);
					deviceId = id.substring(id.length() - 14);
					deviceId = String.valueOf(Long.parseLong(deviceId, 16));
					deviceId = deviceId.substring(deviceId.length() - 15);
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					deviceId = mngr.getImei();
				} else {
					deviceId = mngr.getDeviceId();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			pref.edit().putString("DEVICE_UNIQUE_ID", deviceId).apply();
		}
		return deviceId;
	}

	/**
	 * Only a 15-character id is used. Digits 7 to 14 become the serial, so "123456789012345" gives
	 * 89012345. Any other length gives 0.
	 */
	public static long getSerial(String deviceUniqueId) {
		if (deviceUniqueId != null && deviceUniqueId.length() == 15) {
			return Long.parseLong(deviceUniqueId.substring(7));
		} else
			return 0L;
	}

	/**
	 * Builds the 9-byte id: the fixed first byte, seven ASCII digits, then a zero byte. The digits
	 * are the last seven of a 15-character id, so "123456789012345" fills bytes 1..7 with
	 * '9','0','1','2','3','4','5'. A non-numeric id keeps the default '0' digits.
	 */
	public static byte[] getId(String deviceUniqueId) {
		byte[] myId = { 0x54, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30 };
		if (deviceUniqueId != null && deviceUniqueId.length() == 15) {
			try {
				int id = Integer.parseInt(deviceUniqueId.substring(8, deviceUniqueId.length()));
				myId[8] = 0;
				// Digits are written from position 7 down to 1, taking id % 10 each time, so the
				// least significant digit lands last. Leading positions get '0' when the number
				// has fewer than seven digits.
				for (int i = 7; i > 0; i--) {
					myId[i] = (byte) ((id % 10) + '0');
					id /= 10;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return myId;
	}

	/**
	 * Fills InfoForUser.serial and myId. Packet builders copy myId, so this must run before them;
	 * with no device id, both fall back to the defaults.
	 */
	public static void setIdAndSerial() {
		String deviceUniqueId = getDeviceUniqueId();
		if (deviceUniqueId == null || deviceUniqueId.isEmpty()) {
			InfoForUser.serial = 0;
			InfoForUser.myId = new byte[] { 0x54, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30 };
			System.out.println("failed to get deviceUniqueId");
		} else {
			InfoForUser.serial = getSerial(deviceUniqueId);
			InfoForUser.myId = getId(deviceUniqueId);
		}
	}

	/*
	 * send my ip to the spm ip server
	 */
	public static void sendIP() {
		// In dynamic mode the device never announces its IP to the server.
		if (isDynamic)
			return;
		byte[] sentDataArray;
		try {
			System.out.println("start sent packet" + InfoForUser.serial);
			if (InfoForUser.myIp == null) {
				System.out.println("");
				return;
			}
			if (SpmMainService.sendSocket == null) {
				System.out.println("sendSocket null");
				return;
			}
			// Returns null for a non-IPv4 address or an id that is not 9 bytes. In that case
			// nothing is sent, but lastIpSend is still updated below.
			sentDataArray = createSpmIpMsg(InfoForUser.serial, InfoForUser.myId, InfoForUser.myIp);
			if (sentDataArray != null) {
				DatagramPacket sentPacket = new DatagramPacket(sentDataArray, sentDataArray.length,
						InfoForUser.spmIpServerIp, SpmMainService.SPM_PORT);
				SpmMainService.sendSocket.send(sentPacket);
				Log.v("System.out", ""+InfoForUser.spmIpServerIp);
				/*
				 * save spmServerIp
				 */
				byte[] spmServerIp = InfoForUser.spmIpServerIp.getAddress();
				// Persists the server address bytes through FileTools, then reloads them into
				// spmIpServerIp. The in-memory address therefore always matches what a later start
				// will read back.
				FileTools.saveToFile("", InfoForUser.spmIpServerIp.getAddress(), 0, spmServerIp.length);
				byte[] spmServerIpFromFile = new byte[spmServerIp.length];
				if (FileTools.readFile("", spmServerIpFromFile) >= 0) {
					System.out.println("spmServerIp from file = " + spmServerIpFromFile.length + " " + new String(spmServerIpFromFile));
					InfoForUser.spmIpServerIp = InetAddress.getByAddress(spmServerIpFromFile);
					System.out.println("spmServerIp from file after update = " + InfoForUser.spmIpServerIp);
				}
			} else {
				System.out.println("sentDataArray = null!");
			}
			InfoForUser.lastIpSend = System.currentTimeMillis();
			System.out.println("sent packet" + new String(InfoForUser.myId, "UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * Send a keep-alive packet to the first destination
	 */
	public static void sendKeepAlive() {
		// The two bytes are SOM followed by EOM, an empty frame. They are sent raw, without going
		// through SPMSend, so no hello or header is added.
		byte[] sentDataArray = { -1, -2 };
		try {
			if (InfoForUser.myIp == null) {
				System.out.println("");
				return;
			}
			if (SpmMainService.sendSocket == null) {
				System.out.println("sendSocket null");
				return;
			}
			// Only destinations[0] receives keep-alives, so that slot must be non-null. Only
			// IOException is caught here.
			DatagramPacket sentPacket = new DatagramPacket(sentDataArray, sentDataArray.length,
					InfoForUser.destinations[0].ip, InfoForUser.destinations[0].port);
			SpmMainService.sendSocket.send(sentPacket);
			Log.v("System.out", " sendKeepAlive " + InfoForUser.destinations[0].ip);
			// With the sendLog preference on, each keep-alive also makes a blocking HTTP call
			// through sendLog, with timeouts of up to 30 seconds.
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			boolean send_Log = sp.getBoolean("sendLog", false);
			if (send_Log) {
				String log_msg = "sendKeepAlive from: " + new String(InfoForUser.myId ) + "" + InfoForUser.myIp +  "" + InfoForUser.destinations[0].ip ;
				Log.v("System.out", sendLog(log_msg).contains("success") ? "sendKeepAlive log success " : "sendKeepAlive log failed");
			}
			InfoForUser.lastKeepAliveSend = System.currentTimeMillis();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * creating spm ip msg: [serial 4 bytes][id 9 bytes][ipv4 address 4 bytes][0]
	 */
	public static byte[] createSpmIpMsg(long serial, byte[] id, InetAddress ip) {
		// The serial is truncated to its low 32 bits by L2B. Byte 17 is already zero in the new
		// array; the explicit write only documents the trailing zero.
		byte[] ipByteArray = ip.getAddress();
		System.out.println(""+ip.toString());
		if(ipByteArray==null||ipByteArray.length!=4){
			System.out.println("address is null");
			return null;
		}
		byte[] msgArray = new byte[18];
		L2B(serial, msgArray, 0);
		 if(id.length!=9){
			 System.out.println("id is null");
			return null;
		 }
		 System.arraycopy(id, 0, msgArray, 4, 9);
		 for(int i=0;i<4; i++)
			 msgArray[13+i]=ipByteArray[i];
		msgArray[17]=0;
		return msgArray;
	}

	/*** Convert Long to Byte in Little Endian order */
	public static void L2B(long value, byte[] array, int offset) {
		// Writes the low 32 bits least significant byte first. For example 0x01020304 becomes 04
		// 03 02 01 at offset..offset+3, and higher bits are dropped.
		for (int i = 0; i < 4; i++) {
			int shift = i * 8;
			array[i + offset] = (byte) (value >>> shift);
		}
	}

	/*** Convert Long from byte array in Little Endian order */
	public static long B2L(byte[] b) {
		// Reads 4 bytes at index 0 as an unsigned 32-bit value: FF FF FF FF gives 4294967295.
		return ((long) (b[3] & 0xff) << 24) | ((long) (b[2] & 0xff) << 16) | ((long) (b[1] & 0xff) << 8)
				| ((long) (b[0] & 0xFF));
	}

	/*** Convert signed Long from byte array in Little Endian order */
	public static long B2L(byte[] bytes, int offset) {
		// The bytes are shifted as int before widening, so a top byte of 0x80 or more yields a
		// negative long: FF FF FF FF gives -1. B2D below gives 4294967295 for the same bytes.
		return ((bytes[offset + 3] & 0xff) << 24) | ((bytes[offset + 2] & 0xff) << 16)
				| ((bytes[offset + 1] & 0xff) << 8) | (bytes[offset] & 0xff);
	}

	/*** Convert unsigned Long from byte array in Little Endian order */
	public static long B2D(byte[] bytes, int offset) {
		return ((long) (bytes[offset + 3] & 0xFF) << 24) | ((long) (bytes[offset + 2] & 0xFF) << 16)
				| ((long) (bytes[offset + 1] & 0xFF) << 8) | ((long) (bytes[offset] & 0xFF));
	}

	/*** Convert Integer to Byte in Little Endian order */
	public static void W2B(int w, byte[] b, int offset) {
		// Writes the low 16 bits little-endian. For example 300 (0x012C) becomes 2C 01.
		b[offset] = (byte) w;
		b[offset + 1] = (byte) (w >>> 8);
	}

	/*** Convert Integer from byte array in Little Endian order */
	public static int B2W(byte[] bytes, int offset) {
		// The pair FF FF is treated as a sentinel and returns 0 rather than 65535. Any other pair
		// is read unsigned, little-endian.
		if ((bytes[offset] == -1) && (bytes[offset + 1] == -1)) {
			return 0;
		}
		return ((bytes[offset + 1] & 0xFF) << 8) | (bytes[offset] & 0xFF);
	}

	/*** Convert double to byte array */
	public static void doubleToBytes(double value, byte[] array, int offset) {
		// Stores the raw IEEE-754 bits, 8 bytes least significant first. Receivers must read them
		// back as a little-endian double.
		long bits = Double.doubleToRawLongBits(value);
		for (int i = 0; i < 8; i++) {
			int shift = i * 8;
			array[i + offset] = (byte) (bits >>> shift);
		}
	}

	public static void floatToBytes(float value, byte[] array, int offset) {
		int bits = Float.floatToRawIntBits(value);
		for (int i = 0; i < 4; i++) {
			int shift = i * 8;
			array[i + offset] = (byte) (bits >>> shift);
		}
	}

	/**
	 * Maps a single digit string "0".."9" to its value. Anything else, including null or
	 * multi-digit text, gives -1.
	 */
	public static byte SD2B(String s) {
		if ("0".equalsIgnoreCase(s))
			return 0;
		if ("1".equalsIgnoreCase(s))
			return 1;
		if ("2".equalsIgnoreCase(s))
			return 2;
		if ("3".equalsIgnoreCase(s))
			return 3;
		if ("4".equalsIgnoreCase(s))
			return 4;
		if ("5".equalsIgnoreCase(s))
			return 5;
		if ("6".equalsIgnoreCase(s))
			return 6;
		if ("7".equalsIgnoreCase(s))
			return 7;
		if ("8".equalsIgnoreCase(s))
			return 8;
		if ("9".equalsIgnoreCase(s))
			return 9;
		return -1;
	}


	public static byte stringToByte(String string) {
		byte temp;
		try {
			// Parses a decimal and keeps only the low 8 bits, so "300" gives 44. Unparsable or
			// null input gives 0.
			temp = Integer.valueOf(string).byteValue();
		} catch (Exception e) {
			return 0;
		}
		return temp;
	}

	/**
	 * InfoForUser.currentPosition must be set before calling, since it is dereferenced without a
	 * check. The 32-byte packet is framed and sent at once through SPMSend.
	 */
	public static void sendPosition(final DatagramSocket socket, final InetAddress ip, final int port) {
		if (InfoForUser.myId == null) {
			System.out.println("");
			return;
		}
		byte[] buff = new byte[32];
		System.out.println();
		// sid byte
		buff[0] = 'n';
		// Layout: [0] 'n', [1..9] id, [10..13] UTC seconds, [14..17] difference of two clock
		// reads, [18..21] latitude, [22..25] longitude, [26] speed, [27] bearing, [28..31]
		// odometer.
		System.arraycopy(InfoForUser.myId, 0, buff, 1, 9);
		L2B(System.currentTimeMillis() / 1000, buff, 10);
		long delta = System.currentTimeMillis() / 1000 - System.currentTimeMillis() / 1000;
		L2B(delta, buff, 14);
		// Coordinates are scaled by 360000 per degree, which is hundredths of an arc-second, and
		// stored as 32-bit integers.
		L2B((long) (360000 * InfoForUser.currentPosition.getLatitude()), buff, 18);
		long lon = (long) (360000 * InfoForUser.currentPosition.getLongitude());
		// Negative longitudes are shifted by 360 degrees (129600000 units) so they stay positive.
		// For example -0.5 degrees is -180000, which becomes 129420000, that is 359.5 degrees.
		if (lon < 0)
			lon += 129600000; // wrap negative longitude
		L2B(lon, buff, 22);
		// Speed is converted from m/s to km/h and rounded into one byte. The bearing is halved so
		// 0..360 degrees fits 0..180.
		buff[26] = (byte) Math.round(InfoForUser.currentPosition.getSpeed() * 3.6);
		// a negative bearing is sent as 255
		buff[27] = (byte) (InfoForUser.currentPosition.getBearing() < 0 ? 255
				: InfoForUser.currentPosition.getBearing() / 2);
		L2B(InfoForUser.odometer, buff, 28);
		System.out.println("send new location in sendPosition" + new Date(System.currentTimeMillis()) + "lon = " + lon
				+ " lat = " + 360000 * InfoForUser.currentPosition.getLatitude());
		SPMSend(socket, ip, port, buff, Lib.defaultHeader);

	}

	public static void sendConfig(final DatagramSocket socket, final InetAddress ip, final int port, byte[] header) {
		// The current Config is serialized and sent directly. It is not handed to the insister.
		byte[] sentDataArray = SpmMainService.config.toBytes(true);
		SPMSend(socket, ip, port, sentDataArray, header);
	}

	public static void storeConfig(byte[] data) {
		// Replaces the in-memory config first, then saves the packet's storable form through
		// FileTools under the name config.
		SpmMainService.config = new Config(data, true);
		FileTools.saveToFile("config", Config.packetToStoreBytes(data));
	}

	public static void SendAck(final DatagramSocket socket, final InetAddress ip, final int port, int id, byte[] header) {
		System.out.println("Sending Ack to " + ip + ":" + port);
		// Ack layout is [0] the id of the acknowledged message and [1..9] own id. A myId longer
		// than 9 bytes would not fit.
		byte[] sentDataArray = new byte[10];
		sentDataArray[0] = (byte) id;
		System.arraycopy(InfoForUser.myId, 0, sentDataArray, 1, InfoForUser.myId.length);
		SPMSend(socket, ip, port, sentDataArray, header);
	}

	public static void sendHello(final DatagramSocket socket, final InetAddress ip, final int port, byte[] header) {
		/* send start msg to destination */
		SPMSend(socket, ip, port, buildHelloStrct(), header);
	}

	public static byte[] buildHelloStrct() {
		// The leading 100 is what SPMSend tests to recognize a hello. It must stay the first byte
		// or SPMSend would send another hello before it.
		byte[] buff = new byte[12];
		buff[0] = 100;
		System.arraycopy(InfoForUser.myId, 0, buff, 1, 9);
		buff[10] = 0;
		buff[11] = 0;
		return buff;
	}

	public static void sendSPMModel(final DatagramSocket socket, final InetAddress ip, final int port, byte[] header) {
		// Layout: [0] 1, [1..9] id, [10..13] serial, host name from 92, version text from 106, SIM
		// serial from 110. Later copies overwrite earlier ones where they overlap, and everything
		// must fit within the 140 bytes.
		byte[] sentDataArray = new byte[140];
		sentDataArray[0] = 1;
		System.arraycopy(InfoForUser.myId, 0, sentDataArray, 1, 9);
		System.arraycopy(L2B(InfoForUser.serial), 0, sentDataArray, 10, 4);
		byte[] bytes16 = {};
		System.arraycopy(bytes16, 0, sentDataArray, 16, Math.min(bytes16.length, 20));
		byte[] hostNameBytes = InfoForUser.myIp.getHostName().getBytes();
		System.arraycopy(hostNameBytes, 0, sentDataArray, 92, hostNameBytes.length);
		byte[] bytes96 = {};
		System.arraycopy(bytes96, 0, sentDataArray, 96, Math.min(bytes96.length, 10));
		System.arraycopy(MainActivity.Version.getBytes(), 0, sentDataArray, 106, MainActivity.Version.getBytes().length);

		byte[] simNumBytes = InfoForUser.SimSerialNumber;
		System.arraycopy(simNumBytes, 0, sentDataArray, 110, simNumBytes.length);
		SPMSend(socket, ip, port, sentDataArray, header);
	}

	public static void sendToDestinations(byte[] data) {

		// Null slots are skipped. A slot with no address, a non-positive port, or no send socket
		// triggers an IP announcement instead of a send, except in dynamic mode.
		for (int i = 0; i < InfoForUser.destinations.length; i++) {
			if (InfoForUser.destinations[i] != null) {
				InetAddress dip = InfoForUser.destinations[i].ip;
				int dport = InfoForUser.destinations[i].port;
				if ((dip == null) || (dport <= 0) || (SpmMainService.sendSocket == null)) {
					if (!isDynamic){
						System.out.println(" invalid address or null socket");
						sendIP();
					}
				} else {
					System.out.println("Sending to destination " + dip + " " + dport);
					SPMSend(SpmMainService.sendSocket, InfoForUser.destinations[i].ip, InfoForUser.destinations[i].port,
							data, Lib.defaultHeader);
				}
			}
		}
	}

	/* Byte array compare */
	public static boolean arrayCompare(byte[] ba1, int offset1, byte[] ba2, int offset2, int len) {
		// Returns false when either range runs past its array rather than throwing. A len of 0
		// compares as equal, and bytes are checked from the last one backwards.
		if ((ba1.length < (offset1 + len)) || (ba2.length < (offset2 + len)))
			return false;
		for (int i = len - 1; i >= 0; i--)
			if (ba1[offset1 + i] != ba2[offset2 + i])
				return false;
		return true;
	}

	public static String formatTime(long timestamp) {
		SimpleDateFormat formatter = new SimpleDateFormat("", Locale.getDefault());
		return formatter.format(timestamp);
	}

	/**
	 * Relay header: [0] message id, [1..9] sender id, [10] payload size or 0 for a long message,
	 * [11] a byte echoed in the long-message ack.
	 */
	static final int PACKET_RELAY_HEADER_LEN = 12;
	/**
	 * Pin relay header size: payload text starts at this offset in the packets built by
	 * sendPinRelay.
	 */
	static private final int PIN_RELAY_HEADER_LEN = 41;
	/**
	 * Shared by all Lib instances. It is set on region entry and cleared on exit by
	 * saveRegistrationRegionEvent.
	 */
	private static SuperAlertZone registratedRegion;

	/**
	 * Returns a placeholder JSON object for most commands. Only taxi dispatch, paymentType 3
	 * dispatches, and cancel commands return a filled object that the caller must act on. Packets
	 * shorter than the header are ignored without an ack.
	 */
	static JSONObject processPacketRelay(DatagramSocket socket, InetAddress ip, int port, byte[] data, byte[] header) {
		JSONObject msg = new JSONObject();
		byte[] msgData = null;
		try {
			msg.put("null", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (data == null || data.length < PACKET_RELAY_HEADER_LEN)
			return msg;
		// A zero size byte marks a long message. It gets a 12-byte ack that echoes byte 11,
		// instead of the 10-byte ack that short messages get.
		if (data[10] == 0) {
			// First packet of the longer message. Send ACK
			byte[] ack = new byte[PACKET_RELAY_HEADER_LEN];
			ack[0] = data[0];
			System.arraycopy(InfoForUser.myId, 0, ack, 1, InfoForUser.myId.length);
			ack[10] = data[11];
			ack[11] = 0;
			SPMSend(socket, ip, port, ack, header);
			System.out.println("got long message " + data[10]);
			// A who-am-I answer is consumed completely. Any other long message continues with its
			// payload from offset 14 to the end.
			if (processLongPacketRelay(socket, ip, port, data))
				return msg;
			else {
				int longMsgLen = Math.max(0, data.length - (PACKET_RELAY_HEADER_LEN + 2));
				msgData = new byte[longMsgLen];
				System.arraycopy(data, PACKET_RELAY_HEADER_LEN + 2, msgData, 0, longMsgLen);
			}
		}
		if (msgData == null) {
			SendAck(socket, ip, port, data[0], header);
			// The size byte is read unsigned and clamped to the bytes actually present after
			// offset 11. For example, size 200 on a 20-byte packet copies only 9 bytes.
			int size = (data[10] < 0) ? (data[10] + 256) : data[10];
			size = Math.min(size, data.length - (PACKET_RELAY_HEADER_LEN - 1));
			msgData = new byte[size];
			System.arraycopy(data, PACKET_RELAY_HEADER_LEN - 1, msgData, 0, size);
		}
		// Fields are separated by commas, and the first field is split again on semicolons. Its
		// first piece selects the command.
		String msgDataStr = new String(msgData, MainActivity.charset);
		String[] messageStrings = msgDataStr.split(",");
		String[] text = messageStrings[0].split(";");
		try {
		AppString appString;
		// Rom and SendLogCat are matched by their toString text because it differs from the
		// constant name. Every other command must equal a constant name exactly, otherwise valueOf
		// throws IllegalArgumentException, which the outer catch absorbs.
		if (AppString.Rom.toString().equalsIgnoreCase(text[0])) {
			appString = AppString.Rom;
		} else if (AppString.SendLogCat.toString().equals(text[0])) {
			appString = AppString.SendLogCat;
		} else {
			appString = AppString.valueOf(text[0]);
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		switch (appString) {
		case Rom:
			if ("DispatchLatLon".equalsIgnoreCase(messageStrings[1])){
				System.out.println("]]]/"+msgDataStr);
				// Coordinates arrive in the same 1/360000-degree units used for sending and are
				// converted back to degrees here.
				myMainActivity.dispatchLatLon(Long.parseLong(messageStrings[2])/360000d, Long.parseLong(messageStrings[3])/360000d);
			}
			break;
		case SendLogCat:
			sendLogcat();
			break;
		case DeleteMessageHistory:
			myMainActivity.DeleteMessageHistory();
			break;
		case BlockShutdown:
			if(messageStrings[1].equalsIgnoreCase("")){
				sp.edit().putBoolean("BlockShutdown",true).apply();
			} else if(messageStrings[1].equalsIgnoreCase("")){
				sp.edit().putBoolean("BlockShutdown",false).apply();
			}
			break;
		case Taxi:
			// Exactly four fields are required: command, result, password, user name.
			if(messageStrings.length==4){
				if("LoginSuccess".equalsIgnoreCase(messageStrings[1])){
					String pass = messageStrings[2];
					String userName = messageStrings[3];
					myMainActivity.checkLoging(pass, userName);
				} else if("LoginFailure".equalsIgnoreCase(messageStrings[1])){
					String pass = messageStrings[3];
				}
			}
			break;
		case TMC: {
			String[] tmcText = messageStrings[0].split(";");
			// Only the exact pair WALLET;0 opens the prize page. Other TMC payloads are ignored.
			if (tmcText[1].equalsIgnoreCase("WALLET") && tmcText[2].equalsIgnoreCase("0")) {
				myMainActivity.showPrisePage();
			}
			break;
		}
		case BidTMC: {
			String msgToDiplay = "";
			String[] bidTMCtext = messageStrings[0].split(";");
			String bidNumber = bidTMCtext[1];
			// A non-numeric length throws NumberFormatException, which is caught as an
			// IllegalArgumentException at the end. Every piece from index 3 onward becomes one
			// display line.
			int msgLen = Integer.parseInt(bidTMCtext[2]);
			for(int i=3; i< bidTMCtext.length; i++){
				msgToDiplay += bidTMCtext[i] + "\n";
			}
			myMainActivity.BidTMCAuction(bidNumber, msgLen, msgToDiplay);
			break;
		}
		case TMCTrk: {
			String[] trkTMCtext = messageStrings[0].split(";");
			// The second piece must be the name Pass or Task. Any other value throws and ends the
			// processing of this message.
			AppString taskStrings = AppString.valueOf(trkTMCtext[1]);
			String trackType = trkTMCtext[2];
			switch (taskStrings){
				case Pass:
					String passNum = trkTMCtext[3];
					String passMessages = "";
					for(int i= 4; i<trkTMCtext.length;i++){
						passMessages += getStringOrder(trkTMCtext[i]) +";";
					}
					myMainActivity.TrkTMCPass(trackType, passNum, passMessages);
					break;
				case Task:
					String taskNum = trkTMCtext[3]+";";
					for(int i= 4; i<trkTMCtext.length;i++){
						// The last space-separated token is taken as the position. Splitting on
						// it, treated as a regular expression, keeps the text before its first
						// occurrence; for example "abc 12" yields position "12" and text "abc ".
						String[] passPosData = trkTMCtext[i].split(" ");
						String passPos = passPosData[passPosData.length-1];
						String passData = trkTMCtext[i].split(passPos)[0];
						taskNum += passPos +" "+ getStringOrder(passData)+";";
					}
					myMainActivity.TrkTMCTask(trackType, taskNum);
					break;
			}
			break;
		}
		case StartLog:
			// Reads the level from field 1 and the send flag from field 2, where "1" means send.
			setLoggerConfig(messageStrings);
			insightLog.logMessage(Logger.MessagesLevel.Error, "Start sending log");
			break;
		case StopLog:
			insightLog.logMessage(Logger.MessagesLevel.Error, "Stop sending log");
			insightLog.setLoggerConfig(false, 5, false);
			break;
		case YouAre:
			// Field 1 must be organization/name. A missing slash throws an index exception that
			// the outer catch absorbs, after organization has already been updated.
			organization = messageStrings[1].split("/")[0];
			name = messageStrings[1].split("/")[1];
			myMainActivity.setMyName(name);
			break;
		case Trip:
			/*
			 * 0    - msg type
			 * 1    - TripNum
			 * 2    - RequiredTime
			 * 3    - CustNum
			 * 4    - CustName
			 * 5    - PassName
			 * 6    - PassPhoneNum
			 * 7    - OrigenTrip - with *
			 * 9    - FareType
			 * 10   - NumPass
			 * 11   - DestTrip - with *
			 * 12   - RequirePassSignature
			 */
			String msgTOAck = "";
			// The trip acknowledgement carries the trip number and driver name. It is sent only
			// when a driver name is set, and it is sent before the JSON is built.
			if(!(InfoForUser.myName).equalsIgnoreCase("")) {
				 msgTOAck = messageStrings[1] + "," + InfoForUser.myName;
				sendText(msgTOAck);
			}
			JSONObject tripMsg = new JSONObject();
			try {
				tripMsg.put("TripNum", messageStrings[1]);
				tripMsg.put("RequiredTime", messageStrings[2]);
				tripMsg.put("CustNum", messageStrings[3]);
				tripMsg.put("CustName", messageStrings[4]);
				tripMsg.put("PassName", messageStrings[5]);
				tripMsg.put("PassPhoneNum", messageStrings[6]);
				JSONArray origenTrip = new JSONArray();
				JSONObject orig = new JSONObject();
				// Origin and destination are star-separated: city, street, building, latitude,
				// longitude. A short list throws, which this catch absorbs, and then no invitation
				// is shown.
				String[] origTrip = messageStrings[7].split("\\*");
				orig.put("PassCity",origTrip[0]);
				orig.put("PassStreet",origTrip[1]);
				orig.put("PassBldgNum",origTrip[2]);
				orig.put("PassLat",origTrip[3]);
				orig.put("PassLon",origTrip[4]);
				origenTrip.add(orig);
				tripMsg.put("OrigenTrip",origenTrip);
				tripMsg.put("",messageStrings[8]);
				tripMsg.put("FareType",messageStrings[9]);
				tripMsg.put("NumPass",messageStrings[10]);
				JSONArray destTrip = new JSONArray();
				JSONObject destination = new JSONObject();
				String[] destTripMsg = messageStrings[11].split("\\*");
				destination.put("DestCity",destTripMsg[0]);
				destination.put("DestStreet",destTripMsg[1]);
				destination.put("DestBldgNum",destTripMsg[2]);
				destination.put("DestLat",destTripMsg[3]);
				destination.put("DestLon",destTripMsg[4]);
				destTrip.add(destination);
				tripMsg.put("DestTrip",destTrip);
				tripMsg.put("RequirePassSignature",messageStrings[12]);
				myMainActivity.tripInvitation(tripMsg);
			}catch (Exception e){
				e.printStackTrace();
			}
			break;
		case TaxiApp:
			// A TaxiApp message gets an immediate 12-byte reply and then continues into the
			// TaxiFutureApp handling, so both kinds build the same dispatch JSON.
			byte[] sentDataArray = new byte[12];
			sentDataArray[0] = (byte) 0xDA;
			System.arraycopy(InfoForUser.myId, 0, sentDataArray, 1, InfoForUser.myId.length);
			sentDataArray[10] = 0;
			sentDataArray[11] = 0;
			SPMSend(socket, ip, port, sentDataArray, header);
			// falls through to the dispatch handling
		case TaxiFutureApp:
			if("Dispatch".equalsIgnoreCase(messageStrings[1])){
				JSONObject taxiDispatch = new JSONObject();
				JSONObject customer = new JSONObject();
				JSONObject sourceAddress = new JSONObject();
				JSONObject destAddress = new JSONObject();
				// The dispatch ack is sent before the fields are parsed, so it goes out even if
				// parsing later fails.
				String dispatchAck = Lib.organization+",TaxiDispatchAck,"+messageStrings[2]+",1";
				Lib.sendText(dispatchAck);
				/*
				 *  0       - msg type
				 *  1       - Dispatch
				 *  2       - DispatchId
				 *  3       - PaymentType
				 *  4       - DispatchTimeOut
				 *  5..7    - customer fields
				 *  8..13   - source address fields
				 *  14      - DestCity
				 *  15      - DestStreet
				 *  16      - DestBuidingNum
				 *  17      - DestFreeText
				 *  18      - DestLat
				 *  19      - DestLon
				 */
				try {
					taxiDispatch.put("dispatchId", messageStrings[2]);
					taxiDispatch.put("paymentType", messageStrings[3]);
					// Payment type 3 returns early with only dispatchId and paymentType. The
					// caller must not expect customer or address fields in that case.
					if(taxiDispatch.getString("paymentType").equalsIgnoreCase("3")){
						return taxiDispatch;
					}
					taxiDispatch.put("dispatchTimeOut", messageStrings[4]);
					customer.put("",messageStrings[5]);
					customer.put("",messageStrings[6]);
					customer.put("",messageStrings[7]);
					taxiDispatch.put("CUSTOMER",customer);
					sourceAddress.put("",messageStrings[8]);
					sourceAddress.put("",messageStrings[9]);
					sourceAddress.put("",messageStrings[10]);
					sourceAddress.put("",messageStrings[11]);
					sourceAddress.put("",messageStrings[12]);
					sourceAddress.put("",messageStrings[13]);
					taxiDispatch.put("sourceAddress",sourceAddress);
					destAddress.put("DestCity",messageStrings[14]);
					destAddress.put("DestStreet",messageStrings[15]);
					destAddress.put("DestBuidingNum",messageStrings[16]);
					destAddress.put("DestFreeText","");
					destAddress.put("DestLat","");
					destAddress.put("DestLon","");
					// The fall-through fills optional trailing fields. With 20 fields it sets
					// longitude, latitude and free text; 19 sets latitude and free text; 18 only
					// free text; any other count keeps the empty defaults.
					switch (messageStrings.length){
						case 20:
							destAddress.put("DestLon",messageStrings[19]);
						case 19:
							destAddress.put("DestLat",messageStrings[18]);
						case 18:
							destAddress.put("DestFreeText", messageStrings[17]);
					}
					taxiDispatch.put("DestAddres",destAddress);
					return taxiDispatch;
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			break;
		case TaxiCancelTrip: {
			JSONObject taxiCancel = new JSONObject();
			try {
				taxiCancel.put("isFuture", false);
				taxiCancel.put("dispatchId", messageStrings[2]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return taxiCancel;
		}
		case TaxiFutureCancelTrip: {
			JSONObject taxiCancel = new JSONObject();
			try {
				taxiCancel.put("isFuture", true);
				taxiCancel.put("dispatchId", messageStrings[2]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return taxiCancel;
		}
		case TaxiInRegions:{
			JSONArray shTripId = new JSONArray();
			// Each field after the command has the form area:id*id*... and becomes one object
			// holding the area name and its id list.
			for (int i=1; i<(messageStrings.length); i++){
				JSONObject aggregateArea = new JSONObject();
				JSONArray shId = new JSONArray();
				String[] AggregateId = messageStrings[i].split(":");
				String shTrip = AggregateId[0];
				String[] shTrips = AggregateId[1].split("\\*");
				for(int j=0; j<shTrips.length; j++){
					shId.add(j, shTrips[j]);
				}
				try {
					// Backslashes and double quotes are escaped and single quotes become ~, so the
					// name can be embedded in quoted text later.
					aggregateArea.put("AreaName",shTrip.replace("\\","\\\\").replace("'", "~").replace("\"", "\\\""));
					aggregateArea.put("TaxiNumList", shId);
					shTripId.add(aggregateArea);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The flag is stored before the query is shown; cancelTaxiInRegions clears it again.
			sp.edit().putBoolean("extendedQuery",true).apply();
			myMainActivity.extendedQuery(shTripId);
			break;
		}
		case cancelTaxiInRegions:
			sp.edit().putBoolean("extendedQuery",false).apply();
			break;
		case ShTrip1:
			break;
		case ShTrip2:
			break;
		case ShTrip3:
			break;
		case sendLog:
			if (messageStrings[1].equalsIgnoreCase("")) {
				sp.edit().putBoolean("sendLog", true).apply();
			} else if (messageStrings[1].equalsIgnoreCase("")) {
				sp.edit().putBoolean("sendLog", false).apply();
			}
			sendLogcat();
			break;
		case SmallQuery:
			sp.edit().putString("smallQuery", messageStrings[1]).apply();
			myMainActivity.loadSmallQuery(messageStrings[1]);
			break;
		default:
			break;
		}
		} catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		return msg;
	}

	static boolean processLongPacketRelay(DatagramSocket socket, InetAddress ip, int port, byte[] data) {
		// Compares the payload at offset 14 with whoAmIAnswer. On a match, the text from offset 21
		// onward is parsed as organization/name.
		if (arrayCompare(data, PACKET_RELAY_HEADER_LEN + 2, whoAmIAnswer, 0, whoAmIAnswer.length)) {
			byte[] msgData = new byte[Math.max(0, data.length - 21)];
			// skip the relay header and the who-am-I answer prefix
			System.arraycopy(data, Math.min(21, data.length), msgData, 0, Math.max(0, data.length - 21));
			// Without a slash, only organization changes and the name and UI stay as they were.
			String[] nameParts = new String(msgData, MainActivity.charset).split("/");
			organization = nameParts[0];
			if (nameParts.length > 1) {
				name = nameParts[1];
				myMainActivity.setMyName(name);
			}

			System.out.println("got me!!! " + new String(msgData, MainActivity.charset));
			return true;
		}
		// Non-matching long messages are only dumped to stdout byte by byte, and the caller then
		// parses their payload itself.
		for( int i=0; i< data.length; i++){
			char c = (char) data[i];
			System.out.println("byte " + i +" = " + c);
		}
		return false;
	}


	/*
	 * send position msg to all destinations
	 */
	public static void sendPositionToDestinations() {
		// Unlike sendToDestinations, invalid destinations are skipped silently without an IP
		// announcement.
		for (int i = 0; i < InfoForUser.destinations.length; i++) {
			if ((InfoForUser.destinations[i] == null) || (InfoForUser.destinations[i].ip == null)
					|| (InfoForUser.destinations[i].port <= 0)
					|| (SpmMainService.sendSocket == null)) {
			} else {
					sendPosition(SpmMainService.sendSocket, InfoForUser.destinations[i].ip, InfoForUser.destinations[i].port);
			}
		}
	}

	/**
	 * Static variant: with no live fix it falls back to the position saved in lastPosition.txt.
	 * aux must hold at least 9 bytes.
	 */
	public static void sendEvent(boolean emergency, int type, int status, byte[] aux, long sysIdentifier) {
		Location lastPosition;
		if (InfoForUser.currentPosition == null) {
			lastPosition = FileTools.readLastPositionFile("lastPosition.txt");
		} else
			lastPosition = InfoForUser.currentPosition;
		if (lastPosition == null) {
			System.out.println("cant get last location");
			return;
		}
		byte[] sentDataArray = new byte[48];
		// Layout: [0] type code, emergency or normal, [1..9] id, [10] type, [11] status, [12..20]
		// aux, [21] bearing/2, [22..25] time, [26..29] latitude, [30..33] longitude, [34..37]
		// system id, [38..41] odometer, [42..45] driver, [46] speed in km/h.
		sentDataArray[0] = (byte) (emergency ? 0xC3 : 0x89);
		System.arraycopy(InfoForUser.myId, 0, sentDataArray, 1, 9);
		sentDataArray[10] = (byte) type;
		sentDataArray[11] = (byte) status;
		System.arraycopy(aux, 0, sentDataArray, 12, 9);
		sentDataArray[21] = (byte) (lastPosition.getBearing() < 0 ? 255 : lastPosition
				.getBearing() / 2);

		L2B(System.currentTimeMillis() / 1000, sentDataArray, 22);
		L2B((long) (360000 * lastPosition.getLatitude()), sentDataArray, 26);
		L2B((long) (360000 * lastPosition.getLongitude()), sentDataArray, 30);
		// The system identifier is written only when positive; otherwise bytes 34..37 stay zero.
		if (sysIdentifier > 0)
			L2B(sysIdentifier, sentDataArray, 34);
		L2B(InfoForUser.getOdometer(), sentDataArray, 38);
		L2B(InfoForUser.driver, sentDataArray, 42);
		// For an end-of-speeding event, the recorded maximum speed is reported instead of the
		// current speed.
		double speed = (status == MyLocation.EndSpeedingEvent) ? MyLocation.maxSpeed : lastPosition.getSpeed();
		sentDataArray[46] = (byte) (speed * 3.6);
		// The response template repeats the type code pair, id, type, status, aux and time.
		// Insister.insist receives it together with the packet.
		byte[] response = new byte[26];
		response[0] = (byte) (emergency ? 0xC4 : 0x8A);
		System.arraycopy(InfoForUser.myId, 0, response, 1, 9);
		response[10] = (byte) type;
		response[11] = (byte) status;
		System.arraycopy(aux, 0, response, 12, 9);
		L2B(System.currentTimeMillis() / 1000, response, 22);
		Insister.insist(sentDataArray, response, false);

	}

	/**
	 * Every framed send goes through here. It chooses old or new framing, may send a hello first,
	 * adds the dynamic header, sends, and on success refreshes lastKeepAliveSend.
	 */
	public static void SPMSend(DatagramSocket socket, InetAddress address, int port, byte[] data, byte[] header) {
		byte[] frame;


		// Old framing is used until the first hello has gone out, and always for the hello itself,
		// which is recognized by its first byte 100.
		if((!isHelloeReceived && !isDynamic) || data[0]==100){
			frame = oldFormat(data);
			// frame[1] is the first data byte after SOM, and 100 is never escaped. The nested
			// sendHello passes this test and therefore cannot recurse again.
			if(frame[1]!=100){
				sendHello(socket, address, port, header);
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
				// Both the preference and the static flag are set, so every later non-hello packet
				// uses format() with run-length coding.
				preferences.edit().putBoolean("helloeReceivd", true).apply();
				isHelloeReceived = true;
			}
		}
		else
			frame = format(data, data.length);
		byte[] packet;
		//for dynamic Socket, we add headers to msg
		if (isDynamic) {
			//make packet in length of frame + 2 for header
			packet = new byte[frame.length + 2];
			//copy the header
			System.arraycopy(header, 0, packet, 0, 2);
			// header must hold at least 2 bytes; only its first two are copied.
			System.arraycopy(frame, 0, packet, 2, frame.length);
		} else
			packet = frame;

		System.out.println("formatted packet length " +Arrays.toString(packet));
		// The keep-alive timestamp below is refreshed only when the datagram was handed to the
		// socket without error.
		String result = Lib.Send(socket, address, port, packet);
		if ("success".equalsIgnoreCase(result)) {
			InfoForUser.lastKeepAliveSend = System.currentTimeMillis();
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			boolean send_Log = sp.getBoolean("sendLog", false);
			if (send_Log) {
				String log_msg = "send any data from: " + new String(InfoForUser.myId ) + "" + InfoForUser.myIp +  "" + InfoForUser.destinations[0].ip ;
				Log.v("System.out", sendLog(log_msg).contains("success") ? "send any data log success " : "send any data log failed");
			}
		}
	}

	/**
	 * Encodes a frame: SOM, then the data with runs of 3 to 255 equal bytes written as REPEAT,
	 * count, byte, and any byte from 0xFC to 0xFF written as SPECIAL plus a digit, then EOM. For
	 * example 05 05 05 09 becomes FF FC 03 05 09 FE.
	 */
	public static byte[] format(byte[] buffer, int inputBuffLen) {
		ArrayList <Byte>tempArrayList = new ArrayList<Byte>();
		int buffLen = inputBuffLen;
		tempArrayList.add((byte) SOM);
		int buffPtr = 0;
		while (buffLen > 0) {
			int counter = 1;
			// Counts how many following bytes equal the current one, up to 255. buffPtr ends on
			// the last byte of the run.
			while (buffLen > 1 && buffer[buffPtr] == buffer[buffPtr+1] && counter < 255) {
				buffPtr++;
				buffLen--;
				counter++;
			}
			// A run of two is not worth the 2-byte REPEAT prefix, so the pointer steps back and
			// the pair is emitted as two single bytes.
			if(counter ==2 ){
				buffPtr--;
				buffLen++;
				counter =1;
			}
			if (counter > 1) {
				tempArrayList.add((byte) REPEAT);
				// Counts of 252 to 255 would collide with marker values, so they are escaped like
				// data bytes: 255 becomes SPECIAL '0' and 252 becomes SPECIAL '3'.
				switch (counter){
				case 0xFF:
				case 0xFE:
				case 0xFD:
				case 0xFC:
					tempArrayList.add((byte) SPECIAL);
					tempArrayList.add((byte) (0xff - counter + '0'));
					break;
				default:
					tempArrayList.add((byte) counter);
				}
			}
			// After masking with 0xFC, every byte from 0xFC to 0xFF matches the 0xFC case. It is
			// escaped as SPECIAL followed by '0' for 0xFF through '3' for 0xFC.
			switch (buffer[buffPtr] & 0xFC) {
			case 0xFF:
			case 0xFE:
			case 0xFD:
			case 0xFC:
				tempArrayList.add((byte) SPECIAL);
				tempArrayList.add((byte) (0xff - buffer[buffPtr] + '0'));
				break;
			default:
				tempArrayList.add(buffer[buffPtr]);
			}

			buffPtr++;
			buffLen--;
		}
		tempArrayList.add((byte) EOM);
		return fromArrayList (tempArrayList);
	}

	/*
	 * Unformat: expand repeat sequences and decode special bytes between SOM and EOM
	 */
	public static byte[] unformat(byte[] s, int length) {

		// length counts SOM and EOM, so only length-2 bytes are decoded. Escaped bytes are decoded
		// in place, which means the input array is modified.
		ArrayList<Byte> tempArrayList = new ArrayList<>();

		int buffLen = length-2;//remove som and eom
		int buffPtr =0;
		boolean isSpecial = false;
		int repeatedIndex=1;

		buffPtr++;// skip som
		while (buffLen-- > 0) {
			switch (s[buffPtr] & 0xff) {
			case SPECIAL:
				isSpecial = true;
				break;
			case REPEAT:
				// the next data byte holds the repeat count
				repeatedIndex = 0;
				break;
			default:

				if (isSpecial) {
					// Reverses the escape: the digit '0' becomes 0xFF and '3' becomes 0xFC.
					s[buffPtr] = (byte) (0xff - (s[buffPtr] - '0'));
					isSpecial = false;
				}

				// The first byte after REPEAT is taken as the count, and the next byte is then
				// added that many times. For example FC 03 05 yields 05 05 05.
				if (repeatedIndex == 0) {
						repeatedIndex = s[buffPtr] & 0xff ;
				} else {
					for(int i=0; i< repeatedIndex;i++){
						tempArrayList.add(s[buffPtr]);
					}
					repeatedIndex = 1;
				}
			}
			buffPtr++;
		}
		return fromArrayList (tempArrayList);
	}

	/**
	 * Copies the boxed bytes into a primitive array of the same size.
	 */
	public static byte[] fromArrayList (ArrayList <Byte> list) {
		byte[] tempByteArray = new byte[list.size()];

		for (int i=0; i < list.size(); i++)
			tempByteArray[i] = list.get(i).byteValue();

		return tempByteArray;
	}


	/* Old format unformat: decode special-escaped bytes between SOM and EOM */
	public static byte[] oldUnformat(byte[] s, int length) {
		// Decodes only SPECIAL escapes whose next byte is '0'..'3'. Other bytes, including a
		// SPECIAL without a valid digit, are copied unchanged, and the result is trimmed to the
		// decoded length.
		byte[] unformat = new byte[length - 2];
		int index = 0;
		byte FC = (byte) 0xfc;

		for (int i = 1; i < (length - 1); i++) {
			if (s[i] == (byte) SPECIAL && (i + 1) < (s.length - 1) && (s[i + 1] & FC) == 0x30) {
				System.out.println("unformatting " + i);
				i++;
				unformat[index] = (byte) (0xff - ((s[i] - '0')));
			} else
				unformat[index] = s[i];
			index++;
		}
		return Arrays.copyOf(unformat, index);
	}

	public static byte[] oldFormat(byte[] s) {
		// The worst case, every byte escaped plus SOM and EOM, is 2n+2 bytes, and the result is
		// trimmed to the real length.
		byte[] format = new byte[s.length * 2 + 2];
		byte FC = (byte) 0xfc;
		format[0] = (byte) SOM;

		int index = 1;

		for (int i = 0; i < s.length; i++) {
			if ((s[i] & FC) == FC) {
				format[index++] = (byte) SPECIAL;
				// Complementing 0xFC..0xFF gives 3..0, and OR-ing in 0x30 gives '3'..'0'. This is
				// the same escape format() uses.
				format[index] = (byte) ((~s[i]) | 0x30);
			} else
				format[index] = s[i];
			index++;
		}
		format[index] = (byte) EOM;
		return Arrays.copyOf(format, index + 1);
	}

	/**
	 * Turns the null-or-message result of send into "success" or "failed". SPMSend checks for
	 * "success".
	 */
	public static String Send(DatagramSocket socket, InetAddress address, int port, byte[] sendData) {
		try {
			String error = Lib.send(socket, address, port, sendData, 0, sendData.length);
			if (error != null)
				throw new IOException(error);
			System.out.println("Service test sent message: " + new String(sendData));
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("Service test failed sent message: " + new String(sendData));
			return "failed";
		}
		return "success";
	}

	public static void sendPinRelay(DatagramSocket socket, InetAddress ip, int port, byte[] pkt, boolean keepAlive,
			boolean dontBufferWaitAck, Long timestamp) {
		// pkt must be at least 41 bytes with the payload already placed at offset 41. Its first 41
		// bytes are overwritten here, and with no position or no id nothing is sent.
		pkt[0] = (byte) 0xD8;
		Location lastPosition;
		if(InfoForUser.currentPosition==null){
			lastPosition = FileTools.readLastPositionFile("lastPosition.txt");
		}else{
			lastPosition = InfoForUser.currentPosition;
		}
		if (lastPosition == null) {
			System.out.println("cant get last location");
			return;
		}
		if (InfoForUser.myId == null) {
			System.out.println("cant get myId");
			return;
		}
		// Layout: [0] type code, [1..9] id, [10..13] seconds from the given millisecond timestamp
		// or the clock, [14..21] latitude and longitude, [22..29] odometer, [30..37] speed in m/s,
		// [38..39] payload length and flags, [40] bearing/2.
		System.arraycopy(InfoForUser.myId, 0, pkt, 1, 9);
		/*** set timestamp in seconds */
		L2B(timestamp == null ? System.currentTimeMillis() / 1000 : timestamp / 1000, pkt, 10);
		L2B((long) (360000 * lastPosition.getLatitude()), pkt, 14);
		// Unlike sendPosition, negative longitudes are written as they are, without the 360-degree
		// shift.
		L2B((long) (360000 * lastPosition.getLongitude()), pkt, 18);
		System.out.println("CURRENT LAT " + lastPosition.getLatitude());
		// Odometer and speed are 8-byte little-endian doubles here, not the rounded integers used
		// by other packets.
		doubleToBytes(InfoForUser.getOdometer(), pkt, 22);
		System.out.println(""+lastPosition.getSpeed()+" "+Math.round(lastPosition.getSpeed()*3.6) + "");
		doubleToBytes(lastPosition.getSpeed(),pkt,30);
		// W2B writes the payload length into bytes 38 and 39. Byte 39 is then rebuilt to keep the
		// length's high bits in bits 5..7 and the flags in bits 0..1.
		W2B(pkt.length - PIN_RELAY_HEADER_LEN, pkt, 38);
		// Flag bit 1 is keepAlive and bit 0 is dontBufferWaitAck. For a 300-byte payload (0x012C),
		// byte 38 is 0x2C and byte 39 is 0x20 plus the flags, so the length field holds 11 bits,
		// that is, below 2048.
		pkt[39] = (byte) ((pkt[39] << 5) | (keepAlive ? 2 : 0) | (dontBufferWaitAck ? 1 : 0));
		pkt[40] = (byte) (lastPosition.getBearing() < 0 ? 255 : lastPosition.getBearing() / 2);
		logger("pin relay", pkt);
		System.out.println("sending pin " + timestamp);
		System.out.println("sending pin relay to port: " + port + " . len:" + pkt.length + " data len: "
				+ (pkt.length - PIN_RELAY_HEADER_LEN) + " " + new String(pkt, PIN_RELAY_HEADER_LEN, pkt.length - PIN_RELAY_HEADER_LEN) + " timestamp " + B2L(new byte[] {pkt[10], pkt[11], pkt[12], pkt[13]}));
		// Keep-alive pins go straight to the given socket and address. Other pins go to the
		// insister, so callers such as sendText can pass null for socket and address.
		if (keepAlive)
			SPMSend(socket, ip, port, pkt, Lib.defaultHeader);
		else {
			// Convert only PIN part of the original packet
			byte[] sentDataArray = new byte[10];
			sentDataArray[0] = (byte) 0xD8;
			System.arraycopy(InfoForUser.myId, 0, sentDataArray, 1, 9);
			Insister.insist(pkt, sentDataArray, false);
		}
	}
	/*
	update current position and send emergency
	 */
	public static void sendEmergency(boolean keepAlive) {
		// The 32-byte packet uses the sendPosition layout with a different first byte. Only a call
		// with keepAlive false hands it to the insister, together with a 10-byte reply template.
		Location lastPosition;
		byte[] sentDataArray = new byte[32];
		sentDataArray[0]=(byte) 0x86;
		if(InfoForUser.currentPosition==null)
			lastPosition = FileTools.readLastPositionFile("lastPosition.txt");
		else
			lastPosition = InfoForUser.currentPosition;
		if (lastPosition == null) {
			System.out.println("cant get last location");
			return;
		}

		//pos
		System.arraycopy(InfoForUser.myId, 0, sentDataArray, 1, 9);
		L2B(System.currentTimeMillis()/1000, sentDataArray, 10);
		L2B(System.currentTimeMillis()*360000-System.currentTimeMillis()*360000, sentDataArray, 14);
		L2B((long) (360000 * lastPosition.getLatitude()), sentDataArray, 18);
		L2B((long) (360000 * lastPosition.getLongitude()), sentDataArray, 22);
		// Speed in km/h and bearing halved into one byte, with a negative bearing sent as 255, as
		// in sendPosition.
		sentDataArray[26]= (byte)Math.round(lastPosition.getSpeed()*3.6);
		sentDataArray[27]= (byte)(lastPosition.getBearing()<0?255:lastPosition.getBearing()/2);
		L2B(InfoForUser.getOdometer(), sentDataArray, 28);

		if (!(keepAlive)) {
			byte[] response = new byte[10];
			response[0] = (byte) 0x87;
			System.arraycopy(InfoForUser.myId, 0, response, 1, 9);
			Insister.insist(sentDataArray, response, false);
		}
	}

	/**
	 * Prints each byte as a signed decimal, so 0xD8 appears as -40.
	 */
	public static void logger(String string, byte[] pkt) {
		System.out.print("logging " + string + ": ");
		for (int i = 0; i < pkt.length; i++) {
			System.out.print(pkt[i] + ",");
		}
		System.out.println();

	}


	/**
	 * Returns null on success or the exception text. String.valueOf turns a null message into
	 * "null", so a failure is never reported as success.
	 */
	public static String send(DatagramSocket socket, InetAddress address, int port, byte[] data, int offset, int length) {

		DatagramPacket sentPacket;
		try {
			sentPacket = new DatagramPacket(data, offset, length, address, port);
			System.out.println("sending " + data + "" + sentPacket.getAddress() + " " + sentPacket.getPort());
			socket.send(sentPacket);
		} catch (IOException e) {
			e.printStackTrace();
			return String.valueOf(e.getMessage());
		}
		return null;
	}


	public static String fractionToDoubleString(long n, long d) {
		long q = n / d;
		long r = n % d;
		long retD = 0;
		long exponent = 52; // 52 bits
		long mantissa = 0;

		if (q != 0) {
			if (q < 0) {
				retD = 1;
				retD <<= 63; // sign mask
			}

			if (n < 0)
				n = -n;
			if (d < 0)
				d = -d;
			q = n / d;

			/* Mantissa */
			while ((exponent >= 0) && (((q >> exponent) & 0x01) != 1))
				exponent -= 1;
			exponent += 1023; // bias + 1 for the special first digit
			retD |= (exponent << 52); // 63 bit + 11 bits of exponent

			/* Mantissa */
			retD |= ((n - (q << (exponent - 1023))) << (52 - (exponent - 1023)));

			/* Fraction */
			retD |= ((((n % d) << (61 + 1 - (exponent - 1023))) / d) >> (9 + (exponent - 1023)));
		}

		byte[] temp = {};
		return new String(temp);
	}


	/** String to Int */
	public static int S2W(String s) {
		// Packs the low bytes of the first two chars little-endian, with missing chars counting as
		// 0. For example "AB" gives 0x4241.
		int i0 = (s.length() >= 1) ? s.charAt(0) & 0xff : 0; // :0
		int i1 = (s.length() >= 2) ? s.charAt(1) & 0xff : 0; // :0

		return (i1 << 8) | i0;
	}

	/** String to Int from byte array in Little Endian order */
	public static int S2D(String s) {
		// Requires at least 4 chars; each char's low byte is packed least significant first.
		int i0 = s.charAt(0) & 0xFF;
		int i1 = s.charAt(1) & 0xFF;
		int i2 = s.charAt(2) & 0xFF;
		int i3 = s.charAt(3) & 0xFF;

		return (i3 << 24) | (i2 << 16) | (i1 << 8) | i0;
	}

	/** String to Long from byte array in Little Endian order */
	public static int S2L(String s) {
		// Requires at least 4 chars, packed least significant first like S2D.
		int i0 = s.charAt(0) & 0xff;
		int i1 = s.charAt(1) & 0xff;
		int i2 = s.charAt(2) & 0xff;
		int i3 = s.charAt(3);
		return (i3 << 24) | (i2 << 16) | (i1 << 8) | i0;
	}

	/** Byte to String version1 */
	public static String B2S(int i) {
		// These helpers turn bytes into text through the platform default charset.
		byte b[] = { (byte) i };
		return new String(b);
	}

	/**
	 * @param i
	 *            - a short number (2 bytes)
	 * @return A two bytes string
	 */
	public static String W2S(int i) {
		byte b[] = { (byte) i, (byte) (i >>> 8) };
		return new String(b);
	}

	/**
	 * @param i
	 *            - an integer (4 bytes)
	 * @return A four bytes string
	 */
	public static String L2S(long i) {
		byte b[] = { (byte) i, (byte) (i >>> 8), (byte) (i >>> 16), (byte) (i >>> 24) };
		return new String(b);
	}

	/**
	 * Number to String, left padded with zeros to the specified length
	 *
	 * @param n
	 *            - a number
	 * @param len
	 *            - the length to pad to
	 * @return the padded string, or the plain number if it is not shorter
	 */
	public static String Num2S(long n, int len) {
		// Left-pads with zeros to len; numbers already that long are returned unchanged. For
		// example Num2S(42, 5) gives "00042".
		String s = String.valueOf(n);

		int padlen = len - s.length();
		if (padlen <= 0)
			return s;

		char[] pad = new char[padlen];
		for (int i = 0; i < padlen; ++i)
			pad[i] = '0';
		return new String(pad) + s;
	}

	/**
	 * Replace every occurence of the substring in string with another substring
	 *
	 * @param in
	 *            - Where to replace
	 * @param substr
	 *            - The sub string that is replace
	 * @param newsubstr
	 *            - The new substring
	 * @return a string after all changes
	 */
	public static String Replace(String in, String substr, String newsubstr) {
		int i;
		int start = 0;
		// The search resumes after the inserted text, so a replacement containing the searched
		// text is not rescanned. Replace("aaa", "a", "aa") gives "aaaaaa".
		while ((i = in.indexOf(substr, start)) >= 0) {
			in = in.substring(0, i) + newsubstr + in.substring(i + substr.length());
			start = i + newsubstr.length();
		}
		return in;
	}

	/*** String of len null chars */
	public static String Nulls(int len) {
		// The new array is already zero-filled by Java; the result is len NUL characters.
		byte[] b = new byte[len];
		for (int i = 0; i < len; i++)
			b[i] = 0;
		return new String(b);
	}

	/** Add chars to string to reach specified length */
	public static String NullPad(String s, int len) {
		if (s == null)
			return Nulls(len);
		// Too-long input is cut to len-1 chars plus a NUL, so the result is exactly len chars.
		// NullPad("abcdef", 4) gives "abc\0".
		if (s.length() >= len)
			return s.substring(0, len - 1) + B2S(0);
		return s + Nulls(len - s.length());
	}

	/**
	 * The interrupt is swallowed and the thread's interrupt status is not restored.
	 */
	public static void Sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {

		}
	}

	public static InetAddress intToInetAddress(int hostAddress) {
		byte[] bAddress = {};
		try {
			return InetAddress.getByAddress(bAddress);
		} catch (UnknownHostException e) {
			throw new AssertionError();
		}
	}

	/*** Convert InetAddress to Integer */
	public static int inetAddressToInt(InetAddress inetAddress) throws IllegalArgumentException {
		byte[] addr = inetAddress.getAddress();
		if (addr.length != 4)
			throw new IllegalArgumentException("Not an IPv4 address");
		return ((addr[3] & 0xff) << 24) | ((addr[2] & 0xff) << 16) | ((addr[1] & 0xff) << 8) | (addr[0] & 0xff);
	}

	public static String getDate(long milliSeconds) {
		SimpleDateFormat formatter = new SimpleDateFormat("", Locale.US);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(milliSeconds);
		return formatter.format(calendar.getTime());
	}

	/**
	 * Answers an event-list request with up to 17 event records of 36 bytes each at offset 14: 14
	 * + 17 × 36 = 626 bytes. Byte 10 of the request is the page number and byte 11 the list type,
	 * which is echoed back.
	 */
	static void ProcessReqEventList(DatagramSocket socket, InetAddress ip, int port, byte[] data, int len, byte [] header) {
		byte[] sentDataArray = new byte[626];
		List<byte[]> events = new ArrayList<>();
		int pageSize = 17;
		int totalEvents;
		// Paging counts from the end of the list. With 40 events, page 0 sends entries 39..23,
		// page 1 sends 22..6, and page 2 sends 5..0.
		int firstEvent = data[10]*pageSize;
		sentDataArray[0]= (byte)0x95;
		System.arraycopy(data, 1, sentDataArray, 1, 9);
		sentDataArray[11] = data[11];
		W2B(firstEvent, sentDataArray, 12);
		// Type 2 sends only system events, unfiltered. Any other type merges filtered alert-region
		// and system events and sorts them with CustomComparator.
		if (data[11] == 2) {
			if (StorageManager.systemEvents != null) {
				events = StorageManager.systemEvents;
				totalEvents = StorageManager.systemEvents.size();
			} else
				totalEvents = 0;
		} else {
			if (StorageManager.alertRegionsEvents != null) {
				StorageManager.filterEventsList(StorageManager.alertRegionsEvents);
				events.addAll(StorageManager.alertRegionsEvents);
			}
			if (StorageManager.systemEvents != null) {
				StorageManager.filterEventsList(StorageManager.systemEvents);
				events.addAll(StorageManager.systemEvents);
			}
			Collections.sort(events, new StorageManager.CustomComparator());
			totalEvents = events.size();
			if (StorageManager.alertRegionsEvents == null && StorageManager.systemEvents == null) {
				totalEvents = 0;
			}
		}
		// A page at or past the end still gets a reply, with count byte 0 and no records.
		if (totalEvents <= firstEvent) {
			SPMSend(socket, ip, port, sentDataArray, header);
			return;
		}
		// Records are taken from the last remaining entry backwards; for example page 1 of 40
		// starts at index 22.
		totalEvents -= firstEvent;
		// events are copied from the last remaining one backwards
		int index = totalEvents - 1;
		if (totalEvents > pageSize)
			totalEvents = pageSize;
		if (pageSize > totalEvents)
			pageSize = totalEvents;
		// The count byte tells the receiver how many 36-byte slots are filled. Each record must be
		// at most 36 bytes or it spills into the next slot.
		sentDataArray[10] = (byte) totalEvents;

		int j = 0; // j represents the offset in the data
		for (int i = 0; i < pageSize; i++) {
			System.arraycopy(events.get(index - i), 0, sentDataArray, 14 + j * 36,
					events.get(index - i).length);
			j++;
		}
		SPMSend(socket, ip, port, sentDataArray, header);
	}

	StorageManager myStorage = new StorageManager();
	private boolean forceHistory = false;

	/**
	 * Instance variant: it needs a live position, with no file fallback, and accepts a null aux.
	 * The event is stored when eventHistoryStore is set, but it is transmitted only when emergency
	 * or posXmit is true.
	 */
	public void sendEvent(boolean emergency, byte region, int type, final int status, byte[] aux, boolean eventHistoryStore, boolean forceHist, boolean posXmit, int EventPriority, long sysIdentifier) {
		insightLog.logMessage(Logger.MessagesLevel.Warning,
				"Start sendEvent: name: " + Arrays.toString(aux) + ", eventType: " + status);
		if (InfoForUser.currentPosition == null) {
			insightLog.logMessage(Logger.MessagesLevel.Warning, "End sendEvent: InfoForUser.currentPosition = null ");
			return;
		}
		if (InfoForUser.myId == null) {
			insightLog.logMessage(Logger.MessagesLevel.Warning, "End sendEvent: InfoForUser.myId = null");
			return;
		}
		if (eventHistoryStore)
			myStorage.storeEvent(type, aux, status, EventPriority, sysIdentifier);
		if (forceHist)
			forceHistory = true;
		// Non-emergency events without posXmit are only stored locally and never sent.
		if (!emergency && !posXmit) {
			insightLog.logMessage(Logger.MessagesLevel.Warning, "End sendEvent: !emergency && !posXmit");
			return;
		}
		byte[] sentDataArray = new byte[48];
		sentDataArray[0] = (byte) (emergency ? 0xC3 : 0x89);
		System.arraycopy(InfoForUser.myId, 0, sentDataArray, 1, 9);
		sentDataArray[10] = (byte) type;
		sentDataArray[11] = (byte) status;
		// With a null aux, bytes 12..20 stay zero in both the packet and the response template.
		if(aux != null){
			System.arraycopy(aux, 0, sentDataArray, 12, 9);
		}
		sentDataArray[21] = (byte) (InfoForUser.currentPosition.getBearing() < 0 ? 255
				: InfoForUser.currentPosition.getBearing() / 2);

		L2B(System.currentTimeMillis() / 1000, sentDataArray, 22);
		L2B((long) (360000 * InfoForUser.currentPosition.getLatitude()), sentDataArray, 26);
		L2B((long) (360000 * InfoForUser.currentPosition.getLongitude()), sentDataArray, 30);
		if(sysIdentifier>0)
			L2B(sysIdentifier, sentDataArray, 34);
		L2B(InfoForUser.getOdometer(), sentDataArray, 38);
		L2B(InfoForUser.driver, sentDataArray, 42);
		double speed = (status == MyLocation.EndSpeedingEvent) ? MyLocation.maxSpeed : InfoForUser.currentPosition.getSpeed();
		sentDataArray[46] = (byte) (speed * 3.6);
		byte[] response = new byte[26];
		response[0] = (byte) (emergency ? 0xC4 : 0x8A);
		System.arraycopy(InfoForUser.myId, 0, response, 1, 9);
		response[10] = (byte) type;
		response[11] = (byte) status;
		if(aux != null){
			System.arraycopy(aux, 0, response, 12, 9);
		}
		L2B(System.currentTimeMillis() / 1000, response, 22);
		System.out.println("send event: " + status + ", for entity: " + Arrays.toString(aux));
		insightLog.logMessage(Logger.MessagesLevel.Info, "End sendEvent before insist: " + Arrays.toString(aux) + ", eventType: " + status);
		Insister.insist(sentDataArray, response, false);
	}

	/**
	 * Same packet as the instance sendEvent, but it is always transmitted regardless of posXmit.
	 * The log line converts aux to a string, so aux must not be null here.
	 */
	public void sendRegisteredRegionEvent(boolean emergency, byte region, int type, final int status, byte[] aux, boolean eventHistoryStore, boolean forceHist, boolean posXmit, int EventPriority, long sysIdentifier){

		if (InfoForUser.currentPosition == null) {
			return;
		}
		if (InfoForUser.myId == null) {
			return;
		}
		if (eventHistoryStore)
			myStorage.storeEvent(type, aux, status, EventPriority, sysIdentifier);
		if (forceHist)
			forceHistory = true;

		byte[] sentDataArray = new byte[48];
		sentDataArray[0] = (byte) (emergency ? 0xC3 : 0x89);
		System.arraycopy(InfoForUser.myId, 0, sentDataArray, 1, 9);
		sentDataArray[10] = (byte) type;
		sentDataArray[11] = (byte) status;
		if(aux != null){
			System.arraycopy(aux, 0, sentDataArray, 12, 9);
		}
		sentDataArray[21] = (byte) (InfoForUser.currentPosition.getBearing() < 0 ? 255
				: InfoForUser.currentPosition.getBearing() / 2);

		L2B(System.currentTimeMillis() / 1000, sentDataArray, 22);
		L2B((long) (360000 * InfoForUser.currentPosition.getLatitude()), sentDataArray, 26);
		L2B((long) (360000 * InfoForUser.currentPosition.getLongitude()), sentDataArray, 30);
		if(sysIdentifier>0)
			L2B(sysIdentifier, sentDataArray, 34);
		L2B(InfoForUser.getOdometer(), sentDataArray, 38);
		L2B(InfoForUser.driver, sentDataArray, 42);
		double speed = (status == MyLocation.EndSpeedingEvent) ? MyLocation.maxSpeed : InfoForUser.currentPosition.getSpeed();
		sentDataArray[46] = (byte) (speed * 3.6);
		byte[] response = new byte[26];
		response[0] = (byte) (emergency ? 0xC4 : 0x8A);
		System.arraycopy(InfoForUser.myId, 0, response, 1, 9);
		response[10] = (byte) type;
		response[11] = (byte) status;
		if(aux != null){
			System.arraycopy(aux, 0, response, 12, 9);
		}
		L2B(System.currentTimeMillis() / 1000, response, 22);
		System.out.println("send event: " + status + ", for entity: " + new String(aux));
		Insister.insist(sentDataArray, response, false);
	}

	/**
	 * Layout: [0] type code, [1..9] id, [10] state, [11] aux, [12..15] latitude, [16..19]
	 * longitude, [20..23] time, [24..31] odometer double, [32..39] speed double. toDestinations
	 * must be non-null because it is unboxed.
	 */
	public static void SendTaxiState(byte state, Boolean toDestinations, byte aux) {
		// The shared sequence counter is reset on every call, even when no position is found and
		// nothing is sent.
		SpmMainService.LastSerNum = 0;
		byte[] sentDataArray = {(byte) 0xD9,
				0, 0, 0, 0, 0, 0, 0, 0, 0,
				state,
				aux,
				0, 0, 0, 0, // lat
				0, 0, 0, 0, // lon
				0, 0, 0, 0, // timestamp
				0, 0, 0, 0, 0, 0, 0, 0, // odometer
				0, 0, 0, 0, 0, 0, 0, 0, // speed
		};
		System.arraycopy(InfoForUser.myId, 0, sentDataArray, 1, 9);
		Location lastPosition;
		if(InfoForUser.currentPosition==null){
			lastPosition = FileTools.readLastPositionFile("lastPosition.txt");
		}else{
			lastPosition = InfoForUser.currentPosition;
		}
		if (lastPosition == null) {
			return;
		}

		L2B((long) (360000 * lastPosition.getLatitude()), sentDataArray, 12);
		L2B((long) (360000 * lastPosition.getLongitude()), sentDataArray, 16);

		L2B(System.currentTimeMillis() / 1000, sentDataArray, 20);
		doubleToBytes(InfoForUser.getOdometer(), sentDataArray, 24);
		doubleToBytes(lastPosition.getSpeed(), sentDataArray, 32);
		// Direct sends go to every destination without retries. Otherwise the insister receives a
		// 12-byte reply template that echoes state and aux.
		if (toDestinations) {
			sendToDestinations(sentDataArray);
		}
		else {
			// Convert to packet relay packet and Qmngr
			byte[] response = new byte[12];
			response[0] = (byte) 0xD9;
			System.arraycopy(InfoForUser.myId, 0, response, 1, 9);
			response[10] = state;
			response[11] = aux;
			System.out.println("Service test before put in insister");
			Insister.insist(sentDataArray, response,false);
		}
	}

	public static void SendAddresMsgAck(DatagramSocket socket, InetAddress ip, int port, byte[] sentDataArray) {
		SPMSend(socket, ip, port, sentDataArray, Lib.defaultHeader);
	}

    public static void SendMsgAck(DatagramSocket socket, InetAddress ip, int port, byte[] sentDataArray, byte[] header){
		SPMSend(socket, ip, port, sentDataArray, header);
	}

	/**
	 * Query packets always go straight to the destinations and are never handed to the insister.
	 */
	public static void TaxiQuery(byte action) {
		byte[] sentDataArray = new byte[12];
		sentDataArray[0] = (byte) 0xE3;
		System.arraycopy(InfoForUser.myId, 0, sentDataArray, 1, 9);
		sentDataArray[10] = action;
		sentDataArray[11] = 0;
		sendToDestinations(sentDataArray);
	}
	public static void DriverMessage(byte type, boolean toDestinations) {

		byte[] sentDataArray = new byte[12];
		sentDataArray[0] = (byte) 0xDB;
		System.arraycopy(InfoForUser.myId, 0, sentDataArray, 1, 9);
		sentDataArray[10] = type;
		sentDataArray[11] = 0;
		if (toDestinations){
			sendToDestinations(sentDataArray);
		}else{
			byte[] response = new byte[12];
			response[0] = (byte) 0xDB;
			System.arraycopy(InfoForUser.myId, 0, response, 1, 9);
			// The reply template leaves byte 10 zero rather than echoing the message type.
			response[10] = 0;
			response[11] = 0;
			Insister.insist(sentDataArray, response, false);
		}
	}

	/**
	 * data must be a complete packet built by the caller. Only the 10-byte reply template is added
	 * here.
	 */
	public static void BidRegion(byte[] data) {
		System.out.println("");

		// Convert to packet relay packet and Qmngr
		byte[] response = new byte[10];
		response[0] = (byte) (0xDC);
		System.arraycopy(InfoForUser.myId, 0, response, 1, 9);
		Insister.insist(data, response, false);
	}

	public static void PowerMsg(int On, String powerSource) {
		// The preference isPowerMsgOff, which defaults to true, suppresses repeated power-on
		// reports. Only On == 1 is checked, so any other non-zero value is reported as on every
		// time.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// if started and already called started we don't want to send message
		if(On == 1 && !sharedPreferences.getBoolean("isPowerMsgOff",true)){
			return;
		}
		if (On == 0) {
			sendText("PMOFF_"+powerSource);
			sharedPreferences.edit().putBoolean("isPowerMsgOff",true).commit();
		} else{
			sendText("PMON_"+powerSource);
			sharedPreferences.edit().putBoolean("isPowerMsgOff",false).commit();
		}

		//fill buffer with data
		byte[] sentDataArray = new byte[12];
		// Besides the PMON_/PMOFF_ text, a 12-byte power packet carrying On in byte 10 is handed
		// to the insister.
		sentDataArray[0] = (byte) 0xD6;
		System.arraycopy(InfoForUser.myId, 0, sentDataArray, 1, 9);
		sentDataArray[10] = (byte) On;
		byte[] response = new byte[10];
		response[0] = (byte) 0xD6;
		//fill response with data
		System.arraycopy(InfoForUser.myId, 0, response, 1, 9);
		Insister.insist(sentDataArray, response, false);

	}

	/**
	 * Layout: [0] type code, [1..9] id, [10] sequence low byte, [11] msgNum, [12..51] message,
	 * [52..55] time, [56..63] latitude and longitude, [64..67] receipt, [68..75] odometer,
	 * [76..83] speed, [84] bearing/2.
	 */
	public static void SendUserMessage(byte[] msg, byte msgNum, long msgReceipt) {
		byte[] sentDataArray = new byte[86];
		sentDataArray[0] = (byte) 0x84;
		System.arraycopy(InfoForUser.myId, 0, sentDataArray, 1, 9);
		sentDataArray[10] = (byte) SpmMainService.serNum;
		sentDataArray[11] = msgNum;

		// The message is copied before the position fields are written, so bytes beyond 40 are
		// overwritten, and more than 74 bytes throws.
		System.arraycopy(msg, 0, sentDataArray, 12, msg.length);
		Location lastPosition;
		if(InfoForUser.currentPosition==null){
			lastPosition = FileTools.readLastPositionFile("lastPosition.txt");
		}else{
			lastPosition = InfoForUser.currentPosition;
		}
		if (lastPosition == null) // no position known: the message goes with zero position fields
			lastPosition = new Location("");
		L2B(System.currentTimeMillis() / 1000, sentDataArray, 52);
		L2B((long) (360000 * lastPosition.getLatitude()), sentDataArray, 56);
		L2B((long) (360000 * lastPosition.getLongitude()), sentDataArray, 60);
		L2B(msgReceipt, sentDataArray, 64);
		doubleToBytes(InfoForUser.getOdometer(), sentDataArray, 68);
		doubleToBytes(lastPosition.getSpeed(), sentDataArray, 76);
		sentDataArray[84] = (byte) (lastPosition.getBearing() < 0 ? 255
				: lastPosition.getBearing() / 2);
		sentDataArray[85] = 0;



		byte[] response = new byte[12];
		response[0] = (byte) 0x85;
		System.arraycopy(InfoForUser.myId, 0, response, 1, 9);
		response[10] = (byte) SpmMainService.serNum;
		response[11] = 0;
		Insister.insist(sentDataArray, response, false);
		// The sequence number is advanced only after the packet and its reply template have
		// captured it, so each message and its expected reply share one value.
		SpmMainService.serNum++;

	}

	/**
	 * Processes the buffer in 38-byte rows; a trailing partial row is ignored and a zero byte ends
	 * its row. The buffer is modified in place by the sofit adjustment.
	 */
	public static String reverseArrByte(byte[] buffer) {
		byte[] str = new byte[38];
		byte[] allmsg = new byte[38];
		String hebrew = "";

		for (int i = 0; i < ((buffer.length)/ 38); i++) {
			for (int j = 0; j < 38; j++) {
				if ((buffer[j + i * 38]) == 0)
					break;

				// Runs of printable ASCII (33..126) are stored reversed, so that the whole-row
				// reversal below restores their reading order while the other characters end up
				// reversed.
				if (buffer[j + i * 38] > 32 && buffer[j + i * 38] < 127) {
					// runs of printable ASCII chars are reversed in place
					int z = 0;
					while (((j + z) < 38) && (buffer[(j + z) + i * 38]) > 32 && buffer[(j + z) + i * 38] < 127) {
						str[z] = buffer[(j + z) + i * 38];
						z++;
					}
					int y = 0;
					for (z = z - 1; z > -1; z--) {
						allmsg[j + (y++)] = str[z];
						str[z] = 0;
					}
					// Moves j to the last byte of the run; the loop increment then continues after
					// it.
					j = j + y - 1;
				} else { // hebrew chars
					// special 'sofit' decode
					if (buffer[j + i * 38] < -101 && buffer[j + i * 38] > -129)
						buffer[j + i * 38] += 96;
					// Other bytes, including spaces, keep their position. Values from -128 to -102
					// are first raised by 96.
					allmsg[j] = (buffer[j + i * 38]);
				}
			}
			// The row is decoded and reversed as a whole. Unused zero bytes at the end of the row
			// become leading NUL characters in the result.
			hebrew += (new StringBuilder(new String(allmsg, MainActivity.charset)).reverse()).toString();
			hebrew += "";
			for (int z = 0; z < 38; z++)
				allmsg[z] = 0;
		}
		return hebrew;

	}


	public static void SendDestinationListAck(DatagramSocket socket,
            InetAddress ip, int port, byte[] myDestList, byte [] header) {

			SPMSend(socket, ip, port, myDestList, header);
	}

	/**
	 * Sends whoAmI as a pin relay through the insister path. processLongPacketRelay looks for
	 * whoAmIAnswer in incoming long messages and takes the organization and name from them.
	 */
	public static void getSpmName (MainActivity mainActivity) {
		byte[] sentDst = new byte[PIN_RELAY_HEADER_LEN + Lib.whoAmI.length];
		System.arraycopy(Lib.whoAmI, 0, sentDst, PIN_RELAY_HEADER_LEN, Lib.whoAmI.length);
		sendPinRelay(null, null, 0, sentDst, false, false, new Date().getTime());

	}

	/**
	 * Encodes with MainActivity.charset, while sendTextCommand uses the platform default charset.
	 * The text is sent through the insister with the current time.
	 */
	public static void sendText (String textMessage) {
			byte[] textBytes = textMessage.getBytes(MainActivity.charset);
			byte[] sentDst = new byte[PIN_RELAY_HEADER_LEN + textBytes.length];
			System.arraycopy(textBytes, 0, sentDst, PIN_RELAY_HEADER_LEN, textBytes.length);
			sendPinRelay(null, null, 0, sentDst, false, false, new Date().getTime());
	}

	/**
	 * Returns the low 32 bits as 4 little-endian bytes.
	 */
	public static byte[] L2B(long i) {
		 return new byte[] {(byte)i, (byte)(i>>>8), (byte)(i>>>16), (byte)(i>>>24)};
	}

	public static String getFormattedDate(long time) {
		SimpleDateFormat sdf=new SimpleDateFormat("");
		return sdf.format(new Date(time));
	}

	/**
	 * decodes every windows-1255 message in the array, reorders it for display
	 * and attaches all of them to one string
	 *
	 * @param msgs
	 *            two dimensional array which contains the strings to convert
	 * @return return the string after converting
	 */

	public static String storeMessage(byte[ ][ ] msgs) {
		// A null row ends the list. Each row is read up to its first zero byte, decoded as
		// windows-1255, trimmed, reordered and appended.
		String msg = "";
		for (int i = 0; i < msgs.length; i++) {
			if(msgs[i]== null)
				break;
			else{
				if(i>0)
					msg +="";
			}

			int len=0;
			// The sofit adjustment changes the caller's arrays in place, and only up to the row's
			// first zero byte.
			for( len=0;len< msgs[i].length && msgs[i][len] != 0;len++ ){
					// special 'sofit' decode
					if (msgs[i][len] < -101 && msgs[i][len] > -129)
						msgs[i][len] += 96;
			}
			byte[] msgToDicode = new byte[msgs[i].length];
			System.arraycopy(msgs[i],0,msgToDicode,0,len);
			// The copy keeps the full row length, and the unused zeros decode to NUL characters
			// that trim() removes.
			msg += getStringOrder(new String(msgToDicode, Charset.forName("windows-1255")).trim());
		}
		return msg;
	}

	/**
	 * Converts logical order to visual order. The output is filled from its end, so right-to-left
	 * characters come out reversed, while runs of letters, digits and ':' keep their order. "H1
	 * ab", with H1 a Hebrew letter, becomes "ab H1".
	 */
	public static String getStringOrder(String str) {
		if (str == null)
			return null;

		if (str.isEmpty())
			return str;

		char[] a = str.toCharArray();
		int l = a.length;
		char[] b = new char[l];
		int i, buffer_start, k;

		ArrayList<Character> buffer = new ArrayList<Character>();

		// k marks the next free position from the right; each character is written at b[--k].
		k = l;
		for (i = 0; i < l; i++) {

			// A right-to-left character first flushes any pending left-to-right run, so that run
			// lands to its right.
			if (isHebrew(a[i])) {
				// flushing the buffer
				if (!buffer.isEmpty()) {
					for (buffer_start = buffer.size() - 1; buffer_start >= 0; buffer_start--) {
						b[--k] = buffer.get(buffer_start);
					}
					buffer.clear();
				}
				b[--k] = a[i];
				continue;
			}
			// Letters and digits that are not right-to-left are buffered and emitted together
			// later, which preserves their internal order.
			if (Character.isLetterOrDigit(a[i]) || isSpecialChar(a[i])) {
				buffer.add(a[i]);
				continue;
			}
			// Punctuation with no pending run is placed directly, in reversed position.
			if (buffer.isEmpty()) {
				b[--k] = a[i];
				continue;
			}
			// Punctuation after a run ends the run only when the next letter is right-to-left.
			// Otherwise it joins the run, so "ab cd" keeps its space.
			if (isNextLetterRTL(a, i + 1)) {
				// flushing the buffer
				for (buffer_start = buffer.size() - 1; buffer_start >= 0; buffer_start--)
					b[--k] = buffer.get(buffer_start);
				buffer.clear();
				b[--k] = a[i];
				continue;
			}
			buffer.add(a[i]);
			continue;
		}
		// flushing remaining buffer
		if (!buffer.isEmpty()) {
			for (buffer_start = buffer.size() - 1; buffer_start >= 0; buffer_start--)
				b[--k] = buffer.get(buffer_start);
			buffer.clear();
		}

		return new String(b);
	}

	/**
	 * Like getStringOrder, except that punctuation after a run ends the run whenever the string
	 * contains any right-to-left character, rather than when the next letter is one.
	 */
	public static String reverseStringOrder(String str) {
		if (str == null)
			return null;

		if (str.isEmpty())
			return str;

		char[] a = str.toCharArray();
		int l = a.length;
		char[] b = new char[l];
		int i, buffer_start, k;
		boolean is_rtl = false;
		for (i = 0; i < a.length; i++) {
			if (isHebrew(a[i])) {
				is_rtl = true;
				break;
			}
		}

		ArrayList<Character> buffer = new ArrayList<Character>();

		k = l;
		for (i = 0; i < l; i++) {

			if (isHebrew(a[i])) {
				if (!buffer.isEmpty()) {
					for (buffer_start = buffer.size() - 1; buffer_start >= 0; buffer_start--) {
						b[--k] = buffer.get(buffer_start);
					}
					buffer.clear();
				}
				b[--k] = a[i];
				continue;
			}
			if (Character.isLetterOrDigit(a[i]) || isSpecialChar(a[i])) {
				buffer.add(a[i]);
				continue;
			}
			if (buffer.isEmpty()) {
				b[--k] = a[i];
				continue;
			}
			if (is_rtl) {
				// flushing the buffer
				for (buffer_start = buffer.size() - 1; buffer_start >= 0; buffer_start--)
					b[--k] = buffer.get(buffer_start);
				buffer.clear();
				b[--k] = a[i];
				continue;
			}
			buffer.add(a[i]);
			continue;
		}
		// flushing remaining buffer
		if (!buffer.isEmpty()) {
			for (buffer_start = buffer.size() - 1; buffer_start >= 0; buffer_start--)
				b[--k] = buffer.get(buffer_start);
			buffer.clear();
		}

		return new String(b);
	}

	/**
	 * Accepts three ranges: the Hebrew letters alef to tav, the Arabic block U+0600 to U+06FF, and
	 * 'à' to 'ú'.
	 */
	public static boolean isHebrew(Character c) {
		return (c != null && c >= 'א' && c <= 'ת') || (c != null && c >= '\u0600' && c <= 'ۿ')
				|| (c != null && c >= 'à' && c <= 'ú');
	}
	private static boolean isSpecialChar(char c) {
		return c == ':';
	}
	/**
	 * Non-letters are skipped; if no letter remains, the result is false.
	 */
	public static boolean isNextLetterRTL(char[] a, int i) {
		for (; i < a.length; i++) {
			if (!Character.isLetter(a[i]))
				continue;
			return isHebrew(a[i]);
		}
		return false;
	}

	/**
	 * Returns bit offset of the byte. For offsets 0..7 the sign extension does not affect the
	 * result.
	 */
	public static int getBit(byte b, int offset) {
        return (b >> offset)&1;
	}

	/**
	 * Uses the platform default charset, not MainActivity.charset as sendText does.
	 */
	public static void sendTextCommand(String textMessage) {

		byte[] sentDst = new byte[PIN_RELAY_HEADER_LEN + textMessage.getBytes().length];
		System.arraycopy(textMessage.getBytes(), 0, sentDst, PIN_RELAY_HEADER_LEN, textMessage.getBytes().length);
		sendPinRelay(null, null, 0, sentDst, false, false, new Date().getTime());
	}

	/**
	 * Event type 2 means entry: the region is kept and broadcast 20 is sent. Any other type sends
	 * broadcast 21 and then clears the region. The preference is written with commit, which blocks
	 * until saved.
	 */
	public void saveRegistrationRegionEvent(SuperAlertZone registratedRegion, int eventType) {
		insightLog.logMessage(Logger.MessagesLevel.Info,
				"Start saveRegistrationRegionEvent: name: " + Arrays.toString(registratedRegion.name) + ", eventType: " + eventType);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		if(eventType == 2){
			Lib.registratedRegion = registratedRegion;
			sp.edit().putString("registratedRegion","enter").commit();
			sendMessage(20, null);
		} else{
			sendMessage(21, null);
			sp.edit().putString("registratedRegion","exit").commit();
			Lib.registratedRegion = null;
		}
	}

	/**
	 * Returns false when no region is registered. Otherwise it sends a status-2 event for the
	 * stored region with priority 0xFFFF, and with the current time in milliseconds as the system
	 * identifier, of which only the low 32 bits are written.
	 */
	public boolean sendRegisterRegionEntry() {
		if(registratedRegion == null)
			return false;
		if(registratedRegion.entryPosXmit){
				sendText("PutMeDown");
		}
		sendRegisteredRegionEvent(registratedRegion.entryEmergencyXmit, registratedRegion.region, registratedRegion.entityType, 2, registratedRegion.name
				, registratedRegion.entryEventStore, registratedRegion.entryHistoryStore, registratedRegion.entryPosXmit, 0xFFFF, System.currentTimeMillis());

		return true;
	}
	/**
	 * configString[1] is the level and configString[2] is "1" to enable sending.
	 */
	private static void setLoggerConfig(String[] configString) {
		try {
			int level = Integer.valueOf(configString[1]);
			boolean send = "1".equalsIgnoreCase(configString[2]);
			insightLog.setLoggerConfig(true, level, send);
		} catch (NumberFormatException e) {
			System.out.println("failed to parse logger config: level = " + configString[2] + ", include = " + configString[3]);
		}
	}
	/**
	 * Command names for processPacketRelay. toString returns the text field, which for some
	 * constants differs from the constant name, while valueOf always matches the constant name.
	 */
	private enum AppString {
		DeleteMessageHistory("DeleteMessageHistory"),
		UpdateConfig("UpdateConfig"),
		Rom(""),
		BlockShutdown("BlockShutdown"),
		TMC(""),
		BidTMC(""),
		TMCTrk(""), Task("Task"), Pass("Pass"),
		Taxi("Taxi"),
		StartLog("StartLog"),
		StopLog("StopLog"),
		YouAre("YouAre"),
		Trip("Trip"),
		ShTrip1("ShTrip1"),
		ShTrip2("ShTrip2"),
		ShTrip3("ShTrip3"),
		TaxiApp("TaxiApp"),
		TaxiFutureApp("TaxiFutureApp"),
		SendLogCat("SendLogcat"),
		sendLog("sendLog"),
		TaxiInRegions("TaxiInRegions"),
		cancelTaxiInRegions("cancelTaxiInRegions"),
		TaxiCancelTrip("TaxiCancelTrip"),
		SmallQuery("SmallQuery"),
		TaxiFutureCancelTrip("TaxiFutureCancelTrip"),
		;

		private final String text;

		AppString(String text) {
			this.text = text;
		}

		@Override
		public String toString() {
		    return text;
		}
	}
	/**
	 * Posts a local broadcast spm-event with the type and message extras, received only inside
	 * this app's process.
	 */
	private void sendMessage(int action, String[] message) {
		Intent intent = new Intent("spm-event");
		intent.putExtra("type", action);
		intent.putExtra("message", message);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	/**
	 * Sends the message as a URL-encoded query parameter in a blocking GET with 30-second
	 * timeouts. Returns the response body, or "failed" on any exception; callers test the result
	 * with contains("success").
	 */
	public static String sendLog(String message){
		HttpURLConnection urlConnection = null;
		InputStreamReader inputStreamReader = null;
		String result = "";
		try {
			message = URLEncoder.encode(message, "UTF-8");
			String requestStr = "https://monitor.taxi-service.example:61567/TaxiMonitor/log/logMessage?message=" + message;
			URL url = new URL(requestStr.trim());
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setReadTimeout(30000);
			urlConnection.setConnectTimeout(30000);
			urlConnection.setRequestMethod("GET");
			urlConnection.setDoInput(true);

			urlConnection.connect();
			inputStreamReader = new InputStreamReader((InputStream) urlConnection.getContent());
			// The body's lines are joined without separators.
			result = readInputStream(inputStreamReader);
		} catch (Exception e) {
			e.printStackTrace();
			return "failed";
		} finally {
			if (inputStreamReader != null)
				try {
					inputStreamReader.close();
				} catch (IOException e1) {
				}
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return result;
	}

	/**
	 * Reads to the end and concatenates lines without line breaks. The reader is not closed here;
	 * sendLog closes it.
	 */
	public static String readInputStream(InputStreamReader in) throws IOException {
		BufferedReader br = new BufferedReader(in);
		String ret = "";
		String line;
		do {
			line = br.readLine();
			if (line != null)
				ret += line;
		} while (line != null);
		return ret;
	}

    /**
     * Dumps the logcat into the app's files directory as date_serial.txt and uploads it into a
     * folder named after the app version. Each retry is a full recursive call that dumps the log
     * again.
     */
    static void sendLogcat() {
    	sendText("Extracting logcat");
		String fileName = context.getFilesDir()
				.getAbsolutePath()+File.separatorChar+Lib.getFormattedDateLogCat(System.currentTimeMillis())+"_"+InfoForUser.serial+".txt";
		File file = extractLogcat(fileName);
		if(file != null ) {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = null;
			try {
				info = manager.getPackageInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			String msg = "unknown";
			if(info != null){
				msg = info.versionName;
			}
			String appVersion = msg+File.separatorChar;
			// The result is compared with the exact text uploadFile returns on success.
			String result = Lib.uploadFile(appVersion , file);
			if("Upload success".equalsIgnoreCase(result)){
				sendText("Logcat sent. "+ fileName);
			} else{
				// retry the upload up to 5 times before reporting the failure
				logcatUploadTries++;
				// Failures retry until the sixth consecutive one, and then the error text is sent
				// and the counter reset.
				if(logcatUploadTries>5 ){
					logcatUploadTries = 0;
					sendText(result);
				}else
					sendLogcat();
			}
		}
    }
	/**
	 * Creates the file if needed and runs logcat -d, which dumps the buffer and exits. waitFor
	 * blocks until it ends, and the file is returned whatever the exit code; only an exception
	 * returns null.
	 */
	public static File extractLogcat( String fileName) {
		File file = new File(fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String cmd = "logcat -d -v time -f" + file.getAbsolutePath();
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(cmd);
			process.waitFor();
			process.getInputStream().close();
			process.getErrorStream().close();
			process.getOutputStream().close();
		} catch (IOException | InterruptedException e) {
			e.printStackTrace();
			return null;
		}

		return file;
	}
	public static String getFormattedDateLogCat(long timestamp) {
		SimpleDateFormat sdf=new SimpleDateFormat("");
		return sdf.format(new Date(timestamp));
	}

	/**
	 * One client is shared by every upload. uploadFile disconnects it after each upload, so each
	 * call logs in again.
	 */
	static FTPClient ftpClient = new FTPClient();
	/**
	 * Returns "Upload success" or a message starting with "Upload failed". Login is attempted up
	 * to six times before giving up.
	 */
	public static String uploadFile(String appVersion, File file) {
		boolean result = true;
		try {
			UpdateConfig updateConfig = new UpdateConfig();
			updateConfig.setFtpServerAddress("ftp.taxi-updates.example");
			updateConfig.setFTPUserName("");
			updateConfig.setFTPPassword("FTP_PASSWORD_PLACEHOLDER");
			updateConfig.setFilePath("/AutoUpdate/Android/Taxi/");
			updateConfig.setConnectionType("3");
			updateConfig.setPublicWiFiAllowed("");
			updateConfig.setWiFiNetworksDetails("");
			updateConfig.setPreferWiFi("");


			if (!ftpClient.isConnected()) {
				ftpClient.connect(updateConfig.getFtpServerAddress());
				result = ftpClient.login(updateConfig.getFTPUserName(), updateConfig.getFTPPassword());
				for (int i = 0; !result && i < 5; i++) {
					result = ftpClient.login(updateConfig.getFTPUserName(), updateConfig.getFTPPassword());
				}
				if (!result) {
					ftpClient.disconnect();
					return "Upload failed, login failed.";
				}

				// Passive mode and binary type are set only on a fresh connection, before any file
				// is stored.
				ftpClient.enterLocalPassiveMode();
				ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			}
			FileInputStream fis = new FileInputStream(file);
			//Create directory
			ftpClient.mkd(updateConfig.getFilePath()+ "Uploads" + File.separatorChar+ appVersion);
			result = ftpClient.storeFile(updateConfig.getFilePath() + "Uploads" + File.separatorChar + appVersion + file.getName(), fis);
			fis.close();
			ftpClient.disconnect();
			return result ? "Upload success" : "Upload failed, store failed.";
		} catch (IOException e) {
			try {
				if(ftpClient.isConnected()) {
					ftpClient.disconnect();
				}
			} catch (IOException e3) {
				e3.printStackTrace();
			}
			// On an I/O error the connection is closed, so the next call starts with a fresh
			// login.
			return "Upload failed, "+e.getLocalizedMessage();
		}
	}
}
