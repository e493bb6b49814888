/*
 * Hosts the ForumTopicFragment of one topic-mode tab (Subscribed, Unread, Latest, Participated)
 * and passes it this fragment's arguments ("ARG_MODULE_ID", "ARG_DISPLAY_MODE"). Its layout
 * offers both forum_topic_root_frame and forum_browse_root_frame, the two frames
 * ForumTopicFragment.openForum opens a forum in. onResume hands the hosting MainActivity a
 * FragmentCallback, so back pops this host's child back stack.
 */
package app.forum.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.callback.FragmentCallback;

import com.appyet.activity.MainActivity;
import com.learn.nepali.to.english.R;

public class ForumTopicHostFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_topic_host, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A restored child manager already holds the list.
        if (getChildFragmentManager().findFragmentByTag("ForumTopicFragment") == null) {
            ForumTopicFragment fragment = new ForumTopicFragment();
            fragment.setArguments(new Bundle(getArguments()));
            getChildFragmentManager().beginTransaction()
                    .add(R.id.forum_topic_root_frame, fragment, "ForumTopicFragment")
                    .commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setFragmentCallback(new FragmentCallback(mainActivity, this));
    }
}
