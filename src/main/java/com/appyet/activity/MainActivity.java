/*
 * Runs the start screen: a home list of modules that the search row filters, and, once a module is
 * tapped, that module's screens in main_content. A forum module shows six bottom-bar tabs, each
 * mapped by index to a browse host, a topic-list host or the account screen; other modules get an
 * ExploreFragment. openModule is the state that the tab listener, back handling and refreshModule
 * all check, and closeModule clears it and brings the home list back. Hosted fragments register a
 * FragmentCallback so back reaches them first.
 */
package com.appyet.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ui.HomeCallback;
import app.callback.FragmentCallback;
import app.core.constant.Constants.DisplayMode;
import app.core.data.forum.ForumItem;
import app.core.service.ForumService;
import app.forum.account.ForumAccountFragment;
import app.forum.account.ForumBrowseHostFragment;
import app.forum.account.ForumTopicFragment;
import app.forum.account.ForumTopicHostFragment;
import app.home.list.HomeListAdapter;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.appyet.fragment.ExploreFragment;
import com.appyet.view.ItemClickSupport;
import com.google.android.material.tabs.TabLayout;
import com.learn.nepali.to.english.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The start screen: the home list of modules. A feed module opens its explore list; a forum
 * module opens its tabs (forums, topic lists, account) above the bottom bar.
 */
public class MainActivity extends AppCompatActivity implements ForumTopicFragment.TopicOpenListener {

    /**
     * Tab i is built from TAB_TITLES[i] and shown by showTab through TAB_MODES[i], so both arrays
     * must keep the same length and order.
     */
    private static final int[] TAB_TITLES = {R.string.tab_forums, R.string.tab_subscribed, R.string.tab_unread,
            R.string.tab_latest, R.string.tab_participated, R.string.account};
    /**
     * A null mode marks a tab that is not a topic list: index 0 becomes the forum browser, and the
     * other null, index 5, becomes the account screen.
     */
    private static final DisplayMode[] TAB_MODES = {null, DisplayMode.Subscribed, DisplayMode.Unread,
            DisplayMode.Timeline, DisplayMode.Participated, null};

