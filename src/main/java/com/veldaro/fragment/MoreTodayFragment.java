/*
 * Shows every product of one section of today's store feature as a vertical list, and opens the
 * matching detail screen when a row is tapped. onCreate reads the section index, row count and
 * product type from the arguments. onCreateView finds the list, and getMore builds an inline
 * adapter over that section's feature items. Animated themes play a muted, looping clip in the
 * row, and a per-holder draw listener pauses it through VideoViewManager when the row leaves the
 * screen and seeks back when it returns. Other rows load their image with Glide.
 */
package com.veldaro.fragment;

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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldaro.helper.Helper;
import com.veldaro.manager.StoreManager;
import com.veldaro.manager.VideoViewManager;
import com.veldaro.object.StoreFeatureItem;
import com.veldaro.object.StoreFeatureSection;
import com.veldaro.object.VideoItem;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;
import com.veldaro.services.StoreFragmentBackStackNavigation;

public class MoreTodayFragment extends Fragment {
    public static final String TAG_FRAGMENT_MORE_TODAY = "TAG_FRAGMENT_MORE_TODAY";

    int sectionPosition;
    /**
     * Number of rows the adapter reports. Each bind indexes the section's feature item list by
     * position, so this count must not exceed that list's size.
     */
    int sectionItemCount;
    /**
     * Chooses both the row layout and the detail screen. The value "mask" selects physical product
     * rows and PackDetailPhysicalFragment, and anything else selects digital rows and
     * PackDetailFragment. A null value throws at the first comparison.
     */
    String productType;

    RecyclerView recyclerViewListProduct;
    private RecyclerView.Adapter<MoreTodayViewHolder> adapterMoreList;


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public MoreTodayFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MoreTodayFragment.
     */
    public static MoreTodayFragment newInstance(String param1, String param2) {
        MoreTodayFragment fragment = new MoreTodayFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be present and carry "section", "sectionItemCount" and "productType".
        // Bundle.getInt yields 0 for an absent key.
        Bundle bundle = this.getArguments();
        sectionPosition = bundle.getInt("section");
        sectionItemCount = bundle.getInt("sectionItemCount");
        productType = bundle.getString("productType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_more_physical_product, container, false);

        recyclerViewListProduct = (RecyclerView) rootView.findViewById(R.id.list_product);

        // getMore sets the layout manager and adapter on recyclerViewListProduct, so it must run
        // after the lookup above.
        getMore();

        return rootView;
    }

    private void getMore() {
        // The section is captured once here and every bind reads its feature items by position. A
        // non-section entry at that index fails the cast.
        final StoreFeatureSection sectionProduct = (StoreFeatureSection) StoreManager.getInstance(getContext()).getTodayStoreFeature().getItems().get(sectionPosition);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewListProduct.setLayoutManager(mLayoutManager);

        adapterMoreList = new RecyclerView.Adapter<MoreTodayViewHolder>() {
            @Override
            public MoreTodayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = null;
                if(productType.equals("mask")){
                    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_more_physical_product_item, null, false);
                } else {
                    view = LayoutInflater.from(getContext()).inflate(R.layout.layout_more_digital_product_item, null, false);
                }
                // Inflating with a null parent drops the root's XML layout params, so full width
                // and content height are set here explicitly.
                view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                return new MoreTodayViewHolder(view);
            }

            @Override
            public void onBindViewHolder(final MoreTodayViewHolder holder, final int position) {
                final StoreFeatureItem item = (StoreFeatureItem) sectionProduct.getFeatureItems().get(position);
                String name = "";
                if(item.getTitle() != null){
                    name = item.getTitle();
                }
                // The product id is the second colon-separated field of the item url, so a url
                // "x:42" gives 42. A url without a colon, or with a non-numeric second field,
                // throws while binding.
                final int productId = Integer.parseInt(item.getUrl().split(":")[1]);
                final String title = name;
                holder.productName.setText(name);
                holder.productName.setMaxLines(2);
                holder.packName.setText(item.getPackName());

                // Animated themes swap the image for the video view. The else branch reverses both
                // visibilities, which a recycled holder needs because it may have shown the other
                // kind of row.
                if (item.isAnimationTheme()) {
                    final String screen = VideoViewManager.moreToday;
                    final VideoViewManager videoViewManager = VideoViewManager.getInstance();

                    // Playback state is keyed by an empty first key, the moreToday screen and the
                    // row position as text. A null result means this row has no entry yet.
                    VideoItem videoItem = videoViewManager.getVideoItem("", screen, String.valueOf(position));
                    holder.imageUrl.setVisibility(View.GONE);
                    holder.videoView.setVisibility(View.VISIBLE);

                    // The clip is a resource of this app, addressed by package name and the path
                    // Helper derives from productId.
                    Uri uri = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + Helper.getVideoThumbnailPath(productId));
                    holder.videoView.setVideoURI(uri);

                    holder.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.setVolume(0f, 0f);
                            mediaPlayer.setLooping(true);
                            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                @Override
                                public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                                    // Returning true marks the rendering-start event as handled,
                                    // and every other info event is left unhandled.
                                    if (i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }
                    });

                    // An existing entry is re-pointed at this holder's video view because
                    // recycling can bind the row to a different view. Either way the entry is then
                    // passed to the manager.
                    if (videoItem == null) {
                        videoItem = new VideoItem("", screen, String.valueOf(position), holder.videoView);
                    } else {
                        videoItem.videoView = holder.videoView;
                    }

