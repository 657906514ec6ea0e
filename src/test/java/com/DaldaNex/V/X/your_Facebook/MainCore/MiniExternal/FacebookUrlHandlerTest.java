/*
 * Starts FacebookUrlHandler with one intent extra, whose key names the section and whose value is
 * the page URL, then drives the WebView's clients by hand through Robolectric shadows. The section
 * key picks the toolbar title. The clients inject theme CSS after a page finishes, route file
 * uploads through the camera permission and a chooser, and hand non-page links to other apps.
 * Nothing is fetched: the shadow WebView only records the last URL it was asked to load.
 */
package com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;

import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The link handler as the pages and the settings start it: the page's address under its section's extra. */
@RunWith(RobolectricTestRunner.class)
public class FacebookUrlHandlerTest {

    /**
     * Builds the handler with the given section key mapped to the URL and sets it up through
     * resume, so the page load and the toolbar title are in place on return.
     */
    private static FacebookUrlHandler open(String section, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacebookUrlHandler.class).putExtra(section, url);
        return Robolectric.buildActivity(FacebookUrlHandler.class, intent).setup().get();
    }

    @Test
    public void loadsTheSectionsPageUnderItsTitle() {
        // MessageSection selects the SectionMessages title, the URL is loaded unchanged, and
        // JavaScript is enabled, which javascript: URLs such as the theme script need.
        FacebookUrlHandler screen = open("MessageSection", "http://127.0.0.1:9/messages/");
        WebView page = screen.findViewById(R.id.UrlHandlerWebView);
        assertEquals("http://127.0.0.1:9/messages/", shadowOf(page).getLastLoadedUrl());
        assertEquals(screen.getString(R.string.SectionMessages), ((Toolbar) screen.findViewById(R.id.UrlHandlerToolbar)).getTitle());
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void styledWithTheThemeColoursOnceLoaded() {
        // initialize() stores the theme values; onPageFinished is then called by hand, and
        // afterwards the last loaded URL is a javascript: script that sets the background colour
        // as rgba.
        new PreferenceStore(RuntimeEnvironment.getApplication()).initialize();
        FacebookUrlHandler screen = open("BookMarkPage", "http://127.0.0.1:9/me");
        WebView page = screen.findViewById(R.id.UrlHandlerWebView);
        shadowOf(page).getWebViewClient().onPageFinished(page, "http://127.0.0.1:9/me");
        String theme = shadowOf(page).getLastLoadedUrl();
        assertTrue(theme, theme.startsWith("javascript:") && theme.contains("background-color:rgba(46,73,118,1.0)"));
    }

    @Test
    public void uploadFieldGetsTheChosenFile() {
        FacebookUrlHandler screen = open("NormalSize", "http://127.0.0.1:9/composer/");
        WebView page = screen.findViewById(R.id.UrlHandlerWebView);
        // A one-element array lets the lambda record the Uri[] handed back to the page.
        final Uri[][] chosen = {null};
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;

        // Without CAMERA, the chooser call returns false, so the page gets no callback, and an
        // activity is started with a CAMERA extra to ask for the permission.
        assertFalse(shadowOf(page).getWebChromeClient().onShowFileChooser(page, callback, null));
        assertEquals("CAMERA", shadowOf(screen).getNextStartedActivity().getStringExtra("CAMERA"));

        // Once CAMERA is granted, the call returns true and starts an ACTION_CHOOSER for a result;
        // feeding RESULT_OK with a data Uri back delivers a one-element array holding that Uri to
        // the callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, callback, null));
        ShadowActivity.IntentForResult chooser = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, chosen[0]);
    }

    @Test
    public void handsOtherLinksToTheirApps() {
        FacebookUrlHandler screen = open("BookMarkPage", "http://127.0.0.1:9/me");
        WebView page = screen.findViewById(R.id.UrlHandlerWebView);
        // A link on the same host returns false and stays in the WebView; a mailto: link returns
        // true and is passed to ACTION_VIEW, unchanged, as its data.
        assertEquals(false, shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1:9/help"));
        assertEquals(true, shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:someone@example.org"));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("mailto:someone@example.org", started.getDataString());
    }
}
