/*
 * Hosts the app's main screen: a bottom tab bar drives a non-swiping ViewPager, while onCreate
 * wires up billing, analytics, the chained store downloads and a set of ObservingService observers
 * that rebuild the tabs when subscription state changes. The number and meaning of tabs depend on
 * StoreManager.isUserSubscriptionActive(), so addBottomNavigationItems and setupViewPager are
 * called together, in onCreate and in updateSubscriptionPremiumUI. Launch URIs, notification
 * extras and ad clicks are turned into "page:N,arg" schemes and routed through openPageFromScheme
 * to StoreActivity, the in-app preview dialog or the redeem flow. Runtime permissions are
 * requested from onResume according to KEY_REQUIRE_* intent extras and resolved in
 * onRequestPermissionsResult, mostly by closing the task. Seasonal event animations are chosen
 * from the event schedule at startup and are started and stopped in step with onResume and
 * onPause.
 */
package com.veldaro.pastelapp;

import android.Manifest;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.github.jinatonic.confetti.ConfettiManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.reflect.TypeToken;
import com.veldaro.adapter.DefaultPagerAdapter;
import com.veldaro.adlooplibrary.AdLoopManager;
import com.veldaro.component.NoSwipeViewPager;
import com.veldaro.component.PopupDialog;
import com.veldaro.component.PopupLoading;
import com.veldaro.eventanimation.EventAnimation;
import com.veldaro.eventanimation.HalloweenAnimation;
import com.veldaro.eventanimation.JasmineAnimation;
import com.veldaro.eventanimation.LeafAnimation;
import com.veldaro.eventanimation.PreHalloweenAnimation;
import com.veldaro.eventanimation.SakuraAnimation;
import com.veldaro.eventanimation.SnowAnimation;
import com.veldaro.eventanimation.ValentineAnimation;
import com.veldaro.fragment.EmptyFragment;
import com.veldaro.fragment.FavoriteFragment;
import com.veldaro.fragment.KeyboardPreviewFragment;
import com.veldaro.fragment.MyThemesFragment;
import com.veldaro.fragment.RootFragment;
import com.veldaro.fragment.SettingFragment;
import com.veldaro.helper.Helper;
import com.veldaro.helper.MenuBuddyBarHelper;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AdManager;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.BillingManager;
import com.veldaro.manager.BillingProvider;
import com.veldaro.manager.EmojiSuggestionManager;
import com.veldaro.manager.KeyboardSubscriptionLog;
import com.veldaro.manager.KeyboardSubscriptionTranslationLog;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.EventInfo;
import com.veldaro.object.InAppPreviewItem;
import com.veldaro.object.InappCategoryItem;
import com.veldaro.object.SubscriptionDetail;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.LocalNotificationServices;
import com.veldaro.services.MainFragmentBackStackNavigation;
import com.veldaro.services.ObservingService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the billing provider for its fragments, the sign-out listener for SettingFragment, the
 * AdLoop delegate, the listener of its own bottom bar and a process lifecycle observer, which
 * onCreate registers.
 */
