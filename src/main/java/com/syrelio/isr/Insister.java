/*
 * Resends queued packets until they are acknowledged or run out of retries. insist appends to a
 * shared LinkedList and wakes the worker. The run loop waits on that list, either until something
 * arrives or for the retry interval, then examines the head: an acked head or one past the retry
 * limit is dropped, and otherwise the head is sent again and its count raised. Only the head is
 * ever resent, so later packets wait behind it. The list is created only when run starts, and
 * until then insist returns without sending anything.
 */
package com.syrelio.isr;

import java.util.LinkedList;

public class Insister implements Runnable {
	public static LinkedList<Insist> insists;
	public static final int maxInsists = 1000;
	public static boolean abort;
	public static byte lastInsist;

	@Override
	public void run() {
		insisterThread();
	}

	public  void insisterThread() {
		abort = false;
		insists = new LinkedList<Insist>();
		System.out.println("service test Running Insister");
		// set when the head was removed, so the next head is handled without waiting
		boolean removed = false;
		while (!abort) {
			try {
				Insist insist = null;
				synchronized (insists) {
					try {
						if (insists.isEmpty()) {
							System.out.println("Insister waiting on empty");
							insists.wait();
							System.out.println("waiting finished from empty");
						} else if (!removed && !insists.get(0).acked) { // an acked head goes at once
							System.out.println("Insister waiting interval");
							// The config interval is in seconds and is turned into milliseconds
							// with a floor of one second, so a setting of 3 waits 3000 ms and a
							// setting of 0 waits 1000 ms.
							insists.wait(Math.max(SpmMainService.config.retryInterval*1000,1000));
							System.out.println("Insister waiting finished");
						}
					} catch (InterruptedException e) {}
					removed = false;
					if (insists.size()>0) {
						insist = insists.get(0);
						boolean keep = insist != null && !insist.acked
								&& (!insist.useMaxRetries || insist.cnt<=SpmMainService.config.numRetries);
						if (!keep) {
							insists.remove();
							removed = true;
							if (insist != null) {
								System.out.println("Insister removed insist "+new String(insist.packet));
							}
						}
					}

				}
				// The send runs outside the lock, so callers of insist are not blocked while the
				// packet goes out.
				if (insist != null && !removed) {
					System.out.println("Insister retrying packet "+insist.cnt+": "+new String(insist.packet));
					try {
						Lib.sendToDestinations(insist.packet);
						insist.cnt++;
					} catch (Exception e) {e.printStackTrace();}
				}
			} catch (Exception e) {e.printStackTrace();}
		}
	}

	public static void insist(byte[] packet, byte[] response,boolean useMaxRetries) {
		if (insists == null) return;
		// lastInsist is static and updated on every call, so the 0xd8 check below compares against
		// the previous call's first byte.
		System.out.println("I: "+(lastInsist&0xff)+" "+(packet[0]&0xff) +" "+insists.size());
		boolean overflow=false;
		if (lastInsist == (byte)0xd8 && packet.length > 0 && packet[0]==lastInsist && !insists.isEmpty()) {
			// two 0xd8 packets in a row: also queue a hello
			byte[] hello = Lib.buildHelloStrct();
			byte[] helloAck = new byte[10];
			helloAck[0] = 'l'; // ACK to hello
			System.arraycopy(InfoForUser.myId, 0, helloAck, 1, 9);
			System.out.println("insisting hello in between Zs");
			synchronized (insists) {
				insists.offer(new Insist(hello, helloAck,useMaxRetries));
				// the queue may have emptied since the check above, with the thread waiting on it
				if (insists.size() == 1)
					insists.notify();
			}
		}
		lastInsist = (packet.length>0) ? packet[0] : 0;
		// With no retries configured and a capped insist, the packet is sent once directly and
		// never queued.
		if (SpmMainService.config.numRetries > 0 || !useMaxRetries) {
			Insist newInsist = new Insist(packet, response,useMaxRetries);
			synchronized(insists) {
				if (insists.size()>=maxInsists) {
					insists.remove(); overflow=true;
					System.out.println("reached maxInsists - removing first");
				}
				insists.offer(newInsist);
				if (insists.size() == 1) {
					System.out.println("notifying on insist");
					insists.notify();
				}
			}			
			// When the queue was full, the oldest entry was dropped to make room, and the new
			// packet is sent at once instead of waiting behind the rest.
			if (overflow) Lib.sendToDestinations(packet);
			System.out.println("Insisting "+new String(packet)+"  response: "+new String(response));
		} else { 
			Lib.sendToDestinations(packet);
		}
	}
}
