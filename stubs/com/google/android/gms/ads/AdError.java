package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdError: this stand-in never fills. Holds the error's code,
 * message and domain.
 */
public class AdError {

    private final int code;
    private final String message;
    private final String domain;

    public AdError(int code, String message, String domain) {
        this.code = code;
        this.message = message;
        this.domain = domain;
    }

    // Shown when the error is logged.
    @Override
    public String toString() {
        return domain + " " + code + ": " + message;
    }
}
