package com.syrelio.isr;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Builder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Notifications manager is an on demand object that manages the notification
 * related to Taxi application, refer to the one that need to be created in the
 * code and send them using mNotificationManager!
 * <p>
 * use Example:
 * {
 * mNotificationManager = new NotificationsManager<<activity/service context>>);
 * mNotificationManager.initOfflineNotification(); //init notification builders
 * mNotificationManager.sendOfflineNotification(); // send notification
 * }
 */
public class NotificationsManager {

    /**
     * Notification ids
     * to activate specific notification use mNotificationManager.notify(NOTIFICATION_ID,mXXXXBuilder.build());
     * furthermore to cancel(remove) use the following method -> mNotificationManager.cancel(NOTIFICATION_ID);
     */
    private static final int MESSAGES_NOTIFICATION_ID = 1; //message notification id
    /**
     * Each type needs its own id, because notify() with an id that is already showing replaces
     * that notification instead of adding a second one.
     */
    private static final int ADDRESS_NOTIFICATION_ID = 2; //address notification id
    private static final int GPS_OFF_NOTIFICATION_ID = 3; //gps notification id
    private static final int BID_NOTIFICATION_ID = 4; //bid notification id
    private static final int OFFLINE_NOTIFICATION_ID = 5; //offline notification id
    static final int FOREGROUND_NOTIFICATION_ID = 6; //foreground notification id
    private static final int FUTURE_NOTIFICATION_ID = 7; //future notification id

    /**
     * Notification channel
     */
    private static final String CHANNEL_ID = "1";

    /** Members **/
    private Context context;

    //builders of all notifications
    private Builder mAddressBuilder;
    private Builder mGpsOffBuilder;
    private Builder mMessageBuilder;
    private Builder mBidBuilder;
    private Builder mOfflineBuilder;

    //notification manager
    private NotificationManager mNotificationManager;

    //messages history that will be shown to the user
    public static ArrayList<String> unreadMessages = new ArrayList<String>();

    /**
     * Read only by getForegroundNotification to decide whether the close action is offered.
     */
    SharedPreferences sharedPref;

    /**
     * Public constructor
     * @param context assumes context is passed
     */
    public NotificationsManager(Context context) {

        this.context = context;

        //get manager
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        // This runs on every construction. Creating a channel whose id already exists does not add
        // a second channel, so repeated managers are harmless.
        createNotificationChannel();
    }

    //create notification channel, only if android 8+ requires for builds
    private void createNotificationChannel() {
        // From API 26 a notification posted to a channel that was never registered is not shown.
        // Below 26 there are no channels, and NotificationCompat ignores CHANNEL_ID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //only if android 8+ requires
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            // Importance is fixed once the channel exists on a device. Changing this value later
            // does not affect installs that already created channel "1". On API 26+ it also
            // overrides the builders' setPriority calls.
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);

            // Register the channel with the system.
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    //initialize offline notification
    void initOfflineNotification() {

        // Must run before sendOfflineNotification, which otherwise throws NullPointerException on
        // the null builder. Ongoing with auto-cancel off means the user cannot swipe it away; only
        // a cancel by id removes it.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.tms_logo);

        //settings action pending intent
        Intent openSettingsIntent= new Intent(context, NotificationsRoutingReceiver.class);
        openSettingsIntent.setAction(NotificationsRoutingReceiver.ACTION_OPEN_NETWORK_SETTINGS_APPLICATION);
        PendingIntent openSettingsPendingIntent = PendingIntent.getBroadcast(context, 0, openSettingsIntent, PendingIntent.FLAG_IMMUTABLE);

        //init offline notification builder
        mOfflineBuilder = new Builder(context,CHANNEL_ID)
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(context.getResources().getString(R.string.networkConnectionLost))
                .setContentTitle("חיבור רשת מנותק")
                .setAutoCancel(false)
                .setPriority(Notification.PRIORITY_MAX)
                .setOngoing(true);

        //add pending intent to the notification
        mOfflineBuilder.addAction(android.R.drawable.ic_menu_preferences,
                context.getResources().getString(R.string.pref_update_setting), openSettingsPendingIntent);
    }

