/*
 * Drives SimpleUiActivity under Robolectric, where create() is expected to throw an
 * IllegalArgumentException from styleFab, and then exercises the half-built activity that the
 * controller still holds. Each test seeds PreferenceStore values before the start because onCreate
 * reads them: C_User and UserCookie for the signed-in session, NotificationKey for job scheduling
 * and CloseConfirmKey for the exit prompt. After the start, tests call the activity's menu, back
 * and resume callbacks directly. They read the outcomes from Robolectric shadows: the next started
 * activity or service, the latest dialog and broadcasts, and from CookieManager and JobManager.
 */
package com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.webkit.CookieManager;

import com.DaldaNex.V.X.your_Facebook.Extras.MiniChatHead.ChatHeadService;
import com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal.FacebookUrlHandler;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MultiAcc.AccountDatabase;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MultiAcc.NewClient;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MultiAcc.NewClientTest;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Permissions.PermissionController;

import com.evernote.android.job.JobManager;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/**
 * The simple UI's start stops at a hidden resource (the ripple colour's emptied prefix in styleFab);
 * what its onCreate built before that still serves the accounts menu.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleUiActivityTest {
    /**
     * Preference store created and initialised before every test; each test puts its own keys into
     * it before starting the activity, since onCreate reads them.
     */
    private PreferenceStore prefs;

    @Before
    public void setUp() throws Exception {
        // The cookie store is installed first, before the preferences and the activity are built,
        // so the CookieManager calls made by the activity and by the assertions act on it.
        NewClientTest.installCookieStore();
        prefs = new PreferenceStore(RuntimeEnvironment.getApplication());
        prefs.initialize();
    }

    /**
     * Returns the activity after create() has thrown; controller.get() still hands back the
     * instance, so whatever onCreate did before styleFab can be inspected.
     */
    private SimpleUiActivity startUntilTheStop() {
        ActivityController<SimpleUiActivity> controller = Robolectric.buildActivity(SimpleUiActivity.class);
        try {
            controller.create();
            // Reached only if create() completes without throwing, which fails the test so that
            // the helper's premise is checked again whenever the activity changes.
            fail("the hidden ripple colour prefix no longer stops the start");
        } catch (IllegalArgumentException stop) {
            // Both the message and a styleFab frame somewhere in the stack must match; an
            // IllegalArgumentException thrown from anywhere else fails here instead of yielding a
            // half-built activity.
            assertEquals("Unknown color", stop.getMessage());
            assertTrue(Arrays.stream(stop.getStackTrace()).anyMatch(frame -> frame.getMethodName().equals("styleFab")));
        }
        return controller.get();
    }

    @Test
    public void startBuildsTheShellThenStopsAtTheFabColours() {
        SimpleUiActivity activity = startUntilTheStop();
        // With no C_User stored, the toolbar carries the LoginWithFacebook title, and the same
        // toolbar is found inside the navigation drawer layout, which shows the content view was
        // set before the throw.
        Toolbar toolbar = activity.findViewById(R.id.mToolbar);
        assertEquals(activity.getString(R.string.LoginWithFacebook), toolbar.getTitle().toString());
        assertSame(toolbar, activity.findViewById(R.id.Navigation_DrawerLayout).findViewById(R.id.mToolbar));
    }

    @Test
    public void signedInStartSchedulesTheNotificationCheck() {
        // C_User makes the start count as signed in and NotificationKey "true" enables checks;
        // exactly one request under NOTIFICATION_JOB_TAG must be scheduled before the throw.
        prefs.putString("C_User", "1001");
        prefs.putString("NotificationKey", "true");
        startUntilTheStop();
        assertEquals(1, JobManager.instance().getAllJobRequestsForTag(UiHelper.NOTIFICATION_JOB_TAG).size());
    }

    @Test
    public void accountsMenuAddsAnAccountAndRestoresTheSessionOnReturn() {
        prefs.putString("C_User", "1001");
        prefs.putString("UserCookie", "c_user=1001; xs=first");
        SimpleUiActivity activity = startUntilTheStop();
        // The stored client mirrors the signed-in values, with the same id 1001 and the same
        // cookie string as UserCookie.
        new AccountDatabase(activity, "MiniDB.sqlite", null, 1).insertClient("1001", "Ann Example", "a", "c", "c_user=1001; xs=first");

        // With one stored client, the accounts item shows a list of two rows; clicking row 1
        // starts NewClient, sets needsAccountRefresh and clears the Facebook cookie.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.multi_acc));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getCount());
        shadowOf(dialog.getListView()).performItemClick(1);
        assertEquals(NewClient.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.needsAccountRefresh);
        assertNull(CookieManager.getInstance().getCookie("https://.facebook.com/"));

        // Back from NewClient: the current account's session is put back and the accounts are offered again
        activity.onResume();
        // onResume, with needsAccountRefresh set, writes the UserCookie value back into
        // CookieManager.
        assertTrue(CookieManager.getInstance().getCookie("https://.facebook.com/").contains("c_user=1001"));
        // The accounts list is shown again only after a delay, so the looper is advanced one
        // second before the latest dialog is read; this time it has one row.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, again.getListView().getCount());
    }
    @Test
    public void backTwiceAsksBeforeLeavingAndYesGoesHome() {
        // With CloseConfirmKey "true", the first back press shows no dialog and only the second
        // shows the exit prompt; its positive button, once the looper runs, starts an ACTION_MAIN
        // intent in CATEGORY_HOME.
        prefs.putString("CloseConfirmKey", "true");
        SimpleUiActivity activity = startUntilTheStop();
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        activity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void chatBubbleMenuStartsTheChatHeadsWhenOverlaysAreAllowed() {
        // Overlay permission is not granted by default, so the first selection starts
        // PermissionController; once ShadowSettings allows overlays, the same item starts
        // ChatHeadService instead.
        SimpleUiActivity activity = startUntilTheStop();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.mChatBubbleMenuItem));
        assertEquals(PermissionController.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ShadowSettings.setCanDrawOverlays(true);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.mChatBubbleMenuItem));
        assertEquals(ChatHeadService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // One second later, the last broadcast sent must be BubbleNotification with IDWrapper set
        // to MessageChatList.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent bubble = sent.get(sent.size() - 1);
        assertEquals("BubbleNotification", bubble.getAction());
        assertEquals("MessageChatList", bubble.getStringExtra("IDWrapper"));
    }
    @Test
    public void menuShowsItsItemsAndOpensMoreSettingsAndTheMessagesScreen() {
        SimpleUiActivity activity = startUntilTheStop();
        // The activity inflates and prepares a plain MenuBuilder itself; with no C_User stored,
        // the accounts item is hidden while more_settings stays visible.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.multi_acc).isVisible());
        assertTrue(menu.findItem(R.id.more_settings).isVisible());

        // More settings opens a two-row list dialog, and the external-open item starts
        // FacebookUrlHandler with a MessageSection extra.
        activity.onOptionsItemSelected(menu.findItem(R.id.more_settings));
        assertEquals(2, ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount());
        activity.onOptionsItemSelected(menu.findItem(R.id.mExternalOpenMenuItem));
        Intent messages = shadowOf(activity).getNextStartedActivity();
        assertEquals(FacebookUrlHandler.class.getName(), messages.getComponent().getClassName());
        assertTrue(messages.hasExtra("MessageSection"));
    }
}
