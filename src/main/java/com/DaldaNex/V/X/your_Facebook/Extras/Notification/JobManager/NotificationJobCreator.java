/*
 * Maps job tags to jobs for the evernote job library: the tag "NotificationSyncJob" yields a new
 * NotificationSyncJob, and any other tag yields null. The nested AddReceiver registers this
 * creator with the JobManager it is given.
 */
package com.DaldaNex.V.X.your_Facebook.Extras.Notification.JobManager;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;
import com.evernote.android.job.JobManager;

public class NotificationJobCreator implements JobCreator {
    @Override
    public Job create(String tag) {
        switch (tag) {
            case "NotificationSyncJob":
                return new NotificationSyncJob();
            default:
                return null;
        }
    }

    public static final class AddReceiver extends AddJobCreatorReceiver {
        @Override
        protected void addJobCreator(Context context, JobManager jobManager) {
            jobManager.addJobCreator(new NotificationJobCreator());
        }
    }
}
