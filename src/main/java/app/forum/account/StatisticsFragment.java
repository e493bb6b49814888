/*
 * Loads a forum module's statistics and shows them as a card with one row per counter. onCreate
 * stores the application context and turns on the options menu. onActivityCreated reads the module
 * id, looks up the module, hides the card and the empty view, and starts a LoadStatisticsTask. The
 * task fetches the statistics and turns each non-null counter into a row for StatisticsCardList;
 * if there are no rows it shows the empty view and any server message instead. The refresh menu
 * item and a result with request code 111 start a new task, and the progress bar fades out when
 * each load ends.
 */
package app.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.learn.nepali.to.english.R;

import app.core.data.StatisticsRow;
import app.core.data.forum.ModuleInfo;
import app.core.data.forum.StatisticsPayload;
import app.core.helper.BackgroundTask;
import app.core.helper.IconTint;
import app.core.service.ForumService;
import app.core.util.ColorUtils;
import app.util.ErrorLogger;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StatisticsFragment extends Fragment {		
	/**
	 * Read from the "ARG_MODULE_ID" argument; Bundle.getLong returns 0 when that key is absent.
	 */
	public long moduleId;	
	/**
	 * Set in onCreate and used later by onCreateView, the menu, the task and the card classes for
	 * theme and forum-manager access, so onCreate must run before any of them.
	 */
	public ApplicationContext appContext;
	/**
	 * Holds the latest task, so the refresh item can check whether a load is still running.
	 */
	public LoadStatisticsTask loadTask;
	public ModuleInfo moduleInfo;
	/**
	 * Found through the activity rather than the fragment view; it stays hidden until a load
	 * produces at least one row.
	 */
	public CardViewNative statsCard;
	public TextView emptyView;
		
	
	
	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public StatisticsFragment() {
	}	

	/**
	 * Runs after onCreate and onCreateView, so appContext is set and the inflated layout's views
	 * can be found through the activity.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.moduleId = getArguments().getLong("ARG_MODULE_ID");
		this.moduleInfo = this.appContext.forumManager.getModule(this.moduleId);
		
		statsCard = (CardViewNative)getActivity().findViewById(R.id.card_statistics_stats);
		// Both views start hidden so nothing shows until the task decides between the card and the
		// empty view.
		statsCard.setVisibility(View.GONE);
		emptyView = (TextView)getActivity().findViewById(R.id.empty);
		emptyView.setVisibility(View.GONE);	
		
		//Load Data
		loadTask = new LoadStatisticsTask();
		loadTask.execute();				
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 reloads, whatever resultCode is; any other request code is passed
		// to the superclass and nothing more.
		if (requestCode == 111) {
			//Reload Statistics
			loadTask = new LoadStatisticsTask();
			loadTask.execute();
		}
	}	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		this.appContext = (ApplicationContext) getActivity().getApplicationContext();	
	}	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_statistics_option_menu, menu);
		
		try
		{
			//Refresh Tint
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			// The parsed colour must equal Color.WHITE exactly; for example 0xFFFEFEFE is not
			// equal, so it gets the white icon.
			int actionBarBgColor = ColorUtils.parseColor(appContext.themeManager.getThemeSetting().ActionBarBgColor);
			// On a white action bar the refresh icon is tinted grey, otherwise white. Theme lookup
			// or parsing failures are logged so the menu still inflates.
			if (actionBarBgColor == Color.WHITE)
			{
				refreshItem.setIcon(R.drawable.refresh);
				IconTint.tint(this.appContext, refreshItem, R.color.grey600);	
			}
			else
			{
				refreshItem.setIcon(R.drawable.refresh);
				IconTint.tint(this.appContext, refreshItem, R.color.white);	
			}
		} 
		catch (Exception ex) 
		{
			ErrorLogger.log(ex);
		}		
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The theme is checked only when the view is created, so a theme change shows only after
		// the view is recreated.
		if (appContext.themeManager.isDarkTheme()) {
			return inflater
					.inflate(R.layout.forum_statistics_dark, null);
		} else {
			return inflater
					.inflate(R.layout.forum_statistics_light, null);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			//Reload Statistics
			if (loadTask == null || loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
				loadTask = new LoadStatisticsTask();
				loadTask.execute();
			}
			break;			
		}
		return super.onOptionsItemSelected(item);		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Shows the fragment's menu items, including refresh, again each time the fragment
		// resumes.
		setMenuVisibility(true);
	}	
	
	/**
	 * Fade out progress bar
	 */
	public final void fadeOutProgress() {
		try {
			// Once the view is gone (for example after the fragment is detached), the fade is
			// skipped.
			if (getView() != null) {
				final ProgressBar progressBar = (ProgressBar)getView().findViewById(R.id.progress);
				final Animation anim = AnimationUtils.loadAnimation(
						this.getActivity(), R.anim.fade_out_fast);
				// The animation alone does not change visibility, so the listener sets the bar to
				// GONE when the fade ends; without it the bar would show again afterwards.
				anim.setAnimationListener(new ProgressFadeListener(progressBar));
				progressBar.startAnimation(anim);
			}
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}	
	
	/**
	 * Show progress bar
	 */
	public final void showProgressBar() {
		try {
			// Unlike fadeOutProgress there is no null check on getView(); the resulting exception
			// is caught and logged.
			final ProgressBar progressBar = (ProgressBar)getView().findViewById(R.id.progress);
			progressBar.setVisibility(View.VISIBLE);
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
	
	/**
	 * Holds the bar to hide; only onAnimationEnd acts.
	 */
	public class ProgressFadeListener implements Animation.AnimationListener {
		public ProgressBar progressBar;

		public ProgressFadeListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		public void onAnimationEnd(Animation animation) {
			this.progressBar.setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}	
	
	/**
	 * Reload Task
	 */
	public class LoadStatisticsTask extends BackgroundTask<Void, Void, ForumService.ApiResult<StatisticsPayload>> {		
		@Override
		public void onPreExecute() {
			// The progress bar is made visible at the start of every load, and onPostExecute fades
			// it out again.
			showProgressBar();
		}
		@Override
		public void onProgressUpdate(Void... progress) {
		}

		@Override
		public ForumService.ApiResult<StatisticsPayload> doInBackground(
				Void... params) {
			try
			{
				// Module details are loaded before the statistics when they are missing. Any
				// exception, including one from a null moduleInfo, is logged and becomes a null
				// result, which onPostExecute treats as a failure.
				if (moduleInfo.details == null) {
					appContext.forumManager.refreshModule(moduleId);
				}
				return appContext.forumManager.getStatistics(moduleId);
			}
			catch (Exception ex)
			{
				ErrorLogger.log(ex);
				return null;
			}
		}

		@Override
		public void onPostExecute(ForumService.ApiResult<StatisticsPayload> result) {
			// If the fragment is no longer attached, getString and getActivity cannot be used, so
			// the result is dropped and the progress bar is left as it is.
			if (!isAdded()) {
				return;
			}
			
			if (result != null && result.success && result.data != null) {
				
				// Uses the default locale's grouping; in an English locale, 1234567 is formatted
				// as "1,234,567".
				final DecimalFormat myFormatter = new DecimalFormat();
				List<StatisticsRow> rows = new ArrayList<StatisticsRow>();			
				
				// Rows keep this fixed order, and a null counter is skipped; if only totalPosts
				// and totalMembers are set, the card gets two rows.
				if (result.data.totalThreads != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.total_threads);
					row.value = myFormatter.format(result.data.totalThreads);
					rows.add(row);
				}
				if (result.data.totalPosts != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.total_posts);
					row.value = myFormatter.format(result.data.totalPosts);
					rows.add(row);
				}
				if (result.data.totalMembers != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.total_members);
					row.value = myFormatter.format(result.data.totalMembers);
					rows.add(row);
				}	
				if (result.data.activeMembers != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.active_members);
					row.value = myFormatter.format(result.data.activeMembers);
					rows.add(row);
				}
				if (result.data.totalOnline != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.total_online);
					row.value = myFormatter.format(result.data.totalOnline);
					rows.add(row);
				}
				if (result.data.guestOnline != null) {
					StatisticsRow row = new StatisticsRow();
					row.label = getString(R.string.guest_online);
					row.value = myFormatter.format(result.data.guestOnline);
					rows.add(row);
				}
				
				if (rows.size() > 0) {			
					StatisticsCardList statsList = new StatisticsCardList(appContext);
					statsList.setStatistics(rows);
					// The first successful load attaches the card, and later loads replace it in
					// the same view.
					if (statsCard.getCard() == null) {
						statsCard.setCard(statsList);
					} else {
						statsCard.replaceCard(statsList);
					}
					statsCard.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				} else {
					statsCard.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			} else {
				statsCard.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				// A null result (from an exception) shows the empty view with no toast; a failed
				// result shows a toast only if its message is non-empty.
				if (result != null) {
					if (result.message != null && result.message.length() > 0) {
						Toast.makeText(getActivity(), result.message,
								Toast.LENGTH_LONG).show();
					}
				}
			}
			// Runs on success and on failure, but not when the fragment is detached.
			fadeOutProgress();
		}
	}	
 
	
	
	/**
	 * A card with a title header and one child row per StatisticsRow; setStatistics must assign
	 * rows before init() builds the children.
	 */
	public class StatisticsCardList extends CardWithList {
		
		public List<ListObject> items;
		public List<StatisticsRow> rows;

		public StatisticsCardList(Context context) {
			super(context);			
		}
		
		@Override
		public CardHeader initCardHeader() {
			HeaderCard headerCard = new HeaderCard(getContext());		
			headerCard.setTitle(getString(R.string.statistics));
			return headerCard;
		}

		@Override
		public int getChildLayoutId() {
			// The row layout follows the theme, as the fragment layout does.
			if (appContext.themeManager.isDarkTheme()) {
				return R.layout.forum_statistics_cardwithlist_item_dark;
			} else {
				return R.layout.forum_statistics_cardwithlist_item_light;
			}
		}

		@Override
		public void initCard() {}
		
		@Override
		public List<ListObject> initChildren() {			
			items = new ArrayList<ListObject>();
			
			// rows must be set before the list is built; setStatistics assigns them and then calls
			// init().
			for (StatisticsRow row : this.rows) {
				StatisticsRowItem rowItem = new StatisticsRowItem(this);
				rowItem.label = row.label;
				rowItem.value = row.value;
				rowItem.iconResId = R.drawable.label_variant_outline;
				items.add(rowItem);
			}
			
			return items;
		}

		@Override
		public View setupChildView(int position, ListObject object,
				View convertView, ViewGroup parent) {
			TextView label = (TextView) convertView.findViewById(R.id.row_label);
			TextView value = (TextView) convertView.findViewById(R.id.row_value);
			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			StatisticsRowItem item = (StatisticsRowItem)object;
			
			label.setText(item.label);
			// Long values are cut short: a 25-character value shows its first 19 characters plus
			// "...", while a 20-character value shows in full. Tapping the row shows the full
			// value in a toast.
			if (item.value.length() > 20) {
				value.setText(item.value.substring(0, 19) + "...");
			} else {
				value.setText(item.value);
			}
			
			icon.setImageResource(item.iconResId);
			// The icon takes the value text's current colour, so it matches whichever themed
			// layout was inflated.
			icon.setColorFilter(value.getCurrentTextColor());
			
			return convertView;			
		}
		
		public void setStatistics(List<StatisticsRow> rows) {
			this.rows = rows;
			init();
		}
		
		public class HeaderCard extends CardHeader {

			public String imageUrl;

			public HeaderCard(Context context) {
				super(context,R.layout.forum_statistics_cardwithlist_header_info);
			}

			/**
			 * This method build a standard Header with title and a picture
			 *
			 * @param parent The parent view where the card will be attached
			 * @param view   View
			 * @see CardHeader
			 */
			@Override
			public void setupInnerViewElements(ViewGroup parent, View view) {
				if (view != null) {
					//Retrieve elements
					SimpleDraweeView thumbnail = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (thumbnail != null) {

						// TextUtils.isEmpty treats both null and "" as empty, and in either case
						// the thumbnail is hidden.
						if (TextUtils.isEmpty(imageUrl)) {
							thumbnail.setVisibility(View.GONE);
						} else {
							try
							{
								//Img						
								DraweeController newDraweeController = Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build())
										.setAutoPlayAnimations(false)
										.setOldController(thumbnail.getController())
										.build();
								thumbnail.setController(newDraweeController);
							}
							catch (Exception ex)
							{
								ErrorLogger.log(ex);
							}
						}
					}

					TextView mTitleHeader = (TextView) view.findViewById(R.id.card_header_title);
					if (mTitleHeader != null) {
						mTitleHeader.setText(mTitle);

						// The title colour follows the theme so it stays readable on dark and
						// light cards.
						if (appContext.themeManager.isDarkTheme()) {
							mTitleHeader.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							mTitleHeader.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}									
					}
				}
			}					

		}
		
		/**
		 * One child row; tapping it shows the full value, which setupChildView may have cut short.
		 */
		public class StatisticsRowItem extends DefaultListObject {
			public String label;
			public String value;
			public int iconResId;

			public StatisticsRowItem(Card parent) {
				super(parent);
				// The listener is attached in the constructor, so every item created in
				// initChildren responds to taps.
				setupClickListener();
			}

			public final void setupClickListener() {
				//Set ClickListener
				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(LinearListView listView, View view, int position,
							ListObject rowItem) {
						StatisticsRowItem row = (StatisticsRowItem)rowItem;						
						Toast.makeText(appContext,row.value, Toast.LENGTH_LONG).show();
					}
				});
			}		
		}		
	}	
}
