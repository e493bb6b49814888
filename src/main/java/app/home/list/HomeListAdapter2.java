/*
 * Feeds a RecyclerView with home entries of three kinds: a header row, group title rows and
 * regular entries that show a title, a check badge and a thumbnail. getItemViewType and
 * onBindViewHolder both sort each entry by its type string, "_HEADER" or "_GROUP", and treat
 * anything else, null included, as a regular entry. onCreateViewHolder then inflates the layout
 * for that type number. The list given to the constructor is held by reference, and setItems
 * refills that same list in place, so the caller and the adapter share it.
 */
package app.home.list;

import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.learn.nepali.to.english.R;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import app.base.ui.HomeCallback.HomeItem;
import app.util.ErrorLogger;
import app.util.DimenUtils;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

import java.util.ArrayList;
import java.util.List;

public class HomeListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public ApplicationContext context;
    /**
     * Square decode size built once from 150 dp and shared by every thumbnail request, so images
     * are downscaled before display.
     */
    public ResizeOptions imageResizeOptions;
    public List<HomeItem> items;
    /**
     * Layout inflated for regular entries; it must hold the root, title, thumbnail and thumbnail
     * wrapper ids that ItemViewHolder looks up.
     */
    public int itemLayoutRes;
    /**
     * Title size in sp: 13 on phones, and on tablets (int) (13 * 1.2f) = (int) 15.6 = 15.
     */
    public int titleTextSize;

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View headerView) {
            super(headerView);
        }
    }

    public static class GroupViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public GroupViewHolder(View groupView) {
            super(groupView);
            this.titleView = (TextView) groupView.findViewById(R.id.group_title);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public Badge badgeView;
        public RelativeLayout rootView;
        public TextView titleView;
        public SimpleDraweeView thumbView;
        public LinearLayout thumbWrap;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.rootView = (RelativeLayout) itemView.findViewById(R.id.home_item_root);
            this.titleView = (TextView) itemView.findViewById(R.id.home_item_title);
            this.thumbView = (SimpleDraweeView) itemView.findViewById(R.id.home_item_thumb);
            this.thumbWrap = (LinearLayout) itemView.findViewById(R.id.home_item_thumb_wrap);
            // The badge is attached to the thumbnail wrapper; the colours set here are replaced by
            // theme colours in onCreateViewHolder.
            this.badgeView = new QBadgeView(itemView.getContext()).setBadgePadding(0.0f, true).setBadgeTextSize(17.0f, true).setBadgeTextColor(itemView.getContext().getResources().getColor(R.color.explore_badge_text_color)).setBadgeBackgroundColor(itemView.getContext().getResources().getColor(R.color.explore_badge_bg_color)).setShowShadow(false).setGravityOffset(0.0f, 0.0f, true).bindTarget(this.thumbWrap);
            this.badgeView.setBadgeText("√");
            this.badgeView.setBadgeTextColor(itemView.getContext().getResources().getColor(R.color.explore_badge_text_color));
            this.badgeView.setBadgeBackgroundColor(itemView.getContext().getResources().getColor(R.color.explore_badge_bg_color));
        }
    }

    public HomeListAdapter2(ApplicationContext context, List<HomeItem> items, int itemLayoutRes) {
        this.items = items;
        this.context = context;
        this.itemLayoutRes = itemLayoutRes;
        // Both sides use the same pixel count, giving a square resize box.
        int imgReqWidth = DimenUtils.dpToPx(context, 150.0f);
        this.imageResizeOptions = new ResizeOptions(imgReqWidth, imgReqWidth);
        this.titleTextSize = 13;
        if (context.getResources().getBoolean(R.bool.is_tablet)) {
            this.titleTextSize = (int) (this.titleTextSize * 1.2f);
        }
    }

    public HomeItem getItem(int position) {
        return this.items.get(position);
    }

    public List<HomeItem> getItems() {
        return this.items;
    }

    /**
     * indexOf matches by equals, so homeItem must be equal to an entry already in the list; null
     * input, a null list or an absent entry changes nothing.
     */
    public void updateItem(HomeItem homeItem) {
        if (!(this.items == null || homeItem == null)) {
            int position = this.items.indexOf(homeItem);
            if (position >= 0) {
                // homeItem is passed as the change payload for that row.
                notifyItemChanged(position, homeItem);
            }
        }
    }

    public void setItems(List<HomeItem> items) {
        // The diff compares the incoming list with the current contents and dispatches the row
        // changes, then the held list is emptied and refilled rather than replaced, so it must be
        // a mutable list.
        DiffUtil.calculateDiff(new HomeDiffCallback(items, this.items)).dispatchUpdatesTo(this);
        this.items.clear();
        this.items.addAll(items);
    }

    public int getItemCount() {
        // A null list counts as empty rather than failing.
        return this.items != null ? this.items.size() : 0;
    }

    // View types: 0 = header, 1 = regular item, 2 = group title
    public int getItemViewType(int position) {
        // This test must stay in step with the one in onBindViewHolder, which casts the holder
        // based on the same type string.
        HomeItem item = this.items.get(position);
        if (item.type != null && item.type.equals("_HEADER")) {
            return 0;
        }
        if (item.type == null || !item.type.equals("_GROUP")) {
            return 1;
        }
        return 2;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder genericHolder, int position) {
        HomeItem item = this.items.get(position);
        if (item.type != null && item.type.equals("_HEADER")) {
            // Header rows carry no bound data; their layout is static.
            return;
        }
        if (item.type == null || !item.type.equals("_GROUP")) {
            ItemViewHolder holder = (ItemViewHolder) genericHolder;
            holder.titleView.setText(item.title);
            // The colour is picked on every bind, so rows that are rebound after a theme switch
            // get the current theme colour.
            if (this.context.themeManager.isDarkTheme()) {
                holder.titleView.setTextColor(this.context.getResources().getColor(R.color.theme_dark_title));
            } else {
                holder.titleView.setTextColor(this.context.getResources().getColor(R.color.theme_light_title));
            }
            // The size is in scaled pixels, so it follows the user's font scale.
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.titleTextSize);
            if (this.context.getResources().getBoolean(R.bool.is_tablet)) {
                holder.titleView.setTypeface(null, Typeface.BOLD);
            }
            // Holders are recycled, so both branches set the badge and the background; otherwise a
            // row reused from a selected entry would keep its check and highlight.
            if (item.selected) {
                holder.badgeView.setBadgeText("√");
                holder.rootView.setBackgroundColor(this.context.getResources().getColor(R.color.home_item_background_selected));
            } else {
                holder.badgeView.hide(false);
                holder.rootView.setBackgroundColor(this.context.getResources().getColor(R.color.home_item_background));
            }
            List<ImageRequest> requests = new ArrayList<>();
            // Each URL becomes one request; a URL that throws while the request is built is logged
            // and skipped, so the remaining URLs can still load.
            if (!(item.imageUrls == null || item.imageUrls.size() <= 0)) {
                for (String url : item.imageUrls) {
                    try {
                        requests.add(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setProgressiveRenderingEnabled(false).setResizeOptions(this.imageResizeOptions).build());
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }
            ImageRequest[] imageRequests = requests.toArray(new ImageRequest[requests.size()]);
            // When no URL parsed or none were given, the thumbnail is hidden, so it shows nothing
            // it showed before.
            if (imageRequests.length > 0) {
                // Fresco tries the requests in order and shows the first one it can get. Passing
                // the old controller lets the view reuse it while it switches to the new image.
                DraweeController ctrl = Fresco.newDraweeControllerBuilder().setFirstAvailableImageRequests(imageRequests, false).setAutoPlayAnimations(false).setOldController(holder.thumbView.getController()).build();
                holder.thumbView.setController(ctrl);
                holder.thumbView.setVisibility(View.VISIBLE);
                return;
            }
            // Example: two URLs that both throw leave requests empty, so the thumbnail is hidden.
            holder.thumbView.setVisibility(View.GONE);
            return;
        }
        ((GroupViewHolder) genericHolder).titleView.setText(item.title);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type numbers are the ones returned by getItemViewType: 0 for header, 2 for
        // group, anything else for a regular item.
        if (viewType == 0) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_list_header_footer, parent, false));
        }
        if (viewType == 2) {
            View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_home_list_group, parent, false);
            // The accent stripe is coloured once, when the view is created, so rebinding a
            // recycled group view keeps that colour.
            groupView.findViewById(R.id.group_title_tag).setBackgroundColor(this.context.themeManager.getAccentColor());
            return new GroupViewHolder(groupView);
        }
        ItemViewHolder holder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(this.itemLayoutRes, parent, false));
        // Theme primary colours replace the resource colours set in the ItemViewHolder
        // constructor, for each new holder.
        holder.badgeView.setBadgeBackgroundColor(this.context.themeManager.getPrimaryColor());
        holder.badgeView.setBadgeTextColor(this.context.themeManager.getPrimaryTextColor());
        return holder;
    }
}
