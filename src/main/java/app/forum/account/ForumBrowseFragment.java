/*
 * Lists the root forums of a forum module ("ModuleId"), or the sub-forums of "ForumId" when that
 * argument is set. LoadForumsTask loads the module's forum list once; tapping a forum with
 * sub-forums opens another ForumBrowseFragment for it, and tapping any other forum opens its
 * topics in a ForumTopicFragment. Either replaces this fragment in the parent's
 * forum_browse_root_frame with a back stack entry, so back returns here.
 */
package app.forum.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.core.constant.Constants.DisplayMode;
import app.core.data.forum.ForumInfo;
import app.core.data.forum.ModuleInfo;
import app.core.helper.BackgroundTask;

import com.appyet.context.ApplicationContext;
import com.learn.nepali.to.english.R;

import java.util.ArrayList;
import java.util.List;

public class ForumBrowseFragment extends Fragment {

    private ApplicationContext appContext;
    private long moduleId;
    private String forumId;
    private ModuleInfo moduleInfo;
    private ListView listView;
    private TextView emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_browse_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        moduleId = getArguments().getLong("ModuleId");
        forumId = getArguments().getString("ForumId", ForumInfo.ROOT);
        moduleInfo = appContext.forumManager.getModule(moduleId);

        listView = view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openForum((ForumInfo) parent.getItemAtPosition(position));
            }
        });

        new LoadForumsTask().execute();
    }

    /** The forums whose parent is the given forum. */
    private List<ForumInfo> getChildren(String parentId) {
        List<ForumInfo> children = new ArrayList<>();
        if (moduleInfo.forums == null)
            return children;
        for (ForumInfo forum : moduleInfo.forums) {
            if (parentId.equals(forum.parentId)) {
                children.add(forum);
            }
        }
        return children;
    }

    // Replaces this fragment in the parent's root frame with the forum's sub-forums or topics
    private void openForum(ForumInfo forum) {
        Fragment fragment;
        Bundle arguments = new Bundle();
        if (!getChildren(forum.id).isEmpty()) {
            fragment = new ForumBrowseFragment();
            arguments.putLong("ModuleId", moduleId);
            arguments.putString("ForumId", forum.id);
        } else {
            fragment = new ForumTopicFragment();
            arguments.putLong("ARG_MODULE_ID", moduleId);
            arguments.putString("ARG_FORUM_ID", forum.id);
            arguments.putSerializable("ARG_DISPLAY_MODE", DisplayMode.Browse);
        }
        fragment.setArguments(arguments);

        String tag = fragment.getClass().getSimpleName();
        FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.forum_browse_root_frame, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    /**
     * Loads the forum config and the forum list when the module has none yet, signing the
     * session in with the stored credentials first as ForumTopicFragment does, then shows the
     * children of forumId. The module keeps the list, so later views of it do not fetch again.
     */
    private class LoadForumsTask extends BackgroundTask<Void, Void, Void> {

        @Override
        public Void doInBackground(Void... params) {
            if (moduleInfo.config == null) {
                appContext.forumManager.loadConfig(moduleId);
            }
            if (moduleInfo.userForums == null) {
                if (!appContext.forumManager.isSignedIn()) {
                    appContext.forumManager.signIn(appContext.credentialStore.getUserName(moduleInfo), appContext.credentialStore.getPassword(moduleInfo));
                }
                appContext.forumManager.loadForums(moduleId);
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            if (getView() == null)
                return;

            final List<ForumInfo> forums = getChildren(forumId);
            final int layout = appContext.themeManager.isDarkTheme() ? R.layout.forum_browse_item_card_dark : R.layout.forum_browse_item_card_light;
            listView.setAdapter(new ArrayAdapter<ForumInfo>(getActivity(), layout, R.id.title, forums) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    ((TextView) view.findViewById(R.id.title)).setText(getItem(position).name);
                    return view;
                }
            });
            emptyView.setVisibility(forums.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
