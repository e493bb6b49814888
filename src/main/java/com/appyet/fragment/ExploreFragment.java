/*
 * Builds this fragment's rows: three fixed rows (header, search box and the module name), then one
 * row per feed of the module read from ARG_MODULE_ID. A click listener passes the tapped row to
 * openFeed, which ignores the fixed rows. For a feed row it moves the selection mark, records the
 * feed id, and replaces the main frame with a FeedItemListFragment for that feed. Because the
 * transaction goes on the back stack, Back brings this fragment back and rebuilds its view, and
 * selectedFeedId marks the same feed again.
 */
package com.appyet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.Module;
import com.appyet.view.ItemClickSupport;
import com.learn.nepali.to.english.R;

import app.base.ui.ExploreCallback;
import app.core.constant.Constants;
import app.home.list.ExploreListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A feed module's feeds: header, search box, the module's name, then one row per feed. Tapping a
 * feed marks it selected and opens its items in the main frame (with back stack).
 */
public class ExploreFragment extends Fragment implements ExploreCallback {
    public static final String ARG_MODULE_ID = "ARG_MODULE_ID";

    /** Regular rows of this list stand for feeds. */
    public static final String TYPE_FEED = "feed";

    public ExploreListAdapter adapter;
    private long moduleId;
    /** The feed opened last; kept while the fragment waits on the back stack. */
    private long selectedFeedId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.explore_fragment, container, false);
        ApplicationContext appContext = (ApplicationContext) requireActivity().getApplicationContext();
        // requireArguments throws if the fragment was created without arguments; a missing key
        // reads as 0.
        moduleId = requireArguments().getLong(ARG_MODULE_ID);
        Module module = appContext.moduleManager.getModule(moduleId);

        // The fixed rows carry id 0, and only the group row has text, the module's name.
        List<ExploreCallback.ExploreItem> items = new ArrayList<>();
        items.add(new ExploreCallback.ExploreItem("_HEADER", 0, null));
        items.add(new ExploreCallback.ExploreItem("_SEARCH", 0, null));
        items.add(new ExploreCallback.ExploreItem("_GROUP", 0, module.getName()));
        for (Feed feed : appContext.moduleManager.getFeeds(moduleId)) {
            ExploreCallback.ExploreItem item = new ExploreCallback.ExploreItem(TYPE_FEED, feed.getFeedId(), feed.getTitle());
            item.imageUrls = appContext.getFeedIconUrls(module, feed, Constants.ImageSize.Small);
            // Feed ids are Long and selectedFeedId is long, so this compares numbers. Before any
            // tap selectedFeedId is 0, and no row is marked unless a feed has id 0.
            item.selected = feed.getFeedId() == selectedFeedId;
            items.add(item);
        }

        RecyclerView recyclerView = view.findViewById(R.id.explore_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ExploreListAdapter(appContext, this, items, R.layout.home_list_item);
        recyclerView.setAdapter(adapter);
        ItemClickSupport.addTo(recyclerView, new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The row at the clicked position of the adapter's list, which may be a fixed row.
                openFeed(adapter.getItem(position));
            }
        });
        return view;
    }

    private void openFeed(ExploreCallback.ExploreItem item) {
        // Header, search and group rows do nothing on a tap.
        if (!TYPE_FEED.equals(item.type)) {
            return;
        }
        // Clears the mark on any other selected row and redraws each one, so the old row loses its
        // highlight without rebinding the whole list.
        for (ExploreCallback.ExploreItem other : adapter.getItems()) {
            if (other.selected && other != item) {
                other.selected = false;
                adapter.refreshItem(other);
            }
        }
        item.selected = true;
        adapter.refreshItem(item);
        // Saved so a view rebuilt after Back marks the same feed.
        selectedFeedId = item.id;

        Bundle args = new Bundle();
        args.putLong(FeedItemListFragment.ARG_MODULE_ID, moduleId);
        args.putLong(FeedItemListFragment.ARG_FEED_ID, item.id);
        FeedItemListFragment fragment = new FeedItemListFragment();
        fragment.setArguments(args);
        // replace removes this fragment's view from main_content, and addToBackStack(null) lets
        // Back undo the transaction and restore this fragment.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.main_content, fragment)
                .addToBackStack(null)
                .commit();
    }
}
