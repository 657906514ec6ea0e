/*
 * Checks the About screen's app grid. About is built with the intent the settings send, grid cells
 * are tapped, and the intent each tap starts is read from the shadow activity. Both the changelog
 * and the licences open MiniDialog, told apart by their extra key, while the intro opens AppIntro
 * and the store cell opens a market data URI.
 */
package com.DaldaNex.V.X.your_Facebook.ContactTeam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.Extras.AppIntro.AppIntro;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MiniDialogClass.MiniDialog;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Builds the cell's view through the adapter, as the grid would, and hands it to
     * performItemClick with its position and id so the grid's item listener runs. The 300 ms idle
     * runs anything the listener posts.
     */
    private static void tap(GridView grid, int position) {
        ListAdapter adapter = grid.getAdapter();
        grid.performItemClick(adapter.getView(position, null, grid), position, adapter.getItemId(position));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    /** BaseSettings' "AboutPreferenceKey" intent; the app card's grid opens the changelog, the licences, the intro and the store page. */
    @Test
    public void appGridOpensChangelogLicencesIntroAndStorePage() {
        // Seeds the preferences About reads while it is created.
        new PreferenceStore(RuntimeEnvironment.getApplication()).initialize();
        About about = Robolectric.buildActivity(About.class,
                new Intent(RuntimeEnvironment.getApplication(), About.class).putExtra("", "")).setup().get();
        GridView grid = about.findViewById(R.id.mAppGirdView);
        // Twelve cells; the positions tapped below (7, 8, 10, 11) index into this order, so
        // reordering the adapter breaks them.
        assertEquals(12, grid.getAdapter().getCount());

        tap(grid, 10);
        Intent changelog = shadowOf(about).getNextStartedActivity();
        assertEquals(MiniDialog.class.getName(), changelog.getComponent().getClassName());
        // The changelog dialog gets its HTML through the "mChangeLogView" extra; the licences use
        // "mSupportView" instead.
        assertEquals(about.getString(R.string.change_log_html_string), changelog.getStringExtra("mChangeLogView"));

        tap(grid, 11);
        assertEquals(about.getString(R.string.source_library_string), shadowOf(about).getNextStartedActivity().getStringExtra("mSupportView"));

        tap(grid, 8);
        assertEquals(AppIntro.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        // Checks the label first, so a reordered grid fails here rather than on the URI.
        assertEquals("Store page", ((TextView) grid.getAdapter().getView(7, null, grid).findViewById(R.id.mIconItemTextView)).getText());
        tap(grid, 7);
        assertEquals("market://details?id=YOUR_APP_PACKAGE_NAME", shadowOf(about).getNextStartedActivity().getDataString());
    }
}
