package com.appyet.manager;

import com.appyet.metadata.Metadata;

/**
 * App settings that come with the bundled data file.
 */
public class ConfigManager {
    private Metadata metadata;

    public ConfigManager(Metadata metadata) {
        this.metadata = metadata;
    }

    /** 1 = search from the options menu, 2 = the app bar's search box. */
    public int getSearchMode() {
        return metadata.MetadataSetting.SearchMode;
    }
}
