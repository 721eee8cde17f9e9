/*
 * Shows a keyboard panel with a grid of sticker thumbnails from bundled assets, and on a tap
 * copies the matching full-size sticker into app storage and passes it to the listener. The
 * constructor inflates the layout, colours the title bar from the theme, picks a column count by
 * orientation and attaches an adapter whose item count comes from listing the thumbnail asset
 * folder. Grid position i maps to the asset name Sticker(i+1).png in both the thumbnail and
 * full-size folders, so the two folders must share that naming. Each view holder sizes its cell as
 * a square from the screen size, the spacing and the same span constants the grid uses.
 */
package com.veldaro.pastelkeyboard;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.veldaro.component.ItemOffsetDecoration;
import com.veldaro.helper.Helper;
import com.veldaro.helper.Utils;
import com.veldaro.listener.RecyclerItemClickListener;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.services.GlideApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class StickerApp extends KeyboardApp {

    /**
     * The span constants drive both the grid's column count and the cell-size math in
     * ItemViewHolder, so both places change together when these change.
     */
    private static final int PORTRAIT_SPAN_SIZE = 4;
    private static final int LANDSCAPE_SPAN_SIZE = 8;

    private Context mContext;

    private ConstraintLayout mLayoutTitle;
    private TextView mTextViewTitle;

    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;

    public StickerApp(Context context, int constKeyboardHeight, KeyboardThemeColor colorTheme, final KeyboardAppListener appListener) {
        super(context);
        this.mContext = context ;

        // The panel's width fills its parent and its height is fixed to the keyboard height the
        // caller passes in.
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, constKeyboardHeight));

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the layout's views become children of this view, and
        // inflate returns this view itself.
        View v = inflater.inflate(R.layout.layout_sticker_app, this, true);

        Helper.setBackgroundWithTheme(mContext, colorTheme, v);

        mRecyclerView = v.findViewById(R.id.recyclerview_content);
        mLayoutTitle = v.findViewById(R.id.layout_title);
        mTextViewTitle = v.findViewById(R.id.textview_title);

        int layoutTitleColor ;
        int textColor ;
        // With an RGB shift background, the title bar takes the shift button's colours; otherwise
        // it uses the default colours swapped, with the text colour as background and the default
        // colour as text.
        if (colorTheme.isButtonShiftRgbBackground()) {
            layoutTitleColor = colorTheme.getButtonShiftBackgroundColorDrawable().getColor();
            textColor = colorTheme.getButtonShiftIconColorDrawable().getColor();
        } else {
            layoutTitleColor = colorTheme.getDefaultTextColorDrawable().getColor();
            textColor = colorTheme.getDefaultColorDrawable().getColor();
        }

        mLayoutTitle.setBackgroundColor(layoutTitleColor);
        mTextViewTitle.setTextColor(textColor);

        mTextViewTitle.setText(mContext.getString(R.string.sticker_app_title));

        mLayoutTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        int spanCount ;
        // Orientation is read only once here, so the column count stays as it was at construction
        // until a new instance is built.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = LANDSCAPE_SPAN_SIZE ;
        } else {
            spanCount = PORTRAIT_SPAN_SIZE ;
        }

        mLayoutManager = new GridLayoutManager(mContext, spanCount);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addItemDecoration(new
                ItemOffsetDecoration(
                context,
                R.dimen.item_sticker_spacing,
                R.dimen.item_sticker_spacing,
                R.dimen.item_sticker_spacing,
                R.dimen.item_sticker_spacing));

        Utils.dpToPixel(getContext(), 4);
        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View child, int index) {
                try {
                    // copy the sticker asset to internal storage so it can be sent as a file
                    String filePath = "sticker_set_macachan/" + "Sticker" + (index + 1) + ".png" ;
                    File mediaFolder = new File(mContext.getFilesDir(), "images");
                    // mkdirs returns false when the folder already exists, and that result is
                    // ignored.
                    mediaFolder.mkdirs();
                    AssetManager assetManager = mContext.getAssets() ;
                    InputStream inputStream = assetManager.open(filePath);
                    // Every tap writes to the same name, image.png, so each send replaces the file
                    // from the previous tap.
                    File mediaFile = Utils.saveFileToPath(inputStream, mediaFolder, "image.png");
                    // The content is sent with empty text and the MIME type image/png.
                    appListener.keyboardAppSentContent("", "image/png", mediaFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongItemClick(View child, int index) {

            }
        }));

        int totalSticker = getTotalSticker();
        StickerDataAdapter stickerDataAdapter = new StickerDataAdapter(totalSticker);
        mRecyclerView.setAdapter(stickerDataAdapter);

    }

    /**
     * Counts the entries in the thumbnail folder to size the grid, and returns 0 on IOException,
     * which leaves the grid empty.
     */
    private int getTotalSticker() {
        int totalSticker = 0 ;
        try {
             String filePath = "sticker_set_macachan/thumbnail" ;
             String[] names = mContext.getAssets().list(filePath);
             totalSticker = names.length;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return totalSticker ;
    }

    private class StickerDataAdapter extends RecyclerView.Adapter<ItemViewHolder> {

        /**
         * Fixed at construction; the adapter never re-reads the asset folder.
         */
        private int mTotalSticker;

        public StickerDataAdapter(int totalSticker){
            mTotalSticker = totalSticker ;
        }

        @Override
        public int getItemCount() {
            return mTotalSticker;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v =  LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_sticker_item, parent, false);
            ItemViewHolder viewHolder = new StickerApp.ItemViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder viewHolder, int i) {
            // Position 0 loads thumbnail/Sticker1.png, matching the full-size name used on tap.
            String filePath = "sticker_set_macachan/thumbnail/" + "Sticker" + (i + 1) + ".png" ;
            Uri uri = Uri.parse("file:///android_asset/" + filePath) ;
            // Thumbnails skip the memory cache but use Glide's disk cache for every strategy, and
            // fade in as they load.
            GlideApp
                    .with(mContext)
                    .load(uri)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(true)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .fitCenter()
                    .into(viewHolder.imageViewItem);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutItem;
        ImageView imageViewItem;
        public ItemViewHolder(View itemView) {
            super(itemView);
            layoutItem = itemView.findViewById(R.id.layout_item);
            imageViewItem = itemView.findViewById(R.id.image_view_item);

            // square item size: screen edge minus spacing on both sides of each column, split by span count
            Size sizeScreenPixel = Utils.getScreenSizePixel(mContext);
            // getDimension returns the spacing already converted to pixels as a float.
            float itemSpace = getResources().getDimension(R.dimen.item_sticker_spacing);
            float itemSizeFloat = 0 ;
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int longestSize = Math.max(sizeScreenPixel.getWidth(), sizeScreenPixel.getHeight());
                // Spacing is subtracted on both sides of each column; for example, a 2400 px
                // longest edge with 8 px spacing gives (2400 - 16*8) / 8 = 284 px per cell.
                itemSizeFloat = (float) (longestSize - (2 * LANDSCAPE_SPAN_SIZE) * itemSpace) / (float) LANDSCAPE_SPAN_SIZE ;
            } else {
                int shortestSize = Math.min(sizeScreenPixel.getWidth(), sizeScreenPixel.getHeight());
                // For example, a 1080 px shortest edge with 8 px spacing gives (1080 - 8*8) / 4 =
                // 254 px per cell.
                itemSizeFloat = (float) (shortestSize - (2 * PORTRAIT_SPAN_SIZE) * itemSpace) / (float) PORTRAIT_SPAN_SIZE ;
            }
            // The cast drops the fraction, so cells are at most one pixel smaller than computed.
            int itemSize = (int) itemSizeFloat ;
            LinearLayout.LayoutParams itemSizeLayoutParams = new LinearLayout.LayoutParams(itemSize, itemSize);
            layoutItem.setLayoutParams(itemSizeLayoutParams);
        }
    }
}
