/*
 * Checks the forum lists that ForumTopicFragment shows in its modes: the Subscribed, Unread,
 * Latest and Participated tabs, a profile's started and replied topics, and search. Each test
 * signs in where needed, then finds the fragment in the frame of the screen it opened. It compares
 * the titles that ForumTestBase.titles reads from the adapter, where forum rows carry a "forum:"
 * prefix.
 */
package app.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.learn.nepali.to.english.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.constant.Constants.DisplayMode;

import java.util.List;

/**
 * The topic-mode tabs, a user's started and replied topics, and search.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumTopicModesTest extends ForumTestBase {

    /**
     * alice's subscriptions hold one forum and two topics.
     */
    @Test
    public void subscribedTabListsForumsAboveTopicsAndOpensEitherKindOfForum() {
        signIn("alice", "namaste1");
        Fragment host = openTab(SUBSCRIBED);
        ForumTopicFragment subscribed = (ForumTopicFragment) child(host, R.id.forum_topic_root_frame);
        assertEquals("[forum:Pronunciation, The retroflex sounds t and d, Resource list: dictionaries and apps]",
                titles(subscribed).toString());

        // a forum with topics replaces the list; back returns to it
        click(subscribed.listView, subscribed.headerCount);
        ForumTopicFragment forum = (ForumTopicFragment) child(host, R.id.forum_topic_root_frame);
        // A forum that holds topics replaces the subscribed list in the same frame, as a Browse
        // mode topic list.
        assertEquals(DisplayMode.Browse, forum.displayMode);
        assertEquals("[Stress in long words, Aspirated consonants, The retroflex sounds t and d]", titles(forum).toString());
        main.onBackPressed();
        idle();
        // assertSame shows that back pops the replacement and restores the very same fragment
        // instance, not a rebuilt one.
        assertSame(subscribed, child(host, R.id.forum_topic_root_frame));

        // a forum that holds sub-forums opens in the browse frame
        subscribed.openForum(FORUM, "1", "-1");
        idle();
        assertEquals("[Grammar and Vocabulary, Pronunciation]", texts(browseList(host), R.id.title).toString());
    }

    @Test
    public void unreadLatestAndParticipatedTabsListTheUsersTopics() {
        signIn("bikash", "dhanyabad2");
        // Each call to tab opens that tab afresh, so every list reflects bikash's session.
        List<String> unread = titles(tab(UNREAD));
        assertEquals(20, unread.size());
        assertEquals("Compound verbs", unread.get(0));
        // A topic bikash has already read is not in the unread list.
        assertFalse(unread.contains("Welcome: read this before posting"));
        assertEquals("[Compound verbs, Shopping phrases]", titles(tab(LATEST)).subList(0, 2).toString());
        List<String> participated = titles(tab(PARTICIPATED));
        assertTrue(participated.contains("Hello from Pokhara"));
        assertTrue(participated.contains("Postpositions: ma, lai, ko"));
        assertFalse(participated.contains("Devanagari alphabet chart"));
    }

    @Test
    public void profileListsStartedTopicsAndSwitchesToReplies() {
        signIn("alice", "namaste1");
        openTab(ACCOUNT);
        tapRow(main.findViewById(R.id.card_account), "Profile");
        ForumProfileActivity profile = Robolectric.buildActivity(ForumProfileActivity.class, nextStarted()).setup().get();
        idle();
        ForumTopicFragment started = (ForumTopicFragment) profile.getSupportFragmentManager().findFragmentById(R.id.forum_profile_frame);
        // The profile opens on the topics alice started, 12 of them, newest first.
        assertEquals(12, started.adapter.getCount());
        assertEquals("Meet-up in Kathmandu?", titles(started).get(0));

        // The replies button swaps a new fragment into the same frame, so the fragment is looked
        // up again afterwards.
        profile.findViewById(R.id.forum_profile_replied).performClick();
        idle();
        ForumTopicFragment replied = (ForumTopicFragment) profile.getSupportFragmentManager().findFragmentById(R.id.forum_profile_frame);
        assertEquals(DisplayMode.RepliedBy, replied.displayMode);
        assertEquals("[Compound verbs, Colours in Nepali, The retroflex sounds t and d]", titles(replied).toString());
    }

    @Test
    public void searchFromTheAccountTabListsMatchingTitles() {
        openTab(ACCOUNT);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("verbs", true);
        ForumSearchActivity search = Robolectric.buildActivity(ForumSearchActivity.class, nextStarted()).setup().get();
        idle();
        ForumTopicFragment found = (ForumTopicFragment) search.getSupportFragmentManager().getFragments().get(0);
        assertEquals(DisplayMode.Search, found.displayMode);
        assertEquals("[Compound verbs, Common verbs list]", titles(found).toString());
    }

    /**
     * Opens the tab and returns the topic list in its root frame.
     */
    private ForumTopicFragment tab(int tab) {
        return (ForumTopicFragment) child(openTab(tab), R.id.forum_topic_root_frame);
    }
}
