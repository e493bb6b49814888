// Plain stand-in for cardslib's CardWithList (it.gmariotti.cardslib), written from its callers in app.forum.account.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;

import java.util.List;

/**
 * A card with a header and one row per list object. Subclasses give the header (initCardHeader),
 * the card set-up (initCard), the list objects (initChildren), the row layout (getChildLayoutId)
 * and fill each row (setupChildView); init() builds them, and CardViewNative shows them.
 */
public abstract class CardWithList extends Card {
    protected List<ListObject> mChildren;

    public CardWithList(Context context) {
        super(context);
    }

    /**
     * Builds the header, the card and the list objects.
     */
    public void init() {
        addCardHeader(initCardHeader());
        initCard();
        mChildren = initChildren();
    }

    /** Returns the header. */
    public abstract CardHeader initCardHeader();

    /** Sets up the card. */
    public abstract void initCard();

    /** Returns the list objects, one per row. */
    public abstract List<ListObject> initChildren();

    /** Returns the row layout. */
    public abstract int getChildLayoutId();

    /**
     * Fills the row inflated from getChildLayoutId() for the object at this position, and returns it.
     */
    public abstract View setupChildView(int childPosition, ListObject object, View convertView, ViewGroup parent);

    public List<ListObject> getChildren() {
        return mChildren;
    }

    /**
     * One row's data.
     */
    public interface ListObject {
        OnItemClickListener getOnItemClickListener();
    }

    /**
     * Called when a row is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(LinearListView parent, View view, int position, ListObject object);
    }

    /**
     * A list object with a click listener.
     */
    public class DefaultListObject implements ListObject {
        protected OnItemClickListener mOnItemClickListener;

        /**
         * The parent card is not needed here.
         */
        public DefaultListObject(Card parentCard) {
        }

        public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
            mOnItemClickListener = onItemClickListener;
        }

        @Override
        public OnItemClickListener getOnItemClickListener() {
            return mOnItemClickListener;
        }
    }
}
