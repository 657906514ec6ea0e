/*
 * Styles a preference category header each time it is bound. Its title always takes the stored
 * accent colour. On KitKat and older releases, the whole header also gets a background and
 * 10-pixel padding. That background is the stored main colour when full colouring is on, and white
 * otherwise.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.PreferenceWidgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

public class PreferenceCostumeCategory extends PreferenceCategory {



    public PreferenceCostumeCategory(Context context) {
        super(context);
    }

    public PreferenceCostumeCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferenceCostumeCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        PreferenceStore prefStore = new PreferenceStore(getContext());
        String TextAccentColor = prefStore.getString("ColorAccentColorKey");

        TextView title = view.findViewById(android.R.id.title);
        // This step runs on every API level and in both colouring modes, unlike the background
        // step below.
        title.setTextColor(Color.parseColor(TextAccentColor));


        if (prefStore.getString("FullColoringKey").equals("true")) {
            // SDK_INT at or below KITKAT means API 19 and lower. On newer releases the header
            // keeps its default background and padding.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                view.setBackgroundColor(Color.parseColor(prefStore.getString("MainColorKey")));
                // setPadding takes raw pixels, so the 10 is not scaled for screen density.
                view.setPadding(10, 10, 10, 10);
            }

        }else {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                view.setBackgroundColor(Color.WHITE);
                view.setPadding(10, 10, 10, 10);
            }
        }
    }
}
