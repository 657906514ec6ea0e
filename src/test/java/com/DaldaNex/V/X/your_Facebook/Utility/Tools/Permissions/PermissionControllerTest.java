/*
 * Tests PermissionController, the screen that asks for one permission and then closes. The helper
 * builds its intent with an extra whose name and value are both the permission's short name. One
 * case asks for a permission and finishes on the answer, one finishes at once when the permission
 * is already held, and one opens the overlay settings page and finishes on the result.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.Tools.Permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

/** The permission screen as the pages start it before a file chooser, a location prompt or the video overlay. */
@RunWith(RobolectricTestRunner.class)
public class PermissionControllerTest {

    private static Intent intent(String name) {
        // The screen turns the short name into the full one: "ACCESS_FINE_LOCATION" becomes
        // "android.permission.ACCESS_FINE_LOCATION" in the request.
        return new Intent(RuntimeEnvironment.getApplication(), PermissionController.class).putExtra(name, name);
    }

    @Test
    public void asksForTheNamedPermissionAndClosesOnTheAnswer() {
        PermissionController screen = Robolectric.buildActivity(PermissionController.class, intent("ACCESS_FINE_LOCATION")).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, asked.requestedPermissions);
        assertTrue(!screen.isFinishing());
        // The screen stays open while the request is pending and finishes once it receives an
        // answer.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closesAtOnceWhenAlreadyGranted() {
        // Granting beforehand means no request is made at all, and the screen finishes during
        // setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA");
        PermissionController screen = Robolectric.buildActivity(PermissionController.class, intent("CAMERA")).setup().get();
        assertEquals(null, shadowOf(screen).getLastRequestedPermission());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void opensTheOverlaySettingAndClosesWhenBack() {
        // With overlay drawing refused, the screen sends the user to the overlay settings page for
        // its own package and waits for that result.
        ShadowSettings.setCanDrawOverlays(false);
        PermissionController screen = Robolectric.buildActivity(PermissionController.class, intent("DIALOG_OVERLAY_PERMISSION")).setup().get();
        ShadowActivity.IntentForResult opened = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.intent.getAction());
        assertEquals("package:" + screen.getPackageName(), opened.intent.getDataString());
        // Returning from the settings page with any result closes the screen; RESULT_OK is used
        // here.
        shadowOf(screen).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }
}
