/*
 * One shared entry point to the application's default preferences: getters read a key with a
 * fallback, and each put opens a fresh editor from the current preferences, sets one value and
 * hands that editor back uncommitted.
 */
package net.garleza.android.lib.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.garleza.android.lib.app.BaseApplication;

/**
 * The application-wide key/value store: the default SharedPreferences of the application context.
 * The put methods return the editor, so calls chain and end with commit() or apply().
 */
public class BaseSharedPreference {

	/**
	 * Created once when the class loads; it holds no state, so this one instance serves every
	 * caller.
	 */
	private static final BaseSharedPreference instance = new BaseSharedPreference();

	private BaseSharedPreference() {
	}

	public static BaseSharedPreference getInstance() {
		return instance;
	}

	/**
	 * Looked up on every call, so it always belongs to the current application.
	 */
	private SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getBaseApplicationContext());
	}

	public boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return getPreferences().getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return getPreferences().getLong(key, defValue);
	}

	public String getString(String key, String defValue) {
		return getPreferences().getString(key, defValue);
	}

	/**
	 * Nothing is saved until the returned editor is committed or applied; two separate put calls
	 * make two editors, each needing its own commit, while puts chained on the returned editor
	 * share it.
	 */
	public SharedPreferences.Editor putBoolean(String key, boolean value) {
		return getPreferences().edit().putBoolean(key, value);
	}

	public SharedPreferences.Editor putInt(String key, int value) {
		return getPreferences().edit().putInt(key, value);
	}

	public SharedPreferences.Editor putLong(String key, long value) {
		return getPreferences().edit().putLong(key, value);
	}

	public SharedPreferences.Editor putString(String key, String value) {
		return getPreferences().edit().putString(key, value);
	}
}
