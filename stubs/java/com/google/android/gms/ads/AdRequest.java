package com.google.android.gms.ads;

/**
 * Ad stand-in (the ad service is not part of this build): a request carries nothing, since no
 * ad is ever served.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
