package com.appyet.activity.forum;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.core.constant.Constants.DisplayMode;
import app.forum.account.ForumTopicFragment;

import com.appyet.activity.MainActivity;
import com.learn.nepali.to.english.R;

/**
 * A forum user's topics (ARG_MODULE_ID, ARG_USER_NAME, ARG_USER_ID): a ForumTopicFragment lists
 * the topics the user started, and the two buttons above it switch between those and the topics
 * the user replied to.
 */
public class ForumProfileActivity extends AppCompatActivity implements ForumTopicFragment.TopicOpenListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_profile);
        setTitle(getIntent().getStringExtra("ARG_USER_NAME"));

        findViewById(R.id.forum_profile_started).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopics(DisplayMode.StartedBy);
            }
        });
        findViewById(R.id.forum_profile_replied).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTopics(DisplayMode.RepliedBy);
            }
        });

        if (savedInstanceState == null) {
            showTopics(DisplayMode.StartedBy);
        }
    }

    // Replaces the list with a new one in the given mode (StartedBy or RepliedBy)
    private void showTopics(DisplayMode displayMode) {
        Bundle arguments = new Bundle();
        arguments.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
        arguments.putString("ARG_USER_NAME", getIntent().getStringExtra("ARG_USER_NAME"));
        arguments.putString("ARG_USER_ID", getIntent().getStringExtra("ARG_USER_ID"));
        arguments.putSerializable("ARG_DISPLAY_MODE", displayMode);
        ForumTopicFragment fragment = new ForumTopicFragment();
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.forum_profile_frame, fragment).commit();
    }

    @Override
    public void openTopic(Long moduleId, String forumId, String topicId) {
        MainActivity.openTopicPage(this, moduleId, forumId, topicId);
    }
}
