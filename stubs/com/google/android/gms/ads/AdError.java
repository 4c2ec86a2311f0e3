package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdError: this stand-in never fills. The app never reads one.
 */
public class AdError {
}
