/*
 * Binds keyboard packs from a KeyboardPacks object into a header-aware recycler view, filling each
 * row with the pack's name, price, sale badge, image and a rounded star rating. Purchase-button
 * taps on a row go through the PurchaseItemViewHolder callbacks to a PurchaseButtonListener. Taps
 * on the row body or image go to a StoreItemClickListener with the bound position. The hosting
 * context doubles as the BillingProvider, and a list of downloaded pack in-app IDs is read from
 * Helper at construction and reread when a holder asks for it. Both listeners are set through
 * setters after construction and must be in place before a row can be tapped.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldaro.component.HeaderRecyclerView;
import com.veldaro.component.PurchaseItemViewHolder;
import com.veldaro.component.RoundedImageView;
import com.veldaro.helper.Helper;
import com.veldaro.listener.PurchaseButtonListener;
import com.veldaro.listener.StoreItemClickListener;
import com.veldaro.manager.BillingProvider;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;

import java.util.ArrayList;

/**
 * Lists keyboard packs, optionally under a feature banner header.
 */
public class StorePhysicalListDataAdapter extends HeaderRecyclerView<KeyboardPack>  {

    /**
     * Snapshot of the in-app IDs of downloaded packs; it is shared by all holders and replaced
     * whenever one of them calls updateDownloadedPackData.
     */
    private ArrayList<String> mDownloadedPackInappId;
    private Context mContext;
    /**
     * Obtained by casting the context, so the context passed in must implement BillingProvider or
     * construction fails with a ClassCastException.
     */
    private BillingProvider mBillingProvider;
    private PurchaseButtonListener mPurchaseButtonListener;
    /**
     * Null until setStoreItemClickListener is called; a tap on a row body or thumbnail before that
     * throws a NullPointerException.
     */
    private StoreItemClickListener mStoreItemClickListener;

    public void setStoreItemClickListener(StoreItemClickListener storeItemClickListener) {
        this.mStoreItemClickListener = storeItemClickListener;
    }
    /**
     * Set only by the four-argument constructor; with the three-argument one it stays null, and
     * the header is handed a null URL.
     */
    private String mFeatureBannerImageUrl;

    public void setPurchaseButtonListener(PurchaseButtonListener purchaseButtonListener){
        this.mPurchaseButtonListener = purchaseButtonListener;
    }

    /**
     * Builds the adapter without a feature banner URL, taking its items from themes.getPacks().
     */
    public StorePhysicalListDataAdapter(Context context, KeyboardPacks themes, boolean showItemsCount) {
        super(themes.getPacks(), showItemsCount,false);
        this.mContext = context;
        this.mDownloadedPackInappId = Helper.getDownloadedPackInappId(context);
        this.mBillingProvider = (BillingProvider) this.mContext;
    }

    /**
     * Same setup as the three-argument constructor, plus the banner URL that the header row loads.
     */
    public StorePhysicalListDataAdapter(Context context, KeyboardPacks themes, boolean showItemsCount,String featureBannerImageUrl) {
        super(themes.getPacks(), showItemsCount,false);
        this.mContext = context;
        this.mDownloadedPackInappId = Helper.getDownloadedPackInappId(context);
        this.mFeatureBannerImageUrl = featureBannerImageUrl;

        this.mBillingProvider = (BillingProvider) this.mContext;
    }

