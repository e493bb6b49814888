// Plain stand-in for the app's ad helper (the ad network is not part of this build), written from its caller app.home.list.FeedItemAdapter.
package app.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.learn.nepali.to.english.R;

/**
 * Makes the view an ad row shows: ad_root holding the ad_view_layout an AdLoader fills.
 */
public class AdHelper {

    /** The ad sizes the feed list asks for. */
    public enum AdSize {
        LARGE_BANNER,
        RECTANGLE
    }

    public static View createAdView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.ad_view, null);
    }
}
