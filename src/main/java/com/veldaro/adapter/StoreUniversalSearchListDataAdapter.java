/*
 * Binds a search result list of keyboard packs into RecyclerView rows of two kinds: physical
 * products, which show a price, a sale badge and a whole-star rating, and regular packs, which
 * show a theme count, a purchase button, a crown, a badge, a half-star rating and either a still
 * thumbnail or a video preview. getItemViewType reads each pack's search type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills the row. Video previews play through a
 * MediaPlayer on a TextureView and are registered with the shared MediaPlayerManager under this
 * page and the row position. They are rebuilt in onViewAttachedToWindow and re-set by a per-holder
 * draw listener whenever the surface is not ready. Row taps go to the StoreItemClickListener and
 * purchase buttons go to the PurchaseButtonListener, so both setters must run before the user can
 * tap.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldaro.component.PurchaseItemViewHolder;
import com.veldaro.component.RoundedImageView;
import com.veldaro.helper.Helper;
import com.veldaro.listener.PurchaseButtonListener;
import com.veldaro.listener.StoreItemClickListener;
import com.veldaro.manager.BillingProvider;
import com.veldaro.manager.MediaPlayerManager;
import com.veldaro.manager.StoreManager;
import com.veldaro.manager.VideoViewManager;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.object.VideoMediaPlayerItem;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;

import java.util.ArrayList;

public class StoreUniversalSearchListDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {
    /**
     * These values match the literals that getItemViewType returns: 0 for a physical product and 1
     * for any other pack.
     */
    private static final int LAYOUT_ONE = 0;
    private static final int LAYOUT_TWO = 1;
    private Context mContext;
    /**
     * In-app ids of packs already downloaded. They are read once in the constructor and reloaded
     * by ItemViewHolder.updateDownloadedPackData, and each pack row checks this list to choose its
     * button state.
     */
    private ArrayList<String> mDownloadedPackInappId;
    /**
     * Set only by the five-argument constructor, and null after the three-argument one. Only the
     * header binding reads it.
     */
    private String mFeatureBannerImageUrl;
    private PurchaseButtonListener mPurchaseButtonListener;
    private StoreItemClickListener mStoreItemClickListener;
    private BillingProvider mBillingProvider;
    /**
     * Source of every row. When it is null, getItemCount reports 0, so no bind runs against it.
     */
    KeyboardPacks allPack;
    int  sizeTypePhysicalProduct;
    int indexPositionProduct;
    /**
     * Page key used with an empty first key and the row position as the tag for every
     * MediaPlayerManager lookup and registration made here.
     */
    private static final String mPage = VideoViewManager.storeSearch;




    /**
     * Both click listeners in onBindViewHolder and the crown button call this listener directly,
     * so it must be set before any row can be tapped.
     */
    public void setStoreItemClickListener(StoreItemClickListener storeItemClickListener) {
        mStoreItemClickListener = storeItemClickListener;
    }

    /**
     * Every purchase button callback in ItemViewHolder, and startDownLoad, forwards to this
     * listener, so it must be set first.
     */
    public void setPurchaseButtonListener(PurchaseButtonListener purchaseButtonListener) {
        mPurchaseButtonListener = purchaseButtonListener;
    }
    /**
     * The context must implement BillingProvider, or the cast throws ClassCastException. The
     * downloaded-pack list is a snapshot taken at construction.
     */
    public StoreUniversalSearchListDataAdapter(Context context,KeyboardPacks  allPacks,boolean showFeatureBanner) {

        mContext = context;
        mDownloadedPackInappId = Helper.getDownloadedPackInappId(context);
        mBillingProvider = (BillingProvider)mContext ;
        allPack=allPacks;
    }
    /**
     * Same setup as the three-argument constructor, and it also stores the banner image URL and
     * the physical product size value.
     */
    public StoreUniversalSearchListDataAdapter(Context context, KeyboardPacks allPacks, boolean showFeatureBanner, String featureBannerImageUrl,int sizeTypePhysicalProduct) {

        mContext = context;
        mDownloadedPackInappId = Helper.getDownloadedPackInappId(context);
        mFeatureBannerImageUrl = featureBannerImageUrl;
        mBillingProvider = (BillingProvider)mContext ;
        allPack=allPacks;
        this.sizeTypePhysicalProduct=sizeTypePhysicalProduct;
    }

    /**
     * Uses equals on the constant, so a null search type gives 1, the pack layout. A null pack
     * list also gives 1, but getItemCount is then 0, so no position is ever asked for.
     */
    @Override
    public int getItemViewType(int position) {
        KeyboardPacks check = allPack;
        if(check!= null ) {
            KeyboardPack checkData = check.getPacks().get(position);
        if ("physicalProduct".equals(checkData.getTypeForSearch())) {
            return 0;
        }
    }
        return 1;
    }

    /**
     * The row count equals the number of packs, with no extra header row added.
     */
    @Override
    public int getItemCount() {
        KeyboardPacks check = allPack;
        if(check!= null ) {
        return allPack.getPacks().size();
    }
        return  0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == LAYOUT_ONE) {
            // Inflating against the parent without attaching keeps the row's own layout_width and
            // layout_height.
            View view = LayoutInflater.from(parent.getContext()).inflate( R.layout.search_list_item, parent, false);
            return new ItemViewHolder(mContext, view);
        } else {
         // Any view type other than LAYOUT_ONE gets the pack row layout. Both layouts are wrapped
         // in ItemViewHolder.
         View view = LayoutInflater.from(parent.getContext()).inflate( R.layout.llist_pack_list_item, parent, false);
        return new ItemViewHolder(mContext, view);
        }
    }

    /**
     * Holders are recycled, so each branch sets every visibility, text and image it uses, and
     * nothing left over from an earlier pack stays on screen. The position parameter is captured
     * by the click listeners as it was when the row was bound.
     */
    @Override
    public  void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemRowHolder = (ItemViewHolder) holder;
            // Needs allPack to be non-null. That holds here, because binding happens only when
            // getItemCount is above zero.
            KeyboardPack keyboardPack = allPack.getPacks().get(position);

            // Like getItemViewType, this treats a pack with no search type as a regular pack.
            if ("physicalProduct".equals(keyboardPack.getTypeForSearch())) {

                itemRowHolder.textViewTitle.setText(keyboardPack.getPackName());
                String themes = mContext.getString(R.string.text_store_themes);
                if (keyboardPack.getThemeAmount() > 1) {
                    themes = mContext.getString(R.string.text_store_theme);
                }
                // A non-zero regular price shows the single price after the escaped prefix
                // character. Otherwise the text reads max then min, so max 500 and min 200 give
                // "500 - 200".
                if (keyboardPack.getRegularPrice() != 0) {
                    itemRowHolder.textViewTotalThemes.setText("\u0e3f"+String.valueOf(keyboardPack.getPrice()));
                } else {
                    itemRowHolder.textViewTotalThemes.setText("" + keyboardPack.getMaxPrice() + " - " + keyboardPack.getMinPrice());

                }
                // The badge is hidden explicitly, because a recycled pack-row holder may have left
                // it visible.
                if (keyboardPack.getOnSale()) {
                    itemRowHolder.imageViewBadge.setVisibility(View.VISIBLE);
                } else {
                    itemRowHolder.imageViewBadge.setVisibility(View.GONE);

                }

                // Fixed colour and bold style for the price text, applied on every bind of a
                // physical row.
                int color = Color.rgb(231, 150, 161);

                itemRowHolder.textViewTotalThemes.setTextColor(color);
                itemRowHolder.textViewTotalThemes.setTypeface(null, Typeface.BOLD);
                String topChartThemeThumbnailUrl = keyboardPack.getTopChartThemeThumbnailUrl();
                if (topChartThemeThumbnailUrl == null || topChartThemeThumbnailUrl.isEmpty()) { // if topChartThemeThumbnailUrl of back end is null or empty, we will use themeThumbnailURLPrefix + themeThumbnailFileName instead
                    topChartThemeThumbnailUrl = keyboardPack.getThemeThumbnailURLPrefix() + keyboardPack.getThemeThumbnailFileName();
                }

                // A non-null image URL wins, even an empty one. Only a null URL falls back to the
                // top-chart URL, or to the prefix and file name built above. RGB_565 decoding and
                // skipping the memory cache keep bitmap memory low, while the disk cache still
                // serves repeat loads.
                if (keyboardPack.getImageUrl() != null) {
                    GlideApp.with(mContext).load(keyboardPack.getImageUrl())
                            .format(DecodeFormat.PREFER_RGB_565)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .into(itemRowHolder.imageViewThemeThumbnail);

                } else {
                    GlideApp.with(mContext).load(topChartThemeThumbnailUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .into(itemRowHolder.imageViewThemeThumbnail);

                }


                // Reports the position captured at bind time, not the holder's current adapter
                // position.
                View.OnClickListener onButtonPackItemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mStoreItemClickListener.onItemClick(position);
                    }
                };
                itemRowHolder.layoutContent.setOnClickListener(onButtonPackItemClick);
                itemRowHolder.layoutThumbnail.setOnClickListener(onButtonPackItemClick);
                // Physical products are rounded to whole stars, so 3.4 shows 3 and 3.5 shows 4.
                // Pack rows round to the nearest half star.
                double userRating = Math.round(keyboardPack.getRating());
                // Whole values 1.0 to 5.0 land on the full-star branches of setupRatingInHolder. A
                // rating below 0.5 rounds to 0 and hides the rating row.
                setupRatingInHolder(itemRowHolder, userRating);

            }
            else {
                // Pack details come from StoreManager by pack id and may be null. In that case
                // only the cleared text remains.
                KeyboardPack detailPack = StoreManager.getInstance(mContext).getKeyboardPackDetailWithPackId(keyboardPack.getPackId());

                // Cleared first so that a recycled holder never shows the date of an earlier pack.
                itemRowHolder.textViewOnStoreUntil.setText("");
                if (detailPack != null) {
                    // The on-store-until text is only written when a detail pack exists and has a
                    // non-empty date. It is cleared just above otherwise.
                    if (!detailPack.getPackOnStoreUntil().isEmpty()) {
                        String onStoreUntil = mContext.getResources().getString(R.string.pack_detail_on_store_until) + "   " + detailPack.getPackOnStoreUntil();
                        itemRowHolder.textViewOnStoreUntil.setText(onStoreUntil);
                    }
                }
                // Hidden here and shown again further down only when the pack has a badge image
                // path.
                itemRowHolder.imageViewBadge.setVisibility(View.GONE);
                itemRowHolder.textViewTitle.setText(keyboardPack.getPackName());
                itemRowHolder.textViewSubtitle.setText(keyboardPack.getUserDisplayName());
                String themes = mContext.getString(R.string.text_store_themes);
                if (keyboardPack.getThemeAmount() > 1) {
                    themes = mContext.getString(R.string.text_store_theme);
                }
                // For example, 3 themes with the resource chosen above gives "3 " followed by that
                // resource string.
                String totalThemes = keyboardPack.getThemeAmount() + " " + themes;
                itemRowHolder.textViewTotalThemes.setText(totalThemes);
                // Purchase state comes from the billing manager behind the context cast in the
                // constructor. Download state comes from the cached list, so it is only as fresh
                // as the last updateDownloadedPackData call.
                boolean isItemPurchased = mBillingProvider.getBillingManager().isPackPurchased(keyboardPack.getPackInappId());
                boolean isItemDownloaded = mDownloadedPackInappId.contains(keyboardPack.getPackInappId());

                // The base holder decides the button's look from these flags. The pack and
                // position are passed so that its click callbacks can report the right row.
                itemRowHolder.updatePurchaseButton(isItemPurchased, isItemDownloaded, keyboardPack, position, 14);




                String topChartThemeThumbnailUrl = keyboardPack.getTopChartThemeThumbnailUrl();
                if (topChartThemeThumbnailUrl == null || topChartThemeThumbnailUrl.isEmpty()) { // if topChartThemeThumbnailUrl of back end is null or empty, we will use themeThumbnailURLPrefix + themeThumbnailFileName instead
                    topChartThemeThumbnailUrl = keyboardPack.getThemeThumbnailURLPrefix() + keyboardPack.getThemeThumbnailFileName();
                }
                    // The wish-list button stays hidden on every pack row.
                    itemRowHolder.buttonWishList.setVisibility(View.GONE);


                // check crown display or not
                if (keyboardPack.getLifeTimeDays() > 0) { // lifetime pack
                    itemRowHolder.buttonCrown.setVisibility(View.GONE);
                } else { // not lifetime pack
                    if (StoreManager.isUserSubscriptionActive()) { // subscription is active
                        itemRowHolder.buttonCrown.setVisibility(View.GONE);
                    } else { // subscription is not active
                        itemRowHolder.buttonCrown.setVisibility(View.VISIBLE);
                    }
                }

                String finalTopChartThemeThumbnailUrl = topChartThemeThumbnailUrl;
                // The crown click carries no position. The listener is told only that a crown was
                // tapped.
                itemRowHolder.buttonCrown.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mStoreItemClickListener.onButtonCrownClick();
                    }
                });
                // The pack thumbnail is loaded without the RGB_565 format used for the theme
                // images, so it decodes at Glide's default format.
                GlideApp.with(mContext).load(keyboardPack.getThumbnailPath())
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .centerCrop()
                        .skipMemoryCache(true)
                        .into(itemRowHolder.imageViewPackThumbnail);



                // Animation packs swap the still theme image for the video card. The else branch
                // reverses all three visibilities. onViewAttachedToWindow uses the video view's
                // visibility to tell which rows need a player.
                if (keyboardPack.isAnimationTheme()) {
                    itemRowHolder.videoAnimationView.setVisibility(View.VISIBLE);
                    itemRowHolder.cardViewVideo.setVisibility(View.VISIBLE);
                    itemRowHolder.imageViewThemeThumbnail.setVisibility(View.GONE);

                    // The tag is read back as an Integer to build the video URI, here and in
                    // onViewAttachedToWindow, so it must hold the pack id boxed as an Integer.
                    itemRowHolder.videoAnimationView.setTag(keyboardPack.getPackId());
                    // The player entry is keyed by the holder's position as a string, together
                    // with this page. A row bound at position 7 uses the tag "7".
                    String selectedVideoTag = String.valueOf(holder.getPosition());

                    MediaPlayerManager mediaPlayerManager = MediaPlayerManager.getInstance();
                    // Looks up any player entry already registered for this page and position, for
                    // example from an earlier bind of the same row.
                    VideoMediaPlayerItem baseItem = mediaPlayerManager.getVideoItem("", mPage, selectedVideoTag);

                    // Builds an android.resource URI from the app's package name and the resource
                    // path that Helper returns for the pack id stored in the tag.
                    Uri uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + Helper.getVideoThumbnailPath((Integer) itemRowHolder.videoAnimationView.getTag()));
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    Helper.setVideoWithMediaPlayer(mContext, itemRowHolder.videoAnimationView, mediaPlayer, uri, "", mPage, selectedVideoTag);

                    // A new entry stores the new player and view. An existing entry only has its
                    // texture view replaced here, and keeps the player it already holds.
                    if(baseItem == null){
                        baseItem = new VideoMediaPlayerItem("", mPage, selectedVideoTag, mediaPlayer, itemRowHolder.videoAnimationView);
                    }else {
                        baseItem.videoViewTexture = itemRowHolder.videoAnimationView;
                    }

                    // Registering the entry lets MediaPlayerManager reach this row's player and
                    // view by the same page and tag key.
                    mediaPlayerManager.addVideoItem(baseItem);

                    Helper.setVideoWithMediaPlayer(mContext, itemRowHolder.videoAnimationView, mediaPlayer, uri, "", mPage, selectedVideoTag);
                    // Re-attach the video whenever the view becomes visible without a surface
                    setVideoDrawListener(itemRowHolder, mediaPlayer, uri, selectedVideoTag);
                } else {
                    itemRowHolder.videoAnimationView.setVisibility(View.GONE);
                    itemRowHolder.cardViewVideo.setVisibility(View.GONE);
                    itemRowHolder.imageViewThemeThumbnail.setVisibility(View.VISIBLE);
                    GlideApp.with(mContext).load(finalTopChartThemeThumbnailUrl)
                            .format(DecodeFormat.PREFER_RGB_565)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .into(itemRowHolder.imageViewThemeThumbnail);


                }

                // Shows the badge only when a path exists. With a null path the badge stays hidden
                // from the earlier step.
                String picture = keyboardPack.getBadgeImagePath();
                if (picture != null) {
                    GlideApp.with(mContext).load(picture)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .into(itemRowHolder.imageViewBadge);
                    itemRowHolder.imageViewBadge.setVisibility(View.VISIBLE);
                }

                // The pack thumbnail image is also clickable, unlike in the physical row.
                View.OnClickListener onButtonPackItemClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mStoreItemClickListener.onItemClick(position);
                    }
                };
                itemRowHolder.layoutContent.setOnClickListener(onButtonPackItemClick);
                itemRowHolder.imageViewPackThumbnail.setOnClickListener(onButtonPackItemClick);
                itemRowHolder.layoutThumbnail.setOnClickListener(onButtonPackItemClick);

                // Ratings are rounded to the nearest half star before reaching setupRatingInHolder.
                double userRating = Math.round(keyboardPack.getRating() * 2) / 2.0;

                // Here 3.7 becomes round(7.4) = 7, then 3.5, which gives three full stars and a
                // half star. A rating of 0.2 becomes 0 and hides the rating row.
                setupRatingInHolder(itemRowHolder, userRating);


            }

        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            GlideApp.with(mContext).load(mFeatureBannerImageUrl)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .into(headerHolder.imageViewFeatureBanner);

        }
    }




    /**
     * Rebinds every row, so each crown re-reads StoreManager.isUserSubscriptionActive and each
     * purchase button re-reads the billing state.
     */
    public void updateSubscriptionPremiumUI() {
        notifyDataSetChanged();
    }


    /**
     * Forwards a download request for the given holder and position straight to the purchase
     * listener.
     */
    public void startDownLoad(PurchaseItemViewHolder holder, int position){
        mPurchaseButtonListener.onButtonDownloadClick(holder, position);
    }
    /**
     * Shows the rating row for any value above zero and picks each star image by exact match
     * against steps of 0.5 from 0.5 to 5.0. A value that matches no step, such as 5.5, leaves the
     * five star images as they were, and zero or below hides the whole row.
     */
    private void setupRatingInHolder(ItemViewHolder holder, double userRating) {
        if (userRating > 0) {
            holder.layoutRatingContent.setVisibility(View.VISIBLE);
            // The three star drawables are fetched from resources on every call with a positive
            // rating.
            Drawable starEmpty = mContext.getDrawable(R.drawable.ic_rating_empty);
            Drawable starHalf = mContext.getDrawable(R.drawable.ic_rating_half);
            Drawable starFull = mContext.getDrawable(R.drawable.ic_rating_full);
            // Exact equality works because both callers pass whole or half values, which doubles
            // represent exactly.
            if (userRating == 0.5) { // 1/2
                holder.imageStar1.setImageDrawable(starHalf);
                holder.imageStar2.setImageDrawable(starEmpty);
                holder.imageStar3.setImageDrawable(starEmpty);
                holder.imageStar4.setImageDrawable(starEmpty);
                holder.imageStar5.setImageDrawable(starEmpty);
            }else if (userRating == 1.0) { // 1
                holder.imageStar1.setImageDrawable(starFull);
                holder.imageStar2.setImageDrawable(starEmpty);
                holder.imageStar3.setImageDrawable(starEmpty);
                holder.imageStar4.setImageDrawable(starEmpty);
                holder.imageStar5.setImageDrawable(starEmpty);
            } else if (userRating == 1.5) { // 1 1/2
                holder.imageStar1.setImageDrawable(starFull);
                holder.imageStar2.setImageDrawable(starHalf);
                holder.imageStar3.setImageDrawable(starEmpty);
                holder.imageStar4.setImageDrawable(starEmpty);
                holder.imageStar5.setImageDrawable(starEmpty);
            } else if (userRating == 2.0) { // 2
                holder.imageStar1.setImageDrawable(starFull);
                holder.imageStar2.setImageDrawable(starFull);
                holder.imageStar3.setImageDrawable(starEmpty);
                holder.imageStar4.setImageDrawable(starEmpty);
                holder.imageStar5.setImageDrawable(starEmpty);
            } else if (userRating == 2.5) { // 2 1/2
                holder.imageStar1.setImageDrawable(starFull);
                holder.imageStar2.setImageDrawable(starFull);
                holder.imageStar3.setImageDrawable(starHalf);
                holder.imageStar4.setImageDrawable(starEmpty);
                holder.imageStar5.setImageDrawable(starEmpty);
            } else if (userRating == 3.0) { // 3
                holder.imageStar1.setImageDrawable(starFull);
                holder.imageStar2.setImageDrawable(starFull);
                holder.imageStar3.setImageDrawable(starFull);
                holder.imageStar4.setImageDrawable(starEmpty);
                holder.imageStar5.setImageDrawable(starEmpty);
            } else if (userRating == 3.5) { // 3 1/2
                holder.imageStar1.setImageDrawable(starFull);
                holder.imageStar2.setImageDrawable(starFull);
                holder.imageStar3.setImageDrawable(starFull);
                holder.imageStar4.setImageDrawable(starHalf);
                holder.imageStar5.setImageDrawable(starEmpty);
            } else if (userRating == 4.0) { // 4
                holder.imageStar1.setImageDrawable(starFull);
                holder.imageStar2.setImageDrawable(starFull);
                holder.imageStar3.setImageDrawable(starFull);
                holder.imageStar4.setImageDrawable(starFull);
                holder.imageStar5.setImageDrawable(starEmpty);
            } else if (userRating == 4.5) { // 4 1/2
                holder.imageStar1.setImageDrawable(starFull);
                holder.imageStar2.setImageDrawable(starFull);
                holder.imageStar3.setImageDrawable(starFull);
                holder.imageStar4.setImageDrawable(starFull);
                holder.imageStar5.setImageDrawable(starHalf);
            } else if (userRating == 5.0) { // 5
                holder.imageStar1.setImageDrawable(starFull);
                holder.imageStar2.setImageDrawable(starFull);
                holder.imageStar3.setImageDrawable(starFull);
                holder.imageStar4.setImageDrawable(starFull);
                holder.imageStar5.setImageDrawable(starFull);
            }

        } else { // userRating = 0
            // Hiding the row covers zero and any negative rating.
            holder.layoutRatingContent.setVisibility(View.GONE);
        }
    }

    /**
     * Adds the draw listener once per holder; later calls only update the video it re-attaches.
     */
    private void setVideoDrawListener(final ItemViewHolder holder, MediaPlayer mediaPlayer, Uri uri, String selectedVideoTag) {
        // Stored on the holder so that the one draw listener always uses the player, URI and tag
        // from the latest bind or attach.
        holder.videoMediaPlayer = mediaPlayer;
        holder.videoUri = uri;
        holder.videoTag = selectedVideoTag;
        // Stops a second listener from being added when the same holder is bound or attached
        // again.
        if (holder.videoDrawListener != null) {
            return;
        }
        // Runs on every draw pass of the view tree, so the check below is kept to two view
        // queries.
        holder.videoDrawListener = new ViewTreeObserver.OnDrawListener() {
            @Override
            public void onDraw() {
                Rect scrollBounds =new Rect();
                holder.videoAnimationView.getGlobalVisibleRect(scrollBounds);
                // getLocalVisibleRect is true while any part of the video view is on screen, and
                // isAvailable is false until its SurfaceTexture exists. Only that combination
                // re-runs the video setup.
                if (holder.videoAnimationView.getLocalVisibleRect(new Rect()) && !holder.videoAnimationView.isAvailable()) {
                    Helper.setVideoWithMediaPlayer(mContext, holder.videoAnimationView, holder.videoMediaPlayer, holder.videoUri, "", mPage, holder.videoTag);
                }
            }
        };
        // The listener is registered on the video view's ViewTreeObserver, which fires for draws
        // anywhere in that window.
        holder.videoAnimationView.getViewTreeObserver().addOnDrawListener(holder.videoDrawListener);
    }

    /**
     * Only the default behaviour runs here. Players are released on the next attach, not on
     * detach.
     */
    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * Rebuilds the video player each time an animation row comes back on screen, keyed by the
     * holder's position at attach time.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemRowHolder = (ItemViewHolder) holder;
            // Only rows bound as animation packs have a visible video view, so physical and
            // still-image rows skip this block.
            if (itemRowHolder.videoAnimationView.getVisibility() == View.VISIBLE) {
                String selectedVideoTag = String.valueOf(holder.getPosition());

                MediaPlayerManager mediaPlayerManager = MediaPlayerManager.getInstance();
                VideoMediaPlayerItem baseItem = mediaPlayerManager.getVideoItem("", mPage, selectedVideoTag);

                Uri uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + Helper.getVideoThumbnailPath((Integer) itemRowHolder.videoAnimationView.getTag()));
                // The holder's player from the bind or the last attach has no surface now, and this
                // one replaces it.
                if (itemRowHolder.videoMediaPlayer != null) itemRowHolder.videoMediaPlayer.release();
                // A fresh player replaces the released one, and every step below mirrors the bind
                // path.
                MediaPlayer mediaPlayer = new MediaPlayer();
                Helper.setVideoWithMediaPlayer(mContext, itemRowHolder.videoAnimationView, mediaPlayer, uri, "", mPage, selectedVideoTag);

                // As in onBindViewHolder, an existing entry keeps its stored player and only gets
                // the new texture view.
                if(baseItem == null){
                    baseItem = new VideoMediaPlayerItem("", mPage, selectedVideoTag, mediaPlayer, itemRowHolder.videoAnimationView);
                }else {
                    baseItem.videoViewTexture = itemRowHolder.videoAnimationView;
                }

                // Registers the entry under this page and position so that MediaPlayerManager can
                // reach this row's player.
                mediaPlayerManager.addVideoItem(baseItem);

                Helper.setVideoWithMediaPlayer(mContext, itemRowHolder.videoAnimationView, mediaPlayer, uri, "", mPage, selectedVideoTag);
                // Re-attach the video whenever the view becomes visible without a surface
                setVideoDrawListener(itemRowHolder, mediaPlayer, uri, selectedVideoTag);
            }

        }
    }

    /**
     * Holds the views of both row layouts, found by id. findViewById returns null for any id
     * missing from the inflated layout. It also keeps the video state that the draw listener
     * reads, and routes the base class's purchase callbacks to the adapter's listener.
     */
    public class ItemViewHolder extends PurchaseItemViewHolder {

        protected LinearLayout layoutContent;

        protected ImageView imageViewBadge;
        protected RoundedImageView imageViewThemeThumbnail;
        protected RoundedImageView imageViewPackThumbnail;

        protected TextView textViewTitle;
        protected TextView textViewSubtitle;
        protected TextView textViewTotalThemes;

        protected TextView textViewOnStoreUntil;
        protected ImageButton buttonCrown;
        protected LinearLayout layoutRatingContent;

        protected TextureView videoAnimationView;
        protected ImageView buttonWishList;
        protected CardView cardViewVideo;
        protected ImageView imageStar1;
        protected ImageView imageStar2;
        protected ImageView imageStar3;
        protected ImageView imageStar4;
        protected ImageView imageStar5;
        protected ConstraintLayout con;
        protected ConstraintLayout layoutThumbnail;
        /**
         * The player that the draw listener re-attaches. It is replaced and released in
         * onViewAttachedToWindow.
         */
        protected MediaPlayer videoMediaPlayer;
        protected Uri videoUri;
        protected String videoTag;
        /**
         * Null until setVideoDrawListener first runs for this holder, and set once after that.
         */
        protected ViewTreeObserver.OnDrawListener videoDrawListener;


        /**
         * The context goes to PurchaseItemViewHolder. Each view field is looked up once here, and
         * binding only reads these fields.
         */
        public ItemViewHolder(Context context, View itemView) {
            super(context, itemView);
            this.layoutContent = (LinearLayout) itemView.findViewById(R.id.layout_content);
            this.imageViewBadge = (ImageView) itemView.findViewById(R.id.imageview_badge);
            this.imageViewThemeThumbnail = (RoundedImageView) itemView.findViewById(R.id.imageview_thumbnail);
            this.imageViewPackThumbnail = (RoundedImageView) itemView.findViewById(R.id.imageview_pack_thumbnail);
            this.textViewTitle = (TextView) itemView.findViewById(R.id.textview_title);
            this.textViewSubtitle = (TextView) itemView.findViewById(R.id.textview_subtitle);
            this.textViewTotalThemes = (TextView) itemView.findViewById(R.id.textview_total_theme);
            this.textViewOnStoreUntil = (TextView) itemView.findViewById(R.id.textview_on_store_until);
            this.buttonCrown = (ImageButton) itemView.findViewById(R.id.button_crown);
            this.layoutRatingContent = (LinearLayout) itemView.findViewById(R.id.layout_rating_content);
            this.videoAnimationView = (TextureView) itemView.findViewById(R.id.textureView);
            this.buttonWishList = (ImageView) itemView.findViewById(R.id.button_wish_list);
            this.cardViewVideo=(CardView) itemView.findViewById(R.id.cardViewVideo);
            this.imageStar1 = (ImageView) itemView.findViewById(R.id.image_star1);
            this.imageStar2 = (ImageView) itemView.findViewById(R.id.image_star2);
            this.imageStar3 = (ImageView) itemView.findViewById(R.id.image_star3);
            this.imageStar4 = (ImageView) itemView.findViewById(R.id.image_star4);
            this.imageStar5 = (ImageView) itemView.findViewById(R.id.image_star5);
            this.con = (ConstraintLayout) itemView.findViewById(R.id.con);
            this.layoutThumbnail = (ConstraintLayout) itemView.findViewById(R.id.layout_show_thumbnail);



        }

        /**
         * Reloads the adapter's shared downloaded-id list, so it affects rows bound after this
         * call, not rows already on screen.
         */
        @Override
        public void updateDownloadedPackData() {
            mDownloadedPackInappId = Helper.getDownloadedPackInappId(mContext);
        }

        /**
         * Each button callback passes this holder and the given position to the purchase listener,
         * which must already be set.
         */
        @Override
        public void onButtonBrowseClick(int position) {
            mPurchaseButtonListener.onButtonBrowseClick(this, position);
        }

        @Override
        public void onButtonDownloadClick(int position) {
            mPurchaseButtonListener.onButtonDownloadClick(this, position);
        }

        @Override
        public void onButtonPurchaseClick(int position) {
            mPurchaseButtonListener.onButtonPurchaseClick(this, position);
        }

        @Override
        public void onButtonFreeClick(final int position) {
            mPurchaseButtonListener.onButtonFreeClick(this, position);
        }
        /**
         * A blank button tap is ignored.
         */
        @Override
        public void onButtonBlankClick(int position) {
        }
    }

    /**
     * Wraps the feature banner image. The header branch of onBindViewHolder loads the banner URL
     * into it.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        protected ImageView imageViewFeatureBanner;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.imageViewFeatureBanner = (ImageView) itemView.findViewById(R.id.imageview_feature_banner);
        }
    }
}
