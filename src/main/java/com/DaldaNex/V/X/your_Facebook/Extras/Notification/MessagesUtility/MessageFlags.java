package com.DaldaNex.V.X.your_Facebook.Extras.Notification.MessagesUtility;

/**
 * Set by MessageNotifier: false while a message check runs, true once it has ended. MiniService
 * stops when every enabled check has finished.
 */
public class MessageFlags {
    public static volatile boolean isFinished;
}
