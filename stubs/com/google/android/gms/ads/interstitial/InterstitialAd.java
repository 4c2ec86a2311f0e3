package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Stand-in for Google Mobile Ads' InterstitialAd: it never fills. load always answers
 * onAdFailedToLoad, so no instance is ever made and every screen takes its no-ad path.
 */
public abstract class InterstitialAd {

    // Answers at once that there is no ad.
    public static void load(Context context, String adUnitId, AdRequest request,
                            InterstitialAdLoadCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError());
    }

    // Sets the callback for showing the ad.
    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    // Shows the ad over the activity.
    public abstract void show(Activity activity);
}
