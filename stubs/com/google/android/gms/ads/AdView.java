/*
 * Stand-in for the Google Mobile Ads SDK, which no reachable registry serves. Ads are a service:
 * this banner view stays empty and never loads an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }
}
