/*
 * Shows a web page whose URL and header title come from the fragment arguments, with JavaScript,
 * DOM storage and pinch zoom enabled and a fixed user agent. A WebViewClient watches navigation
 * for addresses that start with the daily-menus prefix or that AppUtils2 reports as menu URLs.
 * When one is seen, a HomeActivity host opens its menu and a QuickView host finishes. The same
 * check runs in both URL-override hooks, in onPageStarted and in the key-event hook. The progress
 * bar is hidden when a page finishes loading, and load errors are shown as toasts.
 */
package com.ralrono.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ralrono.HomeActivity;
import com.ralrono.QuickView;
import com.ralrono.R;
import com.ralrono.utils.AppUtils2;

public class CustomWebView extends Fragment {

    /**
     * Fragments need a public no-argument constructor so the framework can create them again.
     */
    public CustomWebView() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_webview, container, false);


        final WebView wView = (WebView) rootView.findViewById(R.id.webView);
        final ProgressBar pg_bar = (ProgressBar) rootView.findViewById(R.id.pg_bar);

        wView.getSettings().setJavaScriptEnabled(true);

        WebSettings settings = wView.getSettings();
        // Together with wide-viewport mode, this fits pages to the screen width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        wView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        wView.setScrollbarFadingEnabled(false);
        wView.getSettings().setBuiltInZoomControls(true);

        String newUA = "Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17";
        // This fixed user agent is sent with every request the WebView makes.
        wView.getSettings().setUserAgentString(newUA);
        wView.getSettings().setDomStorageEnabled(true);
        wView.getSettings().setDisplayZoomControls(false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String headerTitle = bundle.getString("HeaderTitle");
            final String url = bundle.getString("url");
            wView.loadUrl(url);
            // Any host other than HomeActivity is cast to QuickView.
            if (getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).updateHeader(false, headerTitle);
            } else {
                ((QuickView) getActivity()).setHeaderTitle(headerTitle, false);
            }
        }
        wView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Older string-based hook. Returning the super result lets the WebView keep
                // loading the URL even after the menu is opened or the activity is finished.
                if (url.startsWith("https://www.service.example/daily-menus") || AppUtils2.isMenuUrl(url)) {
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).openMenu("");
                    }
                    if (getActivity() instanceof QuickView) {
                        getActivity().finish();
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            // Request-based form of the same check, used from API 24 on.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (String.valueOf(request.getUrl()).startsWith("https://www.service.example/daily-menus") || AppUtils2.isMenuUri(request.getUrl())) {
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).openMenu("");
                    }
                    if (getActivity() instanceof QuickView) {
                        getActivity().finish();
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Shows the description of every load error reported here, which can include
                // errors for sub-resources as well as the main page.
                AppUtils2.showToast(error.getDescription().toString(), CustomWebView.this.getActivity());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden after the first finished page, and this code never shows it again.
                pg_bar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Also catches loads the override hooks never see, such as the first loadUrl call.
                if (url.startsWith("https://www.service.example/daily-menus") || AppUtils2.isMenuUrl(url)) {
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).openMenu("");
                    }
                    if (getActivity() instanceof QuickView) {
                        getActivity().finish();
                    }
                }
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                // Only a QuickView host reacts here; the HomeActivity branch does nothing.
                // String.valueOf turns a null URL into the text "null" before the prefix check.
                if (String.valueOf(view.getUrl()).startsWith("https://www.service.example/daily-menus") || AppUtils2.isMenuUrl(view.getUrl())) {
                    if (getActivity() instanceof HomeActivity) {
                    }
                    if (getActivity() instanceof QuickView) {
                        getActivity().finish();
                    }
                }
                return super.shouldOverrideKeyEvent(view, event);
            }
        });
        return rootView;
    }
}
