package com.veldaro.manager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import com.android.volley.Request;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldaro.component.PopupDialog;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.object.APIError;
import com.veldaro.object.APIMessage;
import com.veldaro.object.FreeDownloadItem;
import com.veldaro.object.SubscriptionDetail;
import com.veldaro.object.UserProfile;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.room.AppDatabase;
import com.veldaro.room.QuickTextItem;
import com.veldaro.services.APIRequestSingleton;
import com.veldaro.services.APIServices;
import com.veldaro.services.DataServices;
import com.veldaro.services.ObservingService;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the store-side state of the app; the inner tasks read the shared instance through
 * mInstance and getInstance.
 */
public class StoreManager {
    private static StoreManager mInstance;
    private Context mContext;
    public Boolean isPassFreeTrial = false;

    public interface APIManagerListener {
        void onError(APIError error);
        void onResult(Object result);
    }

    /**
     * Parses the profile JSON from the server on a background thread, merges it into the stored
     * profile and saves it, then on the UI thread refreshes purchases, may show a redeem dialog
     * and notifies listeners. Any parse failure makes the result null, and listeners still receive
     * it.
     */
    public class UpdateProfileAsync extends AsyncTask<JSONObject, Void, UserProfile> {

        Context mContext;
        APIManagerListener mCallback;
        UpdateProfileAsyncListener updateProfileCallback;
        boolean shouldShowRedeemDialog;
        String redeemDialogTitle;
        String redeemDialogMessage;
        String mKeyword;
        boolean isSubscriptionStatusChange;

        public UpdateProfileAsync(Context context, APIManagerListener callback) {
            this.mContext = context;
            this.mCallback = callback;
        }

        public UpdateProfileAsync(Context context, APIManagerListener callback, UpdateProfileAsyncListener updateProfileAsyncListener) {
            this.mContext = context;
            this.mCallback = callback;
            this.updateProfileCallback = updateProfileAsyncListener;
        }

