package app.data.forum;

import java.util.Date;
import java.util.Map;

/**
 * One conversation of the signed-in user. participants maps a user id to a map with
 * "username" (byte[]) and "icon_url" (String); author is the user id of the last message.
 */
public class Conversation {
    public String id;
    public String title;
    public String author;
    public Date timestamp;
    public Map<String, Object> participants;
}
