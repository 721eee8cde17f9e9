/*
 * Shows one page of the carousel. newInstance packs the position, scale, page keys and the full
 * FeatureItem list into the arguments. onCreateView takes the item at pos and shows either a video
 * on a TextureView or an image loaded through Glide. For a video item it registers a
 * VideoMediaPlayerItem with MediaPlayerManager under mainPage, page and pos, then starts playback
 * of a bundled raw resource through Helper. The scale from the arguments is applied to the root
 * layout in both cases.
 */
package com.veldaro.component;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.veldaro.helper.Helper;
import com.veldaro.manager.MediaPlayerManager;
import com.veldaro.object.FeatureItem;
import com.veldaro.object.VideoMediaPlayerItem;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;

import java.util.ArrayList;

public class InfiniteCarouselFragment extends Fragment {
    private String focusPage;
    private String focusMainPage;
    private int focusPOS;

    /**
     * The whole list goes into every page's Bundle as a Serializable, so each page carries all
     * items and uses pos to pick its own.
     */
    static public Fragment newInstance(Context context, int pos, float scale, ArrayList<FeatureItem> imageURLList, String page, String mainPage) {
        Bundle args = new Bundle();
        args.putInt("pos", pos);
        args.putFloat("scale", scale);
        args.putString("page", page);
        args.putString("mainPage", mainPage);
        args.putSerializable("imageURLList", imageURLList);
        // Instantiating through Fragment.instantiate with arguments lets the system rebuild the
        // fragment from the same Bundle after recreation.
        return Fragment.instantiate(context, InfiniteCarouselFragment.class.getName(), args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a parent container no view is built.
        if (container == null) return null;
        LinearLayout l = (LinearLayout)inflater.inflate(R.layout.layout_infinite_carousel, container, false);
        int pos  = getArguments().getInt("pos");
        String page = getArguments().getString("page");
        String mainPage = getArguments().getString("mainPage");
        ImageView image = l.findViewById(R.id.imageViewFeature);
        TextureView videoTexture = l.findViewById(R.id.textureView);

        // Unchecked cast. pos must be less than the list size, or get throws
        // IndexOutOfBoundsException.
        ArrayList<FeatureItem> imageURLList = (ArrayList<FeatureItem>) getArguments().getSerializable("imageURLList");
        FeatureItem item = imageURLList.get(pos);
        String imageURL = item.getBannerURL();
        String type = item.isVideoBanner() ? "video" : "image";

        if (!type.isEmpty() && type.equals("video")) { // video banner
            videoTexture.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            MediaPlayerManager videoManager = MediaPlayerManager.getInstance();
            VideoMediaPlayerItem videoItem = videoManager.getVideoItem(mainPage, page, String.valueOf(pos));
            // The tablet flag comes from a resource boolean, so the choice follows the device's
            // resource qualifiers.
            boolean isTablet = getContext().getResources().getBoolean(R.bool.is_tablet);
            int fileName = Helper.getVideoBannerPath(item.getLinkURL(), isTablet);
            // The int from getVideoBannerPath becomes the last segment of an android.resource URI,
            // which refers to a packaged resource by its id.
            Uri path = Uri.parse("android.resource://" + getContext().getPackageName() + "/" + fileName);
            MediaPlayer mediaPlayer = new MediaPlayer();
            // Kept in fields so the key used for the manager entry and for playback is the same.
            focusMainPage = mainPage;
            focusPage = page;
            focusPOS = pos;

            // A new entry is keyed by mainPage, page and pos as a string. An existing entry keeps
            // its stored player and only gets the new texture, because each onCreateView inflates
            // a fresh TextureView.
            if (videoItem == null) {
                videoItem = new VideoMediaPlayerItem(mainPage, focusPage, String.valueOf(focusPOS), mediaPlayer, videoTexture);
            } else {
                videoItem.videoViewTexture = videoTexture;
            }

            videoManager.addVideoItem(videoItem);

            Helper.setVideoWithMediaPlayer(getContext(), videoTexture, mediaPlayer, path,
                    mainPage, focusPage, String.valueOf(focusPOS));
        } else { // image banner
            videoTexture.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. Skipping the memory cache
            // makes each load come from the disk cache or the network.
            GlideApp.with(this)
                    .load(imageURL)
                    .format(DecodeFormat.PREFER_RGB_565)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(true)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .centerCrop()
                    .into(image);
        }

        InfiniteCarouselLinearLayout root = l.findViewById(R.id.root);
        float scale = getArguments().getFloat("scale");
        // The adapter sets this scale when it creates the page; transformPage later overrides it
        // while the page is swiped.
        root.setScaleBoth(scale);
        return l;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("", "");
    }
}
