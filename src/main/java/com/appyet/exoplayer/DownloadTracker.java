package com.appyet.exoplayer;

import android.content.Context;

import com.google.android.exoplayer2.database.StandaloneDatabaseProvider;
import com.google.android.exoplayer2.offline.DefaultDownloadIndex;
import com.google.android.exoplayer2.offline.Download;

import java.io.IOException;

import app.util.ErrorLogger;

/**
 * Reads the state of media downloads from ExoPlayer's download index (its database in the app's
 * storage). A download's id is its media url.
 */
public class DownloadTracker {
    private DefaultDownloadIndex downloadIndex;

    public DownloadTracker(Context context) {
        downloadIndex = new DefaultDownloadIndex(new StandaloneDatabaseProvider(context));
    }

    /** Null when the url was never downloaded or the index cannot be read. */
    public Download getDownload(String mediaUrl) {
        try {
            return downloadIndex.getDownload(mediaUrl);
        } catch (IOException ex) {
            ErrorLogger.log(ex);
            return null;
        }
    }
}
