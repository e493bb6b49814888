// Plain stand-in for the app's ad loader (no ad network, no network access), written from its callers in app.home.list.FeedItemAdapter and ApplicationContext.
package app.ads;

import android.widget.RelativeLayout;

/**
 * Loads no ad: the ad row stays an empty placeholder.
 */
public class AdLoader {

    /**
     * Clears the layout, so the row shows nothing.
     */
    public void loadAd(RelativeLayout adViewLayout, AdHelper.AdSize size) {
        adViewLayout.removeAllViews();
    }
}
