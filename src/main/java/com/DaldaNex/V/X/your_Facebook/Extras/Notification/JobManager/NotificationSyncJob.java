package com.DaldaNex.V.X.your_Facebook.Extras.Notification.JobManager;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

import com.DaldaNex.V.X.your_Facebook.Extras.Notification.MiniService;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.evernote.android.job.Job;

import java.util.concurrent.TimeUnit;

/**
 * The scheduled check ("NotificationSyncJob"): starts MiniService, which runs the enabled checks
 * and stops itself when they have finished, then schedules the next check at the interval the user
 * picked (NotificationInterval, minutes), as the interval list does, or at the list's recommended
 * 15 minutes while none is picked.
 */
public class NotificationSyncJob extends Job {

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        ContextCompat.startForegroundService(getContext(), new Intent(getContext(), MiniService.class));
        int interval = new PreferenceStore(getContext()).getInt("NotificationInterval");
        if (interval == 0) {
            interval = 15;
        }
        new UiHelper(getContext()).scheduleNotifications(TimeUnit.MINUTES.toMillis(interval),
                TimeUnit.MINUTES.toMillis(interval + 5), TimeUnit.SECONDS.toMillis(5));
        return Result.SUCCESS;
    }
}
