/*
 * Runs the launch screen. onCreate checks a logged-in session against its encrypted copy, and
 * wipes the database and session when MigrationChecker asks for a reset or the copies disagree. It
 * then applies the saved language, queues background job services and plays a splash video.
 * onResume asks VersionCheckTask for the latest version: a newer one opens an update dialog, and
 * otherwise the flow moves to onboarding, home or language choice. The preference app_update_share
 * carries update state between these steps: 1 means nothing pending, 2 means the dialog was shown,
 * and 3 means the user chose to update.
 */
package com.selteza.mparivahan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.callback.VersionCheckCallback;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.database.DatabaseHelper;
import com.selteza.mparivahan.model.DeviceInfo;
import com.selteza.mparivahan.model.LoginRequest;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.shobhitwork.MigrationChecker;
import com.selteza.mparivahan.shobhitwork.Background_Application_Status_service.Job_Intent_for_google_api_key;
import com.selteza.mparivahan.shobhitwork.Background_Application_Status_service.Job_intent_Service_For_Check_Application_Auto_Update;
import com.selteza.mparivahan.shobhitwork.Background_Application_Status_service.Job_intent_Servie_for_check_recent_update;
import com.selteza.mparivahan.shobhitwork.Background_Application_Status_service.Job_intent_Servie_for_notification_message;
import com.selteza.mparivahan.utility.AppUtils;
import com.selteza.mparivahan.utility.AppVersion;
import com.selteza.mparivahan.utility.DeviceInfoProvider;
import com.selteza.mparivahan.utility.VersionCheckTask;

import io.fabric.sdk.android.Fabric;
import java.util.Locale;

public class SplashActivity extends AppCompatActivity {

    static int launchCount = 1;
    SessionManager sessionManager;
    LoginRequest userDetails;
    DatabaseHelper databaseHelper;
    private static final String TAG = "SplashActivity";
    private VideoView videoView;
    private Uri videoUri;
    private FirebaseAnalytics analytics;
    /**
     * Opened in onCreate; read later to decide whether the API key service is queued.
     */
    private SharedPreferences credentialsPrefs;
    /**
     * Shared by every exit path (navigateToNext, both dialog buttons and the version callback), so
     * it holds whichever screen was chosen last.
     */
    private Intent nextIntent;

    /**
     * Only the stored value "Hn" maps to Hindi ("hi"). Any other value, including the default "0"
     * when nothing is saved, maps to "en".
     */
    private void applySavedLanguage() {
        String langCode = PreferenceHelper.getString(this, "LANGUAGE", "0");
        String langCode_final="en";

        if(langCode.equals("Hn"))
        {
            langCode_final="hi";
        }
        else {
            langCode_final="en";
        }
        setAppLocale(langCode_final);

    }

    private void initVideoView() {
        videoView = (VideoView) findViewById(R.id.splashVideoView);
    }


    /**
     * Several paths can call this method: offline video completion, an exception while starting
     * the video, and the version callback. The isFinishing guard keeps a second call from starting
     * another screen after the first call has finished this one.
     */
    private void navigateToNext() {
        if(isFinishing()) {return;}

        videoView.stopPlayback();
        // Reapplies the saved language before the next screen is created.
        applySavedLanguage();
        nextIntent = new Intent(this,  HomeActivityDesign.class);

        //checking that app is using first time or not
        SharedPreferences sharedPreferences = getSharedPreferences("APPLICATION_SETTINGS", Context.MODE_PRIVATE);
        // A missing flag reads as false, so a fresh install goes to PaperOnboarding instead of
        // HomeActivityDesign.
        boolean onboardingDone = sharedPreferences.getBoolean("IS_FIRST_TIME", false);
        if (!onboardingDone) nextIntent = new Intent(this, PaperOnboarding.class);

        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(nextIntent);
        finish();
    }

