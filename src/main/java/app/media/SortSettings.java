/*
 * Singleton over the default SharedPreferences that stores the SortMode by its enum name and maps
 * it to a popup position.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import file.category.SortMode;

/**
 * The list sort mode, kept in the default preferences so it outlives the browse screen.
 */
public class SortSettings {

    private static final String KEY_SORT_MODE = "pref_sort_mode";

    private static SortSettings instance;

    private final SharedPreferences preferences;

    private SortSettings(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized SortSettings getInstance(Context context) {
        if (instance == null) {
            instance = new SortSettings(context.getApplicationContext());
        }
        return instance;
    }

    public SortMode getSortMode() {
        // With nothing stored the mode is NAME; a stored string that is no SortMode name makes
        // valueOf throw IllegalArgumentException.
        return SortMode.valueOf(preferences.getString(KEY_SORT_MODE, SortMode.NAME.name()));
    }

    public void setSortMode(SortMode sortMode) {
        // apply writes to disk in the background, while reads through the same preferences see the
        // new value at once.
        preferences.edit().putString(KEY_SORT_MODE, sortMode.name()).apply();
    }

    /**
     * Position of the mode in the sort popup: name, date, size, type.
     */
    public int getSortIndex() {
        switch (getSortMode()) {
            case DATE:
                return 1;
            case SIZE:
                return 2;
            case TYPE:
                return 3;
            // NAME and any mode not listed fall to position 0.
            default:
                return 0;
        }
    }
}
