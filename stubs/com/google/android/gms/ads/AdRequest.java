package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdRequest: this stand-in never fills, so a request carries
 * nothing.
 */
public class AdRequest {

    protected AdRequest(Builder builder) {
    }

    public static class Builder {

        // Builds an empty request.
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
