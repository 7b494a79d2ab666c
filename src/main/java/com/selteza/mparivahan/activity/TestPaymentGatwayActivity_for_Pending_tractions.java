/*
 * Loads a payment page for a pending tax transaction in a WebView, reads the gateway's reply out
 * of the page and turns it into a success, pending or failure screen. onCreate copies the launch
 * extras into fields, configures the WebView and loads the URL extra. After each page finishes,
 * injected JavaScript passes the first <pre> element's contents to JsBridge.showHTML. That method
 * decrypts the encryptedString field and, on the UI thread, hands the result to
 * handlePaymentResponse, which branches on its status code. The saved ctx and callFrom are
 * forwarded to every screen this activity starts itself, and the other saved extras go only to the
 * status 205 screen.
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

import com.selteza.mparivahan.APIController;
import com.selteza.mparivahan.PayTax_Bank_Status.PayTax_Status_205;
import com.selteza.mparivahan.PreferenceHelper;
import com.selteza.mparivahan.R;
import com.selteza.mparivahan.qrcode.CryptoUtils;
import com.selteza.mparivahan.task.PayTaxTask4;
import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TestPaymentGatwayActivity_for_Pending_tractions extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Copied from the CTX and CALLFROM launch extras and passed on unchanged to the screens and
     * the receipt task this activity starts.
     */
    String ctx;
    String callFrom;
    String blankA = "";
    String blankB = "";
    private WebView webView;
    /**
     * True for two seconds after a back press; the runnable posted in handleBack sets it back to
     * false.
     */
    private boolean backPending;
    /**
     * Non-null only while a page load is showing its dialog; onPageStarted creates it, and
     * onPageFinished or, below API 21, a 12-second timer dismisses it and sets it to null.
     */
    ProgressDialog progressDialog;
    Intent launchIntent;
    /**
     * These launch extras are kept only to be forwarded to PayTax_Status_205 when the gateway
     * reports status 205.
     */
    String regnNo;
    String from;
    String to;
    String paymentDate;
    String amount;
    String taxMode;

    /**
     * Starts the target in a fresh task with the back stack cleared, so the payment screen cannot
     * be returned to. It carries the CTX and CALLFROM extras over and closes this activity with
     * the back animation.
     */
    private void openActivity(Class targetClass) {
        Intent intent = new Intent(this, targetClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("CTX", this.ctx);
        intent.putExtra("CALLFROM", this.callFrom);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    /**
     * Parses the decrypted gateway reply and picks the outcome by its integer status. Status 200
     * with message Success (case ignored) opens the success dialog with the reply's regn_no.
     * Status 205 opens PayTax_Status_205 with the reason and the saved payment extras. Anything
     * else, including 200 with another message, shows the reason in the failure dialog. A reply
     * that is not JSON or has no status key only prints a stack trace, so no dialog appears.
     */
    private void handlePaymentResponse(String decryptedResponse) {
        try {
            JSONObject obj = new JSONObject(decryptedResponse);
            if (obj.getInt("status") == 200 && obj.getString("message").equalsIgnoreCase("Success")) {
                showSuccessDialog(this, obj.getString("regn_no"));
            } else if (obj.getInt("status") == 205) {
                Intent intent = new Intent(this, PayTax_Status_205.class);
                intent.putExtra("Message", obj.getString("reason"));
                intent.putExtra("reg_no", regnNo);
                intent.putExtra("payment_date", paymentDate);
                intent.putExtra("From", from);
                intent.putExtra("To", to);
                intent.putExtra("Amount", amount);
                intent.putExtra("tax_mode", taxMode);
                intent.putExtra("CTX", ctx);
                intent.putExtra("CALLFROM", callFrom);
                // This branch does not call finish(), so the payment screen stays on the back
                // stack beneath PayTax_Status_205.
                startActivity(intent);
            } else {
                // A reply without a reason key throws here, and the inner catch swallows it,
                // leaving no dialog on screen.
                try {
                    if (obj.getInt("status") == 203) {
                        showFailedDialog(this, obj.getString("reason"));

                    } else {
                        // 405 and every other status show the same reason
                        if (obj.getInt("status") == 405) {
                            showFailedDialog(this, obj.getString("reason"));

                        } else {
                            showFailedDialog(this, obj.getString("reason"));

                        }

                    }


                } catch (Exception e) {
                    // errors while showing the failure message are ignored
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void bindViews() {
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.webView = (WebView) findViewById(R.id.web_view);
    }

    private void setupToolbar() {
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("Pay Your Tax");
    }

    // First press warns, a second press within two seconds leaves the payment
    private void handleBack() {
        if (this.backPending) {
            openActivity(FitnessRCSearchActivity.class);
        }
        this.backPending = true;
        Toast.makeText(this, getString(R.string.confirm_payment_decline), Toast.LENGTH_SHORT).show();
        // The reset runs on the main thread's looper after 2000 ms, which closes the window for
        // the confirming press.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TestPaymentGatwayActivity_for_Pending_tractions.this.backPending = false;
            }
        }, 2000L);
    }

    /**
     * Reads the LANGUAGE preference, defaulting to "0". Only the value Hn selects Hindi; any other
     * value, including the default, selects English.
     */
    private void applyLanguage() {
        setLocale(PreferenceHelper.getString(this, "LANGUAGE", "0").equals("Hn") ? "hi" : "en");
    }


    /**
     * Shows a failure dialog that cannot be cancelled, so its OK button is the only way out. OK
     * returns to FitnessRCSearchActivity with CTX and CALLFROM and finishes this activity.
     */
    public void showFailedDialog(Context context, String message) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.transation_failed_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        ((TextView) dialog.findViewById(R.id.status_message)).setText(message);
        dialog.setCancelable(false);
        dialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TestPaymentGatwayActivity_for_Pending_tractions.this, FitnessRCSearchActivity.class);
                intent.putExtra("CTX", TestPaymentGatwayActivity_for_Pending_tractions.this.ctx);
                intent.putExtra("CALLFROM", TestPaymentGatwayActivity_for_Pending_tractions.this.callFrom);
                TestPaymentGatwayActivity_for_Pending_tractions.this.startActivity(intent);
                TestPaymentGatwayActivity_for_Pending_tractions.this.overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                TestPaymentGatwayActivity_for_Pending_tractions.this.finish();
                dialog.dismiss();
            }
        });
    }

    /**
     * Replaces the resources' configuration with a new one that carries the given locale, so
     * strings loaded afterwards use that language.
     */
    public void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = new Configuration();
        conf.locale = locale;
        resources.updateConfiguration(conf, dm);
    }

    /**
     * Copies the base configuration with font scale forced to 1.0, so the system text size setting
     * does not resize this screen. The override is applied only on API 17 and above.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        Configuration override = new Configuration(newBase.getResources().getConfiguration());
        override.fontScale = 1.0f;
        if (Build.VERSION.SDK_INT >= 17) {
            applyOverrideConfiguration(override);
        }
    }

    /**
     * Shows a success dialog that cannot be cancelled. Its OK and print receipt buttons each start
     * the same PayTaxTask4 call with the pay tax URL, the given string (the reply's regn_no), the
     * constant "58", ctx and callFrom, then dismiss the dialog.
     */
    public void showSuccessDialog(Context context, final String encryptedString) {

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.payment_sucess_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        TextView print_recept = (TextView) dialog.findViewById(R.id.print_recept);
        dialog.setCancelable(false);
        dialog.show();
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new PayTaxTask4(TestPaymentGatwayActivity_for_Pending_tractions.this).execute(new String[]{APIController.getInstance().payTaxUrl(), encryptedString, "58", ctx, callFrom});
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    dialog.dismiss();
                }
            }
        });

        print_recept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    new PayTaxTask4(TestPaymentGatwayActivity_for_Pending_tractions.this).execute(new String[]{APIController.getInstance().payTaxUrl(), encryptedString, "58", ctx, callFrom});
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                } catch (Exception e) {
                    dialog.dismiss();
                }
            }
        });

    }


    @Override
    public void onBackPressed() {
        handleBack();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // The language is applied before setContentView so the inflated layout picks up strings in
        // the chosen locale.
        applyLanguage();
        setContentView(R.layout.activity_payment_gatway);
        bindViews();
        setupToolbar();
        // Extra keys must match the caller's exactly, including case, for example Payment_date and
        // amount. A missing extra leaves its field null.
        launchIntent = getIntent();
        if (launchIntent != null) {
            ctx = launchIntent.getStringExtra("CTX");
            callFrom = launchIntent.getStringExtra("CALLFROM");
            regnNo = launchIntent.getStringExtra("regn_no");
            from = launchIntent.getStringExtra("From");
            to = launchIntent.getStringExtra("To");
            paymentDate = launchIntent.getStringExtra("Payment_date");
            amount = launchIntent.getStringExtra("amount");
            taxMode = launchIntent.getStringExtra("tax_mode");
        }
        // JavaScript is needed both by the gateway page and by the call to HtmlViewer injected in
        // onPageFinished.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.clearCache(true);
        this.webView.clearView();
        this.webView.reload();
        this.webView.requestFocus(View.FOCUS_DOWN);
        String url = getIntent().getStringExtra("URL");
        Log.e("onCreate: ", url);
        CookieManager.getInstance().setAcceptCookie(true);
        // Exposes a JsBridge to page scripts under the name HtmlViewer, which is the name the
        // injected script calls.
        this.webView.addJavascriptInterface(new JsBridge(this), "HtmlViewer");
        this.webView.setWebViewClient(new WebViewClient() {


            @Override
            public void onPageFinished(WebView view, String url) {
                // Setting the dialog to null lets onPageStarted create a fresh one for the next
                // page.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // hands the page's <pre> content to the JavaScript bridge
                webView.loadUrl("javascript:HtmlViewer.showHTML(document.getElementsByTagName('pre')[0].innerHTML);");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The null check keeps a redirect that starts before the previous page finished
                // from stacking a second dialog.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(TestPaymentGatwayActivity_for_Pending_tractions.this);
                    progressDialog.setMessage(getResources().getString(R.string.loading_msg));
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // Below API 21 the dialog is also dismissed after 12000 ms, even if no page
                    // has finished.
                    if (Build.VERSION.SDK_INT < 21) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                    progressDialog = null;
                                }
                            }
                        }, 12000L);
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A page whose certificate fails is not loaded; the load ends and the message says why.
                handler.cancel();
                new AlertDialog.Builder(TestPaymentGatwayActivity_for_Pending_tractions.this).setMessage(TestPaymentGatwayActivity_for_Pending_tractions.this.getResources().getString(R.string.ssl_err)).setCancelable(false).setPositiveButton(TestPaymentGatwayActivity_for_Pending_tractions.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }

            // Loads every navigated URL in this same WebView and returns true, so redirects stay
            // here and still reach onPageFinished and the bridge.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("webclient", url);
                view.loadUrl(url);
                return true;
            }

        });
        Log.d("webview", url);
        this.webView.loadUrl(url);

    }

    /**
     * The toolbar Up button goes through the same two-press confirmation as the back key; every
     * item is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            handleBack();
        }
        return true;
    }

    /**
     * Receives from page JavaScript the text of the first <pre> element, expected to be a JSON
     * object. Only an object with an encryptedString key is acted on, and that key is decrypted
     * with the pay tax decryption key from APIController.
     */
    private class JsBridge {
        private Context _context;

        JsBridge(Context context) {
            _context = context;
        }

        @JavascriptInterface
        public void showHTML(String paramater) {
            try {
                // Text that is not JSON, or that fails to decrypt, only prints a stack trace and
                // changes nothing on screen.
                JSONObject object = new JSONObject(paramater);
                if (object.has("encryptedString")) {
                    final String decryptedResponse = CryptoUtils.decrypt(object.getString("encryptedString"), APIController.getInstance().payTaxDecriptionkey());
                    // The page's script calls this on the bridge's own thread; the result is shown
                    // on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handlePaymentResponse(decryptedResponse);
                            // The WebView is hidden once the reply is handled, leaving the dialog
                            // or the next screen in view.
                            webView.setVisibility(View.GONE);
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
