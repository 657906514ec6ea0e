/*
 * Owns two overlay windows and the list of heads: the row window, added in the constructor and
 * kept until destroy, with one bubble per head, and a ChatHeadFragment window added below the row
 * by open and removed by minimize. Each ChatHead builds its page and WebView once and keeps them
 * while the manager lives, so switching heads only moves a page view into the fragment.
 * activeArrangement and fragmentShown record which arrangement is up. Heads enter through
 * addChatHead, which also selects them, and then updateChatHeads puts their bubbles in the row.
 */
package com.DaldaNex.V.X.your_Facebook.Extras.MiniChatHead;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.Extras.MiniChatHead.LibraryFramework.ui.ChatHeadFragment;
import com.DaldaNex.V.X.your_Facebook.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the chat heads on the window manager: a row of heads (the minimized arrangement) and,
 * while a head is open, a ChatHeadFragment window with that head's header and page below the row.
 */
public class ChatHeadManager {

    private final ChatHeadService service;

    private final WindowManager windowManager;

    private final LayoutInflater inflater;

    private final LinearLayout headRow;

    private final ChatHeadFragment fragment;

    private final List<ChatHead> heads = new ArrayList<>();

    private ChatHead selectedHead;

    private View activeArrangement;

    private boolean fragmentShown = false;

    //*************************Constructor**************************//
    ChatHeadManager(ChatHeadService service) {
        this.service = service;
        windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // Inflation and the fragment go through a wrapper carrying AppTheme, so the layouts
        // resolve that theme's attributes even though the context is a Service.
        Context themed = new ContextThemeWrapper(service, R.style.AppTheme);
        inflater = LayoutInflater.from(themed);
        headRow = (LinearLayout) inflater.inflate(R.layout.chat_head_row, null);
        // The row starts hidden and stays so until setVisible(true); ChatHeadService calls that
        // after a head arrives.
        headRow.setVisibility(View.GONE);
        fragment = new ChatHeadFragment(themed);
        activeArrangement = headRow;
        // FLAG_NOT_FOCUSABLE keeps key input going to the app underneath; windowParams uses one
        // size for both width and height, so the row wraps its content both ways.
        windowManager.addView(headRow, windowParams(WindowManager.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END, 0, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE));
    }

    //*************************Class Method**************************//
    /** The row of heads while they are minimized, the ChatHeadFragment while one is open. */
    public View getActiveArrangement() {
        return activeArrangement;
    }

    boolean isOpen() {
        // After construction only open and minimize write activeArrangement, so this is true
        // exactly between an open and the next minimize.
        return activeArrangement == fragment;
    }

    String getSelectedType() {
        // Gives an empty string rather than null before any head is selected, so callers can
        // compare with equals.
        return selectedHead == null ? "" : selectedHead.type;
    }

    /** One head per conversation: a page already held is selected instead of added again. */
    void addChatHead(String type, String url) {
        // Matching is by url only: a repeat with another type selects the existing head and keeps
        // its first type.
        for (ChatHead head : heads) {
            if (head.url.equals(url)) {
                selectedHead = head;
                return;
            }
        }
        // A new head is selected at once, but its bubble stays out of the row until
        // updateChatHeads runs.
        selectedHead = new ChatHead(type, url);
        heads.add(selectedHead);
    }

    /** Puts the heads added since the last call into the row. */
    void updateChatHeads() {
        for (ChatHead head : heads) {
            // A bubble without a parent has not been added yet, so repeated calls add each bubble
            // once.
            if (head.bubble.getParent() == null)
                headRow.addView(head.bubble);
        }
    }

    void setVisible(boolean visible) {
        headRow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void open(ChatHead head) {
        selectedHead = head;
        fragment.showPage(head.page);
        // The fragment window is added once; later opens only swap its page. Its y offset is the
        // row height, so the row stays visible above it.
        if (!fragmentShown) {
            windowManager.addView(fragment, windowParams(WindowManager.LayoutParams.MATCH_PARENT, Gravity.TOP,
                    service.getResources().getDimensionPixelSize(R.dimen.chat_head_row_height), 0));
            fragmentShown = true;
        }
        activeArrangement = fragment;
    }

    void minimize() {
        if (fragmentShown) {
            // Guarded because WindowManager.removeView throws IllegalArgumentException for a view
            // that is not attached.
            windowManager.removeView(fragment);
            fragmentShown = false;
        }
        activeArrangement = headRow;
    }

    void destroy() {
        // Minimizing first leaves only the row attached, which is removed next; each WebView is
        // destroyed and the list cleared, so the manager must not be used afterwards.
        minimize();
        windowManager.removeView(headRow);
        for (ChatHead head : heads)
            head.webView.destroy();
        heads.clear();
    }

    /** A tap on a head closes an open pop-up browser, then opens the head or minimizes it again. */
    private void onHeadClick(ChatHead head) {
        // setPackage keeps the broadcast inside this app.
        service.sendBroadcast(new Intent("PopUpChatHeadHelperClass").putExtra("CloseActivity", true)
                .setPackage(service.getPackageName()));
        // A tap on the head already open closes it; a tap on any other head, or on any head while
        // minimized, opens that head.
        if (isOpen() && selectedHead == head)
            minimize();
        else
            open(head);
    }

    private static WindowManager.LayoutParams windowParams(int size, int gravity, int y, int flags) {
        // From Android O apps must use TYPE_APPLICATION_OVERLAY for windows over other apps; older
        // versions use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // Width and height both take size: the row wraps in both directions, the fragment fills
        // both, shifted down by y from the gravity edge.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size, type, flags, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        params.y = y;
        return params;
    }

    //*************************One Head**************************//
    private final class ChatHead implements ChatHeadListener {

        private final String type, url;

        private final TextView bubble, title, subTitle;

        private final View page, header;

        private final WebView webView;

        ChatHead(String type, String url) {
            this.type = type;
            this.url = url;
            page = inflater.inflate(R.layout.chat_head_page, null);
            header = page.findViewById(R.id.chat_head_header);
            title = page.findViewById(R.id.chat_head_title);
            subTitle = page.findViewById(R.id.chat_head_subtitle);
            SwipeRefreshLayout swipeRefresh = page.findViewById(R.id.chat_head_swipe);
            webView = page.findViewById(R.id.chat_head_web);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new ChatHeadWebViewClient(service, service, swipeRefresh, webView, type, null));
            webView.setWebChromeClient(new ChatHeadChromeClient(service, this, url));
            // Inflated against headRow only for its layout params and left unattached;
            // updateChatHeads adds it later.
            bubble = (TextView) inflater.inflate(R.layout.chat_head_bubble, headRow, false);
            bubble.setOnClickListener(view -> onHeadClick(this));
            // Loading starts as soon as the head is created, before it is ever shown.
            webView.loadUrl(url);
        }

        @Override
        public View getHeaderView() {
            return header;
        }

        @Override
        public void setMainTitle(String mainTitle) {
            title.setText(mainTitle);
            // The bubble shows the title's first character, so "Group chat" gives "G"; an empty
            // title leaves the previous letter in place.
            if (!mainTitle.isEmpty())
                bubble.setText(mainTitle.substring(0, 1));
        }

        @Override
        public void setSubTitle(String text) {
            subTitle.setText(text);
        }
    }
}
