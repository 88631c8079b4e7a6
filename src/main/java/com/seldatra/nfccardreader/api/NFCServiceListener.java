package com.seldatra.nfccardreader.api;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.seldatra.nfccardreader.api.reader.NFCCreditCardReaderProvider;

/**
 * Target of the foreground-dispatch PendingIntent. getInstance() throws if no Activity has built
 * the reader yet.
 */
public class NFCServiceListener extends Service {
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        NFCCreditCardReaderProvider.getInstance().resolveIntent(intent);
        // The card is read on a thread of the reader's own, so the service's work ends here.
        stopSelf(startId);

        // Not sticky: a restart after the process has gone would bring a null intent and no reader.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding is not supported.
        return null;
    }
}
