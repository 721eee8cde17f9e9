/*
 * Shows the store keyboard packs whose user id matches one creator id in a single-column
 * RecyclerView, and decides for each pack's buttons whether to ask for login, show a subscription
 * offer, start a purchase or start a download. The constructor captures the context and creator
 * id. onCreateView builds the list through getPackCreator and registers four ObservingService
 * observers that find rows by pack in-app id and update them. Button handlers record packPosition,
 * and the download handler also records tempViewHolder, so a later subscription validation can
 * resume that download. Logged-out users get a login activity, and onActivityResult replays the
 * decision once the pack's ownership status is known.
 */
package com.veldaro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.adapter.PackCreatorDataAdapter;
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
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * The adapter calls back into this fragment through the purchase-button and item-click listener
 * interfaces, passing adapter positions that index straight into mSelectedPacks.
 */
public class AllThemeCreatorFragment extends Fragment implements PurchaseButtonListener, StoreItemClickListener {

    /**
     * Bundle keys: onCreateView reads ARG_PARENT and ARG_RESTORE_PURCHASE_TAB_INDEX, and
     * startPackDetailFragment writes ARG_PARENT and ARG_NAME into the detail fragment's arguments.
     */
    public static final String ARG_PARENT_TAB_POSITION = "ParentTabPosition";
    public static final String ARG_PARENT = "parent";
    public static final String ARG_NAME = "name";
    public static final String ARG_PACK_ID_LIST = "packIdList";
    public static final String ARG_PACK_INAPP_ID_LIST = "packInappIdList";
    public static final String ARG_PACK_LIST = "packList";

    public static final String TAG_STORE_PACK_LIST_FRAGMENT = "TAG_STORE_PACK_LIST_FRAGMENT";
    public static final String TAG_STORE_PHYSICAL_LIST_FRAGMENT = "TAG_STORE_PHYSICAL_LIST_FRAGMENT";
    public static final String PARENT_SEARCH = "ParentSearch";
    public static final String PARENT_FEATURE = "ParentFeature";
    public static final String PARENT_PACK_DETAIL = "ParentPackDetail";
    public static final String PARENT_RESTORE_PURCHASE = "ParentRestorePurchase";
    public static final String ARG_RESTORE_PURCHASE_TAB_INDEX = "restorePurchaseTabIndex";
    public static final String ARG_FEATURE_BANNER_URL = "featureBannerUrl";


    /**
     * Set only by onButtonFreeClick when the user is logged out; downloadListener animates it on
     * success and stops its animation on error.
     */
    PurchaseItemViewHolder selectedViewHolder;
    /**
     * Holds the creator's packs in store order; adapter positions and getPackPosition results are
     * indexes into this list.
     */
    KeyboardPacks mSelectedPacks;
    int packCount;
    @SuppressWarnings("unused")
    String mParent;
    PackCreatorDataAdapter mPackListAdapter;

    RecyclerView recyclerViewListPack;

    private Context mContext;

    /**
     * -1 means no pending pack; button handlers store the clicked position and the
     * validate-subscription observer consumes it.
     */
    private int packPosition;
    /**
     * Set only by onButtonDownloadClick, paired with packPosition for resuming a download after
     * subscription validation.
     */
    private PurchaseItemViewHolder tempViewHolder;

    private BillingProvider mBillingProvider;
    private PopupLoading mLoadingIndicator;

    private int mRestorePurchaseTabIndex;

    private ArrayList<String> mDownloadedPackInappId;

    /**
     * Compared with KeyboardPack.getUserId to pick this creator's packs.
     */
    private int creatorId;

    /**
     * The context must implement BillingProvider, otherwise the cast below throws
     * ClassCastException at construction time.
     */
    public AllThemeCreatorFragment(Context context, int id) {
        creatorId = id;
        mContext = context;
        mDownloadedPackInappId = Helper.getDownloadedPackInappId(context);
        mBillingProvider = (BillingProvider) mContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned bundle is discarded here, but onCreateView dereferences getArguments(), so
        // arguments must be set before the view is created.
        getArguments();
        // Starts with no pending download so the validate-subscription observer does nothing until
        // a download button is clicked.
        packPosition = -1;
        mSelectedPacks = new KeyboardPacks();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_all_theme_creator, container, false);

