// Stand-in for Google Mobile Ads' AdListener: a banner's callbacks, never called here.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
