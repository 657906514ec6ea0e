package com.DaldaNex.V.X.your_Facebook.Utility.Tools.MultiAcc;

import android.app.Activity;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieManager;

import com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities.SimpleUiActivity;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The switch-account dialog: lists the accounts of MiniDB; a picked account becomes the current one
 * (its id, cookie, name and pictures go to the settings) and the screen starts again on its session.
 * "Add account" opens NewClient on an empty session; the host restores its own session when it comes back.
 */
public class MultiAccountDialog {
    private final Activity activity;
    private final AccountDatabase accountDatabase;
    private final PreferenceStore prefs;
    private final boolean showAddAccount;
    private final List<String[]> accounts = new ArrayList<>();

    public MultiAccountDialog(Activity activity, AccountDatabase accountDatabase, PreferenceStore prefs, boolean showAddAccount) {
        this.activity = activity;
        this.accountDatabase = accountDatabase;
        this.prefs = prefs;
        this.showAddAccount = showAddAccount;
    }

    public void show() {
        final List<String> names = new ArrayList<>();
        try (Cursor cursor = accountDatabase.getReadableDatabase().query("MiniDB",
                new String[]{"ClientID", "name", "image", "cover", "info_cok"}, null, null, null, null, "Id")) {
            while (cursor.moveToNext()) {
                accounts.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)});
                names.add(cursor.getString(0).equals(prefs.getString("C_User")) ? "✓ " + cursor.getString(1) : cursor.getString(1));
            }
        }
        if (showAddAccount) {
            names.add(activity.getString(R.string.AddAccount));
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.SwitchAccount)
                .setItems(names.toArray(new String[0]), (dialog, which) -> onPicked(which))
                .show();
    }

    private void onPicked(int which) {
        if (which >= accounts.size()) {
            addAccount();
            return;
        }
        final String[] account = accounts.get(which);
        if (account[0].equals(prefs.getString("C_User"))) {
            return;
        }
        prefs.putString("C_User", account[0]);
        prefs.putString("ClientName", account[1]);
        prefs.putString("ClientImgSrc", account[2]);
        prefs.putString("ClientCoverSrc", account[3]);
        prefs.putString("UserCookie", account[4]);
        activity.recreate();
    }

    // NewClient signs in on an empty session; the host puts its own session back when it resumes
    private void addAccount() {
        if (activity instanceof SimpleUiActivity) {
            ((SimpleUiActivity) activity).needsAccountRefresh = true;
        }
        CookieManager.getInstance().removeAllCookies(null);
        new ActivityLauncher(activity).launch(NewClient.class, "", "", R.anim.push_in_up_animation, R.anim.stay);
    }
}
