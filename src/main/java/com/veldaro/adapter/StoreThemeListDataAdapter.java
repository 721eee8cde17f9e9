/*
 * Builds RecyclerView rows for a ranked list of themes. Each row shows its parent pack's name, the
 * theme name, the pack's theme count and a rank that starts at one. Theme, pack and badge images
 * load through Glide at sizes that depend on whether the device is a tablet. A purchase button is
 * set from the billing manager's purchase state and a list of downloaded pack IDs. Row and
 * thumbnail taps go to the item click listener with the bound position, and button taps from
 * ItemViewHolder go to the purchase listener with the holder. Both listeners must be set before
 * the first tap, because the handlers call them with no null check.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldaro.component.HeaderRecyclerView;
import com.veldaro.component.InfiniteCarouselViewPager;
import com.veldaro.component.PurchaseItemViewHolder;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.listener.PurchaseButtonListener;
import com.veldaro.listener.StoreItemClickListener;
import com.veldaro.manager.BillingProvider;
import com.veldaro.object.FeatureItem;
import com.veldaro.object.ThemeChartItem;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class StoreThemeListDataAdapter extends HeaderRecyclerView<ThemeChartItem> {

    private ArrayList<FeatureItem> mHeaderItems;
    private StoreItemClickListener mThemeListListener;
    private PurchaseButtonListener mPurchaseButtonListener;
    private FragmentActivity mContext;
    /**
     * Holds the page last reported by HeaderViewHolder.onPageSelected and is read by
     * getCurrentFeatureSelectedPage. It stays 0 until a page change is reported.
     */
    private int mCurrentSelectedPage;
    /**
     * Downloaded pack IDs, read once in the constructor. Every bind checks this one list, and any
     * holder's updateDownloadedPackData replaces it for all rows bound after that.
     */
    private ArrayList<String> mDownloadedPackInappId;
    private BillingProvider mBillingProvider;
    /**
     * Passed to GlideApp.with, so image requests follow this fragment's lifecycle rather than the
     * activity's.
     */
    private Fragment mFragment;

    public void setThemeListListener(StoreItemClickListener listener) {
        mThemeListListener = listener;
    }

    public void setPurchaseButtonListener(PurchaseButtonListener listener) {
        mPurchaseButtonListener = listener;
    }

    public StoreThemeListDataAdapter(FragmentActivity context, List<ThemeChartItem> items, boolean withHeader, Fragment fragment) {
        super(items, withHeader, false);
        mContext = context;
        mDownloadedPackInappId = Helper.getDownloadedPackInappId(context);
        // The activity doubles as the billing source. The cast throws ClassCastException if it
        // does not implement BillingProvider.
        mBillingProvider = (BillingProvider) mContext;
        mFragment = fragment;
    }

    @Override
    protected RecyclerView.ViewHolder getHeaderView(LayoutInflater inflater, ViewGroup parent) {
        // No header holder is built here, so the HeaderViewHolder branch of onBindViewHolder has
        // nothing of this adapter's to bind.
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder getItemView(LayoutInflater inflater, ViewGroup parent) {
        // Inflating with the parent but attachToRoot false applies the row's layout params without
        // adding it, and RecyclerView attaches the view itself.
        View view = inflater.inflate(R.layout.list_store_themes, parent, false);
        return new ItemViewHolder(mContext,view);
    }

    @Override
    protected RecyclerView.ViewHolder getFooterView(LayoutInflater inflater, ViewGroup parent) {
        return null;
    }

    /**
     * Returns the carousel page stored through HeaderViewHolder, or 0 if none has been reported.
     */
    public int getCurrentFeatureSelectedPage() {
        return mCurrentSelectedPage;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only item rows get content. The header and footer branches are empty.
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;

            ThemeChartItem data = getItem(position);

            itemHolder.textViewTitle.setText(data.getParentPack().getPackName());
            itemHolder.textViewSubtitle.setText(data.getThemeName());
            String themesText = mContext.getString(R.string.text_store_themes);
            // The amount comes first, then a space and the localized resource text. For example,
            // an amount of 12 gives "12 " followed by that text.
            String totalThemeText = String.valueOf(data.getParentPack().getThemeAmount()) + " " + themesText;
            itemHolder.textViewTotalThemes.setText(totalThemeText);
            // Rank is position plus one, so the first row shows "1".
            itemHolder.textViewOrder.setText(String.valueOf(position + 1));

            // Both click listeners capture the position value from bind time. A tap reports that
            // index until the row is bound again.
            itemHolder.layoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mThemeListListener.onItemClick(position);
                }
            });
            itemHolder.imageViewThemeThumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mThemeListListener.onItemClick(position);
                }
            });

            // Purchase and download state are both looked up by the parent pack's in-app ID. The
            // holder uses both flags, the pack and the position to choose its button.
            boolean isPurchased = mBillingProvider.getBillingManager().isPackPurchased(data.getParentPack().getPackInappId());
            boolean isDownloaded = mDownloadedPackInappId.contains(data.getParentPack().getPackInappId());
            itemHolder.updatePurchaseButton(isPurchased, isDownloaded, data.getParentPack(), position, 14);

            // Tablets request smaller decodes: 400x270 for the theme and 64x64 for the pack icon,
            // against 650x438 and 192x192 on phones. All four loads skip the memory cache and keep
            // every variant on disk.
            if (Utils.isTablet(mContext)) {
                GlideApp.with(mFragment)
                        .load(data.getThemeThumbnailImageURL())
                        .format(DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .override(400, 270)
                        .centerCrop()
                        .into(itemHolder.imageViewThemeThumbnail);

                GlideApp.with(mFragment)
                        .load(data.getParentPack().getThumbnailPath())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .skipMemoryCache(true)
                        .override(64, 64)
                        .centerCrop()
                        .into(itemHolder.imageViewPackThumbnail);
            } else {
                // PREFER_RGB_565 asks for 2 bytes per pixel with no alpha. A 650x438 theme
                // thumbnail then takes 284,700 × 2 = 569,400 bytes instead of 1,138,800 at 4 bytes
                // per pixel.
                GlideApp.with(mFragment)
                        .load(data.getThemeThumbnailImageURL())
                        .format(DecodeFormat.PREFER_RGB_565)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(650, 438)
                        .skipMemoryCache(true)
                        .centerCrop()
                        .into(itemHolder.imageViewThemeThumbnail);

                GlideApp.with(mFragment)
                        .load(data.getParentPack().getThumbnailPath())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .override(192, 192)
                        .skipMemoryCache(true)
                        .centerCrop()
                        .into(itemHolder.imageViewPackThumbnail);
            }

            // The badge is shown when the pack has one, and cleared and hidden otherwise.
            if (data.getParentPack().getBadgeImagePath() != null) {
                // The badge uses AUTOMATIC disk caching, unlike the ALL strategy used for the
                // thumbnails above.
                GlideApp.with(mFragment)
                        .load(data.getParentPack().getBadgeImagePath())
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(true)
                        .centerCrop()
                        .into(itemHolder.imageViewBadge);
                itemHolder.imageViewBadge.setVisibility(View.VISIBLE);
            } else {
                // Holders are recycled, so clearing cancels any badge request from an earlier row.
                // Without this, that image could appear on a row that has no badge.
                GlideApp.with(mFragment).clear(itemHolder.imageViewBadge);
                itemHolder.imageViewBadge.setVisibility(View.GONE);
            }

        } else if (holder instanceof HeaderViewHolder) {

        } else if (holder instanceof FooterViewHolder) {
        }
    }

    /**
     * An inner class, so its overrides can read and replace the adapter's fields directly. The
     * view references are looked up once, when the holder is created. The button callbacks pass
     * this holder and the position on to mPurchaseButtonListener.
     */
    public class ItemViewHolder extends PurchaseItemViewHolder {

        protected ImageView imageViewThemeThumbnail;
        protected ImageView imageViewBadge;
        protected TextView textViewOrder;
        protected CircleImageView imageViewPackThumbnail;
        protected TextView textViewTitle;
        protected TextView textViewSubtitle;
        protected TextView textViewTotalThemes;
        protected LinearLayout layoutContent;

        public ItemViewHolder(Context context,View itemView) {
            super(context,itemView);

            imageViewThemeThumbnail = itemView.findViewById(R.id.imageview_theme);
            imageViewBadge = itemView.findViewById(R.id.imageview_badge);
            textViewOrder = itemView.findViewById(R.id.textview_order);
            imageViewPackThumbnail = itemView.findViewById(R.id.imageview_thumbnail);
            textViewTitle = itemView.findViewById(R.id.textview_title);
            textViewSubtitle = itemView.findViewById(R.id.textview_subtitle);
            textViewTotalThemes = itemView.findViewById(R.id.textview_total_theme);
            layoutContent = itemView.findViewById(R.id.layout_content);
        }

        @Override
        public void updateDownloadedPackData() {
            // Re-reads the downloaded IDs into the adapter-wide field. The new list takes effect
            // for every row at its next bind, not only this one.
            mDownloadedPackInappId = Helper.getDownloadedPackInappId(mContext);
        }

        @Override
        public void onButtonBrowseClick(int position) {
            mPurchaseButtonListener.onButtonBrowseClick(this,position);
        }

        @Override
        public void onButtonDownloadClick(int position) {
            mPurchaseButtonListener.onButtonDownloadClick(this,position);
        }

        @Override
        public void onButtonPurchaseClick(int position) {
            mPurchaseButtonListener.onButtonPurchaseClick(this,position);
        }

        @Override
        public void onButtonFreeClick(final int position) {
            mPurchaseButtonListener.onButtonFreeClick(this,position);
        }

        /**
         * Blank-button taps are ignored and are not forwarded to the listener.
         */
        @Override
        public void onButtonBlankClick(int position) {

        }
    }

    /**
     * Listens to an infinite carousel and keeps only the selected page. It ignores scroll progress
     * and state changes.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder implements InfiniteCarouselViewPager.OnInfiniteCarouselPageChangeListener {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void onPageSelected(int position) {
            // Stores the page so getCurrentFeatureSelectedPage can report it to callers.
            mCurrentSelectedPage = position;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }
}
