/*
 * Shows a full-screen dialog of subscription offers, one pager page per category, and runs the
 * subscription purchase, server validation, acknowledgement and restore steps behind it. When the
 * view is built, cached item and category lists from preferences render the pages at once. The
 * current subscription receipt is then posted to the store manager, and on the main thread the
 * fresh lists are compared with the cache to decide whether to rebuild the pager or only refresh
 * its buttons. Button presses from the pager adapter go through startSubscriptionFlow, which
 * starts a billing flow or validates with the server first, depending on login state. Every
 * billing call uses the same client key, created in onCreate and released in onDestroyView.
 */
package com.veldaro.pastelapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.veldaro.adapter.InAppPreviewPagerAdapter;
import com.veldaro.component.PopupLoading;
import com.veldaro.fragment.InAppItemCategoryFragment;
import com.veldaro.helper.Utils;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.BillingManager;
import com.veldaro.manager.BillingProvider;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.InAppPreviewItem;
import com.veldaro.object.InappCategoryItem;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.OfferItemDetail;
import com.veldaro.object.SubscriptionDetail;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

/**
 * Acts as the billing provider, the restore callback target, the congratulations dialog listener
 * and the pager adapter's page listener, so most of the flow returns here through these interface
 * methods.
 */
public class InAppPreviewDialog extends DialogFragment implements BillingProvider, InAppCongratDialog.CongratDialogListener, BillingManager.RestorePurchaseListener, InAppPreviewPagerAdapter.InAppPreviewPageListener {

    private ViewPager mViewPagerContent;
    /**
     * Items grouped by their category index. It is rebuilt from mInappItemList by
     * updatePreviewCategoryItem and handed to the pager adapter.
     */
    private Map<Integer, ArrayList> mPreviewCategoryItems;
    private InAppPreviewPagerAdapter mViewPagerAdapter;
    private Button mButtonTerm;
    private ConstraintLayout mLayoutBackgroundYellow;
    private ConstraintLayout mLayoutBackgroundPink;
    private ConstraintLayout mLayoutBackgroundGreen;
    private ImageView mImageViewLogoTranslate;
    private ImageView mImageViewLogoVIP;
    private ImageView mImageViewLogoCrafter;
    /**
     * Starts as an empty pack and is replaced only through the two-argument constructor.
     */
    private KeyboardPack mSelectedPack = new KeyboardPack();
    private Button mButtonPrivacy;
    private ConstraintLayout mLayoutBottomButton;
    private ImageButton mButtonRestore;
    /**
     * Captured in onCreateView and used later by server callbacks and by the page margin lookup.
     */
    private Context mCurrentContext;
    private BillingManager mBillingManager;
    private PopupLoading loadingIndicator;
    /**
     * Holds this dialog so the receipt callback can pass it to postInAppPreviewDetail.
     */
    private InAppPreviewDialog mCurrentActivity;
    /**
     * Category list currently shown, from cache or server. Its order is the page order, so a pager
     * position indexes straight into it.
     */
    private List<InappCategoryItem> mInappCategoryItemList;
    /**
     * Item list currently shown. Fresh server items are matched against it by item id to detect
     * changes.
     */
    private List<InAppPreviewItem> mInappItemList;
    private List<InAppPreviewItem> mPreviewItems;
    /**
     * Passed to the adapter each time setupViewPagerContent runs, so it must be set before the
     * content is built to take effect.
     */
    private boolean shouldShowCancelPromoOfferButton = false;
    /**
     * Category count recorded when the adapter is first created. Later rebuilds compare the fresh
     * count with it to decide whether the adapter must be set on the pager again.
     */
    private int contentSize;
    /**
     * Set false when the view is built and true in onDestroy. The posted server callback checks it
     * so that a late response does not touch views of a destroyed dialog.
     */
    private boolean isViewDestroy;

    //flag purchase
    private boolean checkButtonPurchase = false;
    /**
     * When true, the pager moves to page 1 at the end of onCreateView.
     */
    private boolean isToTranslatePage;

    private ProgressBar mProgressBar;

    /**
     * Notified by callPageDismissListener on dismiss and on the back key.
     */
    private InappPreviewListener listener;
    public InAppPreviewDialog(){

    }

    /**
     * Opens the dialog on the second page when the flag is true.
     */
    public InAppPreviewDialog(boolean isToTranslatePage){
        this.isToTranslatePage = isToTranslatePage;
    }

    /**
     * Stores the purchase flag and the pack given by the caller.
     */
    public InAppPreviewDialog(boolean value, KeyboardPack pack){
        checkButtonPurchase = value;
        mSelectedPack = pack;
    }

    public void setListener(InappPreviewListener listener) {
        this.listener = listener;
    }

    public void setShouldShowCancelPromoOfferButton(boolean shouldShowCancelPromoOfferButton) {
        this.shouldShowCancelPromoOfferButton = shouldShowCancelPromoOfferButton;
    }

