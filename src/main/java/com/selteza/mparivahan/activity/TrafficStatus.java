/*
 * Shows a list of two traffic entries and manages an overlay chat head service from this screen,
 * asking for the draw-over-other-apps permission when needed. The listener maps action code 0 to
 * starting ChatHeadService with root TRAFFIC and code 1 to sending the service a timestamped
 * message. checkOverlayPermission runs action 0 at once when it is allowed and otherwise sends the
 * user to the settings screen. onActivityResult runs the matching action when the user comes back
 * with the permission granted. Each onResume stops the service after a short delay unless it
 * follows such a start.
 */
package com.selteza.mparivahan.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.adapter.OverlayItemAdapter;
import com.selteza.mparivahan.utility.AppUtils;
import com.selteza.mparivahan.utility.ChatHeadService;
import com.selteza.mparivahan.utility.ExtraKeys;
import com.selteza.mparivahan.utility.TrafficItem;
import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TrafficStatus extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView recyclerView;
    OverlayItemAdapter adapter;
    ChatHeadService chatHeadService;
    private ActionCallback listener;
    /**
     * The request code decides the action after the settings screen returns: 101 leads to action 0
     * and 102 to action 1 in onActivityResult.
     */
    public static int overlayRequestCode = 101;
    public static int secondOverlayRequestCode = 102;
    /**
     * Static, so it is shared by all instances. For code 101, onActivityResult starts the chat
     * head only when this holds "0" or "1".
     */
    public static String pendingAction;
    // Set when the overlay permission screen returns and the chat head is started for it; the
    // onResume that follows then leaves the chat head running.
    private boolean chatHeadStartedOnReturn;


    /**
     * Starting an already running service delivers this intent to it rather than creating a second
     * instance.
     */
    private void startChatHead(String root) {
        Intent intent = new Intent(this, ChatHeadService.class);
        intent.putExtra("ROOT", root);
        startService(intent);
    }

    /**
     * Opens the system overlay permission screen for this package only when the permission is
     * missing. Action 0 uses request code 101, action 1 uses 102, and any other action opens
     * nothing.
     */
    @TargetApi(26)
    private void requestOverlayPermission(int action) {
        if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));

            int requestCode;
            if (action == 0) {
                requestCode = overlayRequestCode;
            } else if (action == 1) {
                requestCode = secondOverlayRequestCode;
            } else {
                return;
            }
            startActivityForResult(intent, requestCode);
        }
    }

    private void bindViews() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.recyclerView = (RecyclerView) findViewById(R.id.grid_recycler);
    }

    public interface ActionCallback {
        void onAction(int code);
    }

    private void setupToolbar() {
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitleColor(android.support.v4.content.ContextCompat.getColor(this, R.color.white));
        setTitle(getResources().getString(R.string.traffic_status));
    }

    /**
     * Each item pairs a localized title with an icon and a background drawable, and the adapter
     * receives them in this order.
     */
    private List<TrafficItem> buildTrafficItems() {
        List<TrafficItem> items = new ArrayList();
        items.add(new TrafficItem(getResources().getString(R.string.up_traffic), R.drawable.wx5rwqda, R.drawable.up_back));
        items.add(new TrafficItem(getResources().getString(R.string.delhi_traffic), R.drawable.delhi_trafic_logo, R.drawable.delhi_back));
        return items;

    }


    /**
     * Sends ChatHeadService a message under ExtraKeys.MESSAGE_KEY, made of a fixed text followed
     * by the current time formatted as yyyy-MM-dd HH:mm:ss.
     */
    private void sendTestMessage() {
        Date date = new Date();
        String msg = "test by alex  " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        Intent serviceIntent = new Intent(this, ChatHeadService.class);
        serviceIntent.putExtra(ExtraKeys.MESSAGE_KEY, msg);
        startService(serviceIntent);
    }

    /**
     * Returns whether the chat head was started now, and needs listener, which onCreate assigns.
     * Below API 23, or with the permission granted, it runs action 0 and returns true. Otherwise
     * it opens the settings screen with code 101, shows an alert and returns false, leaving the
     * start to onActivityResult.
     */
    public Boolean checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {

            requestOverlayPermission(0);

            AppUtils.showAlert(this, getString(R.string.grant_overlay_permission), getString(R.string.Ok), "");
            return false;
        } else {
            this.listener.onAction(0);
            return true;
        }
    }

    /**
     * Acts only on codes 101 and 102 on API 23 and above; any other code, or an older API, returns
     * at once. With the permission granted, 101 notifies the adapter and runs action 0 only if
     * pendingAction is "0" or "1", otherwise it does nothing. With the permission granted, 102
     * runs action 1. Without the permission, either code ends at the alert below.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == overlayRequestCode) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            if (Settings.canDrawOverlays(this)) {
                if (!"0".equals(pendingAction) && !"1".equals(pendingAction)) {
                    return;
                }
                adapter.onOverlayPermissionGranted(this);
                // Must be set before onResume runs after this result, or onResume would stop the
                // service that was just started.
                chatHeadStartedOnReturn = true;
                this.listener.onAction(0);
                return;
            }
        } else if (requestCode != secondOverlayRequestCode || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        } else {
            if (Settings.canDrawOverlays(this)) {
                chatHeadStartedOnReturn = true;
                this.listener.onAction(1);
                return;
            }
        }
        AppUtils.showAlert(this, getString(R.string.grant_overlay_permission), getString(R.string.Ok), "");
    }

    /**
     * Back always goes to HomeActivityDesign and finishes this screen, the same as the toolbar
     * navigation click set in onCreate.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, HomeActivityDesign.class);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_traffic_status);
        // Stores this activity in the static MyApplication.currentActivity field.
        MyApplication.currentActivity = this;
        bindViews();
        setupToolbar();
        chatHeadService = new ChatHeadService();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(android.support.v4.content.ContextCompat.getColor(this, R.color.statusbar));
        }
        this.listener = new ActionCallback() {
            @Override
            public void onAction(int code) {
                if (code == 0) {
                    startChatHead("TRAFFIC");
                } else if (code == 1) {
                    sendTestMessage();
                }
            }
        };
        List<TrafficItem> items = buildTrafficItems();
        // Tells the RecyclerView that adapter changes do not alter its own size.
        recyclerView.setHasFixedSize(true);
        adapter = new OverlayItemAdapter(this, items);
        recyclerView.setAdapter(adapter);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent( TrafficStatus.this, HomeActivityDesign.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared so that it skips only one resume; later returns stop the service
        // again.
        if (chatHeadStartedOnReturn) {
            chatHeadStartedOnReturn = false;
            return;
        }
        // stops the overlay service shortly after returning to this screen
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent serviceIntent = new Intent(TrafficStatus.this, ChatHeadService.class);
                serviceIntent.putExtra("ROOT", "TRAFFIC");
                stopService(serviceIntent);
            }
        }, 110);
    }
}
