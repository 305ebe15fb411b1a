package prefs;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * The chosen sort order of each list (group 4 video folders, 5 a folder's videos), as MediaComparator
 * keys: an even key sorts ascending, the odd key after it descending. Choosing the stored key again
 * flips it.
 */
public final class SortPrefs {
    public static void saveSortOrder(Context context, int key, int group) {
        int current = getSortMode(context, group);
        int mode = current == key ? key + 1 : key;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("sort_mode_" + group, mode).apply();
    }

    public static int getSortMode(Context context, int group) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("sort_mode_" + group, group == 4 ? 100 : 106);
    }
}
