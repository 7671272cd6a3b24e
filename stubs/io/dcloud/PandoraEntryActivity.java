/*
 * Stand-in for the hybrid web runtime's entry screen (a host program, not rebuilt here): a plain
 * Activity that shows the web app in a WebView with JavaScript and web storage on.
 */
package io.dcloud;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PandoraEntryActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
    }

    /** The WebView the web app runs in. */
    public WebView getWebView() {
        return webView;
    }

    public Context getContext() {
        return this;
    }
}
