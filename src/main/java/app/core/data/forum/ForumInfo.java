package app.core.data.forum;

/**
 * One forum of a module's forum tree. Root forums have the parent id {@link #ROOT}.
 */
public class ForumInfo {
    public static final String ROOT = "-1";

    public String id;
    public String parentId;
    public String name;
    public String description;
    public String logoUrl;
    public boolean newPost;
    /** True for a forum that holds only sub-forums, false for one that holds topics. */
    public boolean subOnly;
}
