/*
 * Drives the forum screen's Forums and Subscribed tabs through Robolectric, using ForumTestBase
 * helpers to open tabs, browse into a forum's topic list, read row titles and wait for queued
 * work. The topic tests check several things. Announcement and pinned rows come first, a page
 * loads when the last row is reached, and refresh reloads from the first page. A failed page is
 * retried on the next scroll. The long-press menu subscribes and shares, and a new topic can be
 * posted. The inherited server field is the test server, which a test may stop and start again on
 * the same port.
 */
package app.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.learn.nepali.to.english.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import forumserver.ForumServer;

/**
 * The Forums tab, a forum's topic list, its context menu and new topics.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumBrowseTest extends ForumTestBase {

    @Test
    public void browseOpensSubForumsThenTopicsAndBackReturns() {
        Fragment host = openTab(FORUMS);
        assertEquals("[Learning Nepali, Community]", texts(browseList(host), R.id.title).toString());
        // Tapping the first forum lists its sub-forums. Tapping the second of those opens its
        // topics in a child topic fragment.
        click(browseList(host), 0);
        assertEquals("[Grammar and Vocabulary, Pronunciation]", texts(browseList(host), R.id.title).toString());
        click(browseList(host), 1);
        ForumTopicFragment topics = (ForumTopicFragment) child(host, R.id.forum_browse_root_frame);
        // The topic fragment keeps the id of the forum it shows, 4 for this sub-forum.
        assertEquals("4", topics.forumId);
        assertEquals("[Stress in long words, Aspirated consonants, The retroflex sounds t and d]", titles(topics).toString());

        // Each back press climbs one level, from topics to sub-forums to the top forums.
        main.onBackPressed();
        idle();
        assertEquals("[Grammar and Vocabulary, Pronunciation]", texts(browseList(host), R.id.title).toString());
        main.onBackPressed();
        idle();
        assertEquals("[Learning Nepali, Community]", texts(browseList(host), R.id.title).toString());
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
        // the loading footer is no row to open
        assertFalse(list.getAdapter().isEnabled(list.getCount() - 1));
        // At the top of the list canChildScrollUp is false, so a pull may start a refresh.
        assertFalse(topics.swipeLayout.canChildScrollUp());
        // the last row above the footer, which can't be selected
        list.setSelection(list.getCount() - 2);
        idle();
        // Reaching that row loaded 3 more topics, 26 in all, and the loading footer is no longer
        // attached.
        assertEquals(26, topics.adapter.getCount());
        assertEquals(0, list.getFooterViewsCount());
        // a pull only refreshes at the top of the list
        list.setSelection(10);
        idle();
        assertTrue(topics.swipeLayout.canChildScrollUp());
        // The refresh menu item reloads from the first page, giving 23 rows again.
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        idle();
        assertEquals(23, topics.adapter.getCount());
        // the reload pages afresh
        list.setSelection(list.getCount() - 2);
        idle();
        assertEquals(26, topics.adapter.getCount());

        View announcement = topics.adapter.getView(0, null, list);
        assertEquals(View.VISIBLE, announcement.findViewById(R.id.topic_ann).getVisibility());
        assertEquals(View.VISIBLE, announcement.findViewById(R.id.close).getVisibility());
        // The announcement row shows its marker, a close view and the seeded view count.
        assertEquals("310", ((TextView) announcement.findViewById(R.id.view_num)).getText().toString());
        // bikash has read only topic 101: read rows are dimmed
        int read = ((TextView) announcement.findViewById(R.id.topictitle)).getCurrentTextColor();
        assertEquals(app.getColor(R.color.theme_light_footer), read);
        View pinned = topics.adapter.getView(1, null, list);
        assertEquals(View.VISIBLE, pinned.findViewById(R.id.topic_sticky).getVisibility());
        assertEquals(app.getColor(R.color.theme_light_title), ((TextView) pinned.findViewById(R.id.topictitle)).getCurrentTextColor());
        int deleted = titles(topics).indexOf("Asking for directions");
        TextView deletedTitle = topics.adapter.getView(deleted, null, list).findViewById(R.id.topictitle);
        // A deleted topic's title is drawn with the strike-through flag.
        assertTrue((deletedTitle.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
    }

    @Test
    public void aFailedPageKeepsTheTopicsAndTheNextScrollRetries() throws Exception {
        ForumTopicFragment topics = browse(0, 0);
        ListView list = topics.listView;
        // The port is kept so the server can come back at the same address the module was pointed
        // at.
        int port = Uri.parse(server.url()).getPort();
        server.stop();
        list.setSelection(list.getCount() - 2);
        idle();
        // The failed page leaves the 23 rows and keeps the list visible.
        assertEquals(23, topics.adapter.getCount());
        assertEquals(View.VISIBLE, list.getVisibility());
        server = ForumServer.start(port);
        list.setSelection(list.getCount() - 2);
        idle();
        // After the restart the same scroll retries the page and the 3 topics arrive.
        assertEquals(26, topics.adapter.getCount());
    }

    @Test
    public void contextMenuSubscribesAndSharesTheLongPressedTopic() {
        signIn("alice", "namaste1");
        ForumTopicFragment topics = browse(0, 0);
        // Topic indexes are offset by the list's header rows to get the ListView row.
        int row = titles(topics).indexOf("Postpositions: ma, lai, ko") + topics.headerCount;
        AlertDialog menu = contextMenu(topics.listView, row);
        assertEquals("Postpositions: ma, lai, ko", shadowOf(menu).getTitle().toString());
        // Item 1 is Share. The started chooser wraps the share intent, whose text is the title, a
        // blank line and the topic's web link, built from the server URL with /api removed.
        shadowOf(menu).clickOnItem(1);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("Postpositions: ma, lai, ko\n\n" + server.url().replace("/api", "") + "/forum/3/topic/104",
                share.getStringExtra(Intent.EXTRA_TEXT));

        // Item 0 subscribes. Afterwards the adapter's topic carries the subscribed flag and the
        // Subscribed tab lists it.
        shadowOf(contextMenu(topics.listView, row)).clickOnItem(0);
        idle();
        assertTrue(topics.adapter.getItem(row - topics.headerCount).subscribed);

        Fragment subscribed = openTab(SUBSCRIBED);
        ForumTopicFragment list = (ForumTopicFragment) child(subscribed, R.id.forum_topic_root_frame);
        assertTrue(titles(list).contains("Postpositions: ma, lai, ko"));
    }

    @Test
    public void newTopicIsPostedAndShowsWhenTheListReloads() {
        signIn("dawa", "himal4");
        ForumTopicFragment topics = browse(0, 1);
        // The float button starts the compose screen for a result.
        topics.floatButton.performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        ForumNewTopicActivity compose = Robolectric.buildActivity(ForumNewTopicActivity.class, request.intent).setup().get();
        fill(compose, R.id.forum_compose_body, "How do I say them?");
        compose.findViewById(R.id.forum_compose_post).performClick();
        idle();
        // A body without a title is refused with a toast, and the screen stays open.
        assertEquals("The title is empty.", ShadowToast.getTextOfLatestToast());
        assertFalse(compose.isFinishing());

        fill(compose, R.id.forum_compose_title, "Nasal vowels");
        compose.findViewById(R.id.forum_compose_post).performClick();
        idle();
        assertTrue(compose.isFinishing());
        // Compose finishes with result code 1, which the test hands back to the main screen. The
        // reload then puts the new topic first.
        assertEquals(1, shadowOf(compose).getResultCode());
        shadowOf(main).receiveResult(request.intent, 1, null);
        idle();
        assertEquals("[Nasal vowels, Stress in long words, Aspirated consonants, The retroflex sounds t and d]", titles(topics).toString());
    }

    @Test
    public void guestSeesNoSubscribeAndIsSentToSignInForANewTopic() {
        // A guest's long-press menu holds only Share, and the new-topic button starts the sign-in
        // screen.
        ForumTopicFragment topics = browse(0, 1);
        ListAdapter menu = contextMenu(topics.listView, topics.headerCount).getListView().getAdapter();
        assertEquals(1, menu.getCount());
        assertEquals("Share", menu.getItem(0).toString());
        topics.floatButton.performClick();
        assertEquals(ForumSignInActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** Long-presses the list row; gives the context menu that opens. */
    static AlertDialog contextMenu(ListView list, int position) {
        // The row is scrolled into view first, because getChildAt only covers laid-out rows,
        // indexed from the first visible position.
        list.setSelection(position);
        idle();
        list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
        idle();
        // The menu appears as an alert dialog, taken as the latest one Robolectric recorded.
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
