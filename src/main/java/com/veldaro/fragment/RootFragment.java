/*
 * Serves as a container for one store, home or settings screen, picked by the string set through
 * setParentPage. onCreateView compares that string with the ROOT_ constants, inflates the matching
 * root layout and puts a new child fragment into it with a replace transaction, passing a "parent"
 * style argument that the child reads. The parent string survives recreation through
 * onSaveInstanceState and onCreate, so a fresh instance needs setParentPage before its view is
 * created. Transactions go through getFragmentManager(), the manager this fragment itself belongs
 * to, rather than its child fragment manager.
 */
package com.veldaro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.veldaro.object.FeatureItem;
import com.veldaro.object.ShelfItem;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;

public class RootFragment extends Fragment {
    /**
     * Parent-page values compared with equals in onCreateView; a value that matches none of them
     * makes onCreateView return a null view.
     */
    public static final String ROOT_STORE_FEATURE = "root_store_feature";
    public static final String ROOT_STORE_TOP_CHART = "root_store_topchart";
    public static final String ROOT_STORE_TODAY = "root_store_today";
    public static final String ROOT_STORE_DIGITAL_PRODUCT = "root_store_digital_product";
    public static final String ROOT_STORE_UNIVERSAL_SEARCH = "root_store_universal_search";
    public static final String ROOT_STORE_WISH_LISH = "root_store_wish_lish";
    public static final String ROOT_STORE_PHYSICAL_PRODUCT = "root_store_physical_product";
    public static final String ROOT_STORE_SEARCH = "root_store_search";
    public static final String ROOT_HOME = "root_home";
    public static final String ROOT_SETTING = "root_setting";


    /**
     * Bundle keys for saved state; only ARG_STATE_PARENT is written in onSaveInstanceState.
     */
    private static final String ARG_STATE_SHELF_ITEMS = "ARG_STATE_SHELF_ITEMS";
    private static final String ARG_STATE_FEATURE_ITEMS = "ARG_STATE_FEATURE_ITEMS";
    private static final String ARG_STATE_PARENT = "ARG_STATE_PARENT";
    private String mParentPage;
    private TabLayout mTopChartTabLayout;
    /**
     * Handed to StoreDigitalFragment when the digital-product page is built, so it has to be set
     * before onCreateView.
     */
    private boolean mShouldOpenRestorePurchasedTab;
    private TabLayout mRestorePurchaseTabLayout;

    /**
     * Required before onCreateView on a new instance, since onCreateView calls equals on this
     * value without a null check.
     */
    public void setParentPage(String parentPage) {
        mParentPage = parentPage;
    }

    public void setTopChartTabLayout(TabLayout topChartTabLayout) {
        this.mTopChartTabLayout = topChartTabLayout;
    }

    public void setShouldOpenRestorePurchasedTab(boolean shouldOpenRestorePurchased) {
        mShouldOpenRestorePurchasedTab = shouldOpenRestorePurchased;
    }

