/*
 * Builds the list of wish-listed packs from a comma-separated ID string argument. onCreateView
 * takes every store pack from StoreManager and keeps those whose ID is in the list. Packs with no
 * top-chart thumbnail get one from StoreManager. onAttach stores the Context first, and
 * onCreateView relies on it.
 */
package com.veldaro.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldaro.adapter.StorePackListDataAdapter;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.KeyboardPack;
import com.veldaro.object.KeyboardPacks;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;
import java.util.List;

public class WishListPackListFragment extends Fragment {
    /**
     * newInstance stores its two strings under these keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    RecyclerView mRecyclerViewPackList;
    boolean mAdapterWithHeader;
    KeyboardPacks mSelectedPacks;
    StorePackListDataAdapter mPackListAdapter;
    private TextView mTextViewNoContent;
    /**
     * Set in onAttach, which runs before onCreateView, so it is available there.
     */
    private Context mContext;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    public static final String ARG_PACK_ID_LIST = "packIdList";
    public static final String ARG_NAME = "name";
    public static final String ARG_PARENT = "parent";

    public WishListPackListFragment() {
        // Required empty public constructor
    }

    public static WishListPackListFragment newInstance(String param1, String param2) {
        WishListPackListFragment fragment = new WishListPackListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The full store list that the ID filter below selects from.
        KeyboardPacks allPacks = StoreManager.getInstance(mContext).getAllStorePacks();

        View viewRoot = inflater.inflate(R.layout.fragment_wish_list_pack_list, container, false);

        mRecyclerViewPackList = viewRoot.findViewById(R.id.recycler_view);
        mTextViewNoContent = viewRoot.findViewById(R.id.textview_no_content);
        SwipeRefreshLayout refreshLayout = viewRoot.findViewById(R.id.swipe_refresh);
        // Tints the pull-to-refresh indicator with the store's default color.
        refreshLayout.setColorSchemeColors(mContext.getResources().getColor(R.color.store_default_color));

        if (getArguments().containsKey(ARG_PACK_ID_LIST)) {
            // "12,7,30" becomes [12, 7, 30]; Integer.valueOf throws NumberFormatException for any
            // piece that is not a plain integer, such as " 7" with a space.
            String[] packIdListText = getArguments().getString(ARG_PACK_ID_LIST).split(",");
            List<Integer> packIdList = new ArrayList<>();
            for (int i = 0; i < packIdListText.length; i++) {
                packIdList.add(Integer.valueOf(packIdListText[i]));
            }
            mSelectedPacks = new KeyboardPacks();
            // Selected packs keep the order of the store list, not the order of the ID string.
            for (KeyboardPack pack : allPacks.getPacks()) {
                if (packIdList.contains(pack.getPackId())) {
                    String topChartThemeThumbnailUrl = pack.getTopChartThemeThumbnailUrl();
                    // Null or empty thumbnails are filled from StoreManager's theme thumbnail for
                    // that pack ID.
                    if (topChartThemeThumbnailUrl == null || topChartThemeThumbnailUrl.equals("")) {
                        pack.setTopChartThemeThumbnailUrl(StoreManager.getInstance(mContext).getThemeThumbnailUrl(pack.getPackId()));
                    }

                    mSelectedPacks.addPack(pack);

                    // Stops scanning once every requested ID is found. If the ID string repeats an
                    // ID, as in "5,5", the count of 2 is never reached and the whole list is
                    // scanned.
                    if (mSelectedPacks.getPacks().size() == packIdList.size()) break;
                }
            }
        }

        // The list is set up without a header row.
        mAdapterWithHeader = false;
        return viewRoot;
    }
}
