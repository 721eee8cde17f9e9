/*
 * Builds the digital-product store screen: a tab strip driving a pager with three child pages,
 * featured, top chart and other products. onCreate creates the pack lists, computes which store
 * packs need an update from StoreManager data, and registers a download observer that onDestroy
 * removes again. onCreateView finds the pager and tabs and hands off to setupViewPager, which
 * fills the adapter, links the tabs and swaps each tab's on/off icon as the selection moves. A
 * caller can ask for the other-products page to open first through
 * setShouldOpenRestorePurchasedTab, before the view is built.
 */
package com.veldaro.fragment;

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
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.pastelapp.MainLoginActivity;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class StoreDigitalFragment extends Fragment {

    private static final String TAG = "StoreDigital";
    private static final String FILTER_FREE = "free";

    public static final String TAG_FRAGMENT_STORE_DIGITAL = "TAG_FRAGMENT_STORE_DIGITAL";

    private NoSwipeViewPager mViewPager;
    private TabLayout mTabLayout;
    private DefaultPagerAdapter mPagerAdapter;

    private KeyboardPacks mAllThemeList;
    private KeyboardPacks mPurchasedPacks;
    /**
     * Store packs whose in-app id appears in the StoreManager need-update list, kept in store
     * order.
     */
    private KeyboardPacks mNeedUpdatePacks;

    private PopupLoading loadingIndicator;
    private boolean restorePurchaseFirstTime;
    private boolean mShouldOpenRestorePurchasedTab;

    private Observer observerDownloadedUpdatepack;
    private Observer observerSetupViewPager;

    /**
     * Takes effect only if called before onCreateView, because setupViewPager is the only place
     * the flag is read.
     */
    public void setShouldOpenRestorePurchasedTab(boolean shouldOpenRestorePurchasedTab) {
        this.mShouldOpenRestorePurchasedTab = shouldOpenRestorePurchasedTab;
    }

    public StoreDigitalFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        mAllThemeList = new KeyboardPacks();
        mPurchasedPacks = new KeyboardPacks();
        mNeedUpdatePacks = new KeyboardPacks();

        // Must come after the three allocations above: updateNeedUpdatePack appends into
        // mNeedUpdatePacks, so the list must already exist.
        updateNeedUpdatePack();

        observerDownloadedUpdatepack = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
            }
        };
        // Registered under the same key that onDestroy removes, so the registration lasts for the
        // fragment's whole life rather than its view's.
        ObservingService.defaultService().addObserver("observing_downloaded_update_pack", observerDownloadedUpdatepack);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_store_digital_product, container, false);

        mViewPager = view.findViewById(R.id.view_pager_digital);
        mTabLayout = view.findViewById(R.id.layout_tab_digital);

        loadingIndicator = new PopupLoading(getContext());

        // Needs mViewPager and mTabLayout to be found first, since setupViewPager uses both
        // straight away.
        setupViewPager();

        return view;
    }

    @Override
    public void onDestroy() {
        ObservingService.defaultService().removeObserver("observing_restore_purchase", observerSetupViewPager);
        // Asks the shared service to drop the observer; as an anonymous inner class it holds a
        // reference to this fragment.
        ObservingService.defaultService().removeObserver("observing_downloaded_update_pack", observerDownloadedUpdatepack);

        super.onDestroy();
    }

    private void updateNeedUpdatePackAfterDownloaded(){
        // Starts from a fresh list because updateNeedUpdatePack only appends; keeping the old list
        // would add each matching pack a second time.
        mNeedUpdatePacks = new KeyboardPacks();
        updateNeedUpdatePack();

        // Relies on mPagerAdapter, so this can run only after setupViewPager has built it.
        StorePackListFragment frag = (StorePackListFragment) mPagerAdapter.getItem(0);
        frag.updateListData(mNeedUpdatePacks);
    }

    /**
     * Walks every store pack and keeps those whose in-app id is in the need-update list. For
     * example, store packs A, B, C with the id list [C, A] give A then C. If either source is
     * null, the list is replaced with an empty one instead.
     */
    private void updateNeedUpdatePack(){
        KeyboardPacks allPacks = StoreManager.getInstance(getContext()).getAllStorePacks();
        List<String> needUpdatePacks = StoreManager.getInstance(getContext()).getNeedUpdatePackList();

        if (needUpdatePacks != null && allPacks != null){

            for (KeyboardPack pack : allPacks.getPacks()){

                // List.contains compares ids with equals and scans the whole id list for each
                // pack.
                if (needUpdatePacks.contains(pack.getPackInappId())){
                    mNeedUpdatePacks.addPack(pack);
                }

            }

        }else {
            mNeedUpdatePacks = new KeyboardPacks();
        }
    }

    private void setupViewPager(){

        mViewPager.setPagingEnabled(false);

        // ViewPager keeps one page on each side of the current page alive, so a neighbouring tab's
        // page is not rebuilt when it is shown.
        mViewPager.setOffscreenPageLimit(1);

        // The child fragment manager makes the pages children of this fragment, so they are torn
        // down with it.
        mPagerAdapter = new DefaultPagerAdapter(getChildFragmentManager());

        SearchFragment searchFragment = new SearchFragment();
        ShelfFragment shelfFragment = new ShelfFragment();
        StoreTopChartFragment topChartFragment = new StoreTopChartFragment();
        OtherDigitalProductFragment otherDigitalProductFragment = new OtherDigitalProductFragment();

        if(mShouldOpenRestorePurchasedTab) {
            otherDigitalProductFragment.setShouldOpenRestorePurchasedPage(true);
        }

        Bundle args = new Bundle();
        args.putString("parent","activity_home");
        shelfFragment.setArguments(args);

        // The order of addFragments fixes the page positions: shelf 0, top chart 1, other 2. The
        // tab listener, the styling loop and setCurrentItem(2) below all assume these indices.
        mPagerAdapter.addFragments(shelfFragment);
        mPagerAdapter.addFragments(topChartFragment);
        mPagerAdapter.addFragments(otherDigitalProductFragment);

        StoreActivity parent = (StoreActivity) getActivity();
        // The host must be a StoreActivity; any other host throws ClassCastException here.
        parent.handleTabLayout();

        mViewPager.setAdapter(mPagerAdapter);
        // setupWithViewPager creates one tab per adapter page, so the tabs can only be styled
        // after this call.
        mTabLayout.setupWithViewPager(mViewPager);

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Passing false switches pages with no scroll animation.
                mViewPager.setCurrentItem(tab.getPosition(), false);

                if ( tab.getPosition() == 0 ) {
                    tab.setIcon(R.drawable.product_on);
                    tab.setText(getString(R.string.navbar_digital_product_featured));
                } else if ( tab.getPosition() == 1 ) {
                    tab.setIcon(R.drawable.topchart_on);
                    tab.setText(getString(R.string.navbar_digital_product_topchart));
                } else if ( tab.getPosition() == 2 ) {
                    tab.setIcon(R.drawable.other_on);
                    tab.setText(getString(R.string.navbar_digital_product_other));
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if ( tab.getPosition() == 0 ) {
                    tab.setIcon(R.drawable.product_off);
                    tab.setText(getString(R.string.navbar_digital_product_featured));
                } else if ( tab.getPosition() == 1 ) {
                    tab.setIcon(R.drawable.topchart_off);
                    tab.setText(getString(R.string.navbar_digital_product_topchart));
                } else if ( tab.getPosition() == 2 ) {
                    tab.setIcon(R.drawable.other_off);
                    tab.setText(getString(R.string.navbar_digital_product_other));
                }


            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Tab 0 gets the on icon because it starts selected; the loop bound must match the three
        // pages added, or getTabAt returns null.
        for (int i = 0; i < 3; i++) {

            TabLayout.Tab currentTab = mTabLayout.getTabAt(i);

            if ( i == 0) {
                currentTab.setIcon(R.drawable.product_on);
                currentTab.setText(getString(R.string.navbar_digital_product_featured));
            } else if (i == 1) {
                currentTab.setIcon(R.drawable.topchart_off);
                currentTab.setText(getString(R.string.navbar_digital_product_topchart));
            } else if (i == 2){
                currentTab.setIcon(R.drawable.other_off);
                currentTab.setText(getString(R.string.navbar_digital_product_other));
            }

        }

        // The flag is cleared so the jump happens only once, even if setupViewPager runs again for
        // a recreated view.
        if (mShouldOpenRestorePurchasedTab) {
            mShouldOpenRestorePurchasedTab = false;
            mViewPager.setCurrentItem(2);
        }

    }

    private void startLoginActivity() {
        Intent intent = new Intent(getActivity(), MainLoginActivity.class);
        startActivityForResult(intent, 18);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


}
