/*
 * Shows a chosen set of keyboard packs in a store list and turns each row's buttons into login,
 * ad, purchase or download flows. onCreateView reads the fragment arguments to pick the packs from
 * StoreManager's full catalogue, builds a StorePackListDataAdapter over them, and registers
 * observers on ObservingService that find rows by in-app id and update their progress or state.
 * mSelectedPacks and mPackListAdapter are shared by the click handlers, the observers and
 * updateListData, which swaps in a new list and adapter. The observers are registered on view
 * creation and removed on destroy. Login detours return through onActivityResult, which resumes
 * the flow by request code.
 */
package com.veldaro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldaro.adapter.StorePackListDataAdapter;
import com.veldaro.component.PopupLoading;
import com.veldaro.component.PurchaseItemViewHolder;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.listener.PurchaseButtonListener;
import com.veldaro.listener.StoreItemClickListener;
import com.veldaro.manager.AdManager;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.BillingProvider;
import com.veldaro.manager.DownloadQueueManager;
import com.veldaro.manager.PackDownloadTask;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.object.UserProfile;
import com.veldaro.pastelapp.InAppPreviewDialog;
import com.veldaro.pastelapp.MainLoginActivity;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.pastelapp.ThemePackActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;
import com.veldaro.services.StoreFragmentBackStackNavigation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the adapter's purchase-button, item-click and purchased-list listener. The rows call
 * back into it with adapter positions, which are mapped to indexes in mSelectedPacks.
 */
public class StorePackListFragment extends Fragment implements PurchaseButtonListener, StoreItemClickListener, StorePackListDataAdapter.PurchasedListListener {

    public static final String TAG_STORE_PACK_LIST_FRAGMENT = "TAG_STORE_PACK_LIST_FRAGMENT";

    /**
     * Values for ARG_PARENT. PARENT_RESTORE_PURCHASE changes the empty-state text,
     * pull-to-refresh, the restore observer and the ad logic below.
     */
    public static final String PARENT_FEATURE = "ParentFeature";
    public static final String PARENT_RESTORE_PURCHASE = "ParentRestorePurchase";
    public static final String PARENT_PACK_DETAIL = "ParentPackDetail";
    public static final String PARENT_SEARCH="ParentSearch";

    /**
     * Argument keys. onCreateView uses only one of ARG_PACK_ID_LIST, ARG_PACK_INAPP_ID_LIST and
     * ARG_PACK_LIST, checked in that order.
     */
    public static final String ARG_NAME = "name";
    public static final String ARG_PARENT = "parent";
    public static final String ARG_PACK_ID_LIST = "packIdList";
    public static final String ARG_PACK_INAPP_ID_LIST = "packInappIdList";
    public static final String ARG_RESTORE_PURCHASE_TAB_INDEX = "restorePurchaseTabIndex";
    public static final String ARG_PACK_LIST = "packList";
    public static final String ARG_FEATURE_BANNER_URL = "featureBannerUrl";
    public static final String ARG_PARENT_TAB_POSITION = "ParentTabPosition";
    public static final String ARG_WISH_LIST_PAGE = "wishListPage";

    public static final String TAG = "StorePackListFragment";

    /**
     * The hosting activity, cast in onCreateView, which supplies the billing manager for paid
     * purchases.
     */
    private BillingProvider mBillingProvider;

    private PopupLoading mLoadingIndicator;

    /**
     * Only mAdapterWithHeader = false is ever assigned here, so the header offsets applied to
     * positions below currently add or subtract zero.
     */
    RecyclerView mRecyclerViewPackList;
    StorePackListDataAdapter mPackListAdapter;
    boolean mAdapterWithHeader;
    /**
     * Selects the parent label, back-stack tag and root layout in startPackDetailFragment.
     */
    private int mParentTabPosition;

    /**
     * Each observer is kept in a field so that removeAllObserver can unregister the same instance
     * under the same notification name.
     */
    Observer observerStartButtonProgressAnimate;
    Observer observerPackStartDownload;
    Observer observerPackDownloadProgress;
    Observer observerRestorePurchaseCompleted;
    Observer observerValidateSubscriptionSuccess;
    Observer mObserverLoginSuccess;
    Observer mObserverDownloadCompleted;

    String mParent;
    /**
     * The packs backing the adapter, in display order. Adapter positions, after the header offset,
     * index into this list.
     */
    KeyboardPacks mSelectedPacks;
    private Context mContext;
    private TextView mTextViewNoContent;
    private int mRestorePurchaseTabIndex;
    /**
     * The adapter position of the last clicked row. -1 means none; it is reset after a successful
     * subscription validation.
     */
    private int packPosition;
    String mFeatureBannerUrl;
    /**
     * Flags set from the arguments. isWishListPage only depends on ARG_WISH_LIST_PAGE being
     * present, not on its value.
     */
    boolean statusDownloadAllClick = false;
    boolean isWishListPage = false;

    /**
     * The row from the last download click. The subscription observer checks it before clearing
     * packPosition.
     */
    private PurchaseItemViewHolder tempViewHolder;
    PurchaseItemViewHolder selectedViewHolder;
    /**
     * The layout manager's scroll state, saved in onDestroy and restored when a view or new
     * adapter is next set up.
     */
    Parcelable mRecyclerViewState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for StoreManager, toasts and adapter creation. The download listeners check it
        // before starting work.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts empty. The ARG_PACK_LIST branch of onCreateView loads the bundled list only while
        // this is still empty.
        mSelectedPacks = new KeyboardPacks();
        packPosition = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The full store catalogue. Every argument-driven selection below is a filter over it, so
        // only packs StoreManager knows about can appear.
        KeyboardPacks storePacks = StoreManager.getInstance(mContext).getAllStorePacks();

        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        mRecyclerViewPackList = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        mTextViewNoContent = (TextView) rootView.findViewById(R.id.textview_no_content);

