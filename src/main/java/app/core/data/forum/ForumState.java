package app.core.data.forum;

import app.data.forum.Conversation;

/**
 * What the forum screens hand to the screen they open.
 */
public class ForumState {
    public ForumItem selectedItem;
    public Conversation currentConversation;
}
