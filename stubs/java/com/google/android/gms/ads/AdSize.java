// Stand-in for Google Mobile Ads' AdSize (the ads API module is not served here). No ad is ever shown, so the size
// is not kept.
package com.google.android.gms.ads;

public class AdSize {

    public AdSize(int width, int height) {
    }
}