        @Override
        protected UserProfile doInBackground(JSONObject... jsonObjects) {
            String email;
            String profileImageURL;
            String displayName;
            String biography;
            String profileName;
            Boolean isFacebookLinked;
            shouldShowRedeemDialog = false;
            getMasterKey();


            // check json data from server
            JSONObject data = jsonObjects[0];
            try {


                // Email is required. A missing key throws, which drops the whole update and
                // returns null.
                email = data.getString("email");
                // A missing key and a JSON null both become null, and the stored profile is then
                // overwritten with that null.
                biography = data.has("biography") ? data.isNull("biography") ? null : data.getString("biography") : null;
                String imageProfileEncoded = data.has("image_profile") ? data.isNull("image_profile") ? null : data.getString("image_profile") : null;
                profileImageURL  = data.has("image_profile_url") ? data.isNull("image_profile_url") ? null : data.getString("image_profile_url") : null;

                profileName = data.has("name") ? data.isNull("name") ? null : data.getString("name") : null;
                displayName  = data.has("display_name") ? data.isNull("display_name") ? null : data.getString("display_name") :  null;
                String modifiedDate = null;
                // The parsed date is thrown away. A modified_date not in the form "yyyy-MM-dd
                // HH:mm:ss" still throws ParseException and drops the whole update.
                if (data.has("modified_date")) {
                    modifiedDate = data.getString("modified_date");
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.ENGLISH);
                    formatter.parse(modifiedDate);
                }

                // Only the string "1" counts as linked. A missing key or any other value gives
                // false.
                isFacebookLinked = (data.has("isFBLinked")) &&
                        data.getString("isFBLinked").equals("1");

                // If "redeem" is absent, this stays null and the stored redeem list is cleared
                // below.
                List<String> redeemPackInAppIdList = null;
                if (data.has("redeem")) {
                    redeemPackInAppIdList = new ArrayList<>(0);
                    JSONArray redeemPacks = data.getJSONArray("redeem");
                    for (int i=0; i< redeemPacks.length(); i++) {
                        redeemPackInAppIdList.add(redeemPacks.getString(i));
                    }

                    // check old list and redeem list
                    UserProfile oldUserProfile = Setting.getUserProfile();
                    // The dialog is only considered when an earlier profile with a redeem list
                    // exists, so the first profile ever saved never shows it. Only ids missing
                    // from the old list count as newly redeemed.
                    if (oldUserProfile != null && oldUserProfile.getRedeemPackInAppIdList() != null) {
                        List<String> oldRedeemList = oldUserProfile.getRedeemPackInAppIdList();
                        List<String> redeemShowDialogList = new ArrayList<>(0);
                        String packListText = "";
                        for(int i= 0; i< redeemPackInAppIdList.size(); i++) {
                            String packInAppId = redeemPackInAppIdList.get(i);
                            if (!oldRedeemList.contains(packInAppId)) {
                                redeemShowDialogList.add(packInAppId);
                                // Pack names are listed only when the store packs are loaded.
                                // Otherwise the message lists no names, but the count in the title
                                // is still correct.
                                if (mInstance.getAllStorePacks() != null) {
                                    packListText += mInstance.getAllStorePacks().getPack(packInAppId).getPackName() + "\n";
                                }
                            }
                        }

                        if (redeemShowDialogList.size() > 0) {
                            // One new id uses the singular title. Two new ids use the plural title
                            // filled with "2". The empty-string branch cannot be reached, because
                            // this block runs only when the list is non-empty.
                            String successTitle = redeemShowDialogList.size() == 1 ? mContext.getResources().getString(R.string.dialog_success_redeem_code_title) : redeemShowDialogList.size() > 1 ? mContext.getResources().getString(R.string.dialog_success_redeem_codes_title, Integer.toString(redeemShowDialogList.size())) : "";
                            String successMessage = mContext.getResources().getString(R.string.dialog_success_redeem_code_message, packListText);
                            redeemDialogTitle = successTitle;
                            redeemDialogMessage = successMessage;
                            shouldShowRedeemDialog = true;
                        }
                        else shouldShowRedeemDialog = false;
                    }
                }

                List<String> downloadPackInAppIdList = null;
                if (data.has("download")) {
                    downloadPackInAppIdList = new ArrayList<>(0);
                    JSONArray downloadPacks = data.getJSONArray("download");
                    for (int i=0; i< downloadPacks.length(); i++) {
                        downloadPackInAppIdList.add(downloadPacks.getString(i));
                    }
                }

                List<String> purchasedPackList = null;
                if (data.has("inapp")) {
                    purchasedPackList = new ArrayList<>(0);
                    JSONArray purchasedPacks = data.getJSONArray("inapp");
                    for (int i=0; i< purchasedPacks.length(); i++) {
                        purchasedPackList.add(purchasedPacks.getString(i));
                    }
                }

                SubscriptionDetail subscriptionDetail = null;
                if (data.has("subscription")) {
                    JSONObject subscriptionDetailJson = data.getJSONObject("subscription");
                    Map map = getSubscriptionDetail(subscriptionDetailJson);
                    // Records whether the subscription status changed, so onPostExecute can post
                    // "subscription_status_change".
                    this.isSubscriptionStatusChange = (Boolean)map.get("isStatusChanged");
                    subscriptionDetail = (SubscriptionDetail)map.get("subscription");
                    StoreManager.getInstance(mContext).isPassFreeTrial = subscriptionDetail.isPassTrialPeriod();
                    // A positive last-active date is stored. Zero or a negative value removes the
                    // stored one.
                    if (subscriptionDetail.getLastSubscriptionActiveDate() > 0) {
                        updateLastSubscriptionActiveDate(subscriptionDetail.getLastSubscriptionActiveDate());
                    }
                    else {
                        removeLastSubscriptionActiveDate();
                    }
                }

                // Each entry needs all four keys. Any missing key, including the day count that is
                // read but not kept, throws and drops the whole update. Dates use
                // Utils.DEFAULT_PACK_EXPIRE_DATE_FORMAT.
                List<FreeDownloadItem> limitedLifeTimeFreeDownloadList = new ArrayList<>(0);
                if (data.has("limited_life_time_pack")) {
                    JSONArray limitedLifeTimeJsonArray = data.getJSONArray("limited_life_time_pack");
                    for (int i=0; i< limitedLifeTimeJsonArray.length(); i++) {
                        JSONObject limitedLifeTimeJsonObject = limitedLifeTimeJsonArray.getJSONObject(i);
                        FreeDownloadItem freeDownloadItem = new FreeDownloadItem();
                        freeDownloadItem.setPackInAppId(limitedLifeTimeJsonObject.getString("pack_inapp_id"));
                        String downloadedDateText = limitedLifeTimeJsonObject.getString("downloaded_date");
                        String expireDateText = limitedLifeTimeJsonObject.getString("expiration_date");
                        limitedLifeTimeJsonObject.getInt("pack_usage_life_time_in_days");
                        freeDownloadItem.setExpireDate(Utils.stringToDate(expireDateText, Utils.DEFAULT_PACK_EXPIRE_DATE_FORMAT));
                        freeDownloadItem.setDownloadedDate(Utils.stringToDate(downloadedDateText, Utils.DEFAULT_PACK_EXPIRE_DATE_FORMAT));
                        limitedLifeTimeFreeDownloadList.add(freeDownloadItem);
                    }
                }

                List<FreeDownloadItem> limitedDateFreeDownloadList = new ArrayList<>(0);
                if (data.has("limited_date_pack")) {
                    JSONArray limitedLifeTimeJsonArray = data.getJSONArray("limited_date_pack");
                    for (int i=0; i< limitedLifeTimeJsonArray.length(); i++) {
                        JSONObject limitedLifeTimeJsonObject = limitedLifeTimeJsonArray.getJSONObject(i);
                        FreeDownloadItem freeDownloadItem = new FreeDownloadItem();
                        freeDownloadItem.setPackInAppId(limitedLifeTimeJsonObject.getString("pack_inapp_id"));
                        String downloadedDateText = limitedLifeTimeJsonObject.getString("downloaded_date");
                        String expireDateText = limitedLifeTimeJsonObject.getString("expiration_date");
                        limitedLifeTimeJsonObject.getInt("pack_usage_life_time_in_days");
                        freeDownloadItem.setExpireDate(Utils.stringToDate(expireDateText, Utils.DEFAULT_PACK_EXPIRE_DATE_FORMAT));
                        freeDownloadItem.setDownloadedDate(Utils.stringToDate(downloadedDateText, Utils.DEFAULT_PACK_EXPIRE_DATE_FORMAT));
                        limitedDateFreeDownloadList.add(freeDownloadItem);
                    }
                }

                List<FreeDownloadItem> freeDownloadedList = null;
                // The merged list is built only when either list has entries. Date-limited packs
                // come first, then lifetime-limited ones. When both are empty, the stored
                // free-download list is left as it was.
                if (limitedLifeTimeFreeDownloadList.size() > 0 || limitedDateFreeDownloadList.size() > 0) {
                    freeDownloadedList = new ArrayList<>(0);
                    freeDownloadedList.addAll(limitedDateFreeDownloadList);
                    freeDownloadedList.addAll(limitedLifeTimeFreeDownloadList);
                }


                // Starts from the stored profile, so fields this method never sets keep their
                // saved values.
                UserProfile userProfile = new UserProfile();
                if (Setting.getUserProfile() != null) {
                    userProfile = Setting.getUserProfile();
                }

                userProfile.setProfileImageURL(profileImageURL);
                userProfile.setBiography(biography);
                userProfile.setDisplayName(displayName);
                userProfile.setEmail(email);
                userProfile.setFacebookName(profileName);
                userProfile.setIsFacebookLinked(isFacebookLinked);
                // Unlike subscription and free downloads, these three lists are always assigned.
                // An absent key therefore clears them.
                userProfile.setRedeemPackInAppIdList(redeemPackInAppIdList);
                userProfile.setDownloadedPackInAppIdList(downloadPackInAppIdList);
                userProfile.setPurchasedPackList(purchasedPackList);
                if (subscriptionDetail != null) {
                    userProfile.setSubscriptionDetail(subscriptionDetail);
                }
                if (freeDownloadedList != null) {
                    userProfile.setFreePackDownloadList(freeDownloadedList);
                }
                // save profile image
                if (imageProfileEncoded != null && !imageProfileEncoded.isEmpty()) {
                    Boolean isSaved = Helper.saveImageProfile(this.mContext, imageProfileEncoded);
                    if (isSaved) {
                        userProfile.setProfileImagePath(Helper.getImageProfilePath());
                    }
                }

                // The profile is saved here on the background thread, before any listener is told
                // about it.
                Setting.setUserProfile(userProfile);


                return userProfile;


            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(final UserProfile userProfile) {
            // When a purchase migration is pending, purchases are restored before listeners are
            // notified. The flag is cleared on both success and error, so the restore runs only
            // once.
            if (AppPreferences.defaultPreferences(mContext).getBoolean("KeyShouldRestorePurchaseMigrateInappPurchase", false)) {
                BillingManager.getInstance().clearMigrationPurchasedList();
                BillingManager.getInstance().restorePurchased(mContext, new BillingManager.RestorePurchaseListener() {
                    @Override
                    public void restorePurchaseCompleted(List<String> historyPurchasedList) {
                        updateOnPostExecute(userProfile);
                        AppPreferences.defaultPreferences(mContext).setBoolean("KeyShouldRestorePurchaseMigrateInappPurchase", false);
                        // Called from inside the restore callback, because onPostExecute has
                        // already returned by the time the restore finishes.
                        UpdateProfileAsync.super.onPostExecute(userProfile);
                    }

                    @Override
                    public void restorePurchaseError(String error) {
                        updateOnPostExecute(userProfile);
                        AppPreferences.defaultPreferences(mContext).setBoolean("KeyShouldRestorePurchaseMigrateInappPurchase", false);
                        UpdateProfileAsync.super.onPostExecute(userProfile);
                    }
                }, "billingClientMain");
            }
            else {
                updateOnPostExecute(userProfile);
                super.onPostExecute(userProfile);
            }

        }


        private void updateOnPostExecute(UserProfile userProfile) {
            // The purchased list is refreshed before the dialog and the callbacks.
            BillingManager.getInstance().updatePurchasedList("billingClientMain");
            if (shouldShowRedeemDialog) {
                PopupDialog popupDialog = new PopupDialog(mContext, redeemDialogMessage);
                popupDialog.alertDialogBuilder.setTitle(redeemDialogTitle);
                popupDialog.alertDialogBuilder.setNegativeButton(mContext.getResources().getString(R.string.dialog_cancel_button_title), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                popupDialog.alertDialogBuilder.setPositiveButton(mContext.getResources().getString(R.string.dialog_redeem_download_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(mContext, StoreActivity.class);
                        intent.putExtra("fromRedeemPage", true);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(intent);
                    }
                });
                // A failure to show the dialog is only logged, so the notification and callbacks
                // below still run.
                try {
                    popupDialog.DialogShow();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // This stays false when the response had no subscription object.
            if (isSubscriptionStatusChange) {
                ObservingService.defaultService().postNotification("subscription_status_change", null);
            }
            // Both listeners may be set, and both are called. userProfile is null when parsing
            // failed.
            if (updateProfileCallback != null) {
                updateProfileCallback.updateProfileCompleted(userProfile);
            }
            if (mCallback != null) {
                mCallback.onResult(userProfile);
            }
        }
    }

    public interface UpdateProfileAsyncListener {
        void updateProfileCompleted(UserProfile userProfile);
    }

    /**
     * Uploads every local quick text item to the store API. It holds the context and manager
     * through weak references, so the task does not keep them alive.
     */
    private static class SelectQuickTextAsync extends AsyncTask<Void, Void, Void> {

        WeakReference<Context> mContext;
        WeakReference<StoreManager> mThisClass;

        public SelectQuickTextAsync(Context context, StoreManager thisClass) {
            this.mContext = new WeakReference<Context>(context);
            this.mThisClass = new WeakReference<StoreManager>(thisClass);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            List<QuickTextItem> quickTextItemList = AppDatabase.getAppDatabase(this.mContext.get()).quickTextDao().getAllQuickText();
            // When there are no local items, nothing is sent.
            if (quickTextItemList.size() > 0) {
                List<Map<String, Object>> quickTextMapList = new ArrayList<>(0);
                for(QuickTextItem quickTextItem : quickTextItemList) {
                    Map<String, Object> quickTextMap = new HashMap<>(0);
                    quickTextMap.put("presetId", quickTextItem.getQuickTextId());
                    // A null content or shortcut is sent as an empty string. The title is sent as
                    // stored.
                    String content = quickTextItem.getContent() == null ? "" : quickTextItem.getContent();
                    quickTextMap.put("content", content);
                    String shortCut = quickTextItem.getShortcut() == null ? "" : quickTextItem.getShortcut();
                    quickTextMap.put("shortcut", shortCut);
                    quickTextMap.put("modifiedDate", quickTextItem.getModifiedDate());
                    quickTextMap.put("title", quickTextItem.getTitle());
                    quickTextMap.put("haveShortcut", quickTextItem.isHaveShortcut());
                    quickTextMap.put("itemOrder", quickTextItem.getItemOrder());

                    quickTextMapList.add(quickTextMap);
                }

                Map<String, Object> bodyParam = new HashMap<>(0);
                bodyParam.put("quicktext_data", quickTextMapList);
                bodyParam.put("platform_name", "android");
                bodyParam.put("app_bundle_id", "com.veldaro.pastelkeyboardfree");

                // The explicit map type lets Gson serialize the nested list of maps as JSON
                // objects.
                Type type = new TypeToken<Map<String, Object>>() {}.getType();
                Gson gson = new Gson();
                String bodyParamJson = gson.toJson(bodyParam, type);

                String url = Setting.getStoreAPIURL() + "quicktextItems";
                HashMap< String, String > params = new HashMap<>(0);
                HashMap< String, String > header = new HashMap<>(0);
                mThisClass.get().setTokenHeader((Map)header);
                Map<String, Object> extras = new HashMap<>(0);
                extras.put("context", mContext);
                DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.get()).getRequestQueue(), url, Request.Method.POST, params, header, bodyParamJson, extras, new APIServices.APIListener() {
                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {
                        Log.d("StoreManager", "Quicktext Upload success");
                    }

                    @Override
                    public void onResponse(final JSONArray response, APIMessage message) {
                        Log.d("StoreManager", "Quicktext Upload success");
                    }

                    @Override
                    public void onError(APIError error) {
                        Log.d("StoreManager", "Quicktext Error Upload --> " + error.getErrorDescription());
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Sends the ids of all local quick text items. The server answers with an array of ids, which
     * are removed locally before saveQuickText runs on the rows that remain. The request is sent
     * even when the id list is empty.
     */
    private static class CheckOwnQuickTextAsync extends AsyncTask<Void, Void, Void> {
        WeakReference<Context> mContext;
        WeakReference<StoreManager> mThisClass;

        public CheckOwnQuickTextAsync(Context context, StoreManager thisClass) {
            this.mContext = new WeakReference<Context>(context);
            this.mThisClass = new WeakReference<StoreManager>(thisClass);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            List<QuickTextItem> quickTextItemList = AppDatabase.getAppDatabase(this.mContext.get()).quickTextDao().getAllQuickText();
            List<String> quickTextIdList = new ArrayList<String>(0);
                for(QuickTextItem quickTextItem : quickTextItemList) {
                    quickTextIdList.add(quickTextItem.getQuickTextId());
                }

                Map<String, Object> bodyParam = new HashMap<>(0);
                bodyParam.put("quicktext_data", quickTextIdList);
                bodyParam.put("platform_name", "android");
                bodyParam.put("app_bundle_id", "com.veldaro.pastelkeyboardfree");

                Type type = new TypeToken<Map<String, Object>>() {}.getType();
                Gson gson = new Gson();
                String bodyParamJson = gson.toJson(bodyParam, type);

                String url = Setting.getStoreAPIURL() + "ownQuicktextItems";
                HashMap< String, String > params = new HashMap<>(0);
                HashMap< String, String > header = new HashMap<>(0);
                mThisClass.get().setTokenHeader((Map)header);
                Map<String, Object> extras = new HashMap<>(0);
                extras.put("context", mContext);
                DataServices.callStringApi(APIRequestSingleton.getInstance(mContext.get()).getRequestQueue(), url, Request.Method.POST, params, header, bodyParamJson, extras, new APIServices.APIListener() {
                    @Override
                    public void onResponse(JSONObject response, APIMessage message) {
                        Log.d("ownQuicktextItems", "on response 1");

                    }

                    @Override
                    public void onResponse(final JSONArray response, APIMessage message) {
                        try {
                            // If reading any id throws, the deletions made so far stay in place
                            // and saveQuickText is skipped.
                            for (int i = 0; i< response.length(); i++) {
                                String quicktextId = response.getString(i);
                                AppDatabase.getAppDatabase(mContext.get()).quickTextDao().removeQuickTextItem(quicktextId);
                            }

                            mThisClass.get().saveQuickText();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(APIError error) {
                        Log.d("ownQuicktextItems", "on error 1");
                    }
                });

            return null;
        }

    }
}
