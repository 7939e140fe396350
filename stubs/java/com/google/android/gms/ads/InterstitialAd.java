package com.google.android.gms.ads;

import android.content.Context;

/**
 * Ad stand-in (the ad service is not part of this build): a full-screen ad that never loads, so
 * isLoaded() stays false and show() has nothing to show.
 */
public final class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * This never calls the listener, unlike the real interstitial.
     */
    public void loadAd(AdRequest request) {
        // No ad is served.
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        // Never loaded, so nothing is shown.
    }
}
