/*
 * Binds a row of theme pack cards, each with a title, a pack thumbnail, and either a still image
 * loaded through Glide or a muted looping video for animated themes. Video setup happens on attach
 * and detach rather than on bind. Binding only stores the video reference in the VideoView tag.
 * Attaching builds the video URI, registers the view with the shared VideoViewManager under a
 * "row-position" id, and adds a draw listener that starts or pauses playback as the view scrolls
 * in and out of sight. Detaching removes that listener and asks the manager to pause the entry.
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

public class ThemeLargeIconPackDataAdapter extends RecyclerView.Adapter<ThemeLargeIconPackDataAdapter.ThemeLargeIconItemRowHolder> {

    private final ArrayList<StoreFeatureItem> itemsList;
    private final Context mContext;
    /**
     * Index of the row this adapter fills, joined with the item position to form the
     * VideoViewManager id; for example, row 2 and position 5 give "2-5".
     */
    private final int row;
    /**
     * Passed to every VideoViewManager call together with mainPage and the item id.
     */
    private final static String mPage = VideoViewManager.themeLargeIcon;
    private final String mainPage;

    public ThemeLargeIconPackDataAdapter(Context context, ArrayList<StoreFeatureItem> itemsList, int row, String mainPage) {
        this.itemsList = itemsList;
        this.mContext = context;
        this.mainPage = mainPage;
        this.row = row;
    }

    @Override
    public ThemeLargeIconItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the root element's layout_ attributes from the XML are not
        // applied.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_feature_theme_large_icon_item, null);
        ThemeLargeIconPackDataAdapter.ThemeLargeIconItemRowHolder mh = new ThemeLargeIconPackDataAdapter.ThemeLargeIconItemRowHolder(view);
        return mh;
    }

    @Override
    public void onBindViewHolder(ThemeLargeIconPackDataAdapter.ThemeLargeIconItemRowHolder holder, int i) {
        StoreFeatureItem singleItem = itemsList.get(i);
        holder.textViewTitle.setText(singleItem.getPackName());
        // The URL goes into the tag because the video is only prepared in onViewAttachedToWindow,
        // which reads it back from there.
        if (singleItem.isAnimationTheme()) {
            holder.imageViewSquare.setVisibility(View.GONE);
            holder.videoView.setVisibility(View.VISIBLE);
            holder.videoView.setTag(singleItem.getUrl());
        } else {
            holder.imageViewSquare.setVisibility(View.VISIBLE);
            holder.videoView.setVisibility(View.GONE);
            // RGB_565 uses two bytes per pixel instead of four, and skipMemoryCache keeps these
            // bitmaps out of Glide's memory cache, so reloads come from the disk cache.
            GlideApp.with(mContext)
                    .load(singleItem.getItemImageUrl())
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .into(holder.imageViewSquare);
        }
        // The pack thumbnail loads for both still and animated items.
        GlideApp.with(mContext)
                .load(singleItem.getPackThumbnailImageUrl())
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .centerCrop()
                .into(holder.imageViewPackThumbnail);
    }

    @Override
    public int getItemCount() {
        return (null != itemsList ? itemsList.size() : 0);
    }

    @Override
    public void onViewDetachedFromWindow(ThemeLargeIconPackDataAdapter.ThemeLargeIconItemRowHolder holder) {
        // The draw listener is registered on the view tree, so it is removed here to stop it
        // firing for a view that has left the window or will be rebound to another item.
        if (holder.drawListener != null) {
            holder.videoView.getViewTreeObserver().removeOnDrawListener(holder.drawListener);
            holder.drawListener = null;
        }
        // Only holders showing video have a manager entry to pause.
        if (holder.videoView.getVisibility() == View.VISIBLE) {
            String id = String.valueOf(row) + "-" + String.valueOf(holder.getPosition());
            VideoViewManager.getInstance().setPause(mainPage, mPage, id);
        }
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewAttachedToWindow(final ThemeLargeIconPackDataAdapter.ThemeLargeIconItemRowHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder.videoView.getVisibility() == View.VISIBLE) {
            final String id = String.valueOf(row) + "-" + String.valueOf(holder.getPosition());
            final String videoPath = (String) holder.videoView.getTag();
            final VideoViewManager videoViewManager = VideoViewManager.getInstance();
            VideoItem videoItem = videoViewManager.getVideoItem(mainPage, mPage, id);
            // Plays an app resource URI built from the package name and the path that
            // Helper.getVideoThumbnailPath derives from the tagged URL.
            Uri uri = Uri.parse("android.resource://" + mContext.getPackageName() + "/" + Helper.getVideoThumbnailPath(videoPath));
            holder.videoView.setVideoURI(uri);
            holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Volume is zeroed and looping is on. The info listener reports only the
                    // rendering-start event as handled and returns false for every other event.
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
            // An existing entry for this id is reused, with its VideoView pointed at the current
            // holder's view, since a recycled position can be shown by a different view.
            if (null == videoItem) {
                videoItem = new VideoItem(mainPage, mPage, id, holder.videoView);
            } else {
                videoItem.videoView = holder.videoView;
            }
            videoViewManager.addVideoItem(videoItem);
            holder.drawListener = new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    // check if the visible part of the view is changed
                    Rect bounds = new Rect();
                    holder.videoView.getGlobalVisibleRect(bounds);

                    Rect r = new Rect();
                    // Runs on every draw pass; getLocalVisibleRect tells whether any part of the
                    // video is on screen.
                    boolean visible = holder.videoView.getLocalVisibleRect(r);

                    // When the video comes into view it resumes from the position the manager
                    // stored; when it leaves view the position is stored first and then playback
                    // pauses.
                    if (visible && !holder.videoView.isPlaying()) {
                        holder.videoView.seekTo(videoViewManager.getCurrentDuration(mainPage, mPage, id));
                        holder.videoView.start();
                    } else if (!visible && holder.videoView.isPlaying()) {
                        videoViewManager.setCurrentDuration(mainPage, mPage, id);
                        holder.videoView.pause();
                    }
                }
            };
            holder.videoView.getViewTreeObserver().addOnDrawListener(holder.drawListener);
            // Playback starts immediately; if the view is off screen, the draw listener pauses it
            // on the next draw.
            holder.videoView.start();
        }
    }

    public class ThemeLargeIconItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView textViewTitle;
        protected RoundedImageView imageViewSquare;
        protected RoundedImageView imageViewPackThumbnail;
        protected VideoView videoView;
        protected ViewTreeObserver.OnDrawListener drawListener;

        public ThemeLargeIconItemRowHolder(View view) {
            super(view);
            this.textViewTitle = (TextView) view.findViewById(R.id.textview_title);
            this.imageViewSquare = view.findViewById(R.id.imageview_square);
            this.imageViewPackThumbnail = view.findViewById(R.id.image_view_thumbnail);
            this.videoView = (VideoView) view.findViewById(R.id.videoViewThumbnail);
        }
    }

}
