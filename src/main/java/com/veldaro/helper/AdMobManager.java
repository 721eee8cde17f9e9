/*
 * Puts an AdMob banner into a given LinearLayout. It builds an AdView sized from the AdMobAdItem
 * and tagged "adMobView", then starts loading. Only when the ad loads does the view replace the
 * layout's contents and show it. A failed load, or an empty ad unit ID, hides the layout instead.
 */
package com.veldaro.helper;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.veldaro.object.AdMobAdItem;

public class AdMobManager {
    public static void setupAdMob(
            Context context,
            final LinearLayout layoutAdMob,
            final AdMobAdItem adMobAdItem
    ) {
        // The tag is only found once a loaded ad has been added, so calls made while a load is
        // still pending pass this check.
        if (layoutAdMob.findViewWithTag("adMobView") == null) {
            String adUnitId = adMobAdItem.getAdUnitId();
            // An empty ad unit ID means no ad: the layout is hidden in the else branch.
            if (!adUnitId.equals("")) {
                // Init AdMob SDK
                MobileAds.initialize(context);

                // Create the ad view
                final AdView adView = new AdView(context);
                adView.setTag("adMobView");
                // The Google Mobile Ads AdSize constructor takes width and height in dp.
                adView.setAdSize(new AdSize(adMobAdItem.getAdSizeWidth(), adMobAdItem.getAdSizeHeight()));
                adView.setAdUnitId(adUnitId);

                // Load the ad; the view is added to the layout once it has loaded
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Removes every existing child of the layout, not only an earlier ad view.
                        layoutAdMob.removeAllViews();
                        layoutAdMob.addView(adView);
                        layoutAdMob.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError errorCode) {
                        layoutAdMob.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClosed() {
                    }
                });
            } else {
                layoutAdMob.setVisibility(View.GONE);
            }
        }
    }
}
