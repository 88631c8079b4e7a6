/*
 * Wraps an IsoDep tag connection as the EMV library's IProvider, so the library sends its card
 * commands through it. The constructor captures the tag's type A and type B answer bytes once.
 * Each transceive opens the connection on demand and closes it when an exchange fails, and the
 * caller closes it through makeSureConnectionIsClose once reading is done.
 */
package com.seldatra.nfccardreader.api;

import android.nfc.tech.IsoDep;

import com.github.devnied.emvnfccard.exception.CommunicationException;
import com.github.devnied.emvnfccard.parser.IProvider;

import java.io.IOException;

public class NFCReaderProvider implements IProvider {
    private final IsoDep isoDep;
    /**
     * Historical bytes of a type A tag, handed back by getAt; stays null if fetching them threw.
     */
    private byte[] nfcTypeAReading;
    private byte[] nfcTypeBReading;

    public NFCReaderProvider(IsoDep isoDep) {
        this.isoDep = isoDep;

        try {
            nfcTypeAReading = isoDep.getHistoricalBytes(); //For NFC type A
        } catch (Exception ignored) {
        }

        try {
            nfcTypeBReading = this.isoDep.getHiLayerResponse(); //For NFC type B
        } catch (Exception ignored) {
        }
    }

    @Override
    public byte[] transceive(byte[] bytes) throws CommunicationException {
        makeSureConnectionIsOpen();

        try {
            return isoDep.transceive(bytes);
        } catch (IOException e) {
            // Closing after a failed exchange makes the next transceive reconnect, since
            // makeSureConnectionIsOpen connects whenever isConnected is false.
            tryToCloseConnection();
            throw new CommunicationException(e.getMessage());
        }
    }

    @Override
    public byte[] getAt() {
        return this.nfcTypeAReading;
    }

    public void makeSureConnectionIsClose() {
        tryToCloseConnection();
    }

    private void makeSureConnectionIsOpen() throws CommunicationException {
        if (isoDep == null) {
            throw new CommunicationException("IsoDep is null");
        }
        if (!isoDep.isConnected()) {
            try {
                isoDep.connect();
            } catch (Exception e) {
                tryToCloseConnection();
                throw new CommunicationException(e.getMessage());
            }
        }
    }

    private void tryToCloseConnection() {
        if (isoDep != null && isoDep.isConnected()) {
            try {
                isoDep.close();
            } catch (Exception ignored) {
            }
        }
    }
}
