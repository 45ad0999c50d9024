/*
 * Shows a web page in an ImprovedWebViewFragment, with the title and URL taken from the starting
 * Intent. It also adds an ad and reports the screen to analytics.
 */
package com.garlemex.newslibrary.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.garlemex.ads.AdHelper;
import com.garlemex.newslibrary.R;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Shows the page at the URL_KEY extra, titled with the TITLE_KEY extra
 */
public class WebViewActivity extends SherlockFragmentActivity {

    /**
     * Extra keys that callers such as NewsActivity put into the Intent.
     */
    public static final String TITLE_KEY = "TITLE_KEY";

    public static final String URL_KEY = "URL_KEY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getIntent().getStringExtra(TITLE_KEY));
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Runs after setContentView, because the ad goes into R.id.linear_layout of
        // webview_layout.
        AdHelper.showAd(this);

        // After recreation the fragment manager restores the page fragment itself
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            // The page URL is passed on as the fragment's argument under the fragment's own key.
            arguments.putString(ImprovedWebViewFragment.URL_KEY, getIntent().getStringExtra(URL_KEY));
            Fragment fragment = Fragment.instantiate(this, ImprovedWebViewFragment.class.getName(), arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop, so the tracker counts the screen only while it is visible.
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts as back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
