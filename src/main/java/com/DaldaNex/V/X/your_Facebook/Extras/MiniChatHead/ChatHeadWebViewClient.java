/*
 * Drives the page lifecycle of a chat-head WebView. When a load starts, it shows the refresh
 * spinner and fades the WebView out. It then re-injects scripts on every resource load, and ends
 * the refresh when the page finishes or after ten resource loads, fading the view back in a second
 * later. headType splits the behaviour. "MainHead" hides page elements and turns message and
 * buddy-list links into new chat heads. Other heads inject alert scripts whose "MainTitle:",
 * "SubTitle:" and "Upload Call:" messages match the markers parsed in
 * ChatHeadChromeClient.onJsAlert. In those heads, navigation minimizes the heads and opens the URL
 * in a popup activity.
 */
package com.DaldaNex.V.X.your_Facebook.Extras.MiniChatHead;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal.PopUpChatHeadHelperClass;
import com.DaldaNex.V.X.your_Facebook.Utility.Animation.AnimationHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Scripts.PageStateHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Scripts.ScriptBuilder;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.daimajia.androidanimations.library.Techniques;

class ChatHeadWebViewClient extends WebViewClient {

    private final SwipeRefreshLayout swipeRefresh;

    private final Context context;

    private final ChatHeadService service;

    private final ActivityLauncher launcher;

    private final UiHelper checker;

    private final PageStateHelper pageHelper;

    private final TabLayout tabLayout;

    private final AnimationHelper animator;

    private final WebView webView;

    /**
     * "MainHead" selects the list behaviour; any other value selects the single-chat behaviour.
     */
    private final String headType;

    /**
     * This counts onLoadResource calls of the current page; onPageStarted resets it. After ten
     * loads, every later resource load of the page ends the refresh.
     */
    private int resourceLoadCount = 0;

    /**
     * Guards the fade-out so it runs once per hide/show cycle; set false when fading out and true
     * again in showWebView.
     */
    private Boolean chatVisible = true;

    //******************************Constructor********************************//
    ChatHeadWebViewClient(Context context, ChatHeadService service, SwipeRefreshLayout swipeRefresh, WebView webView, String headType, TabLayout tabLayout) {
        this.context = context;
        this.service = service;
        this.webView = webView;
        this.swipeRefresh = swipeRefresh;
        this.headType = headType;
        this.tabLayout = tabLayout;
        animator = new AnimationHelper(context);
        launcher = new ActivityLauncher(context);
        pageHelper = new PageStateHelper(context);
        checker = new UiHelper(context);
    }

    //******************************Override Method********************************//
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Resets the per-page counter so each new page gets ten fresh resource loads before
        // refresh is forced to end.
        resourceLoadCount = 0;
        swipeRefresh.setRefreshing(true);
        // Fades out only a visible view that has not already started hiding; the animation leaves
        // it GONE until showWebView fades it in.
        if (webView.getVisibility() == View.VISIBLE && chatVisible) {
            chatVisible = false;
            animator.animate(webView, Techniques.FadeOut, 300, View.GONE);
        }
        pageHelper.applyCustomizations(view);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        // Only the main head hides elements after history changes; the extra class is hidden only
        // while the first tab is selected.
        if (headType.equals("MainHead")) {
            if (tabLayout != null) {
                if (tabLayout.getSelectedTabPosition() == 0) {
                    view.loadUrl(new ScriptBuilder().hideByClassName("acw abt", 0));
                }
            }
            view.loadUrl(new ScriptBuilder().hideByClassName("_51s9 _5hu9", 0));
        }
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        pageHelper.applyCustomizations(view);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Runs on every resource load, so each injected script acts on whatever content is present
        // at that moment.
        view.loadUrl(new ScriptBuilder().commonScript());
        if (headType.equals("MainHead")) {
            if (tabLayout != null) {
                if (tabLayout.getSelectedTabPosition() == 0)
                    view.loadUrl(new ScriptBuilder().hideByClassName("acw abt", 0));
            }
            view.loadUrl(new ScriptBuilder().hideByClassName("_51s9 _5hu9", 0));
        } else {
            // Two different source elements can supply the main title; both post the same
            // "MainTitle: " marker, and the trailing space is removed by trim in onJsAlert.
            view.loadUrl(new ScriptBuilder().alertChildProperty("MainTitle: ", "_55wr _4g33 _52we _44qk", 0, "_52jh", 0, "innerText"));

            view.loadUrl(new ScriptBuilder().alertChildProperty("MainTitle: ", "jx-tokenizer", 0, "mToken", 0, "innerText"));

            view.loadUrl(new ScriptBuilder().alertChildProperty("SubTitle: ", "_55wr _4g33 _52we _44qk", 0, "fbLastActiveTimestamp mfss fcg", 0, "innerText"));

            // Clicking either element class alerts a message starting with "Upload Call:", which
            // onJsAlert matches as its first marker and treats as an upload request.
            view.loadUrl(new ScriptBuilder().alertOnClick("collapse nowrap mfss fcg", "Upload Call:Green Light"));

            view.loadUrl(new ScriptBuilder().alertOnClick("_51sb", "Upload Call:Green Light"));
        }

