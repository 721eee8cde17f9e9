/*
 * Binds each StoreFeatureItem in itemsList to one banner cell by loading the item's image URL into
 * a rounded image view with Glide. The list is held by reference, and its size is the item count.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldaro.component.RoundedImageView;
import com.veldaro.object.StoreFeatureItem;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;

import java.util.ArrayList;

public class ThemeBannerDataAdapter extends RecyclerView.Adapter<ThemeBannerDataAdapter.ThemeBannerItemRowHolder> {

    private ArrayList<StoreFeatureItem> itemsList;
    private Context mContext;

    public ThemeBannerDataAdapter(Context context, ArrayList<StoreFeatureItem> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;
    }

    @Override
    public ThemeBannerItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent means the layout_ attributes on the layout's root are not
        // applied.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_feature_banner_item, null);
        ThemeBannerItemRowHolder mh = new ThemeBannerItemRowHolder(v);

        return mh;
    }

    @Override
    public void onBindViewHolder(ThemeBannerItemRowHolder feedListRowHolder, int i) {
        StoreFeatureItem item = itemsList.get(i);
        // RGB_565 decoding uses half the bitmap memory of ARGB_8888 but drops alpha. Skipping the
        // memory cache leaves only the disk cache for these images.
        GlideApp.with(mContext).load(item.getItemImageUrl()).format(DecodeFormat.PREFER_RGB_565).diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true).centerCrop().into(feedListRowHolder.imageViewSquare);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty instead of throwing.
        return (null != itemsList ? itemsList.size() : 0);
    }

    public class ThemeBannerItemRowHolder extends RecyclerView.ViewHolder {

        protected RoundedImageView imageViewSquare;

        public ThemeBannerItemRowHolder(View view) {
            super(view);
            this.imageViewSquare = (RoundedImageView) view.findViewById(R.id.imageview_square);
        }
    }


}
