/*
 * Shows the store's "today" page as a scrolling list of feature sections, topped by a header and
 * closed by a footer. The header holds an endless banner carousel above one shelf of items. Each
 * section row picks a nested adapter, a column count and a scroll direction from its type string.
 * Taps on banners, shelf items and "more" buttons become fragment pushes on the today store
 * container, opened activities or a dialog. Shared adapter state (the bound header holder, the
 * banner list and the selected carousel page) links the bind code, the click handlers and an
 * observer that rebuilds the carousel when a banner fetch completes.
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
import com.veldaro.fragment.MoreTodayFragment;
import com.veldaro.fragment.PackDetailFragment;
import com.veldaro.fragment.PackDetailPhysicalFragment;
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
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;
import com.veldaro.services.StoreFragmentBackStackNavigation;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Sections come from the store manager's today feature. Taps inside any nested shelf come back to
 * onItemClick through the RecyclerItemClickListener attached by the holders.
 */
public class CustomShelfTodayDataAdapter extends HeaderRecyclerView<StoreFeatureSection> implements RecyclerItemClickListener.OnItemClickListener {
    /**
     * Registered in the constructor under the banner-complete key and removed in
     * onDetachedFromRecyclerView, so it gets updates from construction until the adapter leaves
     * its RecyclerView.
     */
    private Observer observer;
    /**
     * Page key handed to every carousel and to the theme shelf adapters along with
     * VideoViewManager.bannerHome.
     */
    private static final String videoPage = VideoViewManager.mainPageHome;
    private FragmentActivity mContext;
    private ArrayList<FeatureItem> mHeaderItems;
    /**
     * Carousel page index. onPageSelected writes it, header binding reads it, and
     * getCurrentFeatureSelectedPage exposes it. A value of 0 is read as "not chosen yet" at bind
     * time.
     */
    private int mCurrentSelectedPage;
    /**
     * Compared only with "activity_search". That value picks the blank footer and leaves the
     * "more" buttons without click listeners.
     */
    private String mParentActivity;
    /**
     * Set each time the header is bound and null until then. The observer needs it to rebuild the
     * carousel, and every click path uses it to hide the carousel.
     */
    private HeaderViewHolder headerViewHolder;

