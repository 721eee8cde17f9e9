/*
 * Binds featured store items into rows for either featured themes or physical products, picking
 * the layout by the page string given to the constructor. Glide loads each item's pack thumbnail
 * and main image. Rows whose VideoView is visible are muted and looped. On attach they are
 * registered with the shared VideoViewManager under a "row-position" key, and a draw listener
 * plays or pauses them as they scroll into or out of view. On detach the listener is removed and
 * the manager pauses the video under the same key, so playback can resume where it stopped.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldaro.component.RoundedImageView;
import com.veldaro.helper.Helper;
import com.veldaro.manager.VideoViewManager;
import com.veldaro.object.StoreFeatureItem;
import com.veldaro.object.VideoItem;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;

import java.util.ArrayList;

/**
 * Feature Theme Data Adapter to show featured keyboard themes or physical products
 * Constructor parameters
 * 1. Context
 * 2. array for the feature theme pack or physical product (StoreFeatureItem)
 * 3. current page selected ("physicalProductPage" or any other page)
 * 4. row and main page needed to be provided for VideoViewManager
 */


public class FeatureThemeDataAdapter extends RecyclerView.Adapter<FeatureThemeDataAdapter.FeatureThemeItemRowHolder> {

    /**
     * Section name passed with mainPage and the item key in every VideoViewManager call.
     */
    private final static String page = VideoViewManager.featureTheme;
    /**
     * Set true when a row with a visible video attaches and false when one detaches.
     */
    private boolean isVisible;

    private final Context mContext;
    private final ArrayList<StoreFeatureItem> itemsList;

    private final String mainPage;
    private final String currentPageSelected;
    /**
     * Row index in the parent list, and the first part of each video key.
     */
    private final int row;


    public FeatureThemeDataAdapter(Context context, ArrayList<StoreFeatureItem> featureThemeItems, String currentPageSelected, int row, String mainPage) {
        this.itemsList = featureThemeItems;
        mContext = context;
        this.currentPageSelected = currentPageSelected;
        this.row = row;
        this.mainPage = mainPage;
    }

