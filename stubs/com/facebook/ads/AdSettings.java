// Stand-in for Facebook Audience Network's AdSettings: keeps the test devices (every ad here is a stand-in's).
package com.facebook.ads;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AdSettings {
	private static final Set<String> testDevices = new CopyOnWriteArraySet<String>();

	public static void addTestDevice(String deviceIdHash) {
		testDevices.add(deviceIdHash);
	}
}
