/*
 * Keeps a cached price sheet for the app. It downloads the sheet to a private file, parses that
 * file in the background into a Prices object, and tells registered listeners when a download
 * starts, when it is saved and when prices are loaded. A download started with loadAfter set
 * chains into a load. A load that finds no readable file starts one download, so either entry
 * point can end with prices in memory. The file's modified time serves as the price age, which
 * drives the automatic refresh check and the settings summary. Settings preferences must be handed
 * to initPreference before the refresh interval or the summary can use them.
 */
package co.fentavan.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.Preference;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import co.fentavan.Fentavan;
import co.fentavan.R;
import co.fentavan.helpers.URLs;
import co.fentavan.prices.Prices;
import co.fentavan.prices.PricesRoot;
import co.fentavan.tools.AsyncHttpToFile;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

public class ItemPriceManager implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {

	private ArrayList<OnPriceListener> mListeners;

	private SharedPreferences settingSharedPreferences;
	private Prices mBackpackPrices;
	private Preference pref_price_now;
	private static final String TAG = "ItemPriceManager";
	private AsyncHttpToFile fetchSave;
	/**
	 * Private file that downloads are written to and loads read from; its last-modified time is
	 * treated as the age of the prices.
	 */
	String filename = "440_prices1_v4.json";
	public static final String KEY_UPDATE_PRICE_NOW = "update_price_now";
	public static final String KEY_UPDATE_PRICE_TIME = "update_price_time";
	/**
	 * 24 × 60 × 60 × 1000 ms, multiplied by the configured number of days in checkUpdate.
	 */
	public static final long UPDATE_AFTER_TIME_MS = 86400000; // 1 day
	/**
	 * A stored refresh interval equal to this value turns off the automatic check.
	 */
	public static final int DISABLED_AUTO_UPDATE = 0;
	private Context context;
	
	
	public ItemPriceManager(Context ctx) {
		context = ctx;
		mListeners = new ArrayList<OnPriceListener>();
	}
	
	
	/**
	 * File.lastModified returns 0 when the file does not exist, which checkUpdate treats as never
	 * downloaded.
	 */
	public Long getPriceAgeMilli(){
		File file =context.getFileStreamPath(filename);
		return file.lastModified();
		
	}
	
	/**
	 * Reads the interval in days, stored as a string; until initPreference has supplied the
	 * settings, it falls back to 1.
	 */
	public int getRefreshTime(){
		  return settingSharedPreferences != null? Integer.parseInt(settingSharedPreferences.getString(KEY_UPDATE_PRICE_TIME, "1")) : 1;
	}
	
