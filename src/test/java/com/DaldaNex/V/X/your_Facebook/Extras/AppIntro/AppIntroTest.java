/*
 * Runs the seven-slide intro on fresh preferences and checks where finishing leads. On a first
 * start the intro stores "AppIntroPref" as "false" and opens FirstSetupClass. After setup it opens
 * the UI that the "SimpleUi" preference names. When the flag was already "false" it only closes.
 * The seventh slide requests the permissions the app declares, and the skip button does nothing
 * before the last slide.
 */
package com.DaldaNex.V.X.your_Facebook.Extras.AppIntro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.support.v4.view.ViewPager;

import com.DaldaNex.V.X.your_Facebook.Extras.AppIntro.FirstSetupView.FirstSetupClass;
import com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities.SimpleUiActivity;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The intro as SplashScreen opens it on a fresh install (after PreferenceStore.initialize) and as About replays it. */
@RunWith(RobolectricTestRunner.class)
public class AppIntroTest {

    /**
     * A fresh store for each test, reset by initialize in freshInstall.
     */
    private PreferenceStore prefs;

    @Before
    public void freshInstall() {
        prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        prefs.initialize();
    }

    /**
     * Moves from slide 0 to slide 6 with six Next taps, idles so the pager settles, then presses
     * the skip button, which acts as Done on the last slide.
     */
    private AppIntro finishOnLastSlide() {
        AppIntro intro = Robolectric.buildActivity(AppIntro.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.vp_pager);
        // The adapter has seven pages, so the loop bound of 7 and the expected index 6 both depend
        // on this count.
        assertEquals(7, pager.getAdapter().getCount());
        for (int page = 1; page < 7; page++) {
            intro.findViewById(R.id.ivNext).performClick();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(6, pager.getCurrentItem());
        intro.findViewById(R.id.btn_skip).performClick();
        return intro;
    }

    /** The next screen started, past the permission request of the seventh slide. */
    private static Intent nextScreen(AppIntro intro) {
        Intent next;
        // Started intents with no component, such as the one left by the permission request on the
        // seventh slide, are skipped until a named screen or null turns up.
        do {
            next = shadowOf(intro).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    @Test
    public void doneOnFirstStartStoresTheFlagAndGoesOnToFirstSetup() {
        AppIntro intro = finishOnLastSlide();
        // "false" records that the intro is done; initialize seeds it as "true" (see the skip
        // test).
        assertEquals("false", prefs.getString("AppIntroPref"));
        assertEquals(FirstSetupClass.class.getName(), nextScreen(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void doneAfterFirstSetupGoesToTheUiTheSettingsName() {
        // Preferences as first setup leaves them after the simple view is chosen.
        prefs.putString("FirstSetupClass", "false");
        prefs.putString("SimpleUi", "true");
        AppIntro intro = finishOnLastSlide();
        assertEquals(SimpleUiActivity.class.getName(), nextScreen(intro).getComponent().getClassName());
    }

    @Test
    public void replayedFromAboutItOnlyCloses() {
        prefs.putString("AppIntroPref", "false");
        AppIntro intro = finishOnLastSlide();
        // With the intro already done, finishing starts no screen and only closes the intro.
        assertNull(nextScreen(intro));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void theSeventhSlideAsksForTheDeclaredPermissions() {
        PermissionInfo storage = new PermissionInfo();  // as the device's framework defines it
        storage.name = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        storage.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
        // Registers the permission with dangerous protection, so the package manager reports it as
        // one to request at run time.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(storage);
        AppIntro intro = Robolectric.buildActivity(AppIntro.class).setup().get();
        ((ViewPager) intro.findViewById(R.id.vp_pager)).setCurrentItem(6);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(Arrays.asList(shadowOf(intro).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }

    @Test
    public void skipBeforeTheLastSlideDoesNothing() {
        AppIntro intro = Robolectric.buildActivity(AppIntro.class).setup().get();
        // On slide 0 the skip button changes no preference and starts no screen.
        intro.findViewById(R.id.btn_skip).performClick();
        assertEquals("true", prefs.getString("AppIntroPref"));
        assertNull(nextScreen(intro));
    }
}
