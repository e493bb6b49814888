package app.home.list;

import androidx.recyclerview.widget.DiffUtil;

import com.appyet.context.ApplicationContext;
import com.appyet.data.FeedItem;

import java.util.List;
import java.util.Objects;

/**
 * Diffs two feed item lists. Null entries (the header and ad rows) match each other. An item is
 * the same row when its id matches; it is redrawn when what the row shows changed, including
 * whether it is the item the player holds.
 */
public class FeedItemDiffCallback extends DiffUtil.Callback {
    private ApplicationContext context;
    private List<FeedItem> newItems;
    private List<FeedItem> oldItems;

    public FeedItemDiffCallback(ApplicationContext context, List<FeedItem> newItems, List<FeedItem> oldItems) {
        this.context = context;
        this.newItems = newItems;
        this.oldItems = oldItems;
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }

    @Override
    public int getNewListSize() {
        return newItems.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        FeedItem o = oldItems.get(oldPosition);
        FeedItem n = newItems.get(newPosition);
        if (o == null || n == null) {
            return o == n;
        }
        return o.equals(n);
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        FeedItem o = oldItems.get(oldPosition);
        FeedItem n = newItems.get(newPosition);
        if (o == null || n == null) {
            return o == n;
        }
        boolean nowPlaying = n.getFeedItemId().equals(context.playingFeedItemId);
        return Objects.equals(o.getTitle(), n.getTitle())
                && o.getIsRead() == n.getIsRead()
                && o.getIsStar() == n.getIsStar()
                && o.getArticleStatus() == n.getArticleStatus()
                && Objects.equals(o.getEnclosureCurrentPosition(), n.getEnclosureCurrentPosition())
                && o.isPlaying == nowPlaying
                && (!nowPlaying || o.playState == context.playState);
    }
}
