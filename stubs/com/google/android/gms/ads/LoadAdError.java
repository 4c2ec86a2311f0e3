package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' LoadAdError: this stand-in never fills, so every load ends with
 * one of these.
 */
public class LoadAdError extends AdError {
}
