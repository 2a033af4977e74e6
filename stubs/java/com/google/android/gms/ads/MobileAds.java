// Stand-in for Google Mobile Ads' MobileAds: no ad servers here, so initializing does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
