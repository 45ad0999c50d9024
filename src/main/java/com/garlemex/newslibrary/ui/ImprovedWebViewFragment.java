/*
 * Shows a web page from its URL argument in a WebView built in code, with JavaScript on.
 */
package com.garlemex.newslibrary.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Fragment that shows the page at the URL_KEY argument in a WebView. Followed links open inside
 * the same WebView.
 */
public class ImprovedWebViewFragment extends Fragment {

    public static final String URL_KEY = "URL_KEY";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new WebView is built on every onCreateView, so the page reloads whenever the view is
        // rebuilt, such as after a detach and attach.
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // Returning false from shouldOverrideUrlLoading keeps followed links in this WebView
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        // The fragment must be created with arguments holding URL_KEY. Null arguments make this
        // line throw.
        webView.loadUrl(getArguments().getString(URL_KEY));
        return webView;
    }
}
