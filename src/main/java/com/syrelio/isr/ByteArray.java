package com.syrelio.isr;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A byte[] usable as a map key: equal when the contents are equal.
 */
public class ByteArray implements Serializable {
    public final byte[] data;

    public ByteArray(byte[] data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ByteArray && Arrays.equals(data, ((ByteArray) other).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }
}
