/*
 * Fresco and the job manager are set up once when the process starts, before any screen uses a
 * SimpleDraweeView or schedules a job.
 */
package com.DaldaNex.V.X.your_Facebook;

import android.app.Application;

import com.evernote.android.job.JobManager;
import com.facebook.drawee.backends.pipeline.Fresco;

public class MiniApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        JobManager.create(this);
    }
}
