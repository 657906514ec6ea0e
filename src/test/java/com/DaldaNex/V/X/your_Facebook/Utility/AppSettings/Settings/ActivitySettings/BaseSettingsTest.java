package com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.ActivitySettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Intent;

import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseSettingsTest {

    /** The hub stops while it opens: its icon ids are hidden (iconResIds = {}), so the first icon lookup fails. */
    @Test
    public void stopsAtTheHiddenIcons() {
        new PreferenceStore(RuntimeEnvironment.getApplication()).initialize();
        try {
            Robolectric.buildActivity(BaseSettings.class, new Intent(RuntimeEnvironment.getApplication(), BaseSettings.class)).setup();
            fail("the hidden icon array held an icon");
        } catch (ArrayIndexOutOfBoundsException e) {
            StackTraceElement at = null;
            for (StackTraceElement element : e.getStackTrace()) {
                if (element.getClassName().equals(BaseSettings.class.getName())) {
                    at = element;
                    break;
                }
            }
            assertEquals("setPreferenceIcons", at.getMethodName());
            assertEquals(229, at.getLineNumber());
        }
    }
}