        final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeColors(mContext.getResources().getColor(R.color.store_default_color));

        // Tablets use two columns and phones one.
        int spanCount = Utils.isTablet(getActivity()) ? 2 : 1;

        GridLayoutManager layoutManager;
        if (Utils.isTablet(getActivity())) {
            layoutManager = new GridLayoutManager(getActivity(), spanCount, LinearLayoutManager.VERTICAL, false);
            // On tablets, position 0 spans both columns and later items share rows. For example,
            // positions 1 and 2 sit side by side and 3 and 4 form the next row.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return position == 0 ? 2 : 1;
                }
            });
        } else {
            layoutManager = new GridLayoutManager(getActivity(), spanCount, LinearLayoutManager.VERTICAL, false);
        }

        mRecyclerViewPackList.setLayoutManager(layoutManager);

        Bundle bundle = getArguments();
        // Arguments must be set and must carry ARG_PARENT, because mParent.equals is called on it
        // further down.
        mParent = bundle.getString(ARG_PARENT);

        // The host activity has to implement BillingProvider, or this cast throws
        // ClassCastException.
        mBillingProvider = (BillingProvider) getActivity();

        mLoadingIndicator = new PopupLoading(mContext);

        if (bundle.containsKey(ARG_RESTORE_PURCHASE_TAB_INDEX)) {
            mRestorePurchaseTabIndex = bundle.getInt(ARG_RESTORE_PURCHASE_TAB_INDEX);
        }

        // Reset first so that a recreated view without the argument does not keep an older banner
        // URL.
        mFeatureBannerUrl = null;
        if (bundle.containsKey(ARG_FEATURE_BANNER_URL)) {
            mFeatureBannerUrl = bundle.getString(ARG_FEATURE_BANNER_URL);
        }

        if (bundle.containsKey(ARG_WISH_LIST_PAGE)) {
            isWishListPage = true;
        }

        // A comma-separated list of numeric pack ids. For example, "3,7,12" becomes [3, 7, 12].
        // Any entry that is not an integer makes Integer.valueOf throw NumberFormatException.
        if (bundle.containsKey(ARG_PACK_ID_LIST)) {
            String listIds = bundle.getString(ARG_PACK_ID_LIST);

            String[] listIdsSplitted = listIds.split(",");
            List<Integer> listIdsList = new ArrayList<>();
            for (int i = 0; i < listIdsSplitted.length; i++) {
                listIdsList.add(Integer.valueOf(listIdsSplitted[i]));
            }

            // Packs come out in catalogue order, not in the order of the id list.
            mSelectedPacks = new KeyboardPacks();
            for (KeyboardPack keyboardPack : storePacks.getPacks()) {
                if (!listIdsList.contains(keyboardPack.getPackId())) {
                    continue;
                }

                String themeThumbnailUrl = keyboardPack.getTopChartThemeThumbnailUrl();
                // A pack with no top-chart thumbnail gets one looked up by pack id. The catalogue
                // object itself is changed.
                if (themeThumbnailUrl == null || themeThumbnailUrl.equals("")) {
                    keyboardPack.setTopChartThemeThumbnailUrl(StoreManager.getInstance(mContext).getThemeThumbnailUrl(keyboardPack.getPackId()));
                }

                mSelectedPacks.addPack(keyboardPack);
                // Stops scanning once every requested id has been found. If the list repeats an
                // id, the count is never reached and the whole catalogue is scanned.
                if (mSelectedPacks.getPacks().size() == listIdsList.size()) {
                    break;
                }
            }
        } else if (bundle.containsKey(ARG_PACK_INAPP_ID_LIST)) {
            // Same filter as above, but matched by in-app id strings from an ArrayList.
            ArrayList<String> listIds = bundle.getStringArrayList(ARG_PACK_INAPP_ID_LIST);
            mSelectedPacks = new KeyboardPacks();
            for (KeyboardPack keyboardPack : storePacks.getPacks()) {
                if (!listIds.contains(keyboardPack.getPackInappId())) {
                    continue;
                }

                String themeThumbnailUrl = keyboardPack.getTopChartThemeThumbnailUrl();

                if (themeThumbnailUrl == null || themeThumbnailUrl.equals("")) {
                    keyboardPack.setTopChartThemeThumbnailUrl(StoreManager.getInstance(mContext).getThemeThumbnailUrl(keyboardPack.getPackId()));
                }

                mSelectedPacks.addPack(keyboardPack);
                if (mSelectedPacks.getPacks().size() == listIds.size()) {
                    break;
                }
            }
        } else if (bundle.containsKey(ARG_PACK_LIST)) {
            // Only the first view creation takes the serialized list. After updateListData has
            // filled mSelectedPacks, a recreated view keeps that newer list.
            if (mSelectedPacks != null && mSelectedPacks.getPacks().size() == 0) {
                mSelectedPacks = (KeyboardPacks) bundle.getSerializable(ARG_PACK_LIST);

                // For each catalogue pack, any bundled pack with the same in-app id and no
                // thumbnail gets the catalogue pack's thumbnail URL. The bundled objects
                // themselves are changed.
                for (KeyboardPack storePack : storePacks.getPacks()) {
                    for (KeyboardPack pack : mSelectedPacks.getPacks()) {

                        String packInappId1 = pack.getPackInappId();
                        String packInappId2 = storePack.getPackInappId();
                        if (!packInappId1.equals(packInappId2)) {
                            continue;
                        }

                        String themeThumbnailUrl = pack.getTopChartThemeThumbnailUrl();
                        if (themeThumbnailUrl == null || themeThumbnailUrl.equals("")) {
                            pack.setTopChartThemeThumbnailUrl(StoreManager.getInstance(mContext).getThemeThumbnailUrl(storePack.getPackId()));
                        }
                    }
                }
            }
        }

        mAdapterWithHeader = false;
        // The adapter gets this fragment as all three listeners, so its row buttons call the
        // handlers below.
        mPackListAdapter = new StorePackListDataAdapter(mContext, mSelectedPacks, mAdapterWithHeader, mFeatureBannerUrl, isWishListPage);
        mPackListAdapter.setPurchaseButtonListener(this);
        mPackListAdapter.setPurchasedListListener(this);
        mPackListAdapter.setStoreItemClickListener(this);

        mRecyclerViewPackList.setAdapter(mPackListAdapter);

        // Restore-purchase tab 0 with nothing to show gets the no-content text and no
        // pull-to-refresh.
        if (mParent.equals(PARENT_RESTORE_PURCHASE) && mRestorePurchaseTabIndex == 0 && mSelectedPacks.getPacks().size() == 0) {
            mTextViewNoContent.setText(getString(R.string.text_no_content_update));
            mTextViewNoContent.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(false);
        } else if (mParent.equals(PARENT_RESTORE_PURCHASE) && mRestorePurchaseTabIndex == 1) {
            // Tab 1 enables pull-to-refresh unless the "DownloadingAllPackKey" preference is true.
            // Pulling posts a restore request and stops the spinner at once, without waiting for
            // the result.
            if (!AppPreferences.defaultPreferences(getContext()).getBoolean("DownloadingAllPackKey")) {
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        ObservingService.defaultService().postNotification("observing_restore_purchase", null);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        } else {
            swipeRefreshLayout.setEnabled(false);
            mTextViewNoContent.setVisibility(View.GONE);
        }

        // Unregisters the observers held from any earlier onCreateView on this instance before the
        // fields are replaced. Otherwise those old instances would stay registered and could no
        // longer be removed.
        removeAllObserver();

        // Expects a HashMap with "progress" and "packInappId". Progress is read through toString,
        // so any value whose text is an integer works.
        observerPackDownloadProgress = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                // Rows are found by in-app id in mSelectedPacks. A pack not in this list, or a row
                // not currently laid out, is skipped.
                if (mSelectedPacks == null) return;

                HashMap downloadProgress = (HashMap) o;
                int progress = Integer.valueOf(downloadProgress.get("progress").toString());
                String packInAppId = downloadProgress.get("packInappId").toString();

                int position = getPackPosition(packInAppId);
                if (position == -1) return;

                position = mAdapterWithHeader ? position + 1 : position;
                RecyclerView.ViewHolder viewHolder = mRecyclerViewPackList.findViewHolderForAdapterPosition(position);
                if (viewHolder != null) {
                    StorePackListDataAdapter.ItemViewHolder itemViewHolder = (StorePackListDataAdapter.ItemViewHolder) viewHolder;
                    itemViewHolder.updateDownloadProgress(progress);
                }
            }
        };

        // The payload is the pack's in-app id. The row is put into button state 4 and its button
        // animation is started.
        observerStartButtonProgressAnimate = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                if (mSelectedPacks == null) return;

                String packInAppId = (String) o;
                int position = getPackPosition(packInAppId);
                if (position == -1) return;

                position = mAdapterWithHeader ? position + 1 : position;
                RecyclerView.ViewHolder viewHolder = mRecyclerViewPackList.findViewHolderForAdapterPosition(position);
                if (viewHolder != null) {
                    StorePackListDataAdapter.ItemViewHolder itemViewHolder = (StorePackListDataAdapter.ItemViewHolder) viewHolder;
                    Log.d("ProgressAnimate", packInAppId);
                    itemViewHolder.setButtonPurchaseState(4);
                    itemViewHolder.startButtonAnimation();
                }
            }
        };

        // Works only while the list has an adapter. A null payload or an id that is not in this
        // list is ignored.
        observerPackStartDownload = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                if (mRecyclerViewPackList != null && mRecyclerViewPackList.getAdapter() != null) {
                    if (o == null) return;
                    String packInAppId = o.toString();
                    int position = getPackPosition(packInAppId);
                    if (position == -1) return;

                    position = mAdapterWithHeader ? position + 1 : position;
                    RecyclerView.ViewHolder viewHolder = mRecyclerViewPackList.findViewHolderForAdapterPosition(position);
                    if (viewHolder != null) {
                        StorePackListDataAdapter.ItemViewHolder itemViewHolder = (StorePackListDataAdapter.ItemViewHolder) viewHolder;
                        itemViewHolder.startButtonAnimation();
                    }
                }
            }
        };

        // For restore-purchase parents, only tab index 1 rebuilds its list: from a List of in-app
        // ids, or else from a KeyboardPacks payload. Any other parent simply rebinds all rows.
        observerRestorePurchaseCompleted = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                if (mRecyclerViewPackList != null && mRecyclerViewPackList.getAdapter() != null) {
                    // Re-reads ARG_PARENT from the arguments instead of using mParent. Both come
                    // from the same bundle key.
                    String parent = getArguments().getString(ARG_PARENT);
                    if (parent.equals(PARENT_RESTORE_PURCHASE)) {
                        if (getArguments().containsKey(ARG_RESTORE_PURCHASE_TAB_INDEX)) {
                            int index = getArguments().getInt(ARG_RESTORE_PURCHASE_TAB_INDEX);
                            if (index == 1) {
                                if (o instanceof List) {
                                    List<String> restorePackIds = (List<String>) o;
                                    updateRestorePurchaseData(restorePackIds);
                                } else {
                                    KeyboardPacks packs = (KeyboardPacks) o;
                                    updateRestorePurchaseData(packs);
                                }
                            }
                        }
                    } else {
                        mRecyclerViewPackList.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        };

        // On a successful validation, the adapter redraws premium state. packPosition is cleared
        // only when a download click has stored a row.
        observerValidateSubscriptionSuccess = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                Boolean isSuccess = (Boolean) o;
                if (isSuccess) {
                    mPackListAdapter.updateSubscriptionPremiumUI();
                    if (packPosition != -1 && tempViewHolder != null) {
                        packPosition = -1;
                    }
                }
            }
        };

        // After login, every row is rebound except in restore-purchase lists, because ownership
        // shown on the rows may now differ.
        mObserverLoginSuccess = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                if (mRecyclerViewPackList != null && mRecyclerViewPackList.getAdapter() != null) {
                    String parent = getArguments().getString(ARG_PARENT);
                    if (!parent.equals(PARENT_RESTORE_PURCHASE)) {
                        mRecyclerViewPackList.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        };

        // Refreshes downloaded markers, then removes the finished in-app id from the adapter's
        // download-all set.
        mObserverDownloadCompleted = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                mPackListAdapter.updatePackDownloaded();
                String packInappId = (String) o;
                mPackListAdapter.removeItemDownloadAll(packInappId);
            }
        };

        // The notification names must match the names used by the posting code exactly, and the
        // same names are used in removeAllObserver.
        ObservingService.defaultService().addObserver("pack_download_start_animate", observerStartButtonProgressAnimate);
        ObservingService.defaultService().addObserver("pack_download_update_progress", observerPackDownloadProgress);
        ObservingService.defaultService().addObserver("pack_start_download", observerPackStartDownload);
        ObservingService.defaultService().addObserver("restore_purchased_completed", observerRestorePurchaseCompleted);
        ObservingService.defaultService().addObserver("validate_subscription", observerValidateSubscriptionSuccess);
        ObservingService.defaultService().addObserver("OBSERVING_LOGIN_SUCCESS", mObserverLoginSuccess);
        ObservingService.defaultService().addObserver("pack_download_completed", mObserverDownloadCompleted);

        // Marks packs that are already downloaded before the first layout.
        mPackListAdapter.updatePackDownloaded();

        // Restores the scroll position saved in onDestroy when the fragment instance is reused.
        // The saved state is kept here, unlike in updateListData.
        if (mRecyclerViewState != null) {
            mRecyclerViewPackList.getLayoutManager().onRestoreInstanceState(mRecyclerViewState);
        }

        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops updates to this fragment's rows once it is destroyed.
        removeAllObserver();

        if (mRecyclerViewPackList != null) {
            // Saved after the observers are removed. It is read back by the next onCreateView or
            // updateListData on this instance.
            mRecyclerViewState = mRecyclerViewPackList.getLayoutManager().onSaveInstanceState();
        }
    }

    /**
     * Each call must pass the same notification name and observer instance that was registered in
     * onCreateView.
     */
    public void removeAllObserver() {
        ObservingService.defaultService().removeObserver("pack_download_start_animate", observerStartButtonProgressAnimate);
        ObservingService.defaultService().removeObserver("pack_download_update_progress", observerPackDownloadProgress);
        ObservingService.defaultService().removeObserver("pack_start_download", observerPackStartDownload);
        ObservingService.defaultService().removeObserver("restore_purchased_completed", observerRestorePurchaseCompleted);
        ObservingService.defaultService().removeObserver("validate_subscription", observerValidateSubscriptionSuccess);
        ObservingService.defaultService().removeObserver("OBSERVING_LOGIN_SUCCESS", mObserverLoginSuccess);
        ObservingService.defaultService().removeObserver("pack_download_completed", mObserverDownloadCompleted);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a PackDetailFragment and pushes it on the store back stack under the tab chosen by
     * mParentTabPosition. For example, position 1 uses "ParentTopChart",
     * "tag_pack_detail_top_chart" and the top-chart root. Any value other than 0, 1 or 2 leaves
     * the tag empty and the root id 0.
     */
    public void startPackDetailFragment(int packId, String name) {
        Bundle bundleForPackDetail = new Bundle();
        bundleForPackDetail.putString("name", name);
        bundleForPackDetail.putInt("packId", packId);
        String packDetailTag = "";
        int layoutRootId = 0;

        switch (mParentTabPosition) {
            case 0:
                bundleForPackDetail.putString("parent", "ParentPackList");
                packDetailTag = "tag_pack_detail_features";
                layoutRootId = R.id.layout_root_store_digital;
                break;
            case 1:
                bundleForPackDetail.putString("parent", "ParentTopChart");
                packDetailTag = "tag_pack_detail_top_chart";
                layoutRootId = R.id.layout_root_top_chart;
                break;
            case 2:
                bundleForPackDetail.putString("parent", PARENT_RESTORE_PURCHASE);
                packDetailTag = "tag_pack_detail_restore_purchase";
                layoutRootId = R.id.layout_root_restore_purchase;
                break;
        }

        bundleForPackDetail.putInt("parentTabPosition", mParentTabPosition);

        PackDetailFragment packDetailFragment = new PackDetailFragment();
        packDetailFragment.setArguments(bundleForPackDetail);

        // The stack helper places the detail fragment into layoutRootId and records it under
        // packDetailTag. The host activity must be a StoreActivity for the tab layout refresh that
        // follows.
        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(getActivity(), 1, packDetailTag, packDetailFragment, layoutRootId, name);

        ((StoreActivity) getActivity()).handleTabLayout();
    }

    /**
     * Replaces the shown packs by building a new adapter, not by notifying the old one, so
     * listeners are reattached each time. Any saved scroll state is applied once and then cleared.
     */
    public void updateListData(KeyboardPacks packs) {
        mSelectedPacks = packs;

        // Before a view exists, only mSelectedPacks is set. onCreateView's ARG_PACK_LIST branch
        // then keeps this list because it is no longer empty.
        if (mRecyclerViewPackList != null) {
            mPackListAdapter = new StorePackListDataAdapter(mContext, mSelectedPacks, mAdapterWithHeader, mFeatureBannerUrl, isWishListPage);
            mPackListAdapter.setPurchaseButtonListener(this);
            mPackListAdapter.setPurchasedListListener(this);
            mPackListAdapter.setStoreItemClickListener(this);

            mRecyclerViewPackList.setAdapter(mPackListAdapter);

            if (mRecyclerViewState != null) {
                mRecyclerViewPackList.getLayoutManager().onRestoreInstanceState(mRecyclerViewState);
                mRecyclerViewState = null;
            }
        }
    }

    /**
     * Rebuilds the list from in-app ids, in catalogue order. Ids that are not in the catalogue are
     * dropped, and the scan stops once every id has been matched.
     */
    public void updateRestorePurchaseData(List<String> restorePackIds) {
        KeyboardPacks storePacks = StoreManager.getInstance(mContext).getAllStorePacks();
        mSelectedPacks = new KeyboardPacks();
        for (KeyboardPack keyboardPack : storePacks.getPacks()) {
            if (!restorePackIds.contains(keyboardPack.getPackInappId())) {
                continue;
            }

            mSelectedPacks.addPack(keyboardPack);
            if (mSelectedPacks.getPacks().size() == restorePackIds.size()) {
                break;
            }
        }

        updateListData(mSelectedPacks);
    }

    /**
     * A restore result that already holds pack objects is shown as is.
     */
    public void updateRestorePurchaseData(KeyboardPacks packs) {
        updateListData(packs);
    }

    // indexOf compares through the probe's equals, so packs are matched by in-app id
    private int getPackPosition(final String packInAppId) {
        // indexOf returns -1 when no pack has this in-app id, and every caller treats -1 as not
        // shown here.
        return mSelectedPacks.getPacks().indexOf(new Object() {
            @Override
            public boolean equals(Object obj) {
                return ((KeyboardPack) obj).getPackInappId().equals(packInAppId);
            }
        });
    }

    /**
     * The source is "purchased" only when the unlimited crafter subscription is active and the
     * pack is not a crafter pack; otherwise it is "subscription". For example, a crafter pack with
     * that subscription is logged as "subscription".
     */
    public void startDownloadPackWithShouldLogSubscription(KeyboardPack keyboardPack) {
        String source = StoreManager.isUserSubscriptionCrafterUnlimitedActive() && !keyboardPack.isCrafterPack() ? "purchased" : "subscription";
        startDownloadPack(keyboardPack.getPackInappId(), source, keyboardPack.getPackName(), keyboardPack.getPackVersion());
    }

    /**
     * Asks StoreManager to authorize the download. The actual transfer starts only in
     * downloadListener's onResult.
     */
    public void startDownloadPack(final String packInAppId, String source, final String packName, final String packVersion) {
        StoreManager.getInstance(mContext).downloadPack(packInAppId, source, downloadListener(packInAppId, packName, packVersion, source));
        Log.d("downloadAllStart", packName + packInAppId);
    }

    /**
     * Limited-time packs go through their own StoreManager call, but share downloadListener with
     * the source "limit_time".
     */
    public void startDownloadLimitTimePack(final KeyboardPack keyboardPack) {
        StoreManager.getInstance(mContext).downloadLimitTimePack(keyboardPack.getPackInappId(), downloadListener(keyboardPack.getPackInappId(), keyboardPack.getPackName(), keyboardPack.getPackVersion(), "limit_time"));
    }

    /**
     * The listener for download-all requests. On success, the pack joins DownloadQueueManager's
     * queue instead of starting at once. On error, it leaves the adapter's download-all set so the
     * row is no longer shown as pending.
     */
    public StoreManager.APIManagerListener downloadAllListener(final String packInAppId, final String packName, final String packVersion, final String source) {
        return new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object result) {
                Log.d("downloadListener", packName);
                // Subscription downloads are recorded on the user profile when one is loaded.
                if (source.equals("subscription")) {
                    UserProfile userProfile = Setting.getUserProfile();
                    if (userProfile != null) {
                        userProfile.addSubscriptionDownloadPack(packInAppId);
                    }
                }
                if (mContext != null) {
                    DownloadQueueManager.getInstance().addQueueDownload(mContext, packInAppId, packName, packVersion);
                }
            }

            // The error path stops the stored row's animation, hides the loading popup and shows a
            // long toast.
            @Override
            public void onError(APIError error) {
                mPackListAdapter.removeItemDownloadAll(packInAppId);
                if (selectedViewHolder != null) {
                    selectedViewHolder.stopButtonAnimation();
                }
                mLoadingIndicator.dismiss();

                Toast.makeText(mContext, mContext.getString(R.string.error_cannot_download), Toast.LENGTH_LONG).show();
            }
        };
    }


    /**
     * The listener for single downloads. On success, it runs a PackDownloadTask for the pack; that
     * task posts the progress and completion notifications this fragment observes.
     */
    public StoreManager.APIManagerListener downloadListener(final String packInAppId, final String packName, final String packVersion, final String source) {
        return new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object result) {
                Log.d("downloadListener", packName);
                if (source.equals("subscription")) {
                    UserProfile userProfile = Setting.getUserProfile();
                    if (userProfile != null) {
                        userProfile.addSubscriptionDownloadPack(packInAppId);
                    }
                }
                // Skipped when the fragment no longer holds a context, so a detached fragment does
                // not start the task.
                if (mContext != null) {
                    new PackDownloadTask(getContext(), packInAppId, packName, packVersion).execute("");
                }
            }

            @Override
            public void onError(APIError error) {
                if (selectedViewHolder != null) {
                    selectedViewHolder.stopButtonAnimation();
                }
                mLoadingIndicator.dismiss();

                Toast.makeText(mContext, mContext.getString(R.string.error_cannot_download), Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    public void onButtonBrowseClick(PurchaseItemViewHolder itemViewHolder, int position) {
        Log.d("StorePackListFragment", "onButtonBrowseClick at position " + position);

        // The browse button announces the pack id and opens ThemePackActivity for it.
        // FLAG_ACTIVITY_NEW_TASK is set because the intent is started through a Context.
        packPosition = position;
        position = mAdapterWithHeader ? position - 1 : position;
        KeyboardPack keyboardPack = mSelectedPacks.getPacks().get(position);
        ObservingService.defaultService().postNotification("observingBrowsePack", keyboardPack.getPackId());
        Intent intent = new Intent(getContext(), ThemePackActivity.class);
        intent.putExtra("selectedPackId", keyboardPack.getPackId());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public void onButtonDownloadClick(final PurchaseItemViewHolder itemViewHolder, int position) {
        Log.d("StorePackListFragment", "onButtonDownloadClick at position " + position);

        // The raw adapter position is stored before the header offset is removed, and the row
        // holder is kept for the subscription observer.
        packPosition = position;
        position = mAdapterWithHeader ? position - 1 : position;
        tempViewHolder = itemViewHolder;
        final KeyboardPack keyboardPack = mSelectedPacks.getPacks().get(position);

        // Without a login, the dialog starts login with request code 18, and onActivityResult
        // resumes the download from there.
        if (!Setting.isUserLoggedIn()) { // No user logged in, show login dialog
            showLoginDialog(keyboardPack, 18);
        } else {
            // Pack id 0 is served from bundled assets copied to storage, so the row jumps straight
            // to 100% without any network request.
            if (keyboardPack.getPackId() == 0) {
                itemViewHolder.startButtonAnimation();
                Helper.copyBundleAssetToStorage(getContext());
                itemViewHolder.updateDownloadProgress(100);
            } else if (keyboardPack.isLimitTimePack() || keyboardPack.isLimitDatePack() || Setting.getUserProfile().getLimitedTimePack(keyboardPack.getPackInappId()) != null) {
                determinedToDownloadPack(keyboardPack, "limit_time", itemViewHolder);
            } else if (keyboardPack.isFreePack() || StoreManager.getInstance(getContext()).isUserOwnFreePack(keyboardPack.getPackInappId())) {
                determinedToDownloadPack(keyboardPack, "free", itemViewHolder);
            } else {
                // Otherwise the pack is treated as owned or included: it animates at once and
                // downloads as "subscription" or "purchased" with no ad.
                itemViewHolder.startButtonAnimation();
                if (StoreManager.isUserSubscriptionActive()) {
                    startDownloadPackWithShouldLogSubscription(keyboardPack);
                } else {
                    startDownloadPack(keyboardPack.getPackInappId(), "purchased", keyboardPack.getPackName(), keyboardPack.getPackVersion());
                }
            }
        }
    }

    @Override
    public void onButtonFreeClick(PurchaseItemViewHolder itemViewHolder, int position) {
        Log.d("StorePackListFragment", "onButtonFreeClick at position " + position);
        packPosition = position;
        position = mAdapterWithHeader ? position - 1 : position;
        KeyboardPack keyboardPack = mSelectedPacks.getPacks().get(position);


        // The free button also uses request code 18, so after login it follows the same
        // ownership-based routing as the download button.
        if (!Setting.isUserLoggedIn()) { // No user logged in, show login dialog
            showLoginDialog(keyboardPack, 18);
        } else {
            determinedToDownloadFreePack(keyboardPack);
        }
    }

    @Override
    public void onButtonPurchaseClick(PurchaseItemViewHolder itemViewHolder, int position) {
        packPosition = position;
        position = mAdapterWithHeader ? position - 1 : position;
        Log.d("StorePackListFragment", "onButtonPurchaseClick at position " + position);

        KeyboardPack keyboardPack = mSelectedPacks.getPacks().get(position);

        // Purchases use request code 21, which onActivityResult routes toward buying rather than
        // downloading.
        if (!Setting.isUserLoggedIn()) { // No user logged in, show login dialog
            showLoginDialog(keyboardPack, 21);
        } else {
            determinedToPurchasePack(keyboardPack);
        }
    }

    /**
     * Looks up the price entry by the pack's purchase in-app id. It reads "type", the micro-unit
     * "price_macro" (which must be a Long) and "currency_code", then starts the billing flow with
     * both the regular and the consumable in-app ids.
     */
    private void purchasedPack(KeyboardPack keyboardPack) {
        Map itemPurchase = (Map) StoreManager.getInstance(getContext()).getAllItemPrice().get(keyboardPack.getPurchasePackInAppId());
        String type = itemPurchase.get("type").toString();
        double price = Utils.convertMacroPriceToDouble((Long) itemPurchase.get("price_macro"));
        String currency = itemPurchase.get("currency_code").toString();
        mBillingProvider.getBillingManager().startPurchaseThemePackFlow(getActivity(), keyboardPack.getPackInappId(), keyboardPack.getPackInAppIdConsumable(), price, currency, type, "billingClientStore");
    }

    private void startLoginActivityToPurchasePack(KeyboardPack keyboardPack) {
        Intent intent = new Intent(getContext(), MainLoginActivity.class);
        intent.putExtra("downloadPack", keyboardPack);
        startActivityForResult(intent, 21);
    }

    @Override
    public void onItemClick(int position) {
        // Maps the row to its pack and opens the detail page, after hiding the soft keyboard.
        if (mSelectedPacks != null) {
            position = mAdapterWithHeader ? position - 1 : position;
            Utils.hideKeyboardFrom(getActivity());
            KeyboardPack pack = mSelectedPacks.getPacks().get(position);

            startPackDetailFragment(pack.getPackId(), pack.getPackName());
        }
    }

    @Override
    public void onItemClick(int rowPosition, int itemPosition) {

    }

    @Override
    public void downloadPackCompleted() {

    }

    @Override
    public void onButtonCrownClick() {
        showInAppPreview();
    }

    @Override
    public void onButtonDownloadAllClicked() {

    }

    /**
     * Subscribers go straight to handlePurchaseFlow. Without a subscription and with no bubble
     * promo, the first purchase shows the subscription ad once, persisted by the preference flag,
     * and later purchases go directly to billing. With the promo active, the ad (with the extra
     * true flag) is shown before every purchase.
     */
    private void determinedToPurchasePack(final KeyboardPack keyboardPack) {

        if (StoreManager.isUserSubscriptionActive()) {
            handlePurchaseFlow(keyboardPack);
        } else {
            if (!StoreManager.getInstance(getContext()).shouldActivateBubblePromoOffer()) {
                boolean statusOpenSubscriptionFirstTime = AppPreferences.defaultPreferences().getBoolean("KeyStatusOpenSubscriptionFirstTime", false);
                if (statusOpenSubscriptionFirstTime) {
                    purchasedPack(keyboardPack);
                } else {
                    AppPreferences.defaultPreferences().setBoolean("KeyStatusOpenSubscriptionFirstTime", true);
                    new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, new AdManager.AdManagerListener() {
                        @Override
                        public void adClose(boolean isAdError, String errorMessage) {
                            // handlePurchaseFlow checks the subscription again, so the state at
                            // the moment the ad closes decides between downloading and billing.
                            handlePurchaseFlow(keyboardPack);
                        }
                    });
                }
            } else {
                new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, true, new AdManager.AdManagerListener() {
                    @Override
                    public void adClose(boolean isAdError, String errorMessage) {
                        handlePurchaseFlow(keyboardPack);
                    }
                });
            }
        }
    }

    /**
     * Subscribers download limited packs directly, and download crafter packs free when the
     * product id ends with either listed suffix. Every other case goes to billing. The crafter
     * check assumes a loaded profile with subscription details.
     */
    private void handlePurchaseFlow(KeyboardPack keyboardPack) {
        if (StoreManager.isUserSubscriptionActive()) {
            if (keyboardPack.isLimitTimePack() || keyboardPack.isLimitDatePack()) {
                startDownloadLimitTimePack(keyboardPack);
            } else {
                if (keyboardPack.isCrafterPack() && (Setting.getUserProfile().getSubscriptionDetail().getSubscriptionProductId().endsWith(".subscription10") || Setting.getUserProfile().getSubscriptionDetail().getSubscriptionProductId().endsWith(".subscription9"))) {
                    startDownloadPack(keyboardPack.getPackInappId(), "subscription", keyboardPack.getPackName(), keyboardPack.getPackVersion());
                } else {
                    purchasedPack(keyboardPack);
                }
            }
        } else {
            purchasedPack(keyboardPack);
        }
    }

    /**
     * Non-subscribers watch the subscription ad first. The download starts when the ad closes,
     * even if the ad reported an error.
     */
    private void determinedToDownloadFreePack(final KeyboardPack keyboardPack) {
        if (StoreManager.isUserSubscriptionActive()) {
            downloadFreePack(keyboardPack);
        } else {
            new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, new AdManager.AdManagerListener() {
                @Override
                public void adClose(boolean isAdError, String errorMessage) {
                    downloadFreePack(keyboardPack);
                }
            });
        }
    }

    final void downloadFreePack(KeyboardPack keyboardPack) {
        // Limited packs use the limit-time download; every other free pack is logged as "free".
        if (keyboardPack.isLimitTimePack() || keyboardPack.isLimitDatePack()) {
            startDownloadLimitTimePack(keyboardPack);
        } else {
            startDownloadPack(keyboardPack.getPackInappId(), "free", keyboardPack.getPackName(), keyboardPack.getPackVersion());
        }
    }

    /**
     * Subscribers, and restore-purchase tabs 1 and 2, start the download immediately; everyone
     * else sees the subscription ad first. The row holder is null when called after login, so only
     * the row's animation is skipped.
     */
    private void determinedToDownloadPack(final KeyboardPack keyboardPack, final String packType, final PurchaseItemViewHolder itemViewHolder) {
        if (!StoreManager.isUserSubscriptionActive()) {
            // restore purchase tabs 1 and 2 download without showing the subscription ad
            boolean ignoreRemoteAdConfig = false;
            if (mParent.equals(PARENT_RESTORE_PURCHASE)
                    && (mRestorePurchaseTabIndex == 1 || mRestorePurchaseTabIndex == 2)) {
                ignoreRemoteAdConfig = true;
            }

            if (ignoreRemoteAdConfig) {
                if (itemViewHolder != null) {
                    itemViewHolder.startButtonAnimation();
                }
                startDownloadPack(keyboardPack.getPackInappId(), packType, keyboardPack.getPackName(), keyboardPack.getPackVersion());
            } else {
                new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, new AdManager.AdManagerListener() {
                    @Override
                    public void adClose(boolean isAdError, String errorMessage) {
                        if (itemViewHolder != null) {
                            itemViewHolder.startButtonAnimation();
                        }
                        startDownloadPack(keyboardPack.getPackInappId(), packType, keyboardPack.getPackName(), keyboardPack.getPackVersion());
                    }
                });
            }

        } else {
            if (itemViewHolder != null) {
                itemViewHolder.startButtonAnimation();
            }
            startDownloadPack(keyboardPack.getPackInappId(), packType, keyboardPack.getPackName(), keyboardPack.getPackVersion());
        }
    }

    /**
     * Opens the in-app preview dialog with the fragment manager this fragment is attached to.
     */
    public void showInAppPreview() {
        FragmentManager fragmentManager = getFragmentManager();
        DialogFragment dialogFragment = new InAppPreviewDialog();
        dialogFragment.show(fragmentManager, "InappPreview");
    }

    /**
     * The login button passes the pack into MainLoginActivity so that it comes back in the result
     * data. Cancel just closes the dialog.
     */
    private void showLoginDialog(final KeyboardPack keyboardPack, final int requestCodeLogin) {
        DialogInterface.OnClickListener loginClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(getContext(), MainLoginActivity.class);
                intent.putExtra("downloadPack", keyboardPack);
                startActivityForResult(intent, requestCodeLogin);
            }
        };
        DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        };
        Helper.createLoginDialog(getContext(), loginClickListener, cancelClickListener).DialogShow();
    }

    @Override
    public void startDownloadAllProcessForPackPack(StorePackListDataAdapter.ItemViewHolder itemViewHolder, final KeyboardPack keyboardPack, String source) {
        mPackListAdapter.addItemListDownloadAll(keyboardPack.getPackInappId());
        StoreManager.getInstance(mContext).downloadPack(keyboardPack.getPackInappId(), source, downloadAllListener(keyboardPack.getPackInappId(), keyboardPack.getPackName(), keyboardPack.getPackVersion(), source));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After a successful login from a download or free click, the pack returned under
        // "downloadPack" is routed by the status from isUserOwnPack. Any status other than 0 or 1
        // does nothing.
        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            final KeyboardPack selectedPack = (KeyboardPack) data.getSerializableExtra("downloadPack");

            int downloadStatus = StoreManager.isUserOwnPack(selectedPack);
            switch (downloadStatus) {
                // Status 0: free and limited packs go through the ad-gated free download, and paid
                // packs go to the purchase flow.
                case 0:
                    if (selectedPack.isLimitTimePack() || selectedPack.isLimitDatePack() || selectedPack.isFreePack()) {
                        determinedToDownloadFreePack(selectedPack);
                    } else {
                        determinedToPurchasePack(selectedPack);
                    }
                    break;
                // Status 1: limited and free packs download via determinedToDownloadPack with no
                // row holder, and paid packs download as "subscription" or "purchased".
                case 1:
                    if (selectedPack.isLimitTimePack() || selectedPack.isLimitDatePack()) {
                        determinedToDownloadPack(selectedPack, "limit_time", null);
                    } else {
                        if (selectedPack.isFreePack()) {
                            determinedToDownloadPack(selectedPack, "free", null);
                        } else {
                            if (StoreManager.isUserSubscriptionActive()) {
                                startDownloadPackWithShouldLogSubscription(selectedPack);
                            } else {
                                startDownloadPack(selectedPack.getPackInappId(), "purchased", selectedPack.getPackName(), selectedPack.getPackVersion());
                            }
                        }
                    }
                    break;
            }
        } else if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
            KeyboardPack selectedPack = (KeyboardPack) data.getSerializableExtra("downloadPack");

            int downloadStatus = StoreManager.isUserOwnPack(selectedPack);
            switch (downloadStatus) {
                case 0:
                    determinedToPurchasePack(selectedPack);
                    break;
                case 1:
                    // Status 1 downloads only paid packs. Owned free or limited packs leave this
                    // path without any action.
                    if (!selectedPack.isLimitTimePack() && !selectedPack.isLimitDatePack() && !selectedPack.isFreePack()) {
                        if (StoreManager.isUserSubscriptionActive()) {
                            startDownloadPackWithShouldLogSubscription(selectedPack);
                        } else {
                            startDownloadPack(selectedPack.getPackInappId(), "purchased", selectedPack.getPackName(), selectedPack.getPackVersion());
                        }
                    }
                    break;
            }
        }
    }

}
