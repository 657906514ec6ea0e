/*
 * Recolours a preference row's title and summary each time the row is bound, using stored theme
 * settings and whether the title view is enabled. With full colouring on, AMOLED mode uses white
 * text, or grey when disabled. Without AMOLED mode it uses the stored text colour, or the stored
 * secondary colour when disabled. With full colouring off, it falls back to black and dark grey,
 * or grey when disabled.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.PreferenceWidgets;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

public class PreferenceCostume extends Preference {


    public PreferenceCostume(Context context) {
        super(context);
    }

    public PreferenceCostume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceCostume(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        PreferenceStore prefStore = new PreferenceStore(getContext());
        // Both views must exist in the bound layout. If either id is missing, findViewById returns
        // null and the setTextColor calls below throw NullPointerException.
        TextView title = view.findViewById(android.R.id.title);
        TextView summary = view.findViewById(android.R.id.summary);

        if (prefStore.getString("FullColoringKey").equals("true")) {

            if (prefStore.getString("AmoledKey").equals("true")){
                // The title's enabled state decides the colour of both views; the summary's own
                // state is never checked.
                if (title.isEnabled()) {
                    title.setTextColor(Color.WHITE);
                    summary.setTextColor(Color.WHITE);
                } else {
                    title.setTextColor(Color.GRAY);
                    summary.setTextColor(Color.GRAY);
                }
            }else {
                if (title.isEnabled()) {
                    // Color.parseColor throws IllegalArgumentException when the stored string is
                    // not a colour format it accepts, such as "#RRGGBB".
                    title.setTextColor(Color.parseColor(prefStore.getString("TextColorKey")));
                    summary.setTextColor(Color.parseColor(prefStore.getString("TextColorKey")));
                } else {
                    title.setTextColor(Color.parseColor(prefStore.getString("SecondaryColorKey")));
                    summary.setTextColor(Color.parseColor(prefStore.getString("SecondaryColorKey")));

                }
            }

        }else {

            // In the non-full-colouring case, the summary is dark grey rather than black, so it
            // stays visually below the title.
            if (title.isEnabled()) {
                title.setTextColor(Color.BLACK);
                summary.setTextColor(Color.DKGRAY);
            } else {
                title.setTextColor(Color.GRAY);
                summary.setTextColor(Color.GRAY);
            }
        }
    }
}
