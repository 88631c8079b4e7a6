package com.syrelio.isr;

import java.util.Arrays;

/**
 * Service settings sent by the server (packet 0xC6): how many times and how often Insister
 * resends an unacknowledged packet. Laid out like MovementControl: inner packets carry the code
 * byte and the 9-byte id before the settings, stored settings are the settings alone.
 */
public class Config {
    static final byte size = 10+3;

    public int numRetries = 3;
    /** Seconds between resends. */
    public int retryInterval = 10;

    public Config() {
    }

    /**
     * Decodes settings written by toBytes with the same innerUse flag. On null or a wrong length,
     * the object keeps its defaults.
     */
    public Config(byte[] bytes, boolean innerUse) {
        this();
        if (bytes==null)
            return;
        int ofs=innerUse ? 10 : 0;
        if (bytes.length!=(innerUse ? size : size-10)) {
            System.out.println("config len "+bytes.length);
            return;
        }
        numRetries=bytes[ofs+0] & 0xFF;
        retryInterval=Lib.B2W(bytes, ofs+1);
    }

    public byte[] toBytes(boolean innerUse) {
        byte[] bytes=new byte[innerUse ? size : size-10];
        int ofs=0;
        if (innerUse) {
            bytes[0] = (byte) 0xC6;
            System.arraycopy(InfoForUser.myId, 0, bytes, 1, 9);
            ofs=10;
        }
        bytes[0+ofs]=(byte) numRetries;
        Lib.W2B(retryInterval, bytes, 1+ofs);
        return bytes;
    }

    /** Strips the 10-byte header, leaving the settings in the stored layout. */
    public static byte[] packetToStoreBytes(byte[] packetBytes) {
        return Arrays.copyOfRange(packetBytes, 10, size);
    }
}
