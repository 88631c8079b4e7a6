/*
 * Converts movement-alarm settings (speed limit, still, stolen and idle thresholds, and per-event
 * store and transmit flags) to and from a fixed byte layout. There are two forms: a 21-byte stored
 * form, and a 38-byte packet form that begins with a code byte and a 9-byte id, so the settings
 * start at offset 10. The byte constructor and toBytes use the same offsets and bit positions, so
 * a change to one must be mirrored in the other. packetToStoreBytes turns the packet form into the
 * stored form by slicing out those 21 bytes.
 */
package com.syrelio.isr;

import java.util.Arrays;

public class MovementControl {
    /**
     * Packet length is 38; the stored form is size-17 = 21 bytes, with offsets 0 to 20.
     */
    static final byte size = 37+1;

    /**
     * Stays true when the constructor returns early on null or wrong-length input; otherwise it is
     * read from bit 2 of byte 20.
     */
    boolean speedLimitKPH = true;

    public byte speedLimit;
    public int stillRadius;
    public boolean speedEventStore;
    public boolean speedHistoryStore;
    public boolean speedPosXmit;
    public boolean speedEmergencyXmit;
    public boolean stillEventStore;
    public boolean stillHistoryStore;
    public boolean stillPosXmit;
    public boolean stillEmergencyXmit;

    public int speedRepeatInterval;
    public long maxStillTime;
    public int stillRepeatInterval;

    public boolean repeatStillEventStore;
    public boolean repeatStillHistoryStore;
    public boolean repeatStillPosXmit;
    public boolean repeatStillEmergencyXmit;

    public boolean stolenEventStore;
    public boolean stolenEmergencyXmit;

    public boolean idleEventStore;
    public boolean idlePosXmit;

    byte idleSpeed;
    int stolenRadius;
    int idleDelay;
    byte drivingDelay;
    byte idleRepeatInterval;

    boolean repeatIdleEventStore;
    boolean repeatIdlePosXmit;
    boolean speedLimitCanBeKPH;

    public MovementControl() {
    }

    /**
     * innerUse selects the packet form. For any length other than 38 (packet) or 21 (stored),
     * every field keeps its default after the hex dump is printed.
     */
    public MovementControl(byte[] bytes, boolean innerUse) {
        this();

        if (bytes==null)
            return;

        if (!innerUse)
            System.out.println("retrieving movement from file");

        for (int i=0; i<bytes.length; i++)
            System.out.println(Integer.toHexString(bytes[i] & 0xFF));

        // packets for inner use start with a code byte and the 9-byte id
        int ofs=innerUse ? 10 : 0;
        // The check comes after the hex dump, so a rejected buffer is still printed.
        if (bytes.length!=(innerUse ? size : size-17)) {
            System.out.println("settings len "+bytes.length);
            return;
        }

        speedLimit=bytes[ofs+0];
        // Bits 0 to 7 of byte 1 map, in order, to the four speed flags and then the four still
        // flags; for example, 0x41 sets speedEventStore and stillPosXmit.
        speedEventStore=(bytes[ofs+1]&1)==1;
        speedHistoryStore=(bytes[ofs+1]&2)!=0;
        speedPosXmit=(bytes[ofs+1]&4)!=0;
        speedEmergencyXmit=(bytes[ofs+1]&8)!=0;
        stillEventStore=(bytes[ofs+1]&16)!=0;
        stillHistoryStore =(bytes[ofs+1]&32)!=0;
        stillPosXmit=(bytes[ofs+1]&64)!=0;
        stillEmergencyXmit=(bytes[ofs+1]&128)!=0;
        // Word values take two bytes and maxStillTime takes four, which is why the offsets step
        // through 2, 4, 8 and 10.
        speedRepeatInterval=Lib.B2W(bytes, ofs +2);
        maxStillTime=Lib.B2L(bytes, ofs +4);
        stillRadius =Lib.B2W(bytes, ofs +8);
        stillRepeatInterval=Lib.B2W(bytes, ofs +10);
        repeatStillEventStore =(bytes[ofs +12]&1)!=0;
        repeatStillHistoryStore =(bytes[ofs +12]&2)!=0;
        repeatStillPosXmit=(bytes[ofs +12]&4)!=0;
        repeatStillEmergencyXmit=(bytes[ofs +12]&8)!=0;
        stolenEventStore=(bytes[ofs +12]&16)!=0;
        stolenEmergencyXmit=(bytes[ofs +12]&32)!=0;
        idleEventStore=(bytes[ofs +12]&64)!=0;
        idlePosXmit=(bytes[ofs +12]&128)!=0;
        idleSpeed=bytes[ofs +13];
        stolenRadius =Lib.B2W(bytes, ofs +14);
        idleDelay=Lib.B2W(bytes, ofs +16);
        drivingDelay=bytes[ofs +18];
        idleRepeatInterval=bytes[ofs +19];
        repeatIdleEventStore=(bytes[ofs +20]&1)!=0;
        repeatIdlePosXmit=(bytes[ofs +20]&2)!=0;
        speedLimitKPH=(bytes[ofs +20]&4)!=0;
        speedLimitCanBeKPH=(bytes[ofs +20]&8)!=0;
    }

