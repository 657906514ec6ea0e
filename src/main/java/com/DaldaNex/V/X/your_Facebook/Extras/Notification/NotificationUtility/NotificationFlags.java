package com.DaldaNex.V.X.your_Facebook.Extras.Notification.NotificationUtility;

/**
 * Set by NotificationHelper: false while a notification check runs, true once it has ended.
 * MiniService stops when every enabled check has finished.
 */
public class NotificationFlags {
    public static volatile boolean isFinished;
}
