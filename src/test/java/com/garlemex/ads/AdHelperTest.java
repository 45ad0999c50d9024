/*
 * Robolectric tests of how an ad behaves in the activity's layout. The first test expects the load
 * in a built MainActivity to fail with code 3, to be tracked, and to be replaced by a house banner
 * that opens one of the banner links. The other tests cover the landscape tablet size and an empty
 * banner list. They also check that repeated failures keep one banner and that a loaded ad removes
 * it.
 */
package com.garlemex.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlemex.citycorelibrary.MainActivity;
import com.garlemex.newslibrary.R;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdHelperTest {

    @Test
    public void failedAdIsTrackedAndReplacedByAHouseBannerThatOpensItsLink() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.linear_layout);

        // The ad sits at index 1 because the banner was inserted at index 0, above it.
        AdView adView = (AdView) layout.getChildAt(1);
        assertEquals(AdSize.BANNER, adView.getAdSize());
        ImageView banner = (ImageView) layout.getChildAt(0);
        assertNotNull(banner.getDrawable());
        // Expects a GAV2 log line for an "Ad" event whose action names the failure callback and
        // whose label is the error code 3.
        assertTrue(ShadowLog.getLogsForTag("GAV2").stream().anyMatch(
                log -> log.msg.startsWith("sendEvent Ad / AdMobListener.onFailedToReceiveAd / 3")));

        banner.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The banner is chosen at random, so the test only checks that the opened URL is one of
        // the links.
        assertTrue(Arrays.asList(activity.getResources().getStringArray(R.array.banner_links))
                .contains(opened.getDataString()));
    }

    @Test
    @Config(qualifiers = "sw600dp-land")
    public void tabletInLandscapeGetsALeaderboard() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout layout = (LinearLayout) activity.findViewById(R.id.linear_layout);
        assertEquals(AdSize.LEADERBOARD, ((AdView) layout.getChildAt(1)).getAdSize());
    }

    @Test
    public void noBannerIsInsertedWhenThereIsNone() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final Resources base = activity.getResources();
        // Only banner_links is replaced with an empty array; every other resource comes from the
        // real activity.
        final Resources noBanners = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                return id == R.array.banner_links ? new String[0] : super.getStringArray(id);
            }
        };
        // The listener reads its resources through this context, so it sees no banners.
        Context context = new ContextThemeWrapper(activity, 0) {
            @Override
            public Resources getResources() {
                return noBanners;
            }
        };
        LinearLayout group = new LinearLayout(activity);
        AdView adView = new AdView(activity);
        adView.setVisibility(View.GONE);
        new AdMobListener(context, adView, group, 0).onAdFailedToLoad(3);
        // With no banner to draw, nothing is added to the group.
        assertEquals(0, group.getChildCount());
    }

    @Test
    public void repeatedFailuresKeepOneBannerAndALoadedAdReplacesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A fresh group holding only the ad makes the child counts exact.
        LinearLayout group = new LinearLayout(activity);
        AdView adView = new AdView(activity);
        adView.setVisibility(View.GONE);
        group.addView(adView);
        AdMobListener listener = new AdMobListener(activity, adView, group, 0);

        listener.onAdFailedToLoad(3);
        listener.onAdFailedToLoad(3);
        // Two failures still leave one banner beside the ad: 1 ad + 1 banner = 2.
        assertEquals(2, group.getChildCount());

        listener.onAdLoaded();
        // Loading removes the banner and shows the ad, which becomes the only child.
        assertEquals(1, group.getChildCount());
        assertSame(adView, group.getChildAt(0));
        assertEquals(View.VISIBLE, adView.getVisibility());

        // a failed refresh leaves the loaded ad showing, with no banner beside it
        listener.onAdFailedToLoad(3);
        assertEquals(1, group.getChildCount());
    }
}
