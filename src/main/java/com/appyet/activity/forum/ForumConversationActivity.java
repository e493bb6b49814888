package com.appyet.activity.forum;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.data.forum.Conversation;
import app.forum.account.ForumConversationBoxFragment;

import com.appyet.context.ApplicationContext;
import com.learn.nepali.to.english.R;

import java.util.Map;

/**
 * The conversations of the forum module ARG_MODULE_ID, listed by a ForumConversationBoxFragment
 * under an overlaid action bar. A tapped conversation is shown in a dialog. The fragment starts
 * the new-conversation screen through this activity, so its result (8) is handed back to it.
 */
public class ForumConversationActivity extends AppCompatActivity implements ForumConversationBoxFragment.OnConversationSelectedListener {

    private static final String TAG = "ForumConversationBoxFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        setTitle(R.string.conversations);

        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
            ForumConversationBoxFragment fragment = new ForumConversationBoxFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, TAG).commit();
        }
    }

    // Shows the conversation the fragment has just stored in forumState: its title and the name
    // of its last writer
    @Override
    @SuppressWarnings("unchecked")
    public void onConversationSelected(Long moduleId, String conversationId) {
        Conversation conversation = ((ApplicationContext) getApplicationContext()).forumState.currentConversation;
        Map<String, Object> author = (Map<String, Object>) conversation.participants.get(conversation.author);
        new AlertDialog.Builder(this)
                .setTitle(conversation.title)
                .setMessage(new String((byte[]) author.get("username")))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getSupportFragmentManager().findFragmentByTag(TAG).onActivityResult(requestCode, resultCode, data);
    }

    // The fragment shows the up button; it closes this screen
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
