/*
 * Keeps a shared registry that maps string keys to observable objects, so one part of the app can
 * post data and every observer registered under the same key is handed that data. The string
 * constants are the keys that callers share. addObserver creates the CustomObservable for a key
 * the first time anything subscribes. postNotification passes its data to that observable's
 * notifyObservers, and removeObserver and deleteAllNotificationKey take observers away again. The
 * registry is reached through defaultService(), so all callers share one map, and keys are never
 * removed from it.
 */
package com.veldaro.services;

import java.util.HashMap;
import java.util.Observer;

public class ObservingService
{

    // Key List of Observing ----------------------------------------------

    public final static String OBSERVING_UPDATE_FAVORITE_DATA = "OBSERVING_UPDATE_FAVORITE_DATA";
    public final static String OBSERVING_LOGIN_SUCCESS = "OBSERVING_LOGIN_SUCCESS";
    public final static String OBSERVING_SIGN_OUT_SUCCESS = "OBSERVING_SIGN_OUT_SUCCESS";

    /**
     * The values mix upper case, snake case and camel case, so a new key has to be copied exactly
     * from its constant and not typed again from the name.
     */
    public final static String OBSERVING_GET_PACK_LIST = "get_pack_list";
    public final static String OBSERVING_PACK_DOWNLOAD_COMPLETE = "pack_download_completed";
    public final static String OBSERVING_PACK_DOWNLOAD_ERROR = "pack_download_error";
    public final static String OBSERVING_PACK_DOWNLOAD_UPDATE_PROGRESS = "pack_download_update_progress";
    public final static String OBSERVING_PACK_DOWNLOAD_START_ANIMATE = "pack_download_start_animate";
    public final static String OBSERVING_PACK_START_DOWNLOAD = "pack_start_download";
    public final static String OBSERVING_PACK_REMOVE_COMPLETED = "pack_remove_completed";
    public final static String OBSERVING_GET_PRODUCT_LIST = "OBSERVING_GET_PRODUCT_LIST";
    public final static String OBSERVING_QUERY_AUTO_CORRECT_COMPLETE = "query_auto_correct_completed";
    public final static String OBSERVING_RELOAD_DATA_AFTER_LOGIN_SUCCESS = "observing_reload_data_after_login";

    public final static String OBSERVING_SENT_GIPHY_CONTENT = "observing_sent_content";
    public final static String OBSERVING_VIDEO_BANNER_PRODUCT_END = "observing_video_banner_product_end";
    public final static String OBSERVING_VIDEO_BANNER_HOME_END = "observing_video_banner_home_end";
    public final static String OBSERVING_VIDEO_BANNER_THEME_END = "observing_video_banner_theme_end";

    public final static String OBSERVING_GET_FEATURE_BANNER_COMPLETE = "OBSERVING_GET_FEATURE_BANNER_COMPLETE";
    public final static String OBSERVING_GET_FEATURE_BANNER_TODAY_COMPLETE = "OBSERVING_GET_FEATURE_BANNER_TODAY_COMPLETE";
    public final static String OBSERVING_GET_FEATURE_BANNER_PHYSICAL_PRODUCT_COMPLETE = "OBSERVING_GET_FEATURE_BANNER_PHYSICAL_PRODUCT_COMPLETE";

    public final static String OBSERVING_PURCHASE_SUBSCRIPTION_SUCCESS = "purchase_subscription_success";
    public final static String OBSERVING_PACK_RESTORE_PURCHASE_COMPLETED = "restore_purchased_completed";
    public final static String OBSERVING_RESTORE_PURCHASE = "observing_restore_purchase";

    // Store - Store Main
    public final static String OBSERVING_SHOW_WELCOME = "observing_show_welcome";
    public final static String OBSERVING_SHOW_TIPS = "observing_show_tips";
    public final static String OBSERVING_UPDATE_TIPS_SETTING_STATUS = "observing_update_tips_setting_status";
    public final static String OBSERVING_CHECK_CHANGE_THEME_BUTTON = "check_change_theme_button";
    public final static String OBSERVING_ENABLE_WISHLIST_BUTTON = "OBSERVING_ENABLE_WISHLIST_BUTTON";
    public final static String OBSERVING_RELOAD_STORE = "observing_reload_store";
    public final static String OBSERVING_STORE_ALL = "OBSERVING_STORE_ALL";
    public final static String OBSERVING_SHOULD_SHOW_STORE = "should_show_store";
    public final static String OBSERVING_LOAD_SHELF_FRAGMENT_SUCCESS = "load_shelf_fragment_success";
    public final static String OBSERVING_UPDATE_TAB_BAR_BADGE = "update_tab_bar_badge";

    // Translation
    public final static String OBSERVING_UPDATE_TRANSLATION_CLIPBOARD_TEXT =
            "OBSERVING_UPDATE_TRANSLATION_CLIPBOARD_TEXT";

    public final static String OBSERVING_TRANSLATE_BAR_NOT_EMPTY_INPUT =
            "OBSERVING_TRANSLATE_BAR_NOT_EMPTY_INPUT";

