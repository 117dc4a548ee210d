/*
 * Handles push broadcasts by reading the job id, source and message from the intent extras and
 * handing them to PDPushMessageReceivingService. Pushes whose origin is helpshift go to
 * Core.handlePush first and then continue down the same path. The shared static flag
 * PDPush.inBackground decides the outcome: in the background a system notification is posted, and
 * in game an entry is queued.
 */
package com.solneren.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.helpshift.Core;

public class PDPushExternalReceiver
  extends BroadcastReceiver
{
  /**
   * Handles an incoming push. Helpshift messages also go to Core.handlePush. The job id and source are then
   * either posted as a system notification while the game is in the background, or queued for the
   * running game.
   */
  public void onReceive(Context context, Intent intent)
  {
    Log.d("#Push", "onReceive Pid=" + android.os.Process.myPid());
    // Stays 0 when the extra is missing or is not a number. In game, 0 means nothing is queued.
    int jobId = 0;
    String source = "";
    if (intent != null)
    {
      Bundle extras = intent.getExtras();
      if (extras != null)
      {
        String origin = extras.getString("origin");
        if ((origin != null) && (origin.equals("helpshift")))
        {
          Log.i("#notification", "Helpshift thingy");
          Core.handlePush(context, intent);
        }
        String jobIdText = extras.getString("jobId");
        if (jobIdText != null)
        {
          try
          {
            // For example, "42" gives 42, while "abc" is logged and leaves jobId at 0.
            jobId = Integer.parseInt(jobIdText);
          }
          catch (NumberFormatException e)
          {
            Log.d("#Push", "parseInt error :" + jobIdText);
          }
          Log.d("#Push", "jobID=" + jobIdText);
        }
        // This can be null when the extra is absent, and it is passed on as null.
        source = extras.getString("source");
      }
      if (PDPush.inBackground)
      {
        Log.d("#PUSH", "NoitificationMessage: InBackground");
        try
        {
          // The push_game_class_name string resource names the activity that the notification
          // opens. If that resource is missing or the class can't be loaded, the exception is
          // swallowed and no notification appears.
          String className = PDPushMessageReceivingService.getRString(context, "push_game_class_name");
          Intent gameIntent = new Intent(context, Class.forName(className));
          PDPushMessageReceivingService.postNotification(gameIntent, context, extras.getString("message"), jobId, source);
        }
        catch (Exception e) {}
      }
      else
      {
        Log.d("#PUSH", "NoitificationMessage: InGame");
        // Only pushes with a nonzero job id are queued for the running game.
        if (jobId != 0) {
          PDPushMessageReceivingService.AddRemoteNotif(jobId, source, PDPush.PUSHNOTIFICATIONACTION.PUSHNOTIFICATIONACTION_INGAME);
        }
      }
    }
  }
}
