package com.appyet.activity.forum;

/**
 * The forum's settings screen: shows the module's name only (see ForumModuleNameActivity).
 */
public class ForumSettingsActivity extends ForumModuleNameActivity {
}
