package app.core.data.forum;

import java.util.Date;

/**
 * One row of a topic list: a forum or a topic.
 */
public class ForumItem {

    /** The ordinals are the list's view types, so only these two may exist. */
    public enum ItemType {
        Forum, Topic
    }

    public ItemType type;
    public String forumId;
    public String forumName;
    public String forumDescription;
    public String forumLogoUrl;
    public String topicId;
    public String title;
    public boolean newPost;
    public boolean deleted;
    public boolean sticky;
    public boolean announcement;
    public boolean closed;
    public boolean subscribed;
    public int replyCount;
    public int viewCount;
    public int likeCount;
    public String authorName;
    public String authorDisplayName;
    public String authorLoginName;
    public Date postTime;
    public Date lastReplyTime;
    public String shortContent;
    public String avatarUrl;
    public boolean canSubscribe;
    public boolean canClose;
    public boolean canDelete;
    public boolean canStick;
    public boolean canMove;
    public boolean canApprove;
    public boolean approved;
    public boolean canRename;
}
