/*
 * Shows one page, picked by whichever section extra the starting intent carries, in a page view,
 * and closes at once when no extra gives it an address. onCreate reads the extra, sets the section
 * title, attaches the two clients and hands the address to WebViewLoader for the first load. After
 * that, HandlerWebViewClient keeps currentUrl and the title in step with each finished page, and
 * HandlerChromeClient passes currentUrl to FileUploadHelper when a page asks for a file. Chooser
 * results come back through onActivityResult to the same helper.
 */
package com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers.WebViewCore;
import com.DaldaNex.V.X.your_Facebook.MainCore.WebViewHelpers.WebViewLoader;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Permissions.PermissionController;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Scripts.PageStateHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.UploadHelper.FileUploadHelper;

/**
 * Opens the page its extra carries (BookMarkPage, MessageSection, BuddyChatSection, SpecialMessage
 * or NormalSize, the composer) in a page view under a toolbar with the section's title, then the
 * page's title, and a back button. Web links stay in the page; other links go to the apps that
 * open them; upload fields get the file chooser.
 */
public class FacebookUrlHandler extends AppCompatActivity {

    /**
     * SECTIONS and TITLES are parallel arrays: the title for SECTIONS[i] is TITLES[i], so a new
     * section must go into both at the same index. SpecialMessage, at index 3, reuses the messages
     * title.
     */
    private static final String[] SECTIONS = {"BookMarkPage", "MessageSection", "BuddyChatSection", "SpecialMessage", "NormalSize"};
    private static final int[] TITLES = {R.string.SectionBookmarks, R.string.SectionMessages, R.string.SectionChats,
            R.string.SectionMessages, R.string.SectionComposer};

    private WebViewCore webView;
    private SwipeRefreshLayout swipeRefresh;
    private FileUploadHelper fileUploadHelper;
    private PageStateHelper pageStateHelper;
    /**
     * Holds the address of the last finished page. It starts empty so the check in onCreate can
     * tell whether any extra supplied an address.
     */
    private String currentUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.facebook_url_handler);

        Toolbar toolbar = findViewById(R.id.UrlHandlerToolbar);
        swipeRefresh = findViewById(R.id.UrlHandlerSwipeRefresh);
        webView = findViewById(R.id.UrlHandlerWebView);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fileUploadHelper = new FileUploadHelper(this);
        pageStateHelper = new PageStateHelper(this);

        // Extras are checked in array order and the first one present wins. An intent carrying
        // both MessageSection and NormalSize loads the MessageSection address under the messages
        // title.
        for (int i = 0; i < SECTIONS.length; i++) {
            if (getIntent().hasExtra(SECTIONS[i])) {
                String url = getIntent().getStringExtra(SECTIONS[i]);
                // An extra that is present but null becomes "", so the activity finishes below
                // instead of loading nothing.
                currentUrl = url == null ? "" : url;
                setTitle(TITLES[i]);
                break;
            }
        }

        // Pulling down reloads whatever page is showing now, not the first address.
        swipeRefresh.setOnRefreshListener(() -> webView.reload());
        webView.setWebViewClient(new HandlerWebViewClient());
        webView.setWebChromeClient(new HandlerChromeClient());
        if (!currentUrl.equals("")) {
            // With refresh enabled, the loader shows the spinner while the page loads;
            // onPageFinished turns it off.
            new WebViewLoader(this, webView, swipeRefresh, true).load(currentUrl);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The chooser's result goes to FileUploadHelper, which holds the page's pending callback
        // from onShowFileChooser.
        fileUploadHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the page's own history first and leaves the screen only when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The view is destroyed before super.onDestroy so the page is torn down while the activity
        // still exists.
        webView.destroy();
        super.onDestroy();
    }

    private class HandlerWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the page view load http and https links itself.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            }
            // Any other scheme is offered to an app that handles it, and true stops the page view
            // from loading it. When no app can open it, the tap does nothing.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException ignored) {
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Keeps currentUrl on the page actually shown after redirects and in-page links, so
            // the file chooser receives that address.
            currentUrl = url;
            swipeRefresh.setRefreshing(false);
            // Customizations are applied after every finished page, because each new load replaces
            // the document.
            pageStateHelper.applyCustomizations(view);
            String title = view.getTitle();
            // A title that is empty or starts with "http" is a bare address, so the section title
            // stays.
            if (title != null && !title.equals("") && !title.startsWith("http")) {
                setTitle(title);
            }
        }
    }

    private class HandlerChromeClient extends WebChromeClient {
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // Without the camera permission, the permission screen opens. Returning false tells
            // the page view that filePathCallback will not be called, so the user has to tap the
            // upload field again.
            if (ContextCompat.checkSelfPermission(FacebookUrlHandler.this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                startActivity(new Intent(FacebookUrlHandler.this, PermissionController.class).putExtra("CAMERA", "CAMERA"));
                return false;
            }
            fileUploadHelper.showFileChooser(currentUrl, filePathCallback);
            return true;
        }
    }
}
