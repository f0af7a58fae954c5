/*
 * start packs a title resource and a URL into the intent. onCreate sets the title, adds a back
 * button and a padding view to the toolbar containers, and adds a WebFragment only on a fresh
 * start; after recreation the fragment manager restores the fragment already added. WebFragment
 * reads its URL from its arguments, so the URL survives re-creation by the framework.
 * addFragmentTo places the same fragment into any container of a parent activity.
 */
package com.selsaria.tci.ui.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.touringclub.android.friuliveneziagiulia.R;
import com.selsaria.tci.core.TCIBaseActivity;

import unnamed.AppUtils;
import unnamed.ViewStyler;

/**
 * Shows a web page under a toolbar title. The page is a fragment, so that Home's tablet pane can
 * embed it with addFragmentTo (Home then sets the title itself).
 */
public class WebActivity extends TCIBaseActivity {

    /**
     * The URL key doubles as the fragment's argument key, so newInstance and onCreateView must
     * agree on it.
     */
    private static final String ACTIVITY_EXTRA_TITLE = "ACTIVITY_EXTRA_TITLE";
    private static final String ACTIVITY_EXTRA_URL = "ACTIVITY_EXTRA_URL";

    @Override
    protected final int getLayoutId() {
        return R.layout.web_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is read as the string resource id that start put in the intent.
        setTitle(getIntent().getIntExtra(ACTIVITY_EXTRA_TITLE, 0));
        ViewStyler.addImageButton(leftContainer, R.drawable.ic_arrow_back_white_24dp, R.color.toolbar_icons)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBackPressed();
                    }
                });
        ViewStyler.addPaddingView(rightContainer);

        // Without this check, a rotation would add a second WebFragment on top of the one
        // restored.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_container, WebFragment.newInstance(getIntent().getStringExtra(ACTIVITY_EXTRA_URL)))
                    .commit();
        }
    }

    public static void start(@NonNull Context context, @StringRes int titleRes, String url) {
        context.startActivity(new Intent(context, WebActivity.class)
                .putExtra(ACTIVITY_EXTRA_TITLE, titleRes)
                .putExtra(ACTIVITY_EXTRA_URL, url));
    }

    public static void addFragmentTo(TCIBaseActivity parent, ViewGroup container, @StringRes int titleRes, String url) {
        // The fragment is added by the container's id, so the container must have an id.
        parent.getSupportFragmentManager().beginTransaction()
                .add(container.getId(), WebFragment.newInstance(url)).commit();
    }

    /**
     * Public and static with the default no-argument constructor, because the framework re-creates
     * fragments by reflection.
     */
    public static final class WebFragment extends Fragment {

        public static WebFragment newInstance(String url) {
            WebFragment fragment = new WebFragment();
            Bundle args = new Bundle();
            args.putString(ACTIVITY_EXTRA_URL, url);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // A fresh WebView is built each time the view is created, so the page loads again
            // after the view is destroyed, for example on rotation.
            WebView webView = AppUtils.configureWebView(new WebView(getContext()));
            // Links open inside the view rather than in a browser.
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(getArguments().getString(ACTIVITY_EXTRA_URL));
            return webView;
        }
    }
}
