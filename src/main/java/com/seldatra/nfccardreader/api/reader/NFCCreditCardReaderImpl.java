/*
 * Reads EMV payment cards over NFC, reports progress and results to one card listener, and relays
 * NFC on/off changes to a second listener. Foreground dispatch routes tags to NFCServiceListener,
 * which calls resolveIntent; that method reports READING, reads the card on a background thread
 * through NFCReaderProvider and EmvTemplate, and posts the outcome to the main thread. Each
 * listener slot holds one listener, and a new registration replaces the old.
 */
package com.seldatra.nfccardreader.api.reader;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Handler;
import android.os.Looper;

import com.seldatra.nfccardreader.api.NFCListenerActivityLifecycleCallbacks;
import com.seldatra.nfccardreader.api.NFCReaderError;
import com.seldatra.nfccardreader.api.NFCReaderProvider;
import com.seldatra.nfccardreader.api.NFCServiceListener;
import com.seldatra.nfccardreader.api.event.creditcard.CreditCardEvent;
import com.seldatra.nfccardreader.api.event.creditcard.CreditCardPlacedListener;
import com.seldatra.nfccardreader.api.event.statechange.NFCStatusChangeListener;
import com.seldatra.nfccardreader.api.exception.NotSupportedCreditCardException;
import com.seldatra.nfccardreader.api.model.CreditCardInfo;
import com.github.devnied.emvnfccard.exception.CommunicationException;
import com.github.devnied.emvnfccard.model.EmvCard;
import com.github.devnied.emvnfccard.parser.EmvTemplate;

/**
 * @see com.seldatra.nfccardreader.api.reader.NFCCreditCardReaderProvider
 */
public class NFCCreditCardReaderImpl implements NFCCreditCardReader {
    private NfcAdapter nfcAdapter;
    private NFCStatusChangeListener NFCStatusChangeListener;
    private CreditCardPlacedListener creditCardPlacedListener;
    private BroadcastReceiver nfcAdapterStatusChangeReceiver;

    NFCCreditCardReaderImpl(Activity activity) {
        // Registered on the Application, so these callbacks outlive the passed activity and see
        // every later activity.
        activity.getApplication().registerActivityLifecycleCallbacks(new NFCListenerActivityLifecycleCallbacks(this));
        Context context = activity.getApplicationContext();

        this.nfcAdapter = NfcAdapter.getDefaultAdapter(context);

        // Must run before registerReceiver, which would otherwise get a null receiver; it also
        // samples isNFCEnabled, so nfcAdapter has to be set first.
        initNFCAdapterStatusChangeReceiver();

        context.registerReceiver(nfcAdapterStatusChangeReceiver, new IntentFilter(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED));
    }

    @Override
    public void startListeningToCreditCardPlacementOnCurrentActivity(Activity currentScreenActivity) {
        // Clears any dispatch already set on this activity before a new one is enabled.
        stopListeningToCreditCardPlacement(currentScreenActivity);

        Context context = currentScreenActivity.getBaseContext();

        // Tags found while this activity is in front start NFCServiceListener with the tag intent;
        // FLAG_MUTABLE lets the system add the tag extras to it.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, NFCServiceListener.class),
                PendingIntent.FLAG_MUTABLE);

