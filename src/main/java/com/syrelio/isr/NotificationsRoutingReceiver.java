package com.syrelio.isr;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * This class is responsible to handle notifications, defines notification related actions.
 * Notification actions are forwarded to the application as local broadcast messages.
 */
public class NotificationsRoutingReceiver extends BroadcastReceiver {

    //internal actions to be referencing within the receiver
    public static final String ACTION_OPEN_APPLICATION_DRIVING="com.syrelio.isr.NotificationsRoutingReceiver.openApplicationDriving";

    public static final String ACTION_OPEN_APPLICATION_MESSAGE="com.syrelio.isr.NotificationsRoutingReceiver.openApplicationMessage";

    public static final String ACTION_OPEN_APPLICATION="com.syrelio.isr.NotificationsRoutingReceiver.openApplication";

    public static final String ACTION_CANCEL_NOTIFICATION="com.syrelio.isr.NotificationsRoutingReceiver.cancelNotification";

    public static final String ACTION_CANCEL_BID_NOTIFICATION="com.syrelio.isr.NotificationsRoutingReceiver.cancelBidNotification";

    public static final String ACTION_BID_OPEN_APPLICATION="com.syrelio.isr.NotificationsRoutingReceiver.bidOpenApplication";

    public static final String ACTION_CANCEL_NOTIFICATION_BUSY="com.syrelio.isr.NotificationsRoutingReceiver.cancelNotificationBusy";

    public static final String ACTION_OPEN_GPS_SETTINGS_APPLICATION="com.syrelio.isr.NotificationsRoutingReceiver.openGpsSettings";

    public static final String ACTION_OPEN_NETWORK_SETTINGS_APPLICATION="com.syrelio.isr.NotificationsRoutingReceiver.openNetworkSettings";

    public static final String ACTION_CLOSE_APPLICATION="com.syrelio.isr.NotificationsRoutingReceiver.closeApplication";

    @Override
    public void onReceive(final Context context, Intent intent) {

        // The action may be null. equalsIgnoreCase(null) returns false, so an intent without an
        // action matches no branch and nothing happens.
        String action = intent.getAction();

        // Matching ignores case. Each branch posts a numeric messageType code, and the listener
        // for "non-UI-event" tells the events apart by that code alone.
        if (ACTION_OPEN_GPS_SETTINGS_APPLICATION.equalsIgnoreCase(action)) {

            sendMessage(context, 2);
        }
        else if (ACTION_CANCEL_NOTIFICATION.equalsIgnoreCase(action)) {

            sendMessage(context, 6);
        }
        else if (ACTION_OPEN_APPLICATION_MESSAGE.equalsIgnoreCase(action)) {

            sendMessage(context, 7);
        }
        else if (ACTION_OPEN_APPLICATION_DRIVING.equalsIgnoreCase(action)) {

            sendMessage(context, 5);
        }
        else if (ACTION_CANCEL_NOTIFICATION_BUSY.equalsIgnoreCase(action)) {

            sendMessage(context, 4);
        }
        else if (ACTION_OPEN_APPLICATION.equalsIgnoreCase(action)) {

            sendMessage(context, 8);
        }
        else if (ACTION_CANCEL_BID_NOTIFICATION.equalsIgnoreCase(action)) {

            sendMessage(context, 12);
        }
        else if (ACTION_BID_OPEN_APPLICATION.equalsIgnoreCase(action)) {

            sendMessage(context, 11);
        }
        else if (ACTION_OPEN_NETWORK_SETTINGS_APPLICATION.equalsIgnoreCase(action)) {

            // This is the only branch that acts directly instead of posting a code. It opens the
            // system Settings screen through an explicit component.
            Intent settingsintent = new Intent();
            // NO_HISTORY keeps Settings off the back stack once the user leaves it; a receiver's
            // context starts an activity only in a new task.
            settingsintent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            settingsintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final ComponentName cn = new ComponentName("com.android.settings",
                    "com.android.settings.Settings");
            settingsintent.setComponent(cn);
            context.startActivity(settingsintent);
        }
        else if (ACTION_CLOSE_APPLICATION.equalsIgnoreCase(action)) {

            sendMessage(context, 9);
        }
    }

    /**
     * send broadcast message to notify the MainActivity that an action occurred
     * and should be taken care off
     * @param context
     * @param action the code of the action
     */
    private void sendMessage(Context context,int action) {
        // LocalBroadcastManager delivers only to receivers registered with it inside this process.
        // Receivers registered with the system for "non-UI-event" never get this.
        Intent intent = new Intent("non-UI-event");
        intent.putExtra("messageType", action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
