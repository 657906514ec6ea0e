package com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.MotionEvent;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.Extras.Notification.MiniService;
import com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Fragment.MainFragment;
import com.DaldaNex.V.X.your_Facebook.MainCore.ViewPagerAdapter.MiniViewPager;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.evernote.android.job.JobManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final PreferenceStore prefs = new PreferenceStore(RuntimeEnvironment.getApplication());

    // SplashScreen's route when neither intro, setup nor the simple UI is chosen; the activity it starts
    // builds its tabs and the swipe setting, up to the pages themselves.
    @Test
    public void splashScreenRoutesToTheTabbedUi() {
        prefs.putString("AppIntroPref", "false");
        prefs.putString("FirstSetupClass", "false");
        prefs.putString("SimpleUi", "false");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).create().start().resume().get();
        TabLayout tabs = main.findViewById(R.id.mTabLayout);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Messages", ((TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.TabTitle)).getText());
        assertEquals("https://touch.facebook.com/", main.getHomeUrl(0));
    }

    // Swiping between pages only when EnableSwipesBetweenKey is "true".
    @Test
    public void swipingBetweenPagesFollowsTheSetting() {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        MiniViewPager pager = Robolectric.buildActivity(MainActivity.class).create().get().findViewById(R.id.mViewPager);
        assertFalse(pager.onTouchEvent(down));

        prefs.putString("EnableSwipesBetweenKey", "true");
        pager = Robolectric.buildActivity(MainActivity.class).create().get().findViewById(R.id.mViewPager);
        assertTrue(pager.onTouchEvent(down));
    }

    // Where the main UI stops: showing the pager creates the first MainFragment, whose FAB set-up parses
    // the colour "" + TextColorKey.substring(1) (MainFragment setupFab, a hidden literal).
    @Test
    public void aPageStopsAtTheHiddenRippleColour() {
        prefs.initialize();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create().start().resume();
        IllegalArgumentException stop = assertThrows(IllegalArgumentException.class, () -> {
            controller.visible();
            ShadowLooper.idleMainLooper();
        });
        boolean inSetupFab = false;
        for (StackTraceElement line : stop.getStackTrace()) {
            inSetupFab |= line.getClassName().equals(MainFragment.class.getName()) && line.getMethodName().equals("setupFab");
        }
        assertTrue(inSetupFab);
    }

    // The system destroys the tabbed UI without finishing it (the first half of a recreate, e.g. on a change of
    // language): its pages detach, and the app is not closed.
    @Test
    public void pagesDetachingFromAnUnfinishedTabbedUiKeepTheApp() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MiniViewPager pager = controller.get().findViewById(R.id.mViewPager);
        pager.getAdapter().instantiateItem(pager, 0);            // the pager adds its first page
        pager.getAdapter().finishUpdate(pager);
        controller.destroy();
        assertFalse(controller.get().isFinishing());
    }

    // The first sign-in ends chat heads for this run and restarts the app through ActivityHandler.
    @Test
    public void firstLoginWelcomesAndRestarts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
        main.onFirstLogin();
        assertFalse(main.isChatHeadEnabled());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityHandler.class.getName(), restart.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    // Signed in with a check on, the first check is scheduled; a running check service pauses while the
    // tabbed UI is in front and goes on when it leaves.
    @Test
    public void notificationChecksAreScheduledAndHandedOver() {
        prefs.putString("C_User", "1001");
        prefs.putString("MessagesKey", "true");
        JobManager.instance().cancelAllForTag(UiHelper.NOTIFICATION_JOB_TAG);   // android-job keeps one manager per process
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(UiHelper.NOTIFICATION_JOB_TAG).size());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(RuntimeEnvironment.getApplication(), MiniService.class);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        controller.start().resume();
        assertEquals("false", prefs.getString("CheckIfIsActiveService"));
        controller.pause();
        assertEquals("true", prefs.getString("CheckIfIsActiveService"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("Stop", sent.get(sent.size() - 2).getStringExtra("NotificationSection"));
        assertEquals("Resume", sent.get(sent.size() - 1).getStringExtra("NotificationSection"));
    }
}