                    videoViewManager.addVideoItem(videoItem);

                    // A listener is added once per holder and reads the row it currently shows.
                    // On each draw it resumes playback once the view is on screen and pauses it
                    // once the view is fully off screen.
                    if (holder.drawListener == null) {
                    holder.drawListener = new ViewTreeObserver.OnDrawListener() {
                        @Override
                        public void onDraw() {
                            int currentPosition = holder.getAdapterPosition();
                            // A holder that is not bound to an adapter row has no key to look up,
                            // so the draw is ignored.
                            if (currentPosition == RecyclerView.NO_POSITION) {
                                return;
                            }
                            Rect bounds = new Rect();
                            holder.videoView.getGlobalVisibleRect(bounds);


                            // getLocalVisibleRect is true when any part of the view is visible, so
                            // playback continues until the row is fully scrolled away.
                            boolean isVisible = holder.videoView.getLocalVisibleRect(new Rect());

                            if (isVisible && !holder.videoView.isPlaying()) {
                                // Seeks to the value getCurrentDuration returns for this row
                                // before starting.
                                holder.videoView.seekTo(videoViewManager.getCurrentDuration("", screen, String.valueOf(currentPosition)));
                                holder.videoView.start();
                            } else if (!isVisible && holder.videoView.isPlaying()) {
                                // The position is recorded before pausing so the next resume can
                                // seek back to it.
                                videoViewManager.setCurrentDuration("", screen, String.valueOf(currentPosition));
                                holder.videoView.pause();
                            }
                        }
                    };
                    holder.videoView.getViewTreeObserver().addOnDrawListener(holder.drawListener);
                    }
                    // Playback starts on every bind. The draw listener then pauses it on the next
                    // draw if the row is off screen.
                    holder.videoView.start();
                } else {
                    holder.imageUrl.setVisibility(View.VISIBLE);
                    holder.videoView.setVisibility(View.GONE);
                    // Image rows skip Glide's memory cache, rely on its automatic disk cache and
                    // crop to fill the image view.
                    GlideApp.with(getContext())
                            .load(((StoreFeatureItem) sectionProduct.getFeatureItems().get(position)).getItemImageUrl())
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .skipMemoryCache(true)
                            .centerCrop()
                            .into(holder.imageUrl);
                }
                holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the same "mask" test as onCreateViewHolder, so a physical product
                        // row opens the physical detail screen.
                        if (productType.equals("mask")){
                            startProductDetailFragment(productId, title);
                        } else {
                            startPackDetailFragment(productId, title);
                        }
                    }
                });
            }

            @Override
            public int getItemCount() {
                return sectionItemCount;
            }
        };

        recyclerViewListProduct.setAdapter(adapterMoreList);
    }

    /**
     * Opens the digital pack detail screen by pushing it onto the store back stack into the today
     * store container, tagged tag_pack_detail_features and titled with the row title. The product
     * id travels under the "packId" key, with a fixed parent name and tab position 0.
     */
    public void startPackDetailFragment(int productId, String title) {
        Bundle bundleToPack = new Bundle();
        bundleToPack.putString("parent", "ParentFeature");
        bundleToPack.putString("name", title);
        bundleToPack.putInt("packId", productId);
        bundleToPack.putInt("parentTabPosition", 0);

        PackDetailFragment packDetailFragment = new PackDetailFragment();
        packDetailFragment.setArguments(bundleToPack);

        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(getActivity(), 0,
                "tag_pack_detail_features", packDetailFragment, R.id.layout_root_store_today, title);

    }

    /**
     * Opens PackDetailPhysicalFragment under the tag tag_pack_detail_physical. It uses the same
     * argument keys as startPackDetailFragment.
     */
    public void startProductDetailFragment(int productId, String title) {
        Bundle bundleToProduct = new Bundle();
        bundleToProduct.putString("parent", "ParentFeature");
        bundleToProduct.putString("name", title);
        bundleToProduct.putInt("packId", productId);
        bundleToProduct.putInt("parentTabPosition", 0);

        PackDetailPhysicalFragment packDetailPhysicalFragment = new PackDetailPhysicalFragment();
        packDetailPhysicalFragment.setArguments(bundleToProduct);

        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(getActivity(), 0,
                "tag_pack_detail_physical", packDetailPhysicalFragment, R.id.layout_root_store_today, title);

    }

    /**
     * Holds one row's views. Both row layouts must define these ids, because the holder looks them
     * up whichever layout was inflated.
     */
    private class MoreTodayViewHolder extends RecyclerView.ViewHolder {
        TextView productName;
        TextView packName;
        ImageView imageUrl;
        ConstraintLayout mainLayout;
        VideoView videoView;
        /**
         * Set on the first animated bind and kept for the holder's life, so recycling does not add
         * a second draw listener to the same view tree.
         */
        ViewTreeObserver.OnDrawListener drawListener;

        public MoreTodayViewHolder(View itemView) {
            super(itemView);
            productName = (TextView) itemView.findViewById(R.id.productName);
            packName = (TextView) itemView.findViewById(R.id.packName);
            mainLayout = (ConstraintLayout) itemView.findViewById(R.id.main_layout);
            imageUrl = (ImageView) itemView.findViewById(R.id.imageUrl);
            videoView = (VideoView) itemView.findViewById(R.id.videoViewThumbnail);
        }
    }

}
