/*
 * Colours a settings screen from three stored colour strings and tints its icons. load paints the
 * action bar, its title and up arrow, the list background and, on Lollipop and later, the status
 * and navigation bars. getIcon picks the tint for one preference icon. Both follow the
 * "FullColoringKey" value: when it is "true", the list takes the secondary colour and icons take
 * the text colour.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.PreferenceWidgets;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.ListView;

import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

/**
 * Themes a settings screen from the stored colours (action bar, title, up arrow, list and system
 * bars) and gives its preferences their tinted icons.
 */
public class PreferenceIconLoader {

    private final Activity activity;
    private final ListView listView;
    private final ActionBar actionBar;
    private final PreferenceStore prefStore;

    public PreferenceIconLoader(Activity activity, ListView listView, ActionBar actionBar) {
        this.activity = activity;
        this.listView = listView;
        this.actionBar = actionBar;
        this.prefStore = new PreferenceStore(activity);
    }

    public void load() {
        // Color.parseColor throws IllegalArgumentException on a string it cannot read, so each
        // stored colour must be in a form it accepts, such as "#RRGGBB".
        int mainColor = Color.parseColor(prefStore.getString("MainColorKey"));
        int secondaryColor = Color.parseColor(prefStore.getString("SecondaryColorKey"));
        int textColor = Color.parseColor(prefStore.getString("TextColorKey"));
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(mainColor));
            // The title is rebuilt as a span over its whole length, so it shows in the text
            // colour, not the theme's.
            SpannableString title = new SpannableString(activity.getTitle());
            title.setSpan(new ForegroundColorSpan(textColor), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(title);
            actionBar.setHomeAsUpIndicator(tinted(R.drawable.ic_arrow_back_vector, textColor));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Only the exact string "true" turns full colouring on; any other value gives a white
        // list.
        if (prefStore.getString("FullColoringKey").equals("true")) {
            listView.setBackgroundColor(secondaryColor);
        } else {
            listView.setBackgroundColor(Color.WHITE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(secondaryColor);
            activity.getWindow().setNavigationBarColor(secondaryColor);
        }
    }

    /** The icon resIds[index], tinted with the main colour (the text colour on a coloured list). */
    public Drawable getIcon(int[] resIds, int index) {
        // The colour key follows the same flag as load, so icons stay readable on a list filled
        // with the secondary colour.
        String colorKey = prefStore.getString("FullColoringKey").equals("true") ? "TextColorKey" : "MainColorKey";
        return tinted(resIds[index], Color.parseColor(prefStore.getString(colorKey)));
    }

    private Drawable tinted(int resId, int color) {
        // mutate gives this drawable its own state, so tinting it does not recolour other uses of
        // the same resource.
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(activity, resId).mutate());
        DrawableCompat.setTint(drawable, color);
        return drawable;
    }
}
