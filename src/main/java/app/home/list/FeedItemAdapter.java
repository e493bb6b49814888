/*
 * Adapts a list of feed items to a RecyclerView and mixes in header and ad rows. getItemViewType
 * picks a numeric view type from the item's thumbnails and the viewStyle string. A null entry at
 * position 0 becomes a header row, and a null entry anywhere else becomes an ad row.
 * onCreateViewHolder turns the type into one of three holders, inflating cardLayoutId or
 * itemLayoutId for items, and onBindViewHolder sends each holder to its binder. bindItemViewHolder
 * fills text, images, playback and download state from the item, its Feed (looked up in feedsById)
 * and shared state on ApplicationContext. The items list is owned by the adapter; addItems,
 * removeItem, updateItem and replaceItems change it and send the matching RecyclerView
 * notifications.
 */
package app.home.list;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import antonkozyriatskyi.circularprogressindicator.CircularProgressIndicator;

import com.learn.nepali.to.english.R;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Feed;
import com.appyet.data.FeedItem;
import com.appyet.data.Module;
import com.appyet.exoplayer.DownloadTracker;
import com.appyet.exoplayer.ExoDownLoadManger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.material.card.MaterialCardView;

import app.ads.AdHelper;
import app.core.constant.Constants;
import app.util.DateTimeUtils;
import app.util.DimenUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * RecyclerView adapter with three row kinds: feed items, a header row sized around the action bar,
 * and ad rows. It reads playback, theme, preference and ad-loader state from the shared
 * ApplicationContext.
 */
