/*
 * Hosts a payment page in a WebView and reports the outcome to the calling activity through the
 * result code. onCreate needs the URL extra under ParamUtils.longurl; without it the activity
 * returns RESULT_CANCELED at once. The WebViewClient watches each URL: a "status=CHARGED" query on
 * a page start sets isPaymentSuccess. A later finished page with a non-blank "token" query, while
 * that flag is set, returns RESULT_OK. The back key and the action bar arrow either step back in
 * the web history, return success, or ask through a dialog before cancelling.
 */
package com.taldadex.android.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.taldadex.android.R;

import module.base.BaseActivity;
import module.blu.ParamUtils;
import module.utils.LogUtil;

public class PaymentWebViewActivity extends BaseActivity {

    private ImageView ivActionbarBack, ivActionbarMenu, ivActionbarSearch;
    private TextView tvActionbarTitle;
    private WebView webView;
    private String paymentUrl;
    /**
     * Set only in onPageStarted once a CHARGED status is seen and never cleared; it gates success
     * in onPageFinished and decides what the back key does.
     */
    private boolean isPaymentSuccess = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_web_view);

        // Both checks are needed: getExtras() is null when the intent carries no extras, and
        // containsKey confirms the URL key itself is present.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(ParamUtils.longurl)) {
            paymentUrl = getIntent().getStringExtra(ParamUtils.longurl);
            // initViews must run first because loadWebView uses the webView field assigned there.
            initViews();
            loadWebView();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void initViews() {
        tvActionbarTitle = (TextView) findViewById(R.id.actionbar_title);
        tvActionbarTitle.setText("My Order");
        ivActionbarSearch = (ImageView) findViewById(R.id.actionbar_search);
        ivActionbarBack = (ImageView) findViewById(R.id.actionbar_back);
        ivActionbarMenu = (ImageView) findViewById(R.id.actionbar_menu);
        ivActionbarMenu.setVisibility(View.GONE);
        ivActionbarBack.setVisibility(View.VISIBLE);
        ivActionbarSearch.setVisibility(View.GONE);

        // The arrow shares the confirmation dialog with the back key rather than finishing
        // directly.
        ivActionbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivityFinishAlert();
            }
        });

        webView = (WebView) findViewById(R.id.payment_web_view);
    }

    private void loadWebView() {
        // Enable Javascript
        WebSettings webSettings = webView.getSettings();
        // JavaScript stays on for every page this WebView loads, including redirects inside the
        // payment flow.
        webSettings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.debug("Page Started Loading: " + url);
                Uri uri = Uri.parse(url);
                // The comparison ignores case, so "status=charged" matches too; a missing or other
                // status, such as "FAILED", leaves the flag as it was.
                if (uri.getQueryParameter("status") != null && uri.getQueryParameter("status").equalsIgnoreCase("CHARGED")) { // Payment gateway reports success
                    isPaymentSuccess = true;
                    dismissProgressDialog();
                }
                // Runs on every page start, after the dismiss above, so a dialog is showing
                // whenever a page is loading.
                showProgressDialog();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.debug("Page Finished Loading: " + url);
                Uri uri = Uri.parse(url);
                // Success spans two callbacks. For example, starting
                // ".../return?status=CHARGED&token=abc" sets the flag, and that page's finish then
                // sees token "abc", which is non-blank after trim, and returns RESULT_OK. A token
                // of "  " fails the trim check, so the page stays open.
                if (uri.getQueryParameter("token") != null && uri.getQueryParameter("token").trim().length() > 0 && isPaymentSuccess) {
                    dismissProgressDialog();
                    Toast.makeText(PaymentWebViewActivity.this, "Payment Successful!", Toast.LENGTH_SHORT).show();
                    isPaymentSuccess = true;
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                // Reached for every finished page, so the dialog shown in onPageStarted is closed
                // even when no result is returned.
                dismissProgressDialog();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, android.net.http.SslError error) {
                // The base WebViewClient cancels the request on an SSL error, so the page does not
                // load and the user sees only the toast.
                super.onReceivedSslError(view, handler, error);
                dismissProgressDialog();
                Toast.makeText(PaymentWebViewActivity.this, "Something went wrong! Please try again later", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This overload is reported for any failed request of a page, not only the main
                // document, so one page can raise several toasts.
                super.onReceivedError(view, request, error);
                LogUtil.debug("PaymentWebView Error: " + error.toString());
                dismissProgressDialog();
                Toast.makeText(PaymentWebViewActivity.this, "Something went wrong! Please try again later", Toast.LENGTH_SHORT).show();
            }
        });

        // This later call replaces the WebChromeClient set above, so this instance is the one in
        // effect.
        webView.setWebChromeClient(new WebChromeClient() {
        });

        // Loading starts only after both clients are attached, so callbacks for the first page are
        // observed.
        webView.loadUrl(paymentUrl);
    }

    /**
     * Back is handled in onKeyDown below, which consumes KEYCODE_BACK.
     */
    @Override
    public void onBackPressed() {
        // Do nothing on back pressed
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is intercepted; other actions and keys fall through to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Order matters. While unpaid, web history is used first. After a CHARGED
                    // status the key returns RESULT_OK even if history exists. With no history and
                    // no payment, the user is asked.
                    if (webView.canGoBack() && !isPaymentSuccess) {
                        webView.goBack();
                    } else if (isPaymentSuccess) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    } else {
                        showActivityFinishAlert();
                    }
                    // Returning true consumes the key in all three branches.
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * "No" only closes the dialog and leaves the payment page open; "Yes" returns RESULT_CANCELED
     * to the caller.
     */
    private void showActivityFinishAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Are you sure?");
        builder.setMessage("You are about to leave payment gateway, cancel transaction?");
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


}
