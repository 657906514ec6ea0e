/*
 * Drives the feedback screen the way the settings open it. FeedbackHelper's builder starts the
 * intent from a plain host activity, and that recorded intent is used to build FeedbackActivity.
 * The mode string sets the toolbar title, whether the legal note shows, the mail subject and which
 * files are attached. Sending starts a chooser that wraps an ACTION_SEND_MULTIPLE mail, then
 * finishes the screen. A picture can only be picked after the storage permission is granted; until
 * then the tap opens PermissionController.
 */
package com.DaldaNex.V.X.your_Facebook.ContactTeam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;

import android.Manifest;
import android.graphics.Bitmap;

import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Permissions.PermissionController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Before
    public void seed() {
        // Each test starts from the default preferences the screen reads.
        new PreferenceStore(RuntimeEnvironment.getApplication()).initialize();
    }

    /** BaseSettings' call for "ReportBugPreferenceKey" (and "AskDeveloperPreferenceKey" with "FeedBack"). */
    private Intent feedbackIntent(String mode) {
        // A bare Activity is enough as host because only the intent it is asked to start matters;
        // the shadow records it instead of launching it.
        Activity hub = Robolectric.buildActivity(Activity.class).setup().get();
        new FeedbackHelper.FeedbackBuilder(hub).withText("").useText().withMode(mode).useMode().show(hub);
        return shadowOf(hub).getNextStartedActivity();
    }

    @Test
    public void bugReportIsMailedWithDeviceInfoAndLog() throws Exception {
        Intent intent = feedbackIntent("BugReport");
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        // In "BugReport" mode the toolbar shows the BugReport string and the legal note is
        // visible; the "FeedBack" tests below expect it GONE.
        assertEquals(screen.getString(R.string.BugReport), ((Toolbar) screen.findViewById(R.id.mToolbar)).getTitle());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.info_legal).getVisibility());

        ((EditText) screen.findViewById(R.id.editText)).setText("It closes when I open a photo");
        screen.findViewById(R.id.submitSuggestion).performClick();

        // The mail intent sits inside the chooser under EXTRA_INTENT, so it is unwrapped before
        // its fields are read.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals(screen.getString(R.string.FeedbackEmail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(screen.getString(R.string.bugreport_mail_subject, screen.getString(R.string.app_name)), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("It closes when I open a photo", mail.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // A bug report carries two attachments; the first is the device-info file, named by the
        // file_name_device_info string.
        assertEquals(2, files.size());
        assertTrue(files.get(0).getPath().endsWith(screen.getString(R.string.file_name_device_info)));
        // The file is read back from its path, so it must already be written when the mail intent
        // is built.
        assertTrue(new String(Files.readAllBytes(Paths.get(files.get(0).getPath()))).contains("App version: 1.0 (1)"));
        // After sending, the screen finishes itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, feedbackIntent("FeedBack")).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.info_legal).getVisibility());
        ((EditText) screen.findViewById(R.id.editText)).setText("   ");
        screen.findViewById(R.id.submitSuggestion).performClick();
        assertEquals(screen.getString(R.string.please_write), ((EditText) screen.findViewById(R.id.editText)).getError());
        assertFalse(screen.isFinishing());
    }

    /** The picture is asked for once the storage permission is there, and goes with the message. */
    @Test
    public void pickedPictureIsAttached() throws Exception {
        FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class, feedbackIntent("FeedBack")).setup().get();
        screen.findViewById(R.id.selectImage).performClick();
        // Without the permission, the first tap opens the permission screen instead of the picker.
        Intent ask = shadowOf(screen).getNextStartedActivity();
        assertEquals(PermissionController.class.getName(), ask.getComponent().getClassName());

        assertTrue(ask.hasExtra("WRITE_EXTERNAL_STORAGE"));   // granting what the permission screen asks for is enough
        // Only the permission named in the permission screen's extra is granted, which shows that
        // this one is enough for the second tap to reach the picker.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.findViewById(R.id.selectImage).performClick();
        // The picker is started for a result, and its recorded intent is needed to send the result
        // back.
        Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
        File picture = new File(screen.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Writes a real 40×40 PNG to the cache directory so the screen can open the file URI
            // it is handed.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning RESULT_OK with the file URI attaches the picture, after which the pick area
        // (selectContainer) is hidden.
        shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(View.GONE, screen.findViewById(R.id.selectContainer).getVisibility());

        ((EditText) screen.findViewById(R.id.editText)).setText("Nice app");
        screen.findViewById(R.id.submitSuggestion).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // In "FeedBack" mode only the picked picture is attached, with no device-info file, and
        // the subject comes from feedback_mail_subject.
        assertEquals(1, files.size());
        assertEquals(picture.getPath(), files.get(0).getPath());
        assertEquals(screen.getString(R.string.feedback_mail_subject, screen.getString(R.string.app_name)), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