public class FeedItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Maps a feed id to its Feed. bindItemViewHolder looks up each item's feed here; a missing id
     * leaves feed null, and each feed-dependent branch then takes its null path.
     */
    public final Hashtable<Long, Feed> feedsById;
    /**
     * Maps a module id to its Module, used only to pass the feed's module to
     * context.getFeedIconUrls when building feed icon requests.
     */
    public final Hashtable<Long, Module> moduleById;
    /**
     * When true, each header row gets 46 dp of extra height on top of its base 48 or 56 dp.
     */
    public final boolean hasExtraPadding;
    /**
     * The adapter's own copy of the rows; null entries stand for header and ad slots, as
     * getItemViewType shows.
     */
    public List<FeedItem> items;
    /**
     * Layout inflated for the item-set view types (1, 17 to 28, 31), chosen when an item lacks one
     * of its three thumbnails or cards are disabled.
     */
    public final int itemLayoutId;
    /**
     * Layout inflated for the card-set view types (2, 5 to 16, 30); the value -1 turns the card
     * set off entirely in getItemViewType.
     */
    public final int cardLayoutId;
    /**
     * Position whose ad slot uses the featured ad loaders instead of the regular ones in
     * bindAdViewHolder.
     */
    public final int featuredPosition;
    public boolean showHeader;
    public ApplicationContext context;
    public String viewStyle;
    public Module module;
    /**
     * Pixel height added to each header row so the list's first real item starts below the action
     * bar.
     */
    public int actionBarHeight;
    /**
     * When true, bindItemViewHolder binds only the title, coloured by read state, and skips every
     * other text, icon and download field.
     */
    public boolean compact;
    /**
     * Decode size for item thumbnails and feed icons in the main image; Fresco downsamples to this
     * instead of decoding full-size images.
     */
    public ResizeOptions thumbSize;
    /**
     * Decode size for the small publisher icon beside the subtitle.
     */
    public ResizeOptions smallThumbSize;
    public boolean selectMode;

    public int onePx;
    public final int cardWidth;
    public final int spacing;
    /**
     * Image shown in a thumbnail view when building its image request throws.
     */
    public static final Uri placeholderUri = Uri.parse("assets://html/pixel.webp");

    /**
     * Copies the items into a fresh ArrayList, so later changes to the caller's list do not reach
     * the adapter. It also works out pixel sizes from the display and resources. The decode size
     * for thumbnails depends on whether the module's layout is CARD_MAGAZINE.
     */
    public FeedItemAdapter(ApplicationContext context, List<FeedItem> items, Module module, Hashtable<Long, Feed> feedsById, Hashtable<Long, Module> moduleById, int itemLayoutId, int cardLayoutId, int actionBarHeight, boolean compact, boolean showHeader, String viewStyle, boolean hasExtraPadding, int featuredPosition) {

        this.actionBarHeight = actionBarHeight;
        this.hasExtraPadding = hasExtraPadding;
        this.module = module;
        this.feedsById = feedsById;
        this.moduleById = moduleById;
        this.items = new ArrayList<>();
        this.items.addAll(items);
        this.itemLayoutId = itemLayoutId;
        this.cardLayoutId = cardLayoutId;
        this.compact = compact;
        this.showHeader = showHeader;
        this.context = context;
        this.viewStyle = viewStyle;
        this.featuredPosition = featuredPosition;
        // One dp in pixels, for example 2 on a screen with density 2.0.
        onePx = DimenUtils.dpToPx(context, 1);
        // Preferences are loaded here, before any bind reads getArticleListStyle from them.
        this.context.preferences.load();
        // Card width is 140 dp on tablets (the is_tablet resource flag) and 130 dp otherwise; at
        // density 2.0 a phone gets 260 px.
        cardWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (this.context.getResources().getBoolean(R.bool.is_tablet)) ? 140 : 130, this.context.getResources().getDisplayMetrics()); //card width
        spacing = DimenUtils.dpToPx(context, 12);
        // Reads the current display size in pixels; the shorter side is used below for magazine
        // thumbnails.
        Display display = ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // Magazine modules show large images, so the decode size is a square as wide as the
        // screen's shorter side. For example, a 1080 by 2340 screen gives 1080 by 1080 in either
        // orientation.
        if (module != null && module.getLayout() != null && module.getLayout().equals("CARD_MAGAZINE")) {
            int thumbWidth = screenWidth > screenHeight ? screenHeight : screenWidth;
            thumbSize = new ResizeOptions(thumbWidth, thumbWidth);
        } else {
            // Other layouts decode thumbnails at a fixed 140 dp square, for example 280 by 280 px
            // at density 2.0.
            int thumbSizeInt = DimenUtils.dpToPx(this.context, 140);
            thumbSize = new ResizeOptions(thumbSizeInt, thumbSizeInt);
        }

        // The publisher icon is decoded at 24 dp square.
        int smallthumbSizeInt = DimenUtils.dpToPx(this.context, 24);
        smallThumbSize = new ResizeOptions(smallthumbSizeInt, smallthumbSizeInt);

    }

    /**
     * Appends rows at the end and notifies only the inserted range. For example, 10 existing rows
     * plus 5 new ones sends notifyItemRangeInserted(10, 5). A null or empty list changes nothing.
     */
    public void addItems(List<FeedItem> items) {
        if (this.items == null) return;
        if (items == null || items.size() <= 0) return;

        // The old size is taken before appending, because it is the index where the new rows
        // start.
        int pos = this.items.size();
        this.items.addAll(items);
        notifyItemRangeInserted(pos, items.size());
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller skip adapter notifications.
     */
    public List<FeedItem> getItems() {
        return items;
    }

    /**
     * Returns null for an out-of-range position as well as for a null entry. getItemViewType
     * depends on both giving null.
     */
    public FeedItem getItem(int pos) {
        if (items == null) return null;
        if (pos < 0 || pos >= items.size()) return null;
        return items.get(pos);
    }

    /**
     * Removes the first row that equals the given item, then notifies the removal and a change
     * from that index onward, so rows after it rebind with their new positions.
     */
    public void removeItem(FeedItem item) {
        if (items == null || item == null) return;
        int pos = items.indexOf(item);
        if (pos >= 0) {
            items.remove(pos);
            notifyItemRemoved(pos);
            notifyItemRangeChanged(pos, items.size());
        }
    }

    /**
     * Only stores the flag; nothing in the binding reads it.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * A null list counts as empty.
     */
    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    /**
     * Turns each position into a view type, taken from two parallel tables keyed by viewStyle. The
     * card set is used when cards are enabled and the item has all three thumbnails; otherwise the
     * item set is used. An unknown style gives 2 or 1. A null entry gives -1 or -2 at position 0
     * and 0 everywhere else.
     */
    @Override
    public int getItemViewType(int position) {
        FeedItem item = getItem(position);
        if(item != null) {
            // The card set needs cardLayoutId to be set and thumbnail, thumbnail1 and thumbnail2
            // all to be non-null. For example, "LIST" gives 5 with all three thumbnails and 17
            // when any is missing.
            if(cardLayoutId != -1 && item.getThumbnail() != null && item.getThumbnail1() != null && item.getThumbnail2() != null) {
                if (viewStyle.equals("LIST")) {
                    return 5;
                } else if (viewStyle.equals("LIST_RICH")) {
                    return 30;
                } else if (viewStyle.equals("CARD_LIST")) {
                    return 6;
                } else if (viewStyle.equals("CARD_FLAT")) {
                    return 7;
                } else if (viewStyle.equals("CARD_MAGAZINE")) {
                    return 8;
                } else if (viewStyle.equals("CARD_MAGAZINE_FLAT")) {
                    return 9;
                } else if (viewStyle.equals("CARD_MAGAZINE_X2")) {
                    return 10;
                } else if (viewStyle.equals("CARD_MAGAZINE_FLAT_X2")) {
                    return 11;
                } else if (viewStyle.equals("CARD_MAGAZINE_X3")) {
                    return 12;
                } else if (viewStyle.equals("CARD_MAGAZINE_FLAT_X3")) {
                    return 13;
                } else if (viewStyle.equals("TILE")) {
                    return 14;
                } else if (viewStyle.equals("GRID")) {
                    return 15;
                } else if (viewStyle.equals("GRID_COMPACT")) {
                    return 16;
                } else {
                    return 2;
                }
            } else {
                // Item-set codes mirror the card set one for one; each style maps to a different
                // number so the two layouts are never confused when views are recycled.
                if (viewStyle.equals("LIST")) {
                    return 17;
                } else if (viewStyle.equals("LIST_RICH")) {
                    return 31;
                } else if (viewStyle.equals("CARD_LIST")) {
                    return 18;
                } else if (viewStyle.equals("CARD_FLAT")) {
                    return 19;
                } else if (viewStyle.equals("CARD_MAGAZINE")) {
                    return 20;
                } else if (viewStyle.equals("CARD_MAGAZINE_FLAT")) {
                    return 21;
                } else if (viewStyle.equals("CARD_MAGAZINE_X2")) {
                    return 22;
                } else if (viewStyle.equals("CARD_MAGAZINE_FLAT_X2")) {
                    return 23;
                } else if (viewStyle.equals("CARD_MAGAZINE_X3")) {
                    return 24;
                } else if (viewStyle.equals("CARD_MAGAZINE_FLAT_X3")) {
                    return 25;
                } else if (viewStyle.equals("TILE")) {
                    return 26;
                } else if (viewStyle.equals("GRID")) {
                    return 27;
                } else if (viewStyle.equals("GRID_COMPACT")) {
                    return 28;
                } else {
                    return 1;
                }
            }
        } else {
            // The header row comes only from a null entry at position 0; context.listSource picks
            // which of the two header heights is used.
            if(position == 0) {
                if(context.listSource == 2) return -2;
                else return -1;
            }
        }
        // Also reached when position 0 holds null but is handled above; in practice this 0 is for
        // null entries beyond position 0, and onCreateViewHolder builds an ad holder for it.
        return 0;
    }
    /**
     * Rebinds the row holding this item and passes the item as the change payload. Nothing happens
     * if the item is not in the list.
     */
    public void updateItem(FeedItem item) {
        if (items == null || item == null) return;
        int index = items.indexOf(item);
        if (index >= 0) {
            notifyItemChanged(index, item);
        }
    }

    /**
     * Uses DiffUtil, with FeedItemDiffCallback comparing the new list against the current rows, to
     * send fine-grained insert, remove and change notifications. It then replaces the contents of
     * the same list object.
     */
    public void replaceItems(List<FeedItem> newList ) {
        DiffUtil.calculateDiff(new FeedItemDiffCallback(context, newList, items)).dispatchUpdatesTo(this);
        items.clear();
        items.addAll(newList);
    }

    /**
     * Sends each holder to its binder by view type. The two switches are separate, so header types
     * are handled by the first and never reach the item or ad cases.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        switch (holder.getItemViewType()) {
            case -2:
                bindActionViewHolder((ActionViewHolder) holder);
                break;
            case -1:
                bindActionViewHolder((ActionViewHolder) holder);
                break;
        }

        // Every view type from both thumbnail sets is bound by the same binder; the binder checks
        // each view for null to cope with the two layouts.
        switch (holder.getItemViewType()) {
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 30:
            case 1:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 31:
                bindItemViewHolder((ItemViewHolder) holder, position);
                break;
            // Type 0 is an ad slot; the cast holds because onCreateViewHolder builds an
            // AdViewHolder for 0.
            case 0:
                bindAdViewHolder((AdViewHolder) holder, position);
        }
    }

    /**
     * Builds a holder for each view type. Header rows get a fixed height, ad rows come from
     * AdHelper, and item rows inflate one of the two layouts. A type not listed returns null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Extra header height in dp; it is added before the dp-to-px conversion below.
        int extraHeight = 0;
        if(this.hasExtraPadding) {
            extraHeight = 46;
        }

        switch (viewType) {
            case -2: {
                int h = DimenUtils.dpToPx(context, 48 + extraHeight);
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.actionbar_adapter_item, parent, false);
                // The header height is the action bar height plus h. For example, with
                // hasExtraPadding at density 2.0, (48 + 46) dp is 188 px, giving actionBarHeight +
                // 188.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight + h);
                itemView.setLayoutParams(lp);
                // Even if the parent measures the header smaller than its layout params, it stays
                // at least h tall.
                itemView.setMinimumHeight(h);
                return new ActionViewHolder(itemView);
            }
            case -1: {
                int h = DimenUtils.dpToPx(context, 56 + extraHeight);
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.actionbar_adapter_item, parent, false);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight + h);
                itemView.setLayoutParams(lp);
                itemView.setMinimumHeight(h);
                return new ActionViewHolder(itemView);
            }
            // The ad view comes from AdHelper and is not inflated here. bindAdViewHolder later
            // loads an ad into its ad_view_layout.
            case 0: {
                return new AdViewHolder(AdHelper.createAdView(context));
            }
            case 2:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 30: {
                // Card-set types inflate cardLayoutId. The progress bar, if the layout has one, is
                // tinted once here instead of on each bind.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(cardLayoutId, parent, false);
                final ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);

                // SRC_IN replaces the drawable's colours with the theme's progress colour and
                // keeps its shape.
                if(itemViewHolder.progressBar != null) {
                    itemViewHolder.progressBar.getProgressDrawable().setColorFilter(this.context.themeManager.getProgressColor(), PorterDuff.Mode.SRC_IN);
                }
                return itemViewHolder;
            }
            case 1:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 31: {
                // Item-set types inflate itemLayoutId, with the same one-time progress tint.
                View itemView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
                final ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);
                if(itemViewHolder.progressBar != null) {
                    itemViewHolder.progressBar.getProgressDrawable().setColorFilter(this.context.themeManager.getProgressColor(), PorterDuff.Mode.SRC_IN);
                }
                return itemViewHolder;
            }
        }
        // Reached only for a type not in any case above.
        return null;
    }

    /**
     * Fills an item row step by step: play state, thumbnail visibility and images, extra
     * thumbnails, then either the full or the compact text branch, then star and media info. The
     * whole body sits in a try, so an exception logs and leaves the row partly bound. Recycled
     * holders keep their old state unless a step overwrites it.
     */
    private void bindItemViewHolder(final ItemViewHolder holder, int position) {
        try {
            // The entry at position must be a FeedItem, not null, because only non-null entries
            // get item view types.
            final FeedItem item = items.get(position);

            // The item's own feed reference supplies the id, and the Feed from feedsById is used
            // for every later check. It is null when the id is unknown.
            Feed feed = feedsById.get(item.getFeed().getFeedId());
            try {
                // Only layouts that have a playing icon show play state; pauseIcon and
                // playingAnimation are assumed to be present with it.
                if(holder.playingIcon != null) {

                    // The isPlaying and playState flags are written onto the shared FeedItem
                    // object, not just onto the view. They are recomputed on every bind from
                    // context.playingFeedItemId.
                    if (item.getFeedItemId() != null && item.getFeedItemId().equals(context.playingFeedItemId)) {
                        item.isPlaying = true;
                        item.playState = context.playState;
                    } else item.isPlaying = false;

                    if (item.isPlaying) {
                        // A playState of 1 shows the animated playing icon tinted with the accent
                        // colour; any other state of the playing item shows the pause icon.
                        if (context.playState == 1) {

                            // Checking isRunning first stops each rebind from restarting the
                            // animation from its first frame.
                            if (!holder.playingAnimation.isRunning()) holder.playingAnimation.start();

                            holder.playingIcon.setVisibility(View.VISIBLE);
                            holder.playingIcon.setBackgroundTintList(ColorStateList.valueOf(context.themeManager.getAccentColor()));
                            holder.pauseIcon.setVisibility(View.GONE);
                        } else {
                            holder.playingIcon.setVisibility(View.GONE);
                            holder.pauseIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A recycled holder may still be animating from a previous item, so the
                        // animation is stopped whenever this item is not the one playing.
                        if (holder.playingAnimation.isRunning()) holder.playingAnimation.stop();
                        holder.playingIcon.setVisibility(View.GONE);
                        holder.pauseIcon.setVisibility(View.GONE);
                    }
                }

                // The thumbnail is shown when the feed is unknown or the item has an enclosure
                // link or a thumbnail MD5. Otherwise it is hidden when the row is not compact and
                // the feed's module image is not the default, and shown in every other case.
                if(feed == null || (item.getEnclosureLink() != null || item.getThumbnailMD5() != null || (feed.getFavIcon() != null && feed.getFavIcon().startsWith("http") && item.getEnclosureLink() != null) )) {
                    holder.thumb.setVisibility(View.VISIBLE);
                } else if(!compact && !feed.getIsModuleImageDefault()) {
                    holder.thumb.setVisibility(View.GONE);
                } else {
                    holder.thumb.setVisibility(View.VISIBLE);
                }

            } catch (Exception ex) {
                // Any failure in the play-state or visibility logic hides the thumbnail, so the
                // image loading below is skipped.
                holder.thumb.setVisibility(View.GONE);
                ErrorLogger.log(ex);
            }

            // Kept outside the try so the subtitle icon code further down can reuse the feed icon
            // URLs instead of asking for them again.
            List<String> matchedThumbnails = null;
            try {
                // Image requests are built only for a visible thumbnail; a hidden one keeps
                // whatever controller it had before.
                if(holder.thumb != null && holder.thumb.getVisibility() == View.VISIBLE) {
                    List<ImageRequest> thumbImageRequests = new ArrayList<>();
                    // The item's own thumbnail goes first and only when it starts with "http", so
                    // it takes priority over the feed icons added after it.
                    if (item.getThumbnail() != null && item.getThumbnail().startsWith("http")) {
                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getThumbnail()))
                                .setProgressiveRenderingEnabled(false)
                                .setLocalThumbnailPreviewsEnabled(false)
                                .setResizeOptions(thumbSize)
                                .build();
                        thumbImageRequests.add(imageRequest);

                    }

                    // Feed icons are looked up only when the feed is known, at small size, through
                    // the feed's module from moduleById.
                    if ((holder.thumb == null || holder.thumb.getVisibility() != View.VISIBLE || feed == null)) {
                        matchedThumbnails = null;
                    } else {
                        matchedThumbnails = context.getFeedIconUrls(moduleById.get(feed.getModuleId()), feed, Constants.ImageSize.Small);
                    }
                    // Each feed icon URL becomes a fallback request. A URL that fails to parse is
                    // logged and skipped, and the rest are still added.
                    if(matchedThumbnails != null) {
                        for (String matchedThumbnail : matchedThumbnails) {
                            try {
                                ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(matchedThumbnail))
                                        .setProgressiveRenderingEnabled(false).setResizeOptions(thumbSize).build();
                                thumbImageRequests.add(imageRequest);
                            } catch (Exception ex) {
                                ErrorLogger.log(ex);
                            }
                        }
                    }
                    // setFirstAvailableImageRequests tries the requests in order and shows the
                    // first one that can be loaded. setOldController lets Fresco reuse the
                    // recycled view's controller. If no request was built, the view keeps its
                    // previous image.
                    if(holder.thumb != null && thumbImageRequests.size() > 0) {
                        ImageRequest[] array = thumbImageRequests.toArray(new ImageRequest[thumbImageRequests.size()]);
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setFirstAvailableImageRequests(array, false)
                                .setAutoPlayAnimations(context.metadata.MetadataSetting.IsAutoPlayGif)
                                .setOldController(holder.thumb.getController())
                                .build();
                        holder.thumb.setController(controller);
                    }
                }
            } catch (Exception ex) {
                // On failure the placeholder image replaces whatever image the recycled view last
                // showed.
                holder.thumb.setImageURI(placeholderUri);
                ErrorLogger.log(ex);
            }

            // The two extra thumbnails are shown only when both URLs start with "http". Otherwise
            // both views are hidden, but only in layouts that have both.
            if(item.getThumbnail1() != null && item.getThumbnail1().startsWith("http") && item.getThumbnail2() != null && item.getThumbnail2().startsWith("http")) {
                if(holder.thumbFirst != null) {
                    try {
                        holder.thumbFirst.setVisibility(View.VISIBLE);
                        ImageRequest[] imageRequests = new ImageRequest[1];
                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getThumbnail1()))
                                .setProgressiveRenderingEnabled(false)
                                .setLocalThumbnailPreviewsEnabled(false)
                                .setResizeOptions(thumbSize)
                                .build();
                        imageRequests[0] = imageRequest;
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setFirstAvailableImageRequests(imageRequests)
                                .setAutoPlayAnimations(context.metadata.MetadataSetting.IsAutoPlayGif)
                                .setOldController(holder.thumbFirst.getController())
                                .build();
                        holder.thumbFirst.setController(controller);
                    } catch (Exception ex) {
                        holder.thumbFirst.setImageURI(placeholderUri);
                        ErrorLogger.log(ex);
                    }
                }

                if(holder.thumbSecond != null) {
                    try {
                        holder.thumbSecond.setVisibility(View.VISIBLE);
                        ImageRequest[] imageRequests = new ImageRequest[1];
                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getThumbnail2()))
                                .setProgressiveRenderingEnabled(false)
                                .setLocalThumbnailPreviewsEnabled(false)
                                .setResizeOptions(thumbSize)
                                .build();
                        imageRequests[0] = imageRequest;
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setFirstAvailableImageRequests(imageRequests)
                                .setAutoPlayAnimations(context.metadata.MetadataSetting.IsAutoPlayGif)
                                .setOldController(holder.thumbSecond.getController())
                                .build();
                        holder.thumbSecond.setController(controller);
                    } catch (Exception ex) {
                        holder.thumbSecond.setImageURI(placeholderUri);
                        ErrorLogger.log(ex);
                    }
                }

            } else if(holder.thumbFirst != null && holder.thumbSecond != null) {
                // This hides images a recycled holder may still show from an earlier item that had
                // both extra thumbnails.
                holder.thumbFirst.setVisibility(View.GONE);
                holder.thumbSecond.setVisibility(View.GONE);
            }

            // The full branch binds every optional view the layout has; the compact branch after
            // it binds only the title.
            if(!compact) {
                if (holder.title != null) {
                    holder.title.setText(item.getTitle());
                }
                if (holder.subtitle != null) {
                    // The publisher line needs a known feed with a title that is not blank, and
                    // the feed's show-publisher flag set.
                    if(feed != null && feed.getTitle() != null && feed.getTitle().trim().length() != 0 && feed.getIsShowPublisher()) {
                        if(holder.subtitleLayout != null) holder.subtitleLayout.setVisibility(View.VISIBLE);
                        holder.subtitle.setText(feed.getTitle());
                        if(holder.subtitleIcon != null) {
                            // This reuses the URLs fetched for the main thumbnail when they exist,
                            // and fetches them only when that step skipped the lookup or cleared
                            // them.
                            if (matchedThumbnails == null) matchedThumbnails = context.getFeedIconUrls(moduleById.get(feed.getModuleId()), feed, Constants.ImageSize.Small);
                            if (matchedThumbnails != null) {
                                List<ImageRequest> thumbImageRequests = new ArrayList<>();
                                for (String matchedThumbnail : matchedThumbnails) {
                                    try {
                                        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(matchedThumbnail)).setProgressiveRenderingEnabled(false).setResizeOptions(smallThumbSize).build();
                                        thumbImageRequests.add(imageRequest);
                                    } catch (Exception ex) {
                                        ErrorLogger.log(ex);
                                    }
                                }
                                // INVISIBLE keeps the icon's space when every URL failed to parse;
                                // GONE below removes it when the feed has no icon URLs at all.
                                if (thumbImageRequests.size() > 0) {
                                    ImageRequest[] array = thumbImageRequests.toArray(new ImageRequest[thumbImageRequests.size()]);
                                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                                            .setFirstAvailableImageRequests(array, false)
                                            .setAutoPlayAnimations(false)
                                            .setOldController(holder.subtitleIcon.getController())
                                            .build();
                                    holder.subtitleIcon.setController(controller);
                                    holder.subtitleIcon.setVisibility(View.VISIBLE);
                                } else {
                                    holder.subtitleIcon.setVisibility(View.INVISIBLE);
                                }
                            } else {
                                if(holder.subtitleIcon != null)holder.subtitleIcon.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // Without a subtitle layout, only the subtitle text itself is hidden.
                        if(holder.subtitleLayout != null) {
                            holder.subtitleLayout.setVisibility(View.GONE);
                        } else {
                            holder.subtitle.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // The layout has no subtitle view but may still have its container, which is
                    // hidden so it takes no space.
                    if(holder.subtitleLayout != null) holder.subtitleLayout.setVisibility(View.GONE);

                }

                if (holder.snippet != null) {
                    holder.snippet.setText(item.getSnippet());
                }

                if (holder.starIcon != null) {
                    if (item.getIsStar()) {
                        holder.starIcon.setVisibility(View.VISIBLE);
                        holder.starIcon.setColorFilter(context.themeManager.getAccentColor());
                    } else {
                        holder.starIcon.setVisibility(View.GONE);
                    }
                }

                // The enclosure type picks a video or an audio icon, using a case-insensitive
                // check for "video", for example "VIDEO/mp4".
                if (holder.podcastIcon != null) {
                    if (item.getEnclosureLink() != null) {
                        holder.podcastIcon.setVisibility(View.VISIBLE);
                        if(item.getEnclosureType().toLowerCase().contains("video")) {
                            holder.podcastIcon.setImageResource(R.drawable.status_movie);
                        } else {
                            holder.podcastIcon.setImageResource(R.drawable.status_audio);
                        }
                    } else {
                        holder.podcastIcon.setVisibility(View.GONE);
                    }
                }

                if (holder.progressBar != null) {
                    if (item.getEnclosureLink() != null) {
                        // A missing or zero duration sets the max to 1, so the bar has a valid
                        // range. For example, a duration of 300 with a position of 150 shows the
                        // bar half full.
                        if (item.getEnclosureDuration() != null && item.getEnclosureDuration() > 0) {
                            holder.progressBar.setMax(item.getEnclosureDuration());
                        } else {
                            holder.progressBar.setMax(1);
                        }
                        // The bar appears only once a playback position has been recorded for the
                        // enclosure.
                        if (item.getEnclosureCurrentPosition() != null) {
                            holder.progressBar.setProgress(item.getEnclosureCurrentPosition().intValue());
                            holder.progressBar.setVisibility(View.VISIBLE);
                        } else {
                            holder.progressBar.setVisibility(View.GONE);
                        }
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }

                // INVISIBLE, not GONE, keeps the date's space in the row when there is no date.
                if (item.getPubDate() == null) {
                    if (holder.pubDate != null) {
                        holder.pubDate.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // Gives an abbreviated span relative to now, at minute granularity, for
                    // example five minutes ago. It is computed even when the layout has no date
                    // view.
                    CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(item.getPubDate().getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_ALL);
                    if (holder.pubDate != null) {
                        holder.pubDate.setText(relativeTime);
                        // The date is shown when the feed is unknown or the feed allows dates.
                        if(feed == null || feed.getIsShowPubDate()) {
                            holder.pubDate.setVisibility(View.VISIBLE);
                        } else {
                            holder.pubDate.setVisibility(View.GONE);
                        }

                    }
                }

                // Comment count views are always hidden in this adapter when both exist.
                if (holder.commentsText != null && holder.commentsIcon != null) {
                    holder.commentsText.setVisibility(View.GONE);
                    holder.commentsIcon.setVisibility(View.GONE);
                }

                // DownloadState -2 means the item's state has not been read yet. The tracker is
                // queried by media URL once, and the result is stored on the item so later binds
                // skip the lookup.
                if (holder.downloadWrap != null) {

                    //Set State
                    if(item.DownloadState == -2) {

                        Download download = null;
                        // The tracker comes from the ExoDownLoadManger singleton and may be null;
                        // then, as with no media URL, no download is found.
                        DownloadTracker exoDownloadTracker = ExoDownLoadManger.getSingle().getExoDownloadTracker();
                        if (item.getMediaUrl() != null && exoDownloadTracker != null) {
                            download = exoDownloadTracker.getDownload(item.getMediaUrl());
                        }

                        // The download's state and percent are copied onto the item, so the
                        // branches below read only the item.
                        if(download != null) {
                            item.DownloadState = download.state;
                            item.PercentDownloaded = download.getPercentDownloaded();
                        } else {
                            // No download record sets -1, which hides the whole download area
                            // below.
                            item.DownloadState = -1;
                        }
                    }

                    //Set Visibility and Progress
                    if(item.DownloadState >= 0) {
                        // Reading the branches: completed shows the downloaded icon in the
                        // downloaded colour, downloading shows progress, queued shows the clock
                        // icon, and any other non-negative state shows the plain download icon.
                        if(item.DownloadState == Download.STATE_COMPLETED) {
                            holder.downloadIcon.setImageResource(R.drawable.arrow_down_circle_outline);
                            holder.downloadIcon.setColorFilter(context.themeManager.getDownloadedColor());
                            holder.downloadProgress.setVisibility(View.GONE);
                        } else if(item.DownloadState == Download.STATE_DOWNLOADING) {
                            // The percent is truncated toward zero, for example 42.7 becomes 42.
                            int percentDownloadedInt = (int) item.PercentDownloaded;

                            // Progress animates only when it goes up. A drop, such as a recycled
                            // holder moving from 80 to 10, jumps without animation, and an equal
                            // value leaves the indicator alone.
                            if(holder.downloadProgress.getProgress() > percentDownloadedInt) {
                                holder.downloadProgress.setAnimationEnabled(false);
                                holder.downloadProgress.setCurrentProgress(percentDownloadedInt);
                            } else if(holder.downloadProgress.getProgress() < percentDownloadedInt) {
                                holder.downloadProgress.setAnimationEnabled(true);
                                holder.downloadProgress.setCurrentProgress(percentDownloadedInt);
                            }

                            // Below 1 percent, for example 0.6 which truncates to 0, the ring is
                            // hidden and the plain download icon is shown in the accent colour.
                            if(percentDownloadedInt <= 0) {
                                if(holder.downloadProgress.getVisibility() != View.GONE) {
                                    holder.downloadProgress.setVisibility(View.GONE);
                                }
                                holder.downloadIcon.setImageResource(R.drawable.arrow_down_circle_outline);
                                holder.downloadIcon.setColorFilter(context.themeManager.getAccentColor());
                            } else {
                                // The ring colour is set only when the ring becomes visible, not
                                // on every progress update.
                                if(holder.downloadProgress.getVisibility() != View.VISIBLE) {
                                    holder.downloadProgress.setVisibility(View.VISIBLE);
                                    holder.downloadProgress.setProgressColor(context.themeManager.getAccentColor());
                                }
                                holder.downloadIcon.setImageResource(R.drawable.arrow_down_circle_outline_down);
                                holder.downloadIcon.setColorFilter(context.themeManager.getAccentColor());
                            }
                        } else if(item.DownloadState == Download.STATE_QUEUED) {
                            holder.downloadIcon.setImageResource(R.drawable.clock_check_outline);
                            holder.downloadIcon.setColorFilter(context.themeManager.getAccentColor());
                            holder.downloadProgress.setVisibility(View.GONE);
                        }else {
                            holder.downloadIcon.setImageResource(R.drawable.arrow_down_circle_outline);
                            holder.downloadIcon.setColorFilter(context.themeManager.getAccentColor());
                            holder.downloadProgress.setVisibility(View.GONE);
                        }
                        // Any state of 0 or more ends with both the icon and its wrapper visible.
                        holder.downloadIcon.setVisibility(View.VISIBLE);
                        holder.downloadWrap.setVisibility(View.VISIBLE);
                    } else {
                        // A negative state hides the wrapper, the icon and the ring, clearing any
                        // download UI left on a recycled holder.
                        holder.downloadWrap.setVisibility(View.GONE);
                        holder.downloadIcon.setVisibility(View.GONE);
                        holder.downloadProgress.setVisibility(View.GONE);
                    }
                }
                // The podcast duration text appears only for items with an enclosure and uses the
                // same duration formatter as the media info.
                if (holder.podcastLayout != null && holder.podcastText != null) {
                    if (item.getEnclosureLink() != null) {
                        holder.podcastLayout.setVisibility(View.VISIBLE);
                        holder.podcastText.setText(DateTimeUtils.formatDuration(item.getEnclosureDuration()));
                    } else {
                        holder.podcastLayout.setVisibility(View.GONE);
                    }
                }
                // Base text sizes are scaled up by 1.2 on tablets, for example a title of 17 dp
                // becomes 20.4 dp.
                float textSizeFactor = 1.0f;

                if (context.getResources().getBoolean(R.bool.is_tablet)) {
                    textSizeFactor = 1.2f;
                }

                // ClassicRich shows the snippet; every other list style hides it.
                if(holder.snippet != null) {
                    if (context.preferences.getArticleListStyle() == Constants.ArticleListStyle.ClassicSimple) {
                        holder.snippet.setVisibility(View.GONE);
                    } else if (context.preferences.getArticleListStyle() == Constants.ArticleListStyle.ClassicRich) {
                        holder.snippet.setVisibility(View.VISIBLE);
                    } else if (itemLayoutId == R.layout.feeditem_list_item_classic_mg_card_light && (item.getThumbnailMD5() != null || holder.thumb.getVisibility() == View.VISIBLE)) {
                        holder.snippet.setVisibility(View.GONE);
                    } else {
                        holder.snippet.setVisibility(View.GONE);
                    }
                }

                // The article icon appears only while the article download is pending and is
                // hidden in every other status.
                if(holder.articleIcon != null) {
                    if (item.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadCompleted) {
                        holder.articleIcon.setVisibility(View.GONE);
                    } else if (item.getArticleStatus() == FeedItem.ArticleStatusEnum.DownloadPending) {
                        holder.articleIcon.setImageResource(R.drawable.article_red);
                        holder.articleIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.articleIcon.setVisibility(View.GONE);
                    }
                }

                // Text sizes are applied only when the layout has a title view, and each other
                // text view is sized only if present.
                if(holder.title != null) {
                    holder.title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17 * textSizeFactor);

                    if (holder.subtitle != null) {
                        holder.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11 * textSizeFactor);
                    }
                    if (holder.snippet != null) {
                        holder.snippet.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 * textSizeFactor);
                    }
                    if (holder.pubDate != null) {
                        holder.pubDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12 * textSizeFactor);
                    }
                    if (holder.podcastText != null) {
                        holder.podcastText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14 * textSizeFactor);
                    }
                }
                // Read state, the cardView and frame views and viewStyle are passed to the theme
                // manager, which styles the row's text and containers.
                context.themeManager.applyListItemTheme(item.getIsRead(), holder.title, holder.pubDate, holder.snippet, holder.podcastText, holder.subtitle, null, null, null, holder.cardView, holder.frame, viewStyle);
            } else {
                // A compact row shows only the title, using dark-theme colours from resources: the
                // title colour when unread and the footer colour when read.
                if(holder.title != null) {
                    holder.title.setText(item.getTitle());
                    holder.title.setVisibility(View.VISIBLE);
                    // Only the title colour is set here, so any other views in a compact layout
                    // keep what the layout or an earlier bind gave them.
                    if (!item.getIsRead()) {
                        holder.title.setTextColor(context.getResources().getColor(R.color.theme_dark_title));
                    } else {
                        holder.title.setTextColor(context.getResources().getColor(R.color.theme_dark_footer));
                    }
                }
            }

            // The star is bound after the compact check, so compact rows with a star view show it
            // as well.
            if(holder.starIcon != null) {
                if (item.getIsStar()) {
                    holder.starIcon.setVisibility(View.VISIBLE);
                    holder.starIcon.setColorFilter(context.themeManager.getAccentColor());
                } else {
                    holder.starIcon.setVisibility(View.GONE);
                }
            }

            // Media info shows the duration over the thumbnail, so it needs an enclosure and a
            // visible thumbnail; the duration text is hidden when the duration is missing or zero.
            if(holder.mediaInfo != null) {
                if(item.getEnclosureLink() != null && holder.thumb.getVisibility() == View.VISIBLE) {
                    holder.mediaInfo.setVisibility(View.VISIBLE);
                    if(item.getEnclosureDuration() != null && item.getEnclosureDuration() > 0) {
                        holder.mediaInfoText.setVisibility(View.VISIBLE);
                        holder.mediaInfoText.setText(DateTimeUtils.formatDuration(item.getEnclosureDuration()));
                    } else {
                        holder.mediaInfoText.setVisibility(View.GONE);
                    }
                } else {
                    holder.mediaInfo.setVisibility(View.GONE);
                }
            }

        } catch (Exception ex) {
            // Any exception from the steps above ends the bind for this row and is logged, not
            // thrown to RecyclerView.
            ErrorLogger.log(ex);
        }
    }

    /**
     * Header rows need no per-item data; their height is fixed when onCreateViewHolder creates
     * them.
     */
    private void bindActionViewHolder(ActionViewHolder holder) {
    }

    /**
     * Picks the ad size and the ad loader for an ad row. CARD_MAGAZINE styles use RECTANGLE ads
     * and all others use LARGE_BANNER. The featured position uses the featured loaders. For
     * example, "CARD_MAGAZINE_X2" at featuredPosition loads a RECTANGLE through
     * featuredMagazineAdLoader.
     */
    private void bindAdViewHolder(AdViewHolder holder, int position) {
        AdHelper.AdSize type = AdHelper.AdSize.LARGE_BANNER;
        // startsWith matches every magazine variant, flat or X2 or X3, and a null style falls back
        // to banner size.
        if (viewStyle != null && viewStyle.startsWith("CARD_MAGAZINE")) {
            type = AdHelper.AdSize.RECTANGLE;
        }
        // Four separate loaders on the context share the work: featured or regular, each in a
        // magazine or a list version.
        if (position == featuredPosition) {
            if (viewStyle != null && viewStyle.startsWith("CARD_MAGAZINE")) {
                context.featuredMagazineAdLoader.loadAd(holder.adViewLayout, type);
            } else {
                context.featuredListAdLoader.loadAd(holder.adViewLayout, type);
            }
        } else {
            if (viewStyle != null && viewStyle.startsWith("CARD_MAGAZINE")) {
                context.magazineAdLoader.loadAd(holder.adViewLayout, type);
            } else {
                context.listAdLoader.loadAd(holder.adViewLayout, type);
            }
        }
    }

    /**
     * Holds every view the two item layouts may contain. findViewById returns null for an id a
     * layout lacks, which is why the binder checks each field before using it.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView subtitle;
        public TextView title;

        public TextView snippet;
        public TextView pubDate;
        public TextView podcastText;
        public ImageView starIcon;
        public ImageView podcastIcon;
        public ProgressBar progressBar;
        public SimpleDraweeView thumb;
        public SimpleDraweeView thumbFirst;
        public SimpleDraweeView thumbSecond;
        public LinearLayout content;
        public LinearLayout podcastLayout;
        public TextView commentsText;
        public ImageView commentsIcon;
        public SimpleDraweeView subtitleIcon;
        public LinearLayout subtitleLayout;
        public ImageView articleIcon;
        public LinearLayout mediaInfo;
        public TextView mediaInfoText;
        public ImageView playingIcon;
        public ImageView pauseIcon;
        public AnimationDrawable playingAnimation;
        public RelativeLayout downloadWrap;
        public CircularProgressIndicator downloadProgress;
        public ImageView downloadIcon;

        public FrameLayout selectableFrame;
        public MaterialCardView cardView;
        public RelativeLayout frame;

        /**
         * Looks up all optional views by id once per holder, so binds avoid repeated view lookups.
         */
        public ItemViewHolder(View view) {
            super(view);
            // The download views work as a group: the binder expects the ring and icon to exist
            // whenever the wrapper does.
            this.downloadWrap = view.findViewById(R.id.exo_media_player_download_wrap);
            this.downloadProgress = view.findViewById(R.id.exo_media_player_download_progress);
            this.downloadIcon = view.findViewById(R.id.exo_media_player_download);

            this.mediaInfo = view.findViewById(R.id.feeditem_item_media_info);
            this.mediaInfoText = view.findViewById(R.id.feeditem_item_media_info_text);

            this.title = view.findViewById(R.id.feeditem_item_title);
            this.snippet = view.findViewById(R.id.feeditem_item_snippet);
            this.subtitle = view.findViewById(R.id.feeditem_item_subtitle);
            this.pubDate = view.findViewById(R.id.feeditem_item_pubdate);
            this.podcastText = view.findViewById(R.id.feeditem_item_podcasttxt);
            this.selectableFrame = view.findViewById(R.id.selectableItem);
            this.starIcon = view.findViewById(R.id.feeditem_item_star);
            this.podcastIcon = view.findViewById(R.id.feeditem_item_podcast);
            this.articleIcon = view.findViewById(R.id.feeditem_item_article);
            this.progressBar = view.findViewById(R.id.feeditem_item_progressbar);
            this.thumb = view.findViewById(R.id.feeditem_item_thumb);
            this.thumbFirst = view.findViewById(R.id.feeditem_item_thumb1);
            this.thumbSecond = view.findViewById(R.id.feeditem_item_thumb2);
            this.content = view.findViewById(R.id.feeditem_item_content);
            this.podcastLayout = view.findViewById(R.id.feeditem_item_podcast_layout);
            this.commentsText = view.findViewById(R.id.feeditem_item_comments);
            this.commentsIcon = view.findViewById(R.id.feeditem_item_comments_icon);
            this.subtitleIcon = view.findViewById(R.id.feeditem_item_subtitle_icon);
            this.subtitleLayout = view.findViewById(R.id.feeditem_item_subtitle_layout);
            this.cardView = view.findViewById(R.id.feeditem_item_cardview);
            this.frame = view.findViewById(R.id.feeditem_item_frame);
            this.playingIcon = view.findViewById(R.id.exo_media_player_playing);
            // The playing icon's background must be an AnimationDrawable, or this cast throws when
            // the holder is created.
            if(this.playingIcon != null) {
                this.playingAnimation = (AnimationDrawable) this.playingIcon.getBackground();
            }
            this.pauseIcon = view.findViewById(R.id.exo_media_player_pause);
        }
    }

    /**
     * Header row holder with no fields; its view is only a spacer sized in onCreateViewHolder.
     */
    public static class ActionViewHolder extends RecyclerView.ViewHolder {

        public ActionViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the container that the ad loaders fill.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout adRoot;
        public RelativeLayout adViewLayout;

        /**
         * The view must come from AdHelper.createAdView; ad_view_layout is the target passed to
         * loadAd in bindAdViewHolder.
         */
        public AdViewHolder(View itemView) {
            super(itemView);
            this.adViewLayout = itemView.findViewById(R.id.ad_view_layout);
            this.adRoot = itemView.findViewById(R.id.ad_root);
        }
    }
}
