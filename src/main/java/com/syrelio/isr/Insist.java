/*
 * Packet awaiting acknowledgement, its expected reply, an acked flag, creation time and a send
 * count starting at one.
 */
package com.syrelio.isr;

public class Insist {
	byte[] packet;
	byte[] response;
	boolean acked;
	long timestamp;
	int cnt;
	boolean useMaxRetries = true;
	public Insist(byte[] packet, byte[] response,boolean useMaxRetries) {
		this.packet = packet;
		this.response = response;
		this.useMaxRetries = useMaxRetries;
		timestamp = System.currentTimeMillis();
		cnt = 1;
	}
}
