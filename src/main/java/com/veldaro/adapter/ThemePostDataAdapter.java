/*
 * Binds a strip of square post images loaded through Glide, sizing each card by the parent type
 * given at construction. On every bind the item container is forced to a fixed square: 220 dp when
 * the parent type is "post_large" and 164 dp otherwise, converted to pixels by Utils.dpToPixel.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldaro.component.RoundedImageView;
import com.veldaro.helper.Utils;
import com.veldaro.object.StoreFeatureItem;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;

import java.util.ArrayList;

public class ThemePostDataAdapter extends RecyclerView.Adapter<ThemePostDataAdapter.ThemePostItemRowHolder> {

    private ArrayList<StoreFeatureItem> itemsList;
    private Context mContext;
    /**
     * Compared with "post_large" on every bind, so it must not be null.
     */
    private String mParentType;

    public ThemePostDataAdapter(Context context, ArrayList<StoreFeatureItem> itemsList, String parentType) {
        this.itemsList = itemsList;
        this.mContext = context;
        mParentType = parentType;
    }

    @Override
    public ThemePostItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_feature_post_item, null);
        ThemePostItemRowHolder mh = new ThemePostItemRowHolder(view);
        return mh;
    }

    @Override
    public void onBindViewHolder(ThemePostItemRowHolder holder, int i) {
        int height;
        if (mParentType.equals("post_large")) {
            height = Utils.dpToPixel(mContext, 220);
        } else {
            height = Utils.dpToPixel(mContext, 164);
        }
        // Fresh params are created on each bind with only width and height set, and
        // setLayoutParams replaces whatever params layoutItem had from its layout.
        ConstraintLayout.LayoutParams constraintParameters = new ConstraintLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        constraintParameters.width = height;
        constraintParameters.height = height;
        holder.layoutItem.setLayoutParams(constraintParameters);
        StoreFeatureItem singleItem = itemsList.get(i);
        // RGB_565 halves per-pixel memory, skipMemoryCache leaves the bitmap out of Glide's memory
        // cache, and centerCrop fills the square.
        GlideApp.with(mContext)
                .load(singleItem.getItemImageUrl())
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .centerCrop()
                .into(holder.imageViewSquare);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != itemsList ? itemsList.size() : 0);
    }

    public class ThemePostItemRowHolder extends RecyclerView.ViewHolder {

        protected ConstraintLayout layoutItem;
        protected RoundedImageView imageViewSquare;

        public ThemePostItemRowHolder(View view) {
            super(view);
            this.layoutItem = (ConstraintLayout) view.findViewById(R.id.layout_item);
            this.imageViewSquare = view.findViewById(R.id.imageview_square);
        }
    }

}
