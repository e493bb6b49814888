package app.callback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appyet.activity.MainActivity;

/**
 * Handed to MainActivity by the tab host fragment that is showing, so that back first pops that
 * host's own child back stack.
 */
public class FragmentCallback {

    private final Fragment fragment;

    public FragmentCallback(MainActivity activity, Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Returns true when back was used up by popping the host's child back stack.
     */
    public boolean onBackPressed() {
        if (!fragment.isAdded()) {
            return false;
        }
        FragmentManager fm = fragment.getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
            return true;
        }
        return false;
    }
}
