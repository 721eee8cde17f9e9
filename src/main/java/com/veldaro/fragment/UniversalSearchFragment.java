/*
 * Runs a live pack search behind a SearchView and shows the results in a child list fragment.
 * Every query change or submit cancels any running SearchPackTask and starts a new one, and
 * mKeyword records the latest keyword. When a task completes, the list first gets the keyboard
 * packs alone. The physical-product search for the same keyword then runs through StoreManager. If
 * that keyword is still current when it answers, both lists are merged and shared through static
 * fields of StoreUniversalSearchFragment.
 */
package com.veldaro.fragment;

import android.os.Bundle;
import android.text.TextUtils;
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

public class UniversalSearchFragment extends Fragment implements
        SearchPackTask.SearchPackTaskListener {

    private static final String TAG_PHYSICAL_PRODUCT_SEARCH = "StoreDigital";
    /**
     * Static, so it is shared by every instance; set to true on each query text change.
     */
    public static boolean statusInputText = false;
    /**
     * Static and shared; reset to an empty string on every query text change.
     */
    public static String currentTab;
    public UniversalSearchListener listener;

    private SearchView searchView;

    public static final String TAG_FRAGMENT_SEARCH = "TAG_FRAGMENT_SEARCH";
    public static String TAG_PAGE_SEARCH = "TAG_PAGE_SEARCH";
    public static String TAG_TYPE_TAB_SEARCH = "";
    public static String TAG_KEYWORD_UNIVERSAL_SEARCH = "";
    /**
     * The keyword of the most recent searchData call. The completion callbacks compare against it
     * to drop answers for older keywords.
     */
    public String mKeyword;
    public StoreUniversalListFragment packListFragment;

    /**
     * Only one task is tracked at a time; each new search replaces it.
     */
    private SearchPackTask searchPackTask;

    public UniversalSearchFragment() {
        // Require empty public constructor
    }

    /**
     * Creates the list fragment at once. With the no-argument constructor it stays null until
     * onCreate builds it.
     */
    public UniversalSearchFragment(UniversalSearchListener listener) {
        this.listener = listener;
        packListFragment = new StoreUniversalListFragment();
    }

    public interface UniversalSearchListener {
        void universalSearchDidUpdateResult(String keyword);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);


        /**
         *   Add packListFragment to Container (replace)
         */

        Bundle bundle = new Bundle();
        // Arguments passed to the child list: a parent marker string and tab position 2.
        bundle.putString("parent", "ParentSearch");
        bundle.putInt("ParentTabPosition", 2);
        // Null when the fragment was built through the no-argument constructor.
        if (packListFragment == null)
            packListFragment = new StoreUniversalListFragment();
        packListFragment.setArguments(bundle);

        // Uses the child fragment manager so the list lives inside this fragment's frameFragment
        // container; commit schedules the transaction rather than running it at once.
        this.getChildFragmentManager().beginTransaction().replace(R.id.frameFragment, packListFragment).commit();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_universal_search, container, false);

        searchView = rootView.findViewById(R.id.search_view);

        // Set this to always expand
        searchView.setIconifiedByDefault(false);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(final String query) {
                // On submit the query is first recorded through StoreManager's search rank, then
                // searched again like any text change.
                StoreManager.getInstance(getContext()).updateSearchRank(query);
                // Call API here also
                searchData(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every keystroke, including when the text is cleared, so typing "abc"
                // starts three searches, each cancelling the one before.
                currentTab = "";
                statusInputText = true;
                searchData(newText);
                return true;
            }
        });
        return rootView;
    }

    private void searchData(final String keyword) {
        mKeyword = keyword;


        // Cancels the previous keyword's task before the new one starts, so only the newest query
        // is left running.
        if (this.searchPackTask != null && !this.searchPackTask.isCancelled()) {
            this.searchPackTask.cancel(true);
            this.searchPackTask = null;
        }

        // A fresh task is needed for each keyword; the old reference was cleared above.
        this.searchPackTask = new SearchPackTask(getContext(), this);
        this.searchPackTask.execute(keyword);
    }

    @Override
    public void onDestroy() {
        // Cancels any running search when the fragment is destroyed so its result is not delivered
        // afterwards.
        if (searchPackTask != null) {
            searchPackTask.cancel(true);
            searchPackTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSearchComplete(final KeyboardPacks result) {
        // The first update shows the keyboard packs alone, with no physical products, while the
        // second request is pending.
        packListFragment.updateListData(result, result, null, mKeyword);
        // Captured so the asynchronous callback can tell whether the user has typed further since.
        final String keyword = mKeyword;
        StoreManager.getInstance(getContext()).searchPhysicalProduct(keyword, new StoreManager.APIManagerListener() {
            @Override
            public void onResult(Object object) {
                // Stale answer check: if "ca" was captured but mKeyword is now "cat", this result
                // is thrown away.
                if (!TextUtils.equals(keyword, mKeyword)) {
                    return;
                }
                KeyboardPacks searchPhysicalProduct = (KeyboardPacks) object;

                // Merged order is all keyboard packs first, then all physical products; for
                // example, 3 packs and 2 products give 5 entries, with the first three from
                // result.
                KeyboardPacks searchAllPackData = new KeyboardPacks();
                for (int i = 0; i < result.getPacks().size(); i++) {
                    searchAllPackData.addPack(result.getPacks().get(i));
                }
                for (int i = 0; i < searchPhysicalProduct.getPacks().size(); i++) {
                    searchAllPackData.addPack(searchPhysicalProduct.getPacks().get(i));
                }

                // Stored in static fields so other code can read the latest three result sets.
                StoreUniversalSearchFragment.searchAllPackData = searchAllPackData;
                StoreUniversalSearchFragment.searchKeyboardPackData = result;
                StoreUniversalSearchFragment.searchPhysicalProductPackData = searchPhysicalProduct;

                packListFragment.updateListData(searchAllPackData, result, searchPhysicalProduct, mKeyword);
            }

            // Failures are ignored, so the list keeps the keyboard-pack-only update from above.
            @Override
            public void onError(APIError error) {

            }
        });

    }
}
