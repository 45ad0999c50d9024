/*
 * Stand-in for the AdMob SDK's AdListener: the callbacks the project overrides.
 */
package com.google.android.gms.ads;

/**
 * Lacks the real class's onAdOpened, onAdClosed and onAdLeftApplication.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
