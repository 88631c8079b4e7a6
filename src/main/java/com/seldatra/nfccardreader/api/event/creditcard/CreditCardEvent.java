/*
 * Immutable event handed to CreditCardPlacedListener that pairs a status with either the card data
 * on VALID or an exception on INVALID. The static factories fix which fields are set for each
 * status, so a listener checks getStatus before reading the others.
 */
package com.seldatra.nfccardreader.api.event.creditcard;

import com.seldatra.nfccardreader.api.model.CreditCardInfo;

/**
 * Represents a change in the credit card placed on top of the device.
 */
public class CreditCardEvent {
    private final CreditCardInfo creditCardInfo;
    private final CreditCardEventType status;
    private final Exception exception;

    public CreditCardEvent(CreditCardInfo creditCardInfo, CreditCardEventType status, Exception exception) {
        this.creditCardInfo = creditCardInfo;
        this.status = status;
        this.exception = exception;
    }

    public static CreditCardEvent reading() {
        return new CreditCardEvent(null, CreditCardEventType.READING, null);
    }

    public static CreditCardEvent success(CreditCardInfo creditCardInfo) {
        return new CreditCardEvent(creditCardInfo, CreditCardEventType.VALID, null);
    }

    public static CreditCardEvent tooFast() {
        return new CreditCardEvent(null, CreditCardEventType.MOVED_TOO_FAST, null);
    }

    /**
     * Wraps a text error code, such as an NFCReaderError constant, in a plain Exception under
     * INVALID status.
     */
    public static CreditCardEvent errorMessage(String message) {
        return invalid(new Exception(message));
    }

    public static CreditCardEvent unsupportedCard() {
        return new CreditCardEvent(null, CreditCardEventType.UNSUPPORTED_CARD, null);
    }

    public static CreditCardEvent invalid(Exception e) {
        return new CreditCardEvent(null, CreditCardEventType.INVALID, e);
    }

    /**
     * Among the factories, only success sets this; the others leave it null.
     */
    public CreditCardInfo getCreditCardInfo() {
        return creditCardInfo;
    }

    public CreditCardEventType getStatus() {
        return status;
    }

    public Exception getException() {
        return exception;
    }
}
