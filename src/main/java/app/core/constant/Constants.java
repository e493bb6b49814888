package app.core.constant;

public class Constants {

    /** What a forum topic list shows. */
    public enum DisplayMode {
        Browse, Subscribed, Participated, Unread, Timeline, StartedBy, RepliedBy, Search
    }

    /** Screens reported to the event tracker. */
    public enum ScreenEvent {
        FeedArticleView
    }

    public enum ImageSize {
        Small
    }

    /** How article rows are drawn. */
    public enum ArticleListStyle {
        ClassicSimple, ClassicRich
    }
}
