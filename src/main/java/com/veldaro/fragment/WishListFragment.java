/*
 * Shows the signed-in user's store wish list in a RecyclerView and starts each pack's download,
 * purchase or detail view from the adapter's callbacks. onCreateView builds the list from the
 * arguments and from an asynchronous wish-list request, then registers observers on the shared
 * ObservingService that find a pack's visible row by in-app id and update its button or progress.
 * Download requests go through StoreManager with a typed listener, which on success hands the pack
 * to PackDownloadTask or the download queue. Purchase paths may show a subscription ad first and
 * then start the billing flow. onDestroy unregisters the observers and saves the scroll state so a
 * later onCreateView on the same instance can restore it.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldaro.adapter.DefaultPagerAdapter;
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
 * Serves as purchase-button, item-click and purchased-list listener for every
 * StorePackListDataAdapter it creates, so each adapter rebuild must register this fragment again
 * on all three setters.
 */
public class WishListFragment extends Fragment implements PurchaseButtonListener, StoreItemClickListener, StorePackListDataAdapter.PurchasedListListener {

    public static final String TAG_FRAGMENT_STORE_WISH_LIST = "TAG_FRAGMENT_STORE_WISH_LIST";
    private static final String TAG = "StoreWishList";
    /**
     * Backing list for the adapter; it is replaced as a whole by updateWishListData,
     * updateListData and updateRestorePurchaseData, and updateWishListData also uses the identity
     * of the instance to tell whether a response is still current.
     */
    KeyboardPacks mSelectedPacks;
    private KeyboardPacks mNeedUpdatePacks;
    private KeyboardPacks mAllThemeList;
    /**
     * Rebuilt with each data change; observers and listeners reach the current adapter only
     * through this field.
     */
    StorePackListDataAdapter mPackListAdapter;

    public static final String ARG_PARENT = "parent";
    public static final String ARG_NAME = "name";
    public static final String ARG_PACK_LIST = "packList";
    public static final String ARG_PARENT_TAB_POSITION = "ParentTabPosition";
    public static final String PARENT_RESTORE_PURCHASE = "ParentRestorePurchase";
    public static final String ARG_RESTORE_PURCHASE_TAB_INDEX = "restorePurchaseTabIndex";
    public static final String ARG_PACK_ID_LIST = "packIdList";
    public static final String ARG_PACK_INAPP_ID_LIST = "packInappIdList";
    public static final String ARG_FEATURE_BANNER_URL = "featureBannerUrl";

    /**
     * Set in onAttach and never cleared, so asynchronous callbacks that arrive after detach still
     * hold a context.
     */
    private Context mContext;
    String mFeatureBannerUrl;
    /**
     * When true, adapter positions are one greater than indexes in mSelectedPacks, and every click
     * handler and observer shifts by one; onCreateView sets it to false.
     */
    boolean mAdapterWithHeader;
    private TextView mTextViewNoContent;

    private BillingProvider mBillingProvider;

    /**
     * Layout-manager scroll state saved in onDestroy; onCreateView and updateListData restore it
     * onto the list.
     */
    Parcelable mRecyclerViewState;

    private PopupLoading mLoadingIndicator;
    private PopupLoading loadingIndicator;

    /**
     * Read from ARG_RESTORE_PURCHASE_TAB_INDEX; determinedToDownloadPack skips the subscription ad
     * for tabs 1 and 2 when opened from restore purchase.
     */
    private int mRestorePurchaseTabIndex;
    private boolean mShouldOpenRestorePurchasedTab;
    private static final String FILTER_FREE = "free";

    private boolean restorePurchaseFirstTime;
    private KeyboardPacks mPurchasedPacks;

    /**
     * Value of ARG_PARENT; determinedToDownloadPack calls equals on it, so the argument must be
     * present.
     */
    String mParent;

    /**
     * Only read by the download error handlers to stop a button animation; it is skipped when
     * null.
     */
    PurchaseItemViewHolder selectedViewHolder;
    SwipeRefreshLayout swipeRefreshLayout;

    private DefaultPagerAdapter mPagerAdapter;
    private Observer observerSetupViewPager;
    private Observer observerDownloadedUpdatepack;

    RecyclerView mRecyclerViewWishList;

    private int mParentTabPosition;
    boolean statusDownloadAllClick = false;

    public void setShouldOpenRestorePurchasedTab(boolean openFirstTab) {
        mShouldOpenRestorePurchasedTab = openFirstTab;
    }

