// Plain stand-in for cardslib's LinearListView (it.gmariotti.cardslib), written from its callers in app.forum.account.
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The vertical list that holds a CardWithList's rows.
 */
public class LinearListView extends LinearLayout {

    public LinearListView(Context context) {
        this(context, null);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
