package app.home.list;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import app.base.ui.HomeCallback;

import java.util.List;
import java.util.Objects;

/**
 * Diffs two home or explore lists: a row is the same row when its type, id and title match, and
 * it is redrawn when its subtitle, badge, selection or images changed.
 */
public class HomeDiffCallback extends DiffUtil.Callback {
    private List<? extends HomeCallback.HomeItem> newItems;
    private List<? extends HomeCallback.HomeItem> oldItems;

    public HomeDiffCallback(List<? extends HomeCallback.HomeItem> newItems, List<? extends HomeCallback.HomeItem> oldItems) {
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
        HomeCallback.HomeItem o = oldItems.get(oldPosition);
        HomeCallback.HomeItem n = newItems.get(newPosition);
        return TextUtils.equals(o.type, n.type) && o.id == n.id && TextUtils.equals(o.title, n.title);
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        HomeCallback.HomeItem o = oldItems.get(oldPosition);
        HomeCallback.HomeItem n = newItems.get(newPosition);
        return TextUtils.equals(o.subtitle, n.subtitle) && TextUtils.equals(o.badgeText, n.badgeText)
                && o.selected == n.selected && Objects.equals(o.imageUrls, n.imageUrls);
    }
}
