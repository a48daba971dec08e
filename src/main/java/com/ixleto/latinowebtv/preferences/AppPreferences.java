/*
 * Wraps one private SharedPreferences file, named by Constants.prefsName, with typed getters and
 * setters for settings such as the default list key, ratio, login and ad flags. A single Editor is
 * created in the constructor and reused, and every setter writes its key and calls commit. Getters
 * read straight from prefs with fixed defaults.
 */
package com.ixleto.latinowebtv.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixleto.latinowebtv.span.Constants;

public class AppPreferences {

    private int prefsMode = Context.MODE_PRIVATE;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    Context context;

    public AppPreferences(Context context) {
        this.context = context;
        prefs = this.context.getSharedPreferences(Constants.prefsName, prefsMode);
        // This one editor is shared by all setters; since each setter commits at once, no edit is
        // left pending between calls.
        editor = prefs.edit();
    }

    public void setDefaultRatio(int ratio) {
        editor.putInt("key_default_ratio", ratio);
        // commit writes to storage on the calling thread before returning.
        editor.commit();
    }

    public void setDefaultList(String key) {
        editor.putString("key_list_default", key);
        editor.commit();
    }

    public void setLoggedIn(boolean value) {
        editor.putBoolean("is_login", value);
        editor.commit();
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("is_login", false);
    }

    public String getDefaultList() {
        // Returns null until setDefaultList has stored a key.
        return prefs.getString("key_list_default", null);
    }

    public void setAdShow(int value) {
        editor.putInt("key_ad_show", value);
        editor.commit();
    }

    public void setSubscribeNotification(boolean value) {
        editor.putBoolean("is_subscribe_notification", value);
        editor.commit();
    }

    public void setVerifyUpdate(boolean value) {
        editor.putBoolean("key_verify_update", value);
        editor.commit();
    }

    public boolean isVerifyUpdate() {
        return prefs.getBoolean("key_verify_update", false);
    }

    public int getDefaultRatio() {
        // Falls back to 4 when no ratio has been saved.
        return prefs.getInt("key_default_ratio", 4);
    }

    public void setOverlayAdd(boolean value) {
        editor.putBoolean("overlay_add", value);
        editor.commit();
    }

    public int getAdShow() {
        // Returns 0 until setAdShow has been called.
        return prefs.getInt("key_ad_show", 0);
    }

    public boolean isOverlayAdd() {
        return prefs.getBoolean("overlay_add", false);
    }
}