    /**
     * Row for an ordinary section: a title bar with a "more" button, a nested shelf list, and an
     * ad frame that only "advertisement" sections show.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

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
            this.layoutBanner = (FrameLayout) view.findViewById(R.id.layout_banner);
            this.layoutAdmob = view.findViewById(R.id.layout_admob);
            // Starts hidden. onBindViewHolder shows it again only for "advertisement" sections.
            this.layoutBanner.setVisibility(View.GONE);

            // Sends item taps in the nested shelf to this adapter's onItemClick, which finds the
            // section through the shelf's view tag.
            recyclerViewShelfItem.addOnItemTouchListener(new RecyclerItemClickListener(mContext, recyclerViewShelfItem, CustomShelfTodayDataAdapter.this));
        }

    }

    /**
     * Footer row. Its ad views are looked up, but binding only logs, so whatever the inflated
     * layout shows is what appears.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {
        protected FrameLayout layoutBanner;
        protected LinearLayout layoutAdmob;

        public FooterViewHolder(View view) {
            super(view);
            this.layoutBanner = (FrameLayout) view.findViewById(R.id.layout_banner);
            this.layoutAdmob = view.findViewById(R.id.layout_admob);
        }

    }

    /**
     * Header row. It holds the banner carousel plus one shelf built from the section at its own
     * bind position, and it tracks the carousel's selected page.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder implements InfiniteCarouselViewPager.OnInfiniteCarouselPageChangeListener {

        protected TextView textviewTitle;
        protected RecyclerView recyclerViewShelfItem;
        protected Button buttonMore;
        protected RelativeLayout layoutTitle;
        protected InfiniteCarouselViewPager infiniteCarouselViewPager;
        protected InfiniteCarouselPagerAdapter pagerAdapter;
        protected ConstraintLayout viewHeader;

        public HeaderViewHolder(View view) {

            super(view);
            // Every header child is looked up inside this container rather than the whole item
            // view.
            this.viewHeader = (ConstraintLayout) view.findViewById(R.id.layoutHeaderToday);

            DisplayMetrics metrics = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int deviceHeight = metrics.heightPixels;
            int deviceWidth = metrics.widthPixels;

            this.infiniteCarouselViewPager = (InfiniteCarouselViewPager) viewHeader.findViewById(R.id.viewPagerFeatureToday);

            this.textviewTitle = (TextView) viewHeader.findViewById(R.id.textviewTitleToday);
            this.recyclerViewShelfItem = (RecyclerView) viewHeader.findViewById(R.id.recyclerViewShelfItemToday);
            this.buttonMore = (Button) viewHeader.findViewById(R.id.buttonMoreToday);
            this.layoutTitle = (RelativeLayout) viewHeader.findViewById(R.id.layoutTitleToday);

            //banner
            infiniteCarouselViewPager.setOnPageSelectedListener(this);

            Log.d("deeplink", "new InfiniteCarouselPagerAdapter 1");
            // This local adapter hides the pagerAdapter field, which only header binding fills.
            // When mHeaderItems is still empty here, binding skips the rebuild and this carousel
            // stays as built.
            InfiniteCarouselPagerAdapter pagerAdapter = new InfiniteCarouselPagerAdapter(mContext, mContext.getSupportFragmentManager(), mHeaderItems, VideoViewManager.bannerHome, videoPage);
            infiniteCarouselViewPager.setPage(VideoViewManager.bannerHome);
            infiniteCarouselViewPager.setAdapter(pagerAdapter);
            infiniteCarouselViewPager.setPageTransformer(false, pagerAdapter);

            // Starts on the page the carousel adapter reports as its first, not on raw index 0.
            int firstPageItem = pagerAdapter.getFirstPage();
            infiniteCarouselViewPager.setCurrentItem(firstPageItem);

            infiniteCarouselViewPager.setOffscreenPageLimit(1);
            infiniteCarouselViewPager.setPageMargin(0);

            infiniteCarouselViewPager.setOnItemClickListener(new InfiniteCarouselViewPager.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {

                    // Makes the carousel fully transparent before any navigation that starts from
                    // a banner tap.
                    if (headerViewHolder != null && headerViewHolder.infiniteCarouselViewPager != null)
                        headerViewHolder.infiniteCarouselViewPager.setAlpha(0.0f);

                    // The click position is used directly as an index into mHeaderItems, so the
                    // carousel must report positions within the banner list.
                    FeatureItem bannerItem = mHeaderItems.get(position);
                    String link = bannerItem.getLinkURL();
                    String[] links = link.split(":");
                    String deepLinkType = links[0];

                    if (deepLinkType.equals("pack") || deepLinkType.equals("product")) {

                        String packIduid = links[1];
                        String title = mContext.getString(R.string.toolbar_store_title);
                        // Integer.valueOf throws NumberFormatException if the part after the colon
                        // is not a plain integer.
                        int packId = Integer.valueOf(packIduid);
                        if (deepLinkType.equals("pack")) {
                            CustomShelfTodayDataAdapter.this.startPackDetailFragment(packId, title, "tag_pack_detail_features");
                        } else if (deepLinkType.equals("product")) {
                            CustomShelfTodayDataAdapter.this.startPhysicalDetailFragment(packId, title, "tag_pack_detail_physical");
                        }

                    } else if (deepLinkType.equals("https") || deepLinkType.equals("http")) {

                        // Opens the whole original link with ACTION_VIEW, so the colon split has
                        // no effect on the URL.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerItem.getLinkURL()));
                        mContext.startActivity(intent);

                    } else if (deepLinkType.equals("subscription")) {

                        CustomShelfTodayDataAdapter.this.presentInAppPreviewDialog();

                    } else if (deepLinkType.equals("storetab")) {

                        // The index goes to StoreActivity as a string extra named "Storeindex".
                        // For example, "storetab:2" sends "2".
                        String index = links[1];
                        Intent intent = new Intent(mContext, StoreActivity.class);
                        intent.putExtra("Storeindex", index);
                        mContext.startActivity(intent);

                    } else if (deepLinkType.equals("event")) {

                        // For example, "event:3,7" looks up packs 3 and 7 in the store manager, in
                        // that order.
                        String packIdUidString = links[1]; // packId1,packId2
                        String[] packIduids = packIdUidString.split(",");
                        KeyboardPacks packs = new KeyboardPacks();
                        for (String packIduid : packIduids) {
                            KeyboardPack pack = StoreManager.getInstance(mContext).getKeyboardPackDetailWithPackId(Integer.parseInt(packIduid));
                            // Each looked-up pack is cloned with Utils.cloneObject before it is
                            // added, so the list holds its own copies.
                            pack = (KeyboardPack) Utils.cloneObject(pack);
                            packs.addPack(pack);
                        }

                        String parentTitle = CustomShelfTodayDataAdapter.this.getItem(0).getTitle();
                        String title = mContext.getString(R.string.toolbar_Theme_title);

                        Bundle bundle = new Bundle();
                        // "section" is set to the banner's position, and "sectionItemCount" is the
                        // number of packs collected.
                        bundle.putInt("section", position);
                        bundle.putInt("sectionItemCount", packs.getPacks().size());
                        bundle.putString("parent", "ParentFeature");
                        bundle.putSerializable("packList", packs);

                        StorePackListFragment storePackListFragment = new StorePackListFragment();
                        storePackListFragment.setArguments(bundle);

                        // Pushed on the today store container under the same tag the "more"
                        // buttons use.
                        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(mContext, 0, "TAG_FRAGMENT_MORE_TODAY", storePackListFragment, R.id.layout_root_store_today, title);
                    }
                }
            });

            //shelf item
            recyclerViewShelfItem.addOnItemTouchListener(new RecyclerItemClickListener(mContext, recyclerViewShelfItem, CustomShelfTodayDataAdapter.this));

        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Saves the page so the next header bind and getCurrentFeatureSelectedPage return it.
         */
        public void onPageSelected(int position) {
            mCurrentSelectedPage = position;
        }

        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * selectedPage restores a carousel page, and parentView decides the search-screen behaviour.
     * parentPage is not used.
     */
    public CustomShelfTodayDataAdapter(FragmentActivity context, ArrayList<FeatureItem> headerItems, int selectedPage, String parentView, String parentPage) {
        // The sections are the today feature's "see first" items, read once here; getItem and
        // getItemCount index this list.
        super(StoreManager.getInstance(context).getTodayStoreFeature().getSeeFirstItems(), true, false);
        this.mContext = context;
        // A null banner list becomes an empty one, so size checks and get calls on mHeaderItems
        // never hit null.
        if (headerItems == null)
            this.mHeaderItems = new ArrayList<FeatureItem>();
        else
            this.mHeaderItems = headerItems;
        // Kept as given. If it is 0, header binding swaps in the carousel's first page.
        mCurrentSelectedPage = selectedPage;
        mParentActivity = parentView;

        // When the banner fetch completes, this swaps in the new banner list and rebuilds the
        // carousel, jumping to its first page without animation. Before the header is bound, the
        // bind builds the carousel from the new list.
        observer = new Observer() {
            public void update(Observable observable, Object data) {
                // The list is replaced even before the header is bound, so a later header bind
                // builds from the fetched banners.
                mHeaderItems = (ArrayList<FeatureItem>) data;
                if (headerViewHolder == null) return;
                Log.d("deeplink", "new InfiniteCarouselPagerAdapter 3");
                InfiniteCarouselPagerAdapter pagerAdapter = new InfiniteCarouselPagerAdapter(mContext, ((AppCompatActivity) mContext).getSupportFragmentManager(), mHeaderItems, VideoViewManager.bannerHome, videoPage);
                headerViewHolder.infiniteCarouselViewPager.setPage(VideoViewManager.bannerHome);
                headerViewHolder.infiniteCarouselViewPager.setAdapter(pagerAdapter);
                headerViewHolder.infiniteCarouselViewPager.getAdapter().notifyDataSetChanged();
                int firstPageItem = pagerAdapter.getFirstPage();
                // Jumps to the first page without animation. Unlike header binding, this ignores
                // mCurrentSelectedPage, so any earlier page choice is dropped.
                headerViewHolder.infiniteCarouselViewPager.setCurrentItem(firstPageItem, false);
            }
        };
        // Listens for the today banner fetch. It must be paired with the removal in
        // onDetachedFromRecyclerView, which holds the same observer instance.
        ObservingService.defaultService().addObserver("OBSERVING_GET_FEATURE_BANNER_TODAY_COMPLETE", observer);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Unregisters after the superclass handling, so the observer stops rebuilding a carousel
        // that is no longer attached.
        ObservingService.defaultService().removeObserver("OBSERVING_GET_FEATURE_BANNER_TODAY_COMPLETE", observer);
    }


