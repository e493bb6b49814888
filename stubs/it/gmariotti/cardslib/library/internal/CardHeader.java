// Plain stand-in for cardslib's CardHeader (it.gmariotti.cardslib), written from its callers in app.forum.account.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A card's header: CardViewNative inflates its inner layout and hands the view to
 * setupInnerViewElements, which subclasses override to fill it.
 */
public class CardHeader {
    protected int mInnerLayout;
    /** The title, set through setTitle(String). */
    protected String mTitle;

    /**
     * The context is not needed here: CardViewNative inflates the inner layout with its own.
     */
    public CardHeader(Context context, int innerLayout) {
        mInnerLayout = innerLayout;
    }

    public int getInnerLayout() {
        return mInnerLayout;
    }

    /**
     * Sets the title.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * Fills the inflated inner layout. Does nothing here.
     */
    public void setupInnerViewElements(ViewGroup parent, View view) {
    }
}
