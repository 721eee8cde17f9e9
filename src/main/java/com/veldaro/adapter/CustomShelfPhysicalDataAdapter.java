/*
 * Drives the physical-product store page: a RecyclerView adapter whose sections come from the
 * store manager's physical feature data. Each section is drawn as a titled row holding its own
 * nested RecyclerView, with an adapter, span count and orientation chosen by the section's type
 * string. The header row also carries an infinite banner carousel, which is rebuilt whenever the
 * observing service posts the physical banner completion event with a new list. The observer is
 * registered in the constructor and removed when the adapter detaches from its RecyclerView. Taps
 * inside any nested shelf come back to this adapter's onItemClick, which finds the section through
 * the tag set on that shelf during binding; More buttons and carousel taps open fragments, a
 * browser, an activity or a dialog.
 */
package com.veldaro.adapter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.component.HeaderRecyclerView;
import com.veldaro.component.InfiniteCarouselPagerAdapter;
import com.veldaro.component.InfiniteCarouselViewPager;
import com.veldaro.fragment.MorePhysicalProductFragment;
import com.veldaro.fragment.PackDetailPhysicalFragment;
import com.veldaro.fragment.StorePackListFragment;
import com.veldaro.helper.AdMobManager;
import com.veldaro.helper.Utils;
import com.veldaro.listener.RecyclerItemClickListener;
import com.veldaro.manager.StoreManager;
import com.veldaro.manager.VideoViewManager;
import com.veldaro.object.FeatureItem;
import com.veldaro.object.StoreFeatureItem;
import com.veldaro.object.StoreFeatureSection;
import com.veldaro.pastelapp.InAppPreviewDialog;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;
import com.veldaro.services.StoreFragmentBackStackNavigation;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Also serves as the item click listener for every nested shelf RecyclerView its holders create,
 * so taps from all sections funnel into one onItemClick.
 */
public class CustomShelfPhysicalDataAdapter extends HeaderRecyclerView<StoreFeatureSection> implements RecyclerItemClickListener.OnItemClickListener{
    /**
     * Kept in a field so that the same instance given to addObserver can be handed to
     * removeObserver on detach; a new anonymous observer would not match the registered one.
     */
    private Observer updataBannerCompleteObserver;

    /**
     * Doubles as context for the nested adapters and as the host for fragments and dialogs; the
     * observer and header binding cast it to AppCompatActivity, so it must be one.
     */
    private FragmentActivity mContext;
    /**
     * Banner items for the header carousel, replaced as a whole by the banner observer; the
     * constructor turns a null argument into an empty list.
     */
    private ArrayList<FeatureItem> mHeaderItems;
    /**
     * Carousel page to restore when the header is rebound, written by onPageSelected; 0 is treated
     * as not yet chosen, and header binding then swaps in the adapter's first page.
     */
    private int mCurrentSelectedPage;
    /**
     * Holds the constructor's from argument; the value activity_search selects the blank footer
     * and leaves More buttons without a listener.
     */
    private String mParentActivity;
    /**
     * Most recently bound header holder, so the banner observer can reach the live carousel; until
     * the header is first bound it is null and the observer only stores the new list.
     */
    private HeaderViewHolder headerViewHolder;

