package com.appyet.activity.forum;

/**
 * The forum's sign-up screen: shows the module's name only (see ForumModuleNameActivity).
 */
public class ForumSignUpActivity extends ForumModuleNameActivity {
}
