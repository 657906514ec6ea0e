package com.DaldaNex.V.X.your_Facebook.Extras.Notification.NotificationUtility;

import android.content.Context;

import com.DaldaNex.V.X.your_Facebook.Extras.Notification.CountCheck;
import com.DaldaNex.V.X.your_Facebook.R;

/**
 * The notification check: reads the unread notification count of the signed-in account and, when
 * there is news, posts a notification that opens the notifications, with the Notification* sound,
 * vibration and LED.
 */
public class NotificationHelper extends CountCheck {

    public NotificationHelper(Context context) {
        super(context, "Notification", 4, "/notifications", R.string.NotificationsNotificationTitle, R.plurals.NotificationsNotificationText);
    }

    @Override
    protected void setFinished(boolean finished) {
        NotificationFlags.isFinished = finished;
    }
}
