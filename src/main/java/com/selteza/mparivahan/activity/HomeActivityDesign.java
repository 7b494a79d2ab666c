/*
 * Home screen activity that hosts a three-tab pager of dashboard, RC and DL fragments, a side
 * drawer, and many tiles that open other screens. Most of those tiles finish this activity when
 * they open their screen. onCreate applies the saved language and binds the views, then picks the
 * starting tab from intent extras. It shows or hides the login-only parts from the session state
 * and, on early launches, may show an update banner and queue a background DL check. Login is read
 * in two places: the "IS_LOGIN" flag in the "USER_CREDENTIALS" preferences and SessionManager.
 * Actions that need a login fall back to a dialog or snackbar that opens sign-in with a CALLFROM
 * tag. Logout posts a form through Volley and wipes local data when the server answers with status
 * 200.
 */
package com.selteza.mparivahan.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.clans.fab.FloatingActionMenu;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.citizenoffenceactivities.CitizenOffenceReportActivity;
import com.selteza.mparivahan.adapter.TabPagerAdapter2;
import com.selteza.mparivahan.task.HistoryFetchTask;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.database.DatabaseHelper;
import com.selteza.mparivahan.fragment.DashboardFragment;
import com.selteza.mparivahan.fragment.DlDashFragment;
import com.selteza.mparivahan.fragment.RcDashFragment;
import com.selteza.mparivahan.api.EmergencyRequest;
import com.selteza.mparivahan.model.DeviceInfo;
import com.selteza.mparivahan.model.LoginRequest;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.security.KeyProvider;
import com.selteza.mparivahan.shobhitwork.Background_Application_Status_service.Job_intent_Servie_for_check_recent_for_DL;
import com.selteza.mparivahan.shobhitwork.activity.VehicleRegisteration;
import com.selteza.mparivahan.utility.AppUtils;
import com.selteza.mparivahan.utility.AppVersion;
import com.selteza.mparivahan.utility.ChatHeadService;
import com.selteza.mparivahan.utility.DeviceInfoProvider;
import com.selteza.mparivahan.utility.ExtraKeys;
import com.selteza.mparivahan.utility.StartupHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Several members are static and public: the count text views, the database helper, the pager and
 * the security manager. Each onCreate reassigns them, so they always point at the views and
 * helpers of the most recently created instance.
 */
public class HomeActivityDesign extends android.support.v7.app.AppCompatActivity {
    private static final Integer[] stateBannerImages = {R.drawable.bihar_m_seva};
    public static int retryCount = 0;
    public static int lastPage = 0;
    /**
     * Request codes matched in onActivityResult. Both lead to the same "grant overlay permission"
     * message when the permission is still missing. Only the draw code can go on to start the chat
     * head.
     */
    public static int DRAW_OVERLAY_REQUEST_CODE = 101;
    public static int GRANT_OVERLAY_REQUEST_CODE = 102;
    /**
     * Set in onCreate to the ButterKnife-bound pager with id pager. This is not the tab pager with
     * id viewPager that holds the three dashboard fragments.
     */
    public static ViewPager sharedViewPager;
    /**
     * Read in onActivityResult after the overlay permission screen. The chat head is started only
     * when this holds "0", "1" or "2". A null value or any other value does nothing.
     */
    public static String chatHeadMode;
    private static final Integer[] bannerImages =
            {
                    R.drawable.new_banner
            };
    /**
     * Bound in bindViews. Because they are static, every new instance overwrites them with its own
     * views.
     */
    static TextView myRcCount, myDlCount, sharedRcCount, receivedRcCount;
    /**
     * Assigned in onCreate from DatabaseHelper.getInstance. It is used for the RC, DL and
     * recent-DL counts that decide whether history is fetched and whether the DL check service
     * starts.
     */
    static DatabaseHelper dbHelper;
    private static int unusedCounter = 0;
    /**
     * Set by setupBanners to the length of bannerImages, which is currently one.
     */
    private static int bannerCount;
    LinearLayout logoutButton;
    CircleImageView profileImage;
    TextView nameText, mobileText, addressText;
    ConnectionChecker networkChecker;
    NestedScrollView scrollView;
    LinearLayout noRcLayout;
    LinearLayout titleLayout;
    public RelativeLayout noDataLayout;
    public RelativeLayout profileLayout;
    public RelativeLayout signOutLayout;
    public LinearLayout buttonsLayout;
    public LinearLayout rcInfoLayout;
    public LinearLayout dlInfoLayout;
    public LinearLayout termsLayout;
    public LinearLayout copLayout;
    public LinearLayout aboutLayout;
    public LinearLayout feedbackLayout;
    public LinearLayout howToUseLayout;
    public LinearLayout servicesLayout;
    public LinearLayout rcCountLayout;
    public LinearLayout myRcLayout;
    public LinearLayout myDlLayout;
    public LinearLayout sharedRcLayout;
    public LinearLayout receivedRcLayout;
    public LinearLayout dummyLayout;
    public LinearLayout rcDashLayout;
    public LinearLayout dlDashLayout;
    public LinearLayout searchChallanLayout;
    public LinearLayout oldDlLayout;
    public LinearLayout chooseLanguageLayout;
    public LinearLayout emergencyLayout;
    public LinearLayout payTaxLayout;

    ImageView backButton;
    ImageView languageButton;
    ProgressBar progressBar;
    CardView virtualCard, physicalCard;

    String callFrom;
    LinearLayout autoUpdateLayout;
    ImageView downloadButton;
    ImageView crossButton;
    LinearLayout shareLayout;

    /**
     * Bound by ButterKnife.bind in onCreate. Its click is routed to onLocationClick.
     */
    @BindView(R.id.locationView)
    LinearLayout locationView;
    @BindView(R.id.pager)
    ViewPager mViewPager;

