/*
 * Walks the feed screens that taps on MainActivity's home list open, using the bundled data file:
 * a module's explore list, then a feed's item list. openExplore taps the module's row, and
 * openFeed then taps a row of the explore list. shown reads whichever fragment is in the main
 * content frame after the taps. Each tap idles the main looper before and after it, so the list
 * has been laid out and the fragment change has run. One test first writes downloads into the
 * download index, so the media rows can show them.
 */
package com.appyet.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadProgress;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.learn.nepali.to.english.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.base.ui.HomeCallback;
import app.home.list.ExploreListAdapter;
import app.home.list.FeedItemAdapter;
import app.home.list.HomeListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The explore list and a feed's item list, reached by taps from MainActivity's home list, on the
 * bundled data file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class FeedScreensTest {
    private MainActivity activity;
    private ApplicationContext app;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        app = (ApplicationContext) activity.getApplicationContext();
    }

    /**
     * Module 1 lists two feeds under its group row.
     */
    @Test
    public void exploreListsTheModuleFeedsAndMarksTheOpenedOne() {
        ExploreFragment explore = openExplore(1);
        List<String> titles = new ArrayList<>();
        for (HomeCallback.HomeItem item : explore.adapter.getItems()) {
            titles.add(item.type + ":" + item.title);
        }
        // The explore list starts with underscore-typed rows for the header, the search box and
        // the group, so the feeds sit at positions 3 and 4.
        assertEquals("[_HEADER:null, _SEARCH:null, _GROUP:Nepali News, feed:Kathmandu Daily, feed:Word of the Day]", titles.toString());
        // The feed's favicon first, then the module icon.
        assertEquals("[http://127.0.0.1:8080/icons/daily.png, http://127.0.0.1:8080/icons/news.png]", explore.adapter.getItem(3).imageUrls.toString());

        // Position 4 is Word of the Day; tapping it replaces the explore list with that feed's
        // items.
        tap(explore, R.id.explore_list, 4);
        FeedItemListFragment feedList = (FeedItemListFragment) shown();
        assertEquals("Namaste - Hello", feedList.adapter.getItem(1).getTitle());
        assertEquals(3, feedList.adapter.getItemCount());

        activity.onBackPressed();
        idle();
        // After going back, the feed that was opened carries a check mark badge, and the other
        // feed's badge stays empty.
        assertEquals("√", badge(list(shown(), R.id.explore_list), 4).getText().toString());
        assertEquals(View.VISIBLE, badge(list(shown(), R.id.explore_list), 4).getVisibility());
        assertEquals("", badge(list(shown(), R.id.explore_list), 3).getText().toString());

        // a row rebound to a feed without icons shows no earlier image
        ExploreListAdapter.ItemViewHolder row = (ExploreListAdapter.ItemViewHolder) list(shown(), R.id.explore_list).findViewHolderForAdapterPosition(3);
        assertEquals(View.VISIBLE, row.thumbView.getVisibility());
        explore.adapter.getItem(3).imageUrls = null;
        explore.adapter.onBindViewHolder(row, 3);
        assertEquals(View.GONE, row.thumbView.getVisibility());
    }

    @Test
    public void feedListShowsHeaderItemsAndAdRowInTheirViewTypes() {
        FeedItemListFragment feedList = openFeed(1, 3);
        RecyclerView list = list(feedList, R.id.feeditem_list);
        // [header, three-image item, item, ad, item]
        int[] types = {-1, 5, 17, 0, 17};
        for (int i = 0; i < types.length; i++) {
            assertEquals(types[i], list.findViewHolderForAdapterPosition(i).getItemViewType());
        }
        FeedItemAdapter.ItemViewHolder first = item(list, 1);
        assertEquals("Monsoon arrives early in the valley", first.title.getText().toString());
        assertEquals("Kathmandu Daily", first.subtitle.getText().toString());
        // The first item shows its star and a second thumbnail for its three images.
        assertEquals(View.VISIBLE, first.starIcon.getVisibility());
        assertEquals(View.VISIBLE, first.thumbSecond.getVisibility());
        FeedItemAdapter.ItemViewHolder read = item(list, 2);
        assertEquals(View.VISIBLE, read.articleIcon.getVisibility());
        // A read item's title uses the footer colour, while the unread first item keeps the title
        // colour.
        assertEquals(app.getResources().getColor(R.color.theme_light_footer), read.title.getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.theme_light_title), first.title.getCurrentTextColor());
        FeedItemAdapter.ItemViewHolder plain = item(list, 4);
        assertEquals(View.GONE, plain.thumb.getVisibility());
        // The publish date is invisible rather than gone, so it still takes up its space in the
        // row.
        assertEquals(View.INVISIBLE, plain.pubDate.getVisibility());
    }

    @Test
    public void mediaItemsShowTheirStoredDownloads() throws Exception {
        // The downloads are stored before the feed opens, so the adapter finds them when it binds
        // the media rows.
        DefaultDownloadIndex index = new DefaultDownloadIndex(new StandaloneDatabaseProvider(app));
        index.putDownload(download("http://127.0.0.1:8080/media/lesson1.mp3", Download.STATE_COMPLETED, 100));
        index.putDownload(download("http://127.0.0.1:8080/media/lesson2.mp3", Download.STATE_DOWNLOADING, 40));

        RecyclerView list = list(openFeed(3, 3), R.id.feeditem_list);
        FeedItemAdapter.ItemViewHolder done = item(list, 1);
        // A completed download shows the download area but hides its progress indicator.
        assertEquals(View.VISIBLE, done.downloadWrap.getVisibility());
        assertEquals(View.GONE, done.downloadProgress.getVisibility());
        assertEquals("30:30", done.mediaInfoText.getText().toString());
        assertEquals(600, done.progressBar.getProgress());
        FeedItemAdapter.ItemViewHolder loading = item(list, 2);
        assertEquals(View.VISIBLE, loading.downloadProgress.getVisibility());
        // A running download shows its stored percentage, 40, as progress.
        assertEquals(40.0, loading.downloadProgress.getProgress(), 0.01);
        // no duration: an empty text, and the rest of the row is drawn (read, so dimmed)
        assertEquals(app.getResources().getColor(R.color.theme_light_footer), loading.title.getCurrentTextColor());
    }

    @Test
    public void replaceItemsRedrawsThePlayingRows() {
        FeedItemListFragment feedList = openFeed(3, 3);
        RecyclerView list = list(feedList, R.id.feeditem_list);
        // Each redraw below rebinds the rows, which read the playing item's id and the play state;
        // state 1 shows the playing icon and state 2 the pause icon.
        app.playingFeedItemId = 311L;
        app.playState = 1;
        // Replacing the items with a copy of the same list is what redraws the rows, so they pick
        // up the new state.
        feedList.adapter.replaceItems(new ArrayList<>(feedList.adapter.getItems()));
        idle();
        assertEquals(View.VISIBLE, item(list, 1).playingIcon.getVisibility());
        app.playState = 2;
        feedList.adapter.replaceItems(new ArrayList<>(feedList.adapter.getItems()));
        idle();
        assertEquals(View.VISIBLE, item(list, 1).pauseIcon.getVisibility());
        assertEquals(View.GONE, item(list, 1).playingIcon.getVisibility());
        // Only the playing item's row shows an icon; the row at position 2 shows none.
        assertEquals(View.GONE, item(list, 2).playingIcon.getVisibility());
    }

    private ExploreFragment openExplore(long moduleId) {
        RecyclerView home = activity.findViewById(R.id.home_list);
        List<HomeCallback.HomeItem> items = ((HomeListAdapter) home.getAdapter()).items;
        // Rows whose type starts with "_" are header, search or group rows, and only module rows
        // can match the id.
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).type.startsWith("_") && items.get(i).id == moduleId) {
                tapRow(home, i);
            }
        }
        return (ExploreFragment) shown();
    }

    /** Opens the feed in the given explore row of the module. */
    private FeedItemListFragment openFeed(long moduleId, int exploreRow) {
        // The explore row position counts the underscore rows at the top of the list.
        tap(openExplore(moduleId), R.id.explore_list, exploreRow);
        return (FeedItemListFragment) shown();
    }

    private androidx.fragment.app.Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    private static RecyclerView list(androidx.fragment.app.Fragment fragment, int id) {
        return fragment.getView().findViewById(id);
    }

    private void tap(androidx.fragment.app.Fragment fragment, int listId, int position) {
        tapRow(list(fragment, listId), position);
    }

    /**
     * The first idle lets the list lay out so the view holder exists; the second runs the fragment
     * change the click starts.
     */
    private void tapRow(RecyclerView list, int position) {
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static FeedItemAdapter.ItemViewHolder item(RecyclerView list, int position) {
        return (FeedItemAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private static TextView badge(RecyclerView list, int position) {
        return (TextView) ((ExploreListAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(position)).badge;
    }

    /**
     * Builds a stored download for the URL with the given state and percentage; the rest of the
     * row's data comes from the rebuilt item list.
     */
    private static Download download(String url, int state, float percent) {
        DownloadProgress progress = new DownloadProgress();
        progress.percentDownloaded = percent;
        DownloadRequest request = new DownloadRequest.Builder(url, Uri.parse(url)).build();
        // The arguments after the state are the start and update times, a content length of 1000,
        // and no stop or failure reason.
        return new Download(request, state, 0, 0, 1000, Download.STOP_REASON_NONE, Download.FAILURE_REASON_NONE, progress);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
