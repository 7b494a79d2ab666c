/*
 * Runs the home screen: onCreate inflates the layout, binds views through ButterKnife and
 * findViewById, resets stored search numbers, runs a one-time first-launch block, fills the
 * saved-record counters from the database, shows the profile when a session exists, attaches the
 * recycler adapters and banner, and wires click handlers. Most of those handlers start another
 * activity and then finish this one, passing a "CALLFROM" tag that names where the user came from.
 * onResume reapplies the saved locale, stops the chat-head service after a short delay, rebuilds
 * the banner and clears the first-launch flag. Static views, the static database and the static
 * banner pager let the static showCounts and other classes reach the most recent instance. Overlay
 * permission flows through checkOverlayPermission, requestOverlayPermission and onActivityResult,
 * where pendingAction picks which overlay to start.
 */
package com.selteza.mparivahan.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.github.clans.fab.FloatingActionMenu;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.adapter.BannerPagerAdapter;
import com.selteza.mparivahan.adapter.DlServiceAdapter;
import com.selteza.mparivahan.adapter.HeadAdapter;
import com.selteza.mparivahan.adapter.OverlayHelper;
import com.selteza.mparivahan.adapter.RcHistoryAdapter;
import com.selteza.mparivahan.adapter.RcServiceAdapter;
import com.selteza.mparivahan.adapter.ServiceAdapter;
import com.selteza.mparivahan.database.DatabaseHelper;
import com.selteza.mparivahan.model.DeviceInfo;
import com.selteza.mparivahan.model.LoginRequest;
import com.selteza.mparivahan.network.ConnectionChecker;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.ripple.RippleView;
import com.selteza.mparivahan.security.KeyProvider;
import com.selteza.mparivahan.session.SessionManager;
import com.selteza.mparivahan.shobhitwork.Background_Application_Status_service.Job_intent_Servie_for_check_recent_for_DL;
import com.selteza.mparivahan.task.HistoryFetchTask;
import com.selteza.mparivahan.utility.AppUtils;
import com.selteza.mparivahan.utility.AppVersion;
import com.selteza.mparivahan.utility.ChatHeadService;
import com.selteza.mparivahan.utility.DeviceInfoProvider;
import com.selteza.mparivahan.utility.StartupHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.relex.circleindicator.CircleIndicator;

public class HomeActivity extends AppCompatActivity {
    /**
     * Request code for the READ_PHONE_STATE request made at the end of onCreate. Because it is a
     * final int set from a literal, it is a compile-time constant, which is what lets
     * onRequestPermissionsResult use it as a case label.
     */
    private final int permissionRequestCode = 124;
    @BindView(R.id.locationView)
    LinearLayout locationView;
    @BindView(R.id.image_downward)
    ImageView moreIcon;
    @BindView(R.id.afterMoreClick)
    LinearLayout moreViewLayout;
    /**
     * Right after binding, onCreate copies this pager into the static bannerPager, and the banner
     * setup methods work on that copy.
     */
    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    /**
     * Its touch listener opens the RC screen on finger-up and returns false, so the EditText still
     * gets its normal touch handling.
     */
    @BindView(R.id.search_view)
    EditText searchView;
    /**
     * Static, so shared across instances: it points at the object of the most recently created
     * HomeActivity.
     */
    public static com.selteza.nativeaes.wrapper.SecurityManager securityManager;
    public TextView serviceHeader;
    /**
     * Read only in onActivityResult, and only after the overlay settings screen returns: "0"
     * starts the OverlayHelper overlay, "1" starts the ServiceAdapter overlay, "2" only notifies
     * the listener, and null or any other value does nothing.
     */
    public static String pendingAction;
    /**
     * These views are static so the static showCounts can update them. bindViews reassigns them on
     * every creation, so they always refer to the newest instance's layout.
     */
    static TextView myRcCountView, myDlTextView, sharedRcCountView, receivedRcCountView;
    /**
     * Set in onCreate from DatabaseHelper.getInstance. showCounts dereferences it, so it must be
     * assigned before showCounts runs.
     */
    static DatabaseHelper appDatabase;
    private static AppUtils imageUtils;
    /**
     * Written by the page-change listeners in both banner setup methods, so it holds the index of
     * the banner page shown last.
     */
    private static int currentBannerPosition;
    public static String sha1Algorithm = "SHA1";
    public static String md5Algorithm = "MD5";
    public static String x509Type = "X509";
    public static String sha256Algorithm = "SHA256";
    /**
     * The result for 101 runs the pendingAction dispatch in onActivityResult. The result for 102
     * only shows an alert again if the permission is still missing.
     */
    public static int overlayRequestCode = 101;
    public static int overlayRequestCode2 = 102;
    /**
     * Static, so it points at the pager of the latest created instance. It is assigned from
     * mViewPager before either banner setup method runs.
     */
    public static ViewPager bannerPager;
    /**
     * Set to the length of the local banner array in the setup methods, which is 1 for both
     * languages.
     */
    private static int bannerCount;
    /**
     * The banner setup methods declare local arrays with the same name, so this static array is
     * not the one they load.
     */
    private static final Integer[] bannerDrawables = {R.drawable.bihar_m_seva};
    public static int selectionA = 0;
    public static int selectionB = 0;
    RippleView nocRipple, fitnessRipple, dupFitnessRipple, payTaxRipple, citizenReportRipple, nearestRtoRipple, moreRipple, moreMenuRipple;
    LinearLayout overlayMore, overlayNearestRto, overlayCitizenReport, overlayMoreMenu, overlayPayTax, overlayNoc, overlayFitness, overlayDupFitness;
    RecyclerView serviceRecycler, dlServiceRecycler, dlServiceRecycler2;
    LinearLayout parentLayout;
    EditText edtSearch;
    FrameLayout emergencyContainer, notificationContainer, rcSelection, dlSelection;
    View rcView, dlView;
    LinearLayout rcLayout, dlLayout;
    ImageView rcImage, dlImage;
    TextView rcText, dlText;
    EditText searchBox;
    CardView searchButton;
    RecyclerView headRecycler;
    LinearLayout goldenRulesLayout, seeMoreLayout;
    /**
     * isRcSelected starts true, so the search box opens the RC screen until the DL tab is tapped.
     * The rc and dl selection click handlers flip it.
     */
    Boolean isRcSearchMode = false;
    Boolean isRcSelected = true;
    CoordinatorLayout coordinatorLayout;
    ImageView navIcon;
    RelativeLayout profilePageLayout;
    LinearLayout logoutLayout;
    CircleImageView userImage;
    TextView nameView, numberView;
    LinearLayout getRcInfoLayout, getDlInfoLayout, getOldDlInfoLayout, termsLayout;
    /**
     * Holds the previous slide translation, which onDrawerSlide uses as the start of the next
     * translation on SDK versions below 11.
     */
    private float drawerOffset = 0;
    private String prefsName = "my_prefs";
    private int bannerIndex = 0;
    /**
     * gpsEnabled and networkEnabled stay false if the provider check throws. The tab flags are set
     * only by the rc/dl details click handlers.
     */
    boolean gpsEnabled = false, networkEnabled = false,
            rcTabSelected = false, dlTabSelected = false;
    LinearLayout searchChallanLayout, feedbackLayout, aboutLayout, myRcLayout, dummyLayout, chooseLanguageLayout;
    LinearLayout sharedRcLayout, receivedRcLayout, myDlLayout;
    LinearLayout rcCountLayout, rcDashLayout, dlDashLayout;
    NestedScrollView scrollView;
    OverlayHelper overlayHelper;
    ServiceAdapter serviceAdapter;
    LocationManager locationManager;
    TextView rcDetailsView, dlDetailsView;
    Spinner logSpinner;
    HeadAdapter headAdapter;
    ImageView logArrow;
    LinearLayout showLogoutLayout, logoutButton, profileLogo, autoUpdateLayout;
    ImageView downloadImage, crossImage;
    LinearLayout languageChangeLayout;
    ConnectionChecker networkChecker;
    TextView addressView;
    /**
     * Reused by both banner setup methods. It is cleared before each refill, so the onCreate setup
     * followed by the onResume setup still leaves one entry rather than two.
     */
    private ArrayList<Integer> bannerList = new ArrayList<>();
    private ArrayList<Integer> drawableList = new ArrayList<>();
    /**
     * Each call site checks for null first, and every call shown passes code 0.
     */
    private HomeActivity.OnPermissionGrantedListener permissionListener;
    private FloatingActionMenu fabMenu;
    private DrawerLayout drawerLayout;
    private RelativeLayout drawerView;
    private ActionBarDrawerToggle drawerToggle;
    private Animation slideInAnimation, fadeInAnimation;
    private SharedPreferences credentialsPrefs;
    /**
     * Reassigned by setupProfileClick, the spinner handler and the profile logo handler. The
     * profile-page click reads the field when tapped, so whichever handler assigned it last
     * decides the target.
     */
    private Intent nextIntent;
    private LoginRequest userInfo;
    private SessionManager userPrefs;
    /**
     * profileImagePath holds the encoded avatar string cached under "PROFILE_IMAGE".
     * profileImageUrl is the remote photo address taken from the login details.
     */
    private String profileImagePath, profileImageUrl;
    /**
     * Written on the AsyncTask's background thread and read in onPostExecute. It stays null when
     * the download or decode fails.
     */
    private Bitmap profileBitmap;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The framework creates activities through this no-argument constructor, so all setup happens
     * in onCreate instead.
     */
    public HomeActivity() {

    }