    /**
     * Static helper created in onCreate. It must exist before populateProfile runs, because
     * loading and saving the profile image go through it.
     */
    private static AppUtils utils;
    private DrawerLayout drawerLayout;
    private RelativeLayout drawerView;
    private android.support.v4.app.ActionBarDrawerToggle drawerToggle;
    private TabPagerAdapter2 pagerAdapter;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private SharedPreferences prefs;
    private SessionManager sessionManager;
    /**
     * Filled from SessionManager.getUser in onCreate and again on each emergency click, so it
     * reflects the session at the time of the click.
     */
    private LoginRequest userProfile;
    private String profileImageUrl;
    private Bitmap profileBitmap;
    private String profileImagePath;
    /**
     * Created in onCreate. Code 0 starts the chat head service with root "HOME", and code 1 sends
     * the test notification. Other codes are ignored.
     */
    private HomeActionListener actionListener;
    /**
     * True for two seconds after the first back press. A second back press inside that window
     * leaves the activity.
     */
    private boolean exitPending;
    private FloatingActionMenu floatingMenu;
    /**
     * Target chosen by setupProfileClick, or replaced by the profile menu row. The profile header
     * click launches whatever it holds at that moment.
     */
    private Intent pendingIntent;
    /**
     * Set in onCreate from the factory with the key from KeyProvider, and exposed statically for
     * other classes.
     */
    public static com.selteza.nativeaes.wrapper.SecurityManager securityManager;
    private ArrayList<Integer> bannerList = new ArrayList<>();
    private ArrayList<Integer> stateBannerList = new ArrayList<>();
    Boolean stateFlag = false;
    /**
     * Last translation used by the pre-API-11 drawer slide branch. It is updated there so that the
     * next slide animates from where the last one ended.
     */
    private float drawerOffset = 0;
    private int lastIndex = 0;
    public TextView serviceHeader;
    LinearLayout parentLayout;
    FrameLayout emergencyContainer;
    FrameLayout notificationContainer;

    View rcView, dlView;
    CardView searchButton;
    CoordinatorLayout coordinatorLayout;
    ImageView navIcon;
    RelativeLayout profilePage;

    /**
     * Fills the drawer header with the user's photo, name and mobile number. The photo is taken
     * first from a cached file path under "PROFILE_IMAGE". If no path is stored, the image is
     * downloaded from the profile's URL. Relies on networkChecker and utils already being created.
     */
    private void populateProfile(LoginRequest profile) {


        // Default image shown at once, so the header is never empty while the cache is read or the
        // download runs.
        profileImage.setImageResource(R.drawable.user_green);

        profileImagePath = sessionManager.getValue("PROFILE_IMAGE");
        // A stored path whose bitmap can't be loaded shows a different placeholder and does not
        // fall back to downloading again.
        if (profileImagePath != null) {
            Bitmap bitmap = utils.loadBitmap(profileImagePath);
            if (bitmap != null) {
                profileImage.setImageBitmap(bitmap);
            } else {
                profileImage.setImageResource(R.drawable.user_red);
            }
        } else {
            profileImageUrl = profile.getImageUrl();

            // Downloads only when the URL has non-blank text and a connection is reported.
            // Otherwise the default image stays.
            if (profileImageUrl != null && profileImageUrl.trim().length() > 0 &&
                    networkChecker.isConnected()) {
                // The network read runs off the UI thread, and onPostExecute runs back on it, so
                // the view can be updated there. The bitmap is handed over through the
                // profileBitmap field, not through the task's result.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... voids) {
                        try {
                            // Any failure to open or decode the stream is swallowed. profileBitmap
                            // then stays null, onPostExecute does nothing, and the default image
                            // remains.
                            InputStream inputStream = new URL(profileImageUrl).openStream();
                            try {
                                profileBitmap = BitmapFactory.decodeStream(inputStream);
                            } finally {
                                // The finally block closes the stream even when decoding throws.
                                inputStream.close();
                            }
                        } catch (Exception exception) {

                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        if (profileBitmap != null) {
                            profileImage.setImageBitmap(profileBitmap);
                            // The downloaded image is saved to a file. A null path skips storing
                            // it, so the next launch will try the download again.
                            profileImagePath = utils.saveBitmap(profileBitmap, Bitmap.CompressFormat.PNG, 100, 350, 400);
                            if (profileImagePath != null) {
                                SharedPreferences.Editor editor = sessionManager.getEditor();
                                editor.putString("PROFILE_IMAGE", profileImagePath);
                                // commit writes synchronously, so the path is on disk before the
                                // next launch reads it and skips the download.
                                editor.commit();
                            }
                        }
                    }
                }.execute();
            }
        }

        nameText.setText(profile.getName());

