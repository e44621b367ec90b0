package com.pelmevia.dev.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmevia.dev.activities.R;

/**
 * Shows the file or page at the "File_Link" argument in a web view (every type but video and
 * audio).
 */
public class KaHOWebViewFragment extends KaHOFragment {

    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        try {
            mWebView = (WebView) view.findViewById(R.id.webView);
            // Links open inside this view, not in a browser.
            mWebView.setWebViewClient(new WebViewClient());
            mWebView.loadUrl(getArguments().getString("File_Link"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }
}
