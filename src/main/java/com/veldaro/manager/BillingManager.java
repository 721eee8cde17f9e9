/*
 * Keeps one billing client per string key, runs in-app and subscription purchase flows through
 * them, and checks completed purchases with StoreManager server calls before consuming or
 * acknowledging them. Owned pack ids live in mPurchasedList, which updatePurchasedList rebuilds
 * from the Setting user profile. mMigratePurchasedList adds ids found by a migration restore, and
 * isPackPurchased reads both lists. Restore flows gather original purchase JSON from purchase
 * history and owned-purchase queries into mRestoreOriginalJSONString, then hand it to the server
 * once both queries have reported back. Consumable pack purchases are tracked across app runs in a
 * "PendingConsumableTransaction" map kept in AppSecureSharePref; the record is written before the
 * store flow launches and removed after a consume or a reported failure. createBillingClient must
 * run for a key before other methods use that key, and most work goes through
 * startServiceConnectionIfNeeded, which connects on demand.
 */
package com.veldaro.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.internal.LinkedTreeMap;
import com.veldaro.component.PopupLoading;
import com.veldaro.helper.AppSecureSharePref;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.object.APIError;
import com.veldaro.object.FreeDownloadItem;
import com.veldaro.object.SubscriptionDetail;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the purchase listener of every client built in createBillingClient, so store
 * purchase results from any key arrive in onPurchasesUpdated. It also serves as the history
 * callback that restorePurchased passes to queryPurchaseHistoryAsync.
 */
public class BillingManager implements PurchasesUpdatedListener, PurchaseHistoryResponseListener {
    /**
     * Number of callbacks restorePurchased waits for: the in-app history response and the finished
     * call of queryPurchases. Both bump restorePurchasedTaskCount, and the server restore starts
     * when the count equals this value, whichever callback arrives second.
     */
    private static final int TOTAL_RESTORE_PURCHASE_TASK = 2;
    /**
     * Keys into mBillingClientMap, each naming a separate BillingClient. onPurchasesUpdated
     * consumes and acknowledges through the store client, and areSubscriptionsSupported queries
     * the subscription client, so those clients must have been created for that code to work.
     */
    public static final String BILLING_CLIENT_APP = "billingClientApp";
    public static final String BILLING_CLIENT_MAIN = "billingClientMain";
    public static final String BILLING_CLIENT_SUBSCRIPTION = "billingClientSubscription";
    public static final String BILLING_CLIENT_REVIEW = "billingClientReview";
    public static final String BILLING_CLIENT_STORE = "billingClientStore";
    /**
     * Offer tags matched against the first tag of each subscription offer in
     * launchSubscriptionBillingFlowParam; the free-trial tag is the one tried when the caller
     * passes no tag.
     */
    public static final String OFFER_TAG_INTRO_OFFER = "intro";
    public static final String OFFER_TAG_MAIN = "main";
    public static final String OFFER_TAG_PROMO_1 = "promo1";
    public static final String OFFER_TAG_FREE_TRIAL = "freetrial";
    private static final String TAG = "BillingManager";
    /**
     * Lazily created singleton; volatile makes the reference written in getInstance visible to
     * other threads once it is set.
     */
    private static volatile BillingManager mInstance;
    /**
     * Pack ids the user owns, rebuilt as a fresh list by updatePurchasedList. getPurchasedList
     * hands out this reference, so a caller that keeps it sees the old list after the next
     * rebuild.
     */
    private List<String> mPurchasedList;
    /**
     * Ids gathered by the not-logged-in branch of restorePurchasedMigratePaidVersion;
     * isPackPurchased also counts these until clearMigrationPurchasedList empties the field.
     */
    private List<String> mMigratePurchasedList;
    private boolean mIsServiceConnected;
    /**
     * One BillingClient per key, added by createBillingClient and removed by destroy;
     * getBillingClientForKey returns null for keys absent from this map.
     */
    private Map<String, BillingClient> mBillingClientMap;
    /**
     * Activity of the latest queryPurchases, queryPurchasesNotLogin or startPurchaseFlow call.
     * Purchase callbacks use it for popups, toasts, preference access and launchBillingFlow, so it
     * must be set before a store result arrives.
     */
    private Activity mPurchasingActivity;
    /**
     * Reset to false when a purchase query round starts; the first response to get through sets
     * it, and later responses in the same round only call finished, so the validation work runs
     * once per round.
     */
    private boolean mIsCheckAcknowledgeTransaction;
    /**
     * Guards purchase validation: a PURCHASED item is sent to the server only while this is false,
     * and it is set true before the call. The completion paths of the pack branches in
     * onPurchasesUpdated and of the not-logged-in subscription check set it back to false.
     */
    private boolean mIsValidatingPurchase;
    /**
     * Per-round counters for validatePurchaseForAcknowledgeTransaction and its not-logged-in
     * variant: totalValidateTask is the purchase count and handleValidateTask bumps
     * validateTaskCount. With three purchases, finished fires on the third bump.
     */
    private int validateTaskCount;
    private int totalValidateTask;
    /**
     * Restore arguments kept in fields because onPurchaseHistoryResponse is this object's own
     * callback and receives no caller state; a second restore started before the first ends
     * replaces them.
     */
    private RestorePurchaseListener mRestorePurchaseListener;
    private Context mRestorePurchaseContext;
    private String mRestorePurchaseBillingClientKey;
    /**
     * Counts completed restore callbacks from 0 up to TOTAL_RESTORE_PURCHASE_TASK;
     * restorePurchased resets it before its queries start.
     */
    private int restorePurchasedTaskCount;
    /**
     * Unmodifiable list of the billing library's reserved static test product ids, so no caller
     * can add to it or change it.
     */
    public static final List<String> RESERVE_SKU_LIST = Collections.unmodifiableList(Arrays.asList(
            "android.test.purchased",
            "android.test.canceled",
            "android.test.refunded",
            "android.test.item_unavailable"));
    /**
     * Original purchase JSON strings gathered during a restore from the in-app history and owned
     * subscriptions; restorePurchasedWhitServerAPI joins them with Utils.jsonStringListToString
     * and sends the result to the server.
     */
    private List<String> mRestoreOriginalJSONString;
    /**
     * Product id of the latest startPurchaseFlow call; handlePurchaseFailed reads it to find the
     * pending consumable record and clears it when the id names a pack.
     */
    private String currentInappIdTask;
    /**
     * Exposes the validation guard. In the subscription branch of onPurchasesUpdated nothing in
     * this class sets it back to false, so this setter is what clears it there; the not-logged-in
     * subscription check also uses it.
     */
    public void setIsValidatingPurchase(boolean isValidatingPurchase) {
        this.mIsValidatingPurchase = isValidatingPurchase;
    }


    /**
     * Starts every list and the client map empty, so the list getters never return null, even
     * before the first rebuild.
     */
    private BillingManager() {
        mPurchasedList = new ArrayList<>(0);
        mMigratePurchasedList = new ArrayList<>(0);
        mRestoreOriginalJSONString = new ArrayList<>(0);
        mBillingClientMap = new HashMap<>(0);
    }
    /**
     * Creates the single instance on the first call and returns that same instance on every later
     * call.
     */
    public static BillingManager getInstance() {
        if (mInstance == null){
            mInstance = new BillingManager();
        }
        return mInstance;
    }

    /**
     * Builds and stores a client only when the key is new, so repeated calls reuse the existing
     * client and its connection state. Each client reports to this object's onPurchasesUpdated.
     * The purchased list is rebuilt on every call, even when the client already existed.
     */
    public void createBillingClient(Context context, String key) {
        if(!mBillingClientMap.containsKey(key)) {
            BillingClient.Builder builder = BillingClient.newBuilder(context);
            builder.setListener(this);
            // Enables pending purchases, so slow payment methods arrive in onPurchasesUpdated with
            // PENDING state; that state updates the pending consumable record instead of starting
            // validation.
            builder.enablePendingPurchases();
            mBillingClientMap.put(key, builder.build());
        }
        updatePurchasedList(key);
    }

    /**
     * Returns null for unknown keys. startServiceConnectionIfNeeded checks for that and stops, but
     * the other callers dereference the result directly and need the key created first.
     */
    private BillingClient getBillingClientForKey(String key) {
        if(mBillingClientMap.containsKey(key))
            return mBillingClientMap.get(key);
        return null;
    }

