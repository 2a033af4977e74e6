// Stand-in for the legacy AdMob SDK's MediationAdRequest, a parameter type of CustomEventBanner.
package com.google.ads.mediation;

public class MediationAdRequest {
}
