/*
 * Drives the store's feature page as a RecyclerView of shelves: a header row that holds a banner
 * carousel plus one shelf, body rows with one shelf each, and a footer that is either an ad slot
 * or blank. Shelf sections come from StoreManager's store features when the adapter is built. Each
 * shelf's type then picks the inner adapter, span count and orientation in onBindViewHolder.
 * Carousel banners arrive later through an ObservingService notification that swaps mHeaderItems
 * and rebuilds the carousel, so the observer registered in the constructor has to be removed in
 * onDetachedFromRecyclerView. Taps on shelf items, More buttons and carousel pages hide the
 * carousel and, when they navigate, push a pack detail or pack list fragment through
 * StoreFragmentBackStackNavigation into the same store container.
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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.veldaro.component.HeaderRecyclerView;
import com.veldaro.component.InfiniteCarouselPagerAdapter;
import com.veldaro.component.InfiniteCarouselViewPager;
import com.veldaro.fragment.PackDetailFragment;
import com.veldaro.fragment.StorePackListFragment;
import com.veldaro.helper.AdMobManager;
import com.veldaro.helper.Utils;
import com.veldaro.listener.RecyclerItemClickListener;
import com.veldaro.manager.StoreManager;
import com.veldaro.manager.VideoViewManager;
import com.veldaro.object.FeatureItem;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.object.StoreFeatureItem;
import com.veldaro.object.StoreFeatureSection;
import com.veldaro.pastelapp.InAppPreviewDialog;
import com.veldaro.pastelapp.StoreActivity;
import com.veldaro.pastelkeyboard.MorePackFragment;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;
import com.veldaro.services.StoreFragmentBackStackNavigation;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Taps in every inner shelf list end up in onItemClick, because each view holder registers this
 * adapter as its RecyclerItemClickListener callback. The inner list's tag, set during binding,
 * tells onItemClick which section was tapped.
 */
public class CustomShelfDataAdapter   extends  HeaderRecyclerView<StoreFeatureSection> implements RecyclerItemClickListener.OnItemClickListener{
    /**
     * Banner-complete callback, kept in a field so that the very same instance can be unregistered
     * when the adapter is detached.
     */
    private Observer observer;
    /**
     * Hosting activity, used for fragment managers, string lookups, starting activities and screen
     * metrics. The carousel code casts it to AppCompatActivity, so it has to be one.
     */
    private FragmentActivity mContext;
    /**
     * Caller key. The value "activity_search" selects the blank footer and leaves the More buttons
     * without a click listener from this adapter.
     */
    private String mParentActivity;
    /**
     * Carousel page to restore when the header is bound. It starts with the caller's value and is
     * overwritten on each page selection. A value of 0 is treated as unset, so the adapter's first
     * page is used instead.
     */
    private int mCurrentSelectedPage;
    /**
     * Banner entries shown in the carousel and used to resolve carousel taps by position. The
     * constructor turns a null argument into an empty list, and the banner observer replaces the
     * list.
     */
    private ArrayList<FeatureItem> mHeaderItems;