    /**
     * The billing client is created here under the shared key, before onCreateView asks the same
     * key for the current subscription receipt.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BillingManager.getInstance().createBillingClient(getContext(),
                "billingClientSubscription");
        mBillingManager = BillingManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.d("purchase flow","onCreateView in app");
        // The window is made full size with a transparent background so the layout's own colored
        // backgrounds fill the screen.
        View rootView = inflater.inflate(R.layout.layout_inapp_preview, container);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_popup_transparent);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme);

        // Reset on every view creation, so a re-created view accepts server responses again.
        isViewDestroy = false;
        loadingIndicator = new PopupLoading(getContext());
        mCurrentContext = getContext();
        mCurrentActivity = this;
        mButtonTerm = (Button) rootView.findViewById(R.id.button_term);
        mButtonPrivacy = (Button) rootView.findViewById(R.id.button_privacy);
        mLayoutBottomButton = (ConstraintLayout) rootView.findViewById(R.id.layout_button_content);
        mButtonRestore = (ImageButton) rootView.findViewById(R.id.button_restore);
        mViewPagerContent = (ViewPager) rootView.findViewById(R.id.viewpager_content);
        mLayoutBackgroundYellow = (ConstraintLayout) rootView.findViewById(R.id.layout_background_yellow);
        mLayoutBackgroundPink = (ConstraintLayout) rootView.findViewById(R.id.layout_background_pink);
        mLayoutBackgroundGreen = (ConstraintLayout) rootView.findViewById(R.id.layout_background_green);

        mImageViewLogoTranslate = (ImageView) rootView.findViewById(R.id.image_logo_translate);
        mImageViewLogoVIP = (ImageView) rootView.findViewById(R.id.image_logo_vip);
        mImageViewLogoCrafter = (ImageView) rootView.findViewById(R.id.image_logo_crafter);

        mProgressBar = (ProgressBar) rootView.findViewById(com.facebook.R.id.progress_bar);
        mProgressBar.animate();


        ImageButton buttonClose = rootView.findViewById(R.id.button_close);
        buttonClose.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Each page change swaps the background and logo to match the selected category.
        mViewPagerContent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Log.d("inapp preview page", "page selected position: "+position);
                setContentBackgroundColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The type token keeps the element type for the preferences object reader. The same token
        // is reused when the fresh list is written back.
        Type  listType = new TypeToken<List<InAppPreviewItem>>(){}.getType();
        List<InAppPreviewItem> cache = (List<InAppPreviewItem>) AppPreferences.defaultPreferences(getContext()).getObject("KeyInAppPreviewItemsCache", listType);
        if (cache != null) {
            mInappItemList = cache;
        }

        Type  listCategoryItemType = new TypeToken<List<InappCategoryItem>>(){}.getType();
        List<InappCategoryItem> categoryCache = (List<InappCategoryItem>) AppPreferences.defaultPreferences(getContext()).getObject("KeyInAppCategoryItemsCache", listCategoryItemType);
        // Only a cached category list hides the spinner and renders pages at once. With no
        // category cache the pager stays empty until the server responds.
        if (categoryCache != null) {
            mProgressBar.setVisibility(View.GONE);
            mInappCategoryItemList = categoryCache;
            setupContentPage(true);
        }

        // The receipt of the current subscription, if any, is sent with the preview request so the
        // server can describe the offers for this user.
        mBillingManager.getAsyncSubscriptionPurchase("billingClientSubscription", new BillingManager.AsyncSubscriptionPurchasedListener() {
            @Override
            public void completed(String receiptJson) {
                StoreManager.getInstance(getContext()).postInAppPreviewDetail(mCurrentActivity, receiptJson,
                        "billingClientSubscription",
                        new StoreManager.APIManagerListener() {
                            @Override
                            public void onResult(final Object response) {
                                // The store callback may arrive off the main thread, so all view
                                // work is posted to the main looper.
                                Handler h = new Handler(Looper.getMainLooper());
                                h.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A response that arrives after onDestroy is dropped,
                                        // since the views it would update belong to a destroyed
                                        // dialog.
                                        if(isViewDestroy == true){
                                            return;
                                        }
                                        mProgressBar.setVisibility(View.GONE);
                                        // The response map carries the fresh item list under
                                        // "inapp" and the category list under "category".
                                        List<InAppPreviewItem> inapp = (List<InAppPreviewItem>) ((HashMap<String, Object>)response).get("inapp");
                                        List<InappCategoryItem> category = (List<InappCategoryItem>) ((HashMap<String, Object>)response).get("category");
                                        //Check if inapp list & category list has been updated
                                        //Without cached lists the content is always reloaded
                                        boolean shouldReloadContent = mInappItemList == null || mInappCategoryItemList == null;
                                        // Change detection runs only when both cached lists exist
                                        // to compare against.
                                        if (mInappItemList != null && mInappCategoryItemList != null) {
                                            //Start checking category list
                                            boolean shouldReloadCategoryList = false;
                                            // A different category count is enough to reload.
                                            // Otherwise each fresh category must find a cached one
                                            // with the same index and the same display order.
                                            if (mInappCategoryItemList.size() != category.size()) {
                                                shouldReloadCategoryList = true;
                                            } else {
                                                // For example, cached indexes 0, 1, 2 with orders 1,
                                                // 2, 3 against fresh indexes 0, 1, 2 where index 2
                                                // has order 1 fails on the third category and sets
                                                // the reload flag.
                                                for (int i = 0; i < category.size(); i++) {
                                                    InappCategoryItem categoryObject = category.get(i);
                                                    InappCategoryItem cache = null;
                                                    for (int j = 0; j < mInappCategoryItemList.size(); j++) {
                                                        if (categoryObject.getCategoryIndex() == mInappCategoryItemList.get(j).getCategoryIndex()) {
                                                            cache = mInappCategoryItemList.get(j);
                                                            break;
                                                        }
                                                    }
                                                    //case cache not found match in cached category item list or
                                                    //category object display order is different from cached category objects, reload the category
                                                    if (cache == null || categoryObject.getDisplayOrder() != cache.getDisplayOrder()) {
                                                        shouldReloadCategoryList = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            // Items are compared only when the counts match and
                                            // the categories are unchanged. A changed category
                                            // list reloads without checking items.
                                            if (mInappItemList.size() != inapp.size() || shouldReloadCategoryList) {
                                                shouldReloadContent = true;
                                            } else {
                                                for (int i = 0; i < inapp.size(); i++) {
                                                    InAppPreviewItem item = inapp.get(i);
                                                    InAppPreviewItem cache = null;
                                                    // Items are matched by item id with a linear search,
                                                    // so a fresh item whose id is absent from the cache
                                                    // forces a reload.
                                                    for (int j = 0; j < mInappItemList.size(); j++) {
                                                        if (item.getItemId() == mInappItemList.get(j).getItemId()) {
                                                            cache = mInappItemList.get(j);
                                                            break;
                                                        }
                                                    }
                                                    if (cache == null) {
                                                        shouldReloadContent = true;
                                                        break;
                                                    }
                                                    //These item types are compared by their display image URLs only
                                                    if (item.getItemType() == 3 || item.getItemType() == 4
                                                            || item.getItemType() == 7 || item.getItemType() == 9
                                                            || item.getItemType() == 11) {
                                                        if (!item.getDisplayImageURL().contentEquals(cache.getDisplayImageURL())
                                                                || !item.getIntroOfferDetail().getDisplayImageURL().
                                                                contentEquals(cache.getIntroOfferDetail().getDisplayImageURL())) {
                                                            shouldReloadContent = true;
                                                            break;
                                                        }
                                                    } else if ((item.getItemType() == 5 || item.getItemType() == 6)) {
                                                        if (!item.getTextTopLine().contentEquals(cache.getTextTopLine())
                                                                || !item.getFontNameTopLine().
                                                                contentEquals(cache.getFontNameTopLine())
                                                                || !item.getFontSizeTopLine().
                                                                contentEquals(cache.getFontSizeTopLine())
                                                                || !item.getTextColorTopLine().
                                                                contentEquals(cache.getTextColorTopLine())
                                                                || !item.getTextBottomLine().
                                                                contentEquals(cache.getTextBottomLine())
                                                                || !item.getFontNameBottomLine().
                                                                contentEquals(cache.getFontNameBottomLine())
                                                                || !item.getFontSizeBottomLine().
                                                                contentEquals(cache.getFontSizeBottomLine())
                                                                || !item.getTextColorBottomLine().
                                                                contentEquals(cache.getTextColorBottomLine())
                                                                || !item.getDisplayImageURL().
                                                                contentEquals(cache.getDisplayImageURL())
                                                                || !item.getProductId().
                                                                contentEquals(cache.getProductId())
                                                                || !item.isPassFreeTrialFlag() !=
                                                                cache.isPassFreeTrialFlag()
                                                                || !item.isAlreadyPurchasedIntroOffer()!=
                                                                cache.isAlreadyPurchasedIntroOffer()
                                                                || !item.getIntroOfferDetail().getTextTopLine()
                                                                .contentEquals(cache.getIntroOfferDetail().getTextTopLine())
                                                                || !item.getIntroOfferDetail().getFontNameTopLine()
                                                                .contentEquals(cache.getIntroOfferDetail().getFontNameTopLine())
                                                                || !item.getIntroOfferDetail().getFontSizeTopLine()
                                                                .contentEquals(cache.getIntroOfferDetail().getFontSizeTopLine())
                                                                || !item.getIntroOfferDetail().getTextColorTopLine()
                                                                .contentEquals(cache.getIntroOfferDetail().getTextColorTopLine())
                                                                || !item.getIntroOfferDetail().getTextBottomLine()
                                                                .contentEquals(cache.getIntroOfferDetail().getTextBottomLine())
                                                                || !item.getIntroOfferDetail().getFontNameBottomLine()
                                                                .contentEquals(cache.getIntroOfferDetail().getFontNameBottomLine())
                                                                || !item.getIntroOfferDetail().getFontSizeBottomLine()
                                                                .contentEquals(cache.getIntroOfferDetail().getFontSizeBottomLine())
                                                                || !item.getIntroOfferDetail().getTextColorBottomLine()
                                                                .contentEquals(cache.getIntroOfferDetail().getTextColorBottomLine())
                                                                || !item.getIntroOfferDetail().getDisplayImageURL()
                                                                .contentEquals(cache.getIntroOfferDetail().getDisplayImageURL())
                                                        ) {
                                                            shouldReloadContent = true;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                        // On reload the fresh lists replace the shown ones and are
                                        // written to preferences, so the next opening starts from
                                        // this data.
                                        if (shouldReloadContent == true) {
                                            mInappItemList = inapp;
                                            mInappCategoryItemList = category;
                                            AppPreferences.defaultPreferences(getContext())
                                                    .setObject("KeyInAppPreviewItemsCache", mInappItemList, listType);
                                            AppPreferences.defaultPreferences(getContext())
                                                    .setObject("KeyInAppCategoryItemsCache", mInappCategoryItemList, listCategoryItemType);
                                        }
                                        // Called on both paths. Without a reload it only refreshes
                                        // the subscription buttons of the existing pages.
                                        setupContentPage(shouldReloadContent);
                                        // Reapplies the background for the page that is actually
                                        // shown, since setupViewPagerContent resets it to page 0.
                                        updateContentBackgroundColor();
                                    }
                                });
                            }

                            @Override
                            public void onError(APIError error) {
                                Log.d("ddd","ddd");
                            }
                        });
            }
        });
        // Runs right after the cached pages, if any, were set up, and before the server response
        // arrives.
        if(isToTranslatePage){
            mViewPagerContent.setCurrentItem(1);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The posted bundle carries the purchased product id and the purchase JSON. Validation
        // then takes the logged-in or the not-logged-in route.
        final Observer observer = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                Bundle bundle = (Bundle) o;
                String productId = bundle.getString("productId");
                String detail = bundle.getString("originalJson");
                validateSubscriptionPurchased(productId, detail);
            }
        };
        ObservingService.defaultService().addObserver("purchase_subscription_success", observer);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window is sized again once the dialog is started, so it stays full screen after the
        // dialog window is shown.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back key notifies the listener when the key is released. Returning false leaves the
        // dialog's default back handling in place, so the dialog still closes.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    callPageDismissListener();
                }
                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked by the posted server callback in onCreateView.
        isViewDestroy = true;
    }

    /**
     * Notifies the listener whenever the dialog is dismissed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        callPageDismissListener();
    }

    /**
     * Safe to call without a listener. It is reached from dismiss, from the back key and through
     * the OK button of the congratulations dialog.
     */
    public void callPageDismissListener(){
        if (listener != null) {
            listener.inappPreviewDismiss();
        }
    }

