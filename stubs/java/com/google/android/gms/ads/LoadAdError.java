// Stand-in for Google Mobile Ads' LoadAdError (the ads API module is not served here).
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public class LoadAdError extends AdError {

    /**
     * Every load fails this way: this build has no ad SDK to serve an ad.
     */
    public static final String NO_AD_SDK = "No ad SDK in this build: no ad can load";

    public LoadAdError(@NonNull String message) {
        super(message);
    }
}
