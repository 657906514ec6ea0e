/*
 * Builds an about screen with three cards, one for the app and one for each of two team members,
 * each holding a grid of icon links. onCreate loads strings, icons and helpers, binds views,
 * colors them from stored theme preferences and wires listeners, then posts delayed reveals that
 * fill and animate each card. Grid taps are posted to one shared main-thread handler 300 ms later
 * and mapped by position to a link, store page, dialog or screen. Both the back button and the
 * toolbar arrow leave through closeActivity with the same slide-out animation.
 */
package com.DaldaNex.V.X.your_Facebook.ContactTeam;

import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.Extras.AppIntro.AppIntro;
import com.DaldaNex.V.X.your_Facebook.Productivity.MiniAnalytic.AnalyticsTracker;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Animation.AnimationHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.DebugLogger;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.DaldaNex.V.X.your_Facebook.Utility.Personalization.ImageHelper.MiniPhotoViewer;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MiniDialogClass.MiniDialog;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Share.StoreLinkOpener;
import com.daimajia.androidanimations.library.Techniques;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

public class About extends AppCompatActivity {

    /**
     * Label arrays come from string resources and are paired by index with the icon arrays of the
     * same card; the click switches below assume that same order.
     */
    private String[] appLabels, firstMemberLabels, secondMemberLabels;
    private int[] appIcons, firstMemberIcons, secondMemberIcons;
    /**
     * Each URL serves twice: bindCard loads it into the card, and the matching tap handler opens
     * it in the photo viewer.
     */
    private final String
        firstMemberProfileUrl = "https://photos.example/member1/profile.jpg",
        firstMemberCoverUrl = "https://photos.example/member1/cover.jpg",
        secondMemberProfileUrl = "https://photos.example/member2/profile.jpg",
        secondMemberCoverUrl = "https://photos.example/member2/cover.jpg";
    //Listeners

    @Override
    public void onBackPressed() {
        // Routes the system back button through closeActivity so it uses the same exit animation
        // as the toolbar arrow.
        closeActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the toolbar's up arrow, enabled in applyTheme; returning true marks
        // the tap handled, and any other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            closeActivity();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    private void closeActivity() {
        finish();
        // Called after finish so the slide-left pair applies to this screen's closing transition.
        overridePendingTransition(R.anim.push_in_left_animation, R.anim.push_out_left_animation);
    }

