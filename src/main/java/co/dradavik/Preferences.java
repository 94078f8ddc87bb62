/*
 * Thin wrapper over the app's default SharedPreferences, used for the referrer, the app
 * credentials and the install_tracked flag. Writes use commit, which writes synchronously, so a
 * value is readable as soon as the put returns.
 */
package co.dradavik;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** Preferences Helper class for SharedPreferences */
public final class Preferences {

    Context context;
    public Preferences(Context context) {
        this.context = context;
    }

    public final void putString(String key, String value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public final String getString(String key, String def_value) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, def_value);
    }

    /**
     * value is unboxed, so passing null throws a NullPointerException.
     */
    public final void putBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public final Boolean getBoolean(String key, Boolean def_value) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, def_value);
    }
}