	public void checkUpdate(){
		if(getRefreshTime() != DISABLED_AUTO_UPDATE){
			final Long timeLastSaved = getPriceAgeMilli();
			// Example: with an interval of 3 and a file saved at time T, a download starts once
			// the clock passes T + 259200000 ms; a missing file (age 0) always triggers one.
			if(timeLastSaved + (getRefreshTime()*UPDATE_AFTER_TIME_MS) < System.currentTimeMillis() || timeLastSaved == 0){
				fetchPricesAsync(true);
			}
		}
	}
	
	
	/**
	 * Runs on the calling thread and returns null when the file is missing, cannot be read or
	 * parsed, or yields a null root; callers decide what null means.
	 */
	public Prices loadPrices() {
		Log.d(TAG, "loadPrices sync");
		Prices bpPrices = null;
		final ObjectMapper mapper = Fentavan.mapper;
		try {
			

			InputStream is = context.openFileInput(filename);
			PricesRoot root = mapper.readValue(is, PricesRoot.class);
			bpPrices = root.getPrices();
			is.close();
			Log.d(TAG, "loadPrices sync 0");

		} catch (FileNotFoundException e) {
			Log.d(TAG, "loadPrices sync 1");
		} catch (IOException e) {
			Log.d(TAG, "loadPrices sync 2");
			e.printStackTrace();
		} catch (NullPointerException e) {
			Log.d(TAG, "loadPrices sync 3");
			e.printStackTrace();
		}
		return bpPrices;
	}
	
	
	public void loadPricesAsync() {
		Log.d(TAG, "loadingPricesAsync");
		// doInBackground parses the file off the main thread; onPostExecute then stores the result
		// and notifies listeners on the main thread.
		AsyncTask<Void, Void, Prices> loadPricesTask = new AsyncTask<Void, Void, Prices>() {
			@Override
			protected Prices doInBackground(Void... params) {
				Log.d(TAG, "loadPricesAsync do in background");
				return loadPrices();
			}

			@Override
			protected void onPostExecute(Prices result) {
				Log.d(TAG, "loading prices async");
				if (result != null) {
				Log.d(TAG, "loaded");
					mBackpackPrices = result;
					notifyListenersPriceLoad();
					// Refreshes the "last updated" summary only if initPreference has already
					// stored the update-now preference; otherwise the call changes nothing
					// visible.
					setLastUpdatedPref(pref_price_now);

				} else if (fetchSave == null) {
					Log.d(TAG, "loadPricesAsync is null -> fetching");
					// Nothing usable is on disk and nothing was downloaded yet, so download it and
					// load again once the download succeeds. A downloaded sheet that does not parse
					// is not downloaded again here.
					fetchPricesAsync(true);
				}

			}
		};

		// From Honeycomb on, execute() runs tasks one at a time, so the thread pool lets this load
		// run alongside other background tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			loadPricesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {

			loadPricesTask.execute();
		}

	}

	/**
	 * fetch the pricesheet and save to file
	 */

	public void fetchPricesAsync(final boolean loadAfter) {
		Log.d(TAG, "fetching");
		notifyListenersPriceFetching();

		// Assigning fetchSave before the task runs is what stops loadPricesAsync from starting a
		// second download after this one. Listeners hear onPriceFetching even if the download then
		// fails, and a failed download sends no fetched event and starts no load.
		fetchSave = new AsyncHttpToFile(URLs.getItemPrices(), context, filename) {
			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					notifyListenersPriceFetched();
					if(loadAfter) loadPricesAsync();
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			fetchSave.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			fetchSave.execute();
		}

	}

	public Prices getPrices() {
		return mBackpackPrices;
	}

	/**
	 * A listener added after prices are in memory is told at once, on the caller's thread, through
	 * onPriceLoaded rather than onPriceLoad.
	 */
	public void addListener(OnPriceListener listener) {
		mListeners.add(listener);

		// if we are already loaded, then just notify the listener
		if (isLoaded()) {
			listener.onPriceLoaded();
		}
	}

	public boolean removeListener(OnPriceListener listener) {
		return mListeners.remove(listener);
	}

	public void notifyListenersPriceLoad() {
		for (OnPriceListener listener : mListeners) {
			listener.onPriceLoad();
		}
	}

	public void notifyListenersPriceFetching() {
		for (OnPriceListener listener : mListeners) {
			listener.onPriceFetching();
		}
	}

	public void notifyListenersPriceFetched() {
		for (OnPriceListener listener : mListeners) {
			listener.onPriceFetched();
		}
	}

	public boolean isLoaded() {
		return mBackpackPrices != null;
	}

	public void setLastUpdatedPref(Preference pref) {
		// getRelativeTimeSpanString turns the file time into text such as "5 minutes ago", rounded
		// to whole minutes.
		long priceModifiedTime = (new Date(getPriceAgeMilli())).getTime();
		CharSequence dateString = DateUtils.getRelativeTimeSpanString(priceModifiedTime, System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS);
		String lastUpdated = context.getString(R.string.settings_preference_summary_update_prices_last_updated);
		if(pref!=null)pref.setSummary(lastUpdated + ": " + dateString);

	}
	
	/**
	 * Call this for each settings preference: the update-now one is kept so later loads can
	 * refresh its summary, and the update-time one supplies the preferences that getRefreshTime
	 * reads.
	 */
	public void initPreference(Preference preference, SharedPreferences sharedPreference) {
		String key = preference.getKey();
		if (KEY_UPDATE_PRICE_NOW.equals(key)) {
			pref_price_now = preference;
			//SET THE LAST UPDATED TEXT UNDER SETTING PREF
			setLastUpdatedPref(preference);
		} else if (KEY_UPDATE_PRICE_TIME.equals(key)) {
			settingSharedPreferences = sharedPreference;
		}
	}

	



	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean handled = false;
		String key = preference.getKey();
		
		// Forces a download and reload whatever the configured interval is.
		if (KEY_UPDATE_PRICE_NOW.equals(key)) {
			fetchPricesAsync(true);
			Toast.makeText(context, "Downloading price data", Toast.LENGTH_SHORT).show();
			handled = true;
		}
		return handled;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean handled = false;
		
		String key = preference.getKey();
		// Returning true lets the preference take the new interval; no check runs here, so it
		// takes effect at the next checkUpdate.
		if (KEY_UPDATE_PRICE_TIME.equals(key)) {
			handled = true;
		} 
		return handled;
	}



	public interface OnPriceListener {
		/**
		 * Notification event when a price download starts
		 */
		public void onPriceFetching();

		/**
		 * Notification event when prices have been loaded from file
		 */
		public void onPriceLoad();

		/**
		 * Notification for a listener added while prices are already loaded
		 */
		public void onPriceLoaded();

		/**
		 * Notification event when a price download has been saved
		 */
		public void onPriceFetched();
	}
}