    @Override
    protected RecyclerView.ViewHolder getItemView(LayoutInflater inflater, ViewGroup parent) {
        // The item is inflated with attachToRoot false, so the RecyclerView adds it itself.
        return new CustomShelfTodayDataAdapter.ItemViewHolder(inflater.inflate(R.layout.list_shelf_items, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder getHeaderView(LayoutInflater inflater, ViewGroup parent) {
        // Inflates the header layout that holds the layoutHeaderToday container the holder
        // searches.
        return new CustomShelfTodayDataAdapter.HeaderViewHolder(inflater.inflate(R.layout.shelf_today_header, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder getFooterView(LayoutInflater inflater, ViewGroup parent) {

        // On the search screen the footer is a blank layout. Everywhere else it is the ad footer
        // layout.
        if ("activity_search".equals(mParentActivity))
            return new CustomShelfTodayDataAdapter.FooterViewHolder(inflater.inflate(R.layout.shelf_footer_blank, parent, false));
        else
            return new CustomShelfTodayDataAdapter.FooterViewHolder(inflater.inflate(R.layout.shelf_footer_ad, parent, false));
    }

    @Override
    public int getItemCount() {
        // Counts the sections only. Any header or footer rows are left to HeaderRecyclerView.
        return this.getData().size();
    }

    @Override
    protected StoreFeatureSection getItem(int position) {
        return this.getData().get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Every branch below first sets the shared defaults. The section type then chooses the
        // nested adapter, columns and orientation, and a grid layout manager is built from them at
        // the end.
        if (holder instanceof ItemViewHolder) {

            ItemViewHolder holderItem = (ItemViewHolder) holder;

            String title = getItem(position).getTitle();
            ArrayList<StoreFeatureItem> featureItems =getItem(position).getFeatureItems();

            holderItem.textviewTitle.setText(title);
            RecyclerView.Adapter adapter;
            int numberColumn = 2;
            int orientation = RecyclerView.VERTICAL;

            String type =getItem(position).getType();
            // Product type "mask" turns this into "physicalProductPage". Only the theme_small_icon
            // adapter receives it.
            String contexttype = "digitalProductPage";
            String productType = getItem(position).getProductType();
            if(productType.equals("mask")){
                contexttype = "physicalProductPage";
            }

            // Restores the default visibilities first because holders are reused. A row that
            // showed an ad or hid its button would otherwise carry that state to a different
            // section type.
            holderItem.buttonMore.setVisibility(View.VISIBLE);
            holderItem.layoutTitle.setVisibility(View.VISIBLE);
            holderItem.recyclerViewShelfItem.setVisibility(View.VISIBLE);
            holderItem.layoutBanner.setVisibility(View.GONE);

            // Two columns on phones and 7-inch tablets, and four on larger tablets. For example, a
            // larger tablet that is not 7-inch gets 4.
            if (type.equals("theme_small_icon")){

                numberColumn = 2;
                if (Utils.isTablet(mContext))
                {
                    if (!Utils.is7InchTablet(mContext))
                        numberColumn = 4;
                }

                orientation =  RecyclerView.VERTICAL;
                adapter = new FeatureThemeDataAdapter(mContext, featureItems, contexttype, position, videoPage);
                holderItem.recyclerViewShelfItem.setAdapter(adapter);

            }  else if (type.equals("theme_large")){

                // One full-width column, which becomes two on tablets larger than 7 inches.
                numberColumn = 1;
                orientation =  RecyclerView.VERTICAL;
                if (Utils.isTablet(mContext))
                {
                    if (!Utils.is7InchTablet(mContext))
                        numberColumn = 2;
                }

                adapter = new ThemeFullWidthDataAdapter(mContext, featureItems, position, videoPage);
                holderItem.recyclerViewShelfItem.setAdapter(adapter);

            }   else if (type.equals("theme_large_icon")){

                numberColumn = 2;

                if (Utils.isTablet(mContext))
                {
                    if (!Utils.is7InchTablet(mContext))
                        numberColumn = 4;
                }

                orientation =  RecyclerView.VERTICAL;
                adapter = new ThemeLargeIconPackDataAdapter(mContext, featureItems, position, videoPage);
                holderItem.recyclerViewShelfItem.setAdapter(adapter);
                // This type keeps its title bar, but the "more" button is hidden.
                holderItem.buttonMore.setVisibility(View.GONE);

            }  else if (type.equals("post_large") || type.equals("post_small")){

                // Both post types share one adapter, which receives the type string to tell them
                // apart.
                numberColumn = 1;
                orientation =  RecyclerView.VERTICAL;
                adapter = new ThemePostDataAdapter(mContext, featureItems, type);
                holderItem.recyclerViewShelfItem.setAdapter(adapter);
                holderItem.buttonMore.setVisibility(View.GONE);

            }  else if (type.equals("banner")){

                numberColumn = 1;
                orientation =  RecyclerView.VERTICAL;

                if (Utils.isTablet(mContext))
                {
                    if (!Utils.is7InchTablet(mContext))
                        numberColumn = 2;
                }

                adapter = new ThemeBannerDataAdapter(mContext, featureItems);
                holderItem.recyclerViewShelfItem.setAdapter(adapter);

            }  else if (type.equals("circle")){

                // One row that scrolls sideways. GridLayoutManager with HORIZONTAL and span 1 lays
                // the circles out in a single line.
                numberColumn = 1;
                orientation =  RecyclerView.HORIZONTAL;

                adapter = new CirclePackDataAdapter(mContext, featureItems);
                holderItem.recyclerViewShelfItem.setAdapter(adapter);

            }    else if (type.equals("advertisement")){

                // Ad rows hide the title and the shelf and show the banner frame. No nested
                // adapter is set, although a layout manager is still attached below.
                numberColumn = 1;
                orientation =  RecyclerView.VERTICAL;

                holderItem.layoutTitle.setVisibility(View.GONE);
                holderItem.recyclerViewShelfItem.setVisibility(View.GONE);
                holderItem.layoutBanner.setVisibility(View.VISIBLE);

                // Only the first feature item is read for the ad details, so an ad section with no
                // items would throw here.
                StoreFeatureItem articleItem = featureItems.get(0);
                // The ad width and height are given in dp and converted to pixels, and the AdMob
                // container is sized from them before the ad is set up.
                int width = Utils.dpToPixel(mContext, articleItem.getAdmobAdDetail().getAdSizeWidth());
                int height = Utils.dpToPixel(mContext, articleItem.getAdmobAdDetail().getAdSizeHeight());

                FrameLayout.LayoutParams adFrameParam = new FrameLayout.LayoutParams(width, height);
                holderItem.layoutAdmob.setLayoutParams(adFrameParam);
                AdMobManager.setupAdMob(mContext, holderItem.layoutAdmob, articleItem.getAdmobAdDetail());

            }   else {

                // Any other type becomes a single horizontal row of square packs with no "more"
                // button.
                adapter = new SquarePackDataAdapter(mContext, featureItems);
                holderItem.recyclerViewShelfItem.setAdapter(adapter);
                orientation =  RecyclerView.HORIZONTAL;
                numberColumn = 1;
                holderItem.buttonMore.setVisibility(View.GONE);
            }

            // On the search screen no listener is attached.
            if (!"activity_search".equals(mParentActivity))
                holderItem.buttonMore.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (headerViewHolder != null && headerViewHolder.infiniteCarouselViewPager != null)
                        headerViewHolder.infiniteCarouselViewPager.setAlpha(0.0f);

                    // Reads the section from the store manager's full today item list at this
                    // row's position, not from the adapter's "see first" list.
                    StoreFeatureSection section = StoreManager.getInstance(mContext).getTodayStoreFeature().getItems().get(position);
                    String title = section.getTitle();
                    // The three theme types open MoreTodayFragment. All other types build an
                    // explicit pack list for StorePackListFragment.
                    if (getItem(position).getType().equals("theme_small_icon") ||  getItem(position).getType().equals("theme_large")
                            ||  getItem(position).getType().equals("theme_large_icon")){

                        Bundle bundle = new Bundle();
                        bundle.putInt("section", position);
                        bundle.putInt("sectionItemCount", section.getFeatureItems().size());
                        bundle.putString("productType", section.getProductType());
                        bundle.putString("parent", "ParentFeature");

                        MoreTodayFragment moreTodayFragment = new MoreTodayFragment();
                        moreTodayFragment.setArguments(bundle);
                        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(mContext, 0, "TAG_FRAGMENT_MORE_TODAY", moreTodayFragment, R.id.layout_root_store_today, title);
                    }
                    else{
                        KeyboardPacks packs = new KeyboardPacks();
                        // Each item's URL adds packs. "event:a,b" adds every listed id, and any
                        // other form such as "pack:9" adds the single id after the colon.
                        for (int i = 0; i < section.getFeatureItems().size(); i++){

                            String url = section.getFeatureItems().get(i).getUrl();
                            String[] links = url.split(":");
                            // In both branches Integer.parseInt throws if an id is not numeric,
                            // and the lookups go through the store manager.
                            if (links[0].equals("event")) {

                                String packIdUidString = links[1]; // packId1,packId2
                                String[] packIduids = packIdUidString.split(",");
                                for (String packIduid : packIduids) {
                                    KeyboardPack pack = StoreManager.getInstance(mContext).getKeyboardPackDetailWithPackId(Integer.parseInt(packIduid));
                                    pack = (KeyboardPack) Utils.cloneObject(pack);
                                    packs.addPack(pack);
                                }
                            }  else {
                                // The prefix is not checked. Whatever follows the first colon is
                                // parsed as the pack id.
                                String packIduid = links[1];
                                int packId = Integer.parseInt(packIduid);
                                KeyboardPack pack = StoreManager.getInstance(mContext).getKeyboardPackDetailWithPackId(packId);
                                pack = (KeyboardPack) Utils.cloneObject(pack);
                                packs.addPack(pack);
                            }
                        }

                        // "sectionItemCount" is the number of feature items, which can be less
                        // than the number of packs when an event item lists several ids.
                        Bundle bundle = new Bundle();
                        bundle.putInt("section", position);
                        bundle.putInt("sectionItemCount", section.getFeatureItems().size());
                        bundle.putString("productType", section.getProductType());
                        bundle.putString("parent", "ParentFeature");
                        bundle.putSerializable("packList", packs);
                        StorePackListFragment storePackListFragment = new StorePackListFragment();
                        storePackListFragment.setArguments(bundle);
                        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(mContext, 0, "TAG_FRAGMENT_MORE_TODAY", storePackListFragment, R.id.layout_root_store_today, title);
                    }
                }
            });

            // onItemClick reads this tag from the nested list to map a tap back to its section. It
            // must be set on every bind because holders are reused across positions.
            holderItem.recyclerViewShelfItem.setTag(position);

            // Turning off vertical scrolling in the nested grid leaves vertical scrolling to the
            // outer list. Horizontal shelves can still scroll sideways.
            GridLayoutManager layoutManager = new GridLayoutManager(mContext, numberColumn, orientation, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };

            holderItem.recyclerViewShelfItem.setLayoutManager(layoutManager);

        } else if (holder instanceof HeaderViewHolder) {

            // Stores the bound header so the observer and the click handlers can reach its
            // carousel.
            headerViewHolder = (CustomShelfTodayDataAdapter.HeaderViewHolder) holder;

            // With no banners, the carousel built by the holder's constructor is left as it is.
            if (headerViewHolder.infiniteCarouselViewPager != null && mHeaderItems.size() > 0) {
                Log.d("deeplink", "new InfiniteCarouselPagerAdapter 2");
                InfiniteCarouselPagerAdapter pagerAdapter = new InfiniteCarouselPagerAdapter(mContext, ((AppCompatActivity) mContext).getSupportFragmentManager(), mHeaderItems, VideoViewManager.bannerHome, videoPage);
                headerViewHolder.infiniteCarouselViewPager.setPage(VideoViewManager.bannerHome);
                headerViewHolder.infiniteCarouselViewPager.setAdapter(pagerAdapter);
                headerViewHolder.infiniteCarouselViewPager.setPageTransformer(false, pagerAdapter);

                // Unlike the constructor, binding stores the carousel adapter in the holder's
                // field and also applies it as the page transformer.
                headerViewHolder.pagerAdapter = pagerAdapter;
                headerViewHolder.pagerAdapter.notifyDataSetChanged();

                int firstPageItem = pagerAdapter.getFirstPage();
                // 0 means no page has been chosen, so the carousel's first page is used. Any other
                // saved page, for example from the constructor argument or an earlier selection,
                // is restored.
                if (mCurrentSelectedPage == 0)
                    mCurrentSelectedPage = firstPageItem;

                // Jumps straight to the page without animation, so rebinding does not visibly
                // scroll the banners.
                headerViewHolder.infiniteCarouselViewPager.setCurrentItem(mCurrentSelectedPage, false);
            }

            // The header shelf uses the same type rules as item rows. There is no "advertisement"
            // case, so that type reaches the final square-pack branch.
            String title = getItem(position).getTitle();
            ArrayList<StoreFeatureItem> featureItems =getItem(position).getFeatureItems();

            headerViewHolder.textviewTitle.setText(title);
            RecyclerView.Adapter adapter;
            int numberColumn = 2;
            int orientation = RecyclerView.VERTICAL;

            String type =getItem(position).getType();
            String contexttype = "digitalProductPage";
            String productType = getItem(position).getProductType();
            if(productType.equals("mask")){
                contexttype = "physicalProductPage";
            }

            headerViewHolder.buttonMore.setVisibility(View.VISIBLE);
            headerViewHolder.layoutTitle.setVisibility(View.VISIBLE);

            if (type.equals("theme_small_icon")){

                numberColumn = 2;
                if (Utils.isTablet(mContext))
                {
                    if (!Utils.is7InchTablet(mContext))
                        numberColumn = 4;
                }

                orientation =  RecyclerView.VERTICAL;
                adapter = new FeatureThemeDataAdapter(mContext, featureItems, contexttype, position, videoPage);
                headerViewHolder.recyclerViewShelfItem.setAdapter(adapter);

            }  else if (type.equals("theme_large")){

                numberColumn = 1;
                orientation =  RecyclerView.VERTICAL;
                if (Utils.isTablet(mContext))
                {
                    if (!Utils.is7InchTablet(mContext))
                        numberColumn = 2;
                }

                adapter = new ThemeFullWidthDataAdapter(mContext, featureItems, position, videoPage);
                headerViewHolder.recyclerViewShelfItem.setAdapter(adapter);

            }   else if (type.equals("theme_large_icon")){

                numberColumn = 2;

                if (Utils.isTablet(mContext))
                {
                    if (!Utils.is7InchTablet(mContext))
                        numberColumn = 4;
                }

                orientation =  RecyclerView.VERTICAL;
                adapter = new ThemeLargeIconPackDataAdapter(mContext, featureItems, position, videoPage);
                headerViewHolder.recyclerViewShelfItem.setAdapter(adapter);

            }  else if (type.equals("post_large") || type.equals("post_small")){

                numberColumn = 1;
                orientation =  RecyclerView.VERTICAL;
                adapter = new ThemePostDataAdapter(mContext, featureItems, type);
                headerViewHolder.recyclerViewShelfItem.setAdapter(adapter);

                headerViewHolder.buttonMore.setVisibility(View.GONE);

            }  else if (type.equals("banner")){

                numberColumn = 1;
                orientation =  RecyclerView.VERTICAL;

                if (Utils.isTablet(mContext))
                {
                    if (!Utils.is7InchTablet(mContext))
                        numberColumn = 2;
                }

                adapter = new ThemeBannerDataAdapter(mContext, featureItems);
                headerViewHolder.recyclerViewShelfItem.setAdapter(adapter);

            }  else if (type.equals("circle")){

                numberColumn = 1;
                orientation =  RecyclerView.HORIZONTAL;

                adapter = new CirclePackDataAdapter(mContext, featureItems);
                headerViewHolder.recyclerViewShelfItem.setAdapter(adapter);

            }  else {

                // Any type not matched above gets a single horizontal row of square packs, and the
                // "more" button is hidden.
                adapter = new SquarePackDataAdapter(mContext, featureItems);
                headerViewHolder.recyclerViewShelfItem.setAdapter(adapter);
                orientation =  RecyclerView.HORIZONTAL;
                numberColumn = 1;

                headerViewHolder.buttonMore.setVisibility(View.GONE);
            }

            if (!"activity_search".equals(mParentActivity))
                headerViewHolder.buttonMore.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (headerViewHolder != null && headerViewHolder.infiniteCarouselViewPager != null)
                            headerViewHolder.infiniteCarouselViewPager.setAlpha(0.0f);

                        // The header's "more" button opens MoreTodayFragment for every type. The
                        // section is read from the store's full today list at the header's
                        // position.
                        StoreFeatureSection section = StoreManager.getInstance(mContext).getTodayStoreFeature().getItems().get(position);
                        String title = section.getTitle();

                        // Unlike the item rows, this bundle has no "parent" entry.
                        Bundle bundle = new Bundle();
                        bundle.putInt("section", position);
                        bundle.putInt("sectionItemCount", section.getFeatureItems().size());
                        bundle.putString("productType", section.getProductType());

                        MoreTodayFragment moreTodayFragment = new MoreTodayFragment();
                        moreTodayFragment.setArguments(bundle);
                        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(mContext, 0, "TAG_FRAGMENT_MORE_TODAY", moreTodayFragment, R.id.layout_root_store_today, title);
                    }
                });

            // The tag ties taps in the header shelf back to this section in onItemClick.
            headerViewHolder.recyclerViewShelfItem.setTag(position);

            GridLayoutManager layoutManager = new GridLayoutManager(mContext, numberColumn, orientation, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };

            headerViewHolder.recyclerViewShelfItem.setLayoutManager(layoutManager);

        }  else if (holder instanceof  FooterViewHolder) {

            // Footers hold no data, so binding only logs.
            Log.d("footer item", "shelf footer");
        }

    }

