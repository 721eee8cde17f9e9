/*
 * Shows a two-row vertical menu whose rows open a RestorePurchasedFragment, with "parrentPage" set
 * to either "update" or "purchased", pushed through StoreFragmentBackStackNavigation into the
 * store's digital root container. onCreateView inflates the layout and calls getViewCart, which
 * builds the adapter inline and then checks a one-shot flag set by the caller; if the flag is set,
 * it opens the purchased page at once. The purchased path needs a logged-in user and otherwise
 * hands off to the login helper instead of pushing a page.
 */
package com.veldaro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.helper.Helper;
import com.veldaro.manager.Setting;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.StoreFragmentBackStackNavigation;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link OtherDigitalProductFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class OtherDigitalProductFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    RecyclerView recyclerViewListOther;
    private RecyclerView.Adapter<OtherViewHolder> adapterCartList;
    /**
     * Read only in getViewCart, so it must be set before onCreateView runs to have any effect; it
     * is reset to false after use so that rebuilding the view does not open the page again; pass a
     * non-null value, since the check unboxes it.
     */
    private Boolean mShouldOpenRestorePurchasedPage = false;

    public void setShouldOpenRestorePurchasedPage(Boolean shouldOpenRestorePurchasedPage) {
        mShouldOpenRestorePurchasedPage = shouldOpenRestorePurchasedPage;
    }

    public OtherDigitalProductFragment() {
        // Required empty public constructor
    }

    /**
     * Both strings go into the arguments Bundle rather than fields, so Android can hand them back
     * in onCreate when it recreates the fragment.
     */
    public static OtherDigitalProductFragment newInstance(String param1, String param2) {
        OtherDigitalProductFragment fragment = new OtherDigitalProductFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_other_digital_product, container, false);
        recyclerViewListOther = view.findViewById(R.id.list_other);
        getViewCart();
        return view;
    }

    private void getViewCart() {
        LinearLayoutManager cartLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerViewListOther.setLayoutManager(cartLayoutManager);
        adapterCartList = new RecyclerView.Adapter<OtherViewHolder>() {
            @Override
            public OtherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Inflating with a null parent drops the root's layout params from XML, so
                // full-width, wrap-height params are set by hand below.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_other_physical_items, null, false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);
                return new OtherViewHolder(view);
            }

            @Override
            public void onBindViewHolder(final OtherViewHolder holder, int position) {
                // Position 0 maps to the update page and position 1 to the purchased page; each
                // bind replaces the click listener, so a recycled holder never keeps its old
                // target.
                if (position == 0) {
                    holder.titleMenu.setText(getString(R.string.digital_other_update));
                    holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startUpdateFragment();
                        }
                    });
                } else if (position == 1) {
                    holder.titleMenu.setText(getString(R.string.digital_other_purchased));
                    holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startPurchasedFragment();
                        }
                    });
                }
            }

            @Override
            public int getItemCount() {
                // Must match the branches in onBindViewHolder; a third row would bind with no
                // title or listener.
                return 2;
            }
        };
        recyclerViewListOther.setAdapter(adapterCartList);

        // Runs only after the adapter is attached, so the menu is in place beneath the pushed
        // page.
        if(mShouldOpenRestorePurchasedPage){
            mShouldOpenRestorePurchasedPage = false;
            startPurchasedFragment();
        }
    }


    /**
     * Unlike startPurchasedFragment, this opens its page without a login check.
     */
    public void startUpdateFragment()
    {
        Bundle bundle = new Bundle();
        bundle.putString("parrentPage", "update");
        Fragment fragment = new RestorePurchasedFragment();
        fragment.setArguments(bundle);
        // The page is registered under the same tag as the purchased page, and its title comes
        // from the tab_update string.
        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(getActivity(), 1, "TAG_FRAGMENT_RESTORE_PURCHASE",fragment, R.id.layout_root_store_digital, getString(R.string.tab_update));
    }

    public void startPurchasedFragment()
    {
        // If the user is logged out, only the login flow is started, with 29 passed as given, and
        // no page is pushed.
        if (!Setting.isUserLoggedIn()) {
            Helper.startLoginFromOtherDigitalProduct(getActivity(), 29);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("parrentPage", "purchased");
            Fragment fragment = new RestorePurchasedFragment();
            fragment.setArguments(bundle);
            StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(getActivity(), 1, "TAG_FRAGMENT_RESTORE_PURCHASE",fragment, R.id.layout_root_store_digital, getString(R.string.tab_purchased));
        }
    }

    /**
     * Holds the row's title text and the layout that takes the clicks, looked up once per inflated
     * row.
     */
    private class OtherViewHolder extends RecyclerView.ViewHolder {

        TextView titleMenu;
        ConstraintLayout mainLayout;
        public OtherViewHolder(View itemView) {
            super(itemView);
            titleMenu = (TextView) itemView.findViewById(R.id.title_menu);
            mainLayout = itemView.findViewById(R.id.main_layout);
        }
    }
}
