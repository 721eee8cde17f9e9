/*
 * Supplies tutorial pages to a pager built on SmartFragmentStatePagerAdapter. It creates a
 * TutorialPageFragment for each requested position and hands it the tutorial mode and context
 * given to the constructor.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.veldaro.fragment.TutorialPageFragment;

public class TutorialPageAdapter extends SmartFragmentStatePagerAdapter {

    private int mTotalPage = 0;
    private Context mContext;
    private int mTutorialMode = 0;
    private boolean mShowCloseButton = false;

    public void setShowCloseButton(boolean mShowCloseButton) {
        this.mShowCloseButton = mShowCloseButton;
    }

    public TutorialPageAdapter(FragmentManager fm, Context context, int totalPage, int mode) {
        super(fm);
        mTotalPage = totalPage;
        mContext = context;
        mTutorialMode = mode;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Position p yields a fragment numbered p+1 with the title "Page # p+1"; for example,
        // position 0 gives 1 and "Page # 1". Only positions 0 to 2 build a fragment, and the three
        // cases make identical calls.
        switch (position) {
            case 0:
                fragment = TutorialPageFragment.newInstance(position + 1, "Page # " + (position+1));
                break;
            case 1:
                fragment = TutorialPageFragment.newInstance(position + 1, "Page # " + (position+1));
                break;
            case 2:
                fragment = TutorialPageFragment.newInstance(position + 1, "Page # " + (position+1));
                break;
        }
        ((TutorialPageFragment)fragment).setTutorialMode(mTutorialMode);
        ((TutorialPageFragment)fragment).setContext(mContext);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object){
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // The pager requests as many pages as this returns, so only position 0 is asked for,
        // whatever totalPage was passed.
        return 1;
    }
}
