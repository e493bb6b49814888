/*
 * Shows the forum topics of one module in a paged list, and on the first Subscribed page also the
 * subscribed forums. Pages are fetched by background tasks, and the display mode from the fragment
 * arguments picks the fetch. onActivityCreated reads the arguments, adds the header and loading
 * footer, and starts a LoadTopicsTask. That task converts TopicInfo and ForumInfo into ForumItem
 * rows and appends them to a TopicAdapter. The fields page, hasMore, loading and loadTask are
 * shared by the scroll listener, the refresh paths and the task, so that pages arrive in order
 * with one load at a time. Taps, the context menu and scroll gestures drive navigation, subscribe
 * or share actions, and hiding of the toolbar and floating button.
 */
package app.forum.account;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import com.learn.nepali.to.english.R;

import app.core.constant.Constants.DisplayMode;
import app.core.constant.Constants.ScreenEvent;
import app.core.data.forum.ForumInfo;
import app.core.data.forum.ForumItem;
import app.core.data.forum.ModuleInfo;
import app.core.data.forum.TopicInfo;
import app.core.helper.BackgroundTask;
import app.core.helper.ColorMath;
import app.core.helper.IconTint;
import app.core.service.ForumService;
import app.core.util.ColorUtils;
import app.util.DateTimeUtils;
import app.util.DimenUtils;
import app.util.ErrorLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The fragment is its own search-query, search-close, swipe-refresh and list-scroll listener;
 * these are registered in setupSearchView, onViewCreated and onActivityCreated.
 */
