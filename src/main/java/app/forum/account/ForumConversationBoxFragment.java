/*
 * Shows one forum module's conversations as an endlessly scrolling, paged list and reports taps to
 * the host activity. LoadConversationsTask fetches the page after pageIndex from forumManager and
 * then appends it to a ConversationAdapter, advances pageIndex and removes the loading footer once
 * a short page arrives. onActivityCreated builds the list with a spacer header and a loading
 * footer, and then either starts the first load or rebinds a load that has already finished.
 * Further loads start when the list is scrolled to the end, when refresh is tapped, or on result
 * 8. The host activity must implement OnConversationSelectedListener.
 */
package app.forum.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.core.helper.BackgroundTask;
import app.core.helper.IconTint;
import app.data.forum.Conversation;
import app.data.forum.ConversationPage;
import app.core.data.forum.ModuleInfo;
import app.core.service.ForumService.ApiResult;
import app.core.util.ColorUtils;
import app.util.DateTimeUtils;
import app.util.DimenUtils;
import app.util.ErrorLogger;

import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.learn.nepali.to.english.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ForumConversationBoxFragment extends Fragment {

    public ApplicationContext appContext;
    private long moduleId;
    private ModuleInfo module;
    /**
     * Null means no load has been started yet. Its FINISHED status is the gate that lets a new
     * load begin, so at most one load is started at a time.
     */
    private LoadConversationsTask loadTask;
    private OnConversationSelectedListener listener;
    private ConversationAdapter adapter;
    /**
     * Doubles as the end-of-data test: a returned page with fewer than 20 items means there are no
     * more pages.
     */
    private int pageSize = 20;
    /**
     * -1 means nothing is loaded yet. A load requests pageIndex + 1, so the first request is for
     * page 0.
     */
    private int pageIndex = -1;
    /**
     * Once false, the footer is removed and scrolling stops starting loads until a reload restarts
     * paging.
     */
    private boolean hasMore = true;
    /**
     * Checked by the scroll listener to skip starting a load, and cleared after a successful page.
     */
    private boolean loading = false;
    private View footerView;
    private ListView listView;
    private TextView emptyView;


    /**
     * Resolves the theme attribute actionBarSize to pixels through a styled-attribute lookup.
     * getDimensionPixelSize yields -1 when the attribute cannot be resolved. The TypedArray is
     * recycled before the height is returned.
     */
    public int getActionBarHeight() {
        final TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        final int[] actionBarSize = new int[]{R.attr.actionBarSize};
        final TypedArray a = getActivity().obtainStyledAttributes(tv.data, actionBarSize);
        actionBarHeight = a.getDimensionPixelSize(0, -1);

        a.recycle();
        return actionBarHeight;
    }

    /**
     * Sets the progress bar to GONE once the fade ends. Without this, the bar would return to full
     * opacity after the animation, because the animation does not change the view's own state.
     */
    private class FadeOutListener implements Animation.AnimationListener{
        private ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar){
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

    }

    /**
     * getView() is null once the view has been destroyed, for example when a load finishes after
     * the user has left the screen.
     */
    private void fadeOutProgressBar(){
        try {
            if(getView() != null){
                ProgressBar progress = (ProgressBar)getView().findViewById(R.id.progress);
                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                animation.setAnimationListener(new FadeOutListener(progress));
                progress.startAnimation(animation);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Reads moduleId, pageIndex and pageSize from the enclosing fragment. onPreExecute hides the
     * empty text and shows the spinner, doInBackground makes the forumManager call, and
     * onPostExecute updates the list views.
     */
    private class LoadConversationsTask extends BackgroundTask<Void, Void, ApiResult<ConversationPage>> {

        @Override
        public void onPreExecute() {
            emptyView.setVisibility(View.GONE);
            showProgressBar();
        }

        @Override
        public void onProgressUpdate(Void... values) {

        }

        @Override
        public ApiResult<ConversationPage> doInBackground(Void... params) {
            try {
                // This local shadows the field, so the request asks for the next page without
                // changing state. For example, a field value of -1 asks for page 0. The field only
                // advances in onPostExecute on success, so a failed fetch asks for the same page
                // again next time.
                int pageIndex = ForumConversationBoxFragment.this.pageIndex + 1;
                return appContext.forumManager.getConversations(moduleId, pageIndex, pageSize);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
                // A null result is treated in onPostExecute like an unsuccessful response and
                // shows the standard error message.
                return null;

            }
        }

        @Override
        public void onPostExecute(ApiResult<ConversationPage> cp) {
            // The result can arrive after the fragment has been detached, when getString and the
            // views are no longer usable.
            if (!isAdded())
                return;

            if (cp != null && cp.success && cp.data != null && cp.data.conversations != null && cp.data.conversations.size() >= 0) {
                pageIndex++;

                // The first successful page creates the adapter around the returned list, using a
                // card row layout chosen by the dark or light theme. Later pages are appended with
                // addAll.
                if (adapter == null) {
                    if (appContext.themeManager.isDarkTheme())
                        adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, cp.data.conversations, R.layout.forum_conversation_box_card_dark);
                    else
                        adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, cp.data.conversations, R.layout.forum_conversation_box_card_light);
                    listView.setAdapter(adapter);
                } else {
                    adapter.addAll(cp.data.conversations);
                    // Covers a rebuilt list view: the adapter survives in this field, but the new
                    // ListView only gets it here if it was not bound in onActivityCreated.
                    if (listView.getAdapter() == null)
                        listView.setAdapter(adapter);
                }

                // Example: with pageSize 20, a page of 7 sets hasMore false, removes the footer
                // and stops further scroll-triggered loads. A page of exactly 20 keeps paging,
                // even if the next page turns out empty.
                if (cp.data.conversations.size() < pageSize) {
                    hasMore = false;
                }

                if (!hasMore) {
                    listView.removeFooterView(footerView);
                }

                // An empty result on the first page therefore shows the empty text instead of a
                // blank list.
                if (adapter == null || adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }

                // After the first page (pageIndex has just become 0), the list moves to the first
                // conversation row below the spacer header.
                if (pageIndex == 0)
                    listView.setSelectionAfterHeaderView();


                loading = false;
                fadeOutProgressBar();

            } else {
                // On failure the rows already loaded stay (an empty list shows the empty text) and
                // a toast shows the server's message, or the generic error string when that
                // message is missing or blank.
                String err = "";
                if (adapter == null || adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

                if (cp != null && cp.message != null && cp.message.length() > 0) {
                    err = cp.message;
                } else {
                    err = getString(R.string.standard_error_message);
                }

                Toast.makeText(getActivity(), err, Toast.LENGTH_LONG).show();
            }
            fadeOutProgressBar();
        }

    }

    /**
     * Wires up the list and chooses how data gets into it. The state of loadTask and adapter,
     * which outlive a rebuilt view, decides between starting a fresh fetch and rebinding what is
     * already loaded.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View v = getView();
        try {
            // Enable some standard ActionBar elements.
            final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            // Bundle.getLong gives 0 if the key is missing, and that 0 is then passed to
            // getModule.
            moduleId = getArguments().getLong("ARG_MODULE_ID");
            module = appContext.forumManager.getModule(moduleId);

            emptyView = (TextView) v.findViewById(R.id.empty);
            emptyView.setVisibility(View.GONE);
            if (appContext.themeManager.isDarkTheme())
                emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
            else
                emptyView.setTextColor(getResources().getColor(R.color.main_text_light));

            listView = (ListView) v.findViewById(R.id.list);
            listView.setVisibility(View.GONE);

            // data list
            View headerView = new View(getActivity());
            // The spacer is as tall as the action bar plus DimenUtils.dpToPx(2.0f), so the first
            // conversation row starts below the bar.
            headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActionBarHeight() + DimenUtils.dpToPx(appContext, 2.0f)));
            headerView.setMinimumHeight(getActionBarHeight());
            // Because the spacer handles its own clicks, taps on it do not reach onItemClick,
            // where position 0 would map to adapter index -1.
            headerView.setClickable(true);
            listView.addHeaderView(headerView);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openConversation(position);
                }
            });

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Fires when the last visible row is the last row, counting the header and
                    // footer. Example: first 10, visible 8, total 18 means the footer is on
                    // screen.
                    if (hasMore && visibleItemCount > 0 && totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                        if (loading)
                            return;

                        // A new page is only started after the previous task has finished; while
                        // one is running, scroll events are ignored.
                        if (loadTask != null && loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                            loadTask = new LoadConversationsTask();
                            loadTask.execute();
                        }
                    }

                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }
            });

            // The footer is added before any setAdapter call in this method. hasMore stays false
            // once paging has ended, so a rebuilt list gets no footer.
            if (hasMore) {
                footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
                listView.addFooterView(footerView, null, false);
            }

            // A finished task rebinds the surviving adapter without fetching again, and shows the
            // empty text if that adapter is null or empty. A task still running attaches its
            // result in onPostExecute instead.
            if (loadTask != null) {
                if (loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                    if (adapter != null) {
                        if (adapter.getCount() > 0) {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                loadTask = new LoadConversationsTask();
                loadTask.execute();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 8 is the one used to start ForumNewConversationActivity. Result code 1
        // causes a full reload from page 0.
        if (requestCode == 8 && resultCode == 1) {
            // force refresh
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }

            // Restarting paging makes the new task request page 0, and its onPostExecute scrolls
            // back to the top.
            restartPaging();
            loadTask = new LoadConversationsTask();
            loadTask.execute();

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The host activity must implement the listener interface; otherwise attaching fails
            // with a ClassCastException.
            listener = (OnConversationSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        appContext = (ApplicationContext) getActivity().getApplicationContext();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Inflate the menu items for use in the action bar
        inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);

        try {
            MenuItem item = menu.findItem(R.id.menu_refresh);
            MenuItem newItem = menu.findItem(R.id.menu_new_conversation);

            // Icons are tinted white when the contrast color for the action bar background is
            // white, and grey600 otherwise, so the icons stay readable on either bar color.
            int tint = ColorUtils.getContrastColor(appContext.themeManager.getThemeSetting().ActionBarBgColor);
            if (tint == Color.WHITE) {
                item.setIcon(R.drawable.refresh);
                IconTint.tint(appContext, item, R.color.white);
                newItem.setIcon(R.drawable.pencil_outline);
                IconTint.tint(appContext, newItem, R.color.white);
            } else {
                item.setIcon(R.drawable.refresh);
                IconTint.tint(appContext, item, R.color.grey600);
                newItem.setIcon(R.drawable.pencil_outline);
                IconTint.tint(appContext, newItem, R.color.grey600);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not resolved against a
        // container.
        return inflater.inflate(R.layout.forum_conversation_box, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Refresh is ignored while a load is running, so two loads never write to the same
                // adapter at once.
                if (loadTask == null || loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                    if (adapter != null) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }

                    restartPaging();
                    loadTask = new LoadConversationsTask();
                    loadTask.execute();
                }
                break;
            case R.id.menu_new_conversation:
                // A signed-out user is sent to sign-in and nothing is expected back. A signed-in
                // user opens the new-conversation screen for result 8, started from the activity.
                if (!module.isSignedIn()) {
                    Intent myIntent = new Intent(appContext, ForumSignInActivity.class);
                    myIntent.putExtra("ARG_MODULE_ID", moduleId);
                    appContext.startActivity(myIntent);
                } else {
                    Intent intent = new Intent(appContext, ForumNewConversationActivity.class);
                    intent.putExtra("ARG_MODULE_ID", moduleId);
                    getActivity().startActivityForResult(intent, 8);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_refresh);
        // Refresh stays enabled on every menu preparation. The loadTask check in
        // onOptionsItemSelected is what blocks overlapping reloads.
        item.setEnabled(true);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        setMenuVisibility(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A reload pages afresh, as the first load does: page 0 next, more pages possible and the
     * loading footer shown.
     */
    private void restartPaging() {
        pageIndex = -1;
        hasMore = true;
        if (listView.getFooterViewsCount() == 0) {
            footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
            listView.addFooterView(footerView, null, false);
        }
    }

    /**
     * If the view is already gone, getView() throws a NullPointerException, which is caught and
     * logged.
     */
    private void showProgressBar() {
        try {
            ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
            progress.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    private void openConversation(int position) {
        // position counts the list header, the adapter does not
        Conversation conversation = adapter.getItem(position - 1);
        // The selected conversation is stored in the shared forumState before the listener runs,
        // so whatever the listener opens can read it there.
        appContext.forumState.currentConversation = conversation;
        listener.onConversationSelected(moduleId, conversation.id);
    }

    /**
     * Builds card rows for conversations and reuses recycled rows through a ViewHolder stored in
     * the row's tag.
     */
    private class ConversationAdapter extends ArrayAdapter<Conversation> {

        private List<Conversation> conversations;
        private int layoutResId;
        private ApplicationContext appContext;
        private LayoutInflater inflater;


        public ConversationAdapter(Context context, int resource, List<Conversation> conversations, int layoutResId) {
            super(context, resource, conversations);
            appContext = (ApplicationContext) context.getApplicationContext();
            // This is the same list given to super, and ArrayAdapter keeps that list as its
            // backing store, so conversations.get sees items added by addAll and loses them on
            // clear.
            this.conversations = conversations;
            this.layoutResId = layoutResId;
            inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;

            try {
                // reuse views
                ViewHolder viewHolder;
                if (rowView == null) {
                    rowView = inflater.inflate(layoutResId, null, false);

                    // configure view holder
                    viewHolder = new ViewHolder();

                    viewHolder.authorView = (TextView) rowView.findViewById(R.id.conversationauthor);
                    viewHolder.timeView = (TextView) rowView.findViewById(R.id.conversationtime);
                    viewHolder.titleView = (TextView) rowView.findViewById(R.id.conversationtitle);
                    viewHolder.contentView = (TextView) rowView.findViewById(R.id.shortcontent);
                    viewHolder.avatarView = (SimpleDraweeView) rowView.findViewById(R.id.usericon);
                    rowView.setTag(viewHolder);
                } else {
                    // A recycled row always carries the ViewHolder set when it was first inflated.
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                final Conversation conversation = conversations.get(position);
                String authorname = null;
                String icon = null;
                // The author's entry in participants, keyed by conversation.author, may supply an
                // avatar URL and a username. The username is stored as bytes and decoded with the
                // platform's default charset. When participants is null, the default avatar is
                // shown.
                if (conversation.participants != null) {
                    if (conversation.participants.containsKey(conversation.author)) {
                        HashMap<String, Object> member = (HashMap<String, Object>) conversation.participants.get(conversation.author);
                        if (member.containsKey("icon_url"))
                            icon = (String) member.get("icon_url");
                        if (member.containsKey("username"))
                            authorname = new String((byte[]) (member.get("username")));
                    }

                    // A missing or blank icon URL gets the default avatar for the current theme.
                    // Otherwise the image is loaded from the URL, reusing the view's existing
                    // controller.
                    if (icon != null && icon.length() > 0) {
                        Uri uri = Uri.parse(icon);
                        DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri)
                                .setAutoPlayAnimations(true)
                                .setOldController(viewHolder.avatarView.getController())
                                .build();
                        viewHolder.avatarView.setController(controller);

                    } else {
                        if (appContext.themeManager.isDarkTheme())
                            viewHolder.avatarView.setImageResource(R.drawable.default_avatar_dark);
                        else
                            viewHolder.avatarView.setImageResource(R.drawable.default_avatar_light);
                    }
                } else {
                    viewHolder.avatarView.setImageResource(appContext.themeManager.isDarkTheme() ? R.drawable.default_avatar_dark : R.drawable.default_avatar_light);
                }


                // When no username was found, the raw author key is shown instead.
                String username;
                if (authorname != null)
                    username = authorname;
                else
                    username = conversation.author;

                viewHolder.authorView.setText(username);

                if (conversation.timestamp != null) {
                    viewHolder.timeView.setVisibility(View.VISIBLE);
                    // Conversations from today show only a time, and older ones show a date, both
                    // in the device's default time zone.
                    if (DateTimeUtils.isSameDay(conversation.timestamp, new Date())) {
                        viewHolder.timeView.setText(DateTimeUtils.formatTime(appContext, conversation.timestamp, TimeZone.getDefault()));
                    } else {
                        viewHolder.timeView.setText(DateTimeUtils.formatDate(appContext, conversation.timestamp, TimeZone.getDefault()));
                    }
                } else {
                    // Blanking the text clears a time left over from a recycled row.
                    viewHolder.timeView.setVisibility(View.VISIBLE);
                    viewHolder.timeView.setText("");
                }

                if (appContext.themeManager.isDarkTheme()) {
                    viewHolder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    viewHolder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                    viewHolder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                    viewHolder.contentView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                } else {
                    viewHolder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    viewHolder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                    viewHolder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                    viewHolder.contentView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                }

                // Rows without a title hide the title view, so no empty line is left in the card.
                if (conversation.title != null && conversation.title.length() > 0) {
                    viewHolder.titleView.setVisibility(View.VISIBLE);
                    viewHolder.titleView.setText(conversation.title);
                } else {
                    viewHolder.titleView.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                // After an exception the row is still returned, possibly only partly filled in, so
                // the list keeps rendering.
                ErrorLogger.log(ex);
            }

            return rowView;
        }
    }

    private class ViewHolder {

        public TextView authorView;
        public TextView timeView;
        public TextView titleView;
        public TextView contentView;
        public SimpleDraweeView avatarView;

    }

    /**
     * Called with the module id and the tapped conversation's id, after the conversation has been
     * stored in forumState.
     */
    public interface OnConversationSelectedListener {
        public void onConversationSelected(Long moduleId, String conversationId);
    }
}