    /**
     * The single main-looper handler behind every delayed post; onDestroy clears only this
     * instance, so all delayed work must go through it.
     */
    private Handler uiHandler;
    private UiHelper socialLinker;
    private ActivityLauncher miniNavigator;
    private PreferenceStore themePreferences;
    private LinearLayout aboutView, firstParent;
    private CardView appCard, firstMemberCard, secondMemberCard;
    private SimpleDraweeView firstMemberCoverPic, firstMemberProfilePic, secondMemberCoverPic, secondMemberProfilePic;
    private ImageView appProfilePic;
    private TextView appTitleView, appSubTitleView, firstMemberTitleView, firstMemberSubTitleView, secondMemberTitleView, secondMemberSubTitleView;
    private ExpandedGirdView appGridView, firstMemberGridView, secondMemberGridView;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The trace spans only the synchronous setup; the card reveals scheduled below run after
        // it stops and are not measured.
        Trace onCreateTrace = FirebasePerformance.startTrace("About_onCreateTrace");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_era_about_layout);
        // initFields and bindViews must both run before applyTheme and setListeners, which read
        // the helpers, label and icon arrays and view references they set.
        initFields();
        bindViews();
        applyTheme();
        setListeners();
        scheduleReveals();
        onCreateTrace.stop();
    }

    @Override
    protected void onDestroy() {
        // Reveals and link taps still waiting on the handler would run on the closed screen
        uiHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initFields() {
        //Initialize helpful fields
        socialLinker = new UiHelper(this);
        themePreferences = new PreferenceStore(this);
        uiHandler = new Handler(Looper.getMainLooper());
        miniNavigator = new ActivityLauncher(this);
        // The tracker stays local because it is needed only for the one open event logged at the
        // end of this method.
        AnalyticsTracker analyticsTracker = new AnalyticsTracker(this);
        //Populate about fields
        appLabels = getResources().getStringArray(R.array.mAppAboutCardView_Array);
        // Twelve icons, one for each case 0 to 11 of openAppLink; reordering either side breaks
        // the mapping from tapped cell to action.
        appIcons = new int[]{R.drawable.ic_info_vector, R.drawable.ic_developed_vector, R.drawable.ic_favorite_heart_vector, R.drawable.ic_facebook_vector, R.drawable.ic_instagram_vector,
                R.drawable.ic_telegram_vector, R.drawable.ic_youtube_vector, R.drawable.ic_share_vector, R.drawable.ic_replay_vector, R.drawable.ic_privacy_policy_vector, R.drawable.ic_changelog_vector, R.drawable.ic_open_source_library_vector};
        firstMemberLabels = getResources().getStringArray(R.array.mVukiAboutCardView_Array);
        // Nine icons in the order of openFirstMemberLink's cases 0 to 8, so for example index 3 is
        // the Snapchat icon and case 3 opens Snapchat.
        firstMemberIcons = new int[]{R.drawable.ic_facebook_vector, R.drawable.ic_instagram_vector, R.drawable.ic_twitter_vector, R.drawable.ic_snapchat_vector, R.drawable.ic_linkedin_vector, R.drawable.ic_youtube_vector, R.drawable.ic_google_plus_vector, R.drawable.ic_telegram_vector, R.drawable.ic_at_mail_vector};
        secondMemberLabels = getResources().getStringArray(R.array.mLaziAboutCardView_Array);
        // Eight icons with no Snapchat entry, so from index 3 on the second member's positions sit
        // one lower than the first member's, matching openSecondMemberLink.
        secondMemberIcons = new int[]{R.drawable.ic_facebook_vector, R.drawable.ic_instagram_vector, R.drawable.ic_twitter_vector, R.drawable.ic_linkedin_vector, R.drawable.ic_youtube_vector, R.drawable.ic_google_plus_vector, R.drawable.ic_telegram_vector, R.drawable.ic_at_mail_vector};
        analyticsTracker.logEvent("About.class", "Open About");
    }

    private void bindViews() {
        //Get references To Views
        toolbar = findViewById(R.id.mToolbar);
        aboutView = findViewById(R.id.mAboutView);
        firstParent = findViewById(R.id.mLinearLayoutFirstParent);

        firstMemberCard = findViewById(R.id.mVukiCardView);
        firstMemberCoverPic = findViewById(R.id.mVukiCoverPic);
        firstMemberProfilePic = findViewById(R.id.mVukiProfilePic);
        firstMemberTitleView = findViewById(R.id.mVukiTitleView);
        firstMemberSubTitleView = findViewById(R.id.mVukiSubTitleView);
        firstMemberGridView = findViewById(R.id.mVukiGirdView);

        secondMemberCard = findViewById(R.id.mLaziCardView);
        secondMemberCoverPic = findViewById(R.id.mLaziCoverPic);
        secondMemberProfilePic = findViewById(R.id.mLaziProfilePic);
        secondMemberTitleView = findViewById(R.id.mLaziTitleView);
        secondMemberSubTitleView = findViewById(R.id.mLaziSubTitleView);
        secondMemberGridView = findViewById(R.id.mLaziGirdView);

        appCard = findViewById(R.id.mAppCardView);
        appProfilePic = findViewById(R.id.mAppProfilePic);
        appTitleView = findViewById(R.id.mAppTitleView);
        appSubTitleView = findViewById(R.id.mAppSubTitleView);
        appGridView = findViewById(R.id.mAppGirdView);
    }

    private void applyTheme() {
        //Apply Colors and Theme To Views
        socialLinker.animateStatusBarColor(this, 0, Color.parseColor(themePreferences.getString("SecondaryColorKey")), false, 0);
        toolbar.setTitle("About");
        setSupportActionBar(toolbar);
        // getSupportActionBar is checked for null before the up arrow, tinted with the stored text
        // color, is set and shown.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(socialLinker.getUpIndicator(themePreferences.getString("TextColorKey")));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // With full coloring the page takes the secondary color and all three cards the main
        // color; otherwise only the page background is set, to white, and the cards keep their
        // layout color.
        if (themePreferences.getString("FullColoringKey").equals("true")) {
            aboutView.setBackgroundColor(Color.parseColor(themePreferences.getString("SecondaryColorKey")));
            firstMemberCard.setBackgroundColor(Color.parseColor(themePreferences.getString("MainColorKey")));
            secondMemberCard.setBackgroundColor(Color.parseColor(themePreferences.getString("MainColorKey")));
            appCard.setBackgroundColor(Color.parseColor(themePreferences.getString("MainColorKey")));
        } else
            aboutView.setBackgroundColor(Color.WHITE);
        toolbar.setTitleTextColor(Color.parseColor(themePreferences.getString("TextColorKey")));
        toolbar.setBackgroundColor(Color.parseColor(themePreferences.getString("MainColorKey")));
    }

    private void setListeners() {
        //Set important listeners
        firstMemberProfilePic.setOnClickListener(this::showFirstMemberProfilePhoto);
        secondMemberProfilePic.setOnClickListener(this::showSecondMemberProfilePhoto);
        firstMemberCoverPic.setOnClickListener(this::showFirstMemberCoverPhoto);
        secondMemberCoverPic.setOnClickListener(this::showSecondMemberCoverPhoto);
        appProfilePic.setOnClickListener(this::shakeFirstParent);
        // Each adapter gets one card's labels and icons together, so both arrays of a pair must
        // keep the same length and order.
        IconListAdapter firstMemberAdapter = new IconListAdapter(this, firstMemberLabels, firstMemberIcons);
        IconListAdapter secondMemberAdapter = new IconListAdapter(this, secondMemberLabels, secondMemberIcons);
        IconListAdapter appAdapter = new IconListAdapter(this, appLabels, appIcons);
        firstMemberGridView.setAdapter(firstMemberAdapter);
        secondMemberGridView.setAdapter(secondMemberAdapter);
        appGridView.setAdapter(appAdapter);
        firstMemberGridView.setOnItemClickListener(this::onFirstMemberGridItemClick);
        secondMemberGridView.setOnItemClickListener(this::onSecondMemberGridItemClick);
        appGridView.setOnItemClickListener(this::onAppGridItemClick);
    }

    //SimpleDraweeView Listeners

    private void showFirstMemberProfilePhoto(View v) {
        miniNavigator.launch(MiniPhotoViewer.class, "NormalPhoto", firstMemberProfileUrl, R.anim.push_in_right_animation, R.anim.push_out_right_animation);
    }

    private void showFirstMemberCoverPhoto(View v) {
        miniNavigator.launch(MiniPhotoViewer.class, "NormalPhoto", firstMemberCoverUrl, R.anim.push_in_right_animation, R.anim.push_out_right_animation);
    }

    private void showSecondMemberProfilePhoto(View v) {
        miniNavigator.launch(MiniPhotoViewer.class, "NormalPhoto", secondMemberProfileUrl, R.anim.push_in_right_animation, R.anim.push_out_right_animation);
    }

    private void showSecondMemberCoverPhoto(View v) {
        miniNavigator.launch(MiniPhotoViewer.class, "NormalPhoto", secondMemberCoverUrl, R.anim.push_in_right_animation, R.anim.push_out_right_animation);
    }

    private void shakeFirstParent(View v) {
        // A new AnimationHelper is built for each tap and shakes firstParent for 500 ms.
        new AnimationHelper(this).animate(firstParent, Techniques.Shake, 500);
    }

    //CardView Grid Views OnItemClickListeners

    private void onFirstMemberGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Defers the action by 300 ms on uiHandler, so it is dropped if the screen is destroyed
        // first; the lambda captures position and reads it when the post runs.
        uiHandler.postDelayed((() -> openFirstMemberLink(position)), 300);
    }

    private void openFirstMemberLink(int position) {
        // Positions with no case, such as 9 or more, match nothing and do nothing.
        switch (position) {
            case 0:
                socialLinker.openLink("https://m.facebook.com/sam.rivers", "");
                break;
            case 1:
                socialLinker.openInstagram("samrivers");
                break;
            case 2:
                socialLinker.openTwitter("samrivers");
                break;
            case 3:
                socialLinker.openSnapchat("samrivers");
                break;
            case 4:
                socialLinker.openLinkedIn("sam-rivers-000000000/");
                break;
            case 5:
                socialLinker.openYouTube("UC0000000000000000000001", false);
                break;
            case 6:
                socialLinker.openGooglePlus("100000000000000000001");
                break;
            case 7:
                socialLinker.openTelegram("myExampleTeam");
                break;
            case 8:
                socialLinker.sendEmail("sam.rivers@mail.example", getString(R.string.Email));
                break;
        }
    }

    private void onSecondMemberGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same 300 ms deferral on uiHandler as the first member's grid.
        uiHandler.postDelayed((() -> openSecondMemberLink(position)), 300);
    }

    private void openSecondMemberLink(int position) {
        // Cases follow secondMemberIcons: position 3 opens LinkedIn here, while position 3 on the
        // first member's card opens Snapchat.
        switch (position) {
            case 0:
                socialLinker.openLink("https://m.facebook.com/max.hale", "");
                break;
            case 1:
                socialLinker.openInstagram("maxhale");
                break;
            case 2:
                socialLinker.openTwitter("maxhale");
                break;
            case 3:
                socialLinker.openLinkedIn("max-hale-000000000/");
                break;
            case 4:
                socialLinker.openYouTube("UC0000000000000000000002", false);
                break;
            case 5:
                socialLinker.openGooglePlus("100000000000000000002");
                break;
            case 6:
                socialLinker.openTelegram("myExampleTeam");
                break;
            case 7:
                socialLinker.sendEmail("max.hale@mail.example", getString(R.string.Email));
                break;
        }
    }

    private void onAppGridItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Same 300 ms deferral on uiHandler as the member grids.
        uiHandler.postDelayed((() -> openAppLink(position)), 300);
    }

    private void openAppLink(int position) {
        // Cases 0 to 11 follow appIcons; positions 8, 10 and 11 start other activities through
        // miniNavigator instead of opening external links.
        switch (position) {
            case 0:
                socialLinker.showVersionInfo();
                break;
            case 1:
                socialLinker.showDeveloperInfo();
                break;
            case 2:
                socialLinker.openStorePage("YOUR_APP_PACKAGE_NAME");
                break;
            case 3:
                socialLinker.openLink("https://m.facebook.com/exampleteam", "");
                break;
            case 4:
                socialLinker.openInstagram("example_team");
                break;
            case 5:
                socialLinker.openTelegram("myExampleTeam");
                break;
            case 6:
                socialLinker.openYouTube("ExampleTeam_for_you", true);
                break;
            case 7:
                new StoreLinkOpener(this, "https://play.google.com/store/apps/details?id=YOUR_APP_PACKAGE_NAME").open();
                break;
            case 8:
                miniNavigator.launch(AppIntro.class, null, null, R.anim.push_in_right_animation, R.anim.push_out_right_animation);
                break;
            case 9:
                socialLinker.openLink(getString(R.string.PrivacyPolicyLink), "");
                break;
            case 10:
                // Both cases launch MiniDialog with a different key and content string, and pass 0
                // for both animation ids.
                miniNavigator.launch(MiniDialog.class, "mChangeLogView", getString(R.string.change_log_html_string), 0, 0);
                break;
            case 11:
                miniNavigator.launch(MiniDialog.class, "mSupportView", getString(R.string.source_library_string), 0, 0);
                break;
        }
    }

    //Schedule Reveal

    // Fills a card; with a photo URL the profile photo loads first, then the cover photo
    private void bindCard(CardView cardView, ImageView icon, SimpleDraweeView profilePic, SimpleDraweeView coverPic, TextView title, TextView subTitle, String name, String describe, final String photoUrl, final String coverUrl) {
        // True only for member cards, which pass a photo URL; the app card passes null and gets
        // the launcher icon instead.
        boolean hasPhoto;
        if (themePreferences.getString("FullColoringKey").equals("true")) {
            title.setTextColor(Color.parseColor(themePreferences.getString("TextColorKey")));
            subTitle.setTextColor(Color.parseColor(themePreferences.getString("TextColorKey")));
        }
        title.setText(name);
        subTitle.setText(describe);
        // When photoUrl is null, icon must be non-null; otherwise profilePic and coverPic must be,
        // since each path touches only its own views.
        if (photoUrl == null) {
            icon.setImageResource(R.drawable.ic_mini_launcher_icon);
            hasPhoto = false;
        } else
            hasPhoto = true;
        if (hasPhoto) {
            if (themePreferences.getString("FullColoringKey").equals("true")) {
                // Under full coloring the profile photo is drawn as a circle with a 5-pixel border
                // in the text color.
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(5);
                roundingParams.setBorder(Color.parseColor(themePreferences.getString("TextColorKey")), 5);
                roundingParams.setRoundAsCircle(true);
                profilePic.getHierarchy().setRoundingParams(roundingParams);
            }
            new DebugLogger("PhotoUrl - " + photoUrl);
            AnimationHelper animationHelper = new AnimationHelper(this);
            animationHelper.playPreset(cardView, com.appolica.flubber.Flubber.AnimationPreset.SQUEEZE_UP, 500);
            // This listener chains the cover load: the cover URL is requested only after the
            // profile's final image is set, so a failed profile leaves the cover unloaded.
            AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(photoUrl).setControllerListener(new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    // The Object-typed callbacks cast to ImageInfo and forward to the typed
                    // overloads below, which are plain methods, not overrides.
                    onFinalImageSet(id, (ImageInfo) imageInfo, animatable);
                }

                @Override
                public void onIntermediateImageSet(String id, Object imageInfo) {
                    onIntermediateImageSet(id, (ImageInfo) imageInfo);
                }

                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    // A second controller for the cover with its own listener; success plays a 300
                    // ms zoom-in on the cover, and failure only paints its background.
                    AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(coverUrl).setControllerListener(new BaseControllerListener() {
                        @Override
                        public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                            onFinalImageSet(id, (ImageInfo) imageInfo, animatable);
                        }

                        @Override
                        public void onIntermediateImageSet(String id, Object imageInfo) {
                            onIntermediateImageSet(id, (ImageInfo) imageInfo);
                        }

                        public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                            new AnimationHelper(About.this).playPreset(coverPic, com.appolica.flubber.Flubber.AnimationPreset.ZOOM_IN, 300);
                        }

                        @Override
                        public void onFailure(String id, Throwable throwable) {
                            coverPic.setBackgroundColor(Color.parseColor(themePreferences.getString("SecondaryColorKey")));
                        }

                        @Override
                        public void onRelease(String id) {

                        }

                        public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                        }

                        @Override
                        public void onSubmit(String id, Object imageInfo) {

                        }

                        @Override
                        public void onIntermediateImageFailed(String id, Throwable throwable) {

                        }
                    }).build();
                    coverPic.setController(draweeController);
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    // On profile failure the cover, which was never requested, gets the secondary
                    // color and the profile view gets a main color filter.
                    coverPic.setBackgroundColor(Color.parseColor(themePreferences.getString("SecondaryColorKey")));
                    profilePic.setColorFilter(Color.parseColor(themePreferences.getString("MainColorKey")));
                }

                @Override
                public void onRelease(String id) {

                }

                public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                }

                @Override
                public void onSubmit(String id, Object imageInfo) {

                }

                @Override
                public void onIntermediateImageFailed(String id, Throwable throwable) {

                }
            }).build();
            // Setting the controller starts the profile load; the cover waits for its callback.
            profilePic.setController(draweeController);
        } else {
            AnimationHelper animationHelper = new AnimationHelper(this);
            // The app card gets the same 500 ms squeeze-up as the member cards but loads no
            // images.
            animationHelper.playPreset(cardView, com.appolica.flubber.Flubber.AnimationPreset.SQUEEZE_UP, 500);
        }
    }

    private void scheduleReveals() {
        // Delays count from onCreate: the app card at 500 ms, the first member 400 ms later at 900
        // ms, and the second member 200 ms after that at 1100 ms.
        uiHandler.postDelayed(() -> revealAppCard(), 500);
        uiHandler.postDelayed(() -> revealFirstMemberCard(), 900);
        uiHandler.postDelayed(() -> revealSecondMemberCard(), 1100);
    }

    private void revealAppCard() {
        // Null profile and cover views and a null URL send bindCard down its icon-only path.
        bindCard(appCard, appProfilePic, null, null, appTitleView, appSubTitleView, getString(R.string.app_name), getString(R.string.team_slogan), null, null);
    }

    private void revealFirstMemberCard() {
        // Passes the same URLs the photo taps use, with a null icon since this card shows photos.
        bindCard(firstMemberCard, null, firstMemberProfilePic, firstMemberCoverPic, firstMemberTitleView, firstMemberSubTitleView, "Sam Rivers", "When nothing goes right! GO LEFT !", firstMemberProfileUrl, firstMemberCoverUrl);
    }

    private void revealSecondMemberCard() {
        bindCard(secondMemberCard, null, secondMemberProfilePic, secondMemberCoverPic, secondMemberTitleView, secondMemberSubTitleView, "Max Hale", "Any fool can write code that a computer can understand. Good programmers write code that humans can understand.", secondMemberProfileUrl, secondMemberCoverUrl);
    }
}
