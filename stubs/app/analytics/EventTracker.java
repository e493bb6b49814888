// Plain stand-in for the app's analytics tracker (no analytics service), written from its callers in app.forum.account and ApplicationContext.
package app.analytics;

import android.util.Log;

import app.core.constant.Constants;

/**
 * Logs screen events instead of sending them anywhere.
 */
public class EventTracker {

    public void trackScreen(Constants.ScreenEvent event) {
        Log.d("EventTracker", "screen " + event);
    }
}
