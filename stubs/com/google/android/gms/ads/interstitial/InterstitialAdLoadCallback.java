package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

/**
 * Stand-in for Google Mobile Ads' InterstitialAdLoadCallback: this stand-in never fills, so only
 * onAdFailedToLoad is ever called. As in the real library, callers override only what they need.
 */
public abstract class InterstitialAdLoadCallback {

    // An ad is ready (never happens here).
    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    // No ad could be loaded.
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
