package com.appyet.activity.forum;

/**
 * The forum's member list screen: shows the module's name only (see ForumModuleNameActivity).
 */
public class ForumPeopleActivity extends ForumModuleNameActivity {
}
