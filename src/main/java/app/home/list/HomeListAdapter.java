/*
 * Feeds a RecyclerView from a list of HomeCallback.HomeItem, drawing each entry as a header, a
 * group title, a search box or a card with title, subtitle, badge and thumbnail, chosen from the
 * item's type string. getItemViewType, onCreateViewHolder and onBindViewHolder all follow one
 * mapping from type strings to holder kinds, so they must change together. The dark-theme flag and
 * the tab-bar flag come in through the constructor: the first picks text colors on each bind, the
 * second picks the header layout. The search box forwards submitted and cleared queries to
 * HomeCallback.onSearch. setItems refills the caller's list in place after sending DiffUtil
 * updates, and card thumbnails load through Fresco, trying each image URL in order.
 */
package app.home.list;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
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
import app.base.ui.HomeCallback;
import app.util.DimenUtils;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ApplicationContext context;
    /**
     * Held by reference, not copied, so setItems clears and refills the caller's own list; it must
     * be non-null before setItems even though getItemCount accepts null.
     */
    public List<HomeCallback.HomeItem> items;
    public int itemLayoutId;
    /**
     * Picks light or dark text colors on every bind; set at construction and read again on each
     * bind.
     */
    public boolean darkTheme;
    /**
     * Receives search queries from the search row.
     */
    public HomeCallback callback;
    /**
     * Title size in dp, applied with COMPLEX_UNIT_DIP when a regular row is bound.
     */
    public int textSize;
    /**
     * Chooses between the two header layouts in onCreateViewHolder.
     */
    public boolean showTabBar;
    /**
     * One square decode size shared by every thumbnail request.
     */
    public ResizeOptions resizeOptions;

    public HomeListAdapter(ApplicationContext context, HomeCallback callback, List<HomeCallback.HomeItem> items, int itemLayoutId, boolean showTabBar, boolean darkTheme) {
        this.context = context;
        this.items = items;
        this.itemLayoutId = itemLayoutId;
        this.darkTheme = darkTheme;
        this.callback = callback;
        this.showTabBar = showTabBar;

        // Width and height both take the value DimenUtils.dpToPx returns for 150, so Fresco
        // decodes thumbnails near that square instead of at full size.
        int resizeWidth = DimenUtils.dpToPx(context, 150);
        this.resizeOptions = new ResizeOptions(resizeWidth, resizeWidth);

        // Worked value: 13 on phones; on tablets (int) (13 * 1.2f) is 15, as the cast drops the .6
        // of 15.6.
        textSize = 13;
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            // Tablets should have bigger font sizes
            textSize = (int) (textSize * 1.2f);
        }
    }

    public HomeCallback.HomeItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Redraws one row after the item's fields change in place.
     */
    public void refreshItem(HomeCallback.HomeItem item) {
        if (items == null || item == null) {
            return;
        }

        // indexOf compares with equals and returns the first match, so with duplicates only the
        // first position is redrawn, and an absent item is ignored.
        int index = items.indexOf(item);
        if (index >= 0) {
            // The payload is not read by the two-argument onBindViewHolder overridden here, so the
            // row is fully rebound.
            this.notifyItemChanged(index, item);
        }
    }

    public void setItems(List<HomeCallback.HomeItem> items) {
        // Change events go out while this.items still holds the old rows, and the list is refilled
        // in the same call, so the next layout pass sees the new contents.
        DiffUtil.calculateDiff(new HomeDiffCallback(items, this.items)).dispatchUpdatesTo(this);
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so no position is ever requested from it.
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
        HomeCallback.HomeItem item = items.get(position);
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
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        // Each cast below relies on onCreateViewHolder having built the holder that
        // getItemViewType chose for this position.
        HomeCallback.HomeItem item = items.get(pos);
        if (item.type != null && item.type.equals("_HEADER")) {
            // Do nothing
        } else if (item.type != null && item.type.equals("_GROUP")) {
            GroupViewHolder groupHolder = (GroupViewHolder) holder;
            groupHolder.titleView.setText(item.title);
            // Group title color follows the theme flag on every bind, since holders are recycled.
            if (darkTheme) {
                groupHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                groupHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }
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
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        // The query is trimmed first, so "  tea " is sent as "tea" and a blank
                        // query as an empty string; the keyboard is hidden after the callback, and
                        // returning true consumes the search key while other actions return false.
                        callback.onSearch(v.getText().toString().trim());
                        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchHolder.searchEdit.getWindowToken(), 0);
                        return true;
                    }
                    return false;
                }
            });

            searchHolder.searchEdit.setListener(new ClearableEditText.Listener() {
                @Override
                public void didClearText() {
                    // A cleared box reports null, unlike a submitted blank query, which reports an
                    // empty string.
                    callback.onSearch(null);
                }
            });

            // Search text color follows the theme flag so typed text stays readable on either
            // background.
            if (darkTheme) {
                searchHolder.searchEdit.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
            } else {
                searchHolder.searchEdit.setTextColor(context.getResources().getColor(R.color.theme_light_title));
            }
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            itemHolder.titleView.setText(item.title);
            // Colors, size and typeface are reset on every bind because holders move between
            // items.
            if (darkTheme) {
                itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                itemHolder.subtitleView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
            } else {
                itemHolder.titleView.setTextColor(context.getResources().getColor(R.color.theme_light_title));
                itemHolder.subtitleView.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
            }
            itemHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                itemHolder.titleView.setTypeface(null, Typeface.BOLD);
            }
            // The subtitle is shown only when it is non-empty.
            if (TextUtils.isEmpty(item.subtitle)) {
                itemHolder.subtitleView.setVisibility(View.GONE);
            } else {
                itemHolder.subtitleView.setVisibility(View.VISIBLE);
                itemHolder.subtitleView.setText(item.subtitle);
            }

            // Selection state takes priority over badgeText: a selected item always shows the
            // check mark, and an unselected item keeps its badgeText, or no badge.
            if (item.badgeText == null) {
                // Hidden first when there is no badge text, and set to it otherwise.
                itemHolder.badge.hide(false);
            } else {
                itemHolder.badge.setBadgeText(item.badgeText);
            }

            // A selected row gets the check mark and the selected background, whatever its badge
            // text.
            if (item.selected) {
                itemHolder.badge.setBadgeText("√");
                itemHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.home_item_background_selected));
            } else {
                if (item.badgeText == null) itemHolder.badge.hide(false);
                itemHolder.rootLayout.setBackgroundColor(context.getResources().getColor(R.color.home_item_background));
            }

            // One request per URL, kept in the URLs' order; a URL whose request fails to build is
            // logged and skipped so the remaining ones can still load.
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
            // With no valid requests the thumbnail is hidden, so a recycled holder does not show an
            // earlier item's image.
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
            // The header layout depends on showTabBar, so the flag must be set before the first
            // header holder is created.
            int headerLayoutId = showTabBar ? R.layout.home_list_header_footer : R.layout.home_list_header_footer_notabbar;
            View v = LayoutInflater.from(parent.getContext()).inflate(headerLayoutId, parent, false);
            return new HeaderViewHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_group, parent, false);
            // The tag's accent color depends on no item, so it is set once here instead of on each
            // bind.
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

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout rootLayout;
        public MaterialCardView cardView;
        public TextView titleView;
        public TextView subtitleView;
        public SimpleDraweeView thumbView;
        public LinearLayout thumbWrap;
        public Badge badge;

        /**
         * Looks up each card view once so binds reuse the references.
         */
        public ItemViewHolder(View v) {
            super(v);
            rootLayout = (RelativeLayout) v.findViewById(R.id.home_item_root);
            cardView = (MaterialCardView) v.findViewById(R.id.card_view);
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

    /**
     * Holds only the search field; its listeners and colors are set on each bind.
     */
    public static class SearchViewHolder extends RecyclerView.ViewHolder {
        public ClearableEditText searchEdit;

        public SearchViewHolder(View v) {
            super(v);
            searchEdit = (ClearableEditText) v.findViewById(R.id.search_edittext);
        }
    }
}
