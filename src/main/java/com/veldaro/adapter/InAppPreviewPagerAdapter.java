/*
 * Supplies one InAppItemCategoryFragment per purchase category to a ViewPager. Each page's
 * fragment gets the preview list stored under its category's index. Created fragments are kept by
 * page index so their subscription buttons can be reloaded later. The adapter also forwards each
 * fragment callback to its own listener. setInappCategoryItems must be called before the pager
 * asks for a count or a page, because both read that list without a null check.
 */
package com.veldaro.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.veldaro.fragment.InAppItemCategoryFragment;
import com.veldaro.object.InappCategoryItem;
import com.veldaro.object.OfferItemDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InAppPreviewPagerAdapter extends FragmentPagerAdapter implements InAppItemCategoryFragment.InAppCategoryListener {

    public interface InAppPreviewPageListener {

        void buttonSubscriptionPressed(String identifier, OfferItemDetail offerItemDetail);
        void buttonCancelPromoPressed();
        void startLoadingIndicator();
        void stopLoadingIndicator();

    }

    Context mContext;
    /**
     * Keyed by category index, not by page index. For example, page 0 may show the list stored
     * under category index 3.
     */
    private Map<Integer, ArrayList> mPreviewCategoryItems;
    private List<InappCategoryItem> mInappCategoryItems;
    /**
     * Keyed by page index. An entry is added or replaced each time getItem or getItemPosition
     * handles that page.
     */
    private Map<Integer, InAppItemCategoryFragment> mFragmentList;
    /**
     * Copied into a fragment only when getItem creates it, so changing it later affects only
     * fragments created afterwards.
     */
    private boolean shouldShowCancelPromoOfferButton = false;

    /**
     * Must be set before any fragment callback arrives, because the forwarding methods call it
     * without a null check.
     */
    public InAppPreviewPageListener listener;


    public InAppPreviewPagerAdapter(Context context, FragmentManager fm, Map<Integer, ArrayList> previewCategoryItems) {
        super(fm);
        mPreviewCategoryItems = previewCategoryItems;
        mContext = context;
        mFragmentList = new HashMap<Integer, InAppItemCategoryFragment>(0);
    }

    public void setShouldShowCancelPromoOfferButton(boolean shouldShowCancelPromoOfferButton) {
        this.shouldShowCancelPromoOfferButton = shouldShowCancelPromoOfferButton;
    }

    public Map<Integer, InAppItemCategoryFragment> getFragmentList() {
        return mFragmentList;
    }

    public Map<Integer, ArrayList> getPreviewCategoryItems() {
        return mPreviewCategoryItems;
    }

    public void setPreviewCategoryItems(Map<Integer, ArrayList> previewCategoryItems) {
        mPreviewCategoryItems = previewCategoryItems;
    }

    public void setInappCategoryItems(List<InappCategoryItem> inappCategoryItems) {
        mInappCategoryItems = inappCategoryItems;
    }

    @Override
    public Fragment getItem(int pageIndex) {

        // The page index picks the category, and that category's index picks its preview list. A
        // category with no entry in the map passes a null list to the fragment.
        InappCategoryItem inappCategoryItem = mInappCategoryItems.get(pageIndex);
        ArrayList inAppPreviewItemList = mPreviewCategoryItems.get(inappCategoryItem.getCategoryIndex());
        InAppItemCategoryFragment inAppCategoryFragment = new InAppItemCategoryFragment(mContext,inAppPreviewItemList, pageIndex, inappCategoryItem.getCategoryIndex());
        inAppCategoryFragment.setShouldShowCancelPromoOfferButton(shouldShowCancelPromoOfferButton);
        inAppCategoryFragment.listener = this;
        mFragmentList.put(pageIndex, inAppCategoryFragment);

        return inAppCategoryFragment;
    }

    /**
     * The pager calls this for each fragment after notifyDataSetChanged, and the fragment is
     * refreshed in place with current data. The inherited result, POSITION_UNCHANGED for
     * PagerAdapter, keeps the existing fragment instead of recreating it.
     */
    @Override
    public int getItemPosition(Object object) {

        InAppItemCategoryFragment fragmentToUpdate = ((InAppItemCategoryFragment)object);
        int pageIndex = fragmentToUpdate.getPageIndex();
        InappCategoryItem inappCategoryItem = mInappCategoryItems.get(pageIndex);
        ArrayList inAppPreviewItemList = mPreviewCategoryItems.get(inappCategoryItem.getCategoryIndex());
        fragmentToUpdate.setInappItemList(inAppPreviewItemList);
        fragmentToUpdate.setCategoryIndex(inappCategoryItem.getCategoryIndex());
        mFragmentList.put(pageIndex, fragmentToUpdate);
        fragmentToUpdate.reloadButtonSubscription();

        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return mInappCategoryItems.size();
    }

    public void reloadListItemContent(Map<Integer,ArrayList> newList){}

    public void reloadButtonSubscriptionContent() {
        // Only pages whose fragment has been created are visited.
        for (Integer i : mFragmentList.keySet()) {
            InAppItemCategoryFragment fragment = mFragmentList.get(i);
            if (fragment != null) {
                fragment.reloadButtonSubscription();
            }
        }
    }


    /**
     * Each callback from a fragment is passed straight to the outer listener unchanged.
     */
    @Override
    public void buttonSubscriptionPressed(String identifier, OfferItemDetail offerItemDetail) {
        listener.buttonSubscriptionPressed(identifier, offerItemDetail);
    }

    @Override
    public void buttonCancelPromoPressed() {
        listener.buttonCancelPromoPressed();
    }

    @Override
    public void startLoadingIndicator() {
        listener.startLoadingIndicator();
    }

    @Override
    public void stopLoadingIndicator() {
        listener.stopLoadingIndicator();
    }

}