public class MainActivity extends BaseFragmentActivity implements BillingProvider,
        SettingFragment.OnSignOutSuccessListener,
        AdLoopManager.AdLoopListener,
        AHBottomNavigation.OnTabSelectedListener,
        LifecycleObserver {

    private static final String TAG = "MainActivity";
    /**
     * Intent extra keys read in onResume; the first one present decides which runtime permission
     * is requested, and onRequestPermissionsResult removes it once the answer is handled so the
     * next resume does not ask again.
     */
    public static final String KEY_REQUIRE_READ_EXTERNAL_PERMISSION = "RequireReadExternalPermission";
    public static final String KEY_REQUIRE_READ_CONTACT_PERMISSION = "RequireReadContactPermission";
    public static final String KEY_REQUIRE_READ_CALL_CONTACT_PERMISSION = "RequireReadCallContactPermission";
    public static final String KEY_REQUIRE_CALL_CONTACT_PERMISSION = "RequireCallContactPermission";
    /**
     * Extra that makes checkedForShowInAppPreview open the in-app preview dialog; an optional
     * boolean "toTranslate" extra chooses the translate page inside it.
     */
    public static final String KEY_NEED_OPEN_INAPP_PREVIEW = "NeedOpenInAppPreview";

    /**
     * Request codes: the four permission codes are matched in onRequestPermissionsResult, and
     * ADD_KEYBOARD_TUTORIAL_REQUEST in onActivityResult.
     */
    private static final int ADD_KEYBOARD_TUTORIAL_REQUEST = 6001;
    private static final int MAIN_REQUEST_READ_EXTERNAL_PERMISSION = 100;
    private static final int MAIN_REQUEST_PUSH_NOTIFICATION_PERMISSION = 112;
    private static final int MAIN_REQUEST_READ_CONTACT_PERMISSION = 126;
    private static final int MAIN_REQUEST_CALL_PHONE_PERMISSION = 127;
    /**
     * Index 0 is the favorites tab and the favorites page in both bar layouts, so this default
     * holds whatever the subscription state.
     */
    private static final int DEFAULT_TAB = 0;

    /**
     * True while a "go to settings" dialog for a permanently denied permission is on screen;
     * onResume checks it so no second permission request is fired behind the dialog, and both
     * dialog buttons reset it.
     */
    private boolean isOpenNeverDialog = false;
    private Toolbar mToolbar;
    private DefaultPagerAdapter mPagerAdapter;
    private NoSwipeViewPager mViewPager;
    private AHBottomNavigation mMainBottomNavigation;
    /**
     * History of visited tab indexes used by onBackPressed; the last element is the current tab.
     * It holds only favorites (0) and settings indexes, because onTabSelected records only those
     * two.
     */
    private List<Integer> mStackBackPressedHandle;
    private String mCurrentToolbarTitle;
    /**
     * Last tab actually shown in the pager; tabs that open another screen return false from
     * onTabSelected before this is updated.
     */
    private int mLastButtonBarPosition;
    private ConstraintLayout mainLayout;

    /**
     * Set by onBackPressed just before it selects the previous tab, so the onTabSelected call that
     * follows does not record that tab again; the favorites and settings branch of onTabSelected
     * clears it.
     */
    private boolean mAfterBackPressed;

    private BillingManager mBillingManager;
    /**
     * Rationale state captured in onResume just before each request. onRequestPermissionsResult
     * compares it with the rationale state after a denial: false before and true after means a
     * first refusal, false both times means the user chose not to be asked again.
     */
    private boolean readExternalPermissionRation;
    private boolean contactPermissionRation;
    private boolean callPermissionRation;

    private FirebaseAnalytics mFirebaseAnalytics;

    private LocalNotificationServices localNotificationServices;

    /**
     * True between onStop and onResume; updateSubscriptionPremiumUI does nothing while it is set.
     */
    private boolean activityIsStopped;
    /**
     * Set by observers when a subscription rebuild may have been skipped; onResume clears it and
     * reruns updateSubscriptionPremiumUI.
     */
    private boolean shouldReloadPageForSubscription;

    // Effect Animations
    private EventAnimation eventAnimation;
    /**
     * Copy of the ShowEventAnimationInApp preference, which defaults to true; reread on every
     * resume.
     */
    private boolean showEventAnimation;
    /**
     * Particle emitter for particle-based events, built lazily by startParticle and set back to
     * null by endParticle so the next start builds a fresh one.
     */
    private ConfettiManager confettiManager;
    private AnimatorSet eventAnimatorSet;

    /**
     * Two timers each post runAppAnimation() to the main thread, one every 1500 ms and one every
     * 1000 ms, so animations overlap; setTimerAnimation creates both and stopAnimationTimer
     * cancels both.
     */
    private Timer eventTimer;
    private long eventAnimationInterval = 1500L;

    private Timer eventTimer2;
    private long eventAnimationInterval2 = 1000L;
    //End Effect Animations

    private int universalLinkPackId = 0;
    /**
     * Read in the getAllPackDetails callback of getStoreData: when true it dismisses
     * loadingIndicator and opens the store on universalLinkPackId, so loadingIndicator must be
     * non-null whenever this flag is true.
     */
    private boolean shouldOpenStoreFromUniversalLink = false;
    PopupLoading loadingIndicator = null;

    /**
     * Order matters: the billing client is created before purchases are queried, and
     * setContentView must run before any findViewById or the bar and pager setup below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity for process lifecycle events; the lifecycle registry replays
        // ON_CREATE to a newly added observer, which runs onAppCreated and so
        // checkApplicationUpdate.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        AppPreferences settings = AppPreferences.defaultPreferences(this);

        // Creates or fetches the StoreManager singleton with this activity as context; the
        // returned instance is not kept here.
        StoreManager.getInstance(MainActivity.this);

        // Init billing manager
        BillingManager.getInstance().createBillingClient(this, "billingClientMain");
        mBillingManager = BillingManager.getInstance();

        // Logged-in and anonymous users query purchases through different calls, but both finish
        // in preloadInAppPreviewDetail, which runs only once the query has completed.
        if (Setting.isUserLoggedIn()) {
            getBillingManager().queryPurchases(MainActivity.this, "billingClientMain", new BillingManager.QueryPurchasesListener() {
                @Override
                public void finished() {
                    preloadInAppPreviewDetail();
                }
            });
        } else {
            getBillingManager().queryPurchasesNotLogin(MainActivity.this, "billingClientMain", new BillingManager.QueryPurchasesListener() {
                @Override
                public void finished() {
                    preloadInAppPreviewDetail();
                }
            });
        }
        // Logs an APP_OPEN analytics event with a fixed item id and name every time this activity
        // is created.
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "NAME_OPEN_MAIN_ACTIVITY");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);

        // Get Firebase Token
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // Only the outcome of fetching the messaging token is logged; the token
                        // value itself is neither logged nor stored here.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        Log.d(TAG, "Firebase Token received");
                    }
                });

        //Initial backpressed handling stack with the first index tabber
        mStackBackPressedHandle = new ArrayList<>();
        // Seeding with 0 means a back press from settings returns to favorites, and one from
        // favorites pops this entry, empties the history and lets the activity handle back.
        mStackBackPressedHandle.add(0);

        // Creates or fetches the per-tab fragment navigation singleton that onBackPressed,
        // setupToolbar and invalidateFragmentMenus use later.
        MainFragmentBackStackNavigation.getInstance();
        setContentView(R.layout.activity_main);
        mainLayout = findViewById(R.id.main_layout);

        // Toolbar
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        TextView toolbarTitle = findViewById(R.id.textview_title);
        ImageView image_logo = mToolbar.findViewById(R.id.image_logo);
        ImageView image_crown = mToolbar.findViewById(R.id.image_crown);
        // Starts with the favorites title instead of the logo because tab 0 is shown first;
        // setupToolbar repeats the same logo and title setup on later tab changes.
        image_logo.setVisibility(View.GONE);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(R.string.toolbar_favorite_title);

        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (API 33); earlier
        // versions need no request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!shouldShowRequestPermissionRationale(String.valueOf(MAIN_REQUEST_PUSH_NOTIFICATION_PERMISSION))) {
                getNotificationPermission();
            }
        }

        // Resets the stored keyboard language key to "en_us" on every creation of this activity.
        Helper.setSharePreferenceValue(MainActivity.this, "CurrentSelectedKeyboardLanguage", "en_us");

        mMainBottomNavigation = (AHBottomNavigation) findViewById(R.id.navigation);
        // false because the bar is still empty here; updateSubscriptionPremiumUI passes true to
        // clear the old items first.
        addBottomNavigationItems(false);
        setupBottomNavBehaviors();
        setupBottomNavStyle();
        mMainBottomNavigation.setOnTabSelectedListener(this);
        setupViewPager();

        // Set default item
        mMainBottomNavigation.setCurrentItem(DEFAULT_TAB);
        // The bar, the remembered position and the pager are all set to tab 0 so they agree before
        // a notification deep link below can open another screen.
        mLastButtonBarPosition = DEFAULT_TAB;
        mViewPager.setCurrentItem(DEFAULT_TAB,false);

        //deep link from notification
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("goto")) {
            // A "goto" extra from a notification holds a page scheme such as "page:5,12" and is
            // routed exactly like an ad click.
            openPageFromScheme(getIntent().getExtras().getString("goto"));
        }

        // Reloads the user's quick text through StoreManager once a login success is posted.
        Observer signInSuccessObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // Load Quick preference
                Context context = getApplicationContext();
                StoreManager storeManager = StoreManager.getInstance(context);
                storeManager.loadQuickText();
            }
        };

        // Selects tab 0 when another screen posts observingBrowsePack.
        Observer gotoBrowsePack = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                mMainBottomNavigation.setCurrentItem(0);
            }
        };

        // arg must be a non-null Boolean, since it is unboxed; tabs are rebuilt only when it is
        // true, and the flag makes onResume rebuild again in case the activity was stopped and the
        // rebuild was skipped.
        Observer validateSubscription = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                Boolean isActive = (Boolean) arg;
                if (isActive) {
                    shouldReloadPageForSubscription = true;
                    updateSubscriptionPremiumUI();
                }
            }
        };

        // Rebuilds tabs on every status change; while stopped the rebuild inside
        // updateSubscriptionPremiumUI is skipped, so the flag defers it to onResume.
        Observer subscriptionStatusChangeObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                if (activityIsStopped) {
                    shouldReloadPageForSubscription = true;
                }
                updateSubscriptionPremiumUI();
            }
        };

        // Brings the tab layout in line with the current subscription before opening the store
        // screen.
        Observer shouldShowStoreObserver = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                updateSubscriptionPremiumUI();
                presentStoreActivity();
            }
        };

        // When neither a store badge flag nor a pack-update notice is pending, calls
        // StoreManager.getInstance for logged-in users or StoreManager.isUserSubscriptionActive
        // otherwise.
        Observer updateTabberBadge = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                AppPreferences appPreferences = AppPreferences.defaultPreferences(getApplicationContext());
                boolean hasBadge = appPreferences.getBoolean("KeyTabberStoreBadgeShow", false);
                if(!hasBadge && !Helper.shouldShowUpdatePackNotification(getApplicationContext())){
                    if(Setting.isUserLoggedIn()){
                        StoreManager.getInstance(MainActivity.this);
                    }else{
                        StoreManager.isUserSubscriptionActive();
                    }
                }
            }
        };

        // Opens the store when check_out_more_theme is posted.
        Observer showStoreAfterLoadSubSuccess = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                presentStoreActivity();
            }
        };

        // Service observing
        ObservingService observingService = ObservingService.defaultService();
        observingService.addObserver("OBSERVING_LOGIN_SUCCESS", signInSuccessObserver);
        observingService.addObserver("observingBrowsePack",gotoBrowsePack);
        observingService.addObserver("validate_subscription",validateSubscription);
        observingService.addObserver("subscription_status_change",subscriptionStatusChangeObserver);
        observingService.addObserver("should_show_store",shouldShowStoreObserver);
        observingService.addObserver("check_out_more_theme",showStoreAfterLoadSubSuccess);
        observingService.addObserver("update_tab_bar_badge",updateTabberBadge);

        // Starts the chained store downloads; getStoreData explains the order and when
        // get_pack_list is posted with true or false.
        getStoreData();


        // Upload subscription log to server
        KeyboardSubscriptionLog.getSharedInstance(MainActivity.this).uploadLogToServer();

        // Upload keyboard subscription translation log to server
        KeyboardSubscriptionTranslationLog.getSharedInstance(MainActivity.this).uploadLogToServer();

        settings.getBoolean("KeyStatusSetupKeyboard", false);

        // Universal Link
        handleOpenUniversalLink();

        // Tips and welcome screens open only when these notifications are posted; they are
        // registered after the universal link has been handled above.
        Observer observing_show_tips = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                startTutorialActivity();
            }
        };

        Observer observing_show_welcome = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                startWelcomeActivity();
            }
        };

        observingService.addObserver("observing_show_tips",observing_show_tips);
        observingService.addObserver("observing_show_welcome",observing_show_welcome);

        // Null so the first startParticle call builds an emitter from the event animation chosen
        // in handleStartupTask.
        confettiManager = null;
        // Fetches the event schedule; when an event is active its animation starts from the
        // callback after a 500 ms delay.
        handleStartupTask();

    }

    /**
     * Marks the activity stopped right after super so observers arriving from now on defer their
     * tab rebuild, then schedules the reminder notification a week ahead and saves quick text.
     */
    @Override
    protected void onStop() {
        super.onStop();
        this.activityIsStopped = true;
        setNotificationAlarm();
        setAlarmAfterReboot();
        StoreManager.getInstance(getApplicationContext()).saveQuickText();
    }

    /**
     * Requests POST_NOTIFICATIONS only on API 33 and later; the answer arrives under
     * MAIN_REQUEST_PUSH_NOTIFICATION_PERMISSION and needs no handling, and any exception from the
     * request is swallowed.
     */
    public void getNotificationPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, MAIN_REQUEST_PUSH_NOTIFICATION_PERMISSION);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Runs after the purchase query: gets the subscription purchases as a string, posts them to
     * the store API and caches the returned lists under KeyInAppPreviewItemsCache and
     * KeyInAppCategoryItemsCache. checkApplicationUpdate removes both keys after a version change,
     * so the next preload refills them.
     */
    private void preloadInAppPreviewDetail() {
        mBillingManager.getAsyncSubscriptionPurchase("billingClientMain", new BillingManager.AsyncSubscriptionPurchasedListener() {
            @Override
            public void completed(String purchasedList) {
                StoreManager.getInstance(getApplicationContext()).postInAppPreviewDetail(MainActivity.this, purchasedList, "billingClientMain", new StoreManager.APIManagerListener() {
                    @Override
                    public void onResult(Object object) {
                        // Gson TypeTokens keep the generic element types, so the cached lists are
                        // stored and read back as lists of InAppPreviewItem and InappCategoryItem
                        // rather than raw maps.
                        Type listItemType = new TypeToken<List<InAppPreviewItem>>() {
                        }.getType();
                        Type listCategoryItemType = new TypeToken<List<InappCategoryItem>>() {
                        }.getType();
                        // The result must be a HashMap with "inapp" and "category" entries; a
                        // missing key yields null, which is passed to setObject as is.
                        HashMap<String, Object> returns = (HashMap<String, Object>) object;
                        List<InAppPreviewItem> listItems = (List<InAppPreviewItem>) returns.get("inapp");
                        List<InappCategoryItem> listCategoryItems = (List<InappCategoryItem>) returns.get("category");
                        AppPreferences.defaultPreferences(MainActivity.this).setObject("KeyInAppPreviewItemsCache", listItems, listItemType);
                        AppPreferences.defaultPreferences(MainActivity.this).setObject("KeyInAppCategoryItemsCache", listCategoryItems, listCategoryItemType);
                    }

                    @Override
                    public void onError(APIError error) {
                        Log.d("ddd", "ddd");
                    }
                });
            }
        });
    }

    /**
     * Firebase Cloud Messaging adds a "google.message_id" extra to intents opened from its
     * notifications, so its presence marks a launch from a push.
     */
    private boolean isOpenFromNotification() {
        return getIntent().hasExtra("google.message_id");
    }

    /**
     * Clears DownloadingAllPackKey at launch, then fetches the event schedule and, for an active
     * event, picks the animation class by event name and stores ShowLogoAnimation, which is true
     * only for "halloween".
     */
    private void handleStartupTask() {
        AppPreferences settings = AppPreferences.defaultPreferences(this);
        AppPreferences.defaultPreferences().setBoolean("DownloadingAllPackKey",false);
        StoreManager storeManager = StoreManager.getInstance(getApplicationContext());

        storeManager.getEventSchedule(getApplicationContext(), new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object object) {
                // Update event animation
                EventInfo eventInfo = Setting.getActiveEventInfo();
                if(eventInfo != null) {
                    // getStatus() must be non-null here; events with any status other than
                    // "active" get no animation and leave ShowLogoAnimation unchanged.
                    if(eventInfo.getStatus().equals("active")) {
                        switch (eventInfo.getEventName()){
                            case "jasmine":
                                eventAnimation = new JasmineAnimation(MainActivity.this, mainLayout);
                                settings.setBoolean("ShowLogoAnimation", false);
                                break;
                            case "halloween":
                                eventAnimation = new HalloweenAnimation(MainActivity.this, mainLayout);
                                settings.setBoolean("ShowLogoAnimation", true);
                                break;
                            case "pre-halloween":
                                eventAnimation = new PreHalloweenAnimation(MainActivity.this, mainLayout);
                                settings.setBoolean("ShowLogoAnimation", false);
                                break;
                            case "valentine":
                                eventAnimation = new ValentineAnimation(MainActivity.this, mainLayout);
                                settings.setBoolean("ShowLogoAnimation", false);
                                break;
                            case "sakura":
                                eventAnimation = new SakuraAnimation(MainActivity.this, mainLayout);
                                settings.setBoolean("ShowLogoAnimation", false);
                                break;
                            case "leaf":
                                eventAnimation = new LeafAnimation(MainActivity.this, mainLayout);
                                settings.setBoolean("ShowLogoAnimation", false);
                                break;
                            case "snow":
                                eventAnimation = new SnowAnimation(MainActivity.this, mainLayout);
                                settings.setBoolean("ShowLogoAnimation", false);
                                break;
                            // "newyear" only sets the logo flag and leaves eventAnimation null,
                            // since this callback runs once from onCreate, so no animation starts
                            // for it.
                            case "newyear":
                                settings.setBoolean("ShowLogoAnimation", false);
                                break;
                            default:
                                eventAnimation = null;
                                break;
                        }
                        // Even with an animation chosen, nothing starts if the user has turned
                        // ShowEventAnimationInApp off.
                        showEventAnimation = settings.getBoolean("ShowEventAnimationInApp", true);

                        if(eventAnimation != null && showEventAnimation) {
                            startEffectAnimation(500);
                        }
                    }
                }
            }

            @Override
            public void onError(APIError error) {
            }
        });

    }

    /**
     * Maps the launch URI's query parameters to an internal "page:N[,arg]" scheme, checked in a
     * fixed order: referenceNumber, store_theme, physical, store, subscription, store_physical,
     * pack, redeem, then a first parameter named like a page. Without a URI, or with a URI that
     * has no query parameters, it falls back to checkForShowOtherPage for the periodic ad and
     * preview instead.
     */
    private void handleOpenUniversalLink() {
        Intent intent = getIntent();

        if (intent != null) {
            Uri uri = intent.getData();
            String scheme = null;
            if(uri != null) {
                uri.toString();
                // Example: a URI with referenceNumber=AB12 becomes "page:16,AB12" and goes to the
                // web store redeem flow below.
                if(uri.getQueryParameterNames().contains("referenceNumber")) {
                    String redeemCode = uri.getQueryParameter("referenceNumber");
                    if(redeemCode!=null) {
                        scheme = "page:16,"+redeemCode;
                    }
                }else if(uri.getQueryParameterNames().contains("store_theme")) {
                    scheme = "page:21";
                }else if(uri.getQueryParameterNames().contains("physical")) {
                    // Integer.parseInt throws NumberFormatException for a missing or non-numeric
                    // value, so the physical and pack parameters must hold integers.
                    scheme = "page:20,"+Integer.parseInt(uri.getQueryParameter("physical"));
                }else if(uri.getQueryParameterNames().contains("store")) {
                    scheme = "page:4";
                }else if(uri.getQueryParameterNames().contains("subscription")) {
                    scheme = "page:15";
                }else if(uri.getQueryParameterNames().contains("store_physical")) {
                    scheme = "page:19";
                }else if(uri.getQueryParameterNames().contains("pack")) {
                    scheme = "page:5,"+Integer.parseInt(uri.getQueryParameter("pack"));
                }else if(uri.getQueryParameterNames().contains("redeem")) {
                    scheme = "page:18,"+uri.getQueryParameter("redeem");
                }else{
                    // Check for show other page case
                    if(uri.getQueryParameterNames().size() > 0) {
                        // Any other URI: the first parameter name, in URI order, becomes the
                        // scheme when it contains "page", so a parameter named "page:5,12" opens
                        // pack 12; other names open nothing.
                        scheme = new ArrayList<String>(uri.getQueryParameterNames()).get(0);
                        if(!scheme.contains("page")) {
                            scheme = null;
                        }
                    }else{
                        // Check for show other page case
                        checkForShowOtherPage();
                    }
                }
            }else{
                // Check for show other page case
                checkForShowOtherPage();
            }

            if(scheme != null) {
                // Parsing example: "page:20,7" splits on ":" into "page" and "20,7", then on ","
                // into pageId 20 and referenceNumber "7". A scheme without ":" keeps pageId 0,
                // which matches no case.
                String[] substring = scheme.split(":");
                int pageId = 0;
                String referenceNumber = "";
                if(substring.length > 1) {
                    String[] removeIdString= substring[1].split(",");
                    // parseInt throws if the text before the first comma is not a number.
                    pageId = Integer.parseInt(removeIdString[0]);
                    if(removeIdString.length > 1) {
                        referenceNumber = removeIdString[1];
                    }
                }

                // Cases 5, 15, 19, 20 and 21 hand the whole scheme to openPageFromScheme, which
                // parses its argument again; 16 and 18 use the parsed referenceNumber directly,
                // and 4 and 17 open the store without extras.
                switch (pageId) {
                    case 4: // Store Page
                        presentStoreActivity();
                        break;
                    case 5: // Store Home Page
                        openPageFromScheme(scheme);
                        break;
                    case 15: // Inapp Preview
                        openPageFromScheme(scheme);
                        break;
                    case 16: // Redeem from webstore
                        handleRedeemPackFromWebStore(referenceNumber);
                        break;
                    case 17:
                        presentStoreActivity();
                        break;
                    case 18: // Redeem Page
                        handleOpenRedeemPage(referenceNumber);
                        break;
                    case 19: // Phy Store Page
                        openPageFromScheme(scheme);
                        break;
                    case 20: // Phy Product Page
                        openPageFromScheme(scheme);
                        break;
                    case 21: // Theme Store Page
                        openPageFromScheme(scheme);
                        break;
                }
            }
        }
    }

    /**
     * Selects the last tab, which is settings in both layouts, and then opens the redeem screen
     * with the given code; the error dialog passes an empty code.
     */
    public void handleOpenRedeemPage(String redeemCode) {
        int indexRedeemPage = mMainBottomNavigation.getItemsCount() - 1;
        mMainBottomNavigation.setCurrentItem(indexRedeemPage);

        Intent intent = new Intent(MainActivity.this, RedeemCodeActivity.class);
        intent.putExtra("extraRedeemCode", redeemCode);
        startActivity(intent);
    }

    /**
     * Logged-in users redeem at once: a loading popup covers the redeem call and the profile
     * refresh, and both onError paths dismiss it. Logged-out users go to login with request code
     * 22, and onActivityResult calls back here with the returned code on RESULT_OK.
     */
    public void handleRedeemPackFromWebStore(String referenceNumber) {
        if (Setting.isUserLoggedIn()) {
            PopupLoading popupLoading = new PopupLoading(this);
            popupLoading.showPopup();
            StoreManager.getInstance(this).webStoreRedeem(referenceNumber, new StoreManager.APIManagerListener() {
                @Override
                public void onResult(Object object) {
                    // The result is a list of redeemed items, each a map read here for
                    // "product_id" and for "product_name" in the dialog.
                    ArrayList<HashMap<String, Object>> listItem = (ArrayList<HashMap<String, Object>>) object;
                    if (listItem.size()>0) {
                        Context context = getApplicationContext();
                        StoreManager storeManager = StoreManager.getInstance(context);
                        // The success dialog is shown only after the profile reload has finished.
                        storeManager.getProfileData(context, new StoreManager.APIManagerListener() {
                            @Override
                            public void onResult(Object object) {
                                popupLoading.dismiss();
                                showRedeemDialog(listItem, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        String productId = listItem.get(0).get("product_id").toString();
                                        // Example: one redeemed item whose product id contains
                                        // ".subscription" opens the store; two items, or one
                                        // ordinary pack, open the store with fromRedeemPage
                                        // instead.
                                        if (listItem.size() == 1 && productId.contains(".subscription")) {
                                            presentStoreActivity();
                                        } else {
                                            showRestorePurchasedPage();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onError(APIError error) {
                                popupLoading.dismiss();
                                handleRedeemWebStoreError(error);
                            }
                        });
                    }
                }

                @Override
                public void onError(APIError error) {
                    popupLoading.dismiss();
                    handleRedeemWebStoreError(error);
                }
            });
        } else {
            startLoginActivity(22, referenceNumber);
        }
    }

    /**
     * Shows the API error only when it carries a description; the dialog button opens the redeem
     * page with an empty code. A null error or description shows nothing.
     */
    protected void handleRedeemWebStoreError(APIError error) {
        if(error != null) {
            if(error.getErrorDescription() != null) {
                Utils.showErrorDialog(MainActivity.this, error.getErrorTitle(), error.getErrorDescription(), error.getErrorButtonTitle(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        handleOpenRedeemPage("");
                    }
                });
            }
        }
    }

    /**
     * StoreActivity reads fromRedeemPage; FLAG_ACTIVITY_CLEAR_TOP brings an existing StoreActivity
     * in this task to the front, closing the screens above it, instead of stacking a second one.
     */
    protected void showRestorePurchasedPage() {
        Intent intent = new Intent(MainActivity.this, StoreActivity.class);
        intent.putExtra("fromRedeemPage", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Title depends on the count, singular for one item and a formatted plural with the count
     * otherwise; the message lists one product name per line, so items "A" and "B" give "A\nB\n".
     * An empty list shows nothing, Cancel only closes, and the positive button runs the caller's
     * listener.
     */
    protected void showRedeemDialog(ArrayList<HashMap<String, Object>> listItem, DialogInterface.OnClickListener onClickPositiveBtnListener) {
        if (listItem.size()>0) {
            String title = "";
            if(listItem.size() == 1) {
                title = getApplicationContext().getResources().getString(R.string.dialog_success_redeem_code_title);
            }else if(listItem.size()>1){
                title = getApplicationContext().getResources().getString(R.string.dialog_success_redeem_codes_title, Integer.toString(listItem.size()));
            }
            String products = "";
            for (int i = 0; i < listItem.size(); i++) {
                products = products.concat(listItem.get(i).get("product_name") + "\n");
            }
            String message = getApplicationContext().getResources().getString(R.string.dialog_success_redeem_code_message, products);
            PopupDialog dialog = new PopupDialog(this, message);
            dialog.alertDialogBuilder.setTitle(title);
            dialog.alertDialogBuilder.setNegativeButton((CharSequence) getApplicationContext().getResources().getString(R.string.dialog_cancel_button_title).toString(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            dialog.alertDialogBuilder.setPositiveButton((CharSequence) getApplicationContext().getResources().getString(R.string.dialog_redeem_download_button).toString(), onClickPositiveBtnListener);
            // An exception from showing the dialog is printed and dropped, so the redeem result is
            // then not shown.
            try {
                dialog.DialogShow();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Both the ad loop and the in-app preview wait for KeyStatusOpenStoreFirstTime, which
     * welcomeActivityDidDismissed sets when the welcome ad closes.
     */
    protected void checkForShowOtherPage() {
        AppPreferences preferences = AppPreferences.defaultPreferences(MainActivity.this);
        boolean showSubscriptionPage = preferences.getBoolean("KeyStatusOpenStoreFirstTime", false);
        if (showSubscriptionPage) {
            // Check for show Ad LoopPlace
            checkedForShowAdLoop();

            // Check for show Subscription page
            checkedForShowInAppPreview();
        }
    }

    /**
     * Counts launches: a stored count of zero is replaced by adloop_first_time_present, the count
     * plus one is stored on every call, and the ad is prepared when the count is a multiple of
     * adloop_present_interval. If both resources were 3, successive launches would use 3 (ad), 4,
     * 5, 6 (ad).
     */
    protected void checkedForShowAdLoop() {
        Boolean showAdLoop = false;

        boolean acceptNews = AppPreferences.defaultPreferences(this).getBoolean("SettingAcceptNews", true);
        int appLaunch = Setting.getAdLoopAppLaunchCount();
        if(appLaunch == 0) {
            appLaunch = getResources().getInteger(R.integer.adloop_first_time_present);
        }

        Setting.setAdLoopAppLaunchCount(appLaunch + 1);
        int presentInterval = getResources().getInteger(R.integer.adloop_present_interval);

        // Show ad by loop count interval
        if(appLaunch % presentInterval == 0) {
            showAdLoop = true;
        }
        // Users who tapped "do not accept" have SettingAcceptNews false and get no ad, though the
        // launch count still advances.
        if(showAdLoop && acceptNews) {
            AdLoopManager adLoopManager = new AdLoopManager(this, this, getSupportFragmentManager());
            adLoopManager.prepareAdForPresent();
        }
    }

    /**
     * Skipped for launches from a push. Uses its own launch count like checkedForShowAdLoop and
     * opens at most one preview per call: by count for users without a subscription, then by an
     * "inapppreview" deep link, then by KEY_NEED_OPEN_INAPP_PREVIEW.
     */
    protected void checkedForShowInAppPreview() {
        if (isOpenFromNotification()) return;
        boolean showInAppPreview = false;
        boolean isInAppPreviewForTranslate = false;

        int appLaunch = Setting.getSubscriptionPageAppLaunchCount();
        if(appLaunch == 0) {
            appLaunch = getResources().getInteger(R.integer.subscription_page_first_time_present);
        }

        int presentInterval = getResources().getInteger(R.integer.subscription_page_present_interval);

        Setting.setSubscriptionPageAppLaunchCount(appLaunch + 1);

        boolean isSubscriptionActive = StoreManager.isUserSubscriptionActive();
        // Show store page by launch count interval
        if(!isSubscriptionActive && (appLaunch % presentInterval == 0)) {
            // openInappPreview itself still returns early until the store has been opened once, so
            // showInAppPreview can be true here without a dialog appearing.
            openInappPreview(false);
            showInAppPreview = true;
        }
        // Show store page by deeplink (scheme)
        if(getIntent().getData() != null && getIntent().getData().getAuthority().equals("inapppreview") && (appLaunch % presentInterval != 0) && !showInAppPreview) {
            openInappPreview(false);
            showInAppPreview = true;
        }

        // Open store page and open directly to translate page
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey(KEY_NEED_OPEN_INAPP_PREVIEW)) {
            if(getIntent().getExtras().containsKey("toTranslate")) {
                isInAppPreviewForTranslate = getIntent().getExtras().getBoolean("toTranslate");
            }
            if (!showInAppPreview)
                openInappPreview(isInAppPreviewForTranslate);
        }
    }

    /**
     * Each denial branches three ways: rationale already showing before the request finishes at
     * once; rationale appearing only after the denial means a first refusal and also finishes; no
     * rationale before or after means "don't ask again", so a dialog offers the app settings page.
     * finishAffinity closes this activity and those below it in the task with the same affinity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty arrays are the platform cancelling a request made while another was pending (the
        // notification request from onCreate); onResume asks again once that one is answered.
        if (grantResults.length == 0) return;

        if(requestCode == MAIN_REQUEST_READ_EXTERNAL_PERMISSION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Granted: removing the extra keeps onResume from asking again before the task
                // closes.
                if(getIntent().hasExtra(MainActivity.KEY_REQUIRE_READ_EXTERNAL_PERMISSION)) {
                    getIntent().removeExtra(MainActivity.KEY_REQUIRE_READ_EXTERNAL_PERMISSION);
                    finishAffinity();
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if(!readExternalPermissionRation) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        if(getIntent().hasExtra(MainActivity.KEY_REQUIRE_READ_EXTERNAL_PERMISSION)) {
                            getIntent().removeExtra(MainActivity.KEY_REQUIRE_READ_EXTERNAL_PERMISSION);
                        }
                        finishAffinity();
                    } else {

                        // Keeps onResume from issuing another request while this dialog is up;
                        // both buttons set it back to false.
                        this.isOpenNeverDialog = true;
                        String title = getResources().getString(R.string.app_request_permission_allow_title).concat(" ");
                        title = title + getResources().getString(R.string.app_name).concat(" ");
                        title = title + getResources().getString(R.string.app_request_read_external_storage_permission);

                        String positiveBtnTitic = getResources().getString(R.string.app_request_read_contact_permission_dialog_positive_btn);
                        String negativeTitle =  getResources().getString(R.string.app_request_read_contact_permission_dialog_negative_btn);
                        PopupDialog dialog = new PopupDialog(this, title);
                        dialog.alertDialogBuilder.setPositiveButton(positiveBtnTitic, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                openAppSettingPage();
                                if(getIntent().hasExtra(MainActivity.KEY_REQUIRE_READ_EXTERNAL_PERMISSION)) {
                                    getIntent().removeExtra(MainActivity.KEY_REQUIRE_READ_EXTERNAL_PERMISSION);
                                    finishAffinity();
                                }
                                isOpenNeverDialog = false;

                            }
                        });
                        dialog.alertDialogBuilder.setNegativeButton((CharSequence) negativeTitle, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if(getIntent().hasExtra(MainActivity.KEY_REQUIRE_READ_EXTERNAL_PERMISSION)) {
                                    getIntent().removeExtra(MainActivity.KEY_REQUIRE_READ_EXTERNAL_PERMISSION);
                                }
                                isOpenNeverDialog = false;
                                finishAffinity();
                            }
                        });
                        dialog.DialogShow();

                    }
                } else {
                    getIntent().removeExtra(MainActivity.KEY_REQUIRE_READ_EXTERNAL_PERMISSION);
                    finishAffinity();
                }
            }
        } else if(requestCode == MAIN_REQUEST_PUSH_NOTIFICATION_PERMISSION) {
            // No action needed for the notification permission result
        } else if(requestCode == MAIN_REQUEST_READ_CONTACT_PERMISSION) {
            AppPreferences appPreferences = AppPreferences.defaultPreferences();
            // Granted for contact suggestions turns SettingSuggestContacts on and closes the task;
            // granted in the call flow either adds KEY_REQUIRE_CALL_CONTACT_PERMISSION, so the
            // next onResume asks for CALL_PHONE, or closes the task when canCallPhone is false.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if(getIntent().hasExtra(MainActivity.KEY_REQUIRE_READ_CONTACT_PERMISSION)) {
                    appPreferences.setBoolean("SettingSuggestContacts", true);

                    getIntent().removeExtra(MainActivity.KEY_REQUIRE_READ_CONTACT_PERMISSION);
                    finishAffinity();

                } else if(getIntent().hasExtra(MainActivity.KEY_REQUIRE_READ_CALL_CONTACT_PERMISSION)) {
                    getIntent().removeExtra(MainActivity.KEY_REQUIRE_READ_CALL_CONTACT_PERMISSION);
                    // Example: canCallPhone true leaves the activity open, and the next onResume
                    // matches the CALL_PHONE branch because the READ_CALL extra has just been
                    // removed.
                    if (getIntent().getBooleanExtra("canCallPhone", false)) {
                        getIntent().putExtra(MainActivity.KEY_REQUIRE_CALL_CONTACT_PERMISSION, true);
                    } else {
                        finishAffinity();
                    }
                }
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if(!contactPermissionRation) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        if(getIntent().hasExtra(MainActivity.KEY_REQUIRE_READ_CONTACT_PERMISSION)) {
                            appPreferences.setBoolean("SettingSuggestContacts", false);
                            getIntent().removeExtra(MainActivity.KEY_REQUIRE_READ_CONTACT_PERMISSION);
                        } else if(getIntent().hasExtra(MainActivity.KEY_REQUIRE_READ_CALL_CONTACT_PERMISSION)) {
                            getIntent().removeExtra(MainActivity.KEY_REQUIRE_READ_CALL_CONTACT_PERMISSION);
                        }
                        finishAffinity();
                    } else {

                        this.isOpenNeverDialog = true;
                        String title = getResources().getString(R.string.app_request_permission_allow_title).concat(" ");
                        title = title + getResources().getString(R.string.app_name).concat(" ");
                        title = title + getResources().getString(R.string.app_request_read_contact_permission_to_read_contact);

                        String positiveBtnTitic = getResources().getString(R.string.app_request_read_contact_permission_dialog_positive_btn);
                        String negativeTitle =  getResources().getString(R.string.app_request_read_contact_permission_dialog_negative_btn);
                        PopupDialog dialog = new PopupDialog(this, title);
                        dialog.alertDialogBuilder.setPositiveButton(positiveBtnTitic, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                openAppSettingPage();
                                if(getIntent().hasExtra(MainActivity.KEY_REQUIRE_READ_CONTACT_PERMISSION)) {
                                    appPreferences.setBoolean("SettingSuggestContacts", true);
                                    getIntent().removeExtra(MainActivity.KEY_REQUIRE_READ_CONTACT_PERMISSION);
                                    finishAffinity();
                                }
                                isOpenNeverDialog = false;
                            }
                        });
                        dialog.alertDialogBuilder.setNegativeButton((CharSequence) negativeTitle, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if(getIntent().hasExtra(MainActivity.KEY_REQUIRE_READ_CONTACT_PERMISSION)) {
                                    appPreferences.setBoolean("SettingSuggestContacts", false);
                                    getIntent().removeExtra(MainActivity.KEY_REQUIRE_READ_CONTACT_PERMISSION);
                                } else if(getIntent().hasExtra(MainActivity.KEY_REQUIRE_READ_CALL_CONTACT_PERMISSION)) {
                                    getIntent().removeExtra(MainActivity.KEY_REQUIRE_READ_CALL_CONTACT_PERMISSION);
                                }
                                isOpenNeverDialog = false;
                                finishAffinity();
                            }
                        });
                        dialog.DialogShow();

                    }
                } else {
                    // Rationale was already showing before this request and the user declined
                    // again, so contact suggestions are turned off.
                    appPreferences.setBoolean("SettingSuggestContacts", false);
                    getIntent().removeExtra(MainActivity.KEY_REQUIRE_READ_CONTACT_PERMISSION);
                    finishAffinity();
                }
            }
        } else if (requestCode == MAIN_REQUEST_CALL_PHONE_PERMISSION) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // getExtras() is non-null here because this request is made only while a
                // KEY_REQUIRE_CALL_CONTACT_PERMISSION extra is present; an empty or missing number
                // skips the dial but still closes the task.
                String phoneNumber = getIntent().getExtras().getString("phoneNumber");
                if(phoneNumber != null && !phoneNumber.isEmpty()) {
                    // ACTION_DIAL opens the dialer with the number filled in; it does not place
                    // the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse("tel:" + phoneNumber));
                    // With FLAG_ACTIVITY_NEW_TASK the dialer runs in its own task, which the
                    // finishAffinity call below does not close.
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(callIntent);
                }
                finishAffinity();
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (!callPermissionRation) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {

                        if (getIntent().hasExtra(KEY_REQUIRE_READ_CALL_CONTACT_PERMISSION)) {
                            getIntent().removeExtra(KEY_REQUIRE_READ_CALL_CONTACT_PERMISSION);
                        }
                        finishAffinity();
                    } else {

                        this.isOpenNeverDialog = true;
                        String title = getResources().getString(R.string.app_request_permission_allow_title).concat(" ");
                        title = title + getResources().getString(R.string.app_name).concat(" ");
                        title = title + getResources().getString(R.string.app_request_read_contact_permission_to_phone_call);

                        String positiveBtnTitic = getResources().getString(R.string.app_request_read_contact_permission_dialog_positive_btn);
                        String negativeTitle =  getResources().getString(R.string.app_request_read_contact_permission_dialog_negative_btn);
                        PopupDialog dialog = new PopupDialog(this, title);
                        dialog.alertDialogBuilder.setPositiveButton(positiveBtnTitic, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                openAppSettingPage();
                                isOpenNeverDialog = false;
                            }
                        });
                        dialog.alertDialogBuilder.setNegativeButton((CharSequence) negativeTitle, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                getIntent().removeExtra(KEY_REQUIRE_READ_CALL_CONTACT_PERMISSION);
                                isOpenNeverDialog = false;
                                finishAffinity();
                            }
                        });
                        dialog.DialogShow();

                    }
                } else {
                    getIntent().removeExtra(KEY_REQUIRE_READ_CONTACT_PERMISSION);
                    finishAffinity();
                }
            }
        }

        if(grantResults.length > 0) {
            if(grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
        }
    }

    /**
     * Stops timers or particles whenever an event animation exists; onResume starts them again, so
     * the two calls stay paired.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(this.eventAnimation != null) {
            stopEffectAnimation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Cleared first so the updateSubscriptionPremiumUI call at the end of this method can
        // rebuild the tabs.
        this.activityIsStopped = false;
        AppPreferences appPreferences = AppPreferences.defaultPreferences(this);
        // Rereading the preference here applies a change made in settings while this activity was
        // in the background.
        showEventAnimation = appPreferences.getBoolean("ShowEventAnimationInApp", true);

        if(this.eventAnimation != null && showEventAnimation) {
            startEffectAnimation(500);
        }

        Intent intent = getIntent();
        if (intent != null) {
            // Only one permission is requested per resume, chosen by the first KEY_REQUIRE_* extra
            // found in this order, and none while a settings dialog is on screen.
            if(intent.hasExtra(MainActivity.KEY_REQUIRE_READ_EXTERNAL_PERMISSION) && !this.isOpenNeverDialog) {

                // Check read external storage permission granted
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Runtime permissions exist from Android 6.0 (API 23); on older versions no
                    // request is made.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        readExternalPermissionRation = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MAIN_REQUEST_READ_EXTERNAL_PERMISSION);
                    }
                }

            } else if(intent.hasExtra(MainActivity.KEY_REQUIRE_READ_CONTACT_PERMISSION) && !this.isOpenNeverDialog) {

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        contactPermissionRation = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS);
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, MAIN_REQUEST_READ_CONTACT_PERMISSION);
                    }
                }

            } else if(intent.hasExtra(MainActivity.KEY_REQUIRE_READ_CALL_CONTACT_PERMISSION) && !this.isOpenNeverDialog) {

                // The call flow asks for READ_CONTACTS without a prior grant check; a permission
                // that is already granted comes back as granted in onRequestPermissionsResult.
                contactPermissionRation = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, MAIN_REQUEST_READ_CONTACT_PERMISSION);

            } else if(intent.hasExtra(MainActivity.KEY_REQUIRE_CALL_CONTACT_PERMISSION) && !this.isOpenNeverDialog) {

                // Reached after the contact grant added KEY_REQUIRE_CALL_CONTACT_PERMISSION and
                // removed the READ_CALL key, so this is the first branch that matches.
                callPermissionRation = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, MAIN_REQUEST_CALL_PHONE_PERMISSION);

            }
        }

        // Replays a subscription rebuild that was requested while the activity was stopped; the
        // flag is cleared before the rebuild.
        if (shouldReloadPageForSubscription) {
            shouldReloadPageForSubscription = false;
            updateSubscriptionPremiumUI();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the billing client created under "billingClientMain" in onCreate.
        mBillingManager.destroy("billingClientMain");
    }

    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    /**
     * Tab indexes shift with the subscription: subscribers see favorites, VIP, settings (0 to 2),
     * others favorites, VIP, store, settings (0 to 3). Favorites and settings switch the pager
     * page and are recorded in the back history; VIP and store open other screens and return
     * false, which tells the bar not to change its selection.
     */
    @Override
    public boolean onTabSelected(int position, boolean wasSelected) {
        Utils.hideKeyboardFrom(this);

        // Reseeds the history with favorites when back presses have emptied it.
        if(mStackBackPressedHandle.isEmpty()){
            mStackBackPressedHandle.add(0);
        }

        // wasSelected is true when the current tab is tapped again; nothing changes and true is
        // returned.
        if (!wasSelected) {

            boolean isSubscriptionActive = StoreManager.isUserSubscriptionActive();

            int storeTabIndex = isSubscriptionActive ? 1 : 2;
            int settingTabIndex = isSubscriptionActive ?  2 : 3;

            if((position == 0) || (position == settingTabIndex)){

                if(!mAfterBackPressed){
                    Integer pos = position;

                    if(position == 0){
                        // Favorites moves to the end only when it appears above the seed entry;
                        // the seed 0 at index 0 is never removed here, so [0,3] stays [0,3].
                        if(mStackBackPressedHandle.lastIndexOf(pos) != 0){
                            int index = mStackBackPressedHandle.lastIndexOf(pos);
                            mStackBackPressedHandle.remove(index);
                            mStackBackPressedHandle.add(position);
                        }
                    }else{
                        // remove(pos) with an Integer removes by value, not by index; an int
                        // argument would remove the element at that position. Example: [0,3] with
                        // settings chosen again gives [0] and then [0,3].
                        mStackBackPressedHandle.remove(pos);
                        mStackBackPressedHandle.add(position);
                    }

                }else{
                    mAfterBackPressed = false;
                }

                setupToolbar(position);
            }

            // Refreshes the settings menu to the current login state if the fragment tagged
            // TAG_FRAGMENT_SETTING_MAIN exists.
            if(position == settingTabIndex){
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_SETTING_MAIN");

                if(fragment != null){
                    boolean isUserLoggedIn = Setting.isUserLoggedIn();
                    ((SettingFragment)fragment).updateMenuList(isUserLoggedIn);
                }
            }

            // The store tab never becomes the selected page: it clears the badge flag and opens
            // StoreActivity.
            if (position == storeTabIndex) {
                AppPreferences settings = AppPreferences.defaultPreferences(getApplicationContext());
                settings.setBoolean("KeyTabberStoreBadgeShow",false);

                if(settings.getBoolean("KeyTabberStoreBadgeShow") && Helper.shouldShowUpdatePackNotification(getApplicationContext())){
                    settings.setBoolean("KeyTabberStoreBadgeShow",false);
                    mMainBottomNavigation.setNotification((AHNotification) null, storeTabIndex);
                }

                presentStoreActivity();
                return false;
            }

            // Index 1 is VIP in both layouts, so it opens the in-app preview, which does nothing
            // until the store has been opened once.
            boolean shouldGotoInAppPreview = position == 1;
            if (shouldGotoInAppPreview) {
                openInappPreview(false);
                return false;
            }

            // Only favorites and settings reach this point.
            mViewPager.setCurrentItem(position, false);
            mLastButtonBarPosition = position;
        }

        return true;
    }

    private void startLoginActivity() {
        Intent intent = new Intent(MainActivity.this, MainLoginActivity.class);
        startActivity(intent);
    }

    /**
     * Pairs with the request code 22 branch of onActivityResult, which reads referenceNumber back
     * from the result and retries the redeem.
     */
    private void startLoginActivity(int requestCode, String redeemCode) {
        Intent intent = new Intent(MainActivity.this, MainLoginActivity.class);
        intent.putExtra("referenceNumber", redeemCode);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Request code 6009 is matched in onActivityResult, which opens the in-app preview once the
     * keyboard is both enabled and set as default.
     */
    private void startTutorialActivity(){
        Intent intent = new Intent(this, TutorialActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        startActivityForResult(intent,6009);
    }


    /**
     * The result callback ignores the result itself and calls welcomeActivityDidDismissed, which
     * shows a subscription ad and then the store.
     */
    private void startWelcomeActivity(){
        Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        welcomeActivityDidDismissed();
                    }
                }
        ).launch(intent);
    }

    /**
     * Does nothing until KeyStatusOpenStore is true, which presentStoreActivity and
     * welcomeActivityDidDismissed set; every caller relies on this check instead of testing the
     * flag itself.
     */
    private void openInappPreview(boolean isToTranslatePage) {
        AppPreferences preferences = AppPreferences.defaultPreferences();
        boolean showInAppPreview = preferences.getBoolean("KeyStatusOpenStore",false);
        if (!showInAppPreview) return;

        InAppPreviewDialog inAppPreviewDialog = new InAppPreviewDialog(isToTranslatePage);
        inAppPreviewDialog.show(getSupportFragmentManager(), "InappPreview");
    }

    /**
     * Subscribers get three items (favorites, VIP, settings) and others four (favorites, VIP,
     * store, settings); setupViewPager must add the same number of pages under the same
     * subscription state so tab and page indexes match.
     */
    private void addBottomNavigationItems(boolean reload) {
        if (reload) {
            // Without this, a rebuild would append a second set of items to the existing ones.
            mMainBottomNavigation.removeAllItems();
        }

        final AHBottomNavigationItem bottomNavigationItem1 = new AHBottomNavigationItem(R.string.title_favorite, R.drawable.ic_maintab1, R.color.primary_dark);
        final AHBottomNavigationItem bottomNavigationItem2 = new AHBottomNavigationItem(R.string.title_themes, R.drawable.ic_maintab2, R.color.primary_dark);
        final AHBottomNavigationItem bottomNavigationItem4 = new AHBottomNavigationItem(R.string.title_settings, R.drawable.ic_maintab5, R.color.primary_dark);

        mMainBottomNavigation.addItem(bottomNavigationItem1);

        if (StoreManager.isUserSubscriptionActive()) {
            final AHBottomNavigationItem bottomNavigationItem3 = new AHBottomNavigationItem(R.string.title_vip, R.drawable.ic_maintab3, R.color.primary_dark);
            mMainBottomNavigation.addItem(bottomNavigationItem3);
        } else {
            final AHBottomNavigationItem bottomNavigationItem3 = new AHBottomNavigationItem(R.string.title_vip, R.drawable.ic_maintab3, R.color.primary_dark);
            final AHBottomNavigationItem bottomNavigationItem5 = new AHBottomNavigationItem(R.string.title_store, R.drawable.ic_maintab4, R.color.primary_dark);
            mMainBottomNavigation.addItem(bottomNavigationItem3);
            mMainBottomNavigation.addItem(bottomNavigationItem5);
        }
        mMainBottomNavigation.addItem(bottomNavigationItem4);
    }

    public void setupBottomNavBehaviors() {
        mMainBottomNavigation.setTranslucentNavigationEnabled(false);
    }

    /**
     * Keeps the user on settings across a rebuild: if the last tab was selected it stays on the
     * new last tab even when the count changes, otherwise the same index is kept. Example: a
     * non-subscriber on settings (index 3 of 4) who subscribes lands on index 2 of 3.
     */
    public void updateSubscriptionPremiumUI() {
        if (!activityIsStopped) {
            int selectedItem = mMainBottomNavigation.getCurrentItem();
            boolean isLastItemSelected = selectedItem == mMainBottomNavigation.getItemsCount() - 1;
            // Bar and pager are rebuilt back to back so their counts agree before the selection is
            // restored.
            addBottomNavigationItems(true);
            setupViewPager();
            selectedItem = isLastItemSelected ? mMainBottomNavigation.getItemsCount() - 1 : selectedItem;
            mMainBottomNavigation.setCurrentItem(selectedItem);
            mLastButtonBarPosition = selectedItem;
            mViewPager.setCurrentItem(selectedItem,false);
        }
    }

    /**
     * Colored mode is off, so the accent and inactive colors set here are the ones shown, with
     * titles always visible.
     */
    private void setupBottomNavStyle() {
        mMainBottomNavigation.setDefaultBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        // Set Accent color
        mMainBottomNavigation.setAccentColor(getResources().getColor(R.color.primary_dark));

        // Set Inactive color
        mMainBottomNavigation.setInactiveColor(getResources().getColor(R.color.colorAccent));
        mMainBottomNavigation.setColoredModeColors(getResources().getColor(R.color.primary_dark), getResources().getColor(R.color.colorAccent));
        mMainBottomNavigation.setColored(false);
        mMainBottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
    }

    /**
     * Creates a new adapter and page list on every call, replacing the pager's old adapter. Pages
     * 1 and 2 are EmptyFragment placeholders for VIP and store, which open other screens, and
     * settings is always the last page.
     */
    private void setupViewPager(){
        mViewPager = findViewById(R.id.view_pager_main);
        mViewPager.setPagingEnabled(false);
        // A limit of 4 covers every page in either layout, so no page is destroyed when switching
        // tabs.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                invalidateFragmentMenus(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mPagerAdapter = new DefaultPagerAdapter(getSupportFragmentManager());

        // Page order mirrors the bar: favorites, a placeholder only without a subscription,
        // another placeholder, then the settings root.
        mPagerAdapter.addFragments(createFavoriteFragment());
        if (!StoreManager.isUserSubscriptionActive()) {
            mPagerAdapter.addFragments(createEmptyFragment());
        }
        mPagerAdapter.addFragments(createEmptyFragment());
        mPagerAdapter.addFragments(createRootFragment("root_setting"));

        mViewPager.setAdapter(mPagerAdapter);
    }

    /**
     * Only the top fragment of the selected page's stack keeps its options menu; every other
     * page's top fragment has it turned off before the menu is rebuilt.
     */
    private void invalidateFragmentMenus(int position) {
        for(int i = 0; i < mPagerAdapter.getCount(); i++){
            Fragment fragment = MainFragmentBackStackNavigation.getInstance().getLastFragment(this,i);

            if(fragment != null){
                fragment.setHasOptionsMenu(i==position);
            }
        }
        invalidateOptionsMenu();
    }

    private Fragment createMyThemesFragment(){
        return new MyThemesFragment();
    }

    private Fragment createFavoriteFragment(){
        return new FavoriteFragment();
    }

    private Fragment createEmptyFragment() {
        return new EmptyFragment();
    }

    private Fragment createKeyboardFragment(){
        return new KeyboardPreviewFragment();
    }

    /**
     * Resets the badges on the last two tabs, puts a "!" on the last tab (settings) unless the
     * keyboard is both enabled and default, and for logged-in users shows the cart quantity on
     * index 1 with a subscription or 2 without.
     */
    private void updateTabBarBadge() {
        final AHNotification notificationRemove = null;
        // A null notification is passed for the last two indexes before the badges are recomputed.
        mMainBottomNavigation.setNotification(notificationRemove, mMainBottomNavigation.getItemsCount()-1);
        mMainBottomNavigation.setNotification(notificationRemove, mMainBottomNavigation.getItemsCount()-2);

        if (!isAddKeyboard()) {
            final AHNotification notification = new AHNotification.Builder()
                    .setText("!")
                    .setBackgroundColor(getApplicationContext().getResources().getColor(R.color.badge_alert_background_color))
                    .setTextColor(getApplicationContext().getResources().getColor(R.color.badge_alert_text_color))
                    .build();

            mMainBottomNavigation.setNotification(notification, mMainBottomNavigation.getItemsCount()-1);
        }

        if (Setting.isUserLoggedIn()) {
            StoreManager.getInstance(this).getAddToCartTotalQty(new StoreManager.APIManagerListener() {
                @Override
                public void onResult(Object object) {
                    // The result must be an Integer; a cart total of zero adds no badge.
                    int totalCart = (int) object;
                    if (totalCart != 0) {
                        String tabbarCartText = String.valueOf(totalCart);

                        final AHNotification notification = new AHNotification.Builder()
                                .setText(tabbarCartText)
                                .setBackgroundColor(getApplicationContext().getResources().getColor(R.color.badge_alert_background_color))
                                .setTextColor(getApplicationContext().getResources().getColor(R.color.badge_alert_text_color))
                                .build();

                        int cartIndex = StoreManager.isUserSubscriptionActive() ? 1 : 2;

                        mMainBottomNavigation.setNotification(notification, cartIndex);
                    }
                }

                @Override
                public void onError(APIError error) {
                    Log.d("response", "response");
                }
            });
        }
    }

    /**
     * Downloads run in a chain: the keyboard pack list first, then the theme chart (followed by
     * today's store), all pack details and the physical store. get_pack_list is posted true only
     * when the pack list, theme chart and today's store all succeed, and false as soon as one of
     * them fails.
     */
    public void getStoreData() {

        StoreManager storeManager = StoreManager.getInstance(MainActivity.this);

        storeManager.getKeyboardPack(MainActivity.this, new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object object) {

                 // Today's store is requested only after the theme chart succeeds, and its result
                 // decides the get_pack_list value.
                 storeManager.getThemeChart(new StoreManager.APIManagerListener() {
                     @Override
                     public void onResult(Object object) {
                         storeManager.getTodayStore(MainActivity.this, new StoreManager.APIManagerListener() {
                             @Override
                             public void onResult(Object object) {
                                 ObservingService.defaultService().postNotification("get_pack_list", true);
                             }

                             @Override
                             public void onError(APIError error) {
                                 ObservingService.defaultService().postNotification("get_pack_list", false);
                             }
                         });
                     }

                     @Override
                     public void onError(APIError error) {
                         ObservingService.defaultService().postNotification("get_pack_list", false);
                     }
                 });

                // Pack details load independently of the theme chart and post nothing on either
                // outcome.
                storeManager.getAllPackDetails(MainActivity.this, new StoreManager.APIManagerListener() {
                    @Override
                    public void onResult(Object object) {
                        Log.d("deeplink","get all pack success");
                        // A pending pack link closes its loading popup and opens the store
                        // straight on universalLinkPackId once all pack details are present.
                        if(shouldOpenStoreFromUniversalLink){
                            loadingIndicator.dismiss();
                            loadingIndicator = null;
                            shouldOpenStoreFromUniversalLink = false;
                            presentStoreActivity(true, universalLinkPackId);
                        }
                    }

                    @Override
                    public void onError(APIError error) {

                    }
                });

                // The shop's shelf, which the store's Shop tab reads when it is built.
                storeManager.getPhysicalStore(MainActivity.this, new StoreManager.APIManagerListener() {
                    @Override
                    public void onResult(Object object) {
                    }

                    @Override
                    public void onError(APIError error) {
                    }
                });
            }

            @Override
            public void onError(APIError error) {
                // A failed pack list stops the whole chain, since the other downloads start only
                // from its success callback.
                ObservingService.defaultService().postNotification("get_pack_list", false);
            }
        },"billingClientMain");
    }

    /**
     * Only the "root_setting" type gets the setting_parent argument; any other type gets just its
     * parent page.
     */
    private Fragment createRootFragment(String type) {
        RootFragment rootFragment = new RootFragment();
        rootFragment.setParentPage(type);
        if(type.equals("root_setting")){
            Bundle bundle = new Bundle();
            bundle.putString("setting_parent","setting_parent_home");
            rootFragment.setArguments(bundle);
        }
        return rootFragment;
    }

    /**
     * Favorites shows a plain title without the up arrow; index 1 shows the keyboard title with
     * it. Index 2 is settings only for subscribers, so for others nothing changes there; index 3
     * is settings in the four-tab layout.
     */
    public void setupToolbar(int selectedTabIndex){

        MainFragmentBackStackNavigation navigation = MainFragmentBackStackNavigation.getInstance();

        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.textview_title);
        ImageView image_logo = mToolbar.findViewById(R.id.image_logo);
        ImageView image_crown = mToolbar.findViewById(R.id.image_crown);
        image_logo.setVisibility(View.GONE);
        toolbarTitle.setVisibility(View.VISIBLE);
        switch (selectedTabIndex){
            case 0: {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                toolbarTitle.setText(R.string.toolbar_favorite_title);
                image_crown.setVisibility(View.GONE);
                break;
            }
            case 1: {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                toolbarTitle.setText(R.string.toolbar_keyboard_title);
                image_crown.setVisibility(View.GONE);
                break;
            }
            // Settings titles come from the navigation singleton for that tab, with the settings
            // string passed as default; the crown stays hidden but gets a listener that opens the
            // in-app preview.
            case 2: {
                boolean isSubscriptionActive = StoreManager.isUserSubscriptionActive();
                if (isSubscriptionActive) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                    toolbarTitle.setText(navigation.getToolbarTitleText(2, getString(R.string.toolbar_setting_title)));
                    image_crown.setVisibility(View.GONE);
                    image_crown.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openInappPreview(false);
                        }
                    });
                }
                break;
            }
            case 3: {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                toolbarTitle.setText(navigation.getToolbarTitleText(3, getString(R.string.toolbar_setting_title)));
                image_crown.setVisibility(View.GONE);
                image_crown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openInappPreview(false);
                    }
                });
                break;
            }
        }

    }

    /**
     * Its result is matched by ADD_KEYBOARD_TUTORIAL_REQUEST in onActivityResult, where nothing
     * follows.
     */
    private void presentAddKeyboardTutorial() {
        Intent intent = new Intent(MainActivity.this, AddKeyboardTutorialActivity.class);
        startActivityForResult(intent, ADD_KEYBOARD_TUTORIAL_REQUEST);
    }

    /**
     * With openPackDetail, fromDeepLink, packId and packPage are added for StoreActivity; without
     * it the store opens plain. Request code 1122 is not matched in onActivityResult and goes on
     * to the profile fragment.
     */
    private void presentStoreActivity(boolean openPackDetail, int packId) {
        Intent intent = new Intent(MainActivity.this, StoreActivity.class);

        if(openPackDetail){
            intent.putExtra("fromDeepLink",true);
            intent.putExtra("packId", packId);
            intent.putExtra("packPage", "packPage");
        }
        startActivityForResult(intent, 1122);

        AppPreferences preferences = AppPreferences.defaultPreferences(MainActivity.this);
        // Setting KeyStatusOpenStore here is what lets openInappPreview show its dialog from now
        // on.
        preferences.setBoolean("KeyStatusOpenStore",true);

    }
    private void presentStoreActivity() {
        presentStoreActivity(false, 0);
    }

    /**
     * Also remembers the text in mCurrentToolbarTitle.
     */
    public void changeToolbarTitle(String title) {
        mCurrentToolbarTitle = title;
        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.textview_title);
        toolbarTitle.setText(mCurrentToolbarTitle);
    }

    /**
     * True only when both Helper checks pass; updateTabBarBadge shows the "!" badge otherwise.
     */
    private boolean isAddKeyboard() {
        boolean enabledKeyboard = Helper.checkEnableKeyboard(getApplicationContext());
        boolean defaultKeyboard = Helper.checkDefaultKeyboard(getApplicationContext());

        return enabledKeyboard && defaultKeyboard;
    }

    /**
     * A null title keeps the current text but still hides the logo and shows the title view.
     */
    @Override
    public void changeToolbarTitle(int tabIndex,String title) {
        TextView toolbarTitle = (TextView) mToolbar.findViewById(R.id.textview_title);
        ImageView image_logo = (ImageView)mToolbar.findViewById(R.id.image_logo);
        image_logo.setVisibility(View.GONE);
        toolbarTitle.setVisibility(View.VISIBLE);
        if (title != null) {
            toolbarTitle.setText(title);
        }

    }

    /**
     * Back first pops the current page's own fragment stack; only when it has no tag does it drop
     * the last tab from the history and select the previous one. An empty history, or a pop the
     * navigation singleton refuses, falls through to the default back behavior.
     */
    @Override
    public void onBackPressed() {

        if(mStackBackPressedHandle.isEmpty()){
            super.onBackPressed();
        }else{

            int presentTabIndex = mViewPager.getCurrentItem();

            MainFragmentBackStackNavigation navigation = MainFragmentBackStackNavigation.getInstance();
            String tag = navigation.getLastFragmentTagStack(presentTabIndex);
            if(tag != null) {
                Boolean accept = navigation.popFragmentTagStack(this, presentTabIndex);
                // The toolbar is redone for the same tab because the visible fragment has changed.
                setupToolbar(presentTabIndex);
                if(!accept) {
                    super.onBackPressed();
                }
            }else{

                // Example: history [0,3] on settings with no nested fragment becomes [0] and tab 0
                // is selected; the next back empties it and the activity handles back.
                int lastIndex = mStackBackPressedHandle.size() - 1;
                mStackBackPressedHandle.remove(lastIndex);

                if(mStackBackPressedHandle.isEmpty()){
                    super.onBackPressed();
                }else{
                    int lastItemIndex = mStackBackPressedHandle.size() - 1;
                    int lastItem = mStackBackPressedHandle.get(lastItemIndex);

                    // Set before selecting so the onTabSelected call triggered by setCurrentItem
                    // leaves the history as it is.
                    mAfterBackPressed = true;
                    mMainBottomNavigation.setCurrentItem(lastItem);

                }
            }

        }
    }

    /**
     * Goes back one step first, then forces the settings menu into its logged-out form and resets
     * the title.
     */
    @Override
    public void onSignOutSuccess() {
        onBackPressed();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_SETTING_MAIN");
        if (fragment != null) {
            ((SettingFragment) fragment).updateMenuList(false);
        }
        changeToolbarTitle(getString(R.string.toolbar_setting_title));
    }

    /**
     * Results not handled here, including request 22 without RESULT_OK and the store's 1122, are
     * forwarded to the fragment tagged TAG_FRAGMENT_SETTING_PROFILE if it exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the tutorial, the preview opens only if the keyboard is both enabled and default.
        if (requestCode == 6009) {
            boolean enabledKeyboard = Helper.checkEnableKeyboard(MainActivity.this);
            boolean defaultKeyboard = Helper.checkDefaultKeyboard(MainActivity.this);

            if (enabledKeyboard && defaultKeyboard) {
                openInappPreview(false);
            }

        } else if (requestCode == ADD_KEYBOARD_TUTORIAL_REQUEST) {
            // Nothing to do after the add keyboard tutorial
        } else if (requestCode == 22 && resultCode == RESULT_OK) {
            // On RESULT_OK the reference number is read back from data and the redeem is retried
            // now that the user is logged in.
            String redeemCode = data.getStringExtra("referenceNumber");
            if(redeemCode != null) {
                handleRedeemPackFromWebStore(redeemCode);
            }
        } else {
            Fragment inAppFragment = getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_SETTING_PROFILE");
            if(inAppFragment != null){
                inAppFragment.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

    /**
     * "page:15" opens the in-app preview; every other scheme opens StoreActivity with fromDeepLink
     * plus extras from its argument. Examples: "page:5,12" adds packId 12, "page:20,7" adds
     * productId 7, and "page:21" adds only packPage.
     */
    protected void openPageFromScheme(String adScheme) {
        Log.d(TAG, "adLoopAdClicked :"+adScheme);
        if(adScheme.startsWith("page:15")) {
            openInappPreview(false);
        }else {
            Intent intentStore = new Intent(MainActivity.this, StoreActivity.class);
            intentStore.putExtra("fromDeepLink",true);

            // Turning bare "page:5" into "page:5," makes the replace below yield an empty id, so
            // the pack page opens without a packId.
            if(adScheme.equals("page:5")){
                adScheme = "page:5,";
            }

            if(adScheme.startsWith("page:5")) {
                String packID = adScheme.replace("page:5,","");
                if(!packID.isEmpty()) {
                    intentStore.putExtra("packId",Integer.valueOf(packID));
                }
                intentStore.putExtra("packPage", "packPage");
            } else if (adScheme.startsWith("page:9")) {
                String packID = adScheme.replace("page:9,","");
                // Integer.valueOf throws for a missing or non-numeric id in "page:9" and "page:20"
                // schemes, as it would for "page:5" with text after the comma.
                intentStore.putExtra("packId",Integer.valueOf(packID));
            } else if (adScheme.startsWith("page:19")) {
                String productID = adScheme.replace("page:19,","");
                intentStore.putExtra("productPage", "productPage");
            } else if (adScheme.startsWith("page:20")) {
                String productID = adScheme.replace("page:20,","");
                intentStore.putExtra("productId",Integer.valueOf(productID));
                intentStore.putExtra("productPage", "productPage");
            } else if (adScheme.startsWith("page:21")) {
                intentStore.putExtra("packPage", "packPage");
            }
            startActivityForResult(intentStore, 1122);
        }
    }

    /**
     * Copies two bundled database files by name; checkApplicationUpdate calls this on first launch
     * and after each version change.
     */
    private void setupEmojiSuggestDatabase() {
        // Copy the bundled emoji suggestion databases
        EmojiSuggestionManager emojiSuggestionManager = new EmojiSuggestionManager(this);
        emojiSuggestionManager.copyAttachedDatabase("sg_emo.db");
        emojiSuggestionManager.copyAttachedDatabase("sg_emo_th.db");
    }

    // AdLoop Manager Delegation

    @Override
    public void adLoopAdClicked(String adScheme) {
        // Open
        openPageFromScheme(adScheme);
    }

    /**
     * Turns off SettingAcceptNews, which checkedForShowAdLoop checks before preparing any later
     * ad.
     */
    @Override
    public void adLoopDoNotAcceptAdClicked() {
        AppPreferences.defaultPreferences(this).setBoolean("SettingAcceptNews", false);
    }

    @Override
    public void adLoopError(String errorDescription) {
        Log.d(TAG, "adloop error :"+errorDescription);
    }

    @Override
    public void adLoopButtonCloseClicked() {

    }

    /**
     * Opens this app's system details page, where permissions can be changed; NO_HISTORY and
     * EXCLUDE_FROM_RECENTS keep that screen out of the back stack and the recents list.
     */
    public void openAppSettingPage() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Builds a market URI carrying this package name, for opening the app's store listing.
     */
    public Uri getStorePage() {
        String uri = "market://details?id=" + getPackageName();
        return Uri.parse(uri);
    }

    /**
     * Each stop hands LocalNotificationServices a trigger time seven days from now, in
     * milliseconds.
     */
    private void setNotificationAlarm() {

        localNotificationServices = LocalNotificationServices.getInstance(getApplicationContext());

        Calendar cal = Calendar.getInstance();
        // Calendar.add with DATE rolls months and years over, so seven days from the 28th lands in
        // the next month.
        cal.add(Calendar.DATE, 7);

        localNotificationServices.setNotificationAlarm(cal.getTimeInMillis());
    }

    private void setAlarmAfterReboot(){

    }

    /**
     * eventAnimation must be non-null; particle events use the confetti emitter, other events run
     * the two timers.
     */
    public void startEffectAnimation() {
        if(eventAnimation.appUseParticle) {
            startParticle();
        } else {
            setTimerAnimation();
        }
    }

    /**
     * new Handler() binds to the looper of the calling thread, so the start runs sleepTime ms
     * later on that thread, the main thread when called from onResume.
     */
    public void startEffectAnimation(int sleepTime) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startEffectAnimation();
            }
        }, sleepTime);
    }

    /**
     * Mirrors startEffectAnimation: particle events stop emitting, timer events cancel both timers
     * and remove their animation views.
     */
    public void stopEffectAnimation() {
        if(eventAnimation.appUseParticle) {
            endParticle();
        } else {
            stopAnimationTimer();
            eventAnimation.removeAllAnimationView();
        }
    }

    /**
     * Reuses the existing emitter when there is one, otherwise asks the event animation to build
     * it; a null from prepareParticle leaves particles off.
     */
    private void startParticle() {
        if (this.confettiManager != null) {
            this.confettiManager.animate();
        } else {
            if (this.eventAnimation != null) {
                this.confettiManager = this.eventAnimation.prepareParticle();
                if (this.confettiManager != null) {
                    this.confettiManager.animate();
                }
            }
        }
    }

    /**
     * Emission rate 0 stops new particles; the reference is dropped so the next start prepares a
     * fresh emitter.
     */
    private void endParticle() {
        if (this.confettiManager != null) {
            this.confettiManager.setEmissionRate(0);
            this.confettiManager = null;
        }
    }

    /**
     * Cancels running timers first, so a repeated start from onResume does not stack extra timers.
     */
    private void setTimerAnimation() {
        stopAnimationTimer();

        final Handler handler = new Handler();
        eventTimer = new Timer();
        TimerTask eventTimer1Task = new TimerTask() {
            @Override
            public void run() {
                // TimerTask runs on the Timer's background thread, so each tick is posted to the
                // Handler created on the calling thread to start the animator there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(eventAnimation != null) {
                            eventAnimation.runAppAnimation().start();
                        }
                    }
                });
            }
        };
        // The first tick runs at once (delay 0) and then every 1500 ms; the second timer ticks
        // every 1000 ms, so both start an animation at time 0.
        eventTimer.schedule(eventTimer1Task, 0, eventAnimationInterval);

        final Handler handler2 = new Handler();
        eventTimer2 = new Timer();
        TimerTask eventTimer2Task = new TimerTask() {
            @Override
            public void run() {
                handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        if(eventAnimation != null) {
                            eventAnimation.runAppAnimation().start();
                        }
                    }
                });
            }
        };
        eventTimer2.schedule(eventTimer2Task, 0, eventAnimationInterval2);
    }

    /**
     * A cancelled Timer cannot schedule again, which is why setTimerAnimation creates new ones on
     * each start.
     */
    private void stopAnimationTimer() {
        if(eventTimer != null) {
            eventTimer.cancel();
            eventTimer = null;
        }

        if(eventTimer2 != null) {
            eventTimer2.cancel();
            eventTimer2 = null;
        }
    }
    // End Event Animation Methods

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    private void onAppCreated() {
        // Runs when the process lifecycle delivers ON_CREATE to this observer after onCreate
        // registers it.
        Log.d("Application", "App in created");
        checkApplicationUpdate();

    }

    /**
     * Three paths: first launch stores the version, sets up defaults and copies bundled assets; a
     * changed version name resets both launch counts, refreshes tool and buddy bar lists,
     * favorites and emoji databases and clears the preview caches; an unchanged version tops up
     * the tool list and refreshes the profile (logged in) or removes unowned packs (logged out).
     * NameNotFoundException is only printed.
     */
    public void checkApplicationUpdate() {
        try {
            AppPreferences preferences = AppPreferences.defaultPreferences(getApplicationContext());
            // "1.0.0" is used only when no version has been stored yet.
            String oldVersion = preferences.getString("KeyCurrentAppVersion", "1.0.0");
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String currentVersion = pInfo.versionName;
            // isFirstTime() stays true until the first-launch branch below ends with
            // setFirstTime().
            if (!Setting.isFirstTime()) {
                if(!oldVersion.equals(currentVersion)) {
                    preferences.setString("KeyCurrentAppVersion", currentVersion);

                    // Set AppLoop Prefer Count again for next loop display
                    Setting.resetAdLoopAppLaunchCount();

                    // Set Subscription Prefer Count again for display next intersian
                    Setting.resetSubscriptionPageAppLaunchCount();

                    // Update new Buddy bar base on subscription status
                    checkUpdateBuddyBarApp();

                    // Make sure the current action bar is usable on all types of action
                    checkUpdateActionBarApp();

                    // Scaning the favorite theme incase when package has been change version
                    Helper.refreshAllFavoriteTheme(this);

                    // Copy emoji suggestion databases
                    setupEmojiSuggestDatabase();

                    // KeyIsExtendPromoOfferPeriod is written as true only when it has never been
                    // stored, so a stored false survives updates.
                    boolean isExtendPromoOfferPeriod = AppPreferences.defaultPreferences(this).isContain("KeyIsExtendPromoOfferPeriod");
                    if(!isExtendPromoOfferPeriod) {
                        // Set default to promo offer period
                        AppPreferences.defaultPreferences(this).setBoolean("KeyIsExtendPromoOfferPeriod", true);
                    }

                    // Remove cache data for InAppPreviewDetail
                    AppPreferences.defaultPreferences(this).removeKey("KeyInAppPreviewItemsCache");

                    // Remove cache data for InAppCategoryItem
                    AppPreferences.defaultPreferences(this).removeKey("KeyInAppCategoryItemsCache");

                    Setting.isUserLoggedIn();
                }else {
                    //Important make sure the current action bar is usable on all types of action
                    checkUpdateActionBarApp();

                    if (Setting.isUserLoggedIn()) {

                        // Pushes are excluded; otherwise every launch extra is logged as ",key :
                        // value" and sent with the profile request, so an extra goto = "page:4"
                        // gives ",goto : page:4", and a null value is written as NULL.
                        if (!isOpenFromNotification()) {
                            String intentExtraLog = "";
                            Bundle bundle = getIntent().getExtras();
                            if (bundle != null) {
                                for (String key : bundle.keySet()) {
                                    intentExtraLog = intentExtraLog + "," + key + " : " + (bundle.get(key) != null ? bundle.get(key) : "NULL");
                                }
                            }
                            // Sends the literal "[]" and the extras log on the "billingClientApp"
                            // client with a null listener, so the result is not handled here.
                            StoreManager.getInstance(this).getProfileData(this, "[]","billingClientApp", intentExtraLog,null);
                        }

                    }else {

                        // Logged-out users get Helper.removeNotOwnPack with only the starter pack
                        // id.
                        checkForRemoveNotOwnPack();

                    }
                }
            } else {
                // The version is stored first, so the next launch takes the update or unchanged
                // path.
                preferences.setString("KeyCurrentAppVersion", currentVersion);

                // Prepare buddy bar app for first format
                setupDefaultBuddyBarApp();

                // Make sure the current action bar is usable on all types of action
                setupDefaultSelectionTools();

                // Copy default resources from assets to local storage
                Helper.copyBundleAssetToStorage(this);

                // Copy auto correct files from assets to local storage
                Helper.copyAutoCorrectBundleAssetsToStorage(this);

                // Copy emoji suggestion databases
                setupEmojiSuggestDatabase();

                // Mark the first launch as done
                Setting.setFirstTime();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * A missing subscription detail counts as not subscribed.
     */
    private void setupDefaultBuddyBarApp() {
        // Prepare buddy bar app for first format
        SubscriptionDetail subscriptionDetail = StoreManager.getUserSubscriptionDetail();
        boolean isSubscription = (subscriptionDetail != null) ? subscriptionDetail.isSubscriptionActive() : false;
        MenuBuddyBarHelper.checkUpdateVersion(getApplicationContext(), isSubscription);
    }

    /**
     * Same check as setupDefaultBuddyBarApp, run after a version change so the buddy bar follows
     * the current subscription.
     */
    private void checkUpdateBuddyBarApp() {
        // Update new Buddy bar base on subscription status
        SubscriptionDetail subscriptionDetail = StoreManager.getUserSubscriptionDetail();
        boolean isSubscription = (subscriptionDetail != null) ? subscriptionDetail.isSubscriptionActive() : false;
        MenuBuddyBarHelper.checkUpdateVersion(getApplicationContext(), isSubscription);
    }

    /**
     * Stores one {name, status true} map per name in default_selection_tools, in resource order,
     * under SettingArrangeSelectionBar, replacing any stored list.
     */
    private void setupDefaultSelectionTools() {
        List<Map> listSelectionBar = new ArrayList<>();
        String[] listTool = getResources().getStringArray(R.array.default_selection_tools);
        for (int i = 0; i < listTool.length; i++) {
            String name = listTool[i];
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("name", name);
            map.put("status", true);
            listSelectionBar.add(map);
        }

        Type listTypeContacts = new TypeToken<List<Map>>() {}.getType();
        AppPreferences.defaultPreferences(getApplicationContext()).setObject("SettingArrangeSelectionBar", listSelectionBar, listTypeContacts);
    }

    /**
     * With no stored list the defaults are written; otherwise a different length appends each
     * resource name that is missing, enabled, keeping the user's order and on/off states. Example:
     * stored [A, B] and resources [A, B, C] gives [A, B, C] with C enabled. Equal lengths leave
     * the list untouched.
     */
    private void checkUpdateActionBarApp() {
        // Update default menu Tool of ActionBar
        AppPreferences preferences = AppPreferences.defaultPreferences(getApplicationContext());
        Type listTypeContacts = new TypeToken<List<Map>>() {}.getType();
        List<Map> listSelectionBar = (List<Map>)preferences.getObject("SettingArrangeSelectionBar", listTypeContacts);
        String[] listTool = getResources().getStringArray(R.array.default_selection_tools);

        if (listSelectionBar == null) {
            setupDefaultSelectionTools();
        } else {

            // Stored names no longer in the resources are kept, so the list can grow but never
            // shrinks here.
            if (listSelectionBar.size() != listTool.length) {
                List<String> newListTool = Arrays.asList(listTool);
                List<String> oldListTool = new ArrayList<>();

                String menuName = listSelectionBar.get(0).get("name").toString();
                for (Map<String, Object> m: listSelectionBar) {
                    menuName = m.get("name").toString();
                    oldListTool.add(menuName);
                }

                for (String toolName : newListTool) {
                    if (!oldListTool.contains(toolName)) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("name", toolName);
                        map.put("status", true);
                        listSelectionBar.add(map);
                    }
                }

                preferences.setObject("SettingArrangeSelectionBar", listSelectionBar, listTypeContacts);
            }
        }
    }

    /**
     * Restores purchases for the migration on the "billingClientApp" client and destroys that
     * client on both success and error.
     */
    private void restorePurchaseForMigratePack() {

        BillingManager billingManager = BillingManager.getInstance();

        billingManager.restorePurchasedMigratePaidVersion(MainActivity.this, new BillingManager.RestorePurchaseListener() {
            @Override
            public void restorePurchaseCompleted(List<String> inappIds) {
                BillingManager.getInstance().destroy("billingClientApp");
            }

            @Override
            public void restorePurchaseError(String errorMessage) {
                BillingManager.getInstance().destroy("billingClientApp");
            }
        }, "billingClientApp");
    }

    /**
     * new ArrayList<>(0) only sets the initial capacity; the list holds the starter pack id.
     */
    private void checkForRemoveNotOwnPack() {

        List<String> packIds = new ArrayList<String>(0);
        packIds.add(Helper.PACK_STARTER_PRODUCT_ID);
        Helper.removeNotOwnPack(getApplicationContext(), packIds, true);
    }

    /**
     * The toolbar up arrow acts exactly like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * After the welcome screen a subscription ad is shown; when it closes the store opens whatever
     * the error arguments, and both store flags are set, which enables checkForShowOtherPage and
     * openInappPreview on later calls.
     */
    public void welcomeActivityDidDismissed() {
        new AdManager(this, AdManager.AdType.SUBSCRIPTION, new AdManager.AdManagerListener() {
            @Override
            public void adClose(boolean tabbarPreviewError, String error) {
                presentStoreActivity();
                AppPreferences appPreferences1 = AppPreferences.defaultPreferences(getApplicationContext());
                appPreferences1.setBoolean("KeyStatusOpenStoreFirstTime",true);
                appPreferences1.setBoolean("KeyStatusOpenStore",true);

            }
        });
    }

}
