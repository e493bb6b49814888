package app.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.learn.nepali.to.english.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * F1, F2, F6, F7: the Forums tab, a forum's topic list, its context menu and new topics.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumBrowseTest extends ForumTestBase {

    @Test
    public void browseOpensSubForumsThenTopicsAndBackReturns() {
        Fragment host = openTab(FORUMS);
        ViewGroup list = child(host, R.id.forum_browse_root_frame).getView().findViewById(R.id.list);
        assertEquals("[Learning Nepali, Community]", texts(list, R.id.title).toString());
        click(list, 0);
        list = child(host, R.id.forum_browse_root_frame).getView().findViewById(R.id.list);
        assertEquals("[Grammar and Vocabulary, Pronunciation]", texts(list, R.id.title).toString());
        click(list, 1);
        ForumTopicFragment topics = (ForumTopicFragment) child(host, R.id.forum_browse_root_frame);
        assertEquals("4", topics.forumId);
        assertEquals("[Stress in long words, Aspirated consonants, The retroflex sounds t and d]", titles(topics).toString());

        main.onBackPressed();
        idle();
        list = child(host, R.id.forum_browse_root_frame).getView().findViewById(R.id.list);
        assertEquals("[Grammar and Vocabulary, Pronunciation]", texts(list, R.id.title).toString());
        main.onBackPressed();
        idle();
        list = child(host, R.id.forum_browse_root_frame).getView().findViewById(R.id.list);
        assertEquals("[Learning Nepali, Community]", texts(list, R.id.title).toString());
    }

    @Test
    public void topicListShowsAnnouncementAndPinnedFirstThenPagesOnScroll() {
        signIn("bikash", "dhanyabad2");
        ForumTopicFragment topics = browse(0, 0);
        // 1 announcement, 2 pinned, then a page of 20
        assertEquals(23, topics.adapter.getCount());
        assertEquals("[Welcome: read this before posting, Resource list: dictionaries and apps, Devanagari alphabet chart, Compound verbs]",
                titles(topics).subList(0, 4).toString());
        ListView list = topics.listView;
        list.setSelection(list.getCount() - 1);
        idle();
        assertEquals(26, topics.adapter.getCount());
        assertEquals(0, list.getFooterViewsCount());

        View announcement = topics.adapter.getView(0, null, list);
        assertEquals(View.VISIBLE, announcement.findViewById(R.id.topic_ann).getVisibility());
        assertEquals(View.VISIBLE, announcement.findViewById(R.id.close).getVisibility());
        assertEquals("310", ((TextView) announcement.findViewById(R.id.view_num)).getText().toString());
        // bikash has read only topic 101: read rows are dimmed
        int read = ((TextView) announcement.findViewById(R.id.topictitle)).getCurrentTextColor();
        assertEquals(app.getResources().getColor(R.color.theme_light_footer), read);
        View pinned = topics.adapter.getView(1, null, list);
        assertEquals(View.VISIBLE, pinned.findViewById(R.id.topic_sticky).getVisibility());
        assertEquals(app.getResources().getColor(R.color.theme_light_title), ((TextView) pinned.findViewById(R.id.topictitle)).getCurrentTextColor());
        int deleted = titles(topics).indexOf("Asking for directions");
        TextView deletedTitle = topics.adapter.getView(deleted, null, list).findViewById(R.id.topictitle);
        assertTrue((deletedTitle.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    @Test
    public void contextMenuSubscribesAndSharesTheLongPressedTopic() {
        signIn("alice", "namaste1");
        ForumTopicFragment topics = browse(0, 0);
        int row = titles(topics).indexOf("Postpositions: ma, lai, ko") + topics.headerCount;
        AlertDialog menu = contextMenu(topics.listView, row);
        assertEquals("Postpositions: ma, lai, ko", shadowOf(menu).getTitle().toString());
        shadowOf(menu).clickOnItem(1);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Postpositions: ma, lai, ko\n\n" + server.url().replace("/api", "") + "/forum/3/topic/104",
                share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(contextMenu(topics.listView, row)).clickOnItem(0);
        idle();
        assertTrue(topics.adapter.getItem(row - topics.headerCount).subscribed);

        Fragment subscribed = openTab(SUBSCRIBED);
        ForumTopicFragment list = (ForumTopicFragment) child(subscribed, R.id.forum_topic_root_frame);
        assertTrue(titles(list).contains("Postpositions: ma, lai, ko"));
    }

    /** Long-presses the list row; gives the context menu that opens. */
    static AlertDialog contextMenu(ListView list, int position) {
        list.setSelection(position);
        idle();
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
