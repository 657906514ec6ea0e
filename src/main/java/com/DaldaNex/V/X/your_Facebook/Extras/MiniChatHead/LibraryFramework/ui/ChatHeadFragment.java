package com.DaldaNex.V.X.your_Facebook.Extras.MiniChatHead.LibraryFramework.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The open arrangement of the chat heads: a window that shows the page of the selected head.
 * While it is shown, ChatHeadManager.getActiveArrangement() returns it.
 */
public class ChatHeadFragment extends FrameLayout {

    public ChatHeadFragment(Context context) {
        super(context);
    }

    /** Shows one head's page in place of the one shown before. */
    public void showPage(View page) {
        removeAllViews();
        if (page.getParent() != null)
            ((ViewGroup) page.getParent()).removeView(page);
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