    /**
     * Set to true in onCreateView and passed to each adapter it builds, which puts the adapter
     * into wish-list mode.
     */
    boolean isWishListPage = false;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opts this fragment into options-menu callbacks, so onCreateOptionsMenu below is called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_store_wish_list, container, false);

        mRecyclerViewWishList = rootView.findViewById(R.id.list_wish_list);
        mTextViewNoContent = rootView.findViewById(R.id.textview_no_content_wish_list);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_wish_list);
        swipeRefreshLayout.setColorSchemeColors(mContext.getResources().getColor(R.color.store_default_color));
        swipeRefreshLayout.setEnabled(true);
        mTextViewNoContent.setVisibility(View.GONE);

        GridLayoutManager layoutManager;
        int gridColumnCount = 1;
        // Tablets get two columns; phones keep one.
        if (Utils.isTablet(getActivity())){
            gridColumnCount = 2;
        }

        if (Utils.isTablet(getActivity())) {
            layoutManager = new GridLayoutManager(getActivity(), gridColumnCount, LinearLayoutManager.VERTICAL, false);
            // Position 0 takes both spans, so on a tablet item 0 fills a row by itself and items 1
            // and 2 share the next row.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 0)
                        return 2;
                    else
                        return 1;
                }
            });
        } else {
            // With one column every item spans 1 by default, so no lookup is needed.
            layoutManager = new GridLayoutManager(getActivity(), gridColumnCount, LinearLayoutManager.VERTICAL, false);
        }

        mRecyclerViewWishList.setLayoutManager(layoutManager);

        Bundle args = getArguments();
        mParent = args.getString(ARG_PARENT);

        // The host activity must implement BillingProvider, or this cast throws
        // ClassCastException; purchasedPack uses it to start billing.
        mBillingProvider = ((BillingProvider) getActivity());

        // Dismissed by the download error listeners.
        mLoadingIndicator = new PopupLoading(mContext);

        // Full store catalog, used below to look up the packs named in the arguments.
        KeyboardPacks packs = StoreManager.getInstance(getContext()).getAllStorePacks();

        new KeyboardPacks();

        // Starts the asynchronous wish-list fetch before the argument branches run; when logged
        // in, updateWishListData swaps mSelectedPacks for a new empty instance, which the branches
        // below then add to.
        processWishList();

        if (args.containsKey(ARG_RESTORE_PURCHASE_TAB_INDEX)) {
            mRestorePurchaseTabIndex = args.getInt(ARG_RESTORE_PURCHASE_TAB_INDEX);
        }

        mFeatureBannerUrl = null;

        if (args.containsKey(ARG_FEATURE_BANNER_URL)) {
            mFeatureBannerUrl = args.getString(ARG_FEATURE_BANNER_URL);
        }

        isWishListPage = true;

        // The three argument keys are checked in this order and only the first one present is
        // used.
        if (getArguments().containsKey(ARG_PACK_ID_LIST)) {
            // Parse string id to integer
            String[] arrPackIdString = args.getString(ARG_PACK_ID_LIST).split(",");
            List<Integer> intList = new ArrayList<>();
            for (int i = 0; i < arrPackIdString.length; i++) {
                // Each comma-separated token must be a plain integer, e.g. "3,7,12" gives [3, 7,
                // 12]; a token such as " 7" makes Integer.valueOf throw NumberFormatException.
                intList.add(Integer.valueOf(arrPackIdString[i]));
            }

            // Filter the pack which is exists in intList
            for (KeyboardPack packItem : packs.getPacks()) {
                if (intList.contains(packItem.getPackId())) {

                    String themeThumbnailUrl = packItem.getTopChartThemeThumbnailUrl();
                    // Packs with no top-chart thumbnail get one from StoreManager by pack id
                    // before they are shown.
                    if (themeThumbnailUrl == null || themeThumbnailUrl.equals("")) {
                        packItem.setTopChartThemeThumbnailUrl(StoreManager.getInstance(mContext).getThemeThumbnailUrl(packItem.getPackId()));
                    }

                    mSelectedPacks.addPack(packItem);
                    // Stops scanning once every requested id is matched; with duplicate ids such
                    // as "3,3" the count of 2 is never reached, so the whole catalog is scanned.
                    if (mSelectedPacks.getPacks().size() == intList.size()) {
                        break;
                    }
                }
            }

        } else if (getArguments().containsKey(ARG_PACK_INAPP_ID_LIST)) {
            // Same filtering as above, but matched on the pack's in-app id string instead of its
            // numeric id.
            ArrayList<String> packIdList = args.getStringArrayList(ARG_PACK_INAPP_ID_LIST);

            // Filter the pack which is exists in packIdList
            for (KeyboardPack packItem : packs.getPacks()) {
                if (packIdList.contains(packItem.getPackInappId())) {

                    String themeThumbnailUrl = packItem.getTopChartThemeThumbnailUrl();
                    if (themeThumbnailUrl == null || themeThumbnailUrl.equals("")) {
                        packItem.setTopChartThemeThumbnailUrl(StoreManager.getInstance(mContext).getThemeThumbnailUrl(packItem.getPackId()));
                    }

                    mSelectedPacks.addPack(packItem);
                    if (mSelectedPacks.getPacks().size() == packIdList.size()) {
                        break;
                    }
                }
            }

        } else if (getArguments().containsKey(ARG_PACK_LIST)) {
            // Uses the serialized list only while the current list is empty, so packs already
            // added are not replaced.
            if (mSelectedPacks != null && mSelectedPacks.getPacks().size() == 0) {
                mSelectedPacks = (KeyboardPacks) args.getSerializable(ARG_PACK_LIST);

                for (KeyboardPack kp : packs.getPacks()) {
                    for (KeyboardPack selectedKP : mSelectedPacks.getPacks()) {
                        // The catalog copy's thumbnail is checked, but the URL is written onto the
                        // passed-in copy that the adapter will show.
                        if (selectedKP.getPackInappId().equals(kp.getPackInappId())) {
                            String themeThumbnailUrl = kp.getTopChartThemeThumbnailUrl();
                            if (themeThumbnailUrl == null || themeThumbnailUrl.equals("")) {
                                selectedKP.setTopChartThemeThumbnailUrl(StoreManager.getInstance(mContext).getThemeThumbnailUrl(kp.getPackId()));
                            }
                        }
                    }
                }
            }
        }

        mAdapterWithHeader = false;

        // No adapter is set while mSelectedPacks is null; the observers below check for that.
        if (mSelectedPacks != null) {
            mRecyclerViewWishList.setVisibility(View.VISIBLE);
            mPackListAdapter = new StorePackListDataAdapter(mContext, mSelectedPacks, mAdapterWithHeader, mFeatureBannerUrl, isWishListPage);

            mPackListAdapter.setPurchaseButtonListener(this);
            mPackListAdapter.setPurchasedListListener(this);
            mPackListAdapter.setStoreItemClickListener(this);

            mRecyclerViewWishList.setAdapter(mPackListAdapter);
        }

        // Pull-to-refresh reloads with a null page name, so the size notification is posted; the
        // spinner is hidden right away rather than when the response arrives.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                updateWishListData(null);
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        // Unregisters the observers from any earlier onCreateView on this instance before the
        // fields are replaced, so each key holds only one observer from this fragment.
        removeAllObserver();

        // Payload is a HashMap with "progress" and "packInappId"; progress goes through toString
        // so both Integer and String values parse.
        observerPackDownloadProgress = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (mSelectedPacks != null) {

                    HashMap<String, Object> mapData = (HashMap<String, Object>) arg;

                    int progress = Integer.valueOf(mapData.get("progress").toString());
                    String packInappId = mapData.get("packInappId").toString();

                    int position = getPackPosition(packInappId);
                    if (position != -1) {

                        // Converts the list index into an adapter position when a header row is
                        // present.
                        if (mAdapterWithHeader) {
                            position += 1;
                        }

                        // Returns null for rows not on screen, so progress for off-screen packs is
                        // not drawn here.
                        StorePackListDataAdapter.ItemViewHolder vh = (StorePackListDataAdapter.ItemViewHolder) mRecyclerViewWishList.findViewHolderForAdapterPosition(position);
                        if (vh != null) {
                            vh.updateDownloadProgress(progress);
                        }
                    }
                }

            }
        };

        // Payload is the pack's in-app id; the visible row is put into button state 4 and its
        // animation is started.
        observerStartButtonProgressAnimate = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                if (mSelectedPacks != null) {
                    String packInappId = (String) o;

                    int position = getPackPosition(packInappId);
                    if (position != -1) {

                        if (mAdapterWithHeader) {
                            position += 1;
                        }

                        StorePackListDataAdapter.ItemViewHolder vh = (StorePackListDataAdapter.ItemViewHolder) mRecyclerViewWishList.findViewHolderForAdapterPosition(position);
                        if (vh != null) {
                            Log.d("ProgressAnimate", packInappId);
                            vh.setButtonPurchaseState(4);
                            vh.startButtonAnimation();
                        }
                    }
                }
            }
        };

        // Guards on a set adapter instead of on mSelectedPacks; a null payload is ignored.
        observerPackStartDownload = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                if (mRecyclerViewWishList != null && mRecyclerViewWishList.getAdapter() != null) {

                    if (o == null) {
                        return;
                    }

                    String packInappId = o.toString();
                    int position = getPackPosition(packInappId);
                    if (position != -1) {

                        if (mAdapterWithHeader) {
                            position += 1;
                        }

                        StorePackListDataAdapter.ItemViewHolder vh = (StorePackListDataAdapter.ItemViewHolder) mRecyclerViewWishList.findViewHolderForAdapterPosition(position);
                        if (vh != null) {
                            vh.startButtonAnimation();
                        }
                    }
                }
            }
        };

        // Payload is either a List of in-app ids or a KeyboardPacks, and the two overloads of
        // updateRestorePurchaseData handle them.
        observerRestorePurchaseCompleted = new Observer() {
            @Override
            public void update(Observable observable, Object o) {

                if (mRecyclerViewWishList == null || mRecyclerViewWishList.getAdapter() == null) {
                    return;
                }

                // Only the restore-purchase parent on tab 1 rebuilds its data; any other parent
                // just rebinds the rows it has.
                if ((getArguments().getString(ARG_PARENT)).equals(PARENT_RESTORE_PURCHASE)) {

                    if (getArguments().containsKey(ARG_RESTORE_PURCHASE_TAB_INDEX)) {
                        int tabIndex = getArguments().getInt(ARG_RESTORE_PURCHASE_TAB_INDEX);

                        if (tabIndex == 1) {
                            if (o instanceof List) {
                                List<String> packList = (List<String>) o;
                                updateRestorePurchaseData(packList);
                            } else {
                                updateRestorePurchaseData((KeyboardPacks) o);
                            }
                        }
                    }
                } else {
                    mRecyclerViewWishList.getAdapter().notifyDataSetChanged();
                }
            }
        };

        observerValidateSubscriptionSuccess = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                // The payload must be a Boolean; a null payload throws on unboxing.
                boolean success = (Boolean) o;

                if (success) {
                    mPackListAdapter.updateSubscriptionPremiumUI();

                    // Clears the pack position recorded by the last click once subscription
                    // validation succeeds and a download row was remembered.
                    if (packPosition != -1 && tempViewHolder != null) {
                        packPosition = -1;
                    }
                }
            }
        };

        // After login, non-restore lists rebind so ownership and price states are redrawn.
        mObserverLoginSuccess = new Observer() {
            @Override
            public void update(Observable observable, Object arg) {
                if (mRecyclerViewWishList != null && mRecyclerViewWishList.getAdapter() != null && !getArguments().getString(ARG_PARENT).equals(PARENT_RESTORE_PURCHASE)) {
                    mRecyclerViewWishList.getAdapter().notifyDataSetChanged();
                }
            }
        };

        // Payload is the in-app id of the finished pack; it is dropped from the adapter's
        // download-all list after the downloaded flags are refreshed.
        mObserverDownloadCompleted = new Observer() {
            @Override
            public void update(Observable observable, Object arg) {
                if (mPackListAdapter != null) {
                    mPackListAdapter.updatePackDownloaded();

                    String packInAppId = (String) arg;
                    mPackListAdapter.removeItemDownloadAll(packInAppId);
                }
            }
        };

        // String.valueOf turns a null payload into "null", which is not empty, so
        // updateWishListData then skips the size notification.
        mObserverReloadWishListData = new Observer() {
            @Override
            public void update(Observable observable, Object arg) {
                String pageName = String.valueOf(arg);
                updateWishListData(pageName);
            }
        };

        mObserverUpdateProcessWishList = new Observer() {
            @Override
            public void update(Observable observable, Object arg) {
                processWishList();
            }
        };

        // These keys must match the ones in removeAllObserver, or observers stay registered after
        // onDestroy.
        ObservingService observingService = ObservingService.defaultService();
        observingService.addObserver("pack_download_start_animate", observerStartButtonProgressAnimate);
        observingService.addObserver("pack_download_update_progress", observerPackDownloadProgress);
        observingService.addObserver("pack_start_download", observerPackStartDownload);
        observingService.addObserver("restore_purchased_completed", observerRestorePurchaseCompleted);
        observingService.addObserver("validate_subscription", observerValidateSubscriptionSuccess);
        observingService.addObserver("OBSERVING_LOGIN_SUCCESS", mObserverLoginSuccess);
        observingService.addObserver("pack_download_completed", mObserverDownloadCompleted);
        observingService.addObserver("observing_reload_wish_list_data", mObserverReloadWishListData);
        observingService.addObserver("OBSERVING_UPDATE_PROCESS_WISH_LIST", mObserverUpdateProcessWishList);

        // Marks packs that are already downloaded on the adapter created above.
        if (mSelectedPacks != null) {
            mPackListAdapter.updatePackDownloaded();
        }

        if (mRecyclerViewState != null) {
            // Restores the scroll position saved by onDestroy when this instance builds its view
            // again.
            mRecyclerViewWishList.getLayoutManager().onRestoreInstanceState(mRecyclerViewState);
        }

        return rootView;
    }

    /**
     * Called from onCreateView and from the OBSERVING_UPDATE_PROCESS_WISH_LIST observer; it uses
     * views from onCreateView, so it needs a created view.
     */
    public void processWishList() {
        if (Setting.isUserLoggedIn()) {
            mTextViewNoContent.setVisibility(View.GONE);
            updateWishListData(null);
        } else {
            mTextViewNoContent.setVisibility(View.VISIBLE);
            // Pull-to-refresh is turned off for logged-out users; nothing here turns it back on,
            // and the empty-list branch of updateWishListData turns it off as well.
            swipeRefreshLayout.setEnabled(false);
            mTextViewNoContent.setText(getString(R.string.text_no_wish_list_available_login));
        }
    }

    /**
     * Returns 0 before any list exists instead of failing.
     */
    public int getWishlistCount() {
        if (mSelectedPacks != null && mSelectedPacks.getPacks() != null) {
            return mSelectedPacks.getPacks().size();
        } else {
            return 0;
        }
    }

    /**
     * Static, so it is shared by every instance and outlives this fragment.
     */
    public static ArrayList<Integer> newlyWishList = new ArrayList<>();

    public static void addNewlyWishList(int packId) {
        newlyWishList.add(packId);
    }

    public static void removeNewlyWishList(int index) {
        // Because the parameter is a primitive int, this calls List.remove(int) and removes by
        // position: with [5, 9], removeNewlyWishList(1) leaves [5].
        newlyWishList.remove(index);
    }

    public static void clearNewlyWishList() {
        newlyWishList.clear();
    }

    /**
     * pageName only decides whether the non-empty branch posts the size notification: null or ""
     * posts it, any other value does not.
     */
    public void updateWishListData(String pageName) {
        final KeyboardPacks previousPacks = mSelectedPacks;
        final KeyboardPacks requestPacks = new KeyboardPacks();
        // The new instance acts as a request token: a later call or a restore path replaces
        // mSelectedPacks, and this response is then ignored.
        mSelectedPacks = requestPacks;
        StoreManager.getInstance(getContext()).getWishList(new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object obj) {
                // Drops a stale response, e.g. when pull-to-refresh starts a second request before
                // the first one returns.
                if (mSelectedPacks != requestPacks) {
                    return;
                }
                KeyboardPacks packs =  (KeyboardPacks) obj;
                for (int i = 0; i < packs.getPacks().size(); i++) {
                    KeyboardPack kp = packs.getPacks().get(i);
                    // Packs are added to the token instance, so anything the argument branches of
                    // onCreateView put into it is kept and the fetched packs follow it.
                    mSelectedPacks.addPack(kp);
                }
                    if (mSelectedPacks.getPacks().size() > 0) {
                        mTextViewNoContent.setVisibility(View.GONE);
                        mRecyclerViewWishList.setVisibility(View.VISIBLE);

                        // Built with a fixed header flag of false, no banner and wish-list mode,
                        // not with the fields used by updateListData.
                        mPackListAdapter = new StorePackListDataAdapter(mContext, mSelectedPacks, false, null, true);

                        mPackListAdapter.setPurchaseButtonListener(WishListFragment.this);
                        mPackListAdapter.setPurchasedListListener(WishListFragment.this);
                        mPackListAdapter.setStoreItemClickListener(WishListFragment.this);

                        mRecyclerViewWishList.setAdapter(mPackListAdapter);
                        mPackListAdapter.notifyDataSetChanged();
                        if (pageName == null || pageName.equals("")) {
                            ObservingService.defaultService().postNotification("observing_update_wish_list_size",
                                    mSelectedPacks.getPacks().size());
                        }
                    } else {
                        mTextViewNoContent.setVisibility(View.VISIBLE);
                        mRecyclerViewWishList.setVisibility(View.GONE);

                        mPackListAdapter = new StorePackListDataAdapter(mContext, mSelectedPacks, false, null, true);

                        mPackListAdapter.setPurchaseButtonListener(WishListFragment.this);
                        mPackListAdapter.setPurchasedListListener(WishListFragment.this);
                        mPackListAdapter.setStoreItemClickListener(WishListFragment.this);

                        mRecyclerViewWishList.setAdapter(mPackListAdapter);
                        mPackListAdapter.notifyDataSetChanged();
                        swipeRefreshLayout.setEnabled(false);
                        mTextViewNoContent.setText(mContext.getString(R.string.text_no_wish_list_available));
                        // The empty branch always posts 0, whatever pageName is.
                        ObservingService.defaultService().postNotification("observing_update_wish_list_size",
                                0);
                    }

            }

            @Override
            public void onError(APIError error) {
                // On failure the list shown before the request is put back, but only if no newer
                // request or restore has replaced the token since.
                if (mSelectedPacks == requestPacks && previousPacks != null) {
                    updateListData(previousPacks);
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Observers are unregistered here so the singleton service stops calling into this
        // fragment.
        removeAllObserver();

        if (mRecyclerViewWishList != null) {
            // Saved now so that onCreateView or updateListData can restore it later on this same
            // instance.
            mRecyclerViewState = mRecyclerViewWishList.getLayoutManager().onSaveInstanceState();
        }
    }

    /**
     * Also called at the start of onCreateView; each key and field must match the addObserver
     * calls there.
     */
    public void removeAllObserver() {
        ObservingService observingService = ObservingService.defaultService();
        observingService.removeObserver("pack_download_start_animate", observerStartButtonProgressAnimate);
        observingService.removeObserver("pack_download_update_progress", observerPackDownloadProgress);
        observingService.removeObserver("pack_start_download", observerPackStartDownload);
        observingService.removeObserver("restore_purchased_completed", observerRestorePurchaseCompleted);
        observingService.removeObserver("validate_subscription", observerValidateSubscriptionSuccess);
        observingService.removeObserver("OBSERVING_LOGIN_SUCCESS", mObserverLoginSuccess);
        observingService.removeObserver("pack_download_completed", mObserverDownloadCompleted);
        observingService.removeObserver("observing_reload_wish_list_data", mObserverReloadWishListData);
        observingService.removeObserver("OBSERVING_UPDATE_PROCESS_WISH_LIST", mObserverUpdateProcessWishList);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Opens the detail screen as a child in the wish-list container and records it on
     * StoreFragmentBackStackNavigation; the host activity must be a StoreActivity for the
     * tab-layout call after it.
     */
    public void startPackDetailFragment(int packId, String packName) {
        // Start PackDetailFragment as child with tag and add transaction to backstack
        Bundle args = new Bundle();
        args.putString(ARG_NAME, packName);
        args.putInt("packId", packId);
        args.putInt("parentTabPosition", mParentTabPosition);

        PackDetailFragment fragment = new PackDetailFragment();
        fragment.setArguments(args);

        StoreFragmentBackStackNavigation
                .getInstance()
                .pushFragmentTagStack(getActivity(), 2, "", fragment,
                        R.id.layout_root_store_wish_list, packName);

        ((StoreActivity) getActivity()).handleTabLayout();
    }

    /**
     * Replaces the list and rebuilds the adapter with the current header, banner and wish-list
     * settings; if no view exists yet only the field changes.
     */
    public void updateListData(KeyboardPacks arrayListResult) {
        mSelectedPacks = arrayListResult;

        if (mRecyclerViewWishList != null) {
            mPackListAdapter = new StorePackListDataAdapter(mContext, mSelectedPacks, mAdapterWithHeader, mFeatureBannerUrl, isWishListPage);
            mPackListAdapter.setPurchaseButtonListener(this);
            mPackListAdapter.setPurchasedListListener(this);
            mPackListAdapter.setStoreItemClickListener(this);
            mRecyclerViewWishList.setAdapter(mPackListAdapter);

            // Restore last recyclerview state
            if (mRecyclerViewState != null) {
                // The saved state is used once and then cleared, so later rebuilds do not jump
                // back to an old scroll position.
                mRecyclerViewWishList.getLayoutManager().onRestoreInstanceState(mRecyclerViewState);
                mRecyclerViewState = null;
            }
        }
    }

    /**
     * Rebuilds the list from the catalog packs whose in-app ids appear in packIdList; ids with no
     * catalog match are skipped.
     */
    public void updateRestorePurchaseData(List<String> packIdList) {
        KeyboardPacks packs = StoreManager.getInstance(mContext).getAllStorePacks();

        mSelectedPacks = new KeyboardPacks();

        for (KeyboardPack packItem : packs.getPacks()) {
            if (packIdList.contains(packItem.getPackInappId())) {
                mSelectedPacks.addPack(packItem);
                // Early exit when all ids are found; e.g. a list of two distinct ids stops right
                // after the second match.
                if (mSelectedPacks.getPacks().size() == packIdList.size()) {
                    break;
                }
            }
        }

        updateListData(mSelectedPacks);
    }

    public void updateRestorePurchaseData(KeyboardPacks purchasedPacks) {
        updateListData(purchasedPacks);
    }

    /**
     * Adapter position of the last button click; it starts at 0, and the validate_subscription
     * observer resets it to -1.
     */
    private int packPosition;
    /**
     * Row of the last download click; the validate_subscription observer checks it.
     */
    private PurchaseItemViewHolder tempViewHolder;

    // indexOf calls the probe's equals with each pack, matching by in-app id
    private int getPackPosition(final String packInappId) {
        return mSelectedPacks.getPacks().indexOf(new Object() {
            @Override
            public boolean equals(Object obj) {
                KeyboardPack keyboardPack = (KeyboardPack) obj;
                return keyboardPack.getPackInappId().equals(packInappId);
            }
        });
    }
    
    /**
     * Starts with type "subscription"; an active unlimited crafter subscription downloading a
     * non-crafter pack sends "purchased" instead, while a crafter pack keeps "subscription".
     */
    public void startDownloadPackWithShouldLogSubscription(KeyboardPack packItem) {

        String downloadType = "subscription";

        if (StoreManager.isUserSubscriptionCrafterUnlimitedActive()) {
            if (!packItem.isCrafterPack()) {
                downloadType = "purchased";
            }
        }

        startDownloadPack(packItem.getPackInappId(), downloadType, packItem.getPackName(), packItem.getPackVersion());
    }

    /**
     * The pack's name and version travel in the listener, which starts the local download once the
     * server accepts the request.
     */
    public void startDownloadPack(final String packInAppId, String downloadType, final String packName, final String packVersion) {
        StoreManager.getInstance(mContext).downloadPack(packInAppId, downloadType, downloadListener(packInAppId, packName, packVersion, downloadType));
        Log.d("downloadAllStart", packName + packInAppId);
    }

    public void startDownloadLimitTimePack(final KeyboardPack keyboardPack) {
        // Uses the limited-time endpoint, which takes no type argument; the listener is tagged
        // "limit_time", so the subscription-profile update is skipped.
        StoreManager.getInstance(mContext).downloadLimitTimePack(keyboardPack.getPackInappId(), downloadListener(keyboardPack.getPackInappId(), keyboardPack.getPackName(), keyboardPack.getPackVersion(), "limit_time"));
    }

    /**
     * Listener for download-all requests: success puts the pack on the shared DownloadQueueManager
     * instead of starting its own PackDownloadTask.
     */
    public StoreManager.APIManagerListener downloadAllListener(final String packInAppId, final String packName, final String packVersion, final String downloadType) {
        return new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object obj) {
                Log.d("downloadListener", packName);
                // Only subscription downloads are recorded on the user profile, and only when a
                // profile exists.
                if (downloadType.equals("subscription")) {
                    UserProfile userProfile = Setting.getUserProfile();
                    if (userProfile != null) {
                        userProfile.addSubscriptionDownloadPack(packInAppId);
                    }
                }

                if (mContext != null) {
                    DownloadQueueManager.getInstance().addQueueDownload(mContext, packInAppId, packName, packVersion);
                }
            }

            @Override
            public void onError(APIError error) {
                // Removes the pack from the adapter's download-all list that
                // startDownloadAllProcessForPackPack added it to.
                mPackListAdapter.removeItemDownloadAll(packInAppId);
                if(selectedViewHolder!=null)
                    selectedViewHolder.stopButtonAnimation();

                mLoadingIndicator.dismiss();
                // The text is read through mContext, which stays set after detach.
                Toast.makeText(mContext, mContext.getString(R.string.error_cannot_download), Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Listener for single-pack requests; success starts a PackDownloadTask for the pack.
     */
    public StoreManager.APIManagerListener downloadListener(final String packInAppId, final String packName, final String packVersion, final String downloadType) {
        return new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object obj) {
                Log.d("downloadListener", packName);
                if (downloadType.equals("subscription")) {
                    UserProfile userProfile = Setting.getUserProfile();
                    if (userProfile != null) {
                        userProfile.addSubscriptionDownloadPack(packInAppId);
                    }
                }

                if (mContext != null) {
                    // The mContext check runs, but the task is given getContext(), which is null
                    // once the fragment is detached.
                    new PackDownloadTask(getContext(), packInAppId, packName, packVersion).execute("");
                }
            }

            @Override
            public void onError(APIError error) {
                if(selectedViewHolder!=null)
                selectedViewHolder.stopButtonAnimation();

                mLoadingIndicator.dismiss();
                Toast.makeText(mContext, mContext.getString(R.string.error_cannot_download), Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    public void onButtonBrowseClick(PurchaseItemViewHolder viewHolder, int position) {
        Log.d(TAG, "onButtonBrowseClick at position " + position);
        packPosition = position;
        if (mAdapterWithHeader) {
            position -= 1;
        }

        // The position is an index into mSelectedPacks once the header shift above has been
        // applied.
        KeyboardPack packItem = mSelectedPacks.getPacks().get(position);
        ObservingService.defaultService().postNotification("observingBrowsePack", packItem.getPackId());
        Intent intent = new Intent(getContext(), ThemePackActivity.class);
        intent.putExtra("selectedPackId", packItem.getPackId());
        // Starts the activity in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);

    }

    @Override
    public void downloadPackCompleted() {

    }

    @Override
    public void onButtonDownloadAllClicked() {

    }

    @Override
    public void onItemClick(int rowPosition, int itemPosition) {

    }

    /**
     * Picks a download type from the pack's kind and the user's ownership and subscription state;
     * logged-out users get the login dialog.
     */
    @Override
    public void onButtonDownloadClick(final PurchaseItemViewHolder viewHolder, int position) {
        Log.d(TAG, "onButtonDownloadClick at position " + position);
        packPosition = position;
        if (mAdapterWithHeader) {
            position -= 1;
        }

        tempViewHolder = viewHolder;
        KeyboardPack packItem = mSelectedPacks.getPacks().get(position);
        if (Setting.isUserLoggedIn()) {

            // Pack id 0 is copied from bundled assets with no server request, and progress is then
            // set to 100 straight away.
            if (packItem.getPackId() == 0) {
                viewHolder.startButtonAnimation();
                Helper.copyBundleAssetToStorage(getContext());
                viewHolder.updateDownloadProgress(100);
            } else {

                if (packItem.isLimitTimePack() || packItem.isLimitDatePack()) {
                    determinedToDownloadPack(packItem, "limit_time", viewHolder);
                } else if (Setting.getUserProfile().getLimitedTimePack(packItem.getPackInappId()) != null) {
                    determinedToDownloadPack(packItem, "limit_time", viewHolder);
                } else {
                    // Free packs, and packs the user already owns for free, use type "free".
                    if (packItem.isFreePack() || StoreManager.getInstance(getContext()).isUserOwnFreePack(packItem.getPackInappId())) {
                        determinedToDownloadPack(packItem, FILTER_FREE, viewHolder);
                    } else {
                        // Paid packs animate right away and download with no ad; active
                        // subscribers go through the subscription check, everyone else uses
                        // "purchased".
                        viewHolder.startButtonAnimation();

                        if (StoreManager.isUserSubscriptionActive()) {
                            startDownloadPackWithShouldLogSubscription(packItem);
                        } else {
                            startDownloadPack(packItem.getPackInappId(), "purchased", packItem.getPackName(),  packItem.getPackVersion());
                        }
                    }
                }
            }
        } else {
            // Login dialog with request code 18, which onActivityResult treats as a download.
            showLoginDialog(packItem, 18);
        }

    }

    @Override
    public void onButtonFreeClick(PurchaseItemViewHolder viewHolder, int position) {
        Log.d(TAG, "onButtonFreeClick at position " + position);
        packPosition = position;
        if (mAdapterWithHeader) {
            position -= 1;
        }

        KeyboardPack packItem = mSelectedPacks.getPacks().get(position);
        if (Setting.isUserLoggedIn()) {
            determinedToDownloadFreePack(packItem);
        } else {
            showLoginDialog(packItem, 18);
        }
    }

    @Override
    public void onButtonPurchaseClick(PurchaseItemViewHolder holder, int position) {
        packPosition = position;
        if (mAdapterWithHeader) {
            position -= 1;
        }

        Log.d(TAG, "onButtonPurchaseClick at position " + position);
        KeyboardPack packItem = mSelectedPacks.getPacks().get(position);

        if (Setting.isUserLoggedIn()) {
            // Purchase path: logged-in users go to determinedToPurchasePack; others get the login
            // dialog with request code 21.
            determinedToPurchasePack(packItem);
        } else {
            showLoginDialog(packItem, 21);
        }
    }

    /**
     * Reads type, micro price and currency for the pack's purchase in-app id from StoreManager's
     * price map and passes them to the billing flow.
     */
    private void purchasedPack(KeyboardPack packItem) {

        Map itemPriceMap = StoreManager.getInstance(getContext()).getAllItemPrice();
        // The price map is keyed by getPurchasePackInAppId, while the billing flow below is given
        // getPackInappId and the consumable id.
        Map selectedItem = (Map) itemPriceMap.get(packItem.getPurchasePackInAppId());
        String type = selectedItem.get("type").toString();
        double price = Utils.convertMacroPriceToDouble((Long) selectedItem.get("price_macro"));
        String priceCurrencyCode = selectedItem.get("currency_code").toString();

        /* Launch the in-app purchase flow */
        mBillingProvider.getBillingManager().startPurchaseThemePackFlow(getActivity(), packItem.getPackInappId(), packItem.getPackInAppIdConsumable(), price, priceCurrencyCode, type, "billingClientStore");
    }

    /**
     * Login screen started through the fragment with request code 21, with the pack passed as the
     * downloadPack extra.
     */
    private void startLoginActivityToPurchasePack(KeyboardPack packItem) {
        Intent intent = new Intent(getContext(), MainLoginActivity.class);
        intent.putExtra("downloadPack", packItem);
        startActivityForResult(intent, 21);
    }

    /**
     * Opens the pack's detail screen; clicks are ignored while no list is loaded.
     */
    @Override
    public void onItemClick(int position) {
        if(mSelectedPacks!=null) {
            if (mAdapterWithHeader) {
                position -= 1;
            }
            // Hides the soft keyboard before the detail screen opens.
            Utils.hideKeyboardFrom(getActivity());

            KeyboardPack packItem = mSelectedPacks.getPacks().get(position);

            startPackDetailFragment(packItem.getPackId(), packItem.getPackName());
        }
    }

    @Override
    public void onButtonCrownClick() {
        showInAppPreview();
    }

    /**
     * Subscribers go straight to handlePurchaseFlow; other users may first see a subscription ad,
     * and handlePurchaseFlow runs after it closes.
     */
    private void determinedToPurchasePack(final KeyboardPack packItem) {
        if (StoreManager.isUserSubscriptionActive()) {
            handlePurchaseFlow(packItem);
        } else {
            // When the promo offer applies, an ad is shown every time, using the AdManager
            // constructor that takes the extra true flag.
            if (StoreManager.getInstance(getContext()).shouldActivateBubblePromoOffer()) {
                new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, true, new AdManager.AdManagerListener() {
                    @Override
                    public void adClose(boolean completed, String source) {
                        handlePurchaseFlow(packItem);
                    }
                });
            } else if (AppPreferences.defaultPreferences().getBoolean("KeyStatusOpenSubscriptionFirstTime", false)) {
                // After the first-time flag is set and there is no promo offer, billing starts
                // with no ad.
                purchasedPack(packItem);
            } else {
                // The flag is saved before the ad opens, so only the first purchase attempt shows
                // this ad.
                AppPreferences.defaultPreferences().setBoolean("KeyStatusOpenSubscriptionFirstTime",true);
                new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, new AdManager.AdManagerListener() {
                    @Override
                    public void adClose(boolean completed, String source) {
                        handlePurchaseFlow(packItem);
                    }
                });
            }
        }
    }

    private void handlePurchaseFlow(final KeyboardPack packItem) {
        // Subscription state is checked again because the user may have subscribed from the ad
        // that was just closed.
        if (StoreManager.isUserSubscriptionActive()) {
            if (packItem.isLimitTimePack() || packItem.isLimitDatePack()) {
                startDownloadLimitTimePack(packItem);
            } else {
                // A crafter pack is downloaded as a subscription pack only when the subscription
                // product id ends in ".subscription10" or ".subscription9"; otherwise it goes to
                // billing.
                if (packItem.isCrafterPack() && (Setting.getUserProfile().getSubscriptionDetail().getSubscriptionProductId().endsWith(".subscription10") || Setting.getUserProfile().getSubscriptionDetail().getSubscriptionProductId().endsWith(".subscription9"))) {
                    startDownloadPack(packItem.getPackInappId(), "subscription", packItem.getPackName(), packItem.getPackVersion());
                } else {
                    purchasedPack(packItem);
                }
            }
        } else {
            purchasedPack(packItem);
        }
    }

    /**
     * Non-subscribers see a subscription ad before the free download starts, whether or not it was
     * completed.
     */
    private void determinedToDownloadFreePack(final KeyboardPack packItem) {
        if (StoreManager.isUserSubscriptionActive()) {
            downloadFreePack(packItem);
        } else {
            new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, new AdManager.AdManagerListener() {
                @Override
                public void adClose(boolean completed, String source) {
                    downloadFreePack(packItem);
                }
            });

        }

    }

    /**
     * Limited packs go to the limited-time endpoint, all others are requested with type "free".
     */
    final void downloadFreePack(KeyboardPack packItem) {
        if (packItem.isLimitTimePack() || packItem.isLimitDatePack()) {
            startDownloadLimitTimePack(packItem);
        } else {
            startDownloadPack(packItem.getPackInappId(), FILTER_FREE, packItem.getPackName(), packItem.getPackVersion());
        }
    }

    /**
     * viewHolder may be null when called from onActivityResult; the button animation is then
     * skipped.
     */
    private void determinedToDownloadPack(final KeyboardPack packItem, final String downloadType, final PurchaseItemViewHolder viewHolder) {
        boolean isOpenedFromRestorePurchase = mParent.equals(PARENT_RESTORE_PURCHASE);

        boolean shouldShowInAppAdd = false;
        if (isOpenedFromRestorePurchase) {
            // Restore-purchase tabs 1 and 2 skip the ad; any other parent or tab shows it to
            // non-subscribers.
            shouldShowInAppAdd = (mRestorePurchaseTabIndex == 1 || mRestorePurchaseTabIndex == 2);
        }


        // The animation and request wait for the ad to close, so the row does not animate while
        // the ad is open.
        if (!StoreManager.isUserSubscriptionActive() && !shouldShowInAppAdd) {
            new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, new AdManager.AdManagerListener() {
                @Override
                public void adClose(boolean completed, String source) {
                    if (viewHolder != null) {
                        viewHolder.startButtonAnimation();
                    }
                    startDownloadPack(packItem.getPackInappId(), downloadType, packItem.getPackName(), packItem.getPackVersion());
                }
            });
        } else {
            if (viewHolder != null) {
                viewHolder.startButtonAnimation();
            }
            startDownloadPack(packItem.getPackInappId(), downloadType, packItem.getPackName(), packItem.getPackVersion());
        }

    }

    public void showInAppPreview() {
        // Uses getFragmentManager, the manager this fragment belongs to, and the tag
        // "InappPreview".
        new InAppPreviewDialog().show(getFragmentManager(), "InappPreview");
    }

    /**
     * Positive button opens the login screen through the host activity with the given request code
     * and the pack as the downloadPack extra; the negative button only closes the dialog.
     */
    private void showLoginDialog(final KeyboardPack packItem, final int requestCode) {
        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getContext(), MainLoginActivity.class);
                intent.putExtra("downloadPack", packItem);
                getActivity().startActivityForResult(intent, requestCode);
            }
        };

        DialogInterface.OnClickListener negativeClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        Helper.createLoginDialog(getContext(), positiveClickListener, negativeClickListener).DialogShow();
    }

    /**
     * Created in onCreateView and unregistered in removeAllObserver; all are null until the first
     * onCreateView.
     */
    Observer observerStartButtonProgressAnimate, observerPackDownloadProgress, observerPackStartDownload, observerRestorePurchaseCompleted, observerValidateSubscriptionSuccess, mObserverLoginSuccess, mObserverDownloadCompleted, mObserverReloadWishListData, mObserverUpdateProcessWishList;

    @Override
    public void startDownloadAllProcessForPackPack(StorePackListDataAdapter.ItemViewHolder viewHolder, KeyboardPack packItem, String downloadType) {
        mPackListAdapter.addItemListDownloadAll(packItem.getPackInappId());
        StoreManager.getInstance(mContext).downloadPack(packItem.getPackInappId(), downloadType, downloadAllListener(packItem.getPackInappId(), packItem.getPackName(), packItem.getPackVersion(), downloadType));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 18 comes from the download and free buttons; isUserOwnPack returns -1, 0 or
        // 1, and -1 does nothing.
        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            KeyboardPack packItem = (KeyboardPack) data.getSerializableExtra("downloadPack");

            final int userOwnPack = StoreManager.isUserOwnPack(packItem);

            if (userOwnPack == -1) {
                // Do Nothing
            } else if (userOwnPack == 0) {

                // Not owned: limited and free packs go through the free-download path, all others
                // go to purchase.
                if (packItem.isLimitTimePack() || packItem.isLimitDatePack() || packItem.isFreePack()) {
                    determinedToDownloadFreePack(packItem);
                } else {
                    determinedToPurchasePack(packItem);
                }

            } else if (userOwnPack == 1){

                // Owned: the download type follows the same order as onButtonDownloadClick,
                // without a row to animate.
                if (packItem.isLimitTimePack() || packItem.isLimitDatePack()) {
                    determinedToDownloadPack(packItem, "limit_time", null);
                } else {

                    if (packItem.isFreePack()) {
                        determinedToDownloadPack(packItem, FILTER_FREE, null);
                    } else {
                        if (StoreManager.isUserSubscriptionActive()) {
                            startDownloadPackWithShouldLogSubscription(packItem);
                        } else {
                            startDownloadPack(packItem.getPackInappId(), "purchased", packItem.getPackName(), packItem.getPackVersion());
                        }
                    }
                }
            }
        } else if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
            // Request code 21 comes from the purchase paths: not owned goes to purchase, owned
            // downloads only non-limited, non-free packs, and other owned packs do nothing.
            KeyboardPack packItem = (KeyboardPack) data.getSerializableExtra("downloadPack");
            final int userOwnPack = StoreManager.isUserOwnPack(packItem);
            if (userOwnPack == -1) {
                // Do Nothing
            } else if (userOwnPack == 0) {
                determinedToPurchasePack(packItem);
            } else if (userOwnPack == 1){
                if (!packItem.isLimitTimePack() && !packItem.isLimitDatePack()) {

                    if (!packItem.isFreePack()) {
                        if (StoreManager.isUserSubscriptionActive()) {
                            startDownloadPackWithShouldLogSubscription(packItem);
                        } else {
                            startDownloadPack(packItem.getPackInappId(), "purchased", packItem.getPackName(), packItem.getPackVersion());
                        }
                    }
                }
            }
        } else if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
            // Request code 19 is handled the same way as 21.
            KeyboardPack packItem = (KeyboardPack) data.getSerializableExtra("downloadPack");
            final int userOwnPack = StoreManager.isUserOwnPack(packItem);
            if (userOwnPack == -1) {
                // Do Nothing
            } else if (userOwnPack == 0) {
                determinedToPurchasePack(packItem);
            } else if (userOwnPack == 1){
                if (!packItem.isLimitTimePack() && !packItem.isLimitDatePack()) {

                    if (!packItem.isFreePack()) {
                        if (StoreManager.isUserSubscriptionActive()) {
                            startDownloadPackWithShouldLogSubscription(packItem);
                        } else {
                            startDownloadPack(packItem.getPackInappId(), "purchased", packItem.getPackName(), packItem.getPackVersion());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }
}
