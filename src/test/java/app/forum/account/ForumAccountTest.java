/*
 * Drives the Account tab of the forum screen through Robolectric, using helpers from ForumTestBase
 * to open tabs, tap rows, fill fields, sign in and wait. The tests read each card's row labels as
 * a list string. They also capture the activities started for result, build those activities from
 * the captured intents and hand their results back to the main screen by hand. They cover sign-in
 * checks, sign-out clearing the stored state, and the module name on the sign-up, people and
 * messages screens.
 */
package app.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.appyet.activity.forum.ForumMessageActivity;
import com.appyet.activity.forum.ForumPeopleActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.activity.forum.ForumSignUpActivity;
import com.learn.nepali.to.english.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.data.forum.ModuleInfo;

/**
 * The Account tab, signing in and out, and the rows with plain screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumAccountTest extends ForumTestBase {

    @Test
    public void signInRefusesEmptyAndWrongInputThenShowsTheSignedInRows() {
        openTab(ACCOUNT);
        assertEquals("[Sign in, Sign up]", rows(R.id.card_account));
        assertEquals("[People, Statistics]", rows(R.id.card_forum));

        tapRow(main.findViewById(R.id.card_account), "Sign in");
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Sign-in is started for a result with request code 3, and the same intent is used below
        // to deliver the result.
        assertEquals(3, request.requestCode);
        ForumSignInActivity signIn = Robolectric.buildActivity(ForumSignInActivity.class, request.intent).setup().get();
        fill(signIn, R.id.forum_sign_in_user, "alice");
        signIn.findViewById(R.id.forum_sign_in_button).performClick();
        idle();
        // With only the user name filled, the screen shows a prompt toast.
        assertEquals("Enter your user name and password", ShadowToast.getTextOfLatestToast());
        fill(signIn, R.id.forum_sign_in_password, "nope");
        signIn.findViewById(R.id.forum_sign_in_button).performClick();
        idle();
        // A wrong password gives a different toast and leaves the screen open for another try.
        assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());

        fill(signIn, R.id.forum_sign_in_password, "namaste1");
        signIn.findViewById(R.id.forum_sign_in_button).performClick();
        idle();
        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // Robolectric does not route the finished screen's result back, so the test delivers
        // RESULT_OK to the main screen, which then shows the signed-in rows.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("[Messages, Conversations, Profile, Sign out]", rows(R.id.card_account));
        ViewGroup card = main.findViewById(R.id.card_account);
        // The card's first child is its header, which now shows the signed-in user's name.
        assertEquals("alice", ((TextView) card.getChildAt(0).findViewById(R.id.card_header_title)).getText().toString());
    }

    @Test
    public void signOutShowsGuestRowsAndNoLaterLoadSignsBackIn() {
        signIn("alice", "namaste1");
        openTab(ACCOUNT);
        tapRow(main.findViewById(R.id.card_account), "Sign out");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("[Sign in, Sign up]", rows(R.id.card_account));
        ModuleInfo module = app.forumManager.getModule(FORUM);
        assertNull(app.credentialStore.getUserName(module));
        // Sign-out removes the stored user name and the saved full realm path.
        assertNull(app.appSettings.getRealmFullPath(module));

        // Once signed out, the subscribed list shows its empty view. Reopening the Account tab
        // still gives the guest rows, so nothing loaded later signs the user back in.
        ForumTopicFragment subscribed = (ForumTopicFragment) child(openTab(SUBSCRIBED), R.id.forum_topic_root_frame);
        assertEquals(View.VISIBLE, subscribed.emptyView.getVisibility());
        assertFalse(app.forumManager.isSignedIn());
        assertEquals("[Sign in, Sign up]", rows(openTab(ACCOUNT).getView(), R.id.card_account));
    }

    @Test
    public void signUpPeopleAndMessagesShowTheModuleName() throws Exception {
        openTab(ACCOUNT);
        tapRow(main.findViewById(R.id.card_account), "Sign up");
        ShadowActivity.IntentForResult signUp = shadowOf(main).getNextStartedActivityForResult();
        // Sign-up is started for a result with request code 7, while People below is a plain start
        // read with nextStarted.
        assertEquals(7, signUp.requestCode);
        assertEquals("Learners' Forum", shownName(ForumSignUpActivity.class, signUp.intent));
        tapRow(main.findViewById(R.id.card_forum), "People");
        assertEquals("Learners' Forum", shownName(ForumPeopleActivity.class, nextStarted()));

        signIn("alice", "namaste1");
        // Refreshes the forum module after sign-in so the account card gets the signed-in rows,
        // among them Messages.
        main.refreshModule(true, false, FORUM);
        idle();
        tapRow(main.findViewById(R.id.card_account), "Messages");
        assertEquals("Learners' Forum", shownName(ForumMessageActivity.class, nextStarted()));
    }

    private String rows(int cardId) {
        return rows(main.getWindow().getDecorView(), cardId);
    }

    /**
     * Takes the card's second child as the row container and joins its row labels, for example
     * [Sign in, Sign up].
     */
    private static String rows(View root, int cardId) {
        ViewGroup card = root.findViewById(cardId);
        return texts((ViewGroup) card.getChildAt(1), R.id.row_label).toString();
    }

    /**
     * Checks that the intent targets the expected screen, builds that screen from the intent and
     * returns the module name it shows.
     */
    private static String shownName(Class<? extends Activity> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        return ((TextView) activity.findViewById(R.id.forum_module_name)).getText().toString();
    }
}
