package app.core.service;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.core.data.forum.ForumInfo;
import app.core.data.forum.ForumUser;
import app.core.data.forum.ModuleInfo;
import app.core.data.forum.StatisticsPayload;
import app.core.data.forum.TopicInfo;
import app.core.service.ForumService.ActionResult;
import app.core.service.ForumService.ApiResult;
import app.data.forum.Conversation;
import app.data.forum.ConversationPage;
import app.util.ErrorLogger;

/**
 * The forum modules of the app: their state (ModuleInfo), their server sessions and the realm,
 * the local store of the signed-in users. Pages are counted from 0. A list method gives null
 * when the server refuses or cannot be reached; the other calls give a failed result then.
 */
public class ForumManager {

    /** The realm's file name under the app's files folder. */
    private static final String REALM_NAME = "forum_realm.json";

    private final ApplicationContext appContext;
    private final Map<Long, ModuleInfo> modules = new ConcurrentHashMap<Long, ModuleInfo>();
    private final Map<Long, ForumService> services = new ConcurrentHashMap<Long, ForumService>();
    /** The module last loaded; isSignedIn and signIn act on it. */
    private volatile ModuleInfo current;
    private File realmFile;
    private JSONObject realm;

    public ForumManager(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    /** The module's state, made on first use; no network. */
    public synchronized ModuleInfo getModule(long moduleId) {
        ModuleInfo module = modules.get(moduleId);
        if (module == null) {
            module = new ModuleInfo(moduleId);
            modules.put(moduleId, module);
        }
        module.url = endpoint(moduleId);
        current = module;
        return module;
    }

    /** Loads the server's config (feature flags) and the board's details. */
    @SuppressWarnings("unchecked")
    public void loadConfig(long moduleId) {
        ModuleInfo module = getModule(moduleId);
        Map<String, Object> result = call(module, "get_config");
        if (ok(result)) {
            module.config = result;
            module.details = (Map<String, Object>) result.get("board");
        }
    }

    /** Loads the forum tree as the current session sees it. */
    public void loadForums(long moduleId) {
        ModuleInfo module = getModule(moduleId);
        List<ForumInfo> forums = forums(call(module, "get_forum"));
        if (forums != null) {
            module.forums = forums;
            module.userForums = forums;
        }
    }

    /** Forgets what was loaded for the module and loads its config and forums again. */
    public void refreshModule(long moduleId) {
        ModuleInfo module = getModule(moduleId);
        module.userForums = null;
        markSubscriptionsDirty(moduleId);
        loadConfig(moduleId);
        loadForums(moduleId);
    }

    public ForumInfo getForum(long moduleId, String forumId) {
        for (ForumInfo forum : getForums(moduleId)) {
            if (forum.id.equals(forumId)) {
                return forum;
            }
        }
        return null;
    }

    private List<ForumInfo> getForums(long moduleId) {
        ModuleInfo module = getModule(moduleId);
        if (module.forums == null) {
            loadForums(moduleId);
        }
        return module.forums != null ? module.forums : new ArrayList<ForumInfo>();
    }

    /** A page of the forum's topics; mode "TOP" gives the pinned ones, "ANN" the announcements. */
    public List<TopicInfo> getTopics(long moduleId, String forumId, int page, int pageSize, String mode) {
        return topics(getModule(moduleId), "get_topic", forumId, page * pageSize, (page + 1) * pageSize - 1, mode).data;
    }

    /** A page of the subscribed topics, kept until the subscriptions are marked dirty. */
    public List<TopicInfo> getSubscribedTopics(long moduleId, int page, int pageSize) {
        ModuleInfo module = getModule(moduleId);
        if (module.subscribedTopics == null) {
            module.subscribedTopics = new ConcurrentHashMap<Integer, List<TopicInfo>>();
        }
        List<TopicInfo> topics = module.subscribedTopics.get(page);
        if (topics == null) {
            topics = topics(module, "get_subscribed_topic", page * pageSize, (page + 1) * pageSize - 1).data;
            if (topics == null) {
                return null;
            }
            module.subscribedTopics.put(page, topics);
        }
        return new ArrayList<TopicInfo>(topics);
    }

    /** Fetches the subscribed forums unless they are still fresh. */
    public void refreshSubscribedForums(long moduleId) {
        ModuleInfo module = getModule(moduleId);
        if (module.subscribedForums == null) {
            module.subscribedForums = forums(call(module, "get_subscribed_forum"));
        }
    }

    public List<ForumInfo> getSubscribedForums(long moduleId) {
        return getModule(moduleId).subscribedForums;
    }

    /** The next subscribed load fetches from the server again. */
    public void markSubscriptionsDirty(long moduleId) {
        ModuleInfo module = getModule(moduleId);
        module.subscribedTopics = null;
        module.subscribedForums = null;
    }

    /** Topics the user started or replied to; without a user name, the signed-in user's. */
    public List<TopicInfo> getParticipatedTopics(long moduleId, int page, int pageSize, String userName, String userId) {
        return topics(getModule(moduleId), "get_participated_topic", text(userName), page * pageSize,
                (page + 1) * pageSize - 1, text(userId)).data;
    }

    public List<TopicInfo> getUnreadTopics(long moduleId, int page, int pageSize) {
        return topics(getModule(moduleId), "get_unread_topic", page * pageSize, (page + 1) * pageSize - 1).data;
    }

    public List<TopicInfo> getLatestTopics(long moduleId, int page, int pageSize) {
        return topics(getModule(moduleId), "get_latest_topic", page * pageSize, (page + 1) * pageSize - 1).data;
    }

    public List<TopicInfo> searchTopics(long moduleId, int page, int pageSize, String query) {
        return topics(getModule(moduleId), "search_topic", text(query), page * pageSize, (page + 1) * pageSize - 1).data;
    }

    /** The topics the user started; data is a List of TopicInfo. */
    public ApiResult<List<TopicInfo>> getUserTopics(long moduleId, String userName, String userId) {
        return topics(getModule(moduleId), "get_user_topic", text(userName), text(userId));
    }

    /** The user's replies, one topic row each; data is a List of TopicInfo. */
    public ApiResult<List<TopicInfo>> getUserReplies(long moduleId, String userName, String userId) {
        return topics(getModule(moduleId), "get_user_reply_post", text(userName), text(userId));
    }

    public ActionResult subscribeTopic(long moduleId, String topicId) {
        markSubscriptionsDirty(moduleId);
        return action(getModule(moduleId), "subscribe_topic", topicId);
    }

    public ActionResult unsubscribeTopic(long moduleId, String topicId) {
        markSubscriptionsDirty(moduleId);
        return action(getModule(moduleId), "unsubscribe_topic", topicId);
    }

    /** Posts a new topic; data is its id. */
    public ActionResult newTopic(long moduleId, String forumId, String title, String body) {
        return action(getModule(moduleId), "new_topic", forumId, text(title), text(body));
    }

    /** Starts a conversation with the users named (comma-separated); data is its id. */
    public ActionResult newConversation(long moduleId, String recipients, String title, String body) {
        return action(getModule(moduleId), "new_conversation", text(recipients).split("\\s*,\\s*"), text(title), text(body));
    }

    /** A page of the signed-in user's conversations. */
    @SuppressWarnings("unchecked")
    public ApiResult<ConversationPage> getConversations(long moduleId, int page, int pageSize) {
        Map<String, Object> result = call(getModule(moduleId), "get_conversations", page * pageSize, (page + 1) * pageSize - 1);
        if (!ok(result)) {
            return new ApiResult<ConversationPage>(false, null, message(result));
        }
        ConversationPage conversationPage = new ConversationPage();
        for (Object o : (Object[]) result.get("list")) {
            Map<String, Object> map = (Map<String, Object>) o;
            Conversation conversation = new Conversation();
            conversation.id = (String) map.get("conv_id");
            conversation.title = (String) map.get("conv_title");
            conversation.author = (String) map.get("last_user_id");
            conversation.timestamp = (Date) map.get("last_conv_time");
            conversation.participants = (Map<String, Object>) map.get("participants");
            conversationPage.conversations.add(conversation);
        }
        return new ApiResult<ConversationPage>(true, conversationPage, null);
    }

    /** The board's counts. */
    public ApiResult<StatisticsPayload> getStatistics(long moduleId) {
        Map<String, Object> result = call(getModule(moduleId), "get_board_stat");
        if (!ok(result)) {
            return new ApiResult<StatisticsPayload>(false, null, message(result));
        }
        StatisticsPayload stats = new StatisticsPayload();
        stats.totalThreads = (Integer) result.get("total_threads");
        stats.totalPosts = (Integer) result.get("total_posts");
        stats.totalMembers = (Integer) result.get("total_members");
        stats.activeMembers = (Integer) result.get("active_members");
        stats.totalOnline = (Integer) result.get("total_online");
        stats.guestOnline = (Integer) result.get("guest_online");
        return new ApiResult<StatisticsPayload>(true, stats, null);
    }

    /** Whether the server session of the module last loaded is signed in. */
    public boolean isSignedIn() {
        ModuleInfo module = current;
        ForumService service = module == null ? null : services.get(module.moduleId);
        return service != null && service.signedIn;
    }

    /** Signs the server session of the module last loaded in; nothing without a user name. */
    public boolean signIn(String userName, String password) {
        ModuleInfo module = current;
        return module != null && session(module, userName, password).success;
    }

    /**
     * Signs in from the sign-in screen: on success the module's user is set, the credentials are
     * stored and the realm keeps the user; on failure the message is the server's.
     */
    public ActionResult signIn(long moduleId, String userName, String password) {
        ModuleInfo module = getModule(moduleId);
        ActionResult result = session(module, userName, password);
        if (result.success) {
            appContext.credentialStore.save(module, userName, password);
            String realmFullPath = new File(appContext.getFilesDir(), REALM_NAME).getAbsolutePath();
            appContext.appSettings.setRealmPath(module, REALM_NAME);
            appContext.appSettings.setRealmFullPath(module, realmFullPath);
            openRealm(REALM_NAME, realmFullPath);
            persist();
        }
        return result;
    }

    /** Signs the module's server session in; on success data is the user id. */
    private ActionResult session(ModuleInfo module, String userName, String password) {
        if (userName == null) {
            return new ActionResult(false, null, null);
        }
        Map<String, Object> result = call(module, "login", userName, text(password));
        if (!ok(result)) {
            return new ActionResult(false, null, message(result));
        }
        ForumUser user = new ForumUser();
        user.userId = (String) result.get("user_id");
        user.userName = (String) result.get("username");
        user.avatarUrl = (String) result.get("icon_url");
        module.user = user;
        module.userForums = null;
        markSubscriptionsDirty(module.moduleId);
        services.get(module.moduleId).signedIn = true;
        return new ActionResult(true, user.userId, null);
    }

    /**
     * Brings the server session and the stored credentials in line with the module's user:
     * without a user the credentials are forgotten and the session signed out; with a user and
     * no session, the session signs in again. Tells whether anything changed.
     */
    public boolean syncForum(long moduleId) {
        ModuleInfo module = getModule(moduleId);
        ForumService service = services.get(moduleId);
        boolean changed = false;
        if (module.user == null) {
            if (appContext.credentialStore.getUserName(module) != null) {
                appContext.credentialStore.clear(module);
                changed = true;
            }
            if (service != null && service.signedIn) {
                service.signedIn = false;
                call(module, "logout_user");
                module.userForums = null;
                markSubscriptionsDirty(moduleId);
                changed = true;
            }
        } else if (service == null || !service.signedIn) {
            changed = session(module, appContext.credentialStore.getUserName(module),
                    appContext.credentialStore.getPassword(module)).success;
        }
        return changed;
    }

    public synchronized boolean isRealmOpen() {
        return realmFile != null;
    }

    /** Opens the realm at the paths kept for the module; no paths, no realm. */
    public synchronized void openRealm(String realmPath, String realmFullPath) {
        if (realmFullPath == null && realmPath == null) {
            return;
        }
        realmFile = realmFullPath != null ? new File(realmFullPath) : new File(appContext.getFilesDir(), realmPath);
        realm = new JSONObject();
        try {
            if (realmFile.exists()) {
                InputStream in = new FileInputStream(realmFile);
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                realm = new JSONObject(bytes.toString("UTF-8"));
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /** Sets the module's user from the realm, if the realm is the one kept for the module. */
    public synchronized void loadUser(long moduleId) {
        ModuleInfo module = getModule(moduleId);
        if (realmFile == null || !realmFile.getAbsolutePath().equals(appContext.appSettings.getRealmFullPath(module))) {
            return;
        }
        JSONObject json = realm.optJSONObject(String.valueOf(moduleId));
        if (json != null) {
            ForumUser user = new ForumUser();
            user.userId = json.optString("userId", null);
            user.userName = json.optString("userName", null);
            user.avatarUrl = json.optString("avatarUrl", null);
            module.user = user;
        }
    }

    /**
     * Writes the realm: the user of every module kept in it, without the modules signed out
     * (their paths cleared). An empty realm is deleted and closed.
     */
    public synchronized void persist() {
        if (realmFile == null) {
            return;
        }
        try {
            for (ModuleInfo module : modules.values()) {
                String path = appContext.appSettings.getRealmFullPath(module);
                String key = String.valueOf(module.moduleId);
                if (module.user != null && realmFile.getAbsolutePath().equals(path)) {
                    realm.put(key, new JSONObject().put("userId", module.user.userId)
                            .put("userName", module.user.userName).put("avatarUrl", module.user.avatarUrl));
                } else if (path == null) {
                    realm.remove(key);
                }
            }
            if (realm.length() == 0) {
                realmFile.delete();
                realmFile = null;
                realm = null;
            } else {
                OutputStream out = new FileOutputStream(realmFile);
                out.write(realm.toString().getBytes("UTF-8"));
                out.close();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /** The endpoint: the one set in appSettings, else the bundled module's. */
    private String endpoint(long moduleId) {
        String url = appContext.appSettings.getForumUrl(moduleId);
        if (url == null) {
            Module module = appContext.moduleManager.getModule(moduleId);
            if (module != null) {
                url = module.getUrl();
            }
        }
        return url;
    }

    /** Calls the module's server; null when it cannot be reached. */
    private Map<String, Object> call(ModuleInfo module, String method, Object... params) {
        try {
            ForumService service = services.get(module.moduleId);
            if (service == null || !service.url.equals(module.url)) {
                service = new ForumService(module.url);
                services.put(module.moduleId, service);
            }
            return service.call(method, params);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private ApiResult<List<TopicInfo>> topics(ModuleInfo module, String method, Object... params) {
        Map<String, Object> result = call(module, method, params);
        if (!ok(result)) {
            return new ApiResult<List<TopicInfo>>(false, null, message(result));
        }
        List<TopicInfo> topics = new ArrayList<TopicInfo>();
        for (Object o : (Object[]) result.get("topics")) {
            Map<String, Object> map = (Map<String, Object>) o;
            TopicInfo topic = new TopicInfo();
            topic.forumId = (String) map.get("forum_id");
            topic.topicId = (String) map.get("topic_id");
            topic.title = (String) map.get("topic_title");
            topic.shortContent = (String) map.get("short_content");
            topic.authorName = (String) map.get("topic_author_name");
            topic.authorDisplayName = (String) map.get("topic_author_display_name");
            topic.authorLoginName = (String) map.get("topic_author_login");
            topic.avatarUrl = (String) map.get("icon_url");
            topic.postTime = (Date) map.get("post_time");
            topic.lastReplyTime = (Date) map.get("last_reply_time");
            topic.replyCount = (Integer) map.get("reply_number");
            topic.viewCount = (Integer) map.get("view_number");
            topic.likeCount = (Integer) map.get("like_count");
            topic.sticky = is(map, "is_sticky");
            topic.announcement = is(map, "is_announcement");
            topic.closed = is(map, "is_closed");
            topic.deleted = is(map, "is_deleted");
            topic.newPost = is(map, "new_post");
            topic.subscribed = is(map, "is_subscribed");
            topic.approved = is(map, "is_approved");
            topic.canSubscribe = is(map, "can_subscribe");
            topic.canClose = is(map, "can_close");
            topic.canDelete = is(map, "can_delete");
            topic.canStick = is(map, "can_stick");
            topic.canMove = is(map, "can_move");
            topic.canApprove = is(map, "can_approve");
            topic.canRename = is(map, "can_rename");
            topics.add(topic);
        }
        return new ApiResult<List<TopicInfo>>(true, topics, null);
    }

    @SuppressWarnings("unchecked")
    private static List<ForumInfo> forums(Map<String, Object> result) {
        if (!ok(result)) {
            return null;
        }
        List<ForumInfo> forums = new ArrayList<ForumInfo>();
        for (Object o : (Object[]) result.get("forums")) {
            Map<String, Object> map = (Map<String, Object>) o;
            ForumInfo forum = new ForumInfo();
            forum.id = (String) map.get("forum_id");
            forum.parentId = (String) map.get("parent_id");
            forum.name = (String) map.get("forum_name");
            forum.description = (String) map.get("description");
            forum.logoUrl = (String) map.get("logo_url");
            forum.newPost = is(map, "new_post");
            forum.subOnly = is(map, "sub_only");
            forums.add(forum);
        }
        return forums;
    }

    private ActionResult action(ModuleInfo module, String method, Object... params) {
        Map<String, Object> result = call(module, method, params);
        return new ActionResult(ok(result), result == null ? null : (String) result.get("id"), message(result));
    }

    private static boolean ok(Map<String, Object> result) {
        return result != null && Boolean.TRUE.equals(result.get("result"));
    }

    private static String message(Map<String, Object> result) {
        return result == null ? null : (String) result.get("result_text");
    }

    private static boolean is(Map<String, Object> map, String key) {
        return Boolean.TRUE.equals(map.get(key));
    }

    /** XML-RPC has no null: an absent text goes as "". */
    private static String text(String value) {
        return value == null ? "" : value;
    }
}
