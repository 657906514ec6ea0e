package com.DaldaNex.V.X.your_Facebook.Extras.Overlay;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.R;

/**
 * An overlay a screen shows in one of its ViewStubs: a progress message while something runs, and
 * a presentation (an icon such as a check mark, and a message) when it is done. getView is the
 * overlay shown last.
 */
public class CheckmarkOverlay {

    private final Activity activity;
    private View view;

    public CheckmarkOverlay(Activity activity) {
        this.activity = activity;
    }

    /** A spinner and the message; spinnerColor, when not 0, tints the spinner. */
    public void showProgress(int stubId, int spinnerColor, String message) {
        show(stubId, R.layout.checkmark_overlay_progress, 0, message);
        ProgressBar spinner = view.findViewById(R.id.OverlayProgress);
        if (spinner != null && spinnerColor != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            spinner.setIndeterminateTintList(ColorStateList.valueOf(spinnerColor));
        }
    }

    /** The icon and the message. */
    public void showPresentation(int stubId, int iconRes, String message) {
        show(stubId, R.layout.checkmark_overlay_presentation, iconRes, message);
    }

    public View getView() {
        return view;
    }

    private void show(int stubId, int layoutRes, int iconRes, String message) {
        View found = activity.findViewById(stubId);
        if (found instanceof ViewStub) {
            ViewStub stub = (ViewStub) found;
            if (stub.getLayoutResource() == 0) stub.setLayoutResource(layoutRes);
            // The overlay keeps the stub's id, so a second call on the stub finds it again.
            if (stub.getInflatedId() == View.NO_ID) stub.setInflatedId(stubId);
            view = stub.inflate();
        } else {
            view = found;
        }
        view.setVisibility(View.VISIBLE);
        TextView text = view.findViewById(R.id.OverlayMessage);
        if (text != null) text.setText(message);
        ImageView icon = view.findViewById(R.id.OverlayIcon);
        if (icon != null) {
            if (iconRes != 0) {
                icon.setImageResource(iconRes);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
    }
}
