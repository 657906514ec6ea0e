/*
 * Checks that the promo screen, started from the intent that UiHelper.showPromo sends, fails while
 * it is created, with the first frame in PromoteOtherApps being applyTheme at a fixed source line.
 */
package com.DaldaNex.V.X.your_Facebook.Productivity.HomePromote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromoteOtherAppsTest {

    /** The screen stops where its colours are hidden: Color.parseColor("") in applyTheme. */
    @Test
    public void stopsAtTheHiddenColour() {
        // A plain activity serves as the launcher; preferences are initialized before showPromo
        // runs.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new PreferenceStore(host).initialize();
        new UiHelper(host).showPromo();
        // The intent showPromo started is used as is to build the promo screen.
        Intent intent = shadowOf(host).getNextStartedActivity();
        try {
            Robolectric.buildActivity(PromoteOtherApps.class, intent).setup();
            fail("the hidden colour parsed");
        } catch (StringIndexOutOfBoundsException e) {
            // Finds the first stack frame inside PromoteOtherApps; if there is none, at stays null
            // and the next line fails with a NullPointerException.
            StackTraceElement at = null;
            for (StackTraceElement element : e.getStackTrace()) {
                if (element.getClassName().equals(PromoteOtherApps.class.getName())) {
                    at = element;
                    break;
                }
            }
            // Both the method name and the source line of that frame are pinned.
            assertEquals("applyTheme", at.getMethodName());
            assertEquals(62, at.getLineNumber());
        }
    }
}