    @Override
    public void onItemClick(RecyclerView parent, View view, int position) {

        // Hides the carousel before any navigation starts from a shelf item.
        if (headerViewHolder != null && headerViewHolder.infiniteCarouselViewPager != null)
            headerViewHolder.infiniteCarouselViewPager.setAlpha(0.0f);

        // The section index comes from the nested list's tag set at bind time, and position is the
        // item's index within that section's feature items.
        int sectionPosition = (Integer) parent.getTag();
        StoreFeatureSection section = getItem(sectionPosition);
        String sectionType = section.getType();
        ArrayList<StoreFeatureItem> featureItems = getItem(sectionPosition).getFeatureItems();
        StoreFeatureItem featureItem = featureItems.get(position);
        String title = featureItem.getTitle();
        String url = featureItem.getUrl();
        String type = featureItem.getType();
        String description =  featureItem.getBannerImageUrl();

        // Uses substring checks, not the prefix, and "pack" is tested before "product". For
        // example, "pack:15" opens pack detail 15, and "product:8" opens the physical detail for
        // 8.
        if (url.contains("pack") || url.contains("product")) {

            String packIduid = url.split(":")[1];
            // Falls back to the store toolbar title when the item has no title.
            String parentTitle = title != null ? title : mContext.getString(R.string.toolbar_store_title);
            int packId = Integer.valueOf(packIduid);
            if (url.contains("pack")) {
                this.startPackDetailFragment(packId, parentTitle, "tag_pack_detail_features");
            } else if (url.contains("product")) {
                this.startPhysicalDetailFragment(packId, parentTitle, "tag_pack_detail_physical");
            }

        } else if (url.contains("event")) {

            String packIdUidString = url.split(":")[1];
            String parentTitle = mContext.getString(R.string.toolbar_featured_title);

        }
    }

