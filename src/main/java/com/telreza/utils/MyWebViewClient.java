package com.telreza.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links opened from the page inside the same WebView.
 */
public class MyWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
