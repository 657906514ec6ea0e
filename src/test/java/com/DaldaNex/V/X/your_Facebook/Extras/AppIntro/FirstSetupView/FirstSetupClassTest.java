/*
 * Covers the first-setup screen as it opens after the intro. When Done is tapped it stores the
 * chosen view in "SimpleUi", marks "FirstSetupClass" as done with "false", opens SimpleUiActivity
 * or MainActivity to match the choice, and finishes.
 */
package com.DaldaNex.V.X.your_Facebook.Extras.AppIntro.FirstSetupView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities.MainActivity;
import com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities.SimpleUiActivity;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** First setup as SplashScreen opens it while FirstSetupClass is "true". */
@RunWith(RobolectricTestRunner.class)
public class FirstSetupClassTest {

    private PreferenceStore prefs;

    @Before
    public void afterTheIntro() {
        // Fresh defaults plus the intro flag as the intro leaves it, so only the setup step is
        // under test.
        prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        prefs.initialize();
        prefs.putString("AppIntroPref", "false");
    }

    @Test
    public void choosingTheSimpleViewStoresItAndOpensTheSimpleUi() {
        FirstSetupClass setup = Robolectric.buildActivity(FirstSetupClass.class).setup().get();
        // The simple-view option alone starts nothing; the choice is stored and acted on once Done
        // is tapped.
        setup.findViewById(R.id.first_setup_simple_ui).performClick();
        setup.findViewById(R.id.first_setup_done).performClick();
        assertEquals("true", prefs.getString("SimpleUi"));
        assertEquals("false", prefs.getString("FirstSetupClass"));
        assertEquals(SimpleUiActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(setup.isFinishing());
    }

    @Test
    public void keepingTheDefaultOpensTheMainUi() {
        FirstSetupClass setup = Robolectric.buildActivity(FirstSetupClass.class).setup().get();
        setup.findViewById(R.id.first_setup_done).performClick();
        // Without a choice, "SimpleUi" keeps its seeded "false" and the main UI opens.
        assertEquals("false", prefs.getString("SimpleUi"));
        assertEquals(MainActivity.class.getName(), shadowOf(setup).getNextStartedActivity().getComponent().getClassName());
    }
}
