/*
 * Builds one of four dialog layouts from the intent's type and returns the user's choice to the
 * caller as a result code, usually with one boolean extra added through finishWith. The close
 * receiver is registered before any layout is chosen and removed in onDestroy, so closing from
 * outside works for every type. The NFC variant subscribes to the shared card reader only while it
 * is shown and clears that subscription on destroy.
 */
package com.syrelio.isr;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.seldatra.nfccardreader.api.model.CreditCardInfo;
import com.seldatra.nfccardreader.api.reader.NFCCreditCardReaderProvider;
import com.syrelio.isr.databinding.CloseAppDialogBinding;
import com.syrelio.isr.databinding.DialogNfcCreditCardBinding;
import com.syrelio.isr.databinding.GpsViewLayoutBinding;
import com.syrelio.isr.databinding.NetworkConnectionLostDialogBinding;

import java.util.Locale;

/**
 * The dialogs MainActivity starts for a result, chosen by the int extra "dialogType":
 * 1 GPS off, 2 close the app, 3 network lost, 4 NFC credit card. The local broadcast
 * "close-dialog" closes whichever is open.
 */
public class DialogActivity extends Activity {

    /**
     * Kept so onDestroy knows whether this instance subscribed to the card reader; it is 0 when
     * the extra is missing.
     */
    private int dialogType;

    /**
     * Finishing here runs onDestroy, which unregisters this receiver and drops the card listener.
     */
    private BroadcastReceiver closeDialogReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(closeDialogReceiver, new IntentFilter("close-dialog"));
        // A missing or unknown type matches no case, so no content view is set, yet the activity
        // stays open until it is finished.
        dialogType = getIntent().getIntExtra("dialogType", 0);
        switch (dialogType) {
            case 1:
                showGpsDialog();
                break;
            case 2:
                showCloseAppDialog();
                break;
            case 3:
                showNetworkConnectionLostDialog();
                break;
            case 4:
                showNfcCreditCardDialog();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered on every destroy, matching the registration in onCreate that happens for
        // every type.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeDialogReceiver);
        // A card placed after the dialog closed must not reach the page.
        if (dialogType == 4)
            NFCCreditCardReaderProvider.getInstance(this).listenToCreditCardPlaced(null);
        super.onDestroy();
    }

    private void showGpsDialog() {
        GpsViewLayoutBinding binding = GpsViewLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.openGpsSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen is opened first, and then this activity finishes beneath it
                // with GpsSettingsOpened=true.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                finishWith(RESULT_OK, "GpsSettingsOpened", true);
            }
        });
        binding.cancelGpsSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This cancel still sends the GpsSettingsOpened extra, set to false, while the
                // close-app and network cancels set no data at all.
                finishWith(RESULT_CANCELED, "GpsSettingsOpened", false);
            }
        });
    }

    private void showCloseAppDialog() {
        CloseAppDialogBinding binding = CloseAppDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.confirmCloseAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(RESULT_OK, "closeTaxiIsr", true);
            }
        });
        binding.cancelCloseAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setResult without an intent, so the caller receives RESULT_CANCELED with null
                // data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void showNetworkConnectionLostDialog() {
        NetworkConnectionLostDialogBinding binding = NetworkConnectionLostDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        binding.openSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No settings screen is opened here; only the result OpenDeviceSettings=true is
                // returned, and any follow-up is left to the caller.
                finishWith(RESULT_OK, "OpenDeviceSettings", true);
            }
        });
        binding.cancelNetworkConnectionLostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Each card event shows its state in textView8. A valid card goes to the page as
     * "nfcCreditCard" with "<cardNumber>;<MM/YY>" and closes the dialog; after an error the
     * dialog stays open for another try.
     */
    private void showNfcCreditCardDialog() {
        final DialogNfcCreditCardBinding binding = DialogNfcCreditCardBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The lambda handles each card event until onDestroy passes null to this same method.
        NFCCreditCardReaderProvider.getInstance(this).listenToCreditCardPlaced(creditCardEvent -> {
            switch (creditCardEvent.getStatus()) {
                case READING:
                    binding.textView8.setText("קורא כרטיס...");
                    break;
                case VALID:
                    CreditCardInfo card = creditCardEvent.getCreditCardInfo();
                    binding.textView8.setText("הכרטיס נקרא");
                    // The expiry is zero-padded and the year reduced modulo 100; for example,
                    // month 3 and year 2027 give "03/27", appended after the card number and a
                    // semicolon.
                    new MainActivity().loadJsUrl("nfcCreditCard", card.getCardNumber() + ";"
                            + String.format(Locale.US, "%02d/%02d", card.getValidityMonth(), card.getValidityYear() % 100));
                    // The card data has already gone out through loadJsUrl; the result only
                    // carries RESULT_OK and a false extra.
                    finishWith(RESULT_OK, "GpsSettingsOpened", false);
                    break;
                case MOVED_TOO_FAST:
                    // MOVED_TOO_FAST and INVALID only change the text, so the listener stays
                    // attached and the next placement is read.
                    binding.textView8.setText("הכרטיס הורחק מהר מדי, הצמד שוב");
                    break;
                case UNSUPPORTED_CARD:
                    binding.textView8.setText("כרטיס לא נתמך");
                    break;
                case INVALID:
                    binding.textView8.setText("קריאת הכרטיס נכשלה, הצמד שוב");
                    break;
            }
        });
    }

    /**
     * Packs one boolean extra under the given key, sets it with the result code and finishes;
     * every button except the two plain cancels, plus a valid card, ends here.
     */
    private void finishWith(int resultCode, String name, boolean value) {
        Intent data = new Intent();
        data.putExtra(name, value);
        setResult(resultCode, data);
        finish();
    }
}
