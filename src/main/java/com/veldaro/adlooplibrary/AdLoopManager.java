package com.veldaro.adlooplibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.google.gson.reflect.TypeToken;
import com.veldaro.manager.AppPreferences;
import com.veldaro.object.APIError;
import com.veldaro.services.APIRequestSingleton;
import com.veldaro.services.ObservingService;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Presents the in-house ad popup. The server's ad-list timestamp is checked first: a newer list is
 * downloaded and stored, otherwise the stored list is used. One ad is presented per call, taking
 * the ads in turn by ad_order. The popup's clicks are passed on to the AdLoopListener.
 */
public class AdLoopManager {

    private static final String AD_LOOP_POPUP_TAG = "AdLoopPopup";

    private Context mContext;
    private AdLoopListener mListener;
    private FragmentManager mFragmentManager;

    private AdLoopPopup mAdLoopPopup;
    private HashMap mPresentedAd;

    private Observer mAdClickedObserver;
    private Observer mNotAcceptAdObserver;
    private Observer mButtonCloseObserver;

    public interface AdLoopListener {
        /**
         * The presented ad has an app scheme, such as "page:5,123", and was tapped.
         */
        void adLoopAdClicked(String adScheme);

        void adLoopDoNotAcceptAdClicked();

        void adLoopError(String errorDescription);

        void adLoopButtonCloseClicked();
    }

    public interface APIManagerListener {
        void onResult(Object result);

        void onError(APIError error);
    }

    public AdLoopManager(Context context, AdLoopListener listener, FragmentManager fragmentManager) {
        mContext = context;
        mListener = listener;
        mFragmentManager = fragmentManager;
        // Setting and the stored ad list are read from AppPreferences.
        AppPreferences.defaultPreferences(context);
    }

    public void prepareAdForPresent() {
        DataServices.checkAdsUpdate(mContext, new APIManagerListener() {
            @Override
            public void onResult(Object result) {
                int timeStamp = (Integer) result;
                ArrayList<HashMap> storedAdList = getStoredAdList();
                if (storedAdList == null || timeStamp > Setting.getAdUpdateTimeStamp()) {
                    // updateNewAds stores the new list and its timestamp before handing it over.
                    DataServices.updateNewAds(mContext, new APIManagerListener() {
                        @Override
                        public void onResult(Object result) {
                            presentNextAd((ArrayList<HashMap>) result);
                        }

                        @Override
                        public void onError(APIError error) {
                            mListener.adLoopError(error.getErrorDescription());
                        }
                    });
                } else {
                    presentNextAd(storedAdList);
                }
            }

            @Override
            public void onError(APIError error) {
                mListener.adLoopError(error.getErrorDescription());
            }
        });
    }

    private ArrayList<HashMap> getStoredAdList() {
        return (ArrayList<HashMap>) AppPreferences.defaultPreferences(mContext).getObject("AdLoopAdList", new TypeToken<ArrayList<HashMap>>() {
        }.getType());
    }

    /**
     * Numbers read back from the stored list are Doubles and fresh ones Integers, so both are read
     * through Number. For example, with three ads the calls present the 1st, 2nd, 3rd, then the
     * 1st again.
     */
    private void presentNextAd(ArrayList<HashMap> adList) {
        if (adList == null || adList.isEmpty()) {
            return;
        }
        ArrayList<HashMap> orderedAdList = new ArrayList<>(adList);
        Collections.sort(orderedAdList, new Comparator<HashMap>() {
            @Override
            public int compare(HashMap ad1, HashMap ad2) {
                return Integer.compare(((Number) ad1.get("ad_order")).intValue(), ((Number) ad2.get("ad_order")).intValue());
            }
        });
        int index = Setting.getAdPresentIndex() % orderedAdList.size();
        Setting.setAdPresentIndex(index + 1);
        downloadAdImage(orderedAdList.get(index));
    }

    /**
     * AdLoopPopup reads its image from the app's private files, so the ad image is saved there
     * first, under a name made from the ad id.
     */
    private void downloadAdImage(final HashMap ad) {
        final int adId = ((Number) ad.get("ad_id")).intValue();
        final String fileName = "adloop_" + adId + ".png";

        ImageRequest imageRequest = new ImageRequest((String) ad.get("image_url"), new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                try {
                    FileOutputStream fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    mListener.adLoopError(e.toString());
                    return;
                }
                showAdPopup(ad, adId, fileName);
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mListener.adLoopError(error.toString());
            }
        });
        APIRequestSingleton.getInstance(mContext.getApplicationContext()).getRequestQueue().add(imageRequest);
    }

    private void showAdPopup(HashMap ad, int adId, String fileName) {
        mPresentedAd = ad;
        mAdLoopPopup = new AdLoopPopup();
        mAdLoopPopup.setFileUrl(fileName);
        mAdLoopPopup.setAdUrl((String) ad.get("ad_url"));
        mAdLoopPopup.setAdId(adId);

        addPopupObservers();
        try {
            mAdLoopPopup.show(mFragmentManager, AD_LOOP_POPUP_TAG);
        } catch (Exception e) {
            // Showing after the host has saved its state throws; this ad is then skipped.
            e.printStackTrace();
            removePopupObservers();
            return;
        }
        // The observers go with the popup, so a later popup is not answered twice.
        mFragmentManager.registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f == mAdLoopPopup) {
                    removePopupObservers();
                    fm.unregisterFragmentLifecycleCallbacks(this);
                }
            }
        }, false);
    }

    /**
     * The popup posts its clicks through ObservingService.
     */
    private void addPopupObservers() {
        if (mAdClickedObserver != null) {
            removePopupObservers();
        }
        mAdClickedObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                DataServices.updateAdClicked(mContext, (Integer) arg);
                if (mPresentedAd.get("app_scheme") != null) {
                    mListener.adLoopAdClicked((String) mPresentedAd.get("app_scheme"));
                }
            }
        };
        mNotAcceptAdObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                mListener.adLoopDoNotAcceptAdClicked();
            }
        };
        mButtonCloseObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                mListener.adLoopButtonCloseClicked();
            }
        };
        ObservingService.defaultService().addObserver("observingAdLoopClicked", mAdClickedObserver);
        ObservingService.defaultService().addObserver("observingNotAcceptAdClicked", mNotAcceptAdObserver);
        ObservingService.defaultService().addObserver("observingButtonCloseAdLoopClicked", mButtonCloseObserver);
    }

    private void removePopupObservers() {
        ObservingService.defaultService().removeObserver("observingAdLoopClicked", mAdClickedObserver);
        ObservingService.defaultService().removeObserver("observingNotAcceptAdClicked", mNotAcceptAdObserver);
        ObservingService.defaultService().removeObserver("observingButtonCloseAdLoopClicked", mButtonCloseObserver);
    }
}
