/*
 * Holds item schemas per game id in a static map, loading each one from a per-language JSON file
 * in the background and downloading it when no usable file exists. A load that fails can start a
 * download, and a finished download unloads the current schema and loads the new file, so
 * listeners see onUnloadSchema and then onLoadSchema for that game. The language part of the file
 * name comes from the device locale or an English preference, limited to a fixed list. Settings
 * clicks and a missing-item report both trigger a fresh TF2 schema download.
 */
package co.fentavan.managers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.Preference;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import co.fentavan.Fentavan;
import co.fentavan.helpers.URLs;
import co.fentavan.schema.Schema;
import co.fentavan.tools.AsyncHttpToFile;
import co.fentavan.tools.AsyncSchema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SchemaManager implements Preference.OnPreferenceClickListener {

	private static final String TAG = "SchemaManager";
	public static final String KEY_UPDATE_SCHEMA_NOW = "update_schema_now";
	public static final String KEY_PREFER_ENGLISH = "prefer_schema_language_english";
	/**
	 * Static, so every SchemaManager instance reads and writes the same schemas, keyed by game id.
	 */
	public static SparseArray<Schema> schemas = new SparseArray<Schema>();
	private boolean loaded;
	/**
	 * Runs at construction, so Fentavan.getContext() must already return a context by then.
	 */
	private SharedPreferences prefs = Fentavan.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
	private ArrayList<OnSchemaListener> mSchemaListeners;
	/**
	 * Static flag that limits missing-item reports to one download at a time: onMissingItem sets
	 * it, and any finished schema download, successful or not, clears it.
	 */
	public static boolean missingItemKnown = false;

	/**
	 * Locale language codes outside this list fall back to English.
	 */
	public static final List<String> SUPPORTED_LANGS = Arrays.asList("en", "da", "nl", "fi", "fr", "de", "hu", "it",
			"ja", "ko", "no", "pl", "pt", "ro", "ru", "zh", "es", "sv", "zh2", "tr");
	
	public SchemaManager(){
		mSchemaListeners = new ArrayList<OnSchemaListener>();
	}
	
	public Schema getSchema(final int gameid) {
		return schemas.get(gameid);
	}

	public boolean isLoaded(final int gameid) {
		return getSchema(gameid) != null;
	}

	public void fetchSchema(final int gameid, final boolean loadOnSuccess) {
		// load a new one; the loaded one stays until the download is in
		Log.d(TAG, "fetching Schema.. ");
		final String hashkey = "hash_" + gameid;
		// The hash is read from Fentavan.pref under "hash_<gameid>" (for example "hash_440"), not
		// from prefs. It is empty when no hash has been stored.
		final String oldhash = Fentavan.pref.getString(hashkey, "");
		// The file name and language are fixed when the download starts, so a language change
		// while it runs does not change where it is saved.
		final String filename = getSchemaFilename(gameid, getLanguageCode());
		AsyncHttpToFile saveSchemaToFile = new AsyncHttpToFile(URLs.getSchema(oldhash, gameid, getLanguageCode()),
				Fentavan.getContext(), filename) {
			@Override
			protected void onPostExecute(Boolean result) {
				missingItemKnown = false;
				// unloadSchema runs first, so listeners hear the old schema go before the new one
				// loads. Because the reload is itself asynchronous, getSchema returns null for
				// this game between the two.
				if (result && loadOnSuccess) {
					unloadSchema(gameid);
					loadSchemaFromFile(gameid, false);
				}
			}
		};

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			saveSchemaToFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			saveSchemaToFile.execute();
		}

	}

	/**
	 * Example: with the English preference off and a device language of "de", this returns "de"; a
	 * language not in SUPPORTED_LANGS returns "en".
	 */
	public String getLanguageCode() {
		String language;
		if (prefs.getBoolean(KEY_PREFER_ENGLISH, false)) {
			language = "en";
		} else {
			language = Fentavan.getContext().getResources().getConfiguration().locale.getLanguage();
			if (!SUPPORTED_LANGS.contains(language)) {
				language = "en";
			}
		}
		return language;
	}

	/**
	 * fetchOnFail decides whether a missing or unreadable file starts a download. fetchSchema
	 * reloads with it false, so a bad download cannot loop into another download.
	 */
	public void loadSchemaFromFile(final int gameid, final boolean fetchOnFail) {
		Log.d(TAG, "Loading Schema.. ");
		final String filename = getSchemaFilename(gameid, getLanguageCode());
		// Load the schema
		AsyncSchema load = new AsyncSchema(Fentavan.getContext(), filename) {
			@Override
			protected void onPostExecute(Schema schema) {
				Log.d(TAG, "onPostExecute of loadSchemaFile");
				if (schema == null && fetchOnFail) {
					fetchSchema(gameid, true);
				} else {
					// loadSchema ignores a null schema, so a failed load with fetchOnFail false
					// leaves the map unchanged.
					loadSchema(gameid, schema);
				}

			}
		};
		// Start it
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			load.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			load.execute();
		}
	}

	/**
	 * Listeners are told before removal so they can still reach the outgoing schema through
	 * getSchema; a game with nothing loaded fires no event.
	 */
	public void unloadSchema(final int gameid) {
		if(isLoaded(gameid)){


		// Fire unloadSchema event
		for (OnSchemaListener listener : mSchemaListeners) {
			listener.onUnloadSchema(gameid);
		}

		schemas.remove(gameid);
		}
	}

	public void loadSchema(final int gameid, Schema schm) {
		if (schm != null) {
			// Items are indexed by definition index before the schema is published, so the
			// listeners fired below can look items up at once.
			schm.mapByDefIndex();
			schemas.put(gameid, schm);
			Log.d(TAG, "schema:" + getSchema(Fentavan.GAME_ID_TF2).getItem(920));
			
			// Its important we run on a clone of the arraylist
			// else it gets Concurrent Modification Exception since objects can add themselves as listeners
			ArrayList<OnSchemaListener> schemaListeners = new ArrayList<OnSchemaListener>(mSchemaListeners);
			for (OnSchemaListener listener : schemaListeners) {
				listener.onLoadSchema(gameid);
			}
			
		}
	}

	
	/**
	 * Repeated calls while a download is pending show one toast and start one download.
	 */
	public void onMissingItem() {
		if (!missingItemKnown) {
			missingItemKnown = true;
			Toast.makeText(Fentavan.getContext(), "Downloading new schema", Toast.LENGTH_SHORT).show();
			// Only the TF2 schema is re-downloaded here.
			fetchSchema(Fentavan.GAME_ID_TF2, true);
		}
	}
	

	public interface OnSchemaListener {
		// Notification events
		public void onLoadSchema(int gameid);

		public void onUnloadSchema(int gameid);
		
		public void onFetchingSchema(int gameid); 
	}

	/**
	 * Examples: (440, "en") gives "schema_440.json", (440, "de") gives "schema_440de.json", and a
	 * null language gives the English name.
	 */
	public static String getSchemaFilename(final int gameid, final String lang) {
		return "schema_"+gameid+(lang == null || lang.equals("en") ? "" :lang)+".json";
	}

	/**
	 * Broadcast a schema event for the given game
	 */
	private void broadcastEvent(int event, int gameid) {
		Intent intent = Fentavan.broadcastIntent;
		intent.putExtra("gameid", gameid);
		intent.putExtra("event_trigger", "SchemaManager");
		intent.putExtra("event", event);
		Fentavan.getContext().sendBroadcast(intent);
		
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean handled = false;

		// Both keys do the same thing: show a toast, then download and reload the TF2 schema
		// through the shared Fentavan.schemaManager instance.
		if (KEY_UPDATE_SCHEMA_NOW.equals(preference.getKey())) {
			handled = true;
			Toast.makeText(Fentavan.getContext(), "Downloading new schema", Toast.LENGTH_SHORT).show();
			Fentavan.schemaManager.fetchSchema(Fentavan.GAME_ID_TF2, true);
		} else if (KEY_PREFER_ENGLISH.equals(preference.getKey())) {
			handled = true;
			Toast.makeText(Fentavan.getContext(), "Downloading new schema", Toast.LENGTH_SHORT).show();
			Fentavan.schemaManager.fetchSchema(Fentavan.GAME_ID_TF2, true);
		}

		return handled;
	}
	
	public void addSchemaListeners(OnSchemaListener listener){
		mSchemaListeners.add(listener);
	}
	
	public boolean removeSchemaListeners(OnSchemaListener listener){
		return mSchemaListeners.remove(listener);
	}
	
	

}
