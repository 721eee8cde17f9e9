/*
 * Builds the physical-product store screen: a tab strip driving a pager with two pages, a shelf
 * and an other-products page. Like the digital store, onCreate computes the need-update pack list
 * from StoreManager and registers a download observer that onDestroy removes. When the login
 * screen started with request code 18 returns RESULT_OK, the fragment shows a loading popup,
 * requests the purchased pack list and recomputes the need-update list.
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
import java.util.Observable;
import java.util.Observer;

public class StorePhysicalFragment extends Fragment {

    private static final String TAG = "StorePhysical";
    private static final String FILTER_FREE = "free";

    public static final String TAG_FRAGMENT_STORE_PHYSICAL = "TAG_FRAGMENT_STORE_PHYSICAL";

    private NoSwipeViewPager mViewPager;
    private TabLayout mTabLayout;
    private DefaultPagerAdapter mPagerAdapter;

    private KeyboardPacks mAllThemeList;
    private KeyboardPacks mPurchasedPacks;
    /**
     * Store packs whose in-app id is in the StoreManager need-update list, filled by
     * updateNeedUpdatePack.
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

    public StorePhysicalFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mAllThemeList = new KeyboardPacks();
        mPurchasedPacks = new KeyboardPacks();
        mNeedUpdatePacks = new KeyboardPacks();

        // Must follow the allocations above, because updateNeedUpdatePack appends into
        // mNeedUpdatePacks.
        updateNeedUpdatePack();

        observerDownloadedUpdatepack = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
            }
        };
        // Paired with the removal under the same key in onDestroy.
        ObservingService.defaultService().addObserver("observing_downloaded_update_pack", observerDownloadedUpdatepack);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_store_physical_product, container, false);

        mViewPager = view.findViewById(R.id.view_pager_physical);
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
        // Reset first because updateNeedUpdatePack only appends to the current list.
        mNeedUpdatePacks = new KeyboardPacks();
        updateNeedUpdatePack();

        // Depends on mPagerAdapter, which exists only after setupViewPager has run.
        StorePackListFragment frag = (StorePackListFragment) mPagerAdapter.getItem(0);
        frag.updateListData(mNeedUpdatePacks);
    }

    /**
     * Keeps the store packs whose in-app id appears in the need-update list, in store order. For
     * example, packs A, B, C with ids [B] add just B. A null source replaces the list with an
     * empty one.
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
        // The popup is shown before the request starts; only the error path below dismisses it.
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

        mViewPager.setOffscreenPageLimit(1);

        mPagerAdapter = new DefaultPagerAdapter(getChildFragmentManager());

        SearchPhysicalProductFragment searchPhysicalProductFragment = new SearchPhysicalProductFragment();
        ShelfFragment shelfFragment = new ShelfFragment();
        OtherPhysicalProductFragment otherPhysicalProductFragment = new OtherPhysicalProductFragment();

        Bundle args = new Bundle();
        // Each store screen gives ShelfFragment a different "parent" value; this screen uses
        // activity_home_physical.
        args.putString("parent","activity_home_physical");
        shelfFragment.setArguments(args);

        // Page positions follow this order, shelf 0 and other 1, and the icon logic below assumes
        // exactly these two indices.
        mPagerAdapter.addFragments(shelfFragment);
        mPagerAdapter.addFragments(otherPhysicalProductFragment);

        StoreActivity parent = (StoreActivity) getActivity();
        // The host must be a StoreActivity, or the cast throws ClassCastException.
        parent.handleTabLayout();

        mViewPager.setAdapter(mPagerAdapter);
        // This creates one tab per page, which is why the styling loop runs after it.
        mTabLayout.setupWithViewPager(mViewPager);

        // Only the icon changes on selection; the labels set in the loop below stay as they are.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition(), false);

                if ( tab.getPosition() == 0 ) {
                    tab.setIcon(R.drawable.product_on);
                } else if ( tab.getPosition() == 1 ) {
                    tab.setIcon(R.drawable.other_on);
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                if ( tab.getPosition() == 0 ) {
                    tab.setIcon(R.drawable.product_off);
                } else if ( tab.getPosition() == 1 ) {
                    tab.setIcon(R.drawable.other_off);
                }

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The loop bound 2 matches the two pages added; tab 0 starts selected, so only it gets the
        // on icon.
        for (int i = 0; i < 2; i++) {

            TabLayout.Tab currentTab = mTabLayout.getTabAt(i);

            if (i == 0) {
                currentTab.setIcon(R.drawable.product_on);
                currentTab.setText(getString(R.string.navbar_physical_product_featured));
            } else if (i == 1) {
                currentTab.setIcon(R.drawable.other_off);
                currentTab.setText(getString(R.string.navbar_physical_product_other));
            }

        }

    }

    private void startLoginActivity() {
        Intent intent = new Intent(getActivity(), MainLoginActivity.class);
        // Request code 18 is the value onActivityResult checks to recognise the login result.
        startActivityForResult(intent, 18);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs only for a successful login result; a cancelled login leaves everything unchanged.
        if ( requestCode == 18 && resultCode == Activity.RESULT_OK ) {
            restorePurchaseFirstTime = true;
            startGetPurchasedPackList();
            // This runs right after the request is started, not in its callback, so it uses the
            // need-update ids StoreManager holds at this moment. It appends to mNeedUpdatePacks
            // without resetting it, unlike updateNeedUpdatePackAfterDownloaded.
            updateNeedUpdatePack();
        }
    }

}
