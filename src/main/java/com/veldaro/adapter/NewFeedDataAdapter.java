/*
 * Binds news feed items into cards tinted from the current keyboard theme colors, and reports card
 * taps and close-button taps to a single listener. Each bind sets the three texts, recolors the
 * card from mKeyboardTheme and installs fresh click listeners that capture that position's item.
 * setKeyboardTheme must be called before the first bind, because setItemColor reads the theme
 * without a null check. The listener is read at click time, so it may be set or replaced after
 * rows are bound; with none set, taps do nothing.
 */
package com.veldaro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veldaro.object.ItemHelper;
import com.veldaro.object.KeyboardThemeColor;
import com.veldaro.pastelkeyboard.R;

import java.util.List;

/**
 * Adapter de New Feed - Adapter recyclerView
 */
public class NewFeedDataAdapter extends RecyclerView.Adapter<NewFeedDataAdapter.ItemViewHolder> {

    /**
     * Held by reference; getItemCount and binding read it directly, so a caller that changes the
     * list must notify the adapter.
     */
    private List<ItemHelper> mNewFeedItems;

    // Listener
    private OnItemClickListener mListener;

    private Context mContext;

    /**
     * Source of every tint in setItemColor; null until setKeyboardTheme is called.
     */
    private KeyboardThemeColor mKeyboardTheme;

    public NewFeedDataAdapter(Context context, List<ItemHelper> newFeedData) {

        mNewFeedItems = newFeedData;

        mContext = context;
    }

    @Override
    public int getItemCount() {

        return mNewFeedItems.size();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Construire la vue de l'élément à partir d'un fichier xml
        View view = LayoutInflater
                .from(parent.getContext()).inflate(R.layout.list_new_feed_app_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {

        // The position indexes the list directly, since this adapter has no header or footer rows.
        ItemHelper itemHelper = mNewFeedItems.get(position);
        holder.textViewTitle.setText(itemHelper.getItemTitle());
        holder.textViewContent.setText(itemHelper.getItemContent());
        holder.textViewDate.setText(itemHelper.getItemDate());

        // Recoloring on every bind keeps recycled holders in step with the theme currently set.
        setItemColor(holder);
        // Listeners are reinstalled on each bind so a recycled holder reports its current item,
        // not the one it showed before.
        handleLayoutOnClick(holder, itemHelper);
    }

    /**
     * Assigner les couleurs aux element du view holder en respectant le theme clavier
     * @param holder Holder de la vue
     */
    private void setItemColor(ItemViewHolder holder){

        // The keyboard's default color drives the header background and the border stroke. The
        // default text color tints the title, the date and the microphone icon.
        @ColorInt int themeColor = mKeyboardTheme.getDefaultColorDrawable().getColor();

        @ColorInt int titleTextColor = mKeyboardTheme.getDefaultTextColorDrawable().getColor(); // text title
        @ColorInt int closeButtonBgColor = mKeyboardTheme.getButtonShiftBackgroundColorDrawable().getColor();
        @ColorInt int closeButtonIconColor = mKeyboardTheme.getButtonShiftIconColorDrawable().getColor();

        /// Layout
        holder.itemContentLayout.getBackground().setTint(Color.parseColor("#D8FFFFFF")); // Layout Background Teinté avec une couleur blanc translucide
        holder.headerContentLayout.getBackground().setTint(themeColor);

        /// Border
        GradientDrawable bg = (GradientDrawable) holder.layoutBorder.getBackground(); // Récuperer le background sous format GradientDrawable
        bg.setColor(Color.parseColor("#00FFFFFF")); // Transparent
        int dp = 1;
        // Converts 1 dp to pixels for the screen density, truncated by the int cast. At density 3
        // this gives 3 px, and at density 1.5 it gives 1 px.
        int border =  (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
        bg.setStroke(border, themeColor);

        /// Header Layout Icon
        DrawableCompat.setTint(holder.microphoneIcon.getDrawable(), titleTextColor); // Microphone

        /// Close Button
        DrawableCompat.setTint(holder.buttonCloseBackground.getDrawable(), closeButtonBgColor); // Close button background
        DrawableCompat.setTint(holder.buttonCloseIcon.getDrawable(), closeButtonIconColor); // Close button icon

        /// TextView
        holder.textViewTitle.setTextColor(titleTextColor);
        // Content text stays black whatever the theme and is dimmed by alpha, while the date
        // reuses the title color with the same 0.6 alpha.
        holder.textViewContent.setTextColor( mContext.getResources().getColor(R.color.black));
        holder.textViewContent.setAlpha(0.6f);
        holder.textViewDate.setTextColor(titleTextColor);
        holder.textViewDate.setAlpha(0.6f);
    }

    /**
     * Gère les action sur le layout , bouton X (close button)
     * @param holder Holder de la vue
     * @param itemHelper Element
     */
    private void handleLayoutOnClick(ItemViewHolder holder, final ItemHelper itemHelper){

        // Captures the item bound now, so the delete request names this card's item.
        holder.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onDeleteClick(itemHelper);
                }
            }
        });

        // The whole card background is the tap target for opening the content.
        holder.itemContentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onContentClick(itemHelper);
                }
            }
        });
    }

    /**
     * Stores the theme for later binds. It does not rebind existing rows, so visible cards keep
     * their old tints until the adapter is notified.
     */
    public void setKeyboardTheme(KeyboardThemeColor keyboardThemeColor){
        this.mKeyboardTheme=keyboardThemeColor;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {

        mListener = listener;
    }

    /**
     * Both callbacks receive the ItemHelper captured when the card was bound.
     */
    public interface OnItemClickListener {

        void onDeleteClick(ItemHelper itemHelper);
        void onContentClick(ItemHelper itemHelper);
    }

    /**
     * ViewHolder from recyclerView view
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder{

        // View
        TextView textViewContent;
        TextView textViewTitle;
        View divider;
        TextView textViewDate;

        FrameLayout closeButton; // Element avec action de suppression

        ConstraintLayout itemContentLayout;
        ConstraintLayout headerContentLayout;
        FrameLayout layoutBorder;

        ImageView microphoneIcon; // Icone Microphone
        ImageView buttonCloseBackground; // ImageView Close button background
        ImageView buttonCloseIcon; // ImageView Close button icon

        /**
         * Looks up every child view once per holder, so binds avoid repeated findViewById calls.
         */
        public ItemViewHolder(View itemView) {

            super(itemView);

            textViewContent = itemView.findViewById(R.id.new_feed_list_textview_content);
            textViewTitle = itemView.findViewById(R.id.new_feed_list_textview_title);
            divider = itemView.findViewById(R.id.new_feed_list_divider_dash);
            textViewDate = itemView.findViewById(R.id.new_feed_list_textview_date);

            closeButton = itemView.findViewById(R.id.new_feed_list_close_button); // Element avec action de suppression

            itemContentLayout = itemView.findViewById(R.id.new_feed_list_layout_background);
            headerContentLayout = itemView.findViewById(R.id.new_feed_list_header_content);
            layoutBorder = itemView.findViewById(R.id.new_feed_list_layout_border);

            microphoneIcon = itemView.findViewById(R.id.new_feed_list_header_content_microphone_icon); // Icone Microphone
            buttonCloseBackground = itemView.findViewById(R.id.new_feed_list_close_button_bg); // ImageView Close button background
            buttonCloseIcon = itemView.findViewById(R.id.new_feed_list_close_button_close_icon); // ImageView Close button icon
        }
    }
}
