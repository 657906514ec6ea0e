/*
 * Starts the launcher activity that the package manager reports for this package, then follows
 * each activity that the current screen starts, for up to four screens. For each screen it prints
 * the class, the title and the text of every TextView. It asserts nothing: the printed lines show
 * where the start path leads.
 */
package com.DaldaNex.V.X.your_Facebook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The start command: runs the manifest's launcher activity and prints each screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsTheLauncher() throws Exception {
        // getLaunchIntentForPackage gives null when no activity is declared as launcher, so the
        // loop below never runs.
        Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        if (next == null) System.out.println("screen: none (the manifest has no launcher yet)");
        // The cap of four stops the walk if two screens keep starting each other.
        for (int screen = 0; next != null && screen < 4; screen++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            // Idling ten seconds runs delayed posts, such as a splash timer, so a screen that
            // starts its successor after a delay has done so before the next started activity is
            // read.
            ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
            System.out.println("screen: " + type.getName() + " | " + activity.getTitle() + " | " + texts(activity.getWindow().getDecorView()));
            // A screen that starts nothing gives null, which ends the walk.
            next = shadowOf(activity).getNextStartedActivity();
        }
    }

    /**
     * Walks the tree depth first and joins each TextView's text with a trailing space; other leaf
     * views add nothing. For example, a layout holding "OK" and "Cancel" yields "OK Cancel ".
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + " ";
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) text.append(texts(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }
}