    public static interface InappPreviewListener {
        void inappPreviewDismiss();
    }

    /**
     * Success and failure of a restore are handled the same way: hide the loader, refresh the
     * subscription buttons and broadcast a validation notice with true.
     */
    @Override
    public void restorePurchaseCompleted(List<String> mSubscriptionPurchasedList) {
        loadingIndicator.dismiss();
        if (mViewPagerAdapter != null) {
            mViewPagerAdapter.reloadButtonSubscriptionContent();
        }
        ObservingService.defaultService().postNotification("validate_subscription", true);
    }

    @Override
    public void restorePurchaseError(String errorMessage) {
        loadingIndicator.dismiss();
        if (mViewPagerAdapter != null) {
            mViewPagerAdapter.reloadButtonSubscriptionContent();
        }
        ObservingService.defaultService().postNotification("validate_subscription", true);
    }

    /**
     * Called by the pager adapter when a subscription button is tapped, with the offer that page
     * currently shows, which may be null.
     */
    @Override
    public void buttonSubscriptionPressed(String productId, OfferItemDetail activeOfferDetail) {
        startSubscriptionFlow(productId, activeOfferDetail);
    }

    /**
     * The cancel button of the promo offer simply closes the dialog, which also notifies the
     * listener.
     */
    @Override
    public void buttonCancelPromoPressed() {
        dismiss();
    }

