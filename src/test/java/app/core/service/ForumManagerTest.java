/*
 * Tests ForumManager against a local forum server that is started before each test and stopped
 * after it, with the forum module's endpoint pointed at that server through AppSettings. One test
 * walks through sign-in, a second manager that reloads the user from the saved realm paths, and
 * sign-out. The other test stops the server and expects null or unsuccessful results from each
 * call.
 */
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

import app.core.data.forum.ModuleInfo;
import forumserver.ForumServer;

/**
 * The forum rules through ForumManager against the running forum server replacement, seeded
 * from stubs/forumserver/forum.json.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumManagerTest {

    /**
     * The forum module's id, used for the endpoint override and every ForumManager call.
     */
    private static final long FORUM = 2;

    private ForumServer server;
    private ApplicationContext app;
    private ForumManager forum;

    @Before
    public void setUp() throws Exception {
        server = ForumServer.start();
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        // Set before any forum call, so the module talks to this test's server and not the bundled
        // endpoint.
        app.appSettings.setForumUrl(FORUM, server.url());
        forum = app.forumManager;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signInTakesTheRightPasswordAndSignOutForgetsIt() {
        ModuleInfo module = forum.getModule(FORUM);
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
