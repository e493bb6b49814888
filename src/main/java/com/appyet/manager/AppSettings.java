package com.appyet.manager;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.data.forum.ModuleInfo;

/**
 * The app's own settings, per module: where the signed-in user's local store lives and the
 * forum endpoint that overrides the bundled one.
 */
public class AppSettings {

    private final SharedPreferences prefs;

    public AppSettings(Context context) {
        prefs = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public String getRealmPath(ModuleInfo module) {
        return prefs.getString("realm_path_" + module.moduleId, null);
    }

    public void setRealmPath(ModuleInfo module, String path) {
        put("realm_path_" + module.moduleId, path);
    }

    public String getRealmFullPath(ModuleInfo module) {
        return prefs.getString("realm_full_path_" + module.moduleId, null);
    }

    public void setRealmFullPath(ModuleInfo module, String path) {
        put("realm_full_path_" + module.moduleId, path);
    }

    /** The endpoint set for this forum module, or null to use the bundled one. */
    public String getForumUrl(long moduleId) {
        return prefs.getString("forum_url_" + moduleId, null);
    }

    public void setForumUrl(long moduleId, String url) {
        put("forum_url_" + moduleId, url);
    }

    private void put(String key, String value) {
        if (value == null) {
            prefs.edit().remove(key).apply();
        } else {
            prefs.edit().putString(key, value).apply();
        }
    }
}
