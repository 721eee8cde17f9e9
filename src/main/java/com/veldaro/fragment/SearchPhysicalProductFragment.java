/*
 * Searches physical products through StoreManager.searchPhysicalProduct and shows the results in a
 * StorePhysicalListFragment child. Text changes search at once. A submitted query updates the
 * search rank and runs the search after a two-second Timer delay, replacing any delayed search
 * still pending. Because responses can come back out of order, searchData records the latest
 * keyword and drops any response for an older one.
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
import com.veldaro.object.APIError;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.pastelkeyboard.R;

import java.util.Timer;
import java.util.TimerTask;

public class SearchPhysicalProductFragment extends Fragment implements SearchPackTask.SearchPackTaskListener {
    public static final String TAG_FRAGMENT_SEARCH = "TAG_FRAGMENT_SEARCH";
    private static final String TAG_PHYSICAL_PRODUCT_SEARCH = "StoreDigital";

    public static String TAG_PAGE_SEARCH = "TAG_PAGE_SEARCH";
    private SearchPackTask searchPackTask;
    private SearchView searchView;
    private StorePhysicalListFragment packListFragment;
    private Timer searchTimer;
    /**
     * Volatile because searchData writes it both from the UI thread and from the Timer thread.
     */
    private volatile String latestKeyword;
    String  keywordUniversalSearch;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);

        // The child goes into R.id.frameFragment of the fragment_search layout.
        packListFragment = new StorePhysicalListFragment();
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
            public boolean onQueryTextSubmit(final String query) {
                StoreManager.getInstance(getContext()).updateSearchRank(query);
                // Cancelling the previous timer drops a delayed search that has not run yet, so
                // only the newest submit fires.
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
                final Timer timer=new Timer();
                searchTimer = timer;
                TimerTask task=new TimerTask()
                {

                    @Override
                    public void run() {

                        // Runs on the Timer's background thread, not the UI thread; timer.cancel()
                        // then ends that thread after its single task.
                        searchData(query);
                        timer.cancel();

                    }
                };

                // Search again after a 2 second delay
                timer.schedule(task,2000);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Text changes skip the delay and search immediately.
                searchData(newText);
                return true;
            }
        });


        return rootView;
    }

    @Override
    public void onDestroy() {
        // Keeps a pending delayed search from running after the fragment is destroyed.
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
        super.onDestroy();
    }

    private void searchData(final String keyword) {
        // Example: typing "ab" and then "abc" sets latestKeyword to "abc"; if the "ab" response
        // arrives afterwards, the equals check in onResult discards it.
        latestKeyword = keyword;

        StoreManager.getInstance(getContext()).searchPhysicalProduct(keyword, new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object result) {
                if (!keyword.equals(latestKeyword)) {
                    return;
                }
                KeyboardPacks packs = (KeyboardPacks) result;
                packListFragment.updateListData(packs);

            }

            // Errors leave the current list unchanged.
            @Override
            public void onError(APIError error) {

            }
        });

    }




    @Override
    public void onSearchComplete(KeyboardPacks packList) {
        packListFragment.updateListData(packList);
    }

    private void timerTick()
    {

    }


}
