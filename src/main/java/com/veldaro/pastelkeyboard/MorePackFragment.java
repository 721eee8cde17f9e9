/*
 * Shows the feature items of one store section as a vertical list; each row shows a title, a pack
 * name, and either a muted looping video thumbnail or an image loaded through Glide, and a tap
 * opens a pack detail fragment. onCreate reads the section index and row count from the arguments,
 * and onCreateView then builds the list through getMore, so those values must be set before the
 * view is created. For a video row the holder keeps one draw listener that pauses playback and
 * saves its position in VideoViewManager when the row leaves the screen, then seeks back to it
 * when the row returns. The holder's attach listener adds and removes that draw listener as its
 * view attaches to and detaches from a window.
 */
package com.veldaro.pastelkeyboard;

import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldaro.fragment.PackDetailFragment;
import com.veldaro.helper.Helper;
import com.veldaro.manager.StoreManager;
import com.veldaro.manager.VideoViewManager;
import com.veldaro.object.StoreFeatureItem;
import com.veldaro.object.StoreFeatureSection;
import com.veldaro.object.VideoItem;
import com.veldaro.services.GlideApp;
import com.veldaro.services.StoreFragmentBackStackNavigation;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MorePackFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MorePackFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    RecyclerView recyclerViewListPack;
    /**
     * Index into the store's feature sections, read from the "section" argument; it reads as 0
     * when that key is absent.
     */
    int sectionPosition;
    /**
     * Row count returned by getItemCount, from the "sectionItemCount" argument; it must not exceed
     * the section's feature item count, because each bind indexes that list with the row position.
     */
    int sectionItemCount;
    private RecyclerView.Adapter<MorePackViewHolder> adapterMoreList;

    public static final String TAG_FRAGMENT_MORE_DIGITAL = "TAG_FRAGMENT_MORE_DIGITAL";

    public MorePackFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle holds only the two string parameters, so a caller must also put "section" and
     * "sectionItemCount" into the arguments; otherwise both read as 0 and the list has no rows.
     */
    public static MorePackFragment newInstance(String param1, String param2) {
        MorePackFragment fragment = new MorePackFragment();
        Bundle bundle = new Bundle();

        bundle.putString(ARG_PARAM1, param1);
        bundle.putString(ARG_PARAM2, param2);
        fragment.setArguments(bundle);

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            Bundle bundle = getArguments();
            sectionPosition = bundle.getInt("section");
            sectionItemCount = bundle.getInt("sectionItemCount");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_more_pack, container, false);
        recyclerViewListPack = (RecyclerView) view.findViewById(R.id.list_pack);
        // Must run after recyclerViewListPack is assigned, because getMore sets its layout manager
        // and adapter.
        getMore();
        return view;
    }

    private void getMore() {
        // The section object is fetched once, when the list is built, and every bind reads from
        // this captured reference.
        final StoreFeatureSection sectionProduct = StoreManager.getInstance(getContext()).getStoreFeatures().getItems().get(sectionPosition);

        LinearLayoutManager linearLayout = new LinearLayoutManager(getContext(), LinearLayout.VERTICAL, false);
        recyclerViewListPack.setLayoutManager(linearLayout);

        adapterMoreList = new RecyclerView.Adapter<MorePackViewHolder>() {
            @NonNull
            @Override
            public MorePackFragment.MorePackViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // With a null parent the root's XML layout attributes are not applied, so the next
                // lines set full width and wrap-content height explicitly.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_more_digital_product_item, null, false);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(layoutParams);
                return new MorePackFragment.MorePackViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull final MorePackFragment.MorePackViewHolder holder, final int position) {
                StoreFeatureItem storeFeatureItemProduct = sectionProduct.getFeatureItems().get(position);
                final String title = storeFeatureItemProduct.getTitle();
                // The product id is the text after the first colon of the item URL, so "pack:42"
                // gives 42 and any text after a second colon is dropped; a URL without a colon or
                // with a non-numeric part throws here.
                final int productId = Integer.parseInt(storeFeatureItemProduct.getUrl().split(":")[1]);

                holder.productName.setText(title);
                holder.productName.setMaxLines(2);
                holder.packName.setText(storeFeatureItemProduct.getPackName());

                if (storeFeatureItemProduct.isAnimationTheme()) {
                    holder.imageUrl.setVisibility(View.GONE);
                    holder.videoView.setVisibility(View.VISIBLE);

                    // Saved playback state is keyed by an empty first key, the morePack tab and
                    // the row position as text, so row 3 uses data "3" and each position keeps its
                    // own resume point.
                    final String tab = VideoViewManager.morePack;
                    final String data = String.valueOf(position);
                    final VideoViewManager videoViewManager = VideoViewManager.getInstance();
                    VideoItem videoItem = videoViewManager.getVideoItem("", tab, data);

                    Uri path = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + Helper.getVideoThumbnailPath((productId)));
                    holder.videoView.setVideoURI(path);
                    holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.setVolume(0f, 0f);
                            mediaPlayer.setLooping(true);
                            // The info listener reports only the render-start event as handled and
                            // takes no other action.
                            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                @Override
                                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                    // Here the video starts
                                    if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }
                    });

                    // A recycled holder can move to another position, so an existing item for this
                    // key is pointed at the current holder's view instead of keeping a stale one.
                    if (videoItem == null) {
                        new VideoItem("", tab, data, holder.videoView);
                    } else {
                        videoItem.videoView = holder.videoView;
                    }

                    // This runs on every draw. getLocalVisibleRect is false once the view is fully
                    // off screen, so the video pauses and saves its position there, and resumes
                    // from the saved position when it is partly visible again. The holder keeps one
                    // listener, registered only while its view is attached to a window.
                    ViewTreeObserver.OnDrawListener previousDrawListener = holder.drawListener;
                    holder.drawListener = new ViewTreeObserver.OnDrawListener() {
                        @Override
                        public void onDraw() {
                            final Rect rect = new Rect();
                            holder.videoView.getGlobalVisibleRect(rect);
                            boolean partiallyVisible = holder.videoView.getLocalVisibleRect(new Rect());
                            if (partiallyVisible && !holder.videoView.isPlaying()) {
                                // Resumes from the position last saved for this row's key before
                                // starting.
                                holder.videoView.seekTo(videoViewManager.getCurrentDuration("", tab, data));
                                holder.videoView.start();
                            } else if (!partiallyVisible && holder.videoView.isPlaying()) {
                                videoViewManager.setCurrentDuration("", tab, data);
                                holder.videoView.pause();
                            }
                        }
                    };
                    // When the view is detached nothing is registered now: the detach callback has
                    // already removed the old listener, and the attach callback will add
                    // holder.drawListener, which by then is the new one.
                    if (ViewCompat.isAttachedToWindow(holder.videoView)) {
                        ViewTreeObserver observer = holder.videoView.getViewTreeObserver();
                        if (previousDrawListener != null) {
                            observer.removeOnDrawListener(previousDrawListener);
                        }
                        observer.addOnDrawListener(holder.drawListener);
                    }
                    // Playback starts at once; the next draw pauses it again if the row is off
                    // screen.
                    holder.videoView.start();
                } else {
                    holder.imageUrl.setVisibility(View.VISIBLE);
                    holder.videoView.setVisibility(View.GONE);
                    // Image rows skip the memory cache but let Glide choose disk caching, and the
                    // image is center-cropped to fill the view.
                    GlideApp.with(getContext())
                            .load(sectionProduct.getFeatureItems().get(position).getItemImageUrl())
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .skipMemoryCache(true)
                            .centerCrop().into(holder.imageUrl);
                }

                // Each bind replaces the click listener, so a tap always uses the id and title of
                // the position currently shown.
                holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startProductDetailFragment(productId, title);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return sectionItemCount;
            }
        };

        recyclerViewListPack.setAdapter(adapterMoreList);
    }

    /**
     * Builds the detail arguments from the pack id and name, then pushes the new fragment onto the
     * store back stack under the pack-detail tag into layout_root_store_digital.
     */
    public void startProductDetailFragment(final int packId, final String name) {
        Bundle extras = new Bundle();
        extras.putString("parent", "ParentFeature");
        extras.putString("name", name);
        extras.putInt("packId", packId);
        extras.putInt("parentTabPosition", 1);
        PackDetailFragment fragmentPackDetail = new PackDetailFragment();
        fragmentPackDetail.setArguments(extras);

        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(
                getActivity(),
                1,
                "tag_pack_detail_features",
                fragmentPackDetail,
                R.id.layout_root_store_digital, name);
    }

    private class MorePackViewHolder extends RecyclerView.ViewHolder {
        TextView productName, packName;
        ImageView imageUrl;
        VideoView videoView;
        ConstraintLayout mainLayout;
        /**
         * The current draw listener for video rows; it stays null until the first video bind, so
         * image-only holders never register one.
         */
        ViewTreeObserver.OnDrawListener drawListener;

        public MorePackViewHolder(@NonNull View itemView) {
            super(itemView);

            productName = (TextView) itemView.findViewById(R.id.productName);
            packName = (TextView) itemView.findViewById(R.id.packName);
            mainLayout = (ConstraintLayout) itemView.findViewById(R.id.main_layout);
            imageUrl = (ImageView) itemView.findViewById(R.id.imageUrl);
            videoView = (VideoView) itemView.findViewById(R.id.videoViewThumbnail);
            // Registered once per holder, so registration of whatever draw listener is current
            // follows the view's window attachment across recycling.
            videoView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (drawListener != null) {
                        v.getViewTreeObserver().addOnDrawListener(drawListener);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (drawListener != null) {
                        v.getViewTreeObserver().removeOnDrawListener(drawListener);
                    }
                }
            });
        }
    }
}