    /**
     * Long presses are ignored.
     */
    @Override
    public void onLongItemClick(View view, int position) {

    }

    /**
     * Empty body. Nothing in this adapter calls it.
     */
    public void startDetailActivity(String type, int id){

    }

    /**
     * Pushes a PackDetailFragment on the today container at tab 0, passing the pack id and name
     * with parent "ParentFeature".
     */
    public void startPackDetailFragment(int packId, String packTitle, String tagname){

        Log.d("aaaaa", "today digital click");
        Bundle bundle = new Bundle();
        bundle.putString("parent", "ParentFeature");
        bundle.putString("name", packTitle);
        bundle.putInt("packId", packId);
        bundle.putInt("parentTabPosition", 0);

        PackDetailFragment packDetailFragment = new PackDetailFragment();
        packDetailFragment.setArguments(bundle);
        // tagname is not used here. The push always uses the tag "tag_pack_detail_features_today".
        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(mContext, 0, "tag_pack_detail_features_today", packDetailFragment, R.id.layout_root_store_today, packTitle);
    }

    /**
     * Same bundle as the digital detail, but it opens PackDetailPhysicalFragment and uses the
     * given tagname as the back-stack tag.
     */
    public void startPhysicalDetailFragment(int packId, String packTitle, String tagname){

        Log.d("aaaaa", "today Physical click");

        Bundle bundle = new Bundle();
        bundle.putString("parent", "ParentFeature");
        bundle.putString("name", packTitle);
        bundle.putInt("packId", packId);
        bundle.putInt("parentTabPosition", 0);

        PackDetailPhysicalFragment packDetailFragment = new PackDetailPhysicalFragment();
        packDetailFragment.setArguments(bundle);

        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(mContext, 0, tagname, packDetailFragment, R.id.layout_root_store_today, packTitle);
    }

