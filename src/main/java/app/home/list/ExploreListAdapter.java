/*
 * Feeds a RecyclerView from a list of ExploreCallback.ExploreItem, drawing each entry as one of
 * four row kinds picked from its type string: a header that is never bound, a group title, a
 * search box, or a card with title, badge and thumbnail. getItemViewType maps type strings to
 * numeric kinds, onCreateViewHolder builds a holder for each kind, and onBindViewHolder repeats
 * the same string tests before casting, so all three must change together. The item list is shared
 * with the caller: setItems refills it in place after sending DiffUtil updates, and refreshItem
 * redraws one row. Card thumbnails load through Fresco, trying the item's image URLs in order.
 */
package app.home.list;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.context.ApplicationContext;
import com.appyet.view.ClearableEditText;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.card.MaterialCardView;
import com.learn.nepali.to.english.R;

import app.util.ErrorLogger;
import app.base.ui.ExploreCallback;
import app.util.DimenUtils;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import java.util.ArrayList;
import java.util.List;

public class ExploreListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ApplicationContext context;
    /**
     * Held by reference, not copied, so setItems clears and refills the caller's own list; it must
     * be non-null before setItems even though getItemCount accepts null.
     */
    public List<ExploreCallback.ExploreItem> items;
    public int itemLayoutId;
    public ExploreCallback callback;
    /**
     * Title size in dp, applied with COMPLEX_UNIT_DIP on each bind of a regular row.
     */
    public int textSize;
    /**
     * One square decode size shared by every thumbnail request, built once instead of on every
     * bind.
     */
    public ResizeOptions resizeOptions;

    public ExploreListAdapter(ApplicationContext context, ExploreCallback callback, List<ExploreCallback.ExploreItem> items, int itemLayoutId) {
        this.context = context;
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        this.callback = callback;

        // Width and height both take the value DimenUtils.dpToPx returns for 150, so Fresco
        // decodes each thumbnail near that square instead of at full size.
        int resizeWidth = DimenUtils.dpToPx(context, 150);
        this.resizeOptions = new ResizeOptions(resizeWidth, resizeWidth);

        // Worked value: 13 on phones; on tablets (int) (13 * 1.2f) is 15, since the cast drops the
        // .6 of 15.6.
        textSize = 13;
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            // Tablets should have bigger font sizes
            textSize = (int) (textSize * 1.2f);
        }
    }

    public ExploreCallback.ExploreItem getItem(int position) {
        return items.get(position);
    }

    public List<ExploreCallback.ExploreItem> getItems() {
        return items;
    }

    /**
     * Redraws one row after the item's fields change in place.
     */
    public void refreshItem(ExploreCallback.ExploreItem item) {
        if (items == null || item == null) {
            return;
        }

        // indexOf compares with equals and returns the first match, so with duplicates only the
        // first position is redrawn, and an item not in the list is ignored.
        int index = items.indexOf(item);
        if (index >= 0) {
            // Only the two-argument onBindViewHolder is overridden, so the payload is not read and
            // RecyclerView's default rebinds the whole row.
            this.notifyItemChanged(index, item);
        }
    }

    public void setItems(List<ExploreCallback.ExploreItem> items) {
        // Change events are dispatched while this.items still holds the old rows, and the list is
        // refilled in the same call, so by the next layout pass positions match the new contents.
        DiffUtil.calculateDiff(new HomeDiffCallback(items, this.items)).dispatchUpdatesTo(this);
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so RecyclerView never asks for a position and the methods
        // that index items are not reached.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    // 0 = header, 1 = regular item, 2 = group title, 3 = search box
    @Override
    public int getItemViewType(int position) {
        // A null or unknown type falls through to 1, so such items render as regular cards.
        ExploreCallback.ExploreItem item = items.get(position);

        if (item.type != null && item.type.equals("_HEADER")) {
            return 0;
        } else if (item.type != null && item.type.equals("_GROUP")) {
            return 2;
        } else if (item.type != null && item.type.equals("_SEARCH")) {
            return 3;
        } else {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // Each cast below relies on onCreateViewHolder having built the holder that matches
        // getItemViewType for this position.
        final ExploreCallback.ExploreItem item = items.get(pos);

        if (item.type != null && item.type.equals("_HEADER")) {
            // Do nothing
        } else if (item.type != null && item.type.equals("_GROUP")) {
            GroupViewHolder groupHolder = (GroupViewHolder) holder;
            groupHolder.titleView.setText(item.title);
        } else if (item.type != null && item.type.equals("_SEARCH")) {
            final SearchViewHolder searchHolder = (SearchViewHolder) holder;
            // In right-to-left layouts the clear icon goes on the left, the trailing side of the
            // text.
            if (context.isRtl()) {
                searchHolder.searchEdit.setClearIconLocation(ClearableEditText.Location.LEFT);
            } else {
                searchHolder.searchEdit.setClearIconLocation(ClearableEditText.Location.RIGHT);
            }

            // Setting listeners on every bind replaces any left on a recycled search holder.
            searchHolder.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean doneHandled = false;
                    // Only the search key is consumed: it hides the soft keyboard and returns
                    // true, and no query is sent anywhere; other actions return false so their
                    // default handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchHolder.searchEdit.getWindowToken(), 0);
                        doneHandled = true;
                    }
                    return doneHandled;
                }
            });

            // Clearing triggers nothing beyond the field's own clearing.
            searchHolder.searchEdit.setListener(new ClearableEditText.Listener() {
                @Override
                public void didClearText() {
                    // Do nothing
                }
            });
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            itemHolder.titleView.setText(item.title);
            // Color, size and typeface are set on every bind because holders are recycled between
            // items.
            if (context.themeManager.isDarkTheme()) {
                itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }
            itemHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                itemHolder.titleView.setTypeface(null, Typeface.BOLD);
            }

            // The badge text set here is only provisional; the selection branch below decides what
            // is finally shown.
            if (item.badgeText == null) {
                itemHolder.badge.hide(false);
            } else {
                itemHolder.badge.setBadgeText(item.badgeText);
            }

            // A selected row's check mark overrides the badgeText set above. An unselected row's
            // badge keeps its badgeText, or is set to an empty string rather than hidden.
            if (item.selected) {
                itemHolder.badge.setBadgeText("√");
                itemHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.home_item_background_selected));
            } else {
                itemHolder.badge.setBadgeText(item.badgeText == null ? "" : item.badgeText);
                itemHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.home_item_background));
            }

            // One request per URL, kept in the URLs' order; a URL whose request fails to build is
            // logged and skipped so the others can still load.
            List<ImageRequest> imgs = new ArrayList<>();

            if (item.imageUrls != null && item.imageUrls.size() > 0) {
                for (String url : item.imageUrls) {
                    try {
                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                                .setProgressiveRenderingEnabled(false)
                                .setResizeOptions(resizeOptions)
                                .build();
                        imgs.add(imageRequest);
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }
            }

            ImageRequest[] requests = imgs.toArray(new ImageRequest[imgs.size()]);
            // With no requests the thumbnail is hidden, so a recycled holder shows no earlier image.
            if (requests.length > 0) {
                // Fresco displays the first request in the array that can be loaded, so earlier
                // URLs take priority; animations do not auto-play, and the holder's old controller
                // is passed for reuse.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setFirstAvailableImageRequests(requests, false)
                        .setAutoPlayAnimations(false)
                        .setOldController(itemHolder.thumbView.getController())
                        .build();

                itemHolder.thumbView.setController(controller);
                itemHolder.thumbView.setVisibility(View.VISIBLE);
            } else {
                itemHolder.thumbView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Numbers match getItemViewType: 0 header, 2 group title, 3 search box, anything else a
        // regular card.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_header_footer, parent, false);
            return new HeaderViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_group, parent, false);
            // The tag's accent color does not depend on any item, so it is set once here instead
            // of on each bind.
            v.findViewById(R.id.group_title_tag).setBackgroundColor(context.themeManager.getAccentColor());
            return new GroupViewHolder(v);
        } else if (viewType == 3) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_search, parent, false);
            return new SearchViewHolder(v);
        } else {
            // Regular rows use the caller's layout, which must contain every id ItemViewHolder
            // looks up.
            View v = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
            ItemViewHolder holder = new ItemViewHolder(v);
            // Theme colors replace the badge defaults set in the holder's constructor.
            holder.badge.setBadgeBackgroundColor(context.themeManager.getPrimaryColor());
            holder.badge.setBadgeTextColor(context.themeManager.getPrimaryTextColor());
            return holder;
        }
    }

    /**
     * Looks up each card view once so binds reuse the references.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public MaterialCardView cardView;
        public TextView titleView;
        public TextView subtitleView;
        public SimpleDraweeView thumbView;
        public LinearLayout thumbWrap;
        public Badge badge;

        public ItemViewHolder(View v) {
            super(v);
            cardView = (MaterialCardView) v.findViewById(R.id.card_view);
            rootLayout = (RelativeLayout) v.findViewById(R.id.home_item_root);
            titleView = (TextView) v.findViewById(R.id.home_item_title);
            subtitleView = (TextView) v.findViewById(R.id.home_item_subtitle);
            thumbView = (SimpleDraweeView) v.findViewById(R.id.home_item_thumb);
            thumbWrap = (LinearLayout) v.findViewById(R.id.home_item_thumb_wrap);

            // The badge is attached to the thumbnail wrapper, so it is positioned relative to the
            // thumbnail area, with no padding, shadow or gravity offset.
            badge = new QBadgeView(v.getContext())
                    .setBadgePadding(0, true)
                    .setBadgeTextSize(17, true)
                    .setBadgeTextColor(v.getContext().getResources().getColor(R.color.explore_badge_text_color))
                    .setBadgeBackgroundColor(v.getContext().getResources().getColor(R.color.explore_badge_bg_color))
                    .setShowShadow(false)
                    .setGravityOffset(0, 0, true)
                    .bindTarget(thumbWrap);
            badge.setBadgeTextColor(v.getContext().getResources().getColor(R.color.explore_badge_text_color));
            badge.setBadgeBackgroundColor(v.getContext().getResources().getColor(R.color.explore_badge_bg_color));
        }
    }

    /**
     * Keeps no view references, as header rows are never bound.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View v) {
            super(v);
        }
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public GroupViewHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.group_title);
        }
    }

    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public ClearableEditText searchEdit;

        public SearchViewHolder(View v) {
            super(v);
            searchEdit = (ClearableEditText) v.findViewById(R.id.search_edittext);
        }
    }
}
