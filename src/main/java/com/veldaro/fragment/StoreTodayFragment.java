/*
 * Builds the today store screen: a pager with a single shelf page, with its tab strip hidden.
 * onCreate computes the need-update pack list from StoreManager in the same way as the other store
 * fragments. When the login screen started with request code 18 returns RESULT_OK, the fragment
 * shows a loading popup, requests the purchased pack list and recomputes the need-update list.
 */
package com.veldaro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.veldaro.adapter.DefaultPagerAdapter;
import com.veldaro.component.NoSwipeViewPager;
import com.veldaro.component.PopupLoading;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.pastelapp.MainLoginActivity;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;

import java.util.List;
import java.util.Observer;

public class StoreTodayFragment extends Fragment {

    private static final String TAG = "StoreToday";
    private static final String FILTER_FREE = "free";

    public static final String TAG_FRAGMENT_STORE_TODAY = "TAG_FRAGMENT_STORE_TODAY";

    private NoSwipeViewPager mViewPager;
    private TabLayout mTabLayout;
    private DefaultPagerAdapter mPagerAdapter;

    private KeyboardPacks mAllThemeList;
    private KeyboardPacks mPurchasedPacks;
    /**
     * Holds the store packs whose in-app id is in the StoreManager need-update list.
     */
    private KeyboardPacks mNeedUpdatePacks;

    private PopupLoading loadingIndicator;
    private boolean restorePurchaseFirstTime;
    private boolean mShouldOpenRestorePurchasedTab;

    private Observer observerDownloadedUpdatepack;
    private Observer observerSetupViewPager;

    public void setShouldOpenRestorePurchasedTab(boolean shouldOpenRestorePurchasedTab) {
        this.mShouldOpenRestorePurchasedTab = shouldOpenRestorePurchasedTab;
    }

    public StoreTodayFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mAllThemeList = new KeyboardPacks();
        mPurchasedPacks = new KeyboardPacks();
        mNeedUpdatePacks = new KeyboardPacks();

        // Needs the allocation above, because updateNeedUpdatePack appends into mNeedUpdatePacks
        // instead of replacing it.
        updateNeedUpdatePack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_store_today, container, false);

        mViewPager = view.findViewById(R.id.view_pager_today);
        mTabLayout = view.findViewById(R.id.layout_tab_physical);

        loadingIndicator = new PopupLoading(getContext());

        setupViewPager();

        return view;

    }

    @Override
    public void onDestroy() {
        ObservingService.defaultService().removeObserver("observing_restore_purchase", observerSetupViewPager);
        ObservingService.defaultService().removeObserver("observing_downloaded_update_pack", observerDownloadedUpdatepack);

        super.onDestroy();
    }

    private void updateNeedUpdatePackAfterDownloaded(){
        // Starts empty because updateNeedUpdatePack appends and never clears.
        mNeedUpdatePacks = new KeyboardPacks();
        updateNeedUpdatePack();

        // Page 0 is the only page here; mPagerAdapter must already be set up by setupViewPager.
        StorePackListFragment frag = (StorePackListFragment) mPagerAdapter.getItem(0);
        frag.updateListData(mNeedUpdatePacks);
    }

    /**
     * Filters every store pack by whether its in-app id is in the need-update list, keeping store
     * order. For example, packs A, B, C with ids [A, C] give A, C. If either source is null, the
     * list is replaced with an empty one.
     */
    private void updateNeedUpdatePack(){
        KeyboardPacks allPacks = StoreManager.getInstance(getContext()).getAllStorePacks();
        List<String> needUpdatePacks = StoreManager.getInstance(getContext()).getNeedUpdatePackList();

        if (needUpdatePacks != null && allPacks != null){

            for (KeyboardPack pack : allPacks.getPacks()){

                if (needUpdatePacks.contains(pack.getPackInappId())){
                    mNeedUpdatePacks.addPack(pack);
                }

            }

        }else {
            mNeedUpdatePacks = new KeyboardPacks();
        }
    }

    private void startGetPurchasedPackList(){
        // Shown before the request starts; the error callback below dismisses it.
        loadingIndicator.showPopup();
        StoreManager.getInstance(getContext()).getPurchasedPackList(new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object object) {
            }

            @Override
            public void onError(APIError error) {
                loadingIndicator.dismiss();
            }
        });
    }

    private void setupViewPager(){

        mViewPager.setPagingEnabled(false);

        // With only one page, the limit has nothing else to keep alive.
        mViewPager.setOffscreenPageLimit(1);

        mPagerAdapter = new DefaultPagerAdapter(getChildFragmentManager());

        ShelfFragment shelfFragment = new ShelfFragment();

        Bundle args = new Bundle();
        // Each store screen gives the shelf a different "parent" value; this one is
        // activity_home_today.
        args.putString("parent","activity_home_today");
        shelfFragment.setArguments(args);

        mPagerAdapter.addFragments(shelfFragment);

        StoreActivity parent = (StoreActivity) getActivity();
        // The host must be a StoreActivity, or this cast throws ClassCastException.
        parent.handleTabLayout();

        mViewPager.setAdapter(mPagerAdapter);
        // Still linked to the pager, although the next line hides the strip.
        mTabLayout.setupWithViewPager(mViewPager);

        // Only a single page, so the tabs are hidden
        mTabLayout.setVisibility(View.GONE);

    }

    private void startLoginActivity() {
        Intent intent = new Intent(getActivity(), MainLoginActivity.class);
        // Request code 18 is the value onActivityResult checks for the login result.
        startActivityForResult(intent, 18);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful login continues; any other result or request code is ignored.
        if ( requestCode == 18 && resultCode == Activity.RESULT_OK ) {
            restorePurchaseFirstTime = true;
            startGetPurchasedPackList();
            // Runs straight after the request starts, not in its callback, and appends to the
            // existing list without resetting it first.
            updateNeedUpdatePack();
        }
    }

}