    /**
     * Builds a StorePackListFragment from a raw id list string, not from looked-up packs. Nothing
     * in this adapter calls it.
     */
    public void startEventPackListFragment(String packIdList, String featureBannerUrl, String title, String tagname){

        Bundle bundle = new Bundle();
        bundle.putString("parent", "ParentFeature");
        bundle.putString("packIdList", packIdList);
        // The banner URL goes into the bundle only when it is non-null.
        if (featureBannerUrl != null)
            bundle.putString("featureBannerUrl", featureBannerUrl);
        // This key is spelled "ParentTabPosition", with a capital P, and set to 2. The detail
        // methods use "parentTabPosition" set to 0.
        bundle.putInt("ParentTabPosition", 2);

        StorePackListFragment storePackListFragment = new StorePackListFragment();
        storePackListFragment.setArguments(bundle);
        // Pushed with tab index 2, while every other push here uses 0, but still into the today
        // store container.
        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(mContext, 2, tagname, storePackListFragment, R.id.layout_root_store_today, title);
    }

    /**
     * Returns the last page recorded by onPageSelected, or the constructor value, or the first
     * page that binding swapped in for 0.
     */
    public int getCurrentFeatureSelectedPage() {

        return mCurrentSelectedPage;
    }

    /**
     * Shows the in-app preview dialog through the activity's fragment manager with the tag
     * "InappPreview". A "subscription" banner link calls this.
     */
    public void presentInAppPreviewDialog() {

        InAppPreviewDialog previewDialog = new InAppPreviewDialog();
        previewDialog.show(mContext.getSupportFragmentManager(), "InappPreview");
    }

}