    private ApplicationContext appContext;
    private Toolbar toolbar;
    private RecyclerView homeList;
    private HomeListAdapter homeAdapter;
    private List<HomeCallback.HomeItem> homeItems;
    /**
     * Set by the visible host fragment in its onResume; onBackPressed asks it first, and
     * closeModule drops it.
     */
    private FragmentCallback fragmentCallback;
    /** The module whose screens are shown; null while the home list shows. */
    private Module openModule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appContext = (ApplicationContext) getApplicationContext();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The bottom bar is kept on the shared application context, and refreshModule reads the
        // selected tab back from there.
        appContext.bottomBar = findViewById(R.id.bottom_bar);
        for (int title : TAB_TITLES) {
            appContext.bottomBar.addTab(appContext.bottomBar.newTab().setText(title));
        }
        // Tab selection while no module is open is ignored by showTab.
        appContext.bottomBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // homeItems keeps the full list that search filters; the adapter is handed its own copy,
        // so filtering never shrinks homeItems.
        homeItems = appContext.moduleManager.getHomeItems();
        homeAdapter = new HomeListAdapter(appContext, new HomeCallback() {
            @Override
            public void onSearch(String query) {
                search(query);
            }
        }, new ArrayList<>(homeItems), R.layout.home_list_item, false, appContext.themeManager.isDarkTheme());
        homeList = findViewById(R.id.home_list);
        // set background based on theme
        homeList.setBackgroundColor(getResources().getColor(appContext.themeManager.isDarkTheme() ? R.color.main_background_dark : R.color.main_background_light));
        homeList.setLayoutManager(new LinearLayoutManager(this));
        homeList.setAdapter(homeAdapter);
        ItemClickSupport.addTo(homeList, new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A row whose id names no module gives null, and the click is ignored.
                Module module = appContext.moduleManager.getModule(homeAdapter.getItem(position).id);
                if (module != null) {
                    openModule(module);
                }
            }
        });
    }

    /**
     * Shows the module rows whose title holds the query; a null query shows them all. The header,
     * search and group rows always stay.
     */
    private void search(String query) {
        List<HomeCallback.HomeItem> shown = new ArrayList<>();
        for (HomeCallback.HomeItem item : homeItems) {
            // Types starting with "_" mark the rows kept whatever the query is. Both sides are
            // lowercased in the default locale, so the query "news" matches the title "Daily
            // News".
            if (query == null || item.type.startsWith("_")
                    || item.title.toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
                shown.add(item);
            }
        }
        homeAdapter.setItems(shown);
    }

    private void openModule(Module module) {
        openModule = module;
        getSupportActionBar().setTitle(module.getName());
        if ("forum".equals(module.getKind())) {
            appContext.bottomBar.show();
            TabLayout.Tab first = appContext.bottomBar.getTabAt(0);
            // Selecting an already selected tab only fires onTabReselected, which does nothing, so
            // the first tab's screen is shown directly here.
            if (first.isSelected()) {
                showTab(0);
            } else {
                first.select();
            }
        } else {
            Fragment fragment = new ExploreFragment();
            Bundle args = new Bundle();
            args.putLong("ARG_MODULE_ID", module.getModuleId());
            fragment.setArguments(args);
            showScreen(fragment);
        }
    }

    private void showTab(int index) {
        if (openModule == null) {
            return;
        }
        Fragment fragment;
        Bundle args = new Bundle();
        // Index 0 must be tested before TAB_MODES, which is null there too. The browse host takes
        // its id under "ModuleId", unlike the other two screens.
        if (index == 0) {
            fragment = new ForumBrowseHostFragment();
            args.putLong("ModuleId", openModule.getModuleId());
        } else if (TAB_MODES[index] == null) {
            fragment = new ForumAccountFragment();
            args.putLong("ARG_MODULE_ID", openModule.getModuleId());
        } else {
            fragment = new ForumTopicHostFragment();
            args.putLong("ARG_MODULE_ID", openModule.getModuleId());
            args.putSerializable("ARG_DISPLAY_MODE", TAB_MODES[index]);
        }
        fragment.setArguments(args);
        showScreen(fragment);
    }

    /**
     * replace drops the previous module screen without a back stack entry, so back never returns
     * to an earlier tab.
     */
    private void showScreen(Fragment fragment) {
        homeList.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment).commit();
    }

    /**
     * Clearing openModule makes later tab selections show nothing, and dropping the callback stops
     * back from reaching the removed host.
     */
    private void closeModule() {
        openModule = null;
        fragmentCallback = null;
        FragmentManager fm = getSupportFragmentManager();
        Fragment shown = fm.findFragmentById(R.id.main_content);
        if (shown != null) {
            fm.beginTransaction().remove(shown).commit();
        }
        appContext.bottomBar.hide();
        homeList.setVisibility(View.VISIBLE);
        getSupportActionBar().setTitle(R.string.app_name);
    }

    @Override
    public void onBackPressed() {
        // When the hosted fragment consumes back, for example by popping its child stack, nothing
        // else happens.
        if (fragmentCallback != null && fragmentCallback.onBackPressed()) {
            return;
        }
        // With a module open and an empty activity back stack, back leaves the module for the home
        // list instead of finishing the activity.
        if (openModule != null && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            closeModule();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3 = sign in, 7 = sign up: the module's screens show the new user.
        if ((requestCode == 3 || requestCode == 7) && openModule != null) {
            refreshModule(true, false, openModule.getModuleId());
        }
    }

    /**
     * Shows the forum module's current tab anew, or goes back to the home list.
     */
    public void refreshModule(boolean reload, boolean close, long moduleId) {
        // Calls for any module other than the open one are ignored. close wins over reload.
        if (openModule == null || openModule.getModuleId() != moduleId) {
            return;
        }
        if (close) {
            closeModule();
        } else if (reload) {
            // Builds a new fragment for the selected tab, so its screen loads from scratch.
            showTab(appContext.bottomBar.getSelectedTabPosition());
        }
    }

    public void setFragmentCallback(FragmentCallback fragmentCallback) {
        this.fragmentCallback = fragmentCallback;
    }

    public boolean isToolbarShown() {
        return toolbar.getVisibility() == View.VISIBLE;
    }

    /**
     * sender is not used; only the toolbar's visibility changes.
     */
    public void hideToolbar(Object sender) {
        toolbar.setVisibility(View.GONE);
    }

    public void showToolbar(Object sender) {
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void openTopic(Long moduleId, String forumId, String topicId) {
        openTopicPage(this, moduleId, forumId, topicId);
    }

    /**
     * Opens the web page of the topic that the list stored as the selected item.
     */
    public static void openTopicPage(Activity activity, long moduleId, String forumId, String topicId) {
        // The list must have stored the selected item in forumState before this runs; its
        // announcement flag picks the announcement address. For a module url ending in "/api",
        // forum 12 and topic 345, the address is that url without its last segment plus
        // "/forum/12/topic/345".
        ApplicationContext appContext = (ApplicationContext) activity.getApplicationContext();
        ForumItem item = appContext.forumState.selectedItem;
        String url = ForumService.getTopicUrl(appContext.forumManager.getModule(moduleId), topicId, item.title, forumId, item.announcement);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
