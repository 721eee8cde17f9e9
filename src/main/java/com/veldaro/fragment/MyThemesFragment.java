/*
 * Hosts the user's downloaded themes in a single-page pager whose only page is a
 * MyThemesListFragment, and keeps that list in step with pack downloads, removals, sign-out and
 * pack selection. onCreate loads the downloaded packs, picks grid mode on tablets and list mode
 * otherwise, and registers four observers with ObservingService that onDestroy removes again. Pack
 * selection arrives either as a browse notification or as the result of MyPackActivity. Both paths
 * reload the packs, filter them to the chosen id and hand them to the list fragment through
 * reloadAdapter. The options menu opens MyPackActivity and toggles list and grid mode.
 */
package com.veldaro.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.veldaro.adapter.DefaultPagerAdapter;
import com.veldaro.component.NoSwipeViewPager;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.manager.Setting;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.pastelapp.MyPackActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

public class MyThemesFragment extends Fragment {
    public static final String MY_THEMES_MODE_LIST = "MY_THEMES_MODE_LIST";
    public static final String MY_THEMES_MODE_GRID = "MY_THEMES_MODE_GRID";

    /**
     * Request code matched in onActivityResult to recognise the MyPackActivity result.
     */
    public static final int REQUEST_CODE_SELECT_PACK = 1122;

    /**
     * Current mode, one of the two mode constants. It is passed to the list fragment on creation
     * and on each toggle.
     */
    private String mCurrentViewMode;
    private Menu mOptionMenu;

    private NoSwipeViewPager mViewPager;

    private DefaultPagerAdapter mPagerAdapter;
    private KeyboardPacks mKeyboardPacks;
    /**
     * The same instance that createFragment puts in the pager. The view-mode toggle calls it
     * directly.
     */
    private MyThemesListFragment mThemeListFragment;
    /**
     * Pack filter applied to every reload. It is kept so that downloads, removals and mode changes
     * all keep the current selection.
     */
    private int currentSelectedPackId;

    public MyThemesFragment() {
    }

    private Observer observerDownloadSuccess, observerRemovePack, observerBrowsePack, observerSignOut;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When appConfig is null, a Setting is built from the context. The instance itself is not
        // kept.
        if (Setting.appConfig == null){
            Setting setting = new Setting(getContext());
        }

        // 9999999 selects all packs, any other id filters the list to that pack
        currentSelectedPackId = MyPackActivity.ALL_PACKS_ID;

        setHasOptionsMenu(true);
        mKeyboardPacks = Helper.getAllDownloadedThemePack(getContext());

        if (Utils.isTablet(getActivity())) {
            mCurrentViewMode = MY_THEMES_MODE_GRID;
        } else {
            mCurrentViewMode = MY_THEMES_MODE_LIST;
        }