    public final static String OBSERVING_TRANSLATE_BAR_EMPTY_INPUT =
            "OBSERVING_TRANSLATE_BAR_EMPTY_INPUT";

    public final static String OBSERVING_SELECT_TRANSLATION_LANGUAGE =
            "OBSERVING_SELECT_TRANSLATION_LANGUAGE";

    public final static String OBSERVING_UPDATE_QUICK_ADD_TEXT =
            "OBSERVING_UPDATE_QUICK_ADD_TEXT";

    public final static String OBSERVING_AUTO_ADD_QUICK_TEXT = "OBSERVING_AUTO_ADD_QUICK_TEXT";
    public final static String OBSERVING_TRANSLATED_BAR_CLOSE = "OBSERVING_TRANSLATED_BAR_CLOSE";

    public final static String OBSERVING_FINISHED_TRANSLATE_TEXT = "OBSERVING_FINISHED_TRANSLATE_TEXT";
    public final static String OBSERVING_UPDATE_WISH_LIST_SIZE = "observing_update_wish_list_size";

    // STORE
    public final static String OBSERVING_BROWSE_PACK = "observingBrowsePack";
    public final static String OBSERVING_UPDATE_COUNT_ALL_DOWNLOAD = "download_all_count";
    public final static String OBSERVING_DOWNLOADED_UPDATE_PACK = "observing_downloaded_update_pack";
    public final static String OBSERVING_CHECK_OUT_MORE_THEME = "check_out_more_theme";

    public final static String OBSERVING_UPDATE_PRODUCT_QUANTITY = "update_product_quantity";
    public final static String OBSERVING_SUBSCRIPTION_STATUS_CHANGE = "subscription_status_change";
    public final static String OBSERVING_GET_PRODUCT_PRICE_COMPLETE = "OBSERVING_GET_PRODUCT_PRICE_COMPLETE";
    public final static String OBSERVING_VALIDATE_SUBSCRIPTION = "validate_subscription";
    public final static String OBSERVING_GET_PRODUCT_DETAIL_COMPLETED = "getProductDetailCompleted";
    public final static String OBSERVING_CART_LIST = "observing_cart_list";
    public final static String OBSERVING_COMMENT_LIST = "observing_comment_list";
    public final static String OBSERVING_RELOAD_WISH_LIST_DATA = "observing_reload_wish_list_data";
    public final static String OBSERVING_UPDATE_BADGE_WISH_LIST = "update_badge_wish_list";
    public final static String OBSERVING_UPDATE_PROCESS_WISH_LIST = "OBSERVING_UPDATE_PROCESS_WISH_LIST";

    // End ----------------------------------------------------------------

    HashMap<String, CustomObservable> observables;
    /**
     * Holds the single instance handed out by defaultService(). It stays null until the first
     * call.
     */
    private static ObservingService defaultService;

    /**
     * The constructor is private, so the only way to get a registry is defaultService(). This
     * keeps every observer and poster on the same map.
     */
    private ObservingService()
    {
        observables = new HashMap<String, CustomObservable>();
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     * There is no locking around the null check.
     */
    public static ObservingService defaultService()
    {
        if (defaultService == null)
        {
            defaultService = new ObservingService();
        }
        return defaultService;
    }

    /**
     * Looks up the key and, if no observable exists for it yet, creates one and stores it before
     * adding the observer. After the first subscription, the key stays in the map for the life of
     * the registry.
     */
    public void addObserver(String notifiKey, Observer observer)
    {
        CustomObservable obj = observables.get(notifiKey);
        if (obj == null)
        {
            obj = new CustomObservable();
            observables.put(notifiKey, obj);
        }

        obj.addObserver(observer);
    }

    /**
     * Does nothing for a key that was never subscribed. Removing the last observer leaves the
     * empty observable in the map, so isNotificationKeyExists still returns true for that key.
     */
    public void removeObserver(String notifiKey, Observer observer)
    {
        CustomObservable obj = observables.get(notifiKey);
        if (obj != null)
        {
            obj.deleteObserver(observer);
        }
    }

    /**
     * If nobody has ever subscribed to the key, the data is silently dropped. Observers must
     * therefore register before the matching post is made, or they miss it.
     */
    public void postNotification(String notifiKey, Object data)
    {
        CustomObservable obj = observables.get(notifiKey);
        if (obj != null)
        {
            obj.notifyObservers(data);
        }

    }

    /**
     * This reports whether a map entry exists, not whether any observers are registered. It
     * returns true after any addObserver for the key, even if every observer has since been
     * removed.
     */
    public boolean isNotificationKeyExists(String notificationKey)
    {
        CustomObservable observable = observables.get(notificationKey);
        return observable != null;
    }

    /**
     * Detaches every observer from the key but keeps its map entry, so a later addObserver reuses
     * the same observable.
     */
    public void deleteAllNotificationKey(String notificationKey) {
        if (isNotificationKeyExists(notificationKey)) {
            CustomObservable observable = observables.get(notificationKey);
            observable.deleteObservers();
        }
    }
}
