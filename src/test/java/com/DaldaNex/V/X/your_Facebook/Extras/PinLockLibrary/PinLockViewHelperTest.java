/*
 * Drives the PIN view helper through its three modes by typing into the inflated input and
 * pressing OK, then reads the title, the preference store and the activity or drawer state. setUp
 * builds a DrawerLayout whose content holds the ViewStub the helper inflates, plus a start-gravity
 * child that the InputIncome mode locks. Each test calls enter in a fixed order, and the order
 * matters: creating and changing a PIN both take the new PIN twice, and a mismatch saves nothing.
 */
package com.DaldaNex.V.X.your_Facebook.Extras.PinLockLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The PIN view as its hosts set it up: in a ViewStub, to create, change or ask for the PIN. */
@RunWith(RobolectricTestRunner.class)
public class PinLockViewHelperTest {
    private Activity activity;
    private DrawerLayout drawer;
    private View drawerView;
    private PreferenceStore prefs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        drawer = new DrawerLayout(activity);
        FrameLayout content = new FrameLayout(activity);
        ViewStub stub = new ViewStub(activity);
        stub.setId(R.id.PinLockViewStub);
        content.addView(stub);
        drawer.addView(content);
        drawerView = new FrameLayout(activity);
        // Gravity.START makes this child a drawer, which the InputIncome test asks
        // getDrawerLockMode about.
        drawer.addView(drawerView, new DrawerLayout.LayoutParams(200, 200, Gravity.START));
        activity.setContentView(drawer);
        prefs = new PreferenceStore(activity);
    }

    /**
     * Each call replaces the input text and presses OK, so one call is one PIN submission.
     */
    private void enter(String pin) {
        ((EditText) activity.findViewById(R.id.PinLock_Input)).setText(pin);
        activity.findViewById(R.id.PinLock_Ok).performClick();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.PinLock_Title)).getText().toString();
    }

    @Test
    public void createPinStoresItAndTurnsSecurityOn() {
        new PinLockViewHelper(activity).setUpPinView(R.id.PinLockViewStub, "Create Pin", null);
        // A two-digit PIN is refused with the short-PIN title, while the four-digit entries below
        // are accepted.
        enter("12");
        assertEquals(activity.getString(R.string.PinLock_short_pin_string), title());
        enter("1234");
        enter("9999");
        assertEquals(activity.getString(R.string.PinLock_pins_differ_string), title());
        // After a mismatch, SecurityKey still reads as an empty string, so security was not turned
        // on.
        assertEquals("", prefs.getString("SecurityKey"));
        // The flow starts over after the mismatch: this entry is the first PIN and the next one
        // confirms it.
        enter("1234");
        enter("1234");
        assertEquals("1234", prefs.getString("PassCodeSave"));
        assertEquals("true", prefs.getString("SecurityKey"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void changePinAsksForTheOldOneFirst() {
        prefs.putString("PassCodeSave", "1234");
        new PinLockViewHelper(activity).setUpPinView(R.id.PinLockViewStub, "Change Pin", null);
        // In change mode the first entry is compared with the saved PassCodeSave, and a wrong one
        // only changes the title.
        enter("5555");
        assertEquals(activity.getString(R.string.PinLock_wrong_pin_string), title());
        enter("1234");
        // Once the old PIN matches, the new PIN is entered and confirmed as in create mode.
        enter("5678");
        enter("5678");
        assertEquals("5678", prefs.getString("PassCodeSave"));
    }

    @Test
    public void inputIncomeLocksUntilTheSavedPin() {
        prefs.putString("PassCodeSave", "4321");
        PinLockViewHelper helper = new PinLockViewHelper(activity);
        // Passing the drawer lets this mode lock it closed while the PIN view shows, whereas the
        // create and change tests pass null.
        helper.setUpPinView(R.id.PinLockViewStub, "InputIncome", drawer);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(drawerView));
        assertEquals(View.GONE, helper.getIconView().getVisibility());
        enter("1111");
        assertFalse(helper.isUnlocked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.PinLockView).getVisibility());
        // Only the saved PIN hides the view and sets the drawer back to unlocked.
        enter("4321");
        assertTrue(helper.isUnlocked());
        assertEquals(View.GONE, activity.findViewById(R.id.PinLockView).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(drawerView));
    }
}
