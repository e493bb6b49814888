package com.appyet.data;

import org.json.JSONObject;

/**
 * A module of the app, as the bundled data file lists it: a feed module (its layout is the view
 * style of its item list) or the forum module (its url is the bundled forum endpoint).
 */
public class Module {
    private Long moduleId;
    private String name;
    private String kind;
    private String layout;
    private String icon;
    private String url;

    public Module(JSONObject json) {
        moduleId = json.optLong("Id");
        name = json.optString("Name");
        kind = json.optString("Kind");
        layout = json.optString("Layout", null);
        icon = json.optString("Icon", null);
        url = json.optString("Url", null);
    }

    public Long getModuleId() {
        return moduleId;
    }

    public String getName() {
        return name;
    }

    /** "feed" or "forum". */
    public String getKind() {
        return kind;
    }

    /** The view style of a feed module's item list, e.g. "LIST" or "CARD_MAGAZINE". */
    public String getLayout() {
        return layout;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }
}
