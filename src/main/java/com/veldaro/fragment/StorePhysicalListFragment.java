/*
 * Shows a grid of keyboard store packs and handles their download, free, browse and purchase
 * buttons. onCreateView picks the packs to show from the fragment arguments, matching them against
 * StoreManager's full catalogue. It builds the adapter, with an optional banner header that shifts
 * every adapter position by one, and registers four ObservingService observers that onDestroy
 * removes again. Button callbacks turn the adapter position back into a pack, then branch on login
 * state, pack kind, parent screen and subscription. Each branch starts a StoreManager download
 * (sometimes after an ad), a login activity, a preview dialog or a billing purchase flow.
 * packPosition and tempViewHolder carry a tapped download over to the subscription-validation
 * observer, and download results come back through the listener built by downloadListener.
 */
package com.veldaro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldaro.adapter.StorePhysicalListDataAdapter;
import com.veldaro.component.PopupLoading;
import com.veldaro.component.PurchaseItemViewHolder;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.listener.PurchaseButtonListener;
import com.veldaro.listener.StoreItemClickListener;
import com.veldaro.manager.AdManager;
import com.veldaro.manager.BillingProvider;
import com.veldaro.manager.PackDownloadTask;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.object.UserProfile;
import com.veldaro.pastelapp.InAppPreviewDialog;
import com.veldaro.pastelapp.MainLoginActivity;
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
 * Each adapter built here gets this fragment as its purchase-button and item-click listener, so
 * every row callback arrives here with an adapter position, and that position counts the header
 * row when mAdapterWithHeader is true.
 */
public class StorePhysicalListFragment extends Fragment implements PurchaseButtonListener, StoreItemClickListener {


    /**
     * Bundle keys read in onCreateView; only one pack source is used, checked in the order
     * ARG_PACK_ID_LIST, then ARG_PACK_INAPP_ID_LIST, then ARG_PACK_LIST.
     */
    public static final String ARG_PACK_LIST = "packList";
    public static final String ARG_PACK_ID_LIST = "packIdList";
    public static final String ARG_PACK_INAPP_ID_LIST = "packInappIdList";
    public static final String ARG_NAME = "name";

    /**
     * ARG_PARENT must be present because mParent.equals is called on it;
     * ARG_RESTORE_PURCHASE_TAB_INDEX is only meaningful when the parent is
     * PARENT_RESTORE_PURCHASE.
     */
    public static final String ARG_PARENT = "parent";
    public static final String ARG_PARENT_TAB_POSITION = "ParentTabPosition";
    public static final String ARG_RESTORE_PURCHASE_TAB_INDEX = "restorePurchaseTabIndex";


    /**
     * Values stored under ARG_PARENT; here only PARENT_RESTORE_PURCHASE changes behaviour, and
     * startPackDetailFragment passes PARENT_FEATURE on to the detail screen.
     */
    public static final String PARENT_RESTORE_PURCHASE = "ParentRestorePurchase";
    public static final String PARENT_FEATURE = "ParentFeature";
    public static final String PARENT_SEARCH = "ParentSearch";
    public static final String PARENT_PACK_DETAIL = "ParentPackDetail";
    public static final String TAG_STORE_PACK_LIST_FRAGMENT = "TAG_STORE_PACK_LIST_FRAGMENT";

    /**
     * Only the presence of this key matters for the layout: when it exists the adapter gets a
     * header row, even if its value is null.
     */
    public static final String ARG_FEATURE_BANNER_URL = "featureBannerUrl";
    public final static String TAG_STORE_PHYSICAL_LIST_FRAGMENT = "TAG_STORE_PHYSICAL_LIST_FRAGMENT";

