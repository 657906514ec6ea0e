/*
 * Checks that setting up PopUpChatHeadHelperClass ends in a RuntimeException, and names the method
 * of that class that sits closest to the throw point for each FullColoringKey value. An empty key
 * leads to applyColors and "true" leads to setupFab. A second case shows that an intent carrying
 * only CloseActivity, with no OtherUrl link, still reaches applyColors.
 */
package com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal;

import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The pop-up browser, opened as the chat heads open it. Its colours are hidden strings
 * (parseColor("") and parseColor("" + textColor.substring(1))): whichever FullColoringKey holds,
 * the sheet stops at one of them before it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PopUpChatHeadHelperClassTest {

    @Test
    public void hiddenColoursStopThePopUpBeforeItOpens() {
        // Preferences are initialised once; the loop then changes only FullColoringKey between the
        // two setups and reuses one intent.
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        prefs.initialize();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopUpChatHeadHelperClass.class)
                .putExtra("OtherUrl", "http://127.0.0.1:1/page");
        // FullColoringKey unset: parseColor("") in applyColors; "true": parseColor("ffffff") in setupFab.
        String[][] stops = {{"", "applyColors"}, {"true", "setupFab"}};
        // Each pair holds the key value to store and the method name expected on the class's
        // innermost frame; assertThrows accepts any RuntimeException subclass.
        for (String[] stop : stops) {
            prefs.putString("FullColoringKey", stop[0]);
            RuntimeException thrown = assertThrows(RuntimeException.class,
                    () -> Robolectric.buildActivity(PopUpChatHeadHelperClass.class, intent).setup());
            assertEquals(stop[1], firstFrameOf(thrown).getMethodName());
        }
    }

    @Test
    public void anIntentWithoutALinkGetsPastReadingItToTheHiddenColours() {
        PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        prefs.initialize();
        prefs.putString("FullColoringKey", "");
        // The intent has no OtherUrl, yet setup still reaches applyColors, so reading the missing
        // link does not throw first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopUpChatHeadHelperClass.class)
                .putExtra("CloseActivity", true);
        RuntimeException thrown = assertThrows(RuntimeException.class,
                () -> Robolectric.buildActivity(PopUpChatHeadHelperClass.class, intent).setup());
        assertEquals("applyColors", firstFrameOf(thrown).getMethodName());
    }

    /**
     * Walks the stack from the throw point outward and returns the first frame whose class name
     * equals PopUpChatHeadHelperClass exactly, so frames of its nested or anonymous classes are
     * passed over; if there is no such frame, it fails with the original throwable attached.
     */
    private static StackTraceElement firstFrameOf(Throwable thrown) {
        for (StackTraceElement frame : thrown.getStackTrace())
            if (frame.getClassName().equals(PopUpChatHeadHelperClass.class.getName())) return frame;
        throw new AssertionError(thrown);
    }
}
