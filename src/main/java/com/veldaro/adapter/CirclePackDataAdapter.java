/*
 * Shows StoreFeatureItem entries as a strip of titled images, binding each title and loading each
 * image URL through Glide. The first row gets a leading margin and the last row a trailing one,
 * both taken from list_shelf_first_item_margin. This insets the strip at both ends without putting
 * gaps between the middle rows.
 */
package com.veldaro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veldaro.object.StoreFeatureItem;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.services.GlideApp;

import java.util.ArrayList;

public class CirclePackDataAdapter extends RecyclerView.Adapter<CirclePackDataAdapter.CirclePackItemRowHolder> {

    private ArrayList<StoreFeatureItem> itemsList;
    private FragmentActivity mContext;

    public class CirclePackItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView textViewTitle;
        protected ImageView imageViewCircle;
        protected LinearLayout layoutCirclePack;

        public CirclePackItemRowHolder(View view) {
            super(view);

            textViewTitle = (TextView) view.findViewById(R.id.textview_title);
            imageViewCircle = (ImageView) view.findViewById(R.id.imageview_circle);
            layoutCirclePack = (LinearLayout) view.findViewById(R.id.layout_circle_pack);
        }
    }

    public CirclePackDataAdapter(FragmentActivity context, ArrayList<StoreFeatureItem> itemsList) {
        this.itemsList = itemsList;
        this.mContext = context;
    }

    @Override
    public CirclePackItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with a null parent, so the layout params on the XML root are not applied.
        // onBindViewHolder sets its own params on layoutCirclePack instead.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_circle_pack, null);
        CirclePackItemRowHolder circlePackItemRowHolder = new CirclePackItemRowHolder(view);
        return circlePackItemRowHolder;
    }

    @Override
    public void onBindViewHolder(CirclePackItemRowHolder circlePackItemRowHolder, int i) {

        StoreFeatureItem shelfItem = itemsList.get(i);
        String url = shelfItem.getItemImageUrl();
        circlePackItemRowHolder.textViewTitle.setText(shelfItem.getTitle());

        int margin = (int) mContext.getResources().getDimension(R.dimen.list_shelf_first_item_margin);
        // New params are made on every bind, so a recycled row loses any margin it had in another
        // position.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // With three items, index 0 gets a left margin, index 2 a right margin and index 1 none. A
        // single item gets only the left margin, because this branch is tested first.
        if (i == 0) {
            params.setMargins(margin, 0, 0, 0);
        } else if (i == itemsList.size() - 1) {
            params.setMargins(0, 0, margin, 0);
        } else {
            params.setMargins(0, 0, 0, 0);
        }
        circlePackItemRowHolder.layoutCirclePack.setLayoutParams(params);

        // The in-memory cache is skipped, so every bind reloads from Glide's disk cache or the
        // network. The image is then center-cropped into the view.
        GlideApp.with(mContext)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(true)
                .centerCrop()
                .into(circlePackItemRowHolder.imageViewCircle);

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (null != itemsList ? itemsList.size() : 0);
    }
}
