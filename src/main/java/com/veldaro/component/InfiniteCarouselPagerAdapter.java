/*
 * Makes a finite list behave like an endless one: it reports LOOPS times the real page count and
 * maps each position back with a modulo. getFirstPage returns the middle, so the pager can scroll
 * far in either direction from the start. The class is also the PageTransformer, scaling each
 * page's root layout by the page's offset. BIG_SCALE equals SMALL_SCALE, so DIFF_SCALE is 0 and
 * every scale works out to 1.0.
 */
package com.veldaro.component;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veldaro.object.FeatureItem;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;

public class InfiniteCarouselPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.PageTransformer {
    static public final float BIG_SCALE  = 1.0f;
    static public final float SMALL_SCALE = 1.0f;
    static public final float DIFF_SCALE = BIG_SCALE - SMALL_SCALE;
    static public final int LOOPS = 1000;
    private InfiniteCarouselLinearLayout cur = null;
    private InfiniteCarouselLinearLayout next = null;
    private Context mContext;
    private ArrayList<FeatureItem> mImageURLList;
    private FragmentManager mFragmentManager;
    private int mTotalPages;
    private float scale;
    public String mPage;
    private String mainPage;

    /**
     * Stores neither a list nor the totalPages argument. mTotalPages stays 0 until setTotalPages
     * is called, and both getItem's modulo and getCount depend on it.
     */
    public InfiniteCarouselPagerAdapter(Context context, FragmentManager fragmentManager, String page, String mainPage, int totalPages) {
        super(fragmentManager);
        mFragmentManager = fragmentManager;
        mContext = context;
        mPage = page;
        this.mainPage = mainPage;
    }

    public InfiniteCarouselPagerAdapter(Context context, FragmentManager manager, ArrayList<FeatureItem> imageURLList, String page, String mainPage) {
        super(manager);
        mFragmentManager = manager;
        mContext = context;
        mTotalPages = imageURLList.size();
        mImageURLList = imageURLList;
        mPage = page;
        this.mainPage = mainPage;
    }

    public void setTotalPages(int totalPages) {
        this.mTotalPages = totalPages;
    }

    public int getTotalPages() { return this.mTotalPages; }

    @Override
    public Fragment getItem(int position) {
        // Only the middle starting position gets BIG_SCALE.
        if (position == getFirstPage()) scale = BIG_SCALE; else scale = SMALL_SCALE;
        // With 4 pages, position 2002 maps to item 2.
        int pos = position % mTotalPages;
        return InfiniteCarouselFragment.newInstance(mContext, pos, scale, mImageURLList, mPage, mainPage);
    }

    @Override
    public int getCount() {
        // 4 pages give 4000 positions; with 0 pages the count is 0.
        return mTotalPages * LOOPS;
    }

    @Override
    public void transformPage(View page, float position) {
        InfiniteCarouselLinearLayout myLinearLayout = (InfiniteCarouselLinearLayout) page.findViewById(R.id.root);
        float scale = BIG_SCALE;
        // position is the page's offset from the centre: -1 is left, 0 is centred and 1 is right.
        // Scale drops by DIFF_SCALE for each page of distance on either side and is clamped at 0.
        if (position > 0) scale = scale -position * DIFF_SCALE; else scale = scale + position * DIFF_SCALE;
        if (scale < 0) scale = 0;
        myLinearLayout.setScaleBoth(scale);
    }

    public int getFirstPage() {
        // This equals mTotalPages * 500, which is always a multiple of mTotalPages. With 4 pages
        // it is 2000, and 2000 % 4 = 0, so the carousel opens on the first item.
        return mTotalPages * LOOPS / 2;
    }
}
