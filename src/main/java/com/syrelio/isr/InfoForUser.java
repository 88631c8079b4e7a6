/*
 * Holds process-wide state in static fields: up to four server destinations, identity bytes,
 * timestamps for IP and keep-alive sends, and the last two GPS fixes used for speed, bearing and
 * distance. destinationsToBytes packs the destinations array into a 24-byte block, and
 * destinationsFromBytes unpacks such a block back into it, each echoing the addresses to standard
 * output. Every position helper reads both currentPosition and lastPosition, so both must be set
 * before any of them is called. The instance accessors for destinations reach the same static
 * array, so every instance sees the same servers.
 */
package com.syrelio.isr;

import android.location.Location;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

public class InfoForUser {

	/**
	 * destinationsToBytes indexes slots 0 to 3, so any array passed to setIpPort is read at those
	 * four indices.
	 */
	public static IpPort[] destinations = new IpPort[4];
	public static byte[] myId = {0x54,0x30,0x30,0x30,0x30,0x30,0x30,0x30,0x30};
	public static InetAddress myIp;

	public static InetAddress spmIpServerIp;

	public static byte[] appName = {0x41,0x42,0x61,0x73,0x69,0x63,0x00,0x00,0x00};
	public static int versionNumber = 0;
	public static char biosNumber = 0;
	public byte[] completeUserInfo;
	public static byte[] SimSerialNumber = new byte[30];
	public static long serial;
	public static long lastIpSend = 0;
	public static long lastIpAck = 0;
	public static long lastKeepAliveSend = 0;
	public static String myName = "";

	// gps movement
	public static MovementControl movementControl  = new MovementControl();

	public static Location lastPosition;
	public static Location currentPosition;
	public static long odometer;
	public static Location destinationPosition;
	public static double bearing;
	public static double speed;

	public static long driver=0;
	public static byte libVersion =0;

	public byte[] getCompleteUserInfo() {
		return completeUserInfo;
	}

	public void setCompleteUserInfo(byte[] completeUserInfo) {
		this.completeUserInfo = completeUserInfo;
	}
	public IpPort[] getIpPort() {
		return destinations;
	}

	public void setIpPort(IpPort[] ipPort) {
		InfoForUser.destinations = ipPort;
	}

	// 4 destinations, 6 bytes each: IPv4 address followed by little-endian port
	public static byte[] destinationsToBytes() {
		byte[] ret = new byte[24];
		try {
			for (int i=0; i<4; i++) {
				// A missing slot or a non-IPv4 address leaves four zero address bytes. Its port
				// bytes stay zero from the new array.
				if (destinations[i] == null || destinations[i].getServerIP().getAddress() == null || destinations[i].getServerIP().getAddress().length != 4) {
					ret[6*i]=ret[6*i+1]=ret[6*i+2]=ret[6*i+3]=0;					
				} else {
					System.arraycopy(destinations[i].getServerIP().getAddress(), 0, ret, 6*i, 4);
					int p = destinations[i].getPort();
					// The port is stored low byte first: 8080 (0x1F90) becomes 0x90 then 0x1F.
					ret[6*i+4] = (byte) (p&0xff);
					ret[6*i+5] = (byte) ((p>>>8)&0xff);
				}
			}
			// Prints each 6-byte entry back as a.b.c.d:port for debugging. This does not change
			// the returned block.
			for (int i=0; i<ret.length-5; i=i+6) {
				for (int j=0; j<4; j++) {
					System.out.print(ret[i+j]&0xff);
					System.out.print(j==3 ? ":":".");
				}
				int p = ret[i+4] & 0xff | ret[i+5]<<8;
				System.out.println(p+" end of destination");
			}
		} catch (Exception e) {
			System.out.println("Exception destinationsToBytes"); e.printStackTrace();
		}
		return ret;
	}
	
	public static void destinationsFromBytes(byte[] addr) {
		for (int i=0; i<addr.length-5; i=i+6) {
			for (int j=0; j<4; j++) {
				System.out.print(addr[i+j]&0xff);
				System.out.print(j==3 ? ":":".");
			}
			int p = addr[i+4] & 0xff | addr[i+5]<<8;
			System.out.println(p+" end of destination read");
		}
		// The loop stops at whichever ends first, the four slots or the input. An 18-byte input
		// fills slots 0 to 2, leaves slot 3 as it was, and ignores any trailing partial entry.
		for (int i=0; i/6<destinations.length && i+5<addr.length; i=i+6) {
			int d = i/6;
			try {
				if (destinations[d] == null) {
					// Empty slots get a placeholder so that their ip and port fields can be
					// written directly below.
					destinations[d] = new IpPort(null,0);
				}
				destinations[d].ip = InetAddress.getByAddress(Arrays.copyOfRange(addr, i, i+4));
				// Shift binds tighter than &, so the high byte is shifted and masked to 16 bits
				// before the low byte is ORed in. For example, 0x90 and 0x1F give 8080.
				destinations[d].port = 0xffff&addr[i+5]<<8 | addr[i+4]&0xff;
				System.out.println("read destinations"+destinations[d].ip+":"+destinations[d].port);
			} catch (UnknownHostException e) {
				System.out.println("Exception creating destinations from bytes"); e.printStackTrace();
			}
		}
	}
	
	public static void main(String[] args) {
	}

	public static void setSpeed (){
		// Elapsed seconds come from the fixes' millisecond times. If both fixes share a timestamp,
		// sec is 0 and the float division yields infinity or NaN rather than throwing.
		float sec = (currentPosition.getTime() - lastPosition.getTime()) / 1000f;
		currentPosition.setSpeed(currentPosition.distanceTo(lastPosition)/sec);
	}

	public static void bearingCalculator (){
		// This is the initial great-circle bearing from lastPosition to currentPosition. atan2
		// returns -180 to 180 degrees, with 0 as north, so a due-west move gives -90 rather than
		// 270.
		double deltaLon = Math.toRadians(currentPosition.getLongitude() - lastPosition.getLongitude());
		double y = Math.sin(deltaLon) * Math.cos(Math.toRadians(currentPosition.getLatitude()));
		double x = Math.cos(Math.toRadians(lastPosition.getLatitude()))*Math.sin(Math.toRadians(currentPosition.getLatitude())) -
				Math.sin(Math.toRadians(lastPosition.getLatitude()))*Math.cos(Math.toRadians(currentPosition.getLatitude()))*Math.cos(deltaLon);
		bearing = Math.toDegrees(Math.atan2(y, x));
	}

	public static double getBearing (){
		return bearing;
	}

	public static long getOdometer (){
		return odometer;
	}

	public static void setOdometer (){
		// distanceTo returns float metres, and the compound add truncates back to long. Adding 0.7
		// m to 10 leaves 10, so steps under a metre are lost.
		odometer += currentPosition.distanceTo(lastPosition);
	}

	public InetAddress getSpmIP() {
		return spmIpServerIp;
	}

}
