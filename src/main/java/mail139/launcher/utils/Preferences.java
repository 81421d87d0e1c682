/*
 * Wraps one private SharedPreferences file behind a lazily made singleton that is built from the
 * global application context. Reads return the caller's default, or "" for strings, and each write
 * is saved with apply.
 */
package mail139.launcher.utils;

import android.content.Context;
import android.content.SharedPreferences;

import mail139.launcher.application.MailLauncherApplication;

/**
 * The app's settings store, one SharedPreferences file.
 */
public final class Preferences {
    private static Preferences instance;
    private final SharedPreferences prefs;

    private Preferences(Context context) {
        prefs = context.getSharedPreferences("mail139_launcher", Context.MODE_PRIVATE);
    }

    /**
     * synchronized keeps two threads that arrive first at the same moment from creating two
     * instances. The global context must be ready by the first call.
     */
    public static synchronized Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences(MailLauncherApplication.Companion.getGlobalContext());
        }
        return instance;
    }

    public String getString(String key) {
        // A missing key reads as "", so an absent value and a stored empty string look the same.
        return prefs.getString(key, "");
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes the file in the background, so a following get
        // already sees the new value.
        prefs.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }
}
