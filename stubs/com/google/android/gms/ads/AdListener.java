// Stand-in for AdMob's AdListener: the ad events an AdView or AdLoader reports; each does nothing
// unless the app overrides it. This stand-in only ever reports onAdFailedToLoad (no fill).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
