package app.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.appyet.context.ApplicationContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import app.core.data.forum.ModuleInfo;
import app.core.data.forum.StatisticsPayload;
import app.core.data.forum.TopicInfo;
import app.core.service.ForumService.ApiResult;
import app.data.forum.Conversation;
import app.data.forum.ConversationPage;
import forumserver.ForumServer;

/**
 * The forum rules through ForumManager against the running forum server replacement, seeded
 * from stubs/forumserver/forum.json.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumManagerTest {

    private static final long FORUM = 2;

    private ForumServer server;
    private ApplicationContext app;
    private ForumManager forum;

    @Before
    public void setUp() throws Exception {
        server = ForumServer.start();
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        app.appSettings.setForumUrl(FORUM, server.url());
        forum = app.forumManager;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void browsePagesTopicsAndKeepsPinnedAndAnnouncementsApart() {
        // forum 3 holds 23 topics, 2 pinned and 1 announcement; forum 1 holds only sub-forums
        List<TopicInfo> first = forum.getTopics(FORUM, "3", 0, 20, "");
        List<TopicInfo> second = forum.getTopics(FORUM, "3", 1, 20, "");
        assertEquals(20, first.size());
        assertEquals(3, second.size());
        for (TopicInfo topic : first) {
            assertFalse(topic.sticky || topic.announcement);
        }
        assertEquals(2, forum.getTopics(FORUM, "3", 0, 20, "TOP").size());
        assertTrue(forum.getTopics(FORUM, "3", 0, 20, "ANN").get(0).announcement);
        assertTrue(forum.getTopics(FORUM, "3", 1, 20, "TOP").isEmpty());
        assertTrue(forum.getForum(FORUM, "1").leaf);
        assertFalse(forum.getForum(FORUM, "3").leaf);
    }

    @Test
    public void subscribingShowsTheTopicInTheSubscribedList() {
        assertTrue(forum.signIn(FORUM, "carol", "sathi3").success);
        assertEquals(1, forum.getSubscribedTopics(FORUM, 0, 20).size());
        assertTrue(forum.subscribeTopic(FORUM, "104").success);
        List<TopicInfo> subscribed = forum.getSubscribedTopics(FORUM, 0, 20);
        assertEquals(2, subscribed.size());
        assertTrue(subscribed.get(0).subscribed);
        forum.refreshSubscribedForums(FORUM);
        assertEquals("Introductions", forum.getSubscribedForums(FORUM).get(0).name);
    }

    @Test
    public void signInTakesTheRightPasswordAndSignOutForgetsIt() {
        ModuleInfo module = forum.getModule(FORUM);
        ForumService.ActionResult wrong = forum.signIn(FORUM, "alice", "nope");
        assertFalse(wrong.success);
        assertEquals("Wrong user name or password.", wrong.message);
        assertFalse(module.isSignedIn());

        assertTrue(forum.signIn(FORUM, "alice", "namaste1").success);
        assertEquals("alice", module.user.userName);
        assertTrue(forum.isSignedIn());
        assertEquals("namaste1", app.credentialStore.getPassword(module));

        // a later start finds the user in the realm
        ForumManager restarted = new ForumManager(app);
        ModuleInfo later = restarted.getModule(FORUM);
        restarted.openRealm(app.appSettings.getRealmPath(later), app.appSettings.getRealmFullPath(later));
        restarted.loadUser(FORUM);
        assertEquals("1", later.user.userId);

        // sign out as the account screen does
        module.user = null;
        app.appSettings.setRealmPath(module, null);
        app.appSettings.setRealmFullPath(module, null);
        assertTrue(forum.syncForum(FORUM));
        forum.persist();
        assertFalse(forum.isRealmOpen());
        assertNull(app.credentialStore.getUserName(module));
        assertNull(forum.getSubscribedTopics(FORUM, 0, 20));
        assertFalse(forum.syncForum(FORUM));
    }

    @Test
    public void conversationsCarryUserNamesAsBytes() {
        assertFalse(forum.getConversations(FORUM, 0, 20).success);
        forum.signIn(FORUM, "alice", "namaste1");
        assertTrue(forum.newConversation(FORUM, "carol", "Lesson plan", "Shall we meet?").success);
        ApiResult<ConversationPage> page = forum.getConversations(FORUM, 0, 20);
        assertEquals(3, page.data.conversations.size());
        Conversation latest = page.data.conversations.get(0);
        assertEquals("Lesson plan", latest.title);
        HashMap<?, ?> author = (HashMap<?, ?>) latest.participants.get(latest.author);
        assertEquals("alice", new String((byte[]) author.get("username"), StandardCharsets.UTF_8));
    }

    @Test
    public void statisticsAreCountedFromTheForum() {
        // forum.json: 32 topics (1 deleted) with 10 replies, 5 users of whom 4 posted
        StatisticsPayload stats = forum.getStatistics(FORUM).data;
        assertEquals(31, stats.totalThreads.intValue());
        assertEquals(41, stats.totalPosts.intValue());
        assertEquals(5, stats.totalMembers.intValue());
        assertEquals(4, stats.activeMembers.intValue());
        forum.signIn(FORUM, "emma", "pahad5");
        assertTrue(forum.newTopic(FORUM, "4", "Nasal vowels", "How are they written?").success);
        stats = forum.getStatistics(FORUM).data;
        assertEquals(32, stats.totalThreads.intValue());
        assertEquals(5, stats.activeMembers.intValue());
    }

    @Test
    public void aServerThatIsDownGivesEmptyResults() {
        server.stop();
        assertNull(forum.getTopics(FORUM, "3", 0, 20, ""));
        assertFalse(forum.getStatistics(FORUM).success);
        assertFalse(forum.signIn(FORUM, "alice", "namaste1").success);
        assertFalse(forum.subscribeTopic(FORUM, "104").success);
        forum.loadConfig(FORUM);
        assertNull(forum.getModule(FORUM).config);
    }
}
