/*
 * Runs the store screen. A five-item bottom navigation bar drives a ViewPager that cannot be
 * swiped, holding five root fragments, and each tab keeps its own fragment back stack through
 * StoreFragmentBackStackNavigation. onCreate wires the views, deep-link extras, seasonal effects
 * and six ObservingService observers, then starts or picks up the store data load. The pager is
 * built, and the bar is made visible, only in getPackListSuccess, so until then mViewPager is null
 * and several methods check for that. Tab changes are recorded in mStackBackPressedHandle, which
 * onBackPressed unwinds once the current tab's fragment stack is empty.
 */
package com.veldaro.pastelapp;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.notification.AHNotification;
import com.github.jinatonic.confetti.ConfettiManager;
import com.google.android.material.tabs.TabLayout;
import com.veldaro.adapter.DefaultPagerAdapter;
import com.veldaro.adapter.TestTabAdapter;
import com.veldaro.component.NoSwipeViewPager;
import com.veldaro.eventanimation.EventAnimation;
import com.veldaro.eventanimation.HalloweenAnimation;
import com.veldaro.eventanimation.JasmineAnimation;
import com.veldaro.eventanimation.LeafAnimation;
import com.veldaro.eventanimation.PreHalloweenAnimation;
import com.veldaro.eventanimation.SakuraAnimation;
import com.veldaro.eventanimation.SnowAnimation;
import com.veldaro.eventanimation.ValentineAnimation;
import com.veldaro.fragment.AllThemeCreatorFragment;
import com.veldaro.fragment.PackDetailFragment;
import com.veldaro.fragment.PackDetailPhysicalFragment;
import com.veldaro.fragment.RootFragment;
import com.veldaro.fragment.WishListFragment;
import com.veldaro.helper.Helper;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.BillingManager;
import com.veldaro.manager.BillingProvider;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.manager.VideoViewManager;
import com.veldaro.object.APIError;
import com.veldaro.object.EventInfo;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.ShelfItem;
import com.veldaro.pastelkeyboard.CartProductFragment;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;
import com.veldaro.services.ObservingService;
import com.veldaro.services.StoreFragmentBackStackNavigation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BillingProvider by handing out the shared BillingManager, and receives
 * restore-purchase results as a RestorePurchaseListener.
 */
public class StoreActivity extends FragmentSupportActivity implements BillingProvider, BillingManager.RestorePurchaseListener{

    /**
     * Intent extra keys. onCreate reads the pack, event and product keys only when
     * ARG_IS_DEEP_LINK is present. ARG_FROM_REDEEM_PAGE and KEY_NEED_UPDATE_PACK are checked on
     * their own.
     */
    public final static String ARG_EVENT_ID = "eventId";
    public final static String ARG_IS_DEEP_LINK = "fromDeepLink";
    public final static String ARG_PACK_ID = "packId";
    public final static String ARG_PACK_PAGE = "packPage";
    public final static String ARG_PRODUCT_PAGE = "productPage";
    public final static String ARG_PRODUCT_ID = "productId";
    public final static String ARG_FROM_REDEEM_PAGE = "fromRedeemPage";
    public final static String KEY_NEED_UPDATE_PACK = "NeedUpdatePack";
    public final static String ARG_KEYBOARD_PAGE = "keyboardPage";

    /**
     * Tiers returned by userSubscriptionProduct.
     */
    public final static int SUBSCRIPTION_NONE = 0;
    public final static int SUBSCRIPTION_NORMAL = 1;
    public final static int SUBSCRIPTION_PLUS = 2;

    public final static int REQUEST_CODE_CONTINUE_SHOPING = 111 ;


    /**
     * Shared BillingManager. onCreate creates its client under the tag billingClientStore, and
     * onDestroy destroys it with the same tag.
     */
    private BillingManager mBillingManager;
    private ConstraintLayout mainLayout;
    private AHBottomNavigation mMainBottomNavigation;
    private Toolbar mToolbar;
    private NoSwipeViewPager mViewPager;
    private DefaultPagerAdapter mPagerAdapter;
    private ConstraintLayout mLayoutLoadingIndicator;
    private ConstraintLayout mLayoutRetry;
    private ImageButton mButtonRetry;
    private ImageView imageStoreLogo;
    /**
     * History of selected bottom tabs, oldest first, with Today (0) seeded at index 0.
     * onBackPressed drops the top entry and selects the tab beneath it.
     */
    private List<Integer> mStackBackPressedHandle;
    private TabLayout mTapLayout;
    /**
     * Set by onBackPressed just before it selects a tab, so the tab listener clears the flag
     * instead of recording that tab a second time.
     */
    private boolean mAfterBackPressed;
    private View layoutTitle;
    /**
     * Last title passed to changeToolbarTitle(String). onCreate seeds it with the store title
     * while it is still null.
     */
    private String mCurrentToolbarTitle;
    private ImageButton imageTitleButtonVip;
    private ImageButton imageTitleButtonVipPlus;


    /**
     * Deep-link targets parsed in onCreate. A zero id or a null page means no target.
     * checkOpenFormDeepLink clears mIsDeepLinkFlow after handling them once.
     */
    private int mDeepLinkEventId;
    private boolean mIsDeepLinkFlow;
    private int mDeepLinkPackId;
    private String mDeepLinkPage;
    private int mDeepLinkProductId;


    /**
     * Seasonal effect chosen from the active event in onCreate. It stays null when effects are
     * turned off, no event is active, or the event name has no matching effect.
     */
    private EventAnimation eventAnimation;
    private boolean showEventAnimation;
    private Timer eventTimer;
    private Timer eventTimer2;
    /**
     * Periods, in milliseconds, of the two timers in setTimerAnimation. Both start at 0, so with
     * 1500 and 1000 their ticks coincide every 3000 ms.
     */
    private long eventAnimationInterval = 1500;
    private long eventAnimationInterval2 = 1000;
    /**
     * Holds the animator most recently started by either timer; each tick overwrites it.
     */
    private AnimatorSet eventAnimatorSet;
    private ConfettiManager confettiManager;

    private Observer mObserverSetupViewPager;
    private Observer getPackListObserver, reloadObserver, tabBarBadgeObserver, shelfLoadedObserver, wishListBadgeObserver, wishListSizeObserver;
    private  ArrayList<ShelfItem> mShelfItems;
    /**
     * Wish-list title with its count, for example the wish-list string followed by " (3)". The
     * size observer saves it, and setupToolbar case 2 passes it as the default title.
     */
    private String toolBarWishListCount;

