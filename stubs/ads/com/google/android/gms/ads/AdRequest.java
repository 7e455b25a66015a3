package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads, which is not served here: a request that nothing answers.
 */
public final class AdRequest {

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
