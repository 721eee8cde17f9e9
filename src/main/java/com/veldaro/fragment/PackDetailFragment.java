/*
 * Shows the store detail page for one keyboard pack and runs its purchase, download, wish list and
 * login flows. onCreate takes the pack that StoreManager holds for the packId argument and
 * registers eight observers on the shared ObservingService. onDestroy removes the same eight under
 * the same names. onCreateView binds the views and fills them from that pack. It then asks
 * StoreManager for the full detail, which replaces mSelectedPack when it arrives and fills the
 * inspiration section, the thumbnail carousel and a child comment fragment. Clicks on the
 * PurchaseButton wrapper come back through the PurchaseButtonListener methods, which pick a login,
 * ad, billing or download path from the login state, the subscription state and the pack's
 * pricing, and login results return through onActivityResult keyed by request code.
 */
package com.veldaro.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;
import br.com.simplepass.loading_button_lib.interfaces.OnAnimationEndListener;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldaro.adapter.ThumbnailPreviewDataAdapter;
import com.veldaro.component.PopupLoading;
import com.veldaro.component.PurchaseButton;
import com.veldaro.component.PurchaseItemViewHolder;
import com.veldaro.component.SnapHelperOneByOne;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.listener.PurchaseButtonListener;
import com.veldaro.manager.AdManager;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.BillingProvider;
import com.veldaro.manager.PackDownloadTask;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.manager.VideoViewManager;
import com.veldaro.object.APIError;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.object.UserProfile;
import com.veldaro.pastelapp.InAppPreviewDialog;
import com.veldaro.pastelapp.MainLoginActivity;
import com.veldaro.pastelapp.ThemePackActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;
import com.veldaro.services.ObservingService;
import com.veldaro.services.StoreFragmentBackStackNavigation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PurchaseButtonListener so that the PurchaseButton built in onCreateView reports
 * browse, download, free and purchase clicks back to this fragment.
 */
public class PackDetailFragment extends Fragment implements PurchaseButtonListener {
    /**
     * Used as the log tag and as the tag pushed onto the store back stack in
     * presentPackListFragment.
     */
    public static final String TAG = "PackDetailFragment";
    /**
     * ARG_PARENT values. presentPackListFragment writes PARENT_PACK_DETAIL first and then replaces
     * it with the tab-specific value for tabs 0 to 3.
     */
    public static final String PARENT_PACK_DETAIL = "ParentPackDetail";
    public static final String PARENT_PACK_DETAIL_AD_LOOP = "ParentPackDetailAdLoop";
    public static final String PARENT_FEATURE = "ParentFeature";
    public static final String PARENT_TOP_CHART = "ParentTopChart";
    public static final String PARENT_RESTORE_PURCHASE = "ParentRestorePurchase";
    public static final String PARENT_SEARCH = "ParentSearch";
    public static final String PARENT_FEATURE_PACK_LIST = "ParentPackList";
    public static final String ARG_PARENT = "parent";
    /**
     * Argument keys read in onCreate. A missing key makes Bundle.getInt return 0.
     */
    public static final String ARG_PACK_ID = "packId";
    public static final String ARG_PARENT_TAB_POSITION = "parentTabPosition";
    public static final String ARG_NAME = "name";
    public static final String TAG_PACK_DETAIL = "tag_pack_detail";
    public static final String TAG_FEATURE_PACK_LIST_FRAGMENT = "tag_pack_detail_features";
    public static final String TAG_FEATURE_TODAY_PACK_LIST_FRAGMENT = "tag_pack_detail_features_today";
    public static final String TAG_STORE_SEARCH_FRAGMENT = "tag_pack_detail_search";
    public static final String TAG_TOP_CHART_FRAGMENT = "tag_pack_detail_top_chart";
    public static final String TAG_RESTORE_PURCHASE_FRAGMENT = "tag_pack_detail_restore_purchase";

    private ImageView imageViewPackThumbnail;
    private TextView textViewPackName;
    private TextView textViewDesignerName;
    private TextView textViewOnstoreUntil;
    private TextView textViewExpireDate;
    private TextView textViewColumnTitleExpire;
    private TextView textViewColumnOnStoreUntil;

    private CircularProgressButton buttonPurchase;
    private PopupLoading mLoadingIndicator;
    /**
     * The pack this page shows. All UI reads from it, and the StoreManager detail callbacks
     * replace it. When it is null after onCreate, onCreateView only inflates the layout and no
     * observer is registered.
     */
    private KeyboardPack mSelectedPack;
    /**
     * In-app ids of packs already downloaded. Read in onCreate and refreshed in
     * downloadPackCompleted. updateButtonPurchase uses it to decide whether the button shows the
     * downloaded state.
     */
    private ArrayList<String> mDownloadedPackInappId;
    private TextView textViewDesignerNameDetail;
    private TextView textViewTotalThemes;
    private ConstraintLayout layoutButtonCownTrial;
    private ImageButton imageButtonCrown;
    private TextView textViewInspirationContent;
    private ImageView imageViewInspiration;
    private TextView textViewCopyright;
    private TextView textViewVersion;
    private TextView textViewReleaseDate;

    private ImageView imageStar1, imageStar2, imageStar3, imageStar4, imageStar5;
    private LinearLayout layoutRating;

    /**
     * Pattern for the theme counter. With a theme amount of 8 it is "%s of 8", so formatting it
     * with "1" gives "1 of 8". It is rebuilt when a fresh detail arrives.
     */
    String totalThemesFormat;
    private RecyclerView recyclerViewThumbnail;
    private ImageButton buttonDesignerPacks;
    private ImageButton imageButtonWishList;

    /**
     * Tab the page was opened from. presentPackListFragment uses it to choose the container view
     * and the parent tag.
     */
    private int mParentTabPosition;

    /**
     * Set only when this instance adds the comment child. If a child with the tag already exists
     * and this is still null, addCommentFragment does not refresh it.
     */
    private CommentFragment fragmentComment;

    /**
     * Wrapper around buttonPurchase, created in onCreateView. The observers are registered
     * earlier, in onCreate, so the price and restore observers skip their update while this is
     * still null.
     */
    PurchaseButton buttonPurchaseParent;

    /**
     * The host activity cast to BillingProvider. The cast throws ClassCastException if the
     * activity does not implement it.
     */
    private BillingProvider mBillingProvider;

    /**
     * Kept in fields so that onDestroy can pass the same instances to removeObserver.
     */
    Observer observerGetPriceCompleted;
    Observer observerPackDownloadProgress;
    Observer observerPackStartDownload;
    Observer observerPackDownloadError;
    Observer observerRestorePurchaseCompleted;
    Observer observerValidateSubscriptionSuccess;
    Observer mObserverLoginSuccess;
    Observer mObserverEnableWishListButton;

