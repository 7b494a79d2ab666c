package com.selteza.mparivahan.shobhitwork.Background_Application_Status_service;

import android.content.Context;
import android.content.Intent;

/** The same status check, enqueued by the hypothecation-termination screen on leaving. */
public class ApplicationStatusService extends BackgroundStatusService {
    static final int JOB_ID = 2202;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, ApplicationStatusService.class, JOB_ID, work);
    }
}
