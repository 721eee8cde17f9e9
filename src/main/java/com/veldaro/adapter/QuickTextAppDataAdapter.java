/*
 * Shows quick-text entries as list rows, each row holding two alternative layouts: a plain card
 * with an optional title and its content, and a "QuickAdd" card with a header, a copy icon and a
 * close button. For each row, onBindViewHolder picks one layout from the item's id, tints it from
 * the keyboard theme, then installs click handlers that pass the row's item to the registered
 * OnItemClickListener. setKeyboardTheme has to be called before any row is bound, because binding
 * reads the theme on every row.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelkeyboard.R;
import com.veldaro.room.QuickTextItem;

import java.util.List;

public class QuickTextAppDataAdapter extends RecyclerView.Adapter<QuickTextAppDataAdapter.ItemViewHolder>{

    /**
     * Kept by reference, not copied, so getItemCount and binding see the caller's list; changes to
     * it reach the screen only after the adapter is notified.
     */
    List<QuickTextItem> mQuickTextItem;
    KeyboardThemeColor keyboardTheme;
    /**
     * Null until setOnItemClickListener is called; every click handler checks it at click time, so
     * clicks before that do nothing.
     */
    private QuickTextAppDataAdapter.OnItemClickListener mListener;

    public void setKeyboardTheme(KeyboardThemeColor keyboardTheme) {
        this.keyboardTheme = keyboardTheme;
    }

    /**
     * Only the list is kept; the theme arrives separately through setKeyboardTheme.
     */
    public QuickTextAppDataAdapter(Context context, List<QuickTextItem> quickTextItem) {
        this.mQuickTextItem = quickTextItem;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_quick_text_app_item,parent,false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        QuickTextItem item = mQuickTextItem.get(position);
        int quickTextLayoutBackgroundColor;
        int quickTextFrameColor;
        int quickTextHeaderTextViewColor;
        int quickAddHeaderIconCloseButtonColor;
        int quickAddMsgCloseButtonBtnColor;
        // A solid "color" background that is exactly white gives the card the light grey #efefef.
        // Any other solid color, and any non-color background, gives a translucent white with
        // alpha BF (191 of 255).
        if (keyboardTheme.getBackgroundType().equals("color")) {
            if (keyboardTheme.getBackgroundColorDrawable().getColor() == Color.parseColor("#ffffff")) {
                quickTextLayoutBackgroundColor = Color.parseColor("#efefef");
            } else {
                quickTextLayoutBackgroundColor = Color.parseColor("#BFFFFFFF");
            }
        } else {
            quickTextLayoutBackgroundColor = Color.parseColor("#BFFFFFFF");
        }

        // Rows whose id equals "QuickAdd" show the bordered QuickAdd card and hide the plain card;
        // every other row does the reverse. Both branches set both visibilities because a recycled
        // holder still carries the previous row's state.
        if (item.getQuickTextId().equals("QuickAdd")) {
            holder.layoutBackground.setVisibility(View.GONE);
            holder.quickAddBorderLayout.setVisibility(View.VISIBLE);
            holder.quickAddTextView.setText(item.getContent());
            // With an RGB shift key, the close button swaps the shift colors: its background takes
            // the shift icon color and its icon takes the shift background color. Otherwise the
            // default color and default text color are used the same way.
            if (keyboardTheme.isButtonShiftRgbBackground()) {
                quickAddHeaderIconCloseButtonColor = keyboardTheme.getButtonShiftBackgroundColorDrawable().getColor();
                quickAddMsgCloseButtonBtnColor = keyboardTheme.getButtonShiftIconColorDrawable().getColor();
            } else {
                quickAddHeaderIconCloseButtonColor = keyboardTheme.getDefaultTextColorDrawable().getColor();
                quickAddMsgCloseButtonBtnColor = keyboardTheme.getDefaultColorDrawable().getColor();
            }
            // Without a theme default color, the frame and header text follow the key button
            // colors; otherwise they use the default colors. One frame color tints both the border
            // and the header so they match.
            if (keyboardTheme.getDefaultColor() == null) {
                quickTextFrameColor = keyboardTheme.getButtonBackgroundColorDrawable().getColor();
                quickTextHeaderTextViewColor = keyboardTheme.getButtonTextColorDrawable().getColor();
            } else {
                quickTextFrameColor = keyboardTheme.getDefaultColorDrawable().getColor();
                quickTextHeaderTextViewColor = keyboardTheme.getDefaultTextColorDrawable().getColor();
            }
            holder.quickAddLayout.getBackground().setTint(quickTextLayoutBackgroundColor);
            holder.quickAddBorderLayout.getBackground().setTint(quickTextFrameColor);
            holder.quickAddHeaderLayout.getBackground().setTint(quickTextFrameColor);
            holder.quickAddHeaderTextView.setTextColor(quickTextHeaderTextViewColor);
            // These tints go on the ImageViews' drawables, not their backgrounds; the copy icon
            // shares the header text color.
            DrawableCompat.setTint(holder.quickAddCloseButtonBackground.getDrawable(), quickAddMsgCloseButtonBtnColor);
            DrawableCompat.setTint(holder.quickAddCloseButtonIcon.getDrawable(),quickAddHeaderIconCloseButtonColor);
            DrawableCompat.setTint(holder.quickAddIconCopy.getDrawable(),quickTextHeaderTextViewColor);
        } else {
            holder.layoutBackground.setVisibility(View.VISIBLE);
            holder.quickAddBorderLayout.setVisibility(View.GONE);
            // The title and the dashed divider are shown or hidden together. A null or empty
            // title, for example "", hides both so the card shows only its content.
            if (item.getTitle() != null && !item.getTitle().equals("")) {
                holder.textViewTitle.setText(item.getTitle());
                holder.textViewTitle.setVisibility(View.VISIBLE);
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.textViewTitle.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
            }
            holder.layoutBackground.getBackground().setTint(quickTextLayoutBackgroundColor);
            holder.textViewContent.setText(item.getContent());
        }

        // Handlers are set again on every bind so they capture this row's item rather than the
        // item the recycled holder showed before.
        handleLayoutOnClick(holder,item);
    }

    @Override
    public int getItemCount() {
        return mQuickTextItem.size();
    }

    /**
     * Holds the views of both layouts, since every row inflates the same layout and binding only
     * switches which part is visible.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView textViewContent;
        TextView textViewTitle;
        View divider;
        FrameLayout layoutBackground;
        ConstraintLayout quickAddLayout;
        TextView quickAddTextView;
        TextView quickAddHeaderTextView;
        FrameLayout quickAddBorderLayout;
        FrameLayout quickAddCloseButton;
        ConstraintLayout quickAddHeaderLayout;
        ImageView quickAddCloseButtonBackground;
        ImageView quickAddCloseButtonIcon;
        ImageView quickAddIconCopy;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            textViewContent = itemView.findViewById(R.id.textview_content);
            textViewTitle = itemView.findViewById(R.id.textview_title);
            divider = itemView.findViewById(R.id.divider_dash);
            layoutBackground = itemView.findViewById(R.id.layout_background);
            quickAddLayout = itemView.findViewById(R.id.quick_add_layout_background);
            quickAddTextView = itemView.findViewById(R.id.quick_add_textview_content);
            quickAddHeaderTextView = itemView.findViewById(R.id.quick_add_textview_title);
            quickAddCloseButton = itemView.findViewById(R.id.quick_add_close_button);
            quickAddHeaderLayout = itemView.findViewById(R.id.quick_add_header_content);
            quickAddCloseButtonIcon = itemView.findViewById(R.id.quick_add_list_close_button_close_icon);
            quickAddCloseButtonBackground = itemView.findViewById(R.id.quick_add_close_button_bg);
            quickAddBorderLayout = itemView.findViewById(R.id.quick_add_layout_border);
            quickAddBorderLayout = itemView.findViewById(R.id.quick_add_layout_border);
            quickAddIconCopy = itemView.findViewById(R.id.quick_add_header_content_clipboard_icon);
        }
    }
    /**
     * All three handlers are installed on every row whatever layout is visible. Each one reads
     * mListener when the click happens, so a listener set after binding still receives clicks.
     */
    private void handleLayoutOnClick(ItemViewHolder holder, final QuickTextItem item) {
        holder.quickAddCloseButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onQuickAddDeleteClick(item);
                        }
                    }
                });
        holder.quickAddLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onQuickAddContentClick(item);
                        }
                    }
                });
        holder.layoutBackground.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.onQuickTextContentClick(item);
                        }
                    }
                });
    }

    /**
     * Delete comes from the QuickAdd close button, quick-text content from the plain card, and
     * QuickAdd content from the QuickAdd card.
     */
    public interface OnItemClickListener {
        void onQuickAddDeleteClick(QuickTextItem item);

        void onQuickTextContentClick(QuickTextItem item);

        void onQuickAddContentClick(QuickTextItem item);
    }

    /**
     * Replaces any earlier listener; passing null makes later clicks do nothing.
     */
    public void setOnItemClickListener(QuickTextAppDataAdapter.OnItemClickListener listener)
    {
        mListener = listener;
    }
}
