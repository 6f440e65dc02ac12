/*
 * Run as a Robolectric test, it keeps the defaults object that getConfig returns before the
 * refresh. It then checks every 250 ms until getConfig returns a different object or five seconds
 * pass.
 */
package com.melnotro.config;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's example, not a test: it does an app's part. It refreshes the config from the URL
 * in the system property config.url, waits up to five seconds for it to load and prints the config
 * that the app would use, the part's defaults when the fetch fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigExample {

	@Test
	public void run() throws InterruptedException {
		// Without the property, it uses a local server on port 8000.
		String url = System.getProperty("config.url", "http://127.0.0.1:8000/config.json");
		SharedPreferences prefs = RuntimeEnvironment.getApplication()
				.getSharedPreferences("config", Context.MODE_PRIVATE);
		// Kept only for the identity check below, since a loaded config replaces this object.
		Config defaults = ConfigHandler.getConfig();
		ConfigHandler.refreshConfig(url, prefs);
		long end = System.currentTimeMillis() + 5000;
		// Compared by identity, so the wait ends as soon as any new Config is installed. If a
		// stored config was already loaded during refreshConfig, the loop never runs.
		while (ConfigHandler.getConfig() == defaults && System.currentTimeMillis() < end) {
			Thread.sleep(250);
		}
		System.out.println("Config from " + url + ": " + ConfigHandler.getConfig());
	}
}