    @Override
    public FeatureThemeItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // View type
        View v;
        // Physical product pages use their own layout, and every other value uses the theme
        // layout.
        if (currentPageSelected == "physicalProductPage") {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_feature_physical_item, null);
        } else {
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_feature_theme_item, null);
        }
        return new FeatureThemeItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(final FeatureThemeItemRowHolder holder, final int i) {

        // Every view is set on each bind because holders are recycled between items.
        StoreFeatureItem featureItem = itemsList.get(i);

        holder.textViewTitle.setText(featureItem.getTitle());
        holder.textViewTitle.setMaxLines(2);
        // Physical products show no pack name, so the subtitle line is removed.
        if (currentPageSelected == "physicalProductPage") {
            holder.textViewSubtitle.setVisibility(View.GONE); //Remove text below
        } else {
            holder.textViewSubtitle.setText(featureItem.getPackName());
        }


        // badgeSale is null when the inflated layout has no sale badge.
        if (holder.badgeSale != null) {
            if(featureItem.isOnSale()) {
                holder.badgeSale.setVisibility(View.VISIBLE);
            } else {
                holder.badgeSale.setVisibility(View.GONE);
            }
        }


        // Pack thumbnail image view
        GlideApp.with(mContext).load(featureItem.getPackThumbnailImageUrl())
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .centerCrop()
                .into(holder.imageViewPackThumbnail);

        // Video or Image
        // Shows square image view or video image view base on the page
        if (currentPageSelected != "physicalProductPage") {
            //Check if current tab is feature theme tab.
            if (featureItem.isAnimationTheme()) {
                //Show video
                holder.imageViewSquare.setVisibility(View.GONE);
                // The video URL is kept as a tag so onViewAttachedToWindow, which runs after
                // binding, can build the video path from it.
                if (holder.videoView != null) {
                    holder.videoView.setVisibility(View.VISIBLE);
                    holder.videoView.setTag(featureItem.getUrl());
                }
                // The still image is loaded here as well, even though it is hidden while the video
                // shows.
                GlideApp.with(mContext).load(featureItem.getItemImageUrl())
                        .format(DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .centerCrop()
                        .skipMemoryCache(true)
                        .into(holder.imageViewSquare);
            } else {
                //Show theme image
                holder.imageViewSquare.setVisibility(View.VISIBLE);
                // Hides any video left from an earlier animated item on this recycled holder.
                if (holder.videoView != null) {
                    holder.videoView.setVisibility(View.GONE);
                }
                GlideApp.with(mContext).load(featureItem.getItemImageUrl())
                        .format(DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .centerCrop()
                        .skipMemoryCache(true)
                        .into(holder.imageViewSquare);
            }
        } else {        //Physical Product
            //Show product image
            holder.imageViewSquare.setVisibility(View.VISIBLE);
            if (holder.videoView != null) {
                holder.videoView.setVisibility(View.GONE);
            }
            GlideApp.with(mContext).load(featureItem.getItemImageUrl())
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .centerCrop()
                    .skipMemoryCache(true)
                    .into(holder.imageViewSquare);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != itemsList ? itemsList.size() : 0);
    }


    /**
     * Holds one row's views; videoView is null when the layout has no video view.
     */
    public class FeatureThemeItemRowHolder extends RecyclerView.ViewHolder {
        //Views
        protected TextView textViewSubtitle;
        protected TextView textViewTitle;
        protected RoundedImageView imageViewSquare;
        protected VideoView videoView;
        protected RoundedImageView imageViewPackThumbnail;
        protected RoundedImageView badgeSale;
        /**
         * Draw listener installed on attach so that detach can remove that same instance.
         */
        protected ViewTreeObserver.OnDrawListener drawListener;

        public FeatureThemeItemRowHolder(View view) {
            super(view);

            this.textViewSubtitle = (TextView) view.findViewById(R.id.textview_subtitle);
            this.textViewTitle = (TextView) view.findViewById(R.id.textview_title);
            this.imageViewSquare = (RoundedImageView) view.findViewById(R.id.imageview_square);
            this.videoView = (VideoView) view.findViewById(R.id.videoViewThumbnail);
            this.imageViewPackThumbnail = (RoundedImageView) view.findViewById(R.id.image_view_thumbnail);

            // Only layouts that contain the sale badge set it, so the field stays null for others.
            if ( view.findViewById(R.id.badgeSale) != null) {
                this.badgeSale = (RoundedImageView) view.findViewById(R.id.badgeSale);
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(FeatureThemeItemRowHolder holder) {
        if (holder.videoView != null && holder.drawListener != null) {
            // Removing the listener stops it from running for a holder that is off screen or being
            // recycled.
            holder.videoView.getViewTreeObserver().removeOnDrawListener(holder.drawListener);
            holder.drawListener = null;
        }
        // Check video view
        // Detach, pause video on this item
        if (holder.videoView != null && holder.videoView.getVisibility() == View.VISIBLE) {
            isVisible = false;
            VideoViewManager videoViewManager = VideoViewManager.getInstance();
            // Key is row and adapter position, so row 2, item 5 gives "2-5", matching the key used
            // when the row attached.
            String itemTag = String.valueOf(row) + "-" + String.valueOf(holder.getPosition());
            videoViewManager.setPause(mainPage, page, itemTag);
        }
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(final FeatureThemeItemRowHolder holder) {
        // Only rows whose bind made the video view visible, meaning animation themes, start
        // playback.
        super.onViewAttachedToWindow(holder);
        // Attach, resume video on this item
        if (holder.videoView != null && holder.videoView.getVisibility() == View.VISIBLE) {

            isVisible = true;
            final VideoViewManager videoViewManager = VideoViewManager.getInstance();
            final String itemTag = String.valueOf(row) + "-" + String.valueOf(holder.getPosition());
            VideoItem videoItem = videoViewManager.getVideoItem(mainPage, page, itemTag);
            // Video comes from the app's own resources, using the path that Helper derives from
            // the URL tagged during binding.
            Uri videoUri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + Helper.getVideoThumbnailPath((String) holder.videoView.getTag()));
            holder.videoView.setVideoURI(videoUri);
            holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // just set the volume to off
                    mp.setVolume(0, 0);

                    mp.setLooping(true);

                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {

                        @Override
                        public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                            // The listener reports the event handled only when the first video
                            // frame renders.
                            return i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
                        }
                    });
                }
            });
            // Initialize
            // Reuse an existing item with the new video view instead of creating a new one
            if (videoItem == null) {
                videoItem = new VideoItem(mainPage, page, itemTag, holder.videoView);
            } else {
                // An item already stored under this key gets the current view, so the manager
                // drives the holder now on screen.
                videoItem.videoView = holder.videoView;
            }
            // Setting play/pause for video
            videoViewManager.addVideoItem(videoItem);
            // Add callback when scrolling view
            // Check play/pause on the item
            if (holder.drawListener != null) {
                // The old listener is removed first so a re-attached holder never gets two
                // listeners.
                holder.videoView.getViewTreeObserver().removeOnDrawListener(holder.drawListener);
            }
            holder.drawListener = new ViewTreeObserver.OnDrawListener() {

                @Override
                public void onDraw() {

                    // Play/Pause video
                    Rect r = new Rect();
                    holder.videoView.getGlobalVisibleRect(r);
                    // When the list is scrolling
                    Rect currentVisibleRect = new Rect();
                    // getLocalVisibleRect returns true while any part of the video is on screen.
                    boolean localVisibleRect = holder.videoView.getLocalVisibleRect(currentVisibleRect);
                    if (localVisibleRect && !holder.videoView.isPlaying()) {
                        // Playback resumes from the position the manager saved when the video was
                        // last paused.
                        holder.videoView.seekTo(videoViewManager.getCurrentDuration(mainPage, page, itemTag));
                        holder.videoView.start();
                    } else if (!localVisibleRect && holder.videoView.isPlaying()) {
                        // The manager saves the position before pausing, so the next resume
                        // continues from there.
                        videoViewManager.setCurrentDuration(mainPage, page, itemTag);
                        holder.videoView.pause();
                    }
                }

            };
            holder.videoView.getViewTreeObserver().addOnDrawListener(holder.drawListener);

            // Places the video surface above other media surfaces in the window so it is not
            // hidden behind them.
            holder.videoView.setZOrderMediaOverlay(true);
            // Starts at once from the stored position instead of waiting for the first draw pass.
            holder.videoView.seekTo(videoItem.currentDuration);
            holder.videoView.start();
        }
    }

}
