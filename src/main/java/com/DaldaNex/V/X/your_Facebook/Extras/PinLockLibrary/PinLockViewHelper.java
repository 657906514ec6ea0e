package com.DaldaNex.V.X.your_Facebook.Extras.PinLockLibrary;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

/**
 * The PIN view, inflated into a ViewStub of its host. "InputIncome" locks the host until the saved PIN
 * (or a fingerprint, through the host) is given; "Create Pin" and "Change Pin" store a new PIN in
 * "PassCodeSave" and turn "SecurityKey" on.
 */
public class PinLockViewHelper {
    private static final int MIN_LENGTH = 4;
    private final Activity activity;
    private final PreferenceStore prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private View pinView;
    private TextView titleView, messageView;
    private EditText inputView;
    private ImageView iconView;
    private DrawerLayout drawerLayout;
    private String mode = "";
    private String newPin = "";
    private boolean oldPinChecked = false;
    private boolean unlocked = false;

    public PinLockViewHelper(Activity activity) {
        this.activity = activity;
        this.prefs = new PreferenceStore(activity);
    }

    public void setUpPinView(int viewStubId, String mode, DrawerLayout drawerLayout) {
        this.mode = mode;
        this.drawerLayout = drawerLayout;
        final ViewStub stub = activity.findViewById(viewStubId);
        stub.setLayoutResource(R.layout.pin_lock_view_layout);
        pinView = stub.inflate();
        titleView = pinView.findViewById(R.id.PinLock_Title);
        inputView = pinView.findViewById(R.id.PinLock_Input);
        iconView = pinView.findViewById(R.id.PinLock_Icon);
        messageView = pinView.findViewById(R.id.PinLock_Message);
        pinView.findViewById(R.id.PinLock_Ok).setOnClickListener(v -> onPinEntered(inputView.getText().toString()));

        if (mode.equals("InputIncome")) {
            titleView.setText(R.string.PinLock_enter_pin_string);
            if (drawerLayout != null) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }
        } else {
            titleView.setText(mode.equals("Change Pin") ? R.string.PinLock_enter_pin_string : R.string.PinLock_new_pin_string);
        }
        if (!mode.equals("InputIncome") || !prefs.getString("FingerprintSecurityKey").equals("true")) {
            iconView.setVisibility(View.GONE);
            messageView.setVisibility(View.GONE);
        }
    }

    private void onPinEntered(String pin) {
        inputView.setText("");
        if (mode.equals("InputIncome")) {
            if (!pin.equals("") && pin.equals(prefs.getString("PassCodeSave"))) {
                unlock(true);
            } else {
                titleView.setText(R.string.PinLock_wrong_pin_string);
            }
        } else if (mode.equals("Change Pin") && !oldPinChecked) {
            if (!pin.equals("") && pin.equals(prefs.getString("PassCodeSave"))) {
                oldPinChecked = true;
                titleView.setText(R.string.PinLock_new_pin_string);
            } else {
                titleView.setText(R.string.PinLock_wrong_pin_string);
            }
        } else if (newPin.equals("")) {
            if (pin.length() < MIN_LENGTH) {
                titleView.setText(R.string.PinLock_short_pin_string);
            } else {
                newPin = pin;
                titleView.setText(R.string.PinLock_confirm_pin_string);
            }
        } else if (pin.equals(newPin)) {
            prefs.putString("PassCodeSave", newPin);
            prefs.putString("SecurityKey", "true");
            activity.finish();
        } else {
            newPin = "";
            titleView.setText(R.string.PinLock_pins_differ_string);
        }
    }

    // Shows a short notice in the message line, then goes back to the standing text
    public void showMessage(String notice, String standing, boolean error) {
        messageView.setText(notice);
        if (error) {
            iconView.setImageResource(R.drawable.ic_error_vector);
        }
        handler.postDelayed(() -> {
            messageView.setText(standing);
            iconView.setImageResource(R.drawable.ic_fingerprint_vector);
        }, 1500);
    }

    public void unlock(boolean hide) {
        unlocked = true;
        if (hide && pinView != null) {
            pinView.setVisibility(View.GONE);
        }
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public ImageView getIconView() {
        return iconView;
    }

    public TextView getMessageView() {
        return messageView;
    }
}
