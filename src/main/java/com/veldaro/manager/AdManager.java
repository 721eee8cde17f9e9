/*
 * Shows either a subscription preview dialog or an interstitial ad, and reports when either ends
 * through AdManagerListener.adClose. The constructors that take an AdType choose the path:
 * SUBSCRIPTION opens InAppPreviewDialog on a FragmentManager, and any other type goes to createAd.
 * Dismissing the dialog comes back through inappPreviewDismiss. Ad load, dismissal and show
 * failure come back through Google Mobile Ads callbacks. Of all these paths, only an ad load
 * failure calls adClose with is_error true.
 */
package com.veldaro.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.veldaro.component.PopupLoading;
import com.veldaro.pastelapp.InAppPreviewDialog;

public class AdManager implements InAppPreviewDialog.InappPreviewListener{


    public enum AdType{
        SUBSCRIPTION,
        INTERSTITIAL
    }

    /**
     * is_error is true only when the ad fails to load, and msg then carries the load error
     * message; every other close passes false and null.
     */
    public interface AdManagerListener {
        void adClose(boolean is_error, @Nullable String msg);
    }

    Context mContext;
    AdManagerListener mListener;
    InterstitialAd mInterstitialAd;
    FragmentManager fragmentManager;

    /**
     * Goes straight to the interstitial path and leaves fragmentManager null, which
     * createSubscriptionAdDialog would then pass to the dialog's show.
     */
    public AdManager(Context context, AdManagerListener listener) {
        mContext = context;
        mListener = listener;
        createAd();
    }

    public AdManager(Context context, AdType adType, AdManagerListener listener) {
        this(context, adType, false, listener);
    }

    public AdManager(Context context, AdType adType, boolean shouldShowCancel, AdManagerListener listener) {
        mContext = context;
        mListener = listener;
        // This cast needs context to be an AppCompatActivity; any other Context throws
        // ClassCastException here.
        fragmentManager = ((AppCompatActivity)context).getSupportFragmentManager();

        if (adType == AdType.SUBSCRIPTION)
            createSubscriptionAdDialog(shouldShowCancel);
        else
            createAd();
    }

    public AdManager(FragmentManager fm, Context context, AdType adType, AdManagerListener listener) {
        this(fm, context, adType, false, listener);
    }


    /**
     * Same as the Context-based constructor, but uses the given FragmentManager instead of reading
     * it from the activity.
     */
    public AdManager(FragmentManager fm, Context context, AdType adType, boolean shouldShowCancel, AdManagerListener listener) {
        mContext = context;
        mListener = listener;
        fragmentManager = fm;

        if (adType == AdType.SUBSCRIPTION)
            createSubscriptionAdDialog(shouldShowCancel);
        else
            createAd();
    }

    /**
     * The dialog reports its dismissal through inappPreviewDismiss because this manager registers
     * itself as the dialog's listener.
     */
    public void createSubscriptionAdDialog(boolean shouldShowCancelPromoOfferButton) {
        Log.d("purchase flow", "create ad");
        InAppPreviewDialog inApp = new InAppPreviewDialog();
        inApp.setListener(this);
        inApp.setShouldShowCancelPromoOfferButton(shouldShowCancelPromoOfferButton);
        inApp.show(fragmentManager, "InappPreview");
    }

    @Override
    public void inappPreviewDismiss() {
        if (mListener != null)
            mListener.adClose(false, null);
    }

    /**
     * With an active subscription, adClose fires synchronously, so when this runs from a
     * constructor the listener is called before the constructor returns.
     */
    public void createAd() {
        if (StoreManager.isUserSubscriptionActive()) {
            if (mListener != null)
                mListener.adClose(false, null);
            return;
        }

        // The loading popup stays up until a load callback fires, and it is dismissed on both
        // success and failure.
        PopupLoading popup = new PopupLoading(mContext);
        popup.showPopup();

        AdRequest adRequest = new AdRequest.Builder().build();


        // The load result arrives asynchronously in exactly one of the two callbacks below.
        InterstitialAd.load(mContext, Setting.getAdUnitId(), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                mInterstitialAd = interstitialAd;
                // A show failure is reported the same way as a dismissal, with is_error false and
                // no message.
                mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        if (mListener != null)
                            mListener.adClose(false, null);
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        if (mListener != null)
                            mListener.adClose(false, null);
                    }
                });

                popup.dismiss();
                // Showing the ad needs mContext to be an Activity, or this cast throws
                // ClassCastException.
                mInterstitialAd.show((Activity) mContext);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                mInterstitialAd = null;

                popup.dismiss();

                if (mListener != null)
                    mListener.adClose(true, loadAdError.getMessage());

            }
        });
    }
}
