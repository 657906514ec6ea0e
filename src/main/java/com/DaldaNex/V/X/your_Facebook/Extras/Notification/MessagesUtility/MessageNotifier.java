package com.DaldaNex.V.X.your_Facebook.Extras.Notification.MessagesUtility;

import android.content.Context;

import com.DaldaNex.V.X.your_Facebook.Extras.Notification.CountCheck;
import com.DaldaNex.V.X.your_Facebook.R;

/**
 * The message check: reads the unread message count of the signed-in account and, when there is
 * news, posts a notification that opens the messages, with the Messages* sound, vibration and LED.
 */
public class MessageNotifier extends CountCheck {

    public MessageNotifier(Context context) {
        super(context, "Messages", 3, "/messages", R.string.MessagesNotificationTitle, R.plurals.MessagesNotificationText);
    }

    @Override
    protected void setFinished(boolean finished) {
        MessageFlags.isFinished = finished;
    }
}
