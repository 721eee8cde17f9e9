/*
 * Provides a search box whose text drives SearchPackTask, with results shown in a
 * StorePackListFragment child created in onCreate. Each text change starts a new task after
 * cancelling the previous one, and the task reports back through onSearchComplete. A submitted
 * query also updates the search rank in StoreManager.
 */
package com.veldaro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;

import com.veldaro.manager.SearchPackTask;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.pastelkeyboard.R;

public class SearchFragment extends Fragment implements SearchPackTask.SearchPackTaskListener {
    public static final String TAG_FRAGMENT_SEARCH = "TAG_FRAGMENT_SEARCH";
    private static final String TAG_PHYSICAL_PRODUCT_SEARCH = "StoreDigital";
    public static String TAG_PAGE_SEARCH = "TAG_PAGE_SEARCH";
    private SearchPackTask searchPackTask;
    private SearchView searchView;
    private StorePackListFragment packListFragment;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);


        // The child is created once per instance and put into R.id.frameFragment, which the
        // fragment_search layout has to contain.
        packListFragment = new StorePackListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("parent", "ParentSearch");
        bundle.putInt("ParentTabPosition",2);
        packListFragment.setArguments(bundle);

        getChildFragmentManager().beginTransaction().replace(R.id.frameFragment,packListFragment).commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        searchView = (SearchView) rootView.findViewById(R.id.search_view);
        searchView.setIconifiedByDefault(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only submitted queries count toward the search rank; typed text does not.
                StoreManager.getInstance(getContext()).updateSearchRank(query);
                searchData(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Searches on every keystroke, and each call replaces the previous task.
                searchData(newText);
                return true;
            }
        });

        return rootView;
    }

    private void searchData(String keyword) {
        // Cancel the running search before starting a new one
        if (searchPackTask != null && !searchPackTask.isCancelled()) {
            searchPackTask.cancel(true);
            searchPackTask = null;
        }
        searchPackTask = new SearchPackTask(getContext(), this);

        // Execute search task
        searchPackTask.execute(keyword);


    }




    @Override
    public void onDestroy() {
        // Cancels any task still held so it does not outlive this fragment.
        if (searchPackTask != null) {
            searchPackTask.cancel(true);
            searchPackTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSearchComplete(KeyboardPacks packList) {
        packListFragment.updateListData(packList);
    }

}
