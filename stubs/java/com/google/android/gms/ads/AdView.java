// Stand-in for Google Mobile Ads' AdView (the ads API module is not served here). No ad ever loads: each loadAd
// reports onAdFailedToLoad to the listener later on the main looper, as the real SDK reports its results.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * No ad is ever requested, so the size and the unit id are not kept.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * The listener in place when the failure is delivered hears it, so one set right after this
     * call is told too.
     */
    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.NO_AD_SDK));
                }
            }
        });
    }
}
