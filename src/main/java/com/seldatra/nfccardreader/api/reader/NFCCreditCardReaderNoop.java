/*
 * Reader handed out by the provider when no NFC adapter is found. Every method does nothing and
 * both NFC checks answer false, so callers use the same interface without null checks.
 */
package com.seldatra.nfccardreader.api.reader;

import android.app.Activity;
import android.content.Intent;

import com.seldatra.nfccardreader.api.event.creditcard.CreditCardPlacedListener;
import com.seldatra.nfccardreader.api.event.statechange.NFCStatusChangeListener;

/**
 * @see com.seldatra.nfccardreader.api.reader.NFCCreditCardReaderProvider
 */
public class NFCCreditCardReaderNoop implements NFCCreditCardReader {
    @Override
    public void startListeningToCreditCardPlacementOnCurrentActivity(Activity currentScreenActivity) {

    }

    @Override
    public void stopListeningToCreditCardPlacement(Activity currentScreenActivity) {

    }

    @Override
    public boolean deviceHaveNFC() {
        return false;
    }

    @Override
    public boolean isNFCEnabled() {
        return false;
    }

    /**
     * Listeners passed here are discarded, so no NFC status or card event is ever delivered.
     */
    @Override
    public void listenToNFCStatusChange(NFCStatusChangeListener NFCStatusChangeListener) {

    }

    @Override
    public void listenToCreditCardPlaced(CreditCardPlacedListener creditCardPlacedListener) {

    }

    @Override
    public void resolveIntent(Intent intent) {

    }
}