public class ForumTopicFragment extends Fragment implements SearchView.OnQueryTextListener,
		SearchView.OnCloseListener, SwipeRefreshLayout.OnRefreshListener, ObservableScrollViewCallbacks {
	/**
	 * Created by the first LoadTopicsTask that returns data, and appended to by later pages. It
	 * outlives the view, so onActivityCreated can reattach it. Its positions exclude the list
	 * header.
	 */
	public TopicAdapter adapter;
	/**
	 * Used only by onRefresh, to stop the swipe spinner one second after a pull.
	 */
	public final Handler handler = new Handler();
	/**
	 * The most recently started load. The refresh paths start a new one only when this is null or
	 * finished. The scroll listener starts one only when this exists and has finished.
	 */
	public LoadTopicsTask loadTask;
	public ObservableListView listView;
	public TextView emptyView;
	public ApplicationContext appContext;
	public Module module;
	public MenuItem searchMenuItem = null;
	/**
	 * Cleared once a page returns fewer than pageSize topics, or always for StartedBy/RepliedBy,
	 * which fetch in one call. Once false, the scroll listener stops loading and the loading
	 * footer is removed, until a reload restarts paging.
	 */
	public boolean hasMore = true;
	public long moduleId;
	public TopicOpenListener openListener;
	/**
	 * Index of the last page added to the list, or -1 before any. doInBackground asks for page +
	 * 1, and onPostExecute increments it only after data arrives. For example, after the first
	 * load page is 0 and the next scroll requests page 1.
	 */
	public int page = -1;
	/**
	 * Topics asked for per request. A returned list shorter than this ends paging.
	 */
	public int pageSize = 20;
	public int pageOffset = 0;
	/**
	 * userName and userId come from the arguments. Only the Participated, StartedBy and RepliedBy
	 * fetches use them.
	 */
	public String userName;
	public String userId;
	public ModuleInfo moduleInfo;
	/**
	 * Set true when a load starts and false when onPostExecute gets topics or a failed fetch. The
	 * scroll listener checks it so reaching the bottom twice does not start two loads.
	 */
	public boolean loading = false;
	public View footerView;
	public MultiSwipeRefreshLayout swipeLayout;
	/**
	 * Read from ARG_DISPLAY_MODE. It selects the fetch in doInBackground, and only Browse shows
	 * the new-thread menu item and the floating button.
	 */
	public DisplayMode displayMode;
	/**
	 * Set only when the arguments contain ARG_FORUM_ID. The Browse fetches and the new-topic
	 * intent use it.
	 */
	public String forumId;
	/**
	 * Set in onCreateOptionsMenu to whether the mode is Browse. onActivityCreated and the scroll
	 * callbacks read it to decide whether the button may be shown.
	 */
	public boolean fabVisible = false;
	public FloatingActionButton floatButton;
	public MainActivity mainActivity;
	/**
	 * Query passed to searchTopics in Search mode, taken from ARG_SEARCH_QUERY.
	 */
	public String searchQuery;
	public SearchView searchView;

	/**
	 * Resolves the theme's actionBarSize attribute to pixels, or -1 when it is not defined. The
	 * result sizes the list header and offsets the swipe spinner.
	 */
	public int getActionBarHeight() {
		final int[] ATTRS = new int[]{ R.attr.actionBarSize };
		final TypedValue value = new TypedValue();
		final TypedArray array = getActivity().obtainStyledAttributes(value.data, ATTRS);
		final int height = array.getDimensionPixelSize(0, -1);
		// A TypedArray must be recycled once read; the height is already copied into a local.
		array.recycle();
		return height;
	}

	/**
	 * Blank spacer row added only under ForumSearchActivity or MainActivity, so the first topic
	 * starts below the toolbar.
	 */
	public View header;
	/**
	 * 0 or 1. ListView positions count the header, so this is subtracted to get adapter positions
	 * and added to go back.
	 */
	public int headerCount;

	// Getting ListView item view object at from android ListView Items
	public final View getChildViewAt(int position) {
		// Returns the on-screen row view for an adapter position, or null when that row is
		// scrolled out of view, since ListView keeps child views only for visible rows. The list's
		// positions count the header, so headerCount is added before comparing them.
		position += headerCount;
		try {
			if (position < listView.getFirstVisiblePosition() || position > listView.getLastVisiblePosition()) {
				return null;
			}

			// Example: adapter position 6 with a header becomes list position 7; with first
			// visible position 5, the row is child 2.
			return listView.getChildAt(position - listView.getFirstVisiblePosition());
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return null;
	}

	// Hide progress, We need to call this when we are doing updating background tasks
	public final void hideProgress() {
		try {
			// Tasks can finish after the view is destroyed, so this returns without touching
			// anything when there is no view.
			if (this.getView() == null)
				return;

			final ProgressBar progressBar = this.getView().findViewById(R.id.progress);
			// first set fade time
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);

			// set animation listener
			animation.setAnimationListener(new ProgressHideListener(progressBar));

			// set the animation type's
			progressBar.startAnimation(animation);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * Holds the progress bar to hide once the fade-out animation ends.
	 */
	public class ProgressHideListener implements Animation.AnimationListener {

		public ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onAnimationStart(Animation animation) {
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onAnimationRepeat(Animation animation) {
		}

	}

	// Open selected group or module
	public void openForum(Long moduleId, String forumId, String parentId) {
		try {
			final ModuleInfo moduleInfo = appContext.forumManager.getModule(moduleId);
			final ForumInfo forum = appContext.forumManager.getForum(moduleId, forumId);

			if (forum == null)
				return;

			
			// check if have sub forum
			boolean haveForum = false;
			// A forum counts as having sub-forums when any forum in the module names it as
			// parentId. A subOnly forum skips this check.
			if (!forum.subOnly) {
				haveForum = false;
				for (final ForumInfo f : moduleInfo.forums) {
					if (f.parentId.equals(forumId)) {
						haveForum = true;
						break;
					}
				}
			}

			// Example: a forum that is not subOnly and has no children opens as a topic list; if
			// it has a child, it opens as a browser. The id equality case forces a topic list
			// whatever the flags. openForumItem passes "-1" as parentId.
			if ((!forum.subOnly && haveForum == false) || forumId.equals(parentId)) {
				// create a fragment to show it in activity
				ForumTopicFragment fragment = new ForumTopicFragment();
				Bundle arguments = new Bundle();
				arguments.putString("ARG_FORUM_ID", forumId);
				arguments.putLong("ARG_MODULE_ID", moduleId);
				arguments.putSerializable("ARG_DISPLAY_MODE", DisplayMode.Browse);
				fragment.setArguments(arguments);

				// Replace the fragment through the parent fragment's child fragment manager
				FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
				transaction.replace(R.id.forum_topic_root_frame, fragment, "ForumTopicFragment");
				transaction.addToBackStack("ForumTopicFragment");
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.commit();

			} else {
				// create forum fragment
				ForumBrowseFragment fragment = new ForumBrowseFragment();
				Bundle arguments = new Bundle();
				// The browser fragment reads differently named keys than this fragment's ARG_
				// keys.
				arguments.putString("ForumId", forumId);
				arguments.putLong("ModuleId", moduleId);
				fragment.setArguments(arguments);

				// Replace the fragment through the parent fragment's child fragment manager
				FragmentTransaction transaction = getParentFragment().getChildFragmentManager().beginTransaction();
				transaction.replace(R.id.forum_browse_root_frame, fragment, "ForumBrowseFragment");
				transaction.addToBackStack("ForumBrowseFragment");
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
				transaction.commit();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	// Open Select Item Group
	public final void openForumItem(int pos) {
		try {
			final ForumItem item = adapter.getItem(pos);
			openForum(moduleId, item.forumId, "-1");
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	// Open Select Item Topic
	public final void openTopicItem(int pos) {
		try {
			final ForumItem item = adapter.getItem(pos);
			if (item == null)
				return;

			if (item.type != ForumItem.ItemType.Topic)
				return;

			appContext.forumState.selectedItem = item;
			openListener.openTopic(moduleId, item.forumId, item.topicId);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	// Setup search view
	public final void setupSearchView() {
		try {
			searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
			searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

			// assumes parent activity is the searchable activity
			searchView.setIconifiedByDefault(true);

			// set the default text to search
			searchView.setQueryHint(getString(R.string.search));

			// get the search info and set it to search view
			SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
			// The searchable configuration is looked up for the hosting activity's component.
			// Without a SearchManager the view keeps no searchable info.
			if (null != searchManager) {
				SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
				searchView.setSearchableInfo(searchableInfo);
			}

			// listen to search view item on click event
			searchView.setOnQueryTextListener(this);
			searchView.setOnCloseListener(this);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	// Share a topic
	public final void shareTopic(int pos) {
		try {
			final ForumItem item = adapter.getItem(pos);
			if (item == null)
				return;

			if (item.type != ForumItem.ItemType.Topic)
				return;

			final String url = ForumService.getTopicUrl(moduleInfo, item.topicId, item.title, item.forumId, item.announcement);

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_SUBJECT, item.title);
			intent.putExtra(Intent.EXTRA_TEXT, item.title + "\n\n" + url);
			intent.setType("text/plain");
			startActivity(Intent.createChooser(intent, getString(R.string.share)));

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		} catch (Error ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * A reload pages afresh, as the first load does: page 0 next, more pages possible and the
	 * loading footer shown.
	 */
	public void restartPaging() {
		page = -1;
		hasMore = true;
		// The footer is removed once paging ends. It is re-added only when absent, so repeated
		// reloads never stack footers.
		if (listView.getFooterViewsCount() == 0) {
			footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
			listView.addFooterView(footerView, null, false);
		}
	}

	/**
	 * Shows the bar immediately; hiding goes through the fade in hideProgress.
	 */
	public final void showProgress() {
		try {
			final ProgressBar progressBar = this.getView().findViewById(R.id.progress);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	// Subscribe or unsubscribe selected topic
	public final void toggleSubscribe(int position) {
		try {
			final ForumItem item = adapter.getItem(position);
			if (item.subscribed == true) {
				final ImageView subscribeIcon = (ImageView) getChildViewAt(position).findViewById(R.id.subscribe_icon);
				subscribeIcon.setVisibility(View.GONE);
			} else {
				final ImageView subscribeIcon = (ImageView) getChildViewAt(position).findViewById(R.id.subscribe_icon);
				subscribeIcon.setVisibility(View.VISIBLE);
			}

			new ToggleSubscribeTask(position).execute();
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		} catch (Error ex) {
			ErrorLogger.log(ex);
		}
	}

	// Handle search on click event
	@Override
	public boolean onQueryTextSubmit(String query) {
		// open search activity
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		appContext.startActivity(intent);

		// close search view
		if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
			searchMenuItem.collapseActionView();
		}
		return true;
	}

	// Handle search on change event
	@Override
	public boolean onQueryTextChange(String newText) {
		// Returning false keeps SearchView's default handling; the list is not filtered as the
		// user types.
		return false;
	}

	// Adapter for showing all topics and subforums in one line item mode
	public class TopicAdapter extends ArrayAdapter<ForumItem> {
		public ApplicationContext appContext;
		public int itemLayout;
		/**
		 * Inflater from the application context, used for both row kinds.
		 */
		public LayoutInflater inflater;

		public TopicAdapter(Context context, int layoutResId, List<ForumItem> topics, int itemLayout) {
			super(context, layoutResId, topics);
			appContext = (ApplicationContext) context.getApplicationContext();
			this.itemLayout = itemLayout;
			inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getViewTypeCount() {
			// Must stay at least the number of values returned by getItemViewType, which uses
			// ItemType ordinals.
			return 2;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int getItemViewType(int position) {
			// Reads through the fragment's adapter field, which holds this adapter by the time the
			// list asks for views.
			return adapter.getItem(position).type.ordinal();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// The ListView recycles convertView per view type, so a forum row is only handed a
			// forum row's view, and the holder cast stays valid.
			if (getItemViewType(position) == ForumItem.ItemType.Forum.ordinal()) {
				// forum
				try {
					ViewHolder holder = null;
					if (view == null) {
						if (appContext.themeManager.isDarkTheme()) {
							view = inflater.inflate(R.layout.forum_browse_item_card_dark, null, false);
						} else {
							view = inflater.inflate(R.layout.forum_browse_item_card_light, null, false);
						}

						holder = new ViewHolder();
						holder.forumItemIcon = view.findViewById(R.id.icon);
						holder.forumItemTitleView = view.findViewById(R.id.title);
						view.setTag(holder);
					} else {
						holder = (ViewHolder) view.getTag();
					}

					final ForumItem item = adapter.getItem(position);
					holder.forumItemTitleView.setText(item.forumName);
					if (appContext.themeManager.isDarkTheme()) {
						// Forum names and icons are dimmed to the footer colour when the module
						// supports unread tracking, the user is signed in and the forum has no new
						// posts. In every other case the title colour is used.
						if (moduleInfo.supportsUnread() && moduleInfo.isSignedIn() && item.newPost == false) {
							holder.forumItemTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
							holder.forumItemIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_footer));
						} else {
							holder.forumItemTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
							holder.forumItemIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_title));
						}
					} else {
						if (moduleInfo.supportsUnread() && moduleInfo.isSignedIn() && item.newPost == false) {
							holder.forumItemTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
							holder.forumItemIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_footer));
						} else {
							holder.forumItemTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
							holder.forumItemIcon.setColorFilter(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			} else {
				// topic
				try {
					ViewHolder holder = null;
					if (view == null) {
						// itemLayout is chosen by theme in LoadTopicsTask.onPostExecute.
						view = inflater.inflate(itemLayout, null, false);

						holder = new ViewHolder();
						holder.titleView = view.findViewById(R.id.topictitle);
						holder.replyCountView = view.findViewById(R.id.reply_num);
						holder.replyIcon = view.findViewById(R.id.reply_icon);
						holder.breakerView = view.findViewById(R.id.breaker);
						holder.likeCountView = view.findViewById(R.id.like_num);
						holder.likeIcon = view.findViewById(R.id.like_icon);
						holder.breakerView3 = view.findViewById(R.id.breaker3);
						holder.viewCountView = view.findViewById(R.id.view_num);
						holder.viewIcon = view.findViewById(R.id.view_icon);
						holder.breakerView2 = view.findViewById(R.id.breaker2);
						holder.subscribeIcon = view.findViewById(R.id.subscribe_icon);
						holder.authorView = view.findViewById(R.id.topicauthor);
						holder.contentView = view.findViewById(R.id.shortcontent);
						holder.timeView = view.findViewById(R.id.topictime);
						holder.userIcon = view.findViewById(R.id.usericon);
						holder.stickyIcon = view.findViewById(R.id.topic_sticky);
						holder.announceIcon = view.findViewById(R.id.topic_ann);
						holder.closeIcon = view.findViewById(R.id.close);
						holder.forumTitleLayout = view.findViewById(R.id.forumtitle_lay);
						holder.topicForumTitleView = view.findViewById(R.id.forumtitle);
						view.setTag(holder);
					} else {
						holder = (ViewHolder) view.getTag();
					}

					final ForumItem item = adapter.getItem(position);
					if (appContext.themeManager.isDarkTheme()) {
						// Same rule as forum rows: a read topic of a signed-in, unread-capable
						// module gets the dimmer footer colour.
						if (moduleInfo.supportsUnread() && moduleInfo.isSignedIn() && item.newPost == false) {
							holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						} else {
							holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						}
					} else {
						if (moduleInfo.supportsUnread() && moduleInfo.isSignedIn() && item.newPost == false) {
							holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						} else {
							holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}

					// The strike-through flag is set or cleared on every bind, because a recycled
					// view can still carry the flag from a deleted topic.
					if (item.deleted) {
						holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					} else {
						holder.titleView.setPaintFlags(holder.titleView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
					}

					holder.titleView.setText(item.title);

					if (appContext.themeManager.isDarkTheme()) {
						holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.replyCountView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.viewCountView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.likeCountView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
						holder.contentView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
					} else {
						holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.replyCountView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.likeCountView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.viewCountView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
						holder.contentView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
					}

					// Author falls back from authorName to authorDisplayName to authorLoginName.
					// With all three null, the text is set to empty so a recycled row loses its
					// old author.
					String authorName = item.authorName;
					if (authorName == null)
						authorName = item.authorDisplayName;
					if (authorName == null)
						authorName = item.authorLoginName;

					if (authorName == null) {
						holder.authorView.setText("");
					} else {
						holder.authorView.setText(authorName);
					}

					// View, reply and like counts show only when above zero. A zero hides both the
					// number and its icon; likes also hide their own separator.
					if (item.viewCount > 0) {
						holder.viewCountView.setText(String.valueOf(item.viewCount));
						holder.viewCountView.setVisibility(View.VISIBLE);
						holder.viewIcon.setVisibility(View.VISIBLE);
					} else {
						holder.viewCountView.setVisibility(View.GONE);
						holder.viewIcon.setVisibility(View.GONE);
					}

					if (item.replyCount > 0) {
						holder.replyCountView.setText(String.valueOf(item.replyCount));
						holder.replyCountView.setVisibility(View.VISIBLE);
						holder.replyIcon.setVisibility(View.VISIBLE);
					} else {
						holder.replyCountView.setVisibility(View.GONE);
						holder.replyIcon.setVisibility(View.GONE);
					}

					if (item.likeCount > 0) {
						holder.likeCountView.setText(String.valueOf(item.likeCount));
						holder.likeCountView.setVisibility(View.VISIBLE);
						holder.likeIcon.setVisibility(View.VISIBLE);
						holder.breakerView3.setVisibility(View.VISIBLE);
					} else {
						holder.likeCountView.setVisibility(View.GONE);
						holder.likeIcon.setVisibility(View.GONE);
						holder.breakerView3.setVisibility(View.GONE);
					}

					// postTime is preferred over lastReplyTime. A date from today shows as a time
					// and anything older as a date, both in the device's default time zone. With
					// no date the view stays visible with empty text.
					Date postDate = null;
					if (item.postTime != null) {
						postDate = item.postTime;
					} else if (item.lastReplyTime != null) {
						postDate = item.lastReplyTime;
					}

					if (postDate != null) {
						holder.timeView.setVisibility(View.VISIBLE);
						if (DateTimeUtils.isSameDay(postDate, new Date())) {
							holder.timeView.setText(DateTimeUtils.formatTime(appContext, postDate, TimeZone.getDefault()));
						} else {
							holder.timeView.setText(DateTimeUtils.formatDate(appContext, postDate, TimeZone.getDefault()));
						}
					} else {
						holder.timeView.setVisibility(View.VISIBLE);
						holder.timeView.setText("");
					}

					if (item.shortContent != null && item.shortContent.length() > 0) {
						holder.contentView.setText(item.shortContent);
						holder.contentView.setVisibility(View.VISIBLE);
					} else {
						holder.contentView.setVisibility(View.GONE);
					}

					if (item.avatarUrl != null && item.avatarUrl.length() > 0) {
						holder.userIcon.setImageURI(Uri.parse(item.avatarUrl));
					} else if (appContext.themeManager.isDarkTheme()) {
						holder.userIcon.setImageResource(R.drawable.default_avatar_dark);
					} else {
						holder.userIcon.setImageResource(R.drawable.default_avatar_light);
					}

					if (item.closed == true) {
						holder.closeIcon.setVisibility(View.VISIBLE);
					} else {
						holder.closeIcon.setVisibility(View.GONE);
					}

					if (item.sticky == true) {
						holder.stickyIcon.setVisibility(View.VISIBLE);
					} else {
						holder.stickyIcon.setVisibility(View.GONE);
					}

					if (item.announcement == true) {
						holder.announceIcon.setVisibility(View.VISIBLE);
					} else {
						holder.announceIcon.setVisibility(View.GONE);
					}

					// Separators depend on how many of replies, views and time are visible. Since
					// the time view is always left visible, the count is 1 to 3. Example: 3
					// replies and 0 views give a count of 2 with views hidden, so only
					// breakerView2 shows. With all three visible both separators show; with only
					// time, none.
					holder.breakerView.setVisibility(View.GONE);
					holder.breakerView2.setVisibility(View.GONE);
					int count = 0;
					if (holder.replyCountView.getVisibility() == View.VISIBLE) {
						count++;
					}

					if (holder.viewCountView.getVisibility() == View.VISIBLE) {
						count++;
					}

					if (holder.timeView.getVisibility() == View.VISIBLE) {
						count++;
					}

					if (count == 3) {
						holder.breakerView.setVisibility(View.VISIBLE);
						holder.breakerView2.setVisibility(View.VISIBLE);
					} else if (count == 2) {
						if (holder.replyCountView.getVisibility() == View.VISIBLE && holder.viewCountView.getVisibility() == View.VISIBLE && holder.timeView.getVisibility() == View.GONE) {
							holder.breakerView.setVisibility(View.VISIBLE);
							holder.breakerView2.setVisibility(View.GONE);
						} else {
							holder.breakerView.setVisibility(View.GONE);
							holder.breakerView2.setVisibility(View.VISIBLE);
						}
					}

					// maintain user subscribe state
					if (item.subscribed == true) {
						holder.subscribeIcon.setVisibility(View.VISIBLE);
					} else {
						holder.subscribeIcon.setVisibility(View.GONE);
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}
			}

			return view;
		}

	}

	// Task to toggle (un)subscribe
	public class ToggleSubscribeTask extends BackgroundTask<Void, Void, ForumService.ActionResult> {
		public int position;
		public ForumItem item;

		/**
		 * Constructor.
		 */
		public ToggleSubscribeTask(int position) {
			this.position = position;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			showProgress();

			try {
				// get topic
				item = adapter.getItem(position);
				if (item == null || item.type != ForumItem.ItemType.Topic) {
					// Forum rows and missing items cannot be subscribed, so the task asks to be
					// cancelled.
					cancel(false);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public ForumService.ActionResult doInBackground(Void... params) {
			try {
				// The item's flag is flipped before the manager call; onPostExecute only reports
				// failures, through a toast.
				if (item.subscribed == true) {
					// unsubscribe
					item.subscribed = false;
					return appContext.forumManager.unsubscribeTopic(moduleId, item.topicId);
				} else {
					// subscribe
					item.subscribed = true;
					return appContext.forumManager.subscribeTopic(moduleId, item.topicId);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			return null;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onPostExecute(ForumService.ActionResult result) {
			hideProgress();

			// A null result, which comes from an exception in doInBackground, or any unsuccessful
			// result shows the server message when non-empty, else the generic error text.
			if (result == null || result.success != true) {
				if (result != null && !TextUtils.isEmpty(result.message)) {
					Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	// Task for loading all topics and subforums
	public class LoadTopicsTask extends BackgroundTask<Void, Void, Boolean> {
		public List<ForumInfo> subForums;
		public List<TopicInfo> topics;
		public List<TopicInfo> pinnedTopics;
		public List<TopicInfo> announcements;
		public boolean success = true;
		public String errorMessage;

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onPreExecute() {
			loading = true;
			// The full-screen progress bar shows only for the first rows. Later pages rely on the
			// list's loading footer.
			if (adapter == null || adapter.getCount() == 0)
				showProgress();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public Boolean doInBackground(Void... params) {
			try {
				// get last page
				final int mpage = page + 1;

				// load module info if necessary
				if (moduleInfo.config == null) {
					appContext.forumManager.loadConfig(moduleId);
				}

				// load user include private forum list if necessary
				if (moduleInfo.userForums == null) {
					// check if user has logined
					if (appContext.forumManager.isSignedIn() == false) {
						// login user
						final String userName = appContext.credentialStore.getUserName(moduleInfo);
						final String password = appContext.credentialStore.getPassword(moduleInfo);
						appContext.forumManager.signIn(userName, password);
					}

					// load forums
					appContext.forumManager.loadForums(moduleId);
				}

				if (displayMode == DisplayMode.Browse) {
					// Only the first Browse page also asks for the "TOP" and "ANN" lists, with the
					// same page and size; onPostExecute puts them above the normal topics.
					if (mpage == 0) {
						pinnedTopics = appContext.forumManager.getTopics(moduleId, forumId, mpage, pageSize, "TOP");
						announcements = appContext.forumManager.getTopics(moduleId, forumId, mpage, pageSize, "ANN");
					}
					topics = appContext.forumManager.getTopics(moduleId, forumId, mpage, pageSize, "");
				} else if (displayMode == DisplayMode.Subscribed) {
					topics = appContext.forumManager.getSubscribedTopics(moduleId, mpage, pageSize);
					// The first Subscribed page refreshes the subscribed forums and keeps them as
					// forum rows shown above the topics.
					if (mpage == 0) {
						appContext.forumManager.refreshSubscribedForums(moduleId);
						subForums = appContext.forumManager.getSubscribedForums(moduleId);
					}
				} else if (displayMode == DisplayMode.Participated) {
					topics = appContext.forumManager.getParticipatedTopics(moduleId, mpage, pageSize, userName, userId);
				} else if (displayMode == DisplayMode.Unread) {
					topics = appContext.forumManager.getUnreadTopics(moduleId, mpage, pageSize);
				} else if (displayMode == DisplayMode.Timeline) {
					topics = appContext.forumManager.getLatestTopics(moduleId, mpage, pageSize);
				} else if (displayMode == DisplayMode.StartedBy) {
					// One call returns all of the user's topics, with no page arguments. hasMore
					// is cleared so scrolling never asks again. A null result leaves topics null
					// and success true.
					final ForumService.ApiResult<List<TopicInfo>> result = appContext.forumManager.getUserTopics(moduleId, userName, userId);
					if (result != null) {
						topics = result.data;
						success = result.success;
						errorMessage = result.message;
					}
					hasMore = false;
				} else if (displayMode == DisplayMode.RepliedBy) {
					final ForumService.ApiResult<List<TopicInfo>> result = appContext.forumManager.getUserReplies(moduleId, userName, userId);
					if (result != null) {
						topics = result.data;
						success = result.success;
						errorMessage = result.message;
					}
					hasMore = false;
				} else if (displayMode == DisplayMode.Search) {
					topics = appContext.forumManager.searchTopics(moduleId, mpage, pageSize, searchQuery);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				// Any exception, including from sign-in or config loading, yields false and the
				// generic error branch in onPostExecute.
				return false;
			}
			return true;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onProgressUpdate(Void... values) {
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void onPostExecute(Boolean result) {
			try {
				// After the fragment is detached its views can no longer be used, so the result is
				// dropped.
				if (!isAdded())
					return;

				// Reached only for a failed ApiResult. The list stays if it has rows; otherwise
				// the empty view is shown.
				if (success == false) {
					if (!TextUtils.isEmpty(errorMessage)) {
						Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG).show();
					}

					if (adapter != null && adapter.getCount() > 0) {
						emptyView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}

					// hide progress
					hideProgress();
					return;
				}

				// Boolean result: false means doInBackground threw. The else branch shows the
				// generic error, and the empty view only when no rows are loaded; page stays, so
				// the next scroll to the end asks for the same page again.
				if (result != null && result == true) {
					// got result; none (a failed fetch) keeps the rows already loaded
					if (topics == null && subForums == null) {
						if (adapter == null || adapter.getCount() == 0) {
							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}
						loading = false;
						hideProgress();
						return;
					}

					// add pinned topic and announcements to top if first page
					page++;
					// Each pinned topic is inserted at index 0, and announcements after them, so
					// announcements end up on top and each group's order is reversed. Example:
					// pinned [A, B] and announcements [X] give [X, B, A, ...normal topics].
					// Deleted entries are skipped.
					if (page == 0 && pinnedTopics != null && pinnedTopics.size() > 0) {
						for (final TopicInfo pt : pinnedTopics) {
							if (pt.deleted)
								continue;
							pt.sticky = true;
							topics.add(0, pt);
						}
					}

					if (page == 0 && announcements != null && announcements.size() > 0) {
						for (final TopicInfo pt : announcements) {
							if (pt.deleted)
								continue;
							pt.announcement = true;
							topics.add(0, pt);
						}
					}

					// create item list
					List<ForumItem> items = new ArrayList<ForumItem>();

					// add subforum
					if (subForums != null && subForums.size() > 0) {
						for (final ForumInfo forum : subForums) {
							final ForumItem item = new ForumItem();
							item.type = ForumItem.ItemType.Forum;
							item.forumId = forum.id;
							item.forumName = forum.name;
							item.forumDescription = forum.description;
							item.newPost = forum.newPost;
							item.forumLogoUrl = forum.logoUrl;
							items.add(item);
						}
					}

					// add topic
					for (final TopicInfo topic : topics) {
						final ForumItem item = new ForumItem();
						item.type = ForumItem.ItemType.Topic;
						item.forumId = topic.forumId;
						item.topicId = topic.topicId;
						item.title = topic.title;
						item.sticky = topic.sticky;
						item.announcement = topic.announcement;
						item.closed = topic.closed;
						item.deleted = topic.deleted;
						item.replyCount = topic.replyCount;
						item.newPost = topic.newPost;
						item.viewCount = topic.viewCount;
						item.authorName = topic.authorName;
						item.authorDisplayName = topic.authorDisplayName;
						item.authorLoginName = topic.authorLoginName;
						item.likeCount = topic.likeCount;
						item.postTime = topic.postTime;
						item.lastReplyTime = topic.lastReplyTime;
						item.shortContent = topic.shortContent;
						item.avatarUrl = topic.avatarUrl;
						item.subscribed = topic.subscribed;
						item.canSubscribe = topic.canSubscribe;
						item.canClose = topic.canClose;
						item.canDelete = topic.canDelete;
						item.canStick = topic.canStick;
						item.canMove = topic.canMove;
						item.canApprove = topic.canApprove;
						item.approved = topic.approved;
						item.canRename = topic.canRename;
						items.add(item);
					}

					// create adapter
					if (adapter == null) {
						// choose item layout
						if (appContext.themeManager.isDarkTheme()) {
							adapter = new TopicAdapter(appContext, R.layout.forum_topic, items, R.layout.forum_topic_item_card_dark);
						} else {
							adapter = new TopicAdapter(appContext, R.layout.forum_topic, items, R.layout.forum_topic_item_card_light);
						}
						listView.setAdapter(adapter);
					} else {
						adapter.addAll(items);
						// After the view is recreated, the adapter can exist while the new
						// ListView has none, so it is attached here.
						if (listView.getAdapter() == null)
							listView.setAdapter(adapter);
					}

					// The size includes pinned topics and announcements merged on page 0. Example:
					// 15 normal topics plus 3 pinned give 18, which is below 20, so paging stops.
					if (topics.size() < pageSize) {
						// maybe last page
						hasMore = false;
					}

					if (hasMore == false) {
						listView.removeFooterView(footerView);
					}

					// set visibility
					if (adapter == null || adapter.getCount() == 0) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					} else {
						listView.setVisibility(View.VISIBLE);
						emptyView.setVisibility(View.GONE);
					}

					// On the first page the list scrolls to the first row below the header.
					if (page == 0) {
						// scroll to top
						listView.setSelectionAfterHeaderView();
					}

					loading = false;

					// hide progress
					hideProgress();
				} else {
					Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG).show();

					// no result; rows already loaded stay, and the next scroll to the end retries
					if (adapter == null || adapter.getCount() == 0) {
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
					loading = false;

					// hide progress
					hideProgress();
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {
			// load arguments
			Bundle arguments = getArguments();
			// appContext is set in onCreate, which runs before this, and the module lookups depend
			// on it.
			moduleId = arguments.getLong("ARG_MODULE_ID");
			userName = arguments.getString("ARG_USER_NAME");
			userId = arguments.getString("ARG_USER_ID");
			searchQuery = arguments.getString("ARG_SEARCH_QUERY");
			module = appContext.moduleManager.getModule(moduleId);
			moduleInfo = appContext.forumManager.getModule(moduleId);
			displayMode = (DisplayMode) arguments.getSerializable("ARG_DISPLAY_MODE");

			if (arguments.containsKey("ARG_FORUM_ID"))
				forumId = arguments.getString("ARG_FORUM_ID");

			View rootView = getView();
			emptyView = (TextView) rootView.findViewById(R.id.empty);
			listView = (ObservableListView) rootView.findViewById(R.id.list);

			// add header
			headerCount = 0;

			// Under these two hosts a spacer header keeps the first row below the toolbar. Its
			// height is the action bar height plus 54 dp under MainActivity, or plus 4 dp
			// otherwise.
			if (getActivity() instanceof ForumSearchActivity || getActivity() instanceof MainActivity) {
				// add header
				headerCount = 1;

				// header offset in dp
				final float offset;
				if (getActivity() instanceof MainActivity)
					offset = 50 + 4;
				else
					offset = 4;
				header = new View(getActivity());
				header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActionBarHeight() + DimenUtils.dpToPx(appContext, offset)));
				header.setMinimumHeight(getActionBarHeight());
				header.setClickable(true);
				// The header is added before setAdapter is called, either below or in
				// onPostExecute.
				listView.addHeaderView(header);
			}

			listView.setScrollViewCallbacks(this);

			// setup floating button
			floatButton = rootView.findViewById(R.id.float_action_button);
			try {
				// Color.parseColor throws on a malformed theme colour. The catch logs it and
				// leaves the button's default colours; the pressed colour is the normal colour
				// darkened by 0.2.
				floatButton.setColorNormal(Color.parseColor(appContext.themeManager.getThemeSetting().FloatActionButtonBgColor));
				floatButton.setColorPressed(ColorMath.darken(Color.parseColor(appContext.themeManager.getThemeSetting().FloatActionButtonBgColor), 0.2));
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			// fabVisible holds the value onCreateOptionsMenu last set. That method also shows or
			// hides the button itself.
			if (fabVisible) {
				floatButton.setVisibility(View.VISIBLE);
				floatButton.show(false);
			} else {
				floatButton.setVisibility(View.GONE);
				floatButton.hide(false);
			}

			floatButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (moduleInfo.isSignedIn()) {
						// user has signed in, open new topic activity
						final Intent intent = new Intent(appContext, ForumNewTopicActivity.class);
						intent.putExtra("ARG_MODULE_ID", moduleId);
						intent.putExtra("ARG_FORUM_ID", forumId);
						// Request code 4 is the code onActivityResult checks to reload after a new
						// topic.
						startActivityForResult(intent, 4);
					} else {
						// open user signin
						final Intent intent = new Intent(appContext, ForumSignInActivity.class);
						intent.putExtra("ARG_MODULE_ID", moduleId);
						appContext.startActivity(intent);
					}
				}
			});

			// Both views stay hidden until the first load decides which one to show.
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);

			registerForContextMenu(listView);

			// set fail text color
			if (appContext.themeManager.isDarkTheme()) {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
			} else {
				emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
			}


			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
					// open selected group/forum
					final ForumItem item = (ForumItem) parent.getItemAtPosition(position);
					if (item.type == ForumItem.ItemType.Forum) {
						openForumItem(position - headerCount);
					} else {
						openTopicItem(position - headerCount);
					}
				}
			});

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				/**
				 * {@inheritDoc}
				 */
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				/**
				 * {@inheritDoc}
				 */
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// check if we have more feed
					if (hasMore == false)
						return;

					// check if we have more feeds to load and is the last feed visible
					if (visibleItemCount > 0 && totalItemCount > 0 && (firstVisibleItem + visibleItemCount) == totalItemCount) {
						if (loading)
							return;
						if (loadTask != null && loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
							// start task
							loadTask = new LoadTopicsTask();
							loadTask.execute();
						}
					}
				}

			});

			// Adding the footer before the adapter is set lets the footer show while the first
			// page loads.
			if (hasMore) {
				// add footer to list
				footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
				listView.addFooterView(footerView, null, false);
			}

			// start load task
			if (loadTask != null) {
				// we already have a task
				if (loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
					if (adapter != null) {
						// we already have adapter
						if (adapter.getCount() > 0) {
							// we have feeds
							listView.setAdapter(adapter);
							listView.setVisibility(View.VISIBLE);
							emptyView.setVisibility(View.GONE);
						} else {
							listView.setAdapter(adapter);
							listView.setVisibility(View.GONE);
							emptyView.setVisibility(View.VISIBLE);
						}

					} else {
						// A finished task with no adapter means the earlier load produced no rows,
						// so the empty view is shown.
						listView.setAdapter(adapter);
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.VISIBLE);
					}
				}
			} else {
				// start a new task
				loadTask = new LoadTopicsTask();
				loadTask.execute();
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 4 with result code 1 reloads. The reset mirrors the refresh paths:
		// clear the rows, restart paging, then start a new task.
		if (requestCode == 4 && resultCode == 1) {
			// user has just posted a new topic, reload list
			// clear adapter
			if (adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}

			restartPaging();
			// create a new task
			loadTask = new LoadTopicsTask();
			loadTask.execute();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// check if activity implement interface
		try {
			openListener = (TopicOpenListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Context item selections reach every fragment. Returning false when this fragment is not
		// the one visible to the user lets the visible one handle it.
		if (this.getUserVisibleHint() == false)
			return false;

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		try {
			if (item.getItemId() == R.id.menu_toggle_subscribe) {
				// info.position comes from the ListView and includes the header row, so
				// headerCount is subtracted before indexing the adapter.
				toggleSubscribe(info.position - headerCount);
				return true;
			} else if (item.getItemId() == R.id.menu_share) {
				shareTopic(info.position - headerCount);
				return true;
			} else if (item.getItemId() == R.id.menu_jump_to_original_post) {
				return true;
			} else if (item.getItemId() == R.id.menu_jump_to_first_unread) {
				return true;
			} else if (item.getItemId() == R.id.menu_jump_to_most_recent) {
				return true;
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
		if (getActivity() instanceof MainActivity) {
			mainActivity = (MainActivity) getActivity();
		}
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		try {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// A long press on the header gives position -1 here. getItem then throws, the catch
			// logs it, and no menu items are inflated. Forum rows have no title, so they get no
			// header title.
			final ForumItem item = adapter.getItem(info.position - headerCount);
			String title = item.title;
			if (title != null) {
				menu.setHeaderTitle(title);
			}

			getActivity().getMenuInflater().inflate(R.menu.forum_topic_context_menu, menu);
			MenuItem subscribeItem = menu.findItem(R.id.menu_toggle_subscribe);

			// if user has not signed in, hide (un)subscribe button
			if (!moduleInfo.isSignedIn()) {
				subscribeItem.setVisible(false);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_topic_option_menu, menu);

		try {
			searchMenuItem = menu.findItem(R.id.menu_search);

			// check search mode
			if (appContext.configManager.getSearchMode() == 1) {
				// search menu
				searchMenuItem.setVisible(true);
			}

			// if the user is not signed-in, hide the search bt
			if (!moduleInfo.isSignedIn() && !moduleInfo.isGuestSearchEnabled()) {
				searchMenuItem.setVisible(false);
			} else {
				searchMenuItem.setVisible(true);
				if (getActivity() instanceof MainActivity) {
					searchView = (SearchView) searchMenuItem.getActionView();
					// setup search view
					setupSearchView();

					searchMenuItem.setVisible(true);
				} else
					searchMenuItem.setVisible(false);
			}

			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			MenuItem newItem = menu.findItem(R.id.menu_new_thread);
			// new thread is only available in browse mode
			newItem.setVisible(displayMode == DisplayMode.Browse);


			// The floating button follows the same rule as the new-thread item: Browse mode only.
			fabVisible = displayMode == DisplayMode.Browse;
			if (fabVisible)
				floatButton.show(false);
			else
				floatButton.hide(false);


			// Icons are tinted white when white contrasts with the action bar colour, and grey600
			// otherwise.
			if (ColorUtils.getContrastColor(appContext.themeManager.getThemeSetting().ActionBarBgColor) == Color.WHITE) {
				refreshItem.setIcon(R.drawable.refresh);
				IconTint.tint(appContext, refreshItem, R.color.white);

				newItem.setIcon(R.drawable.pencil_outline);
				IconTint.tint(appContext, newItem, R.color.white);

				searchMenuItem.setIcon(R.drawable.magnify);
				IconTint.tint(appContext, searchMenuItem, R.color.white);

			} else {
				refreshItem.setIcon(R.drawable.refresh);
				IconTint.tint(appContext, refreshItem, R.color.grey600);

				newItem.setIcon(R.drawable.pencil_outline);
				IconTint.tint(appContext, newItem, R.color.grey600);

				searchMenuItem.setIcon(R.drawable.magnify);
				IconTint.tint(appContext, searchMenuItem, R.color.grey600);

			}
			// Subscribing is offered only through the row context menu, never in the options menu.
			menu.findItem(R.id.menu_toggle_subscribe).setVisible(false);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the layout root's own layout parameters are not resolved
		// against the container.
		return inflater.inflate(R.layout.forum_topic_card, null);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh works like onRefresh without the spinner, and does nothing while a load is
		// running. New-thread works like the floating button.
		switch (item.getItemId()) {
			case R.id.menu_refresh: {
				if (loadTask == null || loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
					// maybe subscribe list has been changed, so set dirty
					if (displayMode == DisplayMode.Subscribed) {
						// Marks the module's subscription data dirty before reloading the
						// Subscribed list.
						appContext.forumManager.markSubscriptionsDirty(moduleId);
					}
					// clear adapter
					if (adapter != null) {
						adapter.clear();
						adapter.notifyDataSetChanged();
						listView.setVisibility(View.GONE);
						emptyView.setVisibility(View.GONE);
					}

					restartPaging();
					// create a new task
					loadTask = new LoadTopicsTask();
					loadTask.execute();
				}
				break;
			}
			case R.id.menu_new_thread: {
				// get module id and open new thread activity
				if (moduleInfo.isSignedIn()) {
					// user has signed in, open new topic activity
					final Intent intent = new Intent(appContext, ForumNewTopicActivity.class);
					intent.putExtra("ARG_MODULE_ID", moduleId);
					intent.putExtra("ARG_FORUM_ID", forumId);
					startActivityForResult(intent, 4);
				} else {
					// open user signin
					final Intent intent = new Intent(appContext, ForumSignInActivity.class);
					intent.putExtra("ARG_MODULE_ID", moduleId);
					appContext.startActivity(intent);
				}

				break;
			}
			default:
				return super.onOptionsItemSelected(item);

		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(R.id.menu_refresh).setEnabled(true);

		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResume() {
		// Registers the screen with the event tracker, and wires the host's app_bar_search text,
		// when present, to expand the search action view. That text is shown only in search mode
		// 2.
		super.onResume();

		// event
		appContext.eventTracker.trackScreen(ScreenEvent.FeedArticleView);

		// check searchbar
		TextView search = ((TextView) getActivity().findViewById(R.id.app_bar_search));
		if (search != null) {
			search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					searchMenuItem.expandActionView();
				}
			});

			// check search mode
			if (appContext.configManager.getSearchMode() == 2)
				search.setVisibility(View.VISIBLE);
			else
				search.setVisibility(View.GONE);
		}

		setMenuVisibility(true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onStop() {
		super.onStop();
	}

	// Set up the swipe refresh layout
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		swipeLayout = (MultiSwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);
		// The spinner offsets add the progress bar margins, the action bar height and 50 dp, so
		// the spinner appears below the toolbar area instead of under it.
		final int offset = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin) + getActionBarHeight() + DimenUtils.dpToPx(getContext(), 50);
		int offsetEnd = getResources().getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin) + getActionBarHeight() + DimenUtils.dpToPx(getContext(), 50);
		swipeLayout.setProgressViewOffset(false, offset, offsetEnd);

		// Sets the views that SwipeRefreshLayout considers swipe-able.
		// SwipeRefreshLayout will start animating when a touch happens on one of the views you specify here,
		// so make sure you specify the views that you want to allow for swipe-refresh.
		swipeLayout.setSwipeableChildren(R.id.list, R.id.empty);

		// set background based on theme
		if (appContext.themeManager.isDarkTheme()) {
			swipeLayout.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
		} else {
			swipeLayout.setBackgroundColor(getResources().getColor(R.color.main_background_light));
		}
	}

	/**
	 * This method will be invoked when a refresh is requested
	 */
	@Override
	public void onRefresh() {
		// The spinner is cleared after 1000 ms whatever the load is doing. Loading progress is
		// shown by the progress bar and the footer instead.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeLayout.setRefreshing(false);
			}
		}, 1000);

		// Same reset as the refresh menu item: clear the rows, restart paging, start a new task.
		// It is skipped while a load is running.
		if (loadTask == null || loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
			// maybe subscribe list has been changed, so set dirty
			if (displayMode == DisplayMode.Subscribed) {
				appContext.forumManager.markSubscriptionsDirty(moduleId);
			}
			// clear adapter
			if (adapter != null) {
				adapter.clear();
				adapter.notifyDataSetChanged();
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
			}

			restartPaging();
			// create a new task
			loadTask = new LoadTopicsTask();
			loadTask.execute();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onClose() {
		// Returning false keeps SearchView's default close behaviour.
		return false;
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

	}

	@Override
	public void onDownMotionEvent() {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {
		// Scrolling UP hides the floating button, and scrolling DOWN shows it again, in Browse
		// mode only.
		if (scrollState == ScrollState.UP) {
			// hide
			if (fabVisible) {
				if (!floatButton.isHidden())
					floatButton.hide(true);
			}
		} else if (scrollState == ScrollState.DOWN) {
			if (fabVisible) {
				if (floatButton.isHidden())
					floatButton.show(true);
			}
		}

		// Under MainActivity the toolbar and the application's bottom bar hide and show together
		// with the same gestures.
		if (mainActivity != null) {
			if (scrollState == ScrollState.UP) {
				// hide toolbar
				if (mainActivity.isToolbarShown()) {
					mainActivity.hideToolbar(null);
					appContext.bottomBar.hide();
				}
			} else if (scrollState == ScrollState.DOWN) {
				// show toolbar
				if (!mainActivity.isToolbarShown()) {
					mainActivity.showToolbar(null);
					appContext.bottomBar.show();
				}
			}
		}
	}

	/**
	 * Implemented by the host activity, checked in onAttach; it receives the module, forum and
	 * topic ids of a tapped topic.
	 */
	public interface TopicOpenListener {
		public void openTopic(Long moduleId, String forumId, String topicId);
	}

	/**
	 * Child views of one row, looked up once at inflation. Forum rows fill only forumItemTitleView
	 * and forumItemIcon; topic rows fill the rest.
	 */
	public class ViewHolder {
		public TextView titleView;
		public TextView authorView;
		public TextView replyCountView;
		public ImageView replyIcon;
		public ImageView breakerView;
		public TextView likeCountView;
		public ImageView likeIcon;
		public ImageView breakerView3;
		public TextView viewCountView;
		public ImageView viewIcon;
		public ImageView breakerView2;
		public ImageView subscribeIcon;
		public SimpleDraweeView userIcon;
		public TextView contentView;
		public TextView timeView;
		public ImageView stickyIcon;
		public ImageView announceIcon;
		public ImageView closeIcon;
		public RelativeLayout forumTitleLayout;
		public TextView topicForumTitleView;
		public TextView forumItemTitleView;
		public ImageView forumItemIcon;
	}
}
