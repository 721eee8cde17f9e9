/*
 * Drives a CircularProgressButton through a small state machine for one keyboard pack.
 * updatePurchaseButton reads the pack, the logged-in user's profile and StoreManager data, then
 * picks one setup method. Each setup method sets mButtonPurchaseState, the label, the enabled flag
 * and the colours. The same call installs a click listener that dispatches on whatever
 * mButtonPurchaseState holds at click time to a PurchaseButtonListener, which must be set before
 * the first click. Download progress reuses the button's circular animation, and reaching 100
 * reverts it, notifies the listener and switches the button to the browse state.
 */
package com.veldaro.component;

import android.content.Context;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;
import br.com.simplepass.loading_button_lib.interfaces.OnAnimationEndListener;

import com.veldaro.helper.Helper;
import com.veldaro.listener.PurchaseButtonListener;
import com.veldaro.manager.AdManager;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.FreeDownloadItem;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.UserProfile;
import com.veldaro.pastelkeyboard.R;

import java.util.List;
import java.util.Map;

public class PurchaseButton {
    /**
     * BUTTON_STYLE_PINK only changes the look of states that call applyAvailablePurchaseStyle
     * (price, subscription-only, free trial); every other state uses the white look whatever the
     * style.
     */
    public static final int BUTTON_STYLE_WHITE = 1;
    public static final int BUTTON_STYLE_PINK = 2;
    /**
     * Values held in mButtonPurchaseState; the click switch handles blank, free,
     * subscription-only, purchase, browse, download and update, so a click in the expired or
     * download-in-progress state does nothing.
     */
    public static final int STATE_BLANK = 0;
    public static final int STATE_FREE = 1;
    public static final int STATE_PURCHASE = 2;
    public static final int STATE_DOWNLOAD = 3;
    public static final int STATE_BROWSE = 4;
    public static final int STATE_EXPIRED = 5;
    public static final int STATE_UPDATE = 6;
    public static final int STATE_DOWNLOAD_IN_PROGRESS = 7;
    public static final int STATE_SUBSCRIPTION_ONLY = 8;

    CircularProgressButton buttonPurchase;
    Context mContext;
    /**
     * Read by the click listener on every click rather than captured when the listener is
     * installed, so a later setup call changes what the next click does.
     */
    int mButtonPurchaseState;
    String packInappId;
    PurchaseButtonListener mPurchaseButtonListener;
    int fontSize;
    int buttonStyle = BUTTON_STYLE_WHITE;

    public PurchaseButton(Context context, CircularProgressButton buttonPurchase) {
        this.buttonPurchase = buttonPurchase;
        this.mContext = context;
        obServerUpdateButton();
    }

    public int getButtonStyle() {
        return buttonStyle;
    }

    public void setButtonStyle(int style) {
        buttonStyle = style;
    }

    public void setButtonPurchaseState(int state) {
        mButtonPurchaseState = state;
    }

    public int getButtonPurchaseState() {
        return mButtonPurchaseState;
    }

    public void setPurchaseButtonListener(PurchaseButtonListener listener) {
        mPurchaseButtonListener = listener;
    }