    @Override
    protected RecyclerView.ViewHolder getItemView(LayoutInflater inflater, ViewGroup parent) {
        // Item rows get the context because the PurchaseItemViewHolder constructor takes it
        // alongside the view.
        return new ItemViewHolder(this.mContext, inflater.inflate(R.layout.search_list_item, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder getHeaderView(LayoutInflater inflater, ViewGroup parent) {
        return new HeaderViewHolder (inflater.inflate(R.layout.list_header_pack_list, parent,false));
    }

    @Override
    protected RecyclerView.ViewHolder getFooterView(LayoutInflater inflater, ViewGroup parent) {
        // This adapter supplies no footer row.
        return null;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Item rows and the header are told apart by holder class; any other holder is left as
        // created.
        if (holder instanceof ItemViewHolder) {

            final ItemViewHolder itemHolder = (ItemViewHolder) holder;

            // getItem receives the raw adapter position, and any offset for the header row is up
            // to HeaderRecyclerView.
            KeyboardPack pack = this.getItem(position);

            itemHolder.textViewTitle.setText(pack.getPackName());

            String packAmount = mContext.getString(R.string.text_store_themes);
            if (pack.getThemeAmount() > 1) {
                packAmount = mContext.getString(R.string.text_store_theme);
            }
            // A non-zero regular price shows the value of getPrice after a ฿ sign; a zero regular
            // price shows the max and min prices as a "max - min" range with no currency sign.
            if (pack.getRegularPrice() != 0){
                itemHolder.textViewTotalThemes.setText("฿" + String.valueOf(pack.getPrice()));
            }else{

                itemHolder.textViewTotalThemes.setText(pack.getMaxPrice() + " - " +pack.getMinPrice());
            }



            //show hide sale badge image
            if (pack.getOnSale()){
                // Both branches set visibility because holders are recycled: a badge left visible
                // from an on-sale pack would otherwise show on a pack that is not on sale.
                itemHolder.imageViewBadge.setVisibility(View.VISIBLE);
            }else{
                itemHolder.imageViewBadge.setVisibility(View.GONE);
            }

            // The price text is restyled on every bind in a fixed pink and bold, whichever price
            // form was chosen above.
            itemHolder.textViewTotalThemes.setTextColor(Color.rgb(231,150,161));
            itemHolder.textViewTotalThemes.setTypeface(null, Typeface.BOLD);


            boolean isPurchased = mBillingProvider.getBillingManager().isPackPurchased(pack.getPackInappId());
            boolean isDownloaded = mDownloadedPackInappId.contains(pack.getPackInappId());


            String thumbnailUrl = pack.getTopChartThemeThumbnailUrl();
            if (thumbnailUrl == null || thumbnailUrl.isEmpty()) {
                // fall back to the pack's theme thumbnail
                thumbnailUrl = pack.getThemeThumbnailURLPrefix() + pack.getThemeThumbnailFileName();
            }

            // The thumbnail view gets getImageUrl with the same Glide settings as the header:
            // RGB_565 decoding, automatic disk caching and no memory cache.
            GlideApp.with(mContext).load(pack.getImageUrl())
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .centerCrop()
                    .skipMemoryCache(true)
                    .into(itemHolder.imageViewThemeThumbnail);

            // The row body and the thumbnail both report the position captured when this row was
            // bound.
            itemHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mStoreItemClickListener.onItemClick(position);
                }
            });

            itemHolder.imageViewThemeThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mStoreItemClickListener.onItemClick(position);
                }
            });

            // Math.round makes the rating a whole number before the star lookup: 3.6 becomes 4
            // (four full stars and one empty), 2.5 becomes 3, and 0.4 becomes 0, which hides the
            // rating row.
            setupRatingInHolder(itemHolder, Math.round(pack.getRating()));
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            // The header shows the single banner URL given at construction, the same on every
            // bind.
            GlideApp.with(mContext).load(mFeatureBannerImageUrl)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .into(headerHolder.imageViewFeatureBanner);
        }
    }

    /**
     * Rebinds every row and the header, so all values read during binding are read again.
     */
    public void updateSubscriptionPremiumUI() {
        this.notifyDataSetChanged();
    }

    /**
     * Lets code outside the holder start a download for a given holder and position through the
     * same listener the holder's download button uses.
     */
    public void startDownLoad(PurchaseItemViewHolder viewHolder, int position) {
        this.mPurchaseButtonListener.onButtonDownloadClick(viewHolder, position);
    }


    /**
     * Forwards each purchase-button callback from PurchaseItemViewHolder to the adapter's
     * PurchaseButtonListener, passing this holder along with the position.
     */
    public class ItemViewHolder extends PurchaseItemViewHolder {
        protected ImageButton buttonCrown;
        protected LinearLayout layoutContent;
        protected ImageView imageViewBadge;
        protected RoundedImageView imageViewThemeThumbnail;
        protected RoundedImageView imageViewPackThumbnail;
        protected TextView textViewTitle;
        protected TextView textViewSubtitle;
        protected TextView textViewTotalThemes;
        protected TextView textViewOnStoreUntil;
        protected LinearLayout layoutRatingContent;
        protected ImageView imageStar1;
        protected ImageView imageStar2;
        protected ImageView imageStar3;
        protected ImageView imageStar4;
        protected ImageView imageStar5;

        public ItemViewHolder(Context context, View view) {
            super(context, view);

            this.layoutContent = (LinearLayout) view.findViewById(R.id.layout_content);
            this.imageViewBadge = (ImageView) view.findViewById(R.id.imageview_badge);
            this.imageViewThemeThumbnail = (RoundedImageView) view.findViewById(R.id.imageview_thumbnail);
            this.imageViewPackThumbnail = (RoundedImageView) view.findViewById(R.id.imageview_pack_thumbnail);
            this.textViewTitle = (TextView) view.findViewById(R.id.textview_title);
            this.textViewSubtitle = (TextView) view.findViewById(R.id.textview_subtitle);
            this.textViewTotalThemes = (TextView) view.findViewById(R.id.textview_total_theme);
            this.textViewOnStoreUntil = (TextView) view.findViewById(R.id.textview_on_store_until);
            this.layoutRatingContent = (LinearLayout) view.findViewById(R.id.layout_rating_content);
            this.imageStar1 = (ImageView) view.findViewById(R.id.image_star1);
            this.imageStar2 = (ImageView) view.findViewById(R.id.image_star2);
            this.imageStar3 = (ImageView) view.findViewById(R.id.image_star3);
            this.imageStar4 = (ImageView) view.findViewById(R.id.image_star4);
            this.imageStar5 = (ImageView) view.findViewById(R.id.image_star5);

        }

        /**
         * Rereads the downloaded-pack IDs into the adapter-wide field, so the refreshed list
         * applies to the whole adapter, not only to this holder.
         */
        @Override
        public void updateDownloadedPackData() {
            mDownloadedPackInappId = Helper.getDownloadedPackInappId(mContext);
        }

        /**
         * mPurchaseButtonListener must be set through setPurchaseButtonListener before any of
         * these callbacks fire, or they throw a NullPointerException.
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

        @Override
        public void onButtonBlankClick(int position) {

        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder{
        protected ImageView imageViewFeatureBanner;

        public HeaderViewHolder(View view) {
            super(view);
            this.imageViewFeatureBanner = (ImageView) view.findViewById(R.id.imageview_feature_banner);
        }
    }

    /**
     * Shows the rating row only for a positive rating and chooses a drawable for each star; each
     * branch sets all five stars because a recycled holder keeps the drawables of its previous
     * pack.
     */
    private void setupRatingInHolder(ItemViewHolder holder, double rating) {

        // A zero or negative rating hides the whole row rather than showing five empty stars.
        if (rating > 0) {
            holder.layoutRatingContent.setVisibility(View.VISIBLE);

            // The three drawables are fetched from the context on every bind; Context.getDrawable
            // needs API 21 or higher.
            Drawable drawableEmpty = mContext.getDrawable(R.drawable.ic_rating_empty);
            Drawable drawableHalf = mContext.getDrawable(R.drawable.ic_rating_half);
            Drawable drawableFull = mContext.getDrawable(R.drawable.ic_rating_full);

            // A value above 5, such as 6, matches no branch, so the row stays visible with
            // whatever stars the holder showed before.
            if (rating == 0.5) {
                holder.imageStar1.setImageDrawable(drawableHalf);
                holder.imageStar2.setImageDrawable(drawableEmpty);
                holder.imageStar3.setImageDrawable(drawableEmpty);
                holder.imageStar4.setImageDrawable(drawableEmpty);
                holder.imageStar5.setImageDrawable(drawableEmpty);

            } else if (rating == 1) {
                holder.imageStar1.setImageDrawable(drawableFull);
                holder.imageStar2.setImageDrawable(drawableEmpty);
                holder.imageStar3.setImageDrawable(drawableEmpty);
                holder.imageStar4.setImageDrawable(drawableEmpty);
                holder.imageStar5.setImageDrawable(drawableEmpty);

            } else if (rating == 1.5) {
                holder.imageStar1.setImageDrawable(drawableFull);
                holder.imageStar2.setImageDrawable(drawableHalf);
                holder.imageStar3.setImageDrawable(drawableEmpty);
                holder.imageStar4.setImageDrawable(drawableEmpty);
                holder.imageStar5.setImageDrawable(drawableEmpty);

            } else if (rating == 2) {
                holder.imageStar1.setImageDrawable(drawableFull);
                holder.imageStar2.setImageDrawable(drawableFull);
                holder.imageStar3.setImageDrawable(drawableEmpty);
                holder.imageStar4.setImageDrawable(drawableEmpty);
                holder.imageStar5.setImageDrawable(drawableEmpty);

            } else if (rating == 2.5) {
                holder.imageStar1.setImageDrawable(drawableFull);
                holder.imageStar2.setImageDrawable(drawableFull);
                holder.imageStar3.setImageDrawable(drawableHalf);
                holder.imageStar4.setImageDrawable(drawableEmpty);
                holder.imageStar5.setImageDrawable(drawableEmpty);

            } else if (rating == 3) {
                // A rating of 3 gives three full stars followed by two empty ones.
                holder.imageStar1.setImageDrawable(drawableFull);
                holder.imageStar2.setImageDrawable(drawableFull);
                holder.imageStar3.setImageDrawable(drawableFull);
                holder.imageStar4.setImageDrawable(drawableEmpty);
                holder.imageStar5.setImageDrawable(drawableEmpty);

            } else if (rating == 3.5) {
                holder.imageStar1.setImageDrawable(drawableFull);
                holder.imageStar2.setImageDrawable(drawableFull);
                holder.imageStar3.setImageDrawable(drawableFull);
                holder.imageStar4.setImageDrawable(drawableHalf);
                holder.imageStar5.setImageDrawable(drawableEmpty);

            } else if (rating == 4) {
                holder.imageStar1.setImageDrawable(drawableFull);
                holder.imageStar2.setImageDrawable(drawableFull);
                holder.imageStar3.setImageDrawable(drawableFull);
                holder.imageStar4.setImageDrawable(drawableFull);
                holder.imageStar5.setImageDrawable(drawableEmpty);

            } else if (rating == 4.5) {
                holder.imageStar1.setImageDrawable(drawableFull);
                holder.imageStar2.setImageDrawable(drawableFull);
                holder.imageStar3.setImageDrawable(drawableFull);
                holder.imageStar4.setImageDrawable(drawableFull);
                holder.imageStar5.setImageDrawable(drawableHalf);

            } else if (rating == 5) {
                holder.imageStar1.setImageDrawable(drawableFull);
                holder.imageStar2.setImageDrawable(drawableFull);
                holder.imageStar3.setImageDrawable(drawableFull);
                holder.imageStar4.setImageDrawable(drawableFull);
                holder.imageStar5.setImageDrawable(drawableFull);

            }
        }else{
            // Hiding leaves the star views as they were; the next positive rating from 1 to 5 sets
            // all five again.
            holder.layoutRatingContent.setVisibility(View.GONE);
        }

    }



}
