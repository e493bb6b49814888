package com.appyet.activity.forum;

import android.os.Bundle;
import android.view.View;

import app.core.service.ForumService;

/**
 * Starts a new conversation with one user of the forum module ARG_MODULE_ID.
 */
public class ForumNewConversationActivity extends ForumComposeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recipientView.setVisibility(View.VISIBLE);
    }

    @Override
    protected ForumService.ActionResult post(String recipient, String title, String body) {
        return appContext.forumManager.newConversation(moduleId, recipient, title, body);
    }
}
