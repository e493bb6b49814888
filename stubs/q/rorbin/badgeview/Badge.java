// Plain stand-in for the badge view library's Badge (q.rorbin.badgeview), written from its callers in app.home.list.
package q.rorbin.badgeview;

/**
 * A badge bound to a view.
 */
public interface Badge {

    /** Sets the text colour. */
    Badge setBadgeTextColor(int color);

    /** Sets the background colour. */
    Badge setBadgeBackgroundColor(int color);

    /** Shows this text; null hides the badge. */
    Badge setBadgeText(String text);

    /** Hides the badge. */
    void hide(boolean animate);
}
