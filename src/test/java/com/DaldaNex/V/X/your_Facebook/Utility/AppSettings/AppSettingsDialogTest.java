/*
 * Checks under Robolectric that AppSettingsDialog, shown on a bare AppCompatActivity, lists two
 * items. The first item must start BaseSettings and the second must start About, each read from
 * the host's next started intent.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.AppSettings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.DaldaNex.V.X.your_Facebook.ContactTeam.About;
import com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.ActivitySettings.BaseSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The toolbar's "more settings" dialog opens the settings hub or About. */
@RunWith(RobolectricTestRunner.class)
public class AppSettingsDialogTest {

    @Test
    public void itemsOpenSettingsAndAbout() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new AppSettingsDialog(host).show();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, dialog.getListView().getCount());
        // getNextStartedActivity removes the intent it returns, so the second check below sees
        // only the intent from the second click.
        shadowOf(dialog.getListView()).performItemClick(0);
        assertEquals(BaseSettings.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // A fresh dialog is built and shown for the second item, and getLatestDialog returns this
        // newest one rather than the first.
        new AppSettingsDialog(host).show();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        assertEquals(About.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
