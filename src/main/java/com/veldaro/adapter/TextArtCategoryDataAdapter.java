/*
 * Shows text-art images stored as assets at textart/set<N>/<index>@2x.png. Category 0 is the
 * recently used list: each position maps through that list to its own category and item index,
 * while other categories use the position as the item index. Each bind reads only the image
 * bounds, then gives the ImageView a height that keeps the aspect ratio within a width cap set by
 * orientation and screen size. It then loads the asset with Glide and tints the cell background
 * from the keyboard theme. The setters only replace fields and do not notify the adapter.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.veldaro.helper.Utils;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.object.TextArtRecentlyUsedItem;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class TextArtCategoryDataAdapter extends RecyclerView.Adapter<TextArtCategoryDataAdapter.ItemViewHolder> {

    private Context mContext;
    private int mCategoryIndex;
    private int mTotalTextArtItems;
    private KeyboardThemeColor mKeyboardTheme;
    private ArrayList<TextArtRecentlyUsedItem> mRecentlyUsedList;
    /**
     * Orientation and screen size are captured at construction, so a rotation only takes effect in
     * a new adapter.
     */
    private int mCurrentOrientation;
    private Size mCurrentScreenSizePixel;

    public TextArtCategoryDataAdapter(Context context, KeyboardThemeColor theme, ArrayList<TextArtRecentlyUsedItem> recentlyUsedList) {
        mContext = context;
        // The count is taken from the list size here. setRecentlyUsedList does not change it, so
        // setTotalTextArtItems must be kept in step with the list.
        mTotalTextArtItems = recentlyUsedList.size();
        mCategoryIndex = 0;
        mKeyboardTheme = theme;
        mRecentlyUsedList = recentlyUsedList;
        mCurrentOrientation = mContext.getResources().getConfiguration().orientation;
        mCurrentScreenSizePixel = Utils.getScreenSizePixel(mContext);
    }

    /**
     * This constructor leaves mRecentlyUsedList null. Binding category 0 needs setRecentlyUsedList
     * to be called first.
     */
    public TextArtCategoryDataAdapter(Context context, KeyboardThemeColor theme, int categoryIndex, int totalTextArtItems) {
        mContext = context;
        mTotalTextArtItems = totalTextArtItems;
        mCategoryIndex = categoryIndex;
        mKeyboardTheme = theme;
        mCurrentOrientation = mContext.getResources().getConfiguration().orientation;
        mCurrentScreenSizePixel = Utils.getScreenSizePixel(mContext);
    }

    public void setRecentlyUsedList(ArrayList<TextArtRecentlyUsedItem> recentlyUsedList) {
        mRecentlyUsedList = recentlyUsedList;
    }

    public void setTotalTextArtItems(int totalItems) {
        mTotalTextArtItems = totalItems;
    }

    public void setCategoryIndex(int index) {
        mCategoryIndex = index;
    }

    @Override
    public int getItemCount() {
        return mTotalTextArtItems;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewContent;
        FrameLayout layoutBackground;

        public ItemViewHolder(View itemView) {
            super(itemView);

            imageViewContent = itemView.findViewById(R.id.image_content);
            layoutBackground = itemView.findViewById(R.id.layout_background);
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_text_art_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextArtCategoryDataAdapter.ItemViewHolder holder, int position) {
        int backgroundColor;
        if (mKeyboardTheme.getBackgroundType().equals("color")) {
            // A pure white color background gets the light grey #efefef. Any other color, and any
            // non-color background, gets #BFFFFFFF, which is white at alpha 191 of 255.
            backgroundColor = mKeyboardTheme.getBackgroundColorDrawable().getColor() == Color.parseColor("#ffffff") ? Color.parseColor("#efefef") : Color.parseColor("#BFFFFFFF");
        } else {
            backgroundColor = Color.parseColor("#BFFFFFFF");
        }

        try {
            int categoryIndex = mCategoryIndex;
            int itemIndex = position;

            // For the recent category, position indexes mRecentlyUsedList and is replaced by the
            // stored category and item index.
            if (categoryIndex == 0) { //0 is for recently used category
                TextArtRecentlyUsedItem item = mRecentlyUsedList.get(position);
                categoryIndex = item.getCategoryIndex();
                itemIndex = item.getItemIndex();
            }

            String path = "textart" + File.separator + "set" + categoryIndex + File.separator + String.valueOf(itemIndex) + "@2x.png";
            InputStream ims = mContext.getAssets().open(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating a bitmap, so
            // the stream is closed right after.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(ims, null, options);
            ims.close();

            // Halved because the assets are @2x. A 300x200 file gives 200/2 = 100 for height and
            // 300/2 = 150 for width before Utils.dpToPixel.
            int height = options.outHeight / 2;
            int width = options.outWidth / 2;

            int heightDP = Utils.dpToPixel(mContext, height);
            int widthDP = Utils.dpToPixel(mContext, width);

            // The height-over-width ratio of the two converted values, taken as floats so it is
            // not truncated.
            float ratio = Float.valueOf(heightDP) / Float.valueOf(widthDP);

            // Landscape caps the width at a quarter of the longer screen side, and portrait at
            // half the shorter side. Neither exceeds the image width. Example: portrait 1080x2340,
            // widthDP 600 and ratio 0.5 give min(540, 600) × 0.5 = 270.
            int layoutImageHeight = (int) ((mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE ? Math.min(Math.max(mCurrentScreenSizePixel.getWidth(), mCurrentScreenSizePixel.getHeight()) / 4, widthDP) : Math.min(Math.min(mCurrentScreenSizePixel.getWidth(), mCurrentScreenSizePixel.getHeight()) / 2, widthDP)) * ratio);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, layoutImageHeight);
            holder.imageViewContent.setLayoutParams(params);

            GlideApp.with(mContext)
                    .load(Uri.parse("file:///android_asset/" + path))
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(holder.imageViewContent);
        } catch (IOException exception) {

        }
        // The tint runs even when the asset failed to open and the IOException was swallowed. In
        // that case the image view keeps whatever it last showed.
        holder.layoutBackground.getBackground().setTint(backgroundColor);
    }
}
