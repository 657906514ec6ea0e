/*
 * Provides an in-app browser Activity: a WebView fills the space above a bottom bar of back,
 * forward, refresh and close image buttons, and it loads the URL given in the EXTRA_URL intent
 * extra. Button images and the bar background come from bitmapFromJar, which reads image entries
 * from the jar that holds AdAssetController. Listeners and WebViewClient callbacks find views
 * through the fixed ids assigned in onCreate. Cookie syncing starts in onCreate and onResume and
 * stops in onPause.
 */
package com.lanmevel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.io.InputStream;
import java.util.jar.JarFile;

public class AdBrowser extends Activity
{

    public AdBrowser()
    {
    }

    /**
     * Finds the jar on disk from the class loader's resource URL for name, opens it, and decodes
     * that entry as a bitmap. Any failure returns null: a missing resource makes getResource
     * return null and throw, and undecodable data makes decodeStream return null. Callers pass
     * that null straight to setImageBitmap or BitmapDrawable.
     */
    public Bitmap bitmapFromJar(String name)
    {
        JarFile jarfile = null;
        InputStream inputstream = null;
        try
        {
            String path = AdAssetController.class.getClassLoader().getResource(name).getFile();
            // When the path starts with this marker, exactly five characters are removed. This
            // assumes the marker is five characters long.
            if (path.startsWith(AdEncryption.decode("")))
            {
                path = path.substring(5);
            }
            // The jar path is everything before this separator. If the separator is absent, or
            // sits at index 0, the whole path is used.
            int i = path.indexOf(AdDefines.decode(""));
            String jarPath = i > 0 ? path.substring(0, i) : path;
            jarfile = new JarFile(jarPath);
            inputstream = jarfile.getInputStream(jarfile.getJarEntry(name));
            return BitmapFactory.decodeStream(inputstream);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            return null;
        }
        finally
        {
            // The bitmap is fully decoded before this block runs, so closing the jar and stream
            // does not affect the returned value.
            if (jarfile != null)
            {
                try
                {
                    jarfile.close();
                }
                catch (Exception exception1) { }
            }
            if (inputstream != null)
            {
                try
                {
                    inputstream.close();
                }
                catch (Exception exception2) { }
            }
        }
    }

    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        RelativeLayout relativelayout = new RelativeLayout(this);
        WebView webview = new WebView(this);
        // FEATURE_PROGRESS must be requested before setContentView, which comes later in this
        // method. onProgressChanged then drives this progress bar.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        Intent intent = getIntent();
        LinearLayout controlbar = new LinearLayout(this);
        controlbar.setOrientation(LinearLayout.HORIZONTAL);
        controlbar.setId(CONTROL_BAR_ID);
        // Each of the four buttons has weight 25 against a sum of 100. Because the sum is fixed,
        // hidden buttons leave empty space instead of widening the rest: with back hidden, the
        // other three each still get a quarter of the bar.
        controlbar.setWeightSum(100F);
        RelativeLayout.LayoutParams webviewparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // This rule needs the control bar to carry CONTROL_BAR_ID, so the WebView stops at the
        // bar's top edge instead of covering it.
        webviewparams.addRule(RelativeLayout.ABOVE, CONTROL_BAR_ID);
        controlbar.setBackgroundDrawable(new BitmapDrawable(bitmapFromJar(AdEncryption.decode(""))));
        relativelayout.addView(webview, webviewparams);
        RelativeLayout.LayoutParams controlbarparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        controlbarparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativelayout.addView(controlbar, controlbarparams);
        LinearLayout.LayoutParams backparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backparams.weight = 25F;
        backparams.gravity = Gravity.CENTER_VERTICAL;
        ImageButton backbutton = new ImageButton(this);
        backbutton.setBackgroundColor(android.R.color.transparent);
        backbutton.setId(BACK_BUTTON_ID);
        controlbar.addView(backbutton, backparams);
        // Back, forward and refresh are shown by default and are hidden only when their extra is
        // explicitly false. The close button has no such extra.
        if (!intent.getBooleanExtra(SHOW_BACK_EXTRA, true))
        {
            backbutton.setVisibility(View.GONE);
        }
        backbutton.setImageBitmap(bitmapFromJar(AdDefines.decode("")));
        backbutton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view)
            {
                // The WebView receives WEB_VIEW_ID later in onCreate, before any click can arrive,
                // so this lookup finds it. When there is no history left, back closes the browser.
                WebView web = findViewById(WEB_VIEW_ID);
                if (web.canGoBack())
                {
                    web.goBack();
                    return;
                } else
                {
                    finish();
                    return;
                }
            }

        });
        // No image is set on forward here; onPageStarted and onPageFinished set it from the
        // current history state.
        ImageButton forwardbutton = new ImageButton(this);
        forwardbutton.setBackgroundColor(android.R.color.transparent);
        forwardbutton.setId(FORWARD_BUTTON_ID);
        LinearLayout.LayoutParams forwardparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        forwardparams.weight = 25F;
        forwardparams.gravity = Gravity.CENTER_VERTICAL;
        controlbar.addView(forwardbutton, forwardparams);
        if (!intent.getBooleanExtra(SHOW_FORWARD_EXTRA, true))
        {
            forwardbutton.setVisibility(View.GONE);
        }
        forwardbutton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view)
            {
                ((WebView)findViewById(WEB_VIEW_ID)).goForward();
            }

        });
        ImageButton refreshbutton = new ImageButton(this);
        refreshbutton.setImageBitmap(bitmapFromJar(AdEncryption.decode("")));
        refreshbutton.setBackgroundColor(android.R.color.transparent);
        LinearLayout.LayoutParams refreshparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        refreshparams.weight = 25F;
        refreshparams.gravity = Gravity.CENTER_VERTICAL;
        controlbar.addView(refreshbutton, refreshparams);
        if (!intent.getBooleanExtra(SHOW_REFRESH_EXTRA, true))
        {
            refreshbutton.setVisibility(View.GONE);
        }
        refreshbutton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view)
            {
                ((WebView)findViewById(WEB_VIEW_ID)).reload();
            }

        });
        ImageButton closebutton = new ImageButton(this);
        closebutton.setImageBitmap(bitmapFromJar(AdDefines.decode("")));
        closebutton.setBackgroundColor(android.R.color.transparent);
        LinearLayout.LayoutParams closeparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeparams.weight = 25F;
        closeparams.gravity = Gravity.CENTER_VERTICAL;
        controlbar.addView(closebutton, closeparams);
        closebutton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view)
            {
                finish();
            }

        });
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        // createInstance must run before any getInstance call, including those in onPause and
        // onResume.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        webview.getSettings().setJavaScriptEnabled(true);
        webview.loadUrl(intent.getStringExtra(EXTRA_URL));
        webview.setId(WEB_VIEW_ID);
        webview.setWebViewClient(new WebViewClient() {

            // After a load, forward shows one image when the history allows going forward and
            // another when it does not. onPageStarted resets it to the second image for the
            // duration of each load.
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                ((ImageButton)findViewById(FORWARD_BUTTON_ID)).setImageBitmap(view.canGoForward() ? bitmapFromJar(AdController.decode("")) : bitmapFromJar(AdDefines.decode("")));
            }

            public void onPageStarted(WebView view, String url, Bitmap bitmap)
            {
                super.onPageStarted(view, url, bitmap);
                ((ImageButton)findViewById(FORWARD_BUTTON_ID)).setImageBitmap(bitmapFromJar(AdDefines.decode("")));
            }

            public void onReceivedError(WebView view, int i, String description, String failingUrl)
            {
                // The toast text is the decoded prefix followed by the WebView's error
                // description.
                Toast.makeText(view.getContext(), (new StringBuilder()).insert(0, AdController.decode("")).append(description).toString(), Toast.LENGTH_SHORT).show();
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Every link is loaded in this same WebView, and returning true stops the system
                // from handing the URL to another app.
                view.loadUrl(url);
                return true;
            }

        });
        setContentView(relativelayout);
        webview.setWebChromeClient(new WebChromeClient() {

            // WebView reports progress from 0 to 100, while Activity progress runs from 0 to
            // 10000, so 42 becomes 4200. The title is set to a fixed string on every update and is
            // replaced by the page URL once progress reaches 100.
            public void onProgressChanged(WebView view, int i)
            {
                Activity activity = (Activity)view.getContext();
                activity.setTitle(AdDefines.decode(""));
                activity.setProgress(i * 100);
                if (i == 100)
                {
                    activity.setTitle(view.getUrl());
                }
            }

        });
    }

    /**
     * Syncing pauses while the activity is in the background and resumes in onResume.
     */
    protected void onPause()
    {
        super.onPause();
        CookieSyncManager.getInstance().stopSync();
    }

    protected void onResume()
    {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }

    /**
     * Intent extra keys that callers use to pass the page URL and the visibility of each button.
     */
    public static final String EXTRA_URL = "extra_url";
    public static final String SHOW_BACK_EXTRA = "open_show_back";
    public static final String SHOW_FORWARD_EXTRA = "open_show_forward";
    public static final String SHOW_REFRESH_EXTRA = "open_show_refresh";
    private static final int BACK_BUTTON_ID = 103;
    private static final int CONTROL_BAR_ID = 100;
    private static final int FORWARD_BUTTON_ID = 102;
    private static final int WEB_VIEW_ID = 101;
}
