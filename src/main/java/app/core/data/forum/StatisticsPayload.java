package app.core.data.forum;

/**
 * The board's counts; a count the server does not give stays null.
 */
public class StatisticsPayload {
    public Integer totalThreads;
    public Integer totalPosts;
    public Integer totalMembers;
    public Integer activeMembers;
    public Integer totalOnline;
    public Integer guestOnline;
}
