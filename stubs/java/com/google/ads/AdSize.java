// Stand-in for the legacy AdMob SDK's AdSize, a parameter type of CustomEventBanner.
package com.google.ads;

public class AdSize {
}
