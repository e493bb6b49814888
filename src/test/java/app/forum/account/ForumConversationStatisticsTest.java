/*
 * Drives the forum's Account tab screens through Robolectric against the forum server replacement
 * that ForumTestBase starts. One test pages through alice's conversations, rides out a server
 * outage, opens a conversation and composes a new one. The other reads the statistics card, cuts a
 * long value and shows the empty view once the server is gone. Each screen is reached by tapping a
 * card row, and its activity is then built from the intent the app started, because Robolectric
 * records started intents rather than launching them.
 */
package app.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.BlendModeColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.learn.nepali.to.english.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.data.StatisticsRow;

import forumserver.ForumServer;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * The conversations and statistics screens, opened from the Account tab.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumConversationStatisticsTest extends ForumTestBase {

    @Test
    public void conversationsPageShowDecodedNamesOpenOnTapAndReloadAfterANewOne() throws Exception {
        // alice needs more conversations than one page holds, so the list has a second page to
        // load.
        startLessons();
        openTab(ACCOUNT);
        tapRow(main.findViewById(R.id.card_account), "Conversations");
        ForumConversationActivity box = Robolectric.buildActivity(ForumConversationActivity.class, nextStarted()).setup().get();
        idle();
        ListView list = box.findViewById(R.id.list);
        // Subtracting 2 leaves out the header and the loading footer, leaving the 20 rows of the
        // first page.
        assertEquals(20, list.getAdapter().getCount() - 2);
        // the loading footer is no row to open
        assertFalse(list.getAdapter().isEnabled(list.getCount() - 1));
        // a failed page keeps the rows, and the next scroll to the end asks again
        int port = Uri.parse(server.url()).getPort();
        // With the server down, the next page request fails.
        server.stop();
        // Selecting the row just above the footer is the scroll to the end that asks for the next
        // page.
        list.setSelection(list.getCount() - 2);
        idle();
        // A failed page leaves the list on screen with the rows it already had; it is not swapped
        // for an empty view.
        assertEquals(View.VISIBLE, list.getVisibility());
        // The server restarts on the old port, so the forum URL already stored in the app settings
        // still reaches it.
        server = ForumServer.start(port);
        startLessons();
        // the last row above the footer, which can't be selected
        list.setSelection(list.getCount() - 2);
        // This time the page arrives and is appended below the first 20 rows, at positions 21 and
        // up.
        idle();
        assertEquals(22, list.getAdapter().getCount() - 1);
        // author names arrive as bytes
        assertEquals("alice", text(list, 21, R.id.conversationauthor));
        assertEquals("carol", text(list, 22, R.id.conversationauthor));
        assertEquals("Devanagari chart", text(list, 22, R.id.conversationtitle));

        // Tapping a conversation opens a dialog whose message is that conversation's author.
        shadowOf(list).performItemClick(22);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals("carol", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());

        // The menu item starts the compose screen for a result, and its intent is used to build
        // that screen here.
        shadowOf(box).clickMenuItem(R.id.menu_new_conversation);
        ShadowActivity.IntentForResult request = shadowOf(box).getNextStartedActivityForResult();
        ForumNewConversationActivity compose = Robolectric.buildActivity(ForumNewConversationActivity.class, request.intent).setup().get();
        fill(compose, R.id.forum_compose_recipient, "nobody");
        fill(compose, R.id.forum_compose_title, "Lesson plan");
        compose.findViewById(R.id.forum_compose_post).performClick();
        idle();
        // An unknown recipient only raises a toast; the compose screen sets no result and stays
        // open for another try.
        assertEquals("No user named nobody.", ShadowToast.getTextOfLatestToast());
        fill(compose, R.id.forum_compose_recipient, "carol");
        compose.findViewById(R.id.forum_compose_post).performClick();
        idle();
        // The result code 1 set by the compose screen is handed back to the conversations screen
        // unchanged, which makes it reload.
        assertEquals(1, shadowOf(compose).getResultCode());
        shadowOf(box).receiveResult(request.intent, 1, null);
        idle();
        // After the reload the new conversation is the top row, just under the header at position
        // 0.
        assertEquals("Lesson plan", text(list, 1, R.id.conversationtitle));
        // the reload pages afresh
        list.setSelection(list.getCount() - 2);
        idle();
        // Since the reload started paging from the start, this scroll loads a second page again.
        assertEquals(23, list.getAdapter().getCount() - 1);
    }

    @Test
    public void statisticsListTheServersCountsCutLongValuesAndShowEmptyWhenUnreachable() throws Exception {
        // The theme's action bar colour is static and is set before the screen opens, so the
        // screen reads white when it colours its icons.
        app.metadata.ThemeSetting.ActionBarBgColor = "#FFFFFF";
        openTab(ACCOUNT);
        tapRow(main.findViewById(R.id.card_forum), "Statistics");
        ForumStatisticsActivity stats = Robolectric.buildActivity(ForumStatisticsActivity.class, nextStarted()).setup().get();
        idle();
        // on a white bar the refresh icon is grey
        Drawable refresh = shadowOf(stats).getOptionsMenu().findItem(R.id.menu_refresh).getIcon();
        // The tint is read from BitmapDrawable's private field through reflection, so this depends
        // on that platform field name.
        Field tint = BitmapDrawable.class.getDeclaredField("mBlendModeFilter");
        tint.setAccessible(true);
        assertEquals(app.getColor(R.color.grey600), ((BlendModeColorFilter) tint.get(refresh)).getColor());
        CardViewNative card = stats.findViewById(R.id.card_statistics_stats);
        // Child 1 of the card holds one view per statistics row, the same layout tapRow relies on.
        ViewGroup rows = (ViewGroup) card.getChildAt(1);
        assertEquals("[Total threads, Total posts, Total members, Active members, Total online, Guests online]",
                texts(rows, R.id.row_label).toString());
        // Only the first three values are compared; the online counts are not checked.
        assertEquals("[31, 41, 5]", texts(rows, R.id.row_value).subList(0, 3).toString());
        // Tapping a row shows its full value in a toast.
        tapRow(card, "Total members");
        assertEquals("5", ShadowToast.getTextOfLatestToast());

        // The fragment is the first one the activity holds; the card list is an inner class, so it
        // is created through that fragment instance.
        StatisticsFragment fragment = (StatisticsFragment) stats.getSupportFragmentManager().getFragments().get(0);
        StatisticsFragment.StatisticsCardList list = fragment.new StatisticsCardList(app);
        StatisticsRow row = new StatisticsRow();
        row.label = "Newest member";
        row.value = "Bhimsen Thapa Magar of Gorkha";
        list.setStatistics(Collections.singletonList(row));
        card.replaceCard(list);
        // The 29-character value is cut to its first 19 characters, ending at "Magar", and
        // followed by three dots.
        assertEquals("[Bhimsen Thapa Magar...]", texts((ViewGroup) card.getChildAt(1), R.id.row_value).toString());

        // With the server stopped, the refresh fails: the card is hidden and the empty view shows
        // instead.
        server.stop();
        shadowOf(stats).clickMenuItem(R.id.menu_refresh);
        idle();
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(View.VISIBLE, stats.findViewById(R.id.empty).getVisibility());
    }

    /** alice signs in and starts 20 conversations with bikash. */
    private void startLessons() {
        // The conversations are created through the forum manager directly, not through the
        // compose screen, and each one is addressed to bikash.
        signIn("alice", "namaste1");
        for (int i = 0; i < 20; i++) {
            app.forumManager.newConversation(FORUM, "bikash", "Lesson " + i, "See you then.");
        }
    }

    /** The text of the view with this id in the list's row at this position (header included). */
    private static String text(ListView list, int position, int id) {
        // Passing null as the recycled view makes the adapter inflate a new row, so the text
        // reflects the current data even if that row is off screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
