package com.telnoria.squeaks.ui.webviewclient;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** WebViewClient that prevents the user from navigating to a link inside of the WebView. */
public class DocumentWebViewClient extends WebViewClient {
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Returning true cancels every link navigation, so the first page loaded stays shown.
        return true;
    }
}
