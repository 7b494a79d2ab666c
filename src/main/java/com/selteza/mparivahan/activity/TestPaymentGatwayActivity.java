/*
 * Runs an online tax payment inside a WebView and turns the gateway's final page into a result
 * dialog. onCreate loads the URL extra. Each time a page finishes, injected JavaScript passes the
 * text of its first <pre> element to HtmlViewerBridge, which decrypts an "encryptedString" JSON
 * field and hands the plain JSON to handleResponse on the UI thread. A success dialog starts
 * PayTaxTask4 with the registration number and the CALLFROM and BACKHANDLE extras; a failure
 * dialog returns to FitnessRCSearchActivity. Leaving by back or up needs two presses within two
 * seconds.
 */
package com.selteza.mparivahan.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import io.fabric.sdk.android.Fabric;
import com.crashlytics.android.Crashlytics;
import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.task.PayTaxTask4;

import java.util.Locale;

import org.json.JSONObject;

public class TestPaymentGatwayActivity extends AppCompatActivity {

    Toolbar toolbar;
    String callFrom, backHandle;


    String onValue;
    String vcValue;
    String rdValue;
    String emptyText = "";
    String blankText = "";
    /**
     * Set by the first back press and cleared 2000 ms later, so only a second press inside that
     * window leaves.
     */
    private boolean backPressPending;

