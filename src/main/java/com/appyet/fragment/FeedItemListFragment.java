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
import com.appyet.data.FeedItem;
import com.appyet.data.Module;
import com.learn.nepali.to.english.R;

import app.home.list.FeedItemAdapter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A feed's items in its module's view style, below a header row and with an ad row after every
 * AD_INTERVAL items.
 */
public class FeedItemListFragment extends Fragment {
    public static final String ARG_MODULE_ID = "ARG_MODULE_ID";
    public static final String ARG_FEED_ID = "ARG_FEED_ID";
    public static final int AD_INTERVAL = 2;

    public FeedItemAdapter adapter;
    private ApplicationContext appContext;
    private long feedId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feeditem_list_fragment, container, false);
        appContext = (ApplicationContext) requireActivity().getApplicationContext();
        long moduleId = requireArguments().getLong(ARG_MODULE_ID);
        feedId = requireArguments().getLong(ARG_FEED_ID);
        Module module = appContext.moduleManager.getModule(moduleId);

        Hashtable<Long, Feed> feedsById = new Hashtable<>();
        for (Feed feed : appContext.moduleManager.getFeeds(moduleId)) {
            feedsById.put(feed.getFeedId(), feed);
        }
        Hashtable<Long, Module> moduleById = new Hashtable<>();
        for (Module m : appContext.moduleManager.getModules()) {
            moduleById.put(m.getModuleId(), m);
        }

        // CARD styles draw each item as a card with a wide image, the others as a list row; an
        // item with three images gets the three-image card in every style.
        String viewStyle = module.getLayout();
        int itemLayoutId = viewStyle.startsWith("CARD") ? R.layout.feeditem_card_magazine : R.layout.feeditem_card_list;
        adapter = new FeedItemAdapter(appContext, loadRows(), module, feedsById, moduleById, itemLayoutId,
                R.layout.feeditem_card_thumbs, 0, false, true, viewStyle, false, AD_INTERVAL + 1);

        RecyclerView recyclerView = view.findViewById(R.id.feeditem_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        return view;
    }

    /** The list rows: null for the header at 0, the items, and null for an ad between groups. */
    private List<FeedItem> loadRows() {
        List<FeedItem> rows = new ArrayList<>();
        rows.add(null);
        List<FeedItem> items = appContext.moduleManager.getFeedItems(feedId);
        for (int i = 0; i < items.size(); i++) {
            if (i > 0 && i % AD_INTERVAL == 0) {
                rows.add(null);
            }
            rows.add(items.get(i));
        }
        return rows;
    }
}
