package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Ad stand-in (the ad service is not part of this build): an empty banner view. It takes its
 * size, unit and request, and serves no ad.
 */
public class AdView extends View {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // No ad is served, so the banner stays empty.
    }
}
