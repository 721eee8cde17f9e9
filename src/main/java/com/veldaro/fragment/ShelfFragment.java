/*
 * Shows a vertical list of store shelf content whose adapter and banner source depend on a mode
 * string passed in the fragment arguments. onCreate picks the mode, registers observers with the
 * shared ObservingService and starts a banner request. The request callback stores the banner list
 * and posts it under a mode-specific key, and the observer then refreshes the adapter and posts a
 * load-success notification. onCreateView builds one of three adapters, first fetching the
 * physical or today store through StoreManager when that store is not loaded yet. The selected
 * feature page survives recreation through the saved-state bundle, and onDestroy unregisters the
 * observers.
 */
package com.veldaro.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.adapter.CustomShelfDataAdapter;
import com.veldaro.adapter.CustomShelfPhysicalDataAdapter;
import com.veldaro.adapter.CustomShelfTodayDataAdapter;
import com.veldaro.helper.Utils;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.FeatureItem;
import com.veldaro.object.StoreFeatureSections;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;
import com.veldaro.services.StoreFragmentBackStackNavigation;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class ShelfFragment extends Fragment {
    /**
     * Mode string read from the arguments; it selects the adapter, the banner request and the
     * notification key, and falls back to home when there are no arguments.
     */
    String mParentActivity;
    private RecyclerView recyclerViewShelf;
    private CustomShelfDataAdapter pageDataAdapter;
    private CustomShelfTodayDataAdapter pageDataTodayAdapter;
    /**
     * Page index handed to whichever adapter is built; it is restored in onCreateView and written
     * back in onSaveInstanceState.
     */
    private int featureSelectedPage;
    /**
     * Latest banner list, written both by the request callbacks and by mObserverFeatureBanner from
     * the notification payload; it is null until the first response arrives.
     */
    private ArrayList<FeatureItem> mFeatureItems;
    /**
     * Assigned only in the home and home-physical modes, so it stays null in every other mode.
     */
    private Observer mObserverReloadShelf;
    private Observer mObserverFeatureBanner;
    private Menu mOptionMenu;
    private CustomShelfPhysicalDataAdapter pageDataPhysicalAdapter;
    public final static String TAG_FRAGMENT_SHELF   = "TAG_FRAGMENT_SHELF";

    /**
     * Argument key under which onCreate reads the mode; the expected values are the constants
     * below.
     */
    public final static String ARG_PARENT_ACTIVITY                  = "parent";
    // Parent activity
    public final static String ARG_PARENT_ACTIVITY_HOME             = "activity_home";
    public final static String ARG_PARENT_ACTIVITY_HOME_WISHLIST   = "activity_home_wishlist";
    public final static String ARG_PARENT_ACTIVITY_HOME_TODAY   = "activity_home_today";
    public final static String ARG_PARENT_ACTIVITY_HOME_PHYSICAL   = "activity_home_physical";
    public final static String ARG_PARENT_ACTIVITY_SEARCH           = "activity_search";
    public final static String ARG_PARENT_ACTIVITY_CATEGORY         = "activity_category";
    public final static String ARG_PARENT_ACTIVITY_STORE_FEATURE    = "activity_store_feature";
    public final static String ARG_PARENT_ACTIVITY_STORE_FEATURE_PRODUCT    = "activity_store_feature_product";


    public ShelfFragment() {

    }

    boolean alreadyOpenPackDetailFromDeepLink   = false;

    /* -------------------------------------
    ~~~~~~~~~~~~ On Create ~~~~~~~~~~~~~~~~~
      -------------------------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            mParentActivity = getArguments().getString(ARG_PARENT_ACTIVITY);
            // Only the home and home-physical modes listen for the reload after login, and each
            // one refreshes only the adapter its own mode builds.
            if(mParentActivity.equals(ARG_PARENT_ACTIVITY_HOME)) {
                //Load again if login success
                mObserverReloadShelf = new Observer() {
                    @Override
                    public void update(Observable observable, Object o) {
                        // The adapter can still be null if the notification arrives before
                        // onCreateView, or while a store fetch is pending.
                        if(pageDataAdapter != null) {
                            pageDataAdapter.notifyDataSetChanged();
                        }
                    }
                };
                ObservingService.defaultService().addObserver("observing_reload_data_after_login", mObserverReloadShelf);
            }else if(mParentActivity.equals(ARG_PARENT_ACTIVITY_HOME_PHYSICAL)) {
                //Load again if login success
                mObserverReloadShelf = new Observer() {
                    @Override
                    public void update(Observable observable, Object o) {
                        if(pageDataPhysicalAdapter != null) {
                            pageDataPhysicalAdapter.notifyDataSetChanged();
                        }
                    }
                };
                ObservingService.defaultService().addObserver("observing_reload_data_after_login", mObserverReloadShelf);
            }
        } else {
            // Without arguments the fragment acts as the home shelf, so it uses the generic
            // adapter and the general banner request.
            mParentActivity = ARG_PARENT_ACTIVITY_HOME;
        }

        //Feature item
        mObserverFeatureBanner = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                // The payload is the list posted by the matching getFeatureBanner method, and the
                // unchecked cast relies on that sender.
                mFeatureItems = (ArrayList<FeatureItem>) o;
                // The physical mode refreshes its own adapter; every other mode refreshes
                // pageDataAdapter.
                if(ARG_PARENT_ACTIVITY_HOME_PHYSICAL.equals(mParentActivity)) {
                    if (pageDataPhysicalAdapter != null) {
                        pageDataPhysicalAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (pageDataAdapter != null) {
                        pageDataAdapter.notifyDataSetChanged();
                    }
                }
                // Posted with no payload after each banner update, so other listeners learn that
                // the shelf has data.
                ObservingService.defaultService().postNotification("load_shelf_fragment_success", null);
            }
        };

        ObservingService observingService   = ObservingService.defaultService();
        // The observer is registered before its request starts, so even a response delivered right
        // away reaches it.
        if(ARG_PARENT_ACTIVITY_HOME_PHYSICAL.equals(mParentActivity)) {
            observingService.addObserver("OBSERVING_GET_FEATURE_BANNER_PHYSICAL_PRODUCT_COMPLETE", mObserverFeatureBanner);
            getFeatureBannerPhysicalProduct();
        }else if(ARG_PARENT_ACTIVITY_HOME_TODAY.equals(mParentActivity)) {
            observingService.addObserver("OBSERVING_GET_FEATURE_BANNER_TODAY_COMPLETE", mObserverFeatureBanner);
            getFeatureBannerToday();
        } else {
            observingService.addObserver("OBSERVING_GET_FEATURE_BANNER_COMPLETE", mObserverFeatureBanner);
            getFeatureBanner();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ObservingService observingService   = ObservingService.defaultService();
        // Removes under every key this fragment might have used, so the mode check from onCreate
        // need not be repeated.
        observingService.removeObserver("observing_reload_data_after_login", mObserverReloadShelf);
        observingService.removeObserver("OBSERVING_GET_FEATURE_BANNER_PHYSICAL_PRODUCT_COMPLETE", mObserverFeatureBanner);
        observingService.removeObserver("OBSERVING_GET_FEATURE_BANNER_TODAY_COMPLETE", mObserverFeatureBanner);
        observingService.removeObserver("OBSERVING_GET_FEATURE_BANNER_COMPLETE", mObserverFeatureBanner);
    }

    /* -------------------------------------
    ~~~~~~~~~~~~ On Create View ~~~~~~~~~~~~~~~~~
      -------------------------------------*/
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Restores the page saved by onSaveInstanceState, or 0 if the key is absent.
        if(savedInstanceState != null) {
            featureSelectedPage = savedInstanceState.getInt("featureSelectedPage", 0);
        }
        View view = inflater.inflate(R.layout.fragment_shelf, container, false);
        recyclerViewShelf      = (RecyclerView) view.findViewById(R.id.recyclerViewShelf);
        // Tells RecyclerView that adapter changes do not change its own size, so updates can skip
        // a full relayout.
        recyclerViewShelf.setHasFixedSize(true);
        if(ARG_PARENT_ACTIVITY_HOME_PHYSICAL.equals(mParentActivity)) {
            // mFeatureItems may still be null here if the banner request has not returned. The
            // observer from onCreate then notifies this adapter.
            // The adapter takes its sections when it is built, so, as for today, an unloaded
            // physical store is fetched first.
            StoreManager storeManager   = StoreManager.getInstance(getContext());
            // A null physical store feature means the store is not loaded yet; the adapter is then
            // built only after getPhysicalStore reports back, and the list stays empty until then.
            if(storeManager.getPhysicalStoreFeature() == null) {
                storeManager.getPhysicalStore(getContext(), new StoreManager.APIManagerListener() {
                    @Override
                    public void onResult(Object object) {
                        // The result object is not read here; its arrival alone triggers building
                        // the adapter with the current mFeatureItems and page.
                        pageDataPhysicalAdapter = new CustomShelfPhysicalDataAdapter(getActivity(), mFeatureItems, featureSelectedPage, mParentActivity, "");
                        recyclerViewShelf.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                        recyclerViewShelf.setAdapter(pageDataPhysicalAdapter);
                    }

                    @Override
                    public void onError(APIError error) {
                        // On failure no adapter is set, so the list stays empty and a later state
                        // save falls back to the featureSelectedPage field.
                        Utils.showErrorDialog(getContext(), null, null, null, null);
                    }
                });
            } else {
                pageDataPhysicalAdapter = new CustomShelfPhysicalDataAdapter(getActivity(), mFeatureItems, featureSelectedPage, mParentActivity, "");
                recyclerViewShelf.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                recyclerViewShelf.setAdapter(pageDataPhysicalAdapter);
            }
        } else if(ARG_PARENT_ACTIVITY_HOME_TODAY.equals(mParentActivity)) {
            //Check today is empty
            StoreManager storeManager   = StoreManager.getInstance(getContext());
            StoreFeatureSections todayStore = storeManager.getTodayStoreFeature();
            // Refetches when today's store is missing, or when its see-first list is null or has
            // size 0.
            if(todayStore == null || todayStore.getSeeFirstItems() == null || todayStore.getSeeFirstItems().size() <= 0) {
                storeManager.getTodayStore(getContext(), new StoreManager.APIManagerListener() {
                    @Override
                    public void onResult(Object object) {
                        pageDataTodayAdapter = new CustomShelfTodayDataAdapter(getActivity(), mFeatureItems, featureSelectedPage, mParentActivity, "");
                        recyclerViewShelf.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                        recyclerViewShelf.setAdapter(pageDataTodayAdapter);
                    }

                    @Override
                    public void onError(APIError error) {
                        Utils.showErrorDialog(getContext(), null, null, null, null);
                    }
                });
            } else {
                pageDataTodayAdapter = new CustomShelfTodayDataAdapter(getActivity(), mFeatureItems, featureSelectedPage, mParentActivity, "");
                recyclerViewShelf.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
                recyclerViewShelf.setAdapter(pageDataTodayAdapter);
            }
        }else {
            // Home, wishlist, search, category and both store-feature modes all reach this branch
            // and get the generic adapter right away.
            pageDataAdapter = new CustomShelfDataAdapter(getActivity(), mFeatureItems, featureSelectedPage, mParentActivity, "");
            recyclerViewShelf.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerViewShelf.setAdapter(pageDataAdapter);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the adapter lets it drop its banner observer.
        recyclerViewShelf.setAdapter(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The null check covers the gap before an asynchronous store fetch has set an adapter;
        // rebinding refreshes the visible rows under the new configuration.
        if (recyclerViewShelf.getAdapter() != null) {
            recyclerViewShelf.getAdapter().notifyDataSetChanged();
        }
    }

    /* -------------------------------------
   ~~~~~~~~~~~~ Save state ~~~~~~~~~~~~~~
      -------------------------------------*/
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if(ARG_PARENT_ACTIVITY_HOME_PHYSICAL.equals(mParentActivity)) {
            // While the physical adapter is not built yet, the restored field is saved again, so a
            // page of 2 restored earlier stays 2.
            savedInstanceState.putInt("featureSelectedPage", pageDataPhysicalAdapter != null ? pageDataPhysicalAdapter.getCurrentFeatureSelectedPage() : featureSelectedPage);
        }else if(ARG_PARENT_ACTIVITY_HOME_TODAY.equals(mParentActivity)) {
            savedInstanceState.putInt("featureSelectedPage", pageDataTodayAdapter != null ? pageDataTodayAdapter.getCurrentFeatureSelectedPage() : featureSelectedPage);
        } else {
            savedInstanceState.putInt("featureSelectedPage", pageDataAdapter.getCurrentFeatureSelectedPage());
        }
        // Always call the superclass so it can save the view hierarchy state.
        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * Opens a pack detail screen on the store back stack; the host must be a StoreActivity because
     * of the cast at the end.
     */
    public void startPackDetailFragment(int packId, String packName) {
        Bundle args = new Bundle();
        args.putString("name", packName);
        args.putInt("packId", packId);
        // Marks the detail screen as opened from a pack list, at tab position 0.
        args.putString("parent", "ParentPackList");
        args.putInt("parentTabPosition", 0);
        PackDetailFragment packDetailFragment = new PackDetailFragment();
        packDetailFragment.setArguments(args);
        // Pushes the detail fragment under tag tag_pack_detail_features into the digital store
        // root container, passing the pack name, and then has the activity refresh its tab layout.
        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(getActivity(), 0, "tag_pack_detail_features", packDetailFragment, R.id.layout_root_store_digital, packName);
       ((StoreActivity) getActivity()).handleTabLayout();
    }

    /* -------------------------------------
   ~~~~~~~~~~~~ Get feature banner ~~~~~~~~~~~~~~
      -------------------------------------*/
    public void getFeatureBanner() {
        // Stores the list and then posts it; the observer from onCreate receives the same list as
        // its payload, so mFeatureItems is written twice with one value.
        StoreManager.getInstance(getContext()).getFeatureBanners(new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object object) {
                mFeatureItems = (ArrayList<FeatureItem>) object;
                ObservingService.defaultService().postNotification("OBSERVING_GET_FEATURE_BANNER_COMPLETE", mFeatureItems);
            }

            @Override
            public void onError(APIError error) {
                // Errors are only logged and no notification is posted, so adapters keep their
                // previous list, or null.
                Log.d("FeatureBanner", "get feature banner error");
            }
        });
    }

    /**
     * Same flow as getFeatureBanner, but for physical product banners, posted under the physical
     * completion key that onCreate registered in that mode.
     */
    public void getFeatureBannerPhysicalProduct() {
        StoreManager.getInstance(getContext()).getPhysicalProductBanners(new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object object) {
                mFeatureItems = (ArrayList<FeatureItem>) object;
                ObservingService.defaultService().postNotification("OBSERVING_GET_FEATURE_BANNER_PHYSICAL_PRODUCT_COMPLETE", mFeatureItems);
            }

            @Override
            public void onError(APIError error) {
                Log.d("FeatureBanner", "get feature banner error");
            }
        });
    }

    /**
     * Same flow for today banners, posted under the today completion key.
     */
    public void getFeatureBannerToday() {
        StoreManager.getInstance(getContext()).getTodayProductBanners(new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object object) {
                mFeatureItems = (ArrayList<FeatureItem>) object;
                ObservingService.defaultService().postNotification("OBSERVING_GET_FEATURE_BANNER_TODAY_COMPLETE", mFeatureItems);
            }

            @Override
            public void onError(APIError error) {
                // Failures reach neither the user nor any observer, so the today shelf keeps
                // whatever banner list it already had.
                Log.d("", "");
            }
        });
    }
}
