/*
 * Keeps a static stack of up to ten pending remote notifications, each made of a job id, a source
 * and an action. It also posts system notifications that reopen the game activity with the job id
 * and source as extras, and it registers the device for push. onCreate decides from the build
 * flavour and the device whether push is used at all. If push is used, onCreate opens the
 * preferences, gets the messaging instance, records itself in mSelf and starts registration
 * through the main activity. Registration fetches a token on a background thread, passes it to
 * native code, then passes it to Helpshift on the main thread. Readers should call
 * GetRemoteNotifAction and GetRemoteNotifJobId before GetRemoteNotifSource, because only
 * GetRemoteNotifSource removes the entry.
 */
package com.solneren.android.core;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.helpshift.Core;

import java.io.IOException;

public class PDPushMessageReceivingService
  extends Service
{
  /**
   * This is the capacity of each of the three parallel arrays, one slot per queued notification.
   */
  private static final int REMOTE_NOTIFS_MAX = 10;
  public static final int int_notification_number = 2375234;
  public static PDPushMessageReceivingService mSelf = null;
  /**
   * The three arrays are parallel: index i in each one describes the same entry.
   * remoteNotifsNumber counts the filled slots, so the newest entry is at remoteNotifsNumber - 1.
   */
  private static PDPush.PUSHNOTIFICATIONACTION[] remoteNotifsAction = null;
  private static int[] remoteNotifsJobIds = null;
  private static String[] remoteNotifsSource = null;
  public static SharedPreferences savedValues;
  public static final String string_first_launch = "first_launch";
  public static final String string_lines_of_message_count = "LinesOfMessageCount";
  public static final String string_num_of_missed_messages = "MissedMessageCount";
  public static final String string_preferences = "PreferencesFile";
  public static final String string_preferences_notification_ID = "notificationID";
  /**
   * onCreate clears this flag for non-google flavours and for the excluded devices. Once it is
   * false, postNotification, RegisterForPushNotification and register all return early.
   */
  private static boolean usePush = true;
  private static int remoteNotifsNumber = 0;
  /**
   * Empty until register's background task receives a token. It keeps its previous value if the
   * token request throws.
   */
  public static String Push_token = "";
  public static final Boolean mStoreMessages = false;
  private GoogleCloudMessaging gcm;
  private PDMainActivity mActivity;
  
  /**
   * Appends to a fixed queue of at most 10 entries. Entries past that are dropped
   * until GetRemoteNotifSource pops some. The arrays are created on the first add.
   */
  public static void AddRemoteNotif(int jobId, String source, PDPush.PUSHNOTIFICATIONACTION action)
  {
    if (remoteNotifsJobIds == null)
    {
      remoteNotifsJobIds = new int[REMOTE_NOTIFS_MAX];
      remoteNotifsAction = new PDPush.PUSHNOTIFICATIONACTION[REMOTE_NOTIFS_MAX];
      remoteNotifsSource = new String[REMOTE_NOTIFS_MAX];
    }
    if (remoteNotifsNumber < REMOTE_NOTIFS_MAX)
    {
      Log.d("#Push", "AddRemoteNotif #" + remoteNotifsNumber + " jobId=" + jobId + " source:" + source + " action:" + action);
      remoteNotifsJobIds[remoteNotifsNumber] = jobId;
      remoteNotifsAction[remoteNotifsNumber] = action;
      remoteNotifsSource[remoteNotifsNumber] = source;
      remoteNotifsNumber = 1 + remoteNotifsNumber;
    }
  }
  
  /**
   * Reads the newest entry without removing it. When nothing is queued it returns the UNDEFINED
   * ordinal. Callers get an ordinal, not the enum value, so they compare it against
   * PDPush.PUSHNOTIFICATIONACTION ordinals.
   */
  public static int GetRemoteNotifAction()
  {
    if ((remoteNotifsJobIds == null) || (remoteNotifsNumber == 0))
    {
      return PDPush.PUSHNOTIFICATIONACTION.PUSHNOTIFICATIONACTION_UNDEFINED.ordinal();
    }
    Log.d("#push GetRemote", "Action=" + remoteNotifsAction[(remoteNotifsNumber - 1)]);
    return remoteNotifsAction[(remoteNotifsNumber - 1)].ordinal();
  }
  
  /**
   * Reads the newest entry's job id without removing it, or returns 0 when the queue is empty.
   */
  public static int GetRemoteNotifJobId()
  {
    int jobId = 0;
    if ((remoteNotifsJobIds != null) && (remoteNotifsNumber != 0))
    {
      Log.d("#push GetRemote", "JobId=" + remoteNotifsJobIds[(remoteNotifsNumber - 1)]);
      jobId = remoteNotifsJobIds[(remoteNotifsNumber - 1)];
    }
    return jobId;
  }
  
  // Consumes the most recent remote notification entry.
  public static String GetRemoteNotifSource()
  {
    // Entries come out newest first. For example, after adding job 5 and then job 7, the first
    // call returns job 7's source and the next call returns job 5's.
    if ((remoteNotifsJobIds == null) || (remoteNotifsNumber == 0)) {
      return null;
    }
    remoteNotifsNumber -= 1;
    return remoteNotifsSource[remoteNotifsNumber];
  }
  
  /**
   * Looks up a drawable by name in this app's package. getIdentifier returns 0 when no such
   * resource exists.
   */
  public static int getRDrawable(Context context, String name)
  {
    return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
  }
  
  /**
   * Returns null when the string resource is missing, so callers must be ready for null.
   */
  public static String getRString(Context context, String name)
  {
    int identifier = context.getResources().getIdentifier(name, "string", context.getPackageName());
    if (identifier != 0) {
      return context.getString(identifier);
    }
    return null;
  }
  
  /**
   * Does nothing when push is disabled. The job id and source travel as the NotificationJobId and
   * NotificationSource extras on the intent that the notification opens.
   */
  protected static void postNotification(Intent intent, Context context, String message, int jobId, String source)
  {
    if (!usePush) {
      return;
    }
    Log.i("#Notification", "Title:" + getRString(context, "push_notification_title") + "Text:" + message + "R.test:" + getRString(context, "app_name") + "JobId=" + jobId);
    intent.putExtra("NotificationJobId", jobId);
    intent.putExtra("NotificationSource", source);
    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    // FLAG_UPDATE_CURRENT: each new push refreshes the extras of the existing
    // pending intent.
    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    // The fixed id makes a newer notification replace the one still shown instead of
    // stacking.
    notificationManager.notify(int_notification_number, new NotificationCompat.Builder(context).setSmallIcon(getRDrawable(context, "notif_icon")).setContentTitle(getRString(context, "push_notification_title")).setContentText(message).setContentIntent(pendingIntent).setAutoCancel(true).build());
  }
  
  /**
   * Starts the game activity named by push_game_class_name, using the given bundle as its extras.
   * If the class can't be resolved, the intent is left without a target class.
   */
  public static void sendToApp(Bundle bundle, Context context)
  {
    Intent intent = new Intent();
    try
    {
      String className = getRString(context, "push_game_class_name");
      intent.setClass(context, Class.forName(className));
    }
    catch (Exception e) {}
    intent.putExtras(bundle);
    // The new-task flag lets this
    // start from a non-activity context.
    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }
  
  /**
   * Needs PDMainActivity to exist already; without it, this call skips registration. Registration
   * runs on the activity's own service instance, which may not be this object.
   */
  public void RegisterForPushNotification()
  {
    if (!usePush) {
      return;
    }
    this.mActivity = PDMainActivity.getPDMainActivity();
    if (this.mActivity == null)
    {
      Log.d("PDPush", "RegisterForPushNotification no mActivity");
      return;
    }
    this.mActivity.getPDPushMessageReceivingService().register();
    if (mStoreMessages)
    {
      SharedPreferences.Editor editor = savedValues.edit();
      editor.putBoolean("first_launch", false);
      editor.commit();
    }
  }
  
  public IBinder onBind(Intent intent)
  {
    return null;
  }
  
  public void onCreate()
  {
    super.onCreate();
    String flavor = getRString(getApplicationContext(), "app_build_flavor");
    // Push is only used by the google flavour, and not on Kindle Fire devices.
    if (flavor.equals("google"))
    {
      if (Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF"))) {
        usePush = false;
      }
    }
    else {
      usePush = false;
    }
    if (!usePush) {
      return;
    }
    Log.i("#notification oncreate", "");
    // A private preferences file is opened first, then opened again in multi-process mode on newer
    // API levels.
    savedValues = getSharedPreferences("PreferencesFile", Context.MODE_PRIVATE);
    // MODE_MULTI_PROCESS, applied above API 9.
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
      savedValues = getSharedPreferences("PreferencesFile", Context.MODE_MULTI_PROCESS);
    }
    this.gcm = GoogleCloudMessaging.getInstance(getBaseContext());
    if (mStoreMessages)
    {
      PreferenceManager.getDefaultSharedPreferences(this);
    }
    // mSelf is set only when push is enabled, so it stays null otherwise.
    mSelf = this;
    RegisterForPushNotification();
  }
  
  /**
   * The token fetch runs in an AsyncTask because InstanceID.getToken performs network I/O and must
   * not run on the main thread.
   */
  public void register()
  {
    if (!usePush) {
      return;
    }
    new AsyncTask<Void, Void, String>()
    {
      protected String doInBackground(Void... params)
      {
        // The app_id string resource is used as the sender id when requesting the token.
        String appId = PDPushMessageReceivingService.getRString(PDPushMessageReceivingService.this.mActivity, "app_id");
        try
        {
          InstanceID instanceID = InstanceID.getInstance(PDPushMessageReceivingService.this.mActivity);
          PDPushMessageReceivingService.Push_token = instanceID.getToken(appId, "GCM");
        }
        catch (IOException e)
        {
          Log.i("Registration Error", e.getMessage());
        }
        Log.d("PushId:", PDPushMessageReceivingService.Push_token);
        // Native code receives the token even if the request failed. In that case it receives the
        // previous value, or an empty string.
        PDPushMessageReceivingService.this.mActivity.getNativeMethods().SetPushID(PDPushMessageReceivingService.Push_token);
        return PDPushMessageReceivingService.Push_token;
      }
      
      protected void onPostExecute(String result)
      {
        // Runs on the main thread after doInBackground and passes the same static token to
        // Helpshift.
        Core.registerDeviceToken(PDPushMessageReceivingService.this.getApplicationContext(), PDPushMessageReceivingService.Push_token);
      }
    }.execute();
  }
}
