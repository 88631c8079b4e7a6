package com.seldatra.nfccardreader.api.event.creditcard;

/**
 * Status of a credit card event.
 */
public enum CreditCardEventType {
    VALID,
    INVALID,
    READING,
    UNSUPPORTED_CARD,
    /**
     * Sent when the read error has no message or says "tag was lost".
     */
    MOVED_TOO_FAST
}
