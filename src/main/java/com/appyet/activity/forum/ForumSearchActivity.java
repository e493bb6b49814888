package com.appyet.activity.forum;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import app.core.constant.Constants.DisplayMode;
import app.forum.account.ForumTopicFragment;

import com.appyet.activity.MainActivity;

/**
 * Lists the topics of the forum module ARG_MODULE_ID that match ARG_SEARCH_QUERY, in a
 * ForumTopicFragment in Search mode. The action bar lies over the list, whose header row leaves
 * room for it.
 */
public class ForumSearchActivity extends AppCompatActivity implements ForumTopicFragment.TopicOpenListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        String query = getIntent().getStringExtra("ARG_SEARCH_QUERY");
        setTitle(query);

        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
            arguments.putString("ARG_SEARCH_QUERY", query);
            arguments.putSerializable("ARG_DISPLAY_MODE", DisplayMode.Search);
            ForumTopicFragment fragment = new ForumTopicFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }

    @Override
    public void openTopic(Long moduleId, String forumId, String topicId) {
        MainActivity.openTopicPage(this, moduleId, forumId, topicId);
    }
}
