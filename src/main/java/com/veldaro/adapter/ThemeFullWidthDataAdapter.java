/*
 * Binds full-width theme cards that show a title, a pack name, a pack thumbnail and either a still
 * image or, for animated themes, a muted looping video. Binding only stores the item URL as the
 * video view's tag. Attaching to the window turns that tag into a packaged-resource URI, restores
 * the saved playback position from VideoViewManager, and installs a draw listener that plays the
 * video while it is visible and pauses it when hidden. Detaching removes that listener and pauses
 * through the manager. Every position is keyed by mainPage, the fixed page value and a
 * "row-position" id.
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

public class ThemeFullWidthDataAdapter extends RecyclerView.Adapter<ThemeFullWidthDataAdapter.ThemeFullWidthItemRowHolder> {

    /**
     * Fixed page key passed with every VideoViewManager call from this adapter.
     */
    private static final String page = VideoViewManager.themeFullWidth;
    private final ArrayList<StoreFeatureItem> itemsList;
    private final Context mContext;
    private final String mainPage;

    /**
     * Index of this list's row, joined with the adapter position into ids such as "2-5" for row 2,
     * position 5, so videos in different rows get different ids.
     */
    private final int row;

    public ThemeFullWidthDataAdapter(Context context, ArrayList<StoreFeatureItem> itemsList, int row, String main_page) {
        this.itemsList = itemsList;
        this.mContext = context;
        this.row = row;
        this.mainPage = main_page;
    }

    @Override
    public ThemeFullWidthItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_feature_theme_full_width_item, null);
        return new ThemeFullWidthItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(ThemeFullWidthItemRowHolder holder, int i) {
        StoreFeatureItem item = itemsList.get(i);
        holder.textViewTitle.setText(item.getTitle());
        holder.textViewTitle.setMaxLines(2);
        holder.textViewSubtitle.setText(item.getPackName());

        // Animated items get a visible, tagged video view. Playback starts only on attach, which
        // checks this same visibility.
        if (item.isAnimationTheme()){
            holder.imageViewSquare.setVisibility(View.GONE);
            holder.videoView.setVisibility(View.VISIBLE);
            holder.videoView.setTag(item.getUrl());
        } else {
            holder.imageViewSquare.setVisibility(View.VISIBLE);
            holder.videoView.setVisibility(View.GONE);
            GlideApp.with(mContext).load(item.getItemImageUrl()).format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true).centerCrop().into(holder.imageViewSquare);
        }

        // The pack thumbnail loads for every item, animated or not.
        GlideApp.with(mContext).load(item.getPackThumbnailImageUrl()).format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true).centerCrop().into(holder.imageViewPackThumbnail);

    }

    @Override
    public int getItemCount() {
        return (null != itemsList ? itemsList.size() : 0);
    }

    @Override
    public void onViewDetachedFromWindow(ThemeFullWidthItemRowHolder holder) {
        // Unregisters the draw listener so no play or pause checks run for a view that has left
        // the window. The observer is used only while it is still alive, and the field is cleared
        // so the next attach starts fresh.
        if (holder.drawListener != null) {
            ViewTreeObserver observer = holder.videoView.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.removeOnDrawListener(holder.drawListener);
            }
            holder.drawListener = null;
        }
        // Uses the same id format as onViewAttachedToWindow, so the manager pauses the entry that
        // attach registered.
        if (holder.videoView != null && holder.videoView.getVisibility() == View.VISIBLE) {
            String id = String.valueOf(row) + "-" + holder.getPosition();
            VideoViewManager.getInstance().setPause(mainPage, page, id);

        }
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(ThemeFullWidthItemRowHolder holder) {
        super.onViewAttachedToWindow(holder);


        // Only visible video views, meaning those of animated items, get playback; the GONE views
        // of still items are skipped.
        if (holder.videoView != null && holder.videoView.getVisibility() == View.VISIBLE) {
            final String itemTag = String.valueOf(row) + "-" + holder.getPosition();
            final VideoViewManager videoViewManager = VideoViewManager.getInstance();
            VideoItem videoItem = videoViewManager.getVideoItem(mainPage, page, itemTag);

            String vidAddress = "android.resource://" + mContext.getPackageName() + "/" + Helper.getVideoThumbnailPath((String) holder.videoView.getTag());
            Uri vidUri = Uri.parse(vidAddress);
            holder.videoView.setVideoURI(vidUri);

            holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setVolume(0, 0); //mute sound
                    mp.setLooping(true);
                    // The info listener reports only the rendering-start event as handled.
                    mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mp, int what, int extra) {
                            return (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START);
                        }
                    });
                }
            });

            // Any listener from an earlier attach is removed first, so repeated attaches do not
            // stack listeners on the same observer.
            if (holder.drawListener != null) {
                holder.videoView.getViewTreeObserver().removeOnDrawListener(holder.drawListener);
            }
            // Runs on every draw. When any part of the view is on screen and the video is stopped,
            // it seeks to the stored position and starts. When the view is fully hidden and
            // playing, it stores the position and pauses.
            holder.drawListener = new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    Rect bounds = new Rect();
                    holder.videoView.getGlobalVisibleRect(bounds);
                    Rect localBound = new Rect();
                    boolean isVisible = holder.videoView.getLocalVisibleRect(localBound);
                    if (isVisible) {
                        if (!holder.videoView.isPlaying()) {
                            holder.videoView.seekTo(videoViewManager.getCurrentDuration(mainPage, page, itemTag));
                            holder.videoView.start();
                        }
                    } else {
                        if (holder.videoView.isPlaying()) {
                            videoViewManager.setCurrentDuration(mainPage, page, itemTag);
                            holder.videoView.pause();
                        }
                    }
                }
            };
            holder.videoView.getViewTreeObserver().addOnDrawListener(holder.drawListener);


            // Reuses the manager's entry for this id and points it at the current view, or creates
            // a new entry. The entry is then registered, and playback resumes from its stored
            // position.
            if (videoItem == null) {
                videoItem = new VideoItem(mainPage, page, itemTag, holder.videoView);
            } else {
                videoItem.videoView = holder.videoView;
            }
            videoViewManager.addVideoItem(videoItem);
            holder.videoView.seekTo(videoItem.currentDuration);

            holder.videoView.start();
        }
    }


    public class ThemeFullWidthItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView textViewSubtitle;
        protected TextView textViewTitle;
        protected RoundedImageView imageViewSquare;
        protected RoundedImageView imageViewPackThumbnail;
        protected VideoView videoView;
        /**
         * Kept per holder, so detach and re-attach can remove exactly the listener that was added.
         */
        private ViewTreeObserver.OnDrawListener drawListener;

        public ThemeFullWidthItemRowHolder(View view) {
            super(view);
            this.textViewSubtitle = view.findViewById(R.id.textview_subtitle);
            this.textViewTitle = view.findViewById(R.id.textview_title);
            this.imageViewSquare = view.findViewById(R.id.imageview_square);
            this.imageViewPackThumbnail = view.findViewById(R.id.image_view_thumbnail);
            this.videoView = view.findViewById(R.id.videoViewThumbnail);
        }

    }
}