    /**
     * Physical store status, set in getPackListSuccess. When false, Back at a tab root finishes
     * the activity instead of returning to an earlier tab.
     */
    boolean woocommerceStoreStatus = true;
    /**
     * One-shot flag, so that openAllPackCreator runs only on the first checkOpenFormDeepLink call.
     */
    boolean statusGetPackCreator = true;
    /**
     * Set by onCreateOptionsMenu. It is null until the menu exists, which setupToolbar case 1
     * checks.
     */
    public Menu optionMenu;
    TextView cartBadgeCount;
    private ImageButton imageButtonCart;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private TestTabAdapter adapter ;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store);
        // The new Setting is not kept. It is constructed only while Setting.appConfig is still
        // null.
        if(Setting.appConfig == null) {
            new Setting(this);
        }


        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // Only one deep-link target is taken, tested in this order: pack id, event id, product
        // page without id, product page with id, pack page alone. A pack id also reads
        // ARG_PACK_PAGE as the page.
        if (getIntent().hasExtra(ARG_IS_DEEP_LINK)) {
            mIsDeepLinkFlow = true;
            if (getIntent().hasExtra(ARG_PACK_ID)) {
                mDeepLinkPackId = getIntent().getIntExtra(ARG_PACK_ID, 0);
                mDeepLinkPage = getIntent().getStringExtra(ARG_PACK_PAGE); // packPage
            } else if (getIntent().hasExtra(ARG_EVENT_ID)) {
                mDeepLinkEventId = getIntent().getIntExtra(ARG_EVENT_ID, 0);
            }else if(getIntent().hasExtra(ARG_PRODUCT_PAGE) && !getIntent().hasExtra(ARG_PRODUCT_ID)){
                mDeepLinkPage = getIntent().getStringExtra(ARG_PRODUCT_PAGE); // productPage
            }else if(getIntent().hasExtra(ARG_PRODUCT_PAGE) && getIntent().hasExtra(ARG_PRODUCT_ID)){
                mDeepLinkPage = getIntent().getStringExtra(ARG_PRODUCT_PAGE); // productPage
                mDeepLinkProductId = getIntent().getIntExtra(ARG_PRODUCT_ID, 0);
            }else if(getIntent().hasExtra(ARG_PACK_PAGE)) {
                mDeepLinkPage = getIntent().getStringExtra(ARG_PACK_PAGE);
            }
        }
        // Seeded with Today, so the first Back from another tab's root returns to Today, and a
        // Back from Today itself empties the history and closes.
        mStackBackPressedHandle = new Stack<>();
        mStackBackPressedHandle.add(0); // default

        //reuse object
        BillingManager.getInstance().createBillingClient(this, "billingClientStore");
        // The client was just created under the tag billingClientStore; getStoreData and onDestroy
        // use the same tag.
        mBillingManager = BillingManager.getInstance();

        // layout
        mainLayout = (ConstraintLayout) findViewById(R.id.main_layout);
        // components
        mMainBottomNavigation = (AHBottomNavigation) findViewById(R.id.navigation);

        // Stays hidden until getPackListSuccess reads the physical store status and decides
        // whether to show it.
        mMainBottomNavigation.setVisibility(View.GONE);


        mTapLayout = (TabLayout) findViewById(R.id.layout_tab);
        mLayoutLoadingIndicator = (ConstraintLayout) findViewById(R.id.layout_loading_indicator);
        mLayoutRetry = (ConstraintLayout) findViewById(R.id.layout_retry);
        mButtonRetry = (ImageButton) findViewById(R.id.image_button_retry);
        imageStoreLogo = (ImageView) findViewById(R.id.image_store_logo);

        // toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);


        //Start set store title with logo image if the title is null
        if (mCurrentToolbarTitle == null) {
            mCurrentToolbarTitle = getString(R.string.toolbar_store_title);
        }
        // The title layout and both VIP buttons sit inside the toolbar view, so they are looked up
        // from mToolbar.
        layoutTitle = (View) mToolbar.findViewById(R.id.layout_store_toolbar_title);
        imageTitleButtonVip = (ImageButton) mToolbar.findViewById(R.id.image_button_logo_vip);
        imageTitleButtonVipPlus = (ImageButton) mToolbar.findViewById(R.id.image_button_logo_vip_plus);

        // Both VIP logo buttons open the same in-app preview dialog.
        imageTitleButtonVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentInAppPreviewDialog();
            }
        });

        imageTitleButtonVipPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentInAppPreviewDialog();
            }
        });
        //End

        Helper.setSharePreferenceValue(this, "CurrentSelectedKeyboardLanguage", "en_us");

        // Style and items are set before updateTabbarBadge puts a badge on tab index 1.
        setupBottomNavBehaviors();
        setupBottomNavStyle();
        addBottomNavigationItems();
        updateTabbarBadge();

        // Title for Today before any data loads; mViewPager is still null at this point.
        setupToolbar(0);

        // event animation
        final AppPreferences preferences = AppPreferences.defaultPreferences(this);
        // The preference defaults to true, so effects show unless it was set to false.
        showEventAnimation = preferences.getBoolean("ShowEventAnimationInApp", true);
        eventAnimation = null;
        confettiManager = null;

        if (showEventAnimation) {
            EventInfo eventInfo =  Setting.getActiveEventInfo();

            // Only an event whose status is exactly "active" picks an effect. "newyear" turns the
            // logo animation off but creates no effect, and "halloween" is the one case that turns
            // it on. An unknown name changes neither the effect nor the preference.
            if(eventInfo != null && eventInfo.getStatus().equals("active")){

                switch (eventInfo.getEventName()) {
                    case "newyear":
                        preferences.setBoolean("ShowLogoAnimation",false);
                        break;
                    case "valentine":
                        eventAnimation = new ValentineAnimation(this, mainLayout);
                        preferences.setBoolean("ShowLogoAnimation",false);
                        break;
                    case "sakura":
                        eventAnimation = new SakuraAnimation(this, mainLayout);
                        preferences.setBoolean("ShowLogoAnimation",false);
                        break;
                    case "halloween":
                        eventAnimation = new HalloweenAnimation(this, mainLayout);
                        preferences.setBoolean("ShowLogoAnimation",true);
                        break;
                    case "leaf":
                        eventAnimation = new LeafAnimation(this, mainLayout);
                        preferences.setBoolean("ShowLogoAnimation",false);
                        break;
                    case "snow":
                        eventAnimation = new SnowAnimation(this, mainLayout);
                        preferences.setBoolean("ShowLogoAnimation",false);
                        break;
                    case "jasmine":
                        eventAnimation = new JasmineAnimation(this, mainLayout);
                        preferences.setBoolean("ShowLogoAnimation",false);
                        break;
                    case "pre-halloween":
                        eventAnimation = new PreHalloweenAnimation(this, mainLayout);
                        preferences.setBoolean("ShowLogoAnimation",false);
                        break;
                }

            }
        }


        // Sets tab 2's wish-list badge from the saved preference.
        updateBadgeWishList();


        // Storeindex is a string extra parsed as a tab index, so a non-numeric value throws
        // NumberFormatException here. Only "1" and "2" also set a title.
        if (getIntent().hasExtra("Storeindex")){
            String Storeindex = getIntent().getStringExtra("Storeindex");
            mMainBottomNavigation.setCurrentItem(Integer.parseInt(Storeindex));
            if(Storeindex.equals("1")){
                getSupportActionBar().setTitle(getString(R.string.toolbar_Theme_title));
            }else if(Storeindex.equals("2")){
                getSupportActionBar().setTitle("Product");
            }

        }


        // Re-selecting the tab that is already current (wasSelected) changes nothing, and the
        // listener still returns true.
        mMainBottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {

                // Reseeds Today if Back emptied the history, so index 0 is again the base entry
                // the rules below expect.
                if (mStackBackPressedHandle.isEmpty()) {
                    mStackBackPressedHandle.add(0); // StorePage
                }

                if (!wasSelected) {

                    if (!mAfterBackPressed) {
                        //remove item from list before add item again
                        Integer removeAt = position;

                        // Today (0) is the base entry at index 0 and must stay there. A later
                        // copy of it above the base is moved to the top. When its last
                        // occurrence is the base itself, a copy is added on top instead, so the
                        // base is never removed here.
                        if(position == 0) {
                            //Goal: -- กดล่าสุดเป็น Today ห้ามเก็บ || กดเพิ่มแล้ว ต้องไม่ซ้ำ.
                            if(mStackBackPressedHandle.lastIndexOf(removeAt) != 0) {
                                // Example: with history [0,1,0,2], tapping Today gives
                                // lastIndexOf(0) = 2; that entry is removed and 0 is added, giving
                                // [0,1,2,0]. From [0,1], lastIndexOf(0) is 0, so only the add
                                // runs, giving [0,1,0].
                                int removeIndex = mStackBackPressedHandle.lastIndexOf(removeAt);
                                mStackBackPressedHandle.remove(removeIndex);
                            }
                            mStackBackPressedHandle.add(position);
                        }else{
                            // removeAt is an Integer, so this calls List.remove(Object). It drops
                            // the first matching entry, or nothing if the tab is absent, rather
                            // than the entry at that index. Example: [0,1,2] tapping 1 gives
                            // [0,2], then [0,2,1].
                            mStackBackPressedHandle.remove(removeAt);
                            mStackBackPressedHandle.add(position);
                        }

                    } else { // 2. Case back pressed
                        // Back has already removed its entry and chosen this tab, so nothing is
                        // recorded; the flag is cleared for the next tap.
                        mAfterBackPressed = false;
                    }

                    // Toolbar first, then the pager page. handleBottomBarClick does nothing until
                    // the pager exists.
                    setupToolbar(position);
                    handleBottomBarClick(position);
                    // Today and Theme post a notification that enables the wish-list button. The
                    // Wish List tab clears its badge preference, refreshes the badge and clears
                    // the newly-added list.
                    if (position == 0) {
                        Log.d("tabclick", "Tab:position0:Today");
                        ObservingService.defaultService().postNotification("OBSERVING_ENABLE_WISHLIST_BUTTON", null);
                    }
                    if (position == 1) {
                        Log.d("tabclick", "Tab:position1:Theme");
                        ObservingService.defaultService().postNotification("OBSERVING_ENABLE_WISHLIST_BUTTON", null);
                    }
                    if (position == 2) {
                        Log.d("tabclick", "Tab:position2:WishList");
                        preferences.setBoolean("KeyStoreWishListTabBarBadgeShow",false);
                        updateBadgeWishList();
                        WishListFragment.clearNewlyWishList();
                    }
                }
                return true;
            }
        });


        // Retry shows the loader and refetches as a first load, not as a post-login reload.
        mButtonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayoutLoadingIndicator.setVisibility(View.VISIBLE);
                mLayoutRetry.setVisibility(View.GONE);
                getStoreData(false);
            }
        });


        //ObservingService
        getPackListObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // The get_pack_list notification carries a Boolean that is unboxed directly, so a
                // null argument throws NullPointerException and a non-Boolean one throws
                // ClassCastException.
                if ((boolean) arg) {
                    getPackListSuccess();
                } else {
                    getPackListFailed(null);
                }
            }
        };

        // After login, reloads with isReloadAfterLogin true, so success is rebroadcast instead of
        // rebuilding the pager here.
        reloadObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                getStoreData(true);
            }
        };

        tabBarBadgeObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                updateTabbarBadge();
            }
        };

        shelfLoadedObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // When the shelf has loaded, the deep-link page value picks a tab first:
                // "productPage" selects tab 2 and "packPage" tab 1. Any pending pack or product
                // detail then opens on top.
                if (mDeepLinkPage != null) {
                    if(mDeepLinkPage.equals("productPage")) {
                        mMainBottomNavigation.setCurrentItem(2);
                    }else if(mDeepLinkPage.equals("packPage")) {
                        mMainBottomNavigation.setCurrentItem(1);
                    }
                }
                checkOpenFormDeepLink();

            }
        };

        wishListBadgeObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                updateBadgeWishList();
            }
        };

        wishListSizeObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                StoreFragmentBackStackNavigation stackNavigation = StoreFragmentBackStackNavigation.getInstance();

                if (stackNavigation != null) {
                    // The argument is formatted with String.valueOf. For 3, the title becomes the
                    // wish-list string plus " (3)". It is stored for tab 2 and shown now only if
                    // page 2 is current.
                    String wishListSize = String.valueOf(arg);
                    String defalt = getString(R.string.toolbar_wish_list);
                    String getFormat = " " + "(" + wishListSize + ")";
                    String updateWishListSize = defalt + getFormat;
                    stackNavigation.setToolbarTitle(StoreActivity.this, 2, updateWishListSize, false);
                    toolBarWishListCount = updateWishListSize;
                    if (mViewPager.getCurrentItem() == 2) {
                        getSupportActionBar().setTitle(updateWishListSize);
                    }

                }
            }
        };


        // Each key here is removed with the same observer in onDestroy, so a key changed in one
        // place must be changed in the other.
        ObservingService service = ObservingService.defaultService();
        service.addObserver("get_pack_list", getPackListObserver);
        service.addObserver("OBSERVING_LOGIN_SUCCESS", reloadObserver);
        service.addObserver("update_tab_bar_badge", tabBarBadgeObserver);
        service.addObserver("load_shelf_fragment_success", shelfLoadedObserver);
        service.addObserver("update_badge_wish_list", wishListBadgeObserver);
        service.addObserver("observing_update_wish_list_size", wishListSizeObserver);

        // With KEY_NEED_UPDATE_PACK the store is fetched now, and getPackListSuccess then skips
        // its tab jump for this intent.
        if (getIntent() != null && getIntent().hasExtra(KEY_NEED_UPDATE_PACK)) {
            mLayoutLoadingIndicator.setVisibility(View.VISIBLE);
            getStoreData(false);
        }

        // Reflects a load StoreManager has already started or finished: success builds the pager,
        // an error shows Retry, and a load in progress shows the loader.
        updateGetPackListStatus();
    }


    public void updateBadgePhysicalStore(){
    }

    /**
     * Puts the cart quantity on tab 2 when logged in. The response is cast to int, so the listener
     * must deliver an Integer. A quantity of 0 leaves tab 2's existing badge, and the wish-list
     * badge uses the same slot, so the last call wins.
     */
    public void updateBadgeBottomBarQty(){
        if(Setting.isUserLoggedIn()){
            StoreManager.getInstance(StoreActivity.this).getAddToCartTotalQty(new StoreManager.APIManagerListener() {
                @Override
                public void onResult(Object response) {
                    int qty = (int)response;
                    if(qty != 0){
                        AHNotification notification = new AHNotification.Builder()
                                .setText(String.valueOf(qty))
                                .setBackgroundColor(getApplicationContext().getResources().getColor(R.color.badge_alert_background_color))
                                .setTextColor(getApplicationContext().getResources().getColor(R.color.badge_alert_text_color))
                                .build();
                        mMainBottomNavigation.setNotification(notification, 2);
                    }
                }

                @Override
                public void onError(APIError error) {
                    Log.d("response","response");
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Effects stop whenever the activity leaves the foreground, and onResume restarts them.
        if (eventAnimation != null) {
            stopEffectAnimation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 500 ms delay re-checks the lifecycle before starting, so a pause within that time
        // skips the start.
        if (eventAnimation != null && showEventAnimation) {
            startEffectAnimation(500);
        }
    }

    /**
     * Runs each time the shelf-loaded notification arrives. Deep-link targets are opened only
     * once, because mIsDeepLinkFlow is cleared first.
     */
    public void checkOpenFormDeepLink() {
        if (mIsDeepLinkFlow) {
            mIsDeepLinkFlow = false;

            if (mDeepLinkPackId != 0) {
                // Opens pack detail only if StoreManager already has that pack's detail. Otherwise
                // the link is dropped, since the flag is already cleared.
                if (StoreManager.getInstance(this).getKeyboardPackDetailWithPackId(mDeepLinkPackId) != null) {
                    // Load
                    String fragmentTag = "tag_pack_detail_features";
                    KeyboardPack selectedPack = StoreManager.getInstance(StoreActivity.this).getKeyboardPack(mDeepLinkPackId);
                    String title = selectedPack.getPackName();
                    startPackDetailFragment(mDeepLinkPackId, title, fragmentTag);
                }
            }
            if (mDeepLinkProductId != 0) {
                // Product detail is pushed 500 ms later on the main thread, on tab 2's stack.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Load
                        String title = getString(R.string.toolbar_product_detail_title);
                        String fragmentTag = "tag_pack_detail_physical";
                        startProductDetailFragment(mDeepLinkProductId, title, fragmentTag);
                    }
                }, 500);
            }


        }

        // The all-creators screen named in the intent is opened once, on the first call, whether
        // or not this is a deep link.
        if(statusGetPackCreator){
            openAllPackCreator();

            statusGetPackCreator = false;
        }
    }

    public void openAllPackCreator(){

        // Needs allPackCreator set to true in the intent. designerName becomes both the argument
        // and the toolbar title, and creatorId defaults to 0 when absent.
        if (getIntent().hasExtra("allPackCreator")) {

            boolean allPackCreator = getIntent().getBooleanExtra("allPackCreator", false);
            String designerName = getIntent().getStringExtra("designerName");
            int creatorId = getIntent().getIntExtra("creatorId", 0);
            if (allPackCreator) {
                int storeTab = 1;
                Bundle bundle = new Bundle();
                bundle.putString("name", designerName);
                bundle.putInt("parentTabPosition", storeTab);
                AllThemeCreatorFragment fragment = new AllThemeCreatorFragment(this,creatorId);
                fragment.setArguments(bundle);
                // Pushed on tab 1's stack under the tag allPackCreator, into the digital store
                // container.
                StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(this, storeTab, "allPackCreator", fragment, R.id.layout_root_store_digital,designerName);
            }
        }
    }

    /**
     * Updates the badge in menu item 1's action view. Does nothing when logged out or before the
     * menu exists. The badge view is looked up before the request, so the callback writes to that
     * view even if the menu was recreated meanwhile.
     */
    public void updateCartQuantity(){
        if (Setting.isUserLoggedIn()) {
            if(optionMenu != null){
                final TextView badgeTextView = (TextView) optionMenu.getItem(1).getActionView().findViewById(R.id.cart_badge);
                final ImageView imageCart = (ImageView)optionMenu.getItem(1).getActionView().findViewById(R.id.cartImg);
                StoreManager.getInstance(this).getAddToCartTotalQty(new StoreManager.APIManagerListener() {
                    @Override
                    public void onResult(Object response) {
                        Log.d("response",String.valueOf(response));
                        int qty = (int) response;
                        badgeTextView.setText(String.valueOf(qty));
                    }

                    @Override
                    public void onError(APIError error) {
                        Log.d("response","error");
                    }
                });
            }
        }
    }



    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        // The crown item opens the preview dialog. Restore-purchase is consumed with no further
        // action. Other items, such as Up, go to the superclass.
        switch (id) {
            case R.id.menu_crown:
                presentInAppPreviewDialog();
                return true;
            case R.id.menu_restore_purchase:
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_store, menu);
        this.optionMenu = menu;


        // Item 0 is shown on pages 0, 1 and 4 and hidden on 2 and 3; item 1 is hidden on every
        // page. Before the pager exists, both are hidden.
        if (menu != null && menu.size() > 0) {

            if(mViewPager != null) {

                StoreFragmentBackStackNavigation stackNavigation = StoreFragmentBackStackNavigation.getInstance();

                if (mViewPager.getCurrentItem() == 3) {
                    if (stackNavigation.haveChild(3)) {
                        this.optionMenu.getItem(0).setVisible(false);
                        this.optionMenu.getItem(1).setVisible(false);
                    } else {
                        this.optionMenu.getItem(0).setVisible(false);
                        this.optionMenu.getItem(1).setVisible(false);
                    }

                } else if (mViewPager.getCurrentItem() == 0) {
                    if (stackNavigation.haveChild(0)) {
                        this.optionMenu.getItem(0).setVisible(true);
                        this.optionMenu.getItem(1).setVisible(false);
                    } else {
                        this.optionMenu.getItem(0).setVisible(true);
                        this.optionMenu.getItem(1).setVisible(false);
                    }

                } else if (mViewPager.getCurrentItem() == 2) {
                    this.optionMenu.getItem(0).setVisible(false);
                    this.optionMenu.getItem(1).setVisible(false);
                } else {
                    this.optionMenu.getItem(0).setVisible(true);
                    this.optionMenu.getItem(1).setVisible(false);

                }
            }else{
                this.optionMenu.getItem(0).setVisible(false);
                this.optionMenu.getItem(1).setVisible(false);
            }
        }



        // The cart listener is attached to item 1's action view each time the menu is created.
        // Logged-in users get the cart pushed on tab 2's stack into the physical container, and
        // others are sent to login.
        this.optionMenu.getItem(1).getActionView().findViewById(R.id.menu_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Setting.isUserLoggedIn()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("parent", "ParentFeature");
                    bundle.putString("name", "\u0e23\u0e16\u0e40\u0e02\u0e47\u0e19\u0e02\u0e2d\u0e07\u0e09\u0e31\u0e19");
                    bundle.putInt("parentTabPosition", 2);

                    CartProductFragment fragment = new CartProductFragment();
                    fragment.setArguments(bundle);
                    StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(StoreActivity.this, 2, "tag_cart_physical", fragment,R.id.layout_root_store_physical, getString(R.string.nav_title_cart));
                }else{
                    Helper.startLoginFromCartPhysicalProductIconClick(StoreActivity.this,26);
                    updateCartQuantity();
                }
            }
        });


        return super.onCreateOptionsMenu(optionMenu);
    }


    //// restore purchase ///////

    @Override
    public void restorePurchaseCompleted(List<String> restorePurchaseList) {

        // Forwards the restored product ids to observers of restore_purchased_completed.
        ObservingService.defaultService().postNotification("restore_purchased_completed", restorePurchaseList);
    }

    @Override
    public void restorePurchaseError(String error) {
        // Shows the error text as a long toast, using the application context.
        Context context = StoreActivity.this.getApplicationContext();
        Toast toast = Toast.makeText(context, error, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Maps the active subscription's product id by suffix. Example: an id ending in .subscription4
     * or .translation gives SUBSCRIPTION_PLUS, one ending in .subscription1 gives
     * SUBSCRIPTION_NORMAL, and no active subscription gives SUBSCRIPTION_NONE.
     */
    private int userSubscriptionProduct(){
        if (StoreManager.isUserSubscriptionActive()) {
            String productId = StoreManager.getUserSubscriptionDetail().getSubscriptionProductId();
            if(productId.endsWith(".subscription3") || productId.endsWith(".subscription4") || productId.endsWith(".subscription8") || productId.endsWith(".subscription6") || productId.endsWith(".translation")){
                //PLUS
                return SUBSCRIPTION_PLUS;
            }else{
                //NORMAL
                return SUBSCRIPTION_NORMAL;
            }
        }else{
            //NONE
            return SUBSCRIPTION_NONE;
        }
    }

    public void presentInAppPreviewDialog() {
        final InAppPreviewDialog previewDialog = new InAppPreviewDialog();
        previewDialog.show(getSupportFragmentManager(), "InappPreview");
    }

    /**
     * Pushes pack detail on tab 1's stack into the digital store container. The title serves both
     * as the fragment's name argument and as the toolbar title.
     */
    public void startPackDetailFragment(int packId, String toolbarTitle, String fragmentTag) {
        Bundle arguments = new Bundle();
        arguments.putString("parent", "ParentFeature");
        arguments.putString("name", toolbarTitle);
        arguments.putInt("packId", packId);
        arguments.putInt("parentTabPosition", 1);

        PackDetailFragment fragment = new PackDetailFragment();
        fragment.setArguments(arguments);
        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(this, 1, fragmentTag, fragment, R.id.layout_root_store_digital,toolbarTitle);
    }

    /**
     * Same as startPackDetailFragment, but for tab 2 and the physical container; the product id is
     * passed under the packId key.
     */
    public void startProductDetailFragment(int productId, String toolbarTitle, String fragmentTag){
        Bundle arguments = new Bundle();
        arguments.putString("parent", "ParentFeature");
        arguments.putString("name", toolbarTitle);
        arguments.putInt("packId", productId);
        arguments.putInt("parentTabPosition", 2);

        PackDetailPhysicalFragment packDetailPhysicalFragment = new PackDetailPhysicalFragment();
        packDetailPhysicalFragment.setArguments(arguments);

        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(this, 2, fragmentTag, packDetailPhysicalFragment, R.id.layout_root_store_physical,toolbarTitle);
    }


    /**
     * Shows the "new" text badge on tab 1 when Helper reports a pack update to announce; otherwise
     * clears tab 1's badge by passing null.
     */
    private void updateTabbarBadge() {
        if (Helper.shouldShowUpdatePackNotification(getApplicationContext())) {
            final com.aurelhubert.ahbottomnavigation.notification.AHNotification notification = new com.aurelhubert.ahbottomnavigation.notification.AHNotification.Builder()
                    .setText(getString(R.string.text_new))
                    .setBackgroundColor(getApplicationContext().getResources().getColor(R.color.badge_alert_background_color))
                    .setTextColor(getApplicationContext().getResources().getColor(R.color.badge_alert_text_color))
                    .build();
            mMainBottomNavigation.setNotification(notification, 1);
        } else {
            mMainBottomNavigation.setNotification((com.aurelhubert.ahbottomnavigation.notification.AHNotification) null, 1);
        }
    }

    /**
     * Switches pages without animation. Calls made before setupViewPager are ignored.
     */
    private void handleBottomBarClick(int position) {
        if(mViewPager != null) {
            mViewPager.setCurrentItem(position, false);
        }
    }

    private void addBottomNavigationItems() {

        // Item order is the tab index used throughout: 0 Today, 1 packs, 2 wish list, 3 search.
        // The pager pages follow the same order.
        AHBottomNavigationItem item1 = new AHBottomNavigationItem(getString(R.string.bottom_bar_today_title), R.drawable.tab_home_off);
        AHBottomNavigationItem item2 = new AHBottomNavigationItem(getString(R.string.bottom_bar_pack_title), R.drawable.tab_key_off);
        AHBottomNavigationItem item3 = new AHBottomNavigationItem(getString(R.string.bottom_bar_wish_list_title), R.drawable.wish_off);

        AHBottomNavigationItem item4 = new AHBottomNavigationItem(getString(R.string.bottom_bar_search_title), R.drawable.tab_search_off);

        mMainBottomNavigation.addItem(item1);
        mMainBottomNavigation.addItem(item2);
        mMainBottomNavigation.addItem(item3);
        mMainBottomNavigation.addItem(item4);
        // The physical store comes last, after the four tabs the rest of this class indexes.
        AHBottomNavigationItem item5 = new AHBottomNavigationItem(getString(R.string.bottom_bar_product_title), R.drawable.product_off);
        mMainBottomNavigation.addItem(item5);
    }

    public void setupBottomNavBehaviors() {
        mMainBottomNavigation.setTranslucentNavigationEnabled(false);
    }

    /**
     * Colored mode is off, so the default background plus the accent and inactive colors apply,
     * and titles are always shown.
     */
    private void setupBottomNavStyle() {
        mMainBottomNavigation.setDefaultBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        mMainBottomNavigation.setAccentColor(getResources().getColor(R.color.store_default_color));
        mMainBottomNavigation.setInactiveColor(getResources().getColor(R.color.colorAccent));
        mMainBottomNavigation.setColoredModeColors(getResources().getColor(R.color.store_default_color), getResources().getColor(R.color.colorAccent));

        mMainBottomNavigation.setColored(false);
        mMainBottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
    }


    /**
     * Built once store data has loaded. Swipe paging is off, so tabs change only through the
     * bottom bar, and up to two pages on each side of the current one stay loaded.
     */
    private void setupViewPager() {

        mViewPager = (NoSwipeViewPager) findViewById(R.id.view_pager_main);
        mViewPager.setPagingEnabled(false);
        mViewPager.setOffscreenPageLimit(2);

        mPagerAdapter = new DefaultPagerAdapter(getSupportFragmentManager());

        // Set pages
        mPagerAdapter.addFragments(createRootFragment("root_store_today"));
        // Root fragments are added in tab order, so each page index equals its bottom-item index.
        // The digital page may open its restore tab, via createRootFragment.
        mPagerAdapter.addFragments(createRootFragment("root_store_digital_product"));
        mPagerAdapter.addFragments(createRootFragment("root_store_wish_lish"));
        mPagerAdapter.addFragments(createRootFragment("root_store_universal_search"));
        mPagerAdapter.addFragments(createRootFragment("root_store_physical_product"));

        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
               // Recomputes menu item visibility for the newly selected page.
               invalidateOptionsMenu();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Sets the action-bar title for a tab by asking the back-stack navigation for that tab's
     * title, passing the tab's default string.
     */
    public void setupToolbar(int position) {

        StoreFragmentBackStackNavigation stackNavigation = StoreFragmentBackStackNavigation.getInstance();

        switch (position) {
            case 0:
                if(mToolbar != null) {
                    layoutTitle.setVisibility(View.GONE);
                }

                imageStoreLogo.setVisibility(View.GONE);

                String today = getString(R.string.toolbar_home_title);
                layoutTitle.setVisibility(View.VISIBLE);
                getSupportActionBar().setDisplayShowTitleEnabled(true);

                String todayToolbar = stackNavigation.getToolbarTitleText(position,today);
                getSupportActionBar().setTitle(todayToolbar);

                break;


            case 1:
                if (optionMenu != null) {
                    this.optionMenu.getItem(0).setVisible(false);
                }
                if(mToolbar != null){
                    getSupportActionBar().setDisplayShowTitleEnabled(true);
                    layoutTitle.setVisibility(View.VISIBLE);
                    String theme = getString(R.string.toolbar_Theme_title);
                    String themeToolbar = stackNavigation.getToolbarTitleText(position,theme);
                    getSupportActionBar().setTitle(themeToolbar);

                }else {
                    getSupportActionBar().setDisplayShowTitleEnabled(true);
                    String theme = getString(R.string.toolbar_Theme_title);
                    String themeToolbar = stackNavigation.getToolbarTitleText(position,theme);
                    getSupportActionBar().setTitle(themeToolbar);

                }



                break;


            case 2:

                // Goal : Change title toolbar after WishList
                if (mToolbar != null) {
                    layoutTitle.setVisibility(View.GONE);
                }

                imageStoreLogo.setVisibility(View.GONE);
                layoutTitle.setVisibility(View.VISIBLE);
                getSupportActionBar().setDisplayShowTitleEnabled(true);

                this.optionMenu.getItem(0).setVisible(false);
                // toolBarWishListCount is the default here. When the lookup yields null or empty,
                // the title falls back to the wish-list string with "(0)" appended directly.
                String wishListTitle = stackNavigation.getToolbarTitleText(position, toolBarWishListCount);
                if (wishListTitle != null && !wishListTitle.equals("")) {
                    getSupportActionBar().setTitle(wishListTitle);
                } else {
                    String wishList = getString(R.string.toolbar_wish_list);
                    String zero = "(0)";
                    String zeroWishList = wishList + zero;
                    getSupportActionBar().setTitle(zeroWishList);
                }
                break;


            case 3:
                    // Search hides the title layout and menu item 0, then shows the search title.
                    layoutTitle.setVisibility(View.GONE);

                    this.optionMenu.getItem(0).setVisible(false);

                    String search = getString(R.string.search);
                String searchToolbar = stackNavigation.getToolbarTitleText(position,search);
                getSupportActionBar().setTitle(searchToolbar);

                break;

            case 4:
                // The shop's screens are on tab 2's stack (see onBackPressed).
                String shop = getString(R.string.bottom_bar_product_title);
                getSupportActionBar().setTitle(stackNavigation.getToolbarTitleText(2, shop));
                break;
        }
    }


    /**
     * Keeps the title in mCurrentToolbarTitle and shows it in the action bar.
     */
    public void changeToolbarTitle(String title) {
        mCurrentToolbarTitle = title;
        TextView textViewToolbarTitle = (TextView) mToolbar.findViewById(R.id.textview_title);
        getSupportActionBar().setTitle(title);
    }

    @Override
    public void changeToolbarTitle(int position, String title) {

        // A null title keeps the current action-bar title. Only position 3 also updates the tab
        // layout and item 0, which is shown only while the search tab has no child screen.
        if(title != null){
            getSupportActionBar().setTitle(title);
        }


        StoreFragmentBackStackNavigation stackNavigation = StoreFragmentBackStackNavigation.getInstance();
        if (position == 3){
            handleTabLayout(stackNavigation);
            if (stackNavigation.haveChild(3)) {
                this.optionMenu.getItem(0).setVisible(false);
            } else {
                this.optionMenu.getItem(0).setVisible(true);
            }
        }

    }

    /**
     * Creates a tab root. Only the digital page, when the intent came from the redeem page, is
     * told to open its restore-purchased tab.
     */
    private RootFragment createRootFragment(String pageIdentifier) {
        RootFragment rootFragment = new RootFragment();
        rootFragment.setParentPage(pageIdentifier);
        if (pageIdentifier.equals("root_store_digital_product")) {
            if (getIntent() != null && getIntent().hasExtra(ARG_FROM_REDEEM_PAGE)) {
                rootFragment.setShouldOpenRestorePurchasedTab(true);
            }
        }

        return rootFragment;
    }


    public void handleTabLayout() {
        StoreFragmentBackStackNavigation stackNavigation = StoreFragmentBackStackNavigation.getInstance();
        handleTabLayout(stackNavigation);
    }

    private void handleTabLayout(StoreFragmentBackStackNavigation stackNavigation) {

    }


    /**
     * Shows an "N" badge on tab 2 only when logged in and the badge preference is set. Otherwise
     * it sets a notification with null text on tab 2, replacing the "N". The Wish List tab clears
     * the preference before calling this.
     */
    public void updateBadgeWishList() {
        final AppPreferences preferences = AppPreferences.defaultPreferences(this);
        boolean showBadge = preferences.getBoolean("KeyStoreWishListTabBarBadgeShow", false);


        if (Setting.isUserLoggedIn() && showBadge) {
            String string = "N";
            AHNotification notification = new AHNotification.Builder()
                    .setText(string)
                    .setBackgroundColor(getApplicationContext().getResources().getColor(R.color.badge_alert_background_color))
                    .setTextColor(getApplicationContext().getResources().getColor(R.color.badge_alert_text_color))
                    .build();
            mMainBottomNavigation.setNotification(notification, 2);
        } else {
            String string = null;
            AHNotification notification = new AHNotification.Builder()
                    .setText(string)
                    .setBackgroundColor(getApplicationContext().getResources().getColor(R.color.badge_alert_background_color))
                    .setTextColor(getApplicationContext().getResources().getColor(R.color.badge_alert_text_color))
                    .build();
            mMainBottomNavigation.setNotification(notification, 2);
        }


    }

    /**
     * Fetches keyboard packs, then the theme chart, one after the other; any error goes to
     * getPackListFailed. With isReloadAfterLogin, success is broadcast as
     * observing_reload_data_after_login instead of rebuilding the screen.
     */
    public void getStoreData(final boolean isReloadAfterLogin) {
        if (Setting.isNetworkConnected(this)) {
            final StoreManager storeManager = StoreManager.getInstance(this);
            storeManager.getKeyboardPack(this, new StoreManager.APIManagerListener() {
                @Override
                public void onResult(Object object) {
                    storeManager.getThemeChart(new StoreManager.APIManagerListener() {
                        @Override
                        public void onResult(Object object) {
                            if (!isReloadAfterLogin) {
                                getPackListSuccess();
                            } else {
                                ObservingService.defaultService().postNotification("observing_reload_data_after_login", null);
                            }
                        }

                        @Override
                        public void onError(APIError error) {
                            getPackListFailed(error);
                        }
                    });

                }

                @Override
                public void onError(APIError error) {
                    getPackListFailed(error);
                }
            }, "billingClientStore");
        } else {
            // Without a network, Retry is shown with no toast, since the error passed is null.
            getPackListFailed(null);
        }
    }

    /**
     * Hides the loader, shows or hides the bottom bar by the physical store status, then builds
     * the pager.
     */
    private void getPackListSuccess() {
        mLayoutLoadingIndicator.setVisibility(View.GONE);

        HashMap<String, JSONObject> storeStatus = StoreManager.getInstance(this).getStoreStatus();

        try {
            // Follows storePhysicalStatus, then woocommerce, then active. If the JSON lookup
            // throws JSONException, woocommerceStoreStatus keeps its previous value and the bar's
            // visibility stays as it was.
            woocommerceStoreStatus = storeStatus.get("storePhysicalStatus").getJSONObject("woocommerce").getBoolean("active");

            if (woocommerceStoreStatus) {
                mMainBottomNavigation.setVisibility(View.VISIBLE);
            } else {
                mMainBottomNavigation.setVisibility(View.GONE);
                mMainBottomNavigation.setCurrentItem(1); // Move to 1, disabled Physical store

            }
            updateBadgePhysicalStore();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Built even when the status lookup failed, so the tabs work either way.
        setupViewPager();

            // if fromRedeemPage = true -> start Theme Tab (1)
            if (getIntent() == null || !getIntent().hasExtra(KEY_NEED_UPDATE_PACK)) {
                // With KEY_NEED_UPDATE_PACK, no tab is chosen here. A redeem-page intent jumps to
                // tab 1 once and drops its extra, so a later success does not jump again.
                // Otherwise the pager is synced to the bar's current item.
                if (getIntent() != null && getIntent().hasExtra(ARG_FROM_REDEEM_PAGE)) {
                    mMainBottomNavigation.setCurrentItem(1); //ธีม
                    getIntent().removeExtra(StoreActivity.ARG_FROM_REDEEM_PAGE);
                } else {
                    handleBottomBarClick(mMainBottomNavigation.getCurrentItem());
                }
            }
    }

    /**
     * Hides the loader and shows Retry. A toast appears only when an APIError is given.
     */
    private void getPackListFailed(APIError error) {
        mLayoutLoadingIndicator.setVisibility(View.GONE);
        mLayoutRetry.setVisibility(View.VISIBLE);

        if (error != null) {
            String message = "error: " + error.getErrorDescription();
            Context context = getApplicationContext();
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private void updateGetPackListStatus() {
        // Success needs both the pack list and the today list done, and an error in either wins
        // over processing. Example: packs 2 with today 1 shows the loader, while packs 3 with
        // today 1 shows Retry. Any other pair changes nothing.
        int packListStatus = StoreManager.getInstance(getApplicationContext()).getGetPackListStatus();
        int productListStatus = StoreManager.getInstance(getApplicationContext()).getGetProductListStatus();
        int todayListStatus = StoreManager.getInstance(getApplicationContext()).getGetTodayListStatus();

        // 1 = processing, 2 = success, 3 = error
        if (packListStatus == 2 && todayListStatus == 2) {
            getPackListSuccess();
        } else if (packListStatus == 3 || todayListStatus == 3) {
            getPackListFailed(null);
        } else if (packListStatus == 1 || todayListStatus == 1) {
            mLayoutLoadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }


    @Override
    public void onBackPressed() {

        // An empty history means the activity simply closes.
        if (mStackBackPressedHandle.isEmpty()) {
            super.onBackPressed();
        } else {

            if(mViewPager != null) {
                int currentPosition = mViewPager.getCurrentItem();
                // The shop's classes push its screens (page 4) on tab 2's stack.
                int stackPosition = currentPosition == 4 ? 2 : currentPosition;
                StoreFragmentBackStackNavigation stackNavigation = StoreFragmentBackStackNavigation.getInstance();

                if (stackNavigation.getLastFragmentTagStack(stackPosition) != null) { // the current tab has a fragment stack
                    // Pops the top screen of the tab's stack and refreshes the title for the
                    // visible page. If the pop reports failure, the activity's default Back runs.
                    Boolean success = stackNavigation.popFragmentTagStack(this, stackPosition);
                    setupToolbar(currentPosition);
                    if (!success) {
                        super.onBackPressed();
                    }
                } else { // the current tab is at its root


                    // At a tab root, the current tab's history entry is dropped and the previous
                    // tab is selected. Example: [0,2,1] on tab 1 becomes [0,2] and selects 2; Back
                    // again gives [0] and Today; once more empties it and closes.
                    int lastIndex = mStackBackPressedHandle.size() - 1;
                    mStackBackPressedHandle.remove(lastIndex);

                    if (mStackBackPressedHandle.isEmpty()) {
                        super.onBackPressed();
                    } else if (!woocommerceStoreStatus) {
                        super.onBackPressed(); // exit when woocommerce store is not active
                    } else {
                        int backTo = 0;
                        backTo = mStackBackPressedHandle.get(mStackBackPressedHandle.size() - 1);
                        // Set before selecting, so the tab listener does not push backTo again.
                        mAfterBackPressed = true;
                        mMainBottomNavigation.setCurrentItem(backTo);
                    }
                }
            }else{
                super.onBackPressed();
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate set up: the back-stack navigation singleton, the billing client
        // under its tag, the store's video views, Glide's memory cache, and all six observers.
        super.onDestroy();
        StoreFragmentBackStackNavigation.getInstance().destroyInstance();
        mBillingManager.destroy("billingClientStore");
        VideoViewManager.removeFromStorePage();
        GlideApp.get(this.getApplicationContext()).clearMemory();
        ObservingService service = ObservingService.defaultService();
        service.removeObserver("get_pack_list", getPackListObserver);
        service.removeObserver("OBSERVING_LOGIN_SUCCESS", reloadObserver);
        service.removeObserver("update_tab_bar_badge", tabBarBadgeObserver);
        service.removeObserver("load_shelf_fragment_success", shelfLoadedObserver);
        service.removeObserver("update_badge_wish_list", wishListBadgeObserver);
        service.removeObserver("observing_update_wish_list_size", wishListSizeObserver);
    }

    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }


    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
    }

    public void startEffectAnimation() {

        // Needs a non-null eventAnimation, which onResume checks before calling. Particle effects
        // use the confetti manager, and the others use the two repeating timers.
        if (eventAnimation.appUseParticle) {
            startParticle();
        } else {
            setTimerAnimation();
        }

    }

    public void startEffectAnimation(int startDelay) {

        // Waits startDelay ms and starts only if the activity is still resumed when the delay
        // ends.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    startEffectAnimation();
                }
            }
        }, startDelay);

    }

    public void stopEffectAnimation() {
        // Same non-null requirement as startEffectAnimation, checked by onPause. Timer effects
        // also call removeAllAnimationView on the effect.
        if (eventAnimation.appUseParticle) {
            endParticle();
        } else {
            stopAnimationTimer();
            eventAnimation.removeAllAnimationView();
        }
    }

    //Particle
    private void startParticle() {
        // The confetti manager is created from the effect on first use and reused on later
        // resumes.
        if (confettiManager != null) {

            confettiManager.animate();
        } else if (eventAnimation != null) {
            confettiManager = eventAnimation.prepareParticle();
            confettiManager.animate();
        }
    }

    private void endParticle() {
        if (confettiManager != null) {
            confettiManager.terminate();
        }
    }

    //Timer animation
    private void setTimerAnimation() {
        // Cancels any running timers first, so repeated resumes do not stack extra timers.
        stopAnimationTimer();
        // The Handler binds to the calling main thread. Timer tasks run on a background thread and
        // post each animation through it, so the animators start on the main thread.
        final Handler handler = new Handler();
        eventTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (eventAnimation != null) {
                            eventAnimatorSet = eventAnimation.runAppAnimation();
                            eventAnimatorSet.start();
                        }
                    }
                });
            }
        };
        // First tick runs at once, then every eventAnimationInterval ms. Each tick builds a new
        // animator set.
        eventTimer.schedule(timerTask, 0, eventAnimationInterval);


        final Handler handler2 = new Handler();
        eventTimer2 = new Timer();
        TimerTask timerTask2 = new TimerTask() {
            @Override
            public void run() {
                handler2.post(new Runnable() {
                    @Override
                    public void run() {
                        if (eventAnimation != null) {
                            eventAnimatorSet = eventAnimation.runAppAnimation();
                            eventAnimatorSet.start();
                        }
                    }
                });
            }
        };
        eventTimer2.schedule(timerTask2, 0, eventAnimationInterval2);

    }



    private void stopAnimationTimer() {
        // Cancels both timers and clears the fields, so the next setTimerAnimation starts fresh.
        // Runnables already posted to a handler can still run once after this.
        if (eventTimer != null) {
            eventTimer.cancel();
            eventTimer = null;
        }

        if (eventTimer2 != null) {
            eventTimer2.cancel();
            eventTimer2 = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    
}