        recyclerViewListPack = (RecyclerView)view.findViewById(R.id.list_pack_creator);
        // A grid with span count 1 in vertical orientation lays items out as a single-column list.
        GridLayoutManager GridLayout = new GridLayoutManager(getActivity(), 1, LinearLayoutManager.VERTICAL, false);
        recyclerViewListPack.setLayoutManager(GridLayout);

        // Replaces the constructor's billing provider with the hosting activity, which must also
        // implement BillingProvider.
        mBillingProvider = (BillingProvider)(getActivity());

        // Created once per view; every download listener dismisses this same popup.
        mLoadingIndicator = new PopupLoading(mContext);

        if (getArguments().containsKey(ARG_RESTORE_PURCHASE_TAB_INDEX))
            mRestorePurchaseTabIndex = getArguments().getInt(ARG_RESTORE_PURCHASE_TAB_INDEX);

        if (getArguments().containsKey(ARG_PARENT))
            mParent = getArguments().getString(ARG_PARENT);

        // Must run after recyclerViewListPack is assigned, because getPackCreator sets the adapter
        // on it.
        getPackCreator();

        // The observers are kept in fields so the same instances that are registered stay
        // referenced by this fragment.
        observerPackDownloadProgress = createObserverPackDownloadProgress();
        observerPackStartDownload = createObserverPackStartDownload();
        observerValidateSubscriptionSuccess = createObserverValidateSubscriptionSuccess();
        mObserverLoginSuccess = createObserverLoginSuccess();

        ObservingService.defaultService().addObserver("pack_download_update_progress", observerPackDownloadProgress);
        ObservingService.defaultService().addObserver("pack_start_download", observerPackStartDownload);
        ObservingService.defaultService().addObserver("validate_subscription", observerValidateSubscriptionSuccess);
        ObservingService.defaultService().addObserver("OBSERVING_LOGIN_SUCCESS", mObserverLoginSuccess);

