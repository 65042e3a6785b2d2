/*
 * Stand-in for the Google Mobile Ads SDK, which no reachable registry serves: the banner sizes
 * this app names. No ad is ever shown in them.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
