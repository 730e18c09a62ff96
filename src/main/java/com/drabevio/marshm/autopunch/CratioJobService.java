/*
 * Job-queue entry point: enqueueWork queues the given intent under the fixed job id 1000, and
 * onHandleWork only logs each item it executes and the elapsed realtime at completion.
 */
package com.drabevio.marshm.autopunch;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.JobIntentService;
import android.util.Log;

public class CratioJobService extends JobIntentService {
    /**
     * Unique job ID for this service.
     */

    static final int JOB_ID = 1000;

    /**
     * Convenience method for enqueuing work for BackgroundService.
     */
    public static void enqueueWork(Context context, Intent work) {
        // The work is queued for BackgroundService.class rather than this class, under the shared
        // JOB_ID.
        enqueueWork(context, BackgroundService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        Log.i("SimpleJobIntentService", "Executing work: " + intent);
        Log.i("SimpleJobIntentService", "Completed service @ " + SystemClock.elapsedRealtime());
    }
}