    /**
     * Restores in-app ownership. Once connected it asks for the in-app purchase history and runs
     * queryPurchases, and when both have reported it sends the gathered JSON to the server through
     * restorePurchasedWhitServerAPI. The context is cast to Activity, so it must be one.
     */
    public void restorePurchased(final Context context,
                                 final RestorePurchaseListener listener,
                                 final String key) {

        // Both onPurchaseHistoryResponse and queryPurchases append to this list once the queries
        // run, so it is replaced before either starts.
        mRestoreOriginalJSONString = new ArrayList<>(0);
        mRestorePurchaseListener = listener;
        mRestorePurchaseContext = context;
        mRestorePurchaseBillingClientKey = key;
        startServiceConnectionIfNeeded(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Reset inside the runnable, before either async query
                                            // is issued, so both callbacks count from zero.
                                            restorePurchasedTaskCount = 0;
                                            // Passes this object, so the result lands in
                                            // onPurchaseHistoryResponse, which bumps the same
                                            // counter and collects the record JSON.
                                            getBillingClientForKey(key).queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, BillingManager.this);
                                            queryPurchases((Activity) context, key, new QueryPurchasesListener() {
                                                @Override
                                                public void finished() {


                                                    // Steps the shared counter from 0 to 1 to 2. If the
                                                    // history response arrives first it sets 1, and this
                                                    // call then sets 2 and starts the server restore; in
                                                    // the other order the history callback starts it.
                                                    if(restorePurchasedTaskCount == 0)
                                                        restorePurchasedTaskCount = 1;
                                                    else if (restorePurchasedTaskCount == 1)
                                                        restorePurchasedTaskCount = 2;

                                                    if(restorePurchasedTaskCount == TOTAL_RESTORE_PURCHASE_TASK) {
                                                        restorePurchasedWhitServerAPI(mRestorePurchaseContext);
                                                    }
                                                }
                                            });
                                        }
                                    }, new ServiceConnectionListener() {
                                        @Override
                                        public void serviceConnectionSuccess() {

                                        }

                                        @Override
                                        public void serviceConnectionFailed() {
                                            // Without a connection the restore still completes:
                                            // the list is rebuilt from the profile and the server
                                            // restore runs with whatever JSON has been gathered.
                                            updatePurchasedList(key);
                                            restorePurchasedWhitServerAPI(mRestorePurchaseContext);
                                        }
                                    }, key
        );
    }

    /**
     * Restore for users without a login: runs queryPurchasesNotLogin, which checks owned
     * subscriptions with the server, then reports completion with a null list instead of restored
     * ids.
     */
    public void restorePurchasedNotLogin(final Context context, final RestorePurchaseListener listener, final String key) {

        mRestorePurchaseListener = listener;
        mRestorePurchaseContext = context;
        mRestorePurchaseBillingClientKey = key;
        startServiceConnectionIfNeeded(new Runnable() {
                                        @Override
                                        public void run() {
                                            queryPurchasesNotLogin((Activity) context, key, new QueryPurchasesListener() {
                                                @Override
                                                public void finished() {

                                                    // Posts the completion to the context's main looper,
                                                    // so the listener runs on the main thread whichever
                                                    // thread called finished.
                                                    Handler mainHandler = new Handler(context.getMainLooper());
                                                    Runnable myRunnable = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mRestorePurchaseListener.restorePurchaseCompleted(null);
                                                        }
                                                    };
                                                    mainHandler.post(myRunnable);
                                                }
                                            });
                                        }
                                    }, new ServiceConnectionListener() {
                                        @Override
                                        public void serviceConnectionSuccess() {

                                        }

                                        @Override
                                        public void serviceConnectionFailed() {
                                            // On connection failure the listener is called at
                                            // once, on the thread that delivered the failure,
                                            // again with null.
                                            mRestorePurchaseListener.restorePurchaseCompleted(null);
                                        }
                                    }, key
        );
    }

    /**
     * Collects the in-app purchase history to migrate a paid version. For logged-in users the
     * history JSON goes to the server through getProfileData; others get a local list of the
     * history product ids plus the starter pack, stored in mMigratePurchasedList.
     */
    public void restorePurchasedMigratePaidVersion(final Context context, final RestorePurchaseListener listener, final String billingClientKey) {

        startServiceConnectionIfNeeded(new Runnable() {
                                           @Override
                                           public void run() {
                                               getBillingClientForKey(billingClientKey).queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                                                   @Override
                                                   public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchasesList) {

                                                       if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null) {

                                                           // Joins each record's original JSON into one JSON
                                                           // array string: two records give "[{...},{...}]",
                                                           // and an empty history gives "[]".
                                                           StringBuilder newPurchaseJSONBuilder = new StringBuilder(0);
                                                           newPurchaseJSONBuilder.append("[");
                                                           List<String> newPurchaseList = new ArrayList<>();

                                                           //default purchase pack migrate
                                                           newPurchaseList.add(Helper.PACK_STARTER_PRODUCT_ID);

                                                           for (int i = 0; i< purchasesList.size(); i++) {

                                                               PurchaseHistoryRecord purchase = purchasesList.get(i);
                                                               // Only the first product id of each record is taken,
                                                               // so a record with several products contributes one
                                                               // id.
                                                               newPurchaseList.add(purchase.getProducts().get(0));
                                                               newPurchaseJSONBuilder.append(purchase.getOriginalJson());
                                                               if(i != purchasesList.size() -1) {
                                                                   newPurchaseJSONBuilder.append(",");
                                                               }
                                                           }
                                                           newPurchaseJSONBuilder.append("]");

                                                           // purchasedList holds just the starter pack id when
                                                           // it goes to Helper.removeNotOwnPack, and that list
                                                           // reaches the listener whether the server call
                                                           // succeeds or fails; the response object is not
                                                           // read.
                                                           if (Setting.isUserLoggedIn()) {

                                                               List<String> purchasedList = new ArrayList<>();
                                                               purchasedList.add(Helper.PACK_STARTER_PRODUCT_ID);

                                                               StoreManager.getInstance(context).getProfileData(context,
                                                                       newPurchaseJSONBuilder.toString(),
                                                                       billingClientKey,
                                                                       new StoreManager.APIManagerListener() {
                                                                           @Override
                                                                           public void onResult(Object response) {
                                                                               updatePurchasedList(billingClientKey);

                                                                               Helper.removeNotOwnPack(context, purchasedList, false);
                                                                               listener.restorePurchaseCompleted(purchasedList);
                                                                           }

                                                                           @Override
                                                                           public void onError(APIError error) {
                                                                               updatePurchasedList(billingClientKey);

                                                                               Helper.removeNotOwnPack(context, purchasedList, false);
                                                                               listener.restorePurchaseCompleted(purchasedList);
                                                                           }
                                                                       });
                                                           }
                                                           else {

                                                               // Without a login, addFreePackDownload skips the
                                                               // profile lists and finds the starter id already
                                                               // present, so newPurchaseList keeps the history ids
                                                               // plus the starter pack.
                                                               addFreePackDownload(newPurchaseList);
                                                               // Stored so isPackPurchased reports the migrated ids
                                                               // until clearMigrationPurchasedList is called.
                                                               mMigratePurchasedList = newPurchaseList;
                                                               Helper.removeNotOwnPack(context, newPurchaseList, false);
                                                               listener.restorePurchaseCompleted(newPurchaseList);
                                                           }

                                                       } else {

                                                           // On a non-OK code or a null history list, the owned
                                                           // list is rebuilt from the profile and passed to
                                                           // Helper.removeNotOwnPack, and the listener gets the
                                                           // restore error string.
                                                           updatePurchasedList(billingClientKey);
                                                           Helper.removeNotOwnPack(context, mPurchasedList, false);
                                                           listener.restorePurchaseError(context.getString(R.string.error_cannot_restore_purchase));
                                                       }
                                                   }
                                               });
                                           }
                                       }, new ServiceConnectionListener() {
                                           @Override
                                           public void serviceConnectionSuccess() {

                                           }

                                           // Setup failure reports nothing to the listener on this
                                           // path.
                                           @Override
                                           public void serviceConnectionFailed() {

                                           }
                                       }, billingClientKey
        );
    }

    /**
     * History callback for restorePurchased. It counts as one of the two restore tasks whatever
     * the response code, and it starts the server restore when it is the second task to finish.
     */
    @Override
    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchasesList) {

        if(restorePurchasedTaskCount == 0)
            restorePurchasedTaskCount = 1;
        else if (restorePurchasedTaskCount == 1)
            restorePurchasedTaskCount = 2;

        // Records are appended whenever a list is present, even on a non-OK code; a null or empty
        // list still counts as a finished task.
        if(purchasesList != null && purchasesList.size() > 0) {
            for(PurchaseHistoryRecord record: purchasesList) {
                mRestoreOriginalJSONString.add(record.getOriginalJson());
            }
        }

        if(restorePurchasedTaskCount == TOTAL_RESTORE_PURCHASE_TASK) {
            restorePurchasedWhitServerAPI(mRestorePurchaseContext);
        }

    }

    /**
     * Final restore step. For logged-in users the gathered JSON goes to
     * StoreManager.restorePurchased; on either outcome the purchased list is rebuilt and passed to
     * Helper.removeNotOwnPack before the listener hears back. Without a login it completes with an
     * empty list and makes no server call.
     */
    private void restorePurchasedWhitServerAPI(final Context context) {

        if(Setting.isUserLoggedIn()) {

            // Turns the gathered JSON strings into one string with Utils.jsonStringListToString;
            // an empty list is passed on too when nothing was found.
            String restorePurchaseJSONString = Utils.jsonStringListToString(mRestoreOriginalJSONString);
            StoreManager.getInstance(context).restorePurchased(restorePurchaseJSONString,
                    new StoreManager.APIManagerListener() {
                        @Override
                        public void onResult(Object response) {
                            Log.d(TAG, "success");
                            updatePurchasedList(mRestorePurchaseBillingClientKey);

                            Helper.removeNotOwnPack(context, mPurchasedList, false);
                            // The server response is cast to List<String> and handed on as the
                            // restored ids, so the server call must deliver a list.
                            mRestorePurchaseListener.restorePurchaseCompleted((List<String>) response);
                        }

                        @Override
                        public void onError(APIError error) {
                            Log.d(TAG, "error");
                            updatePurchasedList(mRestorePurchaseBillingClientKey);

                            Helper.removeNotOwnPack(context, mPurchasedList, false);
                            mRestorePurchaseListener.restorePurchaseError(error.getErrorDescription());
                        }
                    }
            );
        }
        else {

            updatePurchasedList(mRestorePurchaseBillingClientKey);
            Helper.removeNotOwnPack(context, mPurchasedList, false);
            mRestorePurchaseListener.restorePurchaseCompleted(new ArrayList<String>());

        }

    }




    /**
     * Returns the live field. updatePurchasedList swaps in a new list, so read it again after a
     * rebuild instead of keeping this reference.
     */
    public List<String> getPurchasedList() {
        return mPurchasedList;
    }

    public List<String> getMigratePurchasedList() {
        return mMigratePurchasedList;
    }

    /**
     * Replaces the list instead of clearing it, so a reference obtained earlier from
     * getMigratePurchasedList keeps its old contents.
     */
    public void clearMigrationPurchasedList() {
        mMigratePurchasedList = new ArrayList<>(0);
    }

    /**
     * Merges the logged-in profile's redeemed pack ids into the given list without duplicates,
     * then adds the starter pack if it is absent. A null profile or null redeem list skips the
     * merge, but the starter id is still added.
     */
    public void addRedeemedPack(List<String> purchasedList) {

        if(Setting.isUserLoggedIn() && Setting.getUserProfile() != null
                && Setting.getUserProfile().getRedeemPackInAppIdList() != null) {
            List<String> redeemPackInAppIdList = Setting.getUserProfile().getRedeemPackInAppIdList();

            for(String inAppId: redeemPackInAppIdList) {
                if(!purchasedList.contains(inAppId)) {
                    purchasedList.add(inAppId);
                }
            }
        }

        if(!purchasedList.contains(Helper.PACK_STARTER_PRODUCT_ID)) {
            purchasedList.add(Helper.PACK_STARTER_PRODUCT_ID);
        }

    }

    /**
     * Same merge for the profile's downloaded pack ids. The starter pack is added here too, so
     * calling either method alone yields a list containing the starter id.
     */
    public void addFreePackDownload(List<String> purchasedList) {

        if(Setting.isUserLoggedIn() && Setting.getUserProfile() != null
            && Setting.getUserProfile().getDownloadedPackInAppIdList() != null) {

            List<String> freeDownloadedList = Setting.getUserProfile().getDownloadedPackInAppIdList();

            for(String inAppId : freeDownloadedList) {
                if(!purchasedList.contains(inAppId)) {
                    purchasedList.add(inAppId);
                }
            }
        }

        if(!purchasedList.contains(Helper.PACK_STARTER_PRODUCT_ID)) {
            purchasedList.add(Helper.PACK_STARTER_PRODUCT_ID);
        }
    }


    /**
     * Merges the profile's purchased pack ids without duplicates; unlike the two methods above it
     * does not add the starter pack.
     */
    public void addPurchasedPack(List<String> purchasedList) {

        if(Setting.isUserLoggedIn() && Setting.getUserProfile() != null
                && Setting.getUserProfile().getPurchasedPackList() != null) {
            List<String> purchasedPacksList = Setting.getUserProfile().getPurchasedPackList();

            for(String inAppId: purchasedPacksList) {
                if(!purchasedList.contains(inAppId)) {
                    purchasedList.add(inAppId);
                }
            }
        }
    }

    /**
     * Adds the pack id of each FreeDownloadItem in the profile's free pack download list when it
     * is not already present; a null profile or list leaves the input unchanged.
     */
    public void addLimitedTimePack(List<String> purchasedList) {

        if(Setting.isUserLoggedIn() && Setting.getUserProfile() != null
                && Setting.getUserProfile().getFreePackDownloadList() != null) {
            List<FreeDownloadItem> freePackDownloadList = Setting.getUserProfile().getFreePackDownloadList();

            for(FreeDownloadItem freeDownloadItem : freePackDownloadList) {
                if(!purchasedList.contains(freeDownloadItem.getPackInAppId())) {

                    purchasedList.add(freeDownloadItem.getPackInAppId());
                }
            }
        }
    }

    /**
     * Store callback for every client built here. Each PURCHASED item is checked by product id:
     * subscriptions are posted as a notification, and packs are validated with the server, then
     * consumed or acknowledged, downloaded and added to the list. PENDING pack purchases are
     * recorded in the pending consumable map; cancels and errors go to handlePurchaseFailed.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

        Log.i(TAG, "onPurchasesUpdated() response: " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null)
        {
            for (Purchase purchase: purchases) {

                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                    // The first product id picks the path: ids containing "subscription" post a
                    // notification, ids containing ".pack" take the consumable path, and the rest
                    // take the non-consumable path.
                    String finalPackInAppId = purchase.getProducts().get(0);
                    if(finalPackInAppId.contains("subscription")) {

                        // Only one validation runs at a time: while the guard is set, a second
                        // PURCHASED item in the same callback is skipped here, not queued.
                        if(!mIsValidatingPurchase) {

                            mIsValidatingPurchase = true;


                            // The subscription is not checked with the server here; the list is
                            // rebuilt and the purchase is handed on through ObservingService.
                            updatePurchasedList(BILLING_CLIENT_SUBSCRIPTION);

                            ObservingService service = ObservingService.defaultService();
                            Bundle payLoad = new Bundle();
                            payLoad.putString("productId", finalPackInAppId);
                            // Wrapped in brackets so listeners receive a one-element JSON array,
                            // the same form the pack validation calls below send.
                            payLoad.putString("originalJson", "[" + purchase.getOriginalJson() + "]");
                            service.postNotification("purchase_subscription_success", payLoad);
                        }
                    } else {

                        if(!mIsValidatingPurchase) {

                            mIsValidatingPurchase = true;

                            // Showing the popup can throw. The exception is printed and validation
                            // continues with finalLoadingDialog left null, which each dismiss
                            // below checks.
                            PopupLoading loadingDialog = null;
                            try {
                                loadingDialog = new PopupLoading(mPurchasingActivity);
                                loadingDialog.showPopup();
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            final PopupLoading finalLoadingDialog = loadingDialog;

                            String purchaseOriginalString = "[" + purchase.getOriginalJson() + "]";


                            // Consumable pack: this path needs the pending record written by
                            // startPurchaseThemePackFlow, which holds the server reference code
                            // and the pack product id to download.
                            if(finalPackInAppId.contains(".pack")) {

                                // The pending map is keyed by the consumable id
                                // startPurchaseThemePackFlow received, so this lookup depends on
                                // convertInAppIdToPaidModel turning the purchased id back into
                                // that key.
                                String finalStatePackId = Helper.convertInAppIdToPaidModel(finalPackInAppId);
                                LinkedTreeMap pendingConsumableTransaction = getPendingConsumableTransaction(mPurchasingActivity, finalStatePackId);

                                if (pendingConsumableTransaction != null) {

                                    // Fields read back from the record written by
                                    // setPendingConsumableTransaction; packProductId, not the
                                    // store id, is what gets downloaded.
                                    String consumableReferenceCode = (String)pendingConsumableTransaction.get("referenceCode");
                                    String packProductId = (String)pendingConsumableTransaction.get("packProductId");


                                    StoreManager.getInstance(mPurchasingActivity).validateConsumablePackPurchased(
                                            packProductId,
                                            finalPackInAppId,
                                            consumableReferenceCode,
                                            purchaseOriginalString,
                                            new StoreManager.APIManagerListener() {
                                                @Override
                                                public void onResult(Object response) {

                                                    HashMap responseMap = (HashMap) response;
                                                    // The response map must hold a Boolean under
                                                    // purchaseResult; a missing value would make the
                                                    // unboxing throw.
                                                    boolean isValidateSuccess = (Boolean)responseMap.get("purchaseResult");

                                                    if(isValidateSuccess) {

                                                        // Consumes only after the server accepts, so the
                                                        // pack can be bought again, then drops the pending
                                                        // record so handlePurchaseFailed and later query
                                                        // rounds no longer find it.
                                                        startConsumeTransaction(purchase.getPurchaseToken(), BILLING_CLIENT_STORE);
                                                        removePendingConsumableTransaction(mPurchasingActivity, finalStatePackId);

                                                        StoreManager.getInstance(mPurchasingActivity).downloadPack(packProductId, "purchased",
                                                                new StoreManager.APIManagerListener() {
                                                                    @Override
                                                                    public void onResult(Object response) {

                                                                        if (finalLoadingDialog != null)
                                                                            finalLoadingDialog.dismiss();

                                                                        // The list is rebuilt from the profile only after
                                                                        // the download call reports success; on a download
                                                                        // error it is left as it was.
                                                                        updatePurchasedList(BILLING_CLIENT_STORE);

                                                                        ObservingService.defaultService()
                                                                                .postNotification("pack_start_download", packProductId);

                                                                        PackDownloadTask packDownloadTask = new PackDownloadTask(mPurchasingActivity, packProductId, null, null);
                                                                        packDownloadTask.execute("");

                                                                        // Clearing the guard is the last step of each
                                                                        // terminal branch, so the next purchase can be
                                                                        // validated only after this one is fully handled.
                                                                        mIsValidatingPurchase = false;
                                                                    }

                                                                    @Override
                                                                    public void onError(APIError error) {

                                                                        if (finalLoadingDialog != null)
                                                                            finalLoadingDialog.dismiss();

                                                                        Toast.makeText(mPurchasingActivity,
                                                                                mPurchasingActivity.getString(R.string.error_cannot_download),
                                                                                Toast.LENGTH_LONG).show();
                                                                        mIsValidatingPurchase = false;
                                                                    }
                                                                });
                                                    } else {
                                                        Toast.makeText(mPurchasingActivity, mPurchasingActivity.getString(R.string.error_validate_purchases), Toast.LENGTH_LONG).show();

                                                        if (finalLoadingDialog != null)
                                                            finalLoadingDialog.dismiss();
                                                        mIsValidatingPurchase = false;
                                                    }
                                                }

                                                @Override
                                                public void onError(APIError error) {

                                                    if (finalLoadingDialog != null)
                                                        finalLoadingDialog.dismiss();

                                                    /** Consume the purchase when validation fails with error code 504 **/
                                                    if(error.getErrorCode() == 504) {

                                                        startConsumeTransaction(purchase.getPurchaseToken(), BILLING_CLIENT_STORE);
                                                        removePendingConsumableTransaction(mPurchasingActivity, finalStatePackId);
                                                    }

                                                    // Shows the server's description for error code 504
                                                    // and a generic dialog carrying the code for any
                                                    // other error.
                                                    handleDialogConsumableValidateError(error);

                                                    Log.d("purchase flow", "cannot validate 2");
                                                    mIsValidatingPurchase = false;
                                                }
                                            });
                                }
                                else {
                                    // Without a pending record, no server validation or consume
                                    // happens on this path; only the popup is closed.
                                    if (finalLoadingDialog != null)
                                        finalLoadingDialog.dismiss();
                                }
                            }
                            else {
                                // Non-consumable item: checked with validatePackPurchased and then
                                // acknowledged instead of consumed, so the store keeps it owned.
                                StoreManager.getInstance(mPurchasingActivity).validatePackPurchased(finalPackInAppId,
                                        purchaseOriginalString,
                                        new StoreManager.APIManagerListener() {
                                            @Override
                                            public void onResult(Object response) {

                                                HashMap responseMap = (HashMap) response;

                                                boolean isValidateSuccess = (Boolean)responseMap.get("purchaseResult");

                                                if(isValidateSuccess) {

                                                    final String downloadPackId = Helper.convertInAppIdToPaidModel(finalPackInAppId);

                                                    // Acknowledges only when the store has not already
                                                    // done so for this token; the download request
                                                    // follows in either case.
                                                    if (!purchase.isAcknowledged())
                                                        startAcknowledgedTransaction(purchase.getPurchaseToken(), BILLING_CLIENT_STORE);

                                                    StoreManager.getInstance(mPurchasingActivity).downloadPack(downloadPackId, "purchased",
                                                            new StoreManager.APIManagerListener() {
                                                                @Override
                                                                public void onResult(Object response) {

                                                                    if (finalLoadingDialog != null)
                                                                        finalLoadingDialog.dismiss();

                                                                    updatePurchasedList(BILLING_CLIENT_STORE);

                                                                    ObservingService.defaultService()
                                                                            .postNotification("pack_start_download", downloadPackId);


                                                                    PackDownloadTask packDownloadTask = new PackDownloadTask(mPurchasingActivity, downloadPackId, null, null);
                                                                    packDownloadTask.execute("");

                                                                    mIsValidatingPurchase = false;
                                                                }

                                                                @Override
                                                                public void onError(APIError error) {

                                                                    if (finalLoadingDialog != null)
                                                                        finalLoadingDialog.dismiss();

                                                                    Toast.makeText(mPurchasingActivity,
                                                                            mPurchasingActivity.getString(R.string.error_cannot_download),
                                                                            Toast.LENGTH_LONG).show();
                                                                    mIsValidatingPurchase = false;
                                                                }
                                                            });
                                                } else {
                                                    Toast.makeText(mPurchasingActivity, mPurchasingActivity.getString(R.string.error_validate_purchases), Toast.LENGTH_LONG).show();

                                                    if (finalLoadingDialog != null)
                                                        finalLoadingDialog.dismiss();
                                                    mIsValidatingPurchase = false;
                                                }
                                            }

                                            @Override
                                            public void onError(APIError error) {
                                                Toast.makeText(mPurchasingActivity, mPurchasingActivity.getString(R.string.error_validate_purchases), Toast.LENGTH_LONG).show();

                                                if (finalLoadingDialog != null)
                                                    finalLoadingDialog.dismiss();
                                                mIsValidatingPurchase = false;
                                            }
                                        });
                            }
                        }

                    }

                } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                    // A pending pack purchase only stores its PENDING state on the pending record,
                    // so handlePurchaseFailed later skips reporting a failure for it; no
                    // validation happens for it here.
                    String originalFinalPackId = purchase.getProducts().get(0);
                    if(originalFinalPackId.contains(".pack")) {
                        String finalPackInAppId = Helper.convertInAppIdToPaidModel(originalFinalPackId);
                        updatePendingConsumableStatus(mPurchasingActivity, finalPackInAppId, purchase.getPurchaseState());

                    }
                }
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // User cancels are reported as "cancel" and other errors as "fail" by
            // handlePurchaseFailed; ITEM_ALREADY_OWNED is ignored and reaches neither.
            handlePurchaseFailed(billingResult.getResponseCode());
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

        } else {
            handlePurchaseFailed(billingResult.getResponseCode());

        }
    }

    /**
     * Reports an unfinished consumable pack purchase to the server. It runs only when the current
     * flow's id contains ".pack", and leaves a record marked PENDING alone. For example, a cancel
     * on a pack whose record has no status reads UNSPECIFIED_STATE, sends "cancel" with the
     * record's reference code, and removes the record on success.
     */
    private void handlePurchaseFailed(int code) {

        if(currentInappIdTask != null && currentInappIdTask.contains(".pack")) {

            final String finalPackInAppId = Helper.convertInAppIdToPaidModel(currentInappIdTask);
            int status = getPendingConsumableStatus(mPurchasingActivity, finalPackInAppId);

            if(status != Purchase.PurchaseState.PENDING) {

                String status_value = "fail";
                if(code == BillingClient.BillingResponseCode.USER_CANCELED) {
                    status_value = "cancel";
                }

                // The reference code is null when no record exists for the converted id; it is
                // passed on as it is.
                String pendingConsumableReferenceCode = getPendingConsumableReferenceCode(mPurchasingActivity, finalPackInAppId);
                StoreManager.getInstance(mPurchasingActivity).consumableUpdatePurchaseStatus(status_value, pendingConsumableReferenceCode, new StoreManager.APIManagerListener() {
                    @Override
                    public void onResult(Object response) {
                        removePendingConsumableTransaction(mPurchasingActivity, finalPackInAppId);
                    }

                    @Override
                    public void onError(APIError error) {
                        Utils.showErrorDialog(mPurchasingActivity, null, error.getErrorDescription(), null);
                    }
                });
            }
            // Cleared only for pack ids, so a non-pack id stays in the field until the next
            // startPurchaseFlow replaces it.
            currentInappIdTask = null;
        }
    }


    /**
     * Runs executeOnSuccess once the client for key is connected. A missing client returns without
     * calling either callback. A ready client runs the work at once on the caller's thread and
     * does not call serviceConnectionSuccess. Otherwise the connection starts and the work runs
     * from the setup callback.
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess,
                                                final ServiceConnectionListener serviceConnectionListener, final String key) {

        if (getBillingClientForKey(key) == null) {
            return;
        }

        if (getBillingClientForKey(key).isReady()) {
            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            }
        } else {
            // The same listener also receives onBillingServiceDisconnected, so
            // serviceConnectionFailed can run after a successful setup whose work has already run.
            getBillingClientForKey(key).startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode()
                            ==  BillingClient.BillingResponseCode.OK) {
                        mIsServiceConnected = true;
                        Log.i(TAG, "onBillingSetupFinished() response: " + billingResult.getResponseCode());
                        if (executeOnSuccess != null) {
                            executeOnSuccess.run();
                        }
                        // Success is reported after executeOnSuccess has run, so the listener sees
                        // the work already started.
                        serviceConnectionListener.serviceConnectionSuccess();
                    } else {
                        mIsServiceConnected = false;
                        serviceConnectionListener.serviceConnectionFailed();
                        Log.w(TAG, "onBillingSetupFinished() error code: " + billingResult.getResponseCode());
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    serviceConnectionListener.serviceConnectionFailed();
                    Log.w(TAG, "onBillingServiceDisconnected()");
                }
            });
        }
    }

    /**
     * Legacy SkuDetails query wrapped in a connection step. On setup failure the caller still gets
     * a response, built here with SERVICE_UNAVAILABLE and a null list, so the listener must handle
     * null.
     */
    public void querySkuDetailsAsync(@BillingClient.SkuType final String itemType,
                                     final List<String> skuList, final SkuDetailsResponseListener
                                             listener, final String key) {
        final SkuDetailsResponseListener responseListener = listener;
        startServiceConnectionIfNeeded(new Runnable() {
                                        @Override
                                        public void run() {

                                            SkuDetailsParams params = SkuDetailsParams
                                                    .newBuilder()
                                                    .setSkusList(skuList)
                                                    .setType(itemType)
                                                    .build();

                                            getBillingClientForKey(key)
                                                    .querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                                                        @Override
                                                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                                                            responseListener.onSkuDetailsResponse(billingResult, skuDetailsList);
                                                        }
                                                    });
                                        }
                                    }, new ServiceConnectionListener() {
                                        @Override
                                        public void serviceConnectionSuccess() {

                                        }

                                        @Override
                                        public void serviceConnectionFailed() {

                                            BillingResult.Builder builder = BillingResult.newBuilder();
                                            builder.setResponseCode(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
                                            responseListener.onSkuDetailsResponse(builder.build(), null);
                                        }
                                    }, key);
    }

    /**
     * ProductDetails version of the same wrapper, with the same SERVICE_UNAVAILABLE and null-list
     * answer when setup fails.
     */
    public void queryProductDetailsAsync(final List<QueryProductDetailsParams.Product> productList,
                                         final ProductDetailsResponseListener listener, final String key) {

        final ProductDetailsResponseListener responseListener = listener;
        startServiceConnectionIfNeeded(new Runnable() {
                                           @Override
                                           public void run() {

                                               QueryProductDetailsParams.Builder builder =
                                                       QueryProductDetailsParams.newBuilder();

                                               builder.setProductList(productList);
                                               QueryProductDetailsParams params = builder.build();
                                               getBillingClientForKey(key)
                                                       .queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
                                                           @Override
                                                           public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
                                                               responseListener.onProductDetailsResponse(billingResult, productDetailsList);
                                                           }
                                                       });
                                           }
                                       }, new ServiceConnectionListener() {
                                           @Override
                                           public void serviceConnectionSuccess() {

                                           }

                                           @Override
                                           public void serviceConnectionFailed() {

                                               BillingResult.Builder builder = BillingResult.newBuilder();
                                               builder.setResponseCode(BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE);
                                               responseListener.onProductDetailsResponse(builder.build(), null);
                                           }
                                       }, key
        );
    }

    /**
     * Query round with no completion callback.
     */
    public void queryPurchases(final Activity activity, String billingClientKey) {
        queryPurchases(activity, billingClientKey, null);
    }

    /**
     * Subscription-only query for users without a login: stores the activity, resets the round
     * flag, then hands an OK result to onQueryPurchasesFinishedNotLogin. Setup failure calls
     * nothing, so listener.finished is not reached on that path.
     */
    public void queryPurchasesNotLogin(final Activity activity, final String billingClientKey,
                                       final QueryPurchasesListener listener) {

        mPurchasingActivity = activity;
        mIsCheckAcknowledgeTransaction = false;
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();

                getBillingClientForKey(billingClientKey)
                        .queryPurchasesAsync(params, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {

                                // Only the first response of a round does work; any further
                                // response in the same round just calls finished.
                                if(!mIsCheckAcknowledgeTransaction) {
                                    mIsCheckAcknowledgeTransaction = true;
                                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

                                        onQueryPurchasesFinishedNotLogin(billingResult, list, billingClientKey, listener);

                                    }else if(listener != null){
                                        listener.finished();
                                    }
                                }
                                else {
                                    if(listener != null) {
                                        listener.finished();
                                    }
                                }
                            }
                        });
            }
        }, new ServiceConnectionListener() {
            @Override
            public void serviceConnectionSuccess() {

            }

            @Override
            public void serviceConnectionFailed() {

            }
        }, billingClientKey);
    }

    /**
     * Calls finished and stops on a non-OK code; otherwise passes the list on for server checks.
     */
    private void onQueryPurchasesFinishedNotLogin(BillingResult result,
                                        List<Purchase> list,
                                        final String billingClientKey,
                                        final QueryPurchasesListener listener) {

        if (result.getResponseCode() !=  BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");

            if(listener != null)
                listener.finished();
            return;
        }

        Log.d(TAG, "Query inventory was successful.");
        validatePurchaseForAcknowledgeTransactionNotLogin(result, list, billingClientKey, listener);

    }

    /**
     * Checks owned subscriptions with the server and acknowledges the ones it reports active.
     * Purchases count toward finished through handleValidateTask: non-PURCHASED ones at once,
     * checked ones when their server call ends.
     */
    private void validatePurchaseForAcknowledgeTransactionNotLogin(BillingResult result,
                                                                   List<Purchase> list,
                                                                   final String billingClientKey,
                                                                   final QueryPurchasesListener listener) {

        if(result.getResponseCode() ==  BillingClient.BillingResponseCode.OK
                && list != null) {

            totalValidateTask = list.size();
            validateTaskCount = 0;
            List<String> purchasedList = new ArrayList<>(0);

            for(final Purchase purchase: list) {

                String originalPackId = purchase.getProducts().get(0);
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                        // Only the first PURCHASED item gets a server check while the guard is
                        // clear; both callbacks clear the guard.
                        if (!mIsValidatingPurchase) {

                            mIsValidatingPurchase = true;


                            String purchaseOriginalString = "[" + purchase.getOriginalJson() + "]";
                            StoreManager.getInstance(mPurchasingActivity).validateSubscriptionNotLogin(purchaseOriginalString, new StoreManager.APIManagerListener() {
                                @Override
                                public void onResult(Object response) {

                                    SubscriptionDetail subscriptionDetail = (SubscriptionDetail) response;
                                    // Acknowledges only when the server reports an active
                                    // subscription whose product id equals this purchase's first
                                    // product id, and only if the purchase is not yet
                                    // acknowledged.
                                    if (subscriptionDetail != null && subscriptionDetail.isSubscriptionActive() &&
                                            subscriptionDetail.getSubscriptionProductId().equals(originalPackId)) {

                                        if (!purchase.isAcknowledged())
                                            startAcknowledgedTransaction(purchase.getPurchaseToken(), billingClientKey);
                                    }

                                    setIsValidatingPurchase(false);
                                    handleValidateTask(listener);
                                }

                                @Override
                                public void onError(APIError error) {
                                    setIsValidatingPurchase(false);
                                    handleValidateTask(listener);
                                }
                            });
                        }
                }
                else {
                    handleValidateTask(listener);
                }

            }

            // An empty list starts no task, so finished is called here; otherwise
            // handleValidateTask calls it.
            if(totalValidateTask == 0) {

                if(listener != null) {
                    listener.finished();
                }
            }
        }
        else if (result.getResponseCode() ==  BillingClient.BillingResponseCode.USER_CANCELED) {
            if(listener != null) {
                listener.finished();
            }
        } else if(result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            if(listener != null) {
                listener.finished();
            }
        }
        else {

            if(listener != null) {
                listener.finished();

            }
        }
    }

    /**
     * Full query round: in-app purchases first, then subscriptions inside the in-app callback,
     * then the merged list goes to onQueryPurchasesFinished.
     */
    public void queryPurchases(final Activity activity, String billingClientKey, final QueryPurchasesListener listener) {

        mPurchasingActivity = activity;
        mIsCheckAcknowledgeTransaction = false;
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                // Start time for the elapsed-time log written once both queries have returned.
                final long time = System.currentTimeMillis();
                QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

                getBillingClientForKey(billingClientKey)
                        .queryPurchasesAsync(params, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(@NonNull BillingResult inAppBillingResult, @NonNull List<Purchase> inAppPurchaseList) {

                                // Skips the subscription query if an earlier response in this
                                // round already set the flag.
                                if(!mIsCheckAcknowledgeTransaction) {

                                    QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                                            .setProductType(BillingClient.ProductType.SUBS)
                                            .build();

                                    getBillingClientForKey(billingClientKey)
                                            .queryPurchasesAsync(params, new PurchasesResponseListener() {
                                                @Override
                                                public void onQueryPurchasesResponse(@NonNull BillingResult subscriptionBillingResult, @NonNull List<Purchase> subscriptionPurchaseList) {

                                                    // Second check of the round flag: only the first
                                                    // subscription response of the round merges and
                                                    // validates, and it sets the flag so a repeat just
                                                    // calls finished.
                                                    if (!mIsCheckAcknowledgeTransaction) {
                                                        mIsCheckAcknowledgeTransaction = true;

                                                        for (final Purchase purchase : subscriptionPurchaseList) {

                                                            // Owned subscription JSON is added to the restore
                                                            // list; restorePurchased starts it afresh.
                                                            mRestoreOriginalJSONString.add(purchase.getOriginalJson());
                                                        }

                                                        Log.i(TAG, "Querying purchases and subscriptions elapsed time: "
                                                                + (System.currentTimeMillis() - time) + "ms");
                                                        Log.i(TAG, "Querying subscriptions result code: "
                                                                + subscriptionBillingResult.getResponseCode()
                                                                + " res: " + subscriptionPurchaseList.size());

                                                        if (subscriptionBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                            // Subscriptions are appended to the in-app list only
                                                            // on an OK code; after a failed subscription query
                                                            // the in-app results go on alone.
                                                            inAppPurchaseList.addAll(subscriptionPurchaseList);
                                                        } else {
                                                            Log.e(TAG, "Got an error response trying to query subscription purchases");
                                                        }

                                                        // The in-app result code decides whether the merged
                                                        // list is validated, so a failed in-app query ends
                                                        // the round even when subscriptions loaded.
                                                        onQueryPurchasesFinished(inAppBillingResult, inAppPurchaseList, billingClientKey, listener);
                                                    } else {
                                                        if (listener != null) {
                                                            listener.finished();
                                                        }
                                                    }

                                                }
                                            });
                                }
                                else {
                                    if(listener != null) {
                                        listener.finished();
                                    }
                                }
                            }
                        });
            }
        }, new ServiceConnectionListener() {
            @Override
            public void serviceConnectionSuccess() {

            }

            @Override
            public void serviceConnectionFailed() {

            }
        }, billingClientKey);
    }

    /**
     * Check before validation: a non-OK code calls finished and returns.
     */
    private void onQueryPurchasesFinished(BillingResult result,
                                          List<Purchase> list,
                                          final String billingClientKey,
                                          final QueryPurchasesListener listener) {

        if (result.getResponseCode()
                !=  BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");

            if(listener != null)
                listener.finished();
            return;
        }

        Log.d(TAG, "Query inventory was successful.");
        validatePurchaseForAcknowledgeTransaction(result, list, billingClientKey, listener);

    }

    /**
     * Validates unacknowledged PURCHASED items, then prunes pending consumable records.
     * Subscriptions, consumable packs and other items take separate server checks. Acknowledged or
     * non-PURCHASED purchases count toward handleValidateTask at once, and the others count when
     * their server call ends.
     */
    private void validatePurchaseForAcknowledgeTransaction(BillingResult result,
                                                         List<Purchase> list,
                                                           final String billingClientKey,
                                                         final QueryPurchasesListener listener) {

        if(result.getResponseCode() ==  BillingClient.BillingResponseCode.OK
                && list != null) {

            // The total includes any subscriptions merged in by queryPurchases.
            totalValidateTask = list.size();
            validateTaskCount = 0;
            // Collects the pending-map keys of unacknowledged pack purchases found in this round;
            // records not in it are pruned after the loop.
            List<String> freePackList = new ArrayList<>(0);
            for(final Purchase purchase: list) {

                String finalPackInAppId = purchase.getProducts().get(0);
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                    if(!purchase.isAcknowledged()) {

                        // Subscription: checked with validateSubscription using the raw original
                        // JSON, not wrapped in brackets as the pack calls are.
                        if(finalPackInAppId.contains("subscription")) {

                            if (!mIsValidatingPurchase) {
                                mIsValidatingPurchase = true;

                                StoreManager.getInstance(mPurchasingActivity).validateSubscription(purchase.getOriginalJson(),
                                        new StoreManager.APIManagerListener() {
                                            @Override
                                            public void onResult(Object response) {

                                                Map responseMap = (Map) response;

                                                // Each of the three keys must map to a Boolean,
                                                // since unboxing a missing value throws.
                                                boolean isSubscriptionActive = (Boolean) responseMap.get("isSubscriptionActive");
                                                boolean isCanSubscribe = (Boolean) responseMap.get("isCanSubscribe");
                                                boolean isStatusChanged = (Boolean) responseMap.get("isStatusChanged");

                                                // The acknowledge decision reads the subscription
                                                // detail from the Setting profile, not from the
                                                // response map, so the profile must be non-null
                                                // here.
                                                SubscriptionDetail subscriptionDetail = Setting.getUserProfile().getSubscriptionDetail();
                                                if (subscriptionDetail != null && subscriptionDetail.isSubscriptionActive() &&
                                                        subscriptionDetail.getSubscriptionProductId().equals(finalPackInAppId)) {

                                                    if (!purchase.isAcknowledged())
                                                        startAcknowledgedTransaction(purchase.getPurchaseToken(), billingClientKey);
                                                }

                                                handleValidateTask(listener);
                                            }

                                            @Override
                                            public void onError(APIError error) {

                                                handleValidateTask(listener);
                                            }
                                        });
                            }
                            else {
                                // While another validation holds the guard, this subscription
                                // counts as done without a server check.
                                handleValidateTask(listener);
                            }

                        }
                        else {
                            String purchaseOriginalString = "[" + purchase.getOriginalJson() + "]";


                            // Consumable pack: its converted id is kept in freePackList so its
                            // pending record survives the pruning below.
                            if(finalPackInAppId.contains(".pack")) {

                                String packInAppId = Helper.convertInAppIdToPaidModel(finalPackInAppId);
                                freePackList.add(packInAppId);
                                LinkedTreeMap pendingConsumableTransaction = getPendingConsumableTransaction(mPurchasingActivity, packInAppId);

                                // Validation needs the pending record; without one, nothing is
                                // sent for this purchase.
                                if (pendingConsumableTransaction != null) {

                                    String consumableReferenceCode = (String)pendingConsumableTransaction.get("referenceCode");
                                    String packProductId = (String)pendingConsumableTransaction.get("packProductId");


                                    StoreManager.getInstance(mPurchasingActivity).validateConsumablePackPurchased(
                                            packProductId,
                                            finalPackInAppId,
                                            consumableReferenceCode,
                                            purchaseOriginalString,
                                            new StoreManager.APIManagerListener() {
                                                @Override
                                                public void onResult(Object response) {

                                                    HashMap responseMap = (HashMap) response;
                                                    boolean isValidateSuccess = (Boolean)responseMap.get("purchaseResult");

                                                    if(isValidateSuccess) {

                                                        // Consumed, and its record removed, only after the
                                                        // server accepts; the download result only triggers
                                                        // a list rebuild, and download errors are dropped.
                                                        startConsumeTransaction(purchase.getPurchaseToken(), billingClientKey);
                                                        removePendingConsumableTransaction(mPurchasingActivity, packInAppId);

                                                        StoreManager.getInstance(mPurchasingActivity).downloadPack(packProductId, "purchased",
                                                                new StoreManager.APIManagerListener() {
                                                                    @Override
                                                                    public void onResult(Object response) {

                                                                        updatePurchasedList(BILLING_CLIENT_STORE);
                                                                    }

                                                                    @Override
                                                                    public void onError(APIError error) {

                                                                    }
                                                                });
                                                    }

                                                    // Counted as done whether the server accepted or
                                                    // not, since this round only reports completion.
                                                    handleValidateTask(listener);
                                                }

                                                @Override
                                                public void onError(APIError error) {
                                                    Log.d("purchase flow", "cannot validate");
                                                    handleValidateTask(listener);
                                                }
                                            });
                                }
                            }
                            else {
                                // Non-consumable: validated, acknowledged if needed and downloaded
                                // as in the non-pack path of onPurchasesUpdated, but without popup
                                // or toasts.
                                StoreManager.getInstance(mPurchasingActivity).validatePackPurchased(finalPackInAppId,
                                        purchaseOriginalString,
                                        new StoreManager.APIManagerListener() {
                                            @Override
                                            public void onResult(Object response) {

                                                HashMap responseMap = (HashMap) response;

                                                boolean isValidateSuccess = (Boolean)responseMap.get("purchaseResult");

                                                if(isValidateSuccess) {

                                                    String downloadPackId = Helper.convertInAppIdToPaidModel(finalPackInAppId);

                                                    if (!purchase.isAcknowledged())
                                                        startAcknowledgedTransaction(purchase.getPurchaseToken(), billingClientKey);

                                                    StoreManager.getInstance(mPurchasingActivity).downloadPack(downloadPackId, "purchased",
                                                            new StoreManager.APIManagerListener() {
                                                                @Override
                                                                public void onResult(Object response) {

                                                                    updatePurchasedList(BILLING_CLIENT_STORE);
                                                                }

                                                                @Override
                                                                public void onError(APIError error) {

                                                                }
                                                            });
                                                }

                                                handleValidateTask(listener);
                                            }

                                            @Override
                                            public void onError(APIError error) {

                                                handleValidateTask(listener);
                                            }
                                        });
                            }

                        }
                    }
                    else {

                        // Already acknowledged purchases need no server call and count as done at
                        // once.
                        handleValidateTask(listener);
                    }

                }
                else {
                    handleValidateTask(listener);
                }

            }

            // Removes each stored pending record whose key is not in freePackList. For example,
            // with records for A and B and an unacknowledged purchase mapping to A, only B is
            // removed. This runs right after the loop, before the server calls above have
            // answered.
            Map<String, Object> pendingConsumableMap = AppSecureSharePref.getInstance(mPurchasingActivity.getApplicationContext())
                    .getMap("PendingConsumableTransaction");
            if(pendingConsumableMap != null) {
                for (String key : pendingConsumableMap.keySet()) {
                    if (!freePackList.contains(key)) {
                        removePendingConsumableTransaction(mPurchasingActivity.getApplicationContext(), key);
                    }
                }
            }

            // An empty list creates no task, so finished is called here directly.
            if(totalValidateTask == 0) {

                if(listener != null) {
                    listener.finished();
                }

            }
        }
        else if (result.getResponseCode() ==  BillingClient.BillingResponseCode.USER_CANCELED) {
            if(listener != null) {
                listener.finished();
            }
        } else if(result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            if(listener != null) {
                listener.finished();
            }
        }
        else {

            if(listener != null) {
                listener.finished();

            }

        }
    }

    /**
     * Counts one finished purchase and calls finished when the count reaches the round's total;
     * with a total of 2, the second call fires it. The counts are shared fields, so overlapping
     * rounds share them.
     */
    public void handleValidateTask(QueryPurchasesListener listener) {
        validateTaskCount ++;

        if(validateTaskCount == totalValidateTask) {
            if(listener != null) {
                listener.finished();
            }
        }
    }

    /**
     * Consumes a purchase token on the given key's client. Any exception, including one from a
     * null client, is printed and swallowed, and the result is only logged.
     */
    public void startConsumeTransaction(String purchaseToken, String billingClientKey) {
        try {
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();

            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                    Log.d("billing manager", "Acknowledge consumable purchased :" + billingResult.getResponseCode());
                }
            };

            getBillingClientForKey(billingClientKey).consumeAsync(consumeParams, listener);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Acknowledges a token on the given key's client; exceptions are printed and swallowed, and
     * the result code is only logged.
     */
    public void startAcknowledgedTransaction(String purchaseToken, String billingClientKey) {
        try {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
            getBillingClientForKey(billingClientKey).acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                    Log.d("billing manager", "Acknowledge purchased :" + billingResult.getResponseCode());
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Starts buying a pack. With a consumable id it first makes sure a pending record exists,
     * asking the server for a reference code through consumablePrePurchase when none does, then
     * launches the flow for the match-model form of the consumable id. Without one it launches for
     * the match-model form of productId.
     */
    public void startPurchaseThemePackFlow(final Activity activity, String productId,
                                           String consumableProductId, double productPrice,
                                           String currencyCode, final String billingType,
                                           final String billingClientKey) {
        if (consumableProductId != null) {
            final PopupLoading loadingDialog = new PopupLoading(activity);
            loadingDialog.showPopup();

            // An existing record means an earlier attempt for this id was not closed; its
            // reference code is reused and no new pre-purchase call is made.
            if(getPendingConsumableTransaction(activity, consumableProductId) == null) {

                StoreManager.getInstance(activity).consumablePrePurchase(productId,
                        consumableProductId,
                        productPrice,
                        currencyCode,
                        new StoreManager.APIManagerListener() {
                            @Override
                            public void onResult(Object response) {

                                loadingDialog.dismiss();
                                if (response != null) {
                                    String referenceCode = (String) response;

                                    // The record is saved before the flow launches, so
                                    // onPurchasesUpdated and handlePurchaseFailed can find its
                                    // reference code.
                                    setPendingConsumableTransaction(activity, productId, consumableProductId, referenceCode);
                                    String matchModelInAppPurchase = Helper.convertInAppIdToMatchModel(consumableProductId);
                                    startPurchaseFlow(activity, matchModelInAppPurchase, billingType, null, billingClientKey);
                                } else {
                                    Utils.showGenericErrorDialog(activity, null);
                                }
                            }

                            @Override
                            public void onError(APIError error) {

                                loadingDialog.dismiss();

                                String errorMessage = error.getErrorDescription();
                                Utils.showErrorDialog(activity, null, errorMessage, null);
                            }
                        });
            }
            else {
                loadingDialog.dismiss();

                String matchModelInAppPurchase = Helper.convertInAppIdToMatchModel(consumableProductId);
                startPurchaseFlow(activity, matchModelInAppPurchase, billingType, null, billingClientKey);
            }
        }
        else {

            String matchModelInAppPurchase = Helper.convertInAppIdToMatchModel(productId);
            startPurchaseFlow(activity, matchModelInAppPurchase, billingType, null, billingClientKey);
        }
    }

    /**
     * Overload with no offer tag; subscriptions then default to the free-trial offer in
     * launchSubscriptionBillingFlowParam.
     */
    public void startPurchaseFlow(Activity activity, String productId, String billingType,
                                  String oldProductId, final String billingClientKey) {
        startPurchaseFlow(activity, productId, billingType, oldProductId, billingClientKey, null);
    }

    /**
     * Remembers the id and activity, connects, and launches the store flow. Subscriptions go
     * through ProductDetails, with a replacement path when oldProductId is set; other types go
     * through the SkuDetails path. Setup failure launches nothing.
     */
    public void startPurchaseFlow(final Activity activity, final String productId, final String billingType,
                                  final String oldProductId, final String billingClientKey, String offerId) {

        // Set before connecting, so handlePurchaseFailed knows which id a later cancel or error
        // belongs to.
        currentInappIdTask = productId;
        mPurchasingActivity = activity;
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {


                // billingType must be non-null, since equals is called on it.
                if (billingType.equals(BillingClient.ProductType.SUBS)) {

                    if (oldProductId != null) {

                        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.ProductType.SUBS)
                                .build();

                        getBillingClientForKey(billingClientKey).queryPurchasesAsync(params, new PurchasesResponseListener() {
                            @Override
                            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                                    // oldProductId only selects this branch and is not compared
                                    // with the owned ids. Each PURCHASED subscription found starts
                                    // its own replacement flow, and the offer tag is not passed
                                    // on.
                                    for (Purchase purchase : list) {
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                                            String oldPurchaseToken = purchase.getPurchaseToken();

                                            launchSubscriptionBillingFlowParam(productId, billingType, oldPurchaseToken, billingClientKey, null);
                                        }
                                    }

                                }
                            }
                        });
                    } else {
                        launchSubscriptionBillingFlowParam(productId, billingType, null, billingClientKey, offerId);
                    }
                } else {
                    launchBillingFlowParam(productId, billingType, null, billingClientKey);
                }
            }
        }, new ServiceConnectionListener() {
            @Override
            public void serviceConnectionSuccess() {

            }

            @Override
            public void serviceConnectionFailed() {

            }
        }, billingClientKey
        );
    }

    /**
     * Looks up SkuDetails for the single id and launches with the first result; an empty or null
     * result launches nothing. Given an old token for a subscription, it replaces that
     * subscription with time proration.
     */
    private void launchBillingFlowParam(final String skuId, @BillingClient.SkuType final String billingType,
                                        final String oldSkuToken,
                                        final String billingClientKey) {
        List<String> skuInAppPurchaseList = new ArrayList<>(0);
        skuInAppPurchaseList.add(skuId);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuInAppPurchaseList);

        params.setType(billingType);
        getBillingClientForKey(billingClientKey).querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {

                if (list != null && list.size() > 0) {

                    if (billingType.equals(BillingClient.ProductType.SUBS)) {

                        if (oldSkuToken != null) {
                            BillingFlowParams.SubscriptionUpdateParams updateParams =
                                    BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                            .setOldSkuPurchaseToken(oldSkuToken)
                                            .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION)
                                            .build();
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(list.get(0))
                                    .setSubscriptionUpdateParams(updateParams)
                                    .build();

                            getBillingClientForKey(billingClientKey).launchBillingFlow(mPurchasingActivity, flowParams);
                        } else {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(list.get(0))
                                    .build();

                            getBillingClientForKey(billingClientKey).launchBillingFlow(mPurchasingActivity, flowParams);
                        }

                    } else {

                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(list.get(0))
                                .build();

                        getBillingClientForKey(billingClientKey).launchBillingFlow(mPurchasingActivity, flowParams);
                    }
                }
            }
        });
    }

    /**
     * Looks up ProductDetails for a subscription id, picks an offer token and launches, as a
     * replacement with time proration when an old token is given.
     */
    private void launchSubscriptionBillingFlowParam(final String subId, final String billingType,
                                                    final String oldSkuToken,
                                                    final String billingClientKey,
                                                    String offerTag) {

        QueryProductDetailsParams.Product.Builder builder = QueryProductDetailsParams.Product.newBuilder();
        builder.setProductId(subId);
        builder.setProductType(BillingClient.ProductType.SUBS);

        List<QueryProductDetailsParams.Product> list = new ArrayList<>(0);
        list.add(builder.build());

        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(list)
                .build();

        getBillingClientForKey(billingClientKey).queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                // If the store returns no details for the id, no flow is launched.
                if (list == null || list.size() == 0) {
                    return;
                }

                // Only the first returned product is used, as the request holds one id.
                ProductDetails productDetails = list.get(0);
                BillingFlowParams.ProductDetailsParams.Builder productDetailBuilder = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails);

                // Offer choice: the requested tag if one is given, otherwise the free-trial tag,
                // each matched against an offer's first tag only; failing that, the first offer
                // with no tags. For offers tagged [intro], [] and [freetrial], no tag picks
                // freetrial and promo1 picks the untagged one.
                boolean setProductDetailOffer = false;
                if(offerTag != null) {

                    for (ProductDetails.SubscriptionOfferDetails offerDetails : productDetails.getSubscriptionOfferDetails()) {

                        if(offerDetails.getOfferTags().size() > 0) {
                            if (offerDetails.getOfferTags().get(0).contentEquals(offerTag)) {
                                productDetailBuilder.setOfferToken(offerDetails.getOfferToken());
                                setProductDetailOffer = true;
                                break;
                            }
                        }
                    }
                }
                else {
                    for (ProductDetails.SubscriptionOfferDetails offerDetails : productDetails.getSubscriptionOfferDetails()) {

                        if(offerDetails.getOfferTags().size() > 0) {
                            if (offerDetails.getOfferTags().get(0).contentEquals(OFFER_TAG_FREE_TRIAL)) {
                                productDetailBuilder.setOfferToken(offerDetails.getOfferToken());
                                setProductDetailOffer = true;
                                break;
                            }
                        }
                    }
                }

                // Fallback when no tagged offer matched; if every offer has tags, no offer token
                // is set.
                if(!setProductDetailOffer) {
                    for (ProductDetails.SubscriptionOfferDetails offerDetails : productDetails.getSubscriptionOfferDetails()) {

                        if(offerDetails.getOfferTags().size() == 0) {

                            productDetailBuilder.setOfferToken(offerDetails.getOfferToken());
                            break;
                        }
                    }
                }


                // A one-element list, as one product is bought per flow.
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>(0);
                productDetailsParamsList.add(productDetailBuilder.build());

                if(list != null && list.size() > 0) {

                    if (oldSkuToken != null) {
                        BillingFlowParams.SubscriptionUpdateParams updateParams =
                                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                        .setOldSkuPurchaseToken(oldSkuToken)
                                        .setSubscriptionReplacementMode(BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION)
                                        .build();
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .setSubscriptionUpdateParams(updateParams)
                                .build();

                        getBillingClientForKey(billingClientKey).launchBillingFlow(mPurchasingActivity, flowParams);
                    } else {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(productDetailsParamsList)
                                .build();

                        getBillingClientForKey(billingClientKey).launchBillingFlow(mPurchasingActivity, flowParams);
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the owned list from the Setting profile: starter pack first, then redeemed,
     * downloaded, purchased and limited-time pack ids, each added once. With redeemed [X],
     * downloaded [X, Y] and purchased [Z], the result is [starter, X, Y, Z]. Without a login only
     * the starter id is present.
     */
    public void updatePurchasedList(String billingClientKey) {

        mPurchasedList = new ArrayList<>();

        if(!mPurchasedList.contains(Helper.PACK_STARTER_PRODUCT_ID))
            mPurchasedList.add(Helper.PACK_STARTER_PRODUCT_ID);

        //redeemed packs
        addRedeemedPack(mPurchasedList);

        //add free downloaded pack
        addFreePackDownload(mPurchasedList);

        //item purchased
        addPurchasedPack(mPurchasedList);

        //check limited time pack
        addLimitedTimePack(mPurchasedList);

    }

    /**
     * Reports owned subscription JSON joined by Utils.jsonStringListToString. It calls
     * queryPurchasesAsync without the connection step, so the client for the key must exist.
     */
    public void getLocalSubscriptionPurchase(String billingClientKey, final LocalSubscriptionPurchaseListener listener) {

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        getBillingClientForKey(billingClientKey).queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {

                List<String> subscriptionPurchaseJSONList = new ArrayList<>(0);

                if(list != null) {
                    for (int i = 0; i < list.size(); i++) {

                        subscriptionPurchaseJSONList.add(list.get(i).getOriginalJson());
                    }
                }

                String purchaseJSONString =
                        Utils.jsonStringListToString(subscriptionPurchaseJSONList);

                if(listener != null) {
                    listener.completed(purchaseJSONString);
                }
            }
        });
    }

    /**
     * Reports the subscription purchase history as one JSON array string, built the same way as in
     * restorePurchasedMigratePaidVersion. A non-OK code, a null list and a setup failure all
     * report "[]".
     */
    public void getAsyncSubscriptionPurchase(final String billingClientKey, final AsyncSubscriptionPurchasedListener listener) {

        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {
                getBillingClientForKey(billingClientKey).queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, @Nullable List<PurchaseHistoryRecord> purchasesList) {

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null) {

                            StringBuilder builder = new StringBuilder(0);
                            builder.append("[");
                            for(int i = 0; i< purchasesList.size(); i++) {

                                PurchaseHistoryRecord purchase = purchasesList.get(i);
                                builder.append(purchase.getOriginalJson());
                                if(i != purchasesList.size() -1) {
                                    builder.append(",");
                                }
                            }
                            builder.append("]");

                            if (listener != null)
                                listener.completed(builder.toString());


                        } else {
                            if (listener != null)
                                listener.completed("[]");
                        }
                    }
                });
            }
        }, new ServiceConnectionListener() {
            @Override
            public void serviceConnectionSuccess() {
                Log.d("inapp", "connect billing client service success");
            }

            @Override
            public void serviceConnectionFailed() {
                // Also runs on a later disconnect, so the listener can be called again after a
                // history result has been reported.
                if (listener != null)
                    listener.completed("[]");
            }
        }, billingClientKey
        );
    }

    /**
     * Asks the subscription client whether subscriptions are supported; the client must exist
     * under BILLING_CLIENT_SUBSCRIPTION. A non-OK code is logged and read as unsupported.
     */
    public boolean areSubscriptionsSupported() {

        BillingResult result = getBillingClientForKey(BILLING_CLIENT_SUBSCRIPTION)
                .isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);

        if (result.getResponseCode() !=  BillingClient.BillingResponseCode.OK) {
            Log.w(TAG, "areSubscriptionsSupported() got an error response: " + result.getResponseCode());
        }

        return result.getResponseCode() ==  BillingClient.BillingResponseCode.OK;
    }

    /**
     * True only when the profile and its downloaded list exist and contain the id; the profile is
     * read again on each call.
     */
    public boolean isUserDownloadedPack(String packInAppId) {

        return (Setting.getUserProfile() != null
                && Setting.getUserProfile().getDownloadedPackInAppIdList() != null
                && Setting.getUserProfile().getDownloadedPackInAppIdList().contains(packInAppId));
    }

    /**
     * Ends and removes the client only when it is ready. A client that never connected stays in
     * the map, and createBillingClient reuses it for the same key.
     */
    public void destroy(String billingClientKey) {

        if(mBillingClientMap.containsKey(billingClientKey) &&
                getBillingClientForKey(billingClientKey).isReady()) {
            getBillingClientForKey(billingClientKey).endConnection();
            mBillingClientMap.remove(billingClientKey);
        }
    }

    /**
     * For error code 504 the server's own description is shown; any other code gets a generic
     * dialog carrying the code.
     */
    public void handleDialogConsumableValidateError(APIError error) {

        if (error.getErrorCode() == 504) {
            String errorMessage = error.getErrorDescription();
            Utils.showErrorDialog(mPurchasingActivity, null, errorMessage, null);
        }
        else {

            Utils.showGenericErrorDialog(mPurchasingActivity, String.valueOf(error.getErrorCode()));
        }
    }

    /**
     * Adds a pending record under consumableProductId holding packProductId and referenceCode,
     * then writes the whole map back. An existing key is left unchanged, so this method never
     * overwrites a stored reference code.
     */
    public static void setPendingConsumableTransaction(Context context, String productId, String consumableProductId, String referenceCode) {

        AppSecureSharePref sharePref = AppSecureSharePref.getInstance(context);

        Map<String, Object> pendingConsumableMap = sharePref.getMap("PendingConsumableTransaction");
        if(pendingConsumableMap == null) {
            pendingConsumableMap = new HashMap<>(0);
        }

        if(!pendingConsumableMap.containsKey(consumableProductId)) {

            LinkedTreeMap<String, Object> transactionMap = new LinkedTreeMap<>();
            transactionMap.put("packProductId", productId);
            transactionMap.put("referenceCode", referenceCode);

            pendingConsumableMap.put(consumableProductId, transactionMap);
            sharePref.setMap("PendingConsumableTransaction", pendingConsumableMap);
        }

    }

    /**
     * Removes the record for the id and writes the map back; with no stored map it does nothing.
     */
    public static void removePendingConsumableTransaction(Context context, String inAppProductId) {

        AppSecureSharePref sharePref = AppSecureSharePref.getInstance(context);

        Map<String, Object> pendingConsumableMap = sharePref.getMap("PendingConsumableTransaction");
        if(pendingConsumableMap != null) {
            pendingConsumableMap.remove(inAppProductId);
            sharePref.setMap("PendingConsumableTransaction", pendingConsumableMap);
        }

    }

    /**
     * Stores a purchase state on an existing record and writes the map back; ids without a record
     * are ignored. getPendingConsumableStatus reads the value back as a Double.
     */
    public static void updatePendingConsumableStatus(Context context, String inAppProductId, int consumableStatus) {

        AppSecureSharePref sharePref = AppSecureSharePref.getInstance(context);

        Map<String, Object> pendingConsumableMap = sharePref.getMap("PendingConsumableTransaction");
        if(pendingConsumableMap == null) {
            pendingConsumableMap = new HashMap<>(0);
        }

        if(pendingConsumableMap != null) {

            if(pendingConsumableMap.containsKey(inAppProductId)) {

                LinkedTreeMap<String, Object> transactionMap = (LinkedTreeMap<String, Object>) pendingConsumableMap.get(inAppProductId);
                transactionMap.put("status", consumableStatus);
                pendingConsumableMap.put(inAppProductId, transactionMap);
                sharePref.setMap("PendingConsumableTransaction", pendingConsumableMap);
            }
        }

    }

    /**
     * Returns the record's referenceCode, or null when no map or record exists.
     */
    public static String getPendingConsumableReferenceCode(Context context, String inAppProductId) {

        AppSecureSharePref sharePref = AppSecureSharePref.getInstance(context);

        Map<String, Object> pendingConsumableMap = sharePref.getMap("PendingConsumableTransaction");
        if(pendingConsumableMap == null) {
            pendingConsumableMap = new HashMap<>(0);
        }

        if(pendingConsumableMap != null) {
            if(pendingConsumableMap.containsKey(inAppProductId)) {

                LinkedTreeMap<String, Object> transactionMap = (LinkedTreeMap<String, Object>) pendingConsumableMap.get(inAppProductId);

                return (String)transactionMap.get("referenceCode");
            }
        }

        return null;
    }

    /**
     * Returns the stored purchase state, truncating the Double read back to an int, so 2.0 gives
     * 2; a missing record or status gives UNSPECIFIED_STATE.
     */
    public static int getPendingConsumableStatus(Context context, String inAppProductId) {

        AppSecureSharePref sharePref = AppSecureSharePref.getInstance(context);

        Map<String, Object> pendingConsumableMap = sharePref.getMap("PendingConsumableTransaction");
        if(pendingConsumableMap == null) {
            pendingConsumableMap = new HashMap<>(0);
        }

        if(pendingConsumableMap != null) {
            if(pendingConsumableMap.containsKey(inAppProductId)) {

                LinkedTreeMap<String, Object> transactionMap = (LinkedTreeMap<String, Object>) pendingConsumableMap.get(inAppProductId);

                if(transactionMap.get("status") != null) {
                    double statusDouble = (Double)transactionMap.get("status");
                    int status = (int)statusDouble;
                    return status;
                }
            }
        }

        return Purchase.PurchaseState.UNSPECIFIED_STATE;
    }

    /**
     * Returns the raw record map for the id, or null when none is stored.
     */
    public static LinkedTreeMap getPendingConsumableTransaction(Context context, String inAppProductId) {

        AppSecureSharePref sharePref = AppSecureSharePref.getInstance(context);

        Map<String, Object> pendingConsumableMap = sharePref.getMap("PendingConsumableTransaction");
        if(pendingConsumableMap == null) {
            pendingConsumableMap = new HashMap<>(0);
        }

        if(pendingConsumableMap != null) {
            if(pendingConsumableMap.containsKey(inAppProductId)) {

                return (LinkedTreeMap<String, Object>) pendingConsumableMap.get(inAppProductId);
            }
        }

        return null;
    }

    /**
     * True if either the rebuilt owned list or the migration list contains the id.
     */
    public boolean isPackPurchased(String packInAppId) {

        return (mPurchasedList.contains(packInAppId) ||
                mMigratePurchasedList.contains(packInAppId));
    }


    /**
     * Outcome callbacks for startServiceConnectionIfNeeded; neither runs when the client is
     * already ready or is missing.
     */
    private interface ServiceConnectionListener {
        void serviceConnectionSuccess();
        void serviceConnectionFailed();
    }

    /**
     * Signals the end of a purchase query round or of a restore query.
     */
    public interface QueryPurchasesListener {
        void finished();
    }

    /**
     * Restore result. restorePurchasedNotLogin completes with a null list, so implementations must
     * accept null.
     */
    public interface RestorePurchaseListener {
        void restorePurchaseCompleted(List<String> skuList);
        void restorePurchaseError(String errorMsg);
    }
    /**
     * Receives owned subscription JSON joined into one string.
     */
    public interface LocalSubscriptionPurchaseListener {
        void completed(String orinalJSONList);
    }
    /**
     * Receives the subscription history as a JSON array string, or "[]" when nothing could be
     * read.
     */
    public interface AsyncSubscriptionPurchasedListener {
        void completed(String purchaseListJSONString);
    }
}