    //show offline notification
    public void sendOfflineNotification() {

        // Rebuilds from the same builder each time, so repeated calls replace the one offline
        // notification rather than stacking copies.
        mNotificationManager.notify(OFFLINE_NOTIFICATION_ID, mOfflineBuilder.build());
    }

    //cancel offline notification
    public void cancelOfflineNotification() {

        mNotificationManager.cancel(OFFLINE_NOTIFICATION_ID);
        // The status bar panel is collapsed after the cancel, so an open shade does not stay on
        // screen after the entry disappears.
        collpasePanel(context);
    }

    /**
     * Initialize gps off notification, this function should be called while initialize notification methods
     * (before)
     */
    void initGpsOffNotification() {
        // Must run before sendGpsNotification, or that call throws NullPointerException.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.tms_logo);
        //init gps off notification builder
        mGpsOffBuilder = new Builder(context,CHANNEL_ID)
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText(context.getResources().getString(R.string.gpsConnectionLost))
                .setContentTitle("GPS מנותק")
                .setAutoCancel(false)
                .setPriority(Notification.PRIORITY_MAX)
                .setOngoing(true);

        //add open settings action to the notification and declare a receiver with intent filter to handle action
        Intent openSettingsIntent = new Intent(context, NotificationsRoutingReceiver.class);
        // All PendingIntents here use request code 0 and the same receiver class. The action
        // string is what keeps them from resolving to one shared PendingIntent.
        openSettingsIntent.setAction(NotificationsRoutingReceiver.ACTION_OPEN_GPS_SETTINGS_APPLICATION);
        PendingIntent openSettingsPendingIntent = PendingIntent.getBroadcast(context, 0, openSettingsIntent, PendingIntent.FLAG_IMMUTABLE);
        mGpsOffBuilder.addAction(android.R.drawable.ic_menu_mylocation,
                context.getResources().getString(R.string.openGpsSettings), openSettingsPendingIntent);
    }

    /**
     * Send gps off notification, this function should be call when a gps connection problem notify
     */
    public void sendGpsNotification() {

        // Same id on every call, so a second GPS-off event replaces the first.
        mNotificationManager.notify(GPS_OFF_NOTIFICATION_ID, mGpsOffBuilder.build());
    }

    /**
     * Initialize messages notification, this function should be called while initialize notification methods
     * (before)
     */
    void initMessageNotification() {
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.tms_logo);
        //init message notification builder
        mMessageBuilder = new Builder(context,CHANNEL_ID)
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("הודעה חדשה")
                .setPriority(Notification.PRIORITY_MAX);

