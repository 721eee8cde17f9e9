/*
 * Shows the store's top chart as a vertical list of segments, each holding its own horizontal list
 * of packs, and turns the row buttons into browse, download, free-download or purchase flows. The
 * chart data comes from StoreManager's cached chart items. setupRecyclerView splits them by pack
 * type into mTopChartItemBySegment, a list of maps with "name", "display_name" and "items" that
 * both the adapters and every click handler index by section and item. Click handlers store the
 * pending position, view holder and pack in-app id in fields. Notifications from ObservingService
 * (download progress, prices, restore, subscription, login) later read those fields to update or
 * replay rows. Network work goes through StoreManager listeners built by downloadListener, which
 * end in a PackDownloadTask.
 */
package com.veldaro.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.adapter.TopChartDataAdapter;
import com.veldaro.adapter.TopChartPackDataAdapter;
import com.veldaro.component.PopupLoading;
import com.veldaro.component.PurchaseItemViewHolder;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.listener.PurchaseButtonListener;
import com.veldaro.manager.AdManager;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.BillingProvider;
import com.veldaro.manager.PackDownloadTask;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.ThemeChartItem;
import com.veldaro.object.ThemeChartItems;
import com.veldaro.object.UserProfile;
import com.veldaro.pastelapp.MainLoginActivity;
import com.veldaro.pastelapp.ThemePackActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class StoreTopChartFragment extends Fragment implements PurchaseButtonListener {
    public static final String TAG = "StoreTopChartFragment";
    public static final String TAG_FRAGMENT_TOP_CHART = "TAG_FRAGMENT_TOP_CHART";
    private static final String FILTER_FREE = "free";
    private RecyclerView recyclerViewShelf;

    /**
     * Raw chart items from StoreManager; null until the cache has data, and onCreateView uses it
     * to choose between loading and rebuilding the list.
     */
    private ThemeChartItems mThemeChartItems;
    /**
     * One map per segment, in the order StoreManager returns the segments; an outer list position
     * equals the index in this list.
     */
    private List<Map> mTopChartItemBySegment;
    private PopupLoading mLoadingIndicator;
    /**
     * Taken from the host activity, so the activity must implement BillingProvider or the cast in
     * onCreate throws.
     */
    private BillingProvider mBillingProvider;

    /**
     * Position of the row whose button was pressed last, or -1 while no button has been pressed;
     * the subscription observer uses it to replay a download.
     */
    private int downloadPosition;
    /**
     * In-app id of the last pack acted on; the restore observer uses it to find the segment to
     * scroll back to.
     */
    private String downloadPackInappId;
    private PurchaseItemViewHolder purchaseItemViewHolder;
    /**
     * Set only by onButtonFreeClick, so the download callbacks animate or stop a row button only
     * after a free-button press.
     */
    private PurchaseItemViewHolder selectedViewHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingIndicator = new PopupLoading(getContext());
        setHasOptionsMenu(false);
        downloadPosition = -1;
        mBillingProvider = (BillingProvider) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shelf, container, false);
        recyclerViewShelf = v.findViewById(R.id.recyclerViewShelf);
        recyclerViewShelf.setHasFixedSize(true);
        // Adds 14dp of top padding; with clip-to-padding off, the first row starts below the gap
        // but still scrolls through it.
        recyclerViewShelf.setPadding(0, Utils.dpToPixel(getContext(), 14), 0, 0);
        recyclerViewShelf.setClipToPadding(false);


        // load the top chart items
        if (mThemeChartItems == null) {
            // Reads the StoreManager cache; if it is still empty no adapter is set and the list
            // stays blank until the view is created again.
            getThemeChart();
        } else {
            // Data kept from an earlier view of this fragment instance is rebuilt into new
            // segments and a new adapter for the fresh RecyclerView.
            setupRecyclerView();
        }


        // Prices arrive after the rows are bound, so the whole adapter is rebound to show
        // purchased and discounted prices.
        observerGetPriceCompleted = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // update getting the purchased price and discounted price
                if (recyclerViewShelf != null && recyclerViewShelf.getAdapter() != null) {
                    recyclerViewShelf.getAdapter().notifyDataSetChanged();
                }
            }
        };

        // The notification argument is a map whose "progress" and "packInappId" values are read
        // through toString, so progress may arrive as any type that prints as an integer.
        observerPackDownloadProgress = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // update the download progress of the pack row
                if (mThemeChartItems != null) {

                    HashMap map = (HashMap) arg;
                    int progress = Integer.valueOf(map.get("progress").toString());
                    String packInappId = map.get("packInappId").toString();

                    // Two-level lookup: the segment index is the position in the outer list, and
                    // the item index is the position in that segment's inner RecyclerView.
                    // findViewHolderForAdapterPosition returns null for rows not laid out, so
                    // progress for off-screen rows is dropped rather than stored.
                    Map segmentItem = getPackPosition(packInappId);
                    int segmentPosition = (int) segmentItem.get("segmentPosition");
                    int itemPosition = (int) segmentItem.get("itemPosition");
                    if (itemPosition != -1) {
                        TopChartDataAdapter.ItemViewHolder mItemViewHolder = (TopChartDataAdapter.ItemViewHolder) recyclerViewShelf.findViewHolderForAdapterPosition(segmentPosition);
                        if (mItemViewHolder != null) {
                            TopChartPackDataAdapter.TopChartPackItemRowHolder holder = (TopChartPackDataAdapter.TopChartPackItemRowHolder) mItemViewHolder.recyclerViewShelfItem.findViewHolderForAdapterPosition(itemPosition);
                            if (holder != null) {
                                holder.updateDownloadProgress(progress);
                            }
                        }
                    }
                }
            }
        };

        // The argument's string form is the pack in-app id; the same two-level lookup as the
        // progress observer finds the row to animate.
        observerPackStartDownload = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // start the button animation of the pack row
                if (recyclerViewShelf != null && recyclerViewShelf.getAdapter() != null) {
                    String selectedInappId = arg.toString();
                    Map segmentItem = getPackPosition(selectedInappId);
                    int segmentPosition = (int) segmentItem.get("segmentPosition");
                    int itemPosition = (int) segmentItem.get("itemPosition");
                    if (itemPosition != -1) {
                        TopChartDataAdapter.ItemViewHolder mItemViewHolder = (TopChartDataAdapter.ItemViewHolder) recyclerViewShelf.findViewHolderForAdapterPosition(segmentPosition);
                        if (mItemViewHolder != null) {
                            TopChartPackDataAdapter.TopChartPackItemRowHolder holder = (TopChartPackDataAdapter.TopChartPackItemRowHolder) mItemViewHolder.recyclerViewShelfItem.findViewHolderForAdapterPosition(itemPosition);
                            if (holder != null) {
                                holder.startButtonAnimation();
                            }
                        }
                    }
                }
            }
        };

        // Rebinds every row, then scrolls to the segment of downloadPackInappId; if that pack is
        // in no segment, getPackPosition reports segment 0 and the list scrolls to the top.
        observerRestorePurchaseCompleted = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // refresh the list and scroll back to the segment of the selected pack
                if (recyclerViewShelf != null && recyclerViewShelf.getAdapter() != null) {
                    if (recyclerViewShelf != null && recyclerViewShelf.getAdapter() != null) {
                        recyclerViewShelf.getAdapter().notifyDataSetChanged();
                        Map segmentItem = getPackPosition(downloadPackInappId);
                        int segmentPosition = (int) segmentItem.get("segmentPosition");
                        recyclerViewShelf.scrollToPosition(segmentPosition);
                    }
                }
            }
        };

        // The argument is a Boolean; only true rebuilds the list for premium state and, if a
        // button was pressed earlier, passes its stored position back to that row holder's
        // download handler.
        observerValidateSubscriptionSuccess = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if ((Boolean) arg) {
                    updateSubscriptionPremiumUI();
                    if (downloadPosition != -1 && purchaseItemViewHolder != null) {
                        purchaseItemViewHolder.onButtonDownloadClick(downloadPosition);
                    }
                }
            }
        };

        // Login changes what rows show, so the adapter is rebuilt with the same segment data.
        observerLoginSuccess = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                updateSubscriptionPremiumUI();
            }
        };

        removeAllObserver();
        // The six notification names here must match those in removeAllObserver exactly, or an
        // observer stays registered after the fragment is gone.
        ObservingService.defaultService().addObserver("pack_download_update_progress", observerPackDownloadProgress);
        ObservingService.defaultService().addObserver("OBSERVING_GET_PRODUCT_PRICE_COMPLETE", observerGetPriceCompleted);
        ObservingService.defaultService().addObserver("pack_start_download", observerPackStartDownload);
        ObservingService.defaultService().addObserver("restore_purchased_completed", observerRestorePurchaseCompleted);
        ObservingService.defaultService().addObserver("validate_subscription", observerValidateSubscriptionSuccess);
        ObservingService.defaultService().addObserver("OBSERVING_LOGIN_SUCCESS", observerLoginSuccess);
        return v;
    }

    Observer observerGetPriceCompleted;
    Observer observerPackDownloadProgress;
    Observer observerPackStartDownload;
    Observer observerRestorePurchaseCompleted;
    Observer observerValidateSubscriptionSuccess;
    Observer observerLoginSuccess;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy rather than onDestroyView, so the observers keep firing while
        // the view is torn down; each one checks for a view, adapter or data before touching it.
        removeAllObserver();
    }

    private void removeAllObserver() {
        ObservingService.defaultService().removeObserver("pack_download_update_progress", observerPackDownloadProgress);
        ObservingService.defaultService().removeObserver("OBSERVING_GET_PRODUCT_PRICE_COMPLETE", observerGetPriceCompleted);
        ObservingService.defaultService().removeObserver("pack_start_download", observerPackStartDownload);
        ObservingService.defaultService().removeObserver("restore_purchased_completed", observerRestorePurchaseCompleted);
        ObservingService.defaultService().removeObserver("validate_subscription", observerValidateSubscriptionSuccess);
        ObservingService.defaultService().removeObserver("OBSERVING_LOGIN_SUCCESS", observerLoginSuccess);
    }

    /**
     * Returns a map with "segmentPosition" and "itemPosition" for the first segment whose items
     * contain the pack. List.indexOf compares by calling the probe object's equals on each
     * element, so the anonymous equals sees every ThemeChartItem and matches on its parent pack's
     * in-app id. Example: with the pack third in segment 1 and absent from segment 0, the result
     * is segment 1, item 2. If no segment has it, itemPosition stays -1 and segmentPosition stays
     * 0, which is why callers check itemPosition before using either value.
     */
    private Map getPackPosition(final String packInappId) {
        Map segmentItem = new HashMap();
        int segmentPosition = 0;
        int itemPosition = 0;
        for (int i = 0; i < mTopChartItemBySegment.size(); i++) {
            List items = (List) mTopChartItemBySegment.get(i).get("items");
            // get item position
            itemPosition = items.indexOf(new Object() {
                @Override
                public boolean equals(Object obj) {
                    ThemeChartItem item = (ThemeChartItem) obj;
                    return item.getParentPack().getPackInappId().equals(packInappId);
                }
            });
            if (itemPosition != -1) {
                segmentPosition = i;
                break;
            }
        }

        segmentItem.put("segmentPosition", segmentPosition);
        segmentItem.put("itemPosition", itemPosition);
        return segmentItem;
    }

    public void getThemeChart() {
        // Only copies the cached reference; no request is made here, so an empty cache leaves the
        // list unbuilt.
        mThemeChartItems = StoreManager.getInstance(getContext()).allThemeChartItems;
        if (mThemeChartItems != null) {
            setupRecyclerView();
        }
    }


    /**
     * Does nothing until setupRecyclerView has built the segments. A new adapter forces every row
     * to bind again against the current login and subscription state.
     */
    public void updateSubscriptionPremiumUI() {
        if (recyclerViewShelf == null || mTopChartItemBySegment == null) {
            return;
        }
        TopChartDataAdapter topChartDataAdapter = new TopChartDataAdapter(getActivity(), mTopChartItemBySegment, "");
        topChartDataAdapter.setPurchaseButtonListener(this);
        recyclerViewShelf.setAdapter(topChartDataAdapter);
        recyclerViewShelf.getAdapter().notifyDataSetChanged();
    }

    /**
     * For each segment a fresh ThemeChartItems is built from mThemeChartItems, and items whose
     * parent pack type differs from the segment's "name" are removed from that copy's list. Items
     * without a parent pack are never removed, so they appear in every segment. Example: with
     * segments named A and B and a pack of type B, that pack remains only in B's "items".
     */
    private void setupRecyclerView() {
        // segment
        List<Map> topChartSegment = StoreManager.getInstance(getContext()).getTopChartSegment();
        mTopChartItemBySegment = new ArrayList<>();

        for (int i = 0; i < topChartSegment.size(); i++) {
            ThemeChartItems copyThemeChart = new ThemeChartItems(mThemeChartItems);
            List<ThemeChartItem> item = copyThemeChart.getItems();
            Map segment = topChartSegment.get(i);
            String segmentName = segment.get("name").toString();
            Map shelfItem = new HashMap();
            shelfItem.put("name", segmentName);
            shelfItem.put("display_name", segment.get("display_name"));
            new ArrayList<>();
            for (Iterator<ThemeChartItem> iterator = item.iterator(); iterator.hasNext(); ) {
                ThemeChartItem themeShelfItem = iterator.next();
                if (themeShelfItem.getParentPack() != null) {
                    if (!themeShelfItem.getParentPack().getPackType().equals(segmentName)) {
                        iterator.remove();
                    }
                }
            }
            shelfItem.put("items", item);
            mTopChartItemBySegment.add(shelfItem);
        }
        // The adapter receives the segment list and this fragment as the button listener, which is
        // how row clicks reach the four on...Click methods.
        TopChartDataAdapter topChartDataAdapter = new TopChartDataAdapter(getActivity(), mTopChartItemBySegment, "");
        topChartDataAdapter.setPurchaseButtonListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerViewShelf.setLayoutManager(mLayoutManager);
        recyclerViewShelf.setAdapter(topChartDataAdapter);
    }


    @Override
    public void onButtonBrowseClick(PurchaseItemViewHolder holder, int position) {
        // Each click handler records the position and holder first, so a later subscription
        // validation can replay the click on the same row.
        downloadPosition = position;
        purchaseItemViewHolder = holder;

        Log.d("StoreTopChartFragment", "onButtonBrowseClick at position " + position);
        // Row holders from this list are TopChartPackItemRowHolder; its sectionIndex and itemIndex
        // address mTopChartItemBySegment directly.
        TopChartPackDataAdapter.TopChartPackItemRowHolder purchasePackHolder = (TopChartPackDataAdapter.TopChartPackItemRowHolder) holder;


        Log.d("StoreTopChartFragment", "onButtonBrowseClick at position " + position);

        List items = (List) mTopChartItemBySegment.get(purchasePackHolder.sectionIndex).get("items");
        ThemeChartItem selectedItem = (ThemeChartItem) items.get(purchasePackHolder.itemIndex);
        KeyboardPack packItem = selectedItem.getParentPack();
        downloadPackInappId = packItem.getPackInappId();
        // The host activity is finished before the pack screen starts, and the pack id is also
        // posted as "observingBrowsePack" for listeners elsewhere. The new activity is launched
        // from the fragment's context with FLAG_ACTIVITY_NEW_TASK.
        getActivity().finish();
        ObservingService.defaultService().postNotification("observingBrowsePack", packItem.getPackId());

        Intent intent = new Intent(getContext(), ThemePackActivity.class);
        intent.putExtra("selectedPackId", packItem.getPackId());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    @Override
    public void onButtonDownloadClick(final PurchaseItemViewHolder holder, int position) {
        downloadPosition = position;
        purchaseItemViewHolder = holder;

        Log.d("StoreTopChartFragment", "onButtonDownloadClick at position " + position);
        TopChartPackDataAdapter.TopChartPackItemRowHolder purchasePackHolder = (TopChartPackDataAdapter.TopChartPackItemRowHolder) holder;


        Log.d("StoreTopChartFragment", "onButtonDownloadClick at position " + position);

        List items = (List) mTopChartItemBySegment.get(purchasePackHolder.sectionIndex).get("items");
        ThemeChartItem selectedItem = (ThemeChartItem) items.get(purchasePackHolder.itemIndex);
        final KeyboardPack packItem = selectedItem.getParentPack();
        downloadPackInappId = packItem.getPackInappId();


        // Logged-out users get the login dialog with request code 18, which onActivityResult
        // resolves into a download once login succeeds.
        if (!Setting.isUserLoggedIn()) {
            showLoginDialog(packItem, 18);
            return;
        }

        // Pack id 0 is the bundled pack, shipped with the app: it is copied from assets and its
        // progress is set to 100 at once, with no network call.
        if (packItem.getPackId() == 0) {
            // Bundle pack const id 0
            holder.startButtonAnimation();
            Helper.copyBundleAssetToStorage(getContext());
            holder.updateDownloadProgress(100);
            return;
        }

        // A pack counts as limited if the pack itself is time- or date-limited or the user profile
        // holds a limited-time record for its in-app id; all those go the "limit_time" route.
        if (!packItem.isLimitTimePack() && !packItem.isLimitDatePack() && Setting.getUserProfile().getLimitedTimePack(packItem.getPackInappId()) == null) {
            // Free packs and free packs the user already owns pass through
            // determinedToDownloadPack, which may show the subscription modal first. Paid packs
            // start their animation and download at once, logged as "subscription" or "purchased".
            if (packItem.isFreePack() || StoreManager.getInstance(getContext()).isUserOwnFreePack(packItem.getPackInappId())) {
                determinedToDownloadPack(packItem, "free", holder);
            } else {
                holder.startButtonAnimation();
                if (StoreManager.isUserSubscriptionActive()) {
                    startDownloadPackWithShouldLogSubscription(packItem);
                } else {
                    startDownloadPack(packItem.getPackInappId(), "purchased", packItem.getPackName(), packItem.getPackVersion());
                }
            }
        } else {
            determinedToDownloadPack(packItem, "limit_time", holder);
        }
    }

    @Override
    public void onButtonFreeClick(PurchaseItemViewHolder holder, int position) {
        downloadPosition = position;
        purchaseItemViewHolder = holder;

        TopChartPackDataAdapter.TopChartPackItemRowHolder purchasePackHolder = (TopChartPackDataAdapter.TopChartPackItemRowHolder) holder;
        List items = (List) mTopChartItemBySegment.get(purchasePackHolder.sectionIndex).get("items");

        Log.d("StoreTopChartFragment", "onButtonFreeClick at position " + position);

        // Remembered so the download callbacks can start or stop this row's button animation.
        selectedViewHolder = holder;

        ThemeChartItem selectedItem = (ThemeChartItem) items.get(purchasePackHolder.itemIndex);
        final KeyboardPack packItem = selectedItem.getParentPack();
        downloadPackInappId = packItem.getPackInappId();
        // Uses request code 18, the same as the download button, so after login onActivityResult
        // chooses again between free download and purchase from ownership.
        if (!Setting.isUserLoggedIn()) {
            showLoginDialog(packItem, 18);
        } else {
            determinedToDownloadFreePack(packItem);
        }
    }

    @Override
    public void onButtonPurchaseClick(final PurchaseItemViewHolder holder, final int position) {
        downloadPosition = position;
        purchaseItemViewHolder = holder;

        TopChartPackDataAdapter.TopChartPackItemRowHolder purchasePackHolder = (TopChartPackDataAdapter.TopChartPackItemRowHolder) holder;
        Log.d("StoreTopChartFragment", "onButtonFreeClick at position " + position);
        List items = (List) mTopChartItemBySegment.get(purchasePackHolder.sectionIndex).get("items");
        ThemeChartItem selectedItem = (ThemeChartItem) items.get(purchasePackHolder.itemIndex);
        final KeyboardPack packItem = selectedItem.getParentPack();
        downloadPackInappId = packItem.getPackInappId();
        if (!Setting.isUserLoggedIn()) {
            // Request code 21 marks a purchase intent; after login, onActivityResult only
            // purchases or downloads a paid pack and ignores limited or free packs the user owns.
            showLoginDialog(packItem, 21);
        } else {
            determinedToPurchasePack(packItem);
        }
    }

    /**
     * Unlimited free packs go through the normal download with type "free"; limited packs use the
     * separate limited-time download call.
     */
    final void downloadFreePack(KeyboardPack packItem) {
        if (!packItem.isLimitTimePack() && !packItem.isLimitDatePack()) {
            startDownloadPack(packItem.getPackInappId(), FILTER_FREE, packItem.getPackName(), packItem.getPackVersion());
        } else {
            // call API for downloading
            startDownloadLimitTimePack(packItem);
        }
    }

    private void purchasedPack(KeyboardPack packItem) {
        StoreManager inst = StoreManager.getInstance(getContext());
        // The price entry is keyed by the purchase in-app id, not the pack in-app id, and must
        // hold "type", "price_macro" as a Long and "currency_code". The macro price is turned into
        // a double by Utils before billing starts.
        Map item = (Map) inst.getAllItemPrice().get(packItem.getPurchasePackInAppId());
        String purchaseType = item.get("type").toString();
        Long priceMacro = (Long) item.get("price_macro");
        double price = Utils.convertMacroPriceToDouble(priceMacro);
        String currencyCode = item.get("currency_code").toString();
        mBillingProvider.getBillingManager()
                .startPurchaseThemePackFlow(getActivity(), packItem.getPackInappId(), packItem.getPackInAppIdConsumable(), price, currencyCode, purchaseType, "billingClientStore");
    }

    /**
     * Subscribers download limited packs, and crafter packs when their subscription product id
     * ends in ".subscription10" or ".subscription9", without paying; every other case, and every
     * non-subscriber, goes to the billing flow.
     */
    private void handlePurchaseFlow(KeyboardPack packItem) {
        if (StoreManager.isUserSubscriptionActive()) {
            // limited packs and crafter packs covered by the subscription are downloaded right away, others are purchased
            if (packItem.isLimitTimePack() || packItem.isLimitDatePack()) {
                startDownloadLimitTimePack(packItem);
            } else if (packItem.isCrafterPack() && (Setting.getUserProfile().getSubscriptionDetail().getSubscriptionProductId().endsWith(".subscription10") || Setting
                    .getUserProfile().getSubscriptionDetail().getSubscriptionProductId().endsWith(".subscription9"))) {
                startDownloadPack(packItem.getPackInappId(), "subscription", packItem.getPackName(), packItem.getPackVersion());
            } else {
                purchasedPack(packItem);
            }
        } else {
            purchasedPack(packItem);
        }
    }

    private void showLoginDialog(KeyboardPack packItem, final int requestCode) {
        // The pack travels to the login screen as the "downloadPack" extra and comes back in the
        // result intent; the request code tells onActivityResult whether the user meant to
        // download or to buy.
        DialogInterface.OnClickListener downloadClick = (dialog, which) -> {
            Intent intent = new Intent(getContext(), MainLoginActivity.class);
            intent.putExtra("downloadPack", packItem);
            startActivityForResult(intent, requestCode);
        };

        // Cancelling closes the dialog and leaves the pending click fields as they are.
        DialogInterface.OnClickListener cancelClick = (dialog, which) -> {

        };

        Helper.createLoginDialog(getContext(), downloadClick, cancelClick).DialogShow();
    }

    /**
     * Chooses how a subscriber's download is logged: with the crafter-unlimited subscription
     * active, a non-crafter pack is logged "purchased"; all other cases are logged "subscription".
     * Example: a crafter pack under that subscription gives "subscription".
     */
    public void startDownloadPackWithShouldLogSubscription(KeyboardPack packItem) {
        String downloadType;
        if (StoreManager.isUserSubscriptionCrafterUnlimitedActive() && packItem.isCrafterPack() == false) {
            // a non crafter pack is logged as purchased
            downloadType = "purchased";
        } else {
            downloadType = "subscription";
        }
        startDownloadPack(packItem.getPackInappId(), downloadType, packItem.getPackName(), packItem.getPackVersion());
    }

    /**
     * The listener is built before the request so it captures the pack's name, version and
     * download type for the callbacks.
     */
    public void startDownloadPack(final String packInappId, String downloadType, final String packName, String version) {
        final StoreManager.APIManagerListener downloadListener = downloadListener(packInappId, packName, version, downloadType);
        StoreManager.getInstance(getContext()).downloadPack(packInappId, downloadType, downloadListener);
    }

    public void startDownloadLimitTimePack(final KeyboardPack keyboardPack) {
        final StoreManager.APIManagerListener downloadListener = downloadListener(keyboardPack.getPackInappId(), keyboardPack.getPackName(), keyboardPack
                .getPackVersion(), "limit_time");
        StoreManager.getInstance(getContext())
                .downloadLimitTimePack(keyboardPack.getPackInappId(), downloadListener);
    }

    /**
     * Builds the callback shared by both download calls. On success it records subscription
     * downloads in the user profile and then starts PackDownloadTask with the pack details. On
     * failure it stops the remembered button animation and shows a toast.
     */
    public StoreManager.APIManagerListener downloadListener(final String packInAppId, final String packName, final String packVersion, final String downloadType) {
        final StoreManager.APIManagerListener downloadCallback = new StoreManager.APIManagerListener() {

            @Override
            public void onResult(Object object) {
                mLoadingIndicator.dismiss();

                if (selectedViewHolder != null) {
                    selectedViewHolder.startButtonAnimation();
                }

                // Only "subscription" downloads are added to the profile; "free", "purchased" and
                // "limit_time" ones are not.
                if (downloadType.equals("subscription")) {
                    UserProfile userProfile = Setting.getUserProfile();
                    if (userProfile != null) {
                        userProfile.addSubscriptionDownloadPack(packInAppId);
                    }
                }

                // The fragment may have been detached while the request ran; without a context the
                // file download and the toast are skipped.
                if (getContext() == null) {
                    return;
                }
                new PackDownloadTask(getContext(), packInAppId, packName, packVersion).execute("");
            }

            @Override
            public void onError(APIError error) {
                if (selectedViewHolder != null) {
                    selectedViewHolder.stopButtonAnimation();
                }
                mLoadingIndicator.dismiss();
                if (getContext() == null)
                    return;
                Toast toast = Toast.makeText(getContext(), getString(R.string.error_cannot_download), Toast.LENGTH_LONG);
                toast.show();
            }
        };

        return downloadCallback;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves no state of its own; a recreated fragment starts with mThemeChartItems null and
        // reloads from the StoreManager cache in onCreateView.
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful login with one of the two request codes is handled; a cancelled login
        // or an unknown code does nothing.
        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            KeyboardPack packItem = (KeyboardPack) data.getSerializableExtra("downloadPack");
            // Ownership is read as 0 for not owned and 1 for owned; any other value falls through
            // with no action.
            int userStatus = StoreManager.isUserOwnPack(packItem);
            if (userStatus == 0) {
                // A pack not yet owned is downloaded if it is limited or free, otherwise it goes
                // to purchase.
                if (packItem.isLimitTimePack() || packItem.isLimitDatePack() || packItem.isFreePack()) {
                    determinedToDownloadFreePack(packItem);
                } else {
                    determinedToPurchasePack(packItem);
                }
            } else if (userStatus == 1) {
                // download occur
                if (packItem.isLimitTimePack() || packItem.isLimitDatePack()) {
                    // Holder is null here because the row that started the flow is not known after
                    // returning from login, so no button animates.
                    determinedToDownloadPack(packItem, "limit_time", null);
                } else if (packItem.isFreePack()) {
                    determinedToDownloadPack(packItem, "free", null);
                } else if (StoreManager.isUserSubscriptionActive()) {
                    // download occur with subscription
                    startDownloadPackWithShouldLogSubscription(packItem);
                } else {
                    startDownloadPack(packItem.getPackInappId(), "purchased", packItem.getPackName(), packItem
                            .getPackVersion());
                }
            }
        } else if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
            KeyboardPack packItem = (KeyboardPack) data.getSerializableExtra("downloadPack");
            int userStatus = StoreManager.isUserOwnPack(packItem);
            if (userStatus == 0) {
                determinedToPurchasePack(packItem);
            } else if (userStatus == 1) {
                // download occur
                if (packItem.isLimitTimePack() || packItem.isLimitDatePack() || packItem.isFreePack()) {
                    // ignore
                } else if (StoreManager.isUserSubscriptionActive()) {
                    // download occur with subscription
                    startDownloadPackWithShouldLogSubscription(packItem);
                } else {
                    startDownloadPack(packItem.getPackInappId(), "purchased", packItem.getPackName(), packItem
                            .getPackVersion());
                }
            }
        }
    }

    @Override
    public void downloadPackCompleted() {

    }

    /**
     * Subscribers go straight to handlePurchaseFlow. Others may see the subscription modal first,
     * either the promo variant or a one-time first-open variant. Purchase goes on only from
     * adClose, whatever its hasError flag.
     */
    private void determinedToPurchasePack(KeyboardPack packItem) {
        if (StoreManager.isUserSubscriptionActive()) {
            // continue purchase without displaying any popup
            handlePurchaseFlow(packItem);
            return;
        }
        if (StoreManager.getInstance(getContext()).shouldActivateBubblePromoOffer()) {
            AdManager displaySubscriptionModal = new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, true, new AdManager
                    .AdManagerListener() {

                @Override
                public void adClose(boolean hasError, String s) {
                    handlePurchaseFlow(packItem);
                }

            });
        } else if (!AppPreferences.defaultPreferences().getBoolean("KeyStatusOpenSubscriptionFirstTime", false)) {
            // The flag is stored before the modal is built, so this branch runs once per stored
            // preference; later calls go straight to purchasedPack.
            AppPreferences.defaultPreferences().setBoolean("KeyStatusOpenSubscriptionFirstTime", true);
            AdManager displaySubscriptionModal = new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, new AdManager.AdManagerListener() {

                @Override
                public void adClose(boolean hasError, String s) {
                    handlePurchaseFlow(packItem);
                }

            });
        } else {
            purchasedPack(packItem);
        }
    }

    /**
     * Non-subscribers see the subscription modal before every free download, and the download
     * starts when it closes.
     */
    private void determinedToDownloadFreePack(KeyboardPack packItem) {
        if (StoreManager.isUserSubscriptionActive()) {
            downloadFreePack(packItem);
        } else {
            AdManager displaySubscriptionModal = new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, new AdManager.AdManagerListener() {

                @Override
                public void adClose(boolean hasError, String s) {
                    downloadFreePack(packItem);
                }

            });
        }
    }

    /**
     * The same rule with a row holder: the button animates just before the request in both
     * branches, so the animation starts only when the download really begins.
     */
    private void determinedToDownloadPack(KeyboardPack packItem, String downloadType, final PurchaseItemViewHolder holder) {
        if (StoreManager.isUserSubscriptionActive()) {
            if (holder != null) {
                holder.startButtonAnimation();
            }
            startDownloadPack(packItem.getPackInappId(), downloadType, packItem.getPackName(), packItem.getPackVersion());
        } else {
            AdManager displaySubscriptionModal = new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, new AdManager.AdManagerListener() {

                @Override
                public void adClose(boolean hasError, String s) {
                    if (holder != null) {
                        holder.startButtonAnimation();
                    }
                    startDownloadPack(packItem.getPackInappId(), downloadType, packItem.getPackName(), packItem.getPackVersion());
                }

            });
        }
    }
}