    /**
     * Fills the drawer header from the login details and chooses the avatar. A cached encoded
     * image in the session prefs wins. Without one, the photo URL is downloaded when the network
     * is up, and the result is then encoded and cached.
     */
    private void showProfile(LoginRequest request) {

        // The green placeholder stays visible whenever neither the cache nor the download supplies
        // an image.
        userImage.setImageResource(R.drawable.user_green);

        profileImagePath = userPrefs.getString("PROFILE_IMAGE");

        // With a cached string, no network call is made at all. If decoding fails, the red
        // placeholder marks the broken cache instead.
        if (profileImagePath != null) {

            Bitmap tempBitmap = AppUtils.decodeBitmap(profileImagePath);
            if (tempBitmap != null) {
                userImage.setImageBitmap(tempBitmap);
            } else {
                userImage.setImageResource(R.drawable.user_red);
            }
        } else {

            profileImageUrl = request.getPhotoUrl();

            // The download is skipped for a null or blank URL, or while offline. In that case the
            // green placeholder from above remains.
            if (profileImageUrl != null && profileImageUrl.trim().length() > 0
                    && networkChecker.isConnected()) {

                // doInBackground runs off the main thread. Any exception while opening or decoding
                // is swallowed, which leaves profileBitmap null, so onPostExecute then changes
                // nothing.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        InputStream is = null;
                        try {
                            URL url = new URL(profileImageUrl);
                            is = url.openStream();
                            profileBitmap = BitmapFactory.decodeStream(is);
                        } catch (Exception e) {
                        } finally {
                            if (is != null) {
                                try {
                                    is.close();
                                } catch (Exception e) {
                                }
                            }
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {

                        // onPostExecute runs on the main thread, which is where the ImageView may
                        // be updated.
                        if (profileBitmap != null) {
                            userImage.setImageBitmap(profileBitmap);

                            profileImagePath = AppUtils.encodeBitmap(profileBitmap,
                                    Bitmap.CompressFormat.PNG, 100, 350, 400
                            );

                            // The encoded string is cached only when encoding succeeded. After
                            // that, the next showProfile call takes the cached branch and skips
                            // the download.
                            if (profileImagePath != null) {
                                SharedPreferences.Editor editor = userPrefs.getEditor();
                                editor.putString("PROFILE_IMAGE", profileImagePath);
                                // commit writes synchronously, so the cached image is on disk
                                // before this callback returns.
                                editor.commit();
                            }
                        }


                    }
                }.execute();

            }
        }

        nameView.setText(request.getName());

        addressView.setText(request.getAddress());
        // The address is set, but INVISIBLE hides it while keeping its space in the layout.
        addressView.setVisibility(View.INVISIBLE);

        // The stored number gets the country prefix added: a stored "12345" is shown as
        // "+9112345".
        numberView.setText("+91" + request.getMobileNumber());


    }