        // Downloads, removals and sign-out all refresh the list the same way, through
        // updatePackDownloaded.
        observerDownloadSuccess = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                updatePackDownloaded();
            }
        };

        observerRemovePack = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                updatePackDownloaded();
            }
        };

        observerBrowsePack = new Observer() {
            @Override
            public void update(Observable observable, Object arg) {
                // Assumes the pager adapter exists, which means the view has been created, and
                // that page 0 is the list fragment.
                final MyThemesListFragment listFragment = (MyThemesListFragment) mPagerAdapter.getItem(0);

                if (arg != null) {
                    // A non-null argument is unboxed as the selected pack id. A null argument
                    // changes nothing.
                    int packId = (int) arg;

                    currentSelectedPackId = packId;
                    // mKeyboardPacks is replaced before filtering, because the loop below narrows
                    // it in place.
                    mKeyboardPacks = Helper.getAllDownloadedThemePack(getContext());

                    if (packId != MyPackActivity.ALL_PACKS_ID) {
                        ArrayList<KeyboardPack> tmpList = new ArrayList<KeyboardPack>();

                        // Keeps only packs whose id equals the selection, so packs 3, 5 and 7 with
                        // selection 5 leave just pack 5. Iterator.remove avoids a
                        // ConcurrentModificationException.
                        Iterator<KeyboardPack> i = mKeyboardPacks.getPacks().iterator();
                        while (i.hasNext()) {
                            KeyboardPack keyboardPack = i.next();
                            if (keyboardPack.getPackId() != packId) {
                                i.remove();
                            }
                        }
                    }

                    listFragment.setKeyboardPackList(mKeyboardPacks);
                    listFragment.reloadAdapter(currentSelectedPackId);
                }
            }
        };

        observerSignOut = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                updatePackDownloaded();
            }
        };

        // Registered in onCreate and removed in onDestroy, so the observers outlive the view.
        // updatePackDownloaded checks for a null pager adapter, which covers a notification that
        // arrives before the view exists.
        ObservingService.defaultService().addObserver("pack_download_completed", observerDownloadSuccess);
        ObservingService.defaultService().addObserver("pack_remove_completed", observerRemovePack);
        ObservingService.defaultService().addObserver("observingBrowsePack", observerBrowsePack);
        ObservingService.defaultService().addObserver("OBSERVING_SIGN_OUT_SUCCESS", observerSignOut);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ObservingService.defaultService().removeObserver("pack_download_completed", observerDownloadSuccess);
        ObservingService.defaultService().removeObserver("pack_remove_completed", observerRemovePack);
        ObservingService.defaultService().removeObserver("observingBrowsePack", observerBrowsePack);
        ObservingService.defaultService().removeObserver("OBSERVING_SIGN_OUT_SUCCESS", observerSignOut);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_view_pager, container, false);

        mViewPager = (NoSwipeViewPager) rootView.findViewById(R.id.view_pager);

        setupViewPager();

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        mOptionMenu = menu;
        inflater.inflate(R.menu.menu_my_themes, menu);

        // Tablets always use grid mode, so the view-mode toggle is hidden there.
        if (Utils.isTablet(getContext())) {
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                int id = item.getItemId();
                if (id == R.id.menu_view_mode) {
                    item.setVisible(false);
                }
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id) {
            case R.id.menu_my_packs: {
                Intent myPackIntent = new Intent(getActivity(), MyPackActivity.class);
                startActivityForResult(myPackIntent, REQUEST_CODE_SELECT_PACK);
                return true;
            }
            case R.id.menu_view_mode:
                // The icon shows the mode the next tap switches to: grid mode shows the list icon,
                // and list mode shows the grid icon.
                if (mCurrentViewMode.equals(MY_THEMES_MODE_LIST)) {
                    item.setIcon(R.drawable.bt_view_list);
                    mCurrentViewMode = MY_THEMES_MODE_GRID;
                } else {
                    item.setIcon(R.drawable.bt_view_grid);
                    mCurrentViewMode = MY_THEMES_MODE_LIST;
                }
                // Rebuilds the list fragment's layout and adapter while keeping the current pack
                // filter.
                mThemeListFragment.changeViewMode(mCurrentViewMode, currentSelectedPackId);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    private void updatePackDownloaded() {
        mKeyboardPacks = Helper.getAllDownloadedThemePack(getContext());

        if (mPagerAdapter != null) {
            // Every page that is exactly a MyThemesListFragment gets the fresh list and is
            // reloaded with the current filter.
            for (int i = 0; i < mPagerAdapter.getCount(); i++) {
                MyThemesListFragment myThemesListFragment = (MyThemesListFragment) mPagerAdapter.getItem(i);
                if (myThemesListFragment != null && myThemesListFragment.getClass().equals(MyThemesListFragment.class)) {

                    myThemesListFragment.setKeyboardPackList(mKeyboardPacks);
                    myThemesListFragment.reloadAdapter(currentSelectedPackId);

                }
            }
        }

    }

    private void setupViewPager() {
        // Paging is disabled and only one page is added, so the pager simply hosts the list
        // fragment.
        mViewPager.setPagingEnabled(false);
        mViewPager.setOffscreenPageLimit(1);

        // The child fragment manager ties the list fragment's lifecycle to this fragment.
        mPagerAdapter = new DefaultPagerAdapter(getChildFragmentManager());
        mPagerAdapter.addFragments(createFragment(mCurrentViewMode));
        mViewPager.setAdapter(mPagerAdapter);
    }

    private Fragment createFragment(String themeListMode) {

        mThemeListFragment = new MyThemesListFragment();
        mThemeListFragment.setThemeListMode(themeListMode);
        // Mode and pack list are handed over before the fragment is added to the pager.
        mThemeListFragment.setKeyboardPackList(mKeyboardPacks);

        return mThemeListFragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_SELECT_PACK) {
            if (resultCode == Activity.RESULT_OK) {
                MyThemesListFragment myThemesListFragment = (MyThemesListFragment) mPagerAdapter.getItem(0);

                // A selectedPackId extra filters the list the same way as the browse observer.
                // Otherwise, a checkOutMoreTheme extra is forwarded as a check_out_more_theme
                // notification with no payload.
                if (data.hasExtra("selectedPackId")) {
                    int selectedPackId = data.getIntExtra("selectedPackId", MyPackActivity.ALL_PACKS_ID);
                    currentSelectedPackId = selectedPackId;
                    mKeyboardPacks = Helper.getAllDownloadedThemePack(getContext());

                    if (selectedPackId != MyPackActivity.ALL_PACKS_ID) {
                        ArrayList<KeyboardPack> tmpList = new ArrayList<KeyboardPack>();

                        Iterator<KeyboardPack> i = mKeyboardPacks.getPacks().iterator();
                        while (i.hasNext()) {
                            KeyboardPack keyboardPack = i.next();
                            if (keyboardPack.getPackId() != selectedPackId) {
                                i.remove();
                            }
                        }
                    }

                    myThemesListFragment.setKeyboardPackList(mKeyboardPacks);
                    myThemesListFragment.reloadAdapter(currentSelectedPackId);

                } else if (data.hasExtra("checkOutMoreTheme")) {
                    ObservingService.defaultService().postNotification("check_out_more_theme", null);
                }
            }
        }
    }
}
