// Plain stand-in for the badge view library's Badge (package s.a.a as the app's code names it), written from its callers in app.home.list.
package s.a.a;

/**
 * A badge bound to a view.
 */
public interface a_2 {

    /** Sets the text colour. */
    a_2 a(int color);

    /** Sets the background colour. */
    a_2 d(int color);

    /** Shows this text; null hides the badge. */
    a_2 c(String text);

    /** Hides the badge. */
    void e(boolean animate);
}
