package com.appyet.activity.forum;

import app.core.service.ForumService;

/**
 * Posts a new topic to the forum ARG_FORUM_ID of the module ARG_MODULE_ID.
 */
public class ForumNewTopicActivity extends ForumComposeActivity {

    @Override
    protected ForumService.ActionResult post(String recipient, String title, String body) {
        return appContext.forumManager.newTopic(moduleId, getIntent().getStringExtra("ARG_FORUM_ID"), title, body);
    }
}