    /**
     * Makes an overlay follow a ripple: the tap shows it, and the end of the ripple animation
     * hides it, so the overlay is visible only while the ripple plays. onCreate calls this for
     * eight ripple/overlay pairs.
     */
    private void bindOverlay(RippleView ripple, final LinearLayout overlayLayout) {
        ripple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                overlayLayout.setVisibility(View.VISIBLE);
            }
        });
        ripple.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onRippleComplete(RippleView rippleView) {
                overlayLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens the system screen for granting draw-over-apps permission to this package, and does
     * nothing if it is already granted. Selector 0 uses request code 101 and 1 uses 102; any other
     * value builds the intent but starts nothing. Settings.canDrawOverlays exists from API 23, and
     * the caller shown checks for M first.
     */
    @TargetApi(26)
    private void requestOverlayPermission(int overlay) {
        if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            switch (overlay) {
                case 0:
                    startActivityForResult(intent, overlayRequestCode);
                    break;
                case 1:
                    startActivityForResult(intent, overlayRequestCode2);
                    break;
            }
        }
    }

    /**
     * Sends the CALLFROM tag to the sign-in screen (for example "EMERGENCY" or "MRC"). It then
     * finishes this activity, so home is not left on the back stack.
     */
    private void openSignIn(String callSignIn) {
        Intent intent = new Intent(HomeActivity.this, SignInActivity.class);
        intent.putExtra("CALLFROM", callSignIn);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    /**
     * Grows a view from 1 px to its measured height over 350 ms. For example, a target of 200 px
     * at interpolatedTime 0.5 gives a height of 100. On the last frame the height becomes
     * WRAP_CONTENT, so later content changes can still resize the view.
     */
    public static void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        // The view is made VISIBLE only after its height is set to 1, so it does not appear at
        // full size before the animation starts.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            // Returning true tells the animation framework that this animation changes layout
            // bounds, so each frame triggers a relayout.
            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(350);
        v.startAnimation(a);
    }

    /**
     * Writes the own, received and shared RC counts into the static counter views, adding a
     * leading zero below 10: 7 shows as "07" and 12 as "12". A count of zero or a negative count
     * leaves that view's existing text unchanged. Each count is re-read from the database for
     * every comparison.
     */
    public static void showCounts() {
        if (appDatabase.getMyRcCount() != 0) {
            if (appDatabase.getMyRcCount() > 0) {
                if (appDatabase.getMyRcCount() < 10) {
                    myRcCountView.setText("0" + String.valueOf(appDatabase.getMyRcCount()));
                } else {
                    myRcCountView.setText(String.valueOf(appDatabase.getMyRcCount()));
                }
            }
        }
        if (appDatabase.getReceivedRcCount() != 0) {
            if (appDatabase.getReceivedRcCount() > 0) {
                if (appDatabase.getReceivedRcCount() < 10) {
                    receivedRcCountView.setText("0" + String.valueOf(appDatabase.getReceivedRcCount()));
                } else {
                    receivedRcCountView.setText(String.valueOf(appDatabase.getReceivedRcCount()));
                }
            }
        }
        if (appDatabase.getSharedRcCount() != 0) {
            if (appDatabase.getSharedRcCount() > 0) {
                if (appDatabase.getSharedRcCount() < 10) {
                    sharedRcCountView.setText("0" + String.valueOf(appDatabase.getSharedRcCount()));
                } else {
                    sharedRcCountView.setText(String.valueOf(appDatabase.getSharedRcCount()));
                }
            }
        }
    }

    /**
     * Shows a confirm dialog. On OK it clears every table through DatabaseHelper, closes the
     * helper, logs out the session and sets the notification timestamp key to null. Tapping
     * outside, the down arrow or Cancel only dismisses the dialog.
     */
    private void showLogoutDialog() {

        final Dialog dialog = new Dialog(HomeActivity.this, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_logout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView imgDown = (ImageView) dialog.findViewById(R.id.down);
        imgDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnOk = (Button) dialog.findViewById(R.id.ok_btn);
        Button cancel = (Button) dialog.findViewById(R.id.cancel_btn);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatabaseHelper db = DatabaseHelper.getInstance(HomeActivity.this);
                db.clearAll();
                db.close();
                SessionManager session = new SessionManager(HomeActivity.this);
                session.logout();
                session.getEditor().putString("KEY_NOTIFICATION_TIME_STAMP", null);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Both branches hide logoutLayout. Only the target differs: the sign-in screen when "IS_LOGIN"
     * in the USER_CREDENTIALS prefs is false or missing, and the profile screen otherwise. The
     * click finishes home after starting the target.
     */
    private void setupProfileClick() {
        if (!credentialsPrefs.getBoolean("IS_LOGIN", false)) {
            logoutLayout.setVisibility(View.GONE);
            nextIntent = new Intent(HomeActivity.this, SignInActivity.class);

        } else {
            logoutLayout.setVisibility(View.GONE);
            nextIntent = new Intent(HomeActivity.this, UserProfile.class);

        }
        nextIntent.putExtra("CALLFROM", "HOME");
        profilePageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(nextIntent);
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
                HomeActivity.this.finish();
            }
        });
    }

    /**
     * Looks up the views by id and wires the drawer profile controls, the update banner buttons
     * and the language entry. It must run after setContentView, and after userPrefs is assigned
     * because it calls userPrefs.isLoggedIn.
     */
    private void bindViews() {

        languageChangeLayout = (LinearLayout) findViewById(R.id.launguage_change_by_notification);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerView = (RelativeLayout) findViewById(R.id.drawer);
        serviceRecycler = (RecyclerView) findViewById(R.id.service_rv);
        dlServiceRecycler = (RecyclerView) findViewById(R.id.dl_service_rv);
        dlServiceRecycler2 = (RecyclerView) findViewById(R.id.dl_service_rv2);
        fabMenu = (FloatingActionMenu) findViewById(R.id.menu);
        overlayMore = (LinearLayout) findViewById(R.id.overlay_ll);
        moreRipple = (RippleView) findViewById(R.id.more);
        overlayNearestRto = (LinearLayout) findViewById(R.id.overlay_ll1);
        nearestRtoRipple = (RippleView) findViewById(R.id.nearest_rto_rpl);
        overlayCitizenReport = (LinearLayout) findViewById(R.id.overlay_ll2);
        citizenReportRipple = (RippleView) findViewById(R.id.citizen_report_rpl);
        overlayMoreMenu = (LinearLayout) findViewById(R.id.overlay_ll3);
        moreMenuRipple = (RippleView) findViewById(R.id.more_rpl);
        overlayPayTax = (LinearLayout) findViewById(R.id.overlay_ll4);
        payTaxRipple = (RippleView) findViewById(R.id.pay_tax_rpl);
        overlayNoc = (LinearLayout) findViewById(R.id.overlay_ll5);
        nocRipple = (RippleView) findViewById(R.id.noc_rpl);
        overlayFitness = (LinearLayout) findViewById(R.id.overlay_ll6);
        fitnessRipple = (RippleView) findViewById(R.id.fitness_rpl);
        overlayDupFitness = (LinearLayout) findViewById(R.id.overlay_ll7);
        dupFitnessRipple = (RippleView) findViewById(R.id.dup_fitness_rpl);
        parentLayout = (LinearLayout) findViewById(R.id.parent);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        emergencyContainer = (FrameLayout) findViewById(R.id.emergency_icon_container);
        notificationContainer = (FrameLayout) findViewById(R.id.notification_icon_container);
        rcSelection = (FrameLayout) findViewById(R.id.rc_selection);
        dlSelection = (FrameLayout) findViewById(R.id.dl_selection);
        rcView = findViewById(R.id.rcView);
        dlView = findViewById(R.id.dlView);
        rcLayout = (LinearLayout) findViewById(R.id.rc_ll);
        dlLayout = (LinearLayout) findViewById(R.id.dl_ll);
        rcImage = (ImageView) findViewById(R.id.rc_img);
        dlImage = (ImageView) findViewById(R.id.dl_img);
        rcText = (TextView) findViewById(R.id.rc_text);
        dlText = (TextView) findViewById(R.id.dl_text);
        searchBox = (EditText) findViewById(R.id.search_box);
        searchButton = (CardView) findViewById(R.id.search_button);
        headRecycler = (RecyclerView) findViewById(R.id.head_rv);
        goldenRulesLayout = (LinearLayout) findViewById(R.id.golden_rules);
        seeMoreLayout = (LinearLayout) findViewById(R.id.see_more);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.overview_coordinator_layout);
        navIcon = (ImageView) findViewById(R.id.ic_nav);
        profilePageLayout = (RelativeLayout) findViewById(R.id.profile_page);
        logoutLayout = (LinearLayout) findViewById(R.id.logout);
        userImage = (CircleImageView) findViewById(R.id.user_image);
        nameView = (TextView) findViewById(R.id.name);
        numberView = (TextView) findViewById(R.id.number);
        addressView = (TextView) findViewById(R.id.address);
        myRcCountView = (TextView) findViewById(R.id.my_rc_count);
        myDlTextView = (TextView) findViewById(R.id.mydl_text);
        sharedRcCountView = (TextView) findViewById(R.id.shared_rc_count);
        receivedRcCountView = (TextView) findViewById(R.id.received_rc_count);
        getRcInfoLayout = (LinearLayout) findViewById(R.id.get_rc_info);
        getDlInfoLayout = (LinearLayout) findViewById(R.id.get_dl_info);
        getOldDlInfoLayout = (LinearLayout) findViewById(R.id.get_old_dl_info);
        searchChallanLayout = (LinearLayout) findViewById(R.id.search_challan);
        feedbackLayout = (LinearLayout) findViewById(R.id.feedback);
        termsLayout = (LinearLayout) findViewById(R.id.terms_of_use);
        aboutLayout = (LinearLayout) findViewById(R.id.about);
        chooseLanguageLayout = (LinearLayout) findViewById(R.id.choose_language);
        myRcLayout = (LinearLayout) findViewById(R.id.my_rc_ll);
        sharedRcLayout = (LinearLayout) findViewById(R.id.shared_rc_ll);
        receivedRcLayout = (LinearLayout) findViewById(R.id.received_rc_ll);
        myDlLayout = (LinearLayout) findViewById(R.id.mydl_linear);
        rcCountLayout = (LinearLayout) findViewById(R.id.rc_count_ll);
        dummyLayout = (LinearLayout) findViewById(R.id.dummy);
        rcDashLayout = (LinearLayout) findViewById(R.id.rc_dash);
        dlDashLayout = (LinearLayout) findViewById(R.id.dl_dash);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView);
        serviceHeader = (TextView) findViewById(R.id.service_header);
        rcDetailsView = (TextView) findViewById(R.id.rc_details);
        dlDetailsView = (TextView) findViewById(R.id.dl_details);
        rcDetailsView.setVisibility(View.GONE);
        dlDetailsView.setVisibility(View.GONE);
        chooseLanguageLayout.setVisibility(View.VISIBLE);
        showLogoutLayout = (LinearLayout) findViewById(R.id.show_logout);
        logoutButton = (LinearLayout) findViewById(R.id.logout_button);
        profileLogo = (LinearLayout) findViewById(R.id.profile_logo);
        autoUpdateLayout = (LinearLayout) findViewById(R.id.auto_update_linear_layout);
        downloadImage = (ImageView) findViewById(R.id.imageview_download);
        crossImage = (ImageView) findViewById(R.id.imageview_cross);
        logSpinner = (Spinner) findViewById(R.id.spn_log);
        logArrow = (ImageView) findViewById(R.id.logArrow);
        // The empty first entry is the spinner's initial selection. A Spinner reports its initial
        // position to onItemSelected, and a blank entry matches neither "Log Out" nor "My
        // Profile", so no action fires at startup.
        List list;
        list = new ArrayList<String>();
        list.add("");
        list.add("My Profile");
        list.add("Log Out");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_list, list);
        dataAdapter.setDropDownViewResource(R.layout.spinner_item_list);
        logSpinner.setAdapter(dataAdapter);
        logSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String selectedItemText = parent.getItemAtPosition(position).toString();
                if (selectedItemText.equals("Log Out")) {
                    showLogoutDialog();
                } else if (selectedItemText.equals("My Profile")) {
                    nextIntent = new Intent(HomeActivity.this, UserProfile.class);
                    nextIntent.putExtra("CALLFROM", "HOME");
                    startActivity(nextIntent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        profileLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextIntent = new Intent(HomeActivity.this, UserProfile.class);
                nextIntent.putExtra("CALLFROM", "HOME");
                startActivity(nextIntent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                HomeActivity.this.finish();
            }
        });
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLogoutDialog();

            }
        });
        // The spinner and arrow end up hidden whether or not a user is logged in. Only the logout
        // row depends on the session.
        logSpinner.setVisibility(View.GONE);
        if (userPrefs.isLoggedIn()) {
            logArrow.setVisibility(View.GONE);
            logSpinner.setVisibility(View.GONE);
            showLogoutLayout.setVisibility(View.VISIBLE);

        } else {
            logArrow.setVisibility(View.GONE);
            logSpinner.setVisibility(View.GONE);
            showLogoutLayout.setVisibility(View.GONE);
        }

        // The market-scheme intent throws when no app can handle it. The catch then retries with
        // the web listing for the same package.
        downloadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.selteza.mparivahan")));
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.selteza.mparivahan")));
                }
            }
        });
        crossImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoUpdateLayout.setVisibility(View.GONE);
            }
        });
        // Stores the device id under "Device_id" only when the provider returns a non-null id. Any
        // failure is logged and does not stop view setup.
        try {
            DeviceInfoProvider deviceInfoProvider = new DeviceInfoProvider(this);
            DeviceInfo deviceInfo = deviceInfoProvider.getDeviceInfo(this);
            if (deviceInfo.getDeviceId() != null) {
                PreferenceHelper.putString(this, "Device_id", deviceInfo.getDeviceId());
            }
        } catch (Exception e) {
            Log.e("Error_Home_Activity", e.toString());
        }
        languageChangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, ChooseLanguage.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                HomeActivity.this.finish();
            }
        });

    }

    // setup eng banner
    private void setupEnglishBanner() {
        // One drawable only, so bannerCount becomes 1. This local array is separate from the
        // static field with the same name.
        Integer[] bannerDrawables = {R.drawable.new_banner};
        // In onCreate, the banner is set up after the adapters are created, so serviceAdapter is
        // already assigned here unless its construction threw.
        headRecycler.setAdapter(serviceAdapter);

        // Clearing first keeps the list at one entry when onResume calls this again after
        // onCreate.
        bannerList.clear();
        for (int i = 0; i < bannerDrawables.length; i++)
            bannerList.add(bannerDrawables[i]);

        bannerPager.setAdapter(new BannerPagerAdapter(HomeActivity.this, bannerList));
        serviceHeader.setText(getString(R.string.mparivahan_service));

        // The indicator is bound only after the pager has its adapter, so it can read the page
        // count from that adapter.
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);

        indicator.setViewPager(bannerPager);

        final float density = getResources().getDisplayMetrics().density;
        bannerCount = bannerDrawables.length;
        // The only action is recording the selected page in the static currentBannerPosition. The
        // scroll callbacks are left empty.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                currentBannerPosition = pos;

            }
        });
    }

    //setup hindi banner
    private void setupHindiBanner() {
        // Same steps as setupEnglishBanner; only the drawable differs.
        Integer[] bannerDrawables = {R.drawable.new_banner_hindi};
        headRecycler.setAdapter(serviceAdapter);

        bannerList.clear();
        for (int i = 0; i < bannerDrawables.length; i++)
            bannerList.add(bannerDrawables[i]);

        bannerPager.setAdapter(new BannerPagerAdapter(HomeActivity.this, bannerList));
        serviceHeader.setText(getString(R.string.mparivahan_service));

        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);

        indicator.setViewPager(bannerPager);

        final float density = getResources().getDisplayMetrics().density;
        bannerCount = bannerDrawables.length;
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int pos) {
                currentBannerPosition = pos;

            }
        });
    }

    /**
     * Maps the stored "LANGUAGE" value to a locale code: "Hn" becomes "hi", and everything else,
     * including the default "0", becomes "en". onCreate calls it before setContentView so the
     * layout inflates with that locale.
     */
    private void applySavedLanguage() {
        String savedLanguage = PreferenceHelper.getString(HomeActivity.this, "LANGUAGE", "0");
        if (savedLanguage.equals("Hn")) {
            savedLanguage = "hi";
        } else {
            savedLanguage = "en";
        }
        setLocale(savedLanguage);
    }

    /**
     * The action button closes the snackbar and opens sign-in with the given mode as CALLFROM.
     * That way the tag that blocked the user also reaches the sign-in screen.
     */
    public void showLoginSnackbar(final String mode) {
        final Snackbar snackbar = Snackbar.make(coordinatorLayout, getString(R.string.login_required), Snackbar.LENGTH_LONG);
        snackbar.setAction("Login", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
                // launch the signin activity
                openSignIn(mode);
            }
        });
        snackbar.show();
    }

    /**
     * Replaces the resource configuration with a new Configuration holding only this locale, so
     * every other field takes its default value. Strings loaded afterwards use the locale; views
     * inflated earlier keep their text.
     */
    public void setLocale(String localName) {
        Log.v("LANG", localName);
        Locale locale = new Locale(localName);
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        Configuration configuration = new Configuration();
        configuration.locale = locale;
        resources.updateConfiguration(configuration, displayMetrics);
    }

    /**
     * Queues the DL check work with the device id as an extra. onCreate may pass null when the
     * provider returned no id.
     */
    public void startDlCheckService(String deviceId) {
        Intent serviceIntent = new Intent(this, Job_intent_Servie_for_check_recent_for_DL.class);
        serviceIntent.putExtra("device_id", deviceId);
        Job_intent_Servie_for_check_recent_for_DL.enqueueWork(HomeActivity.this, serviceIntent);
    }

    /**
     * Shrinks a view from its current measured height to nothing over 350 ms, then hides it with
     * GONE on the last frame. For example, 300 px at interpolatedTime 0.25 gives 300 − 75 = 225
     * px.
     */
    public void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration(350);
        v.startAnimation(a);
    }

    /**
     * Below Android M there is no overlay permission, so the listener is told and true is
     * returned. On M and later a missing permission opens the settings screen with request code
     * 101, shows an alert and returns false. The final outcome then arrives later in
     * onActivityResult.
     */
    public Boolean checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                requestOverlayPermission(0);
                AppUtils.showAlert(this, getString(R.string.grant_overlay_permission),
                        getString(R.string.Ok), "");
                return false;
            } else {
                if (permissionListener != null) {
                    permissionListener.onPermissionGranted(0);
                }
                return true;
            }
        } else {
            if (permissionListener != null) {
                permissionListener.onPermissionGranted(0);
            }
            return true;
        }
    }

    /**
     * setCancelable(false) stops Back and outside taps from dismissing the dialog. "Remind later"
     * closes it and "now" finishes the activity.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(HomeActivity.this);
        dialog.setContentView(R.layout.exit_pop_up);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        TextView remindLater = (TextView) dialog.findViewById(R.id.remind_later);
        TextView now = (TextView) dialog.findViewById(R.id.now);

        dialog.setCancelable(false);
        dialog.show();

        remindLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeActivity.this.finish();
            }
        });
    }

    /**
     * For request code 101 with the permission now granted, pendingAction chooses the overlay to
     * start. Without the grant, the alert is shown again. Request code 102 only re-alerts when the
     * permission is still missing. Both codes return early below M, where no overlay settings
     * screen exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == overlayRequestCode) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            if (Settings.canDrawOverlays(this)) {
                if (pendingAction != null && pendingAction.equals("0")) {
                    overlayHelper.startOverlay(this);

                    if (permissionListener != null) {
                        permissionListener.onPermissionGranted(0);
                    }
                } else if (pendingAction != null && pendingAction.equals("1")) {
                    serviceAdapter.startOverlay(this);

                    if (permissionListener != null) {
                        permissionListener.onPermissionGranted(0);
                    }
                } else if (pendingAction != null && pendingAction.equals("2")) {
                    if (permissionListener != null) {
                        permissionListener.onPermissionGranted(0);
                    }
                }
            } else {
                AppUtils.showAlert(this, getString(R.string.grant_overlay_permission),
                        getString(R.string.Ok), "");
            }
        } else if (requestCode == overlayRequestCode2) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }
            if (!Settings.canDrawOverlays(this)) {
                AppUtils.showAlert(this, getString(R.string.grant_overlay_permission),
                        getString(R.string.Ok), "");
            }
        }
    }

    /**
     * Back shows the exit dialog instead of finishing, and any exception while building it is
     * swallowed, so that Back does nothing rather than crashing.
     */
    @Override
    public void onBackPressed() {
        try {
            showExitDialog();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window flags are added before super.onCreate and setContentView so the first layout
        // pass already extends under the system bars.
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        super.onCreate(savedInstanceState);

        // Crash reporting is started before the rest of setup, so later failures in onCreate are
        // reported too.
        Fabric.with(this, new Crashlytics());
        try {
            // Locale errors are ignored so that a bad stored value cannot stop the screen from
            // opening.
            applySavedLanguage();
        } catch (Exception e) {
        }
        setContentView(R.layout.new_main_colorful);
        // Publishes this instance through the application class before any other setup runs.
        MyApplication.currentActivity = this;
        ButterKnife.bind(this);
        bannerPager = mViewPager;
        credentialsPrefs = getSharedPreferences("USER_CREDENTIALS", MODE_PRIVATE);
        // userPrefs must exist before bindViews, which reads the login state from it.
        userPrefs = new SessionManager(this);
        networkChecker = new ConnectionChecker(HomeActivity.this);
        bindViews();
        //setup all listeners and values
        PreferenceHelper.putString(this, "DL_NUMBER", "");
        PreferenceHelper.putString(this, "DL_NUMBER_OLD", "");
        PreferenceHelper.putString(this, "RC_NUMBER", "");
        // onResume always sets this flag to false. So it reads true only on the first creation
        // before any resume has happened, and the first-launch block below runs once.
        boolean isFirstTime = PreferenceHelper.getBoolean(this, "IS_APP_FIRST_TIME", true);
        if (isFirstTime) {
            // If the read throws, status stays null and is handed to AppVersion as it is.
            String status=null;
            try{
                status = PreferenceHelper.getString(HomeActivity.this, "application_version_code", "");
            }catch(Exception e){
                e.printStackTrace();
            }

            // The update prompt is checked only while online; offline it stays hidden. A positive
            // compareTo shows the layout and clears the first-time flag, and any exception from
            // the comparison hides the layout.
            if (networkChecker.isConnected()) {


                AppVersion oldVersion = new AppVersion(status);
                AppVersion newVersion = new AppVersion("2.0.61");
                try {
                    // show the update prompt when the stored version is newer than this build
                    if (oldVersion.compareTo(newVersion) > 0) {
                        try {
                            autoUpdateLayout.setVisibility(View.VISIBLE);
                            PreferenceHelper.putBoolean(this, "IS_APP_FIRST_TIME", false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        autoUpdateLayout.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    autoUpdateLayout.setVisibility(View.GONE);
                }
            } else {
                autoUpdateLayout.setVisibility(View.GONE);
            }
        }
        // Each provider check has its own try, so a failure on GPS does not skip the network
        // check. A failed check leaves its flag false.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        try {
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        // The database must be assigned before showCounts, which reads it. The try around
        // showCounts lets the screen open even if a count query fails.
        appDatabase = DatabaseHelper.getInstance(this);
        imageUtils = new AppUtils();

        try
        {
            showCounts();
        }catch(Exception ex)
        {
        }


        // Replaces the static instance, so other code reading HomeActivity.securityManager uses
        // this creation's instance.
        securityManager = com.selteza.nativeaes.wrapper.SecurityManager.getInstance(this, KeyProvider.getKey());
        String deviceId = null;
        // The device id is looked up and the DL check work is queued only on first launch. The
        // stored id is read back right after it is written, and the service is queued even when
        // the id stayed null.
        if (isFirstTime) {
            try {


                DeviceInfoProvider deviceInfoProvider = new DeviceInfoProvider(this);
                DeviceInfo deviceInfo = deviceInfoProvider.getDeviceInfo(this);
                if (deviceInfo.getDeviceId() != null) {
                    deviceId = deviceInfo.getDeviceId();
                    PreferenceHelper.putString(this, "Device_id", deviceId);
                    deviceId = PreferenceHelper.getString(this, "Device_id", "");
                }
                startDlCheckService(deviceId);
            } catch (Exception e) {
                Log.e("Error_splash", e.toString());
            }

        }

        // Without a session, the RC counters become INVISIBLE (they keep their space) and the
        // RC/DL dashboard rows are removed with GONE.
        if (userPrefs.isLoggedIn()) {
            userInfo = userPrefs.getUserDetails();
            if (userInfo != null) {
                showProfile(userInfo);
            }
        } else {
            rcCountLayout.setVisibility(View.INVISIBLE);
            rcDashLayout.setVisibility(View.GONE);
            dlDashLayout.setVisibility(View.GONE);
        }

        // overlayHelper and serviceAdapter are used later in onActivityResult and the banner
        // setup. If any constructor here throws, the later fields stay null and the exception
        // message is only logged.
        try {
            serviceRecycler.setAdapter(new RcServiceAdapter(this));
            dlServiceRecycler.setAdapter(new RcHistoryAdapter(this));
            dlServiceRecycler2.setAdapter(new DlServiceAdapter(this));
            overlayHelper = new OverlayHelper(this, coordinatorLayout);
            serviceAdapter = new ServiceAdapter(this, coordinatorLayout);
            headAdapter = new HeadAdapter(this, coordinatorLayout);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }

        // showProfile above used the activity-context checker. From here on, the field holds one
        // built on the application context.
        networkChecker = new ConnectionChecker(getApplicationContext());
        new StartupHelper(this);
        // The same "Hn" rule as applySavedLanguage decides which banner set is loaded.
        String savedLanguage = PreferenceHelper.getString(HomeActivity.this, "LANGUAGE", "0");
        if (savedLanguage.equals("Hn")) {
            setupHindiBanner();

        } else {
            setupEnglishBanner();

        }
        setupProfileClick();

        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.move_in_from_left);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.movein);

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // onDrawerSlide computes how far the content should move: a 300 px drawer at slideOffset
        // 0.5 gives 150. Below SDK 11 it builds a translation from the previous offset and stores
        // the new offset for the next callback.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close) {
            @Override
            @SuppressLint("NewApi")
            public void onDrawerSlide(View view, float slideOffset) {
                float moveFactor = (drawerView.getWidth() * slideOffset);

                if (Build.VERSION.SDK_INT < 11) {
                    TranslateAnimation anim = new TranslateAnimation(drawerOffset, moveFactor, 0, 0);
                    anim.setDuration(0);
                    anim.setFillAfter(true);

                    drawerOffset = moveFactor;
                }
            }
        };

        drawerLayout.setDrawerListener(drawerToggle);

        // Each ripple gets its own overlay. The overlay shows on tap and hides when the ripple
        // finishes.
        bindOverlay(moreRipple, overlayMore);

        bindOverlay(nearestRtoRipple, overlayNearestRto);

        bindOverlay(citizenReportRipple, overlayCitizenReport);

        bindOverlay(moreMenuRipple, overlayMoreMenu);

        bindOverlay(payTaxRipple, overlayPayTax);

        bindOverlay(nocRipple, overlayNoc);

        bindOverlay(fitnessRipple, overlayFitness);

        bindOverlay(dupFitnessRipple, overlayDupFitness);

        // Opens the RC screen on finger-up without finishing home, unlike most handlers here.
        // Returning false leaves the event unconsumed.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent_rc=new Intent(HomeActivity.this, RCActivity.class);
                    startActivity(intent_rc);
                }
                return false;
            }
        });

        fabMenu.setClosedOnTouchOutside(true);
        fabMenu.setIconAnimated(false);

        // Nested scrolling is turned off so each list scrolls with the outer NestedScrollView
        // instead of on its own. setHasFixedSize(false) lets each list resize as its content
        // changes.
        serviceRecycler.setNestedScrollingEnabled(false);
        serviceRecycler.setHasFixedSize(false);

        dlServiceRecycler.setNestedScrollingEnabled(false);
        dlServiceRecycler.setHasFixedSize(false);

        dlServiceRecycler2.setNestedScrollingEnabled(false);
        dlServiceRecycler2.setHasFixedSize(false);

        headRecycler.setNestedScrollingEnabled(false);
        headRecycler.setHasFixedSize(false);

        edtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, RCActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                HomeActivity.this.finish();
            }
        });

        // This gate reads "IS_LOGIN" from the USER_CREDENTIALS prefs, not userPrefs.isLoggedIn.
        // The non-cancelable dialog forces an explicit yes or no, and yes opens sign-in tagged
        // "EMERGENCY".
        emergencyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (credentialsPrefs.getBoolean("IS_LOGIN", false)) {
                    Intent intent = new Intent(HomeActivity.this, Emergency.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    HomeActivity.this.finish();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity.this);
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
        // Setting a click listener makes the layout clickable, so it takes taps that would
        // otherwise reach the views beneath it, even though the handler does nothing.
        dummyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        notificationContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(HomeActivity.this, NotificationActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                HomeActivity.this.finish();
            }
        });

        // Marks RC as the search target: red underline on RC, RC at full opacity and DL at half,
        // and the RC hint in the box. The focus handler reads isRcSelected later.
        rcSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dlView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                rcView.setBackgroundColor(getResources().getColor(R.color.newred));

                searchBox.setHint(getString(R.string.enter_any_rc_no));
                rcSelection.setAlpha(1);
                dlSelection.setAlpha(0.5f);

                isRcSelected = true;
            }
        });

        // The mirror of the RC handler: DL is highlighted, and isRcSelected becomes false so that
        // a focused search box opens the DL screen.
        dlSelection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                rcView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                dlView.setBackgroundColor(getResources().getColor(R.color.newred));

                searchBox.setHint(R.string.enter_any_dl_no);

                dlSelection.setAlpha(1);
                rcSelection.setAlpha(0.5f);

                isRcSelected = false;

            }
        });

        seeMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LinearLayoutManager layoutManager = (LinearLayoutManager) headRecycler.getLayoutManager();
                layoutManager.scrollToPosition(7);
            }
        });
        // Focus is cleared before the listener is attached, so any initial focus does not trigger
        // a redirect. After that, the box acts as a button: gaining focus drops it again and opens
        // the RC or DL screen with the "NRC" or "NDL" tag.
        searchBox.clearFocus();
        searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    searchBox.clearFocus();
                    Intent intent;
                    if (isRcSelected) {
                        intent = new Intent(HomeActivity.this, RCActivity.class);
                        intent.putExtra("CALLFROM", "NRC");
                    } else {
                        intent = new Intent(HomeActivity.this, DLActivity.class);
                        intent.putExtra("CALLFROM", "NDL");
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    HomeActivity.this.finish();
                }
            }
        });

        // Opens the rules screen tagged "OLD" and keeps home on the back stack.
        goldenRulesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(HomeActivity.this, RulesActivity.class);
                intent.putExtra("CALLFROM", "OLD");
                startActivity(intent);

            }
        });

        SessionManager session = new SessionManager(this);
        session.initialize();
        session.refresh();

        navIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(drawerView);
            }
        });

        // Shows the logout confirmation, then closes the drawer behind it.
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showLogoutDialog();
                drawerLayout.closeDrawer(drawerView);
            }
        });

        // This and the following drawer entries open their screen with a slide animation, then
        // finish home, so Back from those screens does not return here.
        getRcInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, RCActivity.class);
                intent.putExtra("CALLFROM", "NRC");
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                HomeActivity.this.finish();
            }
        });

        getDlInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, DLActivity.class);
                intent.putExtra("CALLFROM", "NDL");
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                HomeActivity.this.finish();
            }
        });

        getOldDlInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, Search_dl_dob_Activity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                HomeActivity.this.finish();
            }
        });

        searchChallanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, Search_challan_Activity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                HomeActivity.this.finish();
            }
        });

        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, TermsActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                HomeActivity.this.finish();
            }
        });

        feedbackLayout.setVisibility(View.VISIBLE);
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, ContactUsDesign.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                HomeActivity.this.finish();
            }
        });

        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this, About.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                HomeActivity.this.finish();
            }
        });


        chooseLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(HomeActivity.this, ChooseLanguage.class);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                HomeActivity.this.finish();

            }
        });

        // Gated on "IS_LOGIN" in the USER_CREDENTIALS prefs. A logged-in user goes to the RC
        // screen with "MRC". Otherwise the snackbar offers sign-in carrying the same tag. The
        // shared, received, DL and dashboard handlers below follow the same pattern with their own
        // tags.
        myRcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (credentialsPrefs.getBoolean("IS_LOGIN", false)) {
                    Intent intent = new Intent(HomeActivity.this, RCActivity.class);
                    intent.putExtra("CALLFROM", "MRC");
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    HomeActivity.this.finish();
                } else {
                    showLoginSnackbar("MRC");
                }

            }
        });

        sharedRcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (credentialsPrefs.getBoolean("IS_LOGIN", false)) {
                    Intent intent = new Intent(HomeActivity.this, RCActivity.class);
                    intent.putExtra("CALLFROM", "SRC");
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    HomeActivity.this.finish();
                } else {
                    showLoginSnackbar("SRC");
                }

            }
        });

        receivedRcLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (credentialsPrefs.getBoolean("IS_LOGIN", false)) {
                    Intent intent = new Intent(HomeActivity.this, RCActivity.class);
                    intent.putExtra("CALLFROM", "RRC");
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    HomeActivity.this.finish();
                } else {
                    showLoginSnackbar("RRC");
                }
            }
        });

        myDlLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (credentialsPrefs.getBoolean("IS_LOGIN", false)) {
                    Intent intent = new Intent(HomeActivity.this, DLActivity.class);
                    intent.putExtra("CALLFROM", "MDL");
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    HomeActivity.this.finish();
                } else {
                    showLoginSnackbar("MDL");
                }
            }
        });

        // Sends the user to the same place as the own-RC entry, with the same "MRC" tag, whether
        // logged in or not.
        rcDashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (credentialsPrefs.getBoolean("IS_LOGIN", false)) {
                    Intent intent = new Intent(HomeActivity.this, RCActivity.class);
                    intent.putExtra("CALLFROM", "MRC");
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    HomeActivity.this.finish();
                } else {
                    showLoginSnackbar("MRC");
                }
            }
        });

        dlDashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (credentialsPrefs.getBoolean("IS_LOGIN", false)) {
                    Intent intent = new Intent(HomeActivity.this, DLActivity.class);
                    intent.putExtra("CALLFROM", "MDL");
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                    HomeActivity.this.finish();
                } else {
                    showLoginSnackbar("MDL");
                }
            }
        });


        // Only shows an alert asking for a number. Which message appears depends on whether the RC
        // or DL tab is selected.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showAlert(HomeActivity.this, (isRcSelected) ? getResources().getString(R.string.please_enter_rc_number_to_get_details) : getResources().getString(R.string.please_enter_dl_number_to_get_details), getResources().getString(R.string.Ok), "");
            }
        });

        // fetch the user's history when logged in and nothing is stored locally yet
        if (userPrefs.isLoggedIn() && appDatabase.getMyRcCount() == 0 && appDatabase.getDlCount() == 0) {

            // The base URL is run through CryptoUtils.decrypt with the controller's key, and the
            // history path from resources is appended to the result. The task receives that URL
            // and the mobile number stored under "MOBILE_NO".
            String rootUrl = CryptoUtils.decrypt(
                    APIController.getInstance().apiBaseUrl(),
                    APIController.getInstance().getSecretKey1()
            );
            String url = rootUrl + getString(R.string.API_USER_HISTORY_PATH);

            HistoryFetchTask historyFetchTask = new HistoryFetchTask(this);
            historyFetchTask.execute(url, userPrefs.getString("MOBILE_NO"));
        }
        // Highlights the tapped details tab and turns the other one white with black text. Both
        // tabs were set to GONE in bindViews.
        rcDetailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rcTabSelected = true;
                dlTabSelected = false;
                if (rcTabSelected && !dlTabSelected) {
                    rcDetailsView.setBackgroundColor(getResources().getColor(R.color.vehicle_fit));
                    rcDetailsView.setTextColor(getResources().getColor(R.color.white));
                    dlDetailsView.setBackgroundColor(getResources().getColor(R.color.white));
                    dlDetailsView.setTextColor(getResources().getColor(R.color.black));
                }

            }
        });
        dlDetailsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlTabSelected = true;
                rcTabSelected = false;
                if (dlTabSelected && !rcTabSelected) {
                    dlDetailsView.setBackgroundColor(getResources().getColor(R.color.vehicle_fit));
                    dlDetailsView.setTextColor(getResources().getColor(R.color.white));
                    rcDetailsView.setBackgroundColor(getResources().getColor(R.color.white));
                    rcDetailsView.setTextColor(getResources().getColor(R.color.black));
                }

            }
        });
        // Logs a LOGIN event with method "HomeActivity" on every creation. Analytics failures are
        // printed and do not stop setup.
        try {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.METHOD, "HomeActivity");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the permission is already granted, no request is made.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult under permissionRequestCode.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},
                    permissionRequestCode);
        }
    }

    @OnClick
    public void onLocationClick() {
    }

    /**
     * Toggles the extra section: a visible section collapses and the arrow turns to 180°,
     * otherwise the section expands and the arrow turns to 360°. The rotation values are absolute
     * angles, so 360 looks the same as the starting position.
     */
    @OnClick
    public void onMoreClick() {

        if (moreViewLayout.getVisibility() == View.VISIBLE) {
            collapse(moreViewLayout);
            moreIcon.animate().rotation(180).start();
        } else {
            moreIcon.animate().rotation(360).start();
            expand(moreViewLayout);

        }


    }

    /**
     * Opens the RC screen without a CALLFROM extra and without finishing home.
     */
    @OnClick
    public void onSearchClick() {
        Intent intent_rc=new Intent(HomeActivity.this, RCActivity.class);
        startActivity(intent_rc);
    }

    /**
     * For the phone-state request, allowed becomes true only when the first result is a grant. An
     * empty result array, which a cancelled request produces, leaves it false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean allowed = false;
        switch (requestCode) {
            case permissionRequestCode:
                if (grantResults.length > 0) {
                    allowed =
                            grantResults[0] == PackageManager.PERMISSION_GRANTED;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplying on each resume means a language saved while another screen was open affects
        // strings loaded from here on.
        applySavedLanguage();

        // A Handler created on the main thread posts to the main looper. After 110 ms it stops the
        // chat-head service, and any failure is ignored.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent stopService = new Intent(HomeActivity.this, ChatHeadService.class);
                    stopService.putExtra("ROOT", "TRAFFIC");
                    stopService(stopService);
                } catch (Exception e) {

                }

            }
        }, 110);
        gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        String state = userPrefs.getPreferences().getString("STATE_NAME", null);

        // The banner is rebuilt only when a state name is stored, and both branches choose by
        // language in the same way. With no state stored, the banner from onCreate stays.
        if (state != null) {
            if (state.equalsIgnoreCase("Bihar")) {
                String savedLanguage = PreferenceHelper.getString(HomeActivity.this, "LANGUAGE", "0");
                if (savedLanguage.equals("Hn")) {
                    setupHindiBanner();
                } else {
                    setupEnglishBanner();
                }

            } else {
                String savedLanguage = PreferenceHelper.getString(HomeActivity.this, "LANGUAGE", "0");
                if (savedLanguage.equals("Hn")) {
                    setupHindiBanner();
                } else {
                    setupEnglishBanner();

                }
            }
        }
        // Clearing the flag here is what limits the first-launch block in onCreate to the first
        // creation.
        PreferenceHelper.putBoolean(this, "IS_APP_FIRST_TIME", false);

    }

    /**
     * Callback told when the overlay permission is present or has just been granted. Every call
     * shown passes 0.
     */
    public interface OnPermissionGrantedListener {
        void onPermissionGranted(int code);
    }

}
