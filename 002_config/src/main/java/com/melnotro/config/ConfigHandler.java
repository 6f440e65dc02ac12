/*
 * Keeps one process-wide Config, loaded from shared preferences or fetched from a URL on a
 * background thread, and falls back to a built-in default. refreshConfig refetches when no fetch
 * has been saved, when the cached copy can't be loaded, or when the saved copy is older than its
 * own ttl. The fetch thread parses the response, saves the JSON and a timestamp, and then
 * publishes the result. getConfig never blocks and returns the default until a load succeeds.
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
	
	private static final String LOG_TAG = "Storefront/" + ConfigHandler.class.getSimpleName();
	
	private static final String PREF_KEY_CONFIG = "blConfig";
	
	/**
	 * Epoch milliseconds of the last successful fetch, saved together with the JSON.
	 */
	private static final String PREF_KEY_CONFIG_LAST_UPDATED_TS = "blConfigTS";
	
	/**
	 * One shared instance, so changes made through a default returned by getConfig persist for
	 * later callers.
	 */
	private static Config defaultConfig = new Config();
	
	/**
	 * This is volatile so that a config published by the fetch thread becomes visible to threads
	 * calling getConfig.
	 */
	private static volatile Config mConfig;

	
	public static final void refreshConfig(String url, SharedPreferences pref){
		try {
			//Check if the current config is stale or not.
			long lastUpdatedTs = pref.getLong(PREF_KEY_CONFIG_LAST_UPDATED_TS, -1);
			// -1 means nothing has been saved yet, so the cached JSON is not read.
			if(lastUpdatedTs == -1) {
				doAsyncConfigRefresh(url, pref);
			} else {
				// Parses the cache only while nothing is in memory. Gson returns null for a null
				// string, which leaves mConfig null and forces a fetch below.
				if(mConfig == null) {
					String configStr = pref.getString(PREF_KEY_CONFIG, null);
					Gson gson = new Gson();
					mConfig = gson.fromJson(configStr, Config.class);
				}
					
				Date date = new Date();
				// For example, a config saved six days ago gives 518400000 ms, which exceeds the
				// default ttl of 432000000 and triggers a fetch.
				long timeDiff = date.getTime() - lastUpdatedTs;
				// The fetch is asynchronous, so mConfig keeps its old value when this method
				// returns, and every call that reaches here starts its own thread.
				if(mConfig == null || timeDiff > mConfig.getTtl()) {
					doAsyncConfigRefresh(url, pref);
				} else {
					Log.d(LOG_TAG, "Config refresh not required");
					Log.d(LOG_TAG, "Current Config: " + mConfig);
				}
			}
		} catch (Exception e) {
			Log.wtf(LOG_TAG, "Error in refreshing config. Returning the default config", e);
		}
	}
	
	/**
	 * Never returns null.
	 */
	public static Config getConfig(){
		if(mConfig == null) {
			Log.d(LOG_TAG, "Returning the default config");
			return defaultConfig;
		} else {
			Log.d(LOG_TAG, "Returning the server config");
			return mConfig;
		}
	}
	
	private static void doAsyncConfigRefresh(final String url, final SharedPreferences pref) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.i(LOG_TAG, "Going for config refresh.");
					
					HttpClient hClient = new DefaultHttpClient();
					HttpGet getReq = new HttpGet(url);
					// getReaderFromHTTP decides from the response's own header whether to
					// decompress.
					getReq.addHeader("Accept-Encoding", "gzip");
					
					HttpResponse response = hClient.execute(getReq);
					// A non-200 status is thrown so that the catch below skips saving and
					// publishing.
					if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK){
						throw new Exception("HTTP ERROR Status Code - " + response.getStatusLine().getStatusCode());
					}
					Gson gson = new Gson();
					Config config = gson.fromJson(getReaderFromHTTP(response), Config.class);
					
					// Gson returns null for an empty body.
					if(config == null) {
						throw new Exception("Empty config");
					}
					
					//Update the config in sharedpref.
					SharedPreferences.Editor editor = pref.edit();
					editor.putLong(PREF_KEY_CONFIG_LAST_UPDATED_TS, new Date().getTime());
					// Re-serializing stores the parsed object, including any defaults the
					// constructors filled in for missing keys.
					editor.putString(PREF_KEY_CONFIG, gson.toJson(config));
					editor.commit();
					
					// Published only after the preferences commit, so the cache and memory agree.
					mConfig = config;
					Log.i(LOG_TAG, "Config refresh completed.");
					Log.d(LOG_TAG, "Current Config: " + mConfig);
				} catch (Exception e) {
					Log.wtf(LOG_TAG, "Error in refreshing config. Returning the default config", e);
				}
			}
		}).start();
	}
	
	private static Reader getReaderFromHTTP(HttpResponse httpRes) throws IllegalStateException, IOException{
		//Need to gunzip the response if the server is gzipping.
		InputStream is = null;
		Header contentEncoding = httpRes.getFirstHeader("Content-Encoding");
		// The match ignores case, and any other encoding is read undecoded.
		if(contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")){
			Log.d(LOG_TAG, "HURRAY!!...DATA GZIPPED");
			is = new GZIPInputStream(httpRes.getEntity().getContent());
		} else {
			is = httpRes.getEntity().getContent();
		}
		// InputStreamReader without a charset uses the platform default.
		return new BufferedReader(new InputStreamReader(is));
	}
}