    @Override
    public void startLoadingIndicator() {
        // The loader exists only once onCreateView has run, hence the null check.
        if (loadingIndicator != null) {
            loadingIndicator.showPopup();
        }
    }

    @Override
    public void stopLoadingIndicator() {
        if (loadingIndicator != null) {
            loadingIndicator.dismiss();
        }
    }

    /**
     * Groups mInappItemList by category index and keeps the list order inside each group. For
     * example, items a, b, c in categories 0, 1, 0 give {0: [a, c], 1: [b]}. The map is rebuilt
     * from scratch on every call and needs a non-null item list.
     */
    private void updatePreviewCategoryItem() {
        mPreviewCategoryItems = new HashMap<Integer, ArrayList>(0);
        for (InAppPreviewItem item : mInappItemList) {
            if (mPreviewCategoryItems.containsKey(item.getCategoryIndex())) {
                ArrayList<InAppPreviewItem> items = mPreviewCategoryItems.get(item.getCategoryIndex());
                if (items != null) {
                    items.add(item);
                } else {
                    items = new ArrayList<InAppPreviewItem>(0);
                    items.add(item);
                }
            } else {
                ArrayList<InAppPreviewItem> items = new ArrayList<InAppPreviewItem>(0);
                items.add(item);
                mPreviewCategoryItems.put(item.getCategoryIndex(), items);
            }
        }

        Log.d("inapp item", "item");
    }