    public static final String TAG = "StorePhysicalListFragment";
    /**
     * Packs in display order: pack index i sits at adapter position i, or at i + 1 when a header
     * is shown.
     */
    KeyboardPacks mSelectedPacks;
    boolean mAdapterWithHeader;
    private int mParentTabPosition;
    private BillingProvider mBillingProvider;
    private PopupLoading mLoadingIndicator;
    String mFeatureBannerUrl;
    String mParent;
    private TextView mTextViewNoContent;
    private int mRestorePurchaseTabIndex;
    /**
     * Adapter position (not pack index) of the last tapped button, or -1 when no download waits
     * for subscription validation.
     */
    private int packPosition;
    /**
     * Row holder of the last download tap, handed to the adapter together with packPosition once a
     * subscription is validated.
     */
    private PurchaseItemViewHolder tempViewHolder;

    StorePhysicalListDataAdapter mPackListAdapter;

    /**
     * Layout-manager scroll state captured in onDestroy and reapplied in onCreateView, and once in
     * updateListData; it is not written to the saved-instance bundle.
     */
    Parcelable mRecyclerViewState;

    RecyclerView mRecyclerViewPackList;
    /**
     * Created in each onCreateView and removed in onDestroy using these same references, which is
     * why they are kept as fields.
     */
    Observer observerPackDownloadProgress, observerPackStartDownload, observerValidateSubscriptionSuccess, mObserverLoginSuccess;
    /**
     * Set only by onButtonFreeClick while logged out; the download listener animates or stops this
     * holder when a download returns.
     */
    PurchaseItemViewHolder selectedViewHolder;
    private Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept from onAttach and used for StoreManager, the adapter, the loading popup and Toasts.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 marks that no download is waiting for subscription validation.
        mSelectedPacks = new KeyboardPacks();
        packPosition = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Full catalogue that the argument ids or in-app ids are matched against.
        KeyboardPacks allStorePacks = StoreManager.getInstance(mContext).getAllStorePacks();

