/*
 * Push and local notification support built into the main activity: onCreatePush casts this to
 * PDMainActivity and keeps it in a static field. The static sendLocalNotification needs that
 * field, so onCreatePush must run first. sendLocalNotification schedules or cancels an
 * AlarmManager broadcast to PDNotificationPublisher that carries a built notification.
 * onResumePush and onStopPush flip the static inBackground flag, and on resume getMessage collects
 * missed messages stored by PDPushMessageReceivingService.
 */
package com.solneren.android.core;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class PDPush extends FragmentActivity {

    private static PDMainActivity mActivity;
    /**
     * Starts true; onResumePush sets it false and onStopPush sets it true again.
     */
    public static Boolean inBackground = true;
    public static final String NotificationIconFile = "notif_icon";


    private SharedPreferences savedValues;
    /**
     * Preference key for the missed-message count; it is set only on platform 0 and stays null
     * elsewhere.
     */
    private String numOfMissedMessages;

    private String getMessage(int numberOfMissedMessages) {

        String msg = "";

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the push notification shown by the receiving service before building the text.
        mNotificationManager.cancel(PDPushMessageReceivingService.int_notification_number);

        if (PDPushMessageReceivingService.mStoreMessages) {

            if (numberOfMissedMessages > 0) {

                String ss = "missed " + numberOfMissedMessages + " message";
                if (numberOfMissedMessages > 1) ss += "s";
                Log.i("onResume", ss);

                // Joins the stored lines from MessageLine0 up to the stored count, one per line;
                // three stored lines a, b, c give "a\nb\nc\n" before the final newline is added.
                for (int i = 0; i < savedValues.getInt("LinesOfMessageCount", 0); i++) {
                    String line = savedValues.getString("MessageLine" + i, "");
                    msg = msg + line + "\n";
                }

                // Resets both counters after reading, so the same missed messages are not returned
                // twice.
                SharedPreferences.Editor editValue = savedValues.edit();
                editValue.putInt(numOfMissedMessages, 0);
                editValue.putInt("LinesOfMessageCount", 0);
                editValue.commit();

            } else {
                Log.i("onResume", "no missed messages");

                // When nothing was missed, the extras of the latest intent, kept current by
                // onNewIntent, are listed as key=value lines.
                Intent data_intent = getIntent();

                if (data_intent != null) {

                    Bundle extras = data_intent.getExtras();

                    if (extras != null) {
                        for (String key : extras.keySet()) {
                            String localLine = key + "=" + extras.getString(key);
                            msg = msg + localLine + "\n";
                        }
                    }
                }
            }

            msg = msg +  "\n";
        }

        return msg;
    }

    public static void sendLocalNotification(String message, float inSecs, int cancel) {


        // The same message text gives the same request code, so scheduling it again replaces the
        // pending alarm, and cancel=1 finds that alarm by its text alone.
        int ID = message.hashCode();// un ID diferente para cada mensaje.

        Intent intent = null;
        try {
            intent = new Intent(mActivity, Class.forName(PDPushMessageReceivingService.getRString(
                    mActivity, "push_game_class_name")));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Use a category to identify each local notification
        intent.addCategory(message);

        PendingIntent activity = PendingIntent.getActivity(mActivity, ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(mActivity);
        mBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(PDPushMessageReceivingService.getRDrawable(mActivity, NotificationIconFile))
                .setContentTitle(PDPushMessageReceivingService.getRString(mActivity,
                        "push_notification_title"))
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(activity);


        Intent notificationIntent = new Intent(mActivity, PDNotificationPublisher.class);
        // Every notification carries id 1 in NOTIFICATION_ID, whatever its message.
        notificationIntent.putExtra(PDNotificationPublisher.NOTIFICATION_ID, 1);
        notificationIntent.putExtra(PDNotificationPublisher.NOTIFICATION, mBuilder.build());
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, ID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager)mActivity.getSystemService(Context.ALARM_SERVICE);

        if(cancel ==1) {
            alarmManager.cancel(pendingIntent);
        }else {
            // The cast applies before the multiplication, so fractional seconds are dropped:
            // inSecs 2.7 waits 2000 ms. ELAPSED_REALTIME_WAKEUP counts time since boot, sleep
            // included, and wakes the device.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + (long)inSecs *1000, pendingIntent);
        }
    }

    public void onCreatePush(Bundle savedInstanceState) {

        Log.d("#Push", "onCreatePush");

        // Works only when this object is the PDMainActivity; the static field then serves
        // sendLocalNotification.
        mActivity = (PDMainActivity)this;

        int platform = mActivity.getNativeMethods().JAVA_GetAndroidPlatform();
        // Only platform 0 sets the missed-message key and starts the receiving service; other
        // values do neither.
        switch (platform) {
            case 0:
                numOfMissedMessages = "MissedMessageCount";
                Intent si = new Intent(this, PDPushMessageReceivingService.class);
                startService(si);
                break;
        }
    }

    public void onRestartPush() {
        ;
    }


    @Override
    public void onNewIntent( Intent intent ) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so getMessage reads the extras of the newest launch rather
        // than the first.
        setIntent(intent);
    }

    public enum PUSHNOTIFICATIONACTION {
        PUSHNOTIFICATIONACTION_UNDEFINED,
        PUSHNOTIFICATIONACTION_LAUNCH,
        PUSHNOTIFICATIONACTION_BACKGROUND,
        PUSHNOTIFICATIONACTION_INGAME
    }


    public void onResumePush() {


        inBackground = false;

        // savedValues is taken from the service's static field on each resume; if it is null the
        // count is 0, and getMessage falls back to the intent extras.
        if (PDPushMessageReceivingService.mStoreMessages) {

            savedValues = PDPushMessageReceivingService.savedValues;

            String message = "";
            int numberOfMissedMessages = 0;
            if (savedValues != null) {
                numberOfMissedMessages = savedValues.getInt(numOfMissedMessages, 0);
            }

            message = getMessage(numberOfMissedMessages);
            if (message != "") {
                Log.i("displaying message", message);
            }
        }
    }

    public void onStopPush() {

        Log.d("#Push", "onStopPush");

        inBackground = true;
    }
}
