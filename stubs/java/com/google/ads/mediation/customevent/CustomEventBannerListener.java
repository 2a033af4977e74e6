// Stand-in for the legacy AdMob SDK's CustomEventBannerListener, a parameter type of CustomEventBanner; the adapter reports a failed request to it.
package com.google.ads.mediation.customevent;

public interface CustomEventBannerListener {
    void onFailedToReceiveAd();
}