        addressText.setText(profile.getAddress());
        // The address is set but kept INVISIBLE, so it still takes its space in the header layout.
        addressText.setVisibility(View.INVISIBLE);
        // Shown with a +91 prefix. The stored mobile number itself is not changed.
        mobileText.setText("+91" + profile.getMobileNumber());


    }

    /**
     * Opens sign-in with the origin tag in the "CALLFROM" extra and finishes this screen. Callers
     * pass tags such as "EMERGENCY", "MRC" or "MDL".
     */
    private void openSignIn(String callFrom) {
        Intent intent = new Intent(this, SignInActivity.class);
        intent.putExtra("CALLFROM", callFrom);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    @OnClick(R.id.locationView)
    public void onLocationClick() {

    }

    /**
     * The chat head service receives the caller's root tag in the "ROOT" extra. The only caller
     * shown passes "HOME".
     */
    private void startChatHeadService(String root) {
        Intent intent = new Intent(this, ChatHeadService.class);
        intent.putExtra("ROOT", root);
        startService(intent);
    }

    /**
     * Grows a view from one pixel to its measured height over 350 ms. At the last frame the height
     * becomes WRAP_CONTENT, so later content changes still resize the view. Example: a target of
     * 200 px is 100 px when interpolatedTime is 0.5.
     */
    public static void expand(final View view) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = view.getMeasuredHeight();

        // The height is shrunk before the view is made visible, so the view does not flash at full
        // size before the first frame.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Between frames the height scales linearly with interpolatedTime, truncated to an
                // int.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);



                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true marks the animation as changing the view's bounds, which it does
                // through the height.
                return true;
            }
        };

        a.setDuration(350);
        view.startAnimation(a);
    }


    /**
     * Confirmation dialog for logout. The close icon and the cancel button only dismiss it. The OK
     * button passes the dialog on to logoutUser, which decides when it closes.
     */
    private void showLogoutDialog() {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_logout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView cancelButton = dialog.findViewById(R.id.down);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        Button logoutButton = dialog.findViewById(R.id.ok_btn);
        Button cancel_btn =  dialog.findViewById(R.id.cancel_btn);
        cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, only a toast is shown and the dialog stays open, so the user can
                // retry.
                if (AppUtils.isNetworkAvailable(HomeActivityDesign.this)) {
                    logoutUser(HomeActivityDesign.this, dialog);
                } else {
                    Toast.makeText(HomeActivityDesign.this, R.string.kindly_check_your_internet_connection, Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends the chat head service a message made of a fixed label and the current time in
     * yyyy-MM-dd HH:mm:ss format, using the default locale. Reached through action code 1 of
     * actionListener.
     */
    private void sendTestNotification() {
        Date currentDate = new Date();
        String mTest = "test by jordan";
        mTest += "  " +
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentDate);
        Intent intent = new Intent(this, ChatHeadService.class);
        intent.putExtra(ExtraKeys.MESSAGE, mTest);
        startService(intent);
    }

    /**
     * Chooses where the drawer header leads and whether the logout button shows, using the
     * "IS_LOGIN" flag at setup time. A login change after setup is not reflected until onCreate
     * runs again.
     */
    private void setupProfileClick() {
        boolean isLogged = prefs.getBoolean("IS_LOGIN", false);
        if (!isLogged) {
            logoutButton.setVisibility(View.GONE);
            pendingIntent = new Intent(this, SignInActivity.class);
        } else {
            logoutButton.setVisibility(View.VISIBLE);
            pendingIntent = new Intent(this, ProfileOptions.class);
        }
        // Both targets receive CALLFROM "HOME". The header click then finishes this activity.
        pendingIntent.putExtra("CALLFROM", "HOME");
        profilePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(pendingIntent);
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                finish();
            }
        });
    }

    /**
     * Looks up the drawer and home views and wires the clicks that need no other onCreate state at
     * setup time. It must run after setContentView and after sessionManager is created, because
     * the profile and sign-out rows read the session immediately.
     */
    @SuppressLint("WrongViewCast")
    private void bindViews() {
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerView = findViewById(R.id.drawer);

        floatingMenu = findViewById(R.id.menu);
        parentLayout = findViewById(R.id.parent);
        emergencyContainer = findViewById(R.id.emergency_icon_container);
        notificationContainer = findViewById(R.id.notification_icon_container);

        rcView = findViewById(R.id.rcView);
        dlView = findViewById(R.id.dlView);
        searchButton = findViewById(R.id.search_button);
        coordinatorLayout = findViewById(R.id.overview_coordinator_layout);
        navIcon = findViewById(R.id.ic_nav);
        profilePage = findViewById(R.id.profile_page);
        logoutButton = findViewById(R.id.logout);
        profileImage = findViewById(R.id.user_image);
        nameText = findViewById(R.id.name);
        mobileText = findViewById(R.id.number);
        addressText = findViewById(R.id.address);
        myRcCount = findViewById(R.id.my_rc_count);
        myDlCount = findViewById(R.id.my_dll_count);
        sharedRcCount = findViewById(R.id.shared_rc_count);
        receivedRcCount = findViewById(R.id.received_rc_count);
        rcInfoLayout = findViewById(R.id.get_rc_info);
        howToUseLayout = findViewById(R.id.ll_how_use);
        servicesLayout = findViewById(R.id.ll_our_services);
        dlInfoLayout = findViewById(R.id.get_dl_info);
        feedbackLayout = findViewById(R.id.feedback);
        termsLayout = findViewById(R.id.terms_of_use);
        aboutLayout = findViewById(R.id.about);
        myRcLayout = findViewById(R.id.my_rc_ll);
        myDlLayout = findViewById(R.id.my_dll_ll);
        sharedRcLayout = findViewById(R.id.shared_rc_ll);
        receivedRcLayout = findViewById(R.id.received_rc_ll);
        rcCountLayout = findViewById(R.id.rc_count_ll);
        emergencyLayout = findViewById(R.id.emergency_profile_layout);
        copLayout = findViewById(R.id.ll_cop);
        dummyLayout = findViewById(R.id.dummy);
        rcDashLayout = findViewById(R.id.rc_dash);
        dlDashLayout = findViewById(R.id.dl_dash);
        scrollView = findViewById(R.id.scrollView);
        serviceHeader = findViewById(R.id.service_header);
        noRcLayout = findViewById(R.id.no_rc);
        titleLayout = findViewById(R.id.title);
        noDataLayout = findViewById(R.id.no_data_content);
        progressBar = findViewById(R.id.progress_bar);
        backButton = findViewById(R.id.back_btn);
        languageButton = findViewById(R.id.launguage_change_by_notification);

        // The language icon opens the language chooser and finishes home, so the home screen is
        // rebuilt with the new locale when it comes back.
        languageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivityDesign.this, ChooseLanguage.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });
        physicalCard = findViewById(R.id.physical);
        virtualCard = findViewById(R.id.virtual);
        buttonsLayout = findViewById(R.id.buttons);
        profileLayout = findViewById(R.id.ll_profile);
        signOutLayout = findViewById(R.id.ll_sign_out);


        // The profile and sign-out rows follow SessionManager.isLoggedIn. Other checks in this
        // class read the "IS_LOGIN" preference instead.
        int visibility = sessionManager.isLoggedIn() ?
                View.VISIBLE : View.GONE;
        profileLayout.setVisibility(visibility);
      signOutLayout.setVisibility(visibility);

        // Unlike the drawer header click, this opens the profile options without finishing home.
        // It also replaces pendingIntent.
        profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingIntent = new Intent(HomeActivityDesign.this, ProfileOptions.class);
                pendingIntent.putExtra("CALLFROM", "HOME");
                startActivity(pendingIntent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
            }
        });

        signOutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showLogoutDialog();
            }
        });

        searchChallanLayout = findViewById(R.id.search_challan);
        payTaxLayout = findViewById(R.id.pay_tax);

        searchChallanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivityDesign.this, Search_challan_Activity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });
        oldDlLayout = findViewById(R.id.get_old_dl_info);

        oldDlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivityDesign.this, Search_dl_dob_Activity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });

        chooseLanguageLayout = findViewById(R.id.choose_language);

        chooseLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivityDesign.this, ChooseLanguage.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });
        autoUpdateLayout = findViewById(R.id.auto_update_linear_layout);
        downloadButton = findViewById(R.id.imageview_download);
        crossButton = findViewById(R.id.imageview_cross);
        // Tries the store app's market URI first. If starting it throws, for example because no
        // store app is installed, it opens the web page instead.
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.selteza.mparivahan")));
                } catch (Exception ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.selteza.mparivahan")));
                }
            }
        });

        // Hides the update banner for this screen only. The first-run flag is not touched here.
        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoUpdateLayout.setVisibility(View.GONE);
            }
        });


        // Road tax needs three things: the "IS_LOGIN" flag, a connection and a session login. If
        // the flag is set but the session is not, the click does nothing. Without the flag, a
        // dialog offers sign-in with the tag "PAYTAX".
        payTaxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isLogged = prefs.getBoolean("IS_LOGIN", false);

                if (isLogged) {
                    if (networkChecker.isConnected()) {
                        if (sessionManager.isLoggedIn()) {
                            Intent intent = new Intent(HomeActivityDesign.this, RoadTax.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                            finish();
                        }
                    } else {
                        Toast.makeText(HomeActivityDesign.this, getResources().getString(R.string.kindly_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    final android.support.v7.app.AlertDialog.Builder builder =
                            new android.support.v7.app.AlertDialog.Builder(HomeActivityDesign.this);
                    builder.setMessage(getString(R.string.please_login));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(HomeActivityDesign.this, SignInActivity.class);
                            intent.putExtra("CALLFROM", "PAYTAX");
                            startActivity(intent);
                            overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                            finish();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }

            }
        });

        // Receipt search needs no login and finishes home.
        findViewById(R.id.receipt_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeActivityDesign.this, RCReceiptSearchActivity.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });

        // Vehicle services (transfer of ownership, change of address, duplicate RC, ...) start with
        // the vehicle look-up, which needs the signed-in user's mobile number.
        findViewById(R.id.vehicle_services).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check uses the session only, and it does not finish home, so back returns
                // here.
                if (sessionManager.isLoggedIn()) {
                    startActivity(new Intent(HomeActivityDesign.this, VehicleRegisteration.class));
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                } else {
                    showLoginSnackbar("HOME");
                }
            }
        });

        // The tax menus besides road tax, which nothing else leads to.
        int[] taxTiles = {R.id.fitness_tax, R.id.change_address_tax, R.id.duplicate_rc_tax, R.id.noc_tax};
        final Class<?>[] taxMenus = {FitnessTax.class, ChangeAddressTax.class, DuplicateRCTax.class, NOCTax.class};
        // The two arrays are paired by index, so they must keep the same length and order.
        // Example: at i = 2 the duplicate RC tile opens DuplicateRCTax. menu is copied into a
        // final local so each listener keeps its own class.
        for (int i = 0; i < taxTiles.length; i++) {
            final Class<?> menu = taxMenus[i];
            findViewById(taxTiles[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(HomeActivityDesign.this, menu));
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    finish();
                }
            });
        }
    }

    /**
     * Copies the banner drawables into bannerList, sets the services header text and records the
     * banner count. Called once per onCreate, on a list that is new for each instance.
     */
    private void setupBanners() {
        for (int i = 0; i < bannerImages.length; i++) {
            bannerList.add(bannerImages[i]);
        }

        serviceHeader.setText(getString(R.string.mparivahan_service));

        float density = getResources().getDisplayMetrics().density;

        bannerCount = bannerImages.length;

    }


    /**
     * Builds the whole screen in a fixed order. The language is applied before inflation, views
     * are bound before the pager, helpers are created before populateProfile, and listeners are
     * set last. Login-dependent parts and first-run work follow at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before anything else, so failures later in onCreate are
        // reported.
        Fabric.with(this, new Crashlytics());

        try {
            // The locale is set before setContentView so the layout inflates in the saved
            // language. Any failure is ignored and the current locale stays.
            applySavedLanguage();
        } catch (Exception ex) {
        }

        setContentView(R.layout.new_main_design);

        MyApplication.currentActivity = this;

        // ButterKnife binding needs the content view, so it must follow setContentView.
        ButterKnife.bind(this);
        sharedViewPager = mViewPager;


        // Private preferences that hold the "IS_LOGIN" flag read by the click handlers.
        prefs = getSharedPreferences("USER_CREDENTIALS", Context.MODE_PRIVATE);

        // Created before bindViews, which reads the login state from it.
        sessionManager = new SessionManager(this);
        bindViews();
        viewPager = findViewById(R.id.viewPager);
        tabLayout = findViewById(R.id.tabLayout);
        pagerAdapter = new TabPagerAdapter2(getSupportFragmentManager());
        // The order of the fragments fixes the tab indices used throughout the class: 0 is the
        // dashboard, 1 the RC tab and 2 the DL tab.
        pagerAdapter.addFragment(new DashboardFragment(), getString(R.string.dashboard));
        pagerAdapter.addFragment(new RcDashFragment(), getString(R.string.rc_dash));
        pagerAdapter.addFragment(new DlDashFragment(), getString(R.string.dl_dash));


        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Clears the stored numbers of the tabs that are hidden and keeps the one for the tab
            // now shown. Page 0 clears both. Page 1 clears only DL_NUMBER. Page 2 clears only
            // RC_NUMBER.
            @Override
            public void onPageSelected(int page) {

                // clear the stored numbers of the tabs that are not shown
                if (page == 0) {
                    try {
                        PreferenceHelper.putString(HomeActivityDesign.this, "RC_NUMBER", "");
                        PreferenceHelper.putString(HomeActivityDesign.this, "DL_NUMBER", "");

                    } catch (Exception ex) {
                    }

                }
                if (page == 1) {
                    try {
                        PreferenceHelper.putString(HomeActivityDesign.this, "DL_NUMBER", "");
                    } catch (Exception ex) {
                    }

                }

                if (page == 2) {
                    try {
                        PreferenceHelper.putString(HomeActivityDesign.this, "RC_NUMBER", "");
                    } catch (Exception ex) {
                    }

                }
            }
        });

        // Any non-empty "search_dl_volley" extra opens the DL tab. Its value also becomes
        // callFrom, unless a CALLFROM extra below replaces it.
        if (getIntent().getStringExtra("search_dl_volley") != null && getIntent().getStringExtra("search_dl_volley").length() > 0) {
            callFrom = getIntent().getStringExtra("search_dl_volley");
            if (callFrom != null) {
                viewPager.setCurrentItem(2);
            }
        }

        // A non-empty CALLFROM extra wins over search_dl_volley. HOME selects tab 0, RC and NRC
        // select tab 1, and DL and NDL select tab 2, ignoring case. Example: CALLFROM "nrc" opens
        // the RC tab. Any other value leaves the tab already chosen.
        if (getIntent().getStringExtra("CALLFROM") != null && getIntent().getStringExtra("CALLFROM").length() > 0)
            callFrom = getIntent().getStringExtra("CALLFROM");
        if (callFrom != null && callFrom.equalsIgnoreCase("HOME")) {
            viewPager.setCurrentItem(0);
        } else if (callFrom != null && callFrom.equalsIgnoreCase("RC")) {
            viewPager.setCurrentItem(1);
        } else if (callFrom != null && callFrom.equalsIgnoreCase("DL")) {
            viewPager.setCurrentItem(2);
        } else if (callFrom != null && callFrom.equalsIgnoreCase("NRC")) {
            viewPager.setCurrentItem(1);
        } else if (callFrom != null && callFrom.equalsIgnoreCase("NDL")) {
            viewPager.setCurrentItem(2);
        }
        // Records once whether the GPS and network providers are on. If a query throws, its flag
        // stays false.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        // networkChecker, dbHelper and utils must be created here, before populateProfile below
        // uses networkChecker and utils.
        networkChecker = new ConnectionChecker(this);
        dbHelper = DatabaseHelper.getInstance(this);
        utils = new AppUtils();


        securityManager = com.selteza.nativeaes.wrapper.SecurityManager.getInstance(this, KeyProvider.getKey());

        final LinearLayout mLinearLayout = findViewById(R.id.design_layout);
        final View mView = findViewById(R.id.design_view);

        // A logged-in user gets the design section and the profile header. Otherwise the count row
        // shows and the RC and DL dashboard tiles are hidden.
        if (sessionManager.isLoggedIn()) {
            mLinearLayout.setVisibility(View.VISIBLE);
            mView.setVisibility(View.VISIBLE);
            userProfile = sessionManager.getUser();
            // If the session reports a login but holds no user object, the header keeps its layout
            // defaults.
            if (userProfile != null) {
                populateProfile(userProfile);
            }

        } else {
            mLinearLayout.setVisibility(View.GONE);
            mView.setVisibility(View.GONE);
            rcCountLayout.setVisibility(View.VISIBLE);
            rcDashLayout.setVisibility(View.GONE);
            dlDashLayout.setVisibility(View.GONE);

        }

        // Replaces the checker created above with one built on the application context. The click
        // handlers use this later one.
        networkChecker = new ConnectionChecker(getApplicationContext());
        StartupHelper helper = new StartupHelper(this);
        setupBanners();
        setupProfileClick();
        // Receives action codes from onActivityResult. Only 0 and 1 do anything.
        actionListener = new HomeActionListener() {

            @Override
            public void onAction(int action) {
                if (action == 0) {
                    startChatHeadService("HOME");
                } else if (action == 1) {
                    sendTestNotification();
                }
            }
        };
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // While the drawer slides, the offset is drawer width times slideOffset. Example: a 300 px
        // drawer at 0.5 gives 150 px. The slide also clears any error on the RC and DL fragments'
        // number inputs, if those fields exist.
        drawerToggle = new android.support.v4.app.ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
            @SuppressLint("NewApi")
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                float moveFactor = (HomeActivityDesign.this.drawerView.getWidth() * slideOffset);
                // The translation is only built and tracked on API levels below 11.
                if (Build.VERSION.SDK_INT < 11) {
                    TranslateAnimation anim = new TranslateAnimation(drawerOffset, moveFactor, 0, 0);
                    anim.setDuration(0);
                    anim.setFillAfter(true);
                    drawerOffset = moveFactor;
                }


                if (RcDashFragment.numberInput != null) {
                    RcDashFragment.numberInput.setError(null);
                }
                if (DlDashFragment.numberInput != null) {
                    DlDashFragment.numberInput.setError(null);
                }
            }
        };


        drawerLayout.setDrawerListener(drawerToggle);

        // Emergency needs the "IS_LOGIN" flag, a connection, a session login and a stored user. If
        // a non-empty "api_key_google" is saved, the emergency screen opens directly. Otherwise
        // EmergencyRequest is asked to fetch the key for the user's mobile number.
        emergencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isLogged = prefs.getBoolean("IS_LOGIN", false);
                if (isLogged) {
                    if (networkChecker.isConnected()) {
                        // If the flag and the session disagree, the click returns silently without
                        // any message.
                        if (!sessionManager.isLoggedIn()) {
                            return;
                        }
                        userProfile = sessionManager.getUser();
                        if (userProfile == null)
                            return;

                        String mApi = PreferenceHelper.getString(HomeActivityDesign.this, "api_key_google", "");

                        if (mApi != null && !mApi.equalsIgnoreCase("")) {
                            Log.d("api", "api key available");
                            Intent intent = new Intent(HomeActivityDesign.this, Emergency.class);
                            startActivity(intent);
                        } else if (networkChecker.isConnected()) {
                            new EmergencyRequest(HomeActivityDesign.this).fetchApiKey(userProfile.getMobileNumber());
                        } else {
                            Toast.makeText(HomeActivityDesign.this, getResources().getString(R.string.kindly_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(HomeActivityDesign.this, getResources().getString(R.string.kindly_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    final android.support.v7.app.AlertDialog.Builder builder =
                            new android.support.v7.app.AlertDialog.Builder(HomeActivityDesign.this);
                    builder.setMessage(getString(R.string.please_login));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Sign-in receives the tag "EMERGENCY".
                            openSignIn("EMERGENCY");
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }

            }
        });

        // The same logic as the emergency row in the drawer, bound to the toolbar icon. A change
        // to one should be made to both.
        emergencyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isLogged = prefs.getBoolean("IS_LOGIN", false);
                if (isLogged) {
                    if (networkChecker.isConnected()) {
                        if (!sessionManager.isLoggedIn()) {
                            return;
                        }
                        userProfile = sessionManager.getUser();
                        if (userProfile == null)
                            return;

                        String mApi = PreferenceHelper.getString(HomeActivityDesign.this, "api_key_google", "");

                        if (mApi != null && !mApi.equalsIgnoreCase("")) {
                            Log.d("api", "api key available");
                            Intent intent = new Intent(HomeActivityDesign.this, Emergency.class);
                            startActivity(intent);
                        } else if (networkChecker.isConnected()) {
                            new EmergencyRequest(HomeActivityDesign.this).fetchApiKey(userProfile.getMobileNumber());
                        } else {
                            Toast.makeText(HomeActivityDesign.this, getResources().getString(R.string.kindly_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(HomeActivityDesign.this, getResources().getString(R.string.kindly_check_your_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    final android.support.v7.app.AlertDialog.Builder builder =
                            new android.support.v7.app.AlertDialog.Builder(HomeActivityDesign.this);
                    builder.setMessage(getString(R.string.please_login));
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            openSignIn("EMERGENCY");
                        }
                    });
                    builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        });
        // Opens the notification list and finishes home.
        notificationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivityDesign.this, NotificationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });
        navIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(drawerView);
            }
        });

        // Shows the logout confirmation and closes the drawer behind it.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
                drawerLayout.closeDrawer(drawerView);
            }
        });


        // Switches to the RC tab inside this activity instead of opening a new screen, then closes
        // the drawer.
        rcInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
                drawerLayout.closeDrawer(drawerView);
            }
        });
        howToUseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivityDesign.this, PaperOnboarding.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });
        servicesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivityDesign.this, OurServices.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });
        // The older home, the only way to its help pages, road rules and three-tab RC screen.
        findViewById(R.id.ll_old_home).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(HomeActivityDesign.this, HomeActivity.class));
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });

        // Switches to the DL tab and closes the drawer.
        dlInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(2);
                drawerLayout.closeDrawer(drawerView);
            }
        });

        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivityDesign.this, TermsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });

        // Forced visible regardless of the layout's default visibility.
        feedbackLayout.setVisibility(View.VISIBLE);
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivityDesign.this, ContactUsDesign.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivityDesign.this, About.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });

        // The drawer's citizen offence entry.
        copLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivityDesign.this, CitizenOffenceReportActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });

        // The RC shortcuts check the "IS_LOGIN" flag. Logged-in users open the shared and received
        // screen with a tag that names the chosen list. Otherwise the login snackbar carries the
        // same tag to sign-in.
        myRcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isLogin = prefs.getBoolean("IS_LOGIN", false);
                if (isLogin) {
                    Intent intent = new Intent(HomeActivityDesign.this, Tab_menu_for_share_rc_and_recive.class);
                    intent.putExtra("CALLFROM", "MRC");
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    finish();
                } else {
                    showLoginSnackbar("MRC");
                }
            }
        });

        // Same pattern as the RC row, but opens the DL screen with the tag "MDL".
        myDlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isLogin = prefs.getBoolean("IS_LOGIN", false);
                if (isLogin) {
                    Intent intent = new Intent(HomeActivityDesign.this, DLActivity.class);
                    intent.putExtra("CALLFROM", "MDL");
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    finish();
                } else {
                    showLoginSnackbar("MDL");
                }
            }
        });

        // Tag "SRC" selects the shared list, through the same screen as "MRC".
        sharedRcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isLogin = prefs.getBoolean("IS_LOGIN", false);
                if (isLogin) {
                    Intent intent = new Intent(HomeActivityDesign.this, Tab_menu_for_share_rc_and_recive.class);
                    intent.putExtra("CALLFROM", "SRC");
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    finish();
                } else {
                    showLoginSnackbar("SRC");
                }
            }
        });

        // Tag "RRC" selects the received list.
        receivedRcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isLogin = prefs.getBoolean("IS_LOGIN", false);
                if (isLogin) {
                    Intent intent = new Intent(HomeActivityDesign.this, Tab_menu_for_share_rc_and_recive.class);
                    intent.putExtra("CALLFROM", "RRC");
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    finish();
                } else {
                    showLoginSnackbar("RRC");
                }
            }
        });

        // When logged in, jumps to the RC tab. Otherwise the snackbar offers sign-in with "MRC".
        rcDashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isLogin = prefs.getBoolean("IS_LOGIN", false);
                if (isLogin) {
                    viewPager.setCurrentItem(1);
                } else {
                    showLoginSnackbar("MRC");
                }
            }
        });

        // When logged in, jumps to the DL tab. Otherwise the snackbar offers sign-in with "MDL".
        dlDashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isLogin = prefs.getBoolean("IS_LOGIN", false);
                if (isLogin) {
                    viewPager.setCurrentItem(2);
                } else {
                    showLoginSnackbar("MDL");
                }
            }
        });

        // History is fetched only for a logged-in user whose local RC and DL tables are both
        // empty, so it refills an empty database rather than running every launch. The URL is the
        // decrypted base URL plus the history path resource, and the session's mobile number is
        // sent with it.
        if (sessionManager.isLoggedIn() && dbHelper.getRcCount() == 0 && dbHelper.getDlCount() == 0) {
            new HistoryFetchTask(this).execute(CryptoUtils.decrypt(APIController.getInstance().apiBaseUrl(), APIController.getInstance().getSecretKey1()) +
                            getString(R.string.API_USER_HISTORY_PATH),
                    sessionManager.getValue("MOBILE_NO"));
        }
        // Both info rows open the same information screen. The "infor" extra chooses the content:
        // "IDL" here and "IRC" below.
        LinearLayout mdlLayout = findViewById(R.id.ll_dl_info);
        mdlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivityDesign.this, DlRcInformation.class);
                intent.putExtra("infor", "IDL");
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });


        LinearLayout mrcLayout = findViewById(R.id.ll_rc_info);
        mrcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivityDesign.this, DlRcInformation.class);
                intent.putExtra("infor", "IRC");
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
            }
        });
        // Clears all stored RC and DL numbers on every creation, so no tab starts with a number
        // left over from an earlier visit.
        PreferenceHelper.putString(this, "DL_NUMBER", "");

        PreferenceHelper.putString(this, "DL_NUMBER_OLD", "");
        PreferenceHelper.putString(this, "RC_NUMBER", "");
        // IS_APP_FIRST_TIME defaults to true and is cleared only when the update banner is shown.
        // Until then, the version check below repeats on every launch.
        boolean isAppFirstTime = PreferenceHelper.getBoolean(HomeActivityDesign.this, "IS_APP_FIRST_TIME", true);
        if (isAppFirstTime) {

            String applicationVersionCode = null;
            try {
                applicationVersionCode = PreferenceHelper.getString(HomeActivityDesign.this, "application_version_code", "");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Offline, or on any comparison failure, the banner stays hidden and the flag stays
            // true.
            if (networkChecker.isConnected()) {
                final AppVersion newVersion;
                newVersion = new AppVersion(applicationVersionCode);

                final AppVersion oldVersion;
                oldVersion = new AppVersion("2.0.61");

                //Compare
                try {
                    // A positive compareWith result shows the banner and clears the flag. Example:
                    // a stored "2.0.62" against "2.0.61" shows the banner once. An equal or lower
                    // stored version hides it.
                    if (newVersion.compareWith(oldVersion) > 0) {
                        try {
                            autoUpdateLayout.setVisibility(View.VISIBLE);
                            PreferenceHelper.putBoolean(HomeActivityDesign.this, "IS_APP_FIRST_TIME", Boolean.valueOf(false));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        autoUpdateLayout.setVisibility(View.GONE);
                    }
                } catch (Exception ex) {
                    autoUpdateLayout.setVisibility(View.GONE);
                }
            } else {
                autoUpdateLayout.setVisibility(View.GONE);
            }


        }

        // Uses the value read earlier, so this block still runs in the same launch where the
        // update check has just cleared the flag.
        if (isAppFirstTime) {
            try {
                DeviceInfoProvider mDeviceInfoProvider = new DeviceInfoProvider(this);
                DeviceInfo mDeviceInfo = mDeviceInfoProvider.getDeviceInfo(this);

                // A non-null device ID is stored and read back before use. The check service
                // starts only when the database has no recent DL rows.
                if (mDeviceInfo.getDeviceId() != null) {
                    PreferenceHelper.putString(this, "Device_id", mDeviceInfo.getDeviceId());
                    String mDeviceId = PreferenceHelper.getString(HomeActivityDesign.this, "Device_id", "");

                    if (dbHelper.getRecentDlCount() <= 0) {
                        startDlCheckService(mDeviceId);
                    }


                } else {
                    // Without an ID, the service is still queued, with a null device_id extra.
                    if (dbHelper.getRecentDlCount() <= 0) {
                        String mDeviceId = mDeviceInfo.getDeviceId();
                        startDlCheckService(mDeviceId);
                    }
                }
            } catch (Exception ex) {

            }
        }

        // home_activity_first_time defaults to false here. It is cleared again only by the popup's
        // cross button when a message exists.
        boolean isFirstTime = PreferenceHelper.getBoolean(this, "home_activity_first_time" , false);

        if (isFirstTime)
        {
            try {
                int mResult = PreferenceHelper.getInt(this, "notification_status" ,0);
                String mMessage = PreferenceHelper.getString(this, "notification_message" , "");

                // The popup is shown only when the stored notification_status is 1. Any other
                // value, including the default 0, skips it.
                if (mResult == 1)
                {
                    showCovidPopup(this);
                }
            } catch (Exception ex)
            {

            }
        }



        shareLayout = findViewById(R.id.share_now);
        // Shares a fixed plain-text message with the store link through ACTION_SEND. Any failure
        // to start the chooser target is ignored.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, "This app empowers citizen with instant access to various information, services and utilities related to the Transport Sector, Download mParivahan app at: https://play.google.com/store/apps/details?id=com.selteza.mparivahan");
                    sharingIntent.setType("text/plain");
                    startActivity(sharingIntent);

                } catch (Exception ex) {
                }
            }
        });

    }

    /**
     * A fullscreen dialog that can't be cancelled by back or by touching outside, so only the
     * cross button closes it. The store row opens another app's store page, falling back to the
     * web page.
     */
    public void showCovidPopup(final Context context) {

        // custom dialog
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.covid_19_pop_up);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
         dialog.setCanceledOnTouchOutside(false);

        ImageView crossButton = (ImageView) dialog.findViewById(R.id.cross_button);
        LinearLayout googleStoreLayout = (LinearLayout) dialog.findViewById(R.id.go_to_google_play_store);
        LinearLayout sourceLayout = (LinearLayout) dialog.findViewById(R.id.my_care_linear);
        googleStoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Only ActivityNotFoundException is caught here. Other failures to start the
                    // market link are not handled.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "nic.goi.aarogyasetu")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "nic.goi.aarogyasetu")));
                }

            }
        });


        crossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After closing, the stored notification message is shown only if it is non-empty
                // and not the literal text "null". Only in that case is home_activity_first_time
                // cleared, so without a message the popup returns on the next onCreate.
                dialog.dismiss();
                int mResult = PreferenceHelper.getInt(HomeActivityDesign.this , "notification_status" , 0);
                String mMessage  = PreferenceHelper.getString(HomeActivityDesign.this , "notification_message" ,"");

                if (mMessage != null && !AppUtils.isEmpty(mMessage) && !mMessage.equalsIgnoreCase("null"))
                {
                    showNotificationPopup(HomeActivityDesign.this, mMessage);
                    PreferenceHelper.putBoolean(HomeActivityDesign.this , "home_activity_first_time" , Boolean.valueOf(false));

                }



            }
        });


        dialog.show();
    }

    /**
     * The logout dialog closes only when the response carries a status field. A response without
     * one, unparsable JSON, or the error callback dismisses only the progress dialog (the last two
     * also show a retry message) and leaves the logout dialog open.
     */
    public void logoutUser(final Context context,final Dialog myDialog) {
        // The progress dialog can't be cancelled, so the user waits for the response or the error
        // callback, which both dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.show();
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // A new queue is made for each logout and stopped in both callbacks, so it does not
        // outlive the request.
        final com.android.volley.RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context);
        String url = CryptoUtils.decrypt(APIController.getInstance().apiBaseUrl(), APIController.getInstance().getSecretKey1()) + "logout";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        requestQueue.stop();

                        if (response != null) {
                            Log.d("responseLogout",response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has("status")) {
                                    int status = jsonObject.getInt("status");
                                    // A response with "status" but no "message" throws
                                    // JSONException here. That lands in the catch below and shows
                                    // the retry toast.
                                    String message = jsonObject.getString("message");
                                    // On 200 the code clears the local database and the session,
                                    // dismisses the logout dialog and shows a toast. With the
                                    // Hindi setting "Hn" the toast is the app's own string.
                                    // Otherwise it is the server's message text.
                                    if (status == 200) {

                                        DatabaseHelper dbHelper = DatabaseHelper.getInstance(HomeActivityDesign.this);
                                        dbHelper.clearAll();
                                        dbHelper.close();
                                        SessionManager mSession = new SessionManager(HomeActivityDesign.this);
                                        mSession.clearSession();
                                        SharedPreferences.Editor editor = mSession.getEditor();
                                        editor.putString("KEY_NOTIFICATION_TIME_STAMP", null);
                                        myDialog.dismiss();
                                        if (PreferenceHelper.getString(HomeActivityDesign.this, "LANGUAGE", "0").equals("Hn"))
                                            Toast.makeText(context, context.getString(R.string.logout_successfully), Toast.LENGTH_LONG).show();
                                        else
                                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                    } else {
                                        // Any other status also closes the logout dialog, but
                                        // local data and the session stay as they were.
                                        myDialog.dismiss();
                                        Toast.makeText(context, R.string.please_try_after_some_time, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(context, R.string.please_try_after_some_time, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                requestQueue.stop();
                Toast.makeText(context, R.string.please_try_after_some_time, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> stringStringMap = new HashMap<>();
                SessionManager sessionManager = new SessionManager(context);
                // Token and mobile number are sent only while the session is logged in. Otherwise
                // the form body is empty.
                if (sessionManager.isLoggedIn()) {
                    LoginRequest loginRequest = sessionManager.getUser();
                    stringStringMap.put("token", loginRequest.getToken());
                    stringStringMap.put("mobile_number", loginRequest.getMobileNumber());
                }
                return stringStringMap;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };

            // A 30 s timeout with one retry and a multiplier of 1. Volley grows the timeout by
            // timeout times multiplier on a retry, so the retry waits 60 s.
            stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(30000, 1, 1f));
        requestQueue.add(stringRequest);

    }

    /**
     * Plain message dialog. The OK button, back or a touch outside closes it.
     */
    public void showNotificationPopup(final Context context, String message) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.notification_pop);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        final TextView text_body=dialog.findViewById(R.id.txt_dialog);
        Button ok_btn=dialog.findViewById(R.id.ok);
        text_body.setText(message);


        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }



    /**
     * Queues the recent-DL check as background work with the device ID in the "device_id" extra.
     * The ID may be null.
     */
    public  void startDlCheckService(String device_id)
    {
        Intent intent = new Intent(this, Job_intent_Servie_for_check_recent_for_DL.class);
        intent.putExtra("device_id",device_id);
        Job_intent_Servie_for_check_recent_for_DL.enqueueWork(this,intent);

    }


    /**
     * Pins fontScale to 1.0 so the system text-size setting does not change this screen's layout.
     * The override is applied only on API 17 and above, and earlier versions keep the system
     * scale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());
        // Disable font scaling here.
        overrideConfiguration.fontScale = 1.0f;
        if (Build.VERSION.SDK_INT >= 17) {

            applyOverrideConfiguration(overrideConfiguration);
        }
    }

    /**
     * A long snackbar on the coordinator layout. Its Login action dismisses the snackbar and opens
     * sign-in with the given tag, which then finishes home.
     */
    public void showLoginSnackbar(final String callFrom) {
        final Snackbar snackbar = Snackbar.make(coordinatorLayout,
                getString(R.string.login_required),
                Snackbar.LENGTH_LONG);
        snackbar.setAction("Login", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
                openSignIn(callFrom);
            }
        });
        snackbar.show();
    }

    /**
     * Builds a fresh Configuration that sets only the locale and pushes it into this activity's
     * resources. Strings loaded afterwards come from the chosen language.
     */
    public void setAppLocale(String languageCode) {
        Locale locale = new Locale(languageCode);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only on API 23 and above can overlay permission be checked. On older versions both
        // request codes are ignored.
        if (requestCode == DRAW_OVERLAY_REQUEST_CODE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {

                    // overlay permission granted: start the chat head
                    if (chatHeadMode != null && (chatHeadMode.equals("0") || chatHeadMode.equals("1") || chatHeadMode.equals("2"))) {
                        // Action 0 starts the chat head service with root "HOME" through
                        // actionListener.
                        actionListener.onAction(0);
                    }

                } else {
                    AppUtils.showMessageDialog(this, getString(R.string.grant_overlay_permission), "Ok", "");
                }
            }
        } else if (requestCode == GRANT_OVERLAY_REQUEST_CODE) {
            // After the grant screen, nothing is started. A message is shown only if the
            // permission is still missing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    AppUtils.showMessageDialog(this, getString(R.string.grant_overlay_permission), "Ok", "");
                }
            }
        }
    }

    /**
     * The first back press shows a toast and opens a two-second window. A second press inside it
     * exits. Example: presses at 0 s and 1.5 s exit. A press at 2.5 s shows the toast again,
     * because the flag was reset at 2 s.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            super.onBackPressed();
        } else {
            exitPending = true;
            String message = getString(R.string.confirm_exit);
            Toast.makeText(HomeActivityDesign.this, message, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }


    }

    /**
     * Maps the stored "LANGUAGE" value to a locale. "Hn" gives "hi", and anything else, including
     * the default "0", gives "en".
     */
    private void applySavedLanguage() {
        String languageCode = PreferenceHelper.getString(this, "LANGUAGE","0");
        String languageCode1;
        if (languageCode.equals("Hn"))
            languageCode1 = "hi";
        else
            languageCode1 = "en";

        setAppLocale(languageCode1);
    }

    /**
     * Filled once in onCreate together with the two provider flags. The flags stay false if their
     * query throws.
     */
    LocationManager locationManager;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Callback for integer action codes. The implementation created in onCreate handles 0 and 1.
     */
    public interface HomeActionListener {
        void onAction(int code);
    }
}