    /**
     * Picks the state in a fixed priority: an expired limited-time pack wins over everything, then
     * the starter pack, then a pack owned by any of four routes, then free packs, then
     * subscription rules, then the plain price. The position is captured by the click listener and
     * handed back to the PurchaseButtonListener on click.
     */
    public void updatePurchaseButton(boolean isPurchased, boolean isDownloaded, KeyboardPack pack, final int position, int fontSize, boolean isMediaDetailPage) {
        packInappId = pack.getPackInappId();
        this.fontSize = fontSize;
        boolean downloadedFromServer = false;
        boolean redeemedByUser = false;
        boolean isLimitTimeExpired = false;
        // Profile lists are only consulted for a logged-in user; when signed out, the three flags
        // stay false, so only isPurchased and isDownloaded count as ownership. A null list or a
        // missing limited-time entry also leaves its flag false.
        if (Setting.isUserLoggedIn()) {
            UserProfile profile = Setting.getUserProfile();
            List<String> downloaded = profile.getDownloadedPackInAppIdList();
            if (downloaded != null) {
                downloadedFromServer = downloaded.contains(pack.getPackInappId());
            }

            List<String> listPackCodeRedeemed = profile.getRedeemPackInAppIdList();
            if (listPackCodeRedeemed != null) {
                redeemedByUser = listPackCodeRedeemed.contains(pack.getPackInappId());
            }
            FreeDownloadItem limitTimePackInfo = profile.getLimitedTimePack(pack.getPackInappId());
            if (limitTimePackInfo != null) {
                isLimitTimeExpired = limitTimePackInfo.isPackExpired();
            }
        }
        if (isLimitTimeExpired) {
            setupExpiredButton();
        } else if (pack.getPackInappId().equals(Helper.PACK_STARTER_PRODUCT_ID)) {
            // The starter pack shows Download until Helper.haveStartPack reports it present, then
            // Browse, regardless of the purchase flags.
            if (!Helper.haveStartPack(mContext)) {
                setupDownloadButton();
            } else {
                setupBrowseButton();
            }
        } else if (isPurchased || downloadedFromServer || redeemedByUser || isDownloaded) {
            // ĐÃ MUA GÓI NÀY
            if (isDownloaded) {
                // Only a pack already on the device can need an update: Update if StoreManager
                // lists it, otherwise Browse. An owned pack not on the device shows Download, e.g.
                // redeemedByUser true with isDownloaded false.
                List<String> listPackNeedUpdate = StoreManager.getInstance(mContext).getNeedUpdatePackList();
                if (listPackNeedUpdate.contains(pack.getPackInappId())) {
                    setupUpdateButton();
                } else {
                    setupBrowseButton();
                }
            } else {
                setupDownloadButton();
            }
        } else {
            // CHƯA MUA GÓI NÀY
            if (pack.isLimitDatePack() || pack.isLimitTimePack() || pack.isFreePack()) {
                // Limited-date, limited-time and free packs all get the Free label when not yet
                // owned.
                setupFreeButton();
            } else {
                // With an active subscription, product ids ending in .subscription10 or
                // .subscription9 unlock only crafter packs and still show the price for other
                // packs. Any other active subscription shows Download for every remaining paid
                // pack. Without an active subscription, subscription-only packs get the
                // subscription label and the rest show their store price.
                if (StoreManager.isUserSubscriptionActive()) {
                    String subProductId = StoreManager.getUserSubscriptionDetail().getSubscriptionProductId();
                    if (subProductId.endsWith(".subscription10") || subProductId.endsWith(".subscription9")) {
                        if (pack.isCrafterPack()) {
                            setupDownloadButton();
                        }else {
                            setPriceButton(pack);
                        }
                    } else {
                        setupDownloadButton();
                    }
                } else if (pack.isForSubScriptionOnly()) {
                    setupSubscriptionOnlyButton(isMediaDetailPage, StoreManager.getInstance(mContext).isPassFreeTrial);
                } else {
                    setPriceButton(pack);
                }
            }
        }


        // The listener is replaced on each call, so only the latest position is reported.
        buttonPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mButtonPurchaseState) {
                    case STATE_BLANK:
                        break;
                    case STATE_FREE:
                        onButtonFreeClick(position);
                        break;
                    case STATE_SUBSCRIPTION_ONLY:
                        showInAppPreview();
                        break;
                    case STATE_PURCHASE:
                        onButtonPurchaseClick(position);
                        break;
                    case STATE_BROWSE:
                        onButtonBrowseClick(position);
                        break;
                    case STATE_DOWNLOAD:
                    case STATE_UPDATE:
                        onButtonDownloadClick(position);
                        break;
                }
            }
        });
        // Applied after the state setup, so the size holds whichever label was chosen.
        buttonPurchase.setTextSize(fontSize);
    }

    /**
     * Constructing an AdManager of the subscription type is the whole action; the instance is not
     * kept.
     */
    public void showInAppPreview() {
        new AdManager(mContext, AdManager.AdType.SUBSCRIPTION, null);
    }

    public void startButtonAnimation() {
        buttonPurchase.startAnimation();
    }

    public void stopButtonAnimation() {
        buttonPurchase.revertAnimation(null);
    }

    /**
     * Each setup method first reverts a running spinner so the text and background show again.
     * Browse also sets the width to 0, which in a ConstraintLayout means match constraints, so the
     * button's parent must be a ConstraintLayout for the cast to work. No other state restores the
     * width.
     */
    public void setupBrowseButton() {
        if (buttonPurchase.isAnimating()) {
            buttonPurchase.revertAnimation();
        }
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) buttonPurchase.getLayoutParams();
        params.width = 0;
        buttonPurchase.setLayoutParams(params);
        mButtonPurchaseState = STATE_BROWSE;
        buttonPurchase.setEnabled(true);
        buttonPurchase.setText(mContext.getString(R.string.button_browse_title));
        applyAvailablePurchaseStyleDefault();
    }

    /**
     * Used when no price is known; it is disabled with empty text, and STATE_BLANK is also ignored
     * by the click switch.
     */
    public void setupBlankButton() {
        if (buttonPurchase.isAnimating()) {
            buttonPurchase.revertAnimation();
        }
        mButtonPurchaseState = STATE_BLANK;
        buttonPurchase.setEnabled(false);
        buttonPurchase.setText("");
        applyAvailablePurchaseStyleDefault();
    }

    public void setupUpdateButton() {
        if (buttonPurchase.isAnimating()) {
            buttonPurchase.revertAnimation();
        }
        mButtonPurchaseState = STATE_UPDATE;
        buttonPurchase.setEnabled(true);
        buttonPurchase.setText(mContext.getString(R.string.button_update_title));
        applyAvailablePurchaseStyleDefault();
    }

    public void setupDownloadButton() {
        if (buttonPurchase.isAnimating()) {
            buttonPurchase.revertAnimation();
        }
        mButtonPurchaseState = STATE_DOWNLOAD;
        buttonPurchase.setEnabled(true);
        buttonPurchase.setText(mContext.getString(R.string.button_download_title));
        applyAvailablePurchaseStyleDefault();
    }

    /**
     * Starts the spinner without reverting anything or changing the label. It marks the state as
     * download, so a click during progress still reaches onButtonDownloadClick.
     */
    public void setupDownloadProgress() {
        buttonPurchase.startAnimation();
        mButtonPurchaseState = STATE_DOWNLOAD;
    }

    /**
     * The only state using applyExpiredStyle; it is disabled, so the missing click case is never
     * reached through a tap.
     */
    public void setupExpiredButton() {
        if (buttonPurchase.isAnimating()) {
            buttonPurchase.revertAnimation();
        }
        mButtonPurchaseState = STATE_EXPIRED;
        buttonPurchase.setEnabled(false);
        buttonPurchase.setText(mContext.getString(R.string.button_expired_title));
        applyExpiredStyle();
    }

    /**
     * Shares STATE_SUBSCRIPTION_ONLY, so a click opens the subscription preview just like a
     * subscription-only pack.
     */
    public void setupFreeTrialButton() {
        if (buttonPurchase.isAnimating()) {
            buttonPurchase.revertAnimation();
        }
        mButtonPurchaseState = STATE_SUBSCRIPTION_ONLY;
        buttonPurchase.setEnabled(true);
        buttonPurchase.setText(mContext.getString(R.string.button_free_trial));
        applyAvailablePurchaseStyle();
    }

    /**
     * Label choice: on the media detail page, a user past the free trial sees the unlock-theme
     * text and others see the premium text. Elsewhere, a user past the trial sees the premium text
     * and others see the free-trial text.
     */
    public void setupSubscriptionOnlyButton(boolean isMediaDetailPage, boolean isPassFreeTrial) {
        if (buttonPurchase.isAnimating()) {
            buttonPurchase.revertAnimation();
        }
        mButtonPurchaseState = STATE_SUBSCRIPTION_ONLY;
        buttonPurchase.setEnabled(true);
        if(isMediaDetailPage) {
            if(isPassFreeTrial) {
                buttonPurchase.setText(mContext.getString(R.string.button_unlock_theme_with_vip_premium));
            }else {
                buttonPurchase.setText(mContext.getString(R.string.button_vip_premium));
            }
        }else {
            if(isPassFreeTrial) {
                buttonPurchase.setText(mContext.getString(R.string.button_vip_premium));
            }else {
                buttonPurchase.setText(mContext.getString(R.string.button_free_trial_sub_only_pack));
            }
        }
        applyAvailablePurchaseStyle();
    }

    public void setupFreeButton() {
        if (buttonPurchase.isAnimating()) {
            buttonPurchase.revertAnimation();
        }
        mButtonPurchaseState = STATE_FREE;
        buttonPurchase.setEnabled(true);
        buttonPurchase.setText(mContext.getString(R.string.button_free_title));
        applyAvailablePurchaseStyleDefault();
    }

    /**
     * Looks up the store's price map by the pack's purchase id, not its pack id. Each entry is
     * itself a map whose display_price is shown with every ".00" removed, e.g. "$2.00" becomes
     * "$2" while "$1.99" is unchanged. An id with no entry falls back to the blank, disabled
     * button.
     */
    public void setPriceButton(KeyboardPack pack) {
        Map allItemDetails = StoreManager.getInstance(mContext).getAllItemPrice();
        String packPurchaseInApKey = pack.getPurchasePackInAppId();
        if (allItemDetails.containsKey(packPurchaseInApKey)) {
            Map mapPriceData = (Map) allItemDetails.get(packPurchaseInApKey);
            String priceString = mapPriceData.get("display_price").toString().replace(".00", "");
            setPriceButton(priceString);
        } else {
            setupBlankButton();
        }
    }

    /**
     * Also usable directly with a ready-made label; the text is shown unchanged.
     */
    public void setPriceButton(String priceString) {
        if (buttonPurchase.isAnimating()) {
            buttonPurchase.revertAnimation();
        }
        mButtonPurchaseState = STATE_PURCHASE;
        buttonPurchase.setEnabled(true);
        buttonPurchase.setText(priceString);
        applyAvailablePurchaseStyle();
    }

    /**
     * Pink uses the purchase drawable with white text; any other style value falls back to the
     * rounded white look.
     */
    public void applyAvailablePurchaseStyle() {
        buttonPurchase.setAllCaps(false);
        if (buttonStyle == BUTTON_STYLE_PINK) {
            buttonPurchase.setBackground(mContext.getDrawable(R.drawable.round_corner_button_purchase));
            buttonPurchase.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            buttonPurchase.setBackground(mContext.getDrawable(R.drawable.round_corner_button));
            buttonPurchase.setTextColor(mContext.getResources().getColor(R.color.store_default_color));
        }
    }

    /**
     * Ignores buttonStyle, so these states look the same in both styles.
     */
    public void applyAvailablePurchaseStyleDefault() {
        buttonPurchase.setBackground(mContext.getDrawable(R.drawable.round_corner_button));
        buttonPurchase.setTextColor(mContext.getResources().getColor(R.color.store_default_color));
    }

    public void applyExpiredStyle() {
        buttonPurchase.setBackground(mContext.getDrawable(R.drawable.round_corner_expired_button));
        buttonPurchase.setTextColor(mContext.getResources().getColor(R.color.white));
    }

    /**
     * Each click forwarder passes null as the view holder argument and only the position through,
     * and needs a listener to have been set.
     */
    public void onButtonPurchaseClick(int position) {
        mPurchaseButtonListener.onButtonPurchaseClick(null, position);
    }

    public void onButtonBrowseClick(int position) {
        mPurchaseButtonListener.onButtonBrowseClick(null, position);
    }

    public void onButtonDownloadClick(int position) {
        mPurchaseButtonListener.onButtonDownloadClick(null, position);
    }

    public void onButtonFreeClick(final int position) {
        mPurchaseButtonListener.onButtonFreeClick(null, position);
    }

    /**
     * Reverts the spinner and lets the caller run code once the revert ends; unlike the setup
     * methods, it leaves the state and label alone.
     */
    public void resetButton(OnAnimationEndListener listener) {
        buttonPurchase.revertAnimation(listener);
    }

    /**
     * Starts the spinner on the first progress report if needed, then sets the progress. Only
     * exactly 100 counts as complete: after the revert animation ends, the listener hears
     * downloadPackCompleted, and the button becomes Browse.
     */
    public void updateDownloadProgress(final int progress) {
        if (!buttonPurchase.isAnimating()) {
            buttonPurchase.startAnimation();
        }
        buttonPurchase.setProgress(progress);
        if (progress == 100) {
            buttonPurchase.revertAnimation(new OnAnimationEndListener() {
                @Override
                public void onAnimationEnd() {
                    downloadPackCompleted();
                    setupBrowseButton();
                }
            });
        }

    }

    public void downloadPackCompleted() {
        mPurchaseButtonListener.downloadPackCompleted();
    }

    public void obServerUpdateButton(){

    }

    public void onButtonBlankClick(int position){

    }
}
