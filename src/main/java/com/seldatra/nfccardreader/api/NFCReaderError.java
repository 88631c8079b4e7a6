/*
 * Error codes carried as exception messages when an NFC intent cannot be used.
 */
package com.seldatra.nfccardreader.api;

public abstract class NFCReaderError {
    public static final String NO_ACTION_IN_NFC_INTENT = "NO_ACTION_IN_NFC_INTENT";
    public static final String FAILED_TO_FETCH_NFC_TAG = "FAILED_TO_FETCH_NFC_TAG";
}
