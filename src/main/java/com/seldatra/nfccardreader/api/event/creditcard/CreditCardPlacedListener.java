package com.seldatra.nfccardreader.api.event.creditcard;

/**
 * Listens to credit card placement events.
 *
 * @see CreditCardEvent
 */
public interface CreditCardPlacedListener {
    /**
     * Called on the main thread: READING from resolveIntent, then the outcome once the card is read.
     */
    void onCreditCard(CreditCardEvent creditCardEvent);
}
