package com.DaldaNex.V.X.your_Facebook.Extras.Notification.JobManager;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.DaldaNex.V.X.your_Facebook.Extras.Notification.MiniService;
import com.evernote.android.job.Job;

/**
 * The scheduled check ("NotificationSyncJob"): starts MiniService, which runs the enabled checks
 * and stops itself when they have finished.
 */
public class NotificationSyncJob extends Job {

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        ContextCompat.startForegroundService(getContext(), new Intent(getContext(), MiniService.class));
        return Result.SUCCESS;
    }
}
