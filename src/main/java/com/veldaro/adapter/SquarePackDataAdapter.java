/*
 * Shows a row of square images, one for each StoreFeatureItem, by loading each item's image URL
 * through Glide into a rounded image view. Each bind also gives the item fresh layout params, so
 * the first item is inset on its left edge and the last on its right. The row therefore has
 * padding only at its two ends.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldaro.component.RoundedImageView;
import com.veldaro.object.StoreFeatureItem;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;

import java.util.ArrayList;

public class SquarePackDataAdapter extends RecyclerView.Adapter<SquarePackDataAdapter.SquarePackItemRowHolder> {

    private ArrayList<StoreFeatureItem> itemsList;
    private Context mContext;

    public SquarePackDataAdapter(Context context, ArrayList<StoreFeatureItem> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;
    }

    @Override
    public SquarePackItemRowHolder onCreateViewHolder(final ViewGroup viewGroup, int i) {
        // Inflated without a parent, so the layout_ attributes on the XML root are dropped.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_square_pack, null);
        SquarePackItemRowHolder holder = new SquarePackItemRowHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(SquarePackItemRowHolder holder, final int position) {

        final StoreFeatureItem singleItem = itemsList.get(position);
        // One dimension serves both as the first item's left margin and as the last item's right
        // margin.
        final int marginDimension = (int) mContext.getResources().getDimension(R.dimen.list_shelf_first_item_margin);
        // Fresh params are built on every bind, so a recycled holder does not keep the margins of
        // the position it showed before.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // With three items, position 0 gets the left margin, 1 gets none and 2 gets the right
        // margin; with a single item only this first branch runs, so it gets the left margin
        // alone.
        if (position == 0) {
            layoutParams.setMargins(marginDimension, 0, 0, 0);
        } else if (position == itemsList.size() - 1) {
            layoutParams.setMargins(0, 0, marginDimension, 0);
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
        }

        holder.layoutSquarePack.setLayoutParams(layoutParams);

        // RGB_565 uses two bytes per pixel instead of ARGB_8888's four and has no alpha; skipping
        // the memory cache keeps decoded bitmaps out of RAM, while the disk cache still avoids
        // refetching.
        GlideApp.with(mContext).load(singleItem.getItemImageUrl())
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .centerCrop()
                .into(holder.imageViewSquare);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no items instead of throwing.
        return (null != itemsList ? itemsList.size() : 0);
    }


    public class SquarePackItemRowHolder extends RecyclerView.ViewHolder {

        protected RoundedImageView imageViewSquare;
        protected LinearLayout layoutSquarePack;

        public SquarePackItemRowHolder(View view) {
            super(view);

            this.imageViewSquare = (RoundedImageView) view.findViewById(R.id.imageview_square);
            this.layoutSquarePack = (LinearLayout) view.findViewById(R.id.layout_square_pack);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

    }

}
