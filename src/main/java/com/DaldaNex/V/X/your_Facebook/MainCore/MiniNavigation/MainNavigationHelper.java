/*
 * Wires the left drawer: a toggle on the toolbar, header views filled from stored account values,
 * and item selection. Each item's position in the ids array in onNavigationItemSelected is also
 * its pager position and its index into PAGES. A selection moves the pager when there is one, or
 * otherwise loads the matching address into the host's mWebViewCore if that view exists, and then
 * always closes the drawer.
 */
package com.DaldaNex.V.X.your_Facebook.MainCore.MiniNavigation;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The left drawer: its toggle on the toolbar, the account header (name, picture, cover) and the page
 * items, which open their page in the host's page view (or the pager's page of the same place).
 */
public class MainNavigationHelper implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * The order must match the ids array in onNavigationItemSelected and the pager's page order:
     * index 0 is the feed and index 3 is friend requests.
     */
    private static final String[] PAGES = {"https://touch.facebook.com/", "https://touch.facebook.com/messages/",
            "https://touch.facebook.com/notifications.php", "https://touch.facebook.com/friends/center/requests/"};
    private final Activity activity;
    private final ViewPager viewPager;
    private final Activity host;
    private final View firstHeader, secondNav;
    private final NavigationView navigationView;
    private final DrawerLayout drawerLayout;
    private final PreferenceStore prefs;

    public MainNavigationHelper(Activity activity, ViewPager viewPager, Activity host, View firstHeader, View secondNav,
                                NavigationView navigationView, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.viewPager = viewPager;
        this.host = host;
        this.firstHeader = firstHeader;
        this.secondNav = secondNav;
        this.navigationView = navigationView;
        this.drawerLayout = drawerLayout;
        this.prefs = new PreferenceStore(activity);
    }

    public void setup(Toolbar toolbar) {
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar,
                R.string.OpenDrawer, R.string.CloseDrawer);
        drawerLayout.addDrawerListener(toggle);
        // syncState sets the toggle icon to the drawer's current open or closed state, so it shows
        // correctly from the start.
        toggle.syncState();

        // The header comes in the layout as a child of the drawer; it goes above the items
        final View header = (View) firstHeader.getParent();
        // The header is moved only while it is still a direct child of the drawer. A second call
        // to setup finds it already in the header area and leaves it there.
        if (header.getParent() == navigationView) {
            navigationView.removeView(header);
            navigationView.addHeaderView(header);
        }

        // The same stored name fills both header views.
        final String name = prefs.getString("ClientName");
        ((TextView) firstHeader.findViewById(R.id.First_View_Header_ClientName)).setText(name);
        ((TextView) secondNav.findViewById(R.id.Header_ClientName)).setText(name);
        // The profile and cover pictures load only when their stored value is neither "" nor the
        // "Error" marker; otherwise the image view keeps what it has.
        showImage(secondNav.findViewById(R.id.Header_Profile_ClientImageView), prefs.getString("ClientImgSrc"));
        showImage(secondNav.findViewById(R.id.Header_Cover_ClientImageView), prefs.getString("ClientCoverSrc"));
        navigationView.setNavigationItemSelectedListener(this);
    }

    private void showImage(SimpleDraweeView view, String url) {
        if (!url.equals("") && !url.equals("Error")) {
            view.setImageURI(url);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // ids[i] matches PAGES[i] and pager page i. For example, NavNotifications is index 2, so
        // it selects pager item 2 or loads notifications.php.
        final int[] ids = {R.id.NavNewsFeed, R.id.NavMessages, R.id.NavNotifications, R.id.NavFriendRequests};
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == item.getItemId()) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(i);
                } else if (host.findViewById(R.id.mWebViewCore) != null) {
                    ((WebView) host.findViewById(R.id.mWebViewCore)).loadUrl(PAGES[i]);
                }
            }
        }
        // Returning true marks the item as selected even when it matched no id, and the drawer
        // closes in every case.
        drawerLayout.closeDrawer(navigationView);
        return true;
    }
}
