/*
 * Binds a list of ThemeChartItem entries to rows of a RecyclerView. Each row shows text, a
 * half-star rating, a purchase button state, a crown badge and a preview that is either an image
 * loaded through GlideApp or a muted looping VideoView. Row clicks go to a StoreItemClickListener,
 * and purchase button clicks go to a PurchaseButtonListener; both are set through setters and must
 * be set before the user taps a row. Video playback is managed when rows attach to and detach from
 * the window. While attached, a draw listener pauses or resumes each video as it scrolls out of or
 * into view, and stores its position in the shared VideoViewManager under a "section-position"
 * key.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldaro.component.PopupLoading;
import com.veldaro.component.PurchaseItemViewHolder;
import com.veldaro.component.RoundedImageView;
import com.veldaro.helper.Helper;
import com.veldaro.listener.PurchaseButtonListener;
import com.veldaro.listener.StoreItemClickListener;
import com.veldaro.manager.BillingProvider;
import com.veldaro.manager.StoreManager;
import com.veldaro.manager.VideoViewManager;
import com.veldaro.object.ThemeChartItem;
import com.veldaro.object.VideoItem;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;

import java.util.List;

public class TopChartPackDataAdapter extends RecyclerView.Adapter<TopChartPackDataAdapter.TopChartPackItemRowHolder> {
    private List<ThemeChartItem> itemsList;
    /**
     * Page key passed to every VideoViewManager call, so playback positions from this list are
     * kept apart from other pages.
     */
    private static final String mPage = VideoViewManager.topChart;
    PopupLoading popupLoading;
    private StoreItemClickListener mStoreItemClickListener;
    private PurchaseButtonListener mPurchaseButtonListener;
    private BillingProvider mBillingProvider;
    private Context mContext;
    /**
     * In-app ids of packs already downloaded, read once at construction and again only through
     * updateDownloadedPackData; onBindViewHolder checks membership here to pick the purchase
     * button state.
     */
    private List<String> mDownloadedPackInappId;
    /**
     * Copied into each holder, into the row click callback and into the video key, so rows in
     * different sections do not collide.
     */
    private int sectionIndex;
    /**
     * Replaces only the list reference and sends no change notification itself.
     */
    public void setItemsList(List<ThemeChartItem> itemsList) {
        this.itemsList = itemsList;
    }
    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }
    /**
     * The context is cast to BillingProvider, so passing a context that does not implement it
     * throws ClassCastException here.
     */
    public TopChartPackDataAdapter(Context context, List<ThemeChartItem> itemsList, int sectionIndex) {
        this.itemsList = itemsList;
        this.mContext = context;
        this.mBillingProvider = ((BillingProvider) context);
        this.sectionIndex = sectionIndex;
        mDownloadedPackInappId = Helper.getDownloadedPackInappId(context);
    }
    /**
     * Leaves itemsList null, so getItemCount reports 0 until setItemsList is called; sectionIndex
     * stays 0.
     */
    public TopChartPackDataAdapter(Context context) {
        this.mContext = context;
        this.mBillingProvider = ((BillingProvider) context);
        mDownloadedPackInappId = Helper.getDownloadedPackInappId(context);
    }
    @Override
    public TopChartPackItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating with a null root means the layout_ attributes on the row's root element are
        // not applied by the inflater.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_top_chart_item, null);
        return new TopChartPackItemRowHolder(mContext,v);
    }
    @Override
    public void onBindViewHolder(TopChartPackItemRowHolder topChartPackItemRowHolder, final int position) {
        final ThemeChartItem item = itemsList.get(position);
        topChartPackItemRowHolder.sectionIndex = sectionIndex;
        topChartPackItemRowHolder.itemIndex = position;

        // The text is cleared in the else branch because recycled holders would otherwise keep the
        // previous row's date.
        if (item.getParentPack() != null && !item.getParentPack().getPackOnStoreUntil().isEmpty()){
            String onStoreUntil = mContext.getResources().getString(R.string.pack_detail_on_store_until) + "   " + item.getParentPack().getPackOnStoreUntil();
            topChartPackItemRowHolder.textViewOnStoreUntil.setText(onStoreUntil);
        } else {
            topChartPackItemRowHolder.textViewOnStoreUntil.setText("");
        }
        topChartPackItemRowHolder.textViewThemeName.setText(item.getThemeName());
        if (item.getParentPack() != null){
            topChartPackItemRowHolder.textViewPackName.setText(item.getParentPack().getPackName());
            // Picks the singular or plural label by count: an amount of 1 gives "1" plus the
            // singular string, and 3 gives "3" plus the plural string.
            String themes = " " + mContext.getString(R.string.text_store_theme);
            if (item.getParentPack().getThemeAmount() > 1){
                themes = " " + mContext.getString(R.string.text_store_themes);
            }
            themes = item.getParentPack().getThemeAmount() + themes;
            topChartPackItemRowHolder.textViewThemeCount.setText(themes);

            // Rounds to the nearest half star. For example, 3.7 doubles to 7.4, rounds to 7 and
            // gives 3.5, while 3.8 doubles to 7.6, rounds to 8 and gives 4.0.
            double ratingThisPack = Math.round(item.getParentPack().getRating() * 2) / 2.0;
            setupRatingInHolder(topChartPackItemRowHolder, ratingThisPack);
        }

        if (item.getParentPack() != null){
            // Button state depends on whether billing reports the pack as purchased and whether
            // its id is in the downloaded list read at construction.
            topChartPackItemRowHolder.updatePurchaseButton(mBillingProvider.getBillingManager().isPackPurchased(item.getParentPack().getPackInappId())
                    , mDownloadedPackInappId.contains(item.getParentPack().getPackInappId()), item.getParentPack(),position,11);
            // A pack with a positive lifetime never shows the crown; otherwise the crown shows
            // only while no subscription is active.
            if (item.getParentPack().getLifeTimeDays() > 0 )
                topChartPackItemRowHolder.buttonCrown.setVisibility(View.GONE);
            else if (!StoreManager.isUserSubscriptionActive()){
                topChartPackItemRowHolder.buttonCrown.setVisibility(View.VISIBLE);
            }else{
                topChartPackItemRowHolder.buttonCrown.setVisibility(View.GONE);
            }
            String previewType = "image";
            if (item.getParentPack().isAnimationTheme()) {
                previewType = "video";
            }
            if(previewType.equals("video"))
            {
                topChartPackItemRowHolder.imageViewThemeThumbnail.setVisibility(View.GONE);
                topChartPackItemRowHolder.videoView.setVisibility(View.VISIBLE);
                // The pack id is stored as the tag and later cast back with (int) in
                // onViewAttachedToWindow, so it must box to an Integer.
                topChartPackItemRowHolder.videoView.setTag(item.getPackId());
            }
            else
            {
                topChartPackItemRowHolder.imageViewThemeThumbnail.setVisibility(View.VISIBLE);
                topChartPackItemRowHolder.videoView.setVisibility(View.GONE);
                // PREFER_RGB_565 uses two bytes per pixel instead of four. skipMemoryCache means
                // each bind decodes from disk cache or network, at the fixed 444x300 size.
                GlideApp.with(mContext)
                        .load(item.getThemeThumbnailImageURL())
                        .format(DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(true)
                        .override(444, 300)
                        .centerCrop()
                        .into(topChartPackItemRowHolder.imageViewThemeThumbnail);
            }
            // The pack icon is loaded for both preview types, at a fixed 66x66.
            GlideApp.with(mContext)
                    .load(item.getParentPack().getThumbnailPath())
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(true)
                    .override(66, 66)
                    .centerCrop()
                    .into(topChartPackItemRowHolder.imageViewPackThumbnail);
        }
        // The position is captured at bind time, so the click reports the index the row had when
        // it was last bound.
        topChartPackItemRowHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mStoreItemClickListener.onItemClick(sectionIndex, position);
            }
        });
    }

    /**
     * Maps a rating that is already a multiple of 0.5 onto five star images. A value above 5
     * matches no branch, so the stars keep the drawables set by the holder's previous binding.
     */
    private void setupRatingInHolder(TopChartPackItemRowHolder holder, double ratingThisPack) {
        // Zero or negative ratings, including an unrated pack rounded down to 0, hide the whole
        // rating row.
        if (ratingThisPack > 0){
            holder.layoutRatingContent.setVisibility(View.VISIBLE);
            Drawable empty = mContext.getDrawable(R.drawable.ic_rating_empty);
            Drawable half = mContext.getDrawable(R.drawable.ic_rating_half);
            Drawable full = mContext.getDrawable(R.drawable.ic_rating_full);
            // Exact == comparisons work here because every multiple of 0.5 is exactly
            // representable as a double.
            if (ratingThisPack == 0.5){
                holder.imageStar1.setImageDrawable(half);
                holder.imageStar2.setImageDrawable(empty);
                holder.imageStar3.setImageDrawable(empty);
                holder.imageStar4.setImageDrawable(empty);
                holder.imageStar5.setImageDrawable(empty);
            }else if (ratingThisPack == 1){
                holder.imageStar1.setImageDrawable(full);
                holder.imageStar2.setImageDrawable(empty);
                holder.imageStar3.setImageDrawable(empty);
                holder.imageStar4.setImageDrawable(empty);
                holder.imageStar5.setImageDrawable(empty);
            }else if (ratingThisPack == 1.5){
                holder.imageStar1.setImageDrawable(full);
                holder.imageStar2.setImageDrawable(half);
                holder.imageStar3.setImageDrawable(empty);
                holder.imageStar4.setImageDrawable(empty);
                holder.imageStar5.setImageDrawable(empty);
            }else if (ratingThisPack == 2){
                holder.imageStar1.setImageDrawable(full);
                holder.imageStar2.setImageDrawable(full);
                holder.imageStar3.setImageDrawable(empty);
                holder.imageStar4.setImageDrawable(empty);
                holder.imageStar5.setImageDrawable(empty);
            }else if (ratingThisPack == 2.5){
                holder.imageStar1.setImageDrawable(full);
                holder.imageStar2.setImageDrawable(full);
                holder.imageStar3.setImageDrawable(half);
                holder.imageStar4.setImageDrawable(empty);
                holder.imageStar5.setImageDrawable(empty);
            }else if (ratingThisPack == 3){
                holder.imageStar1.setImageDrawable(full);
                holder.imageStar2.setImageDrawable(full);
                holder.imageStar3.setImageDrawable(full);
                holder.imageStar4.setImageDrawable(empty);
                holder.imageStar5.setImageDrawable(empty);
            }else if (ratingThisPack == 3.5){
                holder.imageStar1.setImageDrawable(full);
                holder.imageStar2.setImageDrawable(full);
                holder.imageStar3.setImageDrawable(full);
                holder.imageStar4.setImageDrawable(half);
                holder.imageStar5.setImageDrawable(empty);
            }else if (ratingThisPack == 4){
                holder.imageStar1.setImageDrawable(full);
                holder.imageStar2.setImageDrawable(full);
                holder.imageStar3.setImageDrawable(full);
                holder.imageStar4.setImageDrawable(full);
                holder.imageStar5.setImageDrawable(empty);
            }else if (ratingThisPack == 4.5){
                holder.imageStar1.setImageDrawable(full);
                holder.imageStar2.setImageDrawable(full);
                holder.imageStar3.setImageDrawable(full);
                holder.imageStar4.setImageDrawable(full);
                holder.imageStar5.setImageDrawable(half);
            }else if (ratingThisPack == 5){
                holder.imageStar1.setImageDrawable(full);
                holder.imageStar2.setImageDrawable(full);
                holder.imageStar3.setImageDrawable(full);
                holder.imageStar4.setImageDrawable(full);
                holder.imageStar5.setImageDrawable(full);
            }
        }else {
            holder.layoutRatingContent.setVisibility(View.GONE);
        }
    }

    public void setStoreItemClickListener(StoreItemClickListener storeItemClickListener){
        mStoreItemClickListener = storeItemClickListener;
    }

    public void setPurchaseButtonListener(PurchaseButtonListener purchaseButtonListener){
        mPurchaseButtonListener = purchaseButtonListener;
    }
    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView asks for no rows.
        return (null != itemsList ? itemsList.size() : 0);
    }

    @Override
    public void onViewDetachedFromWindow(TopChartPackItemRowHolder holder) {
        // Unhooks the draw listener so a detached or recycled view no longer starts or pauses
        // playback from frame callbacks; the field is nulled so reattaching builds a fresh one.
        if (holder.videoView != null && holder.drawListener != null) {
            holder.videoView.getViewTreeObserver().removeOnDrawListener(holder.drawListener);
            holder.drawListener = null;
        }
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(final TopChartPackItemRowHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Runs after binding, so a visible VideoView means the row was bound as an animation
        // theme; image rows skip all video setup.
        if(holder.videoView != null && holder.videoView.getVisibility() == View.VISIBLE) {
            // Key combines section and adapter position; section 2, position 5 gives "2-5".
            final String itemTag = String.valueOf(sectionIndex) + "-" +holder.getPosition();
            final VideoViewManager videoViewManager = VideoViewManager.getInstance();
            // Looks up any entry saved for this key earlier, so its stored position can be reused.
            VideoItem videoItem = videoViewManager.getVideoItem("", mPage, itemTag);

            // Builds an android.resource URI from the app package and the path Helper derives from
            // the pack id stored in the tag.
            Uri uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + Helper.getVideoThumbnailPath((int)holder.videoView.getTag()));
            holder.videoView.setVideoURI(uri);
            holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Previews play muted and looped. The info listener reports the
                    // rendering-start event as handled and returns false for all other events.
                    mp.setVolume(0, 0);
                    mp.setLooping(true);
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
                                return true;
                            return false;
                        }
                    });
                }
            });
            // Reuses the saved entry when present but points it at the current view, since a
            // recycled holder may now own a different VideoView for the same key.
            if(videoItem == null) {
                videoItem = new VideoItem("", mPage, itemTag, holder.videoView);
            }
            else
                videoItem.videoView = holder.videoView;

            videoViewManager.addVideoItem(videoItem);

            // Removes any earlier listener first so repeated attaches do not stack several
            // listeners on the same view tree.
            if (holder.drawListener != null) {
                holder.videoView.getViewTreeObserver().removeOnDrawListener(holder.drawListener);
            }
            // Called on every draw pass. getLocalVisibleRect returns false once the view is fully
            // clipped off screen. Becoming visible resumes from the stored position, and leaving
            // view saves the position before pausing.
            holder.drawListener = new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    Rect hitRect = new Rect();
                    holder.videoView.getGlobalVisibleRect(hitRect);
                    Rect rect = new Rect();
                    boolean isVisible = holder.videoView.getLocalVisibleRect(rect);

                    if(isVisible && !holder.videoView.isPlaying()) {
                        holder.videoView.seekTo(videoViewManager.getCurrentDuration("", mPage, itemTag));
                        holder.videoView.start();

                    } else if(!isVisible && holder.videoView.isPlaying()) {
                        videoViewManager.setCurrentDuration("", mPage, itemTag);
                        holder.videoView.pause();
                    }
                }
            };
            holder.videoView.getViewTreeObserver().addOnDrawListener(holder.drawListener);
            // Starts at once on attach; the draw listener handles later pauses and resumes as the
            // row scrolls.
            holder.videoView.start();
        }
    }

    /**
     * Row holder whose button callbacks are all forwarded to the adapter's PurchaseButtonListener
     * together with the holder itself.
     */
    public class TopChartPackItemRowHolder extends PurchaseItemViewHolder {
        protected ConstraintLayout layoutContent;
        protected TextView textViewPackName;
        protected TextView textViewThemeName;
        protected TextView textViewOnStoreUntil;
        protected RoundedImageView imageViewThemeThumbnail;
        protected RoundedImageView imageViewPackThumbnail;
        protected LinearLayout layoutRatingContent;
        protected TextView textViewThemeCount;

        protected ImageButton buttonCrown;

        protected VideoView videoView;
        /**
         * Set and cleared only by the adapter's attach and detach handlers; null means no listener
         * is registered.
         */
        protected ViewTreeObserver.OnDrawListener drawListener;

        protected ImageView imageStar1;
        protected ImageView imageStar2;
        protected ImageView imageStar3;
        protected ImageView imageStar4;
        protected ImageView imageStar5;
        /**
         * Overwritten on every bind with the adapter's section and the row position.
         */
        public int sectionIndex;
        public int itemIndex;

        /**
         * Each lookup relies on the inflated list_top_chart_item layout containing that id; a
         * missing id leaves the field null and fails on first use in binding.
         */
        public TopChartPackItemRowHolder(Context mContext, View view) {
            super(mContext, view);
            this.layoutContent = (ConstraintLayout) view.findViewById(R.id.layout_content);
            this.textViewPackName        = (TextView)  view.findViewById(R.id.text_view_pack_name);
            this.textViewThemeName        = (TextView)  view.findViewById(R.id.text_view_theme_name);
            this.textViewOnStoreUntil   = (TextView)  view.findViewById(R.id.text_view_on_store_until);
            this.imageViewThemeThumbnail = (RoundedImageView) view.findViewById(R.id.image_view_theme_thumbnail);
            this.imageViewPackThumbnail = (RoundedImageView) view.findViewById(R.id.image_view_pack_thumbnail);
            this.layoutRatingContent = (LinearLayout) view.findViewById(R.id.layout_rating_content);
            this.textViewThemeCount   = (TextView)  view.findViewById(R.id.text_view_themes_count);
            this.buttonCrown = (ImageButton) view.findViewById(R.id.button_crown);
            this.videoView = (VideoView) view.findViewById(R.id.videoViewThumbnail);

            this.imageStar1 = (ImageView) view.findViewById(R.id.image_star1);
            this.imageStar2 = (ImageView) view.findViewById(R.id.image_star2);
            this.imageStar3 = (ImageView) view.findViewById(R.id.image_star3);
            this.imageStar4 = (ImageView) view.findViewById(R.id.image_star4);
            this.imageStar5 = (ImageView) view.findViewById(R.id.image_star5);
        }

        @Override
        public void updateDownloadedPackData() {
            // Rereads the downloaded ids into the adapter-wide list, so the change affects every
            // row bound afterwards, not just this holder.
            mDownloadedPackInappId = Helper.getDownloadedPackInappId(mContext);
        }
        @Override
        public void onButtonBrowseClick(int position) {
            // Throws NullPointerException if setPurchaseButtonListener was never called; the same
            // holds for the other forwarded clicks below.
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
         * Blank clicks are deliberately ignored.
         */
        @Override
        public void onButtonBlankClick(int position) {

        }
    }

}
