/*
 * Checks, under Robolectric, that the floating menu button inflated from the host's ViewStub opens
 * its menu on a click, and that the photo item then starts the composer screen with a URL extra.
 * The test builds a real layout around the stub and drives the clicks, draining the main looper
 * between them. It then reads the started intent back from the activity's shadow.
 */
package com.DaldaNex.V.X.your_Facebook.Extras.OreoMenuButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal.UrlHandlerForOreoButton;
import com.DaldaNex.V.X.your_Facebook.R;
import com.github.clans.fab.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The floating menu button in the host's ViewStub: it opens the menu, whose items open the composer card. */
@RunWith(RobolectricTestRunner.class)
public class OreoMenuButtonManagerTest {

    @Test
    public void buttonOpensTheMenuAndAnItemOpensTheComposer() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        ViewStub stub = new ViewStub(activity);
        // The stub gets the id the host layouts use for it, while the manager is handed the stub
        // object itself.
        stub.setId(R.id.mOreoViewStub);
        root.addView(stub);
        activity.setContentView(root);

        OreoMenuButtonManager manager = new OreoMenuButtonManager(activity, stub);
        manager.inflate();
        assertFalse(manager.getMenu().isOpened());
        manager.getButton().performClick();
        // Idling the main looper runs whatever the click posted before isOpened is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.getMenu().isOpened());

        // Items are matched by their label text rather than by position, and only the photo item
        // is clicked.
        for (int i = 0; i < manager.getMenu().getChildCount(); i++) {
            View child = manager.getMenu().getChildAt(i);
            if (child instanceof FloatingActionButton
                    && activity.getString(R.string.OreoPhoto).equals(((FloatingActionButton) child).getLabelText())) {
                child.performClick();
            }
        }
        // getNextStartedActivity returns null if no item was clicked or nothing was started, so a
        // missed label fails on the next line.
        Intent composer = shadowOf(activity).getNextStartedActivity();
        assertEquals(UrlHandlerForOreoButton.class.getName(), composer.getComponent().getClassName());
        assertEquals("https://m.facebook.com/", composer.getStringExtra("PhotoButton"));
    }
}
