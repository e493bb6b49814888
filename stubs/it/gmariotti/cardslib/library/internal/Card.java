// Plain stand-in for cardslib's Card (it.gmariotti.cardslib), written from its callers in app.forum.account.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;

/**
 * A card: its context and its header. CardViewNative shows it.
 */
public class Card {
    protected Context mContext;
    protected CardHeader mCardHeader;

    public Card(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public CardHeader getCardHeader() {
        return mCardHeader;
    }

    public void addCardHeader(CardHeader cardHeader) {
        mCardHeader = cardHeader;
    }
}