    /**
     * The position indexes mInappCategoryItemList directly. Category index 0 shows the yellow
     * background with the translate logo, 1 the pink background with the VIP logo, and any other
     * index the green background with the crafter logo. For example, position 2 holding category
     * index 4 shows green.
     */
    private void setContentBackgroundColor(int position) {
        if (mInappCategoryItemList != null && mInappCategoryItemList.size() > 0) {
            InappCategoryItem item = mInappCategoryItemList.get(position);
            if (item.getCategoryIndex() == 0) {
                mLayoutBackgroundYellow.setVisibility(View.VISIBLE);
                mLayoutBackgroundPink.setVisibility(View.GONE);
                mLayoutBackgroundGreen.setVisibility(View.GONE);

                mImageViewLogoTranslate.setVisibility(View.VISIBLE);
                mImageViewLogoVIP.setVisibility(View.GONE);
                mImageViewLogoCrafter.setVisibility(View.GONE);

            } else if (item.getCategoryIndex() == 1) {
                mLayoutBackgroundPink.setVisibility(View.VISIBLE);
                mLayoutBackgroundYellow.setVisibility(View.GONE);
                mLayoutBackgroundGreen.setVisibility(View.GONE);

                mImageViewLogoVIP.setVisibility(View.VISIBLE);
                mImageViewLogoTranslate.setVisibility(View.GONE);
                mImageViewLogoCrafter.setVisibility(View.GONE);

            } else {
                mLayoutBackgroundGreen.setVisibility(View.VISIBLE);
                mLayoutBackgroundYellow.setVisibility(View.GONE);
                mLayoutBackgroundPink.setVisibility(View.GONE);

                mImageViewLogoCrafter.setVisibility(View.VISIBLE);
                mImageViewLogoTranslate.setVisibility(View.GONE);
                mImageViewLogoVIP.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the same three-way choice for the current page, but index 0 or 1 is used only when
     * the category list and the page fragment at that position agree. If the list says 1 while the
     * fragment still holds 0, the green layout is shown. It expects the adapter to exist, as it
     * does after setupContentPage.
     */
    private void updateContentBackgroundColor() {
        if (mInappCategoryItemList != null && mInappCategoryItemList.size() > 0) {
            int position = mViewPagerContent.getCurrentItem();
            InappCategoryItem item = mInappCategoryItemList.get(position);
            InAppItemCategoryFragment inAppItemCategoryFragment = (InAppItemCategoryFragment) mViewPagerAdapter.getFragmentList().get(position);
            if (item.getCategoryIndex() == 0
                    && inAppItemCategoryFragment.getCategoryIndex() == 0) {
                mLayoutBackgroundYellow.setVisibility(View.VISIBLE);
                mLayoutBackgroundPink.setVisibility(View.GONE);
                mLayoutBackgroundGreen.setVisibility(View.GONE);

                mImageViewLogoTranslate.setVisibility(View.VISIBLE);
                mImageViewLogoVIP.setVisibility(View.GONE);
                mImageViewLogoCrafter.setVisibility(View.GONE);

            } else if (item.getCategoryIndex() == 1
                    &&inAppItemCategoryFragment.getCategoryIndex() == 1) {
                mLayoutBackgroundPink.setVisibility(View.VISIBLE);
                mLayoutBackgroundYellow.setVisibility(View.GONE);
                mLayoutBackgroundGreen.setVisibility(View.GONE);

                mImageViewLogoVIP.setVisibility(View.VISIBLE);
                mImageViewLogoTranslate.setVisibility(View.GONE);
                mImageViewLogoCrafter.setVisibility(View.GONE);

            } else {
                mLayoutBackgroundGreen.setVisibility(View.VISIBLE);
                mLayoutBackgroundYellow.setVisibility(View.GONE);
                mLayoutBackgroundPink.setVisibility(View.GONE);

                mImageViewLogoCrafter.setVisibility(View.VISIBLE);
                mImageViewLogoTranslate.setVisibility(View.GONE);
                mImageViewLogoVIP.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Regroups the items, then rebuilds the pager or only refreshes its buttons. It runs once for
     * the cache and again for the server response, so the click listeners below are simply
     * reinstalled each time.
     */
    private void setupContentPage(boolean shouldReloadViewPagerContent) {
        updatePreviewCategoryItem();
        if (shouldReloadViewPagerContent == true) {
            setupViewPagerContent();
        } else {
            if (mViewPagerAdapter != null) {
                mViewPagerAdapter.reloadButtonSubscriptionContent();
            }
        }
        //set underline text button term and privacy
        mButtonTerm.setPaintFlags(mButtonTerm.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        mButtonPrivacy.setPaintFlags(mButtonPrivacy.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mButtonTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.term_condition_url)));
                startActivity(browserIntent);
            }
        });

        mButtonPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_url)));
                startActivity(browserIntent);
            }
        });

        // Unspecified specs let the bottom button layout measure its natural size with no limit
        // from the parent.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mLayoutBottomButton.measure(widthSpec, heightSpec);

        Utils.dpToPixel(getContext(), 115);

        // A logged-in user restores through the account and a purchase query, with the loader
        // shown until the restore callbacks dismiss it. The other path restores without login and
        // shows no loader here.
        mButtonRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //restore subscription here
                //check logged in first
                if (Setting.isUserLoggedIn()) {
                    loadingIndicator.showPopup();
                    mBillingManager.restorePurchased(getContext(), InAppPreviewDialog.this, "billingClientSubscription");
                    mBillingManager.queryPurchases(getActivity(), "billingClientSubscription");
                } else {
                    mBillingManager.restorePurchasedNotLogin(getContext(), InAppPreviewDialog.this, "billingClientSubscription");
                }

            }
        });
    }

    /**
     * An existing adapter gets the new data in place. It is set on the pager again only when the
     * category count differs from the one recorded at creation, for example 3 recorded against 4
     * fresh categories. A new adapter uses the child fragment manager, so its pages live inside
     * this dialog.
     */
    private void setupViewPagerContent() {
        if (mViewPagerAdapter != null) {
            mViewPagerAdapter.setPreviewCategoryItems(mPreviewCategoryItems);
            mViewPagerAdapter.setInappCategoryItems(mInappCategoryItemList);
            mViewPagerAdapter.setShouldShowCancelPromoOfferButton(shouldShowCancelPromoOfferButton);
            if (contentSize != mInappCategoryItemList.size()) {
                mViewPagerContent.setAdapter(mViewPagerAdapter);
            }
            mViewPagerAdapter.notifyDataSetChanged();
        } else {
            mViewPagerAdapter = new InAppPreviewPagerAdapter(getContext(),
                    getChildFragmentManager(), mPreviewCategoryItems);
            mViewPagerAdapter.setInappCategoryItems(mInappCategoryItemList);
            contentSize = mInappCategoryItemList.size();
            mViewPagerAdapter.setShouldShowCancelPromoOfferButton(shouldShowCancelPromoOfferButton);

            // Page button events, such as subscribe or cancel promo, come back to this dialog
            // through the adapter's listener field.
            mViewPagerAdapter.listener = this;
            mViewPagerContent.setAdapter(mViewPagerAdapter);
            int pageMargin = mCurrentContext.getResources().getDimensionPixelOffset(R.dimen.inapp_category_margin);
            mViewPagerContent.setPageMargin(pageMargin);
        }
        // Always resets the background to page 0. updateContentBackgroundColor corrects it
        // afterwards when another page is shown.
        setContentBackgroundColor(0);
    }

    private void startLoginActivity(String productId) {
        startLoginActivity(productId, null);
    }

    /**
     * Request code 20 is the one onActivityResult checks. The offer travels as a parcelable extra
     * and is read back from the result to resume the purchase.
     */
    private void startLoginActivity(String productId, OfferItemDetail offerItemDetail) {
        Intent loginIntent = new Intent(getContext(), MainLoginActivity.class);
        loginIntent.putExtra("productId", productId);
        if (offerItemDetail != null) {
            loginIntent.putExtra("offer", offerItemDetail);
        }
        startActivityForResult(loginIntent, 20);
    }

    /**
     * Without login, a cached active subscription turns the purchase into a change from its old
     * product, with no offer id. Otherwise a new purchase starts with the offer id when one is
     * given. A logged-in user is validated with the server first, with no purchase JSON.
     */
    private void startSubscriptionFlow(final String productId, OfferItemDetail activeOfferDetail) {
        if (!Setting.isUserLoggedIn()) {
            SubscriptionDetail cache = StoreManager.getUserSubscriptionDetail();
            if (cache != null && cache.isSubscriptionActive()) {
                String oldSkuId = cache.getSubscriptionProductId();
                mBillingManager.startPurchaseFlow(getActivity(), productId, "subs", oldSkuId, "billingClientSubscription");
            } else {
                String offerId = activeOfferDetail != null ? activeOfferDetail.getOfferId() : null;
                mBillingManager.startPurchaseFlow(getActivity(), productId, "subs", null, "billingClientSubscription", offerId);
            }
        } else {
            validateSubscriptionPurchased(productId, null, activeOfferDetail);
        }
    }

    /**
     * Entry point for the purchase success notice, routed by login state.
     */
    private void validateSubscriptionPurchased(final String productId, String detail) {
        if (Setting.isUserLoggedIn()) {
            validateSubscriptionPurchased(productId, detail, null);
        } else {
            validateSubscriptionPurchasedNotLogin(productId, detail);
        }
    }

    /**
     * The purchase JSON is read as a list of maps and only its first entry is used. For example,
     * [{"acknowledged":false,"purchaseToken":"t"}] yields false and token t. With no detail, or
     * with a list that fails to parse or is empty, the defaults stay: acknowledged true and no
     * token, so nothing is acknowledged later.
     */
    private void validateSubscriptionPurchased(final String productId, String detail, OfferItemDetail activeOfferDetail) {
        String offerId = activeOfferDetail != null? activeOfferDetail.getOfferId() : null;
        //Validate subscription
        boolean isAlreadyAcknowledged = true;
        String subscriptionPurchaseToken = null;
        if (detail == null) {
            // A missing purchase is sent to the server as an empty JSON array.
            detail = "[]";
        } else {

            try {
                Type listMapType = new TypeToken<List<Map>>() {}.getType();
                Gson gson = new Gson();
                List<Map> detailList = gson.fromJson(detail, listMapType);
                Map<String, Object> purchasedDetail = detailList.get(0);
                if (purchasedDetail.containsKey("acknowledged")) {
                    isAlreadyAcknowledged = (boolean) purchasedDetail.get("acknowledged");
                    if (!isAlreadyAcknowledged) {
                        subscriptionPurchaseToken = (String) purchasedDetail.get("purchaseToken");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        loadingIndicator.showPopup();
        // The anonymous callback can only capture effectively final values, hence these copies.
        final boolean finalIsAlreadyAcknowledged = isAlreadyAcknowledged;
        final String finalSubscriptionPurchaseToken = subscriptionPurchaseToken;
        final String activeOfferId = offerId;
        StoreManager.getInstance(getContext()).validateSubscription(detail, new StoreManager.APIManagerListener() {

            @Override
            public void onResult(final Object response) {
                loadingIndicator.dismiss();
                Map<String, Object> data = (Map<String, Object>) response;
                // The response must carry these three keys as booleans, since the casts unbox them
                // directly.
                boolean isActive = (boolean)data.get("isSubscriptionActive");
                boolean isCanSubscribe = (boolean)data.get("isCanSubscribe");
                boolean isStatusChanged = (boolean) data.get("isStatusChanged");
                //Acknowledge the transaction if it is not already acknowledged
                if (isActive == true && finalIsAlreadyAcknowledged == false) {
                    mBillingManager.startAcknowledgedTransaction(finalSubscriptionPurchaseToken, "billingClientSubscription");
                }

                // The next step is decided from the stored user profile rather than from the
                // response flags.
                SubscriptionDetail subscriptionDetail = Setting.getUserProfile().getSubscriptionDetail();
                if (subscriptionDetail != null) {
                    if (subscriptionDetail.isSubscriptionActive()) {
                        //Products ending in ".subscription10" or ".subscription9" are matched against the 'com.veldaro.free.' prefix
                        String packageName = mCurrentContext.getPackageName() + ".";
                        if (subscriptionDetail.getSubscriptionProductId().endsWith(".subscription10")
                                || subscriptionDetail.getSubscriptionProductId().endsWith(".subscription9")) {
                            // For example, "com.veldaro.free.subscription9" matches this
                            // fixed prefix even when the running app's package name differs.
                            packageName = "com.veldaro.free.";
                        }
                        // A different product under the package prefix starts an upgrade or
                        // downgrade from the old product. For example, with package "pkg", current
                        // "pkg.sub1" and pressed "pkg.sub2", the change flow starts. The same
                        // product, or one outside the prefix, counts as already subscribed.
                        if (!subscriptionDetail.getSubscriptionProductId().equals(productId)
                                && subscriptionDetail.getSubscriptionProductId().contains(packageName)) {
                            //upgrade or downgrade
                            String oldSkuId = subscriptionDetail.getSubscriptionProductId();
                            mBillingManager.startPurchaseFlow(getActivity(), productId, "subs", oldSkuId, "billingClientSubscription");

                        } else {
                            if (mViewPagerAdapter != null) {
                                mViewPagerAdapter.reloadButtonSubscriptionContent();
                            }
                            // Once the subscription is confirmed, packs that fall outside the
                            // subscription package are removed.
                            StoreManager.getInstance(mCurrentContext).removeNotInPackageSubscriptionDownloadedPack(mCurrentContext);
                            // Showing the dialog can throw once the fragment state is saved, so a
                            // failure is only logged.
                            try {
                                InAppCongratDialog inAppCongratDialog = new InAppCongratDialog();
                                inAppCongratDialog.setListener(InAppPreviewDialog.this);
                                inAppCongratDialog.show(getChildFragmentManager(), InAppCongratDialog.TAG);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // An inactive subscription starts a new purchase only when the server
                        // allows it. Otherwise the server's message is shown when present.
                        if (isCanSubscribe) {
                            mBillingManager.startPurchaseFlow(getActivity(), productId, "subs", null, "billingClientSubscription", activeOfferId);
                        } else {
                            if (data.containsKey("canSubscribeMessage")) {
                                showCanSubscribeMessage(data.get("canSubscribeMessage").toString());
                            }
                        }
                    }
                    // Broadcast only when the profile holds a subscription, carrying whether the
                    // server reports a status change.
                    ObservingService.defaultService().postNotification("validate_subscription", isStatusChanged);
                } else {
                    if (isCanSubscribe) {
                        mBillingManager.startPurchaseFlow(getActivity(), productId, "subs", null, "billingClientSubscription", activeOfferId);
                    } else {
                        if (data.containsKey("canSubscribeMessage")) {
                            showCanSubscribeMessage(data.get("canSubscribeMessage").toString());
                        }
                    }
                }
                // Cleared on both result and error, so the billing manager can accept the next
                // purchase validation.
                BillingManager.getInstance().setIsValidatingPurchase(false);

            }

            @Override
            public void onError(APIError error) {
                loadingIndicator.dismiss();
                BillingManager.getInstance().setIsValidatingPurchase(false);
                Utils.showDialog(getContext(), error.getErrorTitle(), error.getErrorDescription(), error.getErrorButtonTitle());
            }
        });
    }

    /**
     * Same parsing as the logged-in variant, but the server returns a SubscriptionDetail. Any
     * result refreshes the buttons, shows the congratulations dialog and broadcasts true.
     */
    private void validateSubscriptionPurchasedNotLogin(final String productId, String detail) {
        boolean isAlreadyAcknowledged = true;
        String subscriptionPurchaseToken = null;
        if (detail == null) {
            detail = "[]";
        } else {

            try {
                Type listMapType = new TypeToken<List<Map>>() {}.getType();
                Gson gson = new Gson();
                List<Map> detailList = gson.fromJson(detail, listMapType);
                Map<String, Object> purchasedDetail = detailList.get(0);
                if (purchasedDetail.containsKey("acknowledged")) {
                    isAlreadyAcknowledged = (boolean) purchasedDetail.get("acknowledged");
                    if (!isAlreadyAcknowledged) {
                        subscriptionPurchaseToken = (String) purchasedDetail.get("purchaseToken");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        loadingIndicator.showPopup();
        final boolean finalIsAlreadyAcknowledged = isAlreadyAcknowledged;
        final String finalSubscriptionPurchaseToken = subscriptionPurchaseToken;
        StoreManager.getInstance(getContext()).validateSubscriptionNotLogin(detail, new StoreManager.APIManagerListener() {

            @Override
            public void onResult(final Object response) {
                loadingIndicator.dismiss();

                SubscriptionDetail subscriptionDetail = (SubscriptionDetail) response;
                //Acknowledge the transaction if it is not already acknowledged
                if (subscriptionDetail.isSubscriptionActive() && finalIsAlreadyAcknowledged == false) {
                    mBillingManager.startAcknowledgedTransaction(finalSubscriptionPurchaseToken, "billingClientSubscription");
                }
                if (mViewPagerAdapter != null) {
                    mViewPagerAdapter.reloadButtonSubscriptionContent();
                }
                try {
                    InAppCongratDialog inAppCongratDialog = new InAppCongratDialog();
                    inAppCongratDialog.setListener(InAppPreviewDialog.this);
                    inAppCongratDialog.show(getChildFragmentManager(), InAppCongratDialog.TAG);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                ObservingService.defaultService().postNotification("validate_subscription", true);
                BillingManager.getInstance().setIsValidatingPurchase(false);
            }

            @Override
            public void onError(APIError error) {
                loadingIndicator.dismiss();
                BillingManager.getInstance().setIsValidatingPurchase(false);
                Utils.showDialog(getContext(), error.getErrorTitle(), error.getErrorDescription(), error.getErrorButtonTitle());
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Releases the client created in onCreate under the same key.
        super.onDestroyView();
        //Release the resource
        mBillingManager.destroy("billingClientSubscription");
    }

    @Override
    public BillingManager getBillingManager() {
        return mBillingManager;
    }

    /**
     * The server message is expected as JSON with "title", "message" and "button". Any parse error
     * or missing key resets all three to the defaults. For example, {"title":"A","message":"B"}
     * fails at "button", so the dialog shows only default texts and never mixes them.
     */
    private void showCanSubscribeMessage(String message) {
        String title = getString(R.string.default_error_dialog_title);
        String description = getString(R.string.default_error_dialog_message);
        String button = getString(R.string.default_error_dialog_button);
        try {
            JSONObject jsonObject = new JSONObject(message);

            title = jsonObject.getString("title");
            description = jsonObject.getString("message");
            button = jsonObject.getString("button");
        } catch (Exception e) {
            title = getString(R.string.default_error_dialog_title);
            description = getString(R.string.default_error_dialog_message);
            button = getString(R.string.default_error_dialog_button);
        }
        Utils.showDialog(mCurrentContext, title, description, button);
    }

    @Override
    public void congratDialogButtonOKClicked() {
        // Closing the dialog also notifies the listener, and the broadcast asks the store to
        // reload.
        dismiss();
        ObservingService.defaultService().postNotification("observing_reload_store", null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful login returns the product and offer it was started with, so the
        // subscription flow resumes with the same choice.
        if (requestCode == 20) {
            if (resultCode == Activity.RESULT_OK) {
                String productId = data.getStringExtra("productId");
                OfferItemDetail offerItemDetail = data.getParcelableExtra("offer");
                startSubscriptionFlow(productId, offerItemDetail);
            }
        }
    }
}
