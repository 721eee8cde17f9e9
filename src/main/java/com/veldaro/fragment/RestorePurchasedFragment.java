/*
 * Shows one non-swipeable page listing either the user's purchased keyboard packs or the
 * downloaded packs that need an update, chosen by the "parrentPage" argument. For purchased packs
 * it first loads the store catalog from StoreManager, then asks the host activity's billing
 * manager to restore purchases. The restored product ids are matched against that catalog in
 * restorePurchaseCompleted and pushed into the page's StorePackListFragment. Two ObservingService
 * observers, registered in onCreate and removed in onDestroy, let other code rerun the purchase
 * fetch or rebuild the update list. The host activity is cast both to BillingProvider and to
 * StoreActivity, so it must be both.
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
import com.veldaro.helper.Helper;
import com.veldaro.manager.BillingManager;
import com.veldaro.manager.BillingProvider;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.pastelapp.MainLoginActivity;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RestorePurchasedFragment extends Fragment implements BillingManager.RestorePurchaseListener {
    private static final String TAG = "RestorePurchased";

    public static final String TAG_FRAGMENT_RESTORE_PURCHASE = "TAG_FRAGMENT_RESTORE_PURCHASE";
    private static final String FILTER_FREE = "free";

    private NoSwipeViewPager mViewPager;
    private TabLayout mTabLayout;
    private BillingProvider mBillingProvider;
    /**
     * Purchased list last built by restorePurchaseCompleted; restorePurchaseError redisplays it,
     * so an error before any success shows the empty list made in onCreate.
     */
    private KeyboardPacks mPurchasedPacks;
    /**
     * Downloaded packs whose in-app id StoreManager reports as needing an update.
     */
    private KeyboardPacks mNeedUpdatePacks;
    private Observer observerSetupViewPager;
    private Observer observerDownloadedUpdatepack;

    private DefaultPagerAdapter mPagerAdapter;

    String parrentPage;
    private PopupLoading loadingIndicator;
    private boolean restorePurchaseFirstTime;
    private boolean mShouldOpenRestorePurchasedTab;
    /**
     * Catalog from the last successful fetch; restored product ids are resolved against it, so an
     * id missing from it is never listed.
     */
    private KeyboardPacks mAllThemeList;
    /**
     * Must be called before onCreateView when the restore tab is to be opened, because
     * onCreateView selects a tab on this layout.
     */
    public void setTabLayout(TabLayout tabLayout) {
        this.mTabLayout = tabLayout;
    }
    public void setShouldOpenRestorePurchasedTab(boolean mShouldOpenRestorePurchasedTab) {
        this.mShouldOpenRestorePurchasedTab = mShouldOpenRestorePurchasedTab;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The arguments must carry a "parrentPage" string: "purchased" starts a fetch at once, and
        // "update" selects the update-list page in setupViewPager.
        parrentPage = getArguments().getString("parrentPage");
        mAllThemeList = new KeyboardPacks();
        mPurchasedPacks = new KeyboardPacks();
        mNeedUpdatePacks = new KeyboardPacks();
        // Built here so the update list exists before setupViewPager puts it into the child's
        // arguments.
        updateNeedUpdatePack();

        if (loadingIndicator == null) {
            loadingIndicator = new PopupLoading(getContext());
        }

        // The popup shown here is closed by restorePurchaseCompleted, restorePurchaseError or the
        // fetch's onError.
        if("purchased".equals(parrentPage)) {
            loadingIndicator.showPopup();
            startGetPurchasedPackList();
        }

        // Lets other screens start a fresh purchase fetch by posting "observing_restore_purchase".
        observerSetupViewPager = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                loadingIndicator.showPopup();
                startGetPurchasedPackList();
            }
        };

        // Rebuilds the update list when a pack download is announced.
        observerDownloadedUpdatepack = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                updateNeedUpdatePackAfterDownloaded();
            }
        };

        ObservingService.defaultService().addObserver("observing_restore_purchase", observerSetupViewPager);
        ObservingService.defaultService().addObserver("observing_downloaded_update_pack", observerDownloadedUpdatepack);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_view_pager, container, false);
        mViewPager = rootView.findViewById(R.id.view_pager);
        // The fetch callback started in onCreate reads mBillingProvider, which is assigned here
        // from the host activity.
        mBillingProvider = ((BillingProvider) getActivity());
        if (loadingIndicator == null) {
            loadingIndicator = new PopupLoading(getContext());
        }
        setupViewPager();

        // One-shot: tab 1 is selected and the flag is cleared, so a recreated view does not select
        // it again. setTabLayout must have supplied a layout with at least two tabs.
        if (mShouldOpenRestorePurchasedTab) {
            mTabLayout.getTabAt(1).select();
            mShouldOpenRestorePurchasedTab = false;
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Removing both observers stops notifications from reaching this fragment after it is
        // destroyed.
        ObservingService.defaultService().removeObserver("observing_restore_purchase", observerSetupViewPager);
        ObservingService.defaultService().removeObserver("observing_downloaded_update_pack", observerDownloadedUpdatepack);
        super.onDestroy();
    }

    @Override
    public void restorePurchaseCompleted(List<String> productIdToRestoreList) {
        // A null list counts as no restored purchases, so only the starter pack can appear.
        if(productIdToRestoreList == null)
            productIdToRestoreList = new ArrayList<>(0);
        // The starter product id is always appended, so the starter pack is listed whenever the
        // catalog has it.
        productIdToRestoreList.add(Helper.PACK_STARTER_PRODUCT_ID);
        mPurchasedPacks = new KeyboardPacks();
        // 填充DownloadAll
        KeyboardPack downloadAllPack = new KeyboardPack();
        // A placeholder pack that carries only this in-app id heads the list, ahead of every real
        // pack.
        downloadAllPack.setPackInappId("tabDownloadAll.9999");
        mPurchasedPacks.addPack(downloadAllPack);
        // Example: restored ids [a, b] with a catalog holding a and the starter pack give
        // [placeholder, a, starter]; b is dropped because getPack finds nothing for it.
        for (String purchaseItem : productIdToRestoreList) {
            KeyboardPack pack = mAllThemeList.getPack(purchaseItem);
            if(pack != null){
                mPurchasedPacks.addPack(pack);
            }
        }
        // Listeners of "restore_purchased_completed" get the same list object before the page is
        // refreshed.
        ObservingService.defaultService().postNotification("restore_purchased_completed", mPurchasedPacks);
        ((StorePackListFragment) mPagerAdapter.getItem(0)).updateListData(mPurchasedPacks);

        loadingIndicator.dismiss();
    }

    @Override
    public void restorePurchaseError(String error) {
        // Redisplays the last purchased list unchanged so the page stops waiting.
        loadingIndicator.dismiss();
        ((StorePackListFragment) mPagerAdapter.getItem(0)).updateListData(mPurchasedPacks);
    }

    /**
     * Replacing the list first keeps updateNeedUpdatePack from appending onto the previous
     * results.
     */
    private void updateNeedUpdatePackAfterDownloaded(){
        mNeedUpdatePacks = new KeyboardPacks();
        updateNeedUpdatePack();
        ((StorePackListFragment) mPagerAdapter.getItem(0)).updateListData(mNeedUpdatePacks);
    }

    /**
     * Appends the matching downloaded packs to the current mNeedUpdatePacks, or resets it to empty
     * when either StoreManager list is null. Example: downloaded [x, y, z] and need-update ids [y,
     * q] add only y.
     */
    private void updateNeedUpdatePack(){
        KeyboardPacks downloadedPacks = StoreManager.getInstance(getContext()).getAllStorePacks();
        List<String> needUpdateList = StoreManager.getInstance(getContext()).getNeedUpdatePackList();
        if(needUpdateList!=null && downloadedPacks!=null) {
            for (KeyboardPack pack : downloadedPacks.getPacks()) {
                if (needUpdateList.contains(pack.getPackInappId())) {
                    mNeedUpdatePacks.addPack(pack);
                }
            }
        }else{
            mNeedUpdatePacks = new KeyboardPacks();
        }
    }

    /**
     * Two-step fetch: the catalog is stored first, and only then is the purchase restore started
     * with this fragment as listener, so the catalog is in place before restorePurchaseCompleted
     * can run.
     */
    private void startGetPurchasedPackList() {
        StoreManager.getInstance(getContext()).getPurchasedPackList(new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object result) {
                KeyboardPacks allThemeList = (KeyboardPacks) result;
                mAllThemeList = allThemeList;
                mBillingProvider.getBillingManager().restorePurchased(getContext(), RestorePurchasedFragment.this, "billingClientStore");
                mBillingProvider.getBillingManager().queryPurchases(getActivity(), "billingClientStore");
            }

            @Override
            public void onError(APIError error) {
                // Only the popup is closed; the page keeps whatever list it already had.
                loadingIndicator.dismiss();
            }
        });
    }

    /**
     * The pager holds a single page, so paging is turned off and every later list update goes
     * through getItem(0).
     */
    private void setupViewPager() {
        mViewPager.setPagingEnabled(false);
        mViewPager.setOffscreenPageLimit(1);
        mPagerAdapter = new DefaultPagerAdapter(getChildFragmentManager());
        // Only "update" picks the update list; any other parent value, null included, gets the
        // catalog-based purchased page.
        if("update".equals(parrentPage)) {
            mPagerAdapter.addFragments(createPackListFragment(0));
        }else {
            mPagerAdapter.addFragments(createPackListFragment(1));
        }
        ((StoreActivity)getActivity()).handleTabLayout();
        mViewPager.setAdapter(mPagerAdapter);
    }

    /**
     * Opens the login screen with request code 18, which onActivityResult matches.
     */
    private void startLoginActivity() {
        Intent loginIntent = new Intent(getActivity(), MainLoginActivity.class);
        startActivityForResult(loginIntent, 18);
    }

    /**
     * Tab index 0 carries the need-update list and any other index the catalog list; the index
     * itself is passed on as "restorePurchaseTabIndex".
     */
    private StorePackListFragment createPackListFragment(int tabIndex){
        Bundle bundle = new Bundle();
        bundle.putString("parent", "ParentRestorePurchase");
        if(tabIndex == 0) {
            bundle.putSerializable("packList", mNeedUpdatePacks);
        }else {
            bundle.putSerializable("packList", mAllThemeList);
        }
        bundle.putInt("ParentTabPosition",2);
        bundle.putInt("restorePurchaseTabIndex",tabIndex);
        StorePackListFragment packListFragment = new StorePackListFragment();
        packListFragment.setArguments(bundle);
        return packListFragment;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login, the purchase fetch runs again and the update list is
        // recomputed; other results are ignored.
        if (requestCode == 18) {
            if (resultCode == Activity.RESULT_OK) {
                restorePurchaseFirstTime = true;
                startGetPurchasedPackList();
                updateNeedUpdatePack();
            }
        }
    }

}
