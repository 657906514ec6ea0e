/*
 * Builds seven intro slides from string and drawable resources, gives every page the same
 * background colour from MainColorKey, and decides in finishIntro what follows. firstStart is read
 * once in onCreate, before finishIntro overwrites AppIntroPref, so the field rather than the
 * preference tells which path to take.
 */
package com.DaldaNex.V.X.your_Facebook.Extras.AppIntro;

import android.graphics.Color;
import android.os.Bundle;

import com.DaldaNex.V.X.your_Facebook.Extras.AppIntro.BaseAppIntro.IntroSlide;
import com.DaldaNex.V.X.your_Facebook.Extras.AppIntro.BaseAppIntro.MiniMainIntroActivity;
import com.DaldaNex.V.X.your_Facebook.Extras.AppIntro.FirstSetupView.FirstSetupClass;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The intro shown on the first start (AppIntroPref "true") and replayed from About. On the first
 * start its done button stores AppIntroPref "false" and goes on as SplashScreen would; replayed, it
 * only closes.
 */
public class AppIntro extends MiniMainIntroActivity {

    private PreferenceStore prefs;
    private boolean firstStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = new PreferenceStore(this);
        // Must be read here, not in finishIntro, because finishIntro stores "false" before it
        // would be checked.
        firstStart = prefs.getString("AppIntroPref").equals("true");

        setSkipText(getString(R.string.intro_done));
        List<IntroSlide> slides = Arrays.asList(
                IntroSlide.newInstance(R.string.intro_title_welcome, R.string.intro_text_welcome, R.drawable.intro_slide_image),
                IntroSlide.newInstance(R.string.intro_title_feed, R.string.intro_text_feed, R.drawable.intro_slide_image),
                IntroSlide.newInstance(R.string.intro_title_messages, R.string.intro_text_messages, R.drawable.intro_slide_image),
                IntroSlide.newInstance(R.string.intro_title_notifications, R.string.intro_text_notifications, R.drawable.intro_slide_image),
                IntroSlide.newInstance(R.string.intro_title_themes, R.string.intro_text_themes, R.drawable.intro_slide_image),
                IntroSlide.newInstance(R.string.intro_title_security, R.string.intro_text_security, R.drawable.intro_slide_image),
                IntroSlide.newInstance(R.string.intro_title_permissions, R.string.intro_text_permissions, R.drawable.intro_slide_image));
        setSlides(slides);

        // One entry per slide so the colour list has the same length as the slide list;
        // Color.parseColor throws IllegalArgumentException if MainColorKey is not a colour string.
        List<Integer> colors = new ArrayList<>();
        for (int i = 0; i < slides.size(); i++) {
            colors.add(Color.parseColor(prefs.getString("MainColorKey")));
        }
        setBackgroundColors(colors);
    }

    @Override
    protected void finishIntro() {
        if (firstStart) {
            prefs.putString("AppIntroPref", "false");
            // While FirstSetupClass is "true" the setup screen runs next and opens the chosen UI
            // itself; otherwise the stored SimpleUi choice is opened directly.
            if (prefs.getString("FirstSetupClass").equals("true")) {
                new ActivityLauncher(this).launch(FirstSetupClass.class, null, null,
                        R.anim.push_in_right_animation, R.anim.push_out_right_animation);
            } else {
                FirstSetupClass.openUi(this, prefs);
            }
        }
        // On the first start the next screen has already been started above, so finishing here
        // removes the intro from the back stack.
        finish();
    }
}
