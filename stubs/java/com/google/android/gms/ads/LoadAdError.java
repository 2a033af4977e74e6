// Stand-in for Google Mobile Ads' LoadAdError: no ad loads here, so none is ever made.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