    public CustomShelfPhysicalDataAdapter(FragmentActivity context, ArrayList<FeatureItem> headerItems, int selectedFeaturePage, String from, String parent) {
        // The sections handed to the base class are the physical feature's see-first items, or
        // null when the store manager has no physical feature yet; the null check in getItemCount
        // is there for that case.
        super(StoreManager.getInstance(context).getPhysicalStoreFeature()==null ? null: StoreManager.getInstance(context).getPhysicalStoreFeature().getSeeFirstItems(), true, false);
        this.mContext = context;
        if (headerItems==null) {
            this.mHeaderItems = new ArrayList<>();
        } else {
            this.mHeaderItems = headerItems;
        }
        this.mCurrentSelectedPage = selectedFeaturePage;
        this.mParentActivity = from;

        // Runs when the banner fetch completes: it stores the new list first so a header bound
        // later picks it up, then, if a header has been bound, replaces its carousel adapter and
        // jumps without animation to the new adapter's first page. The page saved in
        // mCurrentSelectedPage is not used on this path.
        updataBannerCompleteObserver = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                // Unchecked cast: the event is expected to carry an ArrayList of FeatureItem as
                // its argument.
                mHeaderItems = (ArrayList<FeatureItem>) arg;
                if (headerViewHolder == null) {
                    return;
                }
                Log.d("deeplink", "new InfiniteCarouselPagerAdapter 3");
                InfiniteCarouselPagerAdapter pagerAdapter = new InfiniteCarouselPagerAdapter(mContext, ((AppCompatActivity)mContext).getSupportFragmentManager(), mHeaderItems, VideoViewManager.bannerProduct, "");
                headerViewHolder.infiniteCarouselViewPager.setPage(VideoViewManager.bannerProduct);
                headerViewHolder.infiniteCarouselViewPager.setAdapter(pagerAdapter);
                headerViewHolder.infiniteCarouselViewPager.getAdapter().notifyDataSetChanged();
                // The first page is taken from the newly built adapter, so the jump target follows
                // the new list rather than the old one.
                int firstPage = pagerAdapter.getFirstPage();
                headerViewHolder.infiniteCarouselViewPager.setCurrentItem(firstPage, false);
            }
        };
        // The event name must be exactly the same string used in removeObserver and by whatever
        // posts the banner result.
        ObservingService.defaultService().addObserver("OBSERVING_GET_FEATURE_BANNER_PHYSICAL_PRODUCT_COMPLETE", updataBannerCompleteObserver);
    }

    /**
     * Unregistering here stops a detached adapter from rebuilding a header it no longer shows;
     * registration happens only in the constructor, so reattaching the same adapter does not
     * observe again.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        ObservingService.defaultService().removeObserver("OBSERVING_GET_FEATURE_BANNER_PHYSICAL_PRODUCT_COMPLETE", updataBannerCompleteObserver);
    }

    @Override
    protected RecyclerView.ViewHolder getItemView(LayoutInflater inflater, ViewGroup parent) {
        // Regular section rows inflate list_shelf_items, which must contain every view
        // ItemViewHolder looks up, including the ad frame and ad container.
        return new ItemViewHolder(inflater.inflate(R.layout.list_shelf_items, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder getHeaderView(LayoutInflater inflater, ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(R.layout.shelf_physical_header, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder getFooterView(LayoutInflater inflater, ViewGroup parent) {
        // Search results get a blank footer; every other parent gets the footer layout that holds
        // the ad containers.
        if ("activity_search".equals(mParentActivity)) {
            return new FooterViewHolder(inflater.inflate(R.layout.shelf_footer_blank, parent, false));
        } else {
            return new FooterViewHolder(inflater.inflate(R.layout.shelf_footer_ad, parent, false));
        }
    }

    @Override
    public int getItemCount() {
        // Counts sections only, and yields zero when the base class holds no section list.
        return this.getData() != null ? this.getData().size() : 0;
    }

    @Override
    protected StoreFeatureSection getItem(int position) {
        // No bounds or null check: callers must pass a valid section index, such as the tag that
        // onItemClick reads back from a shelf.
        return this.getData().get(position);
    }

    /**
     * Returns the carousel page last recorded by onPageSelected, or the first page substituted
     * during header binding when nothing had been recorded.
     */
    public int getCurrentFeatureSelectedPage() {
        return this.mCurrentSelectedPage;
    }

    /**
     * Binds one of three holder kinds. Section rows and the header run the same kind of type
     * dispatch, where each type picks a nested adapter plus span count and orientation for a grid;
     * the header first refreshes its carousel. Footers are only logged.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof ItemViewHolder)
        {
            ItemViewHolder itemHolder = (ItemViewHolder)holder;

            String title = getItem(position).getTitle();
            ArrayList<StoreFeatureItem> items = getItem(position).getFeatureItems();
            itemHolder.textviewTitle.setText(title);

            // The type must be non-null because every branch calls equals on it; any value not
            // matched below reaches the square-pack fallback.
            String templateType = getItem(position).getType();

            // Visibility is reset on every bind because holders are recycled: a row last bound as
            // an advertisement would otherwise keep its title and shelf hidden and its ad frame
            // shown.
            itemHolder.buttonMore.setVisibility(View.VISIBLE);
            itemHolder.layoutTitle.setVisibility(View.VISIBLE);
            itemHolder.recyclerViewShelfItem.setVisibility(View.VISIBLE);
            // for admob
            itemHolder.layoutBanner.setVisibility(View.GONE);
            // Every branch below assigns both values, so the layout manager built after the chain
            // always receives a span count and an orientation.
            int defaultSpanCount;
            int defaultOrientaion;

            if (templateType.equals("theme_small_icon") ) {
                // change span to 4 for tablet
                defaultSpanCount = Utils.isTablet(mContext) && !Utils.is7InchTablet(mContext) ? 4:2;
                defaultOrientaion = GridLayoutManager.VERTICAL;
                FeatureThemeDataAdapter themeSmallIconAdapter = new FeatureThemeDataAdapter(this.mContext, items, "physicalProductPage", position, "");
                itemHolder.recyclerViewShelfItem.setAdapter(themeSmallIconAdapter);

            } else if (templateType.equals("theme_large") ) {
                // change span to 2 for tablet
                defaultSpanCount = Utils.isTablet(mContext) && !Utils.is7InchTablet(mContext) ? 2:1;
                defaultOrientaion = GridLayoutManager.VERTICAL;
                ThemeFullWidthDataAdapter themeFullWidthItemAdapter = new ThemeFullWidthDataAdapter(this.mContext, items, position, "");
                itemHolder.recyclerViewShelfItem.setAdapter(themeFullWidthItemAdapter);

            } else if (templateType.equals("theme_large_icon") ) {

                // Large-icon shelves hide More in regular rows, unlike small-icon and full-width
                // shelves.
                itemHolder.buttonMore.setVisibility(View.GONE);

                // change span to 4 for tablet
                defaultSpanCount = Utils.isTablet(mContext) && !Utils.is7InchTablet(mContext) ? 4:2;
                defaultOrientaion = GridLayoutManager.VERTICAL;
                ThemeLargeIconPackDataAdapter themeLargeIconPackDataAdapter = new ThemeLargeIconPackDataAdapter(this.mContext, items, position, "");
                itemHolder.recyclerViewShelfItem.setAdapter(themeLargeIconPackDataAdapter);

            } else if (templateType.equals("post_large") || templateType.equals("post_small") ) {
                defaultSpanCount = 1;
                defaultOrientaion = GridLayoutManager.HORIZONTAL;
                // Both post types share one horizontal single-row adapter, and the type string is
                // passed through to it.
                ThemePostDataAdapter themePostAdapter = new ThemePostDataAdapter(this.mContext, items, templateType);
                itemHolder.recyclerViewShelfItem.setAdapter(themePostAdapter);

            }  else if (templateType.equals("banner") ) {

                defaultSpanCount = Utils.isTablet(mContext) && !Utils.is7InchTablet(mContext) ? 2:1;
                defaultOrientaion = GridLayoutManager.VERTICAL;
                ThemeBannerDataAdapter themeBannerAdapter = new ThemeBannerDataAdapter(this.mContext, items);
                itemHolder.recyclerViewShelfItem.setAdapter(themeBannerAdapter);

            } else if (templateType.equals("circle") ) {

                defaultSpanCount = 1;
                defaultOrientaion = GridLayoutManager.HORIZONTAL;
                CirclePackDataAdapter circlePackAdapter = new CirclePackDataAdapter(this.mContext, items);
                itemHolder.recyclerViewShelfItem.setAdapter(circlePackAdapter);

            } else if (templateType.equals("advertisement")) {
                // Shows an ad slot in place of a shelf. Only the first item is read: its ad
                // detail's width and height in dp are converted to pixels to size the ad container
                // before AdMobManager fills it, so the section needs at least one item carrying ad
                // details or get(0) and the detail calls throw.
                itemHolder.layoutTitle.setVisibility(View.GONE);
                itemHolder.recyclerViewShelfItem.setVisibility(View.GONE);
                itemHolder.layoutBanner.setVisibility(View.VISIBLE);
                defaultSpanCount = 1;
                defaultOrientaion = GridLayoutManager.VERTICAL;

                StoreFeatureItem banner_item = items.get(0);
                int adSizeWidth = Utils.dpToPixel(mContext, banner_item.getAdmobAdDetail().getAdSizeWidth());
                int adSizeHeight = Utils.dpToPixel(mContext, banner_item.getAdmobAdDetail().getAdSizeHeight());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(adSizeWidth, adSizeHeight);
                itemHolder.layoutAdmob.setLayoutParams(params);
                AdMobManager.setupAdMob(mContext, itemHolder.layoutAdmob, banner_item.getAdmobAdDetail());
            }  else {

                defaultSpanCount = 1;
                defaultOrientaion = GridLayoutManager.HORIZONTAL;
                // Square-pack rows hide More, in the same way as large-icon rows.
                itemHolder.buttonMore.setVisibility(View.GONE);
                SquarePackDataAdapter squarePackAdapter = new SquarePackDataAdapter(this.mContext, items);
                itemHolder.recyclerViewShelfItem.setAdapter(squarePackAdapter);

            }

            // When the parent is search, this method attaches no More listener.
            if (!"activity_search".equals(mParentActivity)) {
                // The listener captures the position passed to this bind call, so the section it
                // opens is the one at that index when the row was last bound.
                itemHolder.buttonMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The section is looked up by the same index in the store manager's
                        // physical feature item list; the fragment is given that index and the
                        // section's item count, and the section title becomes the title passed to
                        // the navigation helper.
                        StoreFeatureSection sectionItem = StoreManager.getInstance(mContext).getPhysicalStoreFeature().getItems().get(position);
                        String title = sectionItem.getTitle();
                        // bundle passed to morephysicalproduct
                        final Bundle bundle = new Bundle();
                        bundle.putInt("section", position); //position in the category
                        bundle.putInt("sectionItemCount", sectionItem.getFeatureItems().size()); //number of items for displaying
                        final MorePhysicalProductFragment fragment = new MorePhysicalProductFragment();
                        fragment.setArguments(bundle);
                        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(mContext, 2, "TAG_FRAGMENT_MORE_PHYSICAL", fragment, R.id.layout_root_store_physical, title);
                    }
                });
            }

            // onItemClick reads this tag back to learn which section a tapped nested item belongs
            // to, so it must be set on every bind as recycled rows change sections.
            itemHolder.recyclerViewShelfItem.setTag(position);
            // A fresh layout manager on each bind; canScrollVertically returns false so vertical
            // drags are left to the outer list, while horizontal rows can still scroll sideways.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, defaultSpanCount, defaultOrientaion, false){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            itemHolder.recyclerViewShelfItem.setLayoutManager(gridLayoutManager);

        } else if (holder instanceof HeaderViewHolder) {
            // Remembered so the banner observer can update the carousel that is currently bound.
            headerViewHolder = (HeaderViewHolder)holder;

            if (headerViewHolder.infiniteCarouselViewPager != null) {
                // Only a non-empty banner list replaces the carousel adapter; with an empty list,
                // the adapter built in the holder's constructor stays in place.
                if (mHeaderItems.size() > 0) {
                    Log.d("deeplink", "new InfiniteCarouselPagerAdapter 2");
                    InfiniteCarouselPagerAdapter pagerAdapter = new InfiniteCarouselPagerAdapter(mContext, ((AppCompatActivity)mContext).getSupportFragmentManager(), mHeaderItems, VideoViewManager.bannerProduct, "");

                    headerViewHolder.infiniteCarouselViewPager.setPage(VideoViewManager.bannerProduct);
                    headerViewHolder.infiniteCarouselViewPager.setAdapter(pagerAdapter);
                    // The adapter is also set as page transformer, so it is applied to each page
                    // while the carousel is swiped; the holder keeps a reference to it.
                    headerViewHolder.infiniteCarouselViewPager.setPageTransformer(false, pagerAdapter);

                    headerViewHolder.pagerAdapter = pagerAdapter;
                    headerViewHolder.pagerAdapter.notifyDataSetChanged();
                    int firstPage = pagerAdapter.getFirstPage();
                    // A stored 0 is always replaced by getFirstPage, so the first bind starts on
                    // the adapter's first page, and later binds return to the page recorded by
                    // onPageSelected.
                    if (mCurrentSelectedPage == 0) {
                        mCurrentSelectedPage = firstPage;
                    }
                    // Jumps without animation, so rebinding does not visibly scroll the carousel.
                    headerViewHolder.infiniteCarouselViewPager.setCurrentItem(mCurrentSelectedPage, false);
                }
            }


            // The header also renders one section shelf with the same kind of dispatch as regular
            // rows, except that post shelves hide More here, large-icon shelves keep it, and there
            // is no advertisement branch.
            String title = getItem(position).getTitle();
            ArrayList<StoreFeatureItem> items = getItem(position).getFeatureItems();
            headerViewHolder.textviewTitle.setText(title);

            String templateType = getItem(position).getType();

            // Only More and the title are reset here; the header has no ad frame, and its shelf is
            // never hidden by this method.
            headerViewHolder.buttonMore.setVisibility(View.VISIBLE);
            headerViewHolder.layoutTitle.setVisibility(View.VISIBLE);
            int defaultSpanCount;
            int defaultOrientaion;
            if (templateType.equals("theme_small_icon") ) {
                // change span to 4 for tablet
                defaultSpanCount = Utils.isTablet(mContext) && !Utils.is7InchTablet(mContext) ? 4:2;
                defaultOrientaion = GridLayoutManager.VERTICAL;
                FeatureThemeDataAdapter featureThemeDataAdapter = new FeatureThemeDataAdapter(this.mContext, items, "physicalProductPage", position, "");
                headerViewHolder.recyclerViewShelfItem.setAdapter(featureThemeDataAdapter);
            } else if (templateType.equals("theme_large") ) {
                // change span to 2 for tablet
                defaultSpanCount = Utils.isTablet(mContext) && !Utils.is7InchTablet(mContext) ? 2:1;
                defaultOrientaion = GridLayoutManager.VERTICAL;
                ThemeFullWidthDataAdapter themeFullWidthItemAdapter = new ThemeFullWidthDataAdapter(this.mContext, items, position, "");
                headerViewHolder.recyclerViewShelfItem.setAdapter(themeFullWidthItemAdapter);
            } else if (templateType.equals("theme_large_icon") ) {
                // change span to 4 for tablet
                defaultSpanCount = Utils.isTablet(mContext) && !Utils.is7InchTablet(mContext) ? 4:2;
                defaultOrientaion = GridLayoutManager.VERTICAL;
                ThemeLargeIconPackDataAdapter largeIconItemAdapter = new ThemeLargeIconPackDataAdapter(this.mContext, items, position, "");
                headerViewHolder.recyclerViewShelfItem.setAdapter(largeIconItemAdapter);
            } else if (templateType.equals("post_large") || templateType.equals("post_small") ) {
                defaultSpanCount = 1;
                defaultOrientaion = GridLayoutManager.HORIZONTAL;
                headerViewHolder.buttonMore.setVisibility(View.GONE);
                ThemePostDataAdapter themePostAdapter = new ThemePostDataAdapter(this.mContext, items,templateType);
                headerViewHolder.recyclerViewShelfItem.setAdapter(themePostAdapter);
            } else if (templateType.equals("banner") ) {
                defaultSpanCount = Utils.isTablet(mContext) && !Utils.is7InchTablet(mContext) ? 2:1;
                defaultOrientaion = GridLayoutManager.VERTICAL;
                ThemeBannerDataAdapter themeBannerAdapter = new ThemeBannerDataAdapter(this.mContext, items);
                headerViewHolder.recyclerViewShelfItem.setAdapter(themeBannerAdapter);
            } else if (templateType.equals("circle") ) {
                defaultSpanCount = 1;
                defaultOrientaion = GridLayoutManager.HORIZONTAL;
                CirclePackDataAdapter circlePackAdapter = new CirclePackDataAdapter(this.mContext, items);
                headerViewHolder.recyclerViewShelfItem.setAdapter(circlePackAdapter);
            } else {
                defaultSpanCount = 1;
                defaultOrientaion = GridLayoutManager.HORIZONTAL;
                SquarePackDataAdapter squarePackAdapter = new SquarePackDataAdapter(this.mContext, items);
                headerViewHolder.recyclerViewShelfItem.setAdapter(squarePackAdapter);
                headerViewHolder.buttonMore.setVisibility(View.GONE);
            }

            if (!"activity_search".equals(mParentActivity)) {
                headerViewHolder.buttonMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Same lookup as in regular rows: the section is fetched by the captured
                        // index from the store manager's physical feature item list.
                        StoreFeatureSection sectionItem = StoreManager.getInstance(mContext).getPhysicalStoreFeature().getItems().get(position);
                        String title = sectionItem.getTitle();
                        int selectedPosition = position;
                        // bundle passed to morephysicalproduct
                        final Bundle bundle = new Bundle();
                        bundle.putInt("section", selectedPosition); //position in the category
                        bundle.putInt("sectionItemCount", sectionItem.getFeatureItems().size()); //number of items for displaying
                        final MorePhysicalProductFragment fragment = new MorePhysicalProductFragment();
                        fragment.setArguments(bundle);
                        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(mContext, 2, "TAG_FRAGMENT_MORE_PHYSICAL", fragment, R.id.layout_root_store_physical, title);
                    }
                });
            }

            // Same tag rule as regular rows, so taps on the header's shelf reach onItemClick with
            // this section index.
            headerViewHolder.recyclerViewShelfItem.setTag(position);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, defaultSpanCount, defaultOrientaion, false){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            headerViewHolder.recyclerViewShelfItem.setLayoutManager(gridLayoutManager);

        } else if (holder instanceof FooterViewHolder) {
            // Footer binding only logs; its holder's ad containers are left as inflated.
            Log.d("footer item", "shelf footer");
        }
    }

    /**
     * Opens a pack list fragment for a list of product ids with ParentFeature as parent; the
     * banner URL key is written only when a URL is given, so the fragment finds the key absent
     * rather than holding null.
     */
    public void startEventPackListFragment(String subEventProductIdList, String featuredBannerUrl, String from, String fragmentName){
        final Bundle bundle = new Bundle();
        bundle.putString("parent", "ParentFeature");
        bundle.putString("packIdList", subEventProductIdList);
        if (featuredBannerUrl != null) {
            bundle.putString("featureBannerUrl", featuredBannerUrl);
        }
        bundle.putInt("ParentTabPosition", 0);

        final StorePackListFragment fragment = new StorePackListFragment();
        fragment.setArguments(bundle);

        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(mContext, 0, fragmentName, fragment, R.id.layout_root_store_physical, from);
    }

    /**
     * Opens the physical pack detail fragment; from is written as the name in the bundle and is
     * also the title passed to the navigation helper. Carousel product links and shelf pack links
     * both come here, under different fragment tags.
     */
    public void startPackDetailFragment(int packId, String from, String fragmentName){
        final Bundle bundle = new Bundle();
        bundle.putString("parent", "ParentFeature");
        bundle.putString("name", from);
        bundle.putInt("packId", packId);
        bundle.putInt("parentTabPosition", 2);

        final PackDetailPhysicalFragment fragment = new PackDetailPhysicalFragment();
        fragment.setArguments(bundle);
        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(mContext, 2, fragmentName, fragment, R.id.layout_root_store_physical, from);
    }

    /**
     * Looks up a regular row's views once per holder; the ad frame starts hidden and is shown only
     * for advertisement sections during binding.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder{
        protected TextView textviewTitle;
        protected RecyclerView recyclerViewShelfItem;
        protected Button buttonMore;
        protected RelativeLayout layoutTitle;
        protected FrameLayout layoutBanner;
        protected LinearLayout layoutAdmob;

        public ItemViewHolder(View view) {
            super(view);

            textviewTitle           = (TextView)view.findViewById(R.id.textviewTitle);
            recyclerViewShelfItem   = (RecyclerView)view.findViewById(R.id.recyclerViewShelfItem);
            buttonMore              = (Button)view.findViewById(R.id.buttonMore);
            layoutTitle             = (RelativeLayout)view.findViewById(R.id.layoutTitle);
            layoutBanner            = (FrameLayout)view.findViewById(R.id.layout_banner);
            layoutAdmob             = (LinearLayout)view.findViewById(R.id.layout_admob);

            layoutBanner.setVisibility(View.GONE);

            // Added once in the constructor rather than on every bind, because
            // addOnItemTouchListener accumulates listeners and would fire onItemClick several
            // times for one tap.
            recyclerViewShelfItem.addOnItemTouchListener(new RecyclerItemClickListener(mContext, recyclerViewShelfItem, CustomShelfPhysicalDataAdapter.this));

        }
    }

    /**
     * Header row holding the banner carousel and one section shelf; it listens for carousel page
     * changes so that rebinding can return to the page last shown.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder implements InfiniteCarouselViewPager.OnInfiniteCarouselPageChangeListener{
        protected ConstraintLayout viewHeader;
        protected InfiniteCarouselViewPager infiniteCarouselViewPager;
        protected TextView textviewTitle;
        protected RecyclerView recyclerViewShelfItem;
        protected Button buttonMore;

        protected RelativeLayout layoutTitle;
        protected InfiniteCarouselPagerAdapter pagerAdapter;

        public HeaderViewHolder(View view) {
            super(view);

            viewHeader              = (ConstraintLayout) view.findViewById(R.id.layoutHeaderPhysical);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );

            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;

            // These lookups run inside viewHeader, so the layoutHeaderPhysical view must contain
            // all of them.
            infiniteCarouselViewPager   = (InfiniteCarouselViewPager)viewHeader.findViewById(R.id.viewPagerFeaturePhysical);
            textviewTitle           = (TextView)viewHeader.findViewById(R.id.textviewTitlePhysical);
            recyclerViewShelfItem   = (RecyclerView)viewHeader.findViewById(R.id.recyclerViewShelfItemPhysical);
            buttonMore              = (Button)viewHeader.findViewById(R.id.buttonMorePhysical);
            layoutTitle             = (RelativeLayout)viewHeader.findViewById(R.id.layoutTitlePhysical);

            // Page selections update mCurrentSelectedPage through onPageSelected below.
            infiniteCarouselViewPager.setOnPageSelectedListener(this);
            Log.d("deeplink", "new InfiniteCarouselPagerAdapter 1");
            // An initial carousel is built from the header list as it stands when the holder is
            // created, possibly empty; header binding and the banner observer later replace it.
            InfiniteCarouselPagerAdapter pagerAdapter = new InfiniteCarouselPagerAdapter(mContext, mContext.getSupportFragmentManager(), mHeaderItems, VideoViewManager.bannerProduct, "");
            infiniteCarouselViewPager.setPage(VideoViewManager.bannerProduct);
            infiniteCarouselViewPager.setAdapter(pagerAdapter);

            infiniteCarouselViewPager.setPageTransformer(false, pagerAdapter);
            int firstPage = pagerAdapter.getFirstPage();
            infiniteCarouselViewPager.setCurrentItem(firstPage);

            // Keeps one page on each side of the current page alive and places pages edge to edge.
            infiniteCarouselViewPager.setOffscreenPageLimit(1);
            infiniteCarouselViewPager.setPageMargin(0);

            // The position received is used directly as an index into mHeaderItems. Link URLs are
            // split at colons; the first part picks the action. For example, product:123 opens
            // pack detail for id 123 titled with the store toolbar string, storetab:2 starts
            // StoreActivity with Storeindex set to the string 2, subscription shows the preview
            // dialog, and any other prefix does nothing.
            infiniteCarouselViewPager.setOnItemClickListener(new InfiniteCarouselViewPager.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                    FeatureItem featureItem = mHeaderItems.get(position);
                    String url = featureItem.getLinkURL();

                    String[] linkURL = url.split(":");
                    String linkPosition = linkURL[0];
                    if (linkPosition.equals("pack") || linkPosition.equals("product")) {
                        // For pack and product links the part after the first colon must be a
                        // plain integer, or Integer.valueOf throws; a link with no colon leaves no
                        // second part and the array index throws.
                        String productId = linkURL[1];
                        String title = mContext.getString(R.string.toolbar_store_title);
                        int packId = Integer.valueOf(productId);
                        startPackDetailFragment(packId, title, "tag_pack_detail_features");

                    } else if (linkPosition.equals("https") || linkPosition.equals("http")) {
                        // The full URL is parsed here, not the split parts, so the scheme and
                        // everything after its colon are kept intact.
                        Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( featureItem.getLinkURL() ) );
                        mContext.startActivity( browse );
                    } else if (linkPosition.equals("subscription")) {
                        presentInAppPreviewDialog();
                    } else if (linkPosition.equals("storetab")) {
                        // The store index is passed on as a string, not parsed into a number.
                        String storeIndex = linkURL[1];
                        Intent storeActivity = new Intent(mContext, StoreActivity.class);
                        storeActivity.putExtra("Storeindex", storeIndex);
                        mContext.startActivity(storeActivity);
                    }

                }
            });

            recyclerViewShelfItem.addOnItemTouchListener(new RecyclerItemClickListener(mContext, recyclerViewShelfItem, CustomShelfPhysicalDataAdapter.this));
        }

        /**
         * Records the page so header binding restores it instead of jumping back to the first
         * page.
         */
        @Override
        public void onPageSelected(int position) {
            mCurrentSelectedPage = position;
        }

        /**
         * Scroll state and offsets are not needed; only the selected page is tracked.
         */
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    }

    /**
     * Holds the footer's ad containers; footer binding leaves them as inflated.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder{
        protected FrameLayout layoutBanner;
        protected LinearLayout layoutAdmob;

        public FooterViewHolder(View view) {
            super(view);

            layoutBanner            = (FrameLayout)view.findViewById(R.id.layout_banner);
            layoutAdmob             = (LinearLayout)view.findViewById(R.id.layout_admob);
        }
    }

    /**
     * Resolves a tapped nested item: the parent's tag gives the section index, and position
     * indexes that section's feature items. The URL is tested with contains, so pack or product
     * may appear anywhere in it, and that test runs before the event test.
     */
    @Override
    public void onItemClick(RecyclerView parent, View view, int position) {

        // the section position is stored as the tag of the shelf's recycler view
        Integer sectionPosition = (Integer)parent.getTag();
        StoreFeatureSection sectionItem = getItem(sectionPosition);
        String type = sectionItem.getType();

        StoreFeatureItem featureItem = this.getItem(sectionPosition).getFeatureItems().get(position);
        String title = featureItem.getTitle();
        String url = featureItem.getUrl();

        String templateType = featureItem.getType();
        String bannerUrl = featureItem.getBannerImageUrl();
        if (url.contains("pack") || url.contains("product")) {
            // The text after the first colon is parsed as the pack id, so the URL needs a colon
            // and an integer there, or the index or Integer.valueOf throws.
            String[] linkURL = url.split(":");
            String packId = linkURL[1];
            // A missing item title falls back to the section title, then to the product detail
            // toolbar string. For example, pack:45 tapped as an untitled item in a section titled
            // Sale opens detail for 45 titled Sale.
            if (title == null) {
                if (sectionItem.getTitle() != null) {
                    title = sectionItem.getTitle();
                } else {
                    title = mContext.getString(R.string.toolbar_product_detail_title);
                }
            }
            startPackDetailFragment(Integer.valueOf(packId), title, "tag_pack_detail_physical");

        } else if (url.contains("event")) {
            String[] linkURL = url.split(":");
            String featureId = linkURL[1];
            title = mContext.getString(R.string.toolbar_featured_title);
        }
    }

    @Override
    public void onLongItemClick(View view, int position) {

    }

    public void startDetailActivity(String urlStr, int postType) {
    }

    /**
     * Shows the in-app preview dialog through the support fragment manager under the InappPreview
     * tag; subscription carousel links open it.
     */
    public void presentInAppPreviewDialog() {
        InAppPreviewDialog inAppPreviewDialog = new InAppPreviewDialog();
        inAppPreviewDialog.show(mContext.getSupportFragmentManager(), "InappPreview");
    }
}
