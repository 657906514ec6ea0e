/*
 * Tests the floating chat heads. After ChatHeadService starts, a "BubbleNotification" broadcast
 * carrying a type ("IDWrapper") and a page URL ("MiniServiceUrl") adds a head to the active
 * arrangement. Tapping a head opens a ChatHeadFragment with a WebView on that page. Alerts from
 * the page set the title or trigger an upload hand-off. Links that leave the page minimize the
 * heads and open PopUpChatHeadHelperClass. The service stops itself when it may not draw overlays.
 */
package com.DaldaNex.V.X.your_Facebook.Extras.MiniChatHead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.Extras.MiniChatHead.LibraryFramework.ui.ChatHeadFragment;
import com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal.PopUpChatHeadHelperClass;
import com.DaldaNex.V.X.your_Facebook.R;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

/** The chat heads, started as SimpleUiActivity starts them: the service, then "BubbleNotification". */
@RunWith(RobolectricTestRunner.class)
public class ChatHeadServiceTest {

    /**
     * The page is never fetched; assertions compare only the URL the WebView was asked to load and
     * the URLs passed on in intents.
     */
    private static final String PAGE = "http://127.0.0.1:1/messages/read/?tid=1";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Overlays are allowed by default; the last test turns them off to check the service
        // stops.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private ChatHeadService startWithHead(String type, String url) {
        // Runs create and then onStartCommand before any broadcast is sent, so the foreground
        // notice is posted when the head arrives.
        ChatHeadService service = Robolectric.buildService(ChatHeadService.class).create().startCommand(0, 1).get();
        app.sendBroadcast(new Intent("BubbleNotification").putExtra("IDWrapper", type).putExtra("MiniServiceUrl", url));
        // Broadcasts are delivered on the main looper, so idling is what makes the head appear.
        ShadowLooper.idleMainLooper();
        return service;
    }

    private static ViewGroup row(ChatHeadService service) {
        // While the heads are minimized the arrangement is the row of heads; after a head is
        // opened, the same call returns the ChatHeadFragment.
        return (ViewGroup) service.getChatHeadManager().getActiveArrangement();
    }

    /**
     * Depth-first search that returns the first view of the given type, or null when none exists.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void bubbleNotificationAddsAHeadWithItsPageAndTitle() {
        ChatHeadService service = startWithHead("MessageChatList", PAGE);
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        ViewGroup row = row(service);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(1, row.getChildCount());
        assertEquals("MessageChatList", service.getChatHeadType());

        row.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(service.isChatHeadOpen());
        ChatHeadFragment fragment = (ChatHeadFragment) service.getChatHeadManager().getActiveArrangement();
        WebView page = find(fragment, WebView.class);
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());

        // The page reports its title through an alert; the header and the head show it.
        shadowOf(page).getWebChromeClient().onJsAlert(page, PAGE, "MainTitle: Alice", new JsResult(r -> { }));
        // The title is applied after a delay, hence the 600 ms idle.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals("Alice", ((TextView) fragment.findViewById(R.id.chat_head_title)).getText().toString());
        // The head shows the title's first letter: "Alice" gives "A".
        assertEquals("A", ((TextView) row.getChildAt(0)).getText().toString());

        // The same conversation again is no second head.
        app.sendBroadcast(new Intent("BubbleNotification").putExtra("IDWrapper", "MessageChatList").putExtra("MiniServiceUrl", PAGE));
        ShadowLooper.idleMainLooper();
        // A broadcast with the same type and URL reuses the existing head, so the count stays 1.
        assertEquals(1, row.getChildCount());
    }

    @Test
    public void tapOnAHeadClosesThePopUpBrowserAndTogglesTheHead() {
        List<Intent> received = new ArrayList<>();
        // Catches what the service sends on the "PopUpChatHeadHelperClass" action, to check that
        // opening a head asks the pop-up browser to close.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter("PopUpChatHeadHelperClass"));
        ChatHeadService service = startWithHead("ChatBuddyList", PAGE);
        View head = row(service).getChildAt(0);

        head.performClick();
        ShadowLooper.idleMainLooper();
        // The first tap opens the head and sends exactly one broadcast carrying "CloseActivity";
        // the second tap toggles the head shut.
        assertEquals(1, received.size());
        assertTrue(received.get(0).hasExtra("CloseActivity"));
        assertTrue(service.isChatHeadOpen());

        head.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(service.isChatHeadOpen());
    }

    @Test
    public void linkOutOfAConversationMinimizesAndOpensThePopUpBrowser() {
        assertOutsideLinkOpensInThePopUp("MessageChatList");
    }

    @Test
    public void outsideLinkOfABuddyListHeadOpensAsAnOtherUrl() {
        assertOutsideLinkOpensInThePopUp("ChatBuddyList");
    }

    /**
     * Shared by both head types. Any URL other than the head's page returns true, so the WebView
     * does not load it; the heads minimize, and the pop-up starts from the application with the
     * link in "OtherUrl".
     */
    private void assertOutsideLinkOpensInThePopUp(String type) {
        ChatHeadService service = startWithHead(type, PAGE);
        row(service).getChildAt(0).performClick();
        WebView page = find(service.getChatHeadManager().getActiveArrangement(), WebView.class);

        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:1/other"));
        assertFalse(service.isChatHeadOpen());
        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertEquals(PopUpChatHeadHelperClass.class.getName(), popUp.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/other", popUp.getStringExtra("OtherUrl"));
    }

    @Test
    public void uploadCallHidesTheHeadsAndOpensTheConversationInThePopUp() {
        ChatHeadService service = startWithHead("MessageChatList", PAGE);
        ViewGroup row = row(service);
        row.getChildAt(0).performClick();
        WebView page = find(service.getChatHeadManager().getActiveArrangement(), WebView.class);

        // The "Upload Call:Green Light" alert closes the head and hides the row at once. The
        // pop-up is started after a delay, hence the idle, and it receives the conversation URL
        // under "UploadCommandoBubbleChat".
        shadowOf(page).getWebChromeClient().onJsAlert(page, PAGE, "Upload Call:Green Light", new JsResult(r -> { }));
        assertFalse(service.isChatHeadOpen());
        assertEquals(View.GONE, row.getVisibility());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        Intent popUp = shadowOf(app).getNextStartedActivity();
        assertEquals(PAGE, popUp.getStringExtra("UploadCommandoBubbleChat"));
    }

    @Test
    public void withoutTheOverlayPermissionTheServiceStops() {
        // Without the overlay permission, create alone makes the service stop itself; destroy then
        // tears down the controller.
        ShadowSettings.setCanDrawOverlays(false);
        ServiceController<ChatHeadService> controller = Robolectric.buildService(ChatHeadService.class).create();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
    }
}
