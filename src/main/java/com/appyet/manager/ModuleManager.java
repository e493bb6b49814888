package com.appyet.manager;

import android.text.TextUtils;

import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.data.Module;
import com.appyet.metadata.Metadata;

import org.json.JSONObject;

import app.base.ui.HomeCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The modules, feeds and feed items of the bundled data file.
 */
public class ModuleManager {
    private Metadata metadata;

    public ModuleManager(Metadata metadata) {
        this.metadata = metadata;
    }

    public List<Module> getModules() {
        return metadata.Modules;
    }

    /** Null when no module has the id. */
    public Module getModule(long moduleId) {
        for (Module module : metadata.Modules) {
            if (module.getModuleId() == moduleId) {
                return module;
            }
        }
        return null;
    }

    public List<Feed> getFeeds(long moduleId) {
        List<Feed> feeds = new ArrayList<>();
        for (Feed feed : metadata.Feeds) {
            if (feed.getModuleId() == moduleId) {
                feeds.add(feed);
            }
        }
        return feeds;
    }

    /** Null when no feed has the id. */
    public Feed getFeed(long feedId) {
        for (Feed feed : metadata.Feeds) {
            if (feed.getFeedId() == feedId) {
                return feed;
            }
        }
        return null;
    }

    /** New item objects on every call, in the data file's order. */
    public List<FeedItem> getFeedItems(long feedId) {
        Feed feed = getFeed(feedId);
        List<FeedItem> items = new ArrayList<>();
        for (int i = 0; i < metadata.FeedItems.length(); i++) {
            JSONObject json = metadata.FeedItems.optJSONObject(i);
            if (json.optLong("FeedId") == feedId) {
                items.add(new FeedItem(json, feed));
            }
        }
        return items;
    }

    /**
     * The home list's rows: the header, the search box, then per module kind a group row and one
     * item per module (type = the module's kind, id = its id, its icon as image).
     */
    public List<HomeCallback.HomeItem> getHomeItems() {
        List<HomeCallback.HomeItem> items = new ArrayList<>();
        items.add(new HomeCallback.HomeItem("_HEADER", 0, null));
        items.add(new HomeCallback.HomeItem("_SEARCH", 0, null));

        List<String> kinds = new ArrayList<>();
        for (Module module : metadata.Modules) {
            if (!kinds.contains(module.getKind())) {
                kinds.add(module.getKind());
            }
        }
        for (String kind : kinds) {
            items.add(new HomeCallback.HomeItem("_GROUP", 0, metadata.GroupTitles.get(kind)));
            for (Module module : metadata.Modules) {
                if (!module.getKind().equals(kind)) {
                    continue;
                }
                HomeCallback.HomeItem item = new HomeCallback.HomeItem(kind, module.getModuleId(), module.getName());
                item.imageUrls = TextUtils.isEmpty(module.getIcon()) ? null : Collections.singletonList(module.getIcon());
                items.add(item);
            }
        }
        return items;
    }
}