        // Null filters and tech lists mean every discovered tag is dispatched, whatever its
        // technology.
        this.nfcAdapter.enableForegroundDispatch(currentScreenActivity, pendingIntent,
                null,
                null);
    }

    @Override
    public void stopListeningToCreditCardPlacement(Activity currentScreenActivity) {
        this.nfcAdapter.disableForegroundDispatch(currentScreenActivity);
    }

    @Override
    public boolean deviceHaveNFC() {
        return this.nfcAdapter != null;
    }

    @Override
    public boolean isNFCEnabled() {
        return deviceHaveNFC() && this.nfcAdapter.isEnabled();
    }

    @Override
    public void listenToNFCStatusChange(final NFCStatusChangeListener NFCStatusChangeListener) {
        this.NFCStatusChangeListener = NFCStatusChangeListener;
    }

    @Override
    public void listenToCreditCardPlaced(CreditCardPlacedListener creditCardPlacedListener) {
        this.creditCardPlacedListener = creditCardPlacedListener;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void resolveIntent(final Intent intent) {
        // With no listener the intent is dropped before any reading, so a card placed before
        // registration is lost.
        if (this.creditCardPlacedListener == null) {
            return;
        }

        // READING goes out on the calling thread before the intent is checked, so a listener can
        // see READING followed directly by an error.
        this.creditCardPlacedListener.onCreditCard(CreditCardEvent.reading());

        final String action = intent.getAction();

        if (action == null) {
            this.creditCardPlacedListener.onCreditCard(CreditCardEvent.errorMessage(NFCReaderError.NO_ACTION_IN_NFC_INTENT));
            return;
        }

        // Any other action is ignored, leaving the listener with READING and no outcome.
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
                || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);

            if (tag == null) {
                this.creditCardPlacedListener.onCreditCard(CreditCardEvent.errorMessage(NFCReaderError.FAILED_TO_FETCH_NFC_TAG));
                return;
            }

            // IsoDep calls block, so the card is read on a thread of its own and the outcome goes to
            // the main thread. Exceptions other than the two caught below propagate out of that thread.
            new Thread(() -> {
                try {
                    CreditCardInfo creditCardInfo = readCreditCardFromNfcTag(tag);
                    onCreditCardOnMainThread(CreditCardEvent.success(creditCardInfo));
                } catch (CommunicationException ce) {
                    // A message containing "tag was lost" in any case means the card left the
                    // field mid-read and becomes MOVED_TOO_FAST; a null message also lands there,
                    // and any other message becomes INVALID with the exception.
                    if (ce.getMessage() != null && !ce.getMessage().toLowerCase().contains("tag was lost")) {
                        onCreditCardOnMainThread(CreditCardEvent.invalid(ce));
                    } else {
                        onCreditCardOnMainThread(CreditCardEvent.tooFast());
                    }
                } catch (NotSupportedCreditCardException ex) {
                    // Also sent when the tag has no IsoDep technology or the card gives no number or expiry.
                    onCreditCardOnMainThread(CreditCardEvent.unsupportedCard());
                }
            }, "nfc-card-read").start();
        }
    }

    /**
     * Hands an outcome of the reading thread to the listener on the main thread. A listener cleared
     * while the card was read gets nothing.
     */
    private void onCreditCardOnMainThread(final CreditCardEvent creditCardEvent) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (this.creditCardPlacedListener != null) {
                this.creditCardPlacedListener.onCreditCard(creditCardEvent);
            }
        });
    }

    private CreditCardInfo readCreditCardFromNfcTag(Tag tag) throws CommunicationException, NotSupportedCreditCardException {
        // Contactless mode without reading all AIDs, transactions or CPLC; setReadAt asks the
        // library for the getAt bytes from NFCReaderProvider.
        EmvTemplate.Config config = EmvTemplate.Config()
                .setContactLess(true)
                .setReadAllAids(false)
                .setReadTransactions(false)
                .setReadCplc(false)
                .setRemoveDefaultParsers(false)
                .setReadAt(true);

        IsoDep isoDep = IsoDep.get(tag);

        if (isoDep == null) {
            throw new NotSupportedCreditCardException();
        }

        NFCReaderProvider nfcReaderProvider = new NFCReaderProvider(isoDep);
        EmvTemplate emvTemplate = EmvTemplate.Builder()
                .setProvider(nfcReaderProvider)
                .setConfig(config)
                .build();

        try {
            EmvCard card = emvTemplate.readEmvCard();
            // A card the library parses without a number or expiry cannot fill CreditCardInfo, so
            // it counts as unsupported.
            if (card.getCardNumber() == null || card.getExpireDate() == null) {
                throw new NotSupportedCreditCardException();
            }
            return new CreditCardInfo(card.getCardNumber(), card.getExpireDate());
        } finally {
            // The finally closes the connection on success, on unsupported cards and on library
            // exceptions alike, so the tag is free for the next read.
            nfcReaderProvider.makeSureConnectionIsClose();
        }
    }

    private void initNFCAdapterStatusChangeReceiver() {
        nfcAdapterStatusChangeReceiver = new BroadcastReceiver() {
            // Seeded with the state at construction, so a first broadcast that repeats that state
            // is not reported.
            private boolean latestEmittedValue = isNFCEnabled();

            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts arriving while no listener is set are skipped without updating
                // latestEmittedValue.
                if (NFCCreditCardReaderImpl.this.NFCStatusChangeListener == null) {
                    return;
                }

                if (intent.getAction().equals(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED)) {
                    // A missing extra defaults to STATE_OFF, and the turning states count as
                    // disabled: switching off emits false already at STATE_TURNING_OFF and the
                    // later STATE_OFF is suppressed as a repeat, while switching on emits true
                    // only at STATE_ON.
                    boolean listenerValue = intent.getIntExtra(NfcAdapter.EXTRA_ADAPTER_STATE, NfcAdapter.STATE_OFF) == NfcAdapter.STATE_ON;

                    if (latestEmittedValue != listenerValue) {
                        // Preventing duplications
                        latestEmittedValue = listenerValue;
                        NFCCreditCardReaderImpl.this.NFCStatusChangeListener.onChange(listenerValue);
                    }
                }
            }
        };
    }
}
