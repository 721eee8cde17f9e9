/*
 * Supplies welcome pages to a pager built on SmartFragmentStatePagerAdapter. It creates a
 * WelcomeFragment for each requested position and hands it the mode and context given to the
 * constructor.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.veldaro.fragment.WelcomeFragment;

public class WelcomePageAdapter extends SmartFragmentStatePagerAdapter {

    private int mTotalPage = 0;
    private Context mContext;
    private int mTutorialMode = 0;
    private boolean mShowCloseButton = false;

    public void setShowCloseButton(boolean mShowCloseButton) {
        this.mShowCloseButton = mShowCloseButton;
    }

    public WelcomePageAdapter(FragmentManager fm, Context context, int totalPage, int mode) {
        super(fm);
        mTotalPage = totalPage;
        mContext = context;
        mTutorialMode = mode;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Position p yields a fragment numbered p+1 with the title "Page # p+1"; for example,
        // position 1 gives 2 and "Page # 2". The three cases make identical calls.
        switch (position) {
            case 0:
                fragment = WelcomeFragment.newInstance(position + 1, "Page # " + (position+1));
                break;
            case 1:
                fragment = WelcomeFragment.newInstance(position + 1, "Page # " + (position+1));
                break;
            case 2:
                fragment = WelcomeFragment.newInstance(position + 1, "Page # " + (position+1));
                break;
        }
        ((WelcomeFragment)fragment).setTutorialMode(mTutorialMode);
        ((WelcomeFragment)fragment).setContext(mContext);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // Two pages, so the pager requests positions 0 and 1 only; the totalPage passed to the
        // constructor does not change this count.
        return 2;
    }
}
