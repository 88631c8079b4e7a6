/*
 * Lazily creates one process-wide reader, choosing the full implementation when an NFC adapter
 * exists and the do-nothing one otherwise. The first call must pass an Activity; later calls,
 * including the no-argument one used by the service, return the cached instance.
 */
package com.seldatra.nfccardreader.api.reader;

import android.app.Activity;
import android.content.Context;
import android.nfc.NfcAdapter;

/**
 * Credit card scanner builder.
 *
 */
public abstract class NFCCreditCardReaderProvider {
    private static NFCCreditCardReader instance;
    private static final Object INSTANCE_LOCK = new Object();

    public static NFCCreditCardReader getInstance() {
        return getInstance(null);
    }

    public static NFCCreditCardReader getInstance(Activity activity) {
        // Returns without locking once set; the check repeated inside the lock keeps two racing
        // first callers from both building a reader.
        if (instance != null) {
            return instance;
        }

        if (activity == null) {
            throw new RuntimeException("You must call the getInstance method with an Activity instance at least once");
        }

        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                if (deviceHaveNFC(activity)) {
                    instance = new NFCCreditCardReaderImpl(activity);
                } else {
                    instance = new NFCCreditCardReaderNoop();
                }
            }
        }

        return instance;
    }

    private static boolean deviceHaveNFC(Context context) {
        try {
            return NfcAdapter.getDefaultAdapter(context) != null;
        } catch (Exception e) {

        }

        return false;
    }
}
