package app.core.data.forum;

/**
 * The signed-in user of a forum module.
 */
public class ForumUser {
    public String userId;
    public String userName;
    public String avatarUrl;
}
