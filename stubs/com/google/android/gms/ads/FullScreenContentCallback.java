package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' FullScreenContentCallback: this stand-in never fills, so no ad
 * is shown and none of these is ever called. As in the real library, callers override only what
 * they need.
 */
public abstract class FullScreenContentCallback {

    // The ad was closed.
    public void onAdDismissedFullScreenContent() {
    }

    // The ad could not be shown.
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    // The ad is on screen.
    public void onAdShowedFullScreenContent() {
    }
}
