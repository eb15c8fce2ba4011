/*
 * Shows a JavaScript-enabled WebView screen and hands a string the page sends back to the caller
 * as an activity result. initViews exposes this activity to page scripts as "Android", and on the
 * first finished page load calls the page's ReceiveDataFromAndroid with a fixed comma-separated
 * pair of numbers. The page answers through receiveDealsJSON, which returns the text under
 * DEALS_JSON_EXTRA with result code 1000 and closes the screen.
 */
package com.soldanix.zapbuddy.Deals;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.soldanix.zapbuddy.R;

public class ZapbuddyDeals extends AppCompatActivity {

    private static String TAG = ZapbuddyDeals.class.getSimpleName();
    private WebView webView;
    private ImageButton backButton;
    /**
     * Set on the first onPageFinished so the page function is called only once, although later
     * loads and navigations fire onPageFinished again.
     */
    private boolean dataRequested;
    /**
     * Key the caller reads from the result Intent.
     */
    public static String DEALS_JSON_EXTRA = "deals_json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zapbuddy_deals);
        Toolbar toolbar = (Toolbar) findViewById(R.id.appToolBar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("ZapBuddy Deals");
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initViews();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar up arrow through the same path as the system back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }


    @SuppressLint("JavascriptInterface")
    private void initViews() {
        backButton = findViewById(R.id.btnBackPage);
        webView = findViewById(R.id.webviewDeals);
        webView.setWebViewClient(new WebViewClient());
        webView.setClickable(true);
        webView.getSettings().setJavaScriptEnabled(true);

        // Makes methods marked @JavascriptInterface callable from the page, e.g.
        // Android.receiveDealsJSON(text).
        webView.addJavascriptInterface(this, "Android");
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.w("", "");
                if (!dataRequested) {
                    dataRequested = true;
                    // Wrapping the pair in single quotes passes it to the page as one string
                    // argument.
                    webView.loadUrl("javascript:ReceiveDataFromAndroid(\'" + "33.6266173" + "," + "73.1165938" + "\')");

                }

            }
        });

        webView.loadUrl("");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back through page history while there is any, and leaves the screen only
                // once history is exhausted.
                if (webView.canGoBack() && !webView.getUrl().equals("")) {
                    webView.goBack();
                } else {
                    onBackPressed();
                }
            }
        });
    }

    /**
     * Called by page script, not by Android code, and runs on a WebView thread rather than the UI
     * thread.
     */
    @JavascriptInterface
    public void receiveDealsJSON(String stringfied) {
        try {
            // Turns HTML entities such as &quot; back into plain characters.
            String json = Html.fromHtml(stringfied).toString();
            // Drops the first and last character, so "\"[1,2]\"" becomes "[1,2]"; text shorter
            // than two characters makes substring throw, the catch logs it, and the screen stays
            // open.
            String json2 = json.substring(1, json.length() - +1);
            Intent data = new Intent();
            data.putExtra(DEALS_JSON_EXTRA, json2);
            setResult(1000, data);
            finish();
        } catch (Exception ex) {
            Log.w(TAG, ex);
        }
    }
}
