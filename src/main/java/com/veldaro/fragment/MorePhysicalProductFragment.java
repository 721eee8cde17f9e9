/*
 * Lists the feature items of one section of the physical store feature, which StoreManager looks
 * up by the section index given in the arguments, and opens a pack detail screen when a row is
 * tapped. onCreate reads the section index and the row count, onCreateView inflates the layout,
 * and getMore attaches an inline adapter whose rows show each item's name and image. A tap turns
 * the item URL into a product id and pushes PackDetailPhysicalFragment onto the store back stack.
 */
package com.veldaro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldaro.manager.StoreManager;
import com.veldaro.object.StoreFeatureItem;
import com.veldaro.object.StoreFeatureSection;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;
import com.veldaro.services.StoreFragmentBackStackNavigation;

public class MorePhysicalProductFragment extends Fragment {

    /**
     * Keys under which newInstance stores its two strings. onCreate reads other keys.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    int sectionPosition;
    String productType;
    /**
     * getItemCount returns this number, not the size of the section. Every position below it
     * indexes getFeatureItems, so it must not be larger than that list.
     */
    int sectionItemCount;

    private RecyclerView.Adapter<MorePhysicalProductViewHolder> adapterMoreList;
    RecyclerView recyclerViewListProduct;

    public static final String TAG_FRAGMENT_MORE_PHYSICAL = "TAG_FRAGMENT_MORE_PHYSICAL";

    /**
     * Only param1 and param2 are put in the arguments; "section" and "sectionItemCount" are not.
     */
    public static MorePhysicalProductFragment newInstance(String param1, String param2) {
        MorePhysicalProductFragment fragment = new MorePhysicalProductFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getInt returns 0 for an absent key. Without these entries, the fragment shows section 0
        // with no rows.
        sectionPosition = getArguments().getInt("section");
        sectionItemCount = getArguments().getInt("sectionItemCount");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_more_physical_product, container, false);

        recyclerViewListProduct = view.findViewById(R.id.list_product);



        getMore();
        return view;
    }

    private void
    getMore() {

        // Takes the section at sectionPosition from the physical store feature and casts it to
        // StoreFeatureSection. The adapter below reads this section for every row.
        StoreFeatureSection mFeatureSection = (StoreFeatureSection) StoreManager.getInstance(getContext()).getPhysicalStoreFeature().getItems().get(sectionPosition);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerViewListProduct.setLayoutManager(linearLayoutManager);
        adapterMoreList = new RecyclerView.Adapter<MorePhysicalProductViewHolder>() {
            @Override
            public MorePhysicalProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Inflating with a null parent drops the root's layout params, so they are set
                // again below to full width and wrap-content height.
                View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_more_physical_product_item, null, false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                view.setLayoutParams(params);

                return new MorePhysicalProductViewHolder(view);
            }

            @Override
            public void onBindViewHolder(final MorePhysicalProductViewHolder holder, int position) {

                // A missing pack name shows as an empty title instead of null.
                String title = "";
                if (((StoreFeatureItem) mFeatureSection.getFeatureItems().get(position)).getPackName() != null) {
                    title = ((StoreFeatureItem) mFeatureSection.getFeatureItems().get(position)).getPackName();
                }

                // The id is the part of the item URL between the first and second colon, parsed as
                // an int; for example, "pack:42" gives 42. A URL without a colon throws
                // ArrayIndexOutOfBoundsException, and text that is not a number throws
                // NumberFormatException.
                final int productId = Integer.parseInt(((StoreFeatureItem) mFeatureSection.getFeatureItems().get(position)).getUrl().split(":")[1]);

                // Pack name
                holder.productName.setText(title);
                holder.productName.setMaxLines(2);

                // A final copy, so the click listener below can capture the title.
                final String finalTitle = title;
                // Load the product image with disk caching.
                GlideApp.with(getContext())
                        .load(((StoreFeatureItem) mFeatureSection.getFeatureItems().get(position)).getItemImageUrl())
                        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                        .skipMemoryCache(true)
                        .centerCrop()
                        .into(holder.imageUrl);
                // A new listener is set on every bind, so a recycled holder opens the product of
                // its current row and not of an earlier one.
                holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startProductDetailFragment(productId, finalTitle);
                    }
                });
            }

            @Override
            public int getItemCount() {
                // Uses the count from the arguments, not getFeatureItems().size().
                return sectionItemCount;
            }
        };
        recyclerViewListProduct.setAdapter(adapterMoreList);
    }

    /**
     * Passes the name, the pack id and a parent marker to the detail fragment, then pushes it
     * under the "tag_pack_detail_physical" tag into R.id.layout_root_store_physical. Both
     * parentTabPosition and the navigation call use tab index 2.
     */
    public void startProductDetailFragment(int id, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("parent", "ParentFeature");
        bundle.putString("name", title);
        bundle.putInt("packId", id);
        bundle.putInt("parentTabPosition", 2);
        PackDetailPhysicalFragment packDetailPhysicalFragment = new PackDetailPhysicalFragment();
        packDetailPhysicalFragment.setArguments(bundle);
        StoreFragmentBackStackNavigation.getInstance().pushFragmentTagStack(
                this.getActivity(),
                2,
                "tag_pack_detail_physical",
                packDetailPhysicalFragment,
                R.id.layout_root_store_physical, title
        );
    }

    /**
     * Looks up the name, the tappable container and the image once per inflated row, so binding
     * does not call findViewById again.
     */
    private class MorePhysicalProductViewHolder extends RecyclerView.ViewHolder {

        TextView productName;
        ConstraintLayout mainLayout;
        ImageView imageUrl;

        public MorePhysicalProductViewHolder(View itemView) {
            super(itemView);
            productName = itemView.findViewById(R.id.productName);
            mainLayout = itemView.findViewById(R.id.main_layout);
            imageUrl = itemView.findViewById(R.id.imageUrl);
        }

    }
}
