/*
 * Shows a preview strip for a pack. Each string in the list is either an image path loaded with
 * Glide or the marker "ads", which turns that row into an AdMob banner. When the pack is an
 * animation theme, the first row is a muted, looping video instead. Its playback is set up in
 * onViewAttachedToWindow rather than in onBindViewHolder, and its draw listener is removed in
 * onViewDetachedFromWindow. The playback position lives in the shared VideoViewManager singleton
 * under a fixed key: an empty name, the thumbnailPreview page and row "0". This lets a row that
 * re-enters the window seek back to the stored position.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DecodeFormat;
import com.veldaro.helper.AdMobManager;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.manager.VideoViewManager;
import com.veldaro.object.AdMobAdItem;
import com.veldaro.object.VideoItem;
import com.veldaro.pastelkeyboard.ImageGalleryActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;

import java.util.ArrayList;

public class ThumbnailPreviewDataAdapter extends RecyclerView.Adapter<ThumbnailPreviewDataAdapter.ItemHolder> {

    /**
     * Passed whole to ImageGalleryActivity when an image is tapped, including any "ads" markers it
     * holds.
     */
    private ArrayList<String> itemsList;
    private Context mContext;
    private AdMobAdItem mAdDetail;
    private boolean isAnimationTheme;
    private int packId;
    /**
     * Compared with "keyboard" both to pick the row layout and to decide whether images open the
     * gallery.
     */
    String currentPage;

    public ThumbnailPreviewDataAdapter(Context context, ArrayList<String> itemsList, AdMobAdItem adDetail, String currentPage, boolean isAnimationTheme, int packId) {
        this.itemsList = itemsList;
        this.mContext = context;
        this.mAdDetail = adDetail;
        this.isAnimationTheme = isAnimationTheme;
        this.packId = packId;
        this.currentPage = currentPage;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // The keyboard layout is inflated without a parent, so its root gets no layout params from
        // the RecyclerView. Other pages inflate against parent without attaching, as RecyclerView
        // expects.
        if(currentPage == "keyboard") {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_pack_detail_thumbnail_item, null);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_physical_detail_thumbnail_item, parent, false);
        }

        return new ItemHolder(v);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        String thumbnailPath = itemsList.get(position);

        // An entry equal to "ads" is a banner placeholder. Ad rows need layout_banner and
        // layout_admob in the inflated layout, and mAdDetail must be set.
        if (thumbnailPath.equals("ads")) {
            holder.imageViewSquare.setVisibility(View.GONE);
            holder.layoutBanner.setVisibility(View.VISIBLE);

            // Ad size comes in dp from the AdMobAdItem and is converted to pixels, so the
            // container matches the banner on any screen density.
            int width = Utils.dpToPixel(mContext, mAdDetail.getAdSizeWidth());
            int height = Utils.dpToPixel(mContext, mAdDetail.getAdSizeHeight());

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            holder.layoutAdmob.setLayoutParams(layoutParams);

            AdMobManager.setupAdMob(mContext, holder.layoutAdmob, mAdDetail);
        } else {
            holder.imageViewSquare.setVisibility(View.VISIBLE);
            // findViewById leaves a field null when the inflated layout lacks that id, so the
            // image path checks before touching optional views.
            if (holder.layoutBanner != null) {
                holder.layoutBanner.setVisibility(View.GONE);
            }
            if (position == 0 && isAnimationTheme) {
                // The animated preview is set up when the view is attached to the window
            } else {
                // A recycled holder may have shown the video, so it is hidden before the holder is
                // reused as an image row.
                if (holder.videoView != null) {
                    holder.videoView.setVisibility(View.GONE);
                }
                holder.imageViewSquare.setVisibility(View.VISIBLE);
                // PREFER_RGB_565 uses less memory per pixel than ARGB_8888, skipping the memory
                // cache keeps thumbnails out of it, and centerCrop fills the square view.
                GlideApp.with(mContext).load(thumbnailPath).format(DecodeFormat.PREFER_RGB_565).skipMemoryCache(true).centerCrop().into(holder.imageViewSquare);

            }

            // Only non-keyboard pages open the gallery. The listener is never cleared, which holds
            // because currentPage is fixed for the adapter's lifetime.
            if(currentPage != "keyboard") {
                holder.imageViewSquare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ImageGalleryActivity.class);
                        intent.putStringArrayListExtra("itemsList", itemsList);
                        mContext.startActivity(intent);
                    }
                });
            }

        }
    }

    /**
     * Holds whichever views the inflated layout provides, plus the draw listener installed while
     * the animated preview is attached, so that detach removes that same instance.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        protected ImageView imageViewSquare;
        protected FrameLayout layoutBanner;
        protected LinearLayout layoutAdmob;
        protected VideoView videoView;
        protected ViewTreeObserver.OnDrawListener drawListener;

        public ItemHolder(View itemView) {
            super(itemView);
            this.imageViewSquare = (ImageView) itemView.findViewById(R.id.imageview_thumbnail);

            this.layoutBanner = (FrameLayout) itemView.findViewById(R.id.layout_banner);
            this.layoutAdmob = (LinearLayout) itemView.findViewById(R.id.layout_admob);
            this.videoView = (VideoView) itemView.findViewById(R.id.view_video);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return (null != itemsList ? itemsList.size() : 0);
    }

    @Override
    public void onViewDetachedFromWindow(final ItemHolder holder) {
        if (holder.videoView != null) {
            // The listener is removed from the observer it was added to and then cleared. A second
            // detach then does nothing, and the next attach installs a fresh listener.
            if (holder.drawListener != null) {
                holder.videoView.getViewTreeObserver().removeOnDrawListener(holder.drawListener);
                holder.drawListener = null;
            }
            // Only a visible video was showing the preview, so only then is the manager notified,
            // using the same key as onViewAttachedToWindow.
            if (holder.videoView.getVisibility() == View.VISIBLE) {
                VideoViewManager.getInstance().setFocusWithRemoveFocus("", VideoViewManager.thumbnailPreview, "0", false);
            }
        }
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(final ItemHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Same condition as the deferred branch in onBindViewHolder. This path needs view_video in
        // the layout, because videoView is used here without a null check.
        if (holder.getPosition() == 0 && isAnimationTheme) {
            holder.videoView.setVisibility(View.VISIBLE);
            holder.imageViewSquare.setVisibility(View.GONE);

            String page = VideoViewManager.thumbnailPreview;
            final String name = "";
            final String row = "0";
            final VideoViewManager videoViewManager = VideoViewManager.getInstance();
            // Returns null the first time this key is seen; that case is handled below by creating
            // the item.
            VideoItem videoItem = videoViewManager.getVideoItem(name, page, row);

            // Plays a raw resource of this app's own package, with the resource part being
            // whatever Helper returns for packId.
            Uri path = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + Helper.getVideoThumbnailPath(packId));
            holder.videoView.setVideoURI(path);
            holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Muted and looping so the preview plays silently without end. The info
                    // listener reports only the rendering-start event as handled.
                    mp.setVolume(0, 0);
                    mp.setLooping(true);
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            return what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
                        }
                    });
                }
            });

            // Runs on every draw pass of the tree; getLocalVisibleRect is true while any part of
            // the video is on screen. Example: scrolling the video fully off saves its position in
            // the manager and pauses it. Scrolling it back seeks to that saved position and starts
            // again.
            holder.drawListener = new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    Rect rect = new Rect();
                    holder.videoView.getGlobalVisibleRect(rect);
                    boolean partialviewable = holder.videoView.getLocalVisibleRect(new Rect());
                    if (partialviewable && !holder.videoView.isPlaying()) {
                        holder.videoView.seekTo(videoViewManager.getCurrentDuration(name, page, row));
                        holder.videoView.start();
                    } else if (!partialviewable && holder.videoView.isPlaying()) {
                        videoViewManager.setCurrentDuration(name, page, row);
                        holder.videoView.pause();
                    }
                }
            };
            holder.videoView.getViewTreeObserver().addOnDrawListener(holder.drawListener);

            // Whether the item is new or existing, it is pointed at this holder's VideoView, so
            // the manager refers to the view now attached.
            if (videoItem == null) {
                videoItem = new VideoItem(name, page, row, holder.videoView);
            } else {
                videoItem.videoView = holder.videoView;
            }
            videoViewManager.addVideoItem(videoItem);
            // Starts at once from the item's stored currentDuration rather than waiting for the
            // first draw callback.
            holder.videoView.seekTo(videoItem.currentDuration);
            holder.videoView.start();
        }
    }
}
