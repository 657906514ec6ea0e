package com.DaldaNex.V.X.your_Facebook.MainCore.MiniNavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The two drawers, set up with the views the simple UI hands them. */
@RunWith(RobolectricTestRunner.class)
public class NavigationHelpersTest {
    private AppCompatActivity activity;
    private DrawerLayout drawer;
    private WebView page;
    private Toolbar toolbar;
    private NavigationView mainNav, chatNav;
    private FrameLayout chatInflateView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new PreferenceStore(activity).putString("ClientName", "Ann Example");
        drawer = new DrawerLayout(activity);
        LinearLayout content = new LinearLayout(activity);
        toolbar = new Toolbar(activity);
        content.addView(toolbar);
        page = new WebView(activity);
        page.setId(R.id.mWebViewCore);
        content.addView(page);
        drawer.addView(content, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mainNav = new NavigationView(activity);
        mainNav.inflateHeaderView(R.layout.main_navigation_header);
        mainNav.inflateMenu(R.menu.main_navigation_menu);
        drawer.addView(mainNav, new DrawerLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.START));
        chatNav = new NavigationView(activity);
        chatInflateView = new FrameLayout(activity);
        chatNav.addView(chatInflateView);
        drawer.addView(chatNav, new DrawerLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT, GravityCompat.END));
        activity.setContentView(drawer);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainDrawerShowsTheAccountAndOpensItsPages() {
        View header = mainNav.getHeaderView(0);
        new MainNavigationHelper(activity, null, activity, header.findViewById(R.id.FirstView_MainNavigationView),
                header.findViewById(R.id.Second_MainNavigationView), mainNav, drawer).setup(toolbar);
        assertEquals("Ann Example", ((TextView) header.findViewById(R.id.First_View_Header_ClientName)).getText().toString());
        assertEquals("Ann Example", ((TextView) header.findViewById(R.id.Header_ClientName)).getText().toString());

        mainNav.getMenu().performIdentifierAction(R.id.NavMessages, 0);
        assertEquals("https://touch.facebook.com/messages/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void chatDrawerLoadsTheChatListOnceAndOpensAChatInThePage() {
        new ChatNavigationHelper(activity, null, activity, chatInflateView, chatNav, drawer, toolbar).setup();
        assertEquals(0, chatInflateView.getChildCount());
        drawer.openDrawer(chatNav, false);
        shadowOf(Looper.getMainLooper()).idle();
        WebView chatList = (WebView) chatInflateView.getChildAt(0);
        assertEquals("https://touch.facebook.com/messages/", shadowOf(chatList).getLastLoadedUrl());

        String chat = "https://touch.facebook.com/messages/read/?tid=1";
        assertTrue(shadowOf(chatList).getWebViewClient().shouldOverrideUrlLoading(chatList, chat));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(chat, shadowOf(page).getLastLoadedUrl());
    }
}
