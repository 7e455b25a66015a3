package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads, which is not served here: no ad is ever loaded, so no callback
 * is ever made.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
