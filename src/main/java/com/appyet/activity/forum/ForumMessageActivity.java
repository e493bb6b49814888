package com.appyet.activity.forum;

/**
 * The forum's private messages screen: shows the module's name only (see ForumModuleNameActivity).
 */
public class ForumMessageActivity extends ForumModuleNameActivity {
}
