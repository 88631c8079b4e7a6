package com.seldatra.nfccardreader.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.seldatra.nfccardreader.api.reader.NFCCreditCardReader;

/**
 * Keeps the reader listening on whichever activity is in front: it starts listening for a card
 * when an activity resumes and stops when it pauses.
 */
public class NFCListenerActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private final NFCCreditCardReader reader;

    public NFCListenerActivityLifecycleCallbacks(NFCCreditCardReader reader) {
        this.reader = reader;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        reader.startListeningToCreditCardPlacementOnCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        reader.stopListeningToCreditCardPlacement(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
