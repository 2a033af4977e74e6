// Stand-in for the legacy AdMob SDK's CustomEventBannerListener, a parameter type of CustomEventBanner.
package com.google.ads.mediation.customevent;

public interface CustomEventBannerListener {
}
