/*
 * Checks MainActivity's home list: the module titles it shows, the search box that filters them,
 * the clear icon that restores them, and a row rebound without an icon. shownTitles lets pending
 * work finish and lays the list out tall enough for every row to get a view before it reads the
 * titles.
 */
package com.appyet.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.view.ClearableEditText;
import com.learn.nepali.to.english.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.home.list.HomeListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeListShowsTheModulesAndSearchFiltersThem() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = main.findViewById(R.id.home_list);
        assertEquals(Arrays.asList("Nepali News", "Podcasts and Videos", "Learners' Forum"), shownTitles(home));

        ClearableEditText search = home.findViewById(R.id.search_edittext);
        // The padded, lower-case query still matches "Learners' Forum", so the filter trims the
        // query and ignores case.
        search.setText("  forum ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(Arrays.asList("Learners' Forum"), shownTitles(home));

        // a tap on the clear icon at the box's end
        long now = SystemClock.uptimeMillis();
        // The touch comes up one pixel from the box's right edge, where the clear icon sits.
        search.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, search.getWidth() - 1, 1, 0));
        assertEquals("", search.getText().toString());
        assertEquals(Arrays.asList("Nepali News", "Podcasts and Videos", "Learners' Forum"), shownTitles(home));
    }

    @Test
    public void aHomeRowReboundToAModuleWithoutAnIconShowsNoEarlierImage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = main.findViewById(R.id.home_list);
        // Called only for its layout, so that the row view holders exist.
        shownTitles(home);
        HomeListAdapter adapter = (HomeListAdapter) home.getAdapter();
        // Position 3 is a row that currently shows a thumbnail.
        HomeListAdapter.ItemViewHolder row = (HomeListAdapter.ItemViewHolder) home.findViewHolderForAdapterPosition(3);
        assertEquals(View.VISIBLE, row.thumbView.getVisibility());
        // Without image URLs, a rebind must hide the thumbnail rather than keep the image from the
        // earlier bind.
        adapter.items.get(3).imageUrls = null;
        adapter.onBindViewHolder(row, 3);
        assertEquals(View.GONE, row.thumbView.getVisibility());
    }

    private static List<String> shownTitles(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        // A RecyclerView only creates views for rows inside its bounds, so the list is laid out
        // 4000 pixels tall to fit them all.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.home_item_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
