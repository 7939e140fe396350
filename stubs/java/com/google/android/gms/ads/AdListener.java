package com.google.android.gms.ads;

/**
 * Ad stand-in (the ad service is not part of this build): the callbacks an ad reports through.
 * The stand-in ads never call them.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
