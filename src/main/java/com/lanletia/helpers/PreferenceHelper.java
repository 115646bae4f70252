/*
 * Wraps one private SharedPreferences file behind a helper that is created on the first request
 * and reused after that. The file name comes from the package name plus a string resource. Each
 * save overload writes one key through a fresh editor and apply(), so the value can be read back
 * at once while the disk write happens later. Getters return fixed defaults for absent keys: null
 * for strings, 0 for numbers and false for booleans. Callers that must tell a stored default from
 * a missing key check contains first. The public constants are the key names shared by other
 * classes.
 */
package com.lanletia.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanletia.R;

import java.util.Set;

public class PreferenceHelper {

    /**
     * Set on the first getInstance call and never replaced.
     */
    private static PreferenceHelper instance = null;
    /**
     * Static, and assigned by the constructor, so every method reads the file opened on first
     * creation.
     */
    private static SharedPreferences preferences = null;
    private static SharedPreferences.Editor editor = null;

    /**
     * Key names used by callers; each string is the literal key stored in the file.
     */
    public static final String SORT_BY_KEY = "sort_by_key";
    public static final String NEAREST_OFFICE = "nearest_office";
    public static final String SELECTED_NEAREST_OFFICE_ID = "selected_nearest_office";
    public static final String SELECTED_OFFICE_PHONE = "selected_office_phone";
    public static final String SELECTED_OFFICE_EMAIL = "selected_office_email";
    public static final String USER_CREATED = "user_already_created";
    public static final String IS_REQUEST_JOB_LISTS_FINISH = "IS_REQUEST_JOB_LISTS_FINISH";
    public static final String DATE_MILLIS = "com.lanletia.fragments.DATE_IN_MS";
    public static final String SELECTED_STATE_OFFICE = "state_office";
    public static final String IS_FIRST_FETCH = "IS_FIRST_FETCH";
    public static final String FETCH_JOB_COUNT = "fetch_job_count";
    public static final String TOTAL_JOB_COUNT = "total_job_count";
    public static final String HIDE_ON_BOARD_PROFILE ="hide_on_board_profile";

    /**
     * Only the first call's context opens the file; contexts passed to later calls are ignored.
     */
    public static PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    private PreferenceHelper(Context context) {
        // The file is named as the package name, a dot, then the shared_prefs_key resource;
        // MODE_PRIVATE keeps it readable only by this app.
        preferences = context.getSharedPreferences(context.getPackageName() + "." + context.getResources().getString(R.string.shared_prefs_key), Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    /**
     * Each write opens its own editor and applies it on its own, so consecutive saves are not
     * batched.
     */
    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void save(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void save(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void save(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void save(String key, Set<String> value) {
        preferences.edit().putStringSet(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public String getString(String key) {
        // Returns null when the key is absent.
        return preferences.getString(key, null);
    }

    /**
     * Boxed from the primitive result, so it is never null; a missing key reads as 0.
     */
    public Long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

}
