/*
 * Hosts a single child ForumBrowseFragment inside its own root frame and passes it the module id
 * this fragment received. onCreate caches the application context. onCreateView reads "ModuleId"
 * and inflates the frame. onActivityCreated posts a task that adds the child only when no child
 * tagged "ForumBrowseFragment" exists yet. onResume hands the hosting MainActivity a new
 * FragmentCallback built from that activity and this fragment.
 */
package app.forum.account;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.callback.FragmentCallback;
import app.util.ErrorLogger;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.learn.nepali.to.english.R;

public class ForumBrowseHostFragment extends Fragment {

    private ApplicationContext appContext;
    /**
     * Set in onCreateView, which runs before onActivityCreated, so the value is ready when the
     * posted task copies it into the child's arguments.
     */
    private long moduleId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {

            // Setup fragments

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The host may already be detached when the runnable finally runs, and its
                    // child fragment manager must not be used then.
                    if (!isAdded()) return;
                    Fragment forumBrowseFragment = getChildFragmentManager().findFragmentByTag("ForumBrowseFragment");
                    // Looking the child up by tag first keeps a second copy from being added when
                    // the child manager already holds a restored or retained one.
                    if (forumBrowseFragment == null) {
                        forumBrowseFragment = new ForumBrowseFragment();

                        Bundle bundle = new Bundle();
                        bundle.putLong("ModuleId", moduleId);
                        forumBrowseFragment.setArguments(bundle);
                        forumBrowseFragment.setRetainInstance(true);

                        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                        // The tag must match the lookup string used above, or every run would add
                        // another child.
                        ft.replace(R.id.forum_browse_root_frame, forumBrowseFragment, "ForumBrowseFragment");
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.commit();
                    }
                }
            }, 0);


        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Bundle.getLong returns 0 when the key is absent.
        moduleId = getArguments().getLong("ModuleId");
        View view = inflater.inflate(R.layout.forum_browse_root, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            setMenuVisibility(true);

            MainActivity mainActivity = (MainActivity) getActivity();
            // The cast fails unless the host is a MainActivity; that exception is caught and
            // logged below.
            mainActivity.setFragmentCallback(new FragmentCallback(mainActivity, this));
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
}
