/*
 * Shows GIF previews from a list of GiphyItem in a RecyclerView grid built on HeaderRecyclerView,
 * with Glide loading each preview into a rounded, fit-centered image. The screen size and
 * orientation are read once in the constructor, and every bind uses them to work out the cell
 * width. The cell height then follows each GIF's own aspect ratio. The item count is also fixed at
 * construction.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.veldaro.component.HeaderRecyclerView;
import com.veldaro.helper.Utils;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.object.TextArtRecentlyUsedItem;
import com.veldaro.pastelkeyboard.GiphyItem;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;

public class GiphyDataAdapter extends HeaderRecyclerView<GiphyItem> {

    /**
     * Holder for one GIF cell. getItemView inflates its layout, which must contain image_content
     * and layoutMain.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView imageViewContent;
        ConstraintLayout layoutMain;

        public ItemViewHolder(View view) {
            super(view);

            imageViewContent = (ImageView) view.findViewById(R.id.image_content);
            layoutMain = view.findViewById(R.id.layoutMain);
        }
    }

    /**
     * Holder for the header row built by getHeaderView. Its layout must contain a TextView with id
     * label.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView labelView;

        public HeaderViewHolder(View view) {
            super(view);

            labelView = (TextView) view.findViewById(R.id.label);
        }
    }

    private Context mContext;
    private ArrayList<TextArtRecentlyUsedItem> mRecentlyUsedList;
    private int mCategoryIndex;
    /**
     * Set only in the constructor, so getItemCount keeps reporting the list's size at that moment
     * even if the list later grows or shrinks.
     */
    private int mTotalItems;
    private KeyboardThemeColor mKeyboardTheme;
    ArrayList<GiphyItem> mGiphyList;

    /**
     * Both values are captured once, so a rotation only changes the column width if a new adapter
     * is built.
     */
    private Size mCurrentScreenSizePixel;
    private int mCurrentOrientation;



    public GiphyDataAdapter(Context context, KeyboardThemeColor keyboardThemeColor, ArrayList<GiphyItem> list) {
        super(list, false, false);
        this.mContext = context;
        mTotalItems = list.size();

        mCategoryIndex = 0;
        mKeyboardTheme = keyboardThemeColor;

        mGiphyList = list;

        mCurrentOrientation = mContext.getResources().getConfiguration().orientation;
        mCurrentScreenSizePixel = Utils.getScreenSizePixel(mContext);

    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder getItemView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the holder's view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_giphy_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder getHeaderView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(R.layout.contact_resent_cell_header, parent, false));
    }

    @Nullable
    @Override
    protected RecyclerView.ViewHolder getFooterView(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // Returning null means no footer view is supplied.
        return null;
    }

    @Override
    public int getItemCount() {
        return mTotalItems;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        int buttonBackgroundColor, buttonTextColor;

        if (mKeyboardTheme.isButtonShiftRgbBackground()) {
            buttonBackgroundColor = mKeyboardTheme.getButtonShiftBackgroundColorDrawable().getColor();
            buttonTextColor = mKeyboardTheme.getButtonShiftIconColorDrawable().getColor();

        } else {
            buttonTextColor = mKeyboardTheme.getDefaultTextColorDrawable().getColor();
            buttonBackgroundColor = mKeyboardTheme.getDefaultColorDrawable().getColor();
        }



        if (mKeyboardTheme.getDefaultColor() == null) {
            buttonBackgroundColor = mKeyboardTheme.getButtonBackgroundColorDrawable().getColor();
            buttonTextColor = mKeyboardTheme.getButtonTextColorDrawable().getColor();
        } else {
            buttonBackgroundColor = mKeyboardTheme.getDefaultColorDrawable().getColor();
            buttonTextColor = mKeyboardTheme.getDefaultTextColorDrawable().getColor();
        }


        // The cast assumes that only item holders reach this method.
        final ItemViewHolder itemViewHolder = ((ItemViewHolder) holder);

        // The corner radius of 12 is in pixels and is applied after the fit-center scaling.
        RequestOptions requestOption = new RequestOptions()
                .transforms(new FitCenter(), new RoundedCorners(12));

        itemViewHolder.imageViewContent.measure(0, 0);
        int imageViewWidth = itemViewHolder.imageViewContent.getMeasuredWidth();
        int imageViewHeight = itemViewHolder.imageViewContent.getMeasuredHeight();

        GiphyItem giphyItem = mGiphyList.get(position);

        int imageHeight;
        int imageWidth;
        // Four columns in landscape, two in portrait
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Integer division happens before the float subtractions. For example, a 2400 px wide
            // landscape screen gives 2400 / 4 = 600, minus 12, so the width is 588.
            imageWidth = (int)(mCurrentScreenSizePixel.getWidth() / 4 - 4 - 4.0f - 4.0f);
        } else {
            // For example, a 1080 px wide portrait screen gives 1080 / 2 = 540, minus 12, so the
            // width is 528.
            imageWidth = (int)(mCurrentScreenSizePixel.getWidth() / 2 - 4 - 4 - 4 );
        }
        // The height keeps the GIF's aspect ratio. A 200x150 GIF at width 528 gives 0.75 * 528 =
        // 396. A zero GIF width makes the float ratio infinite or NaN, which casts to
        // Integer.MAX_VALUE or 0.
        imageHeight = (int)((giphyItem.getGiphyHeight() / (float)giphyItem.getGiphyWidth()) * imageWidth);

        // Asking Glide for exactly these pixel dimensions makes the decoded GIF match the computed
        // cell size.
        RequestOptions specificSizeOptions = new RequestOptions().override(imageWidth, imageHeight);

        // asGif keeps the preview animated. The cross-fade runs when the loaded GIF replaces
        // whatever the recycled view showed before.
        Glide.with(mContext)
                .asGif()
                .load(giphyItem.getPreviewGifUrl())
                .apply(requestOption)
                .apply(specificSizeOptions)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(itemViewHolder.imageViewContent);

    }


}
