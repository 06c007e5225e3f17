// Stand-in for Google Mobile Ads (an ad service, not rebuilt): it never fills an ad.
package com.google.android.gms.ads;

import android.content.Context;

/** Never loaded, so callers move on without showing an ad. */
public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    public void setAdListener(AdListener listener) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