    /**
     * The flags start the target as a new task with the old task cleared, so back from there
     * cannot return to this payment page; it passes the same CTX and CALLFROM extras as the
     * failure dialog's OK button.
     */
    private void navigateTo(Class cls) {
        Intent intent = new Intent(this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("CTX", "PAYTAX");
        intent.putExtra("CALLFROM", "OLD");
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * A first press only warns with a toast; a press while backPressPending is still true
     * navigates away.
     */
    private void confirmExit() {
        if (backPressPending) {
            navigateTo(FitnessRCSearchActivity.class);
        }

        backPressPending = true;
        Toast.makeText(this, getString(R.string.confirm_payment_decline), Toast.LENGTH_SHORT).show();

        android.os.Handler h = new android.os.Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressPending = false;
            }
        }, 2000);
    }

    /**
     * Success needs status 200 and message "Success" in any letter case, and then shows the
     * success dialog for regn_no. Otherwise status 203 or 205 shows the server's reason, for
     * example {"status":203,"reason":"Limit"} shows "Limit". Any other status, including 200 with
     * another message, shows a generic retry text. Text that is not JSON or has no status shows
     * nothing.
     */
    private void handleResponse(String result) {
        JSONObject jsonObject;
        int status;
        try {
            jsonObject = new JSONObject(result);
            //handle API Response here
            if (jsonObject.getInt("status") == 200 && jsonObject.getString("message").equalsIgnoreCase("Success")) {

                showSuccessDialog(this, jsonObject.getString("regn_no"));
                return;
            }
            status = jsonObject.getInt("status");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            String msg;
            if (status == 205 || status == 203) {
                msg = jsonObject.getString("reason");
            } else {
                msg = "Please try after some time!";
            }

            showFailedDialog(this, msg);
        } catch (Exception e) {
            // a missing reason shows no dialog
        }
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.web_view);
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle("Pay Your Tax");
    }

    /**
     * Shared by onPageStarted and onPageFinished; null means no dialog is showing, which keeps
     * redirects from stacking dialogs.
     */
    ProgressDialog progressDialog;

    private WebView webView;

    /**
     * Pins fontScale at 1.0 on API 17 and up so the system text size does not scale this screen.
     */
    @Override
    protected void attachBaseContext(Context newBase) {

        super.attachBaseContext(newBase);

        Configuration overrideConfiguration = new Configuration(newBase.getResources().getConfiguration());

        overrideConfiguration.fontScale = 1.0f;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            applyOverrideConfiguration(overrideConfiguration);
        }
    }

    /**
     * Only the stored "Hn" selects Hindi; any other value, including the default "0", selects
     * English.
     */
    private void applyLanguage() {

        boolean lan = PreferenceHelper.getPreference(this, "LANGUAGE", "0").equals("Hn");

        if (lan)
            setLocale("hi");
        else
            setLocale("en");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // The locale is applied before setContentView so the layout and dialogs use its strings.
        applyLanguage();
        setContentView(R.layout.activity_payment_gatway);
        bindViews();
        setupToolbar();
        callFrom = getIntent().getStringExtra("CALLFROM");
        backHandle = getIntent().getStringExtra("BACKHANDLE");
        onValue = getIntent().getStringExtra("ON");
        vcValue = getIntent().getStringExtra("VC");
        rdValue = getIntent().getStringExtra("RD");

        // JavaScript must stay enabled because the result is read by the script injected in
        // onPageFinished.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setBuiltInZoomControls(true);
        // Clears the WebView's cache, including its disk files, before loading, so payment pages
        // are fetched afresh.
        webView.clearCache(true);
        webView.clearView();
        webView.reload();
        webView.requestFocus(View.FOCUS_DOWN);


        // The gateway URL extra is required; it is the only page loaded directly, and later pages
        // come through the client below.
        String URL = getIntent().getStringExtra("URL");

        Log.e("onCreate: ", URL);


        CookieManager.getInstance().setAcceptCookie(true);
        // Registered under the name "HtmlViewer", which must match the object named in the script
        // injected by onPageFinished.
        webView.addJavascriptInterface(new TestPaymentGatwayActivity.HtmlViewerBridge(this), "HtmlViewer");
        webView.setWebViewClient(new WebViewClient() {
            // Runs after every page, not just the result page; a page without a <pre> element, or
            // whose text lacks encryptedString, produces no result.
            @Override
            public void onPageFinished(WebView view, String url) {

                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;

                }
                Log.e("url_in_web_view", url.toString());
                // hands the page's first <pre> block to the HtmlViewer bridge
                webView.loadUrl("javascript:HtmlViewer.showHTML(document.getElementsByTagName('pre')[0].innerHTML);");

            }

            // Shows one non-cancelable loading dialog while it is null; on API below 21 a handler
            // also dismisses it after 12000 ms, even if onPageFinished has not run.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(TestPaymentGatwayActivity.this);
                    progressDialog.setMessage(getResources().getString(R.string.loading_msg));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    if (Build.VERSION.SDK_INT < 21) {
                        // do something for phones running an SDK before 21
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }

                            }
                        }, 12000);
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A page whose certificate fails is not loaded; the load ends and the message says why.
                handler.cancel();
                final AlertDialog.Builder builder = new AlertDialog.Builder(TestPaymentGatwayActivity.this);
                builder.setMessage(getResources().getString(R.string.ssl_err)).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }

            // Every link and redirect is loaded in this same WebView and reported as handled, so
            // the payment flow does not leave for an external browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("webclient", url);
                view.loadUrl(url);
                return true;

            }
        });
        Log.d("webview", URL);
        webView.loadUrl(URL);
    }

    /**
     * Up behaves like back and also needs the second press; every item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {

            confirmExit();
        }

        return true;
    }

    /**
     * Only text that parses as JSON with an encryptedString field is acted on. That field is
     * decrypted with the pay-tax key from APIController, and any parsing or decryption error is
     * caught and dropped, leaving the page as it is.
     */
    private class HtmlViewerBridge {
        private Context context;

        HtmlViewerBridge(Context context2) {
            this.context = context2;
        }

        @JavascriptInterface
        public void showHTML(String htmlString) {
            try {
                JSONObject res = new JSONObject(htmlString);
                if (res.has("encryptedString")) {
                    String encryptedString = res.getString("encryptedString");
                    final String d = CryptoUtils.decrypt(encryptedString, APIController.getInstance().payTaxDecriptionkey());
                    Log.d("dec_response", d);
                    // The page's script calls this on the bridge's own thread; the result is shown
                    // on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleResponse(d);
                            // Hiding the WebView after handling leaves the result dialog without
                            // the raw response page behind it.
                            webView.setVisibility(View.GONE);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null msg keeps the layout's own status text. The dialog cannot be cancelled, so OK is the
     * only way out: it opens FitnessRCSearchActivity in the pay-tax context and finishes this
     * activity.
     */
    public void showFailedDialog(Context context, String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.transation_failed_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView ok = dialog.findViewById(R.id.ok);
        TextView statusMessage = dialog.findViewById(R.id.status_message);
        if (msg != null) {
            statusMessage.setText(msg);
        }
        dialog.setCancelable(false);

        dialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(TestPaymentGatwayActivity.this, FitnessRCSearchActivity.class);
                intent.putExtra("CTX", "PAYTAX");
                intent.putExtra("CALLFROM", "OLD");
                startActivity(intent);
                overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                finish();
                dialog.dismiss();
            }
        });
    }

    /**
     * Replaces the resources' configuration with one holding only the locale; it affects only
     * views and strings loaded afterwards.
     */
    public void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = new Configuration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * The dialog cannot be cancelled. The OK and receipt buttons both run the same PayTaxTask4
     * request with regnNo, the fixed "58" and the CALLFROM and BACKHANDLE extras, then close the
     * dialog, which is closed even if starting the task throws.
     */
    public void showSuccessDialog(Context context, final String regnNo) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(com.selteza.mparivahan.R.layout.payment_sucess_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView okButton = (TextView) dialog.findViewById(com.selteza.mparivahan.R.id.ok);
        TextView reciept = (TextView) dialog.findViewById(com.selteza.mparivahan.R.id.print_recept);

        dialog.setCancelable(false);
        dialog.show();
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    new PayTaxTask4(TestPaymentGatwayActivity.this).execute(new String[]{APIController.getInstance().payTaxUrl(), regnNo, "58", callFrom, backHandle});
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    dialog.dismiss();
                }
            }
        });

        reciept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    new PayTaxTask4(TestPaymentGatwayActivity.this).execute(new String[]{APIController.getInstance().payTaxUrl(), regnNo, "58", callFrom, backHandle});
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    dialog.dismiss();
                }
            }
        });
    }
}
