/*
 * Builds the chat list in the right drawer on its first opening and routes each chat link in it
 * away from the list. With a pager, a link opens FacebookUrlHandler under the MessageSection
 * extra; without one, it loads in the host's mWebViewCore if the host has one. In either case the
 * drawer then closes. setup must be called before opening the drawer does anything.
 */
package com.DaldaNex.V.X.your_Facebook.MainCore.MiniNavigation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal.FacebookUrlHandler;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;


/**
 * The right drawer: the chat list, loaded into the drawer's view the first time it opens; a chat
 * picked there opens in the host's page view (beside a pager of pages: in the messages screen).
 */
public class ChatNavigationHelper extends DrawerLayout.SimpleDrawerListener {
    /**
     * The list's first page. WebView.loadUrl does not pass through shouldOverrideUrlLoading, so
     * this load stays in the list.
     */
    private static final String CHAT_LIST_URL = "https://touch.facebook.com/messages/";
    private final Activity activity;
    private final ViewPager viewPager;
    private final Activity host;
    private final View inflateView;
    private final NavigationView navigationView;
    private final DrawerLayout drawerLayout;
    /**
     * Null until the drawer first opens, and it is kept afterwards, so the list is created and
     * loaded only once.
     */
    private WebView chatList;

    public ChatNavigationHelper(Activity activity, ViewPager viewPager, Activity host, View inflateView,
                                NavigationView navigationView, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.host = host;
        this.inflateView = inflateView;
        this.navigationView = navigationView;
        this.drawerLayout = drawerLayout;
    }

    public void setup() {
        drawerLayout.addDrawerListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onDrawerOpened(View drawerView) {
        // Drawer listeners hear every drawer in the layout, so any drawer other than this
        // navigationView is ignored. A list that already exists is not rebuilt.
        if (drawerView != navigationView || chatList != null) {
            return;
        }
        chatList = new WebView(activity);
        chatList.getSettings().setJavaScriptEnabled(true);
        // Every link tapped in the list is redirected through openChat, and returning true keeps
        // the list itself on its page.
        chatList.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openChat(url);
                return true;
            }
        });
        ((ViewGroup) inflateView).addView(chatList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        chatList.loadUrl(CHAT_LIST_URL);
    }

    private void openChat(String url) {
        // A non-null pager marks the paged screen, so the chat opens as its own screen. Otherwise,
        // the chat loads in the host's page view when one exists, and nothing loads when it does
        // not.
        if (viewPager != null) {
            new ActivityLauncher(activity).launch(FacebookUrlHandler.class, "MessageSection", url,
                    R.anim.push_in_right_animation, R.anim.push_out_right_animation);
        } else if (host.findViewById(R.id.mWebViewCore) != null) {
            ((WebView) host.findViewById(R.id.mWebViewCore)).loadUrl(url);
        }
        // The drawer closes even when no page view took the chat.
        drawerLayout.closeDrawer(navigationView);
    }
}
