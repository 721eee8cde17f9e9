/*
 * Lists in-app purchase previews: image rows loaded with Glide, video rows that play a bundled
 * clip muted and looping, and one extra trailing row that shows only a "many more" label. Every
 * video holder makes itself the adapter's current holder in its constructor. The scroll, focus and
 * draw callbacks then act only on that holder, sharing a scrolled flag and a saved playback
 * position kept on the adapter. Taps on an image or a video are passed to InAppPreviewListener.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldaro.object.InAppPreviewItem;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class InAppItemDataAdapter extends RecyclerView.Adapter<InAppItemDataAdapter.InAppItemRowHolder> {

    /**
     * View types returned by getItemViewType. onCreateViewHolder uses them to choose between the
     * image holder and the video holder.
     */
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_VIDEO_PINK_BACKGROUND = 3;


    private List<InAppPreviewItem> itemsList;
    private InAppPreviewListener mListener;
    private final Context mContext;
    private VideoView currentVideoView;
    /**
     * Replaced by every new video holder as it is constructed, so only the most recently created
     * video holder reacts to the focus and draw listeners.
     */
    private InAppVideoItemRowHolder currentVideoViewHolder;
    private boolean isRecyclerViewScrolled;
    /**
     * Despite its name, this holds VideoView.getCurrentPosition(), which is in milliseconds. It is
     * passed back to seekTo, which also takes milliseconds.
     */
    private int lastVideoPlaySecond;

    public InAppItemDataAdapter(Context context, List<InAppPreviewItem> itemsList, InAppPreviewListener mListener) {
        this.itemsList = itemsList;
        this.mContext = context;
        this.mListener = mListener;
    }

    @Override
    public InAppItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Both video types share one layout. The boolean passed to the holder selects the aspect
        // ratio and the clip.
        if(viewType == TYPE_VIDEO || viewType == TYPE_VIDEO_PINK_BACKGROUND) {
            // Inflating with a null root means the root's layout_* attributes from the XML are not
            // applied.
            View inAppItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_inapp_video_item, null);

            if (viewType == TYPE_VIDEO_PINK_BACKGROUND) {
                return new InAppVideoItemRowHolder(inAppItem, true);
            } else {
                return new InAppVideoItemRowHolder(inAppItem, false);
            }
        } else {
            View inAppItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_inapp_item, null);
            InAppItemRowHolder mh = new InAppImageItemRowHolder(inAppItem);
            return mh;
        }
    }

    @Override
    public void onBindViewHolder(final InAppItemRowHolder itemRowHolder, int i) {

        // The position equal to the list size is the extra row added by getItemCount. Both
        // visibilities are set on every bind because a recycled holder may have shown the other
        // state before.
        if (i == itemsList.size()) {
            itemRowHolder.cardViewContent.setVisibility(View.GONE);
            itemRowHolder.textViewManyMore.setVisibility(View.VISIBLE);
        } else {
            final InAppPreviewItem inAppPreviewItem = itemsList.get(i);
            final String displayImageURL = inAppPreviewItem.getDisplayImageURL();

            itemRowHolder.textViewManyMore.setVisibility(View.GONE);
            itemRowHolder.cardViewContent.setVisibility(View.VISIBLE);

            final InAppItemRowHolder in = itemRowHolder;

            // Pink-background video rows match neither branch, so their playback relies on the
            // start in the holder constructor and on the listeners.
            if (getItemViewType(i) == TYPE_VIDEO) {

                ((InAppVideoItemRowHolder) in).videoView.start();

            } else if (getItemViewType(i) == TYPE_IMAGE) {

                // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. Skipping the memory
                // cache means each bind reloads from the disk cache or the network.
                GlideApp.with(mContext)
                        .load(displayImageURL)
                        .format(DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(true)
                        .fitCenter()
                        .into(((InAppImageItemRowHolder) in).imageViewContent);


            }

        }

    }

    @Override
    public int getItemViewType(int position) {
        // The trailing row reports TYPE_IMAGE so it gets the image layout, and onBindViewHolder
        // then hides its card.
        if (position == itemsList.size()) {
            return TYPE_IMAGE;
        }

        InAppPreviewItem inAppPreviewItem = itemsList.get(position);
        // Item type 10 selects a video row, and category index 1 selects the pink-background
        // variant of it.
        if (inAppPreviewItem.getItemType() == 10) {

            if (inAppPreviewItem.getCategoryIndex() == 1) {
                return  TYPE_VIDEO_PINK_BACKGROUND;
            }
            return TYPE_VIDEO;

        } else {

            return TYPE_IMAGE;

        }
    }

    @Override
    public int getItemCount() {
        // One more than the list size, for the trailing row, so an empty list still shows that
        // row.
        return itemsList.size() + 1;
    }

    /**
     * This does not notify the RecyclerView, so the caller must trigger a notify call for the new
     * list to appear.
     */
    public void setItemsList(List<InAppPreviewItem> itemsList) {
        this.itemsList = itemsList;
    }

    /**
     * Only the current video holder is told about scrolling. Its callback sets the adapter-wide
     * scrolled flag that the focus listener reads.
     */
    public void onScrolled(RecyclerView recyclerView) {
        if (currentVideoViewHolder != null) {
            currentVideoViewHolder.onScrolled(recyclerView);
        }
    }

    public void onScrollEnded(RecyclerView recyclerView) {
        if (currentVideoViewHolder != null) {
            currentVideoViewHolder.onScrolledEnded(recyclerView);
        }
    }

    public interface InAppPreviewListener {
        void inAppContentTapped();
    }


    /**
     * Base holder shared by both layouts, so each layout must contain textview_many_more and
     * cardview_content. The label starts hidden, and onBindViewHolder shows it only for the
     * trailing row.
     */
    public class InAppItemRowHolder extends RecyclerView.ViewHolder {
        protected CardView cardViewContent;
        protected TextView textViewManyMore;

        public InAppItemRowHolder(View view) {
            super(view);

            this.textViewManyMore = (TextView)view.findViewById(R.id.textview_many_more);
            this.cardViewContent = (CardView)view.findViewById(R.id.cardview_content);

            textViewManyMore.setVisibility(View.GONE);
        }

    }

    public class InAppImageItemRowHolder extends InAppItemRowHolder {
        protected ImageView imageViewContent;

        public InAppImageItemRowHolder(View view) {
            super(view);

            this.imageViewContent = (ImageView)view.findViewById(R.id.image_content);
            // mListener is called without a null check, so a listener must be passed to the
            // constructor.
            this.imageViewContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    mListener.inAppContentTapped();
                }
            });
        }
    }

    public class InAppVideoItemRowHolder extends InAppItemRowHolder {

        protected VideoView videoView;
        protected CardView cardViewVideoContent;
        protected CardView cardViewVideoPlaceholder;

        public InAppVideoItemRowHolder(View view, boolean isPinkBackgroundVideo) {
            super(view);

            videoView = view.findViewById(R.id.view_video);
            // This looks up the same cardview_content view the base class already holds, cast for
            // access to its layout params.
            cardViewVideoContent = (CardView)view.findViewById(R.id.cardview_content);
            cardViewVideoPlaceholder = view.findViewById(R.id.card_video_placeholder);

            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)cardViewVideoContent.getLayoutParams();



            Uri video;
            if (isPinkBackgroundVideo) {
                // The dimensionRatio is width:height, so the card's height follows from its width
                // for each clip. The clip is addressed by a raw resource id inside an
                // android.resource URI for this package.
                layoutParams.dimensionRatio = "854:584";
                video = Uri.parse("android.resource://" + mContext.getPackageName() + "/2131886090");
            } else {
                layoutParams.dimensionRatio = "588:352";
                video = Uri.parse("android.resource://" + mContext.getPackageName() + "/2131886086");
            }
            // The modified params are set back on the view so the new ratio takes effect.
            cardViewVideoContent.setLayoutParams(layoutParams);


            videoView.setVideoURI(video);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Muted and looping, with an info listener that hides the placeholder card
                    // once playback begins rendering.
                    mediaPlayer.setVolume(0f,0f);
                    mediaPlayer.setLooping(true);

                    mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(MediaPlayer mediaPlayer, int MediaInfoNumber, int InfoNumberS) {
                            // 3 = first video frame rendered, hide the placeholder
                            if (MediaInfoNumber == 3) {
                                cardViewVideoPlaceholder.setVisibility(View.GONE);

                                return true;
                            }

                            return false;
                        }
                    });

                }

            });


            // Playback starts as soon as the holder is created, not only when it is bound.
            videoView.start();

            // Registering here makes this the newest video holder the adapter tracks, and all
            // later equality checks in the listeners compare against it.
            currentVideoViewHolder = this;
            currentVideoView = videoView;

            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.inAppContentTapped();
                }
            });

            // Losing focus saves the position and pauses. The placeholder is shown again only
            // while a scroll is in progress. Regaining focus seeks back to the saved position and
            // resumes.
            videoView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View view, boolean isResume) {
                    Log.v("Video","onFocusChange" + isResume);
                    if((!isResume && (currentVideoViewHolder == InAppVideoItemRowHolder.this))) {
                        lastVideoPlaySecond = currentVideoView.getCurrentPosition();
                        videoView.pause();

                        if(isRecyclerViewScrolled) {
                            cardViewVideoPlaceholder.setVisibility(View.VISIBLE);
                        }

                    } else if(isResume && (currentVideoViewHolder == InAppVideoItemRowHolder.this)){
                        videoView.seekTo(lastVideoPlaySecond);
                        videoView.start();
                    }

                }
            });

            // Runs on every draw pass. getLocalVisibleRect returns false once the video is fully
            // clipped, for example when scrolled out of view, which pauses it. It resumes from the
            // saved position once any part of it is visible again.
            final ViewTreeObserver.OnDrawListener drawListener = new ViewTreeObserver.OnDrawListener() {
                @Override
                public void onDraw() {
                    Rect scrollBounds = new Rect();
                    videoView.getGlobalVisibleRect(scrollBounds);
                    boolean r = videoView.getLocalVisibleRect(new Rect());

                    if (r && !videoView.isPlaying() && currentVideoViewHolder == InAppVideoItemRowHolder.this) {
                        videoView.seekTo(lastVideoPlaySecond);
                        videoView.start();
                    } else if (!r && videoView.isPlaying() && currentVideoViewHolder == InAppVideoItemRowHolder.this) {
                        lastVideoPlaySecond = currentVideoView.getCurrentPosition();
                        videoView.pause();
                    }
                }
            };
            // The draw listener is added on attach and removed on detach, so it only runs while
            // the view is in a window and is registered on that window's tree observer.
            videoView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.getViewTreeObserver().addOnDrawListener(drawListener);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.getViewTreeObserver().removeOnDrawListener(drawListener);
                }
            });
        }

        /**
         * The flag lives on the adapter, so it is shared across all holders rather than kept per
         * holder.
         */
        public void onScrolled(RecyclerView recyclerView) {
            isRecyclerViewScrolled = true;
        }

        public void onScrolledEnded(RecyclerView recyclerView) {
            isRecyclerViewScrolled = false;
        }

    }

    /**
     * Returns true when the view is marked VISIBLE but getLocalVisibleRect reports no visible
     * part. That call overwrites the rect, so the RecyclerView's hit rect is replaced by the
     * view's own local rect.
     */
    public boolean isViewNotVisible(final View view, final RecyclerView recyclerView){

        final Rect bounds = new Rect();
        recyclerView.getHitRect(bounds);
        return view.getVisibility() == View.VISIBLE && !view.getLocalVisibleRect(bounds);
    }

    /**
     * Downloads and decodes a bitmap from the first URL on a background thread, then sets it on
     * the image view on the main thread. If any exception occurs, the result is null and the image
     * is cleared.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap bitmap = null;
            try {
                InputStream in = new URL(url).openStream();
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }

}
