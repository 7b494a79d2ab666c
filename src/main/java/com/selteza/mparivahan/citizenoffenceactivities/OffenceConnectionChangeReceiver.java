/*
 * Reacts to connectivity broadcasts by starting background services and updating the
 * offence-sending screen through static fields of SendCitizenOffenceActivity. When the active
 * network is connected, it starts SyncService and BackgroundDocDownloadService. If that screen is
 * visible, it also hides the offline notice, relabels the button for reporting and looks up an
 * address for the stored coordinates. Offline, it shows the notice, relabels the button to save
 * and shows the raw coordinates instead of an address.
 */
package com.selteza.mparivahan.citizenoffenceactivities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;

import com.selteza.mparivahan.R;
import com.selteza.mparivahan.service.BackgroundDocDownloadService;
import com.selteza.mparivahan.service.SyncService;
import com.selteza.mparivahan.task.AddressLookupTask;

public class OffenceConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is the active network of any type. getActiveNetworkInfo returns null when no
        // network is active, so null counts as offline below.
        NetworkInfo mWifi = connectivityManager.getActiveNetworkInfo();
        Log.e("ConnReceiver", "onReceive: " );
        if ((mWifi != null) && (mWifi.isConnected())) {
            context.startService(new Intent(context, SyncService.class));
            context.startService(new Intent(context, BackgroundDocDownloadService.class));
            Log.e("ConnReceiver", "onReceive: " + SendCitizenOffenceActivity.isVisible);
            // The static views of SendCitizenOffenceActivity are only written while its isVisible
            // flag is set.
            if (SendCitizenOffenceActivity.isVisible) {
                SendCitizenOffenceActivity.connectionInfo.setVisibility(View.GONE);
                SendCitizenOffenceActivity.sendText.setText(context.getResources().getString(R.string.report_offence));

                // look up the address of the stored coordinates
                new AddressLookupTask(context, SendCitizenOffenceActivity.addressText)
                        .execute(context.getString(R.string.API_ADDRESS) + context.getString(R.string.MAP_API_KEY) + "&latlng="
                                + String.valueOf(SendCitizenOffenceActivity.latitude) + "," + String.valueOf(SendCitizenOffenceActivity.longitude));
            }

        } else {
            if (SendCitizenOffenceActivity.isVisible) {
                SendCitizenOffenceActivity.connectionInfo.setVisibility(View.VISIBLE);
                SendCitizenOffenceActivity.sendText.setText(context.getResources().getString(R.string.save));
                // Offline, no address lookup runs, so the coordinates are shown joined as
                // latitude,longitude, for example 12.97,77.59.
                SendCitizenOffenceActivity.locationText.setText(SendCitizenOffenceActivity.latitude+","+SendCitizenOffenceActivity.longitude);
            }
            Log.e("ConnReceiver", "onReceive: " + SendCitizenOffenceActivity.isVisible);
        }
    }
}