        // On API 26+ the channel's sound is played and this per-notification sound is ignored.
        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.msgsent);
        mMessageBuilder.setSound(soundUri);

        //cancel action pending intent, handled by the receiver
        Intent cancelIntent  = new Intent(context, NotificationsRoutingReceiver.class);
        cancelIntent .setAction(NotificationsRoutingReceiver.ACTION_CANCEL_NOTIFICATION);
        PendingIntent cancelNotificationIntent  = PendingIntent.getBroadcast(context, 0, cancelIntent , PendingIntent.FLAG_IMMUTABLE);

        //open application action pending intent, handled by the receiver
        Intent openIntent = new Intent(context, NotificationsRoutingReceiver.class);
        openIntent.setAction(NotificationsRoutingReceiver.ACTION_OPEN_APPLICATION_MESSAGE);
        PendingIntent openIntentPIntent = PendingIntent.getBroadcast(context, 0, openIntent, PendingIntent.FLAG_IMMUTABLE);

        // Identical intent and request code to the cancel action, so the system returns the same
        // PendingIntent. Swiping the notification away is reported exactly like pressing cancel.
        mMessageBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_IMMUTABLE));

        mMessageBuilder.setAutoCancel(true);

        //add cancel and open application actions to the notification
        mMessageBuilder.addAction(android.R.drawable.ic_delete,
                context.getResources().getString(R.string.cancelNewMission), cancelNotificationIntent );
        mMessageBuilder.addAction(R.mipmap.ic_launcher, context.getResources().getString(R.string.openApplication), openIntentPIntent);
    }

    /**
     * Send message notification, this function should be call when new message arrive
     */
    public void sendMessageNotification(String messageBody) {

        // The list is static, so it is shared by every NotificationsManager in the process. It
        // grows until cancelMessageNotification clears it.
        unreadMessages.add(messageBody);

        // The first unread message is shown as plain text. From the second on, all of them are
        // listed. Example: after "A", "B" and "C" arrive, the inbox shows three lines.
        if (unreadMessages.size()>1){
            showBigMessagesNotification();
        }  else{
            // Clears an inbox style left from an earlier round, so a lone message after a clear is
            // shown as plain text again.
            mMessageBuilder.setStyle(null);
            mMessageBuilder.setContentText(messageBody);
            mNotificationManager.notify(MESSAGES_NOTIFICATION_ID, mMessageBuilder.build());
        }
    }

    private void showBigMessagesNotification() {
        //show all history based of unreadMessages list
        NotificationCompat.InboxStyle inboxStyle= new NotificationCompat.InboxStyle();

        inboxStyle.setBigContentTitle("הודעה חדשה");

        // Lines are added in arrival order, oldest first.
        for(int i=0;i<unreadMessages.size();i++){
            inboxStyle.addLine(unreadMessages.get(i));
        }

        //set style
        mMessageBuilder.setStyle(inboxStyle);

        //notify
        mNotificationManager.notify(MESSAGES_NOTIFICATION_ID, mMessageBuilder.build());
    }

    /**
     * cancel notification and clear the unread messages
     */
    public void cancelMessageNotification() {
        mNotificationManager.cancel(MESSAGES_NOTIFICATION_ID);

        // Emptying the history makes the next incoming message start again as a single plain
        // notification.
        unreadMessages.clear();
    }

    /**
     * open application
     */
    void openApplication(){
        collpasePanel(context);
        Intent i = new Intent(context, MainActivity.class);
        // Starting an activity from a non-Activity context, such as a service or receiver,
        // requires FLAG_ACTIVITY_NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * open application and view the new message, this function should be called from the
     * notification BroadcastReceiver
     */
    public void openApplicationMessage() {

        // The unread history is cleared before the app opens, so the messages being viewed are not
        // repeated in the next notification.
        cancelMessageNotification();

        collpasePanel(context);

        Intent i = new Intent(context, MainActivity.class);
        // CLEAR_TASK together with NEW_TASK discards any existing task, so MainActivity starts
        // fresh and receives the extra.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("notificationResponse","newMessage");
        context.startActivity(i);
    }

    /**
     * Open application and view the bid section, this function should be called from the
     * notification BroadcastReceiver
     */
    public void openApplicationBid() {
        // Only the bid notification is removed. Nothing else is cancelled before the app opens.
        mNotificationManager.cancel(BID_NOTIFICATION_ID);

        collpasePanel(context);

        Intent i = new Intent(context, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("notificationResponse","newBid");
        context.startActivity(i);
    }

    /**
     * Initialize address notification, this function should be called while initialize notification
     * methods
     */
    void initAddressNotification() {
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.tms_logo);
        //init address notification builder
        mAddressBuilder = new Builder(context,CHANNEL_ID)
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.drawable.tms_logo)
                .setContentTitle("כתובת חדשה")
                .setSubText("כתובת חדשה")
                .setPriority(Notification.PRIORITY_MAX);

        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.future);
        mAddressBuilder.setSound(soundUri);

        //busy action pending intent, handled by the receiver
        Intent cancelIntent  = new Intent(context, NotificationsRoutingReceiver.class);
        // The "busy" button and a swipe-away both send this action (see the delete intent below).
        cancelIntent .setAction(NotificationsRoutingReceiver.ACTION_CANCEL_NOTIFICATION_BUSY);
        PendingIntent cancelNotificationIntent  = PendingIntent.getBroadcast(context, 0, cancelIntent , PendingIntent.FLAG_IMMUTABLE);

        //driving action pending intent, handled by the receiver
        Intent openIntent = new Intent(context, NotificationsRoutingReceiver.class);
        openIntent.setAction(NotificationsRoutingReceiver.ACTION_OPEN_APPLICATION_DRIVING);
        PendingIntent openIntentPIntent = PendingIntent.getBroadcast(context, 0, openIntent, PendingIntent.FLAG_IMMUTABLE);

        // Same PendingIntent as the busy action, so dismissing the address counts as answering
        // busy.
        mAddressBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_IMMUTABLE));

        mAddressBuilder.setAutoCancel(true);

        //add busy and driving actions to the notification
        mAddressBuilder.addAction(android.R.drawable.ic_delete,
                context.getResources().getString(R.string.busy), cancelNotificationIntent );
        mAddressBuilder.addAction(R.mipmap.ic_launcher, context.getResources().getString(R.string.driving), openIntentPIntent);
    }

    //send bid notification
    public void sendBidNotification(){
        // Throws NullPointerException unless initBidNotification ran first.
        mNotificationManager.notify(BID_NOTIFICATION_ID, mBidBuilder.build());
    }

    /**
     * Send address notification, this function should be call when a new address arrives
     */
    public void sendAdressNotification(String address) {
        // The shared builder keeps the last address. Each new address overwrites the text and,
        // through the same id, replaces the visible notification.
        mAddressBuilder.setContentText(address);
        mNotificationManager.notify(ADDRESS_NOTIFICATION_ID, mAddressBuilder.build());
    }

    /**
     * cancel address notification and collapse the panel
     */
    public void cancelAddressNotification() {
        mNotificationManager.cancel(ADDRESS_NOTIFICATION_ID);
        collpasePanel(context);
    }

    /**
     * Initialize bid notification, this function should be called while initialize notification
     * methods
     */
    void initBidNotification() {
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.tms_logo);
        //init bid notification builder
        mBidBuilder = new Builder(context,CHANNEL_ID)
                .setLargeIcon(largeIcon)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("מכרז חדש")
                .setContentText(context.getResources().getString(R.string.newBidMessage))
                .setPriority(Notification.PRIORITY_MAX);

        Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.auction);
        mBidBuilder.setSound(soundUri);

        //cancel action pending intent, handled by the receiver
        Intent cancelIntent  = new Intent(context, NotificationsRoutingReceiver.class);
        cancelIntent .setAction(NotificationsRoutingReceiver.ACTION_CANCEL_BID_NOTIFICATION);
        PendingIntent cancelNotificationIntent  = PendingIntent.getBroadcast(context, 0, cancelIntent , PendingIntent.FLAG_IMMUTABLE);

        //open application action pending intent, handled by the receiver
        Intent openIntent = new Intent(context, NotificationsRoutingReceiver.class);
        openIntent.setAction(NotificationsRoutingReceiver.ACTION_BID_OPEN_APPLICATION);
        PendingIntent openIntentPIntent = PendingIntent.getBroadcast(context, 0, openIntent, PendingIntent.FLAG_IMMUTABLE);

        mBidBuilder.setDeleteIntent(PendingIntent.getBroadcast(context, 0, cancelIntent, PendingIntent.FLAG_IMMUTABLE));

        mBidBuilder.setAutoCancel(true);

        //add cancel and open application actions to the notification
        mBidBuilder.addAction(android.R.drawable.ic_delete,
                context.getResources().getString(R.string.cancelNewMission), cancelNotificationIntent );
        mBidBuilder.addAction(R.mipmap.ic_launcher, context.getResources().getString(R.string.openApplication), openIntentPIntent);
    }

    /**
     * Collapse bars panel
     *
     * @param context assumes context cannot be null!
     */
    static void collpasePanel(Context context) {

        // "statusbar" is a hidden service name and StatusBarManager is not public API, so
        // everything below goes through reflection.
        Object statusBarService = context.getSystemService("statusbar");

        Class<?> statusbarManager = null;

        Method collapse = null;

        // Every checked failure is printed and swallowed. The only effect is that the panel stays
        // open, so callers never see an error.
        try {
            statusbarManager = Class.forName("android.app.StatusBarManager");

            // The method name differs by platform level: "collapsePanels" from API 17, "collapse"
            // before it.
            if (Build.VERSION.SDK_INT >= 17) {
                collapse = statusbarManager.getMethod("collapsePanels");
            } else {
                collapse = statusbarManager.getMethod("collapse");
            }

            collapse.invoke(statusBarService);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each cancel call except the message one also collapses the status bar panel, so this
     * collapses it several times in a row.
     */
    public void clearAllNotifications() {

        cancelBidNotification();
        cancelOfflineNotification();
        cancelAddressNotification();
        cancelGpsNotification();

        cancelMessageNotification();
        mNotificationManager.cancel(100);

    }

    /**
     * this method should be called when there's a new notification message to show
     */
    public void handleNotification(int messageType, String message){

        // Codes 3 and 13 share the address path, as do 4 and 14. Any code not listed is ignored.
        // The message text is used only by codes 3, 13 and 5.
        switch (messageType){
            case 1: //gps off notification message
                sendGpsNotification();
                break;
            case 2: //gps on notification message
                cancelGpsNotification();
                break;
            case 3: //new address notification message
            case 13:
                sendAdressNotification(message);
                break;
            case 4: //cancel address notification message
            case 14:
                cancelAddressNotification();
                break;
            case 5: //new message notification message
                sendMessageNotification(message);
                break;
            case 7://new bid notification message
                sendBidNotification();
                break;
            case 8://cancel bid notification message
                cancelBidNotification();
                break;
            case 9: //offline notification message
                sendOfflineNotification();
                break;
            case 10://online notification message
                cancelOfflineNotification();
                break;
        }
    }


    /**
     * This function returns a notification for the foreground service
     * @return nitification for the android foreground service
     */
    public Notification getForegroundNotification(){
        // Builds a new notification on every call and does not post it. The caller decides how it
        // is shown.
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.tms_logo);
        //init foreground service notification builder
        Builder mServiceBuilder = new Builder(context,CHANNEL_ID)
                .setLargeIcon(largeIcon)
                .setPriority(Notification.PRIORITY_MAX)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("TMS");

        Intent closeAppIntent = new Intent(context, NotificationsRoutingReceiver.class);
        closeAppIntent.setAction(NotificationsRoutingReceiver.ACTION_CLOSE_APPLICATION);
        PendingIntent closeAppPIntent = PendingIntent.getBroadcast(context, 0, closeAppIntent, PendingIntent.FLAG_IMMUTABLE);
        //open application action pending intent, handled by the receiver
        Intent openApp = new Intent(context, NotificationsRoutingReceiver.class);
        openApp.setAction(NotificationsRoutingReceiver.ACTION_OPEN_APPLICATION);
        PendingIntent openAppPIntent = PendingIntent.getBroadcast(context, 0, openApp, PendingIntent.FLAG_IMMUTABLE);

        mServiceBuilder.setOngoing(true);
        // Same intent and request code as openAppPIntent, so tapping the body and pressing the
        // back action deliver the same broadcast.
        mServiceBuilder.setContentIntent(PendingIntent.getBroadcast(context, 0, openApp, PendingIntent.FLAG_IMMUTABLE));

        // The close action appears only when "TubPon" equals "Pon" (any case) and "BlockShutdown"
        // is not true. A missing "TubPon" reads as "", so no close action is added.
        if (sharedPref.getString("TubPon", "").equalsIgnoreCase("Pon") && !sharedPref.getBoolean("BlockShutdown", false)){
            mServiceBuilder.addAction(android.R.drawable.ic_lock_power_off,
                    context.getResources().getString(R.string.closeApplication), closeAppPIntent);
        }
        mServiceBuilder.addAction(R.mipmap.ic_launcher, context.getResources().getString(R.string.backToApp), openAppPIntent);

        return mServiceBuilder.build();
    }

    /**
     * Collapse bars panel
     *
     */
    public void collpasePanel() {

        collpasePanel(context);
    }

    /**
     * cancel gps notification
     */
    public void cancelGpsNotification() {
        mNotificationManager.cancel(GPS_OFF_NOTIFICATION_ID);
        collpasePanel(context);
    }

    /**
     * cancel bid notification
     */
    public void cancelBidNotification() {
        mNotificationManager.cancel(BID_NOTIFICATION_ID);
        collpasePanel(context);
    }
}
