/*
 * newInstance stores the three resource ids in the fragment's arguments, and onCreateView reads
 * them back, applies TextColorKey to both texts, the typeface when one was set and the padding on
 * all four sides. Padding and typeface live only in fields set by setStyle, so a fragment the
 * system recreates starts with padding 0 and no typeface until setStyle is called again.
 */
package com.DaldaNex.V.X.your_Facebook.Extras.AppIntro.BaseAppIntro;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

/** One page of the intro: an image, a title and a description, in the theme's text colour. */
public class IntroSlide extends Fragment {

    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String IMAGE = "image";

    private float padding;
    private Typeface typeface;

    /**
     * The ids go into the arguments Bundle so they survive the fragment being recreated, which
     * uses the implicit no-argument constructor.
     */
    public static IntroSlide newInstance(int title, int description, int image) {
        IntroSlide slide = new IntroSlide();
        Bundle args = new Bundle();
        args.putInt(TITLE, title);
        args.putInt(DESCRIPTION, description);
        args.putInt(IMAGE, image);
        slide.setArguments(args);
        return slide;
    }

    /** Padding around the page in pixels and the typeface of its texts (null keeps the default). */
    void setStyle(float padding, Typeface typeface) {
        this.padding = padding;
        this.typeface = typeface;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.intro_slide_layout, container, false);
        // Read from preferences each time the view is created, so a changed text colour shows on
        // the next inflation; parseColor throws IllegalArgumentException on a value that is not a
        // colour string.
        int textColor = Color.parseColor(new PreferenceStore(inflater.getContext()).getString("TextColorKey"));
        TextView title = view.findViewById(R.id.intro_slide_title);
        TextView description = view.findViewById(R.id.intro_slide_description);
        ImageView image = view.findViewById(R.id.intro_slide_image);
        title.setText(getArguments().getInt(TITLE));
        description.setText(getArguments().getInt(DESCRIPTION));
        image.setImageResource(getArguments().getInt(IMAGE));
        title.setTextColor(textColor);
        description.setTextColor(textColor);
        if (typeface != null) {
            title.setTypeface(typeface);
            description.setTypeface(typeface);
        }
        // The cast truncates toward zero, so 24.7 becomes 24 px.
        int p = (int) padding;
        view.setPadding(p, p, p, p);
        return view;
    }
}
