package com.appyet.data;

import org.json.JSONObject;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An article or episode of a feed, as the bundled data file lists it. Two items are equal when
 * they have the same id, so a freshly loaded copy finds its row in a list.
 */
public class FeedItem {

    /** Whether the article's full text is stored for offline reading. */
    public enum ArticleStatusEnum {
        None, DownloadPending, DownloadCompleted
    }

    /** Set by the list while the item is the one the player holds. */
    public boolean isPlaying;
    /** The player's state for the playing item (1 = playing). */
    public int playState;
    /** -2 = not looked up yet, -1 = not downloaded, else ExoPlayer's Download.state. */
    public int DownloadState = -2;
    public float PercentDownloaded;

    private Long feedItemId;
    private Feed feed;
    private String title;
    private String snippet;
    private String thumbnail;
    private String thumbnail1;
    private String thumbnail2;
    private String thumbnailMD5;
    private String enclosureLink;
    private String enclosureType;
    private Integer enclosureDuration;
    private Integer enclosureCurrentPosition;
    private Date pubDate;
    private boolean isRead;
    private boolean isStar;
    private ArticleStatusEnum articleStatus;

    public FeedItem(JSONObject json, Feed feed) {
        this.feed = feed;
        feedItemId = json.optLong("Id");
        title = json.optString("Title");
        snippet = json.optString("Snippet");
        thumbnail = json.optString("Thumbnail", null);
        thumbnail1 = json.optString("Thumbnail1", null);
        thumbnail2 = json.optString("Thumbnail2", null);
        thumbnailMD5 = json.optString("ThumbnailMD5", null);
        enclosureLink = json.optString("EnclosureLink", null);
        enclosureType = json.optString("EnclosureType", null);
        if (json.has("EnclosureDuration")) {
            enclosureDuration = json.optInt("EnclosureDuration");
        }
        if (json.has("EnclosureCurrentPosition")) {
            enclosureCurrentPosition = json.optInt("EnclosureCurrentPosition");
        }
        if (json.has("PubDate")) {
            // ISO-8601 in UTC, e.g. 2024-05-01T08:00:00Z
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            pubDate = format.parse(json.optString("PubDate"), new ParsePosition(0));
        }
        isRead = json.optBoolean("IsRead");
        isStar = json.optBoolean("IsStar");
        articleStatus = ArticleStatusEnum.valueOf(json.optString("ArticleStatus", "None"));
    }

    public Long getFeedItemId() {
        return feedItemId;
    }

    public Feed getFeed() {
        return feed;
    }

    public String getTitle() {
        return title;
    }

    public CharSequence getSnippet() {
        return snippet;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getThumbnail1() {
        return thumbnail1;
    }

    public String getThumbnail2() {
        return thumbnail2;
    }

    public String getThumbnailMD5() {
        return thumbnailMD5;
    }

    /** The media file of a podcast or video item; null for a plain article. */
    public String getEnclosureLink() {
        return enclosureLink;
    }

    public String getEnclosureType() {
        return enclosureType;
    }

    /** The media length in seconds. */
    public Integer getEnclosureDuration() {
        return enclosureDuration;
    }

    /** Where the listener stopped, in seconds. */
    public Integer getEnclosureCurrentPosition() {
        return enclosureCurrentPosition;
    }

    /** The url the media is downloaded under (its download id). */
    public String getMediaUrl() {
        return enclosureLink;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public boolean getIsRead() {
        return isRead;
    }

    public boolean getIsStar() {
        return isStar;
    }

    public ArticleStatusEnum getArticleStatus() {
        return articleStatus;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FeedItem && feedItemId.equals(((FeedItem) o).feedItemId);
    }

    @Override
    public int hashCode() {
        return feedItemId.hashCode();
    }
}
