package com.DaldaNex.V.X.your_Facebook.Extras.OreoMenuButton;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.DaldaNex.V.X.your_Facebook.MainCore.MiniExternal.UrlHandlerForOreoButton;
import com.DaldaNex.V.X.your_Facebook.R;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

/**
 * The floating menu button: a button inflated into the host's ViewStub that opens a menu of the
 * composer's post, photo and location cards.
 */
public class OreoMenuButtonManager {
    private static final String COMPOSER_URL = "https://m.facebook.com/";
    private final Activity activity;
    private final ViewStub viewStub;
    private final FloatingActionMenu menu;
    private FloatingActionButton button;

    public OreoMenuButtonManager(Activity activity, ViewStub viewStub) {
        this.activity = activity;
        this.viewStub = viewStub;
        menu = new FloatingActionMenu(activity);
        menu.addMenuButton(menuItem(R.string.OreoPost, "PostButton"));
        menu.addMenuButton(menuItem(R.string.OreoPhoto, "PhotoButton"));
        menu.addMenuButton(menuItem(R.string.OreoLocation, "LocationButton"));
    }

    public void inflate() {
        viewStub.setLayoutResource(R.layout.oreo_menu_button_layout);
        final ViewGroup root = (ViewGroup) viewStub.inflate();
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        root.addView(menu, 0, params);
        menu.hideMenuButton(false);
        button = root.findViewById(R.id.OreoMenuButton);
        button.setOnClickListener(v -> menu.toggle(true));
    }

    private FloatingActionButton menuItem(int label, final String type) {
        final FloatingActionButton item = new FloatingActionButton(activity);
        item.setButtonSize(FloatingActionButton.SIZE_MINI);
        item.setLabelText(activity.getString(label));
        item.setImageResource(R.drawable.ic_mini_vector);
        item.setOnClickListener(v -> open(type));
        return item;
    }

    private void open(String type) {
        menu.close(true);
        final Intent intent = new Intent(activity, UrlHandlerForOreoButton.class);
        intent.putExtra(type, COMPOSER_URL);
        activity.startActivity(intent);
    }

    public FloatingActionMenu getMenu() {
        return menu;
    }

    public FloatingActionButton getButton() {
        return button;
    }
}
