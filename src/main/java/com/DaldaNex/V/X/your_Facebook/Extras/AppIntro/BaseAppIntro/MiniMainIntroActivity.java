/*
 * Runs an intro slideshow in a ViewPager and drives its controls from the selected page. A
 * subclass calls setSlides after super.onCreate, because the pager and the indicator are only
 * found in initViews; setSkipTypeface must come before setSlides for the slides to get that
 * typeface. Each page selection updates the indicator and the skip, previous and next controls,
 * and can recolor the background. It also schedules a delayed permission request on one fixed
 * page. Theme colors come from PreferenceStore keys read through Color.parseColor, so each stored
 * value must be a string that method accepts, such as "#RRGGBB".
 */
package com.DaldaNex.V.X.your_Facebook.Extras.AppIntro.BaseAppIntro;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.Extras.AppIntro.BaseAppIntro.transformers.ParallaxPageTransformer;
import com.DaldaNex.V.X.your_Facebook.Extras.AppIntro.BaseAppIntro.views.CircleIndicatorView;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Permissions.PermissionHandler;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;

import java.util.List;

public abstract class MiniMainIntroActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private UiHelper uiHelper;
    private PreferenceStore themePrefs;
    private PermissionHandler permissionHandler;
    private ViewPager viewPager;
    private FrameLayout navigationLayout;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView backgroundImage;
    private View backgroundOverlay;

    private CircleIndicatorView indicatorView;
    private TextView skipButton;

    /**
     * Null until setSlides runs; onClick and onPageSelected read its count.
     */
    private IntroPagerAdapter pagerAdapter;
    private List<IntroSlide> slides;

    /**
     * Mirrors the last selected page; onPageSelected sets it and then checks it against the
     * permission page.
     */
    private int currentPage = 0;
    /**
     * Set only by setBackgroundColors, so page changes leave the background alone until a subclass
     * supplies colors.
     */
    private boolean hasBackgroundColors = false;
    private List<Integer> backgroundColors;
    /**
     * Handed to the adapter when setSlides builds it, so a later change does not reach slides that
     * already exist.
     */
    private Typeface typeface;

    /**************************************************/
    /**************** Activity Created ****************/
    /**************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.app_intro_activity_layout);

        // Helpers come first because applyWindowColors and applyButtonColors read themePrefs, and
        // views must be found before the skip and previous buttons are animated.
        initHelpers();
        applyWindowColors();
        hideActionBar();
        initViews();
        // Prepare button anim
        animateSkipButton(false);
        // The skip button is moved down out of view and the previous button is hidden, both with
        // zero duration, because the pager opens on the first slide.
        fadeOutView(prevButton, false);

        // apply button color
        applyButtonColors();
    }


    // init any helper used
    private void initHelpers() {
        uiHelper = new UiHelper(this);
        themePrefs = new PreferenceStore(this);
        // Kept as a field so the same handler both asks for permissions and receives the results
        // in onRequestPermissionsResult.
        permissionHandler = new PermissionHandler(this);
    }

    private void initViews() {
        indicatorView = findViewById(R.id.circle_indicator_view);
        skipButton = findViewById(R.id.btn_skip);
        navigationLayout = findViewById(R.id.navigation_layout);
        nextButton = findViewById(R.id.ivNext);
        prevButton = findViewById(R.id.ivPrev);
        backgroundImage = findViewById(R.id.background_image);
        backgroundOverlay = findViewById(R.id.background_image_overlay);
        viewPager = findViewById(R.id.vp_pager);
        // Prepare viewPager to listen for changes
        viewPager.addOnPageChangeListener(this);

        // Prepare buttons
        skipButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    /**************************************************/
    /************* Set views properties ***************/
    /**************************************************/


    private void applyButtonColors() {

        // Set text of skip button
        if (uiHelper.isDarkColor(Color.parseColor(themePrefs.getString("ColorAccentColorKey")))) {
            // The skip text color is picked against the accent color, so it stays readable on dark
            // and light accents.
            skipButton.setTextColor(Color.WHITE);
        } else {
            skipButton.setTextColor(Color.BLACK);
        }
        // Set colors for buttons
        prevButton.setColorFilter(Color.parseColor(themePrefs.getString("TextColorKey")));
        // Both arrows share the theme text color.
        nextButton.setColorFilter(Color.parseColor(themePrefs.getString("TextColorKey")));
        // Set image
        prevButton.setImageResource(R.drawable.ic_previous_vector);
        nextButton.setImageResource(R.drawable.ic_next_vector);
    }



    /**************************************************/
    /*************** Set Pages & Views ****************/
    /**************************************************/

    protected void setSlides(List<IntroSlide> slides) {
        // The list is kept so onPageSelected can compare its size with the background color list.
        this.slides = slides;

        // Create the adapter
        this.pagerAdapter = new IntroPagerAdapter(slides, getSupportFragmentManager(), dpToPx(0, MiniMainIntroActivity.this), typeface);

        // The transformer gets both the pager and the adapter; it is attached with reverse drawing
        // order off.
        ParallaxPageTransformer parallaxPageTransformer = new ParallaxPageTransformer(viewPager, pagerAdapter);
        parallaxPageTransformer.setEnabled(true);

        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(false, parallaxPageTransformer);

        // One indicator dot for each slide.
        indicatorView.setPageIndicators(slides.size());
    }



    /**************************************************/
    /*************** Pages Properties *****************/
    /**************************************************/

    private float dpToPx(int dp, Context context) {
        // Multiplies by the screen density: at density 2.0, 5 dp gives 10 px and 100 dp gives 200
        // px; 0 dp is always 0.
        return dp * context.getResources().getDisplayMetrics().density;
    }



    /**************************************************/
    /*************** Views Properties *****************/
    /**************************************************/


    private void applyWindowColors() {
        // Below Lollipop the window keeps its default bar colors and layout flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            // The layout flags let content draw behind the status bar, and both bars take the
            // secondary theme color.
            getWindow().setStatusBarColor(Color.parseColor(themePrefs.getString("SecondaryColorKey")));
            getWindow().setNavigationBarColor(Color.parseColor(themePrefs.getString("SecondaryColorKey")));
        }
    }


    /**************************************************/
    /******************* Abstract *********************/
    /**************************************************/

    // Called when the skip button is pressed on the last slide.
    protected abstract void finishIntro();


    /**************************************************/
    /***************** View Pager *********************/
    /**************************************************/

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Both flags are worked out from the pager position at the time of the click, so they stay
        // in step with swipes.
        boolean isFirstSlide = viewPager.getCurrentItem() == 0;
        boolean isLastSlide = viewPager.getCurrentItem() == pagerAdapter.getCount()-1;

        // Each button only acts where it makes sense: with 4 slides, at position 3 next does
        // nothing and skip calls finishIntro; at position 0 previous does nothing.
        if (id == R.id.btn_skip && isLastSlide) {
            finishIntro();

        } else if (id == R.id.ivPrev && !isFirstSlide) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);

        } else if (id == R.id.ivNext && !isLastSlide) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }




    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {

        // With 3 slides this is 2.
        int lastPageIndex = pagerAdapter.getCount()-1;

        indicatorView.setCurrentPage(position);
        indicatorView.setCurrentPage(position);

        // The last-page case is tested first, so with a single slide, where 0 is also the last
        // index, that page shows skip and hides next.
        if (position == lastPageIndex) {
            fadeOutView(indicatorView);
            showSkipButton();

            fadeOutView(nextButton);

            showView(prevButton);

        } else if (position == 0) {
            fadeOutView(prevButton);

            showView(nextButton);

            hideSkipButton();

            showView(indicatorView);

        } else {
            showView(indicatorView);

            hideSkipButton();

            showView(prevButton);
            showView(nextButton);

        }

        // A color is only applied when there is exactly one per slide; with any other count the
        // background keeps its current color.
        if (hasBackgroundColors && slides.size() == backgroundColors.size()) {
            backgroundImage.setBackgroundColor(backgroundColors.get(position));
        }
        // Stored before the check below. Selecting the page at index 6 asks for permissions after
        // 300 ms; with fewer than 7 slides it never happens.
        currentPage = position;

        // Prepare permission request
        if (currentPage == 6) {
            // Delay to request permission
            new Handler().postDelayed(this::checkPermissionsDelayed, 300);
        }
    }

    /**
     * Method reference target for the delayed Handler post.
     */
    private void checkPermissionsDelayed() {
        permissionHandler.requestPermissions();
    }

    @Override
    public void onPageScrollStateChanged(int state) {}


    /**************************************************/
    /****************** Supportive *******************/
    /**************************************************/

    private void fadeOutView(View viewToFade) {
        fadeOutView(viewToFade, true);
    }

    private void fadeOutView(View viewToFade, boolean animated) {
        // A zero duration still goes through the listener, so the view ends up GONE straight away.
        int duration = animated ? 300 : 0;
        // A view that is already GONE gets no animation, so a repeat call does not restart the
        // fade.
        if (viewToFade.getVisibility() != View.GONE) {
            //Only process animation if the View is not already GONE

            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setInterpolator(new AccelerateInterpolator());
            fadeOut.setDuration(duration);

            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    viewToFade.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Visibility only changes when the animation ends; until then the view can still be
            // clicked.
            viewToFade.startAnimation(fadeOut);
        }
    }

    private void showView(View viewToShow) {
        // A fade-out still running would hide the view when it ends, so it is dropped first
        Animation fadeOut = viewToShow.getAnimation();
        if (fadeOut != null) {
            fadeOut.setAnimationListener(null);
            viewToShow.clearAnimation();
        }
        if (viewToShow.getVisibility() != View.VISIBLE) {
            //Only set to visible if the View is not already VISIBLE
            viewToShow.setVisibility(View.VISIBLE);

        }
    }

    private void showSkipButton() {
        skipButton.setVisibility(View.VISIBLE);
        // Slides the skip button 5 dp above its laid-out spot, undoing the downward offset from
        // animateSkipButton.
        skipButton.animate()
                .translationY(0 - dpToPx(5, MiniMainIntroActivity.this))
                .setInterpolator(new DecelerateInterpolator())
                .setDuration(500)
                .start();
    }

    private void animateSkipButton(final boolean animated) {

        int duration = animated ? 250 : 0;
        // Pushes the button below its own bottom edge plus 100 dp, so it moves off screen instead
        // of changing visibility.
        skipButton.animate()
                .translationY(skipButton.getBottom() + dpToPx(100, MiniMainIntroActivity.this))
                .setInterpolator(new AccelerateInterpolator())
                .setDuration(duration)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {}

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        skipButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {}

                    @Override
                    public void onAnimationRepeat(Animator animation) {}
                })
                .start();

    }

    private void hideSkipButton() {
        // Animated variant used on page changes; onCreate calls the zero-duration form directly.
        animateSkipButton(true);
    }




    /**************************************************/
    /***************** Hide Views *********************/
    /**************************************************/

    private void hideActionBar() {
        // The toolbar-free intro layout has no room for an action bar, so any bar from the theme
        // is hidden.
        if (getSupportActionBar() != null) getSupportActionBar().hide();
    }




    /**************************************************/
    /***************** Views Functions ****************/
    /**************************************************/

    protected void setNavigationVisible(boolean visible) {
        // Hides the whole navigation row, arrows and indicator together, so the subclass can rely
        // on swiping alone.
        if (visible) {
            navigationLayout.setVisibility(View.VISIBLE);
        } else {
            navigationLayout.setVisibility(View.GONE);
        }
    }

    protected void setBackgroundColors(List<Integer> backgroundColors) {
        // The list needs at least one entry, since the first color is applied straight away for
        // the opening slide.
        this.backgroundColors = backgroundColors;
        hasBackgroundColors = true;

        backgroundImage.setBackgroundColor(backgroundColors.get(0));
    }

    protected void setSkipBackground(Drawable skipBackground) {
        skipButton.setBackground(skipBackground);
    }

    protected void setSkipText(CharSequence skipText) {
        skipButton.setText(skipText);
    }


    protected void setSkipTypeface(Typeface skipTypeface) {
        skipButton.setTypeface(skipTypeface);
        // Also stored for the slides' text, which setSlides passes to the adapter.
        this.typeface = skipTypeface;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go to the handler that made the request on the permission page.
        permissionHandler.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


}
