/*
 * Keeps a forum module's user name and password in private shared preferences, with keys that end
 * in the module's id so each module has its own pair. save writes both keys and clear removes
 * both, after which either getter returns null.
 */
package com.appyet.manager;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.data.forum.ModuleInfo;

/**
 * The user name and password a forum module signs in with, kept from sign-in to sign-out.
 */
public class CredentialStore {

    private final SharedPreferences prefs;

    public CredentialStore(Context context) {
        prefs = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ModuleInfo module) {
        return prefs.getString("user_" + module.moduleId, null);
    }

    public String getPassword(ModuleInfo module) {
        return prefs.getString("password_" + module.moduleId, null);
    }

    /**
     * Both keys go into one editor and are written together by a single apply call.
     */
    public void save(ModuleInfo module, String userName, String password) {
        prefs.edit().putString("user_" + module.moduleId, userName)
                .putString("password_" + module.moduleId, password).apply();
    }

    public void clear(ModuleInfo module) {
        prefs.edit().remove("user_" + module.moduleId).remove("password_" + module.moduleId).apply();
    }
}
