package com.seldatra.nfccardreader.api.event.statechange;

/**
 * Listens to NFC toggles.
 *
 */
public interface NFCStatusChangeListener {
    /**
     * Called only when the state differs from the last one reported.
     */
    void onChange(boolean isNFCEnabled);
}
