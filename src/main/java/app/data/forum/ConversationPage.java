/*
 * Holds one page of conversations in a list that starts empty rather than null.
 */
package app.data.forum;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of conversations.
 */
public class ConversationPage {
    public List<Conversation> conversations = new ArrayList<Conversation>();
}
