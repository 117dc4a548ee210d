/*
 * Checks that the engine's link, share, email and local notification calls become the intents,
 * alarms and notifications Android expects, reading each outcome from Robolectric's recorded
 * state. Started activities come off the application shadow's queue one at a time, so each read
 * pairs with the engine call just before it. The notification test fires the scheduled alarm
 * itself, then idles before reading what was posted.
 */
package com.solneren.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.solneren.villagelife.android.VillageLife;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Links, share and email; local notifications. */
public class IntentsTest extends GameTest {

	/**
	 * Takes the oldest recorded activity start; each call consumes one, so the reads must follow
	 * the order of the engine calls.
	 */
	private Intent started() {
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void linksShareAndEmail() {
		nm.JAVA_OpenURL("https://www.example.com/news");
		Intent i = started();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("https://www.example.com/news", i.getDataString());

		nm.JAVA_OpenURL("market://details?id=com.example.game");
		i = started();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("market://details?id=com.example.game", i.getDataString());

		// A URL in a messaging app's scheme is sent as text to that app's package, not viewed:
		// "Join%20my%20village" is decoded to "Join my village", and the x parameter is left out
		// of the text.
		nm.JAVA_OpenURL("whatsapp://send?text=Join%20my%20village&x=1");
		i = started();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("com.whatsapp", i.getPackage());
		assertEquals("Join my village", i.getStringExtra(Intent.EXTRA_TEXT));

		// The share sheet is a chooser, so the real send intent is read from its EXTRA_INTENT.
		nm.JAVA_OpenShareSheet("My village", "", 0, 0);
		i = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("My village", i.getStringExtra(Intent.EXTRA_TEXT));

		nm.JAVA_SendEmail("help@example.com", "Lost crops", "Hello");
		i = started();
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		i = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("mailto", i.getScheme());
		assertEquals("help@example.com", i.getData().getSchemeSpecificPart());
		assertEquals("Lost crops", i.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Hello", i.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void localNotifications() throws Exception {
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		long now = SystemClock.elapsedRealtime();
		// Flag 0 with 90.5 schedules a wake-up alarm on elapsed time 90000 ms after now, so the
		// half second is dropped; nothing is posted before it fires.
		nm.JAVA_SendLocalNotification("Your crops are ready", 90.5f, 0);
		ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
		assertEquals(now + 90000, alarm.triggerAtTime);
		assertEquals(0, shadowOf(notifications).size());

		// Fires the alarm's pending intent as the system would; idle lets the posting finish
		// before notification id 1 is read.
		alarm.operation.send();
		idle();
		Notification posted = shadowOf(notifications).getNotification(1);
		assertEquals("Your crops are ready", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("Village Life", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent open = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(VillageLife.class.getName(), open.getComponent().getClassName());

		// With the last argument 1, no alarm is scheduled.
		nm.JAVA_SendLocalNotification("Your crops are ready", 90.5f, 1);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		notifications.cancelAll();
	}
}
