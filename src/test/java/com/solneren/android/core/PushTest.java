/*
 * Tests push handling. The registration service hands a token to the engine. A push that arrives
 * while the game is stopped is posted as a notification, and one that arrives while it runs is
 * queued for the engine. Launches from a notification are queued too, and the static queue is read
 * through GetRemoteNotifAction, GetRemoteNotifJobId and GetRemoteNotifSource. The queue outlives
 * each test, so drain empties it before and after.
 */
package com.solneren.android.core;

import static com.solneren.android.core.PDPushMessageReceivingService.GetRemoteNotifAction;
import static com.solneren.android.core.PDPushMessageReceivingService.GetRemoteNotifJobId;
import static com.solneren.android.core.PDPushMessageReceivingService.GetRemoteNotifSource;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solneren.villagelife.android.VillageLife;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import pdandroid.Engine;

/** Push: the token, a push in the background and in game, launches from a notification, and the queue the engine reads. */
public class PushTest extends GameTest {

	/**
	 * The queue reports actions as int ordinals, so expected values are compared as ordinals.
	 */
	private static final int INGAME = PDPush.PUSHNOTIFICATIONACTION.PUSHNOTIFICATIONACTION_INGAME.ordinal();

	@After
	public void drain() {
		// Reading the source takes the head entry off, and a job id of 0 means the queue is empty,
		// so this loop stops once it is.
		while (GetRemoteNotifJobId() != 0) {
			GetRemoteNotifSource();
		}
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	private void push(String jobId, String source) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message", "Your friend helped").putExtra("source", source);
		// A null jobId sends the push without that extra.
		app.sendBroadcast(jobId == null ? push : push.putExtra("jobId", jobId));
		idle();
	}

	@Test
	public void push() {
		drain();
		Intent service;
		do { // the billing bind comes first
			service = shadowOf(app).getNextStartedService();
		} while (service.getComponent() == null);
		assertEquals(PDPushMessageReceivingService.class.getName(), service.getComponent().getClassName());
		// Creating the service starts registration, and idle lets the token reach the engine's
		// SetPushID, checked here only by its length of 36.
		Robolectric.buildService(PDPushMessageReceivingService.class, service).create();
		idle();
		assertEquals(36, ((String) Engine.last("SetPushID").args[0]).length());

		// With the activity stopped, a push is posted as a notification rather than queued, so the
		// job id reads 0 afterwards.
		controller.pause().stop();
		push("42", "friend");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification posted = shadowOf(notifications).getNotification(PDPushMessageReceivingService.int_notification_number);
		assertEquals("Your friend helped", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(VillageLife.class.getName(), open.getComponent().getClassName());
		// The job id "42" reaches the notification's intent as the int extra 42.
		assertEquals(42, open.getIntExtra("NotificationJobId", 0));
		assertEquals("friend", open.getStringExtra("NotificationSource"));
		assertEquals(0, GetRemoteNotifJobId());

		// The tap brings the running game back with the notification's intent.
		controller.restart().newIntent(open).resume();
		// Delivering that intent to the running activity queues it with the BACKGROUND action.
		assertEquals(PDPush.PUSHNOTIFICATIONACTION.PUSHNOTIFICATIONACTION_BACKGROUND.ordinal(), GetRemoteNotifAction());
		assertEquals(42, GetRemoteNotifJobId());
		assertEquals("friend", GetRemoteNotifSource());
		notifications.cancelAll();
		push("7", "gift");
		push(null, "news");
		// While the game runs, neither push posts a notification; "7" is queued as in game, and
		// after the gift entry is read the action reads 0, so the push without a job id left
		// nothing readable.
		assertEquals(0, shadowOf(notifications).size());
		assertEquals(INGAME, GetRemoteNotifAction());
		assertEquals(7, GetRemoteNotifJobId());
		assertEquals("gift", GetRemoteNotifSource());
		assertEquals(0, GetRemoteNotifAction());

		Robolectric.buildActivity(VillageLife.class, new Intent(app, VillageLife.class)
				.putExtra("NotificationJobId", 99).putExtra("NotificationSource", "reminder")).setup();
		// A new activity started from a notification intent queues it with the LAUNCH action.
		assertEquals(PDPush.PUSHNOTIFICATIONACTION.PUSHNOTIFICATIONACTION_LAUNCH.ordinal(), GetRemoteNotifAction());
		assertEquals(99, GetRemoteNotifJobId());
		assertEquals("reminder", GetRemoteNotifSource());
	}

	@Test
	public void queue() {
		drain();
		for (int id = 1; id <= 12; id++) {
			PDPushMessageReceivingService.AddRemoteNotif(id, "s" + id, PDPush.PUSHNOTIFICATIONACTION.PUSHNOTIFICATIONACTION_INGAME);
		}
		// Of twelve entries added, only ten come back, newest first from 10 down to 1, so 11 and
		// 12 were dropped.
		for (int id = 10; id >= 1; id--) {
			assertEquals(INGAME, GetRemoteNotifAction());
			assertEquals(id, GetRemoteNotifJobId());
			assertEquals(id, GetRemoteNotifJobId()); // reading the id leaves the entry
			assertEquals("s" + id, GetRemoteNotifSource());
		}
		assertEquals(PDPush.PUSHNOTIFICATIONACTION.PUSHNOTIFICATIONACTION_UNDEFINED.ordinal(), GetRemoteNotifAction());
		assertEquals(0, GetRemoteNotifJobId());
		assertNull(GetRemoteNotifSource());
		// After the queue is emptied, a new entry fits again.
		PDPushMessageReceivingService.AddRemoteNotif(11, "again", PDPush.PUSHNOTIFICATIONACTION.PUSHNOTIFICATIONACTION_INGAME);
		assertEquals(11, GetRemoteNotifJobId()); // room again once read
	}
}