    /**
     * The dialog is not cancelable, so back or an outside tap cannot close it; the user must press
     * one of its two buttons.
     */
    public void showUpdateDialog(final Context context) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.update_pop_up);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView remind_later = (TextView) dialog.findViewById(R.id.remind_later);
        TextView now = (TextView) dialog.findViewById(R.id.now);
        dialog.setCancelable(false);
        dialog.show();
        remind_later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same IS_FIRST_TIME routing as navigateToNext. Setting app_update_share
                // to 1 marks that no update is pending.
                nextIntent = new Intent(SplashActivity.this,  HomeActivityDesign.class);
                SharedPreferences sharedPreferences = getSharedPreferences("APPLICATION_SETTINGS", Context.MODE_PRIVATE);
                boolean onboardingDone = sharedPreferences.getBoolean("IS_FIRST_TIME", false);
                if (!onboardingDone) nextIntent = new Intent(SplashActivity.this, PaperOnboarding.class);

                nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(nextIntent);
                PreferenceHelper.putInt(SplashActivity.this, "app_update_share", 1);
                dialog.dismiss();
                finish();
            }
        });

        now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity stays open here. When the user comes back, onResume checks the
                // version again, and the stored 3 then routes to ChooseLanguage if no newer
                // version is reported.
                dialog.dismiss();
                PreferenceHelper.putInt(SplashActivity.this, "app_update_share", 3);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.selteza.mparivahan")));
                } catch (Exception anfe) {
                    // Reached when the market URI cannot be opened, for example when no store app
                    // handles it; the web page of the same listing is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.selteza.mparivahan")));
                }
            }
        });
    }

    /**
     * Builds a new Configuration that carries only the chosen locale and applies it to this
     * activity's Resources with the current display metrics.
     */
    public void setAppLocale(String aLocale){
        Log.v("LANG",aLocale);
        Locale locale = new Locale(aLocale);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }
    /**
     * Copies the system configuration but pins fontScale to 1.0, so the system font size setting
     * does not resize this screen. applyOverrideConfiguration exists only from API 17, so older
     * devices keep the system scale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        override.fontScale = 1.0f;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            applyOverrideConfiguration(override);
        }
    }

    public void updateLocale(String locale){
        Locale language = new Locale(locale);
        Resources resource = getResources();
        DisplayMetrics dm = resource.getDisplayMetrics();
        Configuration conf = new Configuration();
        conf.locale = language;
        resource.updateConfiguration(conf,dm);
    }

    /**
     * enqueueWork hands the intent to the JobIntentService queue, which does the work off the main
     * thread.
     */
    public void startRecentUpdateService(String device_id){
        Intent intent = new Intent(this, Job_intent_Servie_for_check_recent_update.class);
        intent.putExtra("device_id", device_id);
        Job_intent_Servie_for_check_recent_update.enqueueWork(this, intent);
    }
    /**
     * onCreate passes the user's mobile number here, under the extra key "mobile_no".
     */
    public void startApiKeyService(String code){
        Intent intent = new Intent(this, Job_Intent_for_google_api_key.class);
        intent.putExtra("mobile_no", code);
        Job_Intent_for_google_api_key.enqueueWork(this, intent);
    }
    /**
     * The result arrives asynchronously in onVersionReceived. When the network is down nothing
     * happens here, and leaving the splash then depends on the video completion listener set in
     * onCreate.
     */
    public void checkAppVersion(){
        if(AppUtils.isNetworkAvailable(this)) {
            VersionCheckTask versionCheckTask = new VersionCheckTask(new VersionCheckCallback() {
                @Override
                public void onVersionReceived(String version) {
                    AppVersion latest = new AppVersion(version);
                    // The running version is the fixed string "2.0.61". A positive compareTo
                    // result is treated as a newer server version, for example a server value of
                    // "2.0.62".
                    AppVersion current = new AppVersion("2.0.61");
                    if (latest.compareTo(current) > 0) {
                        try {
                            PreferenceHelper.putInt(SplashActivity.this, "app_update_share", 2);
                            showUpdateDialog(SplashActivity.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Defaults to 1 when the key was never written. A value of 3 means the
                        // user earlier pressed the update button.
                        if(PreferenceHelper.getInt(SplashActivity.this, "app_update_share", 1) == 3) {
                            if(isFinishing()) {return;}
                            if (videoView.isPlaying()) {
                                videoView.stopPlayback();
                            }
                            nextIntent = new Intent(SplashActivity.this, ChooseLanguage.class);
                            nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(nextIntent);
                            finish();
                        }else {
                            // Resets a leftover 2 from an earlier dialog before moving on.
                            PreferenceHelper.putInt(SplashActivity.this, "app_update_share", 1);
                            navigateToNext();
                        }
                    }
                }
            });
            versionCheckTask.execute();
        }
    }
    public void applyStoredLanguage(){
        String langCode = PreferenceHelper.getString(this, "LANGUAGE", "0");
        String langCode_final= "en";

        if(langCode.equals("Hn"))
        {
            langCode_final="hi";
        }
        else {
            langCode_final="en";
        }
        updateLocale(langCode_final);
    }
    public void startAutoUpdateService(){
        Intent intent = new Intent(this, Job_intent_Service_For_Check_Application_Auto_Update.class);
        Job_intent_Service_For_Check_Application_Auto_Update.enqueueWork(this, intent);
    }
    public void startNotificationService(){
        Intent intent = new Intent(this, Job_intent_Servie_for_notification_message.class);
        Job_intent_Servie_for_notification_message.enqueueWork(this, intent);
        // Set on every launch, not only the first.
        PreferenceHelper.putBoolean(this, "home_activity_first_time", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Crash reporting starts before any other setup, so failures in the steps below can be
        // reported.
        Fabric.with(this, new Crashlytics());
        databaseHelper = new DatabaseHelper(this);

        try {
            credentialsPrefs = getSharedPreferences("USER_CREDENTIALS", Context.MODE_PRIVATE);
            sessionManager = new SessionManager(this);

            // The session check runs only when a user is logged in.
            if(sessionManager.isLoggedIn()){
                if(MigrationChecker.needsReset()){
                    DatabaseHelper db_helper = DatabaseHelper.getInstance(this);
                    db_helper.clearAllData();
                    db_helper.close();
                    SessionManager freshSession = new SessionManager(this);
                    freshSession.clearSession();
                    // The cleared session also drops the stored notification timestamp.
                    freshSession.getEditor().putString("KEY_NOTIFICATION_TIME_STAMP", null);
                }else {
                    // On the first run with plain details, the user id and mobile number are
                    // encrypted with the key from APIController and stored beside the plain
                    // values.
                    if (!sessionManager.getEncryptedUserDetails().isEncrypted()) {
                        try {
                            String somthing = APIController.getInstance().getSecretkeyauditissue();
                            String encrypted_driver_id = CryptoUtils.encrypt(sessionManager.getUserDetails().getUserId(), somthing);
                            String encrypted_driver_name = CryptoUtils.encrypt(sessionManager.getUserDetails().getMobileNo(), somthing);

                            sessionManager.saveEncryptedDetails(sessionManager.isLoggedIn(), encrypted_driver_id, encrypted_driver_name);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Otherwise the stored encrypted copies are decrypted and compared,
                        // ignoring case, with the plain values. Any difference wipes the database
                        // and the session.
                        String somthing = APIController.getInstance().getSecretkeyauditissue();
                        String decrypted_driver_id = sessionManager.getUserDetails().getUserId();
                        String encrypted_driver_id = CryptoUtils.decrypt(sessionManager.getEncryptedUserDetails().getEncryptedUserId(), somthing);
                        String decrypted_name = sessionManager.getUserDetails().getMobileNo();
                        String encrypted_driver_name = CryptoUtils.decrypt(sessionManager.getEncryptedUserDetails().getEncryptedMobileNo(), somthing);

                        if (!decrypted_driver_id.equalsIgnoreCase(encrypted_driver_id) || !decrypted_name.equalsIgnoreCase(encrypted_driver_name)) {
                            DatabaseHelper db_helper = DatabaseHelper.getInstance(this);
                            db_helper.clearAllData();
                            db_helper.close();
                            SessionManager freshSession = new SessionManager(this);
                            freshSession.clearSession();
                            freshSession.getEditor().putString("KEY_NOTIFICATION_TIME_STAMP", null);
                        }
                    }
                }
            }
        }catch (Exception e){}

        try {
            applyStoredLanguage();
        }catch (Exception e){}

        // The layout is inflated after the language is applied, so its strings load in the chosen
        // locale.
        setContentView(R.layout.activity_white_splash);
        MyApplication.currentActivity = this;
        initVideoView();


        Display display = getWindowManager().getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);
        // The width in pixels picks the video below: wider than 480 uses the second resource,
        // otherwise the first.
        int screenWidth = p.x;
        int screenHeight = p.y;


        try {
            DeviceInfoProvider deviceInfoProvider = new DeviceInfoProvider(this);
            final DeviceInfo deviceInfo = deviceInfoProvider.getDeviceInfo(this);
            if (deviceInfo.getDeviceId() != null) {

                // The recent-update service is queued only when the database has no records. When
                // a device id exists, it is first saved under "Device_id".
                if (databaseHelper.getRecordCount() > 0) {
                } else {
                    try {
                        PreferenceHelper.putString(this, "Device_id", deviceInfo.getDeviceId());
                        startRecentUpdateService(PreferenceHelper.getString(this, "Device_id", ""));
                    } catch (Exception e) {}
                }

            } else {
                if (databaseHelper.getRecordCount() > 0) {

                } else {
                    try {
                        // In this branch the device id is null, and that null is what gets passed
                        // to the service.
                        startRecentUpdateService(deviceInfo.getDeviceId());
                    } catch (Exception e) {}
                }
            }
        } catch (Exception e) {
            Log.e("Error_splash", e.toString());
        }
        try{
            startAutoUpdateService();
        }catch (Exception e){}

        // Both the USER_CREDENTIALS IS_LOGIN flag and the session must report a login before the
        // API key service is queued.
        if (credentialsPrefs.getBoolean("IS_LOGIN", false) && sessionManager.isLoggedIn()){
            userDetails = sessionManager.getUserDetails();
            if(userDetails != null && AppUtils.isNetworkAvailable(this))
            {
                try {
                    startApiKeyService(userDetails.getMobileNo());
                }catch (Exception e){}
            }
        }

        boolean connected = AppUtils.isNetworkAvailable(SplashActivity.this);
        try {
            if (connected) {
                videoUri = Uri.parse("android.resource://" + getPackageName() + "/2131755008");
                if (screenWidth > 480) {
                    videoUri = Uri.parse("android.resource://" + getPackageName() + "/2131755009");
                }
                videoView.setVideoURI(videoUri);
                // Online, the completion listener does nothing, so leaving the splash relies on
                // the version callback started from onResume.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {

                    }
                });
                videoView.start();
            }else {
                videoUri = Uri.parse("android.resource://" + getPackageName() + "/2131755008");
                if (screenWidth > 480) {
                    videoUri = Uri.parse("android.resource://" + getPackageName() + "/2131755009");
                }
                videoView.setVideoURI(videoUri);
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        // Offline, no version check runs, so the end of the video is what moves
                        // the user on.
                        navigateToNext();
                    }
                });
                videoView.start();
            }
        }catch (Exception e)
        {
            // If the video cannot be set up, the screen is skipped at once.
            navigateToNext();
        }
        try {
            analytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString("method","splashactivity");
            analytics.logEvent("login", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Written as true on every launch.
        PreferenceHelper.putBoolean(this, "IS_APP_FIRST_TIME", true);
        try
        {
            startNotificationService();
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Runs on every resume, including a return from the store after the update button was
        // pressed.
        if(AppUtils.isNetworkAvailable(this)) {
            try {
                checkAppVersion();
            } catch (Exception e) {
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Each resume makes the video fully visible and restarts it from the beginning.
        videoView.animate().alpha(1);
        videoView.seekTo(0);
        videoView.start();
    }
}
