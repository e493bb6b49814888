/*
 * Shows a forum module's account screen as two cards: one lists account actions that depend on
 * whether the user is signed in and which features the forum turns on, and the other lists forum
 * extras such as people and statistics. Once the host activity exists, the module session is
 * looked up from the module id argument. LoadAccountTask then loads the forum config and user in
 * the background, builds both cards and fades out the progress bar. Tapping a row starts the
 * matching forum activity with the module id. Signing out clears the user and stored paths, starts
 * a sync and asks the main activity to refresh the module.
 */
package app.forum.account;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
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

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import app.core.data.forum.ModuleInfo;
import app.core.util.ColorUtils;
import app.util.ErrorLogger;
import app.core.helper.BackgroundTask;
import app.core.helper.IconTint;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumConversationActivity;
import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSettingsActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.appyet.activity.forum.ForumStatisticsActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.learn.nepali.to.english.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.LinearListView;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the search view's query and close listener, so the menu's search box sends its
 * events back to this fragment.
 */
public class ForumAccountFragment extends Fragment implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
    /**
     * Set in onCreate and read by every later callback, card and task, so nothing here may use it
     * before onCreate has run.
     */
    ApplicationContext appContext;
    private long moduleId;
    /**
     * The session shared by the menu, both cards and both tasks. It is null until
     * onActivityCreated assigns it.
     */
    private ModuleInfo forumSession;
    /**
     * Holds the most recent load so that refresh can tell whether one is still running.
     * onActivityCreated and onActivityResult replace it without checking its status.
     */
    private LoadAccountTask loadTask;

    /**
     * Kept so that submitting a query can collapse the search box. It stays null until the options
     * menu has been built.
     */
    private MenuItem searchItem = null;
    private SearchView searchView;

    /**
     * Host views for the two cards. They stay hidden until LoadAccountTask's onPostExecute fills
     * them.
     */
    private CardViewNative accountCard;
    private CardViewNative forumCard;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Bundle.getLong returns 0 when the key is absent, so a missing argument gives module id 0
        // rather than an error.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        forumSession = appContext.forumManager.getModule(moduleId);

        accountCard = getActivity().findViewById(R.id.card_account);
        // Hidden here so the empty card never shows while the first load runs.
        accountCard.setVisibility(View.GONE);

        forumCard = getActivity().findViewById(R.id.card_forum);
        forumCard.setVisibility(View.GONE);


        // Starts a load every time the host activity is created, including after recreation.
        loadTask = new LoadAccountTask();
        loadTask.execute();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 111 triggers a reload. Every other result is ignored here.
        if (requestCode == 111)
        {
            loadTask = new LoadAccountTask();
            loadTask.execute();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment would never receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        // The cast requires the app's Application object to be an ApplicationContext.
        appContext = (ApplicationContext) getActivity().getApplicationContext();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        try {
            // The refresh item is always visible. Only its icon tint depends on the search branch
            // below.
            MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            searchItem = menu.findItem(R.id.menu_search);

            // Search is hidden when the user is signed out and guests may not search, or when the
            // host is not MainActivity. For example, guest search off and signed out hides it,
            // while signed in inside MainActivity shows it. Icons are tinted only in the visible
            // branch.
            if ((!forumSession.isGuestSearchEnabled() && !forumSession.isSignedIn())
                    || !(getActivity() instanceof MainActivity)) {

                searchItem.setVisible(false);
            } else {
                searchItem.setVisible(true);
                searchView = (SearchView) searchItem.getActionView();

                setupSearchView();

                // If the action bar's background calls for a white foreground, both icons are
                // tinted white. Otherwise they are tinted grey600.
                if (ColorUtils.getContrastColor(appContext.themeManager.getThemeSetting().ActionBarBgColor) == Color.WHITE) {
                    refreshItem.setIcon(R.drawable.refresh);
                    IconTint.tint(appContext, refreshItem, R.color.white);

                    searchItem.setIcon(R.drawable.magnify);
                    IconTint.tint(appContext, searchItem, R.color.white);

                } else {
                    refreshItem.setIcon(R.drawable.refresh);
                    IconTint.tint(appContext, refreshItem, R.color.grey600);

                    searchItem.setIcon(R.drawable.magnify);
                    IconTint.tint(appContext, searchItem, R.color.grey600);
                }
            }
        }catch (Exception ex){
            // Any failure while configuring items is logged, and the menu is left as inflated.
            ErrorLogger.log(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is picked by theme. Passing no parent means the root's layout params are not
        // resolved against the container.
        if ( this.appContext.themeManager.isDarkTheme()) {
            return inflater.inflate(R.layout.forum_account_dark, null);
        }
        else {
            return inflater.inflate(R.layout.forum_account_light, null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.menu_refresh:
                // A new load starts only when none exists or the last one has finished, so taps
                // during a load are ignored.
                if (loadTask == null || loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                    loadTask = new LoadAccountTask();
                    loadTask.execute();
                }
                break;
        }

        // The item is passed on to super instead of being reported as handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume so this fragment's menu items are shown again after coming back.
        setMenuVisibility(true);
    }

    /**
     * Rebuilt from scratch on every load so its rows match the session's current sign-in state and
     * enabled features.
     */
    private class AccountCard extends CardWithList {
        private List<CardWithList.ListObject> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        public int getChildLayoutId() {
            // Both card classes use this same theme-dependent pair of row layouts.
            if (appContext.themeManager.isDarkTheme()) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        public CardHeader initCardHeader() {
            // The title is the user name only when signed in with a non-empty name, and the avatar
            // URL is copied only in that case. Signed in with an empty name, or signed out, gives
            // the account string and no avatar, so the header shows the default avatar.
            AccountHeader header = new AccountHeader(getContext());
            if (forumSession.isSignedIn()) {
                if (!TextUtils.isEmpty(forumSession.user.userName)){
                    header.setTitle(forumSession.user.userName);
                    header.avatarUrl = forumSession.user.avatarUrl;
                }
                else {
                    header.setTitle(getString(R.string.account));
                }
            }
            else {
                header.setTitle(getString(R.string.account));
            }

            return header;
        }

        /**
         * avatarUrl is left null unless initCardHeader copies it from the signed-in user.
         */
        private class AccountHeader extends CardHeader {
            public String avatarUrl;

            public AccountHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {

                if (view != null) {
                    // The header layout may lack these views, so each lookup is null-checked
                    // before use.
                    SimpleDraweeView logoView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (logoView != null) {
                        try {
                            // without an avatar the theme's default avatar is shown
                            if (TextUtils.isEmpty(this.avatarUrl))
                            {
                                if (appContext.themeManager.isDarkTheme()) {
                                    // The default avatar drawable is chosen by theme, dark or
                                    // light.
                                    logoView.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark)
                                            .build()).setAutoPlayAnimations(false).setOldController(logoView.getController()).build());
                                } else {
                                    logoView.setController(Fresco.newDraweeControllerBuilder()
                                            .setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light)
                                            .build()).setAutoPlayAnimations(false).setOldController(logoView.getController()).build());
                                }
                            }
                            else {
                                // The avatar is loaded from the parsed URL. Any exception here is
                                // logged, so the title below is still bound.
                                logoView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl))
                                        .build()).setAutoPlayAnimations(false).setOldController(logoView.getController())
                                        .build());
                            }
                        }catch (Exception ex){
                            ErrorLogger.log(ex);
                        }
                    }

                    TextView titleView = (TextView) view.findViewById(R.id.card_header_title);

                    if (titleView != null) {
                        // the header's own title, set through setTitle()
                        titleView.setText(mTitle);
                        // The title colour follows the theme, matching the layout chosen in
                        // getChildLayoutId.
                        if ( appContext.themeManager.isDarkTheme()) {
                            titleView.setTextColor( appContext.getResources().getColor(R.color.theme_dark_title));
                        }
                        else {
                            titleView.setTextColor( appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }

            }
        }

        @Override
        public List<CardWithList.ListObject> initChildren() {

            // A new list is built on each call, in a fixed order: sign in, sign up, messages,
            // conversations, profile, sign out. For example, a signed-in user with messages on and
            // conversations off gets Messages, Profile and Sign out. A signed-out user gets Sign
            // in, plus Sign up when sign-up is enabled.
            items = new ArrayList<>();

            if (!forumSession.isSignedIn()){
                AccountAction signInAction = new AccountAction(this);
                signInAction.title = getString(R.string.sign_in);
                signInAction.actionKey = "SIGNIN";
                signInAction.iconRes = R.drawable.account_outline;

                items.add(signInAction);
            }

            // Sign-up is offered only to signed-out users and only when the forum allows it.
            if (!forumSession.isSignedIn() && forumSession.isSignUpEnabled()){
                AccountAction signUpAction = new AccountAction(this);
                signUpAction.title = getString(R.string.sign_up);
                signUpAction.actionKey = "SIGNUP";
                signUpAction.iconRes = R.drawable.account_outline;

                items.add(signUpAction);
            }

            // Messages and conversations each need both a signed-in user and the matching forum
            // feature.
            if (forumSession.isSignedIn() && forumSession.isMessageEnabled()){
                AccountAction messageAction = new AccountAction(this);
                messageAction.title = getString(R.string.messages);
                messageAction.actionKey = "MESSAGE";
                messageAction.iconRes = R.drawable.message_text_outline;

                items.add(messageAction);
            }

            if (forumSession.isSignedIn() && forumSession.isConversationEnabled()){
                AccountAction conversationAction = new AccountAction(this);
                conversationAction.title = getString(R.string.conversations);
                conversationAction.actionKey = "CONVERSATION";
                conversationAction.iconRes = R.drawable.message_text_outline;

                items.add(conversationAction);
            }

            if (forumSession.isSignedIn()){
                AccountAction profileAction = new AccountAction(this);
                profileAction.title = getString(R.string.profile);
                profileAction.actionKey = "PROFILE";
                profileAction.iconRes = R.drawable.account_outline;

                items.add(profileAction);
            }

            if (forumSession.isSignedIn()){
                AccountAction signOutAction = new AccountAction(this);
                signOutAction.title = getString(R.string.sign_out);
                signOutAction.actionKey = "SIGNOUT";
                signOutAction.iconRes = R.drawable.logout_variant;

                items.add(signOutAction);
            }


            return items;
        }

        @Override
        public View setupChildView(int position, CardWithList.ListObject listItem, View view, ViewGroup parent) {

            // Binds one row from its AccountAction. The cast below assumes every list item came
            // from initChildren.
            TextView title = (TextView) view.findViewById(R.id.row_label);
            TextView subtitle = (TextView) view.findViewById(R.id.row_value);

            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            AccountAction action = (AccountAction) listItem;
            title.setText(action.title);
            // No row built in initChildren sets a subtitle, so this field is null and the value view
            // shows no text.
            subtitle.setText(action.subtitle);

            icon.setImageResource(action.iconRes);
            // The icon takes the value text's current colour, so it follows the row layout's theme
            // colours.
            icon.setColorFilter(subtitle.getCurrentTextColor());

            return view;
        }

        @Override
        public void initCard() {

        }

        /**
         * One row's data. actionKey picks what a tap does, so it must match one of the strings
         * tested in the click handler.
         */
        private class AccountAction extends CardWithList.DefaultListObject {
            public String title;
            public String subtitle;
            public int iconRes;

            public String actionKey;

            private AccountAction(Card parentCard) {
                super(parentCard);
                // Each row registers its own click handler as it is constructed.
                buildActions();
            }

            private void buildActions() {
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView listView, View view, int position, CardWithList.ListObject item) {
                        // Dispatches on actionKey. A key that matches no branch does nothing.
                        AccountAction action = (AccountAction) item;
                        if (action.actionKey.equals("MESSAGE")) {
                            Intent intent = new Intent(appContext, ForumMessageActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                        else if (action.actionKey.equals("CONVERSATION")) {
                            Intent intent = new Intent(appContext, ForumConversationActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                        else if (action.actionKey.equals("SETTINGS")) {
                            Intent intent = new Intent(appContext, ForumSettingsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                        else if (action.actionKey.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                        else if (action.actionKey.equals("PROFILE")) {
                            // Checks sign-in again, since the session can change after the card
                            // was built. The user name and id are passed along with the module id.
                            if (forumSession.isSignedIn()) {
                                Intent intent = new Intent(appContext, ForumProfileActivity.class);
                                intent.putExtra("ARG_MODULE_ID", moduleId);
                                intent.putExtra("ARG_USER_NAME", forumSession.user.userName);
                                intent.putExtra("ARG_USER_ID", forumSession.user.userId);
                                appContext.startActivity(intent);
                            }
                        }
                        else if (action.actionKey.equals("SIGNIN")) {
                            Intent intent = new Intent(appContext, ForumSignInActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            // Started through the host activity with request codes 3 and 7, so the
                            // result goes to the activity's onActivityResult.
                            getActivity().startActivityForResult(intent, 3);
                        }
                        else if (action.actionKey.equals("SIGNUP")) {
                            Intent intent = new Intent(appContext, ForumSignUpActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            getActivity().startActivityForResult(intent, 7);
                        }
                        else if (action.actionKey.equals("SIGNOUT")) {
                            // Sign-out needs confirmation. "No" has no listener, so it only closes
                            // the dialog.
                            new MaterialAlertDialogBuilder(getActivity())
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setMessage(getString(R.string.sign_out_prompt))
                                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Clears the in-memory user and both stored paths
                                            // first, then starts a background sync. The main
                                            // activity refreshes right away without waiting for
                                            // the sync. The cast requires a MainActivity host.
                                            forumSession.user = null;
                                            appContext.appSettings.setRealmPath(forumSession, null);
                                            appContext.appSettings.setRealmFullPath(forumSession, null);
                                            new ForumSyncTask().execute();
                                            ((MainActivity) getActivity()).refreshModule(true, false, moduleId);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.no), null).show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Hides the progress bar once its fade-out ends. Otherwise it would show again when the
     * animation's effect is cleared.
     */
    private class HideProgressListener implements Animation.AnimationListener {

        private ProgressBar bar;

        public HideProgressListener(ProgressBar bar) {
            this.bar = bar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            bar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * The Boolean result reports whether loading succeeded, but onPostExecute builds both cards
     * either way.
     */
    private class LoadAccountTask extends BackgroundTask<Void, Void, Boolean> {

        @Override
        public void onPreExecute() {
            showProgress();
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // The forum config is loaded only once per session and reused on later loads.
                if (forumSession.config == null) {
                    appContext.forumManager.loadConfig(moduleId);
                }

                // The user is loaded only when none is in memory. If the store is not open yet, it
                // is opened first with the paths saved for this session.
                if (forumSession.user == null) {
                    if (!appContext.forumManager.isRealmOpen()) {
                        String realmPath = appContext.appSettings.getRealmPath(forumSession);
                        String realmFullPath = appContext.appSettings.getRealmFullPath(forumSession);
                        appContext.forumManager.openRealm(realmPath, realmFullPath);
                    }
                    appContext.forumManager.loadUser(moduleId);
                }
                return true;
            } catch (Exception ex) {
                // Any exception is logged and turned into false instead of crashing the task.
                ErrorLogger.log(ex);
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {
            // Skips building the cards if the fragment was detached while the task ran. getString
            // would throw on a detached fragment.
            if (!isAdded()) return;

            //Account Card
            AccountCard card = new AccountCard(appContext);
            card.init();
            // The first load sets the card directly. Once the view already holds a card, later
            // loads pass the new one to replaceCard instead.
            if (accountCard.getCard() == null) {
                accountCard.setCard(card);
            } else {
                accountCard.replaceCard(card);
            }
            accountCard.setVisibility(View.VISIBLE);

            //Forum Card
            ForumExtrasCard fcard = new ForumExtrasCard(appContext);
            fcard.init();
            if (forumCard.getCard() == null) {
                forumCard.setCard(fcard);
            } else {
                forumCard.replaceCard(fcard);
            }
            forumCard.setVisibility(View.VISIBLE);

            // The progress bar fades only after both cards are shown.
            fadeOutProgress();
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }
    }

    /**
     * Syncs the module and persists the result off the main thread. persist runs only after
     * syncForum returns.
     */
    private class ForumSyncTask extends BackgroundTask<Void, Void, Void> {
        private boolean changed;

        @Override
        public Void doInBackground(Void... params) {
            changed =  appContext.forumManager.syncForum(moduleId);
            appContext.forumManager.persist();

            return null;
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        @Override
        public void onPreExecute() {

        }

        @Override
        public void onPostExecute(Void result) {
            try {

                // Nothing is updated after the sync. Only the attached check runs, and any
                // exception it raises is logged.
                if (!isAdded()) return;

            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    }

    /**
     * Lists people and statistics rows, each only when the forum enables it. With neither enabled,
     * the list is empty.
     */
    private class ForumExtrasCard extends CardWithList {
        private List<CardWithList.ListObject> items;

        public ForumExtrasCard(Context context) {
            super(context);
        }

        @Override
        public int getChildLayoutId() {
            if (appContext.themeManager.isDarkTheme()) {
                return R.layout.forum_account_cardwithlist_item_dark;
            } else {
                return R.layout.forum_account_cardwithlist_item_light;
            }
        }

        @Override
        public CardHeader initCardHeader() {
            // Only the title is set here. The header's avatarUrl stays null, so setupInnerViewElements hides its icon.
            ForumHeader header = new ForumHeader(getContext());
            header.setTitle(getString(R.string.forum));
            return header;
        }

        private class ForumHeader extends CardHeader {
            public String avatarUrl;

            public ForumHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public void setupInnerViewElements(ViewGroup parent, View view) {

                if (view != null) {
                    SimpleDraweeView logoView = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (logoView != null) {
                        // An empty URL hides the icon entirely instead of showing a default image.
                        if (TextUtils.isEmpty(this.avatarUrl))
                        {
                            logoView.setVisibility(View.GONE);
                        }
                        else {
                            try {

                                logoView.setController(Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(avatarUrl))
                                        .build()).setAutoPlayAnimations(false).setOldController(logoView.getController())
                                        .build());
                            }catch (Exception ex){
                                ErrorLogger.log(ex);
                            }
                        }
                    }

                    TextView titleView = (TextView) view.findViewById(R.id.card_header_title);

                    if (titleView != null) {
                        // the header's own title, set through setTitle()
                        titleView.setText(mTitle);
                        if ( appContext.themeManager.isDarkTheme()) {
                            titleView.setTextColor( appContext.getResources().getColor(R.color.theme_dark_title));
                        }
                        else {
                            titleView.setTextColor( appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }

            }
        }

        @Override
        public List<CardWithList.ListObject> initChildren() {

            items = new ArrayList<>();

            // When both features are enabled, people comes before statistics.
            if (forumSession.isPeopleEnabled()) {
                ForumExtraAction action = new ForumExtraAction(this);
                action.title = getString(R.string.people);
                action.actionKey = "PEOPLE";
                action.iconRes = R.drawable.account_outline;

                items.add(action);
            }

            if (forumSession.isStatisticsEnabled()) {
                ForumExtraAction action = new ForumExtraAction(this);
                action.title = getString(R.string.statistics);
                action.actionKey = "STATISTICS";
                action.iconRes = R.drawable.label_variant_outline;

                items.add(action);
            }

            return items;
        }

        @Override
        public void initCard() {

        }

        @Override
        public View setupChildView(int position, CardWithList.ListObject listItem, View view, ViewGroup parent) {

            TextView title = (TextView) view.findViewById(R.id.row_label);
            TextView subtitle = (TextView) view.findViewById(R.id.row_value);

            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            // The cast assumes the list came from this card's initChildren.
            ForumExtraAction action = (ForumExtraAction) listItem;
            title.setText(action.title);
            subtitle.setText(action.subtitle);

            icon.setImageResource(action.iconRes);
            // The icon is tinted to the value text's colour, the same way as the account card's
            // rows.
            icon.setColorFilter(subtitle.getCurrentTextColor());

            return view;
        }

        /**
         * One extras row. Its actionKey must be "STATISTICS" or "PEOPLE" for a tap to do anything.
         */
        private class ForumExtraAction extends CardWithList.DefaultListObject {
            public String title;
            public String subtitle;
            public int iconRes;

            public String actionKey;

            private ForumExtraAction(Card parentCard) {
                super(parentCard);
                buildActions();
            }

            private void buildActions() {
                setOnItemClickListener(new CardWithList.OnItemClickListener() {
                    @Override
                    public void onItemClick(LinearListView listView, View view, int position, CardWithList.ListObject item) {
                        // Dispatches on actionKey. Unknown keys are ignored.
                        ForumExtraAction action = (ForumExtraAction) item;
                        if (action.actionKey.equals("STATISTICS")) {
                            Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                        else if (action.actionKey.equals("PEOPLE")) {
                            Intent intent = new Intent(appContext, ForumPeopleActivity.class);
                            intent.putExtra("ARG_MODULE_ID", moduleId);
                            appContext.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * getView is checked because this runs after background work and the view may already be gone.
     * HideProgressListener sets the bar to GONE when the fade ends.
     */
    private void fadeOutProgress() {
        try {

            if (getView() != null) {
                ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                fadeOut.setAnimationListener(new HideProgressListener(progress));
                progress.startAnimation(fadeOut);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Must run after searchView has been taken from the search item's action view. Failures are
     * logged and leave the view partly set up.
     */
    private void setupSearchView() {

        try {

            searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);

            // Iconified by default, so the view shows as an icon until the user taps it.
            searchView.setIconifiedByDefault(true);

            searchView.setQueryHint(getString(R.string.search));

            // The searchable config is looked up for the host activity's component. It is skipped
            // if the system search service is unavailable.
            SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                searchView.setSearchableInfo(info);
            }

            // Routes query and close events back to onQueryTextChange, onQueryTextSubmit and onClose in this fragment.
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Called from LoadAccountTask's onPreExecute. If the view does not exist yet, the resulting
     * exception is logged and the bar stays as it was.
     */
    private void showProgress() {
        try {
            ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
            progress.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        return false;
    }

    // opens the forum search for the given query
    @Override
    public boolean onQueryTextSubmit(String query) {
        Intent intent = new Intent(appContext, ForumSearchActivity.class);
        intent.putExtra("ARG_MODULE_ID", moduleId);
        intent.putExtra("ARG_SEARCH_QUERY", query);
        appContext.startActivity(intent);

        // Collapses the search box after starting the search, so it is closed when the user comes
        // back.
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            searchItem.collapseActionView();
        }

        // Returns true to mark the submission as handled.
        return true;
    }

    @Override
    public boolean onClose() {

        return false;
    }
}
