package com.appyet.exoplayer;

import android.content.Context;

/**
 * The app's one holder of media downloads. ApplicationContext.onCreate calls init; until then the
 * tracker is null.
 */
public class ExoDownLoadManger {
    private static ExoDownLoadManger single;
    private DownloadTracker downloadTracker;

    public static synchronized ExoDownLoadManger getSingle() {
        if (single == null) {
            single = new ExoDownLoadManger();
        }
        return single;
    }

    public static void init(Context context) {
        getSingle().downloadTracker = new DownloadTracker(context.getApplicationContext());
    }

    public DownloadTracker getExoDownloadTracker() {
        return downloadTracker;
    }
}
