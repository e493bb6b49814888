package com.appyet.metadata;

import android.content.Context;

import com.appyet.data.Feed;
import com.appyet.data.Module;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The bundled data file, assets/metadata.json: settings, theme colours, modules, feeds and feed
 * items. The managers read their parts from here.
 */
public class Metadata {

    public static class MetadataSetting {
        public boolean IsAutoPlayGif;
        /** 1 = search from the options menu, 2 = the app bar's search box. */
        public int SearchMode;
        /** 2 when feed lists sit below a tab bar. */
        public int ListSource;
        /** A name of Constants.ArticleListStyle. */
        public String ArticleListStyle;
    }

    /** Colours as "#RRGGBB" strings. */
    public static class ThemeSetting {
        public String ActionBarBgColor;
        public String FloatActionButtonBgColor;
        public String AccentColor;
        public String PrimaryColor;
        public String PrimaryTextColor;
        public String ProgressColor;
        public String DownloadedColor;
        public boolean IsDarkTheme;
    }

    public MetadataSetting MetadataSetting = new MetadataSetting();
    public ThemeSetting ThemeSetting = new ThemeSetting();
    /** The home list's group title per module kind. */
    public Map<String, String> GroupTitles = new HashMap<>();
    public List<Module> Modules = new ArrayList<>();
    public List<Feed> Feeds = new ArrayList<>();
    /** Kept as JSON: ModuleManager builds fresh items on every load. */
    public JSONArray FeedItems;

    public Metadata(Context context) {
        try {
            InputStream in = context.getAssets().open("metadata.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));

            JSONObject settings = json.getJSONObject("Settings");
            MetadataSetting.IsAutoPlayGif = settings.getBoolean("IsAutoPlayGif");
            MetadataSetting.SearchMode = settings.getInt("SearchMode");
            MetadataSetting.ListSource = settings.getInt("ListSource");
            MetadataSetting.ArticleListStyle = settings.getString("ArticleListStyle");

            JSONObject theme = json.getJSONObject("Theme");
            ThemeSetting.ActionBarBgColor = theme.getString("ActionBarBgColor");
            ThemeSetting.FloatActionButtonBgColor = theme.getString("FloatActionButtonBgColor");
            ThemeSetting.AccentColor = theme.getString("AccentColor");
            ThemeSetting.PrimaryColor = theme.getString("PrimaryColor");
            ThemeSetting.PrimaryTextColor = theme.getString("PrimaryTextColor");
            ThemeSetting.ProgressColor = theme.getString("ProgressColor");
            ThemeSetting.DownloadedColor = theme.getString("DownloadedColor");
            ThemeSetting.IsDarkTheme = theme.getBoolean("IsDarkTheme");

            JSONObject groups = json.getJSONObject("GroupTitles");
            JSONArray kinds = groups.names();
            for (int i = 0; i < kinds.length(); i++) {
                GroupTitles.put(kinds.getString(i), groups.getString(kinds.getString(i)));
            }

            JSONArray modules = json.getJSONArray("Modules");
            for (int i = 0; i < modules.length(); i++) {
                Modules.add(new Module(modules.getJSONObject(i)));
            }
            JSONArray feeds = json.getJSONArray("Feeds");
            for (int i = 0; i < feeds.length(); i++) {
                Feeds.add(new Feed(feeds.getJSONObject(i)));
            }
            FeedItems = json.getJSONArray("FeedItems");
        } catch (Exception ex) {
            // The file ships with the app, so a broken one is a build fault.
            throw new IllegalStateException("assets/metadata.json cannot be read", ex);
        }
    }
}
