/*
 * Sets up app-wide services and gates ads. On start it gives the wallet helper the application
 * context, creates the analytics tracker and sets analytics opt-out to the inverse of the
 * "analitycsTracking" preference, keeping the two in sync through a change listener. It also holds
 * an in-memory ads-removed flag and a request counter that shouldShowAd reads and advances.
 */
package it.belrolio.simulator;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.appcoins.sdk.billing.helpers.WalletUtils;
import com.google.android.gms.analytics.GoogleAnalytics;

public class BelrolioSimulatorApp extends Application {

	private static final int AD_SHOW_INTERVAL = 4;
	
	private boolean removedAds = false;
	
	/**
	 * Starts at 2, so with an interval of 4 the third call to shouldShowAd returns true (count 4),
	 * then every fourth call after that (8, 12, ...).
	 */
	private int adRequestCount = 2;

	/**
	 * SharedPreferences holds its listeners weakly, so the app keeps this one alive.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener trackingListener;

	@Override
	public void onCreate() {
		setApplicationContextSDK();

		super.onCreate();

		GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// A missing preference counts as true, so tracking stays on by default.
		GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(!prefs.getBoolean("analitycsTracking", true));
		
		prefs.registerOnSharedPreferenceChangeListener(trackingListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				if ( key.equals("analitycsTracking") )
					GoogleAnalytics.getInstance(getApplicationContext()).setAppOptOut(!sharedPreferences.getBoolean(key, true));
			}
		});
	}

	public boolean shouldShowAd() {
		boolean result = (!isRemovedAds() && adRequestCount % AD_SHOW_INTERVAL == 0);
		adRequestCount++;
		return result;
	}

	public boolean isRemovedAds() {
		return removedAds;
	}

	public void setRemovedAds(boolean removedAds) {
		this.removedAds = removedAds;
	}
	
	public void setApplicationContextSDK(){
		WalletUtils.setContext(getApplicationContext());
	}
}
