/*
 * One topic row as a forum server lists it; ForumManager builds each one from an entry of a
 * topic-list reply, so a flag is true only when the server sent TRUE and the counts are unboxed
 * from the reply's Integers.
 */
package app.core.data.forum;

import java.util.Date;

/**
 * One topic as the forum server lists it.
 */
public class TopicInfo {
    public String forumId;
    public String topicId;
    public String title;
    public boolean sticky;
    public boolean announcement;
    public boolean closed;
    public boolean deleted;
    public int replyCount;
    public boolean newPost;
    public int viewCount;
    public String authorName;
    public String authorDisplayName;
    public String authorLoginName;
    public int likeCount;
    public Date postTime;
    public Date lastReplyTime;
    public String shortContent;
    public String avatarUrl;
    public boolean subscribed;
    public boolean canSubscribe;
    public boolean canClose;
    public boolean canDelete;
    public boolean canStick;
    public boolean canMove;
    public boolean canApprove;
    public boolean approved;
    public boolean canRename;
}
