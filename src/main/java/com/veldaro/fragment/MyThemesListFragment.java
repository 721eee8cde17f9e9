/*
 * Shows downloaded theme packs in a RecyclerView with a sticky-header grid layout, using one span
 * in list mode and two in grid mode. The parent hands over the pack list and mode through the
 * setters, then calls reloadAdapter or changeViewMode. Each of these builds a new
 * MyThemesDataAdapter with the selected pack id. While the view exists, favorite-data and
 * pack-removal notifications make the current adapter refresh its favorite data. Adapter callbacks
 * show a rating dialog on favorite taps and open a preview of a single tapped theme.
 */
package com.veldaro.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.codewaves.stickyheadergrid.StickyHeaderGridLayoutManager;
import com.veldaro.adapter.MyThemesDataAdapter;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.object.KeyboardTheme;
import com.veldaro.object.KeyboardThemes;
import com.veldaro.pastelapp.PreviewKeyboardActivity;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.ObservingService;

import java.util.Observable;
import java.util.Observer;

public class MyThemesListFragment extends Fragment implements MyThemesDataAdapter.MyThemesAdapterListener {

    String mThemeListMode;
    KeyboardPacks mKeyboardPackList;

    Context mContext;
    RecyclerView mRecyclerView;

    public MyThemesListFragment() {
    }

    public String getThemeListMode() {
        return mThemeListMode;
    }

    public void setThemeListMode(String themeListMode) {
        this.mThemeListMode = themeListMode;
    }

    public KeyboardPacks getKeyboardPackList() {
        return mKeyboardPackList;
    }

    public void setKeyboardPackList(KeyboardPacks keyboardPackList) {
        this.mKeyboardPackList = keyboardPackList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs after any setThemeListMode call made before the fragment was added, so the device
        // type sets the mode here: grid on tablets, list otherwise.
        if (Utils.isTablet(getActivity())) {
            mThemeListMode = MyThemesFragment.MY_THEMES_MODE_GRID;
        } else {
            mThemeListMode = MyThemesFragment.MY_THEMES_MODE_LIST;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for setLayoutManager and the adapter, which both run only after attachment.
        mContext = getContext();
    }

    private Observer observerFavoriteData, observerRemovePack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_recyclerview, container, false);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        // no refresh in this tab so disable it
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setEnabled(false);

        setLayoutManager();
        // The initial filter comes from the host activity's intent extras. Those extras must
        // exist, and a missing selectedPackId key reads as 0.
        setDataAdapter(false, getActivity().getIntent().getExtras().getInt("selectedPackId"));

        // Both observers refresh favorite data on whichever adapter is currently set and redraw
        // it. They are registered here and removed in onDestroyView, so each view registers them
        // once.
        observerFavoriteData = new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                if (mRecyclerView != null) {
                    MyThemesDataAdapter myThemesDataAdapter = (MyThemesDataAdapter) mRecyclerView.getAdapter();
                    myThemesDataAdapter.updateFavoriteData();
                    myThemesDataAdapter.notifyDataSetChanged();
                }
            }

        };

        observerRemovePack = new Observer() {
            @Override
            public void update(Observable observable, Object arg) {
                if (mRecyclerView != null) {
                    MyThemesDataAdapter myThemesDataAdapter = (MyThemesDataAdapter) mRecyclerView.getAdapter();
                    myThemesDataAdapter.updateFavoriteData();
                    myThemesDataAdapter.notifyDataSetChanged();
                }
            }
        };

        ObservingService.defaultService().addObserver("OBSERVING_UPDATE_FAVORITE_DATA", observerFavoriteData);
        ObservingService.defaultService().addObserver("pack_remove_completed", observerRemovePack);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ObservingService.defaultService().removeObserver("OBSERVING_UPDATE_FAVORITE_DATA", observerFavoriteData);
        ObservingService.defaultService().removeObserver("pack_remove_completed", observerRemovePack);
    }

    public void reloadAdapter(int selectedPackId) {
        setDataAdapter(true, selectedPackId);
    }

    protected void setDataAdapter(boolean isReload, int selectedPackId) {
        // Falls back to loading every downloaded pack when the parent has not supplied a list.
        if (mKeyboardPackList == null) {
            mKeyboardPackList = Helper.getAllDownloadedThemePack(getContext());
        }

        // Before the view exists nothing is built; the first adapter is created from onCreateView.
        if (mRecyclerView != null) {
            // A new adapter is built on every call, with the current mode and the given pack id.
            MyThemesDataAdapter adapter = new MyThemesDataAdapter(mContext, mKeyboardPackList, true, true, this, mThemeListMode, selectedPackId);
            mRecyclerView.setAdapter(adapter);

            if (isReload) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    public void changeViewMode(String viewMode, int selectedPackId) {
        mThemeListMode = viewMode;
        // The layout manager is replaced before the adapter so the span count matches the new mode
        // when the adapter binds.
        setLayoutManager();
        setDataAdapter(true, selectedPackId);
    }

        private void setLayoutManager() {
            // Span count is 1 for list mode and 2 for any other mode. Every item spans a single
            // cell, so grid mode shows two themes per row.
            int spanCount = mThemeListMode.equals(MyThemesFragment.MY_THEMES_MODE_LIST) ? 1 : 2;
            StickyHeaderGridLayoutManager gridLayoutManager = new StickyHeaderGridLayoutManager(spanCount);

            // Headers overlap the first row by the header shadow size.
            gridLayoutManager.setHeaderBottomOverlapMargin(mContext.getResources().getDimensionPixelSize(R.dimen.header_shadow_size));

            gridLayoutManager.setSpanSizeLookup(new StickyHeaderGridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int section, int position) {
                    return 1;
                }
            });

            mRecyclerView.setLayoutManager(gridLayoutManager);
        }

    @Override
    public void myThemesFavoriteClicked(boolean isSet, KeyboardTheme theme) {
        if (isSet) {
            // Only setting a favorite counts. addClickFavoriteCount records the click, and its
            // return value decides whether the rating dialog appears.
            if (Helper.shouldShowRatingDiaglog(Helper.addClickFavoriteCount(getActivity()))) {
                Helper.showRatingDialog(getActivity(), getActivity().getSupportFragmentManager(), true);
            }
        }
    }

        @Override
        public void myThemesSingleTapTheme(KeyboardTheme theme) {
            Intent previewKeyboardIntent = new Intent(getContext(), PreviewKeyboardActivity.class);
            // The tapped theme is wrapped in a one-item KeyboardThemes and passed serialized under
            // "keyboardTheme", inside a bundle stored as the "themeExtra" extra.
            KeyboardThemes keyboardThemes = new KeyboardThemes();
            keyboardThemes.addTheme(theme);

            Bundle bundle = new Bundle();
            bundle.putSerializable("keyboardTheme", keyboardThemes);

            previewKeyboardIntent.putExtra("themeExtra", bundle);
            startActivity(previewKeyboardIntent);
        }

        @Override
        public void myThemesDoubleTapTheme(KeyboardTheme theme) {
        }
}
