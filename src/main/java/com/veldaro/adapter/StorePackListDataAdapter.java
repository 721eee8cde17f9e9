/*
 * Feeds a RecyclerView of keyboard packs. The pack whose in-app id is "tabDownloadAll.9999" is
 * drawn as a download-all tab, and every other non-null item is drawn as a store card with its
 * purchase state, still or video thumbnail, badge, crown, wish-list button and star rating. Both
 * row kinds share ItemViewHolder, and binding toggles layoutTabBar against layoutContentList. The
 * tab flow counts packs still to fetch with updateDownloadAllCount, records a running flag in the
 * "DownloadingAllPackKey" preference, and startDownloadAll hands each eligible pack to the
 * PurchasedListListener. Queued ids sit in downloadAllListPackInappId so their cards animate, and
 * a "download_all_count" observer on ObservingService relabels the tab.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.FacebookSdk;
import com.veldaro.component.HeaderRecyclerView;
import com.veldaro.component.PopupDialog;
import com.veldaro.component.PurchaseItemViewHolder;
import com.veldaro.component.RoundedImageView;
import com.veldaro.helper.Helper;
import com.veldaro.listener.PurchaseButtonListener;
import com.veldaro.listener.StoreItemClickListener;
import com.veldaro.manager.AppPreferences;
import com.veldaro.manager.BillingProvider;
import com.veldaro.manager.DownloadQueueManager;
import com.veldaro.manager.MediaPlayerManager;
import com.veldaro.manager.Setting;
import com.veldaro.manager.StoreManager;
import com.veldaro.manager.VideoViewManager;
import com.veldaro.object.APIError;
import com.veldaro.object.FreeDownloadItem;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.object.UserProfile;
import com.veldaro.object.VideoMediaPlayerItem;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;
import com.veldaro.services.ObservingService;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class StorePackListDataAdapter extends HeaderRecyclerView<KeyboardPack> {
    /**
     * Page key passed, with an empty first argument and the row position, to MediaPlayerManager
     * and Helper.setVideoWithMediaPlayer, so each row of this list has its own player entry.
     */
    private static final String mPage = VideoViewManager.storePackList;
    private Context mContext;
    private String mFeatureBannerImageUrl;
    private StoreItemClickListener mStoreItemClickListener;
    private PurchasedListListener purchasedListListener;
    private PurchaseButtonListener mPurchaseButtonListener;
    /**
     * Obtained by casting the Context in every constructor, so the Context must implement
     * BillingProvider or construction throws ClassCastException. Binding asks its billing manager
     * whether each pack is purchased.
     */
    private BillingProvider mBillingProvider;

    /**
     * In-app ids of packs already on the device, loaded at construction and reloaded by
     * updatePackDownloaded and the holder's updateDownloadedPackData. Binding, counting and
     * startDownloadAll all read this snapshot as of its last reload.
     */
    private ArrayList<String> mDownloadedPackInappId;


    private Boolean statusDownloadAllClick;
    /**
     * True only when the five-argument constructor passes true; it makes the wish-list remove
     * button visible on each card.
     */
    private Boolean isWishListPage = false;
    /**
     * In-app ids queued by the download-all flow. A card whose id is here and not yet downloaded
     * shows its purchase button animating instead of its normal state. Duplicates are allowed, and
     * removeItemDownloadAll drops one copy at a time.
     */
    private ArrayList<String> downloadAllListPackInappId = new ArrayList<String>();
    private int packNotDownLoad = 0;
    /**
     * Set only by the five-argument constructor. The wish-list removal callback in
     * onBindViewHolder removes rows through it, so wish-list pages must be built with that
     * constructor.
     */
    private KeyboardPacks kbPacks;

    /**
     * Leaves kbPacks null and isWishListPage false, so cards built from this adapter hide the
     * wish-list button.
     */
    public StorePackListDataAdapter(Context context, KeyboardPacks keyboardPacks, boolean withHeader) {
        super(keyboardPacks.getPacks(), withHeader, false);

        this.mContext = context;
        this.mDownloadedPackInappId = Helper.getDownloadedPackInappId(this.mContext);
        this.mBillingProvider = (BillingProvider) this.mContext;
    }

    public StorePackListDataAdapter(Context context, KeyboardPacks keyboardPacks, boolean withHeader, String featureBannerImageUrl) {
        super(keyboardPacks.getPacks(), withHeader, false);

        this.mContext = context;
        this.mDownloadedPackInappId = Helper.getDownloadedPackInappId(this.mContext);
        this.mFeatureBannerImageUrl = featureBannerImageUrl;
        this.mBillingProvider = (BillingProvider) this.mContext;
    }

    /**
     * The only constructor that keeps the KeyboardPacks object itself as well as its pack list,
     * which wish-list removal needs.
     */
    public StorePackListDataAdapter(Context context, KeyboardPacks keyboardPacks, boolean withHeader, String featureBannerImageUrl, boolean isFromWishListPage) {
        super(keyboardPacks.getPacks(), withHeader, false);
        this.mContext = context;
        this.mDownloadedPackInappId = Helper.getDownloadedPackInappId(this.mContext);
        this.mFeatureBannerImageUrl = featureBannerImageUrl;
        this.mBillingProvider = (BillingProvider) this.mContext;
        this.isWishListPage = isFromWishListPage;
        this.kbPacks = keyboardPacks;
    }

    public void setStatusDownloadAllClickListener(boolean downloadAllOrCancel) {
        statusDownloadAllClick = downloadAllOrCancel;
    }

    public void setStoreItemClickListener(StoreItemClickListener storeItemClickListener) {
        this.mStoreItemClickListener = storeItemClickListener;
    }

    /**
     * Receives startDownloadAllProcessForPackPack calls from startDownloadAll. While it is null,
     * the download-all loop only posts the start-animate notifications.
     */
    public void setPurchasedListListener(PurchasedListListener purchasedListListener) {
        this.purchasedListListener = purchasedListListener;
    }

    /**
     * Target of every click that ItemViewHolder forwards from the purchase button. It must be set
     * before a user can press that button.
     */
    public void setPurchaseButtonListener(PurchaseButtonListener purchaseButtonListener) {
        this.mPurchaseButtonListener = purchaseButtonListener;
    }

    @Override
    protected RecyclerView.ViewHolder getItemView(LayoutInflater inflater, ViewGroup parent) {
        // Every non-header row, the tab row included, uses this one layout, and onBindViewHolder
        // decides which half of it is visible.
        return new ItemViewHolder(mContext, inflater.inflate(R.layout.llist_pack_list_item, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder getHeaderView(LayoutInflater inflater, ViewGroup parent) {
        // The header holder only looks up the banner image view. onBindViewHolder binds nothing
        // into it, because it handles ItemViewHolder rows alone.
        return new HeaderViewHolder(inflater.inflate(R.layout.list_header_pack_list, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder getFooterView(LayoutInflater inflater, ViewGroup parent) {


        return null;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        Log.d("download all", "on bind view holder at position" + position);
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemRowHolder = (ItemViewHolder) holder;

            // A null item skips all card setup but still reaches the observer registration below.
            final KeyboardPack packItem = getItem(position);

            // The first bind of each item holder registers one observer on "download_all_count"
            // for it. When notified, it recounts and rewrites the tab label and click
            // handler, as the tab-row branch below does at bind time.
            Observer o = new Observer() {
                @Override
                public void update(Observable observable, Object o) {
                    // The count is read afresh on each notification, and the Yes handler below
                    // reuses this value when it restores the label after a cancel.
                    int downloadAllCount = updateDownloadAllCount();
                    // The preference is the only record of whether a download-all run is going.
                    // While it is not true the tab offers to start; otherwise it offers to cancel.
                    if (AppPreferences.defaultPreferences().getBoolean("DownloadingAllPackKey") != true) {
                        itemRowHolder.txtDownloadAll.setText(mContext.getString(R.string.download_all) + " (" + downloadAllCount + ")");
                        tabDownloadAllClick(itemRowHolder);
                    } else {
                        itemRowHolder.txtDownloadAll.setText(mContext.getString(R.string.download_cancel_all));
                        itemRowHolder.layoutTabBar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Cancelling asks first. Yes clears the queued ids, stops the
                                // download queue and rebinds every row, then restores the start
                                // label and handler on this holder. No changes nothing.
                                PopupDialog popupDialog = new PopupDialog(mContext, mContext.getString(R.string.download_Cancel_All_Message_Dialog));
                                popupDialog.alertDialogBuilder.setTitle(mContext.getString(R.string.download_Cancel_All_Title_Dialog));

                                popupDialog.alertDialogBuilder.setPositiveButton(mContext.getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        downloadAllListPackInappId.clear();
                                        DownloadQueueManager.getInstance().cancelDownload();
                                        clearItemDownloadAll();
                                        itemRowHolder.txtDownloadAll.setText(mContext.getString(R.string.download_all) + " (" + downloadAllCount + ")");
                                        tabDownloadAllClick(itemRowHolder);
                                    }
                                });

                                popupDialog.alertDialogBuilder.setNegativeButton(mContext.getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                });

                                popupDialog.DialogShow();

                            }
                        });
                    }

                }
            };
            // A holder is reused across positions, so registering only while its field is empty
            // keeps one observer per holder. The Observer built above on later binds is never
            // registered.
            if (itemRowHolder.downloadAllObserver == null) {
                itemRowHolder.downloadAllObserver = o;
                ObservingService.defaultService().addObserver("download_all_count", o);
            }


            // The tab row is the pack carrying this sentinel id, and it shows only the tab bar.
            if (getItem(position) != null && "tabDownloadAll.9999".equals(getItem(position).getPackInappId())) {

                int downloadAllCount = updateDownloadAllCount();

                int downloadAllCountNum = updateDownloadAllCount();
                // A count of zero or less hides the tab entirely, and the content half is hidden
                // either way.
                if (downloadAllCount <= 0) {
                    //check list all download
                    itemRowHolder.layoutTabBar.setVisibility(View.GONE);
                } else {
                    itemRowHolder.layoutTabBar.setVisibility(View.VISIBLE);
                }
                itemRowHolder.layoutContentList.setVisibility(View.GONE);
                // Same two-state choice as the observer above, made at bind time so a rebind shows
                // the right label without waiting for a notification.
                if (AppPreferences.defaultPreferences().getBoolean("DownloadingAllPackKey") != true) {
                    itemRowHolder.txtDownloadAll.setText(mContext.getString(R.string.download_all) + " (" + downloadAllCount + ")");
                    tabDownloadAllClick(itemRowHolder);
                } else {
                    itemRowHolder.txtDownloadAll.setText(mContext.getString(R.string.download_cancel_all));
                    itemRowHolder.layoutTabBar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupDialog popupDialog = new PopupDialog(mContext, mContext.getString(R.string.download_Cancel_All_Message_Dialog));
                            popupDialog.alertDialogBuilder.setTitle(mContext.getString(R.string.download_Cancel_All_Title_Dialog));

                            popupDialog.alertDialogBuilder.setPositiveButton(mContext.getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    downloadAllListPackInappId.clear();
                                    DownloadQueueManager.getInstance().cancelDownload();
                                    clearItemDownloadAll();
                                    itemRowHolder.txtDownloadAll.setText(mContext.getString(R.string.download_all) + " (" + downloadAllCount + ")");
                                    tabDownloadAllClick(itemRowHolder);
                                }
                            });

                            popupDialog.alertDialogBuilder.setNegativeButton(mContext.getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });

                            popupDialog.DialogShow();

                        }
                    });
                }
            } else {

                // Ordinary card. The tab half is hidden so that a holder recycled from the tab row
                // stops showing it.
                if (packItem != null) {
                    itemRowHolder.layoutTabBar.setVisibility(View.GONE);
                    itemRowHolder.layoutContentList.setVisibility(View.VISIBLE);
                    // The store-until text comes from the detail record StoreManager holds for
                    // this pack id, not from the list item. That record and its store-until string
                    // are dereferenced, so both must be non-null.
                    KeyboardPack packDetail = StoreManager.getInstance(mContext).getKeyboardPackDetailWithPackId(packItem.getPackId());

                    if (!packDetail.getPackOnStoreUntil().isEmpty()) {
                        String onStoreUntilText = this.mContext.getResources().getString(R.string.pack_detail_on_store_until) + "   " + packDetail.getPackOnStoreUntil();
                        itemRowHolder.textViewOnStoreUntil.setText(onStoreUntilText);
                    } else {
                        // Empty text is written explicitly so a recycled card does not keep the
                        // previous pack's date.
                        itemRowHolder.textViewOnStoreUntil.setText("");
                    }

                    itemRowHolder.textViewTitle.setText(packItem.getPackName());
                    itemRowHolder.textViewSubtitle.setText(packItem.getUserDisplayName());

                    // The unit word is the text_store_themes string unless the amount exceeds 1,
                    // when text_store_theme is used. For example, an amount of 3 gives "3", a
                    // space, then the text_store_theme string.
                    String themeNumberText = mContext.getString(R.string.text_store_themes);

                    if (packItem.getThemeAmount() > 1) {
                        themeNumberText = mContext.getString(R.string.text_store_theme);
                    }

                    themeNumberText = packItem.getThemeAmount() + " " + themeNumberText;

                    itemRowHolder.textViewTotalThemes.setText(themeNumberText);


                    // Purchase and download state decide the button's look unless the pack is
                    // queued for download-all.
                    boolean isPurchased = mBillingProvider.getBillingManager().isPackPurchased(packItem.getPackInappId());
                    boolean isDownloaded = mDownloadedPackInappId.contains(packItem.getPackInappId());
                    UserProfile userProfile = Setting.getUserProfile();
                    FreeDownloadItem freeDownloadItem = null;
                    if (userProfile != null) {
                        freeDownloadItem = userProfile.getLimitedTimePack(packItem.getPackInappId());
                    }
                    Log.d("download all", "in cell item bind item" + packItem.getPackName());
                    // A queued pack not yet on the device keeps animating. The animation is
                    // started only when it is not already running, so rebinds during a download
                    // leave it going.
                    if (downloadAllListPackInappId.contains(packItem.getPackInappId()) && isDownloaded == false) {
                        if (itemRowHolder.buttonPurchase.isAnimating() == false) {
                            itemRowHolder.startButtonAnimation();
                        }
                        Log.d("download all", "start animation button " + packItem.getPackName());

                    } else {
                        // Once the pack is downloaded, or leaves the queue, the button is set from
                        // the purchase and download flags instead.
                        itemRowHolder.updatePurchaseButton(isPurchased, isDownloaded, packItem, position, 14);
                        Log.d("download all", "update purchase button " + packItem.getPackName());

                    }


                    // The top-chart thumbnail URL is used first; a null or empty one falls back to
                    // the prefix joined with the file name.
                    String themeThumbnail = packItem.getTopChartThemeThumbnailUrl();
                    if (themeThumbnail == null || themeThumbnail.isEmpty()) {
                        themeThumbnail = packItem.getThemeThumbnailURLPrefix() + packItem.getThemeThumbnailFileName();
                    }

                    // The crown shows only for packs with no lifetime days while no subscription
                    // is active. updateSubscriptionPremiumUI rebinds all rows, so this check runs
                    // again when the subscription changes.
                    if (packItem.getLifeTimeDays() > 0) {
                        itemRowHolder.buttonCrown.setVisibility(View.GONE);
                    } else {
                        if (StoreManager.isUserSubscriptionActive()) {
                            itemRowHolder.buttonCrown.setVisibility(View.GONE);
                        } else {
                            itemRowHolder.buttonCrown.setVisibility(View.VISIBLE);
                        }
                    }

                    itemRowHolder.buttonCrown.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mStoreItemClickListener.onButtonCrownClick();
                        }
                    });

                    // Every Glide load in this adapter skips the memory cache, so each bind
                    // decodes again from the disk cache or the source.
                    GlideApp.with(mContext)
                            .load(packItem.getThumbnailPath())
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .into(itemRowHolder.imageViewPackThumbnail);


                    // Animated themes replace the still thumbnail with a TextureView that plays a
                    // bundled video. The pack id stored as the view's tag later picks the video
                    // resource, both here and in onViewAttachedToWindow.
                    if (packItem.isAnimationTheme()) {
                        itemRowHolder.videoAnimationView.setVisibility(View.VISIBLE);
                        itemRowHolder.cardViewVideo.setVisibility(View.VISIBLE);
                        itemRowHolder.imageViewThemeThumbnail.setVisibility(View.GONE);
                        itemRowHolder.videoAnimationView.setTag(packItem.getPackId());
                        // The row position as a string, together with the page key, keys this
                        // row's entry in MediaPlayerManager, so a holder reused at another
                        // position gets a different key.
                        String actionPlay = String.valueOf(holder.getPosition());
                        MediaPlayerManager mediaPlayerCashManager = MediaPlayerManager.getInstance();
                        VideoMediaPlayerItem videoMediaPlayerItem = mediaPlayerCashManager.getVideoItem("", mPage, actionPlay);
                        // The tag is parsed back to an int pack id, which Helper maps to a
                        // resource path inside this app's package.
                        Uri pathVideoThumbnail = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + Helper.getVideoThumbnailPath(Integer.parseInt(itemRowHolder.videoAnimationView.getTag().toString())));
                        // Each bind makes a new player and stores it on the holder;
                        // onViewAttachedToWindow releases the stored one before making its own.
                        MediaPlayer mMediaPlayer = new MediaPlayer();
                        itemRowHolder.videoMediaPlayer = mMediaPlayer;
                        Helper.setVideoWithMediaPlayer(mContext, itemRowHolder.videoAnimationView, mMediaPlayer, pathVideoThumbnail, "", mPage, actionPlay);


                        // An existing entry for this page and position is kept but pointed at this
                        // holder's TextureView; otherwise a new entry wraps the new player and
                        // view.
                        if (videoMediaPlayerItem == null) {
                            videoMediaPlayerItem = new VideoMediaPlayerItem("", mPage, actionPlay, mMediaPlayer, itemRowHolder.videoAnimationView);
                        } else {
                            videoMediaPlayerItem.videoViewTexture = itemRowHolder.videoAnimationView;
                        }
                        mediaPlayerCashManager.addVideoItem(videoMediaPlayerItem);
                        Helper.setVideoWithMediaPlayer(mContext, itemRowHolder.videoAnimationView, mMediaPlayer, pathVideoThumbnail, "", mPage, actionPlay);

                        itemRowHolder.videoAnimationView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The video turns transparent before the item click is reported.
                                itemRowHolder.videoAnimationView.setAlpha(0f);
                                mStoreItemClickListener.onItemClick(position);
                            }
                        });


                    } else {
                        itemRowHolder.videoAnimationView.setVisibility(View.GONE);
                        itemRowHolder.cardViewVideo.setVisibility(View.GONE);
                        itemRowHolder.imageViewThemeThumbnail.setVisibility(View.VISIBLE);
                        // RGB_565 decoding uses two bytes per pixel instead of four and has no
                        // alpha channel.
                        GlideApp.with(mContext)
                                .load(themeThumbnail)
                                .format(DecodeFormat.PREFER_RGB_565)
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .centerCrop()
                                .skipMemoryCache(true)
                                .into(itemRowHolder.imageViewThemeThumbnail);
                    }

                    // Badge visibility is set in both branches so a recycled holder never keeps
                    // another pack's badge.
                    if (packItem.getBadgeImagePath() != null) {
                        GlideApp.with(mContext)
                                .load(packItem.getBadgeImagePath())
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .centerCrop()
                                .skipMemoryCache(true)
                                .into(itemRowHolder.imageViewBadge);

                        itemRowHolder.imageViewBadge.setVisibility(View.VISIBLE);
                    } else {
                        itemRowHolder.imageViewBadge.setVisibility(View.GONE);
                    }

                    // All three tap targets report the same bind-time position, and the item click
                    // listener must be set before any tap.
                    itemRowHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mStoreItemClickListener.onItemClick(position);
                        }
                    });

                    itemRowHolder.imageViewPackThumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mStoreItemClickListener.onItemClick(position);
                        }
                    });

                    itemRowHolder.imageViewThemeThumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mStoreItemClickListener.onItemClick(position);
                        }
                    });


                    if (isWishListPage) {
                        itemRowHolder.buttonWishList.setVisibility(View.VISIBLE);
                    } else {
                        itemRowHolder.buttonWishList.setVisibility(View.GONE);
                    }

                    // The removal toast shows as soon as the button is tapped, before the server
                    // replies; the row is removed only in onResult.
                    itemRowHolder.buttonWishList.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Toast toast = Toast.makeText(view.getContext(), FacebookSdk.getApplicationContext().getString(R.string.text_remove_wish_list), Toast.LENGTH_SHORT);
                            toast.show();

                            StoreManager.getInstance(mContext).updateWishList(packItem.getPackId(), new StoreManager.APIManagerListener() {
                                @Override
                                public void onResult(Object object) {
                                    JSONObject result = null;
                                    result = (JSONObject) object;
                                    try {
                                        // The reply must hold is_in_wishlist, or the JSONException
                                        // from getBoolean is rethrown unchecked. Its value does
                                        // not change what follows.
                                        boolean is_in_wishlist = result.getBoolean("is_in_wishlist");
                                        int currentPosition = itemRowHolder.getAdapterPosition();
                                        // The row is removed at its bind-time position, while the
                                        // range refresh starts at the holder's current adapter
                                        // position.
                                        kbPacks.getPacks().remove(position);
                                        notifyItemRemoved(position);
                                        notifyItemRangeChanged(currentPosition, kbPacks.getPacks().size());

                                        // These two notifications tell other screens the new
                                        // wish-list size and ask them to reload.
                                        ObservingService.defaultService().postNotification("observing_update_wish_list_size", kbPacks.getPacks().size());
                                        ObservingService.defaultService().postNotification("observing_reload_wish_list_data", "");

                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                }

                                @Override
                                public void onError(APIError error) {
                                    Log.d("", "");
                                }
                            });
                        }
                    });

                    // The rating is rounded to the nearest half star. For example, 3.7 doubles to
                    // 7.4, rounds to 7 and halves to 3.5, while 3.75 doubles to 7.5, rounds up to
                    // 8 and becomes 4.0.
                    setupRatingInHolder(itemRowHolder, Math.round(packItem.getRating() * 2) / 2.0);

                }
            }

        }
    }

    /**
     * Reloads only the downloaded-id snapshot; no row is refreshed until it is bound again.
     */
    public void updatePackDownloaded() {
        this.mDownloadedPackInappId = Helper.getDownloadedPackInappId(mContext);
    }

    /**
     * Rebinding every row runs the crown check again against the current subscription state.
     */
    public void updateSubscriptionPremiumUI() {
        notifyDataSetChanged();
    }

    /**
     * Maps a half-step rating to five star images: full stars first, then at most one half star,
     * then empty ones. Exact double comparison holds because the caller passes only multiples of
     * 0.5. A value above 5.0 matches no branch and leaves the stars from the holder's previous
     * binding; zero or below hides the rating row.
     */
    private void setupRatingInHolder(ItemViewHolder holder, double rate) {
        if (rate > 0) {
            holder.layoutRatingContent.setVisibility(View.VISIBLE);
            Drawable drawableEmptyStar = mContext.getDrawable(R.drawable.ic_rating_empty);
            Drawable drawableHalfStar = mContext.getDrawable(R.drawable.ic_rating_half);
            Drawable drawableFullStar = mContext.getDrawable(R.drawable.ic_rating_full);

            // For example, 3.5 fills stars one to three, halves star four and empties star five.
            if (rate == 0.5) {
                holder.imageStar1.setImageDrawable(drawableHalfStar);
                holder.imageStar2.setImageDrawable(drawableEmptyStar);
                holder.imageStar3.setImageDrawable(drawableEmptyStar);
                holder.imageStar4.setImageDrawable(drawableEmptyStar);
                holder.imageStar5.setImageDrawable(drawableEmptyStar);
            } else if (rate == 1.0) {
                holder.imageStar1.setImageDrawable(drawableFullStar);
                holder.imageStar2.setImageDrawable(drawableEmptyStar);
                holder.imageStar3.setImageDrawable(drawableEmptyStar);
                holder.imageStar4.setImageDrawable(drawableEmptyStar);
                holder.imageStar5.setImageDrawable(drawableEmptyStar);
            } else if (rate == 1.5) {
                holder.imageStar1.setImageDrawable(drawableFullStar);
                holder.imageStar2.setImageDrawable(drawableHalfStar);
                holder.imageStar3.setImageDrawable(drawableEmptyStar);
                holder.imageStar4.setImageDrawable(drawableEmptyStar);
                holder.imageStar5.setImageDrawable(drawableEmptyStar);
            } else if (rate == 2.0) {
                holder.imageStar1.setImageDrawable(drawableFullStar);
                holder.imageStar2.setImageDrawable(drawableFullStar);
                holder.imageStar3.setImageDrawable(drawableEmptyStar);
                holder.imageStar4.setImageDrawable(drawableEmptyStar);
                holder.imageStar5.setImageDrawable(drawableEmptyStar);
            } else if (rate == 2.5) {
                holder.imageStar1.setImageDrawable(drawableFullStar);
                holder.imageStar2.setImageDrawable(drawableFullStar);
                holder.imageStar3.setImageDrawable(drawableHalfStar);
                holder.imageStar4.setImageDrawable(drawableEmptyStar);
                holder.imageStar5.setImageDrawable(drawableEmptyStar);
            } else if (rate == 3.0) {
                holder.imageStar1.setImageDrawable(drawableFullStar);
                holder.imageStar2.setImageDrawable(drawableFullStar);
                holder.imageStar3.setImageDrawable(drawableFullStar);
                holder.imageStar4.setImageDrawable(drawableEmptyStar);
                holder.imageStar5.setImageDrawable(drawableEmptyStar);
            } else if (rate == 3.5) {
                holder.imageStar1.setImageDrawable(drawableFullStar);
                holder.imageStar2.setImageDrawable(drawableFullStar);
                holder.imageStar3.setImageDrawable(drawableFullStar);
                holder.imageStar4.setImageDrawable(drawableHalfStar);
                holder.imageStar5.setImageDrawable(drawableEmptyStar);
            } else if (rate == 4.0) {
                holder.imageStar1.setImageDrawable(drawableFullStar);
                holder.imageStar2.setImageDrawable(drawableFullStar);
                holder.imageStar3.setImageDrawable(drawableFullStar);
                holder.imageStar4.setImageDrawable(drawableFullStar);
                holder.imageStar5.setImageDrawable(drawableEmptyStar);
            } else if (rate == 4.5) {
                holder.imageStar1.setImageDrawable(drawableFullStar);
                holder.imageStar2.setImageDrawable(drawableFullStar);
                holder.imageStar3.setImageDrawable(drawableFullStar);
                holder.imageStar4.setImageDrawable(drawableFullStar);
                holder.imageStar5.setImageDrawable(drawableHalfStar);
            } else if (rate == 5.0) {
                holder.imageStar1.setImageDrawable(drawableFullStar);
                holder.imageStar2.setImageDrawable(drawableFullStar);
                holder.imageStar3.setImageDrawable(drawableFullStar);
                holder.imageStar4.setImageDrawable(drawableFullStar);
                holder.imageStar5.setImageDrawable(drawableFullStar);
            }
        } else {
            holder.layoutRatingContent.setVisibility(View.GONE);
        }

    }

    /**
     * Counts packs still to fetch: all data entries, minus those already downloaded, minus those
     * whose limited-time grant has expired, minus the tab row. For example, 6 entries with 2
     * downloaded and 1 expired give 6 - 3 - 1 = 2. A pack that is both downloaded and expired is
     * subtracted twice. The user profile is read for every entry, so it must be non-null.
     */
    public int updateDownloadAllCount() {
        int downloadAllCount = 0;
        int packExpired = 0;
        for (int i = 0; i < this.getData().size(); i++) {
            FreeDownloadItem downloadItem = Setting.getUserProfile().getLimitedTimePack(this.getData().get(i).getPackInappId());
            if (downloadItem != null) {
                if (downloadItem.isPackExpired() == true) {
                    packExpired = packExpired + 1;
                }
            }
            // Each copy of a matching id in the downloaded list adds one, so duplicates there
            // raise the count.
            for (int x = 0; x < this.mDownloadedPackInappId.size(); x++) {
                if (this.mDownloadedPackInappId.get(x).equals(this.getData().get(i).getPackInappId()))
                    downloadAllCount = downloadAllCount + 1;
            }
        }
        int packExpiredAndPackDownloaded = downloadAllCount + packExpired;
        // the extra 1 is the download-all tab row
        return (this.getData().size() - packExpiredAndPackDownloaded - 1);
    }

    /**
     * Adding an id refreshes every row so the queued card starts animating at its next bind.
     * Adding the same id twice keeps two copies.
     */
    public void addItemListDownloadAll(String packInappId) {

        downloadAllListPackInappId.add(packInappId);
        this.notifyDataSetChanged();
        Log.d("ArrayItemDownloadAdd", packInappId);
    }

    /**
     * ArrayList.remove(Object) drops only the first matching copy. The refresh loop starts at
     * index 1, skipping the first data entry, and notifies each index whose id matches.
     */
    public void removeItemDownloadAll(String packInappId) {
        downloadAllListPackInappId.remove(packInappId);
        for (int i = 1; i < this.getData().size(); i++) {
            if (this.getData().get(i).getPackInappId().equals(packInappId)) {
                this.notifyItemChanged(i);
            }
        }
        Log.d("ArrayItemDownloadRemove", packInappId);
    }

    /**
     * Clearing the queue and rebinding all rows returns queued cards from the animating state to
     * their normal purchase button.
     */
    public void clearItemDownloadAll() {
        this.downloadAllListPackInappId.clear();
        this.notifyDataSetChanged();

    }

    /**
     * Installs the start handler on the tab bar. A tap recounts, then relabels or hides the tab,
     * and starts at once on Wi-Fi or asks first otherwise. Either confirmed path sets
     * DownloadingAllPackKey to true before startDownloadAll, and later binds and the observer read
     * that flag to show the cancel form.
     */
    public void tabDownloadAllClick(final ItemViewHolder itemRowHolder) {
        itemRowHolder.layoutTabBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This cancel label is overwritten just below when packs remain, so it stays only
                // when the tab is hidden.
                itemRowHolder.txtDownloadAll.setText(mContext.getString(R.string.download_cancel_all));
                int downloadAllCount = updateDownloadAllCount();

                if (downloadAllCount <= 0) {
                    //check list all download
                    itemRowHolder.layoutTabBar.setVisibility(View.GONE);
                } else {
                    itemRowHolder.layoutTabBar.setVisibility(View.VISIBLE);
                    itemRowHolder.txtDownloadAll.setText(mContext.getString(R.string.download_all) + " (" + downloadAllCount + ")");
                }
                itemRowHolder.layoutContentList.setVisibility(View.GONE);
                boolean isWifiOn = Helper.checkConnectingWifi(mContext);
                ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean isMobileOn = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
                boolean isWifiOn1 = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
                // The Wi-Fi test from Helper picks the path: on Wi-Fi the download starts without
                // a prompt.
                if (isWifiOn) {
                    // On Wi-Fi the tab switches to its cancel form at once, and the tap handler is
                    // replaced by the cancel confirmation.
                    AppPreferences.defaultPreferences().setBoolean("DownloadingAllPackKey", true);
                    itemRowHolder.txtDownloadAll.setText(mContext.getString(R.string.download_cancel_all));
                    itemRowHolder.layoutTabBar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PopupDialog popupDialog = new PopupDialog(mContext, mContext.getString(R.string.download_Cancel_All_Message_Dialog));
                            popupDialog.alertDialogBuilder.setTitle(mContext.getString(R.string.download_Cancel_All_Title_Dialog));

                            popupDialog.alertDialogBuilder.setPositiveButton(mContext.getString(R.string.dialog_button_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Yes empties the queue, stops the download queue and rebinds
                                    // all rows, then restores the start label with the count taken
                                    // when the tab was tapped.
                                    downloadAllListPackInappId.clear();
                                    DownloadQueueManager.getInstance().cancelDownload();
                                    clearItemDownloadAll();
                                    itemRowHolder.txtDownloadAll.setText(mContext.getString(R.string.download_all) + " (" + downloadAllCount + ")");
                                    tabDownloadAllClick(itemRowHolder);
                                }
                            });

                            popupDialog.alertDialogBuilder.setNegativeButton(mContext.getString(R.string.dialog_button_no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });

                            popupDialog.DialogShow();

                        }
                    });
                    // The download starts after the handler swap, so a second tap during the run
                    // reaches the cancel dialog instead of starting again.
                    startDownloadAll(itemRowHolder);
                } else {
                    // Off Wi-Fi the user must confirm. OK sets the running flag and starts, while
                    // the tab label and handler stay as set above until a rebind or a
                    // download_all_count notification switches them.
                    PopupDialog popupDialog = new PopupDialog(mContext, mContext.getString(R.string.download_Over_Cellular_message));
                    popupDialog.alertDialogBuilder.setTitle(mContext.getString(R.string.download_Over_Cellular));
                    popupDialog.alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            AppPreferences.defaultPreferences().setBoolean("DownloadingAllPackKey", true);
                            startDownloadAll(itemRowHolder);
                        }
                    });

                    // Cancel leaves the flag and the queue untouched.
                    popupDialog.alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

                    popupDialog.DialogShow();
                }
            }
        });
    }

    /**
     * Walks the data from index 1, skipping the first entry, and sends each pack not yet
     * downloaded to the listener with a type tag: limit_time for an unexpired limited-time grant,
     * free for a free pack, and purchased for the rest. This method does not check billing state.
     * Each pack it sends first gets a pack_download_start_animate notification; expired grants and
     * downloaded packs are skipped.
     */
    public void startDownloadAll(final ItemViewHolder itemRowHolder) {

        for (int i = 1; i < this.getData().size(); i++) {

            UserProfile userProfile = Setting.getUserProfile();

            final KeyboardPack keyboardPack = this.getData().get(i);
            // The user profile is dereferenced for every entry, so one must exist before
            // download-all starts.
            FreeDownloadItem freeDownloadItem = userProfile.getLimitedTimePack(keyboardPack.getPackInappId());

            // Pack id 0 is served from bundled assets when no start pack is on storage: the asset
            // is copied and completion is posted at once, with no network download. If a start
            // pack is present, the pack matches neither branch below and nothing is sent.
            if (keyboardPack.getPackId() == 0 && !Helper.haveStartPack(this.mContext)) {
                Helper.copyBundleAssetToStorage(mContext);
                ObservingService.defaultService().postNotification("pack_download_completed", keyboardPack.getPackInappId());
            } else {

                // This test reads the snapshot in mDownloadedPackInappId as of its last reload.
                if (!this.mDownloadedPackInappId.contains(keyboardPack.getPackInappId())) {
                    if (freeDownloadItem != null) {
                        if (freeDownloadItem.isPackExpired() == false) {
                            ObservingService.defaultService().postNotification("pack_download_start_animate", keyboardPack.getPackInappId());
                            if (purchasedListListener != null) {
                                purchasedListListener.startDownloadAllProcessForPackPack(itemRowHolder, keyboardPack, "limit_time");
                            }
                        }
                    } else {

                        if (keyboardPack.isFreePack()) {
                            ObservingService.defaultService().postNotification("pack_download_start_animate", keyboardPack.getPackInappId());
                            if (purchasedListListener != null) {
                                purchasedListListener.startDownloadAllProcessForPackPack(itemRowHolder, keyboardPack, "free");
                            }
                        } else {
                            ObservingService.defaultService().postNotification("pack_download_start_animate", keyboardPack.getPackInappId());
                            if (purchasedListListener != null) {
                                purchasedListListener.startDownloadAllProcessForPackPack(itemRowHolder, keyboardPack, "purchased");
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Removing the draw listener on detach stops the per-draw visibility check for a row that is
     * off screen. The player stays on the holder until the next attach releases it.
     */
    @Override
    public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemRowHolder = (ItemViewHolder) holder;
            itemRowHolder.videoAnimationView.getVisibility();
            if (itemRowHolder.videoDrawListener != null) {
                itemRowHolder.videoAnimationView.getViewTreeObserver().removeOnDrawListener(itemRowHolder.videoDrawListener);
                itemRowHolder.videoDrawListener = null;
            }
        }
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Rebuilds playback for a video card each time it re-enters the window. A visible TextureView
     * with a tag marks a card bound as an animated theme, because still cards hide the view.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemRowHolder = (ItemViewHolder) holder;
            if (itemRowHolder.videoAnimationView.getVisibility() == View.VISIBLE) {
                if (itemRowHolder.videoAnimationView.getTag() != null) {
                    // Keys the player by the holder's position at attach time, as the bind does.
                    String actionPlay = String.valueOf(holder.getPosition());
                    MediaPlayerManager mediaPlayerCashManager = MediaPlayerManager.getInstance();
                    VideoMediaPlayerItem videoMediaPlayerItem = mediaPlayerCashManager.getVideoItem("", mPage, actionPlay);
                    Uri pathVideoThumbnail = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + Helper.getVideoThumbnailPath(Integer.parseInt(itemRowHolder.videoAnimationView.getTag().toString())));
                    // The holder's player from the bind or the last attach has no surface now, and
                    // this one replaces it.
                    if (itemRowHolder.videoMediaPlayer != null) itemRowHolder.videoMediaPlayer.release();
                    MediaPlayer mMediaPlayer = new MediaPlayer();
                    itemRowHolder.videoMediaPlayer = mMediaPlayer;

                    Helper.setVideoWithMediaPlayer(mContext, itemRowHolder.videoAnimationView, mMediaPlayer, pathVideoThumbnail, "", mPage, actionPlay);
                    // Same rule as the bind: an existing entry is kept and pointed at this view,
                    // and a missing one is created around the new player.
                    if (videoMediaPlayerItem == null) {
                        videoMediaPlayerItem = new VideoMediaPlayerItem("", mPage, actionPlay, mMediaPlayer, itemRowHolder.videoAnimationView);
                    } else {
                        videoMediaPlayerItem.videoViewTexture = itemRowHolder.videoAnimationView;
                    }
                    mediaPlayerCashManager.addVideoItem(videoMediaPlayerItem);
                    Helper.setVideoWithMediaPlayer(mContext, itemRowHolder.videoAnimationView, mMediaPlayer, pathVideoThumbnail, "", mPage, actionPlay);


                    // Each holder has at most one draw listener: the previous one is removed
                    // before its replacement is added.
                    if (itemRowHolder.videoDrawListener != null) {
                        itemRowHolder.videoAnimationView.getViewTreeObserver().removeOnDrawListener(itemRowHolder.videoDrawListener);
                    }
                    itemRowHolder.videoDrawListener = new ViewTreeObserver.OnDrawListener() {
                        @Override
                        public void onDraw() {
                            Rect scrollBounds = new Rect();
                            itemRowHolder.videoAnimationView.getGlobalVisibleRect(scrollBounds);
                            Rect rect = new Rect();
                            // getLocalVisibleRect reports whether any part of the view is on
                            // screen. The player captured from this attach is the one bound again.
                            boolean localVisibleRect = itemRowHolder.videoAnimationView.getLocalVisibleRect(rect);
                            if (localVisibleRect) {
                                // re-attach the video once the view is visible again without a surface
                                if (!itemRowHolder.videoAnimationView.isAvailable()) {
                                    Helper.setVideoWithMediaPlayer(mContext, itemRowHolder.videoAnimationView, mMediaPlayer, pathVideoThumbnail, "", mPage, actionPlay);
                                }
                            } else {
                                itemRowHolder.videoAnimationView.isAvailable();
                            }
                        }
                    };
                    itemRowHolder.videoAnimationView.getViewTreeObserver().addOnDrawListener(itemRowHolder.videoDrawListener);
                }
            }
        }
    }

    /**
     * Callbacks to the screen hosting the list. startDownloadAllProcessForPackPack gets one call
     * per pack that startDownloadAll sends, with limit_time, free or purchased as the type.
     */
    public interface PurchasedListListener {
        public void onButtonDownloadAllClicked();

        public void startDownloadAllProcessForPackPack(ItemViewHolder itemRowHolder, KeyboardPack keyboardPack, String purchasedType);
    }

    /**
     * One holder class serves both the tab row and the pack cards. It owns the per-row observer,
     * draw listener and media player that the adapter swaps on bind and attach, and it forwards
     * purchase-button clicks to the adapter's PurchaseButtonListener.
     */
    public class ItemViewHolder extends PurchaseItemViewHolder {
        protected LinearLayout layoutContent, layoutRatingContent, layoutRating, layoutTabBar;
        protected ConstraintLayout layoutMain, layoutContentList;
        protected ImageView imageViewBadge;
        protected RoundedImageView imageViewThemeThumbnail;
        protected RoundedImageView imageViewPackThumbnail;
        protected TextView textViewTitle, textViewSubtitle, textViewTotalThemes, textViewOnStoreUntil, txtDownloadAll;
        protected CircularProgressButton buttonPurchase;
        protected ImageButton buttonCrown;
        protected ImageView buttonWishList;

        protected TextureView videoAnimationView;
        protected CardView cardViewVideo;
        protected ImageView imageStar1, imageStar2, imageStar3, imageStar4, imageStar5;
        /**
         * Registered once with ObservingService on this holder's first bind and kept for the
         * holder's lifetime.
         */
        protected Observer downloadAllObserver;
        protected ViewTreeObserver.OnDrawListener videoDrawListener;
        /**
         * The player currently bound to this row's TextureView. It is replaced on each bind and on
         * each attach, and the attach releases the previous one first.
         */
        protected MediaPlayer videoMediaPlayer;

        public ItemViewHolder(Context context, View itemView) {
            super(context, itemView);
            this.layoutContent = (LinearLayout) itemView.findViewById(R.id.layout_content);
            this.layoutMain = (ConstraintLayout) itemView.findViewById(R.id.layout_main);
            this.imageViewBadge = (ImageView) itemView.findViewById(R.id.imageview_badge);
            this.imageViewThemeThumbnail = (RoundedImageView) itemView.findViewById(R.id.imageview_thumbnail);
            this.imageViewPackThumbnail = (RoundedImageView) itemView.findViewById(R.id.imageview_pack_thumbnail);
            this.textViewTitle = (TextView) itemView.findViewById(R.id.textview_title);
            this.textViewSubtitle = (TextView) itemView.findViewById(R.id.textview_subtitle);
            this.textViewTotalThemes = (TextView) itemView.findViewById(R.id.textview_total_theme);
            this.textViewOnStoreUntil = (TextView) itemView.findViewById(R.id.textview_on_store_until);
            this.buttonCrown = (ImageButton) itemView.findViewById(R.id.button_crown);
            this.layoutRatingContent = (LinearLayout) itemView.findViewById(R.id.layout_rating_content);
            this.layoutRating = (LinearLayout) itemView.findViewById(R.id.layout_rating);


            layoutTabBar = (LinearLayout) itemView.findViewById(R.id.layoutTabBar);
            layoutContentList = (ConstraintLayout) itemView.findViewById(R.id.layoutContentList);
            txtDownloadAll = (TextView) itemView.findViewById(R.id.txt_download_all);
            // No cast is needed here, because the generic findViewById infers the field type.
            this.buttonPurchase = itemView.findViewById(R.id.button_purchase);
            this.buttonWishList = (ImageView) itemView.findViewById(R.id.button_wish_list);
            this.videoAnimationView = (TextureView) itemView.findViewById(R.id.textureView);
            this.cardViewVideo = (CardView) itemView.findViewById(R.id.cardViewVideo);
            this.imageStar1 = (ImageView) itemView.findViewById(R.id.image_star1);
            this.imageStar2 = (ImageView) itemView.findViewById(R.id.image_star2);
            this.imageStar3 = (ImageView) itemView.findViewById(R.id.image_star3);
            this.imageStar4 = (ImageView) itemView.findViewById(R.id.image_star4);
            this.imageStar5 = (ImageView) itemView.findViewById(R.id.image_star5);
        }

        @Override
        public void updateDownloadedPackData() {
            // Refreshes the adapter-wide snapshot, not anything on this holder, so every row sees
            // the new list on its next bind.
            StorePackListDataAdapter.this.mDownloadedPackInappId = Helper.getDownloadedPackInappId(mContext);
        }

        @Override
        public void onButtonBrowseClick(int position) {
            // Each click forwards this holder and the position to the adapter's
            // PurchaseButtonListener, which must be set by then.
            StorePackListDataAdapter.this.mPurchaseButtonListener.onButtonBrowseClick(this, position);
        }

        @Override
        public void onButtonBlankClick(int position) {
        }

        @Override
        public void onButtonDownloadClick(int position) {
            StorePackListDataAdapter.this.mPurchaseButtonListener.onButtonDownloadClick(this, position);
        }

        @Override
        public void onButtonPurchaseClick(int position) {
            StorePackListDataAdapter.this.mPurchaseButtonListener.onButtonPurchaseClick(this, position);
        }

        @Override
        public void onButtonFreeClick(final int position) {
            StorePackListDataAdapter.this.mPurchaseButtonListener.onButtonFreeClick(this, position);
        }
    }

    /**
     * Holds the feature banner view for the header row.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        protected ImageView imageViewFeatureBanner;

        public HeaderViewHolder(View headerView) {
            super(headerView);
            this.imageViewFeatureBanner = (ImageView) itemView.findViewById(R.id.imageview_feature_banner);
        }
    }
}