    /**
     * Most recently bound header holder. It is null until the header row is bound, which is why
     * the observer and every click path check it before use.
     */
    private HeaderViewHolder headerViewHolder;
    /**
     * Page key handed to the theme and carousel adapters. It is the same VideoViewManager value
     * used when the settled carousel page is saved.
     */
    private  final static String videoPage= VideoViewManager.mainPageTheme;
    /**
     * Registers the banner observer during construction. Each new adapter therefore adds one
     * registration, and only onDetachedFromRecyclerView removes it.
     */
    public CustomShelfDataAdapter(FragmentActivity context, ArrayList<FeatureItem> headerItems, int currentFeatureSelectedPage,
                                  String key, String mParentPage)
    {
        // The section list is looked up null-safely. If StoreManager or its store features are
        // missing, null is passed on and getItemCount reports 0 rows.
        super ((StoreManager.getInstance(context) != null) && (StoreManager.getInstance(context).getStoreFeatures()!= null)? StoreManager.getInstance(context).getStoreFeatures().getSeeFirstItems(): null, true,false);
        mContext = context;
        // A null banner list becomes an empty one, so header binding can test its size without a
        // null check.
        if (headerItems == null) {
            mHeaderItems = new ArrayList<> ();
        } else {
            mHeaderItems = headerItems;
        }
        mCurrentSelectedPage = currentFeatureSelectedPage;
        mParentActivity = key;
        // When the banner fetch completes, the carousel adapter is rebuilt from the new list. arg
        // must be an ArrayList<FeatureItem>. mHeaderItems is replaced, so later carousel clicks
        // index the new list. If the header row is not yet bound, only mHeaderItems is updated,
        // because headerViewHolder is only assigned in onBindViewHolder.
        observer = new Observer() {
            @Override
            public void update(Observable o, Object arg) {
                mHeaderItems = (ArrayList<FeatureItem>)arg;
                if (headerViewHolder == null) {
                    return;
                }
                // Unlike the header bind, this rebuild sets no page transformer and jumps to the
                // new adapter's first page without animation, rather than to mCurrentSelectedPage.
                // The cast requires mContext to be an AppCompatActivity.
                InfiniteCarouselPagerAdapter pageAdapter = new InfiniteCarouselPagerAdapter(mContext, ((AppCompatActivity)mContext).getSupportFragmentManager(), mHeaderItems, VideoViewManager.bannerTheme, videoPage);

                headerViewHolder.infiniteCarouselViewPager.setPage(VideoViewManager.bannerTheme);
                headerViewHolder.infiniteCarouselViewPager.setAdapter( pageAdapter );
                headerViewHolder.infiniteCarouselViewPager.getAdapter().notifyDataSetChanged();
                int firstPage = pageAdapter.getFirstPage();
                headerViewHolder.infiniteCarouselViewPager.setCurrentItem(pageAdapter.getFirstPage(), false);
            }
        };
        // The same key string is passed to removeObserver in onDetachedFromRecyclerView, which
        // pairs the two calls.
        ObservingService.defaultService().addObserver("OBSERVING_GET_FEATURE_BANNER_COMPLETE", observer);

    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        ObservingService.defaultService().removeObserver("OBSERVING_GET_FEATURE_BANNER_COMPLETE", observer);
    }

