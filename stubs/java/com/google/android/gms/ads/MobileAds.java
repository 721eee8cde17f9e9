// Stand-in for Google Mobile Ads' MobileAds (the ads API module is not served here). There is no ad SDK to start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
