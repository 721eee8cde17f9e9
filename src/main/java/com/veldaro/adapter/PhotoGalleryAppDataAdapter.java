/*
 * Shows local image files in recycler cells sized from the keyboard height, one cell per entry in
 * a list of string maps. Each bind sets the cell and image sizes, then reads the entry's "path"
 * value and loads that file with Glide, using a cross-fade and center crop.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class PhotoGalleryAppDataAdapter extends RecyclerView.Adapter<PhotoGalleryAppDataAdapter.ItemViewHolder> {

    /**
     * Each map needs a "path" entry, because new File(String) throws NullPointerException when it
     * is missing.
     */
    private ArrayList<HashMap<String, String>> mPhotoUrlList;
    private Context mContext;
    /**
     * Used as pixels, because LayoutParams sizes are in pixels.
     */
    private int mKeyboardHeight;
    private int mItemSpacing;

    public PhotoGalleryAppDataAdapter(Context context, ArrayList<HashMap<String, String>> photoUrlList, int keyboardHeight, int itemSpacing) {
        mContext = context;
        mPhotoUrlList = photoUrlList;
        mKeyboardHeight = keyboardHeight;
        mItemSpacing = itemSpacing;
    }

    @Override
    public int getItemCount() {
        return mPhotoUrlList.size();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_photo_gellery_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Integer division: a keyboard height of 600 with spacing 10 gives a 300 by 300 cell and a
        // 300 by 290 image, and 601 also gives 300.
        int heightOfItem = mKeyboardHeight / 2;
        LinearLayout.LayoutParams layoutParamsItem = new LinearLayout.LayoutParams(heightOfItem, heightOfItem);
        LinearLayout.LayoutParams layoutParamsImage = new LinearLayout.LayoutParams(heightOfItem, heightOfItem - mItemSpacing);

        holder.imageViewContent.setLayoutParams(layoutParamsImage);
        holder.layoutItem.setLayoutParams(layoutParamsItem);

        HashMap<String, String> photoCell = mPhotoUrlList.get(position);

        String photoPath = photoCell.get("path");
        String photoName = photoCell.get("id");

        File lastKeyboardFile = new File(photoPath);

        // Loads from a File rather than a URL. skipMemoryCache(true) decodes from the disk cache
        // or the file on each bind.
        GlideApp.with(mContext)
                .load(lastKeyboardFile)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .transition(DrawableTransitionOptions.withCrossFade())
                .centerCrop()
                .into(holder.imageViewContent);
    }

    /**
     * Looks up the image and its container, which onBindViewHolder resizes on each bind.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewContent;
        LinearLayout layoutItem;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageViewContent = (ImageView) itemView.findViewById(R.id.imageview_content);
            layoutItem = (LinearLayout) itemView.findViewById(R.id.layout_item);

        }
    }
}
