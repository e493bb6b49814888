package com.appyet.data;

import org.json.JSONObject;

/**
 * A feed of a feed module, as the bundled data file lists it.
 */
public class Feed {
    private Long feedId;
    private Long moduleId;
    private String title;
    private String favIcon;
    private boolean isModuleImageDefault;
    private boolean isShowPublisher;
    private boolean isShowPubDate;

    public Feed(JSONObject json) {
        feedId = json.optLong("Id");
        moduleId = json.optLong("ModuleId");
        title = json.optString("Title");
        favIcon = json.optString("FavIcon", null);
        isModuleImageDefault = json.optBoolean("IsModuleImageDefault");
        isShowPublisher = json.optBoolean("IsShowPublisher");
        isShowPubDate = json.optBoolean("IsShowPubDate");
    }

    public Long getFeedId() {
        return feedId;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public String getTitle() {
        return title;
    }

    public String getFavIcon() {
        return favIcon;
    }

    /** Whether an item without its own image shows the feed's or module's icon. */
    public boolean getIsModuleImageDefault() {
        return isModuleImageDefault;
    }

    public boolean getIsShowPublisher() {
        return isShowPublisher;
    }

    public boolean getIsShowPubDate() {
        return isShowPubDate;
    }
}
