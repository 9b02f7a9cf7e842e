/*
 * Builds the settings screen from R.xml.settings, backed by the "settings" shared preferences
 * file, and attaches a handler to each entry. The handlers cover logout, the item filter
 * listeners, the item, schema and price managers, and intents for the about entries. onCreate also
 * stores the preferences in a static field that getSharedPreferences exposes to other code. Each
 * resume reports a screen view, and in the free version it forces automatic item updates off and
 * unschedules the item check.
 */
package co.fentavan.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import co.fentavan.Fentavan;
import co.fentavan.R;
import co.fentavan.managers.SchemaManager;
import co.fentavan.managers.UserManager;
import co.fentavan.tf2.ItemFilter;

public class OptionsFragment extends PreferenceListFragment
    implements PreferenceListFragment.OnPreferenceAttachedListener
{
    /*
    ================================================================================
    Constants
    ================================================================================
    */

    public static final String SHARED_PREFS_NAME = "settings";

    /**
     * Returns the static value assigned in onCreate, so it is null until some OptionsFragment has
     * run onCreate.
     */
    public static SharedPreferences getSharedPreferences() {
        return OptionsFragment.sharedPrefs;
    }

    /* ------------------------------------------------------------------------------ */

    /*
    ================================================================================
    Variables
    ================================================================================
    */

    private static SharedPreferences sharedPrefs = null;

    /*
    ================================================================================
    Creation
    ================================================================================
    */

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Set shared prefs name and append settings
        final PreferenceManager preferenceManager = getPreferenceManager();
        // This must come before addPreferencesFromResource so that the inflated preferences read
        // and write the "settings" file rather than the default one. UserFragment opens the same
        // file by name.
        preferenceManager.setSharedPreferencesName(SHARED_PREFS_NAME);
        addPreferencesFromResource(R.xml.settings);

        OptionsFragment.sharedPrefs = preferenceManager.getSharedPreferences();

        // Handle Logout
        Preference pref = findPreference("pref_steam_account_logout");
        // findPreference returns null for a key that is absent from R.xml.settings. Every key used
        // in this method must therefore exist there, or onCreate fails with a
        // NullPointerException.
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                UserManager.getInstance().logout();
                return true;
            }
        });

        // Item Filter preferences
        pref = findPreference("tf2_item_backgrounds");
        pref.setOnPreferenceClickListener(ItemFilter.onPreferenceClickListener);

        pref = findPreference("tf2_item_brightness");
        pref.setOnPreferenceChangeListener(ItemFilter.onPreferenceChangeListener);

        // Item preferences
        pref = findPreference("automatic_tf2_item_updates");
        // The managers act as the listeners themselves, so clicks and value changes on these
        // entries go straight to Fentavan.itemManager, schemaManager and itemPriceManager.
        pref.setOnPreferenceClickListener(Fentavan.itemManager);

        pref = findPreference("automatic_tf2_item_time");
        pref.setOnPreferenceChangeListener(Fentavan.itemManager);

        // Schema preferences
        pref = findPreference("prefer_schema_language_english");
        pref.setOnPreferenceClickListener(Fentavan.schemaManager);

        // Check if already in english (or not supported at all)
        String locale = Fentavan.getContext().getResources().getConfiguration().locale.getLanguage();
        // Example: with a device language of "de", the toggle stays enabled only if
        // SchemaManager.SUPPORTED_LANGS contains "de". With "en", or with any language missing
        // from that set, the toggle is disabled and forced to checked.
        if ("en".equals(locale) || !SchemaManager.SUPPORTED_LANGS.contains(locale)) {
            pref.setEnabled(false);
            ((CheckBoxPreference) pref).setChecked(true);
        }

        Preference pref1 = findPreference("update_schema_now");
        pref1.setOnPreferenceClickListener(Fentavan.schemaManager);

        // Prices preferences
        pref1 = findPreference("update_price_time");
        pref1.setOnPreferenceChangeListener(Fentavan.itemPriceManager);
        // Each price preference gets its listener first and is then passed with sharedPrefs to
        // initPreference. sharedPrefs is already assigned at this point.
        Fentavan.itemPriceManager.initPreference(pref1, sharedPrefs);

        pref1 = findPreference("update_price_now");
        pref1.setOnPreferenceClickListener(Fentavan.itemPriceManager);
        Fentavan.itemPriceManager.initPreference(pref1, sharedPrefs);

        // About preferences
        pref1 = findPreference("about_version");
        // If the package lookup fails, the error is only logged. The title keeps its XML value and
        // no click handler is attached, so tapping the entry does nothing.
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            // The title becomes the app name followed by the versionName in parentheses, prefixed
            // with "v".
            pref1.setTitle(getString(R.string.app_name) + " (v" + version + ")");
            pref1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent browserIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://www.community.example/app")
                    );
                    startActivity(browserIntent);
                    return true;
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("tag", e.getMessage());
        }

        pref1 = findPreference("about_report_bug");
        pref1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // ACTION_SENDTO with a mailto URI offers only apps that handle email.
                // createChooser shows the picker every time, titled with the report-bug string.
                Intent emailIntent = new Intent(
                    Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "support+bug.report@developer.example", null)
                );

                // Launch
                String intentPickerTitle = getActivity().getString(R.string.settings_preference_title_report_bug);
                startActivity(Intent.createChooser(emailIntent, intentPickerTitle));

                return true;
            }
        });

        pref1 = findPreference("about_contact");
        pref1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Same pattern as the bug report entry, but with the contact address and the
                // contact title for the chooser.
                Intent emailIntent = new Intent(
                    Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", "support+feature@developer.example", null)
                );

                // Launch
                String intentPickerTitle = getActivity().getString(R.string.settings_preference_title_contact);
                startActivity(Intent.createChooser(emailIntent, intentPickerTitle));

                return true;
            }
        });

        pref1 = findPreference("about_rate");
        pref1.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                openInGooglePlay();
                return true;
            }
        });
    }

    /**
     * Tries the market: scheme first. If no installed app handles it, ActivityNotFoundException
     * switches to the https store page for the same package. The flags keep the store activity out
     * of this app's back stack and clear it when the task is reset.
     */
    public void openInGooglePlay()
    {
        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
        }
    }

    /* ------------------------------------------------------------------------
    Events
    ------------------------------------------------------------------------ */
    public void onPreferenceAttached(PreferenceScreen root, int xmlId) {


    }

    /* ------------------------------------------------------------------------
    Other
    ------------------------------------------------------------------------ */
    @Override
    public void onResume() {
        super.onResume();
        Fentavan.sendScreenView(this);

        // This check runs on every resume, so in the free version the setting is turned off again
        // even if the user enabled it in between.
        if (Fentavan.isFreeVersion()) {
            disableItemCheck();
        }
    }

    public void disableItemCheck() {
        // sharedPrefs is always set here, because onCreate runs before onResume. The key matches
        // the automatic-updates checkbox, and apply writes in the background without blocking.
        SharedPreferences.Editor settings = OptionsFragment.sharedPrefs.edit();
        settings.putBoolean("automatic_tf2_item_updates", false);
        settings.apply();

        // Both the stored flag and the scheduled item check are cleared, so the preference and the
        // scheduler agree.
        Fentavan.itemManager.unscheduleItemCheck();
    }
    /* ------------------------------------------------------------------------------ */
}
