package com.veldaro.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.veldaro.adapter.InAppItemDataAdapter;
import com.veldaro.helper.CustomTypefaceSpan;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.APIError;
import com.veldaro.object.InAppItemDetail;
import com.veldaro.object.InAppPreviewItem;
import com.veldaro.object.OfferItemDetail;
import com.veldaro.object.SubscriptionDetail;
import com.veldaro.object.UserProfile;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;
import com.veldaro.services.ObservingService;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class InAppItemCategoryFragment extends Fragment implements InAppItemDataAdapter.InAppPreviewListener {

    /**
     * Host callback for subscription presses, cancel-promo presses and the loading indicator; the
     * click handlers and the cancel flow call it directly, so it must be assigned before any
     * button can be tapped.
     */
    public InAppCategoryListener listener;

    /**
     * Outer containers of the two subscription buttons; buttonAnimation scales these when the
     * adapter reports a tap on the list content.
     */
    private ConstraintLayout layoutButtonTop;
    private ConstraintLayout layoutButtonBottom;
    /**
     * Text containers laid over the top, bottom and coupon buttons; showCouponButton shows or
     * hides them together with their buttons, so the two text lines never float without a button
     * beneath them.
     */
    private ConstraintLayout layoutButtonTopContent;
    private ConstraintLayout layoutButtonBottomContent;
    private ConstraintLayout layoutButtonCouponContent;
    private RecyclerView mRecyclerViewContent;
    private InAppItemDataAdapter mDataAdapter;
    private ProgressBar mProgressButtonTop;
    private ProgressBar mProgressButtonBottom;
    private ImageView mImageButtonBackground;
    private Button mButtonTop;
    private Button mButtonBottom;
    private ImageView mImageViewBadgeTop;
    private TextView mTextViewBadgeTop;
    private ImageView mImageViewBadgeBottom;
    private TextView mTextViewBadgeBottom;
    private ImageView mImageViewBadgeCoupon;
    private TextView mTextViewBadgeCoupon;
    private LinearLayout mlinearLayoutSubscription;
    private LinearLayout mlinearLayoutSubscriptionCoupon;
    private Button mButtonCoupon;

    /**
     * Two-line labels for each button: the "LineTop" view takes the large first line and
     * "LineBottom" the second, whether the text comes from parsed HTML or from a subscribed label.
     */
    private AppCompatTextView textViewButtonTopLineTop;
    private AppCompatTextView textViewButtonTopLineBottom;
    private AppCompatTextView textViewButtonBottomLineTop;
    private AppCompatTextView textViewButtonBottomLineBottom;
    private AppCompatTextView textViewButtonCouponLineTop;
    private AppCompatTextView textViewButtonCouponLineBottom;
    /**
     * Link under the coupon button that either offers to cancel a ".ais." subscription (clickable,
     * underlined) or reports that cancelling succeeded (not clickable).
     */
    private AppCompatTextView textViewButtonCancelSubscription;

    private Map<String,Object> mButtonDetailCoupon;

    private View mRootView;
    /**
     * Per-button state rebuilt by every updatePreviewItem pass from the item of type 6 (bottom)
     * and type 5 (top): product id, display lines, active promo offer, intro tag and the cancel
     * flag. Both stay null until such an item is seen; updateButtonSubscriptionText dereferences
     * both whenever a subscription is active, so a list used with an active subscription must hold
     * one item of each type.
     */
    private InAppPreviewItem buttonBottomDetail;
    private InAppPreviewItem buttonTopDetail;
    /**
     * While true, every onResume of page 0 plays the short sample scroll that hints the list can
     * move.
     */
    private boolean shouldSampleScrollAnimation = true;

    /**
     * Accent colors for the cancel-subscription text, picked by mCategoryIndex 0, 1 and 2
     * respectively.
     */
    private static int TextColorYellow = Color.argb(255,226,146,75);
    private static int TextColorPink = Color.argb(255,237,132,171);
    private static int TextColorGreen = Color.argb(255,140,180,58);

    /**
     * When true, a yearly-product button whose partner button carries an active promo offer is
     * redrawn as a "cancel promo" button by setButtonTopHtml or setButtonBottomHtml.
     */
    private boolean shouldShowCancelPromoOfferButton = false;

    /**
     * Takes effect only on the next redraw of the buttons, for example through
     * updateButtonSubscriptionText or reloadButtonSubscription.
     */
    public void setShouldShowCancelPromoOfferButton(boolean shouldShowCancelPromoOfferButton) {
        this.shouldShowCancelPromoOfferButton = shouldShowCancelPromoOfferButton;
    }

    /**
     * Full item list for this page as given by the caller; mPreviewItems and both button details
     * are derived from it on each updatePreviewItem call.
     */
    ArrayList<InAppPreviewItem> mInappItemList;
    /**
     * Position of this page; only page 0 plays the sample scroll in onResume.
     */
    int mPageIndex;
    /**
     * Context given to the constructor, used for drawables, strings, fonts and dp conversion; it
     * is available even before the fragment is attached, unlike getContext().
     */
    Context mCurrentContext;
    /**
     * Category selector: 0 gives the yellow background and the subscription3/4/6/8 suffix groups,
     * 1 the pink background and subscription1/2/5/7, any other value the green background and
     * subscription9/10.
     */
    private int mCategoryIndex;

    public ArrayList<InAppPreviewItem> getInappItemList() {
        return mInappItemList;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public int getCategoryIndex() {
        return mCategoryIndex;
    }

    /**
     * Changing the index alone redraws nothing; backgrounds, colors and the suffix rules follow it
     * on the next updatePreviewItem and updateButtonSubscriptionText.
     */
    public void setCategoryIndex(int mCategoryIndex) {
        this.mCategoryIndex = mCategoryIndex;
    }

    /**
     * Replaces the source list, rebuilds preview items and button details, then hands the fresh
     * mPreviewItems list to the adapter; updatePreviewItem creates a new list object each time, so
     * the adapter must be given it again as done here. mDataAdapter exists only after
     * onCreateView.
     */
    public void setInappItemList(ArrayList<InAppPreviewItem> itemList) {
        mInappItemList = itemList;

        // Also re-registers both button click listeners, so the clicks use the product ids and
        // offers of the new list.
        updatePreviewItem();

        mDataAdapter.setItemsList(mPreviewItems);
        mDataAdapter.notifyDataSetChanged();
    }

    /**
     * List actually shown by the RecyclerView: only items of types 3, 4, 10 and 11 enter it, and
     * one entry is then dropped when the first item is of type 11.
     */
    ArrayList<InAppPreviewItem> mPreviewItems;

    /**
     * Keeps the list, page index, category index and context for use in onCreateView; no views
     * exist yet, so nothing is built here.
     */
    public InAppItemCategoryFragment(Context context, ArrayList<InAppPreviewItem> itemList,int index,int categoryIndex) {

        mInappItemList = itemList;
        mPageIndex = index;
        mCategoryIndex = categoryIndex;
        mCurrentContext = context;

        Observer observer = new Observer() {
            @Override
            public void update(Observable o, Object arg) {

            }
        };

        // Registers with the shared ObservingService under the "getProductDetailCompleted" key;
        // the observer's update body does nothing on a notification.
        ObservingService.defaultService().addObserver("getProductDetailCompleted",observer);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container, as Fragment.onCreateView expects; mRootView
        // is kept because updatePreviewItem sets its background on every rebuild.
        mRootView = inflater.inflate(R.layout.fragment_inapp_category, container, false);

        mRecyclerViewContent = (RecyclerView) mRootView.findViewById(R.id.recycler_content);
        mButtonTop = (Button) mRootView.findViewById(R.id.button_top);
        mButtonBottom = (Button) mRootView.findViewById(R.id.button_bottom);
        mImageViewBadgeTop = (ImageView) mRootView.findViewById(R.id.image_view_badge_top);
        mTextViewBadgeTop = (TextView) mRootView.findViewById(R.id.textview_badge_top);
        mImageViewBadgeBottom = (ImageView) mRootView.findViewById(R.id.image_view_badge_bottom);
        mTextViewBadgeBottom = (TextView) mRootView.findViewById(R.id.textview_badge_bottom);
        mlinearLayoutSubscription = (LinearLayout) mRootView.findViewById(R.id.linearLayoutSubscription);
        mlinearLayoutSubscriptionCoupon = (LinearLayout) mRootView.findViewById(R.id.linearLayoutSubscriptionCoupon);
        mButtonCoupon = (Button) mRootView.findViewById(R.id.button_coupon);
        mTextViewBadgeCoupon = (TextView) mRootView.findViewById(R.id.textview_badge_coupon);
        layoutButtonTopContent = mRootView.findViewById(R.id.button_top_content);
        textViewButtonTopLineTop = mRootView.findViewById(R.id.button_top_content_top_line);
        textViewButtonTopLineBottom = mRootView.findViewById(R.id.button_top_content_bottom_line);
        layoutButtonBottomContent = mRootView.findViewById(R.id.button_bottom_content);
        textViewButtonBottomLineTop = mRootView.findViewById(R.id.button_bottom_content_top_line);
        textViewButtonBottomLineBottom = mRootView.findViewById(R.id.button_bottom_content_bottom_line);
        layoutButtonCouponContent = mRootView.findViewById(R.id.button_coupon_content);
        textViewButtonCouponLineTop = mRootView.findViewById(R.id.button_coupon_content_top_line);
        textViewButtonCouponLineBottom = mRootView.findViewById(R.id.button_coupon_content_bottom_line);
        textViewButtonCancelSubscription = mRootView.findViewById(R.id.textview_cancel_subscription);

        layoutButtonTop = mRootView.findViewById(R.id.layout_button_top);
        layoutButtonBottom = mRootView.findViewById(R.id.layout_button_bottom);
        mImageButtonBackground = mRootView.findViewById(R.id.image_button_background);

        // Spinner shown over the top button until updatePreviewItem meets its first item and hides
        // it; with an empty item list it stays visible.
        mProgressButtonTop = (ProgressBar) mRootView.findViewById(R.id.progress_bar_button_top);
        mProgressButtonTop.setVisibility(View.VISIBLE);
        mProgressButtonTop.animate();

        // The coupon button starts hidden; updateButtonSubscriptionText shows it only for coupon
        // or ".ais." subscriptions.
        mButtonCoupon.setVisibility(View.GONE);

        // Must run before the adapter is built, because it creates mPreviewItems and the two
        // button details; mRootView is already set here, so the category background is applied
        // too.
        updatePreviewItem();

        // A grid with span count 1 lays the preview items out as a single column.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);

        mRecyclerViewContent.setLayoutManager(gridLayoutManager);

        mDataAdapter = new InAppItemDataAdapter(getContext(), mPreviewItems, this);

        mRecyclerViewContent.setAdapter(mDataAdapter);
        // Forwards scroll state to the adapter: dragging and settling call onScrolled, reaching
        // idle calls onScrollEnded, so the adapter can react to the start and end of a scroll
        // rather than to each pixel moved.
        mRecyclerViewContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    mDataAdapter.onScrolled(recyclerView);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mDataAdapter.onScrollEnded(recyclerView);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Runs after updatePreviewItem because it reads buttonTopDetail and buttonBottomDetail to
        // draw the button text and backgrounds.
        updateButtonSubscriptionText();

        // Press feedback only: alpha drops on touch down and returns to 1.0 on up or cancel; the
        // top button dims to 0.90 and the bottom one to 0.85.
        mButtonTop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch(action)
                {
                    case MotionEvent.ACTION_DOWN:

                        v.setAlpha(0.90f);

                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:

                        v.setAlpha(1.00f);

                        break;
                }

                // Returning false leaves the event unconsumed, so the button still receives it and
                // the click listener set in updatePreviewItem fires.
                return false;
            }
        });

        mButtonBottom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch(action)
                {
                    case MotionEvent.ACTION_DOWN:

                        v.setAlpha(0.85f);

                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:

                        v.setAlpha(1.00f);

                        break;
                }

                return false;
            }
        });

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds all rows on return, so rows reflect state that may have changed while the page
        // was hidden.
        if(mDataAdapter != null)
        {
            mDataAdapter.notifyDataSetChanged();
        }

        // On the first page, plays a sample scroll: after 700ms it scrolls toward item min(size,
        // 8), then 500ms later back to item 0. Example: with 12 preview items it scrolls to
        // position 8 and returns; with 3 items it scrolls to position 3.
        if(mPageIndex == 0 && shouldSampleScrollAnimation)
        {
            int sampleScrollCount = mPreviewItems.size() < 8 ? mPreviewItems.size() : 8;
            Handler handler = new Handler(Looper.getMainLooper());

            // Copied into a local that is never reassigned so the anonymous Runnable can capture
            // it.
            int finalRunIndex = sampleScrollCount;

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    mRecyclerViewContent.getLayoutManager().smoothScrollToPosition(mRecyclerViewContent,
                            new RecyclerView.State(),finalRunIndex);

                    // Nested on the same main-thread handler so the return to the top starts only
                    // after the first scroll has been scheduled, 1200ms after resume in total.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerViewContent.getLayoutManager().smoothScrollToPosition(mRecyclerViewContent,
                                    new RecyclerView.State(),0);
                        }
                    },500);

                }
            }, 700);
        }
    }

    /**
     * Rebuilds everything derived from mInappItemList: the page background, mPreviewItems and both
     * button details with their click handlers. For each item it fetches the price map, chooses
     * which detail (plain, intro offer, active promo offer or passed-intro text) supplies the
     * button text, then dispatches on item type. After the loop a leading type 11 entry is
     * trimmed. Callers must pass a list whose package and class items leave mPreviewItems
     * non-empty, since the trim step reads item 0.
     */
    private void updatePreviewItem()
    {
        // mRootView is null before onCreateView, so the background is set only once a view exists;
        // the constructor-time list is still processed.
        if(mRootView != null)
        {
            if(mCategoryIndex == 0)
            {
                mRootView.setBackground(mCurrentContext.getDrawable(R.drawable.inapp_category_shadow_yellow));
            }
            else if(mCategoryIndex == 1)
            {
                mRootView.setBackground(mCurrentContext.getDrawable(R.drawable.inapp_category_shadow_pink));
            }
            else
            {
                mRootView.setBackground(mCurrentContext.getDrawable(R.drawable.inapp_category_shadow_green));
            }
        }

        // A fresh list each call; callers that keep the old reference, such as the adapter, see
        // the new items only after setItemsList.
        mPreviewItems = new ArrayList<InAppPreviewItem>(0);

        // Holds the active promo offer of the last item that has one; after the loop it decides
        // which of the first two preview items is removed.
        OfferItemDetail lastPromoOfferDetail = null;

        for(InAppPreviewItem each : mInappItemList)
        {
            // Price map for this product from StoreManager, keyed by product id; it may be null
            // when no price is known, in which case buildDisplayButtonHtml fills every price token
            // with " - ".
            HashMap<String, Object> itemPrice = (HashMap) StoreManager.getInstance(getContext()).getAllItemPrice().get(each.getProductId());

            InAppItemDetail itemDetail;

            // Hides the spinner as soon as the first item is processed; later passes set GONE
            // again, which has no further effect.
            if(mProgressButtonTop != null)
            {
                mProgressButtonTop.setVisibility(View.GONE);
            }

            itemDetail = new InAppItemDetail(each);

            // True only for a visible type 5 or type 6 item with a product id whose intro detail
            // has a non-empty top line; any other type, such as 8, gives false.
            boolean shouldShowIntroOffer = (each.getShowItem() && each.getProductId() != null &&
                    (each.getItemType() == 5 || each.getItemType() == 6)
            && !each.getIntroOfferDetail().getTextTopLine().contentEquals("")) ? true : false;

            // True when the product id carries a monthly suffix (see isMonthSubscription) and the
            // user has already bought the intro offer or passed the free trial. Example:
            // "x.subscription5" with isAlreadyPurchasedIntroOffer true gives true;
            // "x.subscription4" gives false whatever the flags.
            boolean shouldShowPassedIntroOffer = (each.getProductId() != null && isMonthSubscription(each.getProductId())
                    && (each.isAlreadyPurchasedIntroOffer() || each.isPassFreeTrialFlag())) ? true:false;

            // Captured per item into isPromoOffer below, so each button's click knows whether its
            // offer came from an active promo.
            boolean hasActivePromoOfferItem = false;

            // Picks the detail that will supply the button text. For monthly users past the intro:
            // type 8 may take the intro top line, types 7 and 9 lose their display image URL, and
            // other types prefer an active promo offer, then the intro offer, then the
            // passed-intro top line. Otherwise an intro offer, when shown, replaces the plain
            // detail.
            if(shouldShowPassedIntroOffer)
            {
                if(each.getItemType() == 8)//show free trial button
                {
                    if(shouldShowIntroOffer)
                    {
                        itemDetail.setTextTopLine(each.getIntroOfferDetail().getTextTopLine());
                    }
                }
                else if(each.getItemType() == 7 || each.getItemType() == 9)//show cash back button
                {
                    itemDetail.setDisplayImageURL(null);
                }
                else
                {
                    // StoreManager chooses which of the item's promo offers is active for the
                    // given price map; null means none applies.
                    OfferItemDetail activePromoOffer = StoreManager.getInstance(mCurrentContext).getActivePromoOffer(each.getPromoOfferItems(),itemPrice);

                    if(activePromoOffer != null)
                    {
                        // When a promo is active, the button text comes from that offer's button
                        // detail and the offer is attached to it, so the button later carries it
                        // to the listener.
                        lastPromoOfferDetail = activePromoOffer;
                        itemDetail = new InAppItemDetail(lastPromoOfferDetail.getOfferButtonDetail());
                        itemDetail.setActivePromoOfferItem(lastPromoOfferDetail);

                        hasActivePromoOfferItem = true;
                    }
                    else if(shouldShowIntroOffer)
                    {
                        itemDetail = new InAppItemDetail(each.getIntroOfferDetail());
                    }
                    else
                    {
                        // No promo and no intro: keep the item's own detail but use the
                        // passed-intro top line text.
                        itemDetail.setTextTopLine(each.getPassedIntroOffer().getTextTopLine());
                    }
                }


            }

            else if(shouldShowIntroOffer)
            {
                itemDetail = new InAppItemDetail(each.getIntroOfferDetail());
            }

           // Package and class items go into the list as the original item objects; the chosen
           // itemDetail is not used for them.
           if(each.getItemType() == 3 || each.getItemType() == 4 || each.getItemType() == 10 || each.getItemType() == 11)//package or class item
            {
                mPreviewItems.add(each);
            }
            else if(each.getItemType() == 5)//monthly button
            {
                // A new object each pass, so the click listener, which reads the field at click
                // time, always sees the most recent build rather than an older one.
                buttonTopDetail = new InAppPreviewItem();
                buttonTopDetail.setProductId(each.getProductId());
                buttonTopDetail.setDisplayImageURL(itemDetail.getDisplayImageURL());
                buttonTopDetail.setPassFreeTrialFlag(each.isPassFreeTrialFlag());
                buttonTopDetail.setActivePromoOfferItem(itemDetail.getActivePromoOfferItem());
                if(shouldShowIntroOffer)
                {
                    // The "intro" tag marks the intro offer; on click it becomes the argument of
                    // new OfferItemDetail(...).
                    buttonTopDetail.setActiveIntroOfferTag("intro");
                }
                else
                {
                    buttonTopDetail.setActiveIntroOfferTag(null);
                }

                // Fills itemDetail's display lines from its templates and this product's prices,
                // then only those lines and the top-line color are copied onto the button detail.
                buildDisplayButtonHtml(itemDetail,itemPrice);

                buttonTopDetail.setDisplayTopLine(itemDetail.getDisplayTopLine());
                buttonTopDetail.setDisplayBottomLine(itemDetail.getDisplayBottomLine());
                buttonTopDetail.setTextColorTopLine(itemDetail.getTextColorTopLine());

                // Re-enabled on each rebuild; the listener below replaces any earlier one, so only
                // the latest product id and offer are sent.
                mButtonTop.setEnabled(true);
                boolean isPromoOffer = hasActivePromoOfferItem;
                // On click: a button redrawn as cancel-promo sends buttonCancelPromoPressed;
                // otherwise, unless an active ".ais." subscription blocks it with a dialog, it
                // sends this item's product id and the chosen offer to the listener.
                mButtonTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(buttonTopDetail.isCancelButton())
                        {
                            //cancel promo offer
                            listener.buttonCancelPromoPressed();
                        }
                        else
                        {
                            if(!shouldShowAISAlreadySubscribeDialogFromOtherPackage())
                            {
                                OfferItemDetail offerItemDetail = isPromoOffer ? buttonTopDetail.getActivePromoOfferItem() :
                                        buttonTopDetail.getActiveIntroOfferTag() != null ? new OfferItemDetail(buttonTopDetail.getActiveIntroOfferTag()) :
                                                buttonTopDetail.getActivePromoOfferItem();

                                listener.buttonSubscriptionPressed(each.getProductId(),offerItemDetail);
                            }
                        }
                        Log.d("inapp","top click");

                    }
                });

            }
            else if(each.getItemType() == 6)//yearly button
            {
                // Same construction as the top button, but for the type 6 item that drives the
                // bottom button; see the comments on the top button block above.
                buttonBottomDetail = new InAppPreviewItem();
                buttonBottomDetail.setProductId(each.getProductId());
                buttonBottomDetail.setDisplayImageURL(itemDetail.getDisplayImageURL());
                buttonBottomDetail.setPassFreeTrialFlag(each.isPassFreeTrialFlag());
                buttonBottomDetail.setActivePromoOfferItem(itemDetail.getActivePromoOfferItem());
                if(shouldShowIntroOffer)
                {
                    buttonBottomDetail.setActiveIntroOfferTag("intro");
                }
                else
                {
                    buttonBottomDetail.setActiveIntroOfferTag(null);
                }

                buildDisplayButtonHtml(itemDetail,itemPrice);

                buttonBottomDetail.setDisplayTopLine(itemDetail.getDisplayTopLine());
                buttonBottomDetail.setDisplayBottomLine(itemDetail.getDisplayBottomLine());
                buttonBottomDetail.setTextColorTopLine(itemDetail.getTextColorTopLine());

                mButtonBottom.setEnabled(true);
                boolean isPromoOffer = hasActivePromoOfferItem;
                // Same click rules as the top button: cancel-promo, the ".ais." block dialog, or
                // the listener with this item's product id and the chosen offer.
                mButtonBottom.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if(buttonBottomDetail.isCancelButton())
                        {
                            //cancel promo offer
                            listener.buttonCancelPromoPressed();
                        }
                        else
                        {
                            if(!shouldShowAISAlreadySubscribeDialogFromOtherPackage())
                            {
                                OfferItemDetail offerItemDetail = isPromoOffer ? buttonBottomDetail.getActivePromoOfferItem() :
                                        buttonBottomDetail.getActiveIntroOfferTag() != null ? new OfferItemDetail(buttonBottomDetail.getActiveIntroOfferTag()) :
                                                buttonBottomDetail.getActivePromoOfferItem();

                                listener.buttonSubscriptionPressed(each.getProductId(),offerItemDetail);
                            }
                        }
                        Log.d("inapp","top click");

                    }
                });
            }
            else if(each.getItemType() == 8)//free trial
            {
                buildDisplayButtonHtml(itemDetail,itemPrice);
            }
            else if(each.getItemType() == 7 || each.getItemType() == 9)//cash back button
            {
                // Cash-back items only set a badge image: type 7 uses the top badge, type 9 the
                // bottom badge; hidden items are skipped.
                if(each.getShowItem())
                {
                    ImageView mImageViewBadge = each.getItemType() == 7 ? mImageViewBadgeTop : each.getItemType() == 9 ? mImageViewBadgeBottom : mImageViewBadgeCoupon;
                    TextView mTextViewBadge = each.getItemType() == 7 ? mTextViewBadgeTop : each.getItemType() == 9 ? mTextViewBadgeBottom : mTextViewBadgeCoupon;

                    // The badge view's id is set to 10 once its image load has started; while the
                    // id is 10 the image is neither cleared nor reloaded, so repeated rebuilds
                    // keep the loaded picture instead of flashing.
                    if(mImageViewBadge.getId() != 10)
                    {
                        mImageViewBadge.setImageResource(0);
                    }

                    // The badge text is cleared on every pass; this block draws only an image.
                    mTextViewBadge.setText("");
                    try {


                        // Loads only while the fragment is attached (Glide needs a valid context)
                        // and when the URL is non-empty.
                        if (!isDetached() && !itemDetail.getDisplayImageURL().contentEquals("")) {

                            if(mImageViewBadge.getId() != 10)
                            {
                                mImageViewBadge.setId(10);
                                Uri urlLink = Uri.parse(itemDetail.getDisplayImageURL());
                                // Glide caches the image on disk in all forms but skips the memory
                                // cache, cross-fades it in and fits it centered into the badge
                                // view.
                                GlideApp.with(getContext()).
                                        load(urlLink).
                                        diskCacheStrategy(DiskCacheStrategy.ALL).
                                        skipMemoryCache(true).
                                        transition(DrawableTransitionOptions.withCrossFade()).
                                        fitCenter().
                                        into(mImageViewBadge);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure while loading the badge is printed and ignored, so one bad
                        // item does not stop the rest of the list from being processed.
                        e.printStackTrace();
                    }
                }

            }
        }

        // When a promo offer is active and the first preview item is of type 11, compares the
        // offer id with that item's top-line text: on a match the second item is removed,
        // otherwise the first. Example: [classA (type 11, top line "p1"), classB] with offer id
        // "p1" keeps classA; with offer id "p2" keeps classB. Without an active promo, a leading
        // type 11 item is always removed.
        if(lastPromoOfferDetail != null && mPreviewItems.get(0).getItemType() == 11)
        {
            InAppPreviewItem classItem = mPreviewItems.get(0);
            if(lastPromoOfferDetail.getOfferId().contentEquals(classItem.getTextTopLine()))
            {
                mPreviewItems.remove(1);
            }
            else
            {
                mPreviewItems.remove(0);
            }
        }
        else if(mPreviewItems.get(0).getItemType() == 11)
        {
            mPreviewItems.remove(0);
        }
    }

    /**
     * True when the price map's "price_details" entry has a "freetrial" key; the map must hold
     * "price_details", or the lookup below throws.
     */
    private boolean haveFreeTrialPrice(Map itemPrice)
    {
        Map price_details = (Map) itemPrice.get("price_details");
        if(price_details.containsKey("freetrial"))
        {
            return true;
        }

        return false;
    }

    /**
     * Yearly product ids are recognized purely by suffix; setButtonTopHtml and setButtonBottomHtml
     * use it to decide whether a button may become the cancel-promo button.
     */
    private boolean isYearSubscription(String productId)
    {
        return productId.endsWith(".subscription2") ||
                productId.endsWith(".subscription4") ||
                productId.endsWith(".subscription7") ||
                productId.endsWith(".subscription8");
    }

    /**
     * Monthly ids by suffix; ".subscriptiontest1" is matched anywhere in the id because it uses
     * contains. endsWith is exact, so "x.subscription10" is not monthly here although it ends in
     * "1" followed by "0".
     */
    private boolean isMonthSubscription(String productId) {
        return productId.endsWith(".subscription1") ||
                productId.endsWith(".subscription3") ||
                productId.endsWith(".subscription5") ||
                productId.endsWith(".subscription6") ||
                productId.endsWith(".subscription9") ||
                productId.endsWith(".subscriptiontest") ||
                productId.contains(".subscriptiontest1");
    }

    /**
     * ".ais." subscriptions are recognized by that segment anywhere in the product id, for example
     * "a.ais.subscription1"; they get their own subscribed view, cancel link and purchase block.
     */
    private boolean isAISSubscription(String productId)
    {
        return productId.contains(".ais.");
    }

    /**
     * Fills itemDetail's two display lines. Prices come from price_details: "main" gives #PRICE#,
     * "promo1" gives #PROMO# and "intro" gives #OFFER#, each from its "display_price" with ".00"
     * removed; a missing promo1 or intro falls back to the main price. With a null map all three
     * stay " - ". Example: main "99.00", intro "29.00", no promo1 gives PRICE 99, OFFER 29, PROMO
     * 99.
     */
    private void buildDisplayButtonHtml(InAppItemDetail itemDetail, Map itemPrice)
    {
        String price = " - ";
        String offer = " - ";
        String promo = " - ";

        if(itemPrice != null)
        {
            Map mainDetail = (Map) itemPrice.get("price_details");
            Map mainPrice = (Map) mainDetail.get("main");
            // replace removes every ".00", so "1,200.00" becomes "1,200" while "49.50" is left as
            // it is.
            price = mainPrice.get("display_price").toString().replace(".00","");

            if(mainDetail.containsKey("promo1"))
            {
                Map promo1 = (Map) mainDetail.get("promo1");
                promo = promo1.get("display_price").toString().replace(".00","");
            }
            else
            {
                promo = price;
            }

            if(mainDetail.containsKey("intro"))
            {
                Map intro = (Map) mainDetail.get("intro");
                offer = intro.get("display_price").toString().replace(".00","");
            }
            else
            {
                offer = price;
            }
        }



        // Style tokens are filled first and price tokens second, on both lines, so a price string
        // is never itself scanned for style tokens.
        String displayTopLineTemplate = buildButtonTextFromDetail(itemDetail.getTextTopLine()
                , itemDetail.getFontNameTopLineList()
                , itemDetail.getFontSizeTopLineList()
                , itemDetail.getTextColorTopLineList());

        String displayBottomLineTemplate = buildButtonTextFromDetail(itemDetail.getTextBottomLine()
                , itemDetail.getFontNameBottomLineList()
                , itemDetail.getFontSizeBottomLineList()
                , itemDetail.getTextColorBottomLineList());

        String finalDisplayTopLine = displayTopLineTemplate.replace("#PRICE#",price).replace("#OFFER#",offer).replace("#PROMO#",promo);
        String finalDisplayBottomLine = displayBottomLineTemplate.replace("#PRICE#",price).replace("#OFFER#",offer).replace("#PROMO#",promo);

        itemDetail.setDisplayTopLine(finalDisplayTopLine);
        itemDetail.setDisplayBottomLine(finalDisplayBottomLine);
    }

    /**
     * Substitutes style tokens into one template. An array with more than one entry fills numbered
     * tokens (#FONT1#, #FONT2#, …); a single-entry array fills only the plain token. Example:
     * fonts ["A","B"] turn "#FONT1#/#FONT2#" into "A/B", while ["A"] turns "#FONT#" into "A" and
     * leaves any #FONT1# untouched. Each array must hold at least one entry, because index 0 is
     * read.
     */
    private String buildButtonTextFromDetail(String topLineTemplate,String fontNameTemplate[],String fontSizeTemplate[],String textColorTemplate[])
    {
        if(fontNameTemplate.length > 1)
        {
            for(int i = 0 ; i < fontNameTemplate.length ; ++i)
            {
                topLineTemplate = topLineTemplate.replace("#FONT" + (i+1) + "#",fontNameTemplate[i]);
            }
        }
        else
        {
            topLineTemplate = topLineTemplate.replace("#FONT#",fontNameTemplate[0]);
        }

        if(fontSizeTemplate.length > 1)
        {
            for(int i = 0 ; i < fontSizeTemplate.length ; ++i)
            {
                topLineTemplate = topLineTemplate.replace("#SIZE" + (i+1) + "#",fontSizeTemplate[i]);
            }
        }
        else
        {
            topLineTemplate = topLineTemplate.replace("#SIZE#",fontSizeTemplate[0]);
        }

        if(textColorTemplate.length > 1)
        {
            for(int i = 0 ; i < textColorTemplate.length ; ++i)
            {
                topLineTemplate = topLineTemplate.replace("#COLOR" + (i+1) + "#",textColorTemplate[i]);
            }
        }
        else
        {
            topLineTemplate = topLineTemplate.replace("#COLOR#",textColorTemplate[0]);
        }

        return topLineTemplate;
    }

    /**
     * Convenience form that keeps the colors written in the HTML instead of overriding them.
     */
    private SpannableStringBuilder parseButtonSpanFromHtml(String htmlString)
    {
        return parseButtonSpanFromHtml(htmlString,false,0);
    }

    /**
     * Turns button HTML into styled text: each span element's text becomes one run, runs are
     * joined with single spaces, and the span's inline style sets the run's typeface, size and
     * color. With overrideColor set, every color declaration is replaced by the given color. No
     * spans gives an empty builder.
     */
    private SpannableStringBuilder parseButtonSpanFromHtml(String htmlString,boolean overrideColor,int color)
    {
        SpannableStringBuilder spannableBuilder   = new  SpannableStringBuilder("");
        Document doc = Jsoup.parse(htmlString);
        doc.title();

        // Only span elements are selected, so text outside spans is dropped from the result.
        Elements words = doc.select("span");

        if(words.size() > 0){

            int wordCounter = 1;
            // loop for set all the word in the string
            for(Element span : words){

                if(span.tagName().equals("span"))
                {
                    String currentWord = span.text();
                    // A space is added after every run except the last; example: three spans
                    // "Save", "50%", "now" become "Save 50% now".
                    if(wordCounter < words.size())
                    {
                        currentWord += " ";
                    }

                    wordCounter += 1;

                    SpannableStringBuilder bTextAppearanceSpan = new SpannableStringBuilder(currentWord);

                    // Style declarations are split on ";" and tested in order font-family,
                    // font-size, color; a declaration such as "background-color" also contains
                    // "color" and is treated as a text color.
                    for(String each : span.attr("style").split(";"))
                    {
                        if(each.contains("font-family"))
                        {
                            String fontName = each.split(":")[1];
                            // Helper.mapFontName turns the font-family value into a Typeface,
                            // which CustomTypefaceSpan applies to the whole run.
                            Typeface typefaceNew = Helper.mapFontName(mCurrentContext,fontName);

                            CustomTypefaceSpan customTypefaceSpan = new CustomTypefaceSpan(typefaceNew);

                            bTextAppearanceSpan.setSpan(customTypefaceSpan,0,bTextAppearanceSpan.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        else if(each.contains("font-size"))
                        {
                            String fontSize = each.split(":")[1];
                            // Only a "px" unit is stripped before parsing, and the size is applied
                            // as dip; example: "font-size:16px" gives AbsoluteSizeSpan(16, true).
                            // A value in another unit makes Integer.valueOf throw.
                            int intFontSize  = Integer.valueOf(fontSize.replace("px",""));

                            bTextAppearanceSpan.setSpan(new AbsoluteSizeSpan(intFontSize, true), 0, bTextAppearanceSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        else if(each.contains("color"))
                        {
                            if(!overrideColor)
                            {
                                String[] colorNameComponent = each.split(":");
                                if(colorNameComponent[1].contains("rgba") || colorNameComponent[1].contains("rgb"))
                                {
                                    String colorRGBA = colorNameComponent[1];
                                    if(colorRGBA != null)
                                    {
                                        // Strips the function wrapper so only the numbers remain;
                                        // example: "rgba(255, 120, 0, 0.5)" becomes "255, 120, 0,
                                        // 0.5", giving red 255, green 120, blue 0. Any alpha part
                                        // is ignored and the color is drawn opaque.
                                        colorRGBA = colorRGBA.replace("rgb(","").replace("rgba(","").replace(");","").replace(")","");
                                    }

                                    String[] colorComponent = colorRGBA.split(",");
                                    int red = Integer.valueOf(colorComponent[0].trim());
                                    int green = Integer.valueOf(colorComponent[1].trim());
                                    int blue = Integer.valueOf(colorComponent[2].trim());

                                    bTextAppearanceSpan.setSpan(new ForegroundColorSpan(android.graphics.Color.rgb(red,green,blue)), 0, bTextAppearanceSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                else
                                {
                                    String colorCodeHex = colorNameComponent[1];
                                    // Color.parseColor accepts forms such as "#RRGGBB",
                                    // "#AARRGGBB" and a few color names, and throws
                                    // IllegalArgumentException for anything else.
                                    int intColor = Color.parseColor(colorCodeHex);
                                    bTextAppearanceSpan.setSpan(new ForegroundColorSpan(intColor), 0, bTextAppearanceSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }
                            else
                            {
                                // The override color replaces any color found in the HTML; spans
                                // without a color declaration get no color span at all.
                                bTextAppearanceSpan.setSpan(new ForegroundColorSpan(color), 0, bTextAppearanceSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }
                    }

                    spannableBuilder.append(bTextAppearanceSpan);
                }
                else if(span.tagName().equals("br"))
                {
                    spannableBuilder.append("\n");
                }

            }
        }

        return spannableBuilder;
    }

    /**
     * Rebuilds the button details and redraws the buttons for the current subscription; the
     * adapter keeps its current list, since setItemsList is not called here.
     */
    public void reloadButtonSubscription()
    {
        updatePreviewItem();
        updateButtonSubscriptionText();
    }

    /**
     * Sets each button's background from its display image URL, then chooses what each button
     * shows. With no active subscription both show their templated text. With one, the product id
     * decides: a "coupon" first segment shows the coupon button, and per category a suffix group
     * match turns the matching button into a month or year subscribed label while the other keeps
     * its templated text; ".ais." products use the coupon-style subscribed view instead.
     */
    public void updateButtonSubscriptionText()
    {
        try {
            // Each call starts a fresh download per button; the decoded image replaces the
            // button's whole background when it arrives.
            if(buttonBottomDetail!=null)
                new DownloadButtonImageTask(mButtonBottom).execute(buttonBottomDetail.getDisplayImageURL());
            if(buttonTopDetail!=null)
                new DownloadButtonImageTask(mButtonTop).execute(buttonTopDetail.getDisplayImageURL());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(StoreManager.isUserSubscriptionActive())
        {
            SubscriptionDetail userSubscriptionDetail = StoreManager.getUserSubscriptionDetail();
            String couponProductId = userSubscriptionDetail.getSubscriptionProductId();
            // split takes a regex, so the dot is escaped; example: "coupon.abc.subscription3"
            // gives ["coupon", "abc", "subscription3"], whose first part selects the coupon view.
            String[] couponProductIdComponent = couponProductId.split("\\.");
            SubscriptionDetail.PendingRenewalDetail pendingRenewalDetail = userSubscriptionDetail.getPendingRenewalInfo();

            if(couponProductIdComponent[0].equals("coupon"))
            {
                showCouponButton(true);
                // The coupon view's second line is the "end" text followed by the expiry date as
                // dd/MM/yyyy.
                String bottomLine = getString(R.string.subscription_text_end) + " "+ Utils.dateToString(userSubscriptionDetail.getSubscriptionExpireDateGMT(), "dd/MM/yyyy");
                setButtonCouponSubscribed(userSubscriptionDetail.getSubscriptionProductName() + " Subscribed",bottomLine,mCategoryIndex);
            }
            else
            {
                showCouponButton(false);
            }

            String currentSubProductSuffix = couponProductIdComponent[couponProductIdComponent.length - 1];

            String[] buttonBottomProductComponent = buttonBottomDetail.getProductId().split("\\.");
            String buttonBottomProductSuffix = buttonBottomProductComponent[buttonBottomProductComponent.length - 1];

            String[] buttonTopProductComponent = buttonTopDetail.getProductId().split("\\.");
            String buttonTopProductSuffix = buttonTopProductComponent[buttonTopProductComponent.length - 1];

            // Category 0 treats suffixes 3 and 6 as monthly and 4 and 8 as yearly. The bottom
            // button is tested before the top button, so when both match the bottom one is marked.
            // Example: bottom "x.subscription6" with an active "y.subscription3" shows the bottom
            // button as subscribed monthly and redraws the top one from its template.
            if(mCategoryIndex == 0)//gold card
            {
                if((buttonBottomDetail.getProductId().endsWith(".subscription3") || buttonBottomDetail.getProductId().endsWith(".subscription6"))
                        && (userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription3") || userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription6")))
                {
                    if(isAISSubscription(userSubscriptionDetail.getSubscriptionProductId()))
                    {
                        setButtonAISSubscribed(userSubscriptionDetail);
                    }
                    else
                    {
                        showCouponButton(false);
                        // The final true selects the "end" wording before the expiry date rather
                        // than "start".
                        setButtonTextMonthSubscribed(mButtonBottom, mImageViewBadgeBottom, mCurrentContext.getString(R.string.subscription_text_month), userSubscriptionDetail.getSubscriptionExpireDateGMT(),true);
                        setButtonTopHtml();
                    }
                }
                else if((buttonTopDetail.getProductId().endsWith(".subscription3") || buttonTopDetail.getProductId().endsWith(".subscription6"))
                        && (userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription3") || userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription6")))
                {
                    if(isAISSubscription(userSubscriptionDetail.getSubscriptionProductId()))
                    {
                        setButtonAISSubscribed(userSubscriptionDetail);
                    }
                    else
                    {
                        showCouponButton(false);
                        setButtonTextMonthSubscribed(mButtonTop, mImageViewBadgeTop, mCurrentContext.getString(R.string.subscription_text_month), userSubscriptionDetail.getSubscriptionExpireDateGMT(),true);
                        setButtonBottomHtml();
                    }
                }
                else if((buttonBottomDetail.getProductId().endsWith(".subscription4") || buttonBottomDetail.getProductId().endsWith(".subscription8"))
                        && (userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription4") || userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription8")))
                {
                    if(isAISSubscription(userSubscriptionDetail.getSubscriptionProductId()))
                    {
                        setButtonAISSubscribed(userSubscriptionDetail);
                    }
                    else
                    {
                        showCouponButton(false);
                        setButtonTextYearSubscribed(mButtonBottom, mImageViewBadgeBottom, mCurrentContext.getString(R.string.subscription_text_year), userSubscriptionDetail.getSubscriptionExpireDateGMT());
                        setButtonTopHtml();
                    }
                }
                else if((buttonTopDetail.getProductId().endsWith(".subscription4") || buttonTopDetail.getProductId().endsWith(".subscription8"))
                        && (userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription4") || userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription8")))
                {
                    if(isAISSubscription(userSubscriptionDetail.getSubscriptionProductId()))
                    {
                        setButtonAISSubscribed(userSubscriptionDetail);
                    }
                    else
                    {
                        showCouponButton(false);
                        setButtonTextYearSubscribed(mButtonTop, mImageViewBadgeTop, mCurrentContext.getString(R.string.subscription_text_year), userSubscriptionDetail.getSubscriptionExpireDateGMT());
                        setButtonBottomHtml();
                    }
                }
                else
                {
                    setButtonTextFromHtml();
                }
            }
            else if(mCategoryIndex == 1)//pink card
            {
                // Pending coupon renewal with a monthly (1/5) top button: a current monthly
                // subscription shows the top button as ending on the pending expiry date; a
                // current yearly (2/7) one shows the top button as starting on the pending start
                // date and the bottom as yearly ending on the current expiry. Other combinations
                // change no button text in this call.
                if(pendingRenewalDetail != null && pendingRenewalDetail.pendingWithCoupon) {
                    if (buttonTopDetail.getProductId().endsWith(".subscription1") || buttonTopDetail.getProductId().endsWith(".subscription5")) {
                        if (userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription1") || userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription5")) {
                            showCouponButton(false);
                            setButtonTextMonthSubscribed(mButtonTop, mImageViewBadgeTop, mCurrentContext.getString(R.string.subscription_text_month),pendingRenewalDetail.pendingExpireDate,true);
                            setButtonBottomHtml();
                        } else if (userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription2") || userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription7")) {
                            showCouponButton(false);
                            setButtonTextMonthSubscribed(mButtonTop, mImageViewBadgeTop, mCurrentContext.getString(R.string.subscription_text_month),pendingRenewalDetail.pendingStartDate,false);
                            setButtonTextYearSubscribed(mButtonBottom, mImageViewBadgeBottom, mCurrentContext.getString(R.string.subscription_text_year), userSubscriptionDetail.getSubscriptionExpireDateGMT());
                        }
                    }
                } else if((buttonBottomDetail.getProductId().endsWith(".subscription1") || buttonBottomDetail.getProductId().endsWith(".subscription5"))
                        && (userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription1") || userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription5")))
                {
                    if(isAISSubscription(userSubscriptionDetail.getSubscriptionProductId()))
                    {
                        setButtonAISSubscribed(userSubscriptionDetail);
                    }
                    else
                    {
                        showCouponButton(false);
                        setButtonTextMonthSubscribed(mButtonBottom, mImageViewBadgeBottom, mCurrentContext.getString(R.string.subscription_text_month), userSubscriptionDetail.getSubscriptionExpireDateGMT(),true);
                        setButtonTopHtml();
                    }
                }
                else if((buttonTopDetail.getProductId().endsWith(".subscription1") || buttonTopDetail.getProductId().endsWith(".subscription5"))
                        && (userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription1") || userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription5")))
                {
                    if(isAISSubscription(userSubscriptionDetail.getSubscriptionProductId()))
                    {
                        setButtonAISSubscribed(userSubscriptionDetail);
                    }
                    else
                    {
                        showCouponButton(false);
                        setButtonTextMonthSubscribed(mButtonTop, mImageViewBadgeTop, mCurrentContext.getString(R.string.subscription_text_month), userSubscriptionDetail.getSubscriptionExpireDateGMT(),true);
                        setButtonBottomHtml();
                    }
                }
                else if((buttonBottomDetail.getProductId().endsWith(".subscription2") || buttonBottomDetail.getProductId().endsWith(".subscription7"))
                        && (userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription2") || userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription7")))
                {
                    if(isAISSubscription(userSubscriptionDetail.getSubscriptionProductId()))
                    {
                        setButtonAISSubscribed(userSubscriptionDetail);
                    }
                    else
                    {
                        showCouponButton(false);
                        setButtonTextYearSubscribed(mButtonBottom, mImageViewBadgeBottom, mCurrentContext.getString(R.string.subscription_text_year), userSubscriptionDetail.getSubscriptionExpireDateGMT());
                        setButtonTopHtml();
                    }
                }
                else if((buttonTopDetail.getProductId().endsWith(".subscription2") || buttonTopDetail.getProductId().endsWith(".subscription7"))
                        && (userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription2") || userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription7")))
                {
                    if(isAISSubscription(userSubscriptionDetail.getSubscriptionProductId()))
                    {
                        setButtonAISSubscribed(userSubscriptionDetail);
                    }
                    else
                    {
                        showCouponButton(false);
                        setButtonTextYearSubscribed(mButtonTop, mImageViewBadgeTop, mCurrentContext.getString(R.string.subscription_text_year), userSubscriptionDetail.getSubscriptionExpireDateGMT());
                        setButtonBottomHtml();
                    }
                }
                else
                {
                    setButtonTextFromHtml();
                }
            }
            else//green card
            {
                if((buttonBottomDetail.getProductId().endsWith(".subscription9") && userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription9")))
                {
                    if(isAISSubscription(userSubscriptionDetail.getSubscriptionProductId()))
                    {
                        setButtonAISSubscribed(userSubscriptionDetail);
                    }
                    else
                    {
                        showCouponButton(false);
                        setButtonTextMonthSubscribed(mButtonBottom, mImageViewBadgeBottom, mCurrentContext.getString(R.string.subscription_text_month), userSubscriptionDetail.getSubscriptionExpireDateGMT(),true);
                        setButtonTopHtml();
                    }
                }
                else if((buttonTopDetail.getProductId().endsWith(".subscription9") && userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription9")))
                {
                    if(isAISSubscription(userSubscriptionDetail.getSubscriptionProductId()))
                    {
                        setButtonAISSubscribed(userSubscriptionDetail);
                    }
                    else
                    {
                        showCouponButton(false);
                        setButtonTextMonthSubscribed(mButtonTop, mImageViewBadgeTop, mCurrentContext.getString(R.string.subscription_text_month), userSubscriptionDetail.getSubscriptionExpireDateGMT(),true);
                        setButtonBottomHtml();
                    }
                }
                else if((buttonBottomDetail.getProductId().endsWith(".subscription10") && userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription10")))
                {
                    if(isAISSubscription(userSubscriptionDetail.getSubscriptionProductId()))
                    {
                        setButtonAISSubscribed(userSubscriptionDetail);
                    }
                    else
                    {
                        showCouponButton(false);
                        setButtonTextYearSubscribed(mButtonBottom, mImageViewBadgeBottom, mCurrentContext.getString(R.string.subscription_text_year), userSubscriptionDetail.getSubscriptionExpireDateGMT());
                        setButtonTopHtml();
                    }
                }
                else if((buttonTopDetail.getProductId().endsWith(".subscription10") && userSubscriptionDetail.getSubscriptionProductId().endsWith(".subscription10")))
                {
                    if(isAISSubscription(userSubscriptionDetail.getSubscriptionProductId()))
                    {
                        setButtonAISSubscribed(userSubscriptionDetail);
                    }
                    else
                    {
                        showCouponButton(false);
                        setButtonTextYearSubscribed(mButtonTop, mImageViewBadgeTop, mCurrentContext.getString(R.string.subscription_text_year), userSubscriptionDetail.getSubscriptionExpireDateGMT());
                        setButtonBottomHtml();
                    }
                }
                else
                {
                    setButtonTextFromHtml();
                }
            }
        }
        else
        {
            // No active subscription: both buttons show their templated text, and cancel-promo
            // conversion may still apply.
            setButtonTextFromHtml();
        }
    }

    /**
     * Redraws both buttons from their templates; each call also resets or sets that button's
     * cancel flag.
     */
    private void setButtonTextFromHtml()
    {
        setButtonBottomHtml();
        setButtonTopHtml();
    }

    /**
     * Switches between the two layouts: true shows only the coupon button and its text, false
     * shows the two subscription buttons, their text and badges. The false branch also hides the
     * cancel-subscription link, so it never remains under the subscription buttons.
     */
    private void showCouponButton(boolean isCoupon)
    {
        if(isCoupon)
        {
            layoutButtonCouponContent.setVisibility(View.VISIBLE);
            mButtonCoupon.setVisibility(View.VISIBLE);
            mlinearLayoutSubscription.setVisibility(View.GONE);
            mButtonBottom.setVisibility(View.GONE);
            mButtonTop.setVisibility(View.GONE);
            layoutButtonBottomContent.setVisibility(View.GONE);
            layoutButtonTopContent.setVisibility(View.GONE);
            mImageViewBadgeTop.setVisibility(View.GONE);
            mImageViewBadgeBottom.setVisibility(View.GONE);
            mTextViewBadgeBottom.setVisibility(View.GONE);
            mTextViewBadgeTop.setVisibility(View.GONE);
        }
        else
        {
            layoutButtonCouponContent.setVisibility(View.GONE);
            mButtonCoupon.setVisibility(View.GONE);
            textViewButtonCancelSubscription.setVisibility(View.GONE);
            mlinearLayoutSubscription.setVisibility(View.VISIBLE);
            mButtonBottom.setVisibility(View.VISIBLE);
            mButtonTop.setVisibility(View.VISIBLE);
            layoutButtonBottomContent.setVisibility(View.VISIBLE);
            layoutButtonTopContent.setVisibility(View.VISIBLE);
            mImageViewBadgeTop.setVisibility(View.VISIBLE);
            mImageViewBadgeBottom.setVisibility(View.VISIBLE);
            mTextViewBadgeBottom.setVisibility(View.VISIBLE);
            mTextViewBadgeTop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws the top button's two lines. When cancel-promo display is enabled, the top product is
     * yearly and the bottom button carries an active promo offer, it shows that offer's
     * cancel-button text and marks itself as a cancel button, so its click sends
     * buttonCancelPromoPressed. Otherwise it parses its own display lines and clears the mark.
     * Nothing happens while buttonTopDetail is null.
     */
    private void setButtonTopHtml()
    {
        if(buttonTopDetail != null)
        {
            if(shouldShowCancelPromoOfferButton &&
                    isYearSubscription(buttonTopDetail.getProductId()) &&
                    buttonBottomDetail.getActivePromoOfferItem() != null)//year promo offer display cancel button
            {
                InAppItemDetail cancelPromoDetail = buttonBottomDetail.getActivePromoOfferItem().getCancelButtonDetail();
                // A null price map fills any price tokens in the cancel text with " - ".
                buildDisplayButtonHtml(cancelPromoDetail,null);

                SpannableStringBuilder spannableBuilder = parseButtonSpanFromHtml(cancelPromoDetail.getDisplayTopLine());
                SpannableStringBuilder spannableBuilderBottom = parseButtonSpanFromHtml(cancelPromoDetail.getDisplayBottomLine());

                // The flag is read by the click handler set in updatePreviewItem, so the same
                // button switches between buying and cancelling without re-registering its
                // listener.
                buttonTopDetail.setCancelButton(true);

                textViewButtonTopLineTop.setText(spannableBuilder);
                textViewButtonTopLineBottom.setText(spannableBuilderBottom);
            }
            else
            {
                String topLine = buttonTopDetail.getDisplayTopLine();
                String bottomLine = buttonTopDetail.getDisplayBottomLine();

                SpannableStringBuilder spannableTopLineBuilder = parseButtonSpanFromHtml(topLine);
                SpannableStringBuilder spannableBottomLineBuilder = parseButtonSpanFromHtml(bottomLine);

                buttonTopDetail.setCancelButton(false);

                textViewButtonTopLineTop.setText(spannableTopLineBuilder);

                textViewButtonTopLineBottom.setText(spannableBottomLineBuilder);
            }
        }
    }

    /**
     * Mirror of setButtonTopHtml for the bottom button: it becomes the cancel-promo button when
     * the bottom product is yearly and the top button carries the active promo offer.
     */
    private void setButtonBottomHtml()
    {
        if(buttonBottomDetail != null)
        {
            if(shouldShowCancelPromoOfferButton &&
                    isYearSubscription(buttonBottomDetail.getProductId()) &&
                    buttonTopDetail.getActivePromoOfferItem() != null)//year promo offer display cancel button
            {
                InAppItemDetail cancelPromoDetail = buttonTopDetail.getActivePromoOfferItem().getCancelButtonDetail();
                buildDisplayButtonHtml(cancelPromoDetail,null);

                SpannableStringBuilder spannableBuilder = parseButtonSpanFromHtml(cancelPromoDetail.getDisplayTopLine());
                SpannableStringBuilder spannableBuilderBottom = parseButtonSpanFromHtml(cancelPromoDetail.getDisplayBottomLine());

                buttonBottomDetail.setCancelButton(true);

                textViewButtonBottomLineTop.setText(spannableBuilder);
                textViewButtonBottomLineBottom.setText(spannableBuilderBottom);
            }
            else
            {
                String topLine = buttonBottomDetail.getDisplayTopLine();
                String bottomLine = buttonBottomDetail.getDisplayBottomLine();

                SpannableStringBuilder spannableTopLineBuilder = parseButtonSpanFromHtml(topLine);
                SpannableStringBuilder spannableBottomLineBuilder = parseButtonSpanFromHtml(bottomLine);

                buttonBottomDetail.setCancelButton(false);

                textViewButtonBottomLineTop.setText(spannableTopLineBuilder);

                textViewButtonBottomLineBottom.setText(spannableBottomLineBuilder);
            }
        }

    }

    /**
     * Shows a ".ais." subscription in the coupon-style button with the expiry date as dd/MM/yyyy:
     * after cancelling, the second line is the "end" text plus the date; while active, a formatted
     * string that takes the date. The cancel link below is then set up to match.
     */
    private void setButtonAISSubscribed(SubscriptionDetail userSubscriptionDetail)
    {
        String date = Utils.dateToString(userSubscriptionDetail.getSubscriptionExpireDateGMT(), "dd/MM/yyyy");
        String endDateText = userSubscriptionDetail.isAISSubscriptionCancelled() ? mCurrentContext.getString(R.string.subscription_text_end) + " "+date :
                getString(R.string.ais_button_subscription_active_bottom_line,date);

        setButtonCouponSubscribed(getString(R.string.ais_button_subscription_active_top_line)
                , endDateText
                , mCategoryIndex);

        setupButtonCancelAISSubscription();

    }

    /**
     * Reads the cancelled flag again from StoreManager, so the link reflects the stored state, not
     * the argument given to setButtonAISSubscribed.
     */
    private void setupButtonCancelAISSubscription()
    {
        if(StoreManager.getUserSubscriptionDetail().isAISSubscriptionCancelled())
        {
            setCancelAISSubscriptionSuccessText();
            return;
        }

        setCancelAISSubscriptionButtonText();
    }

    /**
     * Plain, non-clickable success message at 12dip in the category accent color; an index outside
     * 0 to 2 leaves color 0, which is fully transparent.
     */
    private void setCancelAISSubscriptionSuccessText()
    {
        Typeface subFontMedium = Typeface.create(ResourcesCompat.getFont(getContext(), R.font.sukhumvitsettext),Typeface.NORMAL);

        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.ais_bottom_message_cancel_success));
        builder.setSpan(new CustomTypefaceSpan(subFontMedium),0,builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new AbsoluteSizeSpan(12, true), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int textColor = 0;
        if(mCategoryIndex == 0)
        {
            textColor = TextColorYellow;
        }
        else if(mCategoryIndex == 1)
        {
            textColor = TextColorPink;
        }
        else if(mCategoryIndex == 2)
        {
            textColor = TextColorGreen;
        }

        builder.setSpan(new ForegroundColorSpan(textColor), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textViewButtonCancelSubscription.setText(builder);
        textViewButtonCancelSubscription.setClickable(false);
        textViewButtonCancelSubscription.setVisibility(View.VISIBLE);
    }

    /**
     * Underlined, clickable cancel link with the same font, size and accent color as the success
     * text; tapping it asks for confirmation and only the confirm button starts the cancel
     * request, while "not now" closes the dialog and does nothing.
     */
    private void setCancelAISSubscriptionButtonText()
    {
        Typeface subFontMedium = Typeface.create(ResourcesCompat.getFont(getContext(), R.font.sukhumvitsettext),Typeface.NORMAL);

        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.button_cancel_subscription));
        builder.setSpan(new CustomTypefaceSpan(subFontMedium),0,builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builder.setSpan(new AbsoluteSizeSpan(12, true), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int textColor = 0;
        if(mCategoryIndex == 0)
        {
            textColor = TextColorYellow;
        }
        else if(mCategoryIndex == 1)
        {
            textColor = TextColorPink;
        }
        else if(mCategoryIndex == 2)
        {
            textColor = TextColorGreen;
        }

        builder.setSpan(new ForegroundColorSpan(textColor), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new UnderlineSpan(),0,builder.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textViewButtonCancelSubscription.setText(builder);
        textViewButtonCancelSubscription.setClickable(true);
        textViewButtonCancelSubscription.setVisibility(View.VISIBLE);
        textViewButtonCancelSubscription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cancelMessage = getString(R.string.ais_cancel_subscription_message);
                String confirmButtonTitle = getString(R.string.button_confirm);
                String cancelButtonTitle = getString(R.string.button_title_not_now);

                Utils.showConfirmDialog(getContext()
                        , ""
                        , cancelMessage
                        , confirmButtonTitle
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startCancelAISSubscription();
                            }
                        }
                        , cancelButtonTitle
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
            }
        });
    }

    /**
     * Shows the coupon button with two styled lines; pageIndex (callers pass mCategoryIndex) picks
     * the background, and the text is white for 1 and 2 and orange otherwise. Sizes 18 and 12 are
     * converted to pixels first, so the spans use dip=false. For an active ".ais." subscription,
     * tapping shows an information dialog whose wording depends on whether it was cancelled;
     * otherwise the cancel link is hidden.
     */
    private void setButtonCouponSubscribed(String topLine,String bottomLine,int pageIndex)
    {
        showCouponButton(true);
        int TextColor = Color.argb(255, 210, 121, 63);
        if(pageIndex == 0)//gold
        {
            mButtonCoupon.setBackground(getResources().getDrawable(R.drawable.button_redeem_gold));
        }
        else if(pageIndex == 1)//pink
        {
            TextColor = Color.argb(255, 255, 255, 255);
            mButtonCoupon.setBackground(getResources().getDrawable(R.drawable.button_redeem_pink));
        }
        else if(pageIndex == 2)//green
        {
            TextColor = Color.argb(255, 255, 255, 255);
            mButtonCoupon.setBackground(getResources().getDrawable(R.drawable.button_redeem_green));
        }

        Typeface subFontMedium = Typeface.create(ResourcesCompat.getFont(getContext(), R.font.sukhumvitsettext),Typeface.NORMAL);

        SpannableStringBuilder builderTopLine = new SpannableStringBuilder(topLine);

        builderTopLine.setSpan(new CustomTypefaceSpan(subFontMedium),0,builderTopLine.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builderTopLine.setSpan(new AbsoluteSizeSpan(Utils.dpToPixel(mCurrentContext,18), false), 0, builderTopLine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builderTopLine.setSpan(new ForegroundColorSpan(TextColor), 0, builderTopLine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textViewButtonCouponLineTop.setText(builderTopLine);

        SpannableStringBuilder builderBottomLine = new SpannableStringBuilder(bottomLine);

        builderBottomLine.setSpan(new CustomTypefaceSpan(subFontMedium),0,builderBottomLine.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builderBottomLine.setSpan(new AbsoluteSizeSpan(Utils.dpToPixel(mCurrentContext,12), false), 0, builderBottomLine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builderBottomLine.setSpan(new ForegroundColorSpan(TextColor), 0, builderBottomLine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textViewButtonCouponLineBottom.setText(builderBottomLine);



        // Read once when the button is set up; the click handler uses this captured object, not a
        // later fetch.
        final SubscriptionDetail userSubscriptionDetail = StoreManager.getUserSubscriptionDetail();

        if(isAISSubscription(userSubscriptionDetail.getSubscriptionProductId()))
        {
            mButtonCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = "";
                    String message = userSubscriptionDetail.isAISSubscriptionCancelled() ?
                            getString(R.string.ais_current_subscription_after_cancel_message
                                    , userSubscriptionDetail.getSubscriptionProductName()) :
                            getString(R.string.ais_current_subscription_message
                                    , userSubscriptionDetail.getSubscriptionProductName());

                    String buttonTitle = getString(R.string.button_title_ok);

                    Utils.showDialog(getContext()
                            ,title
                            ,message
                            ,buttonTitle
                    );
                }
            });
        }
        else
        {
            textViewButtonCancelSubscription.setVisibility(View.GONE);
        }

    }

    /**
     * Replaces one button's lines with a "subscribed" label: the top line is the given text at
     * 18dp, the second is "end" (shouldEnd true) or "start" plus the date as dd/MM/yyyy at 12dp,
     * both in the button detail's first text color, and the badge is hidden. The button must be
     * mButtonTop or mButtonBottom; any other leaves the target views null.
     */
    private void setButtonTextMonthSubscribed(Button subscriptionButton,ImageView badgeImage,String topLine,Date bottomLine,boolean shouldEnd)
    {
        int color = Color.argb(255, 213, 122, 56);

        AppCompatTextView topLineViewTemp = null;
        AppCompatTextView bottomLineViewTemp = null;
        if(subscriptionButton == mButtonBottom)
        {
            color = buttonBottomDetail.getFirstTextColor();
            topLineViewTemp = textViewButtonBottomLineTop;
            bottomLineViewTemp = textViewButtonBottomLineBottom;
        }
        else if(subscriptionButton == mButtonTop)
        {
            color = buttonTopDetail.getFirstTextColor();
            topLineViewTemp = textViewButtonTopLineTop;
            bottomLineViewTemp = textViewButtonTopLineBottom;
        }

        final AppCompatTextView topLineView = topLineViewTemp;
        final AppCompatTextView bottomLineView = bottomLineViewTemp;

        SpannableStringBuilder builderTopLine = new SpannableStringBuilder(topLine);
        builderTopLine.setSpan(new AbsoluteSizeSpan(Utils.dpToPixel(mCurrentContext,18), false), 0, builderTopLine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builderTopLine.setSpan(new ForegroundColorSpan(color), 0, builderTopLine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        topLineView.setText(builderTopLine);

        String bottomLineFormat = mCurrentContext.getString(shouldEnd ? R.string.subscription_text_end : R.string.subscription_text_start);

        String bottomLineText = bottomLineFormat + " "+ Utils.dateToString(bottomLine, "dd/MM/yyyy");
        SpannableStringBuilder builderBottomLine = new SpannableStringBuilder(bottomLineText);
        builderBottomLine.setSpan(new AbsoluteSizeSpan(Utils.dpToPixel(mCurrentContext,12), false), 0, builderBottomLine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builderBottomLine.setSpan(new ForegroundColorSpan(color), 0, builderBottomLine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        bottomLineView.setText(builderBottomLine);

        badgeImage.setVisibility(View.GONE);
    }

    /**
     * Yearly counterpart of setButtonTextMonthSubscribed; the second line always uses the "end"
     * wording before the date.
     */
    private void setButtonTextYearSubscribed(Button subscriptionButton,ImageView badgeImage,String topLine,Date bottomLine)
    {
        int color = Color.argb(255, 219, 136, 63);

        AppCompatTextView topLineViewTemp = null;
        AppCompatTextView bottomLineViewTemp = null;
        if(subscriptionButton == mButtonBottom)
        {
            color = buttonBottomDetail.getFirstTextColor();
            topLineViewTemp = textViewButtonBottomLineTop;
            bottomLineViewTemp = textViewButtonBottomLineBottom;
        }
        else if(subscriptionButton == mButtonTop)
        {
            color = buttonTopDetail.getFirstTextColor();
            topLineViewTemp = textViewButtonTopLineTop;
            bottomLineViewTemp = textViewButtonTopLineBottom;
        }

        final AppCompatTextView topLineView = topLineViewTemp;
        final AppCompatTextView bottomLineView = bottomLineViewTemp;

        SpannableStringBuilder builderTopLine = new SpannableStringBuilder(topLine);
        builderTopLine.setSpan(new AbsoluteSizeSpan(Utils.dpToPixel(mCurrentContext,18), false), 0, builderTopLine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builderTopLine.setSpan(new ForegroundColorSpan(color), 0, builderTopLine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        topLineView.setText(builderTopLine);

        String endDateText =  mCurrentContext.getString(R.string.subscription_text_end);

        String bottomLineText = endDateText + " "+ Utils.dateToString(bottomLine, "dd/MM/yyyy");
        SpannableStringBuilder builderBottomLine = new SpannableStringBuilder(bottomLineText);
        builderBottomLine.setSpan(new AbsoluteSizeSpan(Utils.dpToPixel(mCurrentContext,12), false), 0, builderBottomLine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        builderBottomLine.setSpan(new ForegroundColorSpan(color), 0, builderBottomLine.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        bottomLineView.setText(builderBottomLine);

        badgeImage.setVisibility(View.GONE);
    }

    /**
     * Guards purchases: while an active subscription is a ".ais." product, pressing either
     * subscription button shows a dialog naming that subscription and returns true, so the press
     * never reaches the listener.
     */
    private boolean shouldShowAISAlreadySubscribeDialogFromOtherPackage()
    {
        if(StoreManager.isUserSubscriptionActive())
        {
            SubscriptionDetail userSubscriptionDetail = StoreManager.getUserSubscriptionDetail();

            if(isAISSubscription(userSubscriptionDetail.getSubscriptionProductId()))
            {
                String title = "";
                String message = getString(R.string.ais_other_button_subscription_message,
                        userSubscriptionDetail.getSubscriptionProductName());

                String buttonTitle = getString(R.string.button_title_ok);

                Utils.showDialog(getContext()
                        ,title
                        ,message
                        ,buttonTitle
                );

                return true;
            }
        }

        return false;
    }

    /**
     * Shows the loading indicator and asks StoreManager to cancel; success starts status polling,
     * which later hides the indicator, while a failed request hides it at once and shows the error
     * dialog.
     */
    private void startCancelAISSubscription()
    {
        listener.startLoadingIndicator();
        StoreManager.getInstance(getContext()).cancelAISSubscription(new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object response)
            {
                loopCheckCancelSubscriptionStatus();
            }

            @Override
            public void onError(APIError error) {
                listener.stopLoadingIndicator();
                showCancelAISSubscriptionErrorDialog();
            }
        });
    }

    private void showCancelAISSubscriptionSuccessDialog()
    {
        String title = "";
        String message = getString(R.string.ais_confirm_cancel_subscription_message);

        String buttonTitle = getString(R.string.button_title_ok);

        Utils.showDialog(getContext()
                ,title
                ,message
                ,buttonTitle
        );
    }

    private void showCancelAISSubscriptionErrorDialog()
    {
        // A null title is passed here, while the other dialogs in this class use an empty string.
        String title = null;
        String message = getString(R.string.ais_cancel_subscription_error);

        String buttonTitle = getString(R.string.button_title_ok);

        Utils.showErrorDialog(getContext()
                ,title
                ,message
                ,buttonTitle
        );
    }

    /**
     * Counts unconfirmed status checks of the current polling run; it is reset at each start and
     * read by checkLoopLimit.
     */
    private int loopCancelSubscriptionTaskCount = 0;
    private void loopCheckCancelSubscriptionStatus()
    {
        loopCancelSubscriptionTaskCount = 0;
        Log.d("loopaiscancel","start loop");
        // The Timer runs its task on its own background thread, first at once and then every
        // 5000ms at a fixed rate, so every UI change below is posted to the main looper.
        Timer checkCancelStatusTimer = new Timer();

        checkCancelStatusTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Log.d("loopaiscancel","start get status count -> " + loopCancelSubscriptionTaskCount);
                StoreManager.getInstance(getContext()).getCancelAISSubscriptionStatus(new StoreManager.APIManagerListener() {
                    @Override
                    public void onResult(Object response) {
                        // The status response is expected to be a Boolean telling whether the
                        // cancellation has taken effect.
                        boolean isSubscriptionCancelled = (Boolean)response;
                        if(isSubscriptionCancelled)
                        {
                            Log.d("loopaiscancel","cancel success");
                            // Stops polling before the UI work, so no further status requests are
                            // sent once the cancellation is confirmed.
                            checkCancelStatusTimer.cancel();
                            checkCancelStatusTimer.purge();

                            new Handler(getContext().getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.stopLoadingIndicator();
                                    // Stores the cancelled flag in the saved profile, shows the
                                    // success dialog and redraws the ".ais." button, whose cancel
                                    // link then becomes the success text.
                                    updateCancelSubscriptionStatusToCancelled();
                                    showCancelAISSubscriptionSuccessDialog();

                                    setButtonAISSubscribed(StoreManager.getUserSubscriptionDetail());
                                }
                            });
                        }
                        else
                        {
                            loopCancelSubscriptionTaskCount++;
                            checkLoopLimit(checkCancelStatusTimer);
                        }

                    }

                    @Override
                    public void onError(APIError error) {
                        Log.d("loopaiscancel","error get status count -> " + loopCancelSubscriptionTaskCount);
                        // A failed status request counts the same as a "not cancelled yet" answer
                        // toward the limit.
                        loopCancelSubscriptionTaskCount++;
                        checkLoopLimit(checkCancelStatusTimer);
                    }
                });
            }
        },0,1000 * 5);//5 seconds
    }

    /**
     * Stops polling once more than four checks have come back unconfirmed, that is on the fifth.
     * Example: checks fire at 0s, 5s, 10s, 15s and 20s; if none confirms, the fifth answer cancels
     * the timer and shows the error dialog on the main thread.
     */
    private void checkLoopLimit(Timer timer)
    {
        Log.d("loopaiscancel","cancel status false count -> " + loopCancelSubscriptionTaskCount);
        if(loopCancelSubscriptionTaskCount > 4)
        {
            timer.cancel();
            timer.purge();

            new Handler(getContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.stopLoadingIndicator();
                    showCancelAISSubscriptionErrorDialog();
                }
            });


            Log.d("loopaiscancel","end loop");
        }
    }

    /**
     * Writes the cancelled flag back through Setting by reading the stored user profile, changing
     * its subscription detail and saving the whole profile again.
     */
    private void updateCancelSubscriptionStatusToCancelled()
    {
        UserProfile userProfile = Setting.getUserProfile();
        SubscriptionDetail userSubscriptionDetail = userProfile.getSubscriptionDetail();
        userSubscriptionDetail.setAISSubscriptionCancelled(true);
        userProfile.setSubscriptionDetail(userSubscriptionDetail);

        Setting.setUserProfile(userProfile);
    }

    /**
     * Adapter callback for a tap on the list content: both subscription button containers play the
     * pulse animation at the same time.
     */
    @Override
    public void inAppContentTapped()
    {
        buttonAnimation(layoutButtonTop);
        buttonAnimation(layoutButtonBottom);
    }

    // shrink, overshoot, settle back: four chained 125ms scale steps
    private static void buttonAnimation(ConstraintLayout view)
    {
        // Each step starts from the previous step's end scale, 1.0 to 0.75 to 1.25 to 0.9 to 1.0,
        // about the view's center; fillAfter holds each end scale until the next step replaces it,
        // and the 125ms post delays match the durations, so the whole pulse takes about 500ms.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScaleAnimation shrinkAnimation = new ScaleAnimation(1.0f, 0.75f, 1.0f, 0.75f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                shrinkAnimation.setFillAfter(true);
                shrinkAnimation.setDuration(125);
                view.startAnimation(shrinkAnimation);

                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ScaleAnimation growAnimation = new ScaleAnimation(0.75f, 1.25f, 0.75f, 1.25f,
                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        growAnimation.setFillAfter(true);
                        growAnimation.setDuration(125);
                        view.startAnimation(growAnimation);

                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ScaleAnimation settleAnimation = new ScaleAnimation(1.25f, 0.9f, 1.25f, 0.9f,
                                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                settleAnimation.setFillAfter(true);
                                settleAnimation.setDuration(125);
                                view.startAnimation(settleAnimation);

                                view.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ScaleAnimation restoreAnimation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
                                                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                        restoreAnimation.setFillAfter(true);
                                        restoreAnimation.setDuration(125);
                                        view.startAnimation(restoreAnimation);
                                    }
                                }, 125);
                            }
                        }, 125);
                    }
                }, 125);
            }
        }, 0);
    }

    /**
     * Implemented by the host screen: purchase and cancel-promo presses are passed up with product
     * id and offer, and the loading indicator is driven during the cancel flow.
     */
    public interface InAppCategoryListener
    {
        void buttonSubscriptionPressed(String productId,OfferItemDetail offerItemDetail);
        void buttonCancelPromoPressed();

        void startLoadingIndicator();

        void stopLoadingIndicator();
    }

    /**
     * Downloads one image off the main thread and sets it as a button's background; the button is
     * fixed at construction.
     */
    private class DownloadButtonImageTask extends AsyncTask<String, Void, Bitmap> {
        Button bmImage;

        public DownloadButtonImageTask(Button bmImage) {
            this.bmImage = bmImage;
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            // Only the first URL passed to execute is used.
            String url = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // On any download or decode failure the bitmap stays null and is still handed to
                // onPostExecute.
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // AsyncTask runs onPostExecute on the main thread, so setting the background here is
            // allowed.
            bmImage.setBackground(new BitmapDrawable(result));
        }
    }

    public void reloadItemList() {
    }
}
