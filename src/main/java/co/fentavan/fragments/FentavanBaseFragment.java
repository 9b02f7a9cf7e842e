/*
 * Base fragment that reports a screen view through Fentavan.sendScreenView on every resume. It
 * also gives subclasses helpers to set the host activity's action bar title and to forward
 * analytics events with the host activity attached.
 */
package co.fentavan.fragments;

import co.fentavan.Fentavan;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;

public class FentavanBaseFragment extends SherlockFragment {

    /* ------------------------------------------------------------------------
    Other
    ------------------------------------------------------------------------ */
    @Override
    public void onResume() {
        super.onResume();
        Fentavan.sendScreenView(this);
    }

    /**
     * The host is cast to SherlockFragmentActivity, so this only works while the fragment is
     * attached to such an activity.
     */
    public void setTitle(int resId) {
        ((SherlockFragmentActivity) getActivity())
                .getSupportActionBar().setTitle(resId);
    }

    public void sendEvent(String category, String action, String label, long value) {
        Fentavan.sendEvent(getSherlockActivity(), category, action, label, value);
    }
}