        return view;
    }

    //====DOWNLOAD PACK
    Observer observerPackDownloadProgress;
    Observer observerPackStartDownload;

    Observer observerValidateSubscriptionSuccess;
    Observer mObserverLoginSuccess;

    /**
     * Expects arg to be a HashMap with "progress" and "packInappId" entries; for example
     * {progress=45, packInappId=p1} finds p1's row and sets its progress to 45. A progress value
     * whose text is not an integer makes Integer.valueOf throw NumberFormatException.
     */
    private Observer createObserverPackDownloadProgress() {
        return new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (mSelectedPacks != null) {
                    HashMap listObject = (HashMap) arg;
                    int packProgress = Integer.valueOf(listObject.get("progress").toString());

                    String inappId = listObject.get("packInappId").toString();

                    int index = getPackPosition(inappId);
                    if (index != -1) {
                        // findViewHolderForAdapterPosition returns null for rows not currently
                        // laid out, so progress for off-screen packs is dropped here and shown
                        // only when the adapter rebinds.
                        PackCreatorDataAdapter.ItemViewHolder view = (PackCreatorDataAdapter.ItemViewHolder) recyclerViewListPack.findViewHolderForAdapterPosition(index);
                        if (view != null) {
                            view.updateDownloadProgress(packProgress);
                        }
                    }
                }
            }
        };
    }

    private Observer createObserverPackStartDownload() {
        return new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // Notifications can arrive before the view and adapter exist, so they are ignored
                // until then.
                if (recyclerViewListPack == null || recyclerViewListPack.getAdapter() == null) {
                    return;
                }

                // Here arg is the pack in-app id itself, not a map.
                if (arg != null) {
                    int index = getPackPosition(arg.toString());
                    if (index != -1) {
                        PackCreatorDataAdapter.ItemViewHolder view = (PackCreatorDataAdapter.ItemViewHolder) recyclerViewListPack.findViewHolderForAdapterPosition(index);
                        if (view != null) {
                            view.startButtonAnimation();
                        }
                    }
                }
            }
        };
    }

    private Observer createObserverValidateSubscriptionSuccess() {
        return new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                //validate subscription done
                boolean isSuccess  = (boolean) arg;
                if (isSuccess) {
                    mPackListAdapter.updateSubscriptionPremiumUI();

                    // Resumes the download recorded by onButtonDownloadClick; resetting
                    // packPosition to -1 makes it run only once per click.
                    if (packPosition != -1 && tempViewHolder!= null) {
                        mPackListAdapter.startDownLoad(tempViewHolder, packPosition);
                        packPosition = -1;
                    }
                }
            }
        };
    }

    private Observer createObserverLoginSuccess() {
        return new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // Login can change ownership and button states, so every row is rebound rather
                // than a single item.
                if (recyclerViewListPack != null && mPackListAdapter != null) {
                    mPackListAdapter.notifyDataSetChanged();
                }
            }
        };
    }

    /**
     * Rebuilds mSelectedPacks from all store packs, keeping those whose user id equals creatorId,
     * then installs a fresh adapter bound to that list.
     */
    private void getPackCreator() {
        mSelectedPacks = new KeyboardPacks();
        // Get keyboard packs available to user
        KeyboardPacks currentKeyboardPacks = StoreManager.getInstance(mContext).getAllStorePacks();
        // In-app ids of this creator's packs
        ArrayList<String> packCreatorList = new ArrayList<>();

        for (KeyboardPack packItem : currentKeyboardPacks.getPacks()) {
            if (packItem.getUserId() == creatorId) {
                packCreatorList.add(packItem.getPackInappId());
                mSelectedPacks.addPack(packItem);
            }
        }
        // packCount is the number of matched packs; with no matches the adapter gets an empty list
        // and nothing is shown.
        packCount = mSelectedPacks.getPacks().size();
        Log.d("packCreatorList", String.valueOf(packCreatorList));

        mPackListAdapter = new PackCreatorDataAdapter(mContext, mSelectedPacks, false, null);
        mPackListAdapter.setPurchaseButtonListener(this);
        mPackListAdapter.setStoreItemClickListener(this);
        recyclerViewListPack.setAdapter(mPackListAdapter);
    }

    /**
     * List.indexOf returns the first index where the probe's equals holds for the element, so this
     * custom equals compares each pack's in-app id with packInappId and returns -1 when none
     * match.
     */
    private int getPackPosition(final String packInappId) {
        return mSelectedPacks.getPacks().indexOf(new Object(){

            /**
             * @param   obj   the reference object with which to compare.
             */
            @Override
            public boolean equals(Object obj) {
                // Assumes every list element is a KeyboardPack; packs with a null in-app id never
                // match.
                KeyboardPack refrenceObject = (KeyboardPack) obj;
                if (refrenceObject.getPackInappId() != null) {
                    return refrenceObject.getPackInappId().equals(packInappId);
                }
                else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onButtonPurchaseClick(PurchaseItemViewHolder viewHolder, int position) {
        // Request code 21 marks the purchase path in onActivityResult.
        packPosition = position;
        KeyboardPack packItem = mSelectedPacks.getPacks().get(position);
        if (!Setting.isUserLoggedIn()) {
            showLoginDialog(packItem, 21);
        } else {
            determinedToPurchasePack(packItem);
        }
    }

    @Override
    public void onButtonDownloadClick(PurchaseItemViewHolder viewHolder, int position) {
        packPosition = position;
        // Stored so the validate-subscription observer can resume this download with the same
        // holder.
        tempViewHolder = viewHolder;
        KeyboardPack packItem = mSelectedPacks.getPacks().get(position);

        if (!Setting.isUserLoggedIn()) {
            showLoginDialog(packItem, 18);
        } else {
            //download default pack asset
            if (packItem.getPackId() == 0) {
                viewHolder.startButtonAnimation();
                Helper.copyBundleAssetToStorage(getContext());
                viewHolder.updateDownloadProgress(100);
            } else {
                // Checked in order: limited-time or limited-date packs, or a limited pack recorded
                // on the profile, come first, then free or owned-free packs, then everything else
                // as subscription or purchased downloads. Setting.getUserProfile() must be
                // non-null here.
                if (packItem.isLimitTimePack() || packItem.isLimitDatePack() || Setting.getUserProfile().getLimitedTimePack(packItem.getPackInappId()) != null) {
                    determinedToDownloadPack(packItem, "limit_time", viewHolder);
                } else if (packItem.isFreePack() || StoreManager.getInstance(getContext()).isUserOwnFreePack(packItem.getPackInappId())) {
                    determinedToDownloadPack(packItem, "free", viewHolder);
                } else {
                    viewHolder.startButtonAnimation();
                    if (StoreManager.isUserSubscriptionActive()) {
                        startDownloadPackWithShouldLogSubscription(packItem);
                    } else {
                        startDownloadPack(packItem.getPackInappId(), "purchased", packItem.getPackName(), packItem.getPackVersion());
                    }
                }
            }
        }
    }

    @Override
    public void onButtonBrowseClick(PurchaseItemViewHolder viewHolder, int position) {
        packPosition = position;
        KeyboardPack packItem = mSelectedPacks.getPacks().get(position);
        // Other screens are notified of the browsed pack id before ThemePackActivity opens with
        // it.
        ObservingService.defaultService().postNotification("observingBrowsePack",packItem.getPackId());

        Intent i = new Intent(getContext(), ThemePackActivity.class);
        i.putExtra("selectedPackId", packItem.getPackId());
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from whatever context getContext()
        // returns.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(i);
    }

    @Override
    public void onButtonFreeClick(PurchaseItemViewHolder viewHolder, int position) {
        packPosition = position;
        KeyboardPack packItem = mSelectedPacks.getPacks().get(position);
        if (!Setting.isUserLoggedIn()) {
            // Remembered so downloadListener can animate this row once the download started after
            // login succeeds.
            selectedViewHolder = viewHolder;
            showLoginDialog(packItem, 18);
        } else {
            determinedToDownloadFreePack(packItem);
        }
    }

    @Override
    public void onButtonCrownClick() {

    }

    /**
     * Looks up price data by the purchase in-app id; the map must contain "type", "price_macro" (a
     * Long) and "currency_code", or this throws. The price is converted with Utils before the
     * billing flow starts.
     */
    private void purchasedPack(KeyboardPack packItem) {
        Map productExtraInfo = (Map) StoreManager.getInstance(getContext()).getAllItemPrice().get(packItem.getPurchasePackInAppId());
        String type = productExtraInfo.get("type").toString();
        Long microPrice = (Long) productExtraInfo.get("price_macro");
        double price = Utils.convertMacroPriceToDouble(microPrice);
        String currencyCode = productExtraInfo.get("currency_code").toString();
        mBillingProvider.getBillingManager().startPurchaseThemePackFlow(getActivity(), packItem.getPackInappId(), packItem.getPackInAppIdConsumable(), price, currencyCode, type, "billingClientStore");
    }

    public void startDownloadPackWithShouldLogSubscription(KeyboardPack packItem) {
        // Defaults to "subscription"; when the crafter-unlimited subscription is active and the
        // pack is not a crafter pack it becomes "purchased". For example, crafter-unlimited active
        // with a normal pack gives "purchased".
        String downloadType = "subscription";
        // User has unlimited crafter theme pack
        if (StoreManager.isUserSubscriptionCrafterUnlimitedActive()) {
            if (!packItem.isCrafterPack()) {
                downloadType = "purchased";
            }
        }
        startDownloadPack(packItem.getPackInappId(), downloadType, packItem.getPackName(), packItem.getPackVersion());
    }

    public void startDownloadPack(final String packInAppId, final String downloadType, final String revealPackName, final String packVersion) {
        // Each call builds its own listener that captures the pack's name, version and download
        // type for the follow-up PackDownloadTask.
        StoreManager.getInstance(mContext).downloadPack(packInAppId, downloadType, downloadListener(packInAppId, revealPackName, packVersion, downloadType));
    }

    public void startDownloadLimitTimePack(final KeyboardPack keyboardPack) {
        // Limited packs use a separate StoreManager call but share the same listener, with type
        // "limit_time".
        StoreManager.getInstance(mContext).downloadLimitTimePack(keyboardPack.getPackInappId(), downloadListener(keyboardPack.getPackInappId(), keyboardPack.getPackName(), keyboardPack.getPackVersion(), "limit_time"));
    }

    public StoreManager.APIManagerListener downloadListener(final String packInAppId, final String revealPackName, final String packVersion, final String downloadType) {
        return new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object result) {
                // The popup is dismissed on both success and error.
                mLoadingIndicator.dismiss();
                if (selectedViewHolder != null) {
                    selectedViewHolder.startButtonAnimation();
                }

                // Only subscription downloads are recorded on the user profile; free, purchased
                // and limited downloads are not.
                if (downloadType.equals("subscription")) {
                    UserProfile userProfile = Setting.getUserProfile();
                    if (userProfile != null) {
                        userProfile.addSubscriptionDownloadPack(packInAppId);
                    }
                }
                // The server step only authorises the download; PackDownloadTask fetches and
                // installs the pack, and it is skipped if the context is null.
                if (mContext != null)
                    new PackDownloadTask(mContext, packInAppId, revealPackName, packVersion).execute("");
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
    public void onItemClick(int position) {
        // Hides the soft keyboard, then opens the detail screen for the tapped pack.
        if (mSelectedPacks != null) {
            Utils.hideKeyboardFrom(getActivity());
            KeyboardPack packItem = mSelectedPacks.getPacks().get(position);
            startPackDetailFragment(packItem.getPackId(), packItem.getPackName());
        }
    }

    @Override
    public void onItemClick(int rowPosition, int itemPosition) {
    }

    /**
     * Limited-time or limited-date packs go through the limit-time download; any other pack is
     * downloaded as "free".
     */
    final void downloadFreePack(KeyboardPack packItem) {
        if (packItem.isLimitTimePack() || packItem.isLimitDatePack()) {
            startDownloadLimitTimePack(packItem);
        } else {
            String downloadType = "free";
            startDownloadPack(packItem.getPackInappId(), downloadType, packItem.getPackName(), packItem.getPackVersion());
        }
    }

    /**
     * With an active subscription: limited packs download as limit_time, crafter packs download
     * under the subscription when the product id ends in ".subscription10" or ".subscription9",
     * and all others are purchased. Without a subscription the pack is always purchased.
     */
    private void handlePurchaseFlow(KeyboardPack packItem) {
        if (StoreManager.isUserSubscriptionActive()) {
            if (packItem.isLimitTimePack() || packItem.isLimitDatePack())
                startDownloadLimitTimePack(packItem);
            else {
                //Crafter pack with a .subscription10 or .subscription9 plan --> download under the subscription
                if (packItem.isCrafterPack() && (Setting.getUserProfile().getSubscriptionDetail().getSubscriptionProductId().endsWith(".subscription10")
                        || Setting.getUserProfile().getSubscriptionDetail().getSubscriptionProductId().endsWith(".subscription9")))
                    startDownloadPack(packItem.getPackInappId(), "subscription", packItem.getPackName(), packItem.getPackVersion());
                else    //Else --> purchase separately
                    purchasedPack(packItem);
            }
        } else {
            purchasedPack(packItem);
        }
    }

    /**
     * Subscribers go straight to handlePurchaseFlow. Non-subscribers see the subscription ad when
     * the bubble promo is active, or the first time through thanks to the preference flag;
     * otherwise they go directly to the purchase flow.
     */
    private void determinedToPurchasePack(KeyboardPack packItem) {
        if (StoreManager.isUserSubscriptionActive()) {
            handlePurchaseFlow(packItem);
        } else if (StoreManager.getInstance(getContext()).shouldActivateBubblePromoOffer()) {
            new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, true, new AdManager.AdManagerListener() {
                @Override
                public void adClose(boolean needDownloadAutomatic, String packInAppId) {
                    // The flow continues when the ad closes, whatever needDownloadAutomatic says.
                    handlePurchaseFlow(packItem);
                }
            });
        } else {
            // The flag is set to true before the ad is shown, so later purchase attempts skip the
            // ad unless the bubble promo is active.
            boolean isFirstTimeClick = AppPreferences.defaultPreferences().getBoolean("KeyStatusOpenSubscriptionFirstTime", false);
            if (!isFirstTimeClick) {
                AppPreferences.defaultPreferences().setBoolean("KeyStatusOpenSubscriptionFirstTime", true);
                new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, new AdManager.AdManagerListener() {
                    @Override
                    public void adClose(boolean needDownloadAutomatic, String packInAppId) {
                        handlePurchaseFlow(packItem);
                    }
                });
            } else {
                purchasedPack(packItem);
            }
        }
    }

    /**
     * Non-subscribers see the subscription ad before the free download starts; subscribers
     * download at once.
     */
    private void determinedToDownloadFreePack(KeyboardPack packItem) {
        if (StoreManager.isUserSubscriptionActive()) {
            downloadFreePack(packItem);
        } else {
            new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, new AdManager.AdManagerListener() {
                @Override
                public void adClose(boolean needDownloadAutomatic, String packInAppId) {
                    downloadFreePack(packItem);
                }
            });
        }
    }

    /**
     * viewHolder may be null when called from onActivityResult, in which case no row animation is
     * started.
     */
    private void determinedToDownloadPack(KeyboardPack packItem, final String downloadType, final PurchaseItemViewHolder viewHolder) {
        if (StoreManager.isUserSubscriptionActive()) {
            if (viewHolder != null) {
                viewHolder.startButtonAnimation();
            }
            startDownloadPack(packItem.getPackInappId(), downloadType, packItem.getPackName(), packItem.getPackVersion());
        } else {
            //Show the subscription offer first, then download
            new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, new AdManager.AdManagerListener() {
                @Override
                public void adClose(boolean needDownloadAutomatic, String packInAppId) {
                    if (viewHolder != null) {
                        viewHolder.startButtonAnimation();
                    }
                    startDownloadPack(packItem.getPackInappId(), downloadType, packItem.getPackName(), packItem.getPackVersion());
                }
            });
        }
    }

    /**
     * The pack is serialized into the "downloadPack" extra so onActivityResult can recover it;
     * request code 18 is used for download and free clicks, 21 for purchase clicks.
     */
    private void showLoginDialog(final KeyboardPack PackItem, final int requestCode) {
        DialogInterface.OnClickListener loginClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent loginIntent = new Intent(getContext(), MainLoginActivity.class);
                loginIntent.putExtra("downloadPack", PackItem);
                // Starting the activity from the fragment sends the result to this fragment's
                // onActivityResult.
                startActivityForResult(loginIntent, requestCode);
            }
        };
        DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        };
        Helper.createLoginDialog(getContext(), loginClickListener, cancelClickListener).DialogShow();
    }

    @Override
    public void downloadPackCompleted() {

    }

    /**
     * Pushes a PackDetailFragment for the pack into the digital store root layout under tab index
     * 1, with the parent marked as the feature screen.
     */
    public void startPackDetailFragment(int packId, String name) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_PARENT, PARENT_FEATURE);
        bundle.putString(ARG_NAME, name);
        bundle.putInt("packId", packId);
        bundle.putInt("parentTabPosition", 1);
        PackDetailFragment packDetailFragment = new PackDetailFragment();
        packDetailFragment.setArguments(bundle);

        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(getActivity(), 1, "tag_pack_detail_features", packDetailFragment, R.id.layout_root_store_digital, name);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches need data to carry the "downloadPack" extra set by showLoginDialog; a
        // missing result Intent would throw.
        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            KeyboardPack packItem = (KeyboardPack) data.getSerializableExtra(("downloadPack"));
            // Only ownership statuses 0 and 1 are handled; any other value does nothing.
            int packStatus = StoreManager.isUserOwnPack(packItem);
            if (packStatus == 0) {
                // Status 0 with a paid, unlimited pack goes to purchase; limited or free packs go
                // to the free-download flow.
                if (!packItem.isLimitTimePack() && !packItem.isLimitDatePack() && !packItem.isFreePack()) {
                    determinedToPurchasePack(packItem);
                } else {
                    determinedToDownloadFreePack(packItem);
                }
            } else if (packStatus == 1) {
                // Status 1 follows the same order as onButtonDownloadClick: limited, then free,
                // then subscription or purchased.
                if (packItem.isLimitTimePack() || packItem.isLimitDatePack()) {
                    determinedToDownloadPack(packItem, "limit_time", null);
                } else {
                    if (packItem.isFreePack()) {
                        determinedToDownloadPack(packItem, "free", null);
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
            // After a purchase-initiated login, unowned packs go to purchase and owned paid packs
            // download now.
            KeyboardPack packItem = (KeyboardPack) data.getSerializableExtra(("downloadPack"));
            int packStatus = StoreManager.isUserOwnPack(packItem);
            if (packStatus == 0) {
                determinedToPurchasePack(packItem);
            } else if (packStatus == 1) {
                // Owned packs that are limited or free start nothing here.
                if (!packItem.isLimitTimePack() && !packItem.isLimitDatePack()) {
                    //download now if user purchased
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
}