    public void setRestorePurchasedTabLayout(TabLayout tabLayout) {
        this.mRestorePurchaseTabLayout = tabLayout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        new TypeToken<ArrayList<ShelfItem>>(){}.getType();
        new TypeToken<ArrayList<FeatureItem>>(){}.getType();
        // A null parent is not written, so a restored instance keeps whatever mParentPage it
        // already had.
        if (mParentPage != null){
            outState.putString(ARG_STATE_PARENT, mParentPage);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the parent page so a recreated instance builds the same child; a missing key
        // leaves the field as it was.
        if (savedInstanceState != null) {
            new TypeToken<ArrayList<FeatureItem>>(){}.getType();
            savedInstanceState.getString(ARG_STATE_FEATURE_ITEMS);
            String parentJSON = savedInstanceState.getString(ARG_STATE_PARENT);
            if (parentJSON != null){
                mParentPage = parentJSON;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        FragmentTransaction fragmentTransaction = null;
        View view = null;
        // Each branch inflates a layout that must contain the container id used in that branch's
        // replace call; a layout change has to keep that id.
        if (mParentPage.equals(ROOT_STORE_SEARCH)){
            view = inflater.inflate(R.layout.fragment_root_search, container, false);
            fragmentTransaction= getFragmentManager().beginTransaction();
            SearchFragment childFragment = new SearchFragment();
            Bundle searchBundle = new Bundle();
            searchBundle.putString("parent","activity_home");
            childFragment.setArguments(searchBundle);
            // The tag lets other code find this child through SearchFragment.TAG_FRAGMENT_SEARCH.
            fragmentTransaction.replace(R.id.layout_root_search, childFragment,SearchFragment.TAG_FRAGMENT_SEARCH);
            // commitAllowingStateLoss lets the transaction proceed even after state has been
            // saved, at the cost that it can be lost if the activity is recreated.
            fragmentTransaction.commitAllowingStateLoss();
        }else if (mParentPage.equals(ROOT_STORE_TOP_CHART)){
            view = inflater.inflate(R.layout.fragment_root_top_chart, container, false);
            fragmentTransaction= getFragmentManager().beginTransaction();
            StoreTopChartFragment topChartFragment = new StoreTopChartFragment();
            Bundle topChartBundle = new Bundle();
            topChartBundle.putString("parent", "activity_home");
            topChartFragment.setArguments(topChartBundle);
            // The top-chart child is registered under the literal tag "TAG_FRAGMENT_TOP_CHART" for
            // later lookup.
            fragmentTransaction.replace(R.id.layout_root_top_chart,topChartFragment,"TAG_FRAGMENT_TOP_CHART");
            fragmentTransaction.commitAllowingStateLoss();


        }else if (mParentPage.equals(ROOT_STORE_TODAY)){
            view = inflater.inflate(R.layout.fragment_root_store_today, container, false);

            fragmentTransaction= getFragmentManager().beginTransaction();
            StoreTodayFragment storeTodayFragment = new StoreTodayFragment();
            Bundle todayBundle = new Bundle();
            todayBundle.putString("parent", "activity_home");
            storeTodayFragment.setArguments(todayBundle);
            // The today child is registered under "TAG_FRAGMENT_STORE_TODAY", which is the name
            // other code must use to find it.
            fragmentTransaction.replace(R.id.layout_root_store_today,storeTodayFragment,"TAG_FRAGMENT_STORE_TODAY");
            fragmentTransaction.commitAllowingStateLoss();

        }else if (mParentPage.equals(ROOT_STORE_WISH_LISH)){
            view = inflater.inflate(R.layout.fragment_root_wish_list, container, false);
            fragmentTransaction= getFragmentManager().beginTransaction();
            WishListFragment wishListFragment = new WishListFragment();
            Bundle wishListBundle = new Bundle();
            wishListBundle.putString("parent","activity_home");
            wishListFragment.setArguments(wishListBundle);
            fragmentTransaction.replace(R.id.layout_root_store_wish_list, wishListFragment,"TAG_FRAGMENT_STORE_WISH_LIST");
            // This branch uses commit(), which throws IllegalStateException when called after the
            // activity has saved its state.
            fragmentTransaction.commit();

        } else if (mParentPage.equals(ROOT_STORE_DIGITAL_PRODUCT)){
            view = inflater.inflate(R.layout.fragment_root_store_digital, container, false);
            fragmentTransaction = getFragmentManager().beginTransaction();
            StoreDigitalFragment storeDigitalFragment = new StoreDigitalFragment();
            Bundle storeDigitalBundle = new Bundle();
            storeDigitalBundle.putString("parent", "activity_home");
            // Passes the one-shot flag down so the digital page can open its restore-purchased
            // tab.
            storeDigitalFragment.setShouldOpenRestorePurchasedTab(mShouldOpenRestorePurchasedTab);
            storeDigitalFragment.setArguments(storeDigitalBundle);
            fragmentTransaction.replace(R.id.layout_root_store_digital, storeDigitalFragment,"TAG_FRAGMENT_STORE_DIGITAL");
            fragmentTransaction.commitAllowingStateLoss();


        }else if (mParentPage.equals(ROOT_STORE_PHYSICAL_PRODUCT)){
            view = inflater.inflate(R.layout.fragment_root_store_physical, container, false);
            fragmentTransaction = getFragmentManager().beginTransaction();
            StorePhysicalFragment storePhysicalFragment = new StorePhysicalFragment();
            Bundle storePhysicalBundle = new Bundle();
            storePhysicalBundle.putString("parent", "activity_home");
            storePhysicalFragment.setArguments(storePhysicalBundle);
            // The physical child uses its own class constant as tag, so renaming that constant
            // changes the lookup key.
            fragmentTransaction.replace(R.id.layout_root_store_physical, storePhysicalFragment, StorePhysicalFragment.TAG_FRAGMENT_STORE_PHYSICAL);
            fragmentTransaction.commitAllowingStateLoss();

        }else if(mParentPage.equals(ROOT_STORE_UNIVERSAL_SEARCH)){
            view = inflater.inflate(R.layout.fragment_root_universal_search, container, false);
            fragmentTransaction = getFragmentManager().beginTransaction();
            StoreUniversalSearchFragment universalSearchFragment = new StoreUniversalSearchFragment();
            // The universal-search child gets the same "parent" value, "activity_home", as the
            // other store pages.
            Bundle storeDigitalBundle = new Bundle();
            storeDigitalBundle.putString("parent", "activity_home");
            universalSearchFragment.setArguments(storeDigitalBundle);
            fragmentTransaction.replace(R.id.layout_root_universal_search, universalSearchFragment,"TAG_FRAGMENT_STORE_UNIVERSAL_SEARCH");
            fragmentTransaction.commitAllowingStateLoss();
        }
        else if(mParentPage.equals(ROOT_STORE_FEATURE)){
            // Feature and home share the fragment_root layout and ShelfFragment, and differ only
            // in the "parent" argument: "activity_store_feature" versus "activity_home". Both use
            // the tag "TAG_FRAGMENT_SHELF".
            view = inflater.inflate(R.layout.fragment_root, container, false);
            fragmentTransaction = getFragmentManager().beginTransaction();
            ShelfFragment shelfFragment = new ShelfFragment();
            Bundle shelfBundle = new Bundle();
            shelfBundle.putString("parent","activity_store_feature");
            shelfFragment.setArguments(shelfBundle);
            fragmentTransaction.replace(R.id.layout_root, shelfFragment, "TAG_FRAGMENT_SHELF");
            fragmentTransaction.commitAllowingStateLoss();

        }else if(mParentPage.equals(ROOT_HOME)){
            view = inflater.inflate(R.layout.fragment_root, container, false);
            fragmentTransaction = getFragmentManager().beginTransaction();
            ShelfFragment shelfFragment = new ShelfFragment();
            Bundle shelfBundle = new Bundle();
            shelfBundle.putString("parent","activity_home");
            shelfFragment.setArguments(shelfBundle);
            fragmentTransaction.replace(R.id.layout_root, shelfFragment, "TAG_FRAGMENT_SHELF");
            fragmentTransaction.commitAllowingStateLoss();


        }else if (mParentPage.equals(ROOT_SETTING)){
            view = inflater.inflate(R.layout.fragment_root_setting, container, false);
            fragmentTransaction = getFragmentManager().beginTransaction();
            SettingFragment settingFragment = new SettingFragment();
            Bundle settingBundle = new Bundle();
            // The settings child reads the "setting_parent" key instead of "parent".
            settingBundle.putString("setting_parent", "setting_parent_home");
            settingFragment.setArguments(settingBundle);
            fragmentTransaction.replace(R.id.layout_root_setting, settingFragment,"TAG_FRAGMENT_SETTING_MAIN");
            fragmentTransaction.commitAllowingStateLoss();
        }

        // Null when mParentPage matched no branch.
        return view;

    }

    /**
     * Builds another RootFragment with its parent page already set, as onCreateView requires.
     */
    private RootFragment createRootFragment(String parentTag){
        RootFragment fragment = new RootFragment();
        fragment.setParentPage(parentTag);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
