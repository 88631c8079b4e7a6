package com.seldatra.nfccardreader.api.reader;

import android.app.Activity;
import android.content.Intent;

import com.seldatra.nfccardreader.api.event.creditcard.CreditCardPlacedListener;
import com.seldatra.nfccardreader.api.event.statechange.NFCStatusChangeListener;

/**
 * NFC Credit card scanner.
 * Read an emv credit card placed on top of the device.
 *
 * @see com.seldatra.nfccardreader.api.reader.NFCCreditCardReaderProvider
 */
public interface NFCCreditCardReader {
    /**
     * Any earlier dispatch on the activity is dropped first. Tags arrive through
     * NFCServiceListener, then resolveIntent.
     */
    void startListeningToCreditCardPlacementOnCurrentActivity(Activity currentScreenActivity);

    void stopListeningToCreditCardPlacement(Activity currentScreenActivity);

    boolean deviceHaveNFC();

    boolean isNFCEnabled();

    /**
     * Only one listener of each kind is kept. A later call replaces it.
     */
    void listenToNFCStatusChange(NFCStatusChangeListener NFCStatusChangeListener);

    void listenToCreditCardPlaced(CreditCardPlacedListener creditCardPlacedListener);

    void resolveIntent(Intent intent);
}
