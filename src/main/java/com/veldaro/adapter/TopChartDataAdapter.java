/*
 * Shows the top charts as a vertical list of shelves, followed by a footer row that holds an
 * optional AdMob banner. Each shelf is a Map with a "display_name" string and an "items" list of
 * ThemeChartItem. Every shelf row hosts its own horizontal RecyclerView driven by a
 * TopChartPackDataAdapter, and all of them share one RecycledViewPool. The nested adapter is given
 * its shelf index, and taps come back through onItemClick(shelf, item), which opens
 * PackDetailFragment via the store's back-stack navigation. Each shelf's scroll position is saved
 * in positionList when its row is recycled and restored when it is bound again.
 */
package com.veldaro.adapter;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.component.HeaderRecyclerView;
import com.veldaro.fragment.PackDetailFragment;
import com.veldaro.helper.AdMobManager;
import com.veldaro.helper.Utils;
import com.veldaro.listener.PurchaseButtonListener;
import com.veldaro.listener.StoreItemClickListener;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.AdMobAdItem;
import com.veldaro.object.ThemeChartItem;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.StoreFragmentBackStackNavigation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopChartDataAdapter extends HeaderRecyclerView<Map> implements StoreItemClickListener {
    private List<Map> mTopChartSegmentItems;
    private FragmentActivity mContext;

    /**
     * One pool for all nested shelf lists, so pack item views that scroll out of one shelf can be
     * reused by another.
     */
    private RecyclerView.RecycledViewPool mViewPool;
    private String mParentActivity;

    private FooterViewHolder footerViewHolder;

    /**
     * Maps a shelf's position to the first visible item in its horizontal list; keys that were
     * never stored read back as 0.
     */
    private SparseIntArray  positionList = new SparseIntArray();

    private PurchaseButtonListener mPurchaseButtonListener;

    /**
     * Read when a shelf holder is constructed, so it must be set before the list creates rows.
     * Later calls do not reach nested adapters that already exist.
     */
    public void setPurchaseButtonListener(PurchaseButtonListener purchaseButtonListener) {
        this.mPurchaseButtonListener = purchaseButtonListener;
    }

    public TopChartDataAdapter(FragmentActivity context, List<Map> myFollowingShelves, String parentActivity) {
        super(myFollowingShelves, false, true);
        this.mContext = context;

        // Keeps this field non-null even when the list passed in is null.
        if(myFollowingShelves == null) {
            this.mTopChartSegmentItems = new ArrayList<>();
        } else {
            this.mTopChartSegmentItems = myFollowingShelves;
        }
        this.mViewPool = new RecyclerView.RecycledViewPool();
        this.mParentActivity = parentActivity;
    }

    @Override
    protected RecyclerView.ViewHolder getHeaderView(LayoutInflater layoutInflater, ViewGroup parent) {
        return null;
    }

    @Override
    protected RecyclerView.ViewHolder getItemView(LayoutInflater layoutInflater, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.list_shelf_items, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder getFooterView(LayoutInflater layoutInflater, ViewGroup parent) {
        View view = layoutInflater.inflate(R.layout.shelf_footer_ad, parent, false);
        return new FooterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int internalPosition) {
        if (viewHolder instanceof ItemViewHolder) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;

            // Each shelf map must carry a non-null "display_name" and an "items" value that is a
            // list of ThemeChartItem.
            Map map = getItem(internalPosition);
            String sectionTitle = map.get("display_name").toString();
            List<ThemeChartItem> items = (List<ThemeChartItem>)map.get("items");

            itemViewHolder.textviewTitle.setText(sectionTitle);
            itemViewHolder.buttonMore.setVisibility(View.GONE);
            itemViewHolder.layoutTitle.setVisibility(View.VISIBLE);

            itemViewHolder.itemListDataAdapter.setItemsList(items);
            // The section index lets the nested adapter report which shelf a tap came from, and
            // onItemClick(int, int) resolves it with the same getItem indexing.
            itemViewHolder.itemListDataAdapter.setSectionIndex(internalPosition);
            itemViewHolder.recyclerViewShelfItem.setTag(internalPosition);
            itemViewHolder.recyclerViewShelfItem.setRecycledViewPool(mViewPool);

            // Restore the shelf's last scroll position
            int scrollX = positionList.get(internalPosition, 0);
            // A stored -1 (no visible item when the shelf was recycled) skips the scroll, while a
            // shelf with no entry scrolls back to item 0. Example: leaving shelf 2 with item 5
            // first visible stores 5. Rebinding then aligns item 5 to the start with offset 0, so
            // any partial offset is lost.
            if (scrollX >= 0) {
                itemViewHolder.gridLayoutManager.scrollToPositionWithOffset(scrollX, 0);
            }
        } else if (viewHolder instanceof FooterViewHolder) {
            FooterViewHolder fViewHolder = (FooterViewHolder) viewHolder;

            AdMobAdItem adMobItem = StoreManager.getInstance(mContext).getTopChartAdMobDetail();
            // Without an available ad, both views are set GONE so the footer takes no space.
            if (adMobItem != null && adMobItem.isAdAvailable()) {
                fViewHolder.layoutAdmob.setVisibility(View.VISIBLE);
                fViewHolder.layoutBanner.setVisibility(View.VISIBLE);

                int width = Utils.dpToPixel(mContext, adMobItem.getAdSizeWidth());
                int height = Utils.dpToPixel(mContext, adMobItem.getAdSizeHeight());

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
                fViewHolder.layoutAdmob.setLayoutParams(layoutParams);

                AdMobManager.setupAdMob(mContext, fViewHolder.layoutAdmob, adMobItem);
            } else {
                fViewHolder.layoutAdmob.setVisibility(View.GONE);
                fViewHolder.layoutBanner.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Exact class match, so only shelf rows record a scroll position, never the footer.
        if (holder.getClass().equals(ItemViewHolder.class)) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // The holder's position at recycle time becomes the key that onBindViewHolder reads
            // back.
            int adapterPosition = itemViewHolder.getAdapterPosition();
            int position = itemViewHolder.gridLayoutManager.findFirstVisibleItemPosition();
            positionList.put(adapterPosition, position);
        }
        super.onViewRecycled(holder);
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        protected FrameLayout layoutBanner;
        protected LinearLayout layoutAdmob;

        public FooterViewHolder(View itemView) {
            super(itemView);

            this.layoutBanner = (FrameLayout) itemView.findViewById(R.id.layout_banner);
            this.layoutAdmob = (LinearLayout) itemView.findViewById(R.id.layout_admob);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        protected TextView textviewTitle;
        public RecyclerView recyclerViewShelfItem;
        protected Button buttonMore;
        protected RelativeLayout layoutTitle;

        /**
         * Created once per holder and reused for whichever shelf the holder is later bound to.
         */
        TopChartPackDataAdapter itemListDataAdapter;
        GridLayoutManager gridLayoutManager;

        public ItemViewHolder(View itemView) {
            super(itemView);

            this.textviewTitle =  itemView.findViewById(R.id.textviewTitle);
            this.recyclerViewShelfItem = itemView.findViewById(R.id.recyclerViewShelfItem);
            this.buttonMore = itemView.findViewById(R.id.buttonMore);
            this.layoutTitle = itemView.findViewById(R.id.layoutTitle);

            // Clicks inside the nested list are routed back to this adapter's onItemClick.
            itemListDataAdapter = new TopChartPackDataAdapter(mContext);
            itemListDataAdapter.setStoreItemClickListener(TopChartDataAdapter.this);
            itemListDataAdapter.setPurchaseButtonListener(mPurchaseButtonListener);
            recyclerViewShelfItem.setAdapter(itemListDataAdapter);
            recyclerViewShelfItem.setRecycledViewPool(mViewPool);

            // One span with horizontal orientation gives a single scrolling row. Vertical
            // scrolling is never claimed, leaving vertical drags to the outer list.
            gridLayoutManager = new GridLayoutManager(mContext, 1, GridLayoutManager.HORIZONTAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            recyclerViewShelfItem.setLayoutManager(gridLayoutManager);
        }
    }

    /**
     * Builds the arguments for PackDetailFragment and pushes it onto the store back stack with tab
     * index 1, inside layout_root_store_digital, under the given tag and title.
     */
    public void startPackDetailFragment(int packId, String title, String tag) {
        Bundle bundle = new Bundle();

        bundle.putString("parent", "ParentFeature");
        bundle.putString("name", title);
        bundle.putInt("packId", packId);
        bundle.putInt("parentTabPosition", 1);
        // Create new fragment
        PackDetailFragment newFragment = new PackDetailFragment();
        newFragment.setArguments(bundle);

        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(mContext, 1, tag, newFragment, R.id.layout_root_store_digital, title);
    }

    @Override
    public void onButtonCrownClick() {
    }

    @Override
    public void onItemClick(int position) {
    }

    @Override
    public void onItemClick(int shelfPosition, int itemPosition) {
        // shelfPosition is the section index set in onBindViewHolder, and itemPosition indexes
        // into that shelf's items list; an index outside the list throws.
        Map map = getItem(shelfPosition);
        String sectionTitle = map.get("display_name").toString();
        List<ThemeChartItem> items = (List<ThemeChartItem>)map.get("items");

        ThemeChartItem shelfItem = items.get(itemPosition);
        startPackDetailFragment(shelfItem.getPackId(), shelfItem.getThemeName(), "tag_pack_detail_top_chart");
    }

    public void scrollPackPosition(int themeId) {

    }
}
