/*
 * Loads the payment page named by the "Payment_url" intent extra in a JavaScript-enabled WebView
 * and watches each finished page for a result. A modal progress dialog appears when a page starts
 * loading and is dismissed when it finishes. onPageFinished then runs script that passes the inner
 * HTML of the page's first pre element to the bridge registered as "HtmlViewer". When that text
 * contains "ownerDetails", the bridge hides the WebView on the UI thread. Certificate errors
 * cancel the load and show a message, and every link opens in the same WebView.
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
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selteza.mparivahan.R;

public class Payment_Gateway_By_Pass extends AppCompatActivity {

    Toolbar toolbar;
    private WebView webView;
    ProgressDialog progressDialog;
    String paymentUrl;
    Intent intent;

    /**
     * Sets the toolbar as the action bar first, so getSupportActionBar returns it for the calls
     * that follow.
     */
    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle(getString(R.string.payment_gateway));
    }

    private void bindViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        webView = (WebView) findViewById(R.id.web_view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment__gateway__by__pass);
        bindViews();
        setupToolbar();

        // paymentUrl stays null when the extra is absent.
        intent = getIntent();
        if (intent != null) {
            paymentUrl = intent.getStringExtra("Payment_url");
        }
        Log.e("onCreate: ",paymentUrl );


        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.requestFocus(View.FOCUS_DOWN);
        CookieManager.getInstance().setAcceptCookie(true);

        // The name "HtmlViewer" must match the object name in the script run in onPageFinished;
        // renaming one without the other breaks the callback.
        webView.addJavascriptInterface(new HtmlViewerBridge(this), "HtmlViewer");

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {

            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                // Clearing the field after dismissing lets onPageStarted build a fresh dialog for
                // the next page and keeps any later dismiss from repeating.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // hand the content of the page's first <pre> element to the HtmlViewer bridge
                webView.loadUrl("javascript:HtmlViewer.showHTML(document.getElementsByTagName('pre')[0].innerHTML);");

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap f) {
                super.onPageStarted(view, url, f);
                // A dialog is created only when none is showing, so redirects that start several
                // loads share one dialog.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(Payment_Gateway_By_Pass.this);
                    progressDialog.setMessage(Payment_Gateway_By_Pass.this.getResources().getString(R.string.loading_msg));
                    progressDialog.setCancelable(false);
                    progressDialog.show();

                    // Below API 21 a 12000 ms timer also closes the dialog. Whichever of the timer
                    // and onPageFinished runs second finds the field null and does nothing.
                    if (Build.VERSION.SDK_INT < 21) {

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
                new AlertDialog.Builder(Payment_Gateway_By_Pass.this).setMessage(Payment_Gateway_By_Pass.this.getResources().getString(R.string.ssl_err))
                        .setCancelable(false)
                        .setPositiveButton(Payment_Gateway_By_Pass.this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }

            // Loads each requested URL in this same WebView and returns true, so navigation never
            // leaves the activity.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });



        webView.loadUrl(paymentUrl);

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    private class HtmlViewerBridge {
        private Context context;

        HtmlViewerBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showHTML(String result) {
            Log.e("Result--", result);
            System.out.println(result);
            // Any other content is only logged; the WebView stays visible.
            if (result.contains("ownerDetails")) {
                Log.e("Result--", result);
                // The page's script calls this on the bridge's own thread; views change on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }
}
