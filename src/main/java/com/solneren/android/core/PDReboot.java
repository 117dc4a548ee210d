/*
 * Restarts the game as a trampoline activity. It starts the activity class named in the
 * mainActivityClass extra, copies over whichever float extras Persistent1 to Persistent8 are
 * present, and then finishes itself.
 */
package com.solneren.android.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PDReboot
  extends Activity
{
  private static final String TAG = "#PDReboot";
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The launching intent must carry extras that include mainActivityClass.
    String mainActivityClass = getIntent().getExtras().getString("mainActivityClass");
    Log.d("#PDReboot", "#Reboot start activity MainActivity...");
    Log.d("#PDReboot", "#Reboot to " + mainActivityClass);
    Intent intent = null;
    try
    {
      intent = new Intent(this, Class.forName(mainActivityClass));
    }
    catch (Exception e) {}
    if (intent != null)
    {
      Bundle extras = getIntent().getExtras();
      // Carry the persistent values over to the restarted activity.
      if (!extras.isEmpty()) {
        // Keys run from 1 to 8 inclusive and missing keys are skipped. For example, with only
        // Persistent2 and Persistent5 set, just those two are copied.
        for (int i = 1; i <= 8; i++) {
          if (extras.containsKey("Persistent" + i))
          {
            float value = extras.getFloat("Persistent" + i);
            Log.d("#PDReboot", "Persistent" + i + ":" + value);
            intent.putExtra("Persistent" + i, value);
          }
        }
      }
      startActivity(intent);
    }
    // Finishes even when the class can't be loaded; in that case the restart ends with no activity
    // started.
    finish();
  }
}