        pageHelper.applyCustomizations(view);
        // Loads 1 to 10 of a page run the header scripts and raise the count from 0 to 10; load 11
        // and every later one call finishRefresh instead.
        if (resourceLoadCount >= 10) {
            finishRefresh();
        } else {
            view.loadUrl(new ScriptBuilder().elementScript("header"));
            view.loadUrl(new ScriptBuilder().hideByClassName("_55wr _4g33 _52we _44qk", 0));
            resourceLoadCount++;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // Ends the refresh even if fewer than ten resources loaded.
        finishRefresh();
        pageHelper.applyCustomizations(view);
        if (!headType.equals("MainHead")) {
            // Only non-main heads receive the built script once the page finishes.
            view.loadUrl(new ScriptBuilder().build());
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        // The main head returns true for every URL, so its own WebView never follows a link.
        // Message and buddy-list URLs on either mobile host open a chat head instead:
        // MessageChatList on tab 0, ChatBuddyList on other tabs or with no tab layout. URLs
        // containing "send_success" go back.
        if (headType.equals("MainHead")) {
            if (url.startsWith("https://touch.facebook.com/messages/") ||
                    url.startsWith("https://m.facebook.com/messages/") ||
                    url.startsWith("https://touch.facebook.com/buddylist.php") ||
                    url.startsWith("https://m.facebook.com/buddylist.php")) {
                if (url.contains("send_success")) {
                    view.goBack();
                } else {
                    if (tabLayout != null) {
                        if (tabLayout.getSelectedTabPosition() == 0) {
                            service.addChatHead("MessageChatList", url);
                        } else {
                            service.addChatHead("ChatBuddyList", url);
                        }
                    } else {
                        service.addChatHead("ChatBuddyList", url);
                    }

                    service.updateChatHeads();
                    service.setChatHeadsVisible(true);
                }
            }

        } else if (service.getChatHeadType().equals("MessageChatList")) {// main chat list
            // The message chat list intercepts every URL and returns true. Attachment previews
            // open as attachments, other mobile-site URLs in the open view, and external URLs as
            // OtherUrl.
            if (url.startsWith("https://m.facebook.com/messages/")) {
                service.minimizeChatHeads();

                if (!checker.isRunning(PopUpChatHeadHelperClass.class)) {
                    if (url.contains("/attachment_preview/"))
                        launcher.launch(PopUpChatHeadHelperClass.class, "UrlFacebookAttachment", url);
                    else
                        launcher.launch(PopUpChatHeadHelperClass.class, "UrlFacebookOpenView", url);
                }
            } else {
                service.minimizeChatHeads();

                if (!checker.isRunning(PopUpChatHeadHelperClass.class)) {
                    if (url.startsWith("https://m.facebook.com"))
                        launcher.launch(PopUpChatHeadHelperClass.class, "UrlFacebookOpenView", url);
                    else
                        launcher.launch(PopUpChatHeadHelperClass.class, "OtherUrl", url);
                }
            }
        } else if (service.getChatHeadType().equals("ChatBuddyList")) {
            // In the buddy list, message URLs that are not attachment previews fall to the final
            // else and return false, so they load in place; every other URL is handed to the popup
            // helper.
            if (url.startsWith("https://m.facebook.com/messages/attachment_preview/")) {
                service.minimizeChatHeads();

                if (!checker.isRunning(PopUpChatHeadHelperClass.class))
                    launcher.launch(PopUpChatHeadHelperClass.class, "UrlFacebookAttachment", url);

            } else if (url.startsWith("https://m.facebook.com") && !url.startsWith("https://m.facebook.com/messages/")) {
                service.minimizeChatHeads();

                if (!checker.isRunning(PopUpChatHeadHelperClass.class))
                    launcher.launch(PopUpChatHeadHelperClass.class, "UrlFacebookOpenView", url);

            } else if (!url.startsWith("https://m.facebook.com")) {
                service.minimizeChatHeads();

                if (!checker.isRunning(PopUpChatHeadHelperClass.class))
                    launcher.launch(PopUpChatHeadHelperClass.class, "OtherUrl", url);
            } else
                return false;
        } else
            return false;

        return true;
    }

    //*****************************************Class Method*****************************************//
    private void finishRefresh() {
        // The header scripts run on every call. Only the first call while refreshing stops the
        // spinner and schedules showWebView, so later calls do not schedule it again.
        webView.loadUrl(new ScriptBuilder().elementScript("header"));
        webView.loadUrl(new ScriptBuilder().hideByClassName("_55wr _4g33 _52we _44qk", 0));
        if (swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.postDelayed(this::showWebView, 1000);
        }
    }

    /**
     * Sets chatVisible back to true even when the view is already visible; the fade-in and
     * cross-fade run only if the view is still GONE.
     */
    private void showWebView() {
        chatVisible = true;
        if (webView.getVisibility() == View.GONE) {
            new AnimationHelper(context).animate(webView, Techniques.FadeIn, 300);
            new AnimationHelper(context).crossFade(webView, swipeRefresh, 600, 1, View.GONE);
        }
    }
}