    public byte[] toBytes(boolean innerUse) {
        // In the packet form the settings fill offsets 10 to 30, and the bytes from 31 to 37 stay
        // zero.
        byte[] bytes=new byte[innerUse ? size : size-17];
        int ofs=0;
        if (innerUse) {
            bytes[0] = -59;
            // myId must hold at least nine bytes, or arraycopy throws.
            System.arraycopy(InfoForUser.myId, 0, bytes, 1, 9);
            ofs=10;
        }
        bytes[0+ofs]=speedLimit;
        // Each flag byte is zeroed before the OR steps, so a bit is set only by its own field.
        bytes[1+ofs]=0;
        bytes[1+ofs]|=speedEventStore ? 1 : 0;
        bytes[1+ofs]|=(speedHistoryStore ? 1 : 0)<<1;
        bytes[1+ofs]|=(speedPosXmit ? 1 : 0)<<2;
        bytes[1+ofs]|=(speedEmergencyXmit ? 1 : 0)<<3;
        bytes[1+ofs]|=(stillEventStore ? 1 : 0)<<4;
        bytes[1+ofs]|=(stillHistoryStore ? 1 : 0)<<5;
        bytes[1+ofs]|=(stillPosXmit ? 1 : 0)<<6;
        bytes[1+ofs]|=(stillEmergencyXmit ? 1 : 0)<<7;
        Lib.W2B(speedRepeatInterval, bytes, 2+ofs);
        Lib.L2B(maxStillTime, bytes, 4+ofs);
        Lib.W2B(stillRadius, bytes, 8+ofs);
        Lib.W2B(stillRepeatInterval, bytes, 10+ofs);
        bytes[12+ofs]=0;
        bytes[12+ofs]|=repeatStillEventStore ? 1 : 0;
        bytes[12+ofs]|=(repeatStillHistoryStore ? 1 : 0)<<1;
        bytes[12+ofs]|=(repeatStillPosXmit ? 1 : 0)<<2;
        bytes[12+ofs]|=(repeatStillEmergencyXmit ? 1 : 0)<<3;
        bytes[12+ofs]|=(stolenEventStore ? 1 : 0)<<4;
        bytes[12+ofs]|=(stolenEmergencyXmit ? 1 : 0)<<5;
        bytes[12+ofs]|=(idleEventStore ? 1 : 0)<<6;
        bytes[12+ofs]|=(idlePosXmit ? 1 : 0)<<7;
        bytes[13+ofs]=idleSpeed;
        Lib.W2B(stolenRadius, bytes, 14+ofs);
        Lib.W2B(idleDelay, bytes, 16+ofs);
        bytes[18+ofs]=drivingDelay;
        bytes[19+ofs]=idleRepeatInterval;
        bytes[20+ofs]=0;
        bytes[20+ofs]|=repeatIdleEventStore  ? 1 : 0;
        bytes[20+ofs]|=(repeatIdlePosXmit ? 1 : 0)<<1;
        // Shares byte 20 with the idle repeat flags, using the same bit order the constructor
        // reads.
        bytes[20+ofs]|=(speedLimitKPH ? 1 : 0)<<2;
        bytes[20+ofs]|=(speedLimitCanBeKPH ? 1 : 0)<<3;

        for (int i=0; i<bytes.length; i++)
            System.out.println(Integer.toHexString(bytes[i] & 0xFF));

        return bytes;
    }

    /**
     * Returns packet offsets 10 to 30, the same 21 bytes the stored-form constructor reads. A
     * packet shorter than 31 bytes comes back padded with zeros, and one shorter than 10 bytes
     * throws.
     */
    public static byte[] packetToStoreBytes(byte[] packetBytes) {
        return Arrays.copyOfRange(packetBytes, 10, 10+size-17);
    }
}
