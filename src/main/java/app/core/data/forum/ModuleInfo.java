package app.core.data.forum;

import java.util.List;
import java.util.Map;

/**
 * What the app knows of one forum module: the server's config and feature flags, its forum
 * tree, the signed-in user and the cached subscriptions.
 */
public class ModuleInfo {
    public long moduleId;
    /** The forum endpoint the module talks to. */
    public String url;
    /** The server's config (feature flags); null until loaded. */
    public Map<String, Object> config;
    /** The board's name and description; null until loaded. */
    public Map<String, Object> details;
    /** The signed-in user; null for a guest. */
    public ForumUser user;
    /** Every forum, flat; each knows its parent. */
    public List<ForumInfo> forums;
    /** The forums as the current session sees them; null until loaded. */
    public List<ForumInfo> userForums;
    /** Subscribed forums and pages of subscribed topics, fetched again when dirty. */
    public List<ForumInfo> subscribedForums;
    public Map<Integer, List<TopicInfo>> subscribedTopics;

    public ModuleInfo(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean supportsUnread() {
        return flag("unread");
    }

    public boolean isGuestSearchEnabled() {
        return flag("guest_search");
    }

    public boolean isSignUpEnabled() {
        return flag("sign_up");
    }

    public boolean isMessageEnabled() {
        return flag("messages");
    }

    public boolean isConversationEnabled() {
        return flag("conversations");
    }

    public boolean isPeopleEnabled() {
        return flag("people");
    }

    public boolean isStatisticsEnabled() {
        return flag("statistics");
    }

    private boolean flag(String key) {
        return config != null && Boolean.TRUE.equals(config.get(key));
    }
}
