/*
 * Checks that the restart activity, launched with or without the EXIT extra, starts the splash
 * screen in a cleared task and finishes itself. Both tests share restartsThroughTheStart, which
 * builds the activity through setup and reads the one intent it started.
 */
package com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The restart, as CustomizationSettings (extra "EXIT") and SimpleUiActivity (none) start it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityHandlerTest {

    private void restartsThroughTheStart(Intent launching) {
        // setup runs create, start and resume, so a restart done in any of those callbacks has
        // already happened.
        ActivityHandler handler = Robolectric.buildActivity(ActivityHandler.class, launching).setup().get();
        Intent next = shadowOf(handler).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set so the splash screen starts in a fresh task without
        // the old screens.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(handler.isFinishing());
    }

    @Test
    public void restartsWithExit() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityHandler.class);
        // The CLEAR_TOP flag and the EXIT extra match the settings screen's launch, and the
        // outcome must equal the bare intent's below.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("EXIT", true);
        restartsThroughTheStart(intent);
    }

    @Test
    public void restartsWithoutExit() {
        restartsThroughTheStart(new Intent(RuntimeEnvironment.getApplication(), ActivityHandler.class));
    }
}