    /**
     * Position of a download tap made while logged out, or -1 when none is pending. The
     * validate_subscription observer replays it once and then resets it to -1.
     */
    int currentPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);

        // Requires an arguments bundle; a null bundle would throw on the next line.
        Bundle bundle = getArguments();
        int packId = bundle.getInt(ARG_PACK_ID);
        mParentTabPosition = bundle.getInt(ARG_PARENT_TAB_POSITION);

        // A null result, meaning StoreManager has no pack for this id, takes the else branch: an
        // error dialog and no observer registration.
        mSelectedPack = (KeyboardPack) Utils.cloneObject(StoreManager.getInstance(getContext()).getKeyboardPackDetailWithPackId(packId));
        if (mSelectedPack != null) {
            mDownloadedPackInappId = Helper.getDownloadedPackInappId(getContext());
            if (mSelectedPack != null) {

                // The theme amount is appended as text here. For example, 12 themes gives "%s of
                // 12".
                totalThemesFormat = "%s of " + mSelectedPack.getThemeAmount();
            }
            // No download is pending when the page opens.
            currentPosition = -1;
            // Fires when product prices finish loading, so the purchase button can show current
            // price state.
            observerGetPriceCompleted = new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    if (buttonPurchaseParent != null)
                        updateButtonPurchase();
                }
            };

            // Expects a HashMap holding "progress" and "packInappId". The progress value goes
            // through toString and Integer.valueOf, so text that is not an integer throws
            // NumberFormatException. Only events for this page's pack move the button.
            observerPackDownloadProgress = new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    HashMap dict = (HashMap) arg;
                    int progress = Integer.valueOf(dict.get("progress").toString());

                    String packInappId = dict.get("packInappId").toString();
                    if (packInappId.equals(mSelectedPack.getPackInappId())) {
                        buttonPurchaseParent.updateDownloadProgress(progress);
                    }
                }
            };

            // A null payload is ignored. Otherwise the button animation starts only when the id
            // matches this pack.
            observerPackStartDownload = new Observer() {
                @Override
                public void update(Observable o, Object arg) {

                    if (arg == null)
                        return;


                    String packInappId = arg.toString();
                    if (packInappId.equals(mSelectedPack.getPackInappId())) {
                        buttonPurchaseParent.startButtonAnimation();
                    }
                }
            };


            // On a download error for this pack, the button animates back first. The purchase
            // state is recomputed only after that animation ends, so the reset does not overwrite
            // the new state.
            observerPackDownloadError = new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    String packInappId = arg.toString();
                    if (packInappId.equals(mSelectedPack.getPackInappId())) {
                        buttonPurchaseParent.resetButton(new OnAnimationEndListener() {
                            @Override
                            public void onAnimationEnd() {
                                updateButtonPurchase();
                            }
                        });
                    }
                }
            };

            // After purchases are restored, ownership may have changed, so the button state is
            // recomputed.
            observerRestorePurchaseCompleted = new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    if (buttonPurchaseParent != null)
                        updateButtonPurchase();
                }
            };

            // The payload is cast to boolean. When it is true, the premium UI is updated and any
            // download tapped before login is replayed through the wrapper with the saved
            // position. Clearing it to -1 stops a second replay. The trial check and the button
            // refresh run for both true and false.
            observerValidateSubscriptionSuccess = new Observer() {
                @Override
                public void update(Observable o, Object arg) {
                    if ((boolean) arg) {
                        updateSubscriptionPremiumUI();

                        if (currentPosition != -1) {
                            buttonPurchaseParent.onButtonDownloadClick(currentPosition);
                            currentPosition = -1;
                        }
                    }
                    checkPassFreeTrial();
                    updateButtonPurchase();
                }
            };

            // After a login, the crown, trial and button views are refreshed for the new account.
            mObserverLoginSuccess = new Observer() {
                @Override
                public void update(Observable o, Object arg) {

                    updateSubscriptionPremiumUI();
                    updateButtonPurchase();
                }
            };

            // Refreshes the wish list icon from a new detail fetch.
            mObserverEnableWishListButton = new Observer() {
                @Override
                public void update(Observable o, Object arg) {

                    setEnableWishListButton();
                }
            };

            // The event names here must match the removeObserver calls in onDestroy one for one,
            // or an observer stays registered after the fragment is gone.
            ObservingService.defaultService().addObserver("pack_download_update_progress", observerPackDownloadProgress);
            ObservingService.defaultService().addObserver("pack_start_download", observerPackStartDownload);
            ObservingService.defaultService().addObserver("OBSERVING_GET_PRODUCT_PRICE_COMPLETE", observerGetPriceCompleted);
            ObservingService.defaultService().addObserver("pack_download_error", observerPackDownloadError);
            ObservingService.defaultService().addObserver("restore_purchased_completed", observerRestorePurchaseCompleted);
            ObservingService.defaultService().addObserver("validate_subscription", observerValidateSubscriptionSuccess);
            ObservingService.defaultService().addObserver("OBSERVING_LOGIN_SUCCESS", mObserverLoginSuccess);
            ObservingService.defaultService().addObserver("OBSERVING_ENABLE_WISHLIST_BUTTON", mObserverEnableWishListButton);
        } else {
            // The pack could not be found. The observers stay null, and onCreateView skips all
            // view setup.
            Utils.showErrorDialog(getContext(), null,null,null,null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is always inflated and returned, even when mSelectedPack is null and nothing
        // is bound.
        View rootView = inflater.inflate(R.layout.fragment_store_pack_detail, container, false);
        if (mSelectedPack != null) {
            // Loading popup that downloadListener dismisses on both success and error.
            mLoadingIndicator = new PopupLoading(getContext());
            mBillingProvider = (BillingProvider) getActivity();

            imageViewPackThumbnail = rootView.findViewById(R.id.image_view_thumbnail);
            textViewPackName = rootView.findViewById(R.id.textview_pack_name);
            textViewDesignerName = rootView.findViewById(R.id.textview_designer_name);
            textViewOnstoreUntil = rootView.findViewById(R.id.textview_on_store_until);
            textViewExpireDate = rootView.findViewById(R.id.textview_expire_date);
            textViewColumnOnStoreUntil = rootView.findViewById(R.id.textview_column_on_store_until);
            textViewColumnTitleExpire = rootView.findViewById(R.id.textview_title_column_expire);
            buttonPurchase = rootView.findViewById(R.id.button_purchase);

            textViewDesignerNameDetail = rootView.findViewById(R.id.textview_designer_name_detail);
            layoutRating = rootView.findViewById(R.id.layout_rating);
            imageStar1 = rootView.findViewById(R.id.image_star1);
            imageStar2 = rootView.findViewById(R.id.image_star2);
            imageStar3 = rootView.findViewById(R.id.image_star3);
            imageStar4 = rootView.findViewById(R.id.image_star4);
            imageStar5 = rootView.findViewById(R.id.image_star5);

            recyclerViewThumbnail = rootView.findViewById(R.id.recycler_thumbnail);
            textViewTotalThemes = rootView.findViewById(R.id.textview_total_themes);
            imageButtonCrown = rootView.findViewById(R.id.image_button_crown);
            textViewInspirationContent = rootView.findViewById(R.id.textview_inspiration_content);
            imageViewInspiration = rootView.findViewById(R.id.imageview_inspiration);

            textViewCopyright = rootView.findViewById(R.id.textview_copyright);
            textViewVersion  = rootView.findViewById(R.id.textview_version);
            textViewReleaseDate = rootView.findViewById(R.id.textview_release_date);
            layoutButtonCownTrial = rootView.findViewById(R.id.layoutButtonCownTrial);

            imageButtonWishList = rootView.findViewById(R.id.image_button_wish_list);

            // This first detail fetch sets only the wish list icon, and it replaces mSelectedPack
            // with the result. The getContext check drops the result if the fragment has already
            // been detached.
            StoreManager.getInstance(getContext()).getKeyboardPackDetail(mSelectedPack, new StoreManager.APIManagerListener() {
                @Override
                public void onResult(Object object) {
                    mSelectedPack = (KeyboardPack) object;
                    if (getContext() == null)
                        return;
                    if (mSelectedPack.isOnWishList()) {
                        imageButtonWishList.setImageDrawable(getContext().getDrawable(R.drawable.wish_on));
                    } else {
                        imageButtonWishList.setImageDrawable(getContext().getDrawable(R.drawable.wish_off));
                    }
                }

                @Override
                public void onError(APIError error) {
                }
            });

            // A logged-in user toggles the wish list on the server. Otherwise a login dialog opens
            // with request code 19, which onActivityResult handles in its final branch by
            // refreshing the wish list icon.
            imageButtonWishList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Setting.isUserLoggedIn()) {
                        StoreManager.getInstance(getContext()).updateWishList(mSelectedPack.getPackId(), new StoreManager.APIManagerListener() {
                            @Override
                            public void onResult(Object object) {
                                // The response must hold "is_in_wishlist". A missing key raises
                                // JSONException, which is rethrown unchecked.
                                JSONObject wishListResult = (JSONObject) object;
                                try {
                                    boolean isOnWishList = wishListResult.getBoolean("is_in_wishlist");
                                    // Reference to the static list of packs newly added to the
                                    // wish list, read after the WishListFragment helpers below
                                    // change it.
                                    List<Integer> newlyWishList = WishListFragment.newlyWishList;
                                    if (isOnWishList) {
                                        imageButtonWishList.setImageDrawable(getContext().getDrawable(R.drawable.wish_on));
                                        WishListFragment.addNewlyWishList(mSelectedPack.getPackId());
                                        Toast.makeText(getContext(), getString(R.string.text_add_to_wish_list), Toast.LENGTH_SHORT).show();

                                        AppPreferences appPreference = AppPreferences.defaultPreferences(getContext());
                                        if (newlyWishList.contains(mSelectedPack.getPackInappId())) {
                                            appPreference.setBoolean("KeyStoreWishListTabBarBadgeShow", false);
                                        } else {
                                            appPreference.setBoolean("KeyStoreWishListTabBarBadgeShow", true);
                                        }

                                        appPreference.setBoolean("KeyStoreWishListTabBarBadgeShow", true);
                                        // Tells listeners to redraw the wish list tab badge after
                                        // the flag is written.
                                        ObservingService.defaultService().postNotification("update_badge_wish_list", null);

                                    } else {
                                        imageButtonWishList.setImageDrawable(getContext().getDrawable(R.drawable.wish_off));
                                        // Finds the entry that holds this pack id and removes it
                                        // by index through WishListFragment. When that leaves the
                                        // list empty, the badge flag is cleared and a badge
                                        // refresh is posted.
                                        if (newlyWishList.contains(mSelectedPack.getPackId())) {
                                            for (int i = 0; i < newlyWishList.size(); i++) {
                                                if (newlyWishList.get(i).equals(mSelectedPack.getPackId())) {
                                                    WishListFragment.removeNewlyWishList(i);
                                                    Toast.makeText(getContext(), getString(R.string.text_remove_wish_list), Toast.LENGTH_SHORT).show();
                                                    if (newlyWishList.size() > 0) {

                                                    } else {
                                                        AppPreferences.defaultPreferences(getContext()).setBoolean("KeyStoreWishListTabBarBadgeShow", false);
                                                        ObservingService.defaultService().postNotification("update_badge_wish_list", null);
                                                    }
                                                }
                                            }
                                        } else {
                                            // The pack was not in the newly added list. The badge
                                            // is cleared only if that list is empty.
                                            if (newlyWishList.size() == 0) {
                                                AppPreferences.defaultPreferences(getContext()).setBoolean("KeyStoreWishListTabBarBadgeShow", false);
                                                ObservingService.defaultService().postNotification("update_badge_wish_list", null);
                                            }
                                        }
                                    }
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                                // Posted after both adding and removing, so wish list screens
                                // reload their data.
                                ObservingService.defaultService().postNotification("observing_reload_wish_list_data", "");
                            }

                            @Override
                            public void onError(APIError error) {
                                // A failed wish list update changes nothing on screen.
                                Log.d("", "");
                            }
                        });
                    } else {
                        // Pack serialized into the login intent; 19 does not match the 18 or 21
                        // branches in onActivityResult.
                        showLoginDialogToAddWishList(mSelectedPack, 19);
                    }
                }
            });

            // Uses the rating from the cached pack. The detail fetches below do not redraw the
            // stars.
            setupRating(mSelectedPack.getRating());

            // The counter starts on the first theme, for example "1 of 8".
            textViewTotalThemes.setText(String.format(totalThemesFormat, "1"));

            // Pack thumbnail loaded with automatic disk caching and no memory cache, cropped to
            // fill the view.
            GlideApp.with(getContext())
                    .load(mSelectedPack.getThumbnailPath())
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .into(imageViewPackThumbnail);

            textViewPackName.setText(mSelectedPack.getPackName());

            // The display name is trimmed so leading or trailing spaces do not shift the text.
            textViewDesignerName.setText(mSelectedPack.getUserDisplayName().trim());

            String themeAmount = getContext().getString(R.string.text_store_theme);
            if (mSelectedPack.getThemeAmount() > 1) {
                themeAmount = getContext().getString(R.string.text_store_themes);
            }

            int themeAmount1 = mSelectedPack.getThemeAmount();

            // A non-empty date is shown as the label, three spaces and the date, and is repeated
            // in the info column. An empty date hides the top text and shows "-" in the column.
            if (!mSelectedPack.getPackOnStoreUntil().isEmpty()) {
                String text = getContext().getResources().getString(R.string.pack_detail_on_store_until) + "   " + mSelectedPack.getPackOnStoreUntil();
                textViewOnstoreUntil.setText(text);
                textViewColumnOnStoreUntil.setText(mSelectedPack.getPackOnStoreUntil());
            } else {
                textViewOnstoreUntil.setVisibility(View.GONE);
                textViewColumnOnStoreUntil.setText("-");
            }

            // A limit-time pack shows its lifetime days with the day suffix, titled as counting
            // from download. Otherwise a fixed usage date is shown, titled as an expiry. With
            // neither, "-" is shown and the column title keeps its layout text.
            if (mSelectedPack.isLimitTimePack()) {
                String date = mSelectedPack.getLifeTimeDays() + " " + getContext().getResources().getString(R.string.suffix_amount_date);
                textViewExpireDate.setText(date);
                textViewColumnTitleExpire.setText(getContext().getResources().getString(R.string.pack_detail_after_download));
            } else if (!mSelectedPack.getPackUsageLimitedDate().isEmpty()) {
                String date = mSelectedPack.getPackUsageLimitedDate();
                textViewExpireDate.setText(date);
                textViewColumnTitleExpire.setText(getContext().getResources().getString(R.string.pack_detail_expire_in));
            } else {
                textViewExpireDate.setText("-");
            }

            // The wrapper must exist before the three calls below, because each of them uses it.
            buttonPurchaseParent = new PurchaseButton(getContext(), buttonPurchase);
            buttonPurchaseParent.setPurchaseButtonListener(this);

            // updateSubscriptionPremiumUI runs last, so for limit-time packs and subscribers it
            // hides the crown and trial views that checkPassFreeTrial may have just shown.
            checkPassFreeTrial();
            updateButtonPurchase();
            updateSubscriptionPremiumUI();

            // The crown and the trial layout both open the subscription ad through
            // showInAppPreview.
            imageButtonCrown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showInAppPreview();
                }
            });

            layoutButtonCownTrial.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showInAppPreview();
                }
            });

            // Non-null inspiration text means the cached pack already holds the full detail, so
            // the section is filled at once. Otherwise the detail is fetched and the counter
            // pattern is rebuilt from the fresh theme amount before the section is filled.
            if (mSelectedPack.getInspirationDetail() != null) {
                updatePackDetail();
                addCommentFragment();
            } else {
                StoreManager.getInstance(getContext()).getKeyboardPackDetail(mSelectedPack, new StoreManager.APIManagerListener() {
                    @Override
                    public void onResult(Object object) {
                        mSelectedPack = (KeyboardPack) object;
                        if (getContext() == null)
                            return;
                        totalThemesFormat = "%s of " + mSelectedPack.getThemeAmount();
                        updatePackDetail();
                        addCommentFragment();
                    }

                    @Override
                    public void onError(APIError error) {
                        // Shows the error dialog only while attached, since a detached fragment
                        // has no context.
                        if (getContext() != null)
                            Utils.showErrorDialog(getContext(), null, null, null, null);
                    }
                });
            }
        }

        return rootView;
    }

    /**
     * Detaching and attaching in one transaction destroys and recreates the view, so onCreateView
     * runs again while onCreate does not, and the observers stay registered.
     */
    public void reloadFragment() {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.detach(this).attach(this).commit();
    }

    /**
     * Fetches the detail again, replaces mSelectedPack with it, and sets the wish list icon from
     * its isOnWishList flag.
     */
    public void setEnableWishListButton() {

        StoreManager.getInstance(getContext()).getKeyboardPackDetail(mSelectedPack, new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object object) {
                mSelectedPack = (KeyboardPack) object;
                if (mSelectedPack.isOnWishList()) {
                    imageButtonWishList.setImageDrawable(getContext().getDrawable(R.drawable.wish_on));
                } else {
                    imageButtonWishList.setImageDrawable(getContext().getDrawable(R.drawable.wish_off));
                }
            }

            @Override
            public void onError(APIError error) {
            }
        });
    }


    /**
     * Picks the button style and whether the trial layout or the crown shows, checked in this
     * order: logged out, active subscription, passed free trial, then free or purchased pack. For
     * example, a logged-in user with no subscription and no passed trial, viewing a paid pack they
     * have not bought, gets style 2 with the trial layout.
     */
    public void checkPassFreeTrial() {
        if (!Setting.isUserLoggedIn()) {
            buttonPurchaseParent.setButtonStyle(2);
            layoutButtonCownTrial.setVisibility(View.VISIBLE);
            imageButtonCrown.setVisibility(View.GONE);
        } else if (StoreManager.isUserSubscriptionActive()) {
            buttonPurchaseParent.setButtonStyle(1);
            layoutButtonCownTrial.setVisibility(View.GONE);
            imageButtonCrown.setVisibility(View.GONE);
        } else if (StoreManager.getInstance(getContext()).isPassFreeTrial) {
            buttonPurchaseParent.setButtonStyle(1);
            layoutButtonCownTrial.setVisibility(View.GONE);
            imageButtonCrown.setVisibility(View.VISIBLE);
        } else {
            // Reached only for logged-in users with no active subscription and no passed trial.
            boolean isPackPurchased = mBillingProvider.getBillingManager().isPackPurchased(mSelectedPack.getPackInappId());
            if (mSelectedPack.isFreePack() || isPackPurchased) {
                buttonPurchaseParent.setButtonStyle(1);
                layoutButtonCownTrial.setVisibility(View.GONE);
                imageButtonCrown.setVisibility(View.VISIBLE);
            } else {
                buttonPurchaseParent.setButtonStyle(2);
                layoutButtonCownTrial.setVisibility(View.VISIBLE);
                imageButtonCrown.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A pack with lifetime days, say 7, hides both the crown and the trial layout for every user.
     * So does an active subscription. Every other case defers to checkPassFreeTrial.
     */
    public void updateSubscriptionPremiumUI() {
        if (mSelectedPack.getLifeTimeDays() > 0) {
            imageButtonCrown.setVisibility(View.GONE);
            layoutButtonCownTrial.setVisibility(View.GONE);
        } else if (StoreManager.isUserSubscriptionActive()) {
            imageButtonCrown.setVisibility(View.GONE);
            layoutButtonCownTrial.setVisibility(View.GONE);
        } else {
            checkPassFreeTrial();
        }
    }

    /**
     * Needs the views bound in onCreateView and the full detail in mSelectedPack. Both callers run
     * it after the detail is present.
     */
    private void updatePackDetail() {
        textViewCopyright.setText(mSelectedPack.getPackCopyright());
        textViewInspirationContent.setText(mSelectedPack.getInspirationDetail());
        textViewDesignerNameDetail.setText(mSelectedPack.getUserDisplayName().trim());
        textViewReleaseDate.setText(mSelectedPack.getReleaseDate());
        // Resets the counter to the first theme using the pattern rebuilt from the fresh theme
        // amount.
        textViewTotalThemes.setText(String.format(totalThemesFormat, "1"));

        String appVersionText = getString(R.string.text_version) + " " + mSelectedPack.getPackVersion();
        textViewVersion.setText(appVersionText);

        // PREFER_RGB_565 decodes at 2 bytes per pixel instead of 4 for ARGB_8888, which halves the
        // bitmap memory for the inspiration image.
        GlideApp.with(getContext())
                .load(mSelectedPack.getInspirationImagePath())
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .fitCenter()
                .into(imageViewInspiration);

        Log.d("detail complete", "detail complete");

        // The carousel is built after the detail fields, because it reads the thumbnail list and
        // ad detail from the fetched pack.
        updateRecyclerView();
    }

    private void updateRecyclerView() {
        Size screenSize = Utils.getScreenSizePixel(getContext());
        // One slot is the thumbnail width plus its margin. With a 1080 px screen and a 600 px
        // slot, the padding computed next is 240 px on each side.
        float itemWidth = getContext().getResources().getDimension(R.dimen.pack_detail_thumbnail_width) + getContext().getResources().getDimension(R.dimen.pack_detail_thumbnail_margin);
        // Center the current thumbnail horizontally
        float paddingRecyclerView = (screenSize.getWidth() - itemWidth) / 2;
        recyclerViewThumbnail.setPadding((int) paddingRecyclerView, 0, (int) paddingRecyclerView, 0);
        // Without clipping, neighbouring thumbnails draw into the padding and show at the screen
        // edges.
        recyclerViewThumbnail.setClipToPadding(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewThumbnail.setLayoutManager(layoutManager);

        // This mutates the pack's own thumbnail list, adding one "ads" entry only when the ad is
        // available and the list holds none yet. If its index is past the last thumbnail, the entry is appended.
        // Otherwise it is inserted at getAdIndex(), which must then be between 0 and the list size
        // or add() throws.
        if (mSelectedPack.getAdDetail() != null && mSelectedPack.getAdDetail().isAdAvailable() && !mSelectedPack.getThemeThumbnailURL().contains("ads")) {
            // Example with 5 thumbnails: an ad index of 7 exceeds the last index 4, so "ads" is
            // appended at 5. An ad index of 2 inserts it at 2, and the thumbnails from 2 onward
            // each move one place right.
            if (mSelectedPack.getAdDetail().isAdAvailable() && mSelectedPack.getAdDetail().getAdIndex() > mSelectedPack.getThemeThumbnailURL().size() - 1) {
                int lastIndex = mSelectedPack.getThemeThumbnailURL().size();
                mSelectedPack.getThemeThumbnailURL().add(lastIndex, "ads");
            } else {
                mSelectedPack.getThemeThumbnailURL().add(mSelectedPack.getAdDetail().getAdIndex(), "ads");
            }
        }

        // The adapter receives the list with any "ads" entry in place, together with the ad
        // detail, so it can render that slot differently.
        ThumbnailPreviewDataAdapter themeURLDataAdapter = new ThumbnailPreviewDataAdapter(getContext(), mSelectedPack.getThemeThumbnailURL(), mSelectedPack.getAdDetail(), "keyboard", mSelectedPack.isAnimationTheme(), mSelectedPack.getPackId());
        recyclerViewThumbnail.setAdapter(themeURLDataAdapter);

        SnapHelperOneByOne linearSnapHelper = new SnapHelperOneByOne();
        linearSnapHelper.attachToRecyclerView(recyclerViewThumbnail);

        // Updates the "n of N" counter while the carousel scrolls.
        recyclerViewThumbnail.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The position is 0-based and counts the ad slot if there is one.
                int currentIndex = layoutManager.findFirstVisibleItemPosition();
                // Items at or after the ad slot are not shifted, so the ad does not count as a theme
                if (mSelectedPack.getAdDetail() != null && mSelectedPack.getAdDetail().isAdAvailable() && currentIndex >= mSelectedPack.getThemeThumbnailURL().indexOf("ads")) {

                } else {
                    // Example with 5 themes and the ad at index 2: positions 0 and 1 show 1 and 2,
                    // the ad slot itself shows 2, and positions 3 to 5 show 3 to 5. With no ad,
                    // position 0 shows 1.
                    currentIndex += 1;
                }

                // Builds the text from the localized "of" string instead of totalThemesFormat.
                // String.format on a string of digits returns it unchanged.
                textViewTotalThemes.setText(String.format(String.valueOf(currentIndex)) + " " + getString(R.string.product_detail_of) + " " + String.valueOf(mSelectedPack.getThemeAmount()));
            }
        });
    }

    /**
     * Finds the comment child by the tag "fragment_comment" so that it is added only once, even
     * when the detail arrives again or the view is recreated.
     */
    private void addCommentFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("fragment_comment");
        if (fragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentComment = new CommentFragment(mSelectedPack, CommentFragment.COMMENT_MODE_LESS);
            fragmentTransaction.add(R.id.fragment_comment_container, fragmentComment, "fragment_comment");
            // commitAllowingStateLoss lets this run from an async detail callback after the state
            // has been saved, where commit would throw IllegalStateException.
            fragmentTransaction.commitAllowingStateLoss();

        } else {
            // An existing child is reloaded with the new pack only if this instance holds the
            // reference.
            if (fragmentComment != null)
                fragmentComment.setupCommentPage(mSelectedPack);
        }

    }

    private void setupRating(double rating) {
        // The rating is rounded to the nearest half star before comparison. For example, 3.7
        // becomes 3.5, and anything below 0.25 hides the row.
        double intRating = Math.round(rating * 2) / 2.0;
        // Every half step up to 5 is exactly representable as a double, so the == checks below
        // match. A rounded value above 5, such as 5.5, matches no branch and leaves the row
        // visible with its current star images.
        if (intRating > 0) {
            layoutRating.setVisibility(View.VISIBLE);
            // The three drawables are loaded once and reused for all five stars.
            Drawable imageEmptyRating = getContext().getDrawable(R.drawable.ic_rating_empty);
            Drawable imageHalfRating = getContext().getDrawable(R.drawable.ic_rating_half);
            Drawable imageFullRating = getContext().getDrawable(R.drawable.ic_rating_full);
            // Each branch fills full stars, then at most one half star, then empty ones. For
            // example, 2.5 gives full, full, half, empty, empty.
            if (intRating == 0.5) {
                imageStar1.setImageDrawable(imageHalfRating);
                imageStar2.setImageDrawable(imageEmptyRating);
                imageStar3.setImageDrawable(imageEmptyRating);
                imageStar4.setImageDrawable(imageEmptyRating);
                imageStar5.setImageDrawable(imageEmptyRating);

            } else if (intRating == 1) {
                imageStar1.setImageDrawable(imageFullRating);
                imageStar2.setImageDrawable(imageEmptyRating);
                imageStar3.setImageDrawable(imageEmptyRating);
                imageStar4.setImageDrawable(imageEmptyRating);
                imageStar5.setImageDrawable(imageEmptyRating);

            } else if (intRating == 1.5) {
                imageStar1.setImageDrawable(imageFullRating);
                imageStar2.setImageDrawable(imageHalfRating);
                imageStar3.setImageDrawable(imageEmptyRating);
                imageStar4.setImageDrawable(imageEmptyRating);
                imageStar5.setImageDrawable(imageEmptyRating);
            } else if (intRating == 2) {
                imageStar1.setImageDrawable(imageFullRating);
                imageStar2.setImageDrawable(imageFullRating);
                imageStar3.setImageDrawable(imageEmptyRating);
                imageStar4.setImageDrawable(imageEmptyRating);
                imageStar5.setImageDrawable(imageEmptyRating);
            } else if (intRating == 2.5) {
                imageStar1.setImageDrawable(imageFullRating);
                imageStar2.setImageDrawable(imageFullRating);
                imageStar3.setImageDrawable(imageHalfRating);
                imageStar4.setImageDrawable(imageEmptyRating);
                imageStar5.setImageDrawable(imageEmptyRating);
            } else if (intRating == 3) {
                imageStar1.setImageDrawable(imageFullRating);
                imageStar2.setImageDrawable(imageFullRating);
                imageStar3.setImageDrawable(imageFullRating);
                imageStar4.setImageDrawable(imageEmptyRating);
                imageStar5.setImageDrawable(imageEmptyRating);
            } else if (intRating == 3.5) {
                imageStar1.setImageDrawable(imageFullRating);
                imageStar2.setImageDrawable(imageFullRating);
                imageStar3.setImageDrawable(imageFullRating);
                imageStar4.setImageDrawable(imageHalfRating);
                imageStar5.setImageDrawable(imageEmptyRating);
            } else if (intRating == 4) {
                imageStar1.setImageDrawable(imageFullRating);
                imageStar2.setImageDrawable(imageFullRating);
                imageStar3.setImageDrawable(imageFullRating);
                imageStar4.setImageDrawable(imageFullRating);
                imageStar5.setImageDrawable(imageEmptyRating);
            } else if (intRating == 4.5) {
                imageStar1.setImageDrawable(imageFullRating);
                imageStar2.setImageDrawable(imageFullRating);
                imageStar3.setImageDrawable(imageFullRating);
                imageStar4.setImageDrawable(imageFullRating);
                imageStar5.setImageDrawable(imageHalfRating);
            } else if (intRating == 5) {
                imageStar1.setImageDrawable(imageFullRating);
                imageStar2.setImageDrawable(imageFullRating);
                imageStar3.setImageDrawable(imageFullRating);
                imageStar4.setImageDrawable(imageFullRating);
                imageStar5.setImageDrawable(imageFullRating);
            }
        } else {
            // A rating that rounds to zero, including any negative value, hides the whole row.
            layoutRating.setVisibility(View.GONE);
        }
    }

    /**
     * Computes the button state from two sources: ownership from the billing manager and download
     * status from the cached id list, which is current only as of the last downloadPackCompleted.
     */
    private void updateButtonPurchase() {

        boolean isPurchased = mBillingProvider.getBillingManager().isPackPurchased(mSelectedPack.getPackInappId());
        boolean isDownloaded = mDownloadedPackInappId.contains(mSelectedPack.getPackInappId());

        // Passes the pack and the fixed values 0, 14 and true to the wrapper, which draws the
        // state.
        buttonPurchaseParent.updatePurchaseButton(isPurchased, isDownloaded, mSelectedPack, 0, 14, true);
    }

    /**
     * Collects the in-app ids of every store pack whose user id matches this pack's, and opens a
     * pack list for them on the current tab's back stack.
     */
    private void presentPackListFragment() {
        Bundle bundle = new Bundle();
        KeyboardPacks packDetail = StoreManager.getInstance(getContext()).getAllStorePacks();
        ArrayList<String> packInappIdList = new ArrayList<>();
        for (KeyboardPack pack : packDetail.getPacks()) {
            if (pack.getUserId() == mSelectedPack.getUserId()) {
                packInappIdList.add(pack.getPackInappId());
            }
        }
        bundle.putString(ARG_PARENT, PARENT_PACK_DETAIL);
        bundle.putStringArrayList("packInappIdList", packInappIdList);
        bundle.putInt("ParentTabPosition", mParentTabPosition);

        StorePackListFragment packListFragment = new StorePackListFragment();
        packListFragment.setArguments(bundle);

        // setArguments has already stored this Bundle, so the putString calls below replace
        // ARG_PARENT in the arguments the list fragment receives. Any other tab position keeps
        // PARENT_PACK_DETAIL and a container id of 0.
        int layoutViewId = 0;
        switch (mParentTabPosition) {
            case 0:
                layoutViewId = R.id.layout_root;
                bundle.putString(ARG_PARENT, PARENT_FEATURE_PACK_LIST);
                break;
            case 1:
                layoutViewId = R.id.layout_root_top_chart;
                bundle.putString(ARG_PARENT, PARENT_TOP_CHART);
                break;
            case 2:
                layoutViewId = R.id.layout_root_search;
                bundle.putString(ARG_PARENT, PARENT_SEARCH);
                break;
            case 3:
                layoutViewId = R.id.layout_root_restore_purchase;
                bundle.putString(ARG_PARENT, PARENT_RESTORE_PURCHASE);
                break;
            default:
                break;
        }
        // Pushes the list under this fragment's TAG on the stack for the current tab, passing the
        // designer's display name along with it.
        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(getActivity(), mParentTabPosition, PackDetailFragment.TAG, packListFragment, layoutViewId, mSelectedPack.getUserDisplayName());
    }

    /**
     * The download is logged as "subscription" unless Crafter Unlimited is active and the pack is
     * not a Crafter pack; then it is logged as "purchased".
     */
    public void startDownloadPackWithShouldLogSubscription(KeyboardPack pack) {
        String logType = "subscription";
        if (StoreManager.isUserSubscriptionCrafterUnlimitedActive() && !pack.isCrafterPack()) {
            logType = "purchased";
        }

        startDownloadPack(pack.getPackInappId(), logType, pack.getPackName(), pack.getPackVersion());
    }

    /**
     * Asks StoreManager for the pack and hands it a listener that remembers the ids, name, version
     * and log type for the follow-up download task.
     */
    public void startDownloadPack(final String packInAppId, final String logType, final String packName, final String packVersion) {
        StoreManager.getInstance(getContext()).downloadPack(packInAppId, logType, downloadListener(packInAppId, packName, packVersion, logType));
    }

    /**
     * Goes through the limit-time download call and logs "limit_time".
     */
    public void startDownloadLimitTimePack(final KeyboardPack keyboardPack) {
        StoreManager.getInstance(getContext()).downloadLimitTimePack(keyboardPack.getPackInappId(), downloadListener(keyboardPack.getPackInappId(), keyboardPack.getPackName(), keyboardPack.getPackVersion(), "limit_time"));
    }

    /**
     * Shared result handler for all three download calls. On success it dismisses the loading
     * popup, starts the button animation, records subscription downloads in the user profile, and
     * starts the file download. On error it stops the animation, dismisses the popup and shows a
     * toast.
     */
    public StoreManager.APIManagerListener downloadListener(final String packInAppId, final String packName, final String packVersion, final String logType) {
        return new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object object) {
                mLoadingIndicator.dismiss();
                buttonPurchaseParent.startButtonAnimation();

                if (logType.equals("subscription")) {
                    // Only downloads logged as "subscription" are added to the profile; a null
                    // profile skips this step.
                    UserProfile userProfile = Setting.getUserProfile();
                    if (userProfile != null) {
                        userProfile.addSubscriptionDownloadPack(packInAppId);
                    }
                }

                // The download task needs a context, so it starts only while the fragment is
                // attached.
                if (getContext() != null) {
                    new PackDownloadTask(getContext(), packInAppId, packName, packVersion).execute("");

                }
            }

            @Override
            public void onError(APIError error) {
                buttonPurchaseParent.stopButtonAnimation();
                mLoadingIndicator.dismiss();

                // The toast is skipped when the fragment is detached, since getString needs an
                // attached fragment.
                if (getContext() != null)
                    Toast.makeText(getContext(), getString(R.string.error_cannot_download), Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Opens login with the pack serialized under "downloadPack" and request code 18, the same code
     * as the download path in onActivityResult.
     */
    private void startLoginActivity(KeyboardPack keyboardPack) {

        Intent loginIntent = new Intent(getContext(), MainLoginActivity.class);
        loginIntent.putExtra("downloadPack", keyboardPack);
        startActivityForResult(loginIntent, 18);
    }

    /**
     * Finishes the host activity first, posts the pack id to observers, then starts
     * ThemePackActivity in a new task with the pack id as "selectedPackId".
     */
    @Override
    public void onButtonBrowseClick(PurchaseItemViewHolder holder, int position) {
        Log.d(TAG, "onButtonBrowseClick at position " + position);

        getActivity().finish();

        ObservingService.defaultService().postNotification("observingBrowsePack", mSelectedPack.getPackId());
        Intent intent = new Intent(getContext(), ThemePackActivity.class);
        intent.putExtra("selectedPackId", mSelectedPack.getPackId());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * When logged out, a non-limit-time pack stores the tapped position so the
     * validate_subscription observer can replay the download, and login opens with request code
     * 18. A pack id of 0 copies the bundled asset pack and reports 100% progress straight to the
     * holder. Every other pack is routed by pricing.
     */
    @Override
    public void onButtonDownloadClick(PurchaseItemViewHolder holder, int position) {
        Log.d(TAG, "onButtonDownloadClick at position " + position);

        if (!Setting.isUserLoggedIn()) {
            if (!mSelectedPack.isLimitTimePack()) {
                currentPosition = position;
            }
            showLoginDialog(mSelectedPack, 18);
            return;
        }

        // Pack bundled in the app assets, handled without any server call.
        if (mSelectedPack.getPackId() == 0) {
            // Pack bundled in the app assets
            buttonPurchaseParent.startButtonAnimation();
            Helper.copyBundleAssetToStorage(getContext());
            holder.updateDownloadProgress(100);
            return;
        }

        // A limited-time record in the user profile also sends the pack down the "limit_time"
        // path. The check assumes a profile exists once logged in.
        if (mSelectedPack.isLimitTimePack() || mSelectedPack.isLimitDatePack() || Setting.getUserProfile().getLimitedTimePack(mSelectedPack.getPackInappId()) != null) {
            determinedToDownloadPack(mSelectedPack, "limit_time");
        } else {
            // Free packs, and packs the user already owns as free, are logged as "free". Anything
            // else is downloaded as paid right away: with a subscription it goes through the
            // subscription logging rule, without one it is logged as "purchased".
            if (mSelectedPack.isFreePack() || StoreManager.getInstance(getContext()).isUserOwnFreePack(mSelectedPack.getPackInappId())) {
                determinedToDownloadPack(mSelectedPack, "free");
            } else {
                buttonPurchaseParent.startButtonAnimation();
                if (StoreManager.isUserSubscriptionActive())
                    startDownloadPackWithShouldLogSubscription(mSelectedPack);
                else
                    startDownloadPack(mSelectedPack.getPackInappId(), "purchased", mSelectedPack.getPackName(), mSelectedPack.getPackVersion());
            }
        }
    }


    /**
     * Shows the preview dialog on the activity's fragment manager under the tag "InappPreview".
     */
    public void presentInAppPreviewDialog() {
        InAppPreviewDialog inAppPreviewDialog = new InAppPreviewDialog();
        inAppPreviewDialog.show(getActivity().getSupportFragmentManager(), "InappPreview");
    }

    /**
     * Logged-out users are sent to login with code 18. Otherwise the free download runs, preceded
     * by an ad for non-subscribers.
     */
    @Override
    public void onButtonFreeClick(PurchaseItemViewHolder holder, int position) {
        Log.d(TAG, "onButtonFreeClick at position " + position);
        if (!Setting.isUserLoggedIn()) {
            showLoginDialog(mSelectedPack, 18);
            return;
        }

        determinedToDownloadFreePack(mSelectedPack);
    }

    /**
     * Logged-out users are sent to login with code 21, whose branch in onActivityResult resumes
     * the purchase.
     */
    @Override
    public void onButtonPurchaseClick(PurchaseItemViewHolder holder, int position) {
        Log.d(TAG, "onButtonPurchaseClick at position " + position);
        if (!Setting.isUserLoggedIn()) {
            showLoginDialog(mSelectedPack, 21);
            return;
        }
        determinedToPurchasePack(mSelectedPack);
    }

    /**
     * Limit-time and limit-date packs go through the limit-time download. Any other pack is
     * downloaded with the "free" log type.
     */
    final void downloadFreePack(KeyboardPack keyboardPack) {

        if (keyboardPack.isLimitTimePack() || keyboardPack.isLimitDatePack()) {
            startDownloadLimitTimePack(keyboardPack);
        } else {
            startDownloadPack(keyboardPack.getPackInappId(), "free", keyboardPack.getPackName(), keyboardPack.getPackVersion());
        }

    }

    /**
     * Subscribers download at once. Everyone else first sees the subscription ad, and the download
     * starts when it closes, whatever adClose reports.
     */
    private void determinedToDownloadPack(KeyboardPack keyboardPack, String pricingType) {
        if (StoreManager.isUserSubscriptionActive()) {
            buttonPurchaseParent.startButtonAnimation();
            startDownloadPack(keyboardPack.getPackInappId(), pricingType, keyboardPack.getPackName(), keyboardPack.getPackVersion());
        } else {
            new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, new AdManager.AdManagerListener() {
                @Override
                public void adClose(boolean shouldReload, String time) {
                    buttonPurchaseParent.startButtonAnimation();
                    startDownloadPack(keyboardPack.getPackInappId(), pricingType, keyboardPack.getPackName(), keyboardPack.getPackVersion());
                }
            });
        }
    }

    /**
     * The same gate as determinedToDownloadPack, ending in downloadFreePack, which picks the
     * limit-time or free call itself.
     */
    private void determinedToDownloadFreePack(KeyboardPack keyboardPack) {
        if (StoreManager.isUserSubscriptionActive()) {
            downloadFreePack(keyboardPack);
        } else {
            new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, new AdManager.AdManagerListener() {
                @Override
                public void adClose(boolean shouldReload, String time) {
                    downloadFreePack(keyboardPack);
                }
            });
        }
    }

    /**
     * Subscribers go straight to handlePurchaseFlow. Without a subscription, an active bubble
     * promo shows the ad with the extra true flag first. Otherwise the ad is shown only the first
     * time, and later taps open billing directly. For example, a first purchase tap shows the ad
     * and a second opens billing.
     */
    private void determinedToPurchasePack(KeyboardPack keyboardPack) {
        if (StoreManager.isUserSubscriptionActive()) {
            handlePurchaseFlow(keyboardPack);
        } else {
            if (StoreManager.getInstance(getContext()).shouldActivateBubblePromoOffer()) {
                new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, true, new AdManager.AdManagerListener() {
                    @Override
                    public void adClose(boolean shouldReload, String time) {
                        handlePurchaseFlow(keyboardPack);
                    }
                });
            } else if (AppPreferences.defaultPreferences().getBoolean("KeyStatusOpenSubscriptionFirstTime", false)) {
                purchasedPack(keyboardPack);
            } else {
                // The flag is written before the ad opens, so later taps skip the ad.
                AppPreferences.defaultPreferences().setBoolean("KeyStatusOpenSubscriptionFirstTime", true);
                new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, new AdManager.AdManagerListener() {
                    @Override
                    public void adClose(boolean shouldReload, String time) {
                        handlePurchaseFlow(keyboardPack);
                    }
                });
            }
        }
    }

    /**
     * Reads the price entry keyed by mSelectedPack's purchase in-app id. The entry must exist and
     * hold "type", a Long "price_macro" and "currency_code", or this throws. The macro price is
     * converted to a double and handed to billing with the pack's two in-app ids.
     */
    private void purchasedPack(KeyboardPack keyboardPack) {
        Map priceItem = (Map) StoreManager.getInstance(getContext()).getAllItemPrice().get(mSelectedPack.getPurchasePackInAppId());
        String productType = priceItem.get("type").toString();
        double priceMacro = Utils.convertMacroPriceToDouble((Long) priceItem.get("price_macro"));
        String currencyCode = priceItem.get("currency_code").toString();

        mBillingProvider.getBillingManager().startPurchaseThemePackFlow(getActivity(), keyboardPack.getPackInappId(), keyboardPack.getPackInAppIdConsumable(), priceMacro, currencyCode, productType, "billingClientStore");
    }

    /**
     * Subscription status is read again here, when the ad closes. Subscribers get limit packs
     * through the limit-time download. Subscription-only packs, and Crafter packs on a product id
     * ending in ".subscription10" or ".subscription9", download as "subscription". All other cases
     * go to billing.
     */
    private void handlePurchaseFlow(KeyboardPack keyboardPack) {
        if (StoreManager.isUserSubscriptionActive()) {
            if (keyboardPack.isLimitTimePack() || keyboardPack.isLimitDatePack()) {
                startDownloadLimitTimePack(keyboardPack);
            } else {
                if (keyboardPack.isForSubScriptionOnly() || (keyboardPack.isCrafterPack()
                        && (Setting.getUserProfile().getSubscriptionDetail().getSubscriptionProductId().endsWith(".subscription10")
                        || Setting.getUserProfile().getSubscriptionDetail().getSubscriptionProductId().endsWith(".subscription9")))) {
                    startDownloadPack(keyboardPack.getPackInappId(), "subscription", keyboardPack.getPackName(), keyboardPack.getPackVersion());
                } else {
                    purchasedPack(keyboardPack);
                }
            }
        } else {
            purchasedPack(keyboardPack);
        }
    }

    /**
     * The login button opens MainLoginActivity with the pack and the given request code, so
     * onActivityResult can resume the right flow. Cancel only closes the dialog.
     */
    private void showLoginDialog(KeyboardPack keyboardPack, int requestCode) {
        DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                Intent loginIntent = new Intent(getContext(), MainLoginActivity.class);
                loginIntent.putExtra("downloadPack", keyboardPack);
                startActivityForResult(loginIntent, requestCode);
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                return;
            }
        };
        Helper.createLoginDialog(getContext(), loginListener, cancelListener).DialogShow();
    }

    /**
     * Same as showLoginDialog, but uses the wish list variant of the login dialog.
     */
    private void showLoginDialogToAddWishList(KeyboardPack keyboardPack, int requestCode) {
        DialogInterface.OnClickListener loginListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                Intent loginIntent = new Intent(getContext(), MainLoginActivity.class);
                loginIntent.putExtra("downloadPack", keyboardPack);
                startActivityForResult(loginIntent, requestCode);
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                return;
            }
        };
        Helper.createLoginDialogFromWishList(getContext(), loginListener, cancelListener).DialogShow();
    }

    /**
     * Reloads the downloaded id list so the next updateButtonPurchase sees the new pack. This is
     * skipped when detached.
     */
    @Override
    public void downloadPackCompleted() {
        if (getContext() != null)
            mDownloadedPackInappId = Helper.getDownloadedPackInappId(getContext());
    }

    /**
     * Removes all eight observers registered in onCreate, under the same event names.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        ObservingService.defaultService().removeObserver("pack_download_update_progress", observerPackDownloadProgress);
        ObservingService.defaultService().removeObserver("pack_start_download", observerPackStartDownload);
        ObservingService.defaultService().removeObserver("OBSERVING_GET_PRODUCT_PRICE_COMPLETE", observerGetPriceCompleted);
        ObservingService.defaultService().removeObserver("pack_download_error", observerPackDownloadError);
        ObservingService.defaultService().removeObserver("restore_purchased_completed", observerRestorePurchaseCompleted);
        ObservingService.defaultService().removeObserver("validate_subscription", observerValidateSubscriptionSuccess);
        ObservingService.defaultService().removeObserver("OBSERVING_LOGIN_SUCCESS", mObserverLoginSuccess);
        ObservingService.defaultService().removeObserver("OBSERVING_ENABLE_WISHLIST_BUTTON", mObserverEnableWishListButton);

        // Releases thumbnail preview video views held by VideoViewManager.
        VideoViewManager.removeFromPageStatic("", VideoViewManager.thumbnailPreview);
    }

    /**
     * Opens the subscription ad with no listener, so nothing runs when it closes.
     */
    public void showInAppPreview() {
        new AdManager(getContext(), AdManager.AdType.SUBSCRIPTION, null);
    }

    /**
     * Drops these view references when the view is destroyed. A reattach rebinds them in
     * onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        imageViewPackThumbnail = null;
        textViewPackName = null;
        textViewDesignerName = null;
        textViewExpireDate = null;
        buttonPurchase = null;
        imageViewInspiration = null;
    }

    /**
     * Code 18 resumes a download and code 21 resumes a purchase, and each runs only for RESULT_OK.
     * isUserOwnPack results other than 0 and 1 do nothing. Every other result, including code 19
     * and a cancelled login under 18 or 21, refreshes the wish list icon and posts a wish list
     * update.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            // Requires a result Intent carrying the pack under "downloadPack", the key used when
            // the login activity was started.
            KeyboardPack keyboardPack = (KeyboardPack) data.getSerializableExtra("downloadPack");

            int isPurchased = StoreManager.isUserOwnPack(keyboardPack);
            // Not owned: limit-time, limit-date and free packs take the free download path, and
            // any other pack goes to purchase.
            if (isPurchased == 0) {
                if (keyboardPack.isLimitTimePack() || keyboardPack.isLimitDatePack() || keyboardPack.isFreePack()) {
                    determinedToDownloadFreePack(keyboardPack);
                } else {
                    determinedToPurchasePack(keyboardPack);
                }
            } else if (isPurchased == 1) {
                // Already owned: the pack downloads with the log type that matches its pricing,
                // the same way onButtonDownloadClick does.
                if (keyboardPack.isLimitTimePack() || keyboardPack.isLimitDatePack()) {
                    determinedToDownloadPack(keyboardPack, "limit_time");
                } else {
                    if (keyboardPack.isFreePack()) {
                        determinedToDownloadPack(keyboardPack, "free");
                    } else {
                        if (StoreManager.isUserSubscriptionActive())
                            startDownloadPackWithShouldLogSubscription(keyboardPack);
                        else
                            startDownloadPack(keyboardPack.getPackInappId(), "purchased", keyboardPack.getPackName(), keyboardPack.getPackVersion());
                    }
                }
            }

        } else if (requestCode == 21 && resultCode == Activity.RESULT_OK) {
            KeyboardPack keyboardPack = (KeyboardPack) data.getSerializableExtra("downloadPack");
            int isPurchased = StoreManager.isUserOwnPack(keyboardPack);
            // After login from a purchase tap, an unowned pack continues to purchase. An owned
            // paid pack downloads instead, and an owned limit-time, limit-date or free pack does
            // nothing.
            if (isPurchased == 0) {
                determinedToPurchasePack(keyboardPack);
            } else if (isPurchased == 1) {
                if (keyboardPack.isLimitTimePack() || keyboardPack.isLimitDatePack() || keyboardPack.isFreePack()) {

                } else {
                    if (StoreManager.isUserSubscriptionActive())
                        startDownloadPackWithShouldLogSubscription(keyboardPack);
                    else
                        startDownloadPack(keyboardPack.getPackInappId(), "purchased", keyboardPack.getPackName(), keyboardPack.getPackVersion());
                }
            }
        } else {
            setEnableWishListButton();
            ObservingService.defaultService().postNotification("OBSERVING_UPDATE_PROCESS_WISH_LIST", null);
        }
    }

}
