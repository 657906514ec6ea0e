/*
 * Drives the BaseSettings hub under Robolectric, with a PreferenceStore initialized before the
 * activity is built. One test expects setup to end in an ArrayIndexOutOfBoundsException raised
 * from setPreferenceIcons. The other test catches that same exception so it can still use the
 * half-built activity: it feeds invite results to onActivityResult and reads the toast each one
 * shows.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.ActivitySettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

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
            // Stack frames run from the throw point outward, so the first BaseSettings frame found
            // is the innermost one and library frames are skipped.
            StackTraceElement at = null;
            for (StackTraceElement element : e.getStackTrace()) {
                if (element.getClassName().equals(BaseSettings.class.getName())) {
                    at = element;
                    break;
                }
            }
            assertEquals("setPreferenceIcons", at.getMethodName());
            // The exact source line is pinned as well as the method, so moving code inside
            // setPreferenceIcons changes this assertion even if the exception stays.
            assertEquals(229, at.getLineNumber());
        }
    }

    /** The invite's answer (request 99) comes back to the hub, which tells how many invitations went out. */
    @Test
    public void inviteResultTellsHowManyInvitationsWentOut() {
        new PreferenceStore(RuntimeEnvironment.getApplication()).initialize();
        // The controller is kept in its own variable because setup() throws before it can return,
        // and get() is still needed afterwards.
        ActivityController<BaseSettings> controller = Robolectric.buildActivity(BaseSettings.class);
        try {
            controller.setup();
        } catch (ArrayIndexOutOfBoundsException hiddenIcons) {
            // the hub's helpers are set up before its stop
        }
        // Request code 99 with an array of two invitation ids should give "2 invitations sent",
        // the count being the array's length. A cancelled result with null data must give the
        // no-invitation toast.
        controller.get().onActivityResult(99, Activity.RESULT_OK,
                new Intent().putExtra("com.google.android.gms.appinvite.RESULT_INVITATION_IDS", new String[]{"a", "b"}));
        assertEquals("2 invitations sent", ShadowToast.getTextOfLatestToast());
        controller.get().onActivityResult(99, Activity.RESULT_CANCELED, null);
        assertEquals("No invitation was sent", ShadowToast.getTextOfLatestToast());
    }
}
