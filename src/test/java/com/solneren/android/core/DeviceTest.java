/*
 * Checks the device-facing jobs through nm: save directories and files, and reading a packed asset
 * through a file descriptor. It also checks stored values, the device id, and the locale, time
 * zone, network and currency answers. The locale and time zone tests change JVM-wide defaults,
 * which the After method puts back.
 */
package com.solneren.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.util.Locale;
import java.util.TimeZone;

import pdandroid.Engine;

/** Files and assets, stored values and ids, device and locale info. */
public class DeviceTest extends GameTest {

	private final Locale locale = Locale.getDefault();
	/**
	 * Both values are captured when the test object is built, before any test changes the
	 * defaults.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restore() {
		Locale.setDefault(locale);
		TimeZone.setDefault(zone);
	}

	@Test
	public void filesAndAssets() throws Exception {
		nm.JAVA_GetDirs();
		// JNISaveDirs gets 1, the external storage path, the files directory and the package name,
		// in that order.
		assertEquals("[1, " + Environment.getExternalStorageDirectory().getAbsolutePath() + ", " + game.getFilesDir()
				+ ", com.solneren.villagelife.android]", java.util.Arrays.toString(Engine.last("JNISaveDirs").args));

		int files = nm.JAVA_FileGetFiles();
		nm.JAVA_CreateDirectory("saves");
		File save = new File(game.getFilesDir(), "saves/slot1.dat");
		assertTrue(save.createNewFile());
		Engine.calls.clear();
		// The new directory and file add two to the count; the record was cleared so names() sees
		// only this listing.
		assertEquals(files + 2, nm.JAVA_FileGetFiles());
		assertEquals("[saves, slot1.dat]", names());

		nm.JAVA_DeleteFile(save.getAbsolutePath());
		assertFalse(save.exists());

		nm.JAVA_FileOpenAsset("placeholder.txt");
		// The callback's arguments are a file descriptor, the asset's offset within it, and its
		// length.
		Object[] a = Engine.last("JNIFileOpenAssetCallback").args;
		byte[] text = new byte[(Integer) a[2]];
		try (FileInputStream in = new FileInputStream((FileDescriptor) a[0])) {
			in.getChannel().position((Integer) a[1]);
			// Reads length bytes starting at that offset.
			in.read(text);
		}
		assertEquals("placeholder asset\n", new String(text, "UTF-8"));
	}

	private static String names() {
		java.util.List<Object> names = new java.util.ArrayList<Object>();
		for (Engine.Call c : calls("JNISaveFileName")) {
			// Log files in the directory are left out, so only the test's entries remain.
			if (!c.args[0].toString().contains(".log")) names.add(c.args[0]);
		}
		return names.toString();
	}

	@Test
	public void storedValuesAndIds() {
		// A key never stored reads back as an empty string.
		assertEquals("", nm.JAVA_GetValue("level"));
		nm.JAVA_StoreValue("level", "12");
		assertEquals("12", nm.JAVA_GetValue("level"));
		// Values land in the shared preferences named after the package.
		assertEquals("12", game.getSharedPreferences(game.getPackageName(), Context.MODE_PRIVATE).getString("level", null));

		String id = nm.JAVA_GetDeviceId();
		// The generated id is 36 characters long and the same from both getters.
		assertEquals(36, id.length());
		assertEquals(id, nm.JAVA_GetDeviceIdFv());
		assertEquals(id, new PDIdentity(game).pId()); // kept for the next start
		nm.JAVA_SetDeviceId("player-7");
		// SetDeviceId replaces the stored id.
		assertEquals("player-7", new PDIdentity(game).pId());
	}

	private void setLocale(Locale l) {
		Configuration c = new Configuration(game.getResources().getConfiguration());
		c.setLocale(l);
		// Changes the locale of the resources, not the JVM default.
		game.getResources().updateConfiguration(c, null);
	}

	// A network as the device names it (type name, connected or not).
	private static NetworkInfo net(int type, String name, boolean connected) {
		NetworkInfo n = ShadowNetworkInfo.newInstance(null, type, 0, true, connected);
		// The type name is set by reflection, since newInstance takes none.
		ReflectionHelpers.setField(n, "mTypeName", name);
		return n;
	}

	@Test
	public void deviceAndLocaleInfo() {
		setLocale(Locale.GERMANY);
		// Index 3 answers the locale as a language tag.
		assertEquals("de-DE", nm.JAVA_GetSysString(3));
		assertEquals("DE", nm.JAVA_GetCountryCode());
		assertEquals("EUR", nm.JAVA_GetCurrencyCode());

		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		// Kolkata is UTC+5:30, so the answer is 5.5 × 3600 = 19800 seconds.
		assertEquals(19800, nm.JAVA_GetTimeZone());

		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		assertEquals(1, nm.JAVA_GetNetworkReachable());
		shadowOf(cm).clearAllNetworks();
		shadowOf(cm).addNetwork(ShadowNetwork.newInstance(1), net(ConnectivityManager.TYPE_MOBILE, "MOBILE", true));
		shadowOf(cm).addNetwork(ShadowNetwork.newInstance(2), net(ConnectivityManager.TYPE_WIFI, "WIFI", false));
		// A Wi-Fi network that is not connected does not count.
		assertEquals(0, nm.JAVA_NetworkIsWifi());
		shadowOf(cm).addNetwork(ShadowNetwork.newInstance(2), net(ConnectivityManager.TYPE_WIFI, "WIFI", true));
		// Re-adding network 2 as connected replaces the earlier entry.
		assertEquals(1, nm.JAVA_NetworkIsWifi());
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network the game is unreachable.
		assertEquals(0, nm.JAVA_GetNetworkReachable());
	}

	@Test
	public void currencyFallbacks() {
		setLocale(new Locale("en"));
		Locale.setDefault(new Locale("sv", "SE"));
		assertEquals("SEK", nm.JAVA_GetCurrencyCode()); // no country: the default locale
		Engine.clear();
		Locale.setDefault(new Locale("en"));
		assertEquals("USD", nm.JAVA_GetCurrencyCode()); // neither has a country: USD, logged
		// The fallback's last getPARAMInt call asks for LELOGGER, the sign that it was logged.
		assertEquals("LELOGGER", Engine.last("getPARAMInt").args[0]);
		Engine.clear();
		setLocale(new Locale("en", "AQ"));
		assertEquals("USD", nm.JAVA_GetCurrencyCode()); // a region without a currency
		assertEquals("LELOGGER", Engine.last("getPARAMInt").args[0]);
	}
}
