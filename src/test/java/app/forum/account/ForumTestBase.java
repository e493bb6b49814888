package app.forum.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.learn.nepali.to.english.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.base.ui.HomeCallback;
import app.core.data.forum.ForumItem;
import app.core.helper.BackgroundTask;
import app.home.list.HomeListAdapter;
import forumserver.ForumServer;

import java.util.ArrayList;
import java.util.List;

/**
 * MainActivity with the forum server replacement behind the forum module (id 2); background
 * tasks run at once and their results arrive when the main looper idles.
 */
@Config(qualifiers = "w400dp-h1600dp")
public abstract class ForumTestBase {
    static final long FORUM = 2;
    static final int FORUMS = 0, SUBSCRIBED = 1, UNREAD = 2, LATEST = 3, PARTICIPATED = 4, ACCOUNT = 5;

    ForumServer server;
    ApplicationContext app;
    MainActivity main;

    @Before
    public void startForum() throws Exception {
        server = ForumServer.start();
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        app.appSettings.setForumUrl(FORUM, server.url());
        BackgroundTask.executor = Runnable::run;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stopForum() {
        server.stop();
    }

    /** Taps the forum module on the home list, then the given tab; gives the tab's fragment. */
    Fragment openTab(int tab) {
        RecyclerView home = main.findViewById(R.id.home_list);
        List<HomeCallback.HomeItem> items = ((HomeListAdapter) home.getAdapter()).items;
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).type.startsWith("_") && items.get(i).id == FORUM) {
                idle();
                home.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        app.bottomBar.getTabAt(tab).select();
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** Signs the forum module in, as the sign-in screen does. */
    void signIn(String user, String password) {
        app.forumManager.signIn(FORUM, user, password);
    }

    /** The topic list of the Browse tab's forum reached by tapping these rows. */
    ForumTopicFragment browse(int... rows) {
        Fragment host = openTab(FORUMS);
        for (int row : rows) {
            click(browseList(host), row);
        }
        return (ForumTopicFragment) child(host, R.id.forum_browse_root_frame);
    }

    /** The list of the ForumBrowseFragment shown in the host's browse frame. */
    static ViewGroup browseList(Fragment host) {
        return child(host, R.id.forum_browse_root_frame).getView().findViewById(R.id.list);
    }

    static Fragment child(Fragment host, int frameId) {
        return host.getChildFragmentManager().findFragmentById(frameId);
    }

    static void click(View list, int position) {
        shadowOf((ListView) list).performItemClick(position);
        idle();
    }

    /** The texts of the views with this id in the list's rows (or a card's rows), top to bottom. */
    static List<String> texts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /** The topic titles the list holds. */
    static List<String> titles(ForumTopicFragment topics) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < topics.adapter.getCount(); i++) {
            titles.add(topics.adapter.getItem(i).type == ForumItem.ItemType.Forum
                    ? "forum:" + topics.adapter.getItem(i).forumName : topics.adapter.getItem(i).title);
        }
        return titles;
    }

    /** Taps the card row with this label. */
    static void tapRow(View card, String label) {
        ViewGroup rows = (ViewGroup) ((ViewGroup) card).getChildAt(1);
        rows.getChildAt(texts(rows, R.id.row_label).indexOf(label)).performClick();
        idle();
    }

    static void fill(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
