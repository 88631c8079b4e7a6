package com.seldatra.nfccardreader.api.event.creditcard;

/**
 * Listens to credit card placement events.
 *
 * @see CreditCardEvent
 */
public interface CreditCardPlacedListener {
    /**
     * Called synchronously from resolveIntent, READING first, then the outcome.
     */
    void onCreditCard(CreditCardEvent creditCardEvent);
}
