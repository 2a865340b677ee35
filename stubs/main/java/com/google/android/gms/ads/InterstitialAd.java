package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads interstitial: the ad service is not rebuilt here, so no ad is
 * ever loaded and show() has nothing to show.
 */
public class InterstitialAd {
    public InterstitialAd(Context context) { }

    public void setAdUnitId(String adUnitId) { }

    public void setAdListener(AdListener adListener) { }

    public void loadAd(AdRequest adRequest) { }

    public boolean isLoaded() {
        return false;
    }

    public void show() { }
}
