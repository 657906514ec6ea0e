package com.DaldaNex.V.X.your_Facebook.Utility.Helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

/**
 * The app's own settings store: string values (and a few counters) in a SharedPreferences file of
 * its own, apart from the default file that the PreferenceActivity screens write under the same key
 * names with other types. A key that was never written reads as "".
 */
public class PreferenceStore {

    public static final String FILE_NAME = "PreferenceStore";

    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** Seeds the values the code reads before anything writes them; keys already stored stay. */
    public void initialize() {
        String[] themeKeys = {"MainColorKey", "SecondaryColorKey", "ColorAccentColorKey", "TextColorKey"};
        String[] themeColors = {"#ff2e4976", "#ff203353", "#ffE91E63", "#ffffff"};
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 0; i < themeKeys.length; i++) {
            seed(editor, themeKeys[i], themeColors[i]);
            seed(editor, themeKeys[i] + "-BackupThemeColorKey", themeColors[i]);
        }
        seed(editor, "AmoledKey", "false");
        seed(editor, "AppIntroPref", "true");
        seed(editor, "FirstSetupClass", "true");
        editor.apply();
    }

    private void seed(SharedPreferences.Editor editor, String key, String value) {
        if (!preferences.contains(key)) {
            editor.putString(key, value);
        }
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** Writes each key with the value at the same index. */
    public void putAll(List<String> keys, List<String> values) {
        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 0; i < keys.size(); i++) {
            editor.putString(keys.get(i), values.get(i));
        }
        editor.apply();
    }

    /** A stored colour in the "#..." form Color.parseColor takes; an empty value throws StringIndexOutOfBoundsException. */
    public String getColorValue(String key) {
        String value = getString(key);
        return value.charAt(0) == '#' ? value : "#" + value;
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    /** Writes pending changes to disk now. */
    public void sync() {
        preferences.edit().commit();
    }
}
