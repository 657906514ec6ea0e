package com.DaldaNex.V.X.your_Facebook.Extras.MiniChatHead;

import android.view.View;

/**
 * The header of one chat head: ChatHeadChromeClient shows the titles the page reports here, and
 * hides the header view when the page asks for it.
 */
public interface ChatHeadListener {

    View getHeaderView();

    void setMainTitle(String title);

    void setSubTitle(String subTitle);
}
