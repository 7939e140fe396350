package com.google.android.gms.ads;

/**
 * Ad stand-in (the ad service is not part of this build): the banner size that the screens ask
 * for.
 */
public final class AdSize {

    /**
     * This has no 320x50 dimensions, unlike the real BANNER.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
