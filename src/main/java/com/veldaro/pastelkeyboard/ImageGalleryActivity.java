/*
 * Shows a product's images full screen in a swipeable pager where each page can be zoomed. The
 * image URLs come from the intent as strings; the pager adapter builds one BigImageView per page
 * and parses its URL into a Uri to load it. A page listener keeps a "position / total" label in
 * step with the pager. Loading goes through a loader registered with BigImageViewer: Glide
 * downloads each image to a file, and the loader tracks each running download by request id so it
 * can be cancelled. The close button just finishes the activity.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.ImageLoader;
import com.github.piasy.biv.metadata.ImageInfoExtractor;
import com.github.piasy.biv.view.BigImageView;
import com.veldaro.customview.ProgressPieIndicator;
import com.veldaro.services.GlideApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Full-screen, zoomable gallery of a product's images. The "itemsList" extra holds the image URLs;
 * the pages are swiped through from the first one.
 */
public class ImageGalleryActivity extends AppCompatActivity {

    private ArrayList<String> mItemsList;
    private ViewPager mViewPager;
    private TextView mTextViewPosition;
    private ImageButton mButtonClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BigImageView takes its loader when it is created, so this must come first.
        BigImageViewer.initialize(new GlideImageLoader(getApplicationContext()));
        setContentView(R.layout.activity_image_gallery);

        // A missing extra becomes an empty list, so getCount and updatePosition never see null;
        // with no URLs the pager has zero pages and the label is hidden.
        mItemsList = getIntent().getStringArrayListExtra("itemsList");
        if (mItemsList == null) {
            mItemsList = new ArrayList<>(0);
        }

        mViewPager = (ViewPager) findViewById(R.id.view_pager_gallery);
        mTextViewPosition = (TextView) findViewById(R.id.textview_gallery_position);
        mButtonClose = (ImageButton) findViewById(R.id.button_close);

        mViewPager.setAdapter(new GalleryPagerAdapter());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePosition(position);
            }
        });
        // The listener is added after the adapter and only reports later page changes, so the
        // label for the first page is set here by hand.
        updatePosition(0);

        mButtonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * For example, the second of five images reads "2 / 5".
     */
    private void updatePosition(int position) {
        // With one image or none there is nothing to count, so the label is hidden instead of
        // reading "1 / 1".
        if (mItemsList.size() > 1) {
            mTextViewPosition.setText((position + 1) + " / " + mItemsList.size());
        } else {
            mTextViewPosition.setVisibility(View.GONE);
        }
    }

    /**
     * Each page's key object is the BigImageView itself, which is why isViewFromObject is a plain
     * identity check and destroyItem can cast the object back to the view.
     */
    private class GalleryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mItemsList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            BigImageView bigImageView = new BigImageView(container.getContext());
            bigImageView.setProgressIndicator(new ProgressPieIndicator());
            container.addView(bigImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The index comes from the pager and is below getCount, so it is inside the list; the
            // image loads through the loader set up in onCreate.
            bigImageView.showImage(Uri.parse(mItemsList.get(position)));
            return bigImageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            BigImageView bigImageView = (BigImageView) object;
            // The page's pending load is cancelled before the view leaves the container, so that a
            // download that finishes later is not shown in a dropped page.
            bigImageView.cancel();
            container.removeView(bigImageView);
        }
    }

    /**
     * Feeds BigImageView through Glide: the image is downloaded into Glide's disk cache and the
     * cached file is handed over for display.
     */
    private static class GlideImageLoader implements ImageLoader {

        private final Context mContext;
        /**
         * Holds only downloads still running: an entry is added in loadImage and removed on
         * success, on failure or by cancel.
         */
        private final HashMap<Integer, CustomTarget<File>> mRequestTargets = new HashMap<>();

        GlideImageLoader(Context context) {
            mContext = context;
        }

        @Override
        public void loadImage(final int requestId, Uri uri, final Callback callback) {
            // Reusing a request id first clears its earlier download, so each id has at most one
            // Glide target at a time.
            cancel(requestId);
            CustomTarget<File> target = new CustomTarget<File>() {
                @Override
                public void onLoadStarted(@Nullable Drawable placeholder) {
                    callback.onStart();
                }

                @Override
                public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                    mRequestTargets.remove(requestId);
                    callback.onFinish();
                    // The result is already a file on disk, so it is reported as a cache hit with
                    // the image type read from the file and then as a success; onFinish comes
                    // first so the progress display ends before the image is shown.
                    callback.onCacheHit(ImageInfoExtractor.getImageType(resource), resource);
                    callback.onSuccess(resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // A failed download leaves the map as well, so a later cancel of this id finds
                    // nothing to clear.
                    mRequestTargets.remove(requestId);
                    callback.onFinish();
                    callback.onFail(new Exception("Image load failed"));
                }

                // Nothing to do: clearing happens through cancel or cancelAll, which have already
                // removed the map entry.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            };
            mRequestTargets.put(requestId, target);
            GlideApp.with(mContext).downloadOnly().load(uri).into(target);
        }

        @Override
        public void prefetch(Uri uri) {
            // A prefetch has no request id and is not put in the map, so cancel and cancelAll
            // cannot stop it.
            GlideApp.with(mContext).downloadOnly().load(uri).submit();
        }

        @Override
        public void cancel(int requestId) {
            CustomTarget<File> target = mRequestTargets.remove(requestId);
            if (target != null) {
                GlideApp.with(mContext).clear(target);
            }
        }

        @Override
        public void cancelAll() {
            // Each target is cleared from a copy of the values, and the map is emptied afterwards
            // in one step.
            for (CustomTarget<File> target : new ArrayList<>(mRequestTargets.values())) {
                GlideApp.with(mContext).clear(target);
            }
            mRequestTargets.clear();
        }
    }
}
