/*
 * Fills recycler rows with keyboard packs from a KeyboardPacks object, one row per pack, all using
 * one item layout. Construction reads the downloaded in-app ids through Helper and casts the given
 * Context to BillingProvider, so that context must implement it. Each bind reads the pack, a
 * StoreManager detail for the same pack id and the billing state, then sets the texts,
 * purchase-button state, crown visibility, Glide image loads and star images. Row and crown taps
 * go to the StoreItemClickListener, and purchase-button events from ItemViewHolder go to the
 * PurchaseButtonListener with the holder attached. Both listeners are called directly, so set them
 * before any row can be tapped.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.veldaro.manager.StoreManager;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;

import java.util.ArrayList;

public class PackCreatorDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int LAYOUT_ONE = 0;
    /**
     * getItemViewType returns this for every position, and onCreateViewHolder does not read the
     * view type.
     */
    private static final int LAYOUT_TWO = 1;

    private Context mContext;
    private BillingProvider mBillingProvider;
    /**
     * In-app ids of packs already downloaded, read once at construction and read again only when a
     * holder's updateDownloadedPackData runs. Each bind checks it to decide the row's downloaded
     * state.
     */
    private ArrayList<String> mDownloadedPackInappId;
    /**
     * Banner image URL, set only by the four-argument constructor and null after the
     * three-argument one.
     */
    private String mFeatureBannerImageUrl;
    int indexPositionProduct;

    private PurchaseButtonListener mPurchaseButtonListener;
    private StoreItemClickListener mStoreItemClickListener;

    /**
     * Source of every row: getItemCount and onBindViewHolder both index into its pack list.
     */
    KeyboardPacks allPack;


    /**
     * Receives row taps and crown taps; bound rows call it directly, so it must be set before the
     * list can be tapped.
     */
    public void setStoreItemClickListener(StoreItemClickListener storeItemClickListener) {
        mStoreItemClickListener = storeItemClickListener;
    }

    /**
     * Receives the browse, download, purchase and free events that ItemViewHolder and
     * startDownLoad forward.
     */
    public void setPurchaseButtonListener(PurchaseButtonListener purchaseButtonListener) {
        mPurchaseButtonListener = purchaseButtonListener;
    }

    /**
     * The cast to BillingProvider happens here, so a context that does not implement it fails with
     * a ClassCastException at construction rather than at bind time.
     */
    public PackCreatorDataAdapter(Context context, KeyboardPacks keyboardPacks, boolean withHeader) {
        mContext = context;
        mDownloadedPackInappId = Helper.getDownloadedPackInappId(mContext);
        mBillingProvider = ((BillingProvider)mContext);
        allPack = keyboardPacks;
    }

    /**
     * Same setup as the three-argument constructor, plus the banner URL read by the
     * HeaderViewHolder branch of onBindViewHolder.
     */
    public PackCreatorDataAdapter(Context context, KeyboardPacks keyboardPacks, boolean withHeader, String featureBannerImageUrl) {
        mContext = context;
        mDownloadedPackInappId = Helper.getDownloadedPackInappId(mContext);
        mFeatureBannerImageUrl = featureBannerImageUrl;
        mBillingProvider = ((BillingProvider)mContext);
        allPack = keyboardPacks;
    }

    @Override
    public int getItemCount() {
        // One row per pack, with no extra header row added to the count.
        return allPack.getPacks().size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


            // viewType is ignored, so every row gets the same layout. Inflating against the parent
            // without attaching keeps the layout_ attributes on the item layout's root element.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.llist_pack_list_item, parent, false);
            // The holder gets the adapter's context, not the parent view's context.
            return new ItemViewHolder(mContext, v);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        // The holder arrives as the base ViewHolder type, so it is checked before the casts to the
        // concrete holder.
        if (holder instanceof ItemViewHolder) {

            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;

            // Skips the whole row when the pack list is empty.
            if (allPack.getPacks().size() != 0) {

                KeyboardPack packInfo = allPack.getPacks().get(position);
                // This writes to the pack object held in allPack, so the value stays on the model
                // after the bind.
                packInfo.setTypeForSearch("digitalProduct");

                if (packInfo.getTypeForSearch() != null) {

                    // The StoreManager detail is used only for the store-until text. Its
                    // getPackOnStoreUntil value has isEmpty called on it, so it must not be null.
                    KeyboardPack keyboardPackDetail = StoreManager.getInstance(mContext).getKeyboardPackDetailWithPackId(packInfo.getPackId());
                    if (!keyboardPackDetail.getPackOnStoreUntil().isEmpty()){
                        String onStoreUntilTitle = mContext.getResources().getString(R.string.pack_detail_on_store_until);
                        // The label and the date are joined with three spaces, for example the
                        // localized label, three spaces, then the date text.
                        String packOnStoreUntil = onStoreUntilTitle + "   " + keyboardPackDetail.getPackOnStoreUntil();
                        itemViewHolder.textViewOnStoreUntil.setText(packOnStoreUntil);
                    } else {
                        // Rows are recycled, so the text is cleared here to keep a previous pack's
                        // date from showing.
                        itemViewHolder.textViewOnStoreUntil.setText("");
                    }
                        // The badge starts hidden on each bind and is shown again below only when
                        // the pack has a badge path.
                        itemViewHolder.imageViewBadge.setVisibility(View.GONE);

                    itemViewHolder.textViewTitle.setText(packInfo.getPackName());
                    itemViewHolder.textViewSubtitle.setText(packInfo.getUserDisplayName());

                    String themeString = mContext.getString(R.string.text_store_themes);
                    // The string is chosen by count: an amount of 3 uses R.string.text_store_theme
                    // and gives "3 " plus that text, while 0 or 1 use R.string.text_store_themes.
                    if (packInfo.getThemeAmount() > 1) {
                        themeString = mContext.getString(R.string.text_store_theme);
                    }
                    String themeAmount = packInfo.getThemeAmount()+" "+themeString;
                    itemViewHolder.textViewTotalThemes.setText(themeAmount);
                    // Purchase state comes from the billing manager, and download state from the
                    // id list cached in this adapter, both keyed by the pack's in-app id.
                    boolean isPackActive = mBillingProvider.getBillingManager().isPackPurchased(packInfo.getPackInappId());
                    boolean isPackDownloaded = mDownloadedPackInappId.contains(packInfo.getPackInappId());

                    itemViewHolder.updatePurchaseButton(isPackActive, isPackDownloaded, packInfo, position, 14);

                    String topChartThumbnailImage = packInfo.getTopChartThemeThumbnailUrl();
                    String themeThumbnailImage;
                    if (topChartThumbnailImage != null && !topChartThumbnailImage.isEmpty()) {
                    } else {
                        themeThumbnailImage = packInfo.getThemeThumbnailURLPrefix() + packInfo.getThemeThumbnailFileName();
                    }

                        // The wish-list button is hidden on every bind.
                        itemViewHolder.buttonWishList.setVisibility(View.GONE);
                        // The crown is hidden when the pack has a positive lifetime in days or the
                        // user's subscription is active, and shown otherwise. A pack with 0 days
                        // and no subscription shows it.
                        if (packInfo.getLifeTimeDays() > 0) {
                            itemViewHolder.buttonCrown.setVisibility(View.GONE);
                        }
                        else if (StoreManager.isUserSubscriptionActive()) {
                            itemViewHolder.buttonCrown.setVisibility(View.GONE);
                        }
                        else {
                            itemViewHolder.buttonCrown.setVisibility(View.VISIBLE);
                        }

                        // The listener is set even when the crown is hidden, and it replaces the
                        // one left by the recycled row.
                        itemViewHolder.buttonCrown.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                mStoreItemClickListener.onButtonCrownClick();
                            }
                        });

                    // skipMemoryCache(true) makes each bind decode again from Glide's disk cache
                    // or the source instead of reusing a decoded bitmap from memory.
                    GlideApp.with(mContext)
                                .load(packInfo.getThumbnailPath())
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .centerCrop()
                            .skipMemoryCache(true)
                                .into(itemViewHolder.imageViewPackThumbnail);

                    // The theme thumbnail URL is built as prefix plus file name. PREFER_RGB_565
                    // asks for 2 bytes per pixel instead of 4 for ARGB_8888.
                    GlideApp.with(mContext)
                            .load(packInfo.getThemeThumbnailURLPrefix() + packInfo.getThemeThumbnailFileName())
                            .format(DecodeFormat.PREFER_RGB_565)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .centerCrop()
                            .skipMemoryCache(true)
                            .into(itemViewHolder.imageViewThemeThumbnail);

                    // Only a null path skips the load; an empty string still goes to Glide.
                    if (packInfo.getBadgeImagePath() != null) {
                        GlideApp.with(mContext)
                                .load(packInfo.getBadgeImagePath())
                                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                                .centerCrop()
                                .skipMemoryCache(true)
                                .into(itemViewHolder.imageViewBadge);

                        // Shown after the load is started, so the badge view is visible while
                        // Glide fills it.
                        itemViewHolder.imageViewBadge.setVisibility(View.VISIBLE);

                    }

                    // The content area and both thumbnails report the same tap. Each passes the
                    // position this row was bound at, so the index matches allPack only while the
                    // list is rebound after changes.
                    itemViewHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mStoreItemClickListener.onItemClick(position);
                        }
                    });

                    itemViewHolder.imageViewPackThumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mStoreItemClickListener.onItemClick(position);
                        }
                    });

                    itemViewHolder.imageViewThemeThumbnail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mStoreItemClickListener.onItemClick(position);
                        }
                    });

                    // The rating goes through setupRatingInHolder, which also hides the rating
                    // block when the value is not positive.
                    setupRatingInHolder(itemViewHolder, packInfo.getRating());

                }
            }
        }

        else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
            GlideApp.with(mContext).load(mFeatureBannerImageUrl)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .into(headerViewHolder.imageViewFeatureBanner);
        }
    }

    @Override
    public int getItemViewType(int position) {

            // Every position reports the same type, so RecyclerView keeps one recycling pool of
            // ItemViewHolder rows.
            return LAYOUT_TWO;

    }

    /**
     * Rebinding every row reads isUserSubscriptionActive and the billing state again, which
     * updates crown visibility and purchase buttons after a subscription change.
     */
    public void updateSubscriptionPremiumUI() {
        notifyDataSetChanged();
    }

    /**
     * Forwards with a holder supplied by the caller, in the same way ItemViewHolder's own download
     * click does.
     */
    public void startDownLoad(PurchaseItemViewHolder viewHolder, int position) {
        mPurchaseButtonListener.onButtonDownloadClick(viewHolder, position);
    }

    /**
     * Holds a single banner ImageView looked up by R.id.imageview_feature_banner.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        protected ImageView imageViewFeatureBanner;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            imageViewFeatureBanner = (ImageView) itemView.findViewById(R.id.imageview_feature_banner);
        }
    }

    /**
     * Row holder whose purchase-button callbacks from PurchaseItemViewHolder pass this holder and
     * the position to the adapter's PurchaseButtonListener.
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
        protected ImageButton buttonWishList;
        protected ImageView imageStar1;
        protected ImageView imageStar2;
        protected ImageView imageStar3;
        protected ImageView imageStar4;
        protected ImageView imageStar5;
        protected ConstraintLayout con;

        public ItemViewHolder(Context context, View itemView) {
            // The context goes to PurchaseItemViewHolder, whose updatePurchaseButton
            // onBindViewHolder calls on each bind.
            super(context, itemView);

            layoutContent = (LinearLayout) itemView.findViewById(R.id.layout_content);
            imageViewBadge = (ImageView) itemView.findViewById(R.id.imageview_badge);
            imageViewThemeThumbnail = (RoundedImageView) itemView.findViewById(R.id.imageview_thumbnail);
            imageViewPackThumbnail = itemView.findViewById(R.id.imageview_pack_thumbnail);
            textViewTitle = itemView.findViewById(R.id.textview_title);
            textViewSubtitle = itemView.findViewById(R.id.textview_subtitle);
            textViewTotalThemes = itemView.findViewById(R.id.textview_total_theme);
            textViewOnStoreUntil = (TextView) itemView.findViewById(R.id.textview_on_store_until);
            buttonCrown = itemView.findViewById(R.id.button_crown);

            layoutRatingContent = (LinearLayout) itemView.findViewById(R.id.layout_rating_content);
            buttonWishList = itemView.findViewById(R.id.button_wish_list);
            imageStar1 = itemView.findViewById(R.id.image_star1);
            imageStar2 = itemView.findViewById(R.id.image_star2);
            imageStar3 = itemView.findViewById(R.id.image_star3);
            imageStar4 = itemView.findViewById(R.id.image_star4);
            imageStar5 = itemView.findViewById(R.id.image_star5);
            con = itemView.findViewById(R.id.con);

        }

        @Override
        public void updateDownloadedPackData() {
            // This inner class writes the adapter's field, so the new list applies to every row on
            // its next bind. Rows already on screen keep their state until they are rebound.
            mDownloadedPackInappId = Helper.getDownloadedPackInappId(mContext);
        }

        @Override
        public void onButtonBrowseClick(int position) {
            // Passes this holder so the listener can act on the row whose button was tapped.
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
        public void onButtonBlankClick(int position) {
        }
        @Override
        public void onButtonFreeClick(int position) {
            // Forwards free-pack taps to the listener in the same way as browse, download and
            // purchase taps.
            mPurchaseButtonListener.onButtonFreeClick(this, position);
        }
    }

    /**
     * Shows stars only for a rating above 0. A positive rating is first rounded to the nearest
     * half step, at least 0.5, and matched with exact ==, which works for half steps from 0.5 to 5
     * because those values are exact in binary floating point. A value above 5, such as 6,
     * matches no branch and leaves the star images as they were.
     */
    private void setupRatingInHolder(ItemViewHolder holder, double rating) {
        if (rating > 0) {
            holder.layoutRatingContent.setVisibility(View.VISIBLE);
            Drawable ratingIconEmpty = mContext.getDrawable(R.drawable.ic_rating_empty);
            Drawable ratingIconHalf = mContext.getDrawable(R.drawable.ic_rating_half);
            Drawable ratingIconFull = mContext.getDrawable(R.drawable.ic_rating_full);
            // Worked numbers: 3.7 becomes round(7.4) = 7, then 3.5. 0.1 becomes round(0.2) = 0,
            // then 0.0, which the max lifts to 0.5.
            rating = Math.max(0.5, Math.round(rating * 2) / 2.0);

            if (rating == 0.5) {
                holder.imageStar1.setImageDrawable(ratingIconHalf);

                holder.imageStar2.setImageDrawable(ratingIconEmpty);
                holder.imageStar3.setImageDrawable(ratingIconEmpty);
                holder.imageStar4.setImageDrawable(ratingIconEmpty);
                holder.imageStar5.setImageDrawable(ratingIconEmpty);
            } else if (rating == 1) {
                holder.imageStar1.setImageDrawable(ratingIconFull);

                holder.imageStar2.setImageDrawable(ratingIconEmpty);
                holder.imageStar3.setImageDrawable(ratingIconEmpty);
                holder.imageStar4.setImageDrawable(ratingIconEmpty);
                holder.imageStar5.setImageDrawable(ratingIconEmpty);
            } else if (rating == 1.5) {
                holder.imageStar1.setImageDrawable(ratingIconFull);
                holder.imageStar2.setImageDrawable(ratingIconHalf);

                holder.imageStar3.setImageDrawable(ratingIconEmpty);
                holder.imageStar4.setImageDrawable(ratingIconEmpty);
                holder.imageStar5.setImageDrawable(ratingIconEmpty);
            } else if (rating == 2) {
                holder.imageStar1.setImageDrawable(ratingIconFull);
                holder.imageStar2.setImageDrawable(ratingIconFull);

                holder.imageStar3.setImageDrawable(ratingIconEmpty);
                holder.imageStar4.setImageDrawable(ratingIconEmpty);
                holder.imageStar5.setImageDrawable(ratingIconEmpty);
            } else if (rating == 2.5) {
                holder.imageStar1.setImageDrawable(ratingIconFull);
                holder.imageStar2.setImageDrawable(ratingIconFull);
                holder.imageStar3.setImageDrawable(ratingIconHalf);

                holder.imageStar4.setImageDrawable(ratingIconEmpty);
                holder.imageStar5.setImageDrawable(ratingIconEmpty);
            } else if (rating == 3) {
                holder.imageStar1.setImageDrawable(ratingIconFull);
                holder.imageStar2.setImageDrawable(ratingIconFull);
                holder.imageStar3.setImageDrawable(ratingIconFull);

                holder.imageStar4.setImageDrawable(ratingIconEmpty);
                holder.imageStar5.setImageDrawable(ratingIconEmpty);
            } else if (rating == 3.5) {
                holder.imageStar1.setImageDrawable(ratingIconFull);
                holder.imageStar2.setImageDrawable(ratingIconFull);
                holder.imageStar3.setImageDrawable(ratingIconFull);
                holder.imageStar4.setImageDrawable(ratingIconHalf);

                holder.imageStar5.setImageDrawable(ratingIconEmpty);
            } else if (rating == 4) {
                holder.imageStar1.setImageDrawable(ratingIconFull);
                holder.imageStar2.setImageDrawable(ratingIconFull);
                holder.imageStar3.setImageDrawable(ratingIconFull);
                holder.imageStar4.setImageDrawable(ratingIconFull);

                holder.imageStar5.setImageDrawable(ratingIconEmpty);
            } else if (rating == 4.5) {
                holder.imageStar1.setImageDrawable(ratingIconFull);
                holder.imageStar2.setImageDrawable(ratingIconFull);
                holder.imageStar3.setImageDrawable(ratingIconFull);
                holder.imageStar4.setImageDrawable(ratingIconFull);
                holder.imageStar5.setImageDrawable(ratingIconHalf);
            } else if (rating == 5) {
                holder.imageStar1.setImageDrawable(ratingIconFull);
                holder.imageStar2.setImageDrawable(ratingIconFull);
                holder.imageStar3.setImageDrawable(ratingIconFull);
                holder.imageStar4.setImageDrawable(ratingIconFull);
                holder.imageStar5.setImageDrawable(ratingIconFull);
            }
        } else {
            // Only the rating block is hidden for 0 or negative ratings; the star images keep
            // whatever they showed before.
            holder.layoutRatingContent.setVisibility(View.GONE);
        }
    }
}
