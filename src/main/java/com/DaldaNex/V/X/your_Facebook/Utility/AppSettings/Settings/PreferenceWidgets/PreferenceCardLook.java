/*
 * Sets a settings row's size and background from screen size and stored theme settings. Its height
 * is the screen height minus 50 pixels. Its background is the stored secondary colour when full
 * colouring is on, and a fixed light grey otherwise.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.PreferenceWidgets;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ScreenInfo;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

public class PreferenceCardLook extends Preference {


    public PreferenceCardLook(Context context) {
        super(context);

    }

    public PreferenceCardLook(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        PreferenceStore prefStore = new PreferenceStore(getContext());
        // The height is in raw pixels. For example, a screen 1920 pixels high gives a row 1870
        // pixels tall, filling nearly the whole list.
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (new ScreenInfo(getContext()).getScreenHeight() - 50)));
        // Only the exact stored string "true" turns on full colouring; any other value takes the
        // grey branch.
        if (prefStore.getString("FullColoringKey").equals("true")) {
            view.setBackgroundColor(Color.parseColor(prefStore.getString("SecondaryColorKey")));
        }else {
            view.setBackgroundColor(Color.parseColor("#eeeeee"));
        }
        return view;
    }
}
