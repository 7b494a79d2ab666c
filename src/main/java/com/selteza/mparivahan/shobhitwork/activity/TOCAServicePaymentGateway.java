/*
 * Shows a payment page in a WebView, loading the URL from the paymenturl extra with JavaScript,
 * DOM storage and cookies enabled. A loading dialog covers each page load from start to finish.
 * After each finish, a script passes the first pre element's HTML to the HtmlViewer bridge, which
 * hides the WebView when that text contains ownerDetails. Back and the toolbar up arrow both go
 * through confirmExit, which uses the exitPending flag and moves to StatusActivity on a second
 * press.
 */
package com.selteza.mparivahan.shobhitwork.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.selteza.mparivahan.R;

import io.fabric.sdk.android.Fabric;

public class TOCAServicePaymentGateway extends AppCompatActivity {

    Toolbar toolbar;
    private WebView webView;
    ProgressDialog loadingDialog;
    String ctx,callFrom;
    String placeholderText = "", placeholderAlt = "";

    /**
     * Opens dest as the root of a fresh task, clearing the existing one, and forwards the CTX and
     * CALLFROM extras from the fields of the same names. It then plays the back transition and
     * finishes this activity.
     */
    private void navigateTo(final Class dest) {
        final Intent i = new Intent(this, dest);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("CTX", ctx);
        i.putExtra("CALLFROM", callFrom);
        startActivity(i);
        overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
        finish();
    }

    private void bindViews() {
        toolbar = findViewById(R.id.toolbar);
        webView = findViewById(R.id.web_view);
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.payment_gateway));
    }

    // Leaves the payment page only on a second request within two seconds.
    private void confirmExit() {
        // Example: a press at 0 ms arms the flag and shows the toast, and a press at 1500 ms
        // navigates. A press at 2500 ms only re-arms, because the delayed runnable cleared the
        // flag at 2000 ms.
        if (exitPending) {
            navigateTo(StatusActivity.class);
        }
        exitPending = true;
        Toast.makeText(this, getString(R.string.confirm_payment_decline), Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);
    }

    /**
     * Set by the first press, then cleared by the delayed runnable.
     */
    private boolean exitPending;

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_toca_payment_gatway);
        bindViews();
        setupToolbar();


        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.requestFocus(View.FOCUS_DOWN);
        String url = getIntent().getStringExtra("paymenturl");
        CookieManager.getInstance().setAcceptCookie(true);
        // Exposes the bridge to page scripts under the name HtmlViewer; the script injected in
        // onPageFinished is what calls it.
        webView.addJavascriptInterface(new HtmlViewerBridge(this), "HtmlViewer");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                // If the page has no pre element, reading innerHTML of undefined throws inside the
                // page script and showHTML is not called, so the WebView stays visible.
                webView.loadUrl("javascript:HtmlViewer.showHTML(document.getElementsByTagName('pre')[0].innerHTML);");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // A dialog is created only when none is showing, so a chain of redirects shares
                // one dialog that the next finished page dismisses.
                if (loadingDialog == null) {
                    loadingDialog = new ProgressDialog(TOCAServicePaymentGateway.this);
                    loadingDialog.setMessage(getResources().getString(R.string.loading_msg));
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                    // Below Lollipop, a 12000 ms timer also dismisses the dialog, so it clears
                    // even without a finish callback. The null check keeps it from being dismissed
                    // twice.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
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
                new AlertDialog.Builder(TOCAServicePaymentGateway.this)
                        .setMessage(getResources().getString(R.string.ssl_err))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
            }

            // Loads every link in this same WebView and returns true, so navigation never leaves
            // the activity.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Bridge object handed to the WebView; only its JavascriptInterface-annotated method can be
     * called from page scripts.
     */
    private class HtmlViewerBridge {
        private Context context;

        HtmlViewerBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showHTML(String html) {
            System.out.println(html);

            // Hides the page once the returned content carries the owner details.
            // The page's script calls this on the bridge's own thread; views change on the UI thread.
            if (html.contains("ownerDetails")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow follows the same two-press rule as Back, and every item is reported as
        // handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                confirmExit();
                break;
        }
        return true;
    }
}