    @Override
    protected RecyclerView.ViewHolder getItemView(LayoutInflater inflater, ViewGroup parent) {
        return new ItemViewHolder(inflater.inflate(R.layout.list_shelf_items, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder getHeaderView(LayoutInflater inflater, ViewGroup parent) {
        return new HeaderViewHolder(inflater.inflate(R.layout.shelf_header, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder getFooterView(LayoutInflater inflater, ViewGroup parent) {
        if ("activity_search".equals(mParentActivity)) {

            return new FooterViewHolder(inflater.inflate(R.layout.shelf_footer_blank, parent, false));
        } else {
            return new FooterViewHolder(inflater.inflate(R.layout.shelf_footer_ad, parent, false));
        }
    }

    @Override
    public int getItemCount() {
        return  (getData() != null ? getData().size() : 0);
    }

    @Override
    protected StoreFeatureSection getItem(int position) {
        return getData().get(position);
    }

    /**
     * Exposes the carousel page last selected, in the same form the constructor accepts as
     * currentFeatureSelectedPage.
     */
    public int getCurrentFeatureSelectedPage() {
        return mCurrentSelectedPage;
    }
    /**
     * Opens a pack's detail page in the store root container at navigation position 1. The tag
     * lets the back-stack helper label the entry. Called for shelf items whose URL contains "pack"
     * and for carousel banners whose link starts with pack.
     */
    public void startPackDetailFragment(int packId, String title, String tag) {
        int position=1;
        Bundle args = new Bundle();
        args.putString("parent", "ParentFeature");
        args.putString("name", title);
        args.putInt("packId",  packId);
        args.putInt("parentTabPosition", 1);
        PackDetailFragment fragment = new PackDetailFragment();
        fragment.setArguments(args);
        int containerId = R.id.layout_root_store_digital;
        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(mContext, position, tag, fragment, containerId, title) ;
    }
    public void startDetailActivity(String apiURL, int titleId) {
    }
    /**
     * Opens a pack list for an event. packId here is the raw comma-separated id string, for
     * example "3,5", stored as packIdList for the fragment. The banner key is added only when an
     * image URL is given.
     */
    public void startEventPackListFragment(String packId, String bannerImageUrl, String title, String tag) {
        int position = 1;
        Bundle bundle = new Bundle();
        bundle.putString("parent", "ParentFeature");
        bundle.putString("packIdList", packId);
        if (bannerImageUrl != null) {
            bundle.putString("featureBannerUrl", bannerImageUrl);
        }
        bundle.putInt("ParentTabPosition", 1);
        StorePackListFragment fragment = new StorePackListFragment();
        fragment.setArguments(bundle);
        int containerId = R.id.layout_root_store_digital;
        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(mContext, position, tag, fragment, containerId, title) ;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final String title = getItem(position).getTitle();
            final ArrayList<StoreFeatureItem> featureItems = getItem(position).getFeatureItems();
            itemViewHolder.textviewTitle.setText(title);
            String type = getItem(position).getType();

            // Visibilities are reset first because holders are recycled. A holder last used for an
            // advertisement row would otherwise keep its title and inner list hidden.
            itemViewHolder.buttonMore.setVisibility(View.VISIBLE);
            itemViewHolder.layoutTitle.setVisibility(View.VISIBLE);
            itemViewHolder.recyclerViewShelfItem.setVisibility(View.VISIBLE);
            itemViewHolder.layoutBanner.setVisibility(View.GONE);

            // Each type sets the span count, inner adapter and orientation. HORIZONTAL remains for
            // post, circle and unknown types, giving a sideways strip, while grid types switch to
            // VERTICAL. Tablets that are not 7-inch get wider grids, for example theme_small_icon
            // goes from 2 to 4 columns.
            int numberOfColumns;
            int orientation = GridLayoutManager.HORIZONTAL;
            if (type.equals("theme_small_icon")) {
                numberOfColumns = 2;
                if (Utils.isTablet(mContext)) {
                    if (!Utils.is7InchTablet(mContext)) {
                        numberOfColumns = 4;
                    }
                }
                FeatureThemeDataAdapter featureThemeDataAdapter = new FeatureThemeDataAdapter(mContext, featureItems, "packKeyboardPage", position, videoPage);
                itemViewHolder.recyclerViewShelfItem.setAdapter(featureThemeDataAdapter);
                orientation = GridLayoutManager.VERTICAL;
            } else if (type.equals("theme_large")) {
                numberOfColumns = 1;
                if (Utils.isTablet(mContext)) {
                    if (!Utils.is7InchTablet(mContext)) {
                        numberOfColumns = 2;
                    }
                }
                ThemeFullWidthDataAdapter themeFullWidthDataAdapter = new ThemeFullWidthDataAdapter(mContext, featureItems, position, videoPage);
                itemViewHolder.recyclerViewShelfItem.setAdapter( themeFullWidthDataAdapter );
                orientation = GridLayoutManager.VERTICAL;
            } else if (type.equals("theme_large_icon")) {
                itemViewHolder.buttonMore.setVisibility(View.VISIBLE);
                numberOfColumns = 2;
                if (Utils.isTablet(mContext) && !Utils.is7InchTablet(mContext)) {
                    numberOfColumns = 4;

                }
                ThemeLargeIconPackDataAdapter themeLargeIconPackDataAdapter = new ThemeLargeIconPackDataAdapter(mContext, featureItems, position, videoPage);
                itemViewHolder.recyclerViewShelfItem.setAdapter(themeLargeIconPackDataAdapter);
                orientation = GridLayoutManager.VERTICAL;
            } else if ( type.equals("post_large") || type.equals("post_small")) {
                itemViewHolder.buttonMore.setVisibility(View.VISIBLE);
                numberOfColumns = 1;
                ThemePostDataAdapter adapter = new ThemePostDataAdapter(mContext, featureItems, type);
                itemViewHolder.recyclerViewShelfItem.setAdapter(adapter);
            } else if (type.equals("banner")) {
                numberOfColumns = 1;
                if (Utils.isTablet(mContext)) {
                    if (!Utils.is7InchTablet(mContext)) {
                        numberOfColumns = 2;
                    }
                }
                ThemeBannerDataAdapter themeBannerDataAdapter = new ThemeBannerDataAdapter(mContext, featureItems);
                itemViewHolder.recyclerViewShelfItem.setAdapter( themeBannerDataAdapter );
                orientation = GridLayoutManager.VERTICAL;
            } else if (type.equals("circle")) {
                numberOfColumns = 1;
                CirclePackDataAdapter circlePackDataAdapter = new CirclePackDataAdapter(mContext, featureItems);
                itemViewHolder.recyclerViewShelfItem.setAdapter( circlePackDataAdapter );
            } else if (type.equals("advertisement")) {
                numberOfColumns = 1;
                orientation = GridLayoutManager.VERTICAL;

                itemViewHolder.layoutTitle.setVisibility(View.GONE);
                itemViewHolder.recyclerViewShelfItem.setVisibility(View.GONE);
                itemViewHolder.layoutBanner.setVisibility(View.VISIBLE);

                StoreFeatureItem admobAd = featureItems.get(0);
                int sizeWidth = Utils.dpToPixel (mContext,admobAd.getAdmobAdDetail().getAdSizeWidth());
                int sizeHeight = Utils.dpToPixel (mContext,admobAd.getAdmobAdDetail().getAdSizeHeight());
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(sizeWidth, sizeHeight);
                itemViewHolder.layoutAdmob.setLayoutParams(params);
                AdMobManager.setupAdMob(mContext, itemViewHolder.layoutAdmob, admobAd.getAdmobAdDetail());
            } else {
                numberOfColumns = 1;
                SquarePackDataAdapter squarePackDataAdapter = new SquarePackDataAdapter(mContext, featureItems);
                itemViewHolder.recyclerViewShelfItem.setAdapter( squarePackDataAdapter );
                itemViewHolder.buttonMore.setVisibility(View.GONE);
            }

            // On the search screen no More listener is set here.
            if (!"activity_search".equals(mParentActivity)) {
                itemViewHolder.buttonMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The carousel is made fully transparent before navigating away, as on the
                        // other click paths in this adapter.
                        if (headerViewHolder != null) {
                            if (headerViewHolder.infiniteCarouselViewPager != null) {
                                headerViewHolder.infiniteCarouselViewPager.setAlpha(0f);
                            }
                        }
                        // The section is read again from StoreManager's getItems() at the index
                        // captured at bind time, not from the adapter's own list.
                        StoreFeatureSection section = StoreManager.getInstance(mContext).getStoreFeatures().getItems().get(position);
                        String titleH = section.getTitle();
                        Bundle bundle = new Bundle();
                        bundle.putInt("section", position);
                        bundle.putInt("sectionItemCount", section.getFeatureItems().size() ) ;
                        bundle.putString("parent", "ParentFeature");

                        // Theme shelves open MorePackFragment with the section index. Every other
                        // shelf gets a concrete pack list built here.
                        if (getItem(position).getType().equals("theme_small_icon") ||
                                getItem(position).getType().equals("theme_large")  ||
                                getItem(position).getType().equals("theme_large_icon") ) {
                            MorePackFragment morePackFragment = new MorePackFragment();
                            morePackFragment.setArguments(bundle);
                            StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(mContext, 1,"TAG_FRAGMENT_MORE_DIGITAL", morePackFragment, R.id.layout_root_store_digital, titleH) ;
                        } else {
                            KeyboardPacks packs = new KeyboardPacks();

                            // Each item URL is split on colons. For example "event:3,5" adds packs
                            // 3 and 5, while any other prefix such as "pack:42" adds pack 42. Each
                            // looked-up pack is cloned before it is added, and a non-numeric id
                            // throws NumberFormatException.
                            for (int i = 0; i < section.getFeatureItems().size(); i++ ){

                                String url = section.getFeatureItems().get(i).getUrl();
                                if (url.split(":")[0].equals("event")){
                                    String[] packID = section.getFeatureItems().get(i).getUrl().split(":")[1].split(",");
                                    for (String s :packID){
                                        KeyboardPack mpack = StoreManager.getInstance(mContext).getKeyboardPackDetailWithPackId(Integer.parseInt(s));
                                        packs.addPack((KeyboardPack) Utils.cloneObject(mpack)) ;
                                    }
                                }else{
                                    int packId = Integer.parseInt(section.getFeatureItems().get(i).getUrl().split(":")[1]);

                                    KeyboardPack mPack = StoreManager.getInstance(mContext).getKeyboardPackDetailWithPackId(packId);

                                    packs.addPack((KeyboardPack) Utils.cloneObject(mPack)) ;
                                }
                            }

                            // The collected packs travel under packList together with the section,
                            // count and parent keys.
                            bundle.putSerializable("packList", packs);
                            StorePackListFragment morePackFragment = new StorePackListFragment();
                            morePackFragment.setArguments(bundle);
                            StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(mContext, 1,"TAG_FRAGMENT_MORE_DIGITAL", morePackFragment,
                                    R.id.layout_root_store_digital,titleH) ;
                        }
                    }
                });
            }
            // The tag records the section index. onItemClick reads it back from the inner list to
            // find which section a tapped item belongs to.
            itemViewHolder.recyclerViewShelfItem.setTag(position);
            // Vertical scrolling is switched off in the inner grid so that vertical drags reach
            // the outer list. A HORIZONTAL grid can still scroll sideways, and its span count then
            // means rows.
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, numberOfColumns, orientation, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            itemViewHolder.recyclerViewShelfItem.setLayoutManager(layoutManager);
        } else if (holder instanceof HeaderViewHolder) {
            // Saved so that the observer, the click handlers and later binds all reach the live
            // carousel.
            headerViewHolder = (HeaderViewHolder) holder;

            if (headerViewHolder.infiniteCarouselViewPager != null){
                // With no banners yet, the carousel keeps the adapter set in the holder's
                // constructor until the observer delivers items.
                if (mHeaderItems.size() > 0){
                    try {

                        // Needs mContext to be an AppCompatActivity. A failing cast or adapter
                        // error is caught and printed, and the shelf part of the header still
                        // binds afterwards.
                        InfiniteCarouselPagerAdapter pageAdapter = new InfiniteCarouselPagerAdapter(mContext, ((AppCompatActivity)mContext).getSupportFragmentManager() , mHeaderItems, VideoViewManager.bannerTheme, videoPage);

                        headerViewHolder.infiniteCarouselViewPager.setPage(VideoViewManager.bannerTheme);
                        headerViewHolder.infiniteCarouselViewPager.setAdapter(pageAdapter);
                        // The pager adapter also serves as the carousel's page transformer.
                        headerViewHolder.infiniteCarouselViewPager.setPageTransformer(false, pageAdapter);
                        headerViewHolder.pagerAdapter = pageAdapter;
                        headerViewHolder.pagerAdapter.notifyDataSetChanged();

                        int firstPage = pageAdapter.getFirstPage();

                        // 0 counts as no saved page. For example, if getFirstPage returns 300 and
                        // mCurrentSelectedPage is 0, the carousel opens at 300 and 300 is stored.
                        // A saved nonzero page is restored as is.
                        if (mCurrentSelectedPage == 0) {

                            mCurrentSelectedPage = firstPage;
                        }

                        headerViewHolder.infiniteCarouselViewPager.setCurrentItem(mCurrentSelectedPage, false);

                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }


            // The header's shelf uses the section at the header's position and mostly the same
            // type rules as body rows. The differences are that there is no advertisement case,
            // post types hide More, and circle and unknown types keep the default of one span.
            final String title = getItem(position).getTitle();
            final ArrayList<StoreFeatureItem> featureItems = getItem(position).getFeatureItems();

            headerViewHolder.textviewTitle.setText(title);
            String type = getItem(position).getType();

            headerViewHolder.buttonMore.setVisibility(View.VISIBLE);
            headerViewHolder.layoutTitle.setVisibility(View.VISIBLE);

            int numberOfColumns = 1;
            int orientation = GridLayoutManager.HORIZONTAL;
            if (type.equals("theme_small_icon")) {
                numberOfColumns = 2;
                if (Utils.isTablet(mContext)) {
                    if (!Utils.is7InchTablet(mContext)) {
                        numberOfColumns = 4;
                    }
                }
                FeatureThemeDataAdapter featureThemeDataAdapter = new FeatureThemeDataAdapter(mContext, featureItems, "packKeyboardPage", position, videoPage);
                headerViewHolder.recyclerViewShelfItem.setAdapter(featureThemeDataAdapter);
                orientation = GridLayoutManager.VERTICAL;
            } else if (type.equals("theme_large")) {
                numberOfColumns = 1;
                if (Utils.isTablet(mContext)) {
                    if (!Utils.is7InchTablet(mContext)) {
                        numberOfColumns = 2;
                    }
                }
                ThemeFullWidthDataAdapter themeFullWidthDataAdapter = new ThemeFullWidthDataAdapter(mContext, featureItems, position, videoPage);
                headerViewHolder.recyclerViewShelfItem.setAdapter( themeFullWidthDataAdapter );
                orientation = GridLayoutManager.VERTICAL;
            } else if (type.equals("theme_large_icon")) {
                numberOfColumns = 2;
                if (Utils.isTablet(mContext)) {
                    if (!Utils.is7InchTablet(mContext)) {
                        numberOfColumns = 4;
                    }
                }
                ThemeLargeIconPackDataAdapter themeLargeIconPackDataAdapter = new ThemeLargeIconPackDataAdapter(mContext, featureItems, position, videoPage);
                headerViewHolder.recyclerViewShelfItem.setAdapter(themeLargeIconPackDataAdapter);
                orientation = GridLayoutManager.VERTICAL;
            } else if (type.equals("post_large") || type.equals("post_small")) {
                headerViewHolder.buttonMore.setVisibility(View.GONE);
                numberOfColumns = 1;

                ThemePostDataAdapter adapter = new ThemePostDataAdapter(mContext, featureItems, type);
                headerViewHolder.recyclerViewShelfItem.setAdapter(adapter);
            } else if (type.equals("banner")) {
                numberOfColumns = 1;
                if (Utils.isTablet(mContext)) {
                    if (!Utils.is7InchTablet(mContext)) {
                        numberOfColumns = 2;
                    }
                }
                ThemeBannerDataAdapter themeBannerDataAdapter = new ThemeBannerDataAdapter(mContext, featureItems);
                headerViewHolder.recyclerViewShelfItem.setAdapter( themeBannerDataAdapter );
                orientation = GridLayoutManager.VERTICAL;
            } else if (type.equals("circle")) {
                CirclePackDataAdapter circlePackDataAdapter = new CirclePackDataAdapter(mContext, featureItems);
                headerViewHolder.recyclerViewShelfItem.setAdapter( circlePackDataAdapter );
            } else {
                SquarePackDataAdapter squarePackDataAdapter = new SquarePackDataAdapter(mContext, featureItems);
                headerViewHolder.recyclerViewShelfItem.setAdapter( squarePackDataAdapter );
                headerViewHolder.buttonMore.setVisibility(View.GONE);
            }

            // The header's More button always opens MorePackFragment, whatever the shelf type. Its
            // bundle holds the section and count but no parent key.
            if (!"activity_search".equals(mParentActivity)) {
                headerViewHolder.buttonMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (headerViewHolder != null) {
                            if (headerViewHolder.infiniteCarouselViewPager != null) {
                                headerViewHolder.infiniteCarouselViewPager.setAlpha(0f);
                            }
                        }

                        StoreFeatureSection section = StoreManager.getInstance(mContext).getStoreFeatures().getItems().get(position);

                        String titleH = section.getTitle();
                        Bundle bundle = new Bundle();
                        bundle.putInt("section", position);
                        bundle.putInt("sectionItemCount", section.getFeatureItems().size() ) ;

                        MorePackFragment morePackFragment = new MorePackFragment();
                        morePackFragment.setArguments(bundle);
                        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(mContext, 1,"TAG_FRAGMENT_MORE_DIGITAL", morePackFragment,R.id.layout_root_store_digital, titleH) ;
                    }
                });
            }
            // Same section tag and non-vertical-scrolling grid as body rows, so taps in the
            // header's shelf also resolve through onItemClick.
            headerViewHolder.recyclerViewShelfItem.setTag(position);
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, numberOfColumns, orientation, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            headerViewHolder.recyclerViewShelfItem.setLayoutManager( layoutManager);
        } else if (holder instanceof FooterViewHolder) {
            Log.d("footer item","shelf footer");
        }
    }
    @Override
    public void onItemClick(RecyclerView parent, View view, int position) {
        if (headerViewHolder != null) {
            if (headerViewHolder.infiniteCarouselViewPager != null) {
                headerViewHolder.infiniteCarouselViewPager.setAlpha(0f);
            }
        }
        Integer itemTag = (Integer) parent.getTag();
        getItem(itemTag).getType();

        StoreFeatureItem item = getItem(itemTag).getFeatureItems().get(position);
        String title1 = item.getTitle();
        String url = item.getUrl();
        item.getType();
        String bannerImageUrl = item.getBannerImageUrl() ;

        if (url.contains("pack")) {
            final String packIDString = url.split(":")[1];
            int packId  = Integer.parseInt(packIDString);
            if (title1 == null) {
                title1 = mContext.getString(R.string.toolbar_Theme_title);
            }
            String tag= "tag_pack_detail_features";
            startPackDetailFragment(packId, title1, tag);
        } else if (url.contains("event")) {
            final String list = url.split(":")[1];
            String tag = "TAG_STORE_PACK_LIST_FRAGMENT";
            String title2 = mContext.getString(R.string.toolbar_featured_title);
            startEventPackListFragment(list, bannerImageUrl ,title2, tag);
        }

    }
    @Override
    public void onLongItemClick(View view, int position) {

    }
    /**
     * Holds a body shelf's views. The ad frame starts hidden, and the inner list sends taps to
     * this adapter's onItemClick.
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
            this.textviewTitle = (TextView) view.findViewById(R.id.textviewTitle);
            this.recyclerViewShelfItem = (RecyclerView) view.findViewById(R.id.recyclerViewShelfItem);
            this.buttonMore = (Button) view.findViewById(R.id.buttonMore);
            this.layoutTitle = (RelativeLayout) view.findViewById(R.id.layoutTitle);
            this.layoutBanner = (FrameLayout)view.findViewById(R.id.layout_banner);
            this.layoutAdmob =(LinearLayout) view.findViewById(R.id.layout_admob);
            this.layoutBanner.setVisibility(View.GONE);
            recyclerViewShelfItem.addOnItemTouchListener(new RecyclerItemClickListener(mContext, recyclerViewShelfItem, CustomShelfDataAdapter.this));
        }
    }
    /**
     * Shows the in-app preview dialog on the activity's fragment manager. Reached from carousel
     * banners whose link is subscription.
     */
    public void  presentInAppPreviewDialog() {
        FragmentManager mFragmentManager = mContext.getSupportFragmentManager();

        InAppPreviewDialog inAppPreviewDialog = new InAppPreviewDialog();
        inAppPreviewDialog.show(mFragmentManager, "InappPreview");
    }
    /**
     * Header row views: the banner carousel above a shelf. The holder itself listens for page
     * changes so it can track and save the selected page.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder implements InfiniteCarouselViewPager.OnInfiniteCarouselPageChangeListener{
        protected TextView textviewTitle;
        protected RecyclerView recyclerViewShelfItem;
        protected Button buttonMore;
        protected RelativeLayout layoutTitle;
        protected InfiniteCarouselViewPager infiniteCarouselViewPager;
        protected InfiniteCarouselPagerAdapter pagerAdapter;
        protected ConstraintLayout viewHeader;


        public HeaderViewHolder(View view) {
            super(view);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            int width  = displayMetrics.widthPixels;
            this.viewHeader = (ConstraintLayout)view.findViewById(R.id.layoutHeader);
            this.infiniteCarouselViewPager = (InfiniteCarouselViewPager)viewHeader.findViewById(R.id.viewPagerFeature) ;
            this.textviewTitle = (TextView) viewHeader.findViewById(R.id.textviewTitle);
            this.recyclerViewShelfItem = (RecyclerView) viewHeader.findViewById(R.id.recyclerViewShelfItem);
            this.buttonMore = (Button) viewHeader.findViewById(R.id.buttonMore);
            this.layoutTitle = (RelativeLayout) viewHeader.findViewById(R.id.layoutTitle);

            // The carousel gets an adapter right away from the current mHeaderItems, which may
            // still be empty, so it has one before the bind or the banner observer replaces it.
            // One page is kept offscreen on each side.
            infiniteCarouselViewPager.setOnPageSelectedListener(this);
            InfiniteCarouselPagerAdapter pageAdapter = new InfiniteCarouselPagerAdapter(mContext, mContext.getSupportFragmentManager(), mHeaderItems, VideoViewManager.bannerTheme,videoPage);
            infiniteCarouselViewPager.setPage(VideoViewManager.bannerTheme);
            infiniteCarouselViewPager.setAdapter(pageAdapter);
            infiniteCarouselViewPager.setPageTransformer(false, pageAdapter);

            int firstPage = pageAdapter.getFirstPage();
            infiniteCarouselViewPager.setCurrentItem(firstPage);
            infiniteCarouselViewPager.setOffscreenPageLimit(1);

            int margin = 0;
            infiniteCarouselViewPager.setPageMargin(margin);
            infiniteCarouselViewPager.setOnItemClickListener (new InfiniteCarouselViewPager.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (headerViewHolder != null) {
                        if (headerViewHolder.infiniteCarouselViewPager != null) {
                            headerViewHolder.infiniteCarouselViewPager.setAlpha(0f);
                        }
                    }
                    FeatureItem item = mHeaderItems.get(position);

                    String[] itemVal = item.getLinkURL().split(":");
                    String link = itemVal[0];
                    if (link.equals("pack")){
                        final String packIDString = itemVal[1];
                        int packId  = Integer.valueOf(packIDString);

                        String title = mContext.getString(R.string.toolbar_Theme_title );
                        String tag = "tag_pack_detail_features";
                        startPackDetailFragment(packId, title, tag);

                    } else if (link.equals("https") || link.equals("http")) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(item.getLinkURL()));
                        mContext.startActivity(intent);
                    } else if (link.equals("subscription")) {
                        presentInAppPreviewDialog();
                    } else if (link.equals("storetab")) {
                        String linkURL = itemVal[1];
                        Intent intent = new Intent(mContext, StoreActivity.class);
                        intent.putExtra("Storeindex", linkURL);
                        mContext.startActivity(intent);
                    }else if (link.equals("event")) {
                        final String list = itemVal[1];

                        String[] packID = list.split(",");

                        KeyboardPacks packs = new KeyboardPacks();

                        // Each id is looked up and cloned. In the bundle, section is the carousel
                        // position and sectionItemCount is the number of packs collected.
                        for (String pack: packID) {
                            KeyboardPack keyboardPack = StoreManager.getInstance(mContext).getKeyboardPackDetailWithPackId(Integer.parseInt(pack));
                            packs.addPack((KeyboardPack) Utils.cloneObject(keyboardPack));
                        }
                        getItem(0).getTitle();
                        String title = mContext.getString(R.string.toolbar_Theme_title);
                        int containerId = R.id.layout_root_store_digital;
                        Bundle bundle = new Bundle();
                        bundle.putInt("section", position);
                        bundle.putInt("sectionItemCount", packs.getPacks().size() ) ;
                        bundle.putString("parent", "ParentFeature");
                        bundle.putSerializable("packList", packs);
                        StorePackListFragment morePackFragment = new StorePackListFragment();
                        morePackFragment.setArguments(bundle);
                        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(mContext, 1,"TAG_FRAGMENT_MORE_DIGITAL", morePackFragment, containerId, title) ;
                    }
                }
            });
            // Taps in the header's shelf go to onItemClick, like taps in body shelves.
            recyclerViewShelfItem.addOnItemTouchListener(new RecyclerItemClickListener(mContext, recyclerViewShelfItem, CustomShelfDataAdapter.this));
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
        @Override
        public void onPageSelected(int position) {
            mCurrentSelectedPage = position;
        }
        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_SETTLING){
                int selectedPage = infiniteCarouselViewPager.getCurrentPagePosition();
                VideoViewManager.getInstance().setCurrentBannerPage (VideoViewManager.mainPageTheme,VideoViewManager.bannerTheme, String.valueOf(selectedPage));
            }
        }
    }
    /**
     * Footer views are only looked up. onBindViewHolder does nothing with a footer beyond a log
     * line.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        protected FrameLayout layoutBanner;
        protected LinearLayout layoutAdmob;
        public FooterViewHolder(View view) {
            super(view);
            this.layoutBanner = (FrameLayout)view.findViewById(R.id.layout_banner);
            this.layoutAdmob =(LinearLayout) view.findViewById(R.id.layout_admob);
        }
    }
}
