/*
 * Shows suggestion strings as colored tiles, one per position up to a count that may differ from
 * the list size. Binding picks colors from the keyboard theme, restores the text size captured
 * when the holder was created, and then lowers it one pixel at a time until the measured text is
 * no wider than a quarter of the display width.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Size;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.helper.Utils;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.object.TextArtRecentlyUsedItem;
import com.veldaro.pastelkeyboard.R;

import java.util.ArrayList;

/**
 * This class is {@link RecyclerView.Adapter} that display List More suggestion item
 */
public class MoreSuggestionDataAdapter extends RecyclerView.Adapter<MoreSuggestionDataAdapter.ItemViewHolder> {
    // Data
    private Context mContext;
    private ArrayList<String> dataSuggestion;
    private ArrayList<TextArtRecentlyUsedItem> mRecentlyUsedList;


    /**
     * Returned by getItemCount; it must not exceed dataSuggestion.size(), because each bound
     * position indexes that list.
     */
    private int mTotalTextArtItems;

    private int mCategoryIndex;

    private int mCurrentOrientation;
    private Size mCurrentScreenSizePixel;

    private KeyboardThemeColor mKeyboardTheme;


    /**
     * Takes the item count explicitly, so fewer tiles than strings can be shown; mCategoryIndex
     * keeps its default of 0.
     */
    public MoreSuggestionDataAdapter(Context context, KeyboardThemeColor keyboardTheme, ArrayList<String> data, int totalItems) {
        mContext = context;
        mTotalTextArtItems = totalItems;
        mKeyboardTheme = keyboardTheme;

        mCurrentOrientation = context.getResources().getConfiguration().orientation;
        mCurrentScreenSizePixel = Utils.getScreenSizePixel(mContext);

        dataSuggestion = data;
    }

    /**
     * Counts every string in data and starts at category 0.
     */
    public MoreSuggestionDataAdapter(Context context, KeyboardThemeColor keyboardTheme, ArrayList<String> data) {
        mContext = context;
        mTotalTextArtItems = data.size();
        mCategoryIndex = 0;

        mKeyboardTheme = keyboardTheme;

        mCurrentOrientation = mContext.getResources().getConfiguration().orientation;
        mCurrentScreenSizePixel = Utils.getScreenSizePixel(mContext);

        dataSuggestion = data;
    }

    public void setRecentlyUsedList(ArrayList<TextArtRecentlyUsedItem> recentlyUsedList) {
        mRecentlyUsedList = recentlyUsedList;
    }

    /**
     * Changes the count that getItemCount reports; it must stay within the size of the suggestion
     * list.
     */
    public void setTotalTextArtItems(int totalTextArtItems) {
        mTotalTextArtItems = totalTextArtItems;
    }


    public void setCategoryIndex(int categoryIndex) {
        this.mCategoryIndex = categoryIndex;
    }

    @Override
    public int getItemCount() {
        return mTotalTextArtItems;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_more_suggestion_item, parent, false);
        ItemViewHolder viewHolder = new ItemViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {

        int bgColor;
        int textColor;
        if (mKeyboardTheme.isButtonShiftRgbBackground()) {
            bgColor = mKeyboardTheme.getButtonShiftBackgroundColorDrawable().getColor();
            textColor = mKeyboardTheme.getButtonShiftIconColorDrawable().getColor();
        } else {
            bgColor = mKeyboardTheme.getDefaultTextColorDrawable().getColor();
            textColor = mKeyboardTheme.getDefaultColorDrawable().getColor();        }

        // A theme without a default color uses the button background and text colors; otherwise
        // the default color fills the tile and the default text color is used for the text.
        if (mKeyboardTheme.getDefaultColor() == null) {
            bgColor = mKeyboardTheme.getButtonBackgroundColorDrawable().getColor();
            textColor = mKeyboardTheme.getButtonTextColorDrawable().getColor();
        } else {
            bgColor = mKeyboardTheme.getDefaultColorDrawable().getColor();
            textColor = mKeyboardTheme.getDefaultTextColorDrawable().getColor();
        }

        holder.txtContent.setText(dataSuggestion.get(position));
        holder.txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTextSize);

        // Shrink the text until it fits in a quarter of the screen width
        float txtWidth =  holder.txtContent.getPaint().measureText(dataSuggestion.get(position));
        // Width comes from the system display metrics rather than from mCurrentScreenSizePixel.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int heightPx = Resources.getSystem().getDisplayMetrics().heightPixels;
        // Example: a 1080 px wide display gives a limit of 270 px; text measuring 300 px at a 40
        // px size drops to 39, 38 and so on, remeasured each time, until it measures 270 px or
        // less.
        int dex = width/4;
        // Empty text measures 0 and skips the loop. Each bind starts from the layout text size
        // of the recycled TextView.
        while (txtWidth > dex) {
            int diff = 1;
            // The size is rounded before subtracting, so a fractional size such as 40.5 px goes to
            // 40 on the first step.
            int temp = Math.round(holder.txtContent.getTextSize()) - diff;
            holder.txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, temp);
            txtWidth =  holder.txtContent.getPaint().measureText(dataSuggestion.get(position));
        }

        holder.txtContent.setTextColor(textColor);
        holder.layoutBackground.setBackgroundColor(bgColor);
    }

    /**
     * View Holder represent a view item
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView txtContent;
        FrameLayout layoutBackground;
        float defaultTextSize;

        public ItemViewHolder(View itemView) {
            super(itemView);
            txtContent = itemView.findViewById(R.id.txt_content);
            // Captured from the layout before any bind changes it, so each later bind can restore
            // it.
            defaultTextSize = txtContent.getTextSize();
            layoutBackground = itemView.findViewById(R.id.layout_background);
        }

    }
}
