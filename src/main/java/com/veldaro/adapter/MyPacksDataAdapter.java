/*
 * Shows keyboard packs as banner rows with a footer, where the row with ALL_PACKS_ID shows the
 * theme total of every other pack. The constructor keeps the caller's list and computes that
 * total, and updateThemesCount recomputes it when packs change, optionally notifying the adapter.
 * onBindViewHolder takes the combined row's images from app resources and other rows' images from
 * downloaded pack files. It scales each banner to a fixed row height and shows an expired marker
 * when the user profile reports a time-limited pack as expired.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.component.EditableViewHolder;
import com.veldaro.component.HeaderRecyclerView;
import com.veldaro.component.ItemTouchHelperViewHolder;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.manager.Setting;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.UserProfile;
import com.veldaro.pastelapp.MyPackActivity;
import com.veldaro.pastelkeyboard.R;

import java.util.List;

public class MyPacksDataAdapter extends HeaderRecyclerView<KeyboardPack> {

    Context mContext;

    private List<KeyboardPack> mKeyboardPacks;

    private float mHeaderImageScale;

    private boolean mIsTablet;

    /**
     * Target row height passed to Utils.dpToPixel when the banner is scaled in onBindViewHolder.
     */
    private final int ITEM_HEIGHT = 80;

    /**
     * Sum of theme counts over every pack except the ALL_PACKS_ID entry, shown as the combined
     * row's count.
     */
    int mAllThemesCount;

    public MyPacksDataAdapter(Context context, List<KeyboardPack> keyboardData, boolean withHeader, boolean withFooter) {

        super(keyboardData, withHeader, withFooter);
        // Keeps the caller's list reference, so later additions or removals in that list are
        // picked up the next time updateThemesCount runs.
        mKeyboardPacks = keyboardData;

        mContext = context;

        mIsTablet = Utils.isTablet(context);

        // No notify here, since no observer can be registered while the adapter is still being
        // constructed.
        updateThemesCount(false);
    }

    /**
     * Rebuilds mAllThemesCount from zero. Pass true after packs or their themes change so that
     * visible rows, including the combined row, rebind with the new total. For example, packs with
     * 3 and 5 themes plus the all-packs entry give 8.
     */
    public void updateThemesCount(boolean needNotify) {

        mAllThemesCount = 0;
        for (KeyboardPack pack : mKeyboardPacks) {

            if (pack.getPackId() != MyPackActivity.ALL_PACKS_ID)
                mAllThemesCount += pack.getThemes().count();
        }
        if (needNotify)
            notifyDataSetChanged();
    }

    @Override
    protected RecyclerView.ViewHolder getFooterView(LayoutInflater layoutInflator, ViewGroup parent) {

        return new FooterViewHolder(layoutInflator.inflate(R.layout.footer_more_themes, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder getHeaderView(LayoutInflater layoutInflator, ViewGroup parent) {
        // No header view is produced; only item rows and the footer are inflated by this adapter.
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder getItemView(LayoutInflater layoutInflator, ViewGroup parent) {

        return new ItemViewHolder(layoutInflator.inflate(R.layout.list_header_my_themes, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        if (viewHolder instanceof MyPacksDataAdapter.ItemViewHolder) {

            MyPacksDataAdapter.ItemViewHolder itemViewHolder = (MyPacksDataAdapter.ItemViewHolder) viewHolder;

            String themesString = mContext.getResources().getString(R.string.text_themes);

           KeyboardPack pack = getItem(position);

            Drawable bannerDrawable;
            Drawable bannerTitleDrawable;
            String themesCountString;

            // The combined row uses bundled drawables and the precomputed total instead of
            // downloaded files.
            if (pack.getPackId() == MyPackActivity.ALL_PACKS_ID) {

                if (mIsTablet)
                    bannerDrawable = mContext.getDrawable(R.drawable.banner_cat_0_tablet);
                else
                    bannerDrawable = mContext.getDrawable(R.drawable.banner_cat_0);

                bannerTitleDrawable = mContext.getDrawable(R.drawable.banner_title_cat_0);

                themesCountString = (mAllThemesCount + " " + themesString);
                // The combined row is marked as not deletable through the editable holder.
                itemViewHolder.canDelete = false;

            } else {

                // Needs an in-app id with at least four dot-separated parts, or the index throws
                // ArrayIndexOutOfBoundsException. The part is passed with each image name to
                // Helper.getDownloadedPackDrawable.
                String packPromotionText = pack.getPackInappId().split("\\.")[3]; // fourth segment of the in-app id
                String bannerTitleImagePath = pack.getPackBannerTitleImageName();
                String bannerImagePath;

                // Tablets get a separate banner image, as the combined row does with its bundled
                // tablet banner.
                if (mIsTablet)
                    bannerImagePath = pack.getPackBannerImageTabletName();
                else
                    bannerImagePath = pack.getPackBannerImagePhoneName();

                bannerDrawable = Helper.getDownloadedPackDrawable(mContext, packPromotionText, bannerImagePath);
                bannerTitleDrawable = Helper.getDownloadedPackDrawable(mContext, packPromotionText, bannerTitleImagePath);

                // Counts only this pack's own theme items, unlike the combined total.
                themesCountString = String.valueOf(pack.getThemes().items.size()) + " " + themesString;
            }

            itemViewHolder.imageViewBackground.setImageDrawable(bannerDrawable);

            float height = itemViewHolder.imageViewBackground.getDrawable().getIntrinsicHeight();
            // The scale makes the banner's intrinsic height fill ITEM_HEIGHT in pixels. For
            // example, a 240 px target over a 480 px tall drawable gives 0.5, applied to both axes
            // to keep the aspect ratio. The field is overwritten on every bind, so it holds only
            // the last bound row's value.
            mHeaderImageScale = Utils.dpToPixel(mContext, ITEM_HEIGHT) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(mHeaderImageScale, mHeaderImageScale);
            itemViewHolder.imageViewBackground.setImageMatrix(matrix);

            itemViewHolder.imageViewTitle.setImageDrawable(bannerTitleDrawable);

            itemViewHolder.textViewTotalThemes.setText(themesCountString);

            UserProfile userProfile = Setting.getUserProfile();
            // Without a stored profile, the pack is treated as not expired.
            boolean isExpired = false;
            if (userProfile!= null)
                isExpired =  userProfile.packIsLimitTimeAndExpired(pack);

            // Both branches set visibility because a recycled holder keeps the state from its
            // previous row.
            if (isExpired) {

                itemViewHolder.imageViewExpired.setVisibility(View.VISIBLE);

            } else
                itemViewHolder.imageViewExpired.setVisibility(View.GONE);
        }
    }

    /**
     * Row holder that also assigns the layoutBackground and layoutForeground fields inherited from
     * EditableViewHolder, which the editable behaviour works on.
     */
    public class ItemViewHolder extends EditableViewHolder implements ItemTouchHelperViewHolder {

        ImageView imageViewTitle;
        ImageView imageViewBackground;
        TextView textViewTotalThemes;

        ImageView imageViewExpired;

        public ItemViewHolder(View itemView) {

            super(itemView);

            imageViewTitle = itemView.findViewById(R.id.image_view_title);
            imageViewBackground = itemView.findViewById(R.id.image_view_background);
            textViewTotalThemes = itemView.findViewById(R.id.textview_total_themes);

            layoutBackground = itemView.findViewById(R.id.layout_background);
            layoutForeground = itemView.findViewById(R.id.layout_foreground);

            imageViewExpired = itemView.findViewById(R.id.image_view_expired);
        }

        @Override
        public void onItemSelected() {
        }

        @Override
        public void onItemClear() {
            // Resets the row background to color 0, fully transparent, in onItemClear.
            itemView.setBackgroundColor(0);
        }
    }

    /**
     * Footer holder exposing the content layout of footer_more_themes.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        protected ConstraintLayout layoutContent;

        public FooterViewHolder(View itemView) {
            super(itemView);

            layoutContent = itemView.findViewById(R.id.layout_content);
        }
    }
}
