/*
 * Builds the app's shared objects once in onCreate. Screens reach them by casting
 * getApplicationContext() to this class. Metadata is created first, because the theme, config,
 * preferences and module managers are each built from it, and the forum manager is given this
 * object. The class also forces every startActivity call onto a new task and chooses which icon
 * urls a feed row tries.
 */
package com.appyet.context;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.core.text.TextUtilsCompat;

import app.ads.AdLoader;
import app.analytics.EventTracker;
import app.core.constant.Constants;
import app.core.data.forum.ForumState;
import app.core.service.ForumManager;

import com.appyet.data.Feed;
import com.appyet.data.Module;
import com.appyet.exoplayer.ExoDownLoadManger;
import com.appyet.manager.AppSettings;
import com.appyet.manager.ConfigManager;
import com.appyet.manager.CredentialStore;
import com.appyet.manager.ModuleManager;
import com.appyet.manager.Preferences;
import com.appyet.manager.ThemeManager;
import com.appyet.metadata.Metadata;
import com.appyet.view.BottomBar;
import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The application object: it owns every object the screens share, built once from the bundled
 * data file (assets/metadata.json) and the app's SharedPreferences.
 */
public class ApplicationContext extends Application {

    /**
     * These fields stay null until onCreate assigns them; the fields with initialisers below exist
     * as soon as the object is constructed.
     */
    public Metadata metadata;
    public ThemeManager themeManager;
    public ConfigManager configManager;
    public Preferences preferences;
    public ModuleManager moduleManager;
    public AppSettings appSettings;
    public CredentialStore credentialStore;
    public ForumManager forumManager;
    public ForumState forumState = new ForumState();
    public EventTracker eventTracker = new EventTracker();
    public AdLoader featuredMagazineAdLoader = new AdLoader();
    public AdLoader featuredListAdLoader = new AdLoader();
    public AdLoader magazineAdLoader = new AdLoader();
    public AdLoader listAdLoader = new AdLoader();
    /** Set by MainActivity while it shows a forum module's tabs. */
    public BottomBar bottomBar;
    /** 2 when the feed list sits below a tab bar. */
    public int listSource;
    public Long playingFeedItemId;
    /** 1 while the playing item plays. */
    public int playState;

    @Override
    public void onCreate() {
        super.onCreate();
        // Fresco and the download holder are set up before anything else, so images can load and
        // ExoDownLoadManger's tracker is non-null from here on.
        Fresco.initialize(this);
        ExoDownLoadManger.init(this);
        metadata = new Metadata(this);
        // listSource starts as the metadata setting, but it is a public field, so screens may
        // change it later.
        listSource = metadata.MetadataSetting.ListSource;
        themeManager = new ThemeManager(this, metadata);
        configManager = new ConfigManager(metadata);
        preferences = new Preferences(metadata);
        moduleManager = new ModuleManager(metadata);
        appSettings = new AppSettings(this);
        credentialStore = new CredentialStore(this);
        forumManager = new ForumManager(this);
    }

    @Override
    public void startActivity(Intent intent) {
        // An activity started from a non-activity context must carry FLAG_ACTIVITY_NEW_TASK, or
        // Android refuses to start it. The flag is added to the caller's own intent object.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        super.startActivity(intent);
    }

    public boolean isRtl() {
        // Decides from the default locale, not from any view's configuration.
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * The icons to try for a feed, best first: its own favicon, then its module's icon.
     */
    public List<String> getFeedIconUrls(Module module, Feed feed, Constants.ImageSize size) {
        // Null objects and empty strings are skipped, so the list may be empty. For example, a
        // feed with no favicon in a module with an icon gives a list holding just the module icon.
        List<String> urls = new ArrayList<>();
        if (feed != null && !TextUtils.isEmpty(feed.getFavIcon())) {
            urls.add(feed.getFavIcon());
        }
        if (module != null && !TextUtils.isEmpty(module.getIcon())) {
            urls.add(module.getIcon());
        }
        return urls;
    }
}
