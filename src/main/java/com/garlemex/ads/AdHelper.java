/*
 * Builds an AdMob banner whose size comes from the R.integer.screen resource, inserts it hidden as
 * the first child of the activity's R.id.linear_layout, and starts loading it. The ad, that same
 * layout and the index 0 are handed to an AdMobListener, which decides what happens when loading
 * succeeds or fails. The activity must already have its content view set, because both the
 * insertion and the listener look the layout up by id.
 */
package com.garlemex.ads;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garlemex.newslibrary.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Helper class that configures and shows an AdView
 * 
 */
public class AdHelper {

    /**
     * Shows an ad in the given Activity
     * 
     * @param act The Activity that holds the AdView
     */
    public static void showAd(Activity act){
        
        // Default size; the switch below also falls back to BANNER for any value other than 1 or
        // 2.
        AdSize adType = AdSize.BANNER;
        
        // R.integer.screen picks the ad size: 0 is a phone banner, 1 a tablet portrait large
        // banner, 2 a tablet landscape leaderboard.
        switch (act.getResources().getInteger(R.integer.screen)){
            case 0:
                adType = AdSize.BANNER;
                Log.d("", "phone banner");
                break;
                
            case 1:
                adType = AdSize.LARGE_BANNER;
                Log.d("", "tablet portrait");
                break;
    
            case 2:
                adType = AdSize.LEADERBOARD;
                Log.d("", "tablet landscape");

                break;

            default:
                adType = AdSize.BANNER;
                Log.d("", "phone banner");
                break;
        }

        // The size and the ad unit id are both set before loadAd at the end, as the Mobile Ads SDK
        // requires.
        AdView adView = new AdView(act);
        adView.setAdSize(adType);
        adView.setAdUnitId(act.getResources().getString(R.string.ad_unit_id));
        // The ad takes the full width and only the height of the ad itself.
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The cast needs R.id.linear_layout to be a LinearLayout in the current content view. If
        // the id is absent, findViewById returns null and addView throws.
        LinearLayout layout = (LinearLayout) act.findViewById(R.id.linear_layout);
        // Index 0 places the ad above the layout's other children.
        layout.addView(adView, 0);

        // Hidden until an ad is loaded
        adView.setVisibility(View.GONE);
        
        // Create an ad request. Check logcat output ofr the hashed device ID
        // to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads 
        // on this device."
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        // Only emulators are registered for test ads, so physical devices request live ads.
        adRequestBuilder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);

        // Request location
        LocationManager locationManager = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
        // Can be null when the network provider has no last fix yet.
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        // The fix is only the last known one, so it may be stale or null. It is attached as is,
        // with no check.
        adRequestBuilder.setLocation(location);

        // Set Ad listener
        adView.setAdListener(new AdMobListener(act, adView, (ViewGroup) act.findViewById(R.id.linear_layout), 0));

        // Initiate a generic request to load it with an ad
        adView.loadAd(adRequestBuilder.build());
    }
}
