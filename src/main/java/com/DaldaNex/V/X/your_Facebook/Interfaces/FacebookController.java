package com.DaldaNex.V.X.your_Facebook.Interfaces;

import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;

import com.DaldaNex.V.X.your_Facebook.Extras.OreoMenuButton.OreoMenuButtonManager;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Connection.ConnectionHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.UploadHelper.FileUploadHelper;

// The host of the main UI pages (MainActivity), as MainFragment, MiniWebViewClient and MiniWebChromeClient call it.
public interface FacebookController {

    // Page state
    void setLoading(boolean loading);

    boolean isLoading();

    void setCurrentUrl(String url);

    String getCurrentUrl(boolean mobileHost);

    String getHomeUrl(int mode);

    // Views of the host
    AppBarLayout getAppBarLayout();

    DrawerLayout getDrawer();

    SwipeRefreshLayout getErrorLayout();

    ConnectionHelper getConnectionHelper();

    void updateBadge(boolean show, int index, String count);

    // Floating menu button ("chat heads")
    OreoMenuButtonManager getChatHeads();

    boolean isChatHeadEnabled();

    void startChatHeads();

    void launchChatHead(String idWrapper, String url);

    // Account
    void saveAccount(String url, String cookie, boolean desktopMode);

    void onFirstLogin();

    // Uploads
    boolean isUploadReady();

    void setUploadReady(boolean ready);

    String getUploadType(boolean kitKat);

    FileUploadHelper getUploadHelper();
}
