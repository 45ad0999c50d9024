package com.garlemex.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlemex.analytics.GoogleAnalyticsHelper;
import com.garlemex.newslibrary.R;
import com.google.android.gms.ads.AdListener;

/**
 * Keeps the AdView hidden until an ad arrives and, on failure, inserts a fallback banner at the
 * given index of the given group.
 */
public class AdMobListener extends AdListener {

    Context context;

    View adView;

    ViewGroup viewGroup;

    int position;

    // The fallback banner now in viewGroup, if any
    View banner;

    AdMobListener(Context c, View v, ViewGroup vg, int pos){
        context = c;
        adView = v;
        viewGroup = vg;
        position = pos;
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // Track the failure
        GoogleAnalyticsHelper.trackEvent("Ad", "AdMobListener.onFailedToReceiveAd", String.valueOf(errorCode));

        // One banner at a time, and none beside an ad that loaded before this refresh failed
        if (banner != null || adView.getVisibility() == View.VISIBLE){
            return;
        }

        // Show a default Banner if an error occur loading AdMob
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.banner, null);

        // The fallback is added only when drawBanner returns true. The AdView stays GONE after a
        // failure, since only onAdLoaded shows it.
        if (BannerSelector.drawBanner(view)){
            viewGroup.addView(view, position);
            banner = view;
        }
        else{
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdLoaded() {
        // Reverses the GONE set before the request was made.
        adView.setVisibility(View.VISIBLE);
        // The loaded ad takes the fallback banner's place
        viewGroup.removeView(banner);
        banner = null;
    }
}
