/*
 * Holds the helpers shared by the settings screen tests. click finds a preference's row in the
 * activity's list adapter by identity and performs an item click on it. pickFromList follows the
 * ListDialogClass activity that such a click starts, builds it and clicks the entry whose label
 * matches. Both helpers end in an AssertionError when nothing matches, rather than doing nothing.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.ActivitySettings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MiniDialogClass.ListDialogClass;

import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Clicks a preference row of a settings screen the way a person does: through its list. */
final class SettingsTestSupport {

    private SettingsTestSupport() {
    }

    static void click(PreferenceActivity activity, String key) {
        Preference preference = activity.findPreference(key);
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are compared with == against the object findPreference returned, so a key that
            // is not on the screen matches no row and ends in the AssertionError below.
            if (adapter.getItem(i) == preference) {
                // A row view is made for the click, and clicking through the list runs the same
                // item handler a tap does.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    /** Follows the list dialog a settings click opened and picks the entry with that label. */
    static void pickFromList(Activity screen, String label) {
        // The main looper is advanced 400 ms before the started intent is read, so work the click
        // posted within that time has run.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        if (!ListDialogClass.class.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not the list dialog: " + intent);
        }
        // The dialog is built from the very intent the screen started, so it sees the same extras.
        ListDialogClass dialog = Robolectric.buildActivity(ListDialogClass.class, intent).setup().get();
        ListView list = dialog.findViewById(R.id.mListView);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Entries are compared with label.equals, so the adapter must hold the labels
            // themselves. A label that is not in the list ends in the AssertionError.
            if (label.equals(adapter.getItem(i))) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }
}
