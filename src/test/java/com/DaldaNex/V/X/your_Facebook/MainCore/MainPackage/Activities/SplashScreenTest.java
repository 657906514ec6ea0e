/*
 * Starts a fresh SplashScreen from the launcher intent and checks which screen it opens, depending
 * on AppIntroPref, FirstSetupClass and SimpleUi in PreferenceStore. With none of them set it opens
 * AppIntro and writes the default theme values. Each flag set to "false" moves the route one step
 * further, and SimpleUi then chooses between the two main screens.
 */
package com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.DaldaNex.V.X.your_Facebook.Extras.AppIntro.AppIntro;
import com.DaldaNex.V.X.your_Facebook.Extras.AppIntro.FirstSetupView.FirstSetupClass;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** SplashScreen started by the launcher intent, routing by the stored values. */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceStore prefs = new PreferenceStore(app);

    /**
     * Confirms that the manifest's launcher entry is SplashScreen, runs it through setup(),
     * advances the looper one second for the delayed hand-off, and returns the class name of the
     * screen it started.
     */
    private String routed() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartOpensTheIntroWithTheDefaultTheme() {
        // On first start, the splash stores the same colour under MainColorKey and under its
        // backup key, and sets AmoledKey to "false".
        assertEquals(AppIntro.class.getName(), routed());
        assertEquals("#ff2e4976", prefs.getString("MainColorKey"));
        assertEquals("#ff2e4976", prefs.getString("MainColorKey-BackupThemeColorKey"));
        assertEquals("false", prefs.getString("AmoledKey"));
    }

    @Test
    public void afterTheIntroOpensFirstSetup() {
        // AppIntroPref "false" marks the intro as done, so the next stop is first setup.
        prefs.putString("AppIntroPref", "false");
        assertEquals(FirstSetupClass.class.getName(), routed());
    }

    @Test
    public void laterStartsOpenTheUiSimpleUiNames() {
        prefs.putString("AppIntroPref", "false");
        prefs.putString("FirstSetupClass", "false");
        // Each routed() call builds a new SplashScreen, so the two checks read separate
        // started-activity queues; only SimpleUi changes between them.
        prefs.putString("SimpleUi", "true");
        assertEquals(SimpleUiActivity.class.getName(), routed());
        prefs.putString("SimpleUi", "false");
        assertEquals(MainActivity.class.getName(), routed());
    }
}
