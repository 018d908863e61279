/*
 * Turns incoming broadcast intents into status-bar notifications, and exposes public builders that
 * post the same kinds of notifications directly. onReceive stores the Context, loads the activity
 * class name from the "GamesSDKUnityWrapper" preferences, and sends the intent extras to the
 * handler for the matching message type. Each handler reads its extras under keys that are
 * themselves string resources, found by name through getResourceIdByName. Each handler then builds
 * a PendingIntent and posts with notificationCount as the id. That id stays 0 in this class, so
 * each new notification replaces the one before.
 */
package com.dalsavia.games.sdkwrapper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class NotificationReceiver2 extends BroadcastReceiver{

    public static enum MessageType {
        GENERAL, VR_UPDATE, GENERIC_NOTI,
        REWARD_RECEIVE, X_PROMO, CUSTOM;
    }
    /**
     * Fully qualified name of the activity opened when a notification is tapped; an empty value
     * makes onReceive ignore the broadcast.
     */
    private String activityClassName;
    /**
     * Used as the notify id and never changed here, so every post reuses id 0 and replaces
     * whatever this class showed before.
     */
    private int notificationCount = 0;
    /**
     * Every helper reads resources and system services through this, so an instance made with the
     * no-argument constructor has it null until onReceive sets it.
     */
    private Context context ;
    /**
     * Android needs a public no-argument constructor to instantiate a receiver itself; context is
     * filled in later by onReceive.
     */
    public NotificationReceiver2() {
        super();
    }
    /**
     * Lets callers use the public build and cancel methods without going through a broadcast.
     */
    public NotificationReceiver2(Context ctx) {
        context = ctx;
    }
    /**
     * Looks the resource up by name with Resources.getIdentifier, where className is the resource
     * type such as "string" or "drawable". No match gives 0, and a later getString(0) throws
     * Resources.NotFoundException.
     */
    public int getResourceIdByName(String packageName, String className,
            String name) {
        Resources res = context.getResources();
        return res.getIdentifier(name, className, packageName);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored so the handler methods, which take only the Bundle, can reach resources and
        // services.
        this.context = context;
        Log.d("onReceive", "Notification arrived");
        Bundle extras = intent.getExtras();

        // Read on every broadcast, so a value saved after this receiver was created still takes
        // effect.
        activityClassName = context.getSharedPreferences("GamesSDKUnityWrapper", Context.MODE_PRIVATE)
                .getString("activityClassName", "");
        if (!activityClassName.equals("")) {
            // The extras key is itself read from the string resource "message_type". A missing
            // type, one that is not an exact enum constant name, GENERAL and REWARD_RECEIVE match
            // no branch, so they do nothing.
            if (MessageType.VR_UPDATE.name().equals(extras.getString(context.getResources().getString(getResourceIdByName(context.getPackageName(), "string", "message_type"))))) {
                // The update notice is posted only if the pushed version code is newer than the
                // installed one; the check is in versionUpdate.
                versionUpdate(extras);
            } else if (MessageType.GENERIC_NOTI.name().equals(extras.getString(context.getResources().getString(
                    getResourceIdByName(context.getPackageName(), "string", "message_type"))))) {
                genericNotification(extras);
            } else if (MessageType.X_PROMO.name().equals(extras.getString(context.getResources().getString(
                    getResourceIdByName(context.getPackageName(), "string", "message_type"))))) {
                makeXPromoNotification(extras);                  
            } else if (MessageType.CUSTOM.name().equals(extras.getString(context.getResources().getString(
                    getResourceIdByName(context.getPackageName(), "string", "message_type"))))) {
                              makeCustomNotification(extras);                                                
            }
        }
    }
    
    /**
     * Opens activityClassName on tap and shows the text stored under the "generic_msg" resource
     * key. The separate "custom_message" extra is appended to a ';'-separated history in
     * preferences rather than shown.
     */
    private void makeCustomNotification (Bundle bundle){
        try {
            // Class.forName runs before anything is stored, so an unknown activity class leaves
            // the history untouched and posts nothing.
            Intent notiIntent = new Intent(context,
                    Class.forName(activityClassName));
            
            CharSequence msg = bundle
                    .getString(context.getResources().getString(
                            getResourceIdByName(context.getPackageName(), "string",
                                    "generic_msg")));
            // Request code 0 with CANCEL_CURRENT | UPDATE_CURRENT drops any matching pending
            // intent and creates a fresh one, so the tap target reflects this call.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    notiIntent, PendingIntent.FLAG_CANCEL_CURRENT
                            | PendingIntent.FLAG_UPDATE_CURRENT);
            
            String prevNotificationText = context.getSharedPreferences("GamesSDKUnityWrapper", Context.MODE_PRIVATE)
                    .getString("notification", "");
            // The separator is added only when history already exists, so the list never starts
            // with ';'. Example: stored "a;b" plus custom "c" gives "a;b;c", and an empty store
            // plus "c" gives "c".
            if (!prevNotificationText.equals("")) {
                prevNotificationText = prevNotificationText + ";";
            }
            String custom_msg = bundle.getString("custom_message");                     
            
            Log.d("Notification", "Custom_Message: " + custom_msg);
            SharedPreferences.Editor editor = context
                    .getSharedPreferences("GamesSDKUnityWrapper",
                            Context.MODE_PRIVATE).edit();
            // If the extra is absent, Java string concatenation appends the literal text "null".
            prevNotificationText = prevNotificationText + custom_msg;
            
            editor.putString("notification", prevNotificationText);
            // commit writes synchronously, so the history is saved before the notification is
            // posted.
            editor.commit();
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            
            CharSequence title;
            // With no "title" extra, getString returns null and title.equals throws
            // NullPointerException, which the catch turns into the app_name fallback. An empty
            // title takes the same fallback in the if.
            try {
                title = bundle.getString("title");
                if (title.equals("")) {
                    title = context.getResources().getString(
                            getResourceIdByName(context.getPackageName(),"string", "app_name"));
                }
            } catch (Exception e) {
                    title = context.getResources().getString(getResourceIdByName(context.getPackageName(),"string", "app_name"));
                e.printStackTrace();
            }
            
            
            // BigTextStyle shows the whole message when expanded, while setContentText gives the
            // one-line collapsed view.
            NotificationCompat.Builder mBuilder = 
                    new NotificationCompat.Builder(context)
            .setSmallIcon (getResourceIdByName(context.getPackageName(),
                    "drawable", "notification_icon_128"))
                    .setContentTitle(title)
                                        .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(msg))
                    .setContentText(msg);
            mBuilder.setTicker(msg);
            // Because the id is reused, a second push arriving while the first is still shown
            // updates it silently instead of alerting again.
            mBuilder.setOnlyAlertOnce(true);
            // Tapping the notification both fires contentIntent and removes the notification.
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(contentIntent);
            
                notificationManager.notify(notificationCount, mBuilder.build());            
            
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Cancels the notification with id 0 */
    public void cancelNotifications(){
        Log.d("Notification", "Cancelling notification");
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Since posts here always use notificationCount, which stays 0, this removes the last
        // notification this class showed. The context must already be set.
        notificationManager.cancel(0);
    }

    /**
     * Tapping opens the store page for the package named in the extra under the
     * "cross_promo_package" resource key. No exception handler surrounds the resource lookups
     * here, so a missing resource propagates out of onReceive.
     */
    private void makeXPromoNotification(Bundle bundle) {

        Uri uri = Uri.parse("market://details?id="
                + bundle.getString(context.getResources().getString(
                        getResourceIdByName(context.getPackageName(), "string",
                                "cross_promo_package"))));

        Intent notiIntent = new Intent(Intent.ACTION_VIEW, uri);
        CharSequence msg = bundle
                .getString(context.getResources().getString(
                        getResourceIdByName(context.getPackageName(), "string",
                                "generic_msg")));
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notiIntent, PendingIntent.FLAG_CANCEL_CURRENT
                        | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Same title fallback as makeCustomNotification: a null or empty "title" extra becomes
        // app_name.
        CharSequence title;
        try {
            title = bundle.getString("title");
        if (title.equals("")) {
            title = context.getResources().getString(
                    getResourceIdByName(context.getPackageName(), "string",
                            "app_name"));
        }
        } catch (Exception e) {
            title = context.getResources().getString(
                    getResourceIdByName(context.getPackageName(), "string",
                            "app_name"));
            e.printStackTrace();
        }
        

                NotificationCompat.Builder mBuilder = 
                        new NotificationCompat.Builder(context)
                .setSmallIcon (getResourceIdByName(context.getPackageName(),
                        "drawable", "notification_icon_128"))
                        .setContentTitle(title)
                                .setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(msg))
                        .setContentText(msg);
                

        mBuilder.setTicker(msg);
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        
                notificationManager.notify(notificationCount, mBuilder.build());    
    }
    
    /**
     * Public counterpart of makeXPromoNotification that takes the message and package directly and
     * uses the platform Notification API instead of the compat builder. The title is always
     * app_name, and the timestamp is the current time.
     */
    public void buildXPromoNotification(CharSequence msg, String _notificationPackageName) {

            Uri uri = Uri.parse("market://details?id="
                      + _notificationPackageName);

        Intent notiIntent = new Intent(Intent.ACTION_VIEW, uri);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notiIntent, PendingIntent.FLAG_CANCEL_CURRENT
                        | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification = new Notification (getResourceIdByName(context.getPackageName(),
                "drawable", "notification_icon_128"), context.getResources().getString(
                getResourceIdByName(context.getPackageName(), "string",
                        "app_name")), System.currentTimeMillis());
        // Sound is not among the defaults because it is set explicitly below.
        notification.defaults = Notification.DEFAULT_LIGHTS;
        // Assigning flags replaces any others, leaving only auto-cancel on tap.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.tickerText = msg;
        notification
                .setLatestEventInfo(
                        context,
                        context.getResources().getString(
                                getResourceIdByName(context.getPackageName(), "string",
                                        "app_name")), msg, contentIntent);
        Uri notificationSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The device's default notification sound is set here; together with DEFAULT_LIGHTS, the
        // notification both lights and plays a sound.
        notification.sound = notificationSound;

        notificationManager.notify(notificationCount, notification);
        
        Log.v("Notification", "Notification message: " + msg);

    }

    /**
     * Opens activityClassName on tap with the generic_msg text. The broad catch means any failure,
     * such as an unknown class, a missing resource or null extras, logs a stack trace and posts
     * nothing.
     */
    private void genericNotification(Bundle bundle) {
        try {
            // Re-reads the same key onReceive just loaded, so the field matches the stored value
            // at posting time.
            activityClassName = context.getSharedPreferences("GamesSDKUnityWrapper", Context.MODE_PRIVATE)
                    .getString("activityClassName", "");

            Intent notiIntent = new Intent(context,
                    Class.forName(activityClassName));
            CharSequence msg = bundle
                    .getString(context.getResources().getString(
                            getResourceIdByName(context.getPackageName(), "string",
                                    "generic_msg")));
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    notiIntent, PendingIntent.FLAG_CANCEL_CURRENT
                            | PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager notificationManager = 
                    (NotificationManager) context.getSystemService(
                            Context.NOTIFICATION_SERVICE);
            CharSequence title;
            
            try {
                title = bundle.getString("title");
            if (title.equals("")) {
                title = context.getResources().getString(
                        getResourceIdByName(context.getPackageName(), "string",
                                "app_name"));
                }
            } catch (Exception e) {
                title = context.getResources().getString(
                        getResourceIdByName(context.getPackageName(), "string",
                                "app_name"));
                e.printStackTrace();
            }

            NotificationCompat.Builder mBuilder = 
                new NotificationCompat.Builder(context)
            .setSmallIcon (getResourceIdByName(context.getPackageName(),
                    "drawable", "notification_icon_128"))
            .setContentTitle(title)
                                .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(msg))
            .setContentText(msg);
            mBuilder.setTicker(msg);
            mBuilder.setOnlyAlertOnce(true);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(contentIntent);
            
            
            notificationManager.notify(notificationCount, mBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public variant for callers that already have the message text; it needs an instance built
     * with a Context. The title is app_name, taken from the same lookup in both the try and the
     * catch.
     */
    public void buildGenericNotification(CharSequence msg) {
        try {
            activityClassName = context.getSharedPreferences("GamesSDKUnityWrapper", Context.MODE_PRIVATE)
                    .getString("activityClassName", "");

            // An empty stored name makes Class.forName throw ClassNotFoundException, which is
            // caught below so nothing is posted.
            Intent notiIntent = new Intent(context,
                    Class.forName(activityClassName));
            

            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    notiIntent, PendingIntent.FLAG_CANCEL_CURRENT
                            | PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationManager notificationManager = 
                    (NotificationManager) context.getSystemService(
                            Context.NOTIFICATION_SERVICE);
            CharSequence title;
            
            try {
                title = context.getResources().getString(
                        getResourceIdByName(context.getPackageName(), "string",
                                "app_name"));
            } catch (Exception e) {
                title = context.getResources().getString(
                        getResourceIdByName(context.getPackageName(), "string",
                                "app_name"));
                e.printStackTrace();
            }

            NotificationCompat.Builder mBuilder = 
            new NotificationCompat.Builder(context)
            .setSmallIcon (getResourceIdByName(context.getPackageName(),
                    "drawable", "notification_icon_128"))
            .setContentTitle(title)
                                    .setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(msg))
            .setContentText(msg);
            mBuilder.setTicker(msg);
            mBuilder.setOnlyAlertOnce(true);
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(contentIntent);
            
            
            notificationManager.notify(notificationCount, mBuilder.build());
        
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }    
    private void  versionUpdate(Bundle bundle){ 

        try {
            // The key comes from the "version_update" resource. A null or non-numeric value
            // posts nothing.
            int versionCode = Integer.parseInt(
                                bundle.getString(context.getResources().getString(
                            getResourceIdByName(context.getPackageName(), 
                                    "string", "version_update"))));

            // The installed versionCode comes from this app's own PackageInfo.
            int installedVersionCode = context.getPackageManager().
                    getPackageInfo(context.getPackageName(), 0).versionCode;

            // Strictly greater: a pushed "42" against installed 41 posts the notice, while 41 or
            // lower posts nothing.
            if (versionCode > installedVersionCode) {
                makeUpdateNotification(bundle);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping opens this app's own store page, so the target does not depend on the bundle. Only
     * the message and title come from the extras, with built-in fallbacks.
     */
    public void makeUpdateNotification(Bundle bundle) {

        // The percent-encoded referrer decodes to utm_source=msgpush&utm_medium=update. It stays
        // encoded so it remains a single referrer parameter value.
        Uri uri = Uri.parse("market://details?id=" + 
                    context.getApplicationContext().getPackageName() 
                    + "&referrer=utm_source%3Dmsgpush%26utm_medium%3Dupdate");

        Intent notiIntent = new Intent(Intent.ACTION_VIEW, uri);
        
        // Declared outside the try so the catch block can assign fallback values that the builder
        // below uses.
        PendingIntent contentIntent = null;
        CharSequence msg = null;
        CharSequence title = null;
        try {

            msg = bundle.getString(context.getResources().getString(
                        getResourceIdByName(context.getPackageName(),
                                "string", "generic_msg")));
            title = bundle.getString("title");

            // Example: with no generic_msg extra and an app_name of "Game", the text becomes "A
            // new version of Game is available. Click here to update".
            if (msg == null || msg.equals("")) {
                msg = "A new version of "
                        + context.getResources().getString(
                                getResourceIdByName(context.getPackageName(),
                                        "string", "app_name"))
                        + " is available. Click here to update";
            }

            if (title == null || title.equals("")) {
                title = context.getResources().getString(
                        getResourceIdByName(context.getPackageName(), "string",
                                "app_name"));
            }

        } catch (Resources.NotFoundException e) {
            msg = "A new version of "
                    + context.getResources().getString(
                            getResourceIdByName(context.getPackageName(),
                                    "string", "app_name"))
                    + " is available. Click here to update";
            title = context.getResources().getString(
                    getResourceIdByName(context.getPackageName(), "string",
                            "app_name"));
            e.printStackTrace();
        }

        contentIntent = PendingIntent.getActivity(context, 0, notiIntent,
                PendingIntent.FLAG_CANCEL_CURRENT
                        | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        
        NotificationCompat.Builder mBuilder = 
        new NotificationCompat.Builder(context)
        .setSmallIcon (getResourceIdByName(context.getPackageName(),
                "drawable", "notification_icon_128"))
        .setContentTitle(title)
                        .setStyle(new NotificationCompat.BigTextStyle()
            .bigText(msg))
                .setContentText(msg);
        
        mBuilder.setTicker(msg);
        mBuilder.setOnlyAlertOnce(true);
        mBuilder.setAutoCancel(true);
        mBuilder.setContentIntent(contentIntent);
        
        notificationManager.notify(notificationCount, mBuilder.build());
        Log.v("Notification", "Notification message: " + msg);

    }
}