        View view = inflater.inflate(R.layout.fragment_recyclerview, container, false);
        mRecyclerViewPackList = view.findViewById(R.id.recycler_view);
        mTextViewNoContent = view.findViewById(R.id.textview_no_content);
        final SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipe_refresh);

        // One column on phones, two on tablets.
        int spanCount = 1;
        if (Utils.isTablet(getActivity())) {
            spanCount = 2;
        }
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount, GridLayoutManager.VERTICAL, false);
        mRecyclerViewPackList.setLayoutManager(layoutManager);

        mParent = getArguments().getString(ARG_PARENT);
        // The hosting activity must implement BillingProvider or this cast throws; purchasedPack
        // relies on it.
        mBillingProvider = (BillingProvider) getActivity();
        mLoadingIndicator = new PopupLoading(mContext);
        // The tab index keeps its default of 0 when the key is absent.
        if (getArguments().containsKey(ARG_RESTORE_PURCHASE_TAB_INDEX)) {
            mRestorePurchaseTabIndex = getArguments().getInt(ARG_RESTORE_PURCHASE_TAB_INDEX);
        }
        mFeatureBannerUrl = null;
        boolean withHeader = false;
        if (getArguments().containsKey(ARG_FEATURE_BANNER_URL)) {
            mFeatureBannerUrl = getArguments().getString(ARG_FEATURE_BANNER_URL);
            withHeader = true;
        }

        // Expects comma-separated integers such as "12,40,7"; a non-numeric entry makes
        // Integer.valueOf throw NumberFormatException. The selected packs follow catalogue order,
        // not the order of the list.
        if (getArguments().containsKey(ARG_PACK_ID_LIST)) {
            String packIdListStr = getArguments().getString(ARG_PACK_ID_LIST);
            String array1[] = packIdListStr.split(",");
            List<Integer> packIdList = new ArrayList<>();

            for (int i = 0; i < array1.length; i++) {
                packIdList.add(Integer.valueOf(array1[i]));
            }
            // The scan stops once as many packs were added as ids were given; with duplicates like
            // "12,12" that count is never reached, so the whole catalogue is scanned and pack 12
            // is added once.
            for (KeyboardPack pack : allStorePacks.getPacks()) {
                if (packIdList.contains(pack.getPackId())) {
                    String themeThumbnail = pack.getTopChartThemeThumbnailUrl();
                    // A missing or empty top-chart thumbnail is filled from StoreManager by pack
                    // id, set directly on the pack object taken from the catalogue list.
                    if (themeThumbnail == null || themeThumbnail.equals("")) {

                        pack.setTopChartThemeThumbnailUrl(StoreManager.getInstance(mContext).getThemeThumbnailUrl(pack.getPackId()));
                    }

                    mSelectedPacks.addPack(pack);
                    if (mSelectedPacks.getPacks().size() == packIdList.size()) {
                        break;
                    }
                }
            }
        } else if (getArguments().containsKey(ARG_PACK_INAPP_ID_LIST)) {
            // Same matching as the id list, but by in-app id from a string array, with the same
            // early stop once the counts are equal.
            ArrayList<String> packInappIdList = getArguments().getStringArrayList(ARG_PACK_INAPP_ID_LIST);
            for (KeyboardPack pack : allStorePacks.getPacks()) {

                if (packInappIdList.contains(pack.getPackInappId())) {
                    String themeThumbnail = pack.getTopChartThemeThumbnailUrl();
                    if (themeThumbnail == null || themeThumbnail.equals("")) {
                        pack.setTopChartThemeThumbnailUrl(StoreManager.getInstance(mContext).getThemeThumbnailUrl(pack.getPackId()));
                    }

                    mSelectedPacks.addPack(pack);
                    if (mSelectedPacks.getPacks().size() == packInappIdList.size()) {
                        break;
                    }
                }
            }
        } else if (getArguments().containsKey(ARG_PACK_LIST)) {

            // Runs only while the selection is still empty; the deserialized KeyboardPacks
            // replaces it, and the catalogue is then used only to fill in thumbnails by matching
            // in-app ids.
            if (mSelectedPacks != null && mSelectedPacks.getPacks().size() == 0) {
                mSelectedPacks = (KeyboardPacks) getArguments().getSerializable(ARG_PACK_LIST);

                for (KeyboardPack pack : allStorePacks.getPacks()) {

                    for (KeyboardPack packFromSelection : mSelectedPacks.getPacks()) {
                        // The emptiness test reads the catalogue pack's URL, while the fallback
                        // URL is written to the deserialized selection copy.
                        if (packFromSelection.getPackInappId().equals(pack.getPackInappId())){

                            String themeThumbnail = pack.getTopChartThemeThumbnailUrl();

                            if (themeThumbnail == null || themeThumbnail.equals("")) {
                                packFromSelection.setTopChartThemeThumbnailUrl(StoreManager.getInstance(mContext).getThemeThumbnailUrl(pack.getPackId()));
                            }

                        }

                    }
                }


            }
        }
        // Observers and click handlers read this flag to convert between pack index and adapter
        // position.
        mAdapterWithHeader = withHeader;

        mPackListAdapter = new StorePhysicalListDataAdapter(mContext, mSelectedPacks, mAdapterWithHeader, mFeatureBannerUrl);
        mPackListAdapter.setPurchaseButtonListener(this);
        mPackListAdapter.setStoreItemClickListener(this);
        mRecyclerViewPackList.setAdapter(mPackListAdapter);

        // Restore-purchase tab 0 with no packs shows the no-content message and disables
        // pull-to-refresh.
        if (mParent.equals(PARENT_RESTORE_PURCHASE) && mRestorePurchaseTabIndex == 0 && mSelectedPacks.getPacks().size() == 0) {
            mTextViewNoContent.setText(getString(R.string.text_no_content_update));
            mTextViewNoContent.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setEnabled(false);
        } else if (mParent.equals(PARENT_RESTORE_PURCHASE) && mRestorePurchaseTabIndex == 1) {
            ObservingService.defaultService().postNotification("observing_restore_purchase", null);

            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    ObservingService.defaultService().postNotification("observing_restore_purchase", null);
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        } else {
            // Every other case has no pull-to-refresh and hides the no-content text.
            swipeRefreshLayout.setEnabled(false);
            mTextViewNoContent.setVisibility(View.GONE);
        }
        // The payload is a map with "progress" and "packInappId"; both are read through toString,
        // so an Integer 45 or a String "45" both give progress 45.
        observerPackDownloadProgress = new Observer() {
            @Override
            public void update(Observable observable, Object o) {

                if (mSelectedPacks != null) {
                    HashMap<String, Object> result = (HashMap<String, Object>) o;
                    int progress = Integer.valueOf(result.get("progress").toString());
                    String resultPackInappId = result.get("packInappId").toString();
                    // getPackPosition returns a pack index; with a header it is shifted by one, so
                    // pack index 2 is looked up at adapter position 3.
                    int position = getPackPosition(resultPackInappId);

                    if (position != -1) {
                        StorePhysicalListDataAdapter.ItemViewHolder holder;
                        if (mAdapterWithHeader) {
                            holder = (StorePhysicalListDataAdapter.ItemViewHolder) mRecyclerViewPackList.findViewHolderForAdapterPosition(position + 1);
                        } else {
                            holder = (StorePhysicalListDataAdapter.ItemViewHolder) mRecyclerViewPackList.findViewHolderForAdapterPosition(position);
                        }
                        // findViewHolderForAdapterPosition returns null for rows that are not
                        // currently laid out, so off-screen packs get no progress update here.
                        if (holder != null) {
                            holder.updateDownloadProgress(progress);
                        }
                    }
                }
            }

        };

        // The payload is the pack's in-app id; the matching visible row starts its button
        // animation, using the same header offset as the progress observer.
        observerPackStartDownload = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                if (mRecyclerViewPackList != null && mRecyclerViewPackList.getAdapter() != null) {
                    if (o != null) {
                        int position = getPackPosition(o.toString());
                        if (position != -1) {
                            StorePhysicalListDataAdapter.ItemViewHolder holder;
                            if (mAdapterWithHeader) {
                                holder = (StorePhysicalListDataAdapter.ItemViewHolder) mRecyclerViewPackList.findViewHolderForAdapterPosition(position + 1);
                            } else {
                                holder = (StorePhysicalListDataAdapter.ItemViewHolder) mRecyclerViewPackList.findViewHolderForAdapterPosition(position);
                            }

                            if (holder != null) {
                                holder.startButtonAnimation();
                            }
                        }
                    }

                }
            }
        };

        // The payload must be a non-null Boolean. On success the premium UI is refreshed and a
        // download that onButtonDownloadClick left pending is resumed with its adapter position;
        // packPosition is reset so it runs only once, while tempViewHolder is kept.
        observerValidateSubscriptionSuccess = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                boolean success = (boolean) o;
                if (success) {
                    mPackListAdapter.updateSubscriptionPremiumUI();
                    if (packPosition != -1 && tempViewHolder != null){
                        mPackListAdapter.startDownLoad(tempViewHolder, packPosition);
                        packPosition = -1;
                    }
                }
            }
        };

        // After login every row is rebound, except when the parent is restore purchase; the parent
        // is read again from the arguments rather than from mParent.
        mObserverLoginSuccess = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                if (mRecyclerViewPackList != null && mRecyclerViewPackList.getAdapter() != null) {
                    if (!getArguments().getString(ARG_PARENT).equals(PARENT_RESTORE_PURCHASE)) {
                        mRecyclerViewPackList.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        };

        // Registered on every onCreateView call and paired with the removals in onDestroy.
        ObservingService.defaultService().addObserver("pack_download_update_progress", observerPackDownloadProgress);
        ObservingService.defaultService().addObserver("pack_start_download", observerPackStartDownload);
        ObservingService.defaultService().addObserver("validate_subscription", observerValidateSubscriptionSuccess);
        ObservingService.defaultService().addObserver("OBSERVING_LOGIN_SUCCESS", mObserverLoginSuccess);

        // Reapplies the scroll position captured in onDestroy when this instance builds its view
        // again.
        if (mRecyclerViewState != null) {
            mRecyclerViewPackList.getLayoutManager().onRestoreInstanceState(mRecyclerViewState);
        }
        return view;
    }


    /**
     * Pass-through override with no extra work.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the same observer instances that were registered, so these exact references are
        // removed.
        ObservingService.defaultService().removeObserver("pack_download_update_progress", observerPackDownloadProgress);
        ObservingService.defaultService().removeObserver("pack_start_download", observerPackStartDownload);
        ObservingService.defaultService().removeObserver("validate_subscription", observerValidateSubscriptionSuccess);
        ObservingService.defaultService().removeObserver("OBSERVING_LOGIN_SUCCESS", mObserverLoginSuccess);
        if (mRecyclerViewPackList != null) {
            // Captures scroll state here because the instance-state bundle carries none.
            mRecyclerViewState = mRecyclerViewPackList.getLayoutManager().onSaveInstanceState();
        }
    }

    /**
     * Pass-through override; nothing is put into outState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    /**
     * Opens the detail screen for one pack and pushes it onto the store back stack for tab index 2
     * under "tag_pack_detail_physical". The literal keys "packId" and "parentTabPosition" are
     * used, not ARG_PARENT_TAB_POSITION.
     */
    public void startPackDetailFragment(int packId, String name) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PARENT, PARENT_FEATURE);
        bundle.putString(ARG_NAME, name);
        bundle.putInt("packId", packId);
        bundle.putInt("parentTabPosition", 2);

        PackDetailPhysicalFragment packDetailFragment = new PackDetailPhysicalFragment();
        packDetailFragment.setArguments(bundle);

        // mContext must be a FragmentActivity for this cast to work.
        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack((FragmentActivity) mContext, 2, "tag_pack_detail_physical", packDetailFragment, R.id.layout_root_store_physical,name);
    }


    /**
     * Replaces the shown packs with a new adapter and reattaches both listeners; it needs the view
     * created already, since mRecyclerViewPackList is used directly.
     */
    public void updateListData(KeyboardPacks allStorePacks) {
        mSelectedPacks = allStorePacks;
        mPackListAdapter = new StorePhysicalListDataAdapter(mContext, mSelectedPacks, mAdapterWithHeader, mFeatureBannerUrl);
        mPackListAdapter.setPurchaseButtonListener(this);
        mPackListAdapter.setStoreItemClickListener(this);
        mRecyclerViewPackList.setAdapter(mPackListAdapter);

        // The saved scroll state is applied once and then cleared, so later list updates do not
        // jump back to it.
        if (mRecyclerViewState != null) {
            mRecyclerViewPackList.getLayoutManager().onRestoreInstanceState(mRecyclerViewState);
            mRecyclerViewState = null;
        }
    }

    /**
     * indexOf compares the probe with each element through the probe's equals, so this returns the
     * first pack whose in-app id matches, or -1 if none does. The result is a pack index, not an
     * adapter position.
     */
    private int getPackPosition(final String packInappId) {
        int index = mSelectedPacks.getPacks().indexOf(new Object() {
            @Override
            public boolean equals(Object obj) {
                KeyboardPack pack = (KeyboardPack) obj;

                return pack.getPackInappId().equals(packInappId);
            }
        });
        return index;
    }

    /**
     * downloadType is one of "subscription", "free", "purchased" or "limit_time" in this class;
     * "subscription" is additionally recorded in the user profile on success.
     */
    public void startDownloadPack(final String packInAppId, final String downloadType, final String packName, final String packVersion) {
        StoreManager.getInstance(mContext).downloadPack(packInAppId, downloadType, downloadListener(packInAppId, packName, packVersion, downloadType));

    }


    /**
     * Limited-time packs use a separate StoreManager call, but the result still goes through
     * downloadListener with type "limit_time".
     */
    public void startDownloadLimitTimePack(final KeyboardPack keyboardPack) {
        StoreManager.getInstance(mContext).downloadLimitTimePack(keyboardPack.getPackInappId(), downloadListener(keyboardPack.getPackInappId(), keyboardPack.getPackName(), keyboardPack.getPackVersion(), "limit_time"));
    }

    /**
     * Empty: completion is reflected through the observers instead.
     */
    @Override
    public void downloadPackCompleted() {

    }

    /**
     * Builds one listener per request; the pack fields are captured so the result can start
     * PackDownloadTask for that pack.
     */
    public StoreManager.APIManagerListener downloadListener(final String packInAppId, final String packName, final String packVersion, final String downloadType) {
        return new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object result) {
                // On success the loading popup is closed first, then the remembered holder
                // animates.
                mLoadingIndicator.dismiss();
                if (selectedViewHolder != null) {
                    selectedViewHolder.startButtonAnimation();
                }

                // A subscription download is recorded in the profile only when a profile exists.
                if (downloadType.equals("subscription")) {
                    UserProfile userProfile = Setting.getUserProfile();
                    if (userProfile != null) {
                        userProfile.addSubscriptionDownloadPack(packInAppId);
                    }
                }
                // PackDownloadTask runs with a single empty argument and only when a context is
                // held.
                if (mContext != null) {
                    PackDownloadTask packDownloadTask = new PackDownloadTask(mContext, packInAppId, packName, packVersion);
                    packDownloadTask.execute("");
                }


            }

            @Override
            public void onError(APIError error) {
                //on error stop the button animation
                if (selectedViewHolder != null) {
                    // The button animation is stopped before the error Toast, so the row no longer
                    // looks busy.
                    selectedViewHolder.stopButtonAnimation();
                }
                mLoadingIndicator.dismiss();
                Toast.makeText(mContext, mContext.getString(R.string.error_cannot_download), Toast.LENGTH_LONG).show();

            }
        };
    }

    @Override
    public void onButtonBrowseClick(PurchaseItemViewHolder viewHolder, final int position) {
        packPosition = position;
        int realPosition;
        if (mAdapterWithHeader) {
            // With a header, a tap at adapter position 3 maps to pack index 2, the third pack.
            realPosition = position - 1;
        } else {
            realPosition = position;
        }
        final KeyboardPack packItem = (KeyboardPack) mSelectedPacks.getPacks().get(realPosition);
        getActivity().finish();
        ObservingService.defaultService().postNotification("observingBrowsePack", packItem.getPackId());
    }

    @Override
    public void onButtonDownloadClick(final PurchaseItemViewHolder viewHolder, final int position) {
        // Both the raw adapter position and the holder are kept so the subscription observer can
        // resume this download later.
        packPosition = position;
        int realPosition;
        if (mAdapterWithHeader) {
            realPosition = position - 1;
        } else {
            realPosition = position;
        }
        tempViewHolder = viewHolder;
        final KeyboardPack packItem = (KeyboardPack) mSelectedPacks.getPacks().get(realPosition);
        // A logged-out user is sent to login carrying this pack.
        if (!Setting.isUserLoggedIn()) {
            Helper.startLoginActivity(getActivity(), packItem);

        } else {


            if (packItem.getPackId() == 0) {
                //default pack
                viewHolder.startButtonAnimation();
                // Pack id 0 is installed by copying the bundled asset, and progress jumps straight
                // to 100 without any StoreManager download.
                Helper.copyBundleAssetToStorage(getContext());
                viewHolder.updateDownloadProgress(100);
            } else {

                // Assumed non-null here because the user is logged in; it is read in every branch
                // below.
                final UserProfile userProfile = Setting.getUserProfile();

                // A limited-time pack, or one the profile already has a limited-time record for,
                // shows an ad first and downloads as "limit_time" when the ad closes, whether or
                // not hasError is set.
                if (packItem.isLimitTimePack() || userProfile.getLimitedTimePack(packItem.getPackInappId()) != null) {

                    new AdManager(getContext(), new AdManager.AdManagerListener() {
                        @Override
                        public void adClose(boolean hasError, String error) {
                            viewHolder.startButtonAnimation();
                            startDownloadPack(packItem.getPackInappId(), "limit_time", packItem.getPackName(), packItem.getPackVersion());
                        }
                    });

                } else if (packItem.isFreePack() || StoreManager.getInstance(getContext()).isUserOwnFreePack(packItem.getPackInappId())) {
                    // Free or already-owned free packs also wait for the ad; an active
                    // subscription downloads them as "subscription", otherwise as "free".
                    new AdManager(getContext(), new AdManager.AdManagerListener() {
                        @Override
                        public void adClose(boolean hasError, String error) {
                            viewHolder.startButtonAnimation();
                            if (userProfile.isUserSubscriptionActive()) {
                                startDownloadPack(packItem.getPackInappId(), "subscription", packItem.getPackName(), packItem.getPackVersion());
                            } else {
                                startDownloadPack(packItem.getPackInappId(), "free", packItem.getPackName(), packItem.getPackVersion());
                            }
                        }
                    });

                } else {

                    // Paid packs inside restore purchase branch on the tab index.
                    if (mParent.equals(PARENT_RESTORE_PURCHASE)) {
                        if (mRestorePurchaseTabIndex == 1) {
                            // On tab 1 a pack downloads as "purchased" only if it is in the
                            // redeemed or purchased list; otherwise the in-app preview opens.
                            if (userProfile.getRedeemPackInAppIdList().contains(packItem.getPackInappId()) || userProfile.getPurchasedPackList().contains(packItem.getPackInappId())) {
                                viewHolder.startButtonAnimation();
                                startDownloadPack(packItem.getPackInappId(), "purchased", packItem.getPackName(), packItem.getPackVersion());
                            } else {
                                //show in app purchase
                                showInAppPreview();
                            }
                        } else {
                            // Any other restore-purchase tab downloads as "subscription" without
                            // checking ownership.
                            viewHolder.startButtonAnimation();
                            startDownloadPack(packItem.getPackInappId(), "subscription", packItem.getPackName(), packItem.getPackVersion());
                        }
                    } else {
                        // Outside restore purchase, an active subscription downloads as
                        // "subscription" and anything else as "purchased".
                        viewHolder.startButtonAnimation();
                        if (userProfile.isUserSubscriptionActive()) {
                            startDownloadPack(packItem.getPackInappId(), "subscription", packItem.getPackName(), packItem.getPackVersion());
                        } else {
                            startDownloadPack(packItem.getPackInappId(), "purchased", packItem.getPackName(), packItem.getPackVersion());
                        }

                    }


                }
            }
        }

    }

    @Override
    public void onButtonFreeClick(PurchaseItemViewHolder viewHolder, final int position) {
        packPosition = position;
        int realPosition;
        if (mAdapterWithHeader) {
            realPosition = position - 1;
        } else {
            realPosition = position;
        }
        final KeyboardPack packItem = (KeyboardPack) mSelectedPacks.getPacks().get(realPosition);
        if (!Setting.isUserLoggedIn()) {
            // Only this logged-out path sets selectedViewHolder, which the download listener later
            // animates.
            selectedViewHolder = viewHolder;
            Helper.startLoginActivity(getActivity(), packItem);
        } else {
            // After the ad, limited-time or limited-date packs use downloadLimitTimePack and every
            // other pack downloads as "free"; no animation starts here before the result.
            new AdManager(getContext(), new AdManager.AdManagerListener() {
                @Override
                public void adClose(boolean hasError, String error) {
                    if (packItem.isLimitTimePack() || packItem.isLimitDatePack()) {
                        startDownloadLimitTimePack(packItem);
                    } else {
                        startDownloadPack(packItem.getPackInappId(), "free", packItem.getPackName(), packItem.getPackVersion());
                    }
                }
            });

        }
    }

    @Override
    public void onButtonPurchaseClick(PurchaseItemViewHolder viewHolder, int position) {
        packPosition = position;
        int realPosition;
        if (mAdapterWithHeader) {
            realPosition = position - 1;
        } else {
            realPosition = position;
        }
        final KeyboardPack packItem = (KeyboardPack) mSelectedPacks.getPacks().get(realPosition);
        // Logged-out users get a dialog; accepting starts login with request code 21, declining
        // does nothing.
        if (!Setting.isUserLoggedIn()) {
            DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    startLoginActivityToPurchasePack(packItem);
                }
            };
            DialogInterface.OnClickListener negative = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            };

            Helper.createLoginDialog(getContext(), positive, negative).DialogShow();
        } else {
            // Logged-in users go straight to the billing flow.
            purchasedPack(packItem);
        }
    }

    /**
     * Requires a price entry for the pack's in-app id with a "type" value, which becomes the
     * product type; the SKU is derived from the in-app id by Helper.convertInAppIdToMatchModel.
     */
    private void purchasedPack(KeyboardPack packItem) {
        Map priceMap = (Map) StoreManager.getInstance(mContext).getAllItemPrice().get(packItem.getPackInappId());
        String sku = Helper.convertInAppIdToMatchModel(packItem.getPackInappId());
        mBillingProvider.getBillingManager().startPurchaseFlow(getActivity(), sku, priceMap.get("type").toString(), null, "billingClientStore");

    }

    private void startLoginActivityToPurchasePack(KeyboardPack packItem) {
        Intent intent = new Intent(getContext(), MainLoginActivity.class);
        intent.putExtra("downloadPack", packItem);
        // Request code 21 makes onActivityResult continue with purchasedPack after a successful
        // login.
        startActivityForResult(intent, 21);
    }


    @Override
    public void onItemClick(int position) {
        if (mSelectedPacks != null) {
            int realPosition;
            if (mAdapterWithHeader) {
                realPosition = position - 1;
            } else {
                realPosition = position;
            }
            // The keyboard is hidden before the detail screen is pushed.
            Utils.hideKeyboardFrom(getActivity());
            final KeyboardPack packItem = (KeyboardPack) mSelectedPacks.getPacks().get(realPosition);
            startPackDetailFragment(packItem.getPackId(), packItem.getPackName());
        }
    }


    @Override
    public void onButtonCrownClick() {
        // The crown button opens the same in-app preview used for unowned packs on restore tab 1.
        showInAppPreview();
    }

    @Override
    public void onItemClick(int rowPosition, int itemPosition) {

    }

    public void showInAppPreview() {
        // Shown with the fragment manager under the tag "InappPreview".
        new InAppPreviewDialog().show(getFragmentManager(), "InappPreview");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            KeyboardPack packItem = (KeyboardPack) data.getSerializableExtra("downloadPack");
            // For a limited-time or limited-date pack, downloadLimitTimePack is used when the
            // profile has no record for it yet; if a record exists it downloads as "limit_time".
            if (packItem.isLimitTimePack() || packItem.isLimitDatePack()) {
                UserProfile userProfile = Setting.getUserProfile();
                if (userProfile.getLimitedTimePack(packItem.getPackInappId()) == null) {
                    startDownloadLimitTimePack(packItem);
                } else {
                    startDownloadPack(packItem.getPackInappId(), "limit_time", packItem.getPackName(), packItem.getPackVersion());
                }
            } else {
                // Any other pack downloads as "purchased".
                startDownloadPack(packItem.getPackInappId(), "purchased", packItem.getPackName(), packItem.getPackVersion());
            }
        } else if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
            KeyboardPack packItem = (KeyboardPack) data.getSerializableExtra("downloadPack");
            // Request code 21 comes from startLoginActivityToPurchasePack and resumes the purchase
            // after login.
            purchasedPack(packItem);
        }
    }
}
