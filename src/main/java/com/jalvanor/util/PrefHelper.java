/*
 * Wraps SharedPreferences with typed getters and setters. The registration flag lives in its own
 * private file named by PrefKeys.PREF_REG_STORE_NAME, while every other method uses the app's
 * default preferences file, so clearPref leaves that flag untouched. Each method fetches the
 * preferences anew from the stored context, and each setter writes with commit.
 */
package com.jalvanor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefHelper {
	Context mContext;
	public PrefHelper(Context context) {
		mContext = context;
	}
	
	public boolean getRegister(){
		// Returns false when the flag has never been set.
		SharedPreferences pref = mContext.getSharedPreferences(PrefKeys.PREF_REG_STORE_NAME, Context.MODE_PRIVATE);
		return pref.getBoolean(PrefKeys.PREF_IS_REGISTER_KEY, false);
	}

    public void setRegister(boolean value){
        SharedPreferences pref = mContext.getSharedPreferences(PrefKeys.PREF_REG_STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PrefKeys.PREF_IS_REGISTER_KEY, value);
        // commit writes to disk synchronously before returning; its boolean result is ignored
        // here.
        editor.commit();
    }

	public void setString(String key, String value) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = settings.edit();
		// Passing a null value removes the key, which is how a list is reset to a null default.
		editor.putString(key, value);
		editor.commit();
	}

    public void clearPref() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        editor.commit();
    }
	public String getString(String key, String def) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		return settings.getString(key, def);
	}

    public void setInt(String key, int value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key, int def) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A key stored with another type throws ClassCastException instead of returning def.
        return settings.getInt(key, def);
    }

    public void setLong(String key, long value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public long getLong(String key, long def) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        return settings.getLong(key, def);
    }

    public void setBoolean(String key, Boolean value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = settings.edit();
        // value is unboxed here, so a null Boolean throws NullPointerException.
        editor.putBoolean(key, value);
        editor.commit();
    }

    public Boolean getBoolean(String key, Boolean def) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
        // def is unboxed too, so it must not be null.
        return settings.getBoolean(key, def);
    }
}
