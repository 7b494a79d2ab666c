/*
 * Shows a bundled HTML help page chosen by the TYPE and POSITION extras, in Hindi or English
 * according to the stored LANGUAGE preference. onCreate first sets the app locale, then inflates
 * the layout and prepares the WebView with HelpWebViewClient. Only if TYPE, TITLE and POSITION are
 * all present does it title the screen and load the page. Links tapped inside the page are handed
 * to other apps instead of loading in the WebView. The back key steps back through WebView history
 * before leaving the screen.
 */
package com.selteza.mparivahan.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.crashlytics.android.Crashlytics;
import com.selteza.mparivahan.MyApplication;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.utility.LollipopFixedWebView;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

public class HelpViewer extends AppCompatActivity {

    /**
     * Set by setupWebView, and both loadHelpPage and onKeyDown rely on it, so setupWebView must
     * run before any page is loaded.
     */
    private LollipopFixedWebView webView;
    String callFrom;
    private String helpType;
    private int helpPosition;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        final Configuration override = new Configuration(newBase.getResources().getConfiguration());
        override.fontScale = 1.0f;
        if (Build.VERSION.SDK_INT >= 17)
            applyOverrideConfiguration(override);
    }

    /**
     * Replaces the resources configuration with a fresh one carrying the given locale, which
     * changes the language of strings and layouts loaded afterwards.
     */
    private void setLocale(String lang) {
        Log.v("LANG",lang);
        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Maps the type and position to an asset file. RC accepts positions 1 to 14 and DL accepts 1
     * to 7, each with a file whose name ends in Hindi when LANGUAGE is Hn and an English file
     * otherwise. For example, RC with 3 in English loads rcRenewal.html. Any other type or
     * position matches no branch and leaves the WebView empty.
     */
    private void loadHelpPage(String helpType, int position) {
        
        //RC
        if(PreferenceHelper.getString(this, "LANGUAGE", "0").equals("Hn"))
        {

            if(helpType.equals("RC") && position==1) webView.loadUrl("file:///android_asset/temporaryRegistrationHindi.html");
            else if(helpType.equals("RC") && position==2) webView.loadUrl("file:///android_asset/permanentRegistrationHindi.html");
            else if(helpType.equals("RC") && position==3) webView.loadUrl("file:///android_asset/rcRenewalHindi.html");
            else if(helpType.equals("RC") && position==4) webView.loadUrl("file:///android_asset/duplicateRCHindi.html");
            else if(helpType.equals("RC") && position==5) webView.loadUrl("file:///android_asset/ObjectionHindi.html");
            else if(helpType.equals("RC") && position==6) webView.loadUrl("file:///android_asset/endorsementHindi.html");
            else if(helpType.equals("RC") && position==7) webView.loadUrl("file:///android_asset/terminationHindi.html");
            else if(helpType.equals("RC") && position==8) webView.loadUrl("file:///android_asset/addressChangeHindi.html");
            else if(helpType.equals("RC") && position==9) webView.loadUrl("file:///android_asset/reassignmentHindi.html");
            else if(helpType.equals("RC") && position==10) webView.loadUrl("file:///android_asset/tradeHindi.html");
            else if(helpType.equals("RC") && position==11) webView.loadUrl("file:///android_asset/duplicateTradeIssueHindi.html");
            else if(helpType.equals("RC") && position==12) webView.loadUrl("file:///android_asset/ownershipHindi.html");
            else if(helpType.equals("RC") && position==13) webView.loadUrl("file:///android_asset/diplomaticHindi.html");
            else if(helpType.equals("RC") && position==14) webView.loadUrl("file:///android_asset/registrationDisplayHindi.html");

                //DL
            else if(helpType.equals("DL") && position==1) webView.loadUrl("file:///android_asset/learnerHindi.html");
            else if(helpType.equals("DL") && position==2) webView.loadUrl("file:///android_asset/permanentHindi.html");
            else if(helpType.equals("DL") && position==3) webView.loadUrl("file:///android_asset/renewalHindi.html");
            else if(helpType.equals("DL") && position==4) webView.loadUrl("file:///android_asset/duplicateHindi.html");
            else if(helpType.equals("DL") && position==5) webView.loadUrl("file:///android_asset/classAdditionHindi.html");
            else if(helpType.equals("DL") && position==6) webView.loadUrl("file:///android_asset/interHindi.html");
            else if(helpType.equals("DL") && position==7) webView.loadUrl("file:///android_asset/internationalHindi.html");
        }
        else
        {
            if(helpType.equals("RC") && position==1) webView.loadUrl("file:///android_asset/temporaryRegistration.html");
            else if(helpType.equals("RC") && position==2) webView.loadUrl("file:///android_asset/permanentRegistration.html");
            else if(helpType.equals("RC") && position==3) webView.loadUrl("file:///android_asset/rcRenewal.html");
            else if(helpType.equals("RC") && position==4) webView.loadUrl("file:///android_asset/duplicateRC.html");
            else if(helpType.equals("RC") && position==5) webView.loadUrl("file:///android_asset/Objection.html");
            else if(helpType.equals("RC") && position==6) webView.loadUrl("file:///android_asset/endorsement.html");
            else if(helpType.equals("RC") && position==7) webView.loadUrl("file:///android_asset/termination.html");
            else if(helpType.equals("RC") && position==8) webView.loadUrl("file:///android_asset/addressChange.html");
            else if(helpType.equals("RC") && position==9) webView.loadUrl("file:///android_asset/reassignment.html");
            else if(helpType.equals("RC") && position==10) webView.loadUrl("file:///android_asset/trade.html");
            else if(helpType.equals("RC") && position==11) webView.loadUrl("file:///android_asset/duplicateTradeIssue.html");
            else if(helpType.equals("RC") && position==12) webView.loadUrl("file:///android_asset/ownership.html");
            else if(helpType.equals("RC") && position==13) webView.loadUrl("file:///android_asset/diplomatic.html");
            else if(helpType.equals("RC") && position==14) webView.loadUrl("file:///android_asset/registrationDisplay.html");

            //DL
            else if(helpType.equals("DL") && position==1) webView.loadUrl("file:///android_asset/learner.html");
            else if(helpType.equals("DL") && position==2) webView.loadUrl("file:///android_asset/permanent.html");
            else if(helpType.equals("DL") && position==3) webView.loadUrl("file:///android_asset/renewal.html");
            else if(helpType.equals("DL") && position==4) webView.loadUrl("file:///android_asset/duplicate.html");
            else if(helpType.equals("DL") && position==5) webView.loadUrl("file:///android_asset/classAddition.html");
            else if(helpType.equals("DL") && position==6) webView.loadUrl("file:///android_asset/inter.html");
            else if(helpType.equals("DL") && position==7) webView.loadUrl("file:///android_asset/international.html");
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    private void setupWebView() {
        webView = (LollipopFixedWebView) findViewById(R.id.web_view);
        // Installing this client routes link taps through shouldOverrideUrlLoading below.
        webView.setWebViewClient(new HelpWebViewClient());
    }

    /**
     * The up arrow and the back key both just close this screen through the default back
     * behaviour, unlike onKeyDown, which first walks WebView history.
     */
    private void navigateBack() {
        super.onBackPressed();
    }

    private void applyLanguage() {

        // Maps the stored value to a locale code: Hn gives hi, and anything else, including the
        // default 0, gives en.
        String lang = PreferenceHelper.getString(this, "LANGUAGE", "0");
        if(lang.equals("Hn"))
            lang = "hi";
        else
            lang = "en";

        setLocale(lang);
    }

    @Override
    public void onBackPressed() {
        navigateBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts Crashlytics crash reporting through Fabric before the rest of setup runs.
        Fabric.with(this, new Crashlytics());
        /**
         * Apply language
         */
        try {
            // Must come before setContentView so the layout is inflated with the chosen locale's
            // resources. Any exception is swallowed and the screen keeps its current language.
            applyLanguage();
        } catch (Exception ex) {

        }
        setContentView(R.layout.activity_help_viewer);
        // Records this screen in a static field on MyApplication that other code can read.
        MyApplication.currentActivity = this;
        /**
         * Web view
         */
        setupWebView();
        callFrom = getIntent().getStringExtra("CALLFROM");
        /**
         * Toolbar
         */
        setupToolbar();
        // All three extras are needed; if any one is missing, no title is set and nothing is
        // loaded.
        if (getIntent().getExtras() != null && getIntent().hasExtra("TYPE") && getIntent().hasExtra("TITLE") && getIntent().hasExtra("POSITION")) {
            helpType = getIntent().getStringExtra("TYPE");
            // The -1 is only a fallback, since hasExtra has already confirmed POSITION, and -1
            // would match no page anyway.
            helpPosition = getIntent().getIntExtra("POSITION", -1);
            setTitle(getIntent().getStringExtra("TITLE"));
            loadHelpPage(helpType, helpPosition);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back key: go to the previous WebView page when there is one and consume the event;
        // otherwise leave it to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            navigateBack();
        }

        // Returns true for every item, so no selection reaches the default handling.
        return true;
    }

    /**
     * Keeps every non-null URL out of the WebView by opening it with an outside ACTION_VIEW
     * Intent.
     */
    public class HelpWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView not to load the URL itself. When no app can open
            // it, the exceptions are swallowed and the tap does nothing. A null URL returns false
            // and the WebView handles it.
            if (url != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {

                } catch (NullPointerException nex) {

                }
                return true;
            } else {
                return false;
            }
        }
    }
}
