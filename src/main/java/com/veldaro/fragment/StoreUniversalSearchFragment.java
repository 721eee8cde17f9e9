/*
 * Hosts a single UniversalSearchFragment page in a NoSwipeViewPager, plus a TabLayout whose first
 * three tabs get icons from the static search-type string
 * UniversalSearchFragment.TAG_TYPE_TAB_SEARCH. onCreate resets that type to "all", collects the
 * store packs that need an update and registers an observer. onCreateView then wires the pager and
 * tabs and hides the tab row. Selecting tab 0 reloads the search list from the three public static
 * result sets, which every instance shares.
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
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class StoreUniversalSearchFragment extends Fragment implements UniversalSearchFragment.UniversalSearchListener {

    public static final String TAG_FRAGMENT_STORE_UNIVERSAL_SEARCH = "TAG_FRAGMENT_STORE_UNIVERSAL_SEARCH";

    /**
     * Created in onCreate and added as the only page (position 0) of the pager adapter; the tab 0
     * handler reaches into its packListFragment to reload results.
     */
    UniversalSearchFragment universalSearchFragment;
    SearchFragment searchFragment;
    SearchPhysicalProductFragment searchPhysicalProductFragment;
    public static KeyboardPacks packSearchObj;

    private static final String FILTER_FREE = "free";

    private static final String TAG = "StoreDigital";

    private DefaultPagerAdapter mPagerAdapter;

    private NoSwipeViewPager mViewPager;
    private TabLayout mTabLayout;

    private PopupLoading loadingIndicator;

    private Observer observerSetupViewPager;
    private Observer observerDownloadedUpdatepack;

    private KeyboardPacks mAllThemeList;
    private KeyboardPacks mPurchasedPacks;

    private boolean mShouldOpenRestorePurchasedTab;

    /**
     * Filled by updateNeedUpdatePack, which appends to whatever set is here, so callers that
     * refill it replace it with an empty set first.
     */
    private KeyboardPacks mNeedUpdatePacks;

    private boolean  restorePurchaseFirstTime;

    /**
     * These static sets are shared by every instance and outlive the fragment; the tab 0 handler
     * passes all three to the list together with an empty string.
     */
    public static KeyboardPacks searchAllPackData;
    public static KeyboardPacks searchKeyboardPackData;
    public static KeyboardPacks searchPhysicalProductPackData;



    public void setShouldOpenRestorePurchasedTab(boolean shouldOpenRestorePurchasedTab) {
        mShouldOpenRestorePurchasedTab = shouldOpenRestorePurchasedTab;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mAllThemeList = new KeyboardPacks();
        mPurchasedPacks = new KeyboardPacks();
        mNeedUpdatePacks = new KeyboardPacks();
        // Passing this registers the fragment as the listener, so UniversalSearchFragment calls
        // back into universalSearchDidUpdateResult.
        universalSearchFragment = new UniversalSearchFragment(this);
        // The type is static and survives earlier instances, so it is reset here before
        // setupViewPager reads it to pick which tab starts selected.
        UniversalSearchFragment.TAG_TYPE_TAB_SEARCH = "all";
        updateNeedUpdatePack();

        observerDownloadedUpdatepack = new Observer() {

            @Override
            public void update(Observable o, Object arg) {
            }
        };

        // The observer's update body is empty, so notifications on this key change nothing.
        // onDestroy removes it using the same key and the same object.
        ObservingService.defaultService().addObserver("observing_downloaded_update_pack", observerDownloadedUpdatepack );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_store_universal_search, container, false);

        mViewPager = (NoSwipeViewPager) rootView.findViewById(R.id.view_pager_universal_search);
        mTabLayout = (TabLayout) rootView.findViewById(R.id.layout_tab_universal_search);
        loadingIndicator = new PopupLoading(getContext());
        setupViewPager();
        // The tabs are hidden only after setupViewPager has set their icons and selection, so that
        // state still exists while nothing shows it.
        mTabLayout.setVisibility(View.GONE);

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        ObservingService.defaultService().removeObserver("observing_restore_purchase",observerSetupViewPager);
        ObservingService.defaultService().removeObserver("observing_downloaded_update_pack", observerDownloadedUpdatepack );
        super.onDestroy();
    }

    private void updateNeedUpdatePackAfterDownloaded() {
        // A fresh set is needed because updateNeedUpdatePack only adds packs; reusing the old set
        // would list each pack once per call.
        mNeedUpdatePacks = new KeyboardPacks();
        updateNeedUpdatePack();

        StorePackListFragment updatePackFragment = (StorePackListFragment) mPagerAdapter.getItem(0);
        updatePackFragment.updateListData(mNeedUpdatePacks);
    }

    /**
     * Matches packs by in-app id. For example, with the need-update ids ["a","c"] and store packs
     * a, b and c, packs a and c are appended. If either source is null, the set becomes empty
     * instead.
     */
    private void updateNeedUpdatePack() {
        KeyboardPacks allPacks = StoreManager.getInstance(getContext()).getAllStorePacks();
        List<String> needUpdatePackIdList = StoreManager.getInstance(getContext()).getNeedUpdatePackList();

        if (needUpdatePackIdList != null && allPacks != null) {
            for (KeyboardPack pack : allPacks.getPacks()) {
                if (needUpdatePackIdList.contains(pack.getPackInappId())) {
                    mNeedUpdatePacks.addPack(pack);
                }
            }
        }else  {
            mNeedUpdatePacks = new KeyboardPacks();
        }
    }



    private void setupViewPager()
    {
        mViewPager.setPagingEnabled(false);
        mViewPager.setOffscreenPageLimit(3);

        mPagerAdapter = new DefaultPagerAdapter(getChildFragmentManager());
        // The adapter holds exactly one page, so position 0 is always universalSearchFragment.
        mPagerAdapter.addFragments( universalSearchFragment);


        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only tab 0 changes state. It switches the search type to "all" and
                // reloads the list from the three static result sets with an empty string. Tabs 1
                // and 2 only get their icons reset when unselected.
                if(tab.getPosition()==0) {
                    tab.setIcon(R.drawable.searchall_on);
                    UniversalSearchFragment.TAG_TYPE_TAB_SEARCH = "all";
                    universalSearchFragment.packListFragment.updateListData(getContext(),searchAllPackData,searchKeyboardPackData, searchPhysicalProductPackData,"");
                }else if(tab.getPosition()==1){

                }else if(tab.getPosition()==2){

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if(tab.getPosition()==0){
                    tab.setIcon(R.drawable.searchall_off);
                }else if(tab.getPosition()==1){
                    tab.setIcon(R.drawable.searchkeyboard_off);
                }else if(tab.getPosition()==2){
                    tab.setIcon(R.drawable.searchproduct_off);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
       // Only tabs 0 to 2 are handled; any other tab keeps its icon. Each check compares String
       // references with == and != rather than contents. For example, with the type set to the
       // literal "all" in onCreate, the interned literal "all" here is the same instance, so tab 0
       // gets the on icon and is selected.
       for(int i=0;i<mTabLayout.getTabCount();i++){
           TabLayout.Tab tab=mTabLayout.getTabAt(i);
           if(i==0){
             if(UniversalSearchFragment.TAG_TYPE_TAB_SEARCH!="" && UniversalSearchFragment.TAG_TYPE_TAB_SEARCH!="all"){
                 tab.setIcon(R.drawable.searchall_off);
             }else {
                 tab.setIcon(R.drawable.searchall_on);
                 tab.select();
             }
           }else if(i==1){
             if(UniversalSearchFragment.TAG_TYPE_TAB_SEARCH!="" && UniversalSearchFragment.TAG_TYPE_TAB_SEARCH=="physicalProduct"){
               tab.setIcon(R.drawable.searchproduct_on);
               tab.select();
             }else {
               tab.setIcon(R.drawable.searchproduct_off);
              }
           }else if(i==2){
            if(UniversalSearchFragment.TAG_TYPE_TAB_SEARCH!="" && UniversalSearchFragment.TAG_TYPE_TAB_SEARCH=="digitalProduct"){
               tab.setIcon(R.drawable.searchkeyboard_on);
                tab.select();
            }else {
              tab.setIcon(R.drawable.searchkeyboard_off);
             }
          }
       }
    }
    /**
     * Request code 18 comes back to onActivityResult, which only passes it to super.
     */
    private void startLoginActivity() {
        Intent intent = new Intent(getActivity(), MainLoginActivity.class);
        startActivityForResult(intent, 18);
    }


    /**
     * Required by UniversalSearchListener; the result size reported by the search fragment is
     * ignored here.
     */
    @Override
    public void universalSearchDidUpdateResult(String sizeResult) {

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
