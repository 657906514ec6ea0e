/*
 * Shows a centered, animated card whose form depends on which intent extra started it: a
 * three-button rating prompt, a two-button data-collection consent notice, or a scrollable WebView
 * that renders HTML from the intent under a built-in stylesheet. onCreate runs a fixed sequence in
 * which readIntent sets dialogType and isRateMode, bindViews finds views and builds helpers,
 * applyTheme sizes and colors the card, bindListeners wires taps, and setupContent fills the body.
 * dialogType is the shared state that every later step switches on. Every close goes through
 * dismiss, which plays a reveal-out animation and only then finishes the activity with no window
 * transition.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.Tools.MiniDialogClass;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.Extras.MiniSwipeBack.SwipeBackLayout;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Animation.AnimationHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.daimajia.androidanimations.library.Techniques;
import com.opensignal.datacollection.exceptions.SdkNotInitialisedException;
import com.opensignal.datacollection.g_2;

import java.util.concurrent.TimeUnit;

public class MiniDialog extends AppCompatActivity {

    /**
     * Holds the key of the first matching intent extra; it stays empty when none of the four keys
     * is present, and every switch and close check compares against it.
     */
    private String dialogType = "";
    /**
     * String taken from that extra: plain text shown in the TextView, or the HTML body appended to
     * htmlContent for the WebView.
     */
    private String dialogContent = "";
    /**
     * CSS prefix built in setupContent for the WebView path; nothing assigns it when dialogType
     * matches neither WebView case.
     */
    private String htmlContent;
    /**
     * Set from setupContent's argument; dismiss fades insideLayout out only when it is false, that
     * is, for the WebView body.
     */
    private Boolean isContentShown = false;
    /**
     * Loaded in bindViews from the stored RateAnnoyingCounter and incremented in bindListeners
     * only for RateView.
     */
    private long rateCounter;
    /**
     * True for RateView and mCollectInfo, which selects the native TextView body in setupContent;
     * false for the two WebView types and when no extra matches.
     */
    private boolean isRateMode;

    private UiHelper uiHelper;
    private PreferenceStore prefs;
    private Handler mainHandler;
    private AnimationHelper animHelper;

    private Toolbar toolbar;

    private LinearLayout mainLayout;
    private LinearLayout contentLayout;
    private LinearLayout headerLayout;
    private LinearLayout insideLayout;

    private ScrollView scrollView;

    private ImageView iconView;
    private ImageView goUpView;

    private TextView titleView;
    private TextView subTitleView;
    private TextView footerView;

    private TextView neutralButton;
    private TextView negativeButton;
    private TextView positiveButton;

    @Override
    public void onBackPressed() {
        // The rating and consent cards ignore back presses, so they close only through their
        // buttons.
        if (!dialogType.equals("RateView") && !dialogType.equals("mCollectInfo")) dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Same guard as onBackPressed, but the item still counts as handled, so the toolbar's
            // up arrow does nothing for those two types.
            if (!dialogType.equals("RateView") && !dialogType.equals("mCollectInfo")) dismiss();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.minidialog_layout);

        // Order matters: readIntent must run first because every later step reads dialogType, and
        // bindViews must precede applyTheme and setupContent because they use the looked-up views
        // and prefs.
        readIntent();
        bindViews();
        applyTheme();
        bindListeners();
        setupContent(isRateMode);
        scheduleEntrance();
    }

    private void readIntent() {
        // Only the first key found is used, checked in the order RateView, mChangeLogView,
        // mSupportView, mCollectInfo. If none is present, dialogType stays empty, isRateMode stays
        // false and the WebView path runs.
        Intent i = getIntent();
        if (i != null && i.getExtras() != null) {
            if (i.hasExtra("RateView")) {
                dialogType = "RateView";
                try {
                    dialogContent = i.getExtras().getString("RateView");
                    isRateMode = true;
                } catch (NullPointerException e) {/*ignored*/}
            } else if (i.hasExtra("mChangeLogView")) {
                dialogType = "mChangeLogView";
                try {
                    dialogContent = i.getExtras().getString("mChangeLogView");
                    isRateMode = false;
                } catch (NullPointerException e) {/*ignored*/}
            } else if (i.hasExtra("mSupportView")) {
                dialogType = "mSupportView";
                try {
                    dialogContent = i.getExtras().getString("mSupportView");
                    isRateMode = false;
                } catch (NullPointerException e) {/*ignored*/}
            } else if (i.hasExtra("mCollectInfo")) {
                dialogType = "mCollectInfo";
                try {
                    dialogContent = i.getExtras().getString("mCollectInfo");
                    isRateMode = true;
                } catch (NullPointerException e) {/*ignored*/}
            }
        }
    }

    private void bindViews() {
        uiHelper = new UiHelper(this);
        prefs = new PreferenceStore(this);
        mainHandler = new Handler(Looper.getMainLooper());
        animHelper = new AnimationHelper(this);
        // Read here, before bindListeners increments it, so the count carries over from earlier
        // openings.
        rateCounter = prefs.getLong("RateAnnoyingCounter");

        SwipeBackLayout swipeBackLayout = findViewById(R.id.swipeBackLayout);
        // Lets the user swipe the screen away from the left edge.
        uiHelper.setupSwipeBack(swipeBackLayout, SwipeBackLayout.EDGE_LEFT, true);
        toolbar = findViewById(R.id.mToolbar);

        mainLayout = findViewById(R.id.mMainLayoutDialog);
        contentLayout = findViewById(R.id.mContentLayout);
        headerLayout = findViewById(R.id.mHeaderLinearLayout);
        insideLayout = findViewById(R.id.mInsideLayout);
        LinearLayout footerButtonLayout = findViewById(R.id.mFooterButtonLayout);

        scrollView = findViewById(R.id.mScrollView);

        iconView = findViewById(R.id.mIconImageView);
        goUpView = findViewById(R.id.mGoUpImageView);

        titleView = findViewById(R.id.mTitleTextView);
        subTitleView = findViewById(R.id.mSubTitleTextView);
        footerView = findViewById(R.id.mFooterTextView);

        neutralButton = findViewById(R.id.mNeutralButton);
        negativeButton = findViewById(R.id.mNegativeButton);
        positiveButton = findViewById(R.id.mPositiveButton);
    }

    private void applyTheme() {
        uiHelper.animateStatusBarColor(this, 0, Color.parseColor(prefs.getString("SecondaryColorKey")), false, 0);
        FrameLayout.LayoutParams layoutParams;
        if (!dialogType.equals("RateView") && !dialogType.equals("mCollectInfo")) {
            // The card takes the first screen size divided by 1.3 and the second divided by 1.5,
            // truncated; for example, 1080 becomes 830 and 1920 becomes 1280. The rating and
            // consent cards keep the width rule but wrap their height to the content.
            layoutParams = new FrameLayout.LayoutParams((int)(uiHelper.getScreenSize(false) / 1.3),
                    (int)(uiHelper.getScreenSize(true) / 1.5));
        } else layoutParams = new FrameLayout.LayoutParams((int)(uiHelper.getScreenSize(false) / 1.3),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        contentLayout.setLayoutParams(layoutParams);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The up arrow is added only for the two WebView types, matching the types that the home
        // button can close.
        if (getSupportActionBar() != null && !dialogType.equals("RateView") && !dialogType.equals("mCollectInfo")) {
            getSupportActionBar().setHomeAsUpIndicator(uiHelper.getUpIndicator(prefs.getString("TextColorKey")));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setTitleTextColor(Color.parseColor(prefs.getString("TextColorKey")));
        toolbar.setBackground(uiHelper.getTintedDrawable(R.drawable.top_round_corner_background, Color.parseColor(prefs.getString("MainColorKey"))));
        contentLayout.setBackground(uiHelper.getTintedDrawable(R.drawable.top_round_corner_background, Color.parseColor("#fefefe")));
        headerLayout.setBackground(uiHelper.getTintedDrawable(R.drawable.bottom_round_corner_background, Color.parseColor(prefs.getString("MainColorKey"))));

        // Setting a null listener still makes a View clickable, so taps on the card are consumed
        // here and never reach mainLayout's close listener.
        titleView.setOnClickListener(null);
        contentLayout.setOnClickListener(null);

        iconView.setColorFilter(Color.parseColor(prefs.getString("TextColorKey")));
        titleView.setTextColor(Color.parseColor(prefs.getString("TextColorKey")));
        subTitleView.setTextColor(Color.parseColor(prefs.getString("TextColorKey")));

        // Button text is white on a dark accent and black otherwise, for contrast.
        if (uiHelper.isDarkColor(Color.parseColor(prefs.getString("ColorAccentColorKey")))) {
            neutralButton.setTextColor(Color.WHITE);
            positiveButton.setTextColor(Color.WHITE);
            negativeButton.setTextColor(Color.WHITE);
        } else {
            neutralButton.setTextColor(Color.BLACK);
            positiveButton.setTextColor(Color.BLACK);
            negativeButton.setTextColor(Color.BLACK);
        }

        // From Lollipop on, the buttons get a ripple background; earlier versions get a rounded
        // drawable tinted with the accent color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            neutralButton.setBackground(uiHelper.getRippleBackground());
            positiveButton.setBackground(uiHelper.getRippleBackground());
            negativeButton.setBackground(uiHelper.getRippleBackground());
        } else {
            neutralButton.setBackground(uiHelper.getTintedDrawable(R.drawable.rounded_button, Color.parseColor(prefs.getString("ColorAccentColorKey"))));
            positiveButton.setBackground(uiHelper.getTintedDrawable(R.drawable.rounded_button, Color.parseColor(prefs.getString("ColorAccentColorKey"))));
            negativeButton.setBackground(uiHelper.getTintedDrawable(R.drawable.rounded_button, Color.parseColor(prefs.getString("ColorAccentColorKey"))));
        }
    }

    @SuppressLint("SetTextI18n")
    private void setupContent(boolean nativeContent) {
        isContentShown = nativeContent;

        switch (dialogType) {
            case "RateView":
                toolbar.setTitle(getString(R.string.rta_dialog_title));
                iconView.setImageResource(R.drawable.ic_rate_vector);
                titleView.setText(getString(R.string.app_name));
                subTitleView.setText(getString(R.string.rta_dialog_subtitle));
                break;
            case "mChangeLogView":
                toolbar.setTitle(getString(R.string.WhatsNew));
                iconView.setImageResource(R.drawable.ic_changelog_vector);
                titleView.setText(getString(R.string.app_name));
                subTitleView.setText(getString(R.string.ChangeLog));
                break;
            case "mSupportView":
                toolbar.setTitle(getString(R.string.Support));
                iconView.setImageResource(R.drawable.ic_local_library_vector);
                titleView.setText(getString(R.string.app_name));
                subTitleView.setText(getString(R.string.OpenSourceLicense));
                break;
            case "mCollectInfo":
                toolbar.setTitle(getString(R.string.mCollectTitle));
                iconView.setImageResource(R.drawable.ic_info_vector);
                titleView.setText(getString(R.string.app_name));
                subTitleView.setText(getString(R.string.mCollectTitleExplanation));
                break;
        }

        goUpView.setImageResource(R.drawable.ic_arrow_upward_vector);
        goUpView.setColorFilter(Color.parseColor(prefs.getString("ColorAccentColorKey")));
        footerView.setTextColor(Color.parseColor(prefs.getString("ColorAccentColorKey")));

        // nativeContent is isRateMode, so the rating and consent cards get a TextView built here,
        // and the other types get a WebView.
        if (nativeContent) {
            insideLayout.setVisibility(View.VISIBLE);
            TextView cView = new TextView(this);
            cView.setTextAppearance(this, android.R.style.TextAppearance);
            cView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Segan-Light.ttf"));
            cView.setTextColor(Color.DKGRAY);
            LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cView.setGravity(Gravity.CENTER);
            cView.setLayoutParams(textLayoutParams);

            // The TextView is added before its content is set, so the per-type switch below only
            // configures it.
            insideLayout.addView(cView);

            switch (dialogType) {
                case "RateView":
                    cView.setLineSpacing(1, 1.5f);
                    // textLayoutParams is already attached to cView, so this margin change still
                    // applies when the view is laid out.
                    textLayoutParams.setMargins(0, 50, 0, 0);

                    cView.setText(dialogContent);

                    neutralButton.setText(getString(R.string.rta_dialog_cancel));
                    positiveButton.setText(getString(R.string.rta_dialog_ok));
                    negativeButton.setText(getString(R.string.rta_dialog_no));

                    neutralButton.setVisibility(View.VISIBLE);
                    positiveButton.setVisibility(View.VISIBLE);
                    negativeButton.setVisibility(View.VISIBLE);

                    break;
                case "mCollectInfo":
                    cView.setLineSpacing(1, 1.2f);
                    Linkify.addLinks(cView, Linkify.WEB_URLS);
                    cView.setLinksClickable(true);
                    // LinkMovementMethod makes the anchor produced by Html.fromHtml respond to
                    // taps.
                    cView.setMovementMethod(LinkMovementMethod.getInstance());

                    cView.setText(Html.fromHtml("<br>We would like to inform you regarding the <b>\"Consent to Collection and Use of Data\"</b><br>"
                            + "<br>"
                            + "You are using this app free of charge,"
                            + "we fund the development and maintenance of this app through the use of third party SDKs.These SDKs are collecting varied data"
                            + ", in some cases including personally identifiable data. This data is shared with third parties worldwide, but you can disable"
                            + " data collection at any time in the settings.To learn more about the data collected visit our"
                            + " <a href=\"http://www.privacy-policy.example/PrivacyPolicy/app.html\">Privacy Policy</a>."
                            + " Click OK to agree to this, if you're under 16,you need to ask your parent or guardian…"));

                    // The consent card shows only the positive and negative buttons; the neutral
                    // button keeps its layout visibility.
                    positiveButton.setText(getString(R.string.Ok));
                    negativeButton.setText(getString(R.string.Cancel));

                    positiveButton.setVisibility(View.VISIBLE);
                    negativeButton.setVisibility(View.VISIBLE);

                    break;
            }
        } else {
            switch (dialogType) {
                case "mChangeLogView":
                    // Builds only a style prefix; the intent's dialogContent is appended when it
                    // is loaded. substring(3) keeps everything after the first three characters of
                    // the stored accent color, so a value in #AARRGGBB form, such as #FF3F51B5,
                    // gives the CSS color #3F51B5.
                    htmlContent = "<html>  " +
                            "       <style> " +
                            " body { " +
                            "     font: 400 15px Lato, sans-serif; " +
                            "     line-height: 1.8; " +
                            "     color: #818181; " +
                            " }  " +
                            " hr { " +
                            "      border: 0; " +
                            "   }" +
                            "ul {  " +
                            "  list-style-type: none;" +
                            "}" +
                            "ul li:before {  " +
                            "  content:\\'◆\\'; /* Change this to unicode as needed*/" +
                            "    width: 1em !important;" +
                            "    margin-left: -1em;" +
                            "    display: inline-block;" +
                            "}" +
                            "  h2 { " +
                            "     font-size: 24px; " +
                            "     text-transform: uppercase; " +
                            "     color: #" + prefs.getString("ColorAccentColorKey").substring(3) + "; " +
                            "     font-weight: 600;\n" +
                            "  }  " +
                            "  h4 { " +
                            "     font-size: 16px; " +
                            "     line-height: 1.375em; " +
                            "     color: #" + prefs.getString("ColorAccentColorKey").substring(3) + "; " +
                            "     font-weight: 400; " +
                            "     margin-bottom: 15px; " +
                            " }";
                    break;
                case "mSupportView":
                    // Same prefix scheme as the other WebView type, with the accent color also
                    // applied to links and h3 headings.
                    htmlContent = "<!DOCTYPE html>" +
                            "<style> " +
                            "  body { " +
                            "  font: 400 15px Lato, sans-serif; " +
                            "  line-height: 1.8; " +
                            "  color: #818181; " +
                            "  } " +
                            "  a{ " +
                            "  color: #" + prefs.getString("ColorAccentColorKey").substring(3) + "; " +
                            "  } " +
                            "  ul { " +
                            "  list-style-type: none; " +
                            "  } " +
                            "  ul li:before { " +
                            "  content:\\'◆\\'; /* Change this to unicode as needed*/ " +
                            "  width: 1em !important; " +
                            "  margin-left: -1em; " +
                            "  display: inline-block; " +
                            "  } " +
                            "  h3 { " +
                            "  text-transform: uppercase; " +
                            "  color: #" + prefs.getString("ColorAccentColorKey").substring(3) + "; " +
                            "  font-weight: 600; " +
                            "  }";
                    break;
            }

            // The go-up arrow and footer appear only with the WebView body; both scroll back to
            // the top.
            goUpView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
            WebView wv = new WebView(this);
            wv.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The content is the style prefix followed by the intent's HTML, passed as a data
            // string with no base URL.
            wv.loadData(htmlContent + dialogContent, "text/html; charset=utf-8", "UTF-8");
            wv.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Scrolls to the top, then after 610 ms fades insideLayout in over 300 ms and
                    // resets the scroll again.
                    scrollView.fullScroll(View.FOCUS_UP);
                    mainHandler.postDelayed(this::revealContent, 610);
                }

                private void revealContent() {
                    animHelper.animate(insideLayout, Techniques.FadeIn, 300);
                    scrollView.scrollTo(0, 0);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Any URL that does not start with the doctype text goes to uiHelper.openLink,
                    // and returning true stops the WebView from navigating. Otherwise the WebView
                    // loads it itself.
                    if (!url.startsWith("<!DOCTYPE html>")) {
                        uiHelper.openLink(url, "");
                        return true;
                    }
                    return false;
                }
            });
            insideLayout.addView(wv);
        }
    }

    private void bindListeners() {
        // A tap on the dimmed area around the card goes to onCloseClicked; taps on the card itself
        // are consumed by contentLayout.
        mainLayout.setOnClickListener(this::onCloseClicked);
        footerView.setOnClickListener(this::onFooterClicked);
        goUpView.setOnClickListener(this::onGoUpClicked);

        switch (dialogType) {
            case "RateView":
                // Counts each creation of a rating card. Once the stored count reaches 3, RateDone
                // is set; for example, a stored 2 becomes 3 on the third opening. Because
                // onConfigurationChanged recreates the activity, a recreation also counts.
                rateCounter = ++rateCounter;
                prefs.putLong("RateAnnoyingCounter", rateCounter);

                if (prefs.getLong("RateAnnoyingCounter") >= 3) {
                    prefs.putString("RateDone", "true");//disable rate dialog event.
                }

                neutralButton.setOnClickListener(this::onRateNeutralClicked);
                positiveButton.setOnClickListener(this::onRatePositiveClicked);
                negativeButton.setOnClickListener(this::onRateNegativeClicked);

                break;
            case "mCollectInfo":
                positiveButton.setOnClickListener(this::onCollectAgreeClicked);
                // No neutral listener is set for the consent card, matching the two buttons it
                // shows.
                negativeButton.setOnClickListener(this::declineCollection);

                break;
        }
    }

    private void onCloseClicked(View view) {
        // Clicks outside the card close only the WebView types, the same rule as back and home.
        if (!dialogType.equals("RateView") && !dialogType.equals("mCollectInfo")) dismiss();
    }

    private void onFooterClicked(View view) {
        scrollView.fullScroll(View.FOCUS_UP);
    }

    private void onGoUpClicked(View view) {
        scrollView.fullScroll(View.FOCUS_UP);
    }

    private void onRateNeutralClicked(View view) {
        // Stores 30 minutes in milliseconds (1,800,000) as RateWaitTime, then closes after 500 ms.
        prefs.putLong("RateWaitTime", TimeUnit.MILLISECONDS.convert(30, TimeUnit.MINUTES));
        mainHandler.postDelayed(this::dismiss, 500);
    }

    private void onRatePositiveClicked(View view) {
        // Waits 200 ms, then closeAndRate starts the dismiss animation and queues the store page
        // 550 ms later, after finishActivity's 510 ms post, so the card has already finished
        // closing.
        mainHandler.postDelayed(this::closeAndRate, 200);
    }

    private void closeAndRate() {
        dismiss();
        mainHandler.postDelayed(this::openAppStore, 550);
    }

    private void openAppStore() {
        uiHelper.openStorePage(getString(R.string.AppPackageName));
        // RateDone is set only after the store page is requested, so the rating card is marked
        // done by this path as well as by the counter.
        prefs.putString("RateDone", "true");
    }

    private void onRateNegativeClicked(View view) {
        // The negative choice stores 60 minutes (3,600,000 ms), twice the neutral wait.
        prefs.putLong("RateWaitTime", TimeUnit.MILLISECONDS.convert(60, TimeUnit.MINUTES));
        mainHandler.postDelayed(this::dismiss, 500);
    }

    private void onCollectAgreeClicked(View view) {
        // Both consent buttons set ShowCollectDialogPref to "true"; only AllowCollecting differs
        // between agreeing and declining.
        prefs.putString("ShowCollectDialogPref", "true");
        prefs.putString("AllowCollecting", "true");

        try {
            // A SdkNotInitialisedException is printed and ignored, so the preferences stay saved
            // and the card still closes after 500 ms.
            g_2.a(MiniDialog.this);
        } catch (SdkNotInitialisedException e) {
            e.printStackTrace();
        }

        mainHandler.postDelayed(this::dismiss, 500);
    }

    private void declineCollection(View view) {
        prefs.putString("ShowCollectDialogPref", "true");
        prefs.putString("AllowCollecting", "false");
        mainHandler.postDelayed(this::dismiss, 500);
    }

    private void scheduleEntrance() {
        // The reveal starts 100 ms after onCreate and runs for 500 ms.
        mainHandler.postDelayed(this::animateIn, 100);
    }

    private void animateIn() {
        animHelper.revealIn(contentLayout, contentLayout, 500, 2, 3);
    }

    private void dismiss() {
        // Only the WebView body fades out first (150 ms), inside the 500 ms reveal-out.
        // finishActivity is posted at 510 ms so that it runs just after the animation ends.
        if (!isContentShown) animHelper.animate(insideLayout, Techniques.FadeOut, 150);
        animHelper.revealOut(contentLayout, contentLayout, 500, 3, 3);
        mainHandler.postDelayed(this::finishActivity, 510);
    }

    private void finishActivity() {
        finish();
        // Turns off the system exit transition, since the reveal-out has already played.
        overridePendingTransition(0, 0);
        Runtime.getRuntime().gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When this callback arrives, recreate runs onCreate again, so applyTheme recomputes the
        // card size for the new screen and the content is rebuilt from the same intent.
        recreate();
    }
}
