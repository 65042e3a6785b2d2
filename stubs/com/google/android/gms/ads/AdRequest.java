/*
 * Stand-in for the Google Mobile Ads SDK, which no reachable registry serves. Ads are a service:
 * this stand-in loads and shows no ad.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
