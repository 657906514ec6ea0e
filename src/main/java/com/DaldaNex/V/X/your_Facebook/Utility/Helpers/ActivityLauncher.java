package com.DaldaNex.V.X.your_Facebook.Utility.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the app's screens: the class, the one extra key/value when given, then the two
 * transition animations when they are not 0. From a context that is not an Activity (a service)
 * the screen starts in a new task and no transition is set.
 */
public class ActivityLauncher {

    private final Context context;

    public ActivityLauncher(Context context) {
        this.context = context;
    }

    public void launch(Class<?> target, String key, String value) {
        launch(target, key, value, 0, 0);
    }

    public void launch(Class<?> target, String key, String value, int enterAnim, int exitAnim) {
        Intent intent = new Intent(context, target);
        if (key != null && !key.isEmpty()) {
            intent.putExtra(key, value);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        if (context instanceof Activity && (enterAnim != 0 || exitAnim != 0)) {
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /** Sets the result code of the activity this launcher was made for. */
    public void sendResult(int resultCode) {
        if (context instanceof Activity) {
            ((Activity) context).setResult(resultCode);
        }
    }
}
