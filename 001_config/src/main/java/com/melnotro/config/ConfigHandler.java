/*
 * Keeps one process-wide Config, cached as JSON in SharedPreferences together with a fetch
 * timestamp. refreshConfig decides from that timestamp and the cached ttl whether a fetch is
 * needed. doAsyncConfigRefresh then downloads, parses, stores and publishes the new Config on its
 * own thread, and getConfig hands out either that config or a shared default.
 */
package com.melnotro.config;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Date;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ConfigHandler {
	
	private static final String LOG_TAG = "Melnotro/" + ConfigHandler.class.getSimpleName();

	private static final String PREF_KEY_CONFIG = "blConfig";
	private static final String PREF_KEY_CONFIG_LAST_UPDATED_TS = "blConfigTS";
	/**
	 * Built once from field initializers. Until a config loads, every caller receives this same
	 * instance, so changes made through its setters are seen by all of them.
	 */
	private static Config defaultConfig = new Config();
	/**
	 * Written by the fetch thread and read by callers; volatile makes the new reference visible to
	 * them. Nothing here sets it back to null.
	 */
	private static volatile Config mConfig;

	/**
	 * This runs on the caller's thread, and only the network fetch moves to a background thread.
	 * With no stored timestamp it always fetches. Otherwise it loads the cached JSON once and
	 * refetches when that JSON is empty or older than its own ttl. Exceptions are only logged.
	 */
	public static final void refreshConfig(final String url, final SharedPreferences pref) {
		try {
			// -1 means no successful fetch has ever been stored. The timestamp is only written in
			// the same commit as the JSON.
			long lastUpdatedTs = pref.getLong(PREF_KEY_CONFIG_LAST_UPDATED_TS, -1);
			if (lastUpdatedTs == -1) {
				doAsyncConfigRefresh(url, pref);
			} else {
				// The cached JSON is parsed only on the first call in a process. If no string is
				// stored, Gson returns null and the next check triggers a fetch.
				if (mConfig == null) {
					String configStr = pref.getString(PREF_KEY_CONFIG, null);
					Gson gson = new Gson();
					mConfig = gson.fromJson(configStr, Config.class);
				}
				Date date = new Date();
				long timeDiff = date.getTime() - lastUpdatedTs;
				// For example, with ttl 432,000,000 and a last update six days ago, timeDiff is
				// 518,400,000, which exceeds ttl, so a fetch starts.
				if (mConfig == null || timeDiff > mConfig.getTtl()) {
					doAsyncConfigRefresh(url, pref);
				}
				else {
					Log.d(LOG_TAG, "Config refresh not required");
					Log.d(LOG_TAG, "Current Config: " + mConfig);
				}
			}
		} catch (Exception e) {
			Log.wtf(LOG_TAG, "Error in refreshing config. Returning the default config", e);
		}
	}
	
	public static Config getConfig() {
		if (mConfig == null) {
			Log.d(LOG_TAG, "Returning the default config");
			return defaultConfig;
		}
		else {
			Log.d(LOG_TAG, "Returning the server config");
			return mConfig;	
		}
	}
	
	
	private static void doAsyncConfigRefresh(final String url, final SharedPreferences pref) {
		// The fetch runs after refreshConfig has returned, so a getConfig call made straight
		// afterwards can still return the cached or default config.
		new Thread (new Runnable() {
			
			@Override
			public void run() {
				try {
					Log.i(LOG_TAG, "Going for config refresh.");
					HttpClient hClient = new DefaultHttpClient();
					HttpGet getReq = new HttpGet(url);
					getReq.addHeader("Accept-Encoding", "gzip");
					HttpResponse response = hClient.execute(getReq);
					// A non-200 status throws into the catch below, leaving both the preferences
					// and mConfig unchanged.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						throw new Exception("HTTP ERROR Status Code - " + response.getStatusLine().getStatusCode());							
					}
					Gson gson = new Gson();
					Config config = gson.fromJson(getReaderFromHTTP(response), Config.class);
					if (config == null) {
						throw new Exception("Empty config");
					}
					SharedPreferences.Editor editor = pref.edit();
					editor.putLong(PREF_KEY_CONFIG_LAST_UPDATED_TS, new Date().getTime());
					// The parsed object is serialized again, so the stored JSON includes defaults
					// for any fields the server omitted.
					editor.putString(PREF_KEY_CONFIG, gson.toJson(config));
					editor.commit();
					mConfig = config;
					Log.i(LOG_TAG, "Config refresh completed.");
					Log.d(LOG_TAG, "Current Config: " + mConfig);
				} catch (Exception e) {
					Log.wtf(LOG_TAG, "Error in refreshing config. Returning the default config", e);
				}				
			}
		}).start();
	}
	
	private static Reader getReaderFromHTTP(HttpResponse httpRes) throws IllegalStateException, IOException 
	{
	    
	    InputStream is;
	    
	    Header contentEncoding = httpRes.getFirstHeader("Content-Encoding");
	    // Any other encoding, or no header, is read as raw bytes.
	    if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) 
	    {
	        Log.d(LOG_TAG, "HURRAY!!...DATA GZIPPED");
	        is = new GZIPInputStream(httpRes.getEntity().getContent());
	    }
	    else
	        is = httpRes.getEntity().getContent();
	    
	    return new BufferedReader(new InputStreamReader(is));    
	}
	
}
