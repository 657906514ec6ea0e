/*
 * Tests account switching through MultiAccountDialog. setUp stores two accounts in the MiniDB
 * table and marks the first one as current in the preference store. pick() then shows the dialog
 * on a plain AppCompatActivity, clicks a list row and idles the looper. The test checks that the
 * five account preferences now hold the picked row's values and that the activity was recreated.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.Tools.MultiAcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Switching account: the picked row becomes the current account and the screen starts again on it. */
@RunWith(RobolectricTestRunner.class)
public class MultiAccountDialogTest {
    private ActivityController<AppCompatActivity> controller;
    private AccountDatabase db;
    private PreferenceStore prefs;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        db = new AccountDatabase(controller.get(), "MiniDB.sqlite", null, 1);
        db.execSql("CREATE TABLE IF NOT EXISTS MiniDB(Id INTEGER PRIMARY KEY AUTOINCREMENT, ClientID VARCHAR, name VARCHAR, image VARCHAR, cover VARCHAR, info_cok VARCHAR)");
        db.insertClient("1001", "Ann Example", "https://img/ann", "https://img/ann-cover", "c_user=1001; xs=a");
        // The second account's cover is the text "0"; the switch must copy it into ClientCoverSrc
        // as it is.
        db.insertClient("2002", "Bo Example", "https://img/bo", "0", "c_user=2002; xs=b");
        prefs = new PreferenceStore(controller.get());
        // Account 1001 is current, so picking row 1 (account 2002) is a real change of account.
        prefs.putString("C_User", "1001");
    }

    private void pick(int row) {
        new MultiAccountDialog(controller.get(), db, prefs, false).show();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both stored accounts must appear as list rows before one is clicked.
        assertEquals(2, dialog.getListView().getCount());
        shadowOf(dialog.getListView()).performItemClick(row);
        // Idling the main looper lets work posted by the click run, including the restart of the
        // host activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickedAccountBecomesCurrentAndTheScreenStartsAgain() {
        AppCompatActivity before = controller.get();
        pick(1);
        assertEquals("2002", prefs.getString("C_User"));
        assertEquals("c_user=2002; xs=b", prefs.getString("UserCookie"));
        assertEquals("Bo Example", prefs.getString("ClientName"));
        assertEquals("https://img/bo", prefs.getString("ClientImgSrc"));
        assertEquals("0", prefs.getString("ClientCoverSrc"));
        // The controller returns a new activity instance, which shows the screen was recreated
        // rather than left as it was.
        assertNotSame(before, controller.get());
    }
}
