/*
 * Shows a list of keyboard packs in a RecyclerView and turns each row's buttons into login, ad,
 * billing or download steps. onCreateView takes the packs named in the arguments (numeric ids,
 * in-app ids or a serialized list) from the store's full pack set, builds the adapter and
 * registers four ObservingService observers, which onDestroy removes. Each button callback turns
 * an adapter position into a pack index, then routes through the determinedTo methods, which may
 * show a subscription ad first and carry on in its close callback. Downloads go through
 * StoreManager and end in the listener from downloadListener, which starts a PackDownloadTask.
 * packPosition and tempViewHolder carry a pending download across a subscription validation.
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldaro.adapter.StoreUniversalSearchListDataAdapter;
import com.veldaro.component.PopupLoading;
import com.veldaro.component.PurchaseItemViewHolder;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.listener.PurchaseButtonListener;
import com.veldaro.listener.StoreItemClickListener;
import com.veldaro.manager.AdManager;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.BillingProvider;
import com.veldaro.manager.PackDownloadTask;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.object.UserProfile;
import com.veldaro.pastelapp.MainLoginActivity;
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

public class StoreUniversalListFragment extends Fragment implements PurchaseButtonListener, StoreItemClickListener {
    public static final String TAG = "StoreUniversalListFragment";
    public final static String ARG_PARENT_TAB_POSITION = "ParentTabPosition";
    public static final String ARG_PACK_LIST = "packList";
    public static final String ARG_RESTORE_PURCHASE_TAB_INDEX = "restorePurchaseTabIndex";
    public static final String ARG_PARENT = "parent";
    public static final String ARG_NAME = "name";
    public static final String ARG_PACK_ID_LIST = "packIdList";
    public static final String ARG_PACK_INAPP_ID_LIST = "packInappIdList";
    /**
     * Values for ARG_PARENT; onCreateView only compares against PARENT_RESTORE_PURCHASE, and the
     * detail-fragment launchers pass PARENT_FEATURE.
     */
    public static final String PARENT_PACK_DETAIL = "ParentPackDetail";
    public static final String PARENT_SEARCH = "ParentSearch";
    public static final String PARENT_FEATURE = "ParentFeature";
    public static final String PARENT_RESTORE_PURCHASE = "ParentRestorePurchase";
    public static final String ARG_FEATURE_BANNER_URL = "featureBannerUrl";
    public static final String TAG_STORE_PACK_LIST_FRAGMENT = "TAG_STORE_PACK_LIST_FRAGMENT";
    public static final String TAG_STORE_PHYSICAL_LIST_FRAGMENT = "TAG_STORE_PHYSICAL_LIST_FRAGMENT";
    /**
     * Context captured in onAttach and never cleared; StoreManager lookups, the loading popup, the
     * download task and the error toast all use it.
     */
    private Context mContext;
    RecyclerView mRecyclerViewPackList;
    StoreUniversalSearchListDataAdapter mPackListAdapter;
    /**
     * Packs backing the list; button and progress callbacks index into it, so it has to match the
     * adapter's data apart from the header row. onCreate sets it empty, and onCreateView or
     * updateListData replace it.
     */
    KeyboardPacks mSelectedPacks;
    String mParent;
    /**
     * True when a feature banner URL was passed; the adapter then has a header row at position 0,
     * so every adapter position is one more than its pack index.
     */
    boolean mAdapterWithHeader;

    String mFeatureBannerUrl;

    /**
     * Passed to each new adapter; stays 0 until updateListData sets it to 5.
     */
    int sizeItem;
    private int mParentTabPosition;
    Parcelable mRecyclerViewState;
    /**
     * The host activity, cast in onCreateView; only purchasedPack uses it.
     */
    private BillingProvider mBillingProvider;
    private PopupLoading mLoadingIndicator;
    private int mRestorePurchaseTabIndex;
    // Setup observer
    Observer observerPackDownloadProgress;
    Observer observerPackStartDownload;
    Observer observerValidateSubscriptionSuccess;
    Observer mObserverLoginSuccess;
    /**
     * When set, downloadListener starts its button animation on success and stops it on error.
     */
    PurchaseItemViewHolder selectedViewHolder;

    private   TextView mTextViewNoContent;
    /**
     * Adapter position of the last button click, or -1 when nothing is pending; the
     * subscription-validation observer restarts a download only when this is not -1 and then
     * resets it.
     */
    private  int packPosition;
    /**
     * Row holder from the last download click, used together with packPosition to restart that
     * download after a successful subscription validation.
     */
    private PurchaseItemViewHolder tempViewHolder;

    public StoreUniversalListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new empty set on each creation; the ARG_PACK_LIST branch in onCreateView fills it only
        // while it is still empty.
        this.mSelectedPacks = new KeyboardPacks();
        packPosition = -1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Full store catalogue; the id-based branches below pick packs from it in catalogue order,
        // not in the order of the argument list.
        KeyboardPacks packList = StoreManager.getInstance(mContext).getAllStorePacks();
        View view = inflater.inflate(R.layout.fragment_store_universal_list, container, false);
        mRecyclerViewPackList = (RecyclerView) view.findViewById(R.id.recycler_view_search);
        mTextViewNoContent = (TextView) view.findViewById(R.id.textview_no_content);
        // Local to this call; only the restore-purchase branches below turn pull-to-refresh on.
        SwipeRefreshLayout mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh_search);
        int mColumnCount;
        // Two columns on tablets, one otherwise.
        if (Utils.isTablet(getActivity())){
            mColumnCount = 2;
        } else {
            mColumnCount = 1;
        }
        GridLayoutManager gridLayoutManager =  new GridLayoutManager(getActivity(),
                mColumnCount, GridLayoutManager.VERTICAL,
                false);
        mRecyclerViewPackList.setLayoutManager(gridLayoutManager);
        // ARG_PARENT has to be present, because mParent is compared with equals further down.
        mParent = getArguments().getString(ARG_PARENT);
        // The host activity has to implement BillingProvider, or this cast throws
        // ClassCastException.
        mBillingProvider = (BillingProvider) getActivity();
        mLoadingIndicator = new PopupLoading(mContext);
        // Left at 0 when the key is absent, which the restore-purchase checks below treat the same
        // as index 0.
        if (getArguments().containsKey(ARG_RESTORE_PURCHASE_TAB_INDEX)) {
            mRestorePurchaseTabIndex = getArguments().getInt(ARG_RESTORE_PURCHASE_TAB_INDEX);
        }
        boolean withBannerHeader = false;
        mFeatureBannerUrl = null;

        // A banner URL turns on the header row; without the key mFeatureBannerUrl stays null.
        if (getArguments().containsKey(ARG_FEATURE_BANNER_URL)) {
            withBannerHeader = true;
            mFeatureBannerUrl = getArguments().getString(ARG_FEATURE_BANNER_URL);
        }
        // Only the first key present among ARG_PACK_ID_LIST, ARG_PACK_INAPP_ID_LIST and
        // ARG_PACK_LIST is used.
        if (getArguments().containsKey(ARG_PACK_ID_LIST)) {
            // Ids arrive as one comma-separated string, e.g. "3,7" gives [3, 7]; each piece must
            // parse with Integer.valueOf or a NumberFormatException is thrown.
            String[] packIdStringList = getArguments().getString(ARG_PACK_ID_LIST).split(",");
            List<Integer> packIdList = new ArrayList<Integer>();

            for (int i = 0; i < packIdStringList.length; i++) {
                packIdList.add(Integer.valueOf(packIdStringList[i]));
            }

            for (KeyboardPack pack : packList.getPacks()) {
                // contains compares the boxed pack id against the parsed Integers.
                if (!packIdList.contains(pack.getPackId())) {
                    continue;
                }
                String themeThumbnailUrl = pack.getTopChartThemeThumbnailUrl();
                // Packs without a top-chart thumbnail get one from StoreManager by pack id; the
                // catalogue pack object itself is changed.
                if (themeThumbnailUrl == null || themeThumbnailUrl.equals("")) {
                    pack.setTopChartThemeThumbnailUrl(StoreManager.getInstance(mContext).getThemeThumbnailUrl(pack.getPackId()));
                }
                mSelectedPacks.addPack(pack);
                // Stops scanning once every requested id has matched, e.g. after the second match
                // for "3,7"; duplicate ids keep the count short, so the whole catalogue is
                // scanned.
                if (mSelectedPacks.getPacks().size() == packIdList.size()) {
                    break;
                }
            }
        } else if (getArguments().containsKey(ARG_PACK_INAPP_ID_LIST)) {
            // Same selection by in-app id, from a string list argument; the early stop works the
            // same way.
            ArrayList<String> packInappIdList = getArguments().getStringArrayList(ARG_PACK_INAPP_ID_LIST);

            for (KeyboardPack pack : packList.getPacks()) {
                if (!packInappIdList.contains(pack.getPackInappId())) {
                    continue;
                }
                String themeThumbnailUrl = pack.getTopChartThemeThumbnailUrl();
                if (themeThumbnailUrl == null || themeThumbnailUrl.equals("")) {
                    pack.setTopChartThemeThumbnailUrl(StoreManager.getInstance(mContext).getThemeThumbnailUrl(pack.getPackId()));
                }
                mSelectedPacks.addPack(pack);
                if (mSelectedPacks.getPacks().size() == packInappIdList.size()) {
                    break;
                }
            }
        } else if (getArguments().containsKey(ARG_PACK_LIST)) {
            // Replaced only while still empty, so a repeated onCreateView on the same instance
            // keeps the current packs.
            if (mSelectedPacks != null && mSelectedPacks.getPacks().size() == 0) {
                mSelectedPacks = (KeyboardPacks) getArguments().getSerializable(ARG_PACK_LIST);

                // Serialized packs are separate objects from the catalogue; for each catalogue
                // pack lacking a thumbnail, serialized packs with the same in-app id get the URL
                // looked up by that catalogue pack's id.
                for (KeyboardPack pack : packList.getPacks()) {
                    for (KeyboardPack packTemp : mSelectedPacks.getPacks()) {
                        if (packTemp.getPackInappId().equals(pack.getPackInappId())) {
                            String themeThumbnailUrl = pack.getTopChartThemeThumbnailUrl();
                            if (themeThumbnailUrl == null || themeThumbnailUrl.equals("")) {
                                packTemp.setTopChartThemeThumbnailUrl(StoreManager.getInstance(mContext).getThemeThumbnailUrl(pack.getPackId()));
                            }
                        }
                    }
                }
            }
        }

        mAdapterWithHeader = withBannerHeader;
        // sizeItem is 0 here unless updateListData ran earlier on this instance.
        mPackListAdapter = new StoreUniversalSearchListDataAdapter(mContext, mSelectedPacks, mAdapterWithHeader, mFeatureBannerUrl, sizeItem);
        mPackListAdapter.setPurchaseButtonListener(this);
        mPackListAdapter.setStoreItemClickListener(this);
        mRecyclerViewPackList.setAdapter(mPackListAdapter);

        // Restore-purchase index 0 with no packs shows the no-content text; index 0 with packs
        // falls through to the last branch.
        if (mParent.equals(PARENT_RESTORE_PURCHASE) && mRestorePurchaseTabIndex == 0 && mSelectedPacks.getPacks().size() == 0) {
            mTextViewNoContent.setText(getString(R.string.text_no_content_update));
            mTextViewNoContent.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setEnabled(false);
        } else if (mParent.equals(PARENT_RESTORE_PURCHASE) && mRestorePurchaseTabIndex == 1) {
            // Index 1 posts observing_restore_purchase once now and again on each pull-to-refresh;
            // the spinner is cleared right away rather than waiting for any reply.
            ObservingService.defaultService().postNotification("observing_restore_purchase", null);
            mSwipeRefreshLayout.setEnabled(true);
            mSwipeRefreshLayout.setOnRefreshListener(
                    () -> {
                        ObservingService.defaultService().postNotification("observing_restore_purchase", null);
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
            );
        } else {
            mSwipeRefreshLayout.setEnabled(false);
            mTextViewNoContent.setVisibility(View.GONE);
        }

        // Progress events carry a map with progress and packInappId; both are read through
        // toString, so progress can arrive as any value whose text is an integer, e.g. "42".
        observerPackDownloadProgress = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                if (mSelectedPacks != null) {
                    HashMap data = (HashMap) o;
                    int progress = Integer.valueOf(data.get("progress").toString());
                    String packInappId = data.get("packInappId").toString();

                    // getPackPosition gives the index in mSelectedPacks; one is added for the
                    // header to get the adapter position, e.g. index 2 becomes position 3.
                    int adapterPosition = getPackPosition(packInappId);
                    if (adapterPosition == -1) {
                        return;
                    }
                    if (mAdapterWithHeader) {
                        adapterPosition++;
                    }
                    // Rows not currently laid out come back as null and get no update.
                    StoreUniversalSearchListDataAdapter.ItemViewHolder holder = (StoreUniversalSearchListDataAdapter.ItemViewHolder) mRecyclerViewPackList.findViewHolderForAdapterPosition(adapterPosition);
                    if (holder != null) {
                        holder.updateDownloadProgress(progress);
                    }
                }
            }
        };

        observerPackStartDownload = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                // The payload is the in-app id; returns early when the view or adapter is not set
                // or no id was sent.
                if (mRecyclerViewPackList == null || mRecyclerViewPackList.getAdapter() == null || o == null) {
                    return;
                }
                String packInappId = o.toString();

                int adapterPosition = getPackPosition(packInappId);
                if (adapterPosition == -1) {
                    return;
                }
                if (mAdapterWithHeader) {
                    adapterPosition++;
                }

                StoreUniversalSearchListDataAdapter.ItemViewHolder holder = (StoreUniversalSearchListDataAdapter.ItemViewHolder) mRecyclerViewPackList.findViewHolderForAdapterPosition(adapterPosition);
                if (holder != null) {
                    holder.startButtonAnimation();
                }
            }
        };

        observerValidateSubscriptionSuccess = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // The payload has to be a Boolean; a false result changes nothing.
                boolean isSuccess = (boolean) arg;
                if (isSuccess) {
                    mPackListAdapter.updateSubscriptionPremiumUI();
                    // Restarts the download for the row saved by the last download click;
                    // resetting packPosition makes this happen once per click.
                    if(packPosition != -1 && tempViewHolder != null){
                        mPackListAdapter.startDownLoad(tempViewHolder, packPosition);
                        packPosition = -1;
                    }
                }
            }
        };

        mObserverLoginSuccess = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (mRecyclerViewPackList == null || mRecyclerViewPackList.getAdapter() == null){
                    return;
                }
                // Rebinds every row after a login notification.
                mRecyclerViewPackList.getAdapter().notifyDataSetChanged();
            }
        };

        // Registered on each onCreateView; onDestroy removes them by the same field references and
        // names.
        ObservingService.defaultService().addObserver("pack_download_update_progress", observerPackDownloadProgress);
        ObservingService.defaultService().addObserver("pack_start_download", observerPackStartDownload);
        ObservingService.defaultService().addObserver("validate_subscription", observerValidateSubscriptionSuccess);
        ObservingService.defaultService().addObserver("OBSERVING_LOGIN_SUCCESS", mObserverLoginSuccess);

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ObservingService.defaultService().removeObserver("pack_download_update_progress", observerPackDownloadProgress);
        ObservingService.defaultService().removeObserver("pack_start_download", observerPackStartDownload);
        ObservingService.defaultService().removeObserver("validate_subscription", observerValidateSubscriptionSuccess);
        ObservingService.defaultService().removeObserver("OBSERVING_LOGIN_SUCCESS", mObserverLoginSuccess);
    }

    @Override
    public void downloadPackCompleted() {}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Finishes the host activity, announces the pack id on observingBrowsePack, then opens
     * ThemePackActivity for that pack as a new task.
     */
    @Override
    public void onButtonBrowseClick(PurchaseItemViewHolder holder, int adapterPosition) {
        packPosition = adapterPosition;
        int packIndex = adapterPosition;
        // Header shift used by every button callback: with a banner, adapter position 1 is pack
        // index 0.
        if (mAdapterWithHeader) {
            packIndex--;
        }
        KeyboardPack packItem = mSelectedPacks.getPacks().get(packIndex);
        getActivity().finish();
        ObservingService.defaultService().postNotification("observingBrowsePack", packItem.getPackId());
        Intent i = new Intent(mContext, ThemePackActivity.class);
        i.putExtra("selectedPackId", packItem.getPackId());
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(i);
    }

    /**
     * The checks run in order and the first match wins, e.g. a limited-time pack that is also free
     * takes the limit_time path.
     */
    @Override
    public void onButtonDownloadClick(PurchaseItemViewHolder holder, int adapterPosition) {
        packPosition = adapterPosition;
        int packIndex = adapterPosition;
        if (mAdapterWithHeader) {
            packIndex--;
        }
        // Saved with packPosition so a later subscription validation can restart this row's
        // download.
        tempViewHolder = holder;
        KeyboardPack packItem = mSelectedPacks.getPacks().get(packIndex);
        if (!Setting.isUserLoggedIn()) {
            // Request code 18 brings the login result back to the download branch of
            // onActivityResult.
            showLoginDialog(packItem, 18);
        } else if (packItem.getPackId()==0){
            holder.startButtonAnimation();
            Helper.copyBundleAssetToStorage(getContext());
            holder.updateDownloadProgress(100);
        } else if (packItem.isLimitTimePack() || packItem.isLimitDatePack() || Setting.getUserProfile().getLimitedTimePack(packItem.getPackInappId()) != null) {
            determinedToDownloadPack(packItem, "limit_time", holder);
        } else if (packItem.isFreePack() || StoreManager.getInstance(getContext()).isUserOwnFreePack(packItem.getPackInappId())) {
            determinedToDownloadPack(packItem, "free", holder);
        } else {
            holder.startButtonAnimation();
            // Remaining packs: with an active subscription the type is chosen by
            // startDownloadPackWithShouldLogSubscription, otherwise it is purchased.
            if (StoreManager.isUserSubscriptionActive()) {
                startDownloadPackWithShouldLogSubscription(packItem);
            } else {
                startDownloadPack(packItem.getPackInappId(), "purchased", packItem.getPackName(), packItem.getPackVersion());
            }
        }
    }

    /**
     * Logs in first with the download request code 18, then takes the free-pack route, which may
     * show a subscription ad.
     */
    @Override
    public void onButtonFreeClick(PurchaseItemViewHolder holder, int adapterPosition) {
        packPosition = adapterPosition;
        int packIndex = adapterPosition;
        if (mAdapterWithHeader) {
            packIndex--;
        }
        KeyboardPack packItem = mSelectedPacks.getPacks().get(packIndex);
        if (!Setting.isUserLoggedIn()) {
            showLoginDialog(packItem, 18);
        } else {
            determinedToDownloadFreePack(packItem);
        }
    }

    /**
     * Login uses request code 21, whose result goes to the purchase branch of onActivityResult.
     */
    @Override
    public void onButtonPurchaseClick(PurchaseItemViewHolder holder, int adapterPosition) {
        packPosition = adapterPosition;
        int packIndex = adapterPosition;
        if (mAdapterWithHeader) {
            packIndex--;
        }
        KeyboardPack packItem = mSelectedPacks.getPacks().get(packIndex);
        if (!Setting.isUserLoggedIn()) {
            showLoginDialog(packItem, 21);
        } else {
            determinedToPurchasePack(packItem);
        }
    }

    /**
     * Price data is keyed by the purchase in-app id, while billing gets the plain and consumable
     * in-app ids. The entry needs type, price_macro as a Long, and currency_code, or the lookups
     * and casts throw.
     */
    private void purchasedPack(KeyboardPack packItem) {
        Map<String, Object> priceItem = (Map<String, Object>) StoreManager.getInstance(getContext()).getAllItemPrice().get(packItem.getPurchasePackInAppId());

        String price_type = priceItem.get("type").toString();
        double price_macro = Utils.convertMacroPriceToDouble((Long) priceItem.get("price_macro"));
        String currency_code = priceItem.get("currency_code").toString();
        mBillingProvider.getBillingManager().startPurchaseThemePackFlow(
                getActivity(),
                packItem.getPackInappId(),
                packItem.getPackInAppIdConsumable(),
                price_macro,
                currency_code,
                price_type,
                "billingClientStore"
        );
    }

    /**
     * Without an active subscription every pack goes to billing. With one, limited packs take the
     * limited-time download, crafter packs download as subscription when the product id ends in
     * .subscription10 or .subscription9, and the rest go to billing.
     */
    private void handlePurchaseFlow(KeyboardPack packItem) {
        if (StoreManager.isUserSubscriptionActive()) {
            if (packItem.isLimitTimePack() || packItem.isLimitDatePack()) {
                startDownloadLimitTimePack(packItem);
            } else if (packItem.isCrafterPack() && (Setting.getUserProfile().getSubscriptionDetail().getSubscriptionProductId().endsWith(".subscription10") || Setting.getUserProfile().getSubscriptionDetail().getSubscriptionProductId().endsWith(".subscription9"))) {
                startDownloadPack(packItem.getPackInappId(), "subscription", packItem.getPackName(), packItem.getPackVersion());
            } else {
                purchasedPack(packItem);
            }
        } else {
            purchasedPack(packItem);
        }
    }

    /**
     * Opens login directly with request code 21 and the pack under downloadPack, the same extra
     * that showLoginDialog sets.
     */
    private void startLoginActivityToPurchasePack(KeyboardPack packItem) {
        Intent i = new Intent(getContext(), MainLoginActivity.class);
        i.putExtra("downloadPack", packItem);
        startActivityForResult(i, 21);
    }

    /**
     * Accepting opens MainLoginActivity for a result with the pack under downloadPack and the
     * given request code, so onActivityResult can continue the flow; cancelling does nothing.
     */
    private void showLoginDialog(KeyboardPack packItem, int requestCode) {
        DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(getContext(), MainLoginActivity.class);
                i.putExtra("downloadPack", packItem);
                startActivityForResult(i, requestCode);
            }
        };
        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };
        Helper.
                createLoginDialog(getContext(), acceptListener, cancelListener).
                DialogShow();
    }

    /**
     * Non-subscribers can see a subscription ad before billing: when the bubble promo offer is
     * active, or the first time ever. The ad's close callback runs handlePurchaseFlow whatever
     * withError says, and that method checks the subscription again.
     */
    private void determinedToPurchasePack(KeyboardPack packItem) {
        if (StoreManager.isUserSubscriptionActive()) {
            handlePurchaseFlow(packItem);
        } else if (StoreManager.getInstance(getContext()).shouldActivateBubblePromoOffer()) {
            new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, true, new AdManager.AdManagerListener() {
                @Override
                public void adClose(boolean withError, String errorMsg) {
                    handlePurchaseFlow(packItem);
                }
            });
        } else if (!AppPreferences.defaultPreferences().getBoolean("KeyStatusOpenSubscriptionFirstTime", false)) {
            // The flag is saved before the ad is created, so only the first call ever takes this
            // branch.
            AppPreferences.defaultPreferences().setBoolean("KeyStatusOpenSubscriptionFirstTime", true);
            new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, new AdManager.AdManagerListener() {
                @Override
                public void adClose(boolean withError, String errorMsg) {
                    handlePurchaseFlow(packItem);
                }
            });
        }
        else {
            purchasedPack(packItem);
        }
    }
    /**
     * Subscribers start at once; others see the subscription ad first and the download starts when
     * it closes, error or not. holder is null when called from onActivityResult, so the animation
     * is skipped.
     */
    private void determinedToDownloadPack(KeyboardPack packItem, String type, PurchaseItemViewHolder holder) {
        if (StoreManager.isUserSubscriptionActive()) {
            if (holder != null){
                holder.startButtonAnimation();
            }
            startDownloadPack(packItem.getPackInappId(), type, packItem.getPackName(), packItem.getPackVersion());
        } else {
            new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, new AdManager.AdManagerListener() {
                @Override
                public void adClose(boolean withError, String errorMsg) {
                    if (holder != null){
                        holder.startButtonAnimation();
                    }
                    startDownloadPack(packItem.getPackInappId(), type, packItem.getPackName(), packItem.getPackVersion());
                }
            });
        }
    }

    /**
     * Same ad gate as determinedToDownloadPack, ending in downloadFreePack.
     */
    private void determinedToDownloadFreePack(KeyboardPack packItem) {
        if (StoreManager.isUserSubscriptionActive()) {
            downloadFreePack(packItem);
        } else {
            new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, new AdManager.AdManagerListener() {
                @Override
                public void adClose(boolean withError, String errorMsg) {
                    downloadFreePack(packItem);
                }
            });
        }
    }

    /**
     * Package-private so FreePackAdListener can call it; limited packs use StoreManager's
     * limited-time call, all others download as free.
     */
    final void downloadFreePack(KeyboardPack packItem) {
        if (packItem.isLimitTimePack() || packItem.isLimitDatePack()) {
            startDownloadLimitTimePack(packItem);
        } else {
            startDownloadPack(packItem.getPackInappId(), "free", packItem.getPackName(), packItem.getPackVersion());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes need RESULT_OK and the pack back in the downloadPack extra. isUserOwnPack
        // returns an int: 0 and 1 are handled, any other value does nothing.
        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            KeyboardPack packItem = (KeyboardPack) data.getSerializableExtra("downloadPack");
            int isUserOwn = StoreManager.isUserOwnPack(packItem);

            // Result 0 after code 18: limited or free packs take the free route, all others go to
            // purchase.
            if (isUserOwn == 0) {
                if (packItem.isLimitTimePack() || packItem.isLimitDatePack() || packItem.isFreePack()) {
                    determinedToDownloadFreePack(packItem);
                } else {
                    determinedToPurchasePack(packItem);
                }
            } else if (isUserOwn == 1) {
                // Result 1 after code 18 follows the same branches as onButtonDownloadClick,
                // without a row holder.
                if (packItem.isLimitTimePack() || packItem.isLimitDatePack()) {
                    determinedToDownloadPack(packItem, "limit_time", null);
                } else if (packItem.isFreePack()) {
                    determinedToDownloadPack(packItem, "free", null);
                } else {
                    if (StoreManager.isUserSubscriptionActive()) {
                        startDownloadPackWithShouldLogSubscription(packItem);
                    } else {
                        startDownloadPack(packItem.getPackInappId(), "purchased", packItem.getPackName(), packItem.getPackVersion());
                    }
                }
            }
        } else if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
            KeyboardPack packItem = (KeyboardPack) data.getSerializableExtra("downloadPack");
            int isUserOwn = StoreManager.isUserOwnPack(packItem);
            // After code 21, result 0 goes to purchase, and result 1 downloads only packs that are
            // neither limited nor free; anything else does nothing.
            if (isUserOwn == 0) {
                determinedToPurchasePack(packItem);
            } else if (isUserOwn == 1 && !packItem.isLimitTimePack() && !packItem.isLimitDatePack() && !packItem.isFreePack()) {
                if (StoreManager.isUserSubscriptionActive()) {
                    startDownloadPackWithShouldLogSubscription(packItem);
                } else {
                    startDownloadPack(packItem.getPackInappId(), "purchased", packItem.getPackName(), packItem.getPackVersion());
                }
            }
        }
    }

    /**
     * Pushes a PackDetailFragment onto navigation stack 3 under tag_pack_detail_features, with
     * PARENT_FEATURE, the name and the pack id in its arguments.
     */
    public void startPackDetailFragment(int packId, String packIdName) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PARENT, PARENT_FEATURE);
        bundle.putString(ARG_NAME, packIdName);
        bundle.putInt("packId", packId);
        bundle.putInt("parentTabPosition", 3);
        PackDetailFragment packDetailFragment = new PackDetailFragment();
        packDetailFragment.setArguments(bundle);
        StoreFragmentBackStackNavigation.getInstance().
                pushFragmentTagStack(getActivity(),3, "tag_pack_detail_features",
                        packDetailFragment, R.id.layout_root_universal_search, packIdName);
    }
    /**
     * Same as startPackDetailFragment, but opens PackDetailPhysicalFragment under
     * tag_pack_detail_physical.
     */
    public void startProductDetailFragment(int packId, String packIdName) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PARENT, PARENT_FEATURE);
        bundle.putString(ARG_NAME, packIdName);
        bundle.putInt("packId", packId);
        bundle.putInt("parentTabPosition", 3);
        PackDetailPhysicalFragment packDetailPhysicalFragment = new PackDetailPhysicalFragment();
        packDetailPhysicalFragment.setArguments(bundle);
        StoreFragmentBackStackNavigation.getInstance().
                pushFragmentTagStack(getActivity(),3, "tag_pack_detail_physical",
                        packDetailPhysicalFragment, R.id.layout_root_universal_search, packIdName);
    }

    /**
     * Overload that uses the context saved in onAttach.
     */
    public void updateListData(KeyboardPacks keyboardPacks,KeyboardPacks packResult, KeyboardPacks productResult, String keyword){
        updateListData(mContext, keyboardPacks, packResult, productResult, keyword);
    }
    /**
     * Rebuilds the adapter for the current search tab: all shows keyboardPacks, physicalProduct
     * shows productResult, any other value shows packResult. mSelectedPacks is set to
     * keyboardPacks in every case, so button callbacks and getPackPosition index keyboardPacks
     * whichever list is shown.
     */
    public void updateListData(Context context,KeyboardPacks keyboardPacks,KeyboardPacks packResult, KeyboardPacks productResult, String key){
        mSelectedPacks = keyboardPacks;
        sizeItem = 5;
        if(UniversalSearchFragment.TAG_TYPE_TAB_SEARCH == "all"){
            mPackListAdapter = new StoreUniversalSearchListDataAdapter(context, keyboardPacks, mAdapterWithHeader, mFeatureBannerUrl, sizeItem);
            mPackListAdapter.setPurchaseButtonListener(this);
            mPackListAdapter.setStoreItemClickListener(this);
            mRecyclerViewPackList.setAdapter(mPackListAdapter);
        }else if(UniversalSearchFragment.TAG_TYPE_TAB_SEARCH == "physicalProduct"){
            new KeyboardPacks();
            mPackListAdapter = new StoreUniversalSearchListDataAdapter(context, productResult, mAdapterWithHeader, mFeatureBannerUrl, sizeItem);
            mPackListAdapter.setPurchaseButtonListener(this);
            mPackListAdapter.setStoreItemClickListener(this);
            mRecyclerViewPackList.setAdapter(mPackListAdapter);
        }else{
            new KeyboardPacks();
            mPackListAdapter = new StoreUniversalSearchListDataAdapter(context, packResult, mAdapterWithHeader, mFeatureBannerUrl, sizeItem);
            mPackListAdapter.setPurchaseButtonListener(this);
            mPackListAdapter.setStoreItemClickListener(this);
            mRecyclerViewPackList.setAdapter(mPackListAdapter);
        }



    }

    /**
     * The result is an index into mSelectedPacks, not an adapter position, so callers add one when
     * there is a header; -1 means no match.
     */
    private int getPackPosition(String packIdInappId) {
        // Matches list entries by in-app id through indexOf, which calls this object's equals
        class CompareClass {
            KeyboardPack keyboardPackItem;
            String packInappId;

            public CompareClass(String id) {
                packInappId = id;

            }

            /**
             * indexOf passes each list element here; it is cast to KeyboardPack, and a null in-app
             * id counts as no match.
             */
            public boolean equals(Object object2) {
                keyboardPackItem = (KeyboardPack) object2;
                return keyboardPackItem.getPackInappId() != null ? keyboardPackItem.getPackInappId().equals(packInappId) : false;
            }
        }
        ;
        return mSelectedPacks.getPacks().indexOf(new CompareClass(packIdInappId));
    }

    /**
     * The type is subscription unless the crafter-unlimited subscription is active and the pack is
     * not a crafter pack, in which case it is purchased; only subscription makes downloadListener
     * record the pack on the profile.
     */
    public void startDownloadPackWithShouldLogSubscription(KeyboardPack packItem) {
        String type = "subscription";
        if (StoreManager.isUserSubscriptionCrafterUnlimitedActive() && !packItem.isCrafterPack()) {
            type = "purchased";
        }
        startDownloadPack(packItem.getPackInappId(), type, packItem.getPackName(), packItem.getPackVersion());
    }

    /**
     * StoreManager sends the request; the listener built by downloadListener does the follow-up
     * work.
     */
    public void startDownloadPack(final String packInAppId, final String type, final String packName, final String packVersion) {

        StoreManager.getInstance(mContext).downloadPack(packInAppId, type, downloadListener(packInAppId, packName, packVersion, type));

    }

    /**
     * Limited packs go through StoreManager's separate limited-time call, with limit_time passed
     * to the listener.
     */
    public void startDownloadLimitTimePack(final KeyboardPack keyboardPack) {

        StoreManager.getInstance(mContext).downloadLimitTimePack(keyboardPack.getPackInappId(), downloadListener(keyboardPack.getPackInappId(), keyboardPack.getPackName(), keyboardPack.getPackVersion(), "limit_time"));

    }

    /**
     * Captures the pack details so the success callback can start PackDownloadTask for this pack.
     */
    public StoreManager.APIManagerListener downloadListener(final String packInAppId, final String packName, final String packVersion, final String type) {
        return new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object object) {
                // The loading popup is dismissed on both success and error.
                mLoadingIndicator.dismiss();

                if(selectedViewHolder != null) {
                    selectedViewHolder.startButtonAnimation();
                }
                // add pack to subscriptionDownloadPack
                if (type.equals("subscription")) {
                    // With no profile nothing is recorded, but the download still goes ahead.
                    UserProfile profile = Setting.getUserProfile();
                    if (profile != null) {
                        profile.addSubscriptionDownloadPack(packInAppId);
                    }
                }
                // mContext is only set after onAttach; while it is null the task is not started.
                if (mContext != null) {
                    PackDownloadTask task = new PackDownloadTask(mContext, packInAppId, packName, packVersion);
                    task.execute("");
                }
            }

            @Override
            public void onError(APIError error) {
                // Reverses the button animation on the selected row, if any, before showing the
                // error toast.
                if(selectedViewHolder != null) {
                    selectedViewHolder.stopButtonAnimation();
                }
                mLoadingIndicator.dismiss();
                // The text is read through mContext, which stays set after detach.
                Toast.makeText(mContext, mContext.getString(R.string.error_cannot_download), Toast.LENGTH_LONG).show();
            }
        };
    }


    @Override
    public void onItemClick(int rowPosition, int colPosition) {

    }
    @Override
    public void onButtonCrownClick(){

    }

    /**
     * Resolves the pack from StoreUniversalSearchFragment.searchKeyboardPackData, not
     * mSelectedPacks, so that list has to match the adapter's order; mSelectedPacks is only
     * checked for null.
     */
    @Override
    public void onItemClick(int adapterPosition) {
        if (mSelectedPacks != null) {
            int packIndex = adapterPosition;
            if (mAdapterWithHeader) {
                packIndex--;
            }
            // Hides the soft keyboard before opening the detail screen.
            Utils.hideKeyboardFrom(getActivity());

            KeyboardPack packItem = StoreUniversalSearchFragment.searchKeyboardPackData.getPacks().get(packIndex);
           // getTypeForSearch must be non-null; physicalProduct opens the product detail, any
           // other value opens the pack detail.
           if(packItem.getTypeForSearch().equals("physicalProduct")){
               startProductDetailFragment(packItem.getPackId(), packItem.getPackName());
           } else {
               startPackDetailFragment(packItem.getPackId(), packItem.getPackName());
           }
        }
    }
}
