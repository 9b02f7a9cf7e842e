/*
 * Hosts platform preferences inside a support fragment. onCreate makes a PreferenceManager through
 * its hidden constructor, and addPreferencesFromResource inflates XML into that manager's screen
 * through hidden methods. bindPreferences attaches the screen to the fragment's ListView whenever
 * both exist. Because it runs from onCreateView and after each inflate, preferences may be added
 * before or after the view is made.
 */
package co.fentavan.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A support Fragment that shows a PreferenceScreen in a ListView, as the platform's
 * PreferenceFragment does for framework fragments. The platform's PreferenceManager is made and
 * driven through its hidden members, which have no public form.
 */
public class PreferenceListFragment extends Fragment {

    /**
     * Told when a preference screen from XML is attached to the fragment.
     */
    public interface OnPreferenceAttachedListener {
        void onPreferenceAttached(PreferenceScreen root, int xmlId);
    }

    private PreferenceManager mPreferenceManager;
    private ListView mList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            // A failure here ends as IllegalStateException, so the fragment never goes on with a
            // null manager.
            mPreferenceManager = constructor.newInstance(getActivity(), 100);
        } catch (Exception e) {
            throw new IllegalStateException("PreferenceManager could not be made", e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mList = new ListView(getActivity());
        bindPreferences();
        return mList;
    }

    @Override
    public void onDestroyView() {
        // Cleared so that a later addPreferencesFromResource does not bind the screen to a list
        // that has left the window.
        mList = null;
        super.onDestroyView();
    }

    public PreferenceManager getPreferenceManager() {
        return mPreferenceManager;
    }

    public PreferenceScreen getPreferenceScreen() {
        try {
            Method method = PreferenceManager.class.getDeclaredMethod("getPreferenceScreen");
            method.setAccessible(true);
            // The result can be null, which bindPreferences allows for.
            return (PreferenceScreen) method.invoke(mPreferenceManager);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void addPreferencesFromResource(int preferencesResId) {
        try {
            Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource", android.content.Context.class, int.class, PreferenceScreen.class);
            inflate.setAccessible(true);
            // The current screen is passed as the root, so later calls merge the new XML into the
            // existing screen rather than replacing it.
            PreferenceScreen screen = (PreferenceScreen) inflate.invoke(mPreferenceManager, getActivity(), preferencesResId, getPreferenceScreen());
            Method setPreferences = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
            setPreferences.setAccessible(true);
            setPreferences.invoke(mPreferenceManager, screen);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Binding again lets the list show the merged screen; the activity is told only after
        // that, and gets the screen as it is now bound.
        bindPreferences();
        if (getActivity() instanceof OnPreferenceAttachedListener) {
            ((OnPreferenceAttachedListener) getActivity()).onPreferenceAttached(getPreferenceScreen(), preferencesResId);
        }
    }

    public Preference findPreference(CharSequence key) {
        // Needs onCreate to have run, as mPreferenceManager is null before it.
        return mPreferenceManager.findPreference(key);
    }

    private void bindPreferences() {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null && mList != null) {
            screen.bind(mList);
        }
    }
}
