// Plain stand-in for cardslib's CardViewNative (it.gmariotti.cardslib), written from its callers in app.forum.account.
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;

import java.util.List;

/**
 * Shows a card: its header's inner layout, then, for a CardWithList, one row per list object,
 * each passing its taps to the object's OnItemClickListener.
 */
public class CardViewNative extends LinearLayout {
    protected Card mCard;

    public CardViewNative(Context context) {
        this(context, null);
    }

    /**
     * In this stub the card is a plain vertical LinearLayout that only stacks the header's inner
     * layout and the list rows, while cardslib's CardViewNative also draws a card frame and areas
     * for a thumbnail and an expand section.
     */
    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public Card getCard() {
        return mCard;
    }

    /**
     * Shows the card, building its views.
     */
    public void setCard(Card card) {
        mCard = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());

        CardHeader header = card.getCardHeader();
        if (header != null) {
            View headerView = inflater.inflate(header.getInnerLayout(), this, false);
            header.setupInnerViewElements(this, headerView);
            addView(headerView);
        }

        if (card instanceof CardWithList) {
            CardWithList listCard = (CardWithList) card;
            LinearListView listView = new LinearListView(getContext());
            List<CardWithList.ListObject> children = listCard.getChildren();
            for (int i = 0; i < children.size(); i++) {
                View row = inflater.inflate(listCard.getChildLayoutId(), listView, false);
                row = listCard.setupChildView(i, children.get(i), row, listView);
                row.setOnClickListener(new RowClickListener(listView, i, children.get(i)));
                listView.addView(row);
            }
            addView(listView);
        }
    }

    /**
     * Replaces the shown card with this one.
     */
    public void replaceCard(Card card) {
        setCard(card);
    }

    private static class RowClickListener implements OnClickListener {
        private final LinearListView listView;
        private final int position;
        private final CardWithList.ListObject object;

        RowClickListener(LinearListView listView, int position, CardWithList.ListObject object) {
            this.listView = listView;
            this.position = position;
            this.object = object;
        }

        @Override
        public void onClick(View view) {
            if (object.getOnItemClickListener() != null) {
                object.getOnItemClickListener().onItemClick(listView, view, position, object);
            }
        }
    }
}
