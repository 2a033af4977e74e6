// Stand-in for Google Mobile Ads' AdError: no ad is shown here, so none is ever made.
package com.google.android.gms.ads;

public class AdError {
}
