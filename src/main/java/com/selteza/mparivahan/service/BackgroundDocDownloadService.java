package com.selteza.mparivahan.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.database.OfflineReportStore;
import com.selteza.mparivahan.offence.OffenceListTask;

/**
 * Started by OffenceConnectionChangeReceiver once the device is online: downloads what the offence
 * form needs to work offline, the list of offence types, when the OfflineReportStore holds none yet.
 */
public class BackgroundDocDownloadService extends IntentService {

    public BackgroundDocDownloadService() {
        super("BackgroundDocDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (new OfflineReportStore(this).getReportCount() > 0) return;
        try {
            OffenceListTask.download(this, getString(R.string.OFFENCE_API));
        } catch (Exception e) {
            Log.e("BackgroundDocDownload", e.toString());
        }
    }
}
